/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which is not served: a list of
 * values, one per category (the title is not drawn here).
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
	}

	public void add(double value) {
		values.add(value);
	}

	/** The values as points numbered from x = 1. */
	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries();
		for (int i = 0; i < values.size(); i++) {
			series.add(i + 1, values.get(i));
		}
		return series;
	}
}
