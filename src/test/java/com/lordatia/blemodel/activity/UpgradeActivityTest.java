package com.lordatia.blemodel.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.lordatia.blemodel.data.BluetoothLeManager;
import com.lordatia.blemodel.download.DownloadManager;
import com.lordatia.blemodel_jp2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.FirmwareServer;
import standin.MotorController;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    private MotorController controller;
    private Activity home;
    private Activity up;

    @Before
    public void setUp() {
        Phone.prepare();
        controller = MotorController.standard().advertise();
    }

    @After
    public void tearDown() {
        Flows.leave();
    }

    /** A firmware image of n bytes. */
    private static byte[] image(int n) {
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            bytes[i] = (byte) (i * 7);
        }
        return bytes;
    }

    private void openUpgrade() {
        home = Flows.connectVerified();
        up = Flows.open(home, R.id.ivFirmware);
        assertTrue(up instanceof UpgradeActivity);
    }

    private boolean enabled(int id) {
        return up.findViewById(id).isEnabled();
    }

    private String text(int id) {
        return ((TextView) up.findViewById(id)).getText().toString();
    }

    /** freeesc.hex in the app's media folder, the firmware screen open and "read local" done. */
    private void loadLocal(byte[] image) throws Exception {
        File media = RuntimeEnvironment.getApplication().getExternalMediaDirs()[0];
        media.mkdirs();
        Files.write(new File(media, "freeesc.hex").toPath(), image);
        openUpgrade();
        up.findViewById(R.id.readLocal).performClick();
        assertTrue(Phone.runUntil(() -> enabled(R.id.btUpdateStart), 5000));
    }

    /** An upgrade button, then OK in the dialog it asks with. */
    private void confirm(int button) {
        up.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_edit_sure).performClick();
    }

    private boolean toasted(int message) {
        return up.getString(message).equals(Phone.lastToast());
    }

    private long sent(String command) {
        return controller.requests.stream().filter(r -> r.startsWith("00" + command)).count();
    }

    @Test
    public void upgradesFromLocalFile() throws Exception {
        byte[] image = image(300);
        loadLocal(image);
        confirm(R.id.btUpdateStart);
        assertTrue(Phone.runUntil(() -> text(R.id.tvUpdateStatus).equals(up.getString(R.string.str_upgrade_success)), 10000));
        assertEquals(1, sent("20"));
        assertEquals(3, sent("22"));
        assertEquals("100%", text(R.id.tvUpdateProgress));
        assertArrayEquals(image, controller.firmware);
        up.findViewById(R.id.btExist).performClick();
        assertFalse(BluetoothLeManager.getInstance().isConnected());
        assertTrue(Phone.runUntil(() -> !home.findViewById(R.id.ivFirmware).isEnabled(), 1000));
    }

    @Test
    public void upgradesFromDownload() throws Exception {
        File folder = Files.createTempDirectory("firmware").toFile();
        byte[] image = image(3000);
        Files.write(new File(folder, "FREEESC01.hex").toPath(), image);
        try (FirmwareServer server = new FirmwareServer(folder).asProxy()) {
            openUpgrade();
            up.findViewById(R.id.download).performClick();
            assertTrue(Phone.runUntil(() -> enabled(R.id.btUpdateStart), 20000));
            assertEquals(up.getString(R.string.str_download_succ), text(R.id.tvDlStatus));
            assertEquals("100%", text(R.id.tvDlProgress));
            assertTrue(text(R.id.tvFileName).contains("\nFREEESC01\n"));
            assertArrayEquals(image, Files.readAllBytes(new File(DownloadManager.BASE_PATH, "FREEESC01.hex").toPath()));
            confirm(R.id.btUpdateStart);
            assertTrue(Phone.runUntil(() -> controller.firmwareComplete, 20000));
            assertArrayEquals(image, controller.firmware);
        }
    }

    @Test
    public void nextDownloadRunsAfterTheScreenWasClosedDuringOne() throws Exception {
        File folder = Files.createTempDirectory("firmware").toFile();
        Files.write(new File(folder, "FREEESC01.hex").toPath(), image(3000));
        try (FirmwareServer server = new FirmwareServer(folder).asProxy()) {
            // The app is closed while its download waits on a slow network.
            server.hold();
            openUpgrade();
            up.findViewById(R.id.download).performClick();
            Phone.closeAll();
            server.release();
            Phone.runUntil(() -> !DownloadManager.getInstance().isDownloading(), 5000);

            openUpgrade();
            up.findViewById(R.id.download).performClick();
            assertTrue(Phone.runUntil(() -> enabled(R.id.btUpdateStart), 20000));
        }
    }

    @Test
    public void upgradesTwiceInTheSameScreen() throws Exception {
        loadLocal(image(300));
        confirm(R.id.btUpdateStart);
        assertTrue(Phone.runUntil(() -> text(R.id.tvUpdateStatus).equals(up.getString(R.string.str_upgrade_success)), 10000));

        byte[] second = image(400);
        Files.write(new File(up.getExternalMediaDirs()[0], "freeesc.hex").toPath(), second);
        up.findViewById(R.id.readLocal).performClick();
        assertTrue(Phone.runUntil(() -> enabled(R.id.btUpdateStart), 5000));
        confirm(R.id.btUpdateStart);
        assertTrue(Phone.runUntil(() -> sent("21") == 2, 2000));
        assertTrue(Phone.runUntil(() -> controller.firmwareComplete, 10000));
        assertArrayEquals(second, controller.firmware);
    }

    @Test
    public void reportsMissingFirmware() throws Exception {
        try (FirmwareServer server = new FirmwareServer(Files.createTempDirectory("empty").toFile()).asProxy()) {
            openUpgrade();
            up.findViewById(R.id.readLocal).performClick();
            assertTrue(Phone.runUntil(() -> toasted(R.string.str_read_upgrade_file_err), 5000));
            assertTrue(enabled(R.id.readLocal) && enabled(R.id.download));
            assertFalse(enabled(R.id.btUpdateStart));
            up.findViewById(R.id.download).performClick();
            assertTrue(Phone.runUntil(() -> toasted(R.string.str_download_fail), 20000));
            assertEquals(up.getString(R.string.str_download_fail), text(R.id.tvDlStatus));
            assertTrue(enabled(R.id.readLocal) && enabled(R.id.download));
        }
    }

    @Test
    public void failsWhenTheControllerStopsAnswering() throws Exception {
        loadLocal(image(300));
        controller.answering = false;
        confirm(R.id.btUpdateStart);
        assertTrue(Phone.runUntil(() -> toasted(R.string.str_enter_bootloader_timeout), 5000));
        assertTrue(enabled(R.id.btEnter));
        assertEquals(1, sent("20"));
        // Again: the bootloader answers, then the controller hangs before the start (21).
        controller.answering = true;
        confirm(R.id.btEnter);
        assertTrue(Phone.runUntil(() -> sent("20") == 2, 1000));
        controller.answering = false;
        assertTrue(Phone.runUntil(() -> toasted(R.string.str_update_fail), 15000));
        assertEquals(5, sent("21"));
        assertEquals(up.getString(R.string.str_upgrade_fail), text(R.id.tvUpdateStatus));
    }
}
