/*
 * Renders an entry-button row of two equal-width picture slots built in code. Each bind parses the
 * JSON in MqIndexItem.relateData. For slot n, counted from 1, it reads pic_btnn for the image,
 * title_btnn for the caption and uri_btnn for the target, and it hides any slot without a picture
 * key. Taps go to the item's shared click listener, which receives the item and URI through view
 * tags.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqIndexItem;

import org.json.JSONObject;

public class IndexItemTypeButton extends BaseIndexItemType {

	/**
	 * Set on each getView call. The image loader casts it to IHooActivity to get the window
	 * manager.
	 */
	private Context context;

	private MqCustomUi mqCustomUi;

	@Override
	public View getView(int position, View view, ViewGroup parent,
			final IndexItem item, Context context, MqCustomUi mqCustomUi) {
		this.context = context;
		ButtonHolder holder = null;
		this.mqCustomUi = mqCustomUi;
		// A new row is a 68dp-high horizontal LinearLayout, and initLayout adds its two child
		// slots.
		if (view == null) {
			view = new LinearLayout(context);
			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils
							.dip2px(68)));
			holder = initLayout(view);
			view.setTag(holder);
		} else {
			holder = (ButtonHolder) view.getTag();
		}

		if (holder == null) {
			return view;
		}

		initData(item, holder);

		return view;
	}

	private void initData(IndexItem item, ButtonHolder holder) {
		MqIndexItem mqIndexItem = (MqIndexItem) item.object;

		// A missing payload or an empty JSON string returns without touching the slots, so a
		// reused row keeps its previous content.
		if (mqIndexItem == null) {
			return;
		}

		String picInfo = mqIndexItem.relateData;
		if (StringUtils.stringIsEmpty(picInfo)) {
			return;
		}

		for (int i = 0; i < holder.llButton.getChildCount(); i++) {
			try {
				RelativeLayout rLayout = (RelativeLayout) holder.llButton
						.getChildAt(i);
				JSONObject jsonObj = new JSONObject(picInfo);

				// For JSON holding only pic_btn1 and title_btn1, slot 0 shows its image and title,
				// and slot 1 is hidden because pic_btn2 is absent.
				if (jsonObj.has("pic_btn" + (i + 1))) {
					rLayout.setVisibility(View.VISIBLE);
					ImageManager.loadImage(jsonObj.getString("pic_btn"+ (i + 1)),  (ImageView) rLayout
							.findViewById(R.id.ivPic), ((IHooActivity)	context).getWindowManager(),null,null);
				} else {
					rLayout.setVisibility(View.GONE);
					continue;
				}

				if (jsonObj.has("title_btn" + (i + 1))) {
					((TextView) rLayout.findViewById(R.id.tvTitle))
							.setText(jsonObj.getString("title_btn"
									+ (i + 1)));
				}

				// The tags and listener are cleared before any are set, so a reused slot with no
				// uri_btn key, or with no item listener, carries no stale click target.
				rLayout.setTag(R.id.tag_object, null);
				rLayout.setTag(R.id.tag_first, null);
				rLayout.setOnClickListener(null);
				if (jsonObj.has("uri_btn" + (i + 1))) {
					String uriStr = jsonObj.getString("uri_btn" + (i + 1));

					if (item.onClickListener != null) {
						rLayout.setTag(R.id.tag_object, mqIndexItem);
						rLayout.setTag(R.id.tag_first, uriStr);
						rLayout.setOnClickListener(item.onClickListener);
					}
				}

			} catch (Exception e) {
				// A parse or cast failure is logged, and the loop moves on to the next slot.
				Log.e(e);
			}
		}
	}

	private ButtonHolder initLayout(View view) {
		ButtonHolder holder = new ButtonHolder();
		holder.llButton = (LinearLayout) view;

		for (int index = 0; index < 2; index++) {
			RelativeLayout rlView = (RelativeLayout) ViewUtils
					.buildView(R.layout.index_type_button_item);
			// Both slots get weight 1, so they share the row width equally.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(68));
			params.weight = 1;
			rlView.setLayoutParams(params);
			holder.llButton.addView(rlView);

		}

		return holder;
	}

	private class ButtonHolder {
		public LinearLayout llButton;
	}

}
