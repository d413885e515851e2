package com.lordatia.blemodel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordatia.blemodel_jp2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MotorController;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class RealActivityTest {

    private MotorController controller;
    private Activity home;

    @Before
    public void setUp() {
        Phone.prepare();
        controller = MotorController.standard().advertise();
        home = Flows.connectVerified();
    }

    @After
    public void tearDown() {
        Flows.leave();
    }

    /** Each row as "title value unit". */
    private static String rows(Activity real) {
        LinearLayout list = real.findViewById(R.id.llParam);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            sb.append(text(row, R.id.tvTitle)).append(' ').append(text(row, R.id.tvData)).append(' ')
                    .append(text(row, R.id.tvUnit)).append(i + 1 < list.getChildCount() ? "|" : "");
        }
        return sb.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static long count(MotorController c, String cmd) {
        return c.requests.stream().filter(r -> r.startsWith("00" + cmd)).count();
    }

    private Activity openAndRead(String shown) {
        Activity real = Flows.open(home, R.id.ivData);
        assertTrue(real instanceof RealActivity);
        assertTrue(rows(real), Phone.runUntil(() -> rows(real).equals(shown), 3000));
        assertEquals(View.GONE, real.findViewById(R.id.progressBar).getVisibility());
        return real;
    }

    @Test
    public void loadsItemsThenShowsValues() {
        openAndRead("Voltage 11.8 V|Current -1.5 A|Temperature 32.5 C|Throttle 0.0 %");
        assertEquals(5, count(controller, "30"));
        assertEquals(1, count(controller, "31"));
    }

    @Test
    public void reopeningReadsValuesOnly() {
        Activity real = openAndRead("Voltage 11.8 V|Current -1.5 A|Temperature 32.5 C|Throttle 0.0 %");
        real.findViewById(R.id.ivBack).performClick();
        assertTrue(Phone.runUntil(() -> Phone.top() == home, 1000));
        openAndRead("Voltage 11.9 V|Current -1.7 A|Temperature 33.0 C|Throttle 1.0 %");
        assertEquals(5, count(controller, "30"));
        assertEquals(2, count(controller, "31"));
    }

    @Test
    public void noAnswerResendsThenStopsAndScreenCanBeLeft() {
        controller.answering = false;
        Activity real = Flows.open(home, R.id.ivData);
        View progress = real.findViewById(R.id.progressBar);
        real.findViewById(R.id.ivBack).performClick();
        Phone.advance(20);
        assertEquals(real, Phone.top());
        assertTrue(Phone.runUntil(() -> progress.getVisibility() == View.GONE, 5000));
        Phone.advance(2000);
        assertEquals(5, count(controller, "30"));
        assertEquals(0, ((LinearLayout) real.findViewById(R.id.llParam)).getChildCount());
        real.findViewById(R.id.ivBack).performClick();
        assertTrue(Phone.runUntil(() -> Phone.top() == home, 1000));
        assertFalse(RealActivity.mGetRealDataComplete);
    }
}
