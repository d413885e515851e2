/*
 * Robolectric tests drive the settings screen against a simulated motor controller. setUp prepares
 * the phone, advertises a standard controller and connects through Flows. Each test then opens
 * settings from the home screen, taps views by id and advances the phone's clock. It checks the
 * rows and toasts on screen, and also the controller's logged requests and its stored gears.
 */
package com.lordatia.blemodel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inspector.WindowInspector;
import android.widget.ListView;
import android.widget.TextView;

import com.lordatia.blemodel.views.ParamItemView;
import com.lordatia.blemodel_jp2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

import standin.MotorController;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class WorkActivityTest {

    private MotorController controller;
    private Activity home;
    private Activity work;

    @Before
    public void setUp() {
        Phone.prepare();
        controller = MotorController.standard().advertise();
        // Running Mode starts at gear 2 (Fwd/Br), not its default 0, so the reset test can see it
        // go back to Forward and the write test can see it kept.
        controller.params.get(0).gear = 2;
        home = Flows.connectVerified();
    }

    private void openSettings() {
        work = Flows.open(home, R.id.ivSettings);
        assertTrue(work instanceof WorkActivity);
        // Waits up to 20000 ms of simulated time, because the tests touch rows only after all
        // parameters have been read.
        assertTrue(Phone.runUntil(() -> "Parameters loaded".equals(Phone.lastToast()), 20000));
    }

    @After
    public void tearDown() {
        Flows.leave();
    }

    private void tap(int id) {
        work.findViewById(id).performClick();
        Phone.advance(50);
    }

    private String text(int id) {
        return ((TextView) work.findViewById(id)).getText().toString();
    }

    /** Title=gear of each row of the category on screen. */
    private String rows() {
        StringJoiner rows = new StringJoiner(", ");
        ViewGroup params = work.findViewById(R.id.llParam);
        for (int i = 0; i < params.getChildCount(); i++) {
            View row = params.getChildAt(i);
            // The empty spacer below the rows is no parameter.
            if (!(row instanceof ParamItemView)) {
                continue;
            }
            rows.add(((TextView) row.findViewById(R.id.tvTitle)).getText() + "="
                    + ((TextView) row.findViewById(R.id.spinnerLabel)).getText());
        }
        return rows.toString();
    }

    private long sent(String command) {
        // Logged bodies are hex, head byte first and then the command, so this counts only
        // requests whose head byte is 00.
        return controller.requests.stream().filter(r -> r.startsWith("00" + command)).count();
    }

    @Test
    public void changesOneGearAndWritesIt() {
        openSettings();
        assertEquals("Basic", text(R.id.tvCategoryName1));
        assertEquals("Advanced", text(R.id.tvCategoryName2));
        tap(R.id.tvCategoryName2);
        assertEquals("Advanced", text(R.id.tvTopCategoryTitle));
        // Cutoff Voltage shows gear 2, value 28 × 1 / 10 = 2.8V, and Timing shows gear 1, 15 × 1 /
        // 1 = 15.0deg.
        assertEquals("Cutoff Voltage=2.8V, Timing=15.0deg", rows());
        // From Advanced, the last of the two categories, the right arrow wraps round to Basic.
        tap(R.id.ivSwitchRight);
        assertEquals("Basic", text(R.id.tvTopCategoryTitle));
        assertEquals("Running Mode=Fwd/Br, Battery Type=NiMH", rows());
        tap(R.id.ivSwitchLeft);
        assertEquals("Advanced", text(R.id.tvTopCategoryTitle));

        ((ViewGroup) work.findViewById(R.id.llParam)).getChildAt(0).findViewById(R.id.spinnerBtn).performClick();
        Phone.advance(50);
        List<View> windows = WindowInspector.getGlobalWindowViews();
        // The picker is the most recently added window, and its list holds one row per gear: Off,
        // 2.6, 2.8, 3.0.
        ListView gears = windows.get(windows.size() - 1).findViewById(R.id.listview);
        assertEquals(4, gears.getCount());
        // Gear 3 is value 30 / 10 = 3.0V, shown at once but not yet written.
        gears.performItemClick(gears.getChildAt(3), 3, 3);
        Phone.advance(50);
        assertEquals("Cutoff Voltage=3.0V, Timing=15.0deg", rows());

        tap(R.id.btWrite);
        assertTrue(Phone.runUntil(() -> "Parameters saved".equals(Phone.lastToast()), 5000));
        // Index 2 is Cutoff Voltage and index 0 is Running Mode, which keeps the gear 2 set in
        // setUp.
        assertEquals(3, controller.params.get(2).gear);
        assertEquals(2, controller.params.get(0).gear);
    }

    @Test
    public void resetAsksThenRestoresDefaults() {
        openSettings();
        tap(R.id.btReset);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_edit_cancel).performClick();
        // Waits 3.5 s after cancelling so that a late reset would already be logged.
        Phone.advance(3500);
        assertEquals(0, sent("15"));
        tap(R.id.btReset);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_edit_sure).performClick();
        assertTrue(Phone.runUntil(() -> "Parameters saved".equals(Phone.lastToast()), 5000));
        // Reset restores every default, so Running Mode goes from 2 back to 0, shown as Forward.
        assertEquals(0, controller.params.get(0).gear);
        tap(R.id.tvCategoryName1);
        assertEquals("Running Mode=Forward, Battery Type=NiMH", rows());
    }

    @Test
    public void unansweredWriteIsResentThenTimesOut() {
        openSettings();
        // The controller still logs the writes but never acknowledges them.
        controller.answering = false;
        tap(R.id.btWrite);
        assertFalse(work.findViewById(R.id.btWrite).isEnabled());
        assertTrue(Phone.runUntil(() -> "Saving the parameters timed out".equals(Phone.lastToast()), 20000));
        // The write (14) goes out five times in all before the timeout toast, and both buttons are
        // enabled again afterwards.
        assertEquals(5, sent("14"));
        assertTrue(work.findViewById(R.id.btWrite).isEnabled() && work.findViewById(R.id.btReset).isEnabled());
        controller.answering = true;
        tap(R.id.btWrite);
        assertTrue(Phone.runUntil(() -> "Parameters saved".equals(Phone.lastToast()), 5000));
    }

    @Test
    public void arrowsGoPastTheFifthCategory() {
        // This makes six categories, one more than the five name slots, so Sixth is reached only
        // with the arrow and wraps to Basic.
        controller.categories.addAll(Arrays.asList("Third", "Fourth", "Fifth", "Sixth"));
        openSettings();
        tap(R.id.tvCategoryName5);
        assertEquals("Fifth", text(R.id.tvTopCategoryTitle));
        tap(R.id.ivSwitchRight);
        assertEquals("Sixth", text(R.id.tvTopCategoryTitle));
        tap(R.id.ivSwitchRight);
        assertEquals("Basic", text(R.id.tvTopCategoryTitle));
    }

    @Test
    public void corruptCategoryFrameIsAskedForAgain() {
        // With answering off, the category requests sent on opening go unanswered; after that,
        // only the hand-made frame below reaches the app.
        controller.answering = false;
        work = Flows.open(home, R.id.ivSettings);
        controller.answering = true;
        controller.notifyApp(new byte[]{0x7E, 0x0C, (byte) 0xF0, 0x10, 0, 0x0C, 0, 0, 0, 0, 0, 0x42, 0, 0, (byte) 0xE7});
        assertTrue(Phone.runUntil(() -> "Parameters loaded".equals(Phone.lastToast()), 1000));
        // The count also includes the requests sent while the controller was silent.
        assertEquals(4, sent("10"));
    }
}
