package com.bralanix.emespy;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * The start command (README): launches the app as the launcher does, lets the splash run out and
 * saves a PNG of each screen it reaches in target/screens. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.prepare();
        Activity screen = Host.launch();
        int n = 1;
        while (screen != null) {
            File png = Host.screenshot(screen, new File("target/screens/" + n++ + "-" + screen.getClass().getSimpleName() + ".png"));
            System.out.println("screen: " + png);
            Host.runFor(Duration.ofSeconds(6));
            screen = Host.next(screen);
        }
    }
}
