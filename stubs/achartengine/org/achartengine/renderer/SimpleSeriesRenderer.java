/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which is not served: how one
 * series is drawn.
 */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {

	private int color;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
