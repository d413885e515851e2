package com.lordatia.blemodel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatia.blemodel.CustomEditDialog;
import com.lordatia.blemodel.data.BluetoothLeManager;
import com.lordatia.blemodel.sp.SPSettingsUtils;
import com.lordatia.blemodel_jp2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.MotorController;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class BleSettingsActivityTest {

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

    @Test
    public void changesPasswordAndNextHandshakeVerifiesWithIt() {
        Activity home = Flows.connectVerified();
        Activity settings = Flows.open(home, R.id.ivBluetooth);
        assertTrue(settings instanceof BleSettingsActivity);
        assertEquals("1.0.32", ((TextView) settings.findViewById(R.id.tvVersion)).getText().toString());
        assertEquals("2025-07-07 09:01:26", ((TextView) settings.findViewById(R.id.tvBuildTime)).getText().toString());
        EditText et = settings.findViewById(R.id.etPassword);
        View enter = settings.findViewById(R.id.btEnter);
        assertEquals("0000", et.getText().toString());
        assertFalse(enter.isEnabled());

        et.setText("1234");
        assertTrue(enter.isEnabled());
        enter.performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(controller.requests.get(controller.requests.size() - 1).startsWith("0005000C0000000004D2"));
        assertTrue(Phone.runUntil(() -> "1234".equals(SPSettingsUtils.loadPsw()), 1000));
        Phone.advance(100);
        assertEquals(1234, controller.password);
        assertEquals(settings.getString(R.string.str_psw_modify_succ), Phone.lastToast());
        assertFalse(wait.isShowing());
        assertFalse(enter.isEnabled());

        settings.findViewById(R.id.ivBack).performClick();
        assertTrue(Phone.runUntil(() -> Phone.top() == home, 1000));
        View connectBtn = home.findViewById(R.id.disconnectBtn);
        connectBtn.performClick();
        Phone.advance(300);
        connectBtn.performClick();
        assertTrue(Phone.runUntil(() -> !BluetoothLeManager.getInstance().isConnected(), 1000));

        connectBtn.performClick();
        Phone.advance(20);
        RecyclerView rv = Phone.top().findViewById(R.id.rvAvaliable);
        assertTrue(Phone.runUntil(() -> rv.getChildCount() > 0, 1000));
        rv.getChildAt(0).performClick();
        assertTrue(Phone.runUntil(() -> home.findViewById(R.id.ivSettings).isEnabled(), 5000));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomEditDialog);
        assertEquals("1234", SPSettingsUtils.loadPsw());
    }

    @Test
    public void needsFourDigitsAndReportsFailureWithoutAck() {
        Activity settings = Flows.open(Flows.connectVerified(), R.id.ivBluetooth);
        EditText et = settings.findViewById(R.id.etPassword);
        View enter = settings.findViewById(R.id.btEnter);
        et.setText("123");
        assertFalse(enter.isEnabled());

        controller.answering = false;
        et.setText("5678");
        assertTrue(enter.isEnabled());
        enter.performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        String fail = settings.getString(R.string.str_psw_modify_fail);
        assertTrue(Phone.runUntil(() -> fail.equals(Phone.lastToast()), 12000));
        assertEquals(6, controller.requests.stream().filter(r -> r.startsWith("0005")).count());
        assertFalse(wait.isShowing());
        assertEquals("0000", SPSettingsUtils.loadPsw());
    }
}
