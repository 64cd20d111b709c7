/*
 * Shows an intro entry's title and content in a row, and on tap starts UnitIntroDetailActivity for
 * that entry. The intent carries the content id, the intro item id and a returnToIntroList flag
 * set to true. When one of the custom UI home items has the same item id, the intent also carries
 * that item's name as the title.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitIntroDetailActivity;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;
import cn.beldavel.ihquan.entity.MqIntroContent;

/**
 * 简介视图
 *
 */
public class IndexItemTypeIntro extends BaseIndexItemType {
	/**
	 * 简介视图管理类
	 */
	private class IntroHolder{
		public TextView tvIntroTitle;
		public TextView tvIntroContent;
	}

	/**
	 * 初始化布局
	 */
	private IntroHolder initLayout(View contentView){
		// Caches both text views for reuse by recycled rows.
		IntroHolder holder = new IntroHolder();
		holder.tvIntroTitle = (TextView) contentView.findViewById(R.id.tvIntroTitle);
		holder.tvIntroContent = (TextView) contentView.findViewById(R.id.tvIntroContent);
		return  holder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,final IndexItem item,final Context context, final MqCustomUi customUi) {
		IntroHolder holder;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.index_type_intro_item, parent);
			holder = initLayout(convertView);
			convertView.setTag(holder);
		} else {
			holder = (IntroHolder) convertView.getTag();
		}
		
		if (holder == null) {
			return convertView;
		}
		
		final MqIntroContent content = (MqIntroContent)item.object;
		
		holder.tvIntroTitle.setText(content.title);
		holder.tvIntroContent.setText(content.content);
		
		// The listener captures this bind's content and customUi, so the title lookup runs at tap
		// time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,UnitIntroDetailActivity.class);
				intent.putExtra("contentId", content.getId());
				intent.putExtra("returnToIntroList", true);
				intent.putExtra("introItemId", content.introItemId);
				// The first home item whose itemId equals the entry's introItemId supplies the
				// title. With no list or no match, the intent has no title extra.
				if (customUi.mqHomeItemList!=null) {
					for(MqHomeItem homeItem : customUi.mqHomeItemList) {
						if (homeItem.itemId!=null && homeItem.itemId.longValue()==content.introItemId.longValue()) {
							intent.putExtra("title", homeItem.name);
							break;
						}
					}
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}
