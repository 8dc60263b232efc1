/*
 * Robolectric tests of the measurement screen, started either from the home screen through
 * measurement() or from a hand-built intent. Tests that need a live module first set one up with
 * EmeSpyModule, pairing it to a phone address and giving it a reading, a raw line, or a
 * switched-off state. pick() then answers the device list the screen opens for a result, and
 * Host.waitFor runs the main looper until the app's threads have produced the expected row, toast
 * or dialog. row and total read back the text that the screen shows.
 */
package com.bralanix.emespy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import dosimeter.EmeSpyModule;

@RunWith(RobolectricTestRunner.class)
public class EmeSpyAndroidActivityTest {

    /** The measurement screen started from a home screen with the model and the bands checked. */
    static EmeSpyAndroidActivity measurement(AccueilActivity home, String model, int... bands) {
        AccueilActivityTest.chooseModel(home, model);
        home.findViewById(R.id.btnAucunes).performClick();
        // Band numbers are positions in the model's FullList; every other box was unchecked just
        // before, so only these are sent.
        for (int band : bands)
            AccueilActivityTest.box(home, band).setChecked(true);
        home.findViewById(R.id.BtnAcc).performClick();
        return (EmeSpyAndroidActivity) Host.next(home);
    }

    static EmeSpyAndroidActivity measurement(String model, int... bands) {
        return measurement(AccueilActivityTest.home(), model, bands);
    }

    /** A bonded device that is not a dosimeter module. */
    static BluetoothDevice bond(String name) {
        // The address is built from the low byte of the name's hash and the name's length, so
        // names that differ in either get different devices. The bonded set is copied and
        // extended, so devices bonded earlier stay bonded.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(String.format("00:00:00:00:%02X:%02X", name.hashCode() & 0xff, name.length()));
        shadowOf(device).setName(name);
        Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        return device;
    }

    /** Picks the named device in the list the screen opened and hands the answer back. */
    static PairedDevicesActivity pick(Activity screen, String name) {
        // The request is only peeked, which leaves it for Host.next to start, and the same intent
        // is then handed to receiveResult so the screen can match the answer to its request. The
        // loop stops once the list is finishing, so only the first matching entry is clicked.
        Intent ask = shadowOf(screen).peekNextStartedActivityForResult().intent;
        PairedDevicesActivity list = (PairedDevicesActivity) Host.next(screen);
        ListView view = list.getListView();
        for (int i = 0; i < view.getCount() && !list.isFinishing(); i++)
            if (view.getItemAtPosition(i).equals(name))
                shadowOf(view).performItemClick(i);
        shadowOf(screen).receiveResult(ask, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return list;
    }

    static String row(Activity screen, int band) {
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.layoutImage);
        // layoutImage holds two children per shown band, and the band's row is at position 2*band.
        // Here band counts only the checked bands: with bands 0, 2 and 4 checked, row 2 is
        // FullList band 4, "GSM + UMTS 900(UL)".
        LinearLayout row = (LinearLayout) ((LinearLayout) rows.getChildAt(2 * band)).getChildAt(0);
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
    }

    static String total(Activity screen) {
        return ((TextView) screen.findViewById(R.id.TextViewValeurTotale)).getText().toString();
    }

    static String format(double value, String pattern) {
        // DecimalFormat uses the default locale, the same one the screen formats with, so the
        // expected text and the displayed text share a decimal separator.
        return new DecimalFormat(pattern).format(value);
    }

    /** Picks the module on a new EME Spy 200 screen and waits for the message's toast, given the name where it has a place for one. */
    static EmeSpyAndroidActivity pickAndWaitFor(String name, int message) throws Exception {
        EmeSpyAndroidActivity screen = measurement("EME Spy 200", 0);
        pick(screen, name);
        // getString fills the name into the message only where the resource has a placeholder for
        // it.
        String toast = screen.getString(message, name);
        Host.waitFor(toast, 40, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        return screen;
    }

    @Test
    public void screenShowsOneRowPerBandBothGaugesAndTheBarGraph() {
        EmeSpyAndroidActivity screen = measurement("EME Spy 140", 0, 2, 4);
        assertEquals(6, ((LinearLayout) screen.findViewById(R.id.layoutImage)).getChildCount());
        // A band with no reading shows its floor: 0.01 for FM and 0.005 for the GSM band.
        assertEquals("FM " + format(0.01, "#0.000"), row(screen, 0));
        assertEquals("GSM + UMTS 900(UL) " + format(0.005, "#0.000"), row(screen, 2));
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.pieGraphLayout0)).getChildCount());
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.pieGraphLayoutGen)).getChildCount());
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.BarGraphLayout)).getChildCount());
        // For the default threshold 6 and three bands, the upper bound shown, 11, matches
        // initializeSeuilTotal(6, 3) as asserted further down.
        assertEquals("Min 0 V/m - Max 11 V/m", ((TextView) screen.findViewById(R.id.TextMinMaxTitle)).getText());

        ViewPager pages = (ViewPager) screen.findViewById(R.id.pager);
        // btmen4 moves the pager to page 2, and the Zoom menu item moves it to page 1.
        screen.findViewById(R.id.btmen4).performClick();
        assertEquals(2, pages.getCurrentItem());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.Zoom));
        assertEquals(1, pages.getCurrentItem());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8);
        fix.setLongitude(2.35);
        shadowOf((LocationManager) screen.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
        screen.findViewById(R.id.btmen5).performClick();
        // The GPS message receives the longitude first and the latitude second.
        assertEquals(screen.getString(R.string.GPS, 2.35, 48.8), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectsShowsTheModuleValuesAndDisconnects() throws Exception {
        EmeSpyModule module = new EmeSpyModule("ES_000123", "00:11:22:33:44:55").pair("A0:B1:C2:D3:E4:F5");
        // After the first value, 2900, there is one reading for each band in FullList order. With
        // bands 0 and 2 checked, the screen shows the first reading, 1234, as 1.234 and the third,
        // 2000, as 2; the total is sqrt(1.234² + 2²) ≈ 2.350. With 2900 first, the battery bar
        // reads 900.
        module.measure(2900, 1234, 0, 2000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        final EmeSpyAndroidActivity screen = measurement("EME Spy 200", 0, 2);
        pick(screen, "ES_000123");
        Host.waitFor("the first reading", 30, () -> row(screen, 0).equals("FM " + format(1.234, "#0.000")));
        assertEquals("TETRA I " + format(2, "#0.000"), row(screen, 1));
        assertEquals(format(2.350, "#00.000"), total(screen));
        assertEquals(900, ((ProgressBar) screen.findViewById(R.id.progress_bat)).getProgress());

        // Disconnecting puts the rows back to their floors at once, while a dialog stays up until
        // the module has stopped.
        screen.findViewById(R.id.newbtdeco).performClick();
        Host.runFor(Duration.ZERO);
        assertEquals("FM " + format(0.01, "#0.000"), row(screen, 0));
        final Dialog disconnecting = ShadowDialog.getLatestDialog();
        assertTrue(disconnecting.isShowing());
        Host.waitFor("the module to stop", 30, () -> !disconnecting.isShowing());
    }

    @Test
    public void closingWhileConnectedWithoutRecordingDisconnects() throws Exception {
        new EmeSpyModule("ES_000126", "00:11:22:33:44:59").pair("A0:B1:C2:D3:E4:F5").measure(2900, new int[20]);
        // The test passes if onDestroy returns without throwing while the link is up and nothing
        // is being recorded.
        pickAndWaitFor("ES_000126", R.string.connect).onDestroy();
    }

    @Test
    public void demoModeTicksWithoutADevice() throws Exception {
        Host.prepare();
        Intent demo = new Intent(RuntimeEnvironment.getApplication(), AccueilActivity.class).putExtra("simulation", true);
        // The simulation extra goes to the home activity, and the list then offers DE_Simu, which
        // returns as the Device extra. The only check made is that the rows change within 15 s, so
        // no exact values are expected.
        final EmeSpyAndroidActivity screen = measurement((AccueilActivity) Host.start(demo), "EME Spy 140", 0, 1);
        screen.findViewById(R.id.newbtdeco).performClick();
        PairedDevicesActivity list = pick(screen, "DE_Simu");
        assertEquals("DE_Simu", shadowOf(list).getResultIntent().getStringExtra("Device"));
        final String before = row(screen, 0) + row(screen, 1);
        Host.waitFor("a tick", 15, () -> !before.equals(row(screen, 0) + row(screen, 1)));
        assertNotEquals(format(0, "#00.000"), total(screen));
    }

    @Test
    public void totalIsTheRootOfTheSumOfSquaresOfBandsAboveTheirFloor() {
        // With threshold 6, three bands give 11 and four bands give 12.
        assertEquals(11, EmeSpyAndroidActivity.initializeSeuilTotal(6, 3));
        assertEquals(12, EmeSpyAndroidActivity.initializeSeuilTotal(6, 4));
        EmeSpyAndroidActivity screen = measurement("EME Spy 140", 0, 2);
        // tabBandes follows the checked bands. The values 3 and 4 give a total of 5. Setting a
        // band to 0 clamps it up to its floor, and since the next total is exactly 3, a band at
        // its floor adds nothing.
        screen.tabBandes[0].setValeur(3);
        screen.tabBandes[1].setValeur(4);
        assertEquals(5, screen.CalculTotal(), 1e-9);
        screen.tabBandes[1].setValeur(0);
        assertEquals(3, screen.CalculTotal(), 1e-9);
        screen.tabBandes[0].setValeur(0);
        assertEquals(0, screen.CalculTotal(), 1e-9);
    }

    @Test
    public void rateBandsTakeTheirValueAsItComesAndOnlyWifiCountsInTheWifiTotal() {
        Host.prepare();
        String[] wifi = { "\tWIFI 2G", "\tTaux d'occupation WIFI2G", "\tWIFI 5G", "\tTaux d'occupation WIFI5G" };
        // Starting the screen directly needs every extra the home screen would send: the checked
        // flags and labels by position, the band list, the mode, the parameters and the model.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EmeSpyAndroidActivity.class)
                .putExtra("TabBool", new boolean[] { true, true, false, false }).putExtra("TabString", new String[] { wifi[0], wifi[1], null, null })
                .putExtra("config", wifi).putExtra("FullList", wifi).putExtra("spe_wifi", true)
                .putExtra("periode", 10).putExtra("seuilBande", 6).putExtra("paliers", 4).putExtra("typeEmeSpy", "EME Spy 200");
        EmeSpyAndroidActivity screen = (EmeSpyAndroidActivity) Host.start(start);
        Bundle reading = new Bundle();
        reading.putDouble("batterie", 2900);
        reading.putDoubleArray("arrayData", new double[] { 1234, 4, 0, 0 });
        // The reading goes through the screen's own handler as a batterie value plus arrayData in
        // FullList order, in the same form these tests see from a module.
        Message message = screen.handler.obtainMessage();
        message.setData(reading);
        message.sendToTarget();
        Host.runFor(Duration.ZERO);
        assertEquals("WIFI 2G " + format(1.234, "#0.000"), row(screen, 0));
        // The occupancy rate is shown as it arrives (4 becomes "4.0", not divided by 1000), and
        // the total, 1.234, counts only the WIFI 2G field.
        assertEquals("Taux d'occupation WIFI2G 4.0", row(screen, 1));
        assertEquals(format(1.234, "#00.000"), total(screen));
    }

    @Test
    public void aDeviceOfTheOtherModelRaisesTheAlertAndCloses() {
        bond("DE_000777");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EmeSpyAndroidActivity screen = measurement("EME Spy 200", 0);
        pick(screen, "DE_000777");
        // Picking the bonded DE_000777 device on an EME Spy 200 screen brings up the
        // wrongTypeEmeSpy alert, and its neutral button closes the screen.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.wrongTypeEmeSpy), shadowOf(alert).getMessage());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.runFor(Duration.ZERO);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lowBatteryCutsTheLink() throws Exception {
        new EmeSpyModule("ES_000124", "00:11:22:33:44:56").pair("A0:B1:C2:D3:E4:F5").measure(2200, new int[20]);
        final EmeSpyAndroidActivity screen = measurement("EME Spy 200", 0);
        pick(screen, "ES_000124");
        // A module reporting 2200 brings up the batfaible toast, the total is reset to zero and
        // the disconnect dialog runs until the module stops.
        Host.waitFor("the low battery", 30, () -> screen.getString(R.string.batfaible).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("00,000", total(screen));
        final Dialog disconnecting = ShadowDialog.getLatestDialog();
        Host.waitFor("the module to stop", 30, () -> !disconnecting.isShowing());
    }

    @Test
    public void aFailedConnectionSaysSo() throws Exception {
        // A switched-off module makes the connection fail with the coImp message.
        new EmeSpyModule("ES_000125", "00:11:22:33:44:57").pair("A0:B1:C2:D3:E4:F5").switchOff();
        pickAndWaitFor("ES_000125", R.string.coImp);
    }

    @Test
    public void aPhoneThatHidesItsAddressFailsToConnectAndSaysSo() throws Exception {
        // 02:00:00:00:00:00 is the address Android reports when an app can't read the phone's real
        // Bluetooth address; with it the connection also ends in coImp.
        new EmeSpyModule("ES_000127", "00:11:22:33:44:60").pair("02:00:00:00:00:00").measure(2900, new int[20]);
        pickAndWaitFor("ES_000127", R.string.coImp);
    }

    @Test
    public void aGarbledLineStopsTheConnectionAndSaysSo() throws Exception {
        // A line that doesn't parse as comma-separated numbers stops the connection with the
        // coStop message.
        new EmeSpyModule("ES_000128", "00:11:22:33:44:61").pair("A0:B1:C2:D3:E4:F5").send("2900,12#4");
        pickAndWaitFor("ES_000128", R.string.coStop);
    }
}
