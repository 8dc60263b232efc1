/*
 * Builds, in code, a settings panel made of three stacked gray sections on a rounded backdrop: a
 * period field in seconds, a legend block with a maximum field in V/m and a seek bar for 4 to 10
 * steps, and a block whose main checkbox enables two further checkboxes. One instance is kept in a
 * static field: createInstance reuses it for the same Context, while createNewInstance always
 * rebuilds it. The constructor builds the sections in a fixed order, because each section is
 * placed below the previous one by its id. Callers read the chosen values through the getters, and
 * validation() checks the period and maximum against ranges held in AccueilActivity, showing a
 * Toast on failure. On the first draw, sameWidth() stretches the sections to one common width.
 */
package com.bralanix.emespy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Applies to the whole class, which calls setBackground (API 16) and setPaddingRelative (API 17),
 * so lint does not flag those calls.
 */
@SuppressLint("NewApi")
public class AdvancedParameters extends RelativeLayout implements CompoundButton.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener{
	
	// Layout global
	private RelativeLayout global;
	/**
	 * The view returned by both factory methods, which always holds the last one built, so a later
	 * createInstance with the same Context returns the same panel with whatever values the user
	 * left in it.
	 */
	private static AdvancedParameters me;
	/**
	 * Set once this view's widths are equalized; each view built by createNewInstance does it
	 * again.
	 */
	private boolean sameWidth = false;
	
	/**
	 * Centers the rounded panel in this view both ways; with WRAP_CONTENT its size follows the
	 * widest section.
	 */
	private RelativeLayout.LayoutParams globalParams;
	
// Layout de legende
	
	private RelativeLayout legend;
	/**
	 * Text size in dip for the labels; the V/m unit uses tailleText-5, i.e. 15, except on xlarge
	 * screens.
	 */
	private static int tailleText = 20;
	/**
	 * Margin in pixels: periode gets it on all four sides, legend and pro on left, right and
	 * bottom, so the sections stand 15 px apart.
	 */
	private static int margin = 15;
	private RelativeLayout.LayoutParams legendParams;
	
	private TextView legendText;
	private RelativeLayout.LayoutParams legendTextParams;
	
	private RelativeLayout seuil;
	private RelativeLayout.LayoutParams seuilParams;
	
	private TextView seuilText1;
	private RelativeLayout.LayoutParams seuilText1Params;
	
	private EditText seuilEdit;
	private RelativeLayout.LayoutParams seuilEditParams;
	
	private TextView seuilText2;
	private RelativeLayout.LayoutParams seuilText2Params;
	
	private RelativeLayout paliers;
	private RelativeLayout.LayoutParams paliersParams;
	
	private TextView paliersText;
	private RelativeLayout.LayoutParams paliersTextParams;
	
	private EditText indicateurPalier;
	private RelativeLayout.LayoutParams indicateurPalierParams;
	
	private SeekBar paliersSeek;
	private RelativeLayout.LayoutParams paliersSeekParams;
	
	private TextView minPalier;
	private RelativeLayout.LayoutParams minPalierParams;
	
	private TextView maxPalier;
	private RelativeLayout.LayoutParams maxPalierParams;
	
// Layout de Pro
	
	private RelativeLayout pro;
	private RelativeLayout.LayoutParams proParams;
	
	private RelativeLayout pro_1;
	private RelativeLayout.LayoutParams pro_1Params;
	
	private TextView modePro;
	private RelativeLayout.LayoutParams modeProParams;
	
	private CheckBox isPro;
	private RelativeLayout.LayoutParams isProParams;
	
	private TableLayout table;
	private RelativeLayout.LayoutParams tableParams;
	
	private TableRow pro_2;
	private RelativeLayout.LayoutParams pro_2Params;
	
	private TextView useGeolocalisation;
	private RelativeLayout.LayoutParams useGeolocalisationParams;
	
	private CheckBox isGeo;
	private RelativeLayout.LayoutParams isGeoParams;
	
	private TableRow pro_3;
	private RelativeLayout.LayoutParams pro_3Params;
	
	private TextView savingData;
	private RelativeLayout.LayoutParams savingDataParams;
	
	private CheckBox isSaving;
	private RelativeLayout.LayoutParams isSavingParams;
	
// Layout pour la periode
	
	private RelativeLayout periode;
	private RelativeLayout.LayoutParams periodeParams;
	
	private TextView periodeText1;
	private RelativeLayout.LayoutParams periodeText1Params;
	
	private EditText periodeEdit;
	private RelativeLayout.LayoutParams periodeEditParams;
	
	private TextView periodeText2;
	private RelativeLayout.LayoutParams periodeText2Params;
	
// Layout vide place sous le layout Pro
	private RelativeLayout inutile;
	private RelativeLayout.LayoutParams inutileParams;
	
	/**
	 * Right padding in pixels given to each of the three checkboxes, which widens each checkbox's
	 * area to its right.
	 */
	private static int paddingCheckBox = 115;
	/**
	 * Width in pixels of the maximum and step fields; the period field uses editWidth + 20, i.e.
	 * 102.
	 */
	private static int editWidth = 82;
	
	
	
// Constructeurs
	
	private AdvancedParameters(Context context){
		super(context);
		// Background image for the whole view; the rounded panel sits centered on top of it.
		this.setBackgroundResource(R.drawable.ecrantitreimg2);
		
		
		global = new RelativeLayout(getContext());
		globalParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		globalParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// Rounded light-gray backdrop for the panel, with a 15 px corner radius.
		GradientDrawable gradient = new GradientDrawable();
		gradient.setCornerRadius(15);
		gradient.setColor(Color.rgb(224,224,224));
		global.setBackground(gradient);
		
		
		
		
		// Order matters: legend() reads periode's id for its BELOW rule, pro() reads legend's, and
		// inutile() reads pro's, so calling any of them earlier would find a null field and throw
		// NullPointerException.
		periode();
		legend();
		pro();
		inutile();
		
		
		this.addView(global, globalParams);
	}
	
	/**
	 * Retourne une instance de la classe AdvancedParameters
	 */
	public static AdvancedParameters createInstance(Context context){
		// An instance built on another context is replaced.
		if(me == null || me.getContext() != context)
			me = new AdvancedParameters(context);
		return me;
	}
	
	public static AdvancedParameters createNewInstance(Context context){
		// Always builds a fresh panel with default values (period minPeriod, maximum maxSeuil, 4
		// steps, Pro off) and makes it the shared instance, so later createInstance calls with the
		// same Context return this one.
		me = new AdvancedParameters(context);
		return me;
	}
	
	// Definition de legend
	public void legend(){
		// The legend section stacks three parts: the bold title at the top, the maximum row
		// (seuil) below it, and the steps block (paliers) below that.
		legend = new RelativeLayout(getContext());
		// Fixed ids let RelativeLayout rules point at siblings; every id set in this class is a
		// distinct number between 1110 and 1143.
		legend.setId(1110);
		legend.setBackgroundColor(Color.rgb(192,192,192));
		legend.setPadding(10, 0, 10, 0);
		
		legendParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		legendParams.setMargins(margin, 0, margin, margin);
		// Places the legend under the period section; periode() must already have run, or periode
		// is null here.
		legendParams.addRule(RelativeLayout.BELOW,periode.getId());
		
		legendText = new TextView(getContext());
		legendText.setId(1111);
		legendText.setText(getContext().getString(R.string.legend));
		legendText.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		legendText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tailleText);
		legendText.setTextColor(Color.rgb(0x48,0x51,0x56));
		
		legendTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		seuil = new RelativeLayout(getContext());
		seuil.setId(1112);
		seuil.setBackgroundColor(Color.rgb(192,192,192));
		
		seuilParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		seuilParams.setMargins(0, 0, 0, margin);
		seuilParams.addRule(RelativeLayout.BELOW, legendText.getId());
		
		seuilText1 = new TextView(getContext());
		seuilText1.setId(1114);
		// Chooses the xlarge wording of the maximum label when the screen size class is XLARGE;
		// the same test recurs below for the unit's font size, the seek bar width and the label
		// margin.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			seuilText1.setText(getContext().getString(R.string.maxPerBande_xlarge));
		else
			seuilText1.setText(getContext().getString(R.string.maxPerBande));
		seuilText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tailleText);
		seuilText1.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		seuilText1.setTextColor(Color.rgb(0x48,0x51,0x56));
		
		seuilText1Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		seuilText1Params.addRule(RelativeLayout.CENTER_VERTICAL);
		seuilText1Params.setMargins(0, 0, 10, 0);
		
		seuilEdit = new EditText(getContext());
		seuilEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		seuilEdit.setId(1115);
		seuilEdit.setWidth(editWidth);
		// Pre-filled with AccueilActivity.maxSeuil, the same upper bound that validation() tests
		// with <=.
		seuilEdit.setText(Integer.valueOf(AccueilActivity.maxSeuil).toString());
		seuilEdit.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		seuilEdit.setGravity(Gravity.CENTER_HORIZONTAL);
		seuilEdit.setTextColor(Color.rgb(0x40,0x40,0x40));
		
		seuilEdit.setBackgroundColor(Color.rgb(220,220,220));
		seuilEditParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		seuilEditParams.addRule(RelativeLayout.RIGHT_OF, seuilText1.getId());
		seuilEditParams.setMargins(0, 0, 10, 0);
		
		seuilText2 = new TextView(getContext());
		seuilText2.setId(1116);
		seuilText2.setWidth(80);
		seuilText2.setText("V/m");
		// The V/m unit keeps the full size on xlarge screens and drops to 15 dip elsewhere.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			seuilText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tailleText);
		else
			seuilText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tailleText-5);
		
		seuilText2.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		seuilText2.setTextColor(Color.rgb(0x48,0x51,0x56));
		
		seuilText2Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		seuilText2Params.addRule(RelativeLayout.CENTER_VERTICAL);
		seuilText2Params.addRule(RelativeLayout.RIGHT_OF, seuilEdit.getId());
		
		seuil.addView(seuilText1, seuilText1Params);
		seuil.addView(seuilEdit, seuilEditParams);
		seuil.addView(seuilText2, seuilText2Params);
		
		paliers = new RelativeLayout(getContext());
		paliers.setId(1113);
		paliersParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paliersParams.addRule(RelativeLayout.BELOW, seuil.getId());
		
		paliersText = new TextView(getContext());
		paliersText.setId(1117);
		paliersText.setText(getContext().getString(R.string.stepNumber));
		paliersText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tailleText);
		paliersText.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		paliersText.setTextColor(Color.rgb(0x48,0x51,0x56));
		
		paliersTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		paliersTextParams.setMargins(0, 0,10, 0);
		indicateurPalier  = new EditText(getContext());
		// Display only: it is disabled and not focusable, so it cannot be typed into, and
		// onProgressChanged is what writes it.
		indicateurPalier.setEnabled(false);
		indicateurPalier.setFocusable(false);
		indicateurPalier.setInputType(InputType.TYPE_CLASS_NUMBER);
		indicateurPalier.setId(1118);
		// Starts at 4 because the seek bar starts at progress 0, and 0 + 4 = 4 is also what
		// getLegendSteps returns before any move.
		indicateurPalier.setText("4");
		indicateurPalier.setWidth(editWidth);
		indicateurPalier.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		indicateurPalier.setGravity(Gravity.CENTER_HORIZONTAL);
		indicateurPalier.setTextColor(Color.rgb(0x40,0x40,0x40));
		
		indicateurPalier.setBackgroundColor(Color.rgb(220,220,220));
		indicateurPalierParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		indicateurPalierParams.setMargins(0,0,0,10);
		indicateurPalierParams.addRule(RelativeLayout.RIGHT_OF,paliersText.getId());
		
		// Le seekbar va de 0 a 6, soit 4 a 10 paliers
		paliersSeek = new SeekBar(getContext());
		// This view receives the bar's changes; only onProgressChanged acts on them.
		paliersSeek.setOnSeekBarChangeListener(this);
		paliersSeek.setMax(6);
		paliersSeek.setId(1119);
		
		// Seek bar width in pixels: 350 on xlarge screens, 550 elsewhere.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
			paliersSeekParams = new RelativeLayout.LayoutParams(350,LayoutParams.WRAP_CONTENT);
		}
		else{
			paliersSeekParams = new RelativeLayout.LayoutParams(550,LayoutParams.WRAP_CONTENT);
		}
		paliersSeekParams.addRule(RelativeLayout.BELOW, indicateurPalier.getId());
		
		minPalier = new TextView(getContext());
		minPalier.setId(1131);
		minPalier.setText("4");
		minPalier.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tailleText);
		minPalier.setTextColor(Color.rgb(0x48,0x51,0x56));
		
		minPalierParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		minPalierParams.addRule(RelativeLayout.BELOW,paliersSeek.getId());
		// A right margin of 300 or 500 px, which is the bar width of 350 or 550 less 50, pushes
		// the max label (placed right of this one) toward the bar's right end, so "4" and "10" sit
		// under the bar's two ends.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			minPalierParams.setMargins(0, 0, 300, 0);
		else
			minPalierParams.setMargins(0, 0, 500, 0);
		
		maxPalier = new TextView(getContext());
		maxPalier.setId(1132);
		maxPalier.setText("10");
		maxPalier.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tailleText);
		maxPalier.setTextColor(Color.rgb(0x48,0x51,0x56));
		
		maxPalierParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		maxPalierParams.addRule(RelativeLayout.BELOW,paliersSeek.getId());
		
		maxPalierParams.addRule(RelativeLayout.RIGHT_OF,minPalier.getId());
		
		paliers.addView(paliersText,paliersTextParams);
		paliers.addView(indicateurPalier,indicateurPalierParams);
		paliers.addView(paliersSeek,paliersSeekParams);
		paliers.addView(minPalier,minPalierParams);
		paliers.addView(maxPalier,maxPalierParams);
		
		legend.addView(legendText, legendTextParams);
		legend.addView(seuil,seuilParams);
		legend.addView(paliers,paliersParams);
		// Added after periode, so global's children are periode, legend, pro and the spacer, in
		// that order.
		global.addView(legend, legendParams);
	}
	
	public void pro(){
		// The Pro section holds the Pro checkbox row at the top and, below it, a table with one
		// row for each of the other two checkboxes.
		pro = new RelativeLayout(getContext());
		pro.setId(1120);
		pro.setBackgroundColor(Color.rgb(192,192,192));
		proParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		proParams.setMargins(margin,0, margin, margin);
		// Sits below the legend, so legend() must have run first.
		proParams.addRule(RelativeLayout.BELOW, legend.getId());
		
		// Pro 1
		pro_1 = new RelativeLayout(getContext());
		pro_1.setId(1121);
		
		
		pro_1.setPaddingRelative(10, 0, 0, 0);
		
		pro_1Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	
		modePro = new TextView(getContext());
		modePro.setId(1124);
		modePro.setText(getContext().getString(R.string.proMode));
		modePro.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tailleText);
		modePro.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		modePro.setTextColor(Color.rgb(0x48,0x51,0x56));
		
		modeProParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		modeProParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		isPro = new CheckBox(getContext());
		// Only isPro gets this listener; toggling it enables or clears the other two checkboxes
		// through onCheckedChanged.
		isPro.setOnCheckedChangeListener(this);
		isPro.setId(1125);
		
		isPro.setButtonDrawable(R.drawable.checkbox_style);
		
		isPro.setPadding(0, 0, paddingCheckBox, 0);
		
		isProParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		isProParams.addRule(RelativeLayout.RIGHT_OF,modePro.getId());
		
		pro_1.addView(modePro, modeProParams);
		pro_1.addView(isPro, isProParams);
	
		// A TableLayout lines up its rows' cells in columns, so both labels share the first column
		// and both checkboxes share the second.
		table = new TableLayout(getContext());
		tableParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tableParams.addRule(RelativeLayout.BELOW, pro_1.getId());
		
		pro_2 = new TableRow(getContext());
		pro_2.setId(1122);
		
		pro_2.setPaddingRelative(10, 0, 0, 0);
		
		pro_2Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		useGeolocalisation = new TextView(getContext());
		useGeolocalisation.setId(1126);
		useGeolocalisation.setText(getContext().getString(R.string.lblUseLocation));
		useGeolocalisation.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tailleText);
		useGeolocalisation.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		useGeolocalisation.setTextColor(Color.rgb(0x48,0x51,0x56));
		
		useGeolocalisationParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		useGeolocalisationParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		isGeo = new CheckBox(getContext());
		isGeo.setId(1127);
		isGeo.setButtonDrawable(R.drawable.checkbox_style);
		isGeo.setPadding(0, 0, paddingCheckBox, 0);
		isGeo.setGravity(Gravity.CENTER);
		
		
		isGeoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		isGeoParams.addRule(RelativeLayout.RIGHT_OF,useGeolocalisation.getId());
		
		pro_2.addView(useGeolocalisation);
		pro_2.addView(isGeo);
		
		pro_3 = new TableRow(getContext());
		pro_3.setId(1123);
		
		pro_3.setPaddingRelative(10, 0, 0, 0);
		
		pro_3Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		pro_3Params.addRule(RelativeLayout.BELOW,pro_2.getId());
		
		savingData = new TextView(getContext());
		savingData.setId(1128);
		savingData.setText(getContext().getString(R.string.savingData));
		savingData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tailleText);
		savingData.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		savingData.setTextColor(Color.rgb(0x48,0x51,0x56));
		
		savingDataParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		savingDataParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		isSaving = new CheckBox(getContext());
		isSaving.setId(1129);
		
		isSaving.setButtonDrawable(R.drawable.checkbox_style);
		
		isSaving.setPadding(0, 0, paddingCheckBox, 0);
		
		isSavingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		isSavingParams.addRule(RelativeLayout.RIGHT_OF,savingData.getId());
		
		pro_3.addView(savingData);
		pro_3.addView(isSaving);
		
		pro.addView(pro_1, pro_1Params);
		table.addView(pro_2,pro_2Params);
		table.addView(pro_3,pro_3Params);
		pro.addView(table,tableParams);
	
		
		global.addView(pro, proParams);
		
		// Par defaut, les options du mode Pro sont desactivees et decochees
		useGeolocalisation.setEnabled(false);
		isGeo.setEnabled(false);
		savingData.setEnabled(false);
		isSaving.setEnabled(false);
		// These setChecked calls trigger no callback, since isGeo and isSaving have no listener.
		isGeo.setChecked(false);
		isSaving.setChecked(false);
	}
	
	public void periode(){
		// Top section of the panel: it has no BELOW rule, so it sits at the panel's top-left and
		// the other sections stack under it.
		periode = new RelativeLayout(getContext());
		periode.setId(1140);
		periode.setPadding(10, 10, 10, 10);
		periode.setBackgroundColor(Color.rgb(192,192,192));
		periodeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		periodeParams.setMargins(margin, margin, margin, margin);
		
		periodeText1 = new TextView(getContext());
		periodeText1.setId(1141);
		periodeText1.setText(getContext().getString(R.string.timePeriod));
		periodeText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tailleText);
		periodeText1.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		periodeText1.setTextColor(Color.rgb(0x48,0x51,0x56));
		
		periodeText1Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		periodeText1Params.setMargins(0, 0, 10, 0);
		periodeText1Params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		periodeEdit = new EditText(getContext());
		periodeEdit.setId(1142);
		periodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// 102 px wide, 20 px more than the other number fields.
		periodeEdit.setWidth(editWidth + 20);
		// Pre-filled with AccueilActivity.minPeriod, the same lower bound that validation() tests
		// with >=.
		periodeEdit.setText(Integer.valueOf(AccueilActivity.minPeriod).toString());
		periodeEdit.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		periodeEdit.setGravity(Gravity.CENTER_HORIZONTAL);
		periodeEdit.setTextColor(Color.rgb(0x40,0x40,0x40));
		periodeEdit.setBackgroundColor(Color.rgb(220,220,220));
		
		periodeEditParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		periodeEditParams.setMargins(0, 0, 10, 0);
		periodeEditParams.addRule(RelativeLayout.CENTER_VERTICAL);
		periodeEditParams.addRule(RelativeLayout.RIGHT_OF, periodeText1.getId());
		
		periodeText2 = new TextView(getContext());
		periodeText2.setId(1143);
		periodeText2.setText("s");
		periodeText2.setPaddingRelative(10, 0, 0, 0);
		periodeText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tailleText);
		periodeText2.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		periodeText2.setTextColor(Color.rgb(0x48,0x51,0x56));
		
		periodeText2Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		periodeText2Params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		periodeText2Params.addRule(RelativeLayout.RIGHT_OF, periodeEdit.getId());
		
		periode.addView(periodeText1,periodeText1Params);
		periode.addView(periodeEdit,periodeEditParams);
		periode.addView(periodeText2, periodeText2Params);
		
		// Added first to global; legend() reads periode's id, so this method must run before
		// legend().
		global.addView(periode, periodeParams);
		
	}
	
	public void inutile(){
		// An empty layout with no children, placed below pro; it reads pro's id, so pro() must run
		// first.
		inutile = new RelativeLayout(getContext());
		inutileParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		inutileParams.addRule(RelativeLayout.BELOW, pro.getId());
		
		global.addView(inutile, inutileParams);
	}
	
	// Getters
	
	/**
	 * Retourne true si l'utilisateur a choisi d'utiliser la geolocalisation
	 */
	public boolean isGeo(){
		// True only while Pro is checked, because unchecking Pro clears this box and keeps it
		// disabled until Pro is checked again.
		return isGeo.isChecked();
	}
	
	/**
	 * Retourne true si le mode Pro est active
	 */
	public boolean isPro(){
		return isPro.isChecked();
	}
	
	public boolean isRecording(){
		// Follows the same rule as isGeo(): false whenever Pro is unchecked.
		return isSaving.isChecked();
	}
	
	/**
	 * Retourne le nombre de paliers choisi par l'utilisateur
	 */
	public int getLegendSteps(){
		// Progress runs from 0 to 6, so the count runs from 4 to 10; for example, progress 3 gives
		// 7.
		return (paliersSeek.getProgress()+4);
	}
	
	/**
	 * Retourne le seuil max estime de champ mesure
	 */
	public int getSeuil(){
		// An empty field reads as 0, out of range, so validation() shows its message.
		try{
			// Digits beyond int range, such as 9999999999, also throw NumberFormatException and so
			// give 0.
			return Integer.parseInt(seuilEdit.getText().toString());
		}catch(NumberFormatException nfe){return 0;}
	}
	
	/**
	 * Retourne la periode entre 2 mesures
	 */
	public int getPeriode(){
		// An empty field reads as 0, out of range, so validation() shows its message.
		try{
			// Parses the same way as getSeuil: empty or overflowing text gives 0.
			return Integer.parseInt(periodeEdit.getText().toString());
		}catch(NumberFormatException nfe){return 0;}
	}
	
	/**
	 * Runs its body once per instance: whichever of legend or pro is wider sets the width of the
	 * other two sections. For example, legend 600 px and pro 500 px set periode and pro to 600;
	 * with a tie of 500 and 500, only the second branch runs and sets periode and legend to 500.
	 */
	public void sameWidth(){
		if(!sameWidth){
			if(legend.getWidth()>pro.getWidth()){
				periodeParams.width = legend.getWidth();
				periode.setLayoutParams(periodeParams);
				proParams.width = legend.getWidth();
				pro.setLayoutParams(proParams);
			}
			// Reads pro's current width, which the setLayoutParams above does not change until the
			// next layout pass, so after the first branch this test is false and the two branches
			// never both run.
			if(pro.getWidth()>=legend.getWidth()){
				periodeParams.width = pro.getWidth();
				periode.setLayoutParams(periodeParams);
				legendParams.width = pro.getWidth();
				legend.setLayoutParams(legendParams);
			}
			
			// Without the flag the work would repeat, since each setLayoutParams requests a new
			// layout and draw, which calls onDraw and so this method again.
			sameWidth = true;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		
		// Runs after layout, when getWidth returns measured sizes; before layout they would all be
		// 0.
		sameWidth();
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reads isPro rather than the isChecked argument; the two agree, since only isPro has this
		// listener.
		if(isPro.isChecked()){
			useGeolocalisation.setEnabled(true);
			isGeo.setEnabled(true);
			savingData.setEnabled(true);
			isSaving.setEnabled(true);
			
		}
		else{
			useGeolocalisation.setEnabled(false);
			isGeo.setEnabled(false);
			savingData.setEnabled(false);
			isSaving.setEnabled(false);
			// Unchecking Pro also clears the two options, so isGeo() and isRecording() return
			// false while Pro is off.
			isGeo.setChecked(false);
			isSaving.setChecked(false);
		}
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// indicateurPalier starts at "4", the count for progress 0, and follows the bar from here.
		indicateurPalier.setText(Integer.valueOf(progress+4).toString());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	public boolean validation(){
		boolean valid = true;
		// The period is checked first and the maximum only if the period passes, so at most one
		// Toast appears and a bad maximum goes unreported until the period is fixed; both bounds
		// are inclusive.
		if(!(getPeriode()>=AccueilActivity.minPeriod && getPeriode()<=AccueilActivity.maxPeriod)){
			// The resource string is a format pattern that receives the minimum and maximum as its
			// two arguments.
			String erreur = String.format(getContext().getString(R.string.wrongperiod),AccueilActivity.minPeriod,AccueilActivity.maxPeriod);
			Toast.makeText(getContext(), erreur, Toast.LENGTH_SHORT).show();
			valid =  false;
		}
		else if(!(getSeuil()>=AccueilActivity.minSeuil && getSeuil()<=AccueilActivity.maxSeuil)){
			String erreur = String.format(getContext().getString(R.string.wrongseuil),AccueilActivity.minSeuil,AccueilActivity.maxSeuil);
			Toast.makeText(getContext(), erreur, Toast.LENGTH_SHORT).show();
			valid =  false;
		}
		return valid;
	}

	
	
}
