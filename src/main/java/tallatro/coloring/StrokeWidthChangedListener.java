/*
 * Callback that SizeSliderView calls with each new stroke width.
 */
package tallatro.coloring;

public interface StrokeWidthChangedListener {
	void onStrokeWidthChanged(int width);
}
