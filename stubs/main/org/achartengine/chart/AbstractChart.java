// Stand-in for AChartEngine, a chart renderer that no registry serves: only the members this app calls.
package org.achartengine.chart;

import android.graphics.Canvas;

public abstract class AbstractChart {
    public abstract void draw(Canvas canvas, int width, int height);
}
