/*
 * Renders a separator row whose height and color depend on a byte code in the item. NONE gives 0
 * height and a transparent background; LINE gives 0.33dp, SPACING 10dp and THIN 3dp, each in the
 * float background color. A null code gives the 10dp spacing.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihquan.entity.MqCustomUi;

public class IndexItemTypeSpace extends BaseIndexItemType {

	public static final byte SUFFIX_TYPE_NONE = 1,
							 SUFFIX_TYPE_LINE = 2,
							 SUFFIX_TYPE_SPACING = 3,
							 SUFFIX_TYPE_SPACING_THIN = 4;
							 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			IndexItem indexItem, Context context, MqCustomUi mqCustomUi) {
		View rootView = convertView;
		if(convertView == null){
			rootView = new LinearLayout(context);
			rootView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		if(indexItem.object == null){
			setParams(rootView, ViewUtils.dip2px(10), R.color.bgcolor_float);
			return rootView;
		}
		Byte type = (Byte) indexItem.object;
		// Byte.equals needs a Byte, so each byte constant is boxed. A code matching no constant
		// leaves the row as it is: WRAP_CONTENT for a new row, or its earlier settings for a
		// recycled one.
		if(type.equals(SUFFIX_TYPE_NONE)){
			setParams(rootView, 0, null);
		}else if(type.equals(SUFFIX_TYPE_LINE)){
			setParams(rootView, ViewUtils.dip2px(0.33f), R.color.bgcolor_float);
		}else if(type.equals(SUFFIX_TYPE_SPACING)){
			setParams(rootView, ViewUtils.dip2px(10), R.color.bgcolor_float);
		}else if(type.equals(SUFFIX_TYPE_SPACING_THIN)){
			setParams(rootView, ViewUtils.dip2px(3), R.color.bgcolor_float);
		}
		return rootView;
	}
	
	
	/**
	 * Expects AbsListView layout params, as set when the row is created; setting them again makes
	 * the row pick up the new height.
	 */
	private void setParams(View view, int height, Integer color){
		AbsListView.LayoutParams layoutParams
		 = (android.widget.AbsListView.LayoutParams) view.getLayoutParams();
		layoutParams.height = height;
		if(color != null)
			view.setBackgroundColor(view.getResources().getColor(color));
		else
			view.setBackgroundColor(Color.TRANSPARENT);
		view.setLayoutParams(layoutParams);
	}

}
