package inout;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.bralanix.emespy.DataBank;
import com.bralanix.emespy.Donnee;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipInputStream;

/**
 * A .kml file on disk whose input and output streams are opened lazily, on the first read or
 * write.
 */
public class KMLFile extends File{

	private FileInputStream in;
	private FileOutputStream out;
	int cpt = 0;
	String description = null;
	Balise bal = null;
	ArrayList<Donnee> donnees = null;
	
	private boolean mustBeDeleted = false;
	private Context context;
	private String path;
	
	public KMLFile(Context context){
		super("");
		this.context= context;
	}
	
	/**
	 * The ".kml" extension is always appended to path. A file that did not exist is created empty
	 * and flagged so callers know it can be removed.
	 */
	public KMLFile(Context context, String path) {
		super(path + ".kml");
		this.context=context;
		this.path=path;
		if(!exists()){
			this.mustBeDeleted = true;
			try {
				createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else
			this.mustBeDeleted = false;	
	}
	
	public boolean mustBeDeleted(){
		return mustBeDeleted;
	}
	
	/**
	 * @return le chemin du fichier, sans l'extension .kml
	 */
	@Override
	public String getPath(){return path;}
	
	public void openInputStream() throws FileNotFoundException{
		in = new FileInputStream(KMLFile.this);
	}
	
	public void openOutputStream() throws FileNotFoundException{
		out = new FileOutputStream(KMLFile.this);
	}
	
	/**
	 * The first call opens the output stream, which truncates the file. Every call flushes, and
	 * the bytes use the platform default charset.
	 */
	public void write(String data) throws IOException{
		if(out == null)
			openOutputStream();
		out.write(data.getBytes());
		out.flush();
	}
	
	/*
	 * Fait remplir un tableau d'octets
	 */
	public int read(byte[] buffer) throws IOException{
		// The stream opens on the first call. The method returns -1 once the end of the file is
		// reached.
		if(in == null)
			openInputStream();
		return in.read(buffer);	
	}
	
	/**
	 * ferme les flux d'entree et de sortie
	 * 
	 * @return le fichier d'ou vient l'appel
	 */
	public KMLFile close(){
		try {
			if(in != null)
				in.close();
			if(out != null)
				out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns this so the caller can chain another call, such as delete().
		return this;
	}
	
	public InputStream getInputStream(){
		return in;
	}
	
	/**
	 * Lit le tableau donnees passe en parametre et
	 * le tri par date croissante pour renvoyer une
	 * ArrayList de Donnees donnees ordonnes par date.
	 * 
	 * @param donnees - tableau d'objets Donnee
	 * @return un tableau d'objets Donnee tries par date croissante
	 */
	private ArrayList<Donnee> sortDataByDate(Hashtable<LatLng,Donnee> donnees){
		ArrayList<Donnee> init = new ArrayList<Donnee>();
		ArrayList<Donnee> retour = new ArrayList<Donnee>();
		Donnee step = null;
		Enumeration<LatLng> e = donnees.keys();
		while(e.hasMoreElements()) init.add(donnees.get(e.nextElement()));
		while(init.size() != 0){
			for(Donnee don : init){
				if(step == null) step = don;
				else if(don.getDate().getTime() < step.getDate().getTime()) step = don;
			}
			retour.add(step);
			init.remove(step);
			step = null;
		}
		
		return retour;
	}
	
	/**
	 * Recupere les informations de l'entree kml lue dans le flux passe en parametre
	 * 
	 * @param zis - flux zip positionne sur l'entree kml
	 * @return une Hashtable cle-valeur des contenus du fichier kml
	 * @throws IOException
	 */
	public static Hashtable<String, DataBank> importer(ZipInputStream zis) throws IOException{
		System.out.println("<< KMLFile.importer()");
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream sfic = new ByteArrayOutputStream();
        int l;
        // Reads until the current zip entry reports its end, so the whole KML text is held and
        // decoded at once before parsing.
        do{
	        l = zis.read(buffer);
	        if(l > 0) 
	        	sfic.write(buffer, 0, l);
        }while(l > 0);
        System.out.println("KMLFile.importer() >>");
        return Balise.importer(sfic.toString());
	}
}
