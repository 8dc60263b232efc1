/*
 * Robolectric tests of the measurement screen's map page. geolocated opens that screen with
 * geolocation and recording on. fix feeds GPS positions through the shadow LocationManager, and
 * reading pushes an FM value straight into the screen. map pulls the private GoogleMap out by
 * reflection, and segments turns its polylines into text that the tests compare against shades
 * from colour, which asks EmeSpyColor. Recorded tracks are written by TreatmentDataTest.track and
 * picked through the menu's load item and its file dialog.
 */
package com.bralanix.emespy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import dosimeter.EmeSpyModule;
import inout.Import;
import inout.KMZFile;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /** The measurement screen of FM and TETRA I, started with Pro mode, geolocation and recording on. */
    static EmeSpyAndroidActivity geolocated() {
        AccueilActivity home = AccueilActivityTest.home();
        // The parameter screen is filled in and then left with back, so the settings are in place
        // before the measurement screen opens from home.
        AdvancedParametersTest.set(AdvancedParametersTest.open(home), 2, 6, 4, true, true, true);
        home.onBackPressed();
        return EmeSpyAndroidActivityTest.measurement(home, "EME Spy 200", 0, 2);
    }

    /**
     * Simulates a GPS fix at this latitude and 2.35 E, stamped with the current wall clock and
     * elapsed-realtime clock. Host.runFor then lets two seconds pass so the screen can handle the
     * fix. Every test here keeps that longitude, which segments relies on.
     */
    static void fix(Activity screen, double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) screen.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
        Host.runFor(Duration.ofSeconds(2));
    }

    static GoogleMap map(EmeSpyAndroidActivity screen) throws Exception {
        // Reads the screen's private field map by reflection; if that field is renamed, every map
        // check here fails with NoSuchFieldException.
        Field map = EmeSpyAndroidActivity.class.getDeclaredField("map");
        map.setAccessible(true);
        return (GoogleMap) map.get(screen);
    }

    /** Shows the map page, opens its menu and selects the item with this title, in the band submenu too. */
    static void choose(EmeSpyAndroidActivity screen, String title) {
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(3);
        // A fresh MenuBuilder filled by the screen's own onCreateOptionsMenu holds the same titles
        // the app shows, so items can be matched by text such as the tab-prefixed FM title.
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Both levels are searched. A title found nowhere selects nothing and raises no
            // failure, and a title found at both levels is selected twice.
            if (item.hasSubMenu())
                for (int j = 0; j < item.getSubMenu().size(); j++)
                    if (item.getSubMenu().getItem(j).getTitle().equals(title))
                        screen.onOptionsItemSelected(item.getSubMenu().getItem(j));
            if (item.getTitle().equals(title))
                screen.onOptionsItemSelected(item);
        }
        // Runs the tasks queued by the selection so the redraw is finished before the caller
        // asserts.
        Host.runFor(Duration.ZERO);
    }

    /** Each line as "from-to colour", latitudes only, since every track here runs north along 2.35 E. */
    static String segments(GoogleMap map) {
        // Only the first two points of each polyline are read, so a line with fewer points would
        // throw. For a line from 48.801 to 48.802 with colour 0xff00ff00 this adds "48.801-48.802
        // ff00ff00", and an empty map gives the empty string.
        String all = "";
        for (Polyline line : map.getPolylines())
            all += line.getPoints().get(0).latitude + "-" + line.getPoints().get(1).latitude + " " + Integer.toHexString(line.getColor()) + "\n";
        return all;
    }

    /**
     * Gives the expected colour as hex text for a level against a threshold with 4 steps, the step
     * count the tracks here are made with. For example, colour(5, 6) is the shade for 5 on a scale
     * topped at 6.
     */
    static String colour(double level, double threshold) {
        return Integer.toHexString(EmeSpyColor.getColorFromValue(level, threshold, 4).toInt());
    }

    /** Answers the device list that connect opened: the first module, with the licence panel cancelled, until its first reading. */
    static void connectWithoutLicence(final EmeSpyAndroidActivity screen) throws Exception {
        // The request that connect sent is peeked, not consumed, so its intent can be handed back
        // with receiveResult once the list has answered.
        Intent ask = shadowOf(screen).peekNextStartedActivityForResult().intent;
        PairedDevicesActivity list = (PairedDevicesActivity) Host.next(screen);
        shadowOf(list.getListView()).performItemClick(0);
        // 88888 is the cancel button of the licence panel that opens when an unlicensed module is
        // tapped; the list still returns the device, without a key.
        list.findViewById(88888).performClick();
        shadowOf(screen).receiveResult(ask, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Connection is proved by the first row showing FM 1.500, so this helper only suits
        // modules whose FM reading displays that way.
        Host.waitFor("the first reading", 30, () -> EmeSpyAndroidActivityTest.row(screen, 0).equals("FM " + EmeSpyAndroidActivityTest.format(1.5, "#0.000")));
    }

    @Test
    public void twoFixesPressConnectAndTheMapFollowsTheLiveReadings() throws Exception {
        new EmeSpyModule("ES_000131", "00:11:22:33:44:61").pair("A0:B1:C2:D3:E4:F5").measure(2900, 1500, 0, 4000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        EmeSpyAndroidActivity screen = geolocated();
        fix(screen, 48.8);
        // Nothing has been started after the first fix; the device list that connectWithoutLicence
        // answers opens only after the second.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        fix(screen, 48.801);
        connectWithoutLicence(screen);

        fix(screen, 48.802);
        final GoogleMap map = map(screen);
        // The camera target has to reach the latest fix, 48.802, before the wait runs out.
        Host.waitFor("the map to follow", 30, () -> map.getCameraTarget().equals(new LatLng(48.802, 2.35)));
        // Live segments are drawn only with a licensed device.
        assertEquals("", segments(map));
    }

    /** A reading as the link hands it on, once a licensed connection has given the screen its device. */
    static void reading(EmeSpyAndroidActivity screen, double latitude, double fm) {
        // Unlike connectWithoutLicence, this bypasses Bluetooth. It sets the FM row on
        // tabBandes[0] and calls MAJGraph directly, as the link does after each reading, then
        // drains the queued tasks.
        fix(screen, latitude);
        screen.tabBandes[0].setValeur(fm);
        screen.MAJGraph();
        Host.runFor(Duration.ZERO);
    }

    @Test
    public void behindTheLicenceReadingsDrawTotalThenTheChosenBandFromTheRecordingAndLive() throws Exception {
        EmeSpyAndroidActivity screen = geolocated();
        fix(screen, 48.8);
        reading(screen, 48.801, 1);
        reading(screen, 48.802, 5);
        GoogleMap map = map(screen);
        // The lone fix at 48.8 has no reading, so drawing starts at 48.801. With only FM set, the
        // total equals FM, and the live segment takes its start reading, 1, on the total scale
        // with threshold 9.
        assertEquals("48.801-48.802 " + colour(1, 9) + "\n", segments(map));

        reading(screen, 48.803, 0.5);
        choose(screen, "\tFM");
        // Choosing FM redraws from the recording, where a segment takes the reading at its end, so
        // 48.801-48.802 is now coloured by 5 against FM's threshold of 6.
        assertEquals("48.801-48.802 " + colour(5, 6) + "\n", segments(map));
        reading(screen, 48.804, 2);
        // Live drawing goes on in FM from the 48.803 point and is coloured by that start reading,
        // 0.5. Recorded and live segments therefore differ in which end sets the colour.
        assertEquals("48.801-48.802 " + colour(5, 6) + "\n48.803-48.804 " + colour(0.5, 6) + "\n", segments(map));
    }

    @Test
    public void aKmzPickedInTheFileDialogIsDrawnAndTheCameraMovesToItsStart() throws Exception {
        File kmz = TreatmentDataTest.track("ES_000001", new double[] { 48.85, 48.851, 48.852, 48.853 }, new double[][] { { 0.5, 2 }, { 3, 5.9 }, { 6, 6 }, { 1, 1 } });
        EmeSpyAndroidActivity screen = geolocated();
        choose(screen, screen.getString(R.string.loadWay));
        AlertDialog files = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the KMZ is offered, although the folder also holds the text recording that track
        // wrote.
        assertEquals(1, files.getListView().getCount());
        assertEquals(kmz.getName(), files.getListView().getItemAtPosition(0));
        shadowOf(files).clickOnItem(0);
        final GoogleMap map = map(screen);
        Host.waitFor("the track", 20, () -> map.getPolylines().size() == 2);
        // The expected totals are the quadratic sum of FM and TV3 at each segment's end: hypot(3,
        // 5.9) ≈ 6.62 and hypot(6, 6) ≈ 8.49, both against 9. The fourth point adds no third
        // segment.
        assertEquals("48.85-48.851 " + colour(Math.hypot(3, 5.9), 9) + "\n48.851-48.852 " + colour(Math.hypot(6, 6), 9) + "\n", segments(map));
        assertEquals(new LatLng(48.85, 2.35), map.getCameraTarget());
        choose(screen, "\tFM");
        // After choosing FM, the same two segments take the FM readings at their ends, 3 and 6.
        assertEquals("48.85-48.851 " + colour(3, 6) + "\n48.851-48.852 " + colour(6, 6) + "\n", segments(map));
    }

    @Test
    public void aTrackOfTheOtherKindIsRefused() throws Exception {
        TreatmentDataTest.track("DE_12345678", new double[] { 48.85, 48.851, 48.852 }, new double[][] { { 0.5, 2 }, { 3, 5.9 }, { 6, 0.01 } });
        new EmeSpyModule("ES_000132", "00:11:22:33:44:62").pair("A0:B1:C2:D3:E4:F5").measure(2900, 1500, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        EmeSpyAndroidActivity screen = geolocated();
        fix(screen, 48.8);
        fix(screen, 48.801);
        connectWithoutLicence(screen);
        // newbtdeco disconnects the module. The wait ends when the dialog it shows closes, so the
        // load below runs with no live link.
        screen.findViewById(R.id.newbtdeco).performClick();
        Host.runFor(Duration.ZERO);
        final Dialog disconnecting = ShadowDialog.getLatestDialog();
        Host.waitFor("the module to stop", 30, () -> !disconnecting.isShowing());

        choose(screen, screen.getString(R.string.loadWay));
        AlertDialog files = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(files).clickOnItem(0);
        Host.runFor(Duration.ofSeconds(2));
        // Picking the DE_ track opens no new dialog over the file list and draws nothing.
        assertEquals(files, ShadowDialog.getLatestDialog());
        assertEquals("", segments(map(screen)));
    }

    @Test
    public void aTruncatedTrackIsReportedUnreadable() throws Exception {
        Host.prepare();
        File kmz = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ES_000001_17-12-2026_10-00-00.kmz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz))) {
            zip.putNextEntry(new ZipEntry("17-12-2026_10-00-00.kml"));
            // The KML opens its root, Folder and Document elements and never closes them, which is
            // what makes the importer throw IOException.
            zip.write("<?xml version=\"1.0\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n\t<Folder>\n<Document>".getBytes());
        }
        assertThrows(IOException.class, () -> KMZFile.importer(kmz.getPath(), RuntimeEnvironment.getApplication()));
    }

    @Test
    public void twoReadingsAtOneSpotKeepTheFirst() throws Exception {
        // Two readings sit at 48.8. The import keeps one FM point there, coloured by 3, the step
        // that starts at the first 48.8; the later step from 48.8 to 48.801, coloured 6, is
        // dropped.
        File kmz = TreatmentDataTest.track("ES_000001", new double[] { 48.8, 48.8, 48.801 }, new double[][] { { 0.5, 2 }, { 3, 5.9 }, { 6, 0.01 } });
        Import track = KMZFile.importer(kmz.getPath(), RuntimeEnvironment.getApplication());
        assertEquals(1, track.get("FM").size());
        assertEquals(EmeSpyColor.getColorFromValue(3, 6, 4).toInt(), track.get("FM").get(0).getColor().toInt());
    }
}
