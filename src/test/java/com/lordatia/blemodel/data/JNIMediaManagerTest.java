package com.lordatia.blemodel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordatia.blemodel.CRCUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reply frames as JNIMediaManager takes them from the controller's notifications. */
@RunWith(RobolectricTestRunner.class)
public class JNIMediaManagerTest {

    private final List<ResultBean> results = new ArrayList<>();
    private final JNIMediaManager.IBleResultListener listener = results::add;

    @Before
    public void register() {
        JNIMediaManager.getInstance().setIBleResultListener(listener);
    }

    @After
    public void unregister() {
        JNIMediaManager.getInstance().unBindBleListener(listener);
    }

    /** Body "F0" + command + 2-byte length + data + CRC, wrapped in 7E, body length and E7. */
    static String frame(String cmd, String data) {
        String body = "F0" + cmd + String.format("%04X", data.length() / 2 + 6) + data;
        int[] bytes = Utils.string2IntArr(body);
        body += String.format("%04X", CRCUtil.calculateCRC16(bytes, bytes.length));
        return "7E" + String.format("%02X", body.length() / 2) + body + "E7";
    }

    @Test
    public void crcIsModbus() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        int[] values = new int[check.length];
        for (int i = 0; i < check.length; i++) {
            values[i] = check[i];
        }
        assertEquals(0x4B37, CRCUtil.calculateCRC16(values, values.length));
        assertEquals(0x4B37, CRCUtil.getCRC16(check, check.length));
    }

    @Test
    public void takesRealDataFrameWithRightCrc() {
        JNIMediaManager.getInstance().serialToUI(frame("32", "00FAFF9C"));

        assertEquals(1, results.size());
        assertEquals("32", results.get(0).cmd);
        assertEquals(Arrays.asList(25.0f, -10.0f), results.get(0).obj);
    }

    @Test
    public void takesFrameSplitOverSeveralNotifications() {
        String whole = frame("30", "0000000003" + "56" + "FF" + "54656D70");
        for (int i = 0; i < whole.length(); i += 40) {
            JNIMediaManager.getInstance().serialToUI(whole.substring(i, Math.min(whole.length(), i + 40)));
        }

        ResultBean last = results.get(results.size() - 1);
        assertEquals("30", last.cmd);
        RealDataBean bean = (RealDataBean) last.obj;
        assertEquals("Temp", bean.title);
        assertEquals("V", bean.unit);
    }

    @Test
    public void rejectsWrongCrcAndWrongLength() {
        String good = frame("32", "00FA");
        String badCrc = good.substring(0, good.length() - 6) + "0000E7";
        JNIMediaManager.getInstance().serialToUI(badCrc);
        // The declared length says one byte more than the body holds; the frame ends on a later
        // notification that carries an extra byte past the CRC.
        String body = good.substring(4, good.length() - 2);
        String longer = "7E" + String.format("%02X", body.length() / 2 + 1) + body;
        JNIMediaManager.getInstance().serialToUI(longer.substring(0, 20));
        JNIMediaManager.getInstance().serialToUI(longer.substring(20) + "00E7");

        // Failed, then the open frame reported as not yet complete, then failed.
        assertEquals(Arrays.asList(true, false, true), completeness());
        for (ResultBean result : results) {
            assertEquals("32", result.cmd);
            assertNull(result.obj);
        }
        // The next good frame is still taken.
        JNIMediaManager.getInstance().serialToUI(good);
        assertTrue(results.get(3).obj instanceof List);
    }

    private List<Boolean> completeness() {
        List<Boolean> complete = new ArrayList<>();
        for (ResultBean result : results) {
            complete.add(result.isComplete);
        }
        return complete;
    }

    @Test
    public void splitFrameIsReportedUnderItsCommandAndClosedOnlyAtItsLength() {
        // 21 values make a 48-byte body, so the length byte is 30, itself a command code; the
        // seventh value ends the first notification with an E7 byte.
        StringBuilder data = new StringBuilder();
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            int value = i == 6 ? 0xE7 : i + 1;
            data.append(String.format("%04X", value));
            values.add(value / 10.0f);
        }
        String whole = frame("32", data.toString());
        assertEquals("30", whole.substring(2, 4));
        assertEquals("E7", whole.substring(38, 40));
        for (int i = 0; i < whole.length(); i += 40) {
            JNIMediaManager.getInstance().serialToUI(whole.substring(i, Math.min(whole.length(), i + 40)));
        }

        assertEquals(Arrays.asList(false, false, true), completeness());
        for (ResultBean result : results) {
            assertEquals("32", result.cmd);
        }
        assertEquals(values, results.get(2).obj);
    }
}
