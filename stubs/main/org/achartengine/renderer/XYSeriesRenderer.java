// Stand-in for AChartEngine, a chart renderer that no registry serves: only the members this app calls.
package org.achartengine.renderer;

/** The chart values and their spacing are not drawn by this stand-in. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
    public void setDisplayChartValues(boolean display) {
    }

    public void setChartValuesSpacing(float spacing) {
    }
}
