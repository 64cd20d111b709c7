/*
 * Adapter that shows a list of local image file paths as rows, each with a thumbnail and a
 * selection marker. The selection state lives in the OnSelectedImageListener: getView asks it
 * whether each path is selected, and onClick asks it to change that state. The marker only flips
 * when the listener returns true. Each row keeps its holder in its default tag and its path under
 * tag_object, and onClick reads both back.
 */
package cn.beldavel.android.view.mip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.beldavel.R;
import cn.beldavel.android.image.AsyncImageLoader;
import cn.beldavel.android.util.ViewUtils;

import java.util.List;

public class GalleryPhotoListAdapter extends BaseAdapter implements View.OnClickListener{
	private Context                context;
	private List<String>           photoList;
	private OnSelectedImageListener listener;
	public GalleryPhotoListAdapter(Context context,List<String> photoList,OnSelectedImageListener listener) {
		this.context  = context;
		this.photoList = photoList;
		this.listener  = listener;
	}
	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public Object getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopPhotoListHolder holder = null;
		if(convertView==null){
			convertView = ViewUtils.buildView(R.layout.view_mip_gallery_photo_list_item);
			
			holder = new ShopPhotoListHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.ivSelected = (ImageView) convertView.findViewById(R.id.ivSelected);
			
			// The size limits are set only when a row is first built, because a recycled row keeps
			// the tags it already has.
			holder.ivPic.setTag(R.id.tag_imageMaxHeight,ViewUtils.dip2px(114.66f));
			holder.ivPic.setTag(R.id.tag_imageMaxWidth,ViewUtils.dip2px(114.66f));
			convertView.setTag(holder);
		}else{
			holder = (ShopPhotoListHolder) convertView.getTag();
		}
		if(holder==null)
			return convertView;
		
		String picUrl = photoList.get(position);
		
		// The path is stored again on every bind because a recycled row may now show a different
		// position, and onClick needs the current one.
		convertView.setTag(R.id.tag_object, picUrl);
		
		// Visibility is set in both branches so a recycled row never keeps the marker state of the
		// item it showed before.
		if(this.listener.isImageSelected(picUrl)){
			holder.ivSelected.setVisibility(View.VISIBLE);
		}else{
			holder.ivSelected.setVisibility(View.GONE);
		}
		AsyncImageLoader.loadDrawable("file://"+picUrl, AsyncImageLoader.DB_BITMAP_TYPE_MIP_PHOTO_THUMB, holder.ivPic);
		
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		ShopPhotoListHolder holder = (ShopPhotoListHolder) v.getTag();
		
		String picUrl = (String) v.getTag(R.id.tag_object);
		// The marker's visibility stands for the current state. If the listener returns false, the
		// marker is left as it was.
		if(holder.ivSelected.getVisibility()==View.VISIBLE){
			if(this.listener.setImageSelected(picUrl, false))
				holder.ivSelected.setVisibility(View.GONE);
		}else{
			if(this.listener.setImageSelected(picUrl, true))
				holder.ivSelected.setVisibility(View.VISIBLE);
		}
	}

	private class ShopPhotoListHolder{
		public ImageView  ivPic;
		public ImageView  ivSelected;
	}
	/**
	 * Implemented by the owner of the selection set. setImageSelected returns whether the change
	 * was accepted.
	 */
	public interface OnSelectedImageListener {
		boolean isImageSelected(String imagePath);
		boolean setImageSelected(String imagePath,boolean selected);
	}
}
