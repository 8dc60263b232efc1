/*
 * Runs on the IntentService worker thread, so onHandleIntent may block while it builds the output
 * file. It reads the geolocalisation flag, the device name and the band names from the intent
 * extras. It creates a KMZFile in the app directory on external storage, named from
 * EmeSpyAndroidActivity.getDate() plus ".tmp". It then opens it, generates content for the bands
 * and closes it with the device name. Vibrations mark the start, the steps and the end.
 */
package com.bralanix.emespy;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;

import inout.KMZFile;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class GenerationService extends IntentService{
    int index =  0;
    boolean finished = false;

    Vibrator vibrator = null;

    boolean GEOLOCALISATION = true;

    String device = null;

    ArrayList<String> listfilenames = null;
    ArrayList<String> listfilenames2 = null;

    ArrayList<Thread> threads = null;

    KMZFile fichiersortie = null;

    String[] bandenames = null;
    public GenerationService() {
        super("GenerationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The vibrator is fetched on each intent and pulses for 500 ms at each stage.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(500);
        System.out.println("Demarrage Service");
        boolean bad_values  = false;


        // When the extra is absent, geolocalisation defaults to false, and device and bands stay
        // null.
        GEOLOCALISATION = intent.getBooleanExtra("geolocalisation", false);
        device = intent.getStringExtra("device");
        bandenames = intent.getStringArrayExtra("bandes");


        System.gc();
        vibrator.vibrate(500);
        System.gc();

        System.out.println("Creation kmz");

        if(!bad_values){
            // The path is external storage, then the directory string resource, then the
            // date-based name with a ".tmp" extension.
            fichiersortie = KMZFile.createNewInstance(
                    Environment.getExternalStorageDirectory() + "/"
                            + getString(R.string.directory) + "/"
                            +EmeSpyAndroidActivity.getDate()
                            + ".tmp" );
            // A failed open is printed and skips the generation; close then deletes the unfilled
            // file.
            try {
                fichiersortie.open();
                fichiersortie.generateKMZ(
                        bandenames);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Runs whether or not open succeeded, and passes the device name read from the intent.
            fichiersortie.close(device);

            vibrator.vibrate(500);
            System.out.println("fin creation kmz");
        }
        vibrator.vibrate(500);
        System.out.println("fin service");
    }
}
