/*
 * Single-method callback through which a zoom level is reported.
 */
package tallatro.coloring.view.painting;

public interface ZoomListener {
	void onZoomLevelChanged(float zoomLevel);
}
