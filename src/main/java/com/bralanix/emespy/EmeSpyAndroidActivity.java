/*
 * Shows live readings in V/m for a set of frequency bands, taken from a Bluetooth measuring device
 * or made up at random in simulation. They appear as band bars, two gauges of the combined total,
 * a bar chart and, when geolocation is on, a colored track on a map. Launch extras decide which
 * bands are shown, the per-band threshold, the period and the modes, and onCreate builds one Bande
 * per enabled band plus the pager pages. Readings come through handler (or the simulation timer),
 * are copied into the bands by name and drawn by MAJGraph, which also computes the total, adds map
 * segments and, when recording, passes a record line to TreatmentData. Connection changes come as
 * numbered codes on handlerStatus, and ending a session with recording and geolocation on calls
 * runService to close the band files and start GenerationService.
 */
package com.bralanix.emespy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import inout.FileDialog;
import inout.Import;
import inout.KMZFile;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.GraphicalView;

/**
 * Main activity of the application. It creates the bandes, the graphical views
 * and the map view and manages the bluetooth communication interface.
 */
public class EmeSpyAndroidActivity extends AppCompatActivity implements
		View.OnClickListener, LocationListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Set only in onMapReady, once the map page has been instantiated; MAJGraph, zoom,
	 * drawLineWithColor and band selection use it while GEOLOCALISATION is on, so they expect the
	 * map to be ready.
	 */
	private GoogleMap map;
	/**
	 * When true, MAJGraph ignores the real location and moves the point by 0.001 degree,
	 * alternately in latitude and longitude, on each update, and onClick treats the GPS as ready.
	 * Nothing shown sets it.
	 */
	private static boolean MODE_SIMU_GPS = false;
	/**
	 * These flags are loaded from the launch extras in onCreate; being static, they are shared by
	 * every instance of the activity.
	 */
	private static boolean MODE_SIMU = false;
	private static GraphicalView pieGraphView;
	private static boolean SPE_WIFI = false;
	private static boolean MODE_PRO = false;
	private static boolean GEOLOCALISATION, RECORD;

	/**
	 * Both gauges receive the same total value, threshold and steps, each in its own layout.
	 */
	private PieGraph pieGraph, pieGraphGen;

	private LinearLayout pieGraphLayout, pieGraphLayoutGen;
	public LinearLayout bandeauBas;
	private LinearLayout layoutScrollBar;
	private RelativeLayout layoutPartieFixe, vueTotaleLayout;
	private ImageButton ImgBtnPairedDevices;
	private TextView textViewTotal, TextViewValeurTotaleGen;
	private Animation rotationAnim;
	/**
	 * TabEnv and TabStr are parallel arrays: TabEnv[i] tells whether the band named TabStr[i] is
	 * shown, and tabBandes holds one Bande per true entry, in the same order.
	 */
	public boolean[] TabEnv;
	public String[] TabStr;
	public Bande[] tabBandes;
	private static ProgressDialog progressDialog;
	private ImageButton btnAppBande2, btnAppBande1, btnAppBragraph,
			btnAppGps;
	private Menu menu;
	private String[] fullList;

	private static int SEUILBANDE; // VALEUR EN V/m
	private static int PALIERS;

	/**
	 * Timestamp used in recording file names; getDate replaces it, and MAJGraph renews it once
	 * nbEnregFic passes 100.
	 */
	private static Date date = new Date();

	/**
	 * Number of records saved since the file timestamp was last renewed; status codes 3 and 7 set
	 * it back to 0.
	 */
	private static int nbEnregFic = 0;

	private BluetoothInterface bluetoothInterface = null;
	private static final int REQUEST_PAIRED_DEVICE = 2;
	private static final int REQUEST_ENABLE_BT = 1;
	private static final int REQUEST_ENABLE_GPS = 10;
	/**
	 * Taken from the pairing result; saving records, drawing band tracks and runService act only
	 * while it is true.
	 */
	private boolean KEY_DEVICE = true;
	/**
	 * Name of the chosen device; it stays "depart" until a pairing result arrives, and the KMZ
	 * import check treats that value like no device.
	 */
	private String device = "depart";
	private Resources res = null;
	private Handler mHandlerProgressBar = new Handler();
	/**
	 * Replaced as a whole by each message on handler; its indexes follow config, not tabBandes.
	 */
	private double[] dataTab = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private ImageButton imgViewMenu = null;

	private LinearLayout barGraphLayout = null;
	private BarGraph barGraph = null;
	private GraphicalView barGraphView = null;
	private static MyPagerAdapter adapter;
	private ViewPager viewPager = null;
	/**
	 * connecte is true while the Bluetooth link is up or a simulation has started; TimerOn is set
	 * only by a simulation pairing result and is what lets Timer_Tick redraw.
	 */
	private boolean connecte = false;
	private boolean TimerOn = false;
	private String typeEmeSpy;
	private ImageView attention = null;
	/**
	 * Threshold for the total, recomputed in onCreate by initializeSeuilTotal; 23 only holds
	 * before that.
	 */
	private int seuil = 23;
	private KMZFile fichiersortie;
	/**
	 * Band whose track is drawn on the map, either "Total" or a band name; tab characters are
	 * removed before it is compared with point types or import keys.
	 */
	public String sel_bande = "Total";
	private ArrayList<Import> imports;
	private ProgressDialog dialImport;
	private GraphicalView pieGraphViewGen;
	private ImageView imageViewSeuil, imageViewSeuilGen;
	private LinearLayout batteryLayout;
	private ProgressBar progressBatLvl;
	public boolean firstLoop = true;
	/**
	 * False in simulation with geolocation until onMyLocationChange sees the GPS ready; while
	 * false, the connection button only shows a toast.
	 */
	private boolean authorizedClick = true;
	public boolean deconnexion;
	private boolean boollat = true;
	private double batterieVal;
	private boolean wrongDevice = false;
	private boolean paired = false;
	/**
	 * Previous map point of each band, indexed like tabBandes; a segment is drawn from it to the
	 * new point, then it is replaced.
	 */
	private Donnee[] lastDatas = null;
	private Donnee dataTemp = null;
	private Donnee lastTotal = null;
	/**
	 * True while page 2 (the bar chart) is the left page of a scroll; the scroll-state listener
	 * uses it.
	 */
	private boolean isPageGraph = false;
	/**
	 * Totals below this are shown as zero by CalculTotal.
	 */
	private double CHAMP_MIN_TOTAL = 0.005;

	private TreatmentData tData;

	protected static final String TAG = null;
	/**
	 * GPS readiness is reached in two steps in onMyLocationChange: tmpGpsIsReady on the first fix,
	 * then gpsIsReady on the next one.
	 */
	private boolean mDemandeDeGeolocalisation = false, tmpGpsIsReady = false,
			gpsIsReady = false;
	/**
	 * Position given to new map points; MAJGraph refreshes it from locationActuelle or moves it in
	 * simulated GPS mode, and this starting value is used by that simulated mode.
	 */
	private LatLng coordonnees = new LatLng(48.8, 2.35);
	/**
	 * Last fused location, written by onConnected and onLocationChanged; MAJGraph reads it when
	 * geolocation is on and the GPS is not simulated.
	 */
	private static Location locationActuelle = null;
	/**
	 * True until a GPS fix after readiness clears it; onClick sets it back to true at the end of
	 * each geolocated connection attempt.
	 */
	private boolean premiereConnexion = true;

	// MINIMUM_TIME_BETWEEN_UPDATES en millisecondes
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000;
	// distance de mise a jour du GPS en mètre
	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1;

	protected LocationManager locationManager;
	protected Button retrieveLocationButton;
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;

	/**
	 * Maps the bottom buttons to pager pages (0 total view, 1 bands, 2 bar chart); the GPS button
	 * shows the position in a toast instead of changing page.
	 */
	private View.OnClickListener VueTotaleOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnAppBande1)
				viewPager.setCurrentItem(0);
			if (v == btnAppBande2)
				viewPager.setCurrentItem(1);
			if (v == btnAppBragraph)
				viewPager.setCurrentItem(2);
			if (v == btnAppGps)
				showCurrentLocation();
		}
	};

	/**
	 * The launching intent must carry the extras, because getExtras returns null otherwise and the
	 * first read fails.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ActionBar actionbar = getSupportActionBar();
		actionbar.hide();
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		int c;
		Bundle b = getIntent().getExtras();
		TabEnv = b.getBooleanArray("TabBool");
		TabStr = b.getStringArray("TabString");
		config = b.getStringArray("config");
		MODE_SIMU = b.getBoolean("simulation");
		SPE_WIFI = b.getBoolean("spe_wifi");
		PERIODE = b.getInt("periode");
		SEUILBANDE = b.getInt("seuilBande");
		PALIERS = b.getInt("paliers");
		MODE_PRO = b.getBoolean("pro");
		GEOLOCALISATION = b.getBoolean("geo");
		RECORD = b.getBoolean("recording");
		fullList = b.getStringArray("FullList");
		typeEmeSpy = b.getString("typeEmeSpy");

		res = this.getResources();

		LayoutInflater inflater = getLayoutInflater();
		// set a custom title window
		// check if it is a specific demo version
		View view = inflater.inflate(R.layout.window_title,
				(ViewGroup) getWindow().getDecorView());

		// In simulation or Wi-Fi special mode a demo label is shown in the title, with specific
		// text for the latter.
		if (MODE_SIMU || SPE_WIFI) {

			TextView textDemo = (TextView) view.findViewById(R.id.text_demo);
			textDemo.setVisibility(View.VISIBLE);
			if (SPE_WIFI) {
				textDemo.setText("Version Wavecorp");
			}
		}

		barGraphLayout = (LinearLayout) findViewById(R.id.BarGraphLayout);
		barGraphLayout.setBackgroundResource(R.drawable.fondtst3);

		imgViewMenu = (ImageButton) view.findViewById(R.id.imgMenu);
		ImgBtnPairedDevices = (ImageButton) findViewById(R.id.newbtdeco);

		progressBatLvl = (ProgressBar) findViewById(R.id.progress_bat);
		batteryLayout = (LinearLayout) findViewById(R.id.bat_lvl);

		imageViewSeuil = (ImageView) findViewById(R.id.imageHighLow);
		textViewTotal = (TextView) findViewById(R.id.TextViewValeurTotale);
		layoutScrollBar = (LinearLayout) findViewById(R.id.layoutImage);
		layoutPartieFixe = (RelativeLayout) findViewById(R.id.imageBandeau);
		ImgBtnPairedDevices.setOnClickListener(this);

		// In simulation with geolocation the connection button stays blocked until the GPS is
		// reported ready.
		if (MODE_SIMU && GEOLOCALISATION) {
			authorizedClick = false;
		}

		imgViewMenu.setOnClickListener(this);
		pieGraph = new PieGraph(0);
		pieGraphLayout = (LinearLayout) findViewById(R.id.pieGraphLayout0);
		pieGraphView = pieGraph.getView(this);
		pieGraphLayout.addView(pieGraphView, 0);

		vueTotaleLayout = (RelativeLayout) findViewById(R.id.VueTotaleLayout);

		pieGraphGen = new PieGraph(0);
		pieGraphLayoutGen = (LinearLayout) findViewById(R.id.pieGraphLayoutGen);
		pieGraphViewGen = pieGraphGen.getView(this);
		pieGraphLayoutGen.addView(pieGraphViewGen, 0);

		imageViewSeuilGen = (ImageView) findViewById(R.id.imageHighLowGen);
		TextViewValeurTotaleGen = (TextView) findViewById(R.id.TextViewValeurTotaleGen);
		bandeauBas = (LinearLayout) findViewById(R.id.bandeauBas);
		bandeauBas.setBackgroundResource(R.drawable.bandeau_bas);
		TextViewValeurTotaleGen.setText("00,000");
		textViewTotal.setText("00,000");

		// initialisation du googleapiclient
		createLocationRequest();
		// The client is built only once, so later calls to onCreate on the same instance reuse it.
		if (mGoogleApiClient == null) {
			buildGoogleApiClient();
		}

		// Two passes: count the enabled bands to size the array, then fill it. For TabEnv {true,
		// false, true} this gives two bands, named TabStr[0] and TabStr[2], each starting at its
		// minimum field value and drawn into the band layout.
		c = 0;
		for (int i = 0; i < TabStr.length; i++) {
			if (TabEnv[i])
				c++;
		}
		tabBandes = new Bande[c];
		c = 0;
		for (int i = 0; i < TabStr.length; i++) {
			if (TabEnv[i]) {
				tabBandes[c] = new Bande(TabStr[i], SEUILBANDE);
				tabBandes[c].setValeur(tabBandes[c].getChampMinimum());
				tabBandes[c].drawBande(
						(LinearLayout) findViewById(R.id.layoutImage), this);
				c++;
			}

		}

		// Total threshold is the rounded-up root of length times seuilBande squared: 4 bands at 6
		// V/m give exactly 12, and 3 bands give 10.39, which becomes 11.
		seuil = initializeSeuilTotal(SEUILBANDE, tabBandes.length);
		lastDatas = new Donnee[tabBandes.length];

		TextView minMaxView = (TextView) findViewById(R.id.TextMinMaxTitle);
		minMaxView.setText("Min 0 V/m - Max " + seuil + " V/m");

		TextView minMaxView1 = (TextView) findViewById(R.id.TextMinMaxTitleGen);
		minMaxView1.setText("Min 0 V/m - Max " + seuil + " V/m");

		// tData exists only when recording, so every use of it below is guarded by RECORD.
		if (RECORD) {
			tData = new TreatmentData(this, GEOLOCALISATION);
		}

		// creation du répertoire de sauvegarde sut la carte
		// mémoire
		File directory = new File(Environment.getExternalStorageDirectory()
				+ "/" + getString(R.string.directory));
		if (!(directory.exists()))
			directory.mkdir();

		// Creates a .tmp KMZ file named with the current timestamp in the save directory and
		// closes it right away with the current device name.
		if (GEOLOCALISATION && RECORD) {
			fichiersortie = KMZFile.createNewInstance(Environment
					.getExternalStorageDirectory()
					+ "/"
					+ getString(R.string.directory)
					+ "/"
					+ getDate()
					+ ".tmp", this, SEUILBANDE, PALIERS);
			fichiersortie.close(device);
		}

		// create the Barchart
		barGraph = new BarGraph(tabBandes.length);
		barGraph.setLegend(TabStr);


		adapter = new MyPagerAdapter(
				new OnPageInstantiatedListener() {

					@Override
					public void onPageInstantiated(int position) {
					}
				});

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		// With the map there are 4 pages and a limit of 3, without it 3 pages and a limit of 2;
		// either way every page stays attached, so destroyItem is not reached while swiping.
		if (GEOLOCALISATION)
			viewPager.setOffscreenPageLimit(3);
		else
			viewPager.setOffscreenPageLimit(2);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// position is the page on the left during a scroll, so this is true whenever the
				// bar chart page is leftmost.
				if (position == 2) {
					isPageGraph = true;
				} else {
					isPageGraph = false;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Once scrolling stops on any page other than the bar chart, the total gauge is
				// made visible again.
				if (state == ViewPager.SCROLL_STATE_IDLE && !isPageGraph) {
					pieGraphViewGen.setVisibility(View.VISIBLE);
				}

			}
		});
		rotationAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		rotationAnim.setFillAfter(true);
		rotationAnim.setFillEnabled(true);

		btnAppBande2 = (ImageButton) findViewById(R.id.btmen2);
		btnAppBragraph = (ImageButton) findViewById(R.id.btmen4);
		btnAppGps = (ImageButton) findViewById(R.id.btmen5);

		btnAppBande2.setOnClickListener(VueTotaleOnClickListener);
		btnAppBragraph.setOnClickListener(VueTotaleOnClickListener);
		btnAppGps.setOnClickListener(VueTotaleOnClickListener);

		// The timer is scheduled only in simulation: first run at once, then every PERIODE
		// seconds; each tick hands Timer_Tick to the UI thread, which redraws only while TimerOn
		// is true.
		myTimer = new Timer();
		if (MODE_SIMU) {
			date = new Date();
			myTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					TimerMethod();
				}
			}, 0, PERIODE * 1000);
		}

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// Reminder shown at start when geolocation is on, since connecting waits for the GPS.
		if (GEOLOCALISATION) {

			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
			myAlertDialog.setTitle(getResources().getString(
					R.string.modesimu));
			myAlertDialog.setMessage(R.string.alertGPS);
			myAlertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
			myAlertDialog.show();
		}

	}

	@Override
	public void onStart() {
		// The location client is connected before super.onStart, so onConnected can start updates
		// once mDemandeDeGeolocalisation is set below.
		if(GEOLOCALISATION)
			mGoogleApiClient.connect();
		super.onStart();

		// check if bluetooth is enabled
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// Asks to enable Bluetooth; onActivityResult ignores the answer.
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableBlueTooth = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBlueTooth, REQUEST_ENABLE_BT);
		}

		// Opens the location settings whenever the GPS provider is off, even without geolocation;
		// this result is ignored too.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Intent GPSIntent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(GPSIntent, REQUEST_ENABLE_GPS);
		}

		// Resets the button to the disconnected icon; onResume, which runs after onStart, switches
		// it back while connected or simulating.
		ImgBtnPairedDevices.setBackgroundResource(R.drawable.newbtdeco);
		layoutScrollBar.setBackgroundResource(R.drawable.fondtstarea);
		layoutPartieFixe.setBackgroundResource(R.drawable.fondtst3);
		imageViewSeuil.setBackgroundResource(R.drawable.imglow);
		imageViewSeuilGen.setBackgroundResource(R.drawable.imglow);
		imgViewMenu.setBackgroundResource(R.drawable.barremenuimg);
		vueTotaleLayout.setBackgroundResource(R.drawable.fondtst3);

		// The bar chart is rebuilt on each start and rotated 90 degrees, so its layout size is
		// swapped: width is the display height minus 45 pixels, height is the display width.
		barGraphLayout.removeAllViews();
		barGraphView = barGraph.getBarChartView(this);
		barGraphView.repaint();
		barGraphView.setRotation(90);
		barGraphLayout.addView(
				barGraphView,
				new LinearLayout.LayoutParams((getWindowManager()
						.getDefaultDisplay().getHeight() - 45),
						getWindowManager().getDefaultDisplay().getWidth(), 1.0f));

		// From here on, onConnected and onResume request location updates.
		mDemandeDeGeolocalisation = true;

		// Without geolocation and before any pairing result reported paired, a click on the button
		// opens device selection as soon as Bluetooth is on.
		if (!GEOLOCALISATION && !paired) {
			authorizedClick = true;
			// connect automatically
			if (bluetoothAdapter.isEnabled()) {
				ImgBtnPairedDevices.performClick();
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private Timer myTimer;
	private static int PERIODE;
	private String[] config;


	@Override
	protected void onDestroy() {

		// Closing while connected disconnects, restarts the recording if any, and, unless the
		// device type was wrong, generates the geolocated output.
		if (!MODE_SIMU && connecte) {
			Log.v(TAG, "Deconnexion App princpiale");
			bluetoothInterface.disconnect(true);
			if (RECORD)
				tData.restart();
			if (GEOLOCALISATION && RECORD && !wrongDevice) {
				runService();
			}
		}
		if(GEOLOCALISATION)
			mGoogleApiClient.disconnect();
		myTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// On the map page, back moves one page to the left instead of leaving.
		if (viewPager.getChildAt(viewPager.getCurrentItem()) == findViewById(R.id.map_layout)) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		}
		else
			super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Location updates are stopped while paused and asked for again in onResume.
		if(GEOLOCALISATION)
		{
			if (mGoogleApiClient.isConnected())
				LocationServices.FusedLocationApi.removeLocationUpdates(
						mGoogleApiClient, this);
		}

	}

	@Override
	public void onResume() {
		// Puts back the connected icon that onStart replaced.
		if (connecte || TimerOn) {
			ImgBtnPairedDevices.setBackgroundResource(R.drawable.newbtco);
		}
		if(GEOLOCALISATION)
		{
			if (mGoogleApiClient.isConnected() && mDemandeDeGeolocalisation) {
				LocationServices.FusedLocationApi.requestLocationUpdates(
						mGoogleApiClient, mLocationRequest, this);
			}
		}
		super.onResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While connected, a first back press is consumed: it returns to page 0, or shows a hint
		// if already there, so the activity is not left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (connecte) {
				if (viewPager.getCurrentItem() != 0) {
					viewPager.setCurrentItem(0);
				} else {
					Toast.makeText(this, res.getString(R.string.returnparam),
							Toast.LENGTH_SHORT).show();
				}
				return true;

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * deals with the results of the activities started by this activity. Only
	 * the choice of the paired device is handled.
	 * 
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			break;
		case REQUEST_ENABLE_GPS:
			break;
		default:
			// Any request code besides the two enabling ones lands here; the paired flag is read
			// before the request code is checked, and it stops the automatic click in onStart.
			paired = data.getBooleanExtra("paired", false);
			if (requestCode == REQUEST_PAIRED_DEVICE) {
				if (resultCode == RESULT_OK) {
					if (!MODE_SIMU) {
						boolean bad_type=false;
						Bundle b = data.getExtras();
						Toast.makeText(this, b.getString("Device"),
								Toast.LENGTH_SHORT).show();
						device = b.getString("Device");
						System.out.println("message device : " + device);
						System.out.println("typeEmeSpy : " + typeEmeSpy);
						// Names starting with "ES" require type "EME Spy 200" or "EME Spy 201",
						// any other name requires "EME Spy 140". For example a device starting
						// with "ES" and type "EME Spy 140" is a mismatch.
						if(device.startsWith("ES"))
						{
							if((typeEmeSpy.compareTo("EME Spy 200") != 0&&typeEmeSpy.compareTo("EME Spy 201") != 0))
								bad_type=true;
							System.out.println("bad_type : " + bad_type);
						}
						else
						{
							if((typeEmeSpy.compareTo("EME Spy 140") != 0 ))
								bad_type=true;
							System.out.println("bad_type : " + bad_type);
						}
						// On a mismatch the flag is set and a dialog is shown that finishes the
						// activity when confirmed; the connection below is started anyway, and
						// wrongDevice is passed on to recording and checked in onDestroy.
						if(bad_type) {
							wrongDevice = true;
							AlertDialog.Builder alertDevice = new AlertDialog.Builder(this);
							alertDevice.setTitle(R.string.wrongTypeEmeSpyTitle);
							alertDevice.setMessage(R.string.wrongTypeEmeSpy);
							alertDevice.setNeutralButton(
									R.string.valid,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											arg0.dismiss();
											finish();
										}
									});
							alertDevice.show();

						}
						else
							wrongDevice = false;
						KEY_DEVICE = b.getBoolean("key_device");
						// The interface reports status codes to handlerStatus and readings to
						// handler; the progress dialog is asked for before connect starts.
						bluetoothInterface = new BluetoothInterface(
								handlerStatus, handler, device,PERIODE,this.getApplicationContext());
						Log.v(TAG, "Depart connexion");
						Message msg = handlerStatus.obtainMessage();
						msg.arg1 = 5; // flag for progress dialog creation
						handlerStatus.sendMessage(msg); 
						bluetoothInterface.connect(true);

						deconnexion = false;
					}

					else {
						// Simulation: no link is opened; setting TimerOn and connecte lets the
						// timer started in onCreate redraw with random values.
						Bundle b = data.getExtras();
						device = b.getString("Device");
						KEY_DEVICE = b.getBoolean("key_device");
						TimerOn = true;
						connecte = true;
						batteryLayout.setVisibility(View.VISIBLE);
						AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
								this);
						myAlertDialog.setTitle(getResources().getString(
								R.string.modesimu));
						myAlertDialog.setMessage(getResources().getString(
								R.string.alertsimu));
						myAlertDialog.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								});
						myAlertDialog.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
									}
								});
						myAlertDialog.show();

					}

				}
			}
			break;
		}

	} // onActivityResult method

	/**
	 * Returns the smallest integer not below sqrt(length × seuilBande²); the int cast truncates,
	 * and one is added when the root had a fraction.
	 */
	public static int initializeSeuilTotal(int seuilBande, int length) {
		int seuil = (int) Math.abs(Math.sqrt(Math.pow(seuilBande, 2.) * length));
		if (seuil < Math.sqrt(Math.pow(seuilBande, 2.) * length)) {
			seuil++;
		}
		return seuil;
	}

	/**
	 * Total field as the root of the sum of squares. In Wi-Fi special mode only bands whose name
	 * contains "WIFI 2G" or "WIFI 5G" count, whatever their value; otherwise only bands above
	 * their minimum count. Bands at 3 and 4 give 5. A result below CHAMP_MIN_TOTAL becomes 0.005 -
	 * 0.005, that is 0.
	 */
	public double CalculTotal() {
		double SdC = 0;
		double x;
		if (SPE_WIFI) {
			// data update in Tabbands
			for (int i = 0; i < tabBandes.length; i++) {
				if (tabBandes[i].getNom().contains("WIFI 2G")
						|| tabBandes[i].getNom().contains("WIFI 5G")) {
					SdC += (Math.pow(tabBandes[i].getValeur(), 2.));
				}
			}
		} else {
			for (int i = 0; i < tabBandes.length; i++) {

				if (tabBandes[i].getValeur() > tabBandes[i].getChampMinimum()) {
					x = Math.pow(tabBandes[i].getValeur(), 2.);
					SdC += x;
				}

			}
		}
		double RSdC = Math.sqrt(SdC);
		if (RSdC < CHAMP_MIN_TOTAL) {
			RSdC = CHAMP_MIN_TOTAL - 0.005;
		}

		return RSdC;
	}

	/**
	 * Runs on the UI thread via TimerMethod; ticks before a simulation pairing result do nothing
	 * because TimerOn is false.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			System.out.println("timer =" + TimerOn);
			if (TimerOn) {
				MAJGraph();
			}

		}
	};

	private void TimerMethod() {
		runOnUiThread(Timer_Tick);
	}

	final Handler handler = new Handler() {
		// Each message carries "batterie" and "arrayData"; the array must hold at least
		// TabStr.length values, in config order.
		public void handleMessage(Message msg) {
			batterieVal = msg.getData().getDouble("batterie");
			dataTab = msg.getData().getDoubleArray("arrayData");

			// A temporary Bande is built for each config entry and then matched to the displayed
			// bands by name, so bands missing from config keep their old value.
			Bande[] mesures = new Bande[TabStr.length];

			// Mise a jour des mesures a afficher
			for (int i = 0; i < TabStr.length; i++) {
				mesures[i] = new Bande(config[i], SEUILBANDE);
				// Raw values are divided by 1000 (1234 becomes 1.234) except for names containing
				// "Taux", which are kept as received.
				if (!mesures[i].getNom().contains("Taux")) {
					mesures[i].setValeur(dataTab[i] / 1000);
				} else {
					mesures[i].setValeur(dataTab[i]);
				}
			}

			for (int i = 0; i < tabBandes.length; i++) {
				for (int j = 0; j < mesures.length; j++) {
					if (tabBandes[i].getNom().equals(mesures[j].getNom())) {
						tabBandes[i].setValeur(mesures[j].getValeur());
						break;
					}
				}
			}

			MAJGraph();

			// batterie faible : on coupe la connexion et on remet l'affichage a zero
			if ((batterieVal < 2300) && (batterieVal != 0)) {

				// Zero is excluded in the condition above, so a message without a battery value,
				// where getDouble gives 0, does not cut the link; after disconnecting, battery,
				// gauges, text and bands are all set back to zero.
				bluetoothInterface.disconnect(false);
				Toast.makeText(EmeSpyAndroidActivity.this,
						getString(R.string.batfaible), Toast.LENGTH_LONG)
						.show();

				batterieVal = 0;
				batteryLayout.setVisibility(View.GONE);
				pieGraph.setValue(pieGraphView, 0, true, seuil, PALIERS);
				pieGraphGen.setValue(pieGraphViewGen, 0, true, seuil, PALIERS);
				textViewTotal.setText("00,000");
				TextViewValeurTotaleGen.setText("00,000");

				mHandlerProgressBar.post(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < tabBandes.length; i++) {
							tabBandes[i].setValeur(0);
							tabBandes[i].miseAJour();
						}
					}
				});
			}

		}

	};

	/**
	 * Redraws every view from the values in tabBandes: band bars, recording and map points on the
	 * posted runnable, then bar chart, total, gauges, threshold icons, battery level and camera.
	 */
	public void MAJGraph() {
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		NumberFormat f;
		f = new DecimalFormat("#00.000", dfs);

		if (MODE_SIMU) {
			// Simulation fills each band with a random value in [0, 5) and the battery with a
			// random value from 2000 to 3499.
			for (int i = 0; i < tabBandes.length; i++) {
				batterieVal = new Random().nextInt(1500) + 2000;
				tabBandes[i].setValeur(Math.random() * 5);
			}

		}
		// MAJGraph runs on the main thread and this post only runs after it returns, so the band
		// points below use the coordinates computed further down in this same call.
		mHandlerProgressBar.post(new Runnable() {
			@Override
			public void run() {

				if (RECORD)
					if (!tData.externalMemoryAvailable() && firstLoop) {
						firstLoop = false;
					}

				// The file timestamp is renewed after more than 100 saves, so records share one
				// file name until then.
				if (nbEnregFic > 100) {
					nbEnregFic = 0;
					date = new Date();
				}

				// Each field is zero-padded to two digits, so 5 becomes "05".
				String jour = "" + (date.getDate() < 10 ? "0" : "")
						+ date.getDate();
				String mois = "" + (date.getMonth() + 1 < 10 ? "0" : "")
						+ (date.getMonth() + 1);
				String heure = "" + (date.getHours() < 10 ? "0" : "")
						+ date.getHours();
				String minute = "" + (date.getMinutes() < 10 ? "0" : "")
						+ date.getMinutes();
				String seconde = "" + (date.getSeconds() < 10 ? "0" : "")
						+ date.getSeconds();
				// File name pattern is device_dd-MM-yyyy_HH-mm-ss.txt in the save directory;
				// TreatmentData receives it on every pass.
				if (RECORD && tData.isStockageExiste() && KEY_DEVICE) {
					tData.setFile(
							new File(
									Environment.getExternalStorageDirectory()
											+ "/"
											+ getString(R.string.directory)
											+ "/" + device + "_" + jour + "-"
											+ mois + "-" + (date.getYear() + 1900)
											+ "_" + heure + "-" + minute + "-"
											+ seconde + ".txt"), tabBandes,
							device, fullList, TabEnv, wrongDevice);
				}

				// The record line is the battery as an integer, then one four-digit field per
				// entry of fullList, in thousandths. Battery 2450.7 with bands 1.234 and 0.05 and
				// one disabled band gives "2450,1234,0050,0000,". TabEnv must cover every index of
				// fullList, and its true entries must match tabBandes one for one, since iprime
				// walks both.
				String donnees = String.valueOf((int) batterieVal) + ",";
				int iprime = 0;

				for (int i = 0; i < fullList.length; i++) {

					if (TabEnv[i]) {
						tabBandes[iprime].miseAJour();
						donnees += String.format("%04d",
								(int) (tabBandes[iprime].getValeur() * 1000))
								+ ",";
						if (GEOLOCALISATION) {
							EmeSpyColor c = EmeSpyColor.getColorFromValue(
									tabBandes[iprime].getValeur(),
									SEUILBANDE,
									PALIERS);
							dataTemp = new Donnee(tabBandes[iprime].getNom(),
									coordonnees, tabBandes[iprime].getValeur(),
									c);
							// A segment is drawn only for the selected band and only from an
							// existing previous point; lastDatas is updated anyway, so switching
							// band starts from the latest point.
							if (lastDatas[iprime] != null
									&& dataTemp.getTypeDonnee().equals(
											sel_bande.replace("\t", "")) && KEY_DEVICE) {
								MAJMap(lastDatas[iprime], dataTemp);
							}
							lastDatas[iprime] = dataTemp;
						}
						iprime++;
					} else
						donnees += "0000" + ",";
				}
				// Each save starts a separate thread for overloadMemory and counts one more record
				// toward the timestamp renewal.
				if (KEY_DEVICE && RECORD) {
					tData.saveDataOnPhone(GEOLOCALISATION, tabBandes, donnees,
							coordonnees, seuil, PALIERS, wrongDevice);

					Thread thOverloadMemory = new Thread(new Runnable() {
						@Override
						public void run() {
							tData.overloadMemory();
						}
					});
					thOverloadMemory.start();

					nbEnregFic++;

				}

			}
		});
		{
			barGraph.series.clear();
			for (int i = 0; i < tabBandes.length; i++) {
				barGraph.series.add(tabBandes[i].getValeur());

			}

			// Y axis top is the next whole number above the largest value, capped at 6: a largest
			// value of 2.7 gives 3, and any value of 5 or more gives 6.
			if (barGraph.max(barGraph.series) < 1)
				barGraph.mRenderer.setYAxisMax(1);
			else {
				if (barGraph.max(barGraph.series) < 2) {
					barGraph.mRenderer.setYAxisMax(2);
				} else {
					if (barGraph.max(barGraph.series) < 3) {
						barGraph.mRenderer.setYAxisMax(3);
					} else {
						if (barGraph.max(barGraph.series) < 4) {
							barGraph.mRenderer.setYAxisMax(4);
						} else {
							if (barGraph.max(barGraph.series) < 5) {
								barGraph.mRenderer.setYAxisMax(5);
							} else {
								barGraph.mRenderer.setYAxisMax(6);
							}
						}
					}
				}
			}
			barGraph.getBarChartView(this);
			barGraphView.repaint();

			for (int i = 0; i < barGraph.dataset.getSeriesCount(); i++) {
				barGraph.dataset.removeSeries(barGraph.dataset.getSeriesAt(i));
				barGraph.mRenderer.removeSeriesRenderer(barGraph.mRenderer
						.getSeriesRendererAt(i));
			}

		}

		// The total is shown with at least two integer digits and three decimals, such as 03.250,
		// using the default locale's separator.
		double valTotale = CalculTotal();
		textViewTotal.setText(f.format(valTotale));
		EmeSpyColor couleur = EmeSpyColor.getColorFromValue(valTotale, seuil,
				PALIERS);
		pieGraph.setValue(pieGraphView, valTotale, true, seuil, PALIERS);

		if (GEOLOCALISATION) {
			if (!MODE_SIMU_GPS) {
				// Expects locationActuelle to be set already by the location client whenever
				// geolocation is on without simulated GPS.
				double laLongitude = locationActuelle.getLongitude();
				double laLatitude = locationActuelle.getLatitude();
				coordonnees = new LatLng(laLatitude, laLongitude);

			} else {
				if (coordonnees == null)
					System.out.println("Total MyLocation null");

				if (boollat)
					coordonnees = new LatLng(coordonnees.latitude + 0.001,
							coordonnees.longitude);
				else
					coordonnees = new LatLng(coordonnees.latitude,
							coordonnees.longitude + 0.001);
				boollat = !boollat;
			}

			// The total gets its own map point; it is chained into a segment only while "Total" is
			// the selected band.
			dataTemp = new Donnee("Total", coordonnees, valTotale, couleur);
			if (sel_bande.compareTo("Total") == 0) {
				if (lastTotal != null && KEY_DEVICE)
					MAJMap(lastTotal, dataTemp);
				lastTotal = dataTemp;
			}
		}
		TextViewValeurTotaleGen.setText(f.format(valTotale));
		pieGraphGen.setValue(pieGraphViewGen, valTotale, true, seuil, PALIERS);

		// Both threshold icons switch to the high image once the total exceeds the rounded total
		// threshold.
		if (valTotale > seuil) {
			imageViewSeuil.setBackgroundResource(R.drawable.tsthigh);
			imageViewSeuilGen.setBackgroundResource(R.drawable.tsthigh);
		} else {
			imageViewSeuil.setBackgroundResource(R.drawable.imglow);
			imageViewSeuilGen.setBackgroundResource(R.drawable.imglow);
		}

		batteryLayout.setVisibility(View.VISIBLE);

		// Battery drawable: 2225 or more is high, 2112.5 up to 2225 is middle, below that low. The
		// bar shows the value minus 2000, so 2250 gives the high drawable and progress 250.
		if (batterieVal >= 2225) {
			progressBatLvl.setProgressDrawable(getResources().getDrawable(
					R.drawable.custom_progress_bar_battery_hight));

		} else {
			if ((batterieVal < 2225) && (batterieVal >= 2112.5)) {
				progressBatLvl.setProgressDrawable(getResources().getDrawable(
						R.drawable.custom_progress_bar_battery));

			} else {
				progressBatLvl.setProgressDrawable(getResources().getDrawable(
						R.drawable.custom_progress_bar_battery_low));
			}
		}

		progressBatLvl.setProgress((int) batterieVal - 2000);
		// The camera follows the latest position on each update.
		if(GEOLOCALISATION)
			map.moveCamera(CameraUpdateFactory.newLatLng(coordonnees));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// We have to clear the menu because we want it to be built from
		// scratch.
		menu.clear();
		// The map page is recognized by comparing the pager child at the current index with the
		// map layout.
		if (viewPager.getChildAt(viewPager.getCurrentItem()) != findViewById(R.id.map_layout)) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu, menu);
		} else {
			// Map page menu: a load item, disabled while connected, and a submenu listing "Total"
			// plus each non-empty band name, where the selected entry is disabled and checked.
			MenuItem item = menu
					.add(0, 1, 0, getString(R.string.loadWay)
							);
			if (connecte) {
				item.setEnabled(false);
			}
			SubMenu ss = menu
					.addSubMenu(getString(R.string.selBande));
			// All dynamic items share id 1, so onOptionsItemSelected tells them apart by title.
			item = ss.add(0, 1, 0, "Total");

			if (item.getTitle().equals(sel_bande)) {
				item.setEnabled(false);
				item.setIcon(R.drawable.checkbox_style);
			}

			for (String s : TabStr) {
				if (s != null) {
					if (s.compareTo("") != 0) {
						item = ss.add(0, 1, 0, s);
					}
					if (item.getTitle().equals(sel_bande)) {
						item.setEnabled(false);
						item.setIcon(R.drawable.checkbox_style);
					}
				}

			}

		}

		this.menu = menu;
		return true;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * invoked when one of the menu item is selected.
	 * 
	 * @param item
	 *            clicked
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Selecting the submenu header itself does nothing.
		if (getString(R.string.selBande).equals(item.getTitle())) {
		} else {
			if (viewPager.getChildAt(viewPager.getCurrentItem()) != findViewById(R.id.map_layout)) {
				// Page items switch pages and return true; unmatched items fall through to the
				// final false.
				switch (item.getItemId()) {

				case R.id.menuTotal:
					viewPager.setCurrentItem(0);
					return true;
					
				case R.id.Zoom:
					viewPager.setCurrentItem(1);
					return true;
					
				case R.id.barGraph:
					viewPager.setCurrentItem(2);
					return true;
					
				case R.id.GPS:
					showCurrentLocation();
					return true;
					
				}
			} else {
				
				// Load item: lets the user pick a .kmz file and imports it into the imports list.
				if (getString(R.string.loadWay).equals(item.getTitle())) {
					FileDialog fd = new FileDialog(this, ".kmz");
					fd.setListener(new FileDialog.ActionListener() {
						@Override
						public void userAction(int action, final String filePath) {
							if (action == FileDialog.ACTION_SELECTED_FILE) {
								if (imports == null)
									imports = new ArrayList<Import>();
								// The import is accepted when no device has been chosen yet, or
								// when the file name has the same "ES" or "DE" prefix as the
								// device; for example a device starting with "DE" and a file
								// starting with "ES" are refused with no message.
								if (device == null
										|| device.equals("depart")
										|| (device.startsWith("ES") && filePath
												.substring(
														filePath.lastIndexOf("/") + 1)
												.startsWith("ES"))
										|| (device.startsWith("DE") && filePath
												.substring(
														filePath.lastIndexOf("/") + 1)
												.startsWith("DE"))) {

									dialImport = ProgressDialog.show(
											EmeSpyAndroidActivity.this,
											getString(R.string.wait),
											getString(R.string.importWait));

									// Import runs off the main thread behind a progress dialog; on
									// an IOException the trace is printed, the dialog is still
									// dismissed and MapImports still runs on the UI thread.
									Thread thImport = new Thread() {
										@Override
										public void run() {
											Looper.prepare();
											try {
												imports.add(KMZFile.importer(
														filePath,
														EmeSpyAndroidActivity.this));
											} catch (IOException e) {
												e.printStackTrace();
											}
											dialImport.dismiss();
											EmeSpyAndroidActivity.this
													.runOnUiThread(new Thread() {
														@Override
														public void run() {
															MapImports();
														}
													});
										};
									};
									thImport.start();

								}

							}
						}
					});
					fd.selectFile();

				} else {
					// Any other title is a band choice: it becomes the selection, the menu is
					// rebuilt to move the check mark, and the map is cleared and redrawn for that
					// band.
					sel_bande = (String) item.getTitle();

					if (menu != null)
						onCreateOptionsMenu(menu);
					closeOptionsMenu();
					map.clear();
					MapChangedBande();

				}

			}

		}
		return false;
	}

	/**
	 * Depending on the choice create a different type of progress dialog
	 * 
	 * @param typeDialog
	 */
	private void showProgressDialog(int typeDialog) {
		// Type 1 is the connection dialog, 2 the disconnection dialog, anything else a generic
		// wait; the dialog is kept in a static field so dismissProgressDialog can close it.
		if (typeDialog == 1)
			progressDialog = ProgressDialog.show(this,
					res.getString(R.string.connection),
					res.getString(R.string.dialconnection));
		else if (typeDialog == 2)
			progressDialog = ProgressDialog.show(this,
					res.getString(R.string.diconnection),
					res.getString(R.string.dialdiconnection));
		else
			progressDialog = ProgressDialog.show(this,
					res.getString(R.string.wait),
					res.getString(R.string.dialwait));
	}

	/**
	 * close a progress Dialog
	 */
	private void dismissProgressDialog() {
		// Clearing the field after dismissing makes a second call do nothing.
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;// garbaging

	}

	final Handler handlerStatus = new Handler() {
		public void handleMessage(Message msg) {
			// Status codes: 1 link up, 2 connection failed, 3 link stopped with warning and
			// display reset, 4 disconnected, 5 and 7 show the connect and disconnect dialogs, 6
			// dismisses them, 8 low battery, 9 a wait dialog.
			int result = msg.arg1;
			System.out.println("handleMessage :  "+msg);
			if (result == 1) {
				Toast.makeText(EmeSpyAndroidActivity.this,
						res.getString(R.string.connect), Toast.LENGTH_LONG)
						.show();
				ImgBtnPairedDevices.setBackgroundResource(R.drawable.newbtco);
				connecte = true;
			} else if (result == 2) {
				String sequence = String.format(
						res.getString(R.string.coImp),
						device);
				Toast.makeText(EmeSpyAndroidActivity.this, sequence,
						Toast.LENGTH_LONG).show();
				connecte = false;
				TimerOn = false;
				System.out.println("handleMessage 2 timer =" + TimerOn);

			}

			else if (result == 3) {
				// Code 3 clears the connection state, ends the recording through runService when
				// geolocated, and sets gauges, texts, bands and bar chart back to zero.
				nbEnregFic = 0;
				String sequence = String.format(
						res.getString(R.string.coStop),
						device);
				Toast toast = Toast.makeText(getApplicationContext(), sequence,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				LinearLayout toastView = (LinearLayout) toast.getView();
				attention = new ImageView(getApplicationContext());
				attention.setImageResource(R.drawable.attention3);
				// From target SDK 30 a text toast has no view, so the icon is left out.
				if (toastView != null)
					toastView.addView(attention, 0);
				toast.show();

				ImgBtnPairedDevices.setBackgroundResource(R.drawable.newbtdeco);

				if (GEOLOCALISATION) {
					runService();
				}
				connecte = false;
				TimerOn = false;

				System.out.println("handleMessage 3 timer =" + TimerOn);

				pieGraph.setValue(pieGraphView, 0, true, seuil, PALIERS);

				pieGraphGen.setValue(pieGraphViewGen, 0, true, seuil, PALIERS);
				textViewTotal.setText("00,000");
				TextViewValeurTotaleGen.setText("00,000");
				mHandlerProgressBar.post(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < tabBandes.length; i++) {
							tabBandes[i].setValeur(0);
							tabBandes[i].miseAJour();
						}
					}
				});

				barGraph.series.clear();

				for (int i = 0; i < tabBandes.length; i++) {
					barGraph.series.add(0.0);
				}

				barGraph.getBarChartView(barGraphView.getContext());
				barGraphView.repaint();

				for (int i = 0; i < barGraph.dataset.getSeriesCount(); i++) {
					barGraph.dataset.removeSeries(barGraph.dataset
							.getSeriesAt(i));
					barGraph.mRenderer
							.removeSeriesRenderer(barGraph.mRenderer
									.getSeriesRendererAt(i));
				}

			}

			else if (result == 4) {
				// Codes 4 and 8 only change the icon and state and end the geolocated recording;
				// the displays keep their last values.
				Toast.makeText(EmeSpyAndroidActivity.this,
						res.getString(R.string.disconnected), Toast.LENGTH_LONG)
						.show();
				ImgBtnPairedDevices.setBackgroundResource(R.drawable.newbtdeco);

				if (GEOLOCALISATION) {
					runService();

				}

				connecte = false;
				TimerOn = false;
				System.out.println("handleMessage 4 timer =" + TimerOn);
			}

			else if (result == 5) {
				showProgressDialog(1);
			} else if (result == 6) {
				dismissProgressDialog();
			} else if (result == 7) {

				showProgressDialog(2);
				nbEnregFic = 0;
			}else if(result == 8)
			{
				Toast.makeText(EmeSpyAndroidActivity.this,
						res.getString(R.string.batfaible), Toast.LENGTH_LONG)
						.show();

				ImgBtnPairedDevices.setBackgroundResource(R.drawable.newbtdeco);

				if (GEOLOCALISATION) {
					runService();

				}

				connecte = false;
				TimerOn = false;
			}else if (result ==9)
			{
				showProgressDialog(3);
			}
			System.gc();

		}
	};

	protected void showCurrentLocation() {
		// The format string receives longitude first, then latitude; without a fused location, the
		// first last-known location among the providers is used, and nothing is shown if there is
		// none.
		if (locationActuelle != null) {
			String strLoc = String.format(res.getString(R.string.GPS),
					locationActuelle.getLongitude(),
					locationActuelle.getLatitude());
			Toast.makeText(this, strLoc, Toast.LENGTH_LONG).show();
		} else {
			Location mobileLocation = getLastKnownLocation(locationManager);
			if (mobileLocation != null) {
				String strLoc = String.format(res.getString(R.string.GPS),
						mobileLocation.getLongitude(),
						mobileLocation.getLatitude());
				Toast.makeText(this, strLoc, Toast.LENGTH_LONG).show();
			}
		}
	}

	private Location getLastKnownLocation(LocationManager locationManager) {
		// Returns the first non-null last-known location in provider order, or null when no
		// provider has one.
		Location location = null;
		List<String> providers = locationManager.getProviders(false);
		for (String provider : providers) {
			location = locationManager.getLastKnownLocation(provider);
			if (location != null)
				break;
		}
		return location;
	}

	public String formatPosition(double d) {
		NumberFormat f;
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		// The integer width grows with magnitude: 5.12345 gives "5.123", 42.5 gives "42.500" and
		// 123.4 gives "123.400", with the locale's decimal separator.
		if (d < 10)
			f = new DecimalFormat("#0.000", dfs);
		else if (d < 100)
			f = new DecimalFormat("#00.000", dfs);
		else
			f = new DecimalFormat("#000.000", dfs);
		System.gc();
		return f.format(d);

	}

	// Trace un segment colore entre deux positions
	private void drawLineWithColor(LatLng position1, LatLng position2,
			int[] color) {
		PolylineOptions lineOptions = new PolylineOptions();
		lineOptions.add(position1, position2);
		// color must hold three components from 0 to 255; the line is 5 pixels wide.
		lineOptions.color(Color.rgb(color[0], color[1], color[2]));
		lineOptions.width(5);
		map.addPolyline(lineOptions);
	}

	private void MAJMap(Donnee data1, Donnee data2) {
		// The segment takes the color of its starting point.
		drawLineWithColor(data1.getPosition(), data2.getPosition(), data1
				.getColor().getRGBValue());

	}

	public void MapChangedBande() {
		// When recording, the band's recorded track is reloaded first, then imported tracks are
		// drawn over it.
		if (RECORD)
			Import.load(this, map, sel_bande.replace("\t", ""));
		MapImports();

	}

	/**
	 * For each import holding the selected band, consecutive points are joined by segments; then
	 * the camera zooms on the first point of the first such import.
	 */
	public void MapImports() {
		if (imports != null) {
			if (imports.size() != 0) {
				for (Import un_import : imports) {
					if (un_import.get(sel_bande.replace("\t", "")) != null)
						for (int i = 0; i < un_import
								.get(sel_bande.replace("\t", "")).size() - 1; i++) {
							MAJMap(
									un_import.get(sel_bande.replace("\t", ""))
											.get(i),
									un_import.get(sel_bande.replace("\t", ""))
											.get(i + 1));
						}

				}
				for (Import un_import : imports) {
					if (un_import.get(sel_bande.replace("\t", "")) != null) {
						zoom(un_import.get(sel_bande.replace("\t", "")).get(0)
								.getPosition());
						break;
					}

				}
			} else
				System.out.println("imports.size()=0");
		} else
			System.out.println("imports null");
	}

	public void onClick(View v) {
		if (v == imgViewMenu) {
			openOptionsMenu();

		}
		// The pairing button disconnects when connected, otherwise it opens device selection or
		// says a link is already there.
		if (v == ImgBtnPairedDevices) {
			if (authorizedClick) {
				// Deconnection ou affichage message connection deja faite

				if (connecte) {
					// clear variables
					System.gc();
					// clear graphics elements
					pieGraph.setValue(pieGraphView, 0, true, seuil, PALIERS);
					pieGraphGen.setValue(pieGraphViewGen, 0, true, seuil,
							PALIERS);
					textViewTotal.setText("00,000");
					TextViewValeurTotaleGen.setText("00,000");

					mHandlerProgressBar.post(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < tabBandes.length; i++) {
								tabBandes[i].setValeur(0);
								tabBandes[i].miseAJour();
							}
						}
					});

					barGraph.series.clear();

					for (int i = 0; i < tabBandes.length; i++) {
						barGraph.series.add(0.0);
					}

					barGraph.getBarChartView(barGraphView.getContext());
					barGraphView.repaint();

					for (int i = 0; i < barGraph.dataset.getSeriesCount(); i++) {
						barGraph.dataset.removeSeries(barGraph.dataset
								.getSeriesAt(i));
						barGraph.mRenderer
								.removeSeriesRenderer(barGraph.mRenderer
										.getSeriesRendererAt(i));
					}

					deconnexion = true;
					imageViewSeuil.setBackgroundResource(R.drawable.imglow);

					imageViewSeuilGen.setBackgroundResource(R.drawable.imglow);

					if (!connecte && !TimerOn) {
						Toast.makeText(this, res.getString(R.string.notco),
								Toast.LENGTH_LONG).show();
					} else {
						// A real link is closed here, tData is restarted when recording, and with
						// geolocation the band files are handed to runService.
						if (!MODE_SIMU) {
							Log.v(TAG, "Deconnexion App princpiale");
							bluetoothInterface.disconnect(false);
							connecte = false;
							if (RECORD) {
								tData.restart();
							}
							if (GEOLOCALISATION && RECORD) {
								runService();
							}
						} else {
							TimerOn = false;
							connecte = false;
							if (GEOLOCALISATION && RECORD) {
								runService();
							}
						}
						batteryLayout.setVisibility(View.GONE);
					}
					ImgBtnPairedDevices
							.setBackgroundResource(R.drawable.newbtdeco);
				} else {
					// If activated, the gps must be on at this point
					if (GEOLOCALISATION) {
						if (!premiereConnexion) {
							AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
									this);
							myAlertDialog.setTitle(getResources().getString(
									R.string.modesimu));
							myAlertDialog.setMessage(R.string.alertGPS);
							myAlertDialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											arg0.dismiss();
										}
									});
							myAlertDialog.show();
						}
						if (MODE_SIMU_GPS) {
							gpsIsReady = true;
						}
						if (gpsIsReady) {
							// Device selection opens unless a link already stands (or the
							// simulation already runs), in which case a toast names the device.
							if (!MODE_SIMU) {
								if (connecte && !bluetoothInterface.erreur) {
									// check if connected else launches pairing
									// connection
									String msg = "";
									msg = String.format(
											res.getString(R.string.alco),
											device);
									Toast.makeText(getApplicationContext(),
											msg, Toast.LENGTH_LONG).show();
								} else {
									Intent intent = new Intent();
									intent.putExtra("simulation", MODE_SIMU);
									intent.putExtra("PRO", MODE_PRO);
									intent.setClass(this,
											PairedDevicesActivity.class);
									startActivityForResult(intent,
											REQUEST_PAIRED_DEVICE);
								}
							} else {

								if (TimerOn) {
									String msg = "";
									msg = String.format(
											res.getString(R.string.alco),
											device);
									Toast.makeText(getApplicationContext(),
											msg, Toast.LENGTH_LONG).show();
								} else {
									Intent intent = new Intent();
									intent.putExtra("simulation", MODE_SIMU);
									intent.putExtra("PRO", MODE_PRO);
									intent.setClass(this,
											PairedDevicesActivity.class);
									startActivityForResult(intent,
											REQUEST_PAIRED_DEVICE);
								}

							}
						} else {
							if (premiereConnexion) {
								Toast toast = Toast.makeText(this,
										getString(R.string.waitGPS),
										5);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
						// Set back to true so the next GPS fix counts as the first one again.
						premiereConnexion = true;
					} else {
						if (!MODE_SIMU) {
							if (connecte && !bluetoothInterface.erreur) {
								// check if connected else launches pairing
								// connection
								String msg = "";
								msg = String.format(res.getString(R.string.alco),
										device);
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_LONG).show();
							} else {
								Intent intent = new Intent();
								intent.putExtra("simulation", MODE_SIMU);
								intent.putExtra("PRO", MODE_PRO);
								intent.setClass(this,
										PairedDevicesActivity.class);
								startActivityForResult(intent,
										REQUEST_PAIRED_DEVICE);
							}
						} else {

							if (TimerOn) {
								String msg = "";
								msg = String.format(res.getString(R.string.alco),
										device);
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_LONG).show();
							} else {
								Intent intent = new Intent();
								intent.putExtra("simulation", MODE_SIMU);
								intent.putExtra("PRO", MODE_PRO);
								intent.setClass(this,
										PairedDevicesActivity.class);
								startActivityForResult(intent,
										REQUEST_PAIRED_DEVICE);
							}

						}
					}

				}
			} else {
				Toast.makeText(this,
						getString(R.string.buttonNotAllowed),
						3).show();
			}
		}

	}

	public void onMyLocationChange(Location location) {
		// First call while not ready only sets tmpGpsIsReady; the second zooms on the fix, or on
		// the simulated start point, enables the button and clicks it to open device selection.
		// Once ready, later fixes clear premiereConnexion and tmpGpsIsReady.
		if (GEOLOCALISATION) {
			if (!gpsIsReady) {
				if (premiereConnexion) {
					if (tmpGpsIsReady) {
						gpsIsReady = true;

						if (!MODE_SIMU_GPS) {
							zoom(new LatLng(location.getLatitude(), location
									.getLongitude()));

						} else {
							zoom(new LatLng(48.8, 2.35));
							coordonnees = new LatLng(48.8, 2.35);
						}
						authorizedClick = true;
						ImgBtnPairedDevices.performClick();
					}

					tmpGpsIsReady = true;
				}

			} else {
				if (premiereConnexion) {
					zoom(new LatLng(48.8, 2.35));
				}
				premiereConnexion = false;
				tmpGpsIsReady = false;
			}

		}

	}

	public static String getDate() {

		// Also replaces the shared date field, so MAJGraph file names restart from this moment.
		date = new Date();

		String jour = "" + (date.getDate() < 10 ? "0" : "") + date.getDate();
		String mois = "" + (date.getMonth() + 1 < 10 ? "0" : "")
				+ (date.getMonth() + 1);
		String heure = "" + (date.getHours() < 10 ? "0" : "") + date.getHours();
		String minute = ""
				+ (date.getMinutes() < 10 ? "0" : "")
				+ date.getMinutes();
		String seconde = ""
				+ (date.getSeconds() < 10 ? "0" : "")
				+ date.getSeconds();
		// Result pattern is dd-MM-yyyy_HH-mm-ss, each field zero-padded to two digits.
		return (jour + "-" + mois + "-" + (date.getYear() + 1900) + "_" + heure
				+ "-" + minute + "-" + seconde);
	}

	/**
	 * zoom on the location given in parameter
	 * 
	 * @param curlocation
	 *            geographical coordinates
	 */
	public void zoom(LatLng curlocation) {
		// zoom in the user location
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				curlocation, 15);
		// The camera moves with animation to zoom level 15 centered on the point.
		map.animateCamera(cameraUpdate);
	}

	/**
	 * Serves views already in the activity layout instead of inflating new ones; the fourth page,
	 * the map, exists only with geolocation.
	 */
	class MyPagerAdapter extends PagerAdapter implements OnMapReadyCallback {
		ViewPager container;
		OnPageInstantiatedListener pListener;

		public MyPagerAdapter(OnPageInstantiatedListener pListener) {
			this.pListener = pListener;
		}

	    public Fragment getItem(int position) {
			return null;
		}

	    public int getCount() {
	        return GEOLOCALISATION?4:3;
	    }

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on each data-set change.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			int resId = 0;
			// The view is looked up in the activity layout and attached to the pager; for the map
			// page, map loading is started and ends in onMapReady.
			container = (ViewPager) collection;
			switch (position) {
			case 0:
				resId = R.id.LayoutGlobale;
				break;
			case 1:
				resId = R.id.firstLayout;
				break;
			case 2:
				resId = R.id.BarGraphLayout;
				break;
			case 3:
				resId = R.id.map_layout;
				MapFragment mapFragment = (MapFragment) getFragmentManager()
						.findFragmentById(R.id.carte);
				mapFragment.getMapAsync(this);
				break;
			}
			View childView = findViewById(resId);
			int count = container.getChildCount();
			// The index is clamped to the child count, since addView rejects an index past the
			// end: with one child and position 3, the view is added at 1.
			if (count <= position) {
				position = count;
			}
			container.addView(childView, position);
			pListener.onPageInstantiated(position);

			return childView;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeViewAt(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return (v == o);
		}

		public Parcelable saveState() {
			return null;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void finishUpdate(View container) {
			// After each pager update the menu is rebuilt, so the map page gets its own menu.
			if (menu != null) {
				onCreateOptionsMenu(menu);
			}
		}

		@Override
		public void onMapReady(GoogleMap googleMap) {
			// Stores the map for the rest of the activity, shows the user's location and zoom
			// controls, and zooms to level 15.
			map = googleMap;

			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			map.setMyLocationEnabled(true);
			map.animateCamera(CameraUpdateFactory.zoomTo(15));
			map.getUiSettings().setZoomControlsEnabled(true);
		}
	}

	public interface OnPageInstantiatedListener {
		void onPageInstantiated(int position);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	public void onProviderEnabled(String provider) {
		// Toasts follow provider changes; nothing else changes.
		Toast.makeText(this, res.getString(R.string.gpson),
				Toast.LENGTH_LONG).show();
	}

	public void onProviderDisabled(String provider) {
		Toast.makeText(this, res.getString(R.string.gpsoff),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult result) {
	}

	@Override
	public void onConnected(@Nullable Bundle connectionHint) {
		// Stores the last known location at once, then asks for updates when onStart has already
		// flagged the request.
		locationActuelle = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);

		if (mDemandeDeGeolocalisation)
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mGoogleApiClient, mLocationRequest, this); 

	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended client is simply reconnected.
		mGoogleApiClient.connect();

	}

	@Override
	public void onLocationChanged(Location location) {
		// The location passed in is not used; the fused last location is read instead and passed
		// on to the GPS readiness logic.
		locationActuelle = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);		
		onMyLocationChange(locationActuelle);		
	}

	protected void createLocationRequest() {
		// Updates every 1000 ms, no faster, with balanced power accuracy.
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(1 * MINIMUM_TIME_BETWEEN_UPDATES);
		mLocationRequest.setFastestInterval(1 * MINIMUM_TIME_BETWEEN_UPDATES);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	}

	private synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();
	}	

	public void runService() {
		// Acts only when recording with a valid key: the band files are closed and their names,
		// the geolocation flag and the device go to GenerationService.
		if (KEY_DEVICE && RECORD) {
			String[] bandenames = tData.closeBandes();
			Intent intent = new Intent(this, GenerationService.class);
			intent.putExtra("geolocalisation", GEOLOCALISATION);
			intent.putExtra("bandes", bandenames);
			intent.putExtra("device", device);
			this.startService(intent);

			// GPS readiness is cleared, so the next geolocated connection waits for new fixes.
			gpsIsReady = false;
			System.gc();
			this.onLowMemory();

			// A fresh TreatmentData is made for the next session, since the current one has had
			// its bands closed.
			tData = new TreatmentData(this, GEOLOCALISATION);
		}

	}
}
