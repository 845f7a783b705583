// Stand-in for achartengine's GraphicalView: a View drawing each series of the dataset as a plain
// polyline in the colour of the renderer at the same index.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mTouchX = Float.NaN, mTouchY = Float.NaN;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3f);
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This stub only records where the touch landed, whereas achartengine's view also pans or
		// zooms the chart here when the renderer enables it.
		mTouchX = event.getX();
		mTouchY = event.getY();
		return super.onTouchEvent(event);
	}

	/** The point nearest to the last touch, or null if nothing was touched or nothing is plotted. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		// The nearest point is picked however far it lies from the touch, unlike achartengine,
		// which gives null unless the touch falls within a small buffer around a drawn point.
		if (Float.isNaN(mTouchX)) {
			return null;
		}
		double[] b = bounds();
		SeriesSelection best = null;
		double bestDist = Double.MAX_VALUE;
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			TimeSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				double dx = toScreenX(series.getX(i), b) - mTouchX;
				double dy = toScreenY(series.getY(i), b) - mTouchY;
				double dist = dx * dx + dy * dy;
				if (dist < bestDist) {
					bestDist = dist;
					best = new SeriesSelection(s, i, series.getX(i), series.getY(i));
				}
			}
		}
		return best;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		double[] b = bounds();
		int count = Math.min(mDataset.getSeriesCount(), mRenderer.getSeriesRendererCount());
		for (int s = 0; s < count; s++) {
			TimeSeries series = mDataset.getSeriesAt(s);
			XYSeriesRenderer r = mRenderer.getSeriesRendererAt(s);
			mPaint.setColor(r.getColor());
			float[] dash = r.getStroke() == null ? null : r.getStroke().getIntervals();
			mPaint.setPathEffect(dash == null ? null : new DashPathEffect(dash, 0));
			int n = series.getItemCount();
			if (n == 1) {
				canvas.drawCircle(toScreenX(series.getX(0), b), toScreenY(series.getY(0), b), 3f, mPaint);
				continue;
			}
			Path path = new Path();
			for (int i = 0; i < n; i++) {
				float x = toScreenX(series.getX(i), b), y = toScreenY(series.getY(i), b);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			canvas.drawPath(path, mPaint);
		}
	}

	// {minX, maxX, minY, maxY}: the renderer's axis range where set, otherwise the data's range.
	private double[] bounds() {
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			TimeSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
				minY = Math.min(minY, series.getY(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		if (mRenderer.isMinXSet()) minX = mRenderer.getXAxisMin();
		if (mRenderer.isMaxXSet()) maxX = mRenderer.getXAxisMax();
		if (mRenderer.isMinYSet()) minY = mRenderer.getYAxisMin();
		if (mRenderer.isMaxYSet()) maxY = mRenderer.getYAxisMax();
		return new double[] {minX, maxX, minY, maxY};
	}

	private float toScreenX(double x, double[] b) {
		int[] m = mRenderer.getMargins();
		float left = m[1], width = getWidth() - m[1] - m[3];
		double span = b[1] - b[0];
		return span > 0 ? (float) (left + (x - b[0]) / span * width) : left + width / 2f;
	}

	private float toScreenY(double y, double[] b) {
		int[] m = mRenderer.getMargins();
		float bottom = getHeight() - m[2], height = getHeight() - m[0] - m[2];
		double span = b[3] - b[2];
		return span > 0 ? (float) (bottom - (y - b[2]) / span * height) : bottom - height / 2f;
	}
}
