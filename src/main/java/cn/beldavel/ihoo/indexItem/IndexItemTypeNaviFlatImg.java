/*
 * Renders one list row of up to four images described by a JSON string in the item's
 * MqIndexItem.relateData. getView inflates the row once, caches its views in a holder stored as
 * the view's tag, and then calls initData on every bind. initData first calls
 * getWidthAndSetPadding, which applies the padding bits and returns the usable width. It then
 * derives one width and a per-image height, and shows, sizes, loads and wires a click for each
 * image whose pic_btnN key exists. Images whose key is missing are hidden. The context field set
 * in getView is read later by getWidthAndSetPadding and initData, so getView must run first.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqIndexItem;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexItemTypeNaviFlatImg extends BaseIndexItemType{
	/**
	 * Holds the views of one inflated row. ivPicArr lists the four image views in order, so loop
	 * index i matches the JSON keys pic_btn(i+1) and uri_btn(i+1).
	 */
	private static class NaviFlatImgSHolder{
		public LinearLayout rightLayout;
		public LinearLayout leftLayout;
		public ImageView ivBtn1;
		public ImageView ivBtn2;
		public ImageView ivBtn3;
		public ImageView ivBtn4;
		public ImageView ivPicArr[];
	}
	/**
	 * Both fields are overwritten on each getView call, so they always refer to the row being
	 * bound most recently.
	 */
	private Context context;
	private MqCustomUi mqCustomUi;
	
	/**
	 * 初始化变量
	 * @param convertView
	 * @return NaviFlatImgSHolder
	 */
	private NaviFlatImgSHolder initLayout(View convertView){
		// Fills only the named fields; getView sets ivPicArr separately right after this call.
		NaviFlatImgSHolder naviFlatImgSHolder = new NaviFlatImgSHolder();
		naviFlatImgSHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.rightLayout);
		naviFlatImgSHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.leftLayout);
		naviFlatImgSHolder.ivBtn1 = (ImageView) convertView.findViewById(R.id.ivBtn1);
		naviFlatImgSHolder.ivBtn2 = (ImageView) convertView.findViewById(R.id.ivBtn2);
		naviFlatImgSHolder.ivBtn3 = (ImageView) convertView.findViewById(R.id.ivBtn3);
		naviFlatImgSHolder.ivBtn4 = (ImageView) convertView.findViewById(R.id.ivBtn4);
		return naviFlatImgSHolder;
	}
	
	@Override
	public View getView(int idx, View convertView, ViewGroup parent, IndexItem indexItem, Context context,MqCustomUi customUi) {
		this.context = context;
		this.mqCustomUi = customUi;
		NaviFlatImgSHolder naviFlatImgSHolder = null;
		// A new row is inflated and its holder attached as the tag; a recycled row gets its holder
		// back from that tag instead of looking the views up again.
		if(convertView == null){
			convertView = ViewUtils.buildView(R.layout.index_type_navi_flat_img, parent);
			naviFlatImgSHolder = initLayout(convertView);
			naviFlatImgSHolder.ivPicArr = new ImageView[]{
					(ImageView)convertView.findViewById(R.id.ivBtn1),
					(ImageView)convertView.findViewById(R.id.ivBtn2),
					(ImageView)convertView.findViewById(R.id.ivBtn3),
					(ImageView)convertView.findViewById(R.id.ivBtn4)
					};
			convertView.setTag(naviFlatImgSHolder);
		}else{
			naviFlatImgSHolder = (NaviFlatImgSHolder) convertView.getTag();
		}
		if(naviFlatImgSHolder == null)
			return convertView;
		
		initData(indexItem,naviFlatImgSHolder,convertView);
		return convertView;
	}

	/**
	 * 初始化Layout数据
	 * @param  indexItem
	 * @return void
	 */
	private void initData(IndexItem indexItem,NaviFlatImgSHolder naviFlatImgSHolder,View view) {
		// This cast sits outside the try block, so a wrong object type propagates to the caller
		// instead of being logged.
		MqIndexItem mqIndexItem = (MqIndexItem) indexItem.object;
		if(mqIndexItem==null)
			return ;
		
		String relateData = mqIndexItem.relateData;
		if(StringUtils.stringIsEmpty(relateData))
			return;
		try{
			JSONObject jsonObject = new JSONObject(relateData);
			// The result is the window width minus the left and right padding that were just
			// applied.
			int width  = getWidthAndSetPadding(jsonObject,view);
			// A third image means two columns share the width, e.g. a 1080 px window with no
			// padding gives 540 px per image.
			if(jsonObject.has("pic_btn3")){
				width = width/2;
				naviFlatImgSHolder.rightLayout.setVisibility(View.VISIBLE);
			}else{
				naviFlatImgSHolder.rightLayout.setVisibility(View.GONE);
			}
			// Images are square unless ratio is given, e.g. width 540 with ratio 0.5 gives height
			// 270.
			int height = width;
			if(jsonObject.has("ratio"))
				height = (int)(width * jsonObject.getDouble("ratio"));
			// Kept so the height can be restored when a new column starts, because the loop reuses
			// height across iterations.
			int defaultHeight = height;
			
			for (int i = 0; i < naviFlatImgSHolder.ivPicArr.length; i++) {
				if(jsonObject.has("pic_btn" + (i+1))){
					naviFlatImgSHolder.ivPicArr[i].setVisibility(View.VISIBLE);
					// each column starts again from the default height
					height = (i==0 || i==2)?defaultHeight:height;
					
					// For the third image, if pic_btn4 is present but pic_btn2 is not, the height
					// is halved (270 to 135), and the fourth image then inherits 135. If pic_btn2
					// is present but pic_btn4 is not, the height is doubled (270 to 540), so a
					// lone image matches a stacked pair.
					if (i==2 && jsonObject.has("pic_btn4") && !jsonObject.has("pic_btn2"))
						height = height / 2;
					else if(i==2 && !jsonObject.has("pic_btn4") && jsonObject.has("pic_btn2"))
						height = height * 2;
							
					// The size is set on the layout params before loading, and the same width is
					// passed to the loader.
					initImageView(naviFlatImgSHolder,width,height,i);
					ImageManager.loadImage(jsonObject.getString("pic_btn" + (i+1)), naviFlatImgSHolder.ivPicArr[i], 
							((IHooActivity)context).getWindowManager(), width,null);
					// A recycled row may still carry the previous item's listener and tags, so all
					// of them are cleared before the new ones are optionally set.
					naviFlatImgSHolder.ivPicArr[i].setOnClickListener(null);
					naviFlatImgSHolder.ivPicArr[i].setTag(R.id.tag_object, null);
					naviFlatImgSHolder.ivPicArr[i].setTag(R.id.tag_first, null);
					// The shared listener reads the item and the URI from these tags. The image
					// becomes clickable only when both a uri_btn key and a listener exist.
					if(jsonObject.has("uri_btn" + (i+1))){
						String tempUriBtn = jsonObject.getString("uri_btn" + (i+1));
						if(indexItem.onClickListener!=null){
							naviFlatImgSHolder.ivPicArr[i].setTag(R.id.tag_object, mqIndexItem);
							naviFlatImgSHolder.ivPicArr[i].setTag(R.id.tag_first, tempUriBtn);
							naviFlatImgSHolder.ivPicArr[i].setOnClickListener(indexItem.onClickListener);
						}
					}
				}else{
					naviFlatImgSHolder.ivPicArr[i].setVisibility(View.GONE);
				}
			}

		}catch (Exception e){
			// Any JSON or view error stops the loop. Images already handled keep their new state,
			// and later ones keep whatever the recycled row showed.
			Log.e(e);
		}
	}

	// padding_type bits: 1 top, 2 right, 4 bottom, 8 left
	private int getWidthAndSetPadding(JSONObject jsonObject,View view) throws JSONException {
		// Each set bit applies one common_padding to its side. For example, padding_type 10 (8 +
		// 2) pads left and right only and narrows the returned width by twice that size.
		int paddingSize = context.getResources().getDimensionPixelSize(R.dimen.common_padding);
		int paddingTop    =  0;
		int paddingRight  =  0;
		int paddingBottom =  0;
		int paddingLeft   =  0;
		if(jsonObject.has("padding_type")){
			Integer paddingType = jsonObject.getInt("padding_type");
			
			if(paddingType==null || paddingType==0)
				;
			else{
				paddingTop    =  (paddingType & 0x00000001)==1?paddingSize:0;
				paddingRight  =  (paddingType & 0x00000002)==2?paddingSize:0;
				paddingBottom =  (paddingType & 0x00000004)==4?paddingSize:0;
				paddingLeft   =  (paddingType & 0x00000008)==8?paddingSize:0;
			}
		}
		int width = CommonUIUtils.getWindowWidth(context) - paddingLeft - paddingRight;
		// Padding is applied even when padding_type is absent, with all four sides at zero. This
		// resets any padding left on a recycled row.
		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		return width;
	}
	
	
	private void initImageView(NaviFlatImgSHolder naviFlatImgSHolder,int width, int height,int i) {
		// Only the existing layout params object is changed, so the image view must already have
		// params from the inflated layout.
		naviFlatImgSHolder.ivPicArr[i].getLayoutParams().height = height;
		naviFlatImgSHolder.ivPicArr[i].getLayoutParams().width = width;
	}

	
}
