/*
 * Robolectric tests of the home screen: choosing a model, checking bands, the extras the start
 * button puts in the measurement intent, the permission request and the swipe that hides the
 * parameters. home() reaches the screen the way a user does: Host.prepare mounts storage and
 * grants the permissions, Host.launch starts the launcher activity, the main looper is run for
 * five seconds so the splash moves on, and Host.next builds the activity the splash asked for. The
 * other test classes reuse home, chooseModel and box.
 */
package com.bralanix.emespy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccueilActivityTest {

    /** The home screen, reached from the launcher once the splash has run out. */
    static AccueilActivity home() {
        Host.prepare();
        Activity splash = Host.launch();
        // If the splash has not asked for the next activity within these five seconds of looper
        // time, next returns null and the tests fail on their first use of home.
        Host.runFor(Duration.ofSeconds(5));
        return (AccueilActivity) Host.next(splash);
    }

    static void chooseModel(AccueilActivity home, String model) {
        Spinner spinner = (Spinner) home.findViewById(R.id.listederoulante);
        // If the model appears twice, the last match wins; an unknown model leaves the selection
        // as it was. runFor(ZERO) then runs the work that the selection left on the main looper,
        // after which the test finds the model's check boxes filled in.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals(model))
                spinner.setSelection(i);
        Host.runFor(Duration.ZERO);
    }

    static CheckBox box(AccueilActivity home, int i) {
        // The boxes are the children of layoutOfDynamicContent in the model's band order, so i is
        // a position in that list.
        return (CheckBox) ((LinearLayout) home.findViewById(R.id.layoutOfDynamicContent)).getChildAt(i);
    }

    static void swipe(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Only a down and an up event are sent, at the same x and 100 ms apart, with no move
        // events between them. The looper then runs for one second so that the panel has finished
        // changing.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
        Host.runFor(Duration.ofSeconds(1));
    }

    @Test
    public void startOpensMeasurementWithCheckedBandsAndParameters() {
        AccueilActivity home = home();
        chooseModel(home, "EME Spy 140");
        ViewGroup boxes = (ViewGroup) home.findViewById(R.id.layoutOfDynamicContent);
        // EME Spy 140 lists 14 bands; each label keeps the leading tab of its band string.
        assertEquals(14, boxes.getChildCount());
        assertEquals("\tFM", box(home, 0).getText().toString());

        home.findViewById(R.id.btnAucunes).performClick();
        for (int i = 0; i < 14; i++)
            assertFalse(box(home, i).isChecked());
        home.findViewById(R.id.BtnAcc).performClick();
        // With no band checked, the start button starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.btnToutes).performClick();
        box(home, 1).setChecked(false);
        home.findViewById(R.id.BtnAcc).performClick();
        // TabBool and TabString follow the FullList positions: the unchecked band 1 has false and
        // null, the checked band 0 keeps its label. Period 10, threshold 6 and 4 steps are the
        // values the home screen sends when its parameters are left unchanged.
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(EmeSpyAndroidActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("EME Spy 140", start.getStringExtra("typeEmeSpy"));
        assertFalse(start.getBooleanArrayExtra("TabBool")[1]);
        assertNull(start.getStringArrayExtra("TabString")[1]);
        assertEquals("\tFM", start.getStringArrayExtra("TabString")[0]);
        assertEquals(14, start.getStringArrayExtra("FullList").length);
        assertEquals(10, start.getIntExtra("periode", 0));
        assertEquals(6, start.getIntExtra("seuilBande", 0));
        assertEquals(4, start.getIntExtra("paliers", 0));
    }

    @Test
    public void inWifiModeEveryModelListsTheWifiBands() {
        Host.prepare();
        // The spe_wifi extra goes straight to the home activity, so the splash is skipped. In this
        // mode EME Spy 201 lists four boxes, the fourth being the WIFI5G occupancy rate.
        AccueilActivity home = (AccueilActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), AccueilActivity.class).putExtra("spe_wifi", true));
        chooseModel(home, "EME Spy 201");
        assertEquals(4, ((ViewGroup) home.findViewById(R.id.layoutOfDynamicContent)).getChildCount());
        assertEquals("\tTaux d'occupation WIFI5G", box(home, 3).getText().toString());
    }

    @Test
    public void startAsksForStorageAndLocationWhenNotGranted() {
        AccueilActivity home = home();
        // Location alone is denied, yet the click asks for storage and location together in a
        // single request. Robolectric records that request as one started activity with
        // ACTION_REQUEST_PERMISSIONS; the next null shows the measurement screen was not started
        // as well.
        shadowOf(home.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        home.findViewById(R.id.BtnAcc).performClick();

        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertArrayEquals(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION },
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void swipeUpHidesTheParametersAndSwipeDownShowsThem() {
        AccueilActivity home = home();
        View upper = home.findViewById(R.id.layoutsuperieur);
        View parameters = home.findViewById(R.id.layoutparametrage);

        // A swipe from y 400 to y 100 moves up by 300 px and hides layoutparametrage; the reverse
        // swipe shows it again.
        swipe(upper, 400, 100);
        assertEquals(View.GONE, parameters.getVisibility());
        swipe(upper, 100, 400);
        assertEquals(View.VISIBLE, parameters.getVisibility());
    }
}
