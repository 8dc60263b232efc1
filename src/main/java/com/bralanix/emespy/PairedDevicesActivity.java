/*
 * Lists the bonded Bluetooth devices whose names begin with "DE_" or "ES_" and returns the chosen
 * name to the calling activity. In PRO mode a key file named after the device is checked first. A
 * missing or invalid key overlays a RegistrationKeyPanel on the list. The panel's button clicks
 * come back to onClick, which writes the key file and runs onListItemClick again for the same
 * device. Simulation mode replaces the list with one "DE_Simu" entry and selects it at once.
 */
package com.bralanix.emespy;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public class PairedDevicesActivity extends ListActivity implements View.OnClickListener {
    /**
     * These flags are static, so they hold across instances; the cancel path in onClick clears
     * MODE_PRO for later selections.
     */
    private static boolean MODE_SIMU = false;
    private static boolean MODE_PRO = false;
    private ArrayAdapter<String> listPairedDevices;
    private RegistrationKeyPanel keyPanel;
    private String deviceName;
    private File device_key;

    /**
     * Holds -2 or -1 (show the key panel), 1 (valid key) or 0 (no check outside PRO mode).
     */
    private int validKey;
    private String nameOfDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras; a missing boolean reads as false.
        Bundle b = getIntent().getExtras();
        MODE_SIMU = b.getBoolean("simulation");
        MODE_PRO = b.getBoolean("PRO");
        listPairedDevices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        ArrayList<BluetoothDevice> pairedEmeSpy = new ArrayList<BluetoothDevice>();
        for (BluetoothDevice device : pairedDevices) {
            // A device whose name is not known yet has a null name and is not listed.
            if(device.getName() != null && (device.getName().startsWith("DE_") || device.getName().startsWith("ES_"))){
                pairedEmeSpy.add(device);
            }
        }
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedEmeSpy) {
                String BluetoothName =  device.getName();
                // A 12-character name loses its last character, e.g. "DE_123456789" is listed as
                // "DE_12345678"; names of any other length are listed unchanged.
                if (BluetoothName.toString().length() == 12) {
                    listPairedDevices.add(BluetoothName.substring(0, BluetoothName.toString().length() - 1));
                } else {
                    listPairedDevices.add(BluetoothName);
                }
            }
        }
        if (MODE_SIMU) {
            listPairedDevices.clear();
            listPairedDevices.add("DE_Simu");
        }
        setListAdapter(listPairedDevices);
        // Selects the simulated entry without a user tap; its position is 0 after the clear.
        if (MODE_SIMU)
            onListItemClick(getListView(), getCurrentFocus(), listPairedDevices.getPosition("DE_Simu"), 0);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position,
                                   long id) {
        super.onListItemClick(l, v, position, id);

        Object o = this.getListAdapter().getItem(position);
        deviceName = o.toString();
        // substring(0, length) keeps the whole string, so nameOfDevice equals deviceName.
        nameOfDevice = o.toString().substring(0, o.toString().length());

        // The key file is external storage, then the keys directory resource, then the device name
        // plus ".txt".
        device_key = new File(
                Environment.getExternalStorageDirectory() + "/"
                        + getString(R.string.keys_directory) + "/"
                        + nameOfDevice + ".txt");

        validKey = MODE_PRO ? validKeyOfDevice() : 0;
        switch (validKey) {
            // Opening the FileOutputStream creates or truncates the key file. The panel is told it
            // is a new key only for -2, and marking it used makes back presses ignored.
            case -2:
            case -1:
                RelativeLayout g = new RelativeLayout(getBaseContext());
                g.setBackgroundColor(Color.LTGRAY);

                try {
                    keyPanel = new RegistrationKeyPanel(this, new FileOutputStream(device_key), validKey == -2);
                    keyPanel.setUsed(true);
                    g.addView(keyPanel);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                addContentView(g, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT));
                break;
            // The key_device extra is true only for a verified key; the result goes to the parent
            // activity when this one is embedded.
            case 0:
            case 1:
                Intent data = new Intent();
                data.putExtra("Device", nameOfDevice);
                data.putExtra("paired", true);
                data.putExtra("key_device", validKey == 1);
                if (getParent() == null)
                    setResult(Activity.RESULT_OK, data);
                else
                    getParent().setResult(Activity.RESULT_OK, data);
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Back presses are swallowed while the key panel is showing.
     */
    public void onBackPressed() {
        if (keyPanel == null || !keyPanel.isUsed()) {
            Intent data = new Intent();
            data.putExtra("paired", true);
            setResult(Activity.RESULT_CANCELED, data);
            this.finish();
        }
    }


    // Returns -2 when no licence file exists, -1 for an invalid key, 1 for a valid key
    public int validKeyOfDevice() {
        int result;
        String str = null;
        if (!device_key.exists()) {
            Toast.makeText(this, getString(R.string.noLicense), Toast.LENGTH_SHORT).show();
            try {
                // Creating the empty file means the next check reads it and takes the invalid-key
                // branch instead.
                device_key.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            result = -2;
        } else {
            FileInputStream in;
            // Only a single read of up to 100 bytes is taken as the key.
            byte[] buf = new byte[100];
            try {
                in = new FileInputStream(device_key);
                int l = in.read(buf);
                // read returns -1 on an empty file, which gives an empty string.
                if (l > 0) {
                    str = new String(buf, 0, l);
                } else str = "";
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
			
            // str is still null here if opening or reading the file threw.
            if (Cryptage.compareKeyToResult(str, nameOfDevice)) {
                Toast.makeText(this, getString(R.string.validKey), Toast.LENGTH_SHORT).show();
                result = 1;
            } else {
                result = -1;
                Toast.makeText(this, getString(R.string.notValidKey), Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    /**
     * The first Valid press only switches the panel to entry mode, adding the four fields. The
     * second press writes the key file, removes the overlay and checks the same device again.
     */
    public void onClick(View v) {
        if (v == keyPanel.valid) {
            if (!keyPanel.addKey) {
                keyPanel.addKey = true;
                keyPanel.indicationPanel();
            } else {
                try {
                    // Writes the four fields concatenated with no separator only when all are
                    // non-empty; otherwise it writes the fixed string.
                    if (keyPanel.edit1.getText().toString().length() != 0
                            && keyPanel.edit2.getText().toString().length() != 0
                            && keyPanel.edit3.getText().toString().length() != 0
                            && keyPanel.edit4.getText().toString().length() != 0) {
                        keyPanel.fos.write(keyPanel.edit1.getText().toString().getBytes());
                        keyPanel.fos.write(keyPanel.edit2.getText().toString().getBytes());
                        keyPanel.fos.write(keyPanel.edit3.getText().toString().getBytes());
                        keyPanel.fos.write(keyPanel.edit4.getText().toString().getBytes());
                    } else {
                        keyPanel.fos.write("31604728573710".getBytes());
                    }
                    keyPanel.fos.close();
                    keyPanel.fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                keyPanel.setUsed(false);
                ((FrameLayout) keyPanel.getParent().getParent()).removeView((View) keyPanel.getParent());
                onListItemClick(getListView(), getCurrentFocus(), listPairedDevices.getPosition(deviceName), 0);
            }
        } else {
            // Any other click is Cancel: it writes the fixed string, then clears MODE_PRO so the
            // re-selection takes case 0 and returns the device without a key.
            try {
                keyPanel.fos.write("31604728573710".getBytes());
                keyPanel.fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            keyPanel.setUsed(false);
            ((FrameLayout) keyPanel.getParent().getParent()).removeView((View) keyPanel.getParent());
            MODE_PRO = false;
            onListItemClick(getListView(), getCurrentFocus(), listPairedDevices.getPosition(deviceName), 0);
        }
    }
}
