// Stand-in for com.daimajia.swipe.adapters.RecyclerSwipeAdapter (AndroidSwipeLayout; com.daimajia.swipe:library not served).
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

/**
 * RecyclerView adapter whose rows hold a SwipeLayout (id from getSwipeLayoutResourceId). Rows
 * register through mItemManger.bindView in onBindViewHolder, which remembers which positions are
 * open and restores that state when a recycled row is bound again.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	/** Name as in the library (sic). */
	public SwipeItemManager mItemManger = new SwipeItemManager(this);

	public abstract int getSwipeLayoutResourceId(int position);

	public void setMode(Attributes.Mode mode) {
		mItemManger.setMode(mode);
	}

	public Attributes.Mode getMode() {
		return mItemManger.mode;
	}

	/**
	 * Open-state memory of the adapter's rows. Single mode: opening a row closes every other one.
	 */
	public static class SwipeItemManager {
		private static final int INVALID_POSITION = -1;

		private RecyclerSwipeAdapter<?> adapter;

		private Attributes.Mode mode = Attributes.Mode.Single;
		private int openPosition = INVALID_POSITION;
		private Set<Integer> openPositions = new HashSet<Integer>();
		private Set<SwipeLayout> shownLayouts = new HashSet<SwipeLayout>();

		public SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
			this.adapter = adapter;
		}

		public void setMode(Attributes.Mode mode) {
			this.mode = mode;
			openPositions.clear();
			shownLayouts.clear();
			openPosition = INVALID_POSITION;
		}

		/**
		 * The open state is applied once here, with open(false, false) or close(false, false). The
		 * library's bindView also adds a layout listener that applies it again on every layout of
		 * the row.
		 */
		public void bindView(View target, int position) {
			int resId = adapter.getSwipeLayoutResourceId(position);
			SwipeLayout swipeLayout = (SwipeLayout) target.findViewById(resId);
			if (swipeLayout == null) {
				throw new IllegalStateException("can not find SwipeLayout in target view");
			}
			PositionMemory memory = (PositionMemory) swipeLayout.getTag(resId);
			if (memory == null) {
				memory = new PositionMemory();
				swipeLayout.addSwipeListener(memory);
				swipeLayout.setTag(resId, memory);
				shownLayouts.add(swipeLayout);
			}
			memory.position = position;
			if (isOpen(position)) {
				swipeLayout.open(false, false);
			} else {
				swipeLayout.close(false, false);
			}
		}

		public boolean isOpen(int position) {
			return mode == Attributes.Mode.Multiple ? openPositions.contains(position) : openPosition == position;
		}

		public void closeAllExcept(SwipeLayout layout) {
			for (SwipeLayout s : shownLayouts) {
				if (s != layout) {
					s.close();
				}
			}
		}

		public void closeAllItems() {
			if (mode == Attributes.Mode.Multiple) {
				openPositions.clear();
			} else {
				openPosition = INVALID_POSITION;
			}
			for (SwipeLayout s : shownLayouts) {
				s.close();
			}
		}

		private class PositionMemory extends SimpleSwipeListener {
			int position;

			@Override
			public void onStartOpen(SwipeLayout layout) {
				if (mode == Attributes.Mode.Single) {
					closeAllExcept(layout);
				}
			}

			@Override
			public void onOpen(SwipeLayout layout) {
				if (mode == Attributes.Mode.Multiple) {
					openPositions.add(position);
				} else {
					closeAllExcept(layout);
					openPosition = position;
				}
			}

			/**
			 * In single mode this clears openPosition only when the closing row holds it. The
			 * library clears it whenever any row closes.
			 */
			@Override
			public void onClose(SwipeLayout layout) {
				if (mode == Attributes.Mode.Multiple) {
					openPositions.remove(position);
				} else if (openPosition == position) {
					openPosition = INVALID_POSITION;
				}
			}
		}
	}
}
