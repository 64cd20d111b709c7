// Stand-in for kankan.wheel.widget.OnWheelChangedListener (Android Wheel library, no artifact served).
package kankan.wheel.widget;

/**
 * Told when the current item of a wheel changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
