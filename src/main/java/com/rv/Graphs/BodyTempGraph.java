/*
 * Builds a live AChartEngine line chart of body temperature over time, with flat lower-limit and
 * upper-limit lines. The constructor wires three time series to three renderers in matching order.
 * getView then creates the chart view that UpdateGraphLimits repaints, so getView must be called
 * before limits change on a graph with more than two points. AddPoint colors the temperature line
 * by the reading's band, keeps a sliding window of seven points across all three series, and
 * labels each x with its timestamp. UpdateGraphAreaColor shades the area under each segment by
 * band.
 */
package com.rv.Graphs;

import android.content.Context;
import android.graphics.Color;

import com.rv.Contants.GenericConstants;
import com.rv.DTO.GraphPointDTO;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer.FillOutsideLine;
import org.achartengine.renderer.XYSeriesRenderer.FillOutsideLine.Type;

public class BodyTempGraph {

	private GraphicalView mGraphicalView;
	private XYMultipleSeriesDataset mMultipleSeriesDataSet;
	private XYMultipleSeriesRenderer mMultipleSeriesRenderer;
	/**
	 * Three parallel series that share x values: the reading and the two limits. Each AddPoint
	 * call gives every series one point.
	 */
	TimeSeries mTimeSeriesDataSet, mTimeSeriesDataSetLowerLimit, mTimeSeriesDataSetUpperLimit;
	private XYSeriesRenderer renderer, lower_limit_renderer, upper_limit_renderer;
	int mCounter = 0;
	FillOutsideLine mFillOutsideLineBlue = new FillOutsideLine(Type.BOUNDS_ABOVE);
	FillOutsideLine mFillOutsideLineRed = new FillOutsideLine(Type.BOUNDS_BELOW);
	/**
	 * Single grey fill object reused by every AddPoint call; its range is reset each time to cover
	 * the current points.
	 */
	public FillOutsideLine mFillOutsideLineGrey = new FillOutsideLine(Type.BOUNDS_ABOVE);
	
	public BodyTempGraph() {
		
		mMultipleSeriesDataSet = new XYMultipleSeriesDataset();
		mMultipleSeriesRenderer = new XYMultipleSeriesRenderer();
		renderer = new XYSeriesRenderer();
		lower_limit_renderer = new XYSeriesRenderer();
		upper_limit_renderer = new XYSeriesRenderer();
		mTimeSeriesDataSet = new TimeSeries("Temperature");
		mTimeSeriesDataSetLowerLimit = new TimeSeries("Lower Limit");
		mTimeSeriesDataSetUpperLimit = new TimeSeries("Upper Limit");
		
		// Dataset order is upper limit, temperature, lower limit. Renderers are added in the same
		// order below, so renderer index 1 styles the temperature series.
		mMultipleSeriesDataSet.addSeries(mTimeSeriesDataSetUpperLimit);
		mMultipleSeriesDataSet.addSeries(mTimeSeriesDataSet);
		mMultipleSeriesDataSet.addSeries(mTimeSeriesDataSetLowerLimit);
		
		upper_limit_renderer.setColor(Color.RED);
		upper_limit_renderer.setStroke(BasicStroke.SOLID);
		renderer.setColor(Color.WHITE);
		renderer.setDisplayChartValues(true);
		renderer.setChartValuesTextSize(24);
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setFillPoints(true);
		renderer.setStroke(BasicStroke.SOLID);
		lower_limit_renderer.setColor(Color.CYAN);
		lower_limit_renderer.setStroke(BasicStroke.SOLID);
		
		mMultipleSeriesRenderer.setZoomButtonsVisible(false);
		mMultipleSeriesRenderer.setZoomEnabled(false);
		mMultipleSeriesRenderer.setZoomEnabled(false, false);
		mMultipleSeriesRenderer.setXTitle("");
		mMultipleSeriesRenderer.setClickEnabled(false);
		// The y range is fixed at 70 to 110 degrees Fahrenheit and does not follow the data.
		mMultipleSeriesRenderer.setYAxisMax(110);
		mMultipleSeriesRenderer.setYAxisMin(70);
		mMultipleSeriesRenderer.setChartTitle("");
		mMultipleSeriesRenderer.setAxisTitleTextSize(12);
		mMultipleSeriesRenderer.setChartTitleTextSize(40);
		mMultipleSeriesRenderer.setFitLegend(true);
		mMultipleSeriesRenderer.setLabelsTextSize(14);
		mMultipleSeriesRenderer.setLegendTextSize(15);
		mMultipleSeriesRenderer.setYTitle("Temperature(F)");
		mMultipleSeriesRenderer.setPanEnabled(false);
		mMultipleSeriesRenderer.setPanEnabled(false, false);
		
		mMultipleSeriesRenderer.addSeriesRenderer(upper_limit_renderer);
		mMultipleSeriesRenderer.addSeriesRenderer(renderer);
		mMultipleSeriesRenderer.addSeriesRenderer(lower_limit_renderer);

		mMultipleSeriesRenderer.setOrientation(Orientation.HORIZONTAL);
	}

	/**
	 * Creates a new chart view over the shared dataset and renderer and stores it for later
	 * repaints; each call replaces the stored view.
	 */
	public GraphicalView getView(Context mContext) {
		mGraphicalView = ChartFactory.getLineChartView(mContext, mMultipleSeriesDataSet, mMultipleSeriesRenderer);
		mGraphicalView.setBackgroundColor(Color.BLACK);
		return mGraphicalView;
	}


	/**
	 * Setting the x label count to zero hides numeric x labels, so only text labels such as the
	 * timestamps show.
	 */
	public void SetTimestampLabels(double mXValue, String mText) {
		mMultipleSeriesRenderer.setXLabels(0);
		mMultipleSeriesRenderer.addXTextLabel(mXValue, mText);
	}

	/**
	 * Rewrites every point of both limit series to the new values at the same x positions, then
	 * repaints. Does nothing while the lower-limit series holds two or fewer points.
	 */
	public void UpdateGraphLimits(double mLowerLimit, double mUpperLimit) {

		int mSize = mTimeSeriesDataSetLowerLimit.getItemCount();
		if(mTimeSeriesDataSetLowerLimit.getItemCount() > 2) {
			for (int i = 0; i < mSize; i++) {
				// Sets the limit at each point's own x.
				double mX = mTimeSeriesDataSetLowerLimit.getX(i);
				mTimeSeriesDataSetLowerLimit.remove(i);
				mTimeSeriesDataSetLowerLimit.add(mX, mLowerLimit);
			}
			
			for (int i = 0; i < mSize; i++) {
				double mX = mTimeSeriesDataSetUpperLimit.getX(i);
				mTimeSeriesDataSetUpperLimit.remove(i);
				mTimeSeriesDataSetUpperLimit.add(mX, mUpperLimit);
			}
			
			mGraphicalView.repaint();
		}
		
	
	}
	
	public void AddPoint(GraphPointDTO mPoint, double mLowerLimit, double mUpperLimit, String mTimestamp) {

		// The color applies to the whole temperature renderer. Example: with limits 97 and 99.5, a
		// reading of 100.2 makes the line red, 96 makes it cyan and 98.6 makes it green; a reading
		// equal to a limit counts as green.
		if(mPoint.getY() > mUpperLimit) {
			renderer.setColor(Color.RED);
		} else if(mPoint.getY() < mLowerLimit) {
			renderer.setColor(Color.CYAN);
		} else {
			renderer.setColor(Color.GREEN);
		}
		
		// Keep at most seven visible points: drop the oldest once the window is full
		if (mTimeSeriesDataSet.getItemCount() > 6) {
			mFillOutsideLineGrey.setColor(Color.LTGRAY);
			mFillOutsideLineGrey.setFillRange(new int[] {0, 7});
			renderer.addFillOutsideLine(mFillOutsideLineGrey);
			// Index 0 is dropped from all three series together so they keep matching x values.
			// With seven points present, the adds below bring the count back to seven.
			mTimeSeriesDataSet.remove(0);
			mTimeSeriesDataSetLowerLimit.remove(0);
			mTimeSeriesDataSetUpperLimit.remove(0);
		} else {
			mFillOutsideLineGrey.setColor(Color.LTGRAY);
			// The range reaches one past the current count to include the point about to be added,
			// for example 0 to 4 when three points exist.
			mFillOutsideLineGrey.setFillRange(new int[] {0, mTimeSeriesDataSet.getItemCount()+1});
			renderer.addFillOutsideLine(mFillOutsideLineGrey);
		}
		
	// The label is keyed by the same x as the point added next.
	SetTimestampLabels(mPoint.getX(), mTimestamp);
	mTimeSeriesDataSet.add(mPoint.getX(), mPoint.getY());
	mTimeSeriesDataSetLowerLimit.add(mPoint.getX(), mLowerLimit);
	mTimeSeriesDataSetUpperLimit.add(mPoint.getX(), mUpperLimit);

	}
	

	public void UpdateGraphAreaColor(String mLowerLimit, String mUpperLimit) {
		
		// Double.valueOf throws NumberFormatException on text that is not a number, and
		// NullPointerException on null.
		double _mLowerLimit = Double.valueOf(mLowerLimit);
		double _mUpperLimit = Double.valueOf(mUpperLimit);
		
		// Index 1 is the temperature renderer, matching the order set in the constructor.
		XYSeriesRenderer mXYSeriesRenderer = (XYSeriesRenderer) mMultipleSeriesRenderer.getSeriesRendererAt(1);
		
		int mSize = mTimeSeriesDataSet.getItemCount();
		
		// Starts at 1 so each fill also covers the segment from the previous point; point i's band
		// picks the color for range i-1 to i+1. This method removes none of the fill lines added
		// by earlier calls.
		for (int i = 1; i < mTimeSeriesDataSet.getItemCount(); i++) {
			
			double mValue = mTimeSeriesDataSet.getY(i);
			FillOutsideLine mFillOutsideLine = new FillOutsideLine(Type.BELOW);
			
			// Bounds are inclusive: a value equal to either limit gets the in-limits color.
			if(mValue >= _mLowerLimit && mValue <= _mUpperLimit) {
			mFillOutsideLine.setColor(GenericConstants.COLOR_CONDITION_IN_LIMITS);
			mFillOutsideLine.setFillRange(new int[] {i-1,i+1});
			}
			
			if(mValue > _mUpperLimit) {
				mFillOutsideLine.setColor(GenericConstants.COLOR_CONDITION_HOT);
				mFillOutsideLine.setFillRange(new int[] {i-1,i+1});
			}
		
			if(mValue < _mLowerLimit) {
				mFillOutsideLine.setColor(GenericConstants.COLOR_CONDITION_COLD);
				mFillOutsideLine.setFillRange(new int[] {i-1,i+1});
			}	

			mXYSeriesRenderer.addFillOutsideLine(mFillOutsideLine);
		}
	
		for (int i = 0; i < mSize; i++) {

		}
	}

}
