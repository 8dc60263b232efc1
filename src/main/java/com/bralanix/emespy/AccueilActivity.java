/*
 * Serves as the start screen. It reads simulation, WiFi and map flags from the launching intent,
 * builds the band list of each device model, and shows one checkbox per band of the model picked
 * in the spinner. The start button packs the checked bands, the model's full list and the
 * advanced-parameters values into an intent for EmeSpyAndroidActivity, but only once storage and
 * fine-location permissions are held. A vertical swipe on the upper layout slides the settings
 * panel in or out through MyScaler. While the overlay is open, advancedParametersMode disables
 * every other control. initializeConfigs must run before any checkbox helper, because it sets
 * checkBox and size.
 */
package com.bralanix.emespy;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccueilActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imgViewMenu = null;
    private CheckBox checkBox[] = null;
    private LinearLayout layoutCheckBoxes;
    /**
     * These flags are static, so they outlive this instance, and every onCreate overwrites them
     * from the intent extras.
     */
    private static boolean MODE_SIMU = false;
    private static boolean SPE_WIFI = false;
    private static boolean WITH_MAP = false;
    /**
     * Number of checkboxes currently built. The helpers and the select-all and select-none loops
     * use it instead of the array length.
     */
    int size;
    private LinearLayout ll;

    private RelativeLayout layoutParametrage;
    private Button advanced;

    private static boolean GEOLOCALISATON = true;
    public static int minPeriod = 10;
    public static int maxPeriod = 255;

    public static int minSeuil = 1;
    public static int maxSeuil = 6;

    private String[] config1;
    private String[] config2;
    private String[] config3;

    private String[] listeBandes;
    private String typeEmeSpy;

    private String[] deviceConfig;
    /**
     * Maps each spinner label to its band array. After a selection, deviceConfig and listeBandes
     * both point to the selected entry's array.
     */
    private Map<String, String[]> configs;
    private Spinner listeDeroulante;

    private ImageButton btnAcc, btnToutes, btnAucunes;
    private AdvancedParameters parametresAvances;

    /**
     * One listener serves the start, select-all and select-none buttons, and v tells which one was
     * pressed.
     */
    private View.OnClickListener ImgBtnAccOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing starts while no band is checked. TabBool and TabString run parallel to the
            // checkboxes: with "\tFM" checked and "\tTV3" unchecked they hold {true,false} and
            // {"\tFM", null}.
            if (v == btnAcc && OneCheckBox(checkBox)) {
                System.out.println("paliers " + parametresAvances.getLegendSteps());
                boolean TabEnv[] = CheckBoxToBool(checkBox);
                String Tab[] = CheckBoxToString(checkBox);

                Intent intent = new Intent();
                intent.setClass(AccueilActivity.this, EmeSpyAndroidActivity.class);
                intent.putExtra("TabBool", TabEnv);
                intent.putExtra("TabString", Tab);
                intent.putExtra("config", deviceConfig);
                intent.putExtra("simulation", MODE_SIMU);
                intent.putExtra("spe_wifi", SPE_WIFI);
                intent.putExtra("periode", parametresAvances.getPeriode());
                intent.putExtra("seuilBande", parametresAvances.getSeuil());
                intent.putExtra("paliers", parametresAvances.getLegendSteps());
                intent.putExtra("pro", parametresAvances.isPro());
                intent.putExtra("geo", parametresAvances.isGeo());
                intent.putExtra("recording", parametresAvances.isRecording());
                intent.putExtra("FullList", listeBandes);
                intent.putExtra("typeEmeSpy", typeEmeSpy);

                // Below Android 6.0, permissions are granted at install time, so the activity
                // starts at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    startActivity(intent);
                } else {
                    // On Android 6.0 and later, both permissions must already be granted.
                    // Otherwise a request is shown and this click starts nothing, so the user has
                    // to press the button again after granting.
                    boolean lancerlasuite = false;
                    if (ContextCompat.checkSelfPermission(AccueilActivity.this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(AccueilActivity.this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        lancerlasuite = true;
                    } else {
                        askForPermission();
                    }
                    if (lancerlasuite) startActivity(intent);
                }
            }

            if (v == btnToutes) {
                for (int i = 0; i < size; i++) {
                    checkBox[i].setChecked(true);
                }
            }
            if (v == btnAucunes) {
                for (int i = 0; i < size; i++) {
                    checkBox[i].setChecked(false);
                }
            }
        }
    };


    @SuppressLint("InlinedApi")
    @SuppressWarnings("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras is expected to be non-null here. getBoolean returns false for any missing key.
        Bundle b = getIntent().getExtras();
        MODE_SIMU = b.getBoolean("simulation");
        SPE_WIFI = b.getBoolean("spe_wifi");
        WITH_MAP = b.getBoolean("with_map");

        // In WiFi mode every model gets the same four WiFi entries.
        if (SPE_WIFI) {
            config1 = new String[]{"\tWIFI 2G", "\tTaux d'occupation WIFI2G", "\tWIFI 5G", "\tTaux d'occupation WIFI5G"};
            config2 = new String[]{"\tWIFI 2G", "\tTaux d'occupation WIFI2G", "\tWIFI 5G", "\tTaux d'occupation WIFI5G"};
            config3 = new String[]{"\tWIFI 2G", "\tTaux d'occupation WIFI2G", "\tWIFI 5G", "\tTaux d'occupation WIFI5G"};
        } else {
            // Each entry starts with a tab. These texts become the checkbox labels and are passed
            // on unchanged in TabString and FullList.
            config1 = new String[]{
                    "\tFM",
                    "\tTV3",
                    "\tTETRA",
                    "\tTV4_5",
                    "\tGSM + UMTS 900(UL)",
                    "\tGSM + UMTS 900(DL)",
                    "\tGSM 1800(UL)",
                    "\tGSM 1800(DL)",
                    "\tDECT",
                    "\tUMTS 2100(UL)",
                    "\tUMTS 2100(DL)",
                    "\tWIFI 2G",
                    "\tWIMax",
                    "\tWIFI 5G"};
            config2 = new String[]{
                    "\tFM",
                    "\tTV3",
                    "\tTETRA I",
                    "\tTETRA II",
                    "\tTETRA III",
                    "\tTV4_5",
                    "\tLTE 800(DL)",
                    "\tLTE 800(UL)",
                    "\tGSM + UMTS 900(UL)",
                    "\tGSM + UMTS 900(DL)",
                    "\tGSM 1800(UL)",
                    "\tGSM 1800(DL)",
                    "\tDECT",
                    "\tUMTS 2100(UL)",
                    "\tUMTS 2100(DL)",
                    "\tWIFI 2G",
                    "\tLTE 2600(UL)",
                    "\tLTE 2600(DL)",
                    "\tWIMax",
                    "\tWIFI 5G"};

            config3 = new String[]{
                    "\tFM",
                    "\tTV UHF",
                    "\tTV VHF",
                    "\tLTE B12 UL",
                    "\tLTE B12 DL",
                    "\tLTE B13 DL",
                    "\tLTE B13 UL",
                    "\tLTE B5 UL",
                    "\tLTE B5 DL",
                    "\tISM",
                    "\tLTE B4 UL",
                    "\tLTE B25 UL",
                    "\tDECT 6.0",
                    "\t LTE B25 DL",
                    "\tLTE B4 DL",
                    "\tLTE B40",
                    "\tWIFI 2G",
                    "\tLTE B7 UL",
                    "\tLTE B7 DL",
                    "\tWIFI 5G"};
        }

        // HashMap keeps no insertion order, so the spinner lists the models in hash order, not as
        // 140, 200, 201.
        configs = new HashMap<String, String[]>();
        configs.put("EME Spy 140", config1);
        configs.put("EME Spy 200", config2);
        configs.put("EME Spy 201", config3);

        // Plein écran : masque la barre de statut
        this.setContentView(R.layout.accueil);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        advanced = (Button) findViewById(R.id.btnAdvanced);
        advanced.setBackgroundResource(R.drawable.advanced_parameters);
        advanced.setOnClickListener(this);


        layoutCheckBoxes = (LinearLayout) findViewById(R.id.layoutOfDynamicContent);

        listeDeroulante = (Spinner) findViewById(R.id.listederoulante);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, new ArrayList<String>(configs.keySet()));
        listeDeroulante.setAdapter(spinnerArrayAdapter);
        listeDeroulante.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // typeEmeSpy and listeBandes stay null until this callback first runs. The start
                // intent carries whatever they hold at that moment.
                typeEmeSpy = parent.getItemAtPosition(position).toString();
                deviceConfig = configs.get(parent.getItemAtPosition(position).toString());
                System.out.println("deviceConfig : " + parent.getItemAtPosition(position).toString());
                listeBandes = configs.get(parent.getItemAtPosition(position).toString());
                // Rebuilds the checkboxes, so earlier ticks are lost and every band of the new
                // model starts checked.
                initializeConfigs(deviceConfig);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Builds the checkboxes right away, so checkBox and size are valid before the spinner
        // reports any selection.
        deviceConfig = configs.get("EME Spy 200");
        initializeConfigs(deviceConfig);

        // Inflates the title bar into the decor view. The demo label is shown in simulation or
        // WiFi mode, and its text is replaced only in WiFi mode.
        View titlebar = getLayoutInflater().inflate(R.layout.window_title, (ViewGroup) getWindow().getDecorView());
        if (MODE_SIMU || SPE_WIFI) {
            TextView textDemo = (TextView) titlebar.findViewById(R.id.text_demo);
            textDemo.setVisibility(View.VISIBLE);
            if (SPE_WIFI) {
                textDemo.setText("Version GreenComm");
            }
        }

        //Affichage Portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Récupérer le bouton d'accueil
        btnAcc = (ImageButton) findViewById(R.id.BtnAcc);
        btnToutes = (ImageButton) findViewById(R.id.btnToutes);
        btnAucunes = (ImageButton) findViewById(R.id.btnAucunes);

        btnAcc.setOnClickListener(ImgBtnAccOnClickListener);
        btnToutes.setOnClickListener(ImgBtnAccOnClickListener);
        btnAucunes.setOnClickListener(ImgBtnAccOnClickListener);
        //Récupérer l'image menu
        imgViewMenu = (ImageView) titlebar.findViewById(R.id.imgMenu);
        imgViewMenu.setBackgroundResource(R.drawable.barremenuimg);

        //Layout dosimetre
        RelativeLayout layoutDosimetre = (RelativeLayout) findViewById(R.id.layoutselectiondosimetre);
        // ll is assigned only in the else branch, and advancedParametersMode relies on it.
        if (configs.size() < 2) layoutDosimetre.setVisibility(View.GONE);
        else {
            //Layout superieur
            ll = (LinearLayout) findViewById(R.id.layoutsuperieur);
            ll.setOnTouchListener(new MyParametrageTouchListener());
        }
        layoutParametrage = (RelativeLayout) findViewById(R.id.layoutparametrage);

        //Popup Paramètres avancés
        parametresAvances = AdvancedParameters.createNewInstance(getBaseContext());
        parametresAvances.setVisibility(View.GONE);
        this.addContentView(parametresAvances, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        System.out.println("File: " + Environment.getExternalStorageDirectory() + "/" + getString(R.string.keys_directory) + "/ES_xxx.txt");
    }

    @Override
    public void onBackPressed() {
        // While the overlay is open, back closes it only when validation() accepts the entered
        // values. Otherwise the key press is ignored.
        if (parametresAvances.getVisibility() == View.GONE) super.onBackPressed();
        else if (parametresAvances.validation()) {
            advancedParametersMode(false);
            parametresAvances.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // If a swipe had hidden the settings panel, it slides back in each time the activity
        // resumes.
        if (layoutParametrage.getVisibility() == View.GONE) {
            MyScaler v = new MyScaler(1, 1, 0, 1, 500, layoutParametrage, false, false);
            layoutParametrage.startAnimation(v);
        }
        super.onResume();
    }

    /**
     * Drops the previous checkboxes, builds one checked box per entry, then records the count in
     * size. An empty array gives no boxes and a size of 0, so the start button then does nothing.
     */
    private void initializeConfigs(String[] deviceConfig) {
        layoutCheckBoxes.removeAllViews();
        checkBox = new CheckBox[deviceConfig.length];

        for (int i = 0; i < deviceConfig.length; i++) {
            CheckBox cb = new CheckBox(this);
            cb.setButtonDrawable(R.drawable.checkbox_style);
            cb.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            cb.setTextColor(Color.GRAY);
            cb.setText(deviceConfig[i]);
            cb.setChecked(true);

            checkBox[i] = cb;
            layoutCheckBoxes.addView(cb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        size = deviceConfig.length;
    }

    /**
     * Reads the first size boxes, so box must hold at least size entries. The result is true for
     * each checked box, in checkbox order.
     */
    public boolean[] CheckBoxToBool(CheckBox[] box) {
        boolean[] Tab = new boolean[size];

        for (int i = 0; i < size; i++) {
            Tab[i] = false;
        }

        for (int i = 0; i < size; i++) {
            if (box[i].isChecked()) {
                Tab[i] = true;
            } else {
                Tab[i] = false;
            }
        }

        return Tab;
    }

    /**
     * Unchecked positions stay null, so the result keeps the same indexes as the checkboxes.
     */
    public String[] CheckBoxToString(CheckBox[] box) {
        String[] Tab = new String[size];

        for (int i = 0; i < size; i++) {
            Tab[i] = null;
        }

        for (int i = 0; i < size; i++) {
            if (box[i].isChecked()) Tab[i] = box[i].getText().toString();
        }
        return Tab;
    }

    /**
     * Counts the checked boxes in the checkBox field and reports whether there is at least one.
     */
    public boolean OneCheckBox(CheckBox[] box) {
        int nbCheck = 0;

        for (int i = 0; i < size; i++) {
            if (checkBox[i].isChecked()) nbCheck++;
        }

        return (nbCheck > 0);

    }

    /**
     * Both buttons close the dialog without further action.
     */
    private void explain() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
        myAlertDialog.setMessage("Cette permission est nécessaire pour utiliser la carte");
        myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        myAlertDialog.setPositiveButton("Activer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        myAlertDialog.show();
    }

    /**
     * The request is asynchronous: requestPermissions returns before the user answers, and the
     * answer arrives later through onRequestPermissionsResult. The direct call that follows only
     * reaches that handler, which forwards to the superclass.
     */
    private void askForPermission() {
        String[] PERMISSIONS = {WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION};
        int PERMISSION_ALL = 2;
        int[] res = new int[2];

        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);

        this.onRequestPermissionsResult(3, PERMISSIONS, res);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Detects vertical swipes on the upper layout and shows or hides the settings panel. The
     * horizontal handlers do nothing.
     */
    public class MyParametrageTouchListener implements View.OnTouchListener {
        public void onRightToLeftSwipe() {
        }

        public void onLeftToRightSwipe() {
        }

        public void onTopToBottomSwipe() {
            Log.i("ActivitySwipeDetector", "onTopToBottomSwipe!");
            //Si layout parametrage masqué, alors on l'affiche
            if (layoutParametrage.getVisibility() == View.GONE) {
                // Scales Y from 0 to 1. MyScaler makes the panel visible on its first frame.
                MyScaler v = new MyScaler(1, 1, 0, 1, 500, layoutParametrage, false, false);
                layoutParametrage.startAnimation(v);
            }
        }

        public void onBottomToTopSwipe() {
            Log.i("ActivitySwipeDetector", "onBottomToTopSwipe!");
            //Si layout parametrage visible, alors on le masque
            if (layoutParametrage.getVisibility() == View.VISIBLE) {
                // Scales Y from 1 to 0 and sets the panel to GONE when the animation ends.
                MyScaler v = new MyScaler(1, 1, 1, 0, 500, layoutParametrage, true, true);
                layoutParametrage.startAnimation(v);
            }
        }

        /**
         * Minimum vertical travel in pixels for a move to count as a swipe.
         */
        static final int MIN_DISTANCE = 100;
        static final String logTag = "ActivitySwipeDetector";
        private float downX;
        private float downY;
        private float upX;
        private float upY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Starts true so that ACTION_DOWN returns true. Consuming the down event is what lets
            // this listener receive the matching ACTION_UP.
            boolean hasDetectedSwipe = true;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                }
                break;
                case MotionEvent.ACTION_UP: {
                    upX = event.getX();
                    upY = event.getY();

                    // A positive delta means the finger moved up. Example: down at y=300 and up at
                    // y=450 gives deltaY=-150, which is past 100, so the panel is shown. A
                    // 60-pixel move is ignored.
                    float deltaX = downX - upX;
                    float deltaY = downY - upY;

                    // swipe vertical?
                    if (Math.abs(deltaY) > MIN_DISTANCE) {
                        // top or down
                        if (deltaY < 0) {
                            this.onTopToBottomSwipe();
                            break;
                        }
                        if (deltaY > 0) {
                            this.onBottomToTopSwipe();
                            break;
                        }
                    } else {
                        Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
                        hasDetectedSwipe = false;
                    }
                }
                break;
                // Move, cancel and other actions are not consumed.
                default:
                    hasDetectedSwipe = false;
                    break;
            }

            return hasDetectedSwipe;
        }
    }

    /**
     * Opens or closes a panel by scaling its height while also moving its bottom margin. The
     * constructor casts the view's layout params, so they must be LinearLayout.LayoutParams.
     */
    public class MyScaler extends ScaleAnimation {
        private View mView;
        public ArrayList<Integer> al = new ArrayList<Integer>();
        boolean first = true;
        // if true then we remove layout otherwise we add it
        private boolean mVanishAfter = false;
        private LinearLayout.LayoutParams mLayoutParams;
        private int mMarginBottomFromY, mMarginBottomToY;
        private boolean isVisible = true;

        public MyScaler(float fromX, float toX, float fromY, float toY, int duration, View v, boolean vanishAfter, boolean visible) {
            super(fromX, toX, fromY, toY);
            setDuration(duration);
            isVisible = visible;
            mView = v;
            mVanishAfter = vanishAfter;
            mLayoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();

            // Uses the current height, so the view must already be laid out. Hiding (visible true,
            // 1 to 0) with height 200 and bottom margin 0 gives from 0 and to -200. Showing
            // (visible false, 0 to 1) with margin -200 gives from -200 and to 0.
            int height = mView.getHeight();
            if (isVisible) {
                mMarginBottomFromY = (int) (height * fromY) + mLayoutParams.bottomMargin - height;
                mMarginBottomToY = (int) (0 - ((height * toY) + mLayoutParams.bottomMargin)) - height;
            } else {
                mMarginBottomFromY = (int) (height * fromY) + mLayoutParams.bottomMargin;
                mMarginBottomToY = 0;
            }
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // When showing, the first frame only makes the view visible and moves no margin.
            if (!mVanishAfter && first) {
                //Dans le cas ou le layout est caché par défaut avant le lancement de l'animation
                mView.setVisibility(View.VISIBLE);
                first = false;
            } else {
                if (interpolatedTime < 1.0f) {
                    // Interpolates linearly between the two margins: halfway through a hide from 0
                    // to -200, the margin is set to -100. The parent's requestLayout applies the
                    // new margin on the next layout pass.
                    int newMarginBottom = mMarginBottomFromY + (int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime);
                    mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin, mLayoutParams.rightMargin, newMarginBottom);
                    mView.getParent().requestLayout();
                    al.add(newMarginBottom);
                } else {
                    // On the last frame, a hide animation sets the view to GONE, which is the
                    // state onResume and the swipe handlers test.
                    if (mVanishAfter) {
                        mView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * true disables the spinner, the buttons, the upper layout and every checkbox while the
     * overlay is open. false enables them again.
     */
    public void advancedParametersMode(boolean actived) {
        if (actived) {
            listeDeroulante.setEnabled(false);
            btnAcc.setEnabled(false);
            btnAucunes.setEnabled(false);
            btnToutes.setEnabled(false);
            ll.setEnabled(false);
            for (CheckBox check : checkBox) {
                check.setEnabled(false);
            }
        } else {
            listeDeroulante.setEnabled(true);
            btnAcc.setEnabled(true);
            btnAucunes.setEnabled(true);
            btnToutes.setEnabled(true);
            ll.setEnabled(true);
            for (CheckBox check : checkBox) {
                check.setEnabled(true);
            }
        }
    }

    /**
     * Only the advanced-parameters button registers this activity as its listener, so any click
     * here opens the overlay.
     */
    @Override
    public void onClick(View v) {
        this.advancedParametersMode(true);
        parametresAvances.setVisibility(View.VISIBLE);
    }
}
