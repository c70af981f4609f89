/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which is not served: draws the
 * dataset's bars in the renderer's series colours, scaled to its axis ranges (no axes or labels).
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart {

	public enum Type {
		DEFAULT
	}

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public void draw(Canvas canvas, int width, int height) {
		double xMin = renderer.getXAxisMin(), yMin = renderer.getYAxisMin();
		double xRange = renderer.getXAxisMax() - xMin, yRange = renderer.getYAxisMax() - yMin;
		if (xRange <= 0 || yRange <= 0) {
			return;
		}
		float unit = (float) (width / xRange);
		Paint paint = new Paint();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			paint.setColor(renderer.getSeriesRendererAt(s).getColor());
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = (float) (series.getX(i) - xMin) * unit;
				float top = height - (float) ((series.getY(i) - yMin) / yRange * height);
				canvas.drawRect(x - unit / 4, top, x + unit / 4, height, paint);
			}
		}
	}
}
