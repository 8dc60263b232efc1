/*
 * Holds one measured data point: a type label, a map position, a numeric value, a color, a
 * timestamp and an id. It can be passed between Android components as a Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. The four-argument
 * constructor stamps the current time, and the id stays 0 until setId is called.
 */
package com.bralanix.emespy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class Donnee implements Parcelable {

    private static final long serialVersionUID = 1L;
    private String typeDonnee;

    private LatLng position;

    private double valeur;

    private EmeSpyColor color;

    private Date d;

    private int id;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public EmeSpyColor getColor() {
        return color;
    }

    public void setColor(EmeSpyColor color) {
        this.color = color;
    }

    /**
     * Android looks up this static CREATOR to rebuild a Donnee from a Parcel and to allocate typed
     * arrays of it.
     */
    public static final Creator<Donnee> CREATOR = new Creator<Donnee>() {
        public Donnee createFromParcel(Parcel in) {
            return new Donnee(in);
        }

        public Donnee[] newArray(int size) {
            return new Donnee[size];
        }
    };

    /**
     * Leaves the date null, so setDate must be called before writeToParcel.
     */
    public Donnee() {
    }

    public Donnee(String typeDonnee, LatLng position, double valeur,EmeSpyColor color) {
        this.typeDonnee = typeDonnee;
        this.position = position;
        this.valeur = valeur;
        this.color = color;
        d = new Date();
    }

    /**
     * Reads string, LatLng, double, color, long, int; changing this order without changing
     * writeToParcel would misalign every later field.
     */
    public Donnee(Parcel in) {
        typeDonnee = in.readString();
        position = in.readParcelable(LatLng.class.getClassLoader());
        valeur = in.readDouble();
        color = in.readParcelable(EmeSpyColor.class.getClassLoader());
        // The timestamp travels as epoch milliseconds and is rebuilt into a new Date here.
        d = new Date(in.readLong());
        id = in.readInt();
    }

    public String getTypeDonnee() {
        return typeDonnee;
    }

    public void setTypeDonnee(String typeDonnee) {
        this.typeDonnee = typeDonnee;
    }

    public void setDate(Date d){
        this.d = d;
    }

    public Date getDate(){
        return d;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public double getValeur() {
        return valeur;
    }

    public void setValeur(double valeur) {
        this.valeur = valeur;
    }

    /**
     * Prints the value inside tag-like markers, e.g. type "X" at 1.0, 2.0 with 3.0 gives
     * "<X>\tLat:1.0\n\tLong:2.0\n\tval=3.0\n</X>".
     */
    public String toString() {
        return "<"+typeDonnee+">"+"\tLat:" + position.latitude + "\n" + "\tLong:" + position.longitude + "\n" + "\tval=" + valeur
                +   "\n</"+typeDonnee+">";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(typeDonnee);
        dest.writeParcelable(position, PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeDouble(valeur);
        dest.writeParcelable(color,PARCELABLE_WRITE_RETURN_VALUE);
        // Needs a non-null date; an instance made with the no-argument constructor must have had
        // setDate called first.
        dest.writeLong(d.getTime());
        dest.writeInt(id);
    }
}
