// Stand-in for achartengine's XYSeriesRenderer: colour and line style of one series. Value
// labels, point markers and area fills are accepted but not drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

	private int mColor = 0xFF0000FF;
	private BasicStroke mStroke = BasicStroke.SOLID;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setStroke(BasicStroke stroke) {
		mStroke = stroke;
	}

	public BasicStroke getStroke() {
		return mStroke;
	}

	public void setDisplayChartValues(boolean display) {
	}

	public void setChartValuesTextSize(float size) {
	}

	public void setChartValuesSpacing(float spacing) {
	}

	public void setPointStyle(PointStyle style) {
	}

	public void setFillPoints(boolean fill) {
	}

	// Not kept: the app adds a fill on every update, so keeping them would only grow a list.
	public void addFillOutsideLine(FillOutsideLine fill) {
	}

	public static class FillOutsideLine {

		public enum Type {
			/**
			 * achartengine also has NONE, BOUNDS_ALL and ABOVE.
			 */
			BELOW, BOUNDS_ABOVE, BOUNDS_BELOW
		}

		public FillOutsideLine(Type type) {
		}

		public void setColor(int color) {
		}

		public void setFillRange(int[] range) {
		}
	}
}
