package cn.beldavel.ihoo.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.beldavel.ihoo.R;

/**
 * 生成图片浏览（ViewPager）的每一页：一个 id 为 R.id.piv 的 ProgressBarImageView。
 * 页面只记下图片地址，由调用方在翻到附近时 loadImage、远离时 rceycleImage。
 */
public class SlideImageLayout {
	private Activity activity;

	public SlideImageLayout(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param picInfo 图片信息（url 或含 url、w、h 的 JSON），ProgressBarImageView 按其中的宽高适配
	 * @param width 图片宽，picInfo 已带尺寸，这里不另用
	 * @param height 图片高，同上
	 * @param longClick 长按监听，可为 null
	 */
	public View getSlideImageLayout(String picInfo, Integer width, Integer height,
			View.OnLongClickListener longClick) {
		ProgressBarImageView piv = new ProgressBarImageView(activity);
		piv.setId(R.id.piv);
		piv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		piv.layzeLoadImage(picInfo);
		if (longClick != null) {
			piv.setOnLongClickListener(longClick);
		}
		return piv;
	}
}
