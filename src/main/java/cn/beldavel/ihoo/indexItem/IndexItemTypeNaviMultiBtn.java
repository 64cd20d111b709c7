/*
 * Builds a vertical grid of image-and-title buttons, six to a row, from the JSON in
 * MqIndexItem.relateData. getView creates a bare LinearLayout, tags it with an empty holder, and
 * calls initData on every bind. Each call empties the container and rebuilds it from scratch. It
 * adds one inflated six-cell row per six buttons, with a thin divider between rows, then fills
 * button i in row i/6 and cell i%6. Per button it sets the image, an optional title, a text
 * colour, an optional click target, and an optional image divider to the right of the cell.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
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

public class IndexItemTypeNaviMultiBtn extends BaseIndexItemType{
	/**
	 * Has no fields; a non-null tag of this type is the only sign that a view was built by this
	 * class.
	 */
	private class NaviHolder{

	}
	private Context context;
	private MqCustomUi mqCustomUi;
	
	/**
	 * 初始化变量
	 * @param convertView
	 * @return NaviHolder
	 */
	private NaviHolder initLayout(View convertView){
		return new NaviHolder();
	}
	@Override
	public View getView(int idx, View convertView, ViewGroup parent, IndexItem indexItem, Context context,MqCustomUi customUi) {
		this.context = context;
		this.mqCustomUi = customUi;
		NaviHolder naviHolder = null;
		if(convertView == null){
			// Starts empty; initData adds all rows and dividers on every bind.
			convertView = new LinearLayout(context);
			naviHolder = initLayout(convertView);
			convertView.setTag(naviHolder);
		}else{
			naviHolder = (NaviHolder) convertView.getTag();
		}
		if(naviHolder == null)
			return convertView;
		
		initData(indexItem,convertView);
		return convertView;
	}

	/**
	 * 初始化Layout数据
	 * @param  indexItem
	 * @return void
	 */
	private void initData(IndexItem indexItem,View view) {
		MqIndexItem mqIndexItem = (MqIndexItem) indexItem.object;
		if(mqIndexItem==null)
			return ;
		String relateDataStr = mqIndexItem.relateData;
		if(StringUtils.stringIsEmpty(relateDataStr))
			return;
		
		LinearLayout container = (LinearLayout)view;
		container.setOrientation(LinearLayout.VERTICAL);
		// Clearing first keeps a recycled container from piling up rows from earlier binds.
		container.removeAllViews();
		try{
            JSONObject relateDatJsonObject = new JSONObject(relateDataStr);
            int btnCount = 0;
            if(relateDatJsonObject.has("btnCount"))
            	btnCount = relateDatJsonObject.getInt("btnCount");
            // The row count rounds up: 13 buttons give 2 + 1 = 3 rows, while 12 give exactly 2.
            // Without btnCount no rows are added and nothing is drawn.
            int naviRowCount = btnCount / 6 + ((btnCount % 6 == 0) ? 0 : 1);

            for (int i = 0; i < naviRowCount; i++) {
            	// A divider goes before every row except the first, so the children run row,
            	// divider, row, and so on, and row k sits at child index 2k.
            	if(i>0){
            		TextView divider = new TextView(context);
            		divider.setBackgroundColor(context.getResources().getColor(R.color.line_33000000));
            		divider.setLayoutParams(new LinearLayout.LayoutParams(
            				LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(0.33f)));
            		container.addView(divider);
            	}
        		LinearLayout navi6BtnLayout = (LinearLayout)ViewUtils.buildView(R.layout.index_type_navi_multi_btn, container);
        		container.addView(navi6BtnLayout);
            }

			for (int i = 0; i < btnCount; i++) {
				// rows and dividers alternate in the container
				int btnRow = (i / 6) * 2;
				// Example: button 13 (i = 12) lies in row 12/6 = 2, at child index 4, cell 0.
				LinearLayout navi6BtnLayout = (LinearLayout) container.getChildAt(btnRow);
				RelativeLayout navi6btnItemLayout = (RelativeLayout)navi6BtnLayout.getChildAt(i % 6);

				// A button without a picture is made INVISIBLE rather than GONE, so it still takes
				// its space and the other cells in the row do not shift.
				if(relateDatJsonObject.has("pic_btn" + (i+1))){
					navi6btnItemLayout.setVisibility(View.VISIBLE);
					ImageManager.loadImage(relateDatJsonObject.getString("pic_btn" + (i+1)),
							(ImageView)navi6btnItemLayout.findViewById(R.id.ivPic),
							((IHooActivity)context).getWindowManager(),
							null,null);

					if(relateDatJsonObject.has("title_btn" + (i+1))){
						((TextView)navi6btnItemLayout.findViewById(R.id.tvText)).setText(relateDatJsonObject.getString("title_btn"+(i+1)));
					}
					((TextView)navi6btnItemLayout.findViewById(R.id.tvText)).setTextColor(Color.BLACK);
					if(relateDatJsonObject.has("color_btn" + (i+1))){
						((TextView)navi6btnItemLayout.findViewById(R.id.tvText)).setTextColor(Color.parseColor(relateDatJsonObject.getString("color_btn"+(i+1))));
					}
					if(relateDatJsonObject.has("uri_btn" + (i+1))){
						String tempUriBtn = relateDatJsonObject.getString("uri_btn" + (i+1));
						if(indexItem.onClickListener!=null){
							navi6btnItemLayout.setTag(R.id.tag_object, mqIndexItem);
							navi6btnItemLayout.setTag(R.id.tag_first, tempUriBtn);
							navi6btnItemLayout.setOnClickListener(indexItem.onClickListener);
						}
					}

					// The divider is drawn after the first five cells of a row only, never after
					// the sixth.
					if(i % 6 < 5 && relateDatJsonObject.has("divider")){
						ImageView dividerImageView = (ImageView)navi6btnItemLayout.findViewById(R.id.ivDivider);
						dividerImageView.setVisibility(View.VISIBLE);
						int height = context.getResources().getDimensionPixelSize(R.dimen.index_item_type_navi_4btn_height);
						double ratio = 1;
						if(relateDatJsonObject.has("divider_ratio")){
							ratio = relateDatJsonObject.getDouble("divider_ratio");
						}
						// The divider keeps the fixed button height, and its width is that height
						// divided by divider_ratio, e.g. 90 px with ratio 3 gives 30 px.
						int width = (int)(height/ratio);
						dividerImageView.getLayoutParams().height = height;
						dividerImageView.getLayoutParams().width = width;
						ImageManager.loadImage(relateDatJsonObject.getString("divider"),
								dividerImageView,
								((IHooActivity)context).getWindowManager(),width,height);
					}else{
						navi6btnItemLayout.findViewById(R.id.ivDivider).setVisibility(View.GONE);
					}
				}else{
					navi6btnItemLayout.setVisibility(View.INVISIBLE);
				}
			}
		}catch (Exception e){
			// Rows built before an exception stay in the container, with their remaining cells as
			// inflated.
			Log.e(e);
		}
	}
}
