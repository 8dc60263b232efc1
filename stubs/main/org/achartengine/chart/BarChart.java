// Stand-in for AChartEngine, a chart renderer that no registry serves: only the members this app calls.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Bars stacked series on series, one slot per x between the axis limits, up to the Y axis maximum. */
public class BarChart extends AbstractChart {
    public enum Type {
        DEFAULT, STACKED
    }

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /**
     * Draws only stacked bars and x text labels, with no axes, grid, y labels, values, legend or
     * title; the bars rise from zero whatever the Y axis minimum.
     */
    @Override
    public void draw(Canvas canvas, int width, int height) {
        double xMin = renderer.getXAxisMin(), xMax = renderer.getXAxisMax(), yMax = renderer.getYAxisMax();
        float slot = (float) (width / (xMax - xMin));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        double[] base = new double[(int) Math.ceil(xMax)];
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            int count = renderer.getSeriesRendererCount();
            paint.setColor(count == 0 ? Color.GRAY : renderer.getSeriesRendererAt(Math.min(s, count - 1)).getColor());
            for (int i = 0; i < series.getItemCount(); i++) {
                int x = (int) series.getX(i);
                if (x < xMin || x > xMax)
                    continue;
                float left = (float) ((x - xMin) * slot - slot / 3), right = left + 2 * slot / 3;
                float bottom = (float) (height * (1 - base[x - 1] / yMax));
                base[x - 1] += series.getY(i);
                canvas.drawRect(left, (float) (height * (1 - base[x - 1] / yMax)), right, bottom, paint);
            }
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(15);
        for (double x : renderer.getXTextLabelLocations()) {
            canvas.save();
            canvas.rotate(270, (float) ((x - xMin) * slot), height - 5);
            canvas.drawText(renderer.getXTextLabel(x).trim(), (float) ((x - xMin) * slot), height - 5, paint);
            canvas.restore();
        }
    }
}
