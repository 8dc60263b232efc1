/*
 * Robolectric tests of recording and KMZ export. recording sets up a TreatmentData on a named
 * file, and saveDataOnPhone appends one line per reading. closeBandes lists the bands written, and
 * overloadMemory trims the folder. GenerationService packs a geolocated recording into a KMZ that
 * KMZFile.importer reads back. track chains these steps for MapTest and for the export test here;
 * every file involved lives in the folder that folder() names on external storage.
 */
package com.bralanix.emespy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import inout.Import;
import inout.KMZFile;

/** Recording sits behind the licence, so these runs begin at TreatmentData, as the measurement screen calls it. */
@RunWith(RobolectricTestRunner.class)
public class TreatmentDataTest {

    static File folder() {
        return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.directory));
    }

    static TreatmentData recording(boolean geolocation, File file, Bande[] bands) {
        Host.prepare();
        TreatmentData data = new TreatmentData(RuntimeEnvironment.getApplication(), geolocation);
        // Fails early if external storage is not available, since every file below lives there.
        assertTrue(data.externalMemoryAvailable());
        // The three band titles keep their leading tab, as in the menus, and the header lists all
        // three whatever their flags. The device name becomes the file's first line.
        data.setFile(file, bands, "ES_000001", new String[] { "\tFM", "\tTV3", "\tGSM" }, new boolean[] { true, true, false }, false);
        return data;
    }

    @Test
    public void aRecordingHasItsHeaderAndOneLinePerReading() throws Exception {
        Bande[] bands = { new Bande("\tFM", 6), new Bande("\tTV3", 6) };
        File file = new File(folder(), "ES_000001_17-12-2026_10-00-00.txt");
        TreatmentData data = recording(false, file, bands);
        // The raw string (battery, then FM, TV3 and GSM, in the header's order) is copied
        // unchanged into the line after the date and time.
        data.saveDataOnPhone(false, bands, "2900,1234,0500,0000,", null, 11, 4, false);
        data.saveDataOnPhone(false, bands, "2850,0010,0020,0000,", null, 11, 4, false);

        List<String> lines = Files.readAllLines(file.toPath());
        // Four lines: the device name, the column header and one line per reading.
        assertEquals(4, lines.size());
        assertEquals("ES_000001", lines.get(0));
        assertEquals("JJ/MM/AAAA,HH:mm:ss,batterie,FM,TV3,GSM,+200,0,latitude,longitude", lines.get(1));
        // Without geolocation, each line ends with 0 for both latitude and longitude.
        assertTrue(lines.get(2), lines.get(2).matches("\\d\\d/\\d\\d/\\d\\d,\\d\\d:\\d\\d:\\d\\d,2900,1234,0500,0000,\\+200,0,0,0"));
        assertTrue(lines.get(3).endsWith(",2850,0010,0020,0000,+200,0,0,0"));
    }

    @Test
    public void theOldestRecordingGoesOnceTheFolderPassesTenMegabytes() throws Exception {
        File folder = folder();
        String[] names = { "DE_12345678_05-03-2026_10-00-00.txt", "DE_12345678_17-12-2025_09-00-00.txt", "DE_12345678_17-12-2025_08-59-59.txt", "DE_12345678_01-01-2026_00-00-00.txt", "DE_12345678_01-12-2026_10-00-00.kmz" };
        TreatmentData data = recording(false, new File(folder, names[0]), new Bande[0]);
        for (String name : names)
            try (RandomAccessFile file = new RandomAccessFile(new File(folder, name), "rw")) {
                // Five files of 5,100,000 bytes each, 25,500,000 in all, put the folder well over
                // ten megabytes.
                file.setLength(5100000);
            }
        data.overloadMemory();
        Set<String> left = new HashSet<String>(java.util.Arrays.asList(folder.list()));
        // One call removes one file: 17-12-2025_08-59-59, the oldest by the date in its name, not
        // the alphabetically first 01-01-2026 name.
        assertEquals(new HashSet<String>(java.util.Arrays.asList(names[0], names[1], names[3], names[4])), left);
        data.overloadMemory();
        data.overloadMemory();
        data.overloadMemory();
        left = new HashSet<String>(java.util.Arrays.asList(folder.list()));
        // The three further calls remove 17-12-2025_09-00-00 and 01-01-2026_00-00-00, and the
        // third removes nothing. That leaves the current recording, names[0], and the .kmz,
        // 10,200,000 bytes together.
        assertEquals(new HashSet<String>(java.util.Arrays.asList(names[0], names[4])), left);
    }

    @Test
    public void aRecordingThatGoesOnInItsFileStillTotalsAndClosesItsBands() throws Exception {
        Bande[] bands = { new Bande("\tFM", 6) };
        File file = new File(folder(), "ES_000001_17-12-2026_10-00-00.txt");
        recording(true, file, bands);
        // The same file is set up twice, and the second TreatmentData carries on in it without
        // writing a second header, so one reading leaves three lines.
        TreatmentData data = recording(true, file, bands);
        bands[0].setValeur(3);
        data.saveDataOnPhone(true, bands, "2900,3000,0000,0000,", new LatLng(48.8, 2.35), 6, 4, false);
        // closeBandes lists Total first, then each band title without its tab.
        assertArrayEquals(new String[] { "Total", "FM" }, data.closeBandes());
        assertEquals(3, Files.readAllLines(file.toPath()).size());
    }

    @Test
    public void withoutStorageTheServiceMakesNoKmzAndStops() throws Exception {
        Host.prepare();
        // Storage is unmounted before anything is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        KMZFile.createNewInstance(folder() + "/" + EmeSpyAndroidActivity.getDate() + ".tmp", app, 6, 4).close("depart");
        Intent intent = new Intent(app, GenerationService.class).putExtra("geolocalisation", true)
                .putExtra("bandes", new String[] { "Total", "FM" }).putExtra("device", "ES_000001");
        GenerationService service = Robolectric.buildService(GenerationService.class, intent).create().startCommand(0, 1).get();
        Host.waitFor("the service to stop", 20, () -> shadowOf(service).isStoppedBySelf());
        // The service stops itself, and the recording folder is never created.
        assertFalse(folder().exists());
    }

    /** A recording of FM and TV3 (6 V/m, 4 steps) at 2.35 E, one reading a latitude, packed by GenerationService into <device>_<date>.kmz. */
    static File track(String device, double[] latitudes, double[][] readings) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bande[] bands = { new Bande("\tFM", 6), new Bande("\tTV3", 6) };
        // The text recording is the device name plus a fixed date stamp, so two calls for one
        // device share the same file.
        TreatmentData data = recording(true, new File(folder(), device + "_17-12-2026_10-00-00.txt"), bands);
        // An empty temporary KMZ named by the current date is created and closed with "depart"
        // before the readings, the same step the no-storage test takes.
        KMZFile.createNewInstance(folder() + "/" + EmeSpyAndroidActivity.getDate() + ".tmp", app, 6, 4).close("depart");
        for (int i = 0; i < readings.length; i++) {
            bands[0].setValeur(readings[i][0]);
            bands[1].setValeur(readings[i][1]);
            // Each reading is placed at its latitude and 2.35 E, with 9 as the total's threshold
            // (the value MapTest's total colours are checked against) and 4 steps.
            data.saveDataOnPhone(true, bands, "2900,0000,0000,0000,", new LatLng(latitudes[i], 2.35), 9, 4, false);
        }
        String[] closed = data.closeBandes();
        assertArrayEquals(new String[] { "Total", "FM", "TV3" }, closed);
        Intent intent = new Intent(app, GenerationService.class).putExtra("geolocalisation", true)
                .putExtra("bandes", closed).putExtra("device", device);
        Robolectric.buildService(GenerationService.class, intent).create().startCommand(0, 1);
        // Only this device's .kmz counts, so the text recording and other devices' tracks are
        // ignored. A second KMZ for the same device would keep the wait from passing until its
        // limit.
        FilenameFilter kmz = (dir, name) -> name.startsWith(device) && name.endsWith(".kmz");
        Host.waitFor("the kmz", 20, () -> folder().list(kmz).length == 1);
        return folder().listFiles(kmz)[0];
    }

    @Test
    public void geolocatedReadingsBecomeAKmzWithTheirKmlStylesheetAndLegends() throws Exception {
        File kmz = track("ES_000001", new double[] { 48.8, 48.801, 48.802 }, new double[][] { { 0.5, 2 }, { 3, 5.9 }, { 6, 0.01 } });
        // The fifth line, the third reading, ends with that reading's latitude and longitude.
        assertTrue(Files.readAllLines(new File(folder(), "ES_000001_17-12-2026_10-00-00.txt").toPath()).get(4).endsWith(",+200,0,48.802,2.35"));

        try (ZipFile zip = new ZipFile(kmz)) {
            // The KML inside is named after the KMZ, without the device prefix and with .kml as
            // its extension.
            assertTrue(zip.getEntry(kmz.getName().substring("ES_000001_".length()).replace(".kmz", ".kml")) != null);
            // The stylesheet entry has the same size as the source file in the project tree.
            assertEquals(new File("src/main/resources/files/feuille.css").length(), zip.getEntry("files/feuille.css").getSize());
            for (String band : new String[] { "Total", "FM", "TV3" }) {
                ZipEntry legend = zip.getEntry("files/legend" + band + ".png");
                // There is one legend image per closed band, and each one decodes to a bitmap with
                // some height.
                assertTrue(BitmapFactory.decodeStream(zip.getInputStream(legend)).getHeight() > 0);
            }
        }
        Import track = KMZFile.importer(kmz.getPath(), RuntimeEnvironment.getApplication());
        assertEquals(new HashSet<String>(java.util.Arrays.asList("Total", "FM", "TV3")), track.keySet());
        // Three readings give two FM points. Each point is keyed where a step starts and coloured
        // by the reading at its end, so 48.8 gets 3 and 48.801 gets 6, and the first reading, 0.5,
        // colours nothing.
        assertEquals(2, track.get("FM").getData().size());
        assertEquals(EmeSpyColor.getColorFromValue(3, 6, 4).toInt(), track.get("FM").getData().get(new LatLng(48.8, 2.35)).getColor().toInt());
        assertEquals(EmeSpyColor.getColorFromValue(6, 6, 4).toInt(), track.get("FM").getData().get(new LatLng(48.801, 2.35)).getColor().toInt());
        assertEquals(EmeSpyColor.getColorFromValue(5.9, 6, 4).toInt(), track.get("TV3").getData().get(new LatLng(48.8, 2.35)).getColor().toInt());
    }
}
