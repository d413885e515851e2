package com.lordatia.blemodel.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatia.blemodel.data.BluetoothLeManager;
import com.lordatia.blemodel_jp2.R;

import standin.Phone;

/** What a user does on the way to a job, through the app's own screens. */
final class Flows {

    private Flows() {
    }

    /** Home -> connect button -> device list -> tap ESC-1; returns the home screen once connected. */
    static Activity connect() {
        return connect(Phone.start());
    }

    /** The same from a home screen already open. */
    static Activity connect(Activity home) {
        home.findViewById(R.id.disconnectBtn).performClick();
        Phone.advance(20);
        Activity list = Phone.top();
        RecyclerView rv = list.findViewById(R.id.rvAvaliable);
        assertTrue(Phone.runUntil(() -> rv.getChildCount() > 0, 1000));
        rv.getChildAt(0).performClick();
        assertTrue(Phone.runUntil(() -> Phone.top() == home && BluetoothLeManager.getInstance().isConnected(), 1000));
        return home;
    }

    /** Connects and waits for the handshake to verify the device. */
    static Activity connectVerified() {
        Activity home = connect();
        assertTrue(Phone.runUntil(() -> home.findViewById(R.id.ivSettings).isEnabled(), 3000));
        return home;
    }

    /** The user disconnects and leaves the app, so the next test starts as a fresh one would. */
    static void leave() {
        BluetoothLeManager.getInstance().disConnectDevice();
        Phone.closeAll();
    }

    /** Taps a home function button and returns the screen it opens. */
    static Activity open(Activity home, int buttonId) {
        home.findViewById(buttonId).performClick();
        Phone.advance(20);
        return Phone.top();
    }
}
