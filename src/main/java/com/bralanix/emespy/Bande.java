/*
 * Holds one measured band: a name, a field value kept between a per-band minimum and maximum, and
 * the views that show it. The constructors derive the limits from the name. Names containing
 * "Taux" become percentages from 0 to 100, a few named bands get a 0.01 minimum and all others
 * 0.005, with a default maximum of 6. drawBande adds the name, value, unit, progress bar and bound
 * labels to a given layout and keeps the bar and value text. miseAJour later refreshes those two
 * from valeur, so drawBande must run before it.
 */
package com.bralanix.emespy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class Bande {

	/**
	 * Lower bound used by the setValeur clamp and the "Min" label; miseAJour also shows an empty
	 * bar when the value equals it.
	 */
	private double champMinimum;
	private double CHAMP_MIN = 0.005;
	private double CHAMP_MIN_10 = 0.01;
	private double CHAMP_MIN_20 = 0.02;
	private double CHAMP_MIN_50 = 0.05;
	private double champMaximum;
	/**
	 * Instance field, not shared: the name rules raise it to 100 for rate bands, and champMaximum
	 * copies it.
	 */
	private double CHAMP_MAX = 6;
	private String nom;
	private double valeur;
	/**
	 * Both are created by drawBande and stay null until it runs, so miseAJour fails if called
	 * first.
	 */
	private ProgressBar pb;
	private TextView tv2;
	private boolean selected = false;

	// Constructeurs

	public Bande() {

		nom = new String();
		valeur = 0;
		champMaximum = CHAMP_MAX;
		champMinimum = CHAMP_MIN;		
	}

	public Bande(String nomBrut) {

		// Tabs are stripped before the equality tests below, so "FM\t" becomes "FM" and gets the
		// 0.01 minimum.
		nom = new String(nomBrut).replace("\t", "");
		valeur = 0;
		champMaximum = CHAMP_MAX;

		// Personnalisation des minima selon la bande
		if(nom.startsWith("TETRA") || nom.equals("TV4_5") || nom.equals("TV3") || nom.equals("WIFI 5G") || nom.equals("FM"))
		{
			champMinimum = CHAMP_MIN_10;

		}
		else
		{
			champMinimum = CHAMP_MIN;
		}

		// Checked after the name rules so a rate band always ends at 0 to 100, even when its name
		// also starts with "TETRA".
		if(nom.contains("Taux"))
		{
			champMinimum = 0;
			CHAMP_MAX = 100;
			champMaximum = CHAMP_MAX;
		}

	}

	public Bande(String nomBrut, int champ) {

		// The given maximum replaces the one set by the name rules, except for rate bands, which
		// keep 100 %; the minimum from those rules is kept.
		this(nomBrut);
		if(!nom.contains("Taux"))
			this.setChampMaximum(champ);
	}
	// Getters

	public double getChampMinimum() {
		return champMinimum;
	}

	public double getChampMaximum() {
		return champMaximum;
	}

	public String getNom() {
		return nom;
	}

	public boolean isSelected() {
		return selected;
	}

	// Setters

	public void setNom(String nom) {
		// Only the name changes: the limits chosen by the constructor stay as they were.
		this.nom = nom.replace("\t", "");
	}

	public double getValeur() {
		return valeur;
	}

	public void setValeur(double valeur) {
		// Readings are clamped into the band's range, e.g. with 0.005 to 6, 0.001 is stored as
		// 0.005 and 7.2 as 6.
		if (valeur < champMinimum)
			this.valeur = champMinimum;
		else if (valeur > champMaximum)
			this.valeur = champMaximum;
		else
			this.valeur = valeur;
	}

	/**
	 * The value already stored is not re-clamped against the new maximum.
	 */
	public void setChampMaximum(int champMaximum) {
		this.champMaximum = champMaximum;
	}

	// Méthodes

	public void drawBande(LinearLayout ln, Context context) {

		LinearLayout bandeLayout = new LinearLayout(context);		
		bandeLayout.setOrientation(LinearLayout.VERTICAL);
		bandeLayout.setPadding(0, 5, 0, 5);
		LinearLayout sousLn1 = new LinearLayout(context);
		LinearLayout sousLn2 = new LinearLayout(context);
		LinearLayout sousLn3 = new LinearLayout(context);

		// LIGNE 1

		sousLn1.setOrientation(LinearLayout.HORIZONTAL);
		sousLn1.setPadding(0, 5, 0, 5);
		TextView tv1 = new TextView(context);
		tv2 = new TextView(context);
		TextView tv3 = new TextView(context);
		tv1.setGravity(Gravity.LEFT);
		tv1.setPadding(10, 0, 0, 0);
		tv1.setText(nom);
		tv1.setTextColor(Color.BLACK);
		tv1.setTextSize(14);
		tv1.setTypeface(Typeface.DEFAULT_BOLD);
		sousLn1.addView(tv1,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 90f));

		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		NumberFormat F2 = new DecimalFormat("#0.000",dfs);
		tv2.setPadding(0, 2, 0, 0);
		// Three decimals with the default locale's symbols, e.g. 0.5 shows as "0.500" or "0,500"
		// depending on the locale.
		tv2.setText(F2.format(valeur));
		tv2.setTextColor(Color.BLACK);
		tv2.setTypeface(Typeface.DEFAULT_BOLD);
		tv2.setGravity(Gravity.RIGHT);
		sousLn1.addView(tv2,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 5f));
		tv3.setEllipsize(TextUtils.TruncateAt.END);
		
			if(nom.contains("Taux"))
				tv3.setText("%");
			else		
				tv3.setText("V/m");

		tv3.setPadding(0, 2, 10, 0);
		tv3.setTextColor(Color.BLACK);
		tv3.setGravity(Gravity.RIGHT);
		sousLn1.addView(tv3, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 5f));

		// LIGNE 2

		sousLn2.setOrientation(LinearLayout.HORIZONTAL);
		sousLn2.setPadding(0, 5, 4, 5);
		sousLn2.setGravity(Gravity.CENTER);
		sousLn2.setBackgroundResource(R.drawable.fondbarre);

		pb = new ProgressBar(context, null, R.style.CustomProgressBar);

		//On récupère un drawable 
		Drawable drawable = context.getResources().getDrawable(R.drawable.custom_progress_bar_horizontal);

		pb.setPadding(15, 0, 15, 0);
		pb.setIndeterminate(false);
		pb.setVisibility(View.VISIBLE);
		pb.setProgressDrawable(drawable);
		// ProgressBar works in integers, so bounds and value are scaled by 1000: a maximum of 6
		// gives 6000 and 0.123 V/m gives 123.
		pb.setMax((int) (this.getChampMaximum()*1000));
		// Valeurs en millièmes pour la précision de la barre
		pb.setProgress((int) (valeur*1000));
		sousLn2.addView(pb,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 13));

		// LIGNE 3

		sousLn3.setOrientation(LinearLayout.HORIZONTAL);
		sousLn3.setPadding(0, 5, 0, 5);
		TextView tv4 = new TextView(context);
		TextView tv5 = new TextView(context);
		tv4.setPadding(10, 0, 0, 0);
		// The minimum prints as a double ("Min : 0.005 V/m"), while the maximum below is cast to
		// int, so 6.0 prints as "Max : 6".
		tv4.setText("Min : " + this.getChampMinimum() + " V/m");
		tv4.setTextSize(7);
		tv4.setGravity(Gravity.LEFT);
		// Pas de bornes en V/m pour le taux
		if(!nom.contains("Taux"))
			sousLn3.addView(tv4,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1f));

		tv5.setPadding(0, 0, 10, 0);
		tv5.setText("Max : " + (int) this.getChampMaximum() + " V/m");
		tv5.setTextSize(7);
		tv5.setGravity(Gravity.RIGHT);
		// Pas de bornes en V/m pour le taux
		if(!nom.contains("Taux"))
			sousLn3.addView(tv5,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1f));


		bandeLayout.addView(sousLn1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		bandeLayout.addView(sousLn2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		bandeLayout.addView(sousLn3, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// A 2-pixel gray line is added under each band to separate it from the next one.
		View v = new View(context);
		v.setBackgroundColor(Color.GRAY);

		ln.addView(bandeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ln.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2));
	}

	/**
	 * Pushes the current valeur to the bar and value text created by drawBande, with the same
	 * thousandths scale as drawBande.
	 */
	public void miseAJour() {

		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		NumberFormat F2 = new DecimalFormat("#0.000",dfs);

		// Valeur au minimum : barre vide
		if(valeur==this.champMinimum)
			pb.setProgress(0);
		else
			pb.setProgress((int)(valeur*1000));

		// Rate bands show the raw double (42.5 as "42.5"), and the other bands show three
		// decimals.
		if(!nom.contains("Taux"))
		{
			tv2.setText(F2.format(valeur));
		}
		else
			tv2.setText(Double.toString(valeur));

	}
	public void setSelected(boolean b) {
		selected = b;
	}
}
