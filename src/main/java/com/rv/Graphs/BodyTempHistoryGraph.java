/*
 * Builds a scrollable AChartEngine line chart of stored body-temperature readings. AddDataset
 * walks a database cursor, turns each row into a history point and appends it, then repaints the
 * view that getView created, so getView must run first. Timestamp labels, pan limits and the
 * series can each be set or cleared from outside. GetMultipleSeriesRenderer exposes the renderer
 * for further changes.
 */
package com.rv.Graphs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import com.rv.DTO.GraphHistoryPointDTO;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation;
import org.achartengine.renderer.XYSeriesRenderer;

public class BodyTempHistoryGraph {


		/**
		 * Stays null until getView runs.
		 */
		private GraphicalView mGraphicalView = null;
		private XYMultipleSeriesDataset mMultipleSeriesDataSet;
		private XYMultipleSeriesRenderer mMultipleSeriesRenderer;
		TimeSeries mTimeSeriesDataSet;
		private XYSeriesRenderer renderer;
		int mCounter = 0;
		public BodyTempHistoryGraph() {
			
			mMultipleSeriesDataSet = new XYMultipleSeriesDataset();
			mMultipleSeriesRenderer = new XYMultipleSeriesRenderer();
			renderer = new XYSeriesRenderer();
			mTimeSeriesDataSet = new TimeSeries("Temperature");
			
			mMultipleSeriesDataSet.addSeries(mTimeSeriesDataSet);
			
			renderer.setColor(Color.WHITE);
			renderer.setDisplayChartValues(true);

			renderer.setChartValuesTextSize(40);
			renderer.setPointStyle(PointStyle.CIRCLE);
			renderer.setFillPoints(true);

			renderer.setChartValuesSpacing(1);
			
			renderer.setStroke(BasicStroke.DASHED);
			
			mMultipleSeriesRenderer.setMargins(new int[] {20,30,15,0});
			mMultipleSeriesRenderer.setZoomEnabled(false, false);
			mMultipleSeriesRenderer.setPanEnabled(false, true);		
			mMultipleSeriesRenderer.setPanEnabled(true);
			mMultipleSeriesRenderer.setZoomEnabled(false);
			
			mMultipleSeriesRenderer.clearXTextLabels();
			// The x range 0 to 4 sets the initial visible window; panning, bounded by
			// SetPanLimits, moves it across further points.
			mMultipleSeriesRenderer.setXAxisMin(0);
			mMultipleSeriesRenderer.setXAxisMax(4);
			mMultipleSeriesRenderer.setDisplayValues(true);
			
			mMultipleSeriesRenderer.setShowGrid(false);
			mMultipleSeriesRenderer.setShowGridX(false);
			mMultipleSeriesRenderer.setShowGridY(false);
			mMultipleSeriesRenderer.setGridColor(Color.LTGRAY);
			
			mMultipleSeriesRenderer.setXTitle("");
			mMultipleSeriesRenderer.setClickEnabled(true);
			mMultipleSeriesRenderer.setYAxisMax(110);
			mMultipleSeriesRenderer.setYAxisMin(70);
			mMultipleSeriesRenderer.setAxisTitleTextSize(20);
			mMultipleSeriesRenderer.setChartTitleTextSize(40);
			mMultipleSeriesRenderer.setFitLegend(true);
			mMultipleSeriesRenderer.setLabelsTextSize(20);
			mMultipleSeriesRenderer.setLegendTextSize(26);
			mMultipleSeriesRenderer.setYTitle("");
			
			mMultipleSeriesRenderer.setShowLegend(false);
			mMultipleSeriesRenderer.addSeriesRenderer(renderer);
			mMultipleSeriesRenderer.setOrientation(Orientation.HORIZONTAL);
			
		}
		
		/**
		 * The array goes straight to the renderer, which reads it as x minimum, x maximum, y
		 * minimum, y maximum.
		 */
		public void SetPanLimits(double[] mPanValues){
			mMultipleSeriesRenderer.setPanLimits(mPanValues);
		}
		
		public void SetTimestampLabels(double mXValue, String mText) {
			// With zero numeric x labels, only these text labels appear on the axis.
			mMultipleSeriesRenderer.setXLabels(0);
			mMultipleSeriesRenderer.addXTextLabel(mXValue, mText);
		}
		
		/**
		 * Removes every text label added through SetTimestampLabels; the series data is left as
		 * is.
		 */
		public void ClearTimestampLabels() {
			mMultipleSeriesRenderer.clearXTextLabels();
		}
		

		public void UpdateGraphAreaColor(String mLowerLimit, String mUpperLimit) {
			
			double _mLowerLimit = Double.valueOf(mLowerLimit);
			double _mUpperLimit = Double.valueOf(mUpperLimit);
			
			double mPanLimits[] = mMultipleSeriesRenderer.getPanLimits();
			XYSeriesRenderer mXYSeriesRenderer = (XYSeriesRenderer) mMultipleSeriesRenderer.getSeriesRendererAt(0);
			
			for (int i = 1; i < (int)mPanLimits[1]; i++) {
				
				double mValue = mTimeSeriesDataSet.getY(i);
			}
			
		}
		
		/**
		 * Expects columns named timestamp and body_temp. body_temp is read as text and parsed, so
		 * a non-numeric or null value throws. An empty cursor adds nothing but still repaints.
		 */
		public void AddDataset(Cursor mCursor){
			// Moves to the first row so reading starts at the top regardless of where the cursor
			// was left.
			mCursor.moveToFirst();
			for (int i = 0; i < mCursor.getCount(); i++) {
				
				GraphHistoryPointDTO mTempGraphHistoryPointDTO = new GraphHistoryPointDTO();
				mTempGraphHistoryPointDTO.setTimestamp(mCursor.getString(mCursor.getColumnIndex("timestamp")));
				mTempGraphHistoryPointDTO.setTemperature(Double.valueOf(mCursor.getString(mCursor.getColumnIndex("body_temp"))));
				AddPoint(mTempGraphHistoryPointDTO);
				mCursor.moveToNext();
			}
			
			mGraphicalView.repaint();
		}
		
		/**
		 * Returns the live renderer held by this chart, so callers' changes affect this chart.
		 */
		public XYMultipleSeriesRenderer GetMultipleSeriesRenderer() {
			return mMultipleSeriesRenderer;
		}
		

		

		public GraphicalView getView(Context mContext) {
			mGraphicalView = ChartFactory.getLineChartView(mContext, mMultipleSeriesDataSet, mMultipleSeriesRenderer);
			mGraphicalView.setBackgroundColor(Color.BLACK);
			return mGraphicalView;
		}

		/**
		 * Empties the series only; text labels and pan limits stay until cleared separately.
		 */
		public void ClearTimeSeriesDataSet(){
			mTimeSeriesDataSet.clear();
		}
	
		public void AddPoint(GraphHistoryPointDTO mPoint) {

		// The x value comes from the point's index, not its timestamp, so labels set by
		// SetTimestampLabels must use the same index values to line up.
		mTimeSeriesDataSet.add(mPoint.getmIndexX(), mPoint.getTemperature());

		}
		
}
