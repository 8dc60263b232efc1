/*
 * Robolectric tests of the splash screen. By default it shows the version, creates the EmeSpyKeys
 * folder, and after five seconds finishes and starts the home screen with simulation off and the
 * map on. With the isSplashEnabled preference set to false, home starts at once.
 */
package com.bralanix.emespy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void splashShowsVersionMakesKeysFolderThenOpensHomeAfterFiveSeconds() {
        Host.prepare();
        Activity splash = Host.launch();

        assertTrue(splash instanceof WelcomeActivity);
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.textVersion)).getText().toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "EmeSpyKeys").isDirectory());

        // Checks both sides of the five-second delay: nothing has started at 4.9 s, and home has
        // started by 5.0 s.
        Host.runFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Host.runFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(AccueilActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.getBooleanExtra("simulation", true));
        assertTrue(home.getBooleanExtra("with_map", false));
    }

    @Test
    public void withoutSplashHomeOpensAtOnce() {
        Host.prepare();
        // commit writes synchronously, so the setting is in place before the launch reads it.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("isSplashEnabled", false).commit();
        Activity splash = Host.launch();

        assertTrue(splash.isFinishing());
        assertEquals(AccueilActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
