// Stand-in for kankan.wheel.widget.adapters.AbstractWheelTextAdapter (the app's fork: 6-argument constructor, getTestViews()).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Text rows: inflates itemResource (or makes a plain TextView) and puts getItemText into the
 * itemTextResource view. A new row's text size is maxsize for currentItem and minsize otherwise.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	/** itemResource value that makes a plain TextView per row. */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** No layout / the row itself is the text view. */
	protected static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private int currentItem;
	private int maxsize;
	private int minsize;
	/** Every TextView made so far, in creation order. */
	private ArrayList<View> testViews = new ArrayList<View>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem, int maxsize, int minsize) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.currentItem = currentItem;
		this.maxsize = maxsize;
		this.minsize = minsize;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		boolean created = convertView == null;
		if (created) {
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
			if (created) {
				if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
					textView.setGravity(Gravity.CENTER);
					textView.setLines(1);
					textView.setTextColor(0xFF101010);
				}
				textView.setTextSize(index == currentItem ? maxsize : minsize);
				testViews.add(textView);
			}
		}
		return convertView;
	}

	public ArrayList<View> getTestViews() {
		return testViews;
	}

	private View getView(int resource, ViewGroup parent) {
		if (resource == NO_RESOURCE) {
			return null;
		} else if (resource == TEXT_VIEW_ITEM_RESOURCE) {
			return new TextView(context);
		}
		return inflater.inflate(resource, parent, false);
	}

	private TextView getTextView(View view, int textResource) {
		if (view == null) {
			return null;
		}
		if (textResource == NO_RESOURCE) {
			return view instanceof TextView ? (TextView) view : null;
		}
		return (TextView) view.findViewById(textResource);
	}
}
