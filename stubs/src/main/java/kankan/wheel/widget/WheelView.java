// Stand-in for kankan.wheel.widget.WheelView (Android Wheel library, no artifact served): a small working wheel.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Vertical wheel drawing visibleItems rows from its adapter with the current item in the middle.
 * Dragging moves one item per row height, a tap on a row above or below selects that row.
 * setCurrentItem fires onChanged only when the index changes; an out-of-range index wraps when
 * cyclic and is ignored otherwise.
 */
public class WheelView extends View {
	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/** Parent handed to the adapter when it inflates rows. */
	private LinearLayout itemsLayout;
	/** Row views by slot: slot 0 is the row above the topmost visible one. */
	private ArrayList<View> slots = new ArrayList<View>();
	private int itemHeight = 0;

	private float lastTouchY;
	private float dragOffset;
	private boolean scrolling;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Unlike the library, which registers a data-set observer on the adapter and redraws when its
	 * data changes, this stub registers no observer, so a change in the adapter's data shows only
	 * on the next redraw.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		slots.clear();
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An animated change is immediate, but reported between onScrollingStarted and
	 * onScrollingFinished.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			notifyScrollingListenersAboutStart();
		}
		int old = currentItem;
		currentItem = index;
		notifyChangingListeners(old, currentItem);
		if (animated) {
			notifyScrollingListenersAboutEnd();
		}
		invalidate();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}

	/**
	 * Adapter row for index in the given slot, reusing the view the slot held before; null when
	 * the row does not exist (non-cyclic end).
	 */
	private View itemView(int slot, int index) {
		int count = viewAdapter.getItemsCount();
		if (isCyclic && count > 0) {
			index = (index % count + count) % count;
		}
		while (slots.size() <= slot) {
			slots.add(null);
		}
		View view = viewAdapter.getItem(index, slots.get(slot), itemsLayout);
		if (view != null) {
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			slots.set(slot, view);
		}
		return view;
	}

	private int getItemHeight(int width) {
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View view = itemView(visibleItems / 2 + 1, Math.min(currentItem, viewAdapter.getItemsCount() - 1));
			if (view != null) {
				view.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = view.getMeasuredHeight();
			}
		}
		if (itemHeight == 0 && getHeight() > 0 && visibleItems > 0) {
			return getHeight() / visibleItems;
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getItemHeight(width) * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	/**
	 * Only the rows are drawn here, with no center highlight and no top or bottom shadows, which
	 * the library's wheel paints over its items.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int rowHeight = getItemHeight(width);
		if (rowHeight <= 0) {
			return;
		}
		int half = visibleItems / 2;
		float centerTop = (getHeight() - rowHeight) / 2f + dragOffset;
		for (int i = -half - 1; i <= half + 1; i++) {
			View view = itemView(i + half + 1, currentItem + i);
			if (view == null) {
				continue;
			}
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, rowHeight);
			canvas.save();
			canvas.translate(getPaddingLeft(), centerTop + i * rowHeight);
			view.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return true;
		}
		int rowHeight = getItemHeight(getWidth());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				dragOffset = 0;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scrolling) {
					scrolling = true;
					notifyScrollingListenersAboutStart();
				}
				dragOffset += event.getY() - lastTouchY;
				lastTouchY = event.getY();
				// Finger down by more than half a row shows the previous item, up shows the next.
				while (rowHeight > 0 && Math.abs(dragOffset) > rowHeight / 2f) {
					int step = dragOffset > 0 ? -1 : 1;
					int before = currentItem;
					setCurrentItem(currentItem + step);
					if (before == currentItem) {
						dragOffset = 0;
						break;
					}
					dragOffset += step * rowHeight;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release the drag offset snaps back at once, with no fling and no easing to
				// the nearest row as the library's scroller does.
				dragOffset = 0;
				if (scrolling) {
					scrolling = false;
					notifyScrollingListenersAboutEnd();
				} else if (event.getActionMasked() == MotionEvent.ACTION_UP && rowHeight > 0) {
					int rows = Math.round((event.getY() - getHeight() / 2f) / rowHeight);
					if (rows != 0) {
						setCurrentItem(currentItem + rows, true);
					}
				}
				invalidate();
				break;
		}
		return true;
	}
}
