// Stand-in for AChartEngine, a chart renderer that no registry serves: only the members this app calls.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/** One slice per series value, in the colour of the renderer of the same index. */
public class PieChart extends AbstractChart {
    private final CategorySeries series;
    private final DefaultRenderer renderer;

    public PieChart(CategorySeries series, DefaultRenderer renderer) {
        this.series = series;
        this.renderer = renderer;
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++)
            total += Math.max(0, series.getValue(i));
        int size = Math.min(width, height);
        RectF oval = new RectF((width - size) / 2f, (height - size) / 2f, (width + size) / 2f, (height + size) / 2f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float angle = -90;
        for (int i = 0; i < series.getItemCount() && i < renderer.getSeriesRendererCount() && total > 0; i++) {
            float sweep = (float) (360 * Math.max(0, series.getValue(i)) / total);
            paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
    }
}
