// Stand-in for achartengine's XYMultipleSeriesRenderer: the per-series renderers plus the axis
// range, margins and pan limits the chart view reads. Titles, labels, legend, grid, zoom and
// click settings are accepted but have no effect.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {

	/**
	 * Only HORIZONTAL exists in this stub, whereas achartengine also offers VERTICAL.
	 */
	public enum Orientation {
		HORIZONTAL
	}

	private final List<XYSeriesRenderer> mRenderers = new ArrayList<>();
	private double mMinX = Double.NaN, mMaxX = Double.NaN, mMinY = Double.NaN, mMaxY = Double.NaN;
	private int[] mMargins = {20, 30, 10, 20};
	private double[] mPanLimits;

	public synchronized void addSeriesRenderer(XYSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public synchronized XYSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public synchronized int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public void setXAxisMin(double min) { mMinX = min; }
	public void setXAxisMax(double max) { mMaxX = max; }
	public void setYAxisMin(double min) { mMinY = min; }
	public void setYAxisMax(double max) { mMaxY = max; }
	public double getXAxisMin() { return mMinX; }
	public double getXAxisMax() { return mMaxX; }
	public double getYAxisMin() { return mMinY; }
	public double getYAxisMax() { return mMaxY; }
	public boolean isMinXSet() { return !Double.isNaN(mMinX); }
	public boolean isMaxXSet() { return !Double.isNaN(mMaxX); }
	public boolean isMinYSet() { return !Double.isNaN(mMinY); }
	public boolean isMaxYSet() { return !Double.isNaN(mMaxY); }

	public void setMargins(int[] margins) {
		mMargins = margins.clone();
	}

	public int[] getMargins() {
		return mMargins.clone();
	}

	/** {min X, max X, min Y, max Y}. */
	public void setPanLimits(double[] limits) {
		mPanLimits = limits == null ? null : limits.clone();
	}

	public double[] getPanLimits() {
		return mPanLimits == null ? null : mPanLimits.clone();
	}

	/**
	 * The orientation is ignored in this stub, unlike achartengine, where VERTICAL turns the chart
	 * on its side.
	 */
	public void setOrientation(Orientation orientation) {
	}

	public void setXLabels(int count) {
	}

	public void addXTextLabel(double x, String text) {
	}

	public void clearXTextLabels() {
	}

	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setChartTitle(String title) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setFitLegend(boolean fit) {
	}

	public void setShowLegend(boolean show) {
	}

	public void setDisplayValues(boolean display) {
	}

	public void setShowGrid(boolean show) {
	}

	public void setShowGridX(boolean show) {
	}

	public void setShowGridY(boolean show) {
	}

	public void setGridColor(int color) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

	/**
	 * Ignored in this stub, whose view never pans, whereas achartengine lets the user drag the
	 * chart when panning is on.
	 */
	public void setPanEnabled(boolean enabled) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setClickEnabled(boolean enabled) {
	}
}
