package com.bralanix.emespy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PairedDevicesActivityTest {

    @Test
    public void listsTheDosimetersAndReturnsThePickedOne() {
        EmeSpyAndroidActivityTest.bond("DE_123456789");
        EmeSpyAndroidActivityTest.bond("ES_0042");
        EmeSpyAndroidActivityTest.bond("Headset");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EmeSpyAndroidActivity screen = EmeSpyAndroidActivityTest.measurement("EME Spy 140", 0);
        PairedDevicesActivity list = EmeSpyAndroidActivityTest.pick(screen, "DE_12345678");

        ListAdapter entries = list.getListAdapter();
        Set<Object> names = new HashSet<Object>();
        for (int i = 0; i < entries.getCount(); i++)
            names.add(entries.getItem(i));
        assertEquals(new HashSet<Object>(java.util.Arrays.asList("DE_12345678", "ES_0042")), names);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("DE_12345678", shadowOf(list).getResultIntent().getStringExtra("Device"));
        assertFalse(shadowOf(list).getResultIntent().getBooleanExtra("key_device", true));
    }

    @Test
    public void backCancels() {
        Host.prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PairedDevicesActivity.class).putExtra("simulation", false);
        PairedDevicesActivity list = (PairedDevicesActivity) Host.start(intent);
        list.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
    }
}
