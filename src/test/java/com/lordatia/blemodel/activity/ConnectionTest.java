package com.lordatia.blemodel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatia.blemodel.CustomEditDialog;
import com.lordatia.blemodel.data.BluetoothLeManager;
import com.lordatia.blemodel.data.MediaOp;
import com.lordatia.blemodel.sp.SPSettingsUtils;
import com.lordatia.blemodel.views.CustomWaitProgressDialog;
import com.lordatia.blemodel_jp2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.MotorController;
import standin.Phone;

/** Jobs 1 to 4: home, find and connect, handshake and password, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    private MotorController controller;

    @Before
    public void setUp() {
        Phone.prepare();
        controller = MotorController.standard().advertise();
    }

    @After
    public void tearDown() {
        Flows.leave();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private long handshakes() {
        return controller.requests.stream().filter(r -> r.startsWith("0000")).count();
    }

    private static void answerPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_tv_cancel_reason)).setText(password);
        dialog.findViewById(R.id.id_btn_edit_sure).performClick();
        Phone.advance(50);
    }

    @Test
    public void launcherOpensHomeUnverifiedAndAsksForPermissions() {
        Activity home = Phone.start();

        for (int id : new int[]{R.id.ivSettings, R.id.ivData, R.id.ivFirmware, R.id.ivBluetooth}) {
            assertFalse(home.findViewById(id).isEnabled());
        }
        assertEquals(home.getString(R.string.str_device_verify_not), text(home, R.id.disconnectBtn));
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.BLUETOOTH_SCAN));
    }

    @Test
    public void homeHintsGpsAndExitsOnSecondBackWithinTwoSeconds() throws Exception {
        Phone.grantPermissions();
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity home = Phone.start();
        Phone.advance(20);
        assertEquals("Please turn on GPS.", Phone.lastToast());

        home.onBackPressed();
        Phone.advance(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.str_double_click_finish), Phone.lastToast());
        Phone.advance(500);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void scanListsNamedDevicesFiltersAndStopsAfterFiveSeconds() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(((android.bluetooth.BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:66"), null, -60, 0));
        Activity home = Phone.start();
        Activity list = Flows.open(home, R.id.disconnectBtn);
        RecyclerView rv = list.findViewById(R.id.rvAvaliable);
        assertTrue(Phone.runUntil(() -> rv.getChildCount() > 0, 1000));
        Phone.advance(100);
        assertEquals(1, rv.getAdapter().getItemCount());

        EditText filter = list.findViewById(R.id.etFilter);
        filter.setText("esc");
        Phone.advance(600);
        assertEquals(0, rv.getAdapter().getItemCount());
        filter.setText("SC-");
        Phone.advance(600);
        assertEquals(1, rv.getAdapter().getItemCount());

        assertTrue(Phone.runUntil(() -> !BluetoothLeManager.getInstance().isScanning(), 5000));
        assertEquals(list.getString(R.string.str_search_complete), Phone.lastToast());
        list.onBackPressed();
        Phone.advance(20);
        Activity again = Flows.open(home, R.id.disconnectBtn);
        assertNotSame(list, again);
        assertEquals("SC-", text(again, R.id.etFilter));
    }

    @Test
    public void bluetoothButtonSwitchesTheAdapterAndTheListFollows() {
        Activity list = Flows.open(Phone.start(), R.id.disconnectBtn);
        RecyclerView rv = list.findViewById(R.id.rvAvaliable);
        assertTrue(Phone.runUntil(() -> rv.getChildCount() > 0, 1000));
        View button = list.findViewById(R.id.llBleBtn);

        button.performClick();
        Phone.advance(100);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(button.isActivated());
        assertEquals(0, rv.getAdapter().getItemCount());
        assertFalse(BluetoothLeManager.getInstance().isScanning());

        button.performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof CustomWaitProgressDialog && wait.isShowing());
        Phone.advance(100);
        assertFalse(wait.isShowing());
        assertTrue(button.isActivated());
        assertTrue(BluetoothLeManager.getInstance().isScanning());
        assertTrue(Phone.runUntil(() -> rv.getChildCount() > 0, 1000));
        assertEquals("ESC-1", text(list, R.id.tv_device_name));
    }

    @Test
    public void defaultPasswordVerifiesAndTwoQuickTapsDisconnect() {
        Activity home = Flows.connectVerified();

        assertEquals("ESC-1 V2.3", text(home, R.id.tvVersion));
        assertEquals(home.getString(R.string.str_device_verify_suc), text(home, R.id.disconnectBtn));
        assertTrue(home.findViewById(R.id.ivBluetooth).isEnabled());

        home.findViewById(R.id.disconnectBtn).performClick();
        Phone.advance(1100);
        home.findViewById(R.id.disconnectBtn).performClick();
        Phone.advance(20);
        assertTrue(BluetoothLeManager.getInstance().isConnected());
        home.findViewById(R.id.disconnectBtn).performClick();
        Phone.advance(20);
        assertFalse(BluetoothLeManager.getInstance().isConnected());
        assertFalse(home.findViewById(R.id.ivSettings).isEnabled());
    }

    @Test
    public void otherPasswordAsksUntilRightThenSavedOneVerifiesAtOnce() {
        controller.password = 1234;
        Activity home = Flows.connect();
        assertTrue(Phone.runUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomEditDialog, 3000));
        answerPassword("1111");
        assertFalse(BluetoothLeManager.sPswVerifySuccess);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answerPassword("1234");
        assertTrue(home.findViewById(R.id.ivSettings).isEnabled());
        assertEquals("1234", SPSettingsUtils.loadPsw());

        BluetoothLeManager.getInstance().disConnectDevice();
        Phone.advance(100);
        ShadowDialog.reset();
        Flows.connectVerified();
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomEditDialog);
    }

    @Test
    public void cancellingThePasswordDisconnects() {
        controller.password = 1234;
        Flows.connect();
        assertTrue(Phone.runUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomEditDialog, 3000));
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_edit_cancel).performClick();
        Phone.advance(50);
        assertFalse(BluetoothLeManager.getInstance().isConnected());
    }

    @Test
    public void bootloaderLeavesOnlyFirmware() {
        controller.bootloader = true;
        Activity home = Flows.connect();
        assertTrue(Phone.runUntil(() -> home.findViewById(R.id.ivFirmware).isEnabled(), 3000));
        assertFalse(home.findViewById(R.id.ivSettings).isEnabled());
        assertFalse(home.findViewById(R.id.ivData).isEnabled());
        assertFalse(home.findViewById(R.id.ivBluetooth).isEnabled());
    }

    @Test
    public void noAnswerResendsFourTimesThenDrops() {
        controller.answering = false;
        Flows.connect();
        assertTrue(Phone.runUntil(() -> !BluetoothLeManager.getInstance().isConnected(), 10000));
        assertEquals(5, handshakes());
    }

    @Test
    public void retriesUsedOnOneConnectionAreNotTakenFromTheNext() {
        controller.answering = false;
        Activity home = Flows.connect();
        assertTrue(Phone.runUntil(() -> handshakes() == 3, 10000));
        controller.answering = true;
        assertTrue(Phone.runUntil(() -> home.findViewById(R.id.ivSettings).isEnabled(), 3000));
        BluetoothLeManager.getInstance().disConnectDevice();
        Phone.advance(100);

        controller.answering = false;
        Flows.connect(home);
        assertTrue(Phone.runUntil(() -> !BluetoothLeManager.getInstance().isConnected(), 10000));
        assertEquals(4 + 5, handshakes());
    }

    @Test
    public void closingTheHomeScreenDropsTheLink() {
        Flows.connectVerified();
        assertTrue(controller.connected());
        Phone.closeAll();
        assertFalse(controller.connected());
    }

    @Test
    public void tappingASecondDeviceWhileTheFirstConnectsConnectsTheSecond() {
        MotorController other = new MotorController("ESC-2", "00:11:22:33:44:77").advertise();
        RecyclerView rv = Flows.open(Phone.start(), R.id.disconnectBtn).findViewById(R.id.rvAvaliable);
        assertTrue(Phone.runUntil(() -> rv.getChildCount() == 2, 1000));
        row(rv, "ESC-1").performClick();
        row(rv, "ESC-2").performClick();
        assertTrue(Phone.runUntil(() -> BluetoothLeManager.getInstance().isConnected(), 1000));
        Phone.advance(100);
        assertTrue(other.connected());
        assertFalse(controller.connected());
        assertEquals(other.address, BluetoothLeManager.mCurConnectDevice.getAddress());
    }

    private static View row(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_device_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void frameQueuedWhileAnotherIsBeingWrittenGoesOutAfterIt() {
        Flows.connectVerified();
        int before = controller.requests.size();
        // 40 gears make a 53-byte frame, written in three pieces 30 ms apart.
        MediaOp.modifyParam(String.join("", Collections.nCopies(40, "01")));
        Phone.advance(40);
        MediaOp.resetDef();
        Phone.advance(300);
        List<String> sent = controller.requests.subList(before, controller.requests.size());
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).startsWith("0014") && sent.get(1).startsWith("0015"));
    }

    @Test
    public void replyWithBadCrcIsIgnoredAndTheResendVerifies() {
        controller.answering = false;
        Flows.connect();
        assertTrue(Phone.runUntil(() -> handshakes() == 1, 2000));
        byte[] bad = {0x7E, 0x12, (byte) 0xF0, 0x00, 0x00, 0x12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x41, 0x12, 0x34, (byte) 0xE7};
        controller.notifyApp(bad);
        controller.answering = true;
        Phone.advance(200);
        assertFalse(BluetoothLeManager.sPswVerifySuccess);
        assertTrue(Phone.runUntil(() -> BluetoothLeManager.sPswVerifySuccess, 3000));
        assertEquals(2, handshakes());
    }
}
