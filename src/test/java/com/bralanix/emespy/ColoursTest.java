/*
 * Robolectric tests of three things: the colour scale of EmeSpyColor and its KML and parcel forms,
 * the parcel round trip of Donnee and DataBank, and the colour PolylineWithValue gives a signal
 * segment from its Rx level. roundTrip writes a value into a new Parcel, rewinds it and reads it
 * back with the type's CREATOR, so the fields come back only if writeToParcel and createFromParcel
 * read them in the same order.
 */
package com.bralanix.emespy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import VellaZa.PolylineWithValue;

@RunWith(RobolectricTestRunner.class)
public class ColoursTest {

    static int colour(double level, double threshold, double steps) {
        return EmeSpyColor.getColorFromValue(level, threshold, steps).toInt();
    }

    static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position after the data, so without the rewind the creator
        // would read from the end.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void eachLegendStepHasOneColourFromGreenToRedAndTheThresholdIsPurple() {
        // Worked through getColorFromValue with threshold 6 and 4 steps: 1.49/6*4 = 0.99 gives
        // step 0 and green (0,255,0); 5.99 gives 3.99, so step 3, t = 1 and red (255,0,0); 6 gives
        // exactly 4, which reaches the step count, so the colour is purple.
        assertEquals(Color.GREEN, colour(0, 6, 4));
        assertEquals(Color.GREEN, colour(1.49, 6, 4));
        assertEquals(Color.RED, colour(5.99, 6, 4));
        assertEquals(Color.rgb(128, 0, 128), colour(6, 6, 4));
        assertEquals(Color.rgb(128, 0, 128), colour(40, 6, 4));
        // The legend shows step i with the colour of its lower edge i * threshold / steps.
        for (int i = 1; i < 3; i++) {
            // With threshold 10 and 3 steps, the lower edge of step 1 is 10/3, and (10/3)/10*3 may
            // land a hair under 1. The 1e-9 in getColorFromValue lifts it to step 1, which is
            // yellow (t = 0.5); just below the edge it is still step 0, green.
            assertEquals(colour(i * 10.0 / 3, 10, 3), colour((i + 0.99) * 10.0 / 3, 10, 3));
            assertNotEquals(colour(i * 10.0 / 3, 10, 3), colour((i - 0.01) * 10.0 / 3, 10, 3));
        }
    }

    @Test
    public void kmlColoursGoBothWaysAndMeasurementsSurviveParcels() {
        EmeSpyColor orange = new EmeSpyColor(255, 170, 0);
        // Orange (255,170,0) becomes ff, the alpha, followed by blue 00, green aa and red ff.
        // Reading it back takes red from the low byte.
        assertEquals("ff00aaff", orange.getKMLValue());
        assertArrayEquals(orange.getRGBValue(), EmeSpyColor.getColorFromValue(orange.getKMLValue()).getRGBValue());
        assertArrayEquals(orange.getRGBValue(), roundTrip(orange, EmeSpyColor.CREATOR).getRGBValue());

        Donnee a = new Donnee("FM", new LatLng(48.8, 2.35), 1.5, orange);
        Donnee b = new Donnee("FM", new LatLng(48.801, 2.35), 6, EmeSpyColor.getColorFromValue(6, 6, 4));
        DataBank bank = new DataBank(RuntimeEnvironment.getApplication(), "FM");
        try {
            bank.addData(a);
            bank.addData(b);
        } catch (exceptions.DataException e) {
            throw new AssertionError(e);
        }
        Donnee back = roundTrip(b, Donnee.CREATOR);
        assertEquals(b.toString(), back.toString());
        assertEquals(b.getDate(), back.getDate());
        // b, the second measurement added to the bank, still has id 1 after the parcel round trip.
        assertEquals(1, back.getId());
        assertArrayEquals(b.getColor().getRGBValue(), back.getColor().getRGBValue());

        DataBank banked = roundTrip(bank, DataBank.CREATOR);
        assertEquals("FM", banked.getTypeData());
        // The unparcelled bank can find a by its LatLng key and b by get(1), so the coordinate key
        // and the index both survive.
        assertEquals(a.toString(), banked.getData().get(new LatLng(48.8, 2.35)).toString());
        assertEquals(b.toString(), banked.get(1).toString());
    }

    @Test
    public void aSignalSegmentIsColouredByItsRxLevelWhileLinkedAndDescribesItself() {
        Polyline line = new Polyline(new PolylineOptions().add(new LatLng(48.8, 2.35), new LatLng(48.801, 2.35)).width(7));
        PolylineWithValue segment = new PolylineWithValue(line, -90, 1234, 75001, "LTE", "Orange", "Free", true, "17/12/2026");
        assertEquals("Valeur Rx : -90 dBm.\nCell ID : 1234\nType de telephonie : LTE", segment.getDescription());
        // The levels come in pairs that lie on either side of each LTE boundary: up to -106 green,
        // -105 to -96 yellow-green, -95 to -86 yellow, -85 to -75 orange, -74 to -1 red, and 0
        // green.
        int[] levels = { -106, -105, -96, -95, -86, -85, -75, -74, -1, 0 };
        int[] colours = { Color.GREEN, Color.rgb(217, 248, 40), Color.rgb(217, 248, 40), Color.YELLOW, Color.YELLOW,
                Color.rgb(255, 153, 0), Color.rgb(255, 153, 0), Color.RED, Color.RED, Color.GREEN };
        for (int i = 0; i < levels.length; i++)
            assertEquals("at " + levels[i], colours[i], segment.getColor(levels[i]));
        segment.setTypeTel("GSM");
        // Under GSM, -90 is still yellow. Once the segment is marked as not connected it turns
        // black whatever its level.
        assertEquals(Color.YELLOW, segment.getColor(-90));
        segment.setIsConnected(false);
        assertEquals(Color.BLACK, segment.getColor(-90));
    }
}
