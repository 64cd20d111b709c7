/*
 * Renders a row that shows one MoTag's name as the title and its intro as the body text. Both are
 * rebound on every call, so recycled rows show the current tag.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoTag;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihquan.entity.MqCustomUi;

/**
 * 标签描述
 *
 */
public class IndexItemTypeTagInfo extends BaseIndexItemType {
	
	private Context context;
	private MqCustomUi mqCustomUi;

	private TagInfoHolder initLayout(View view){
		TagInfoHolder holder = new TagInfoHolder();
		holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		holder.tvText = (TextView) view.findViewById(R.id.tvText);
		return holder;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			IndexItem indexItem, Context context, MqCustomUi mqCustomUi) {
		this.context = context;
		this.mqCustomUi = mqCustomUi;
		TagInfoHolder holder = null;
		View rootView = null;
		if(convertView == null){
			rootView = ViewUtils.buildView(R.layout.index_type_tag_info, parent);
			holder = initLayout(rootView);
			rootView.setTag(holder);
		}else{
			rootView = convertView;
			holder = (TagInfoHolder) rootView.getTag();
		}
		
		if(holder == null)
			return rootView;
		// The item's object must be a MoTag here; any other type fails the cast.
		MoTag moTag = (MoTag) indexItem.object;
		holder.tvTitle.setText(moTag.name);
		holder.tvText.setText(moTag.intro);
		return rootView;
	}
	
	
	private class TagInfoHolder{
		public TextView tvTitle;
		public TextView tvText;
	}
	
}
