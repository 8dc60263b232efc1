/*
 * Builds a legend as an off-screen vertical layout and saves it as an image. The constructor runs
 * three steps in order: a bold title row with a spacer, one row per colour band (a ColorView
 * swatch beside its range text), then a capture. The capture measures and lays out the view
 * itself, renders it into a bitmap, and writes legend.png into the application directory on
 * external storage. Every instance writes to that same path.
 */
package legende;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralanix.emespy.EmeSpyColor;
import com.bralanix.emespy.R;

import java.io.FileOutputStream;
import java.io.IOException;

public class Legend extends LinearLayout{

    /**
     * Integer used for the elements identification
     */
    private static int ID = 0;
    
    private static Context context = null;
    
    
    public Legend(Context context, String title, int seuil, int paliers){
    	
    	super(context);
    	this.setOrientation(VERTICAL);
    	
		insertTitle(title);
		// With seuil 6 and paliers 3 this adds "  0.00 -   2.00 V/m", "  2.00 -   4.00 V/m", "
		// 4.00 -   6.00 V/m" and then "6.0 V/m", coloured for the values 0, 2, 4 and 6.
		legendPaliers(seuil,paliers);
		takePic();
		
    }
    
    public void legendPaliers(double seuil, double paliers){
    	//first
		insertLegendLine(getEntete(0,paliers,seuil),EmeSpyColor.getColorFromValue(0, seuil,paliers),true);
    	// The first row (i = 0) is added before the loop so it can get the extra top padding, and
    	// the loop covers the remaining paliers - 1 ranges.
    	for(int i=1;i<paliers;i++){
    		insertLegendLine(getEntete(i,paliers,seuil),EmeSpyColor.getColorFromValue((i)*seuil/paliers,seuil,paliers),false);
    	}
    	//last
    	insertLegendLine((seuil + " V/m"),EmeSpyColor.getColorFromValue(seuil, seuil,paliers),false);
    }
    
    /**
     * 
     * @return an integer equivalent to an ID that will never be the same as another
     */
    public int getNewId(){
    	// The counter is static, so IDs keep growing across every Legend built in the process and
    	// views in different legends never share an ID.
    	return ++ID;
    }
    
    /**
     * 
     * @param i
     * @param levels
     * @param range
     * @return a String representing the level of one level of color
     */
    public String getEntete(double i,double levels, double range){
    	// The lower bound is i*range/levels and the upper bound is (i+1)*range/levels, each with
    	// two decimals. For example, i=4, levels=5, range=10 gives "  8.00 - 10.00 V/m".
    	String entete = new String();
    	//il faut aligner les westions des nombres < 10
		if(i*range/levels < 10)
			entete+="  ";
		entete += String.format("%.2f",(i)*range/levels) + " - ";
		// Two spaces are put before any bound below 10 so that one-digit values line up with
		// two-digit ones in the text column.
		if((1+i)*range/levels < 10)
			entete+="  ";
		entete += String.format("%.2f",(1+i)*range/levels) + " V/m";
    	return entete;
    }
    
    /**
     * inserts the title of the legend
     * @param titre
     */
    private void insertTitle(String titre) {
        RelativeLayout layoutTitle = new RelativeLayout(getContext());
        layoutTitle.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView text = new TextView(getContext());
        text.setText(titre);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PT,3);
        text.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        RelativeLayout.LayoutParams paramsTextview = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsTextview.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutTitle.addView(text, paramsTextview);
        this.addView(layoutTitle, paramsLayout);
        
        RelativeLayout layoutVide = new RelativeLayout(getContext());
        layoutVide.setBackgroundColor(Color.TRANSPARENT);
        // A transparent strip 5 pixels high separates the title from the first colour row.
        RelativeLayout.LayoutParams paramsLayoutVide = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 5);
        this.addView(layoutVide, paramsLayoutVide);
    }
    
    /**
     * @param entete
     * @param color
     * @param isFirst
     */
    private void insertLegendLine(String entete, EmeSpyColor color, boolean isFirst){

        // DISPOSITION HORIZONTALE
        RelativeLayout layoutLine = new RelativeLayout(getContext());
        layoutLine.setId(getNewId());
        layoutLine.setBackgroundColor(Color.WHITE);
        // Only the first row has top padding; later rows rely on the bottom padding of the row
        // above for spacing.
        if(isFirst)
        	layoutLine.setPadding(10, 10, 10, 10);
        else
        	layoutLine.setPadding(10, 0, 10, 10);
        RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        // NEW COLOR VIEW
        ColorView colorview = new ColorView(getContext());
        colorview.setId(getNewId());
        colorview.setColor(color.toInt());
        colorview.setPadding(10, 10, 0, 0);
        RelativeLayout.LayoutParams paramsColorview = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsColorview.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsColorview.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        
        // NEW HEADER
        TextView text = new TextView(getContext());
        text.setText(entete);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PT,3);
        text.setId(getNewId());
        text.setPadding(10, 0, 0, 0);
        RelativeLayout.LayoutParams paramsTextview = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsTextview.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsTextview.addRule(RelativeLayout.RIGHT_OF, colorview.getId());
        
        // ADD ITEMS
        layoutLine.addView(colorview, paramsColorview);
        layoutLine.addView(text, paramsTextview);
        this.addView(layoutLine, paramsLayout);
        
    }
    
    private void takePic() {
    	// The view is never attached to a window, so it is measured with UNSPECIFIED specs to take
    	// its content size and laid out by hand. Without this the size is zero and the drawing
    	// cache is empty.
    	this.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    	this.layout(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());

    	this.setDrawingCacheEnabled(true);
    	this.buildDrawingCache();
    	// The cache bitmap is copied before the cache is disabled, because disabling it releases
    	// that bitmap.
    	Bitmap photo = Bitmap.createBitmap(this.getDrawingCache());
    	this.setDrawingCacheEnabled(false);

    	// SAVE THIS IMAGE IN PNG
    	try{
    		FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + this.getContext().getString(R.string.directory) + "/legend.png");
    		// PNG is lossless, so the quality value 90 has no effect. A write failure is only
    		// printed, which can leave no legend.png.
    		photo.compress(Bitmap.CompressFormat.PNG, 90, out);
    		out.close();
    	}catch(IOException e){
    		e.printStackTrace();
    	}
    }

}
