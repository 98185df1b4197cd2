/*
 * Callback that OpacitySliderView calls with each new alpha, from 0 to 255.
 */
package tallatro.coloring;

public interface OpacityChangedListener {
	void onOpacityChanged(int alpha);
}
