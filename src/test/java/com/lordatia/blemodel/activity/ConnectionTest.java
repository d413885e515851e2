package com.lordatia.blemodel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatia.blemodel.data.BluetoothLeManager;
import com.lordatia.blemodel_jp2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MotorController;
import standin.Phone;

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
        Phone.closeAll();
    }

    @Test
    public void connectsAndVerifiesWithDefaultPassword() {
        Activity home = Phone.start();
        home.findViewById(R.id.disconnectBtn).performClick();
        Phone.advance(100);
        Activity list = Phone.top();
        assertTrue(list instanceof BleActivity);
        RecyclerView rv = list.findViewById(R.id.rvAvaliable);
        assertTrue(Phone.runUntil(() -> rv.getChildCount() == 1, 1000));
        assertEquals("ESC-1", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
        rv.getChildAt(0).performClick();
        assertTrue(Phone.runUntil(list::isFinishing, 1000));
        assertTrue(Phone.runUntil(() -> BluetoothLeManager.sPswVerifySucces, 3000));
        Phone.advance(100);
        assertEquals(home, Phone.top());
        assertEquals("ESC-1 V2.3", ((TextView) home.findViewById(R.id.tvVersion)).getText().toString());
        assertTrue(home.findViewById(R.id.ivSettings).isEnabled());
        System.out.println(controller.requests);
    }
}
