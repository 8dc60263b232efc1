// Stand-in for AChartEngine, a chart renderer that no registry serves: only the members this app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
    private final String title;
    private final List<String> categories = new ArrayList<String>();
    private final List<Double> values = new ArrayList<Double>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public synchronized void add(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    public synchronized void add(double value) {
        add(categories.size() + "", value);
    }

    public synchronized void set(int index, String category, double value) {
        categories.set(index, category);
        values.set(index, value);
    }

    public synchronized String getCategory(int index) {
        return categories.get(index);
    }

    public synchronized double getValue(int index) {
        return values.get(index);
    }

    public synchronized int getItemCount() {
        return values.size();
    }

    public synchronized void clear() {
        categories.clear();
        values.clear();
    }

    /** The values at x = 1, 2, ... */
    public synchronized XYSeries toXYSeries() {
        XYSeries series = new XYSeries(title);
        for (int i = 0; i < values.size(); i++)
            series.add(i + 1, values.get(i));
        return series;
    }
}
