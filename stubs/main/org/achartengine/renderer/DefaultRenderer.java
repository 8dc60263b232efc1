// Stand-in for AChartEngine, a chart renderer that no registry serves: only the members this app calls.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * The series renderers, whose colours the charts draw with. The look and behaviour settings
 * (titles, zoom, pan, legend, margins, scale) are taken and not used by this stand-in.
 */
public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

    public synchronized void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public synchronized void removeSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.remove(renderer);
    }

    public synchronized SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public synchronized int getSeriesRendererCount() {
        return renderers.size();
    }

    public void setChartTitle(String title) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setLabelsTextSize(float size) {
    }

    public void setLabelsColor(int color) {
    }

    public void setAxisTitleTextSize(float size) {
    }

    public void setBackgroundColor(int color) {
    }

    public void setApplyBackgroundColor(boolean apply) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setShowGrid(boolean show) {
    }

    public void setScale(float scale) {
    }

    public void setMargins(int[] margins) {
    }

    public void setClickEnabled(boolean enabled) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setExternalZoomEnabled(boolean enabled) {
    }

    public void setPanEnabled(boolean enabled) {
    }

    public void setInScroll(boolean inScroll) {
    }
}
