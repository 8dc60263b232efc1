/*
 * Reads a KML-style file from the app directory on external storage and draws it on a GoogleMap as
 * a chain of line segments between successive Placemark positions. load collects the file bytes
 * and hands the text to importer. Static fields carry the previous point from one Placemark to the
 * next and are cleared after each load. The class is also a Hashtable of DataBanks by name,
 * offering only constructors.
 */
package inout;

import android.content.Context;
import android.os.Environment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.bralanix.emespy.DataBank;
import com.bralanix.emespy.Donnee;
import com.bralanix.emespy.EmeSpyColor;
import com.bralanix.emespy.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Import extends Hashtable<String, DataBank> implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The previous Placemark, kept between Placemarks and reset at the end of load, so the next
	 * file normally starts a fresh chain.
	 */
	private static Donnee lastData;
	private static Donnee donTemp = null;

	public Import() {
		super();
	}
	
	public Import(Hashtable<String, DataBank> imports) {
		super(imports);
	}

	public static void load(Context context, GoogleMap map, String bandename) {
		System.out.println("\""+bandename+"\"");
		// The file path is the external storage root, then the directory string resource, then
		// bandename.
		KMLFile fic = new KMLFile(context,Environment.getExternalStorageDirectory()+"/"+context.getString(R.string.directory)+"/"+bandename);
		byte[] buffer = new byte[1024];
		int l;
		ByteArrayOutputStream sfic = new ByteArrayOutputStream();
		try {
			// The bytes are decoded at once, so no character is split between two reads.
			do {
				// A read of 0 or -1 bytes ends the loop.
				l = fic.read(buffer);
				if (l > 0)
					sfic.write(buffer, 0, l);
			} while (l > 0);
			importer(context, map, sfic.toString() + "</Document>");
		} catch (IOException e) {
			e.printStackTrace();
		}
		lastData = null;
		// A file that KMLFile flags as temporary is removed after reading, including when an
		// IOException was caught.
		if (fic.mustBeDeleted())
			fic.delete();
	}

	private static void importer(Context context, GoogleMap map, String source) {
		Document document = null;
		SAXBuilder sxb = new SAXBuilder();
		// external entities and DTDs are never fetched
		sxb.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		try {
			document = sxb.build(new InputSource(new StringReader(source)));
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse error nothing is drawn, and load still resets lastData afterwards.
			return;
		}
		Element racine = document.getRootElement();
		for (Element elt2 : racine.getChildren()){
			System.out.println("elt3="+elt2.getName());
			// Only Placemarks directly under the root are drawn; other children are ignored.
			if (elt2.getName().equals("Placemark")) {
				donTemp = new Donnee();
				for (Element elt3 : elt2.getChildren()){
					System.out.println(elt3.getName());
					if (elt3.getName().equals("LineString")) {
						// As in Balise, the first two comma tokens give longitude then latitude.
						StringTokenizer token = new StringTokenizer(elt3.getValue(), ",");
						String longitude = token.nextToken();
						String latitude = token.nextToken();
						System.out.println(latitude+","+longitude);
						LatLng position = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
						donTemp.setPosition(position);
					}						
				}
				for (Element elt3 : elt2.getChildren()){
					if (elt3.getName().equals("Style")) {
						// Color is taken from elements exactly two levels below Style; the last
						// match wins.
						for(Element elt5 : elt3.getChildren()) 
							for(Element elt6 : elt5.getChildren()) 
								if (elt6.getName().equals("color")) {
									String color = elt6.getValue().replaceAll("\n", "");
									donTemp.setColor(EmeSpyColor.getColorFromValue(color));
								}
					}
				}
				// The first Placemark only seeds lastData, and each later one adds a 5-pixel
				// segment from the previous position to its own, in the previous point's color:
				// for Placemarks A, B and C this draws A–B in A's color and B–C in B's color.
				if (lastData != null) {
					map.addPolyline(new PolylineOptions()
							.add(lastData.getPosition(), donTemp.getPosition())
							.color(lastData.getColor().toInt())
							.width(5));
				}
				lastData = donTemp;
			}}}}
