// Stand-in for kankan.wheel.widget.adapters.WheelViewAdapter (Android Wheel library, no artifact served).
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the rows of a WheelView.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/**
	 * @param convertView a view made earlier by this adapter for the same row slot, or null
	 * @return the row view, or null when index is out of range
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
