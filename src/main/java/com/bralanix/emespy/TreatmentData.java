package com.bralanix.emespy;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.google.android.gms.maps.model.LatLng;

import inout.KMLFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class TreatmentData 
{
	// -----------------------------------
	//  ATTRIBUES	
	// -----------------------------------
	private Context context;
	/**
	 * Refreshed on every save, so the KML descriptions show the time of the latest saveDataOnPhone
	 * call.
	 */
	Date date = new Date();
	File directory = null;
	private File file;
	/**
	 * Upper bound in bytes (10,000,000) for the storage limit used by overloadMemory.
	 */
	private static final int sizeStockageDirectory = 10000000;
    
	/** Définit si le processus doit lire le GPS avec infos geolocalisées*/
	private boolean GEOLOCALISATION = false;
	/**
	 * Segment counter. It increases on every geolocated save, even when no segment is written.
	 */
	private int point = 0;
	
	/** Attributs pour GPS */
	private LatLng lastPosition;
	/**
	 * Stays true until a second position arrives, so only the first written segment gets the
	 * Document header.
	 */
	private boolean start = true; // si la suite d'un trajet
	
	/**
	 * A total below this value is returned as 0 by CalculTotal.
	 */
	private double CHAMP_MIN_TOTAL = 0.005;
	
	/** Totalisation des champs*/
	private Bande[] bandes;
	private Bande total = new Bande ("Total");

	private String description;
	
	private BufferedWriter bw = null;
	private BufferedWriter bwkml = null;
	private KMLFile kmlFile = null;
	
	/** booleen pour savoir si un stockage externe est présent, si oui il est true*/
	static boolean stockageExiste = false;
	
	/** Nombre de paliers */
	private int paliers = 0;

	// -----------------------------------
	//   CONSTRUCTEURS
	// -----------------------------------
	
	/**
	 * Constructeur traitement des data, gère l'enregistrement dans un dossier GEOLOCALISATION et simultanément dans un fichier KML
	 * @param context
	 * @param GEOLOCALISATION
	 */
	public TreatmentData(Context context, boolean GEOLOCALISATION)
	{
		super();
		this.context = context;
		this.GEOLOCALISATION = GEOLOCALISATION;
		directory = new File (Environment.getExternalStorageDirectory() +"/" + context.getString(R.string.directory) + "/");
	}

	
	// -----------------------------------
	//   METHODES
	// -----------------------------------
	
	/**
	 * Retourne le fichier en cours d'écriture (pas le fichier kml)
	 * @return
	 */
	public File getFile(){
		return file;
	}

	/**
	 * Definir le fichier à écrire et établir les noms des colonnes
	 * @param file
	 * @param tab de bande
	 * @param device
	 * @param fullList
	 * @param tabEnv
	 * @param wrongDevice
	 */
	public void setFile(File file, Bande[] tab, String device, String[] fullList, boolean[] tabEnv, boolean wrongDevice) {
		
		// The file is kept only when storage is present; saveDataOnPhone appends to this field.
		if(stockageExiste)
		{
			this.file = file;
		}
		// The bands are taken in every case; the header goes only into a new file, so an existing
		// file keeps its header.
		this.bandes = tab;
		if(!wrongDevice && !file.exists()){

			try {
				String data = new String();
				for (String bande : fullList)
				{
					// Tabs are stripped and every name ends with a comma, e.g. {"GSM\t","UMTS"}
					// gives "GSM,UMTS,".
					data = data + bande.replace("\t", "") +",";
				}

				bw = new BufferedWriter(new FileWriter(file, true));
				bw.write(device+"\n");
				bw.write("JJ/MM/AAAA,HH:mm:ss,batterie,"+data+"+200,0,latitude,longitude\n");
				bw.flush();
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isStockageExiste(){
		return stockageExiste;
	}
	/**
	 * Enregistre les données reçues, à partir de la valeur mesurée de chaque bandes : 
	 * - Ajoute sur une nouvelle ligne dans le fichier les données reçues
	 * (La date actuelle, l'heure, les valeurs reçues, la position GPS)
	 * - Indique dans le fichier KML la valeur de champ et la localisation associées pour chaque bande et pour le champ total	 
	 * 
	 * @param geoloc écriture dans les fichiers KML
	 * @param bande
	 * @param data les valeurs à écrire
	 * @param coord la localisation
	 * @param seuil
	 * @param paliers
	 * @param wrongDevice
	 */
	public void saveDataOnPhone(boolean geoloc, Bande[] bande, String data, LatLng coord, int seuil, int paliers, boolean wrongDevice ) 
	{
		// Nothing is written until externalMemoryAvailable has found mounted storage.
		if(!wrongDevice && stockageExiste){
			date = new Date();
			
			// Fields are padded to two digits, e.g. day 5 becomes "05".
			String jour = ((date.getDate()<10) ? "0" : "") + date.getDate();
			String mois = ((date.getMonth()+1<10) ? "0" : "") + (date.getMonth()+1);
			// Only the last two digits of the year are kept, e.g. 2024 gives "24".
			String annee = String.valueOf((date.getYear()+ 1900)).substring(2);
			String heure = ((date.getHours()<10) ? "0" : "") + date.getHours();
			String minute = ((date.getMinutes()<10) ? "0" : "") + date.getMinutes();
			String seconde = ((date.getSeconds()<10) ? "0" : "") + date.getSeconds();
			
			// JJ/MM/AA,HH:mm:ss,data+200,0,lat,long
			try {
				bw = new BufferedWriter(new FileWriter(file, true));
				// Without GEOLOCALISATION the position columns are written as 0,0 and coord is not
				// read.
				bw.write(jour+"/"+mois+"/"+annee+","+heure+":"+minute+":"+seconde+","+data+"+200,0"+(GEOLOCALISATION?(","+coord.latitude+","+coord.longitude):",0,0")+"\n");
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// gestion du KML
			if (geoloc)
			{		
				this.paliers = paliers;
				// The segments read values from the field bandes, which is replaced with this
				// array only at the end of the block.
				for(int i=0; i<bande.length; i++){ //On insere chaque bande ainsi que le champ total
					writeOnBande(i, bande[i], point, coord );	
				}
				total.setChampMaximum(seuil);
				// CalculTotal also reads the field bandes, not the array passed in here.
				total.setValeur(CalculTotal());
				writeOnTotal(total, point, coord, seuil);
				point++;
				
				// start is cleared on the call after the first position is stored, which is the
				// first call that can write a segment.
				if (lastPosition != null && start )
				{
					start = false;
				}
				lastPosition = coord;
				this.bandes= bande;
			}
		}		
	}

	/**
	 * Vérifie si la taille du stockage externe est disponible et compare à la taille du dossier contenant les fichiers de l'appli
	 * Si il y a trop d'espace utilisé on efface le fichier le plus ancien
	 */
	public void overloadMemory()
	{
		// Nothing is checked or deleted until externalMemoryAvailable has found mounted storage.
		if(stockageExiste){
			File dataDirectory = new File( Environment.getExternalStorageDirectory()+"/"+context.getString(R.string.directory)+"/");
			File[] dataFile = dataDirectory.listFiles();

			int size = 0;

			// le dernier fichier de la liste n'est pas compté
			for(int i=0; i<dataDirectory.listFiles().length -1 ; i++)
			{	
				size = size + (int) dataFile[i].length();	
			}
			long espaceLibre = this.getAvailableExternalMemorySize();
			long usedSize;
			usedSize = size;
			// The limit is the smaller of free space and 10,000,000 bytes, e.g. 12 MB free gives
			// 10 MB and 3 MB free gives 3 MB.
			if(espaceLibre>sizeStockageDirectory)
			{
				espaceLibre = sizeStockageDirectory;
			}
			if(usedSize>espaceLibre)
			{
				// Removes a single file per call, even if usage stays above the limit.
				deleteOldFile();
			}
		}
	}

	public long getAvailableExternalMemorySize() 
	{
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// The multiplication is done in long, e.g. 1000 blocks × 4096 bytes = 4,096,000.
		return availableBlocks*blockSize;
	}
	public boolean externalMemoryAvailable() { 

		// Sets the static flag shared by every instance and creates the data directory when
		// storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
			stockageExiste = true;
			if(!directory.exists())
				directory.mkdir();
			return stockageExiste;
		} 
		else {
			stockageExiste = false;
			return stockageExiste;
		} 
	}

	public void deleteOldFile()
	{
		File dataDirectory = new File( Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getString(R.string.directory));
		File[] allFiles=dataDirectory.listFiles();
		String[] allNamesFiles = new String[allFiles.length];
		Date[] dates = new Date[allFiles.length];
		for(int i=0; i<allFiles.length; i++)
		{
			allNamesFiles[i]=allFiles[i].getName();
			int jour = 31;
			int mois = 12;
			int annee = 9999;
			int heure = 0;
			int minute = 0;
			int seconde = 0;
			// Names that are too short or lack "txt" keep the default fields above, a date after
			// any recording, so they go last.
			if(allNamesFiles[i].length() >= 19 && allNamesFiles[i].contains("txt"))
			{
				try{
					// Fixed positions after an 11-character device name and "_": day 12–13, month
					// 15–16, year 18–21, hour 23–24, minute 26–27, second 29–30. A field that fails
					// to parse keeps its default.
					jour = Integer.parseInt(allNamesFiles[i].substring(12, 14));
				}catch(NumberFormatException nfe){}
				try{
					mois = Integer.parseInt(allNamesFiles[i].substring(15, 17));
				}catch(NumberFormatException nfe){}
				try{
					annee = Integer.parseInt(allNamesFiles[i].substring(18, 22));
				}catch(NumberFormatException nfe){}
				try{
					heure = Integer.parseInt(allNamesFiles[i].substring(23, 25));
				}catch(NumberFormatException nfe){}
				try{
					minute = Integer.parseInt(allNamesFiles[i].substring(26, 28));
				}catch(NumberFormatException nfe){}
				try{
					seconde = Integer.parseInt(allNamesFiles[i].substring(29, 31));
				}catch(NumberFormatException nfe){}
			}
			Date fileDate = new Date(annee, mois, jour, heure, minute, seconde);
			dates[i]=fileDate;
		}
		int index = 0;
		Date dateLaPlusAncienne = dates[0];
		for(int i=1;i<dates.length;i++)
		{
			// Strictly earlier only, so on a tie the first file in the listing is the one deleted.
			if(dates[i].before(dateLaPlusAncienne))
			{
				dateLaPlusAncienne = dates[i];
				index = i;
			}
		}
		File fileVieux = new File (Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getString(R.string.directory)+"/"+allNamesFiles[index]);
		fileVieux.delete();
	}

	/**
	 * Retourne le contexte 
	 * @return
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Fonction principale de traitement des valeurs, le fichier kml et son écriture se font via cette méthode
	 * Cette fonction écrit dynamiquement le fichier KML avec les données GPS et les valeurs des champs pour chaque bandes
	 * 
	 * 
	 * @param index
	 * @param bande
	 * @param point
	 * @param position
	 */
	private void writeOnBande(int index, Bande bande, int point, LatLng position) {
		// A segment needs a previous point. No previous position, or a 0 on either axis, means
		// nothing is written.
		if ( lastPosition != null && (lastPosition.latitude != 0 && lastPosition.longitude != 0)) // Il y a deux point par ligne du KMLfile
		{
			// One KML file per band, named after the band with tabs removed.
			String cle = bande.getNom().replace("\t", "");
			String texte = new String(Environment.getExternalStorageDirectory()+"/"+context.getString(R.string.directory)+"/"+cle);
			kmlFile = new KMLFile(getContext(), texte);	
			try
			{
				bwkml = new BufferedWriter(new FileWriter(kmlFile, true));
				if (start)
				{
					// On créer le doc.								
					bwkml.write("<Document>\n");
			
					bwkml.write("<name>\n"+cle+"\n</name>\n");
					// On ajoute une légende
					bwkml.write("<ScreenOverlay>\n<name>legende</name>\n<visibility>0</visibility>\n<Icon>\n<href>files/legend"+cle+".png</href>\n</Icon>\n<overlayXY x=\"0\" y=\"1\" xunits=\"fraction\" yunits=\"fraction\"/>\n<screenXY x=\"0.01\" y=\"0.99\" xunits=\"fraction\" yunits=\"fraction\"/>\n<rotationXY x=\"0\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/>\n<size x=\"0\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/>\n<color>ccffffff</color>\n</ScreenOverlay>\n");
				}
				
				//Placemark la bande data
				bwkml.write("<Placemark>\n");	
				// Band segments are hidden by default. Total segments are visible.
				bwkml.write("<visibility>0</visibility>\n");
				
				bwkml.write("<name>Segment "+point+"</name>\n");
				bwkml.write("<description>\ntype de bande : "+cle+"\nNiveau de champ :"+String.format("%.3f", bandes[index].getValeur())+" V/m\n"+date.toGMTString()+"</description>\n");

				bwkml.write("<Style>\n");
				bwkml.write("<LineStyle>\n");
				bwkml.write("<width>\n3.5</width>\n");
				bwkml.write("<color>\n");
				// The color depends on the value, the band maximum truncated to int (6.5 gives 6)
				// and the number of paliers.
				bwkml.write(EmeSpyColor.getColorFromValue(bandes[index].getValeur(), (int) bandes[index].getChampMaximum(), paliers).getKMLValue());		// selon le niveau
				bwkml.write("</color>\n");
				bwkml.write("</LineStyle>\n");
				bwkml.write("</Style>\n");
				
				bwkml.write("<LineString>\n");
				bwkml.write("<coordinates>\n");
				// KML order is longitude, latitude, altitude, from the previous point to the new
				// one.
				bwkml.write(Double.toString(lastPosition.longitude)+","+Double.toString(lastPosition.latitude)+",0\n"+Double.toString(position.longitude)+","+Double.toString(position.latitude)+",0");
				bwkml.write("</coordinates>\n");
				bwkml.write("</LineString>\n");
				bwkml.write("</Placemark>\n");	
				bwkml.flush();
				bwkml.close();
			}
			catch(IOException ex){
				ex.printStackTrace();
			}	
			System.gc();
		}
	}
	private void writeOnTotal(Bande total, int point, LatLng position, int seuil) {
		if ( lastPosition != null && (lastPosition.latitude != 0 && lastPosition.longitude != 0) ) // Il y a deux point par ligne du KMLfile
		{
			String texte = new String(Environment.getExternalStorageDirectory()+"/"+context.getString(R.string.directory)+"/"+total.getNom());
			kmlFile = new KMLFile(getContext(), texte);	
			try
			{
				bwkml = new BufferedWriter(new FileWriter(kmlFile, true));
				if (start)
				{

					bwkml.write("<Document>\n");
			
					bwkml.write("<name>\nTotal\n</name>\n");
					bwkml.write("<ScreenOverlay>\n<name>legende</name>\n<Icon>\n<href>files/legendTotal.png</href>\n</Icon>\n<overlayXY x=\"0\" y=\"1\" xunits=\"fraction\" yunits=\"fraction\"/>\n<screenXY x=\"0.01\" y=\"0.99\" xunits=\"fraction\" yunits=\"fraction\"/>\n<rotationXY x=\"0\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/>\n<size x=\"0\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/>\n<color>ccffffff</color>\n</ScreenOverlay>\n");
				}	

				bwkml.write("<Placemark>\n");
				bwkml.write("<visibility>1</visibility>\n");
				
				bwkml.write("<name>Segment "+point+"</name>\n");
				// The HTML table is wrapped in CDATA so its tags are not read as KML elements.
				bwkml.write("<description>\n"+getDescription(total)+"</description>\n");
				
				bwkml.write("<Style>\n");
				bwkml.write("<LineStyle>\n");
				bwkml.write("<width>\n3.5</width>\n");
				bwkml.write("<color>\n");
				bwkml.write(EmeSpyColor.getColorFromValue(total.getValeur(), seuil, paliers).getKMLValue());		// selon le niveau
				bwkml.write("</color>\n");
				bwkml.write("</LineStyle>\n");
				bwkml.write("</Style>\n");
				
				bwkml.write("<LineString>\n");
				bwkml.write("<coordinates>\n");
				bwkml.write(Double.toString(lastPosition.longitude)+","+Double.toString(lastPosition.latitude)+",0\n"+Double.toString(position.longitude)+","+Double.toString(position.latitude)+",0");
				bwkml.write("</coordinates>\n");
				bwkml.write("</LineString>\n");
				bwkml.write("</Placemark>\n");	
				bwkml.flush();
				bwkml.close();
			}
			catch(IOException ex){
				ex.printStackTrace();
			}	
			System.gc();
		}
	}
	
	/**
	 * Clôturation des fichiers KML pour chaque bande
	 * @return le nom de toutes les bandes, pour accéder depuis le dossier spécifié
	 */
	public String[] closeBandes(){
		
		for(Bande bande : bandes){
			closeBande(bande);
		}
		// The total file is closed as well, with the same "</Document>" line.
		closeBande(total);
		
		// The array holds "Total" first, then each band name without tabs, matching the KML file
		// names.
		String[] bandenames = new String[bandes.length+1];
		bandenames[0]=new String("Total");
		for(int i=0;i<bandes.length;i++)
		{
			bandenames[i+1]=new String(bandes[i].getNom().replace("\t", ""));
		}
		
		return bandenames;
	}
	
	private void closeBande(Bande bande){ 
		if(lastPosition==null)
		{
			// A (0,0) position is treated by the segment writers as having no previous point.
			lastPosition = new LatLng(0,0);
			System.out.println("closeBande :  lastPosition == null "+ bande.toString()+"  "+lastPosition.toString());
		}
		System.out.println("closeBande : "+ bande.toString() +"  "+ lastPosition.toString());

		
		kmlFile = new KMLFile(getContext(), Environment.getExternalStorageDirectory()+"/"+context.getString(R.string.directory)+"/"+bande.getNom().replace("\t", ""));
		try {
			bw = new BufferedWriter(new FileWriter(kmlFile, true));
			bw.write("</Document>\n");
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String getDescription(Bande total)
	{
		description = "<![CDATA[\n"; 
		description += "<link rel=\"stylesheet\" type=\"text/css\" href=\"files/feuille.css\"/>\n";
		description += "<div style=\"width:200px;height:400px;\">\n";
		description += "\t<table border=\"0\" cellspacing=\"0\" width=\"100%\" height=\"100%\">\n";
		description += "\t\t<thead>\n";
		description += "\t\t\t<tr>\n";
		description += "\t\t\t\t<th>Champ</th>\n";
		description += "\t\t\t\t<th>Valeur</th>\n";
		description += "\t\t\t</tr>\n";
		description += "\t\t</thead>\n";
		description += "\t\t<tbody>\n";
		description += "\t\t\t<tr>\n";
		description += "\t\t\t\t<td class=\"champ\">Champ Total</td>\n";
		description += "\t\t\t\t<td class=\"value\">"+String.format("%.3f", total.getValeur())+" V/m"+"</td>\n";
		description += "\t\t\t</tr>\n";
		//insertion de toutes les autres bandes
		for(Bande b : bandes)
		{
			description += "\t\t\t<tr>\n";
			description += "\t\t\t\t<td class=\"champ\">"+b.getNom().replace("\t", "")+"</td>\n";
			description += "\t\t\t\t<td class=\"value\">"+String.format("%.3f", b.getValeur())+" V/m"+"</td>\n";
			description += "\t\t\t</tr>\n";
		}
		description += "\t\t</tbody>\n";
		description += "\t</table>\n";
		description += "</div>\n";
		description += date.toGMTString()+"\n";
		description += "]]>";
		
		return description;
	}
	
	public double CalculTotal(){	
		double SdC = 0;
		for(int i=0; i<bandes.length; i++){
			// Only bands above their own minimum count toward the total.
			if(bandes[i].getValeur() > bandes[i].getChampMinimum()){
				double x =Math.pow(bandes[i].getValeur(), 2);
				SdC += x;
			}
		}
		// The total is the root of the sum of squares, e.g. bands 3 and 4 give 5.
		double RSdC = Math.sqrt(SdC);
  
		if (RSdC < CHAMP_MIN_TOTAL)
		{
			// 0.005 − 0.005 = 0, so a total that is too small is reported as zero.
			RSdC = CHAMP_MIN_TOTAL - 0.005;
		}
		return RSdC;
	}


	public void restart() {
		// The next point only seeds lastPosition, and with start false later segments continue the
		// same Document without a new header.
		lastPosition = null;
		start = false;
	}

}
