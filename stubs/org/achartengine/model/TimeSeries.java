// Stand-in for achartengine's TimeSeries: (x, y) points kept in x order, one per x.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class TimeSeries {

	private final List<double[]> mPoints = new ArrayList<>();

	// The title would only label a legend, which this stand-in does not draw.
	public TimeSeries(String title) {
	}

	/**
	 * Keeps points in x order; a point at an x already present replaces that point's y.
	 */
	public synchronized void add(double x, double y) {
		int lo = 0, hi = mPoints.size();
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (mPoints.get(mid)[0] < x) {
				lo = mid + 1;
			} else {
				hi = mid;
			}
		}
		if (lo < mPoints.size() && mPoints.get(lo)[0] == x) {
			mPoints.get(lo)[1] = y;
		} else {
			mPoints.add(lo, new double[] {x, y});
		}
	}

	public synchronized void remove(int index) {
		mPoints.remove(index);
	}

	public synchronized void clear() {
		mPoints.clear();
	}

	public synchronized int getItemCount() {
		return mPoints.size();
	}

	public synchronized double getX(int index) {
		return mPoints.get(index)[0];
	}

	public synchronized double getY(int index) {
		return mPoints.get(index)[1];
	}
}
