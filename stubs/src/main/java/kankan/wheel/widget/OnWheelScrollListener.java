// Stand-in for kankan.wheel.widget.OnWheelScrollListener (Android Wheel library, no artifact served).
package kankan.wheel.widget;

/**
 * Told when a wheel starts and stops scrolling.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
