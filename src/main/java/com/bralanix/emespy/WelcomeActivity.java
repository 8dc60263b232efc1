/*
 * Splash screen that shows the app version, creates the keys directory on external storage if it
 * is missing, then closes itself and opens AccueilActivity with the simulation, spe_wifi and
 * with_map flags as extras. onCreate builds the switching Runnable, onResume posts it after the
 * delay, and onPause removes it. Leaving the screen before the delay ends cancels the switch, and
 * coming back restarts the full wait.
 */
package com.bralanix.emespy;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.TextView;

import java.io.File;

public class WelcomeActivity extends AppCompatActivity {
	/*Duration of wait*/
	private final int SPLASH_DISPLAY_LENGTH = 5000;

	private TextView version;
	private Handler handler;
	private Runnable changeActivity;
	private static boolean WITH_MAP = true;
	private static boolean MODE_SIMU = false;
	private static boolean SPE_WIFI = false;
	File keys_directory = null;
	private boolean lancerlasuite=false;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		
		keys_directory = new File (Environment.getExternalStorageDirectory() +"/" + getString(R.string.keys_directory));
    	// lancerlasuite ends up true in both branches, so mkdir runs whenever the directory is
    	// absent, whether or not the permissions were already granted.
    	if(!keys_directory.exists()){
			if( ContextCompat.checkSelfPermission( getBaseContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission( getBaseContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ){
				lancerlasuite=true;
	    	}
	    	else
	    		{
	    			askForPermission();
	    			lancerlasuite=true;
	    		}
		}
    	if(lancerlasuite)
    	{
    		keys_directory.mkdir();
    	}

		//get the version name of the app
		String numVersion = new String("");
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			// If the package lookup fails, numVersion stays empty and the label reads just
			// "Version ".
			numVersion = pInfo.versionName;		
		} catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
		}

		version = (TextView) this.findViewById(R.id.textVersion);
		// SPE_WIFI is a static false flag here, so the label normally shows the package
		// versionName.
		if(SPE_WIFI){
			version.setText("Version Greencomm 1.0");
		}
		else{
			version.setText("Version " + numVersion);
		}
		handler = new Handler();
		
		changeActivity = new Runnable(){
			@Override
			public void run() {
					// Finishing before starting the next activity means the back key will not
					// return to the splash screen.
					finish();
					Intent mainIntent = new Intent(WelcomeActivity.this, AccueilActivity.class);
					mainIntent.putExtra("simulation", MODE_SIMU);
					mainIntent.putExtra("spe_wifi", SPE_WIFI);
					mainIntent.putExtra("with_map", WITH_MAP);
					WelcomeActivity.this.startActivity(mainIntent);
			}
		};
	}

	@Override
	protected void onPause() {
        super.onPause();
        // Without this removal, the pending Runnable would still open AccueilActivity after the
        // user has left the splash screen.
        handler.removeCallbacks(changeActivity);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        // The preference defaults to true when it has never been set, so the splash wait is the
        // normal path.
        boolean isSplashEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isSplashEnabled", true);

        if (isSplashEnabled){
        	handler.postDelayed(changeActivity, SPLASH_DISPLAY_LENGTH);
        }
        else {
			finish();
        	// start your main activity here
			Intent mainIntent = new Intent(WelcomeActivity.this, AccueilActivity.class);
			mainIntent.putExtra("simulation", MODE_SIMU);
			mainIntent.putExtra("spe_wifi", SPE_WIFI);
			mainIntent.putExtra("with_map", WITH_MAP);
			WelcomeActivity.this.startActivity(mainIntent);
        }
    }
	
	
	private void askForPermission(){
		int[] res=new int[2];
		 // Asks for write and read storage with request code 2; fine location is checked in
		 // onCreate but is not requested here.
		 ActivityCompat.requestPermissions( this, new String[]{
				 		android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				 		android.Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
		 onRequestPermissionsResult(3,new String[]{
			 		android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			 		android.Manifest.permission.READ_EXTERNAL_STORAGE},res);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult( requestCode, permissions, grantResults);
		
	}
	
}
