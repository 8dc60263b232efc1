// Stand-in for AChartEngine, a chart renderer that no registry serves: only the members this app calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.chart.AbstractChart;

/** Draws its chart from the current series and renderers each time it is drawn. */
public class GraphicalView extends View {
    private final AbstractChart chart;

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.draw(canvas, getWidth(), getHeight());
    }

    public void repaint() {
        postInvalidate();
    }
}
