/*
 * Grid adapter for the face picker. The constructor counts the faces once by asking
 * FaceManager.replaceImageToText for 0, 1, 2 and so on until it returns null. Each cell then turns
 * its position's text form back into an image span inside a TextView.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.manager.FaceManager;

/**
 * 表情选择网格的Adapter: 第i项即FaceManager的第i个表情,
 * 点击时调用方用FaceManager.insertFaceIntoEditText(position, ...)插入。
 */
public class FaceImageAdapter extends BaseAdapter {
	/** 表情图标大小(dp) */
	private static final float FACE_SIZE_DP = 30;

	private Context context;
	private int faceCount;

	public FaceImageAdapter(Context context) {
		this.context = context;
		// 表情按0,1,2...连续编号
		while (FaceManager.replaceImageToText(faceCount) != null) {
			faceCount++;
		}
	}

	@Override
	public int getCount() {
		return faceCount;
	}

	/** 表情的文字形式, 如 "[呵呵]" */
	@Override
	public Object getItem(int position) {
		return FaceManager.replaceImageToText(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is; only newly created TextViews get centring and 5dp of
		// vertical padding.
		TextView tvFace = (TextView) convertView;
		if (tvFace == null) {
			tvFace = new TextView(context);
			tvFace.setGravity(Gravity.CENTER);
			int padding = ViewUtils.dip2px(5);
			tvFace.setPadding(0, padding, 0, padding);
		}
		// Goes from index to text to a spanned image at 30dp; the true flag is passed through
		// unchanged.
		tvFace.setText(FaceManager.replaceTextToImage(FaceManager.replaceImageToText(position), FACE_SIZE_DP, true));
		return tvFace;
	}
}
