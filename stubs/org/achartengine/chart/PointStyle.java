// Stand-in for achartengine's PointStyle: the marker shapes a series may ask for.
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * Only CIRCLE; achartengine has more.
	 */
	CIRCLE
}
