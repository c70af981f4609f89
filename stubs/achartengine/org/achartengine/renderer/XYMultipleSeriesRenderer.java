/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which is not served: colours,
 * axis ranges and labels of an x/y chart, with one SimpleSeriesRenderer per series.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private double barSpacing;
	private String xTitle;
	private String yTitle;
	private int marginsColor = Color.BLACK;
	private int backgroundColor = Color.BLACK;
	private boolean applyBackgroundColor;
	private int axesColor = Color.LTGRAY;
	private int gridColor = Color.DKGRAY;
	private int labelsColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY;
	private int yLabelsColor = Color.LTGRAY;
	private double xAxisMin, xAxisMax, yAxisMin, yAxisMax;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private boolean showGrid;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public String getXTitle() {
		return xTitle;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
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

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	/** One y axis here, so the scale index is not used. */
	public void setYLabelsColor(int scale, int color) {
		yLabelsColor = color;
	}

	public int getYLabelsColor(int scale) {
		return yLabelsColor;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	/** Number of automatic x labels: this stand-in draws none, only the text labels. */
	public void setXLabels(int xLabels) {
	}

	public void addTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}
}
