/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which is not served: the axis
 * ranges and one SimpleSeriesRenderer per series, which the bars need. Spacing, titles, colours,
 * grid and labels are taken and not drawn.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {

	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	/**
	 * In this stub, axis bounds left unset stay 0, so BarChart.draw returns without drawing
	 * anything. AChartEngine instead works out unset bounds from the series data.
	 */
	private double xAxisMin, xAxisMax, yAxisMin, yAxisMax;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setBarSpacing(double spacing) {
	}

	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setMarginsColor(int color) {
	}

	public void setBackgroundColor(int color) {
	}

	public void setApplyBackgroundColor(boolean apply) {
	}

	public void setAxesColor(int color) {
	}

	public void setGridColor(int color) {
	}

	public void setLabelsColor(int color) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setXLabelsColor(int color) {
	}

	public void setYLabelsColor(int scale, int color) {
	}

	public void setShowGrid(boolean showGrid) {
	}

	public void setXLabels(int xLabels) {
	}

	public void addTextLabel(double x, String text) {
	}
}
