/*
 * Holds readings of one type keyed by map position, at most one per position, and passes them
 * between Android components as a Parcel. addData checks type and position and numbers entries in
 * insertion order, get finds an entry by that number, and getSortedData returns all entries oldest
 * first.
 */
package com.bralanix.emespy;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import exceptions.DataException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DataBank implements Parcelable{	
	private static final long serialVersionUID = 1L;

	private Hashtable<LatLng, Donnee> donnees;
	
	public static final Parcelable.Creator<DataBank> CREATOR
    = new Parcelable.Creator<DataBank>() {
	    public DataBank createFromParcel(Parcel in) {
	        return new DataBank(in);
	    }
	
	    public DataBank[] newArray(int size) {
	        return new DataBank[size];
	    }
	};
	
	/**
	 * Scratch lists rebuilt on each getSortedData call.
	 */
	private ArrayList<Donnee> init = null, retour = null;
	
	private String typeData;
	
	private Context context;
	
	public DataBank(Context context){
		this.context = context;
		donnees= new Hashtable<LatLng, Donnee>();
	}
	
	/**
	 * Reads fields in the order writeToParcel writes them; context is not restored and stays null.
	 */
	public DataBank(Parcel in)
	{
		typeData = in.readString();
		donnees = new Hashtable<LatLng,Donnee>();
		in.readMap(donnees, Donnee.class.getClassLoader());
	}

	public DataBank(Context context, String typeData){
		this(context);
		this.typeData = typeData;
	}
	
	/**
	 * typeData must be set first: compareTo with a null typeData throws NullPointerException.
	 */
	public void addData(Donnee donnee) throws DataException{
		if(donnee.getTypeDonnee().compareTo(typeData) != 0) throw new DataException(DataException.typeErreur.TYPE, context);
		if(donnees.containsKey(donnee.getPosition())) throw new DataException(DataException.typeErreur.POSITION, context);
		// The id is the count before insertion, so entries get 0, 1, 2 in turn; after clear,
		// numbering restarts at 0.
		donnee.setId(this.size());
		donnees.put(donnee.getPosition(), donnee);
	}
	
	public void setTypedata(String typeData){
		this.typeData = typeData;
	}
	
	public String getTypeData(){
		return typeData;
	}
	
	public void clear(){
		donnees.clear();
	}
	
	// Selection sort by date, oldest first
	public ArrayList<Donnee> getSortedData(){
		init = new ArrayList<Donnee>();retour = new ArrayList<Donnee>();
		Enumeration<LatLng> e;
		Donnee step=null;
		e = donnees.keys();
		while (e.hasMoreElements()) {
			init.add(donnees.get(e.nextElement()));
		}
		while(init.size()!=0){
			// Strict < keeps the first of equal dates in table order; each pass moves one minimum,
			// so n entries take about n²/2 comparisons.
			for(Donnee don : init){
				if (step==null) step = don;
				else if (don.getDate().getTime() < step.getDate().getTime()) step = don; 
			}
			retour.add(step);
			init.remove(step);
			step = null;
		}
		init = null;
		System.gc();
		return retour;
	}
	
	/**
	 * Returns the live table, so entries added through it skip addData's type and position checks.
	 */
	public Hashtable<LatLng, Donnee> getData(){
		return donnees;
	}
	
	/**
	 * Linear scan for the entry whose id matches; a negative index or an absent id gives null.
	 */
	public Donnee get(int index){
		Enumeration<Donnee> e;
		Donnee don;
		if (index < donnees.size()){
			e = donnees.elements();
			while(e.hasMoreElements()){
				don = e.nextElement();
				if(don.getId() == index) return don;
			}
			return null;
		}else return null;
	}
	
	public int size(){
		return donnees.size();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(typeData);
		dest.writeMap(donnees);
		
	}
}
