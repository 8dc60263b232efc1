package com.bralanix.emespy;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import dosimeter.EmeSpyModule;

/**
 * The start command (README): pairs the dosimeter stand-in (an EME Spy 200 module named ES_000001),
 * launches the app as the launcher does, lets the splash run out and saves a PNG of each screen it
 * reaches in target/screens. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.prepare();
        new EmeSpyModule("ES_000001", "00:06:66:00:00:01").pair("A0:B1:C2:D3:E4:F5")
                .measure(2900, 1234, 250, 0, 0, 0, 0, 0, 0, 310, 1820, 0, 95, 0, 0, 420, 0, 0, 0, 0, 0);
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
