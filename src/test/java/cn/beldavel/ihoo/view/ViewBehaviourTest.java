/*
 * Drives custom views under Robolectric: PtrFrameLayout pull-to-refresh, AddAndSubView amounts,
 * PullToRefreshAndMoreListView click refresh, and TagFlowLayout rebuilding and wrapping. setUp
 * fills the SettingService cache with two settings so the list view can read them without a
 * database. It also resets refreshCount, which both the PtrHandler and the list listener
 * increment.
 */
package cn.beldavel.ihoo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldavel.android.entity.Setting;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihoo.view.flowlayout.FlowLayout;
import cn.beldavel.ihoo.view.flowlayout.TagAdapter;
import cn.beldavel.ihoo.view.flowlayout.TagFlowLayout;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihoo.view.ptr.PtrHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 下拉刷新、数量加减、标签布局的行为
 */
@RunWith(RobolectricTestRunner.class)
public class ViewBehaviourTest {
	private Context ctx;
	/**
	 * Counted by both refresh paths; reset in setUp so each test starts from 0.
	 */
	private int refreshCount;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		refreshCount = 0;
		// 列表底部读取的设置项放入缓存，免去数据库
		SettingService.initSettingCache();
		cacheSetting(SettingItem.LAST_USER_ID, "0");
		cacheSetting(SettingItem.AUTO_LOAD_MORE, "0");
	}

	private static void cacheSetting(SettingItem item, String value) {
		Setting setting = new Setting();
		setting.code = item.getCode();
		setting.value = value;
		// Written straight into the static cache map, keyed by the setting code.
		SettingService.settingCacheMap.put(setting.code, setting);
	}

	private PtrFrameLayout newPtrFrame() {
		PtrFrameLayout frame = new PtrFrameLayout(ctx);
		frame.addView(new View(ctx), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		PullToRefreshHeaderView header = new PullToRefreshHeaderView(ctx);
		frame.setHeaderView(header);
		// The header is also registered as a UI handler, so it follows the pull and refresh
		// states.
		frame.addPtrUIHandler(header);
		frame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout f, View content, View header) {
				return true;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout f) {
				refreshCount++;
			}
		});
		return frame;
	}

	@Test
	public void autoRefreshBeginsOnceUntilComplete() {
		PtrFrameLayout frame = newPtrFrame();
		// The first autoRefresh starts a refresh and the second is ignored while it runs; after
		// refreshComplete, a third call starts refresh number 2.
		frame.autoRefresh();
		assertEquals(1, refreshCount);
		frame.autoRefresh();
		assertEquals(1, refreshCount);
		frame.refreshComplete();
		frame.autoRefresh();
		assertEquals(2, refreshCount);
	}

	@Test
	public void pullPastHeaderBeginsRefresh() {
		PtrFrameLayout frame = newPtrFrame();
		// The frame is measured and laid out to 480 by 800 first, so it has a size for the touch
		// handling below.
		frame.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		frame.layout(0, 0, 480, 800);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then moves to 100 and 600: a 590 px pull, yet no refresh starts until the
		// finger lifts.
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 600, 0));
		assertEquals(0, refreshCount);
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 600, 0));
		assertEquals(1, refreshCount);
	}

	@Test
	public void addAndSubChangesAmountAndStopsAtOne() {
		final AddAndSubView view = new AddAndSubView(ctx);
		final List<Object> events = new ArrayList<Object>();
		view.setOnAmountChangeListener(new AddAndSubView.OnAmountChangeListener() {
			@Override
			public void onAmountChange(View v, boolean isAdd) {
				assertSame(view, v);
				events.add(isAdd);
			}

			@Override
			public void onAmountChange(View v, int amount) {
				events.add(amount);
			}
		});
		// Worked trace from 2: add gives true, 3; sub gives false, 2; sub gives false, 1; the last
		// sub at 1 adds no event.
		view.setAmount(2);
		// Child 0 is the minus button and child 2 the plus button.
		View sub = view.getChildAt(0);
		View add = view.getChildAt(2);
		add.performClick();
		sub.performClick();
		sub.performClick();
		sub.performClick();
		assertEquals(Arrays.<Object>asList(true, 3, false, 2, false, 1), events);
	}

	@Test
	public void clickRefreshCallsOnPullToRefresh() {
		PullToRefreshAndMoreListView list = new PullToRefreshAndMoreListView(ctx);
		final int[] more = {0};
		list.setOnRefreshListener(new PullToRefreshAndMoreListView.OnRefreshListener() {
			@Override
			public void onPullToRefresh() {
				refreshCount++;
			}

			@Override
			public void onGetMore() {
				more[0]++;
			}
		});
		// A click refresh reaches onPullToRefresh only, never onGetMore.
		list.clickRefresh();
		assertEquals(1, refreshCount);
		assertEquals(0, more[0]);
	}

	@Test
	public void notifyDataChangedRebuildsTags() {
		final List<String> data = new ArrayList<String>(Arrays.asList("a", "b"));
		TagAdapter<String> adapter = new TagAdapter<String>(data) {
			@Override
			public View getView(FlowLayout parent, int position, String s) {
				TextView tv = new TextView(ctx);
				tv.setText(s);
				tv.setLayoutParams(new ViewGroup.MarginLayoutParams(100, 30));
				return tv;
			}
		};
		TagFlowLayout layout = new TagFlowLayout(ctx);
		layout.setAdapter(adapter);
		assertEquals(2, layout.getChildCount());

		data.add("c");
		// notifyDataChanged makes the layout rebuild its children from the adapter, so the new
		// item becomes child 2.
		adapter.notifyDataChanged();
		assertEquals(3, layout.getChildCount());
		assertEquals("c", ((TextView) layout.getChildAt(2)).getText().toString());

		// 每行 250px 放两个 100px 的标签，第三个换行
		layout.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Two rows of 30 px tags give 60, so the tags add no vertical margin.
		assertEquals(60, layout.getMeasuredHeight());
	}
}
