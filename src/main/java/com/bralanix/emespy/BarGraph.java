/*
 * Builds a horizontal AChartEngine bar chart from a CategorySeries with one bar per label. The
 * constructor and setLegend append zero-valued bars to the series, and setLegend stores the
 * non-null labels in TabStr. getBarChartView reads TabStr, so setLegend must come first. It then
 * copies the series into the dataset, sets up the renderer and returns the chart view. max scans a
 * series for its largest value.
 */
package com.bralanix.emespy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BarGraph {
	
	public XYSeries data;
	public String[] TabStr;
	public Date date;
	public Color couleur= new Color();	
	public CategorySeries series = new CategorySeries("Valeurs mesurees");
	public XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	public XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	public XYSeriesRenderer renderer = new XYSeriesRenderer();

	/**
	 * Appends taille bars named Bar1 to BarN, all at 0.
	 */
	public BarGraph(int taille)
	{	
		int[] valeurs = new int[taille];				
		for(int i=0;i<valeurs.length;i++)		    
		{ 
			valeurs[i]=0;
			this.series.add("Bar"+(i+1), valeurs[i]);			
		}
	}
	
	public GraphicalView getBarChartView(Context context)
	{
		double[] limites = {0,0,0,0};	        

		dataset.addSeries(series.toXYSeries());

		//On initialise les réglages du graphe
		renderer.setDisplayChartValues(false);
		renderer.setChartValuesSpacing(0.5f);
		renderer.setColor(Color.rgb(172, 193, 6));
		mRenderer.addSeriesRenderer(renderer);

		mRenderer.setChartTitle(context.getString(R.string.bandsevolution));
		mRenderer.setBarSpacing(2);
		// Bars sit at x = 1 to n, so the axis runs from 0.5 to n + 0.5; with 3 labels that is 0.5
		// to 3.5.
		mRenderer.setXAxisMax(TabStr.length+0.5);
		mRenderer.setXAxisMin(0.5);
		mRenderer.setYAxisMin(0,0);
		mRenderer.setScale(6f);
		// Hides the numeric x labels so only the text labels added below appear.
		mRenderer.setXLabels(0);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setAxisTitleTextSize(20);
		mRenderer.setXLabelsAlign(Paint.Align.LEFT);
		mRenderer.setLabelsColor(Color.DKGRAY);
		for (int i = 0; i < TabStr.length ; i++) {
			// The leading spaces shift each label away from the axis once it is rotated to 270
			// degrees.
			mRenderer.addXTextLabel(i + 1, "       "+TabStr[i]);
		}			

		mRenderer.setLabelsTextSize(15);

		mRenderer.setMargins(new int[] {20, 30, -20, 30}); 
		mRenderer.setZoomButtonsVisible(false);	
		mRenderer.setZoomEnabled(false);
		mRenderer.setClickEnabled(false);
		mRenderer.setExternalZoomEnabled(false);	
		// Zoom and pan are off, and their limits are all zero.
		mRenderer.setZoomLimits(limites);
		mRenderer.setPanEnabled(false);
		// Replaces the spacing of 2 set earlier, so the chart uses 1.
		mRenderer.setBarSpacing(1);
		mRenderer.setPanLimits(limites);
		mRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setShowLegend(false);
		mRenderer.setXLabelsAngle(270f);
		mRenderer.setShowGrid(true);
		// Alpha 0 makes the margins transparent.
		mRenderer.setMarginsColor(Color.argb(0x0, 01, 01, 01));

		return ChartFactory.getBarChartView(context, dataset, mRenderer,BarChart.Type.STACKED);
	}


	public double max(CategorySeries serie)
	{
		// Starts at 0, so an empty series or one with only negative values returns 0.
		double max = 0;

		for(int i =0;i<serie.getItemCount();i++)
		{
			if(serie.getValue(i)>max)
				max = serie.getValue(i);
		}

		return max;
	}	

	public void setLegend(String[] tabString)
	{
		int cpt = 0;
		// The first pass counts non-null labels to size the arrays; the second copies them in
		// order. For example, {"A", null, "B"} gives {"A", "B"} and appends bars Bar1 and Bar2.
		for(int i = 0; i<tabString.length;i++)
		{
			if(tabString[i]!=null)
			{cpt++;}
		}
		TabStr = new String[cpt];
		String[] tab = new String[cpt];	
		cpt = 0;
		for(int j = 0; j<tabString.length;j++)
		{
			if(tabString[j]!=null)
			{				
				tab[cpt] = tabString[j];
				series.add("Bar"+(cpt+1), 0);
				cpt++;
			}
		}

		TabStr = tab;
	}
}
