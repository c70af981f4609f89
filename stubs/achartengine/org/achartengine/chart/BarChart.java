/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which is not served: draws the
 * dataset's bars on a grid with the renderer's colours, ranges and labels.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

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

	public void draw(Canvas canvas, int width, int height, float density) {
		XYMultipleSeriesRenderer r = renderer;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float text = 10 * density;
		paint.setTextSize(text);
		float left = 4 * text, top = text, right = width - text, bottom = height - 3 * text;

		paint.setColor(r.getMarginsColor());
		canvas.drawRect(0, 0, width, height, paint);
		if (r.isApplyBackgroundColor()) {
			paint.setColor(r.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}
		double xMin = r.getXAxisMin(), xMax = r.getXAxisMax();
		double yMin = r.getYAxisMin(), yMax = r.getYAxisMax();
		if (xMax <= xMin || yMax <= yMin || right <= left || bottom <= top) {
			return;
		}
		float xScale = (float) ((right - left) / (xMax - xMin));
		float yScale = (float) ((bottom - top) / (yMax - yMin));

		// y labels and grid at five even steps
		paint.setTextAlign(r.getYLabelsAlign());
		for (int i = 0; i <= 5; i++) {
			double v = yMin + (yMax - yMin) * i / 5;
			float y = bottom - (float) (v - yMin) * yScale;
			if (r.isShowGrid()) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(left, y, right, y, paint);
			}
			paint.setColor(r.getYLabelsColor(0));
			canvas.drawText(String.valueOf(Math.round(v)), left - text / 3, y + text / 3, paint);
		}

		// bars, side by side when there are several series
		int count = dataset.getSeriesCount();
		float unit = xScale / (float) (1 + r.getBarSpacing());
		for (int s = 0; s < count; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			paint.setColor(r.getSeriesRendererAt(s).getColor());
			float w = unit / count;
			for (int i = 0; i < series.getItemCount(); i++) {
				double x = series.getX(i);
				double y = Math.min(Math.max(series.getY(i), yMin), yMax);
				if (x < xMin || x > xMax || y <= yMin) {
					continue;
				}
				float cx = left + (float) (x - xMin) * xScale - unit / 2 + s * w;
				canvas.drawRect(cx, bottom - (float) (y - yMin) * yScale, cx + w, bottom, paint);
			}
		}

		// axes, x text labels where they fit, titles
		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(r.getXLabelsColor());
		float last = Float.NEGATIVE_INFINITY;
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
			double x = label.getKey();
			float px = left + (float) (x - xMin) * xScale;
			float half = paint.measureText(label.getValue()) / 2;
			if (x >= xMin && x <= xMax && px - half > last) {
				canvas.drawText(label.getValue(), px, bottom + text * 1.2f, paint);
				last = px + half + text / 4;
			}
		}
		paint.setColor(r.getLabelsColor());
		if (r.getXTitle() != null) {
			canvas.drawText(r.getXTitle(), (left + right) / 2, height - text / 2, paint);
		}
		if (r.getYTitle() != null) {
			canvas.save();
			canvas.rotate(-90, text, (top + bottom) / 2);
			canvas.drawText(r.getYTitle(), text, (top + bottom) / 2, paint);
			canvas.restore();
		}
	}
}
