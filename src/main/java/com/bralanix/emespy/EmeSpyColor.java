package com.bralanix.emespy;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Colour of a field level. The scale runs from green through yellow to red over the legend steps
 * below the threshold; a level at or above the threshold gets purple.
 */
public class EmeSpyColor implements Parcelable {

	/**
	 * Parcelable creator for EmeSpyColor. Building the instance from the parcel is left to
	 * EmeSpyColor.createInstance.
	 */
	public static final Parcelable.Creator<EmeSpyColor> CREATOR = new Parcelable.Creator<EmeSpyColor>() {
		@Override
		public EmeSpyColor createFromParcel(Parcel in) {
			return EmeSpyColor.createInstance(in);
		}

		@Override
		public EmeSpyColor[] newArray(int i) {
			return new EmeSpyColor[i];
		}
	};

	/** Colour of the first step, the one of a null level. */
	public static final EmeSpyColor Color1 = new EmeSpyColor(0, 255, 0);

	private int r, g, b;

	public EmeSpyColor(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	static EmeSpyColor createInstance(Parcel in) {
		return new EmeSpyColor(in.readInt(), in.readInt(), in.readInt());
	}

	public int[] getRGBValue() {
		return new int[] { r, g, b };
	}

	public int toInt() {
		return Color.rgb(r, g, b);
	}

	/** KML writes colours as aabbggrr. */
	public String getKMLValue() {
		return String.format("ff%02x%02x%02x", b, g, r);
	}

	/**
	 * One colour per step of seuil/paliers from 0, and one more at or above seuil. For example,
	 * with seuil 6 and 4 steps, 0 to 1.5 is green, 4.5 to 6 red and 6 or more purple.
	 */
	public static EmeSpyColor getColorFromValue(double value, double seuil, double paliers) {
		int step = (int) Math.floor(value / seuil * paliers + 1e-9);
		if (step >= paliers)
			return new EmeSpyColor(128, 0, 128);
		double t = paliers > 1 ? Math.max(step, 0) / (paliers - 1) : 0;
		return new EmeSpyColor((int) (255 * Math.min(1, 2 * t)), (int) (255 * Math.min(1, 2 * (1 - t))), 0);
	}

	/** Reads back a KML colour (aabbggrr). */
	public static EmeSpyColor getColorFromValue(String kml) {
		long abgr = Long.parseLong(kml.trim(), 16);
		return new EmeSpyColor((int) (abgr & 0xff), (int) (abgr >> 8 & 0xff), (int) (abgr >> 16 & 0xff));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(r);
		dest.writeInt(g);
		dest.writeInt(b);
	}
}
