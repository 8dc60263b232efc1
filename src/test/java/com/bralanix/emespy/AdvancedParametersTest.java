/*
 * Robolectric tests of the advanced parameters panel opened from the home screen: what pressing
 * back validates, how the values reach the measurement intent, and how pro mode controls
 * geolocation and recording. The panel's fields have no resource ids in R, so they are reached by
 * numeric view ids: 1142 period, 1115 maximum, 1119 steps seek bar, 1118 steps text, and 1125,
 * 1127 and 1129 for the pro, geo and recording boxes. Each test opens the panel with open(), fills
 * it with set() and then presses back.
 */
package com.bralanix.emespy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdvancedParametersTest {

    static AdvancedParameters open(AccueilActivity home) {
        home.findViewById(R.id.btnAdvanced).performClick();
        // The panel is taken as the grandparent of view 1140, so this lookup breaks if that view
        // is nested differently.
        return (AdvancedParameters) home.findViewById(1140).getParent().getParent();
    }

    /**
     * Pro is checked before geo and recording, because the panel enables those two boxes only in
     * pro mode.
     */
    static void set(AdvancedParameters panel, int period, int max, int steps, boolean pro, boolean geo, boolean recording) {
        ((EditText) panel.findViewById(1142)).setText("" + period);
        ((EditText) panel.findViewById(1115)).setText("" + max);
        ((SeekBar) panel.findViewById(1119)).setProgress(steps - 4);
        ((CheckBox) panel.findViewById(1125)).setChecked(pro);
        ((CheckBox) panel.findViewById(1127)).setChecked(geo);
        ((CheckBox) panel.findViewById(1129)).setChecked(recording);
    }

    @Test
    public void backValidatesThePanelAndItsValuesTravelInTheMeasurementIntent() {
        AccueilActivity home = AccueilActivityTest.home();
        AdvancedParameters panel = open(home);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // While the panel is open, the start button is disabled, and the geo box stays disabled
        // until pro is checked.
        assertFalse(home.findViewById(R.id.BtnAcc).isEnabled());
        assertFalse(panel.findViewById(1127).isEnabled());

        set(panel, 20, 4, 7, true, true, true);
        assertTrue(panel.findViewById(1127).isEnabled());
        assertEquals("7", ((EditText) panel.findViewById(1118)).getText().toString());
        // Back with valid values hides the panel and enables the start button again.
        home.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(home.findViewById(R.id.BtnAcc).isEnabled());

        home.findViewById(R.id.BtnAcc).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        // Each value reaches the measurement intent under its own extra: periode, seuilBande,
        // paliers, pro, geo and recording.
        assertEquals(20, start.getIntExtra("periode", 0));
        assertEquals(4, start.getIntExtra("seuilBande", 0));
        assertEquals(7, start.getIntExtra("paliers", 0));
        assertTrue(start.getBooleanExtra("pro", false));
        assertTrue(start.getBooleanExtra("geo", false));
        assertTrue(start.getBooleanExtra("recording", false));
    }

    @Test
    public void wrongPeriodOrMaximumKeepsThePanelWithAToast() {
        AccueilActivity home = AccueilActivityTest.home();
        AdvancedParameters panel = open(home);

        set(panel, 9, 7, 4, false, false, false);
        // A period of 9 is below the allowed 10 to 255 s, so the panel stays open and a toast
        // names the range.
        home.onBackPressed();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("The period must be between 10 and 255 s", ShadowToast.getTextOfLatestToast());

        set(panel, 255, 7, 4, false, false, false);
        // 255 s is the top of the period range and passes, so this time the maximum of 7 V/m,
        // above 6, is what gets rejected.
        home.onBackPressed();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("The maximum must be between 1 and 6 V/m", ShadowToast.getTextOfLatestToast());

        ((EditText) panel.findViewById(1142)).setText("");
        // An empty period is rejected with the same message as an out-of-range one. The period
        // message wins even though the maximum is still 7, so the period is reported first.
        home.onBackPressed();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("The period must be between 10 and 255 s", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingProModeUnchecksGeolocationAndRecording() {
        AccueilActivity home = AccueilActivityTest.home();
        AdvancedParameters panel = open(home);
        set(panel, 10, 6, 4, true, true, true);
        ((CheckBox) panel.findViewById(1125)).setChecked(false);

        // Unchecking pro clears geo and recording and disables the recording box, whatever they
        // held before.
        assertFalse(panel.isGeo());
        assertFalse(panel.isRecording());
        assertFalse(panel.findViewById(1129).isEnabled());
    }
}
