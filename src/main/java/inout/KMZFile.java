package inout;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.bralanix.emespy.EmeSpyAndroidActivity;
import com.bralanix.emespy.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import legende.Legend;

/**
 * A zip archive built from one KML file per band, plus a stylesheet and one legend image per band.
 * The latest instance is kept in self.
 */
public class KMZFile extends File {
	
	/**
	 * These statics are shared by every instance and overwritten by each constructor.
	 */
	private static KMZFile self = null;
	private static Context context = null;
	private static int paliers = 0;
	
	private ArrayList<KMLFile> entries = null;
	private FileInputStream in = null;
	private FileOutputStream out = null;
	private ZipOutputStream zos = null;
	private byte[] buffer = new byte[32768];
	private boolean filled = false;
	private static int SEUILBANDE;
	ArrayList<String> order = null;
	Balise folder = null;
	ZipEntry ze = null;
	
	private int verrou = 0;
	
	private KMZFile(String path, Context context, int seuilBande, int paliers){
		super(path);
		// The context must be assigned before externalStorageAvailable() runs, because that method
		// reads the static context.
		KMZFile.context=context;
		KMZFile.SEUILBANDE = seuilBande;
		KMZFile.paliers = paliers;
		if(!externalStorageAvailable())
			Toast.makeText(context, "Erreur external storage", 3).show();
		if(!exists()){
			try{
				createNewFile();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		entries = new ArrayList<KMLFile>();
		filled = false;
	}
	
	/**
	 * Restitue le KMZFile pointe par path - s'il n'existe pas il est cree
	 * 
	 * @param path chemin vers le KMZFile
	 * @param context contexte de l'activite appelante
	 * @return le KMZFile represente par le chemin path
	 */
	public static KMZFile createInstance(String path, Context context){
		// An existing instance is returned as is, ignoring path and context. A new one reuses the
		// seuil and paliers of the last construction.
		if(self == null)
			self = new KMZFile(path, context, SEUILBANDE,paliers);
		return self;
	}
	
	/**
	 * Cree un KMZFile pointe par path.
	 * 
	 * @param path chemin vers le KMZFile
	 * @return le KMZFile represente par le chemin path
	 */
	public static KMZFile createNewInstance(String path){
		// An earlier instance must exist, since its context is reused.
		self = new KMZFile(path,self.getContext(),SEUILBANDE,paliers);
		if(self.in != null)
			System.out.println("1:Erreur InputStream");
		return self;
	}
	
	public static KMZFile createNewInstance(String path, Context context, int seuilBande, int paliers){
		self = new KMZFile(path,context, seuilBande,paliers);
		if(self.in != null)
			System.out.println("2:Erreur InputStream");
		return self;
	}
	
	private void setFilled(boolean filled){this.filled = filled;}
	
	public boolean isFilled(){return filled;}
	
	public Context getContext(){return context;}
	
	/**
	 * Must be called before generateKMZ(), which uses zos directly. The output stream truncates
	 * the archive file.
	 */
	public void open() throws FileNotFoundException{
		in = new FileInputStream(KMZFile.this);
		out = new FileOutputStream(KMZFile.this);
		zos = new ZipOutputStream(out);
	}
	
	public void write(String data) throws IOException{
		if(out == null)
			open();
		// Data goes through zos, so it lands in whichever zip entry is open.
		zos.write(data.getBytes());
		zos.flush();
	}
	
	public void setVerrou(int verrou){this.verrou = verrou;}
	public int getVerrou(){return verrou;}

	public void generateKMZ(String[] bandes){
		for(String cle : bandes){
			KMLFile file = new KMLFile(context,Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.directory) + "/" + cle);
			entries.add(file);
		}
		try {
			// The entry is named after the archive with "tmp" replaced, e.g. "mesure.tmp" becomes
			// "mesure.kml".
			ze = new ZipEntry(KMZFile.this.getName().replace("tmp", "kml"));
			zos.putNextEntry(ze);
			write("<?xml version=\"1.0\"?>\n");
			write("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n");
			write("\t<Folder>\n");
			// Each band file is copied raw between the Folder tags, so it must hold only KML
			// fragments and no XML header.
			for(KMLFile f : entries){
				f.openInputStream();
				while(true){
					int l = f.read(buffer);
					if(l == -1){
						f.close();
						break;
					}
					zos.write(buffer, 0, l);
					System.out.println("buff rempli : " + l + " octets");
				}
			}
			write("\t</Folder>\n");
			write("</kml>");
			zos.closeEntry();
			
			for(KMLFile f : entries){
				String message = new String(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.directory) + "/" + f.getName().replace(".kml", ""));
				new File(message).delete();
			}
			ze = new ZipEntry("files/feuille.css");
			zos.putNextEntry(ze);
			readFile(getClass().getResourceAsStream("/files/feuille.css"), null);
			zos.closeEntry();
			
			// The Legend constructor overwrites a single legend.png. Each image is copied into its
			// own entry and deleted before the next band. For "Total", the threshold is derived
			// from SEUILBANDE and the count of the other bands.
			for(String cle : bandes){
				// the Legend constructor writes legend.png into the application directory
				new Legend(getContext(), cle, cle.equals("Total")? EmeSpyAndroidActivity.initializeSeuilTotal(SEUILBANDE, bandes.length - 1) : SEUILBANDE, paliers);
				ze = new ZipEntry("files/legend" + cle + ".png");
				zos.putNextEntry(ze);
				readFile(null,Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.directory) + "/legend.png");
				zos.closeEntry();
				new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.directory) + "/legend.png").delete();
			}
			
			zos.close();
			for(KMLFile f : entries)
				f.delete();
			// Set only when every step succeeded. After an IOException filled stays false, and
			// close() then deletes the archive.
			setFilled(true);
		} catch (IOException e) {e.printStackTrace();}
	}
	
	public String readFile(String filename) throws IOException{
		String lecture = new String();
        byte[] buffer = new byte[1024];
		File file = new File(filename);
		FileInputStream input = new FileInputStream(file);
		int l;
		do{
			l = input.read(buffer);
			if(l > 0) lecture += new String(buffer, 0, l);}
		while(l > 0);
		// The file's content is decoded with the default charset, one 1024-byte chunk at a time.
		input.close();
		return lecture;
	}
	
	public void readFile(InputStream input, String filename) throws IOException{
		// exactly one of input and filename must be given
		if(input != null && filename != null || input == null && filename == null)
			throw new IOException();
		if(input == null){
			File file = new File(filename);
			input = new FileInputStream(file);
		}
		byte[] buffer = new byte[1024];
		int l;
		do{
			l = input.read(buffer);
			if(l > 0) zos.write(buffer, 0, l);}
		while(l > 0);
		// The stream is closed in both cases, including a stream passed in by the caller.
		input.close();
	}
	
	/**
	 * Ferme le flux de sortie. Si le fichier n'a pas ete remplit alors il est
	 * detruit. Sinon il est renomme en .kmz
	 */
	public void close(String device){
		// out and in are closed here, because zos is closed at the end of generateKMZ().
		try {if(out != null)out.close(); if(in != null)in.close();} catch (IOException e) {e.printStackTrace();}
		if(!isFilled())
			delete();
		else
			renameToKMZ(device);
	}
	
	/**
	 * Lit dans le fichier source passe en parametre la ou les information(s)
	 * contenue(s) dans le fichier archive et les stocke dans une structure
	 * de donnees Import.
	 * 
	 * @param source - Chemin d'acces du fichier
	 * @return Import - Structure contenant les donnees extraites du fichier source
	 * @throws IOException
	 */
	public static Import importer(String source, Context context) throws IOException{
		
		Balise.setContext(context);
		byte[] buffer = new byte[1024];
		File f = new File(source);
		
		FileInputStream fis = new FileInputStream(f);
		ZipInputStream zis = new ZipInputStream(fis);
	    Import imports = new Import();
	    ZipEntry entry = null;
	    
	    // The streams are closed whether the archive reads or not.
	    try {
	    while(true){
	    	entry = zis.getNextEntry();
	    	if(entry == null)
	    		break;
	    	if(entry.isDirectory())
	    		continue;
	    	if(entry.getName().endsWith("kml"))
	    		imports = new Import(KMLFile.importer(zis));
	    	else
	    		while(zis.read(buffer) > 0);
	    }
	    } finally {
	    zis.close();
	    fis.close();
	    }
	    Toast.makeText(context, "import fini", 3).show();
	        
		return imports;
	}
	
	/**
	 * Teste que le stockage externe est monte et que le repertoire de
	 * l'application y existe. Si le repertoire n'existe pas, la fonction
	 * tente de le creer et verifie que la creation s'est bien passee.
	 * 
	 * @return true si le repertoire est disponible, false sinon
	 */
	public static boolean externalStorageAvailable(){
		boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) 
            mExternalStorageAvailable = true;
        
        // When the directory is missing, the result becomes whether mkdir() succeeded.
        if(mExternalStorageAvailable){
        	File directory = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.directory) + "/");
        	if(!directory.exists())
        		mExternalStorageAvailable = directory.mkdir();
        }
        
        return mExternalStorageAvailable;
	}
	
	private void renameToKMZ(String device){
		// For example, "/dir/mesure.tmp" with device "X" becomes "/dir/X_mesure.kmz".
		this.renameTo(new File(this.getPath().replace(this.getName(), "") + device + "_" + this.getName().replace(".tmp", ".kmz")));	
	}
}
