/*
 * Draws a two-slice achartengine pie used as a gauge: slice 1 holds the measured value and slice 0
 * holds the remainder. The constructor fills the series and the color array. getView then creates
 * one renderer per color and builds the chart view. setValue depends on r, the last renderer that
 * getView created, so getView must run first.
 */
package com.bralanix.emespy;

import android.content.Context;
import android.graphics.Color;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class PieGraph {
    public CategorySeries series;
    public int[] colors;
    private int k = 0;
    public DefaultRenderer renderer;
    public SimpleSeriesRenderer r;
    public PieGraph(int relative_color){
        series = new CategorySeries("Pie Graph");
        // These are the starting slice sizes, labelled "Section1" and "Section2" through k.
        int[]values = {23, 0};
        renderer = new DefaultRenderer();
        for (int value: values)
            series.add("Section" +(++k), value);
        colors = new int[]{
                Color.BLACK,
                Color.rgb(EmeSpyColor.Color1.getRGBValue()[0],EmeSpyColor.Color1.getRGBValue()[1],EmeSpyColor.Color1.getRGBValue()[2])
        };
        // The black placeholder is replaced, so slice 0 takes the caller's color.
        colors[0] = relative_color;

    }

    public GraphicalView getView(Context c){
        // Each call adds renderers in color order, and r ends as the renderer for slice 1.
        for (int color: colors) {
            r = new SimpleSeriesRenderer();
            r.setColor(color);
            renderer.addSeriesRenderer(r);
        }
        renderer.setClickEnabled(false);
        renderer.setChartTitleTextSize(7f);
        renderer.setZoomButtonsVisible(false);
        renderer.setZoomEnabled(false);
        renderer.setPanEnabled(false);
        renderer.setLabelsColor(0);
        renderer.setShowLegend(false);
        renderer.setScale(1.3f);
        renderer.setInScroll(true);

        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(0);
        renderer.setMargins(new int[]{0 , 0 , 0 , 0 });

        GraphicalView chartView = ChartFactory.getPieChartView(c, series,
                renderer);

        return chartView;
    }

    public EmeSpyColor setValue(GraphicalView g , double value,boolean relative, int viseur,int paliers){
        // Slice 1's renderer is removed here; the relative branch adds it back with the new color.
        renderer.removeSeriesRenderer(r);
        series.set(1,series.getCategory(0),value);
        if( relative){
            colors = new int[]{
                    0,
                    EmeSpyColor.getColorFromValue(value,viseur,paliers).toInt()
            };

            // Slice 0 (the remainder) is transparent and r goes back once, with the value's color.
            renderer.getSeriesRendererAt(0).setColor(colors[0]);
            r.setColor(colors[1]);
            renderer.addSeriesRenderer(r);
            // The remainder is viseur - value, e.g. viseur 100 with value 30 gives slices 70 and
            // 30, filling 30% of the circle.
            series.set(0,series.getCategory(0), viseur - value);
        }
        g.repaint();
        // The returned color depends only on value, viseur and paliers, even when relative is
        // false.
        return EmeSpyColor.getColorFromValue(value, viseur, paliers);
    }

    /**
     * Returns the slice 1 value that setValue last stored.
     */
    public double getValue(){
        return series.getValue(1);
    }
}
