/*
 * Renders a list row of up to four photo thumbnails from an item's MqPhoto list; tapping a
 * thumbnail opens the photo detail dialog. A new row is built with four fixed cells. Each bind
 * fills the first cells with photos and hides the rest, so recycled rows show no stale photos.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqPhoto;

import java.util.List;

public class IndexItemTypePhoto extends BaseIndexItemType {
	
	/**
	 * 关联view和Holder
	 * @param view
	 * @return
	 */
	private PhotoHolder initLayout(View view){
		// The loop adds four 75.33dp square cells, which caps how many photos one row can show.
		PhotoHolder holder = new PhotoHolder();
		holder.llPhoto = (LinearLayout) view;
		int size = 4;
		RelativeLayout relativeLayout;
		LinearLayout.LayoutParams layoutParams;
		for(int i = 0; i < size; i++){
			relativeLayout = (RelativeLayout) ViewUtils.buildView(R.layout.index_type_photo_item);
			layoutParams = new LinearLayout.LayoutParams(ViewUtils.dip2px(75.33f), ViewUtils.dip2px(75.33f));
			layoutParams.leftMargin = ViewUtils.dip2px(9);
			layoutParams.rightMargin = ViewUtils.dip2px(5);
			relativeLayout.setLayoutParams(layoutParams);
			holder.llPhoto.addView(relativeLayout);
		}
		holder.llPhoto.setGravity(Gravity.CENTER_VERTICAL);
		return holder;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			IndexItem indexItem, Context context, MqCustomUi mqCustomUi) {
		View rootView = null;
		PhotoHolder holder = null;
		if(convertView == null){
			rootView = new LinearLayout(context);
			// Row height is fixed at 95.33dp, leaving room around the 75.33dp cells.
			rootView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(95.33f)));
			holder = initLayout(rootView);
			rootView.setTag(holder);
		}else{
			holder = (PhotoHolder) convertView.getTag();
			rootView = convertView;
		}
		if(holder == null)
			return rootView;
		List<MqPhoto> list = (List<MqPhoto>) indexItem.object;
		// With no photos every cell is hidden, so a recycled view shows nothing.
		if(list == null || list.size() == 0){
			for(int i = 0; i < holder.llPhoto.getChildCount(); i++){
				holder.llPhoto.getChildAt(i).setVisibility(View.INVISIBLE);
			}
			return rootView;
		}
		// Binds no more photos than there are cells, so a list longer than four shows only its
		// first four.
		int size = Math.min(list.size(), holder.llPhoto.getChildCount());
		RelativeLayout relativeLayout;
		for(int i = 0;i < size; i++){
			// Each cell captures its own final photo, so its click opens the detail for that
			// photo's album and id.
			final MqPhoto mqPhoto = list.get(i);
			relativeLayout = (RelativeLayout) holder.llPhoto.getChildAt(i);
			relativeLayout.setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.ivPic);
			ImageManager.loadImageM(mqPhoto.picInfo, imageView, ((IHooActivity)context).getWindowManager()
					, null, null);
			relativeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//展示照片详情
					DialogUtils.showPhotoDetail(context,
	    					mqPhoto.albumId,
	    					mqPhoto.getId(),
	    					mqCustomUi,
	    					false);
				}
			});
		}
		// Hides unused cells from the end: two photos leave cells 3 and 2 invisible. INVISIBLE
		// keeps their space, so the filled cells stay in place.
		if(size < holder.llPhoto.getChildCount()){
			int count = holder.llPhoto.getChildCount();
			for(int i = 0; i < count - size; i++){
				relativeLayout = (RelativeLayout) holder.llPhoto.getChildAt(count - 1 - i);
				relativeLayout.setVisibility(View.INVISIBLE);
			}
		}
		return rootView;
	}

	
	private class PhotoHolder{
		public LinearLayout llPhoto;
	}
	
	
}
