// Stand-in for AChartEngine, a chart renderer that no registry serves: only the members this app calls.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** The axis limits and the x text labels are drawn; the other settings are taken and not used. */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private double xAxisMin = 0, xAxisMax = 1, yAxisMax = 1;
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    /**
     * Ignored here, unlike the library; the stub bar chart always starts bars at zero.
     */
    public void setYAxisMin(double min, int scale) {
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public synchronized void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public synchronized Set<Double> getXTextLabelLocations() {
        return new TreeMap<Double, String>(xTextLabels).keySet();
    }

    public synchronized String getXTextLabel(double x) {
        return xTextLabels.get(x);
    }

    public void setBarSpacing(double spacing) {
    }

    public void setXLabels(int count) {
    }

    public void setXLabelsAlign(Paint.Align align) {
    }

    public void setYLabelsAlign(Paint.Align align) {
    }

    /**
     * Ignored; the stub bar chart always turns x labels by 270 degrees.
     */
    public void setXLabelsAngle(float angle) {
    }

    public void setZoomLimits(double[] limits) {
    }

    public void setPanLimits(double[] limits) {
    }

    public void setOrientation(Orientation orientation) {
    }

    public void setMarginsColor(int color) {
    }
}
