// Stand-in for achartengine's SeriesSelection: which series and point a touch landed nearest to.
package org.achartengine.model;

public class SeriesSelection {

	/**
	 * Fields here, where achartengine has getters.
	 */
	public final int seriesIndex;
	public final int pointIndex;
	public final double x;
	public final double y;

	public SeriesSelection(int seriesIndex, int pointIndex, double x, double y) {
		this.seriesIndex = seriesIndex;
		this.pointIndex = pointIndex;
		this.x = x;
		this.y = y;
	}
}
