/*
 * Builds a tree of named nodes where each node holds either a text value or child nodes, and
 * renders the tree as tag text through toString. Separately, the static importer parses KML-style
 * text with JDOM into DataBank objects. Each child of a Folder element becomes one bank, typed by
 * its name element. Each Placemark in that child adds a Donnee with a position and a color.
 */
package inout;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.bralanix.emespy.DataBank;
import com.bralanix.emespy.Donnee;
import com.bralanix.emespy.EmeSpyColor;

import exceptions.BaliseException;
import exceptions.DataException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Balise {
	/**
	 * One Context shared by every Balise; importer hands it to each DataBank, so setContext must
	 * run first.
	 */
	private static Context context;
	private String nom;
	private String value;
	private ArrayList<Balise> children;
	/**
	 * These two flags are set once and never cleared, so a node that took a value can never take
	 * children and the reverse.
	 */
	private boolean hasChildren;
	private boolean isValueSet;
	/**
	 * Scratch string reused by toString; each call overwrites it.
	 */
	private String retour = null;
	/**
	 * Null marks a root node.
	 */
	private Balise parent;

	public Balise(String nom) {
		this.nom = nom;
		// The value starts empty but isValueSet stays false, so toString prints no value line
		// until setValue is called.
		this.value = new String();
		children = new ArrayList<Balise>();
		hasChildren = false;
		isValueSet = false;
		parent = null;
	}

	public Balise(String nom, String value) {
		this.nom = nom;
		this.value = value;
		children = new ArrayList<Balise>();
		hasChildren = false;
		isValueSet = true;
		parent = null;
	}

	public static void setContext(Context context) {
		Balise.context = context;
	}

	public static Context getContext() {
		return Balise.context;
	}

	public Balise setParent(Balise parent) {
		this.parent = parent;
		return this;
	}

	public Balise getParent() {
		// A root returns itself, so a walk upward can stop when getParent returns the same node.
		return (parent != null) ? parent : this;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public Balise addChild(Balise balise) throws BaliseException {

		// The check comes before hasChildren is set, so a rejected call leaves the node unchanged.
		if (isValueSet)
			throw new BaliseException(BaliseException.typeErreur.CHILDREN);
		hasChildren = true;
		// setParent returns the child itself, so the back link is made and the child stored in one
		// step.
		children.add(balise.setParent(this));
		return this;
	}

	public Balise setValue(String value) throws BaliseException {
		if (hasChildren)
			throw new BaliseException(BaliseException.typeErreur.VALUE);
		isValueSet = true;
		this.value = value;
		return this;
	}

	@Override
	public String toString() {
		retour = "";
		retour = "<" + nom + ">\n";
		// Each part goes on its own line: Balise("a","1") renders as "<a>\n1\n</a>". A parent p
		// holding it renders as "<p>\n<a>\n1\n</a>\n</p>", with one newline after each child
		// block.
		if (isValueSet)
			retour += value + "\n";
		if (hasChildren) 
			for (Balise e : children) 
				retour += e.toString()+"\n";
		retour += "</" + nom + ">";
		return retour;
	}
	
	/**
	 * Reads Folder elements under the root into DataBanks keyed by type name; returns an empty
	 * table when the root has no Folder, and throws IOException when the text is not XML.
	 */
	public static Hashtable<String, DataBank> importer(String source) throws IOException {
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
			// Any parse failure is rethrown as IOException with the original cause attached.
			document = sxb.build(new InputSource(new StringReader(source)));
		} catch (Exception e) {
			throw new IOException(e);
		}
		Element racine = document.getRootElement();
		// One table for every Folder.
		Hashtable<String, DataBank> banqueGenerale = new Hashtable<String, DataBank>();
		for(Element elt : racine.getChildren()) 
			if (elt.getName().equals("Folder")) {
				// Every child of a Folder becomes a bank, whatever its tag.
				for(Element elt2 : elt.getChildren()) {
					DataBank bank = new DataBank(getContext(), "");
					String nameType = null;
					// The name is found in a first pass so every Placemark gets the type wherever
					// it sits among its siblings; if there are several name elements, the last one
					// wins, and with none the type stays null.
					for(Element elt3 : elt2.getChildren()) 
						if (elt3.getName().equals("name")) {
							nameType = elt3.getValue().replaceAll("\n", "");
							bank.setTypedata(nameType);
						}
					for(Element elt3 : elt2.getChildren()) 
						if (elt3.getName().equals("Placemark")) {
							Donnee don = new Donnee();
							don.setTypeDonnee(nameType);
							for (Element elt4 : elt3.getChildren()) {
								if (elt4.getName().equals("LineString")) {
									// Only the first two comma tokens of the LineString text are
									// used, as longitude then latitude: for "2.35,48.85,0
									// 2.36,48.86,0" the point is latitude 48.85, longitude 2.35.
									// Surrounding whitespace is dropped by parseDouble.
									StringTokenizer token = new StringTokenizer(elt4.getValue(), ",");
									String longitude = token.nextToken();
									String latitude = token.nextToken();
									LatLng position = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
									don.setPosition(position);
								}
								if (elt4.getName().equals("Style")) {
									// Color is searched exactly two levels below Style, as in
									// Style/LineStyle/color; a later match overwrites an earlier
									// one.
									for(Element elt5 : elt4.getChildren()) 
										for(Element elt6 : elt5.getChildren()) 
											if (elt6.getName().equals("color")) {
												don.setColor(EmeSpyColor.getColorFromValue(elt6.getValue().replaceAll("\n", "")));
											}
								}
							}
							try {
								bank.addData(don);
							} catch (DataException e) {
								// A Donnee the bank rejects is logged and skipped, so the
								// remaining Placemarks still load.
								e.printStackTrace();
							}
						}			
					// Banks with the same type name replace each other, and the last one is kept.
					banqueGenerale.put(bank.getTypeData(), bank);
				}
			}
		return banqueGenerale;
	}	
}
