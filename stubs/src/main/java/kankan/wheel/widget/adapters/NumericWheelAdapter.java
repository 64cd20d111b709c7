// Stand-in for kankan.wheel.widget.adapters.NumericWheelAdapter (Android Wheel library, no artifact served).
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Rows minValue..maxValue, each shown with String.format(format, value), e.g. "%02d" gives "07".
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private static final int TEXT_SIZE = 24;

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE, 0, TEXT_SIZE, TEXT_SIZE);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
