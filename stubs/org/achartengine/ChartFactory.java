// Stand-in for achartengine's ChartFactory: builds the line chart view the app shows.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	private ChartFactory() {
	}

	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		// Unlike achartengine, unequal series counts pass.
		if (dataset == null || renderer == null) {
			throw new IllegalArgumentException("dataset and renderer must not be null");
		}
		return new GraphicalView(context, dataset, renderer);
	}
}
