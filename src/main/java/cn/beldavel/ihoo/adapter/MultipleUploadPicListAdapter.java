/*
 * Shows a grid of picture slots for an upload form and reports taps to a
 * MultipleUploadPicListener. Each list entry is an image path: a non-empty one shows that picture
 * with a delete button, and an empty one shows an add-picture icon chosen by typePhotoSize.
 * getView stores the path on the row, the picture and the delete button, so onClick can tell the
 * listener which entry was tapped.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.beldavel.android.image.AsyncImageLoader;
import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;

import java.util.List;

public class MultipleUploadPicListAdapter extends BaseAdapter implements View.OnClickListener{
	private List<String> picList;
	private Context context;
	private MultipleUploadPicListener listener;
	/**
	 * Selects the empty-slot icon; a value other than the four constants below sets no icon.
	 */
	private int typePhotoSize;
	public static final int TYPE_PHOTO_SIZE_5 = 5;
	public static final int TYPE_PHOTO_SIZE_9 = 9;
	public static final int TYPE_PHOTO_SIZE_10 = 10;
	public static final int TYPE_PHOTO_SIZE_18 = 18;
	public MultipleUploadPicListAdapter(Context context, List<String> picList, MultipleUploadPicListener listener,int typePhotoSize){
		this.context = context;
		this.picList = picList;
		this.listener = listener;
		this.typePhotoSize = typePhotoSize;
	}
	@Override
	public int getCount() {
		return picList.size();
	}

	@Override
	public Object getItem(int position) {
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MultipleUploadPicHolder holder = null;
		if(convertView == null){
			convertView = ViewUtils.buildView(R.layout.multiple_upload_pic_item);
			holder = new MultipleUploadPicHolder();
			holder.ivPic = (ImageView)convertView.findViewById(R.id.ivPic);
			holder.ivDelete = (ImageView)convertView.findViewById(R.id.ivDelete);
			
			holder.ivPic.setTag(R.id.tag_imageMaxHeight, ViewUtils.dip2px(60.33f));
			holder.ivPic.setTag(R.id.tag_imageMaxWidth, ViewUtils.dip2px(60.33f));
			holder.ivDelete.setOnClickListener(this);
			holder.ivPic.setOnClickListener(this);
			convertView.setOnClickListener(this);
			convertView.setTag(holder);
		}else{
			holder = (MultipleUploadPicHolder) convertView.getTag();
		}
		if(holder == null){
			return convertView;
		}
		
		String imagePath = picList.get(position);
		
		if(StringUtils.stringIsNotEmpty(imagePath)){
			if(imagePath.contains("https:")){ // 后台返回的图片地址
				AsyncImageLoader.loadDrawable(PicInfoManager.getPicUrl(imagePath, PicInfoManager.IMAGE_SIZE_MEDIUM), AsyncImageLoader.DB_BITMAP_TYPE_MIP_PHOTO_THUMB, holder.ivPic);
			}else{//手机端上传的图片地址
				AsyncImageLoader.loadDrawable("file://"+imagePath, AsyncImageLoader.DB_BITMAP_TYPE_MIP_PHOTO_THUMB,
						holder.ivPic);
			}
			holder.ivDelete.setVisibility(View.VISIBLE);
		}else{
			// An empty path is the add-picture slot, so it shows no delete button.
			if(typePhotoSize == TYPE_PHOTO_SIZE_10){
				holder.ivPic.setImageResource(R.drawable.ic_photo_x10_s);
			}else if(typePhotoSize == TYPE_PHOTO_SIZE_18){
				holder.ivPic.setImageResource(R.drawable.ic_photo_x6_s);
			}else if(typePhotoSize == TYPE_PHOTO_SIZE_9){
				holder.ivPic.setImageResource(R.drawable.ic_photo_x9_s);
			}else if(typePhotoSize == TYPE_PHOTO_SIZE_5){
				holder.ivPic.setImageResource(R.drawable.ic_photo_x5_s);
			}
			holder.ivDelete.setVisibility(View.GONE);
		}
		// Tags are rewritten on every bind so a recycled row reports its current entry.
		convertView.setTag(R.id.tag_object, imagePath);
		holder.ivDelete.setTag(R.id.tag_object, imagePath);
		holder.ivPic.setTag(R.id.tag_object, imagePath);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		String imagePath = (String) v.getTag(R.id.tag_object);
		// The picture and the delete button are told apart by view id; any other view is the row
		// itself, which asks to add a picture only when its slot is empty.
		if(v.getId() == R.id.ivPic){
			listener.onViewPic(imagePath);
		}else if(v.getId() == R.id.ivDelete){
			listener.onDeletePic(imagePath);
		}else{
			if(StringUtils.stringIsEmpty(imagePath)){
				listener.onAddPicClick();
			}
		}
	}
	
	public class MultipleUploadPicHolder{
		public  ImageView ivPic;
		public  ImageView ivDelete;
		
	}
	/**
	 * 
	 * 多图选择控件监听器
	 */
	public interface MultipleUploadPicListener{
		/**
		 * 查看图片
		 */
		public void onViewPic(String imagePath);
		
		/**
		 * 删除图片点击事件
		 */
		public void onDeletePic(String imagePath);
		
		/**
		 * 添加图片点击事件
		 */
		public void onAddPicClick();
	}
}
