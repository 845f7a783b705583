// Stand-in for achartengine's BasicStroke: line styles, as dash intervals (null for a solid line).
package org.achartengine.renderer;

public class BasicStroke {

	public static final BasicStroke SOLID = new BasicStroke(null);
	/**
	 * No DOTTED, unlike achartengine.
	 */
	public static final BasicStroke DASHED = new BasicStroke(new float[] {10f, 10f});

	private final float[] mIntervals;

	private BasicStroke(float[] intervals) {
		mIntervals = intervals;
	}

	public float[] getIntervals() {
		return mIntervals == null ? null : mIntervals.clone();
	}
}
