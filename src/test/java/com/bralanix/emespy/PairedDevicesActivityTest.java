/*
 * Robolectric tests of the Bluetooth device list. The first checks which bonded names are offered
 * and what a pick returns. The second walks the licence panel that Pro mode shows for an
 * unlicensed module, through a rejected key to a cancel that still connects. The third checks that
 * back alone cancels. Result codes and extras are read from the list's shadow; in the second test
 * they are also handed back to the measurement screen by hand.
 */
package com.bralanix.emespy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import dosimeter.EmeSpyModule;

@RunWith(RobolectricTestRunner.class)
public class PairedDevicesActivityTest {

    @Test
    public void listsTheDosimetersAndReturnsThePickedOne() {
        EmeSpyAndroidActivityTest.bond("DE_123456789");
        EmeSpyAndroidActivityTest.bond("ES_0042");
        EmeSpyAndroidActivityTest.bond("Headset");
        // Four bonds are made: DE_123456789, ES_0042, Headset, and one whose name is then set to
        // null.
        shadowOf(EmeSpyAndroidActivityTest.bond("Unnamed")).setName(null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EmeSpyAndroidActivity screen = EmeSpyAndroidActivityTest.measurement("EME Spy 140", 0);
        PairedDevicesActivity list = EmeSpyAndroidActivityTest.pick(screen, "DE_12345678");

        ListAdapter entries = list.getListAdapter();
        Set<Object> names = new HashSet<Object>();
        for (int i = 0; i < entries.getCount(); i++)
            names.add(entries.getItem(i));
        // Only the two dosimeter names are listed, and the 12-character DE_123456789 comes back as
        // DE_12345678. Headset and the nameless bond are left out without error.
        assertEquals(new HashSet<Object>(java.util.Arrays.asList("DE_12345678", "ES_0042")), names);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("DE_12345678", shadowOf(list).getResultIntent().getStringExtra("Device"));
        // The default passed here is true, so false means the list set the extra itself: a plain
        // pick carries no licence key.
        assertFalse(shadowOf(list).getResultIntent().getBooleanExtra("key_device", true));
    }

    @Test
    public void proModeWithoutALicenceRefusesAWrongKeyAndCancelConnectsWithoutRecording() throws Exception {
        new EmeSpyModule("ES_000321", "00:11:22:33:44:58").pair("A0:B1:C2:D3:E4:F5").measure(2900, 1500, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        AccueilActivity home = AccueilActivityTest.home();
        AdvancedParametersTest.set(AdvancedParametersTest.open(home), 10, 6, 4, true, false, true);
        home.onBackPressed();
        final EmeSpyAndroidActivity screen = EmeSpyAndroidActivityTest.measurement(home, "EME Spy 200", 0);
        Intent ask = shadowOf(screen).peekNextStartedActivityForResult().intent;
        PairedDevicesActivity list = (PairedDevicesActivity) Host.next(screen);
        shadowOf(list.getListView()).performItemClick(0);
        // Tapping an unlicensed module in Pro mode shows the licence panel, and its message view
        // 66666 starts with registrationNoLicense.
        assertEquals(list.getString(R.string.registrationNoLicense), ((TextView) list.findViewById(66666)).getText());

        list.findViewById(99999).performClick();
        ((EditText) list.findViewById(66667)).setText("1111");
        // Typing four digits in the first key field moves focus on to the next field.
        assertTrue(list.findViewById(66668).isFocused());
        ((EditText) list.findViewById(66668)).setText("2222");
        ((EditText) list.findViewById(66669)).setText("3333");
        ((EditText) list.findViewById(66670)).setText("44");
        // With the last field holding only two digits, the key is refused and the message changes
        // to registrationNoValidKey.
        list.findViewById(99999).performClick();
        assertEquals(list.getString(R.string.registrationNoValidKey), ((TextView) list.findViewById(66666)).getText());
        list.onBackPressed();
        // Back does not close the list while the licence panel is showing.
        assertFalse(list.isFinishing());

        list.findViewById(88888).performClick();
        assertFalse(shadowOf(list).getResultIntent().getBooleanExtra("key_device", true));
        shadowOf(screen).receiveResult(ask, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Host.waitFor("the first reading", 30, () -> EmeSpyAndroidActivityTest.row(screen, 0).equals("FM " + EmeSpyAndroidActivityTest.format(1.5, "#0.000")));
        // Cancel connects but starts no recording: once the first reading shows, the recording
        // folder is still empty.
        assertArrayEquals(new String[0], TreatmentDataTest.folder().list());
    }

    @Test
    public void backCancels() {
        Host.prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PairedDevicesActivity.class).putExtra("simulation", false);
        PairedDevicesActivity list = (PairedDevicesActivity) Host.start(intent);
        list.onBackPressed();
        // Without a pick, back finishes the list with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
    }
}
