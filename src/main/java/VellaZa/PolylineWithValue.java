/*
 * Holds one map segment between two LatLng points, together with a radio measurement: received
 * level, cell ID, site number, technology, operator, SIM operator, connection status and date. The
 * two measurement constructors copy their arguments and then build a French description from the
 * level, cell ID and technology. The plain setters leave that description as it is. getColor maps
 * a received level to a display colour, and getRandomHexColor returns a semi-transparent random
 * colour string.
 */
package VellaZa;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.Locale;
import java.util.Random;

/*
 * Segment de polyline auquel
 * on associe la propriété "value"
 */
public class PolylineWithValue {
    private LatLng coordOrigine;
    private LatLng coordDestination;
    private String name;
    private float width;
    private long cellID;
    private long numANFR;
    private String typeTel;
    private String operateur;
    private String simOp;
    private String description;
    private int valueRx;
    private boolean isConnected;
    private String date;


    public PolylineWithValue(){}
    /**
     * Sets only the endpoints, name and width. The measurement fields keep their Java defaults (0,
     * null, false), and description stays null until a setter fills it.
     */
    public PolylineWithValue(LatLng orig,LatLng dest, String name, int color, float width){
        this.coordOrigine = orig;
        this.coordDestination = dest;
        this.name = name;
        this.width = width;
    }
    /**
     * Takes the first two points of the polyline as origin and destination, so the polyline needs
     * at least two points or get(1) throws IndexOutOfBoundsException. name is the level as text,
     * so valueRx -90 gives "-90". setDescription runs last because it reads name, cellID and
     * typeTel.
     */
    public PolylineWithValue(Polyline polyline,int valueRx,long cellID,long numANFR,String typeTel,String operateur, String simOp,boolean statut,String date){
        this.coordOrigine = polyline.getPoints().get(0);
        this.coordDestination = polyline.getPoints().get(1);
        this.width = polyline.getWidth();
        this.name = String.valueOf(valueRx);
        this.valueRx = valueRx;
        this.cellID = cellID;
        this.numANFR = numANFR;
        this.typeTel = typeTel;
        this.operateur = operateur;
        this.simOp = simOp;
        this.isConnected = statut;
        this.date = date;
        setDescription();
    }

    /**
     * Works like the polyline constructor, but with explicit endpoints and a fixed width of 5.
     * setDescription does not read date, so calling it before date is assigned still gives the
     * full text.
     */
    public PolylineWithValue(LatLng orig, LatLng dest,long cellID,long numANFR,String typeTel,int valueRx, String operateur,String simOp,boolean statut,String date){
        this.coordOrigine = orig;
        this.coordDestination = dest;
        this.width = 5;
        this.name = String.valueOf(valueRx);
        this.valueRx = valueRx;
        this.cellID = cellID;
        this.numANFR = numANFR;
        this.typeTel = typeTel;
        this.operateur = operateur;
        this.simOp = simOp;
        this.isConnected = statut;
        setDescription();
        this.date = date;

    }

    public int getValueRx() {
        return valueRx;
    }
    public LatLng getOrigin(){
        return this.coordOrigine;
    }
    public LatLng getDestination(){
        return this.coordDestination;
    }

    public String getRandomHexColor() {
        //get a random color
        Random randomInt = new Random();
        // Each channel is a multiple of 10 from 0 to 240, because nextInt(25) returns 0 to 24.
        int r = 10*randomInt.nextInt(25);
        int g = 10*randomInt.nextInt(25);
        int b = 10*randomInt.nextInt(25);
        String HexValue = Integer.toHexString(Color.rgb(r,g,b));

        // Color.rgb sets alpha to 0xFF, so toHexString gives eight digits starting with "ff".
        // substring(2) drops those two, and "99" is put in as the alpha. Example: r=10, g=0, b=240
        // gives ff0a00f0, which becomes "#990A00F0".
        String color = "#" + "99"+ HexValue.substring(2,HexValue.length()).toUpperCase(Locale.FRANCE);
        return color;
    }

    /**
     * A disconnected segment is always black. Otherwise the level in dBm picks a band: [-105,-95)
     * is rgb(217,248,40), [-95,-85) is yellow, [-85,-75] is orange, (-75,0) is red, and anything
     * below -105 or at 0 and above is green. Example: -80 fails the first two tests and matches
     * the third, giving rgb(255,153,0). typeTel is read only when connected, and it must then be
     * non-null.
     */
    public int getColor(int value){
        int colorRef;

        if(isConnected){
               /*
                * LTE
                * -105 +10 45 #D9F828
                * -95 +10    #FFFF00
                * -85 +10   #FF9900
                * -75
                * */

                if(typeTel.equals("LTE")){
                    if( value >= -105 && value < -95 ) {
                        colorRef = Color.rgb(217,248,40);
                    }else if ( value >= -95 &&  value < -85 ) {
                        colorRef = Color.YELLOW;
                    }else if ( value >= -85 && value <= -75) {
                        colorRef = Color.rgb(255,153,0);
                    }else if (value > -75 && value < 0) {
                        colorRef = Color.RED;
                    }else {
                        colorRef = Color.GREEN;
                    }

                }
                else{
                    //Autres

                    if( value >= -105 && value < -95 ) {
                        colorRef = Color.rgb(217,248,40);
                    }else if ( value >= -95 &&  value < -85 ) {
                        colorRef = Color.YELLOW;
                    }else if ( value >= -85 && value <= -75) {
                        colorRef = Color.rgb(255,153,0);
                    }else if (value > -75 && value < 0) {
                        colorRef = Color.RED;
                    }
                    else{
                        //Green
                        colorRef = Color.GREEN;
                    }
                }
        }
        else{
            colorRef = Color.BLACK;
        }

        return colorRef;
    }

    public String getDescription(){
        return description;
    }
    public String getName() {
        return name;
    }
    public float getWidth(){
        return width;
    }
    public long getCellID() {
        return cellID;
    }

    public void setCellID(long cellID) {
        this.cellID = cellID;
    }
    public long getNumANFR() {
        return numANFR;
    }

    public void setNumANFR(long hexaID) {
        this.numANFR = hexaID;
    }

    public String getTypeTel() {
        return typeTel;
    }

    public void setTypeTel(String typeTel) {
        this.typeTel = typeTel;
    }

    public String getOperateur() {
        return operateur;
    }

    public void setOperateur(String operateur) {
        this.operateur = operateur;
    }

    public String getSimOp() {
        return simOp;
    }

    public void setSimOp(String simOp) {
        this.simOp = simOp;
    }

    public void setValueRx(int valueRx) {
        this.valueRx = valueRx;
    }

    public void setCoordOrigine(LatLng coordOrigine) {
        this.coordOrigine = coordOrigine;
    }

    public void setCoordDestination(LatLng coordDestination) {
        this.coordDestination = coordDestination;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds three lines from name, cellID and typeTel, such as level -90, cell 123 and LTE. Call
     * it again after setName, setCellID or setTypeTel, because those setters do not refresh the
     * text.
     */
    public void setDescription() {
        this.description = "Valeur Rx : "+this.name+" dBm.\nCell ID : "+this.cellID+"\nType de telephonie : "+this.typeTel;

    }

    public void setDescription(String description) {
        this.description = description;
    }
    public void setWidth(float width) {
        this.width = width;
    }


    public boolean getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(boolean isConnected){
        this.isConnected = isConnected;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
