/*
 * A zoomable image view that shows a progress bar while a remote image loads asynchronously, then
 * displays it as a static bitmap or as an animated GIF. Callers either pass a URL or image info
 * directly, or store a URL with layzeLoadImage and trigger it later with loadImage().
 * loadImage(JSONObject) works out a display size that fits the image inside the view, or the
 * screen before layout, and hands off to loadImageDrawable. The loader's callback then swaps the
 * loading placeholder for the result. The loadedImageUrl and isLoading fields are shared between
 * these steps and rceycleImage, so repeat loads and cache eviction during a load are skipped.
 */
package cn.beldavel.ihoo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.beldavel.android.image.AsyncImageLoader;
import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.CryptoUtils;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.PhoneUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.ImageManager;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ProgressBarImageView extends RelativeLayout {
	private Context context;
	private LayoutInflater inflater;

	private RelativeLayout layout;
	private ImageView ivPic;
	private GifImageView ivPicGif;
	private ProgressBar progressBar;
	/**
	 * Kept so each PhotoViewAttacher created after a bitmap loads can be given the same listeners
	 * the caller set on this view.
	 */
	private View.OnLongClickListener longClickListener;
	private View.OnClickListener clickListener;
	private String loadedImageUrl = null;
	private boolean isLoading = false;

	/**
	 * Start as the screen size and are replaced by the measured layout size once it is non-zero;
	 * used both for fitting the image and as the decode bounds passed to the loader.
	 */
	private int maxWidth;
	private int maxHeight;

	public ProgressBarImageView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ProgressBarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void init() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) inflater.inflate(
				R.layout.common_progressbar_image, this);
		ivPic = (ImageView) layout.findViewById(R.id.ivPic);
		ivPicGif = (GifImageView) layout.findViewById(R.id.ivPicGif);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		maxWidth = wm.getDefaultDisplay().getWidth();
		maxHeight = wm.getDefaultDisplay().getHeight();
		if (Build.VERSION.SDK_INT >= 11) {
			ivPic.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		super.setOnLongClickListener(l);
		this.longClickListener = l;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		this.clickListener = l;
	}

	/**
	 * 设置图片的URL用于懒加载
	 * 
	 * @param url
	 */
	public void layzeLoadImage(String url) {
		// Stores the URL in a view tag without loading, so it can be loaded later by calling
		// loadImage() with no arguments.
		setTag(R.id.tag_imageUrl, url);
	}

	/**
	 * 加载目标图片
	 */
	public void loadImage() {
		String url = (String) getTag(R.id.tag_imageUrl);
		if (StringUtils.stringIsNotEmpty(url)) {
			loadImage(url);
		}
	}

	/**
	 * 加载图片（异步加载）
	 * 
	 * @param jsonObj
	 *            图片信息（url、w、h、p）
	 */
	public void loadImage(JSONObject jsonObj) {
		if (jsonObj == null || !jsonObj.has("url")) {
			return;
		}
		try {
			String url = jsonObj.getString("url");// 图片URL地址
			// A URL that is already displayed is not reloaded, and a new request is dropped, not
			// queued, while another load is running.
			if (loadedImageUrl != null && loadedImageUrl.equals(url)) {
				return;
			}
			if (isLoading) {
				return;
			}
			isLoading = true;
			// Missing width or height defaults to 100, which gives a square aspect ratio for
			// fitting.
			int imgWidth = 100;// 图片宽
			if (jsonObj.has("w")) {
				imgWidth = jsonObj.getInt("w");
			}
			int imgHeight = 100;// 图片高
			if (jsonObj.has("h")) {
				imgHeight = jsonObj.getInt("h");
			}

			int loadwidth = 0;// 图片加载大小
			int loadHeight = 0;// 图片加载大小

			if (layout.getMeasuredWidth() != 0) {
				maxWidth = layout.getMeasuredWidth();
			}
			if (layout.getMeasuredHeight() != 0) {
				maxHeight = layout.getMeasuredHeight();
			}

			double widthRatio = (double) imgWidth / (double) maxWidth;
			double heightRatio = (double) imgHeight / (double) maxHeight;

			// Fits the image inside maxWidth by maxHeight while keeping its aspect. For example, a
			// 2000x1000 image in 1080x1920 gives ratios 1.85 and 0.52, so the width wins: 1080
			// wide and ceil(1000 / 1.85) = 540 high.
			if (widthRatio > heightRatio) {
				loadwidth = maxWidth;
				loadHeight = (int) Math.ceil((double) imgHeight / widthRatio);
			} else {
				loadwidth = (int) Math.ceil((double) imgWidth / heightRatio);
				loadHeight = maxHeight;
			}

			byte priority = 1;
			if (jsonObj.has("p")) {
				// The value is narrowed to a byte, so only the low 8 bits of "p" are kept.
				priority = (byte) jsonObj.getInt("p");
			}
			// This preview URL is only used by showLoading, to show a cached smaller version while
			// the full image loads.
			String previewUrl = PicInfoManager.getPicUrlBySize(url,
					jsonObj.has("w") ? jsonObj.getInt("w") : null,
					jsonObj.has("h") ? jsonObj.getInt("h") : null, priority,
					(byte)2);
			progressBar.setVisibility(View.VISIBLE);
			loadImageDrawable(url, loadwidth, loadHeight, previewUrl);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * 加载图片（异步加载）
	 * 
	 * @param url
	 *            图片URL地址
	 */
	public void loadImage(String url) {
		try {
			// Uses stored picture info for the URL when there is some; otherwise builds a JSON
			// object holding only the URL, so width, height and priority fall back to their
			// defaults.
			JSONObject jsonObj = PicInfoManager.getPicJsonObj(url);
			if (jsonObj == null) {
				jsonObj = new JSONObject();
				jsonObj.put("url", url);
			}
			loadImage(jsonObj);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * 加载本地图片
	 */
	public void loadLocalImage(Drawable drawable) {
		float density = PhoneUtils.getDpiDisplayMetrics(context)[2];
		ivPic.setVisibility(View.VISIBLE);
		ivPicGif.setVisibility(View.GONE);
		ViewGroup.LayoutParams lp = ivPic.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		ivPic.setLayoutParams(lp);

		ivPic.setImageDrawable(drawable);
		new PhotoViewAttacher(ivPic);
	}

	/**
	 * 回收图片
	 * 
	 */
	public void rceycleImage() {
		// Does nothing if no image is shown or a load is still running. Otherwise it clears both
		// views and evicts the bitmap from the shared loader cache, so the next loadImage for the
		// same URL reloads it.
		if (loadedImageUrl != null && !isLoading) {
			ivPic.setImageDrawable(null);
			ivPicGif.setImageDrawable(null);
			Bitmap bmp = AsyncImageLoader.imageCache.get(loadedImageUrl);
			if (bmp != null) {
				AsyncImageLoader.imageCache.remove(loadedImageUrl);
			}
			loadedImageUrl = null;
		}
	}

	final Handler handler = new Handler();

	/**
	 * 加载图片（异步加载）
	 * 
	 * @param imageUrl
	 *            图片URL地址
	 * @param width
	 *            加载时显示宽度
	 * @param height
	 *            加载时显示高度
	 * @param previewUrl
	 *            预览图URL地址
	 */
	private void loadImageDrawable(final String imageUrl, final int width,
			final int height, final String previewUrl) {
		// imageLoaded shows a bitmap, filling the parent and zoomable, or else GIF bytes at the
		// computed size, or else a toast. showLoading sizes ivPic to the computed size and shows a
		// cached preview or a placeholder.
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(final String url, final Bitmap bitmap,
					final byte[] gifbytes, final boolean isCache,
					final Exception e) {
				// Cleared before checking the result, so a failed load still allows a new request.
				isLoading = false;
				progressBar.setVisibility(View.GONE);
				if (bitmap != null) {
					final ImageView imageView = ivPic;
					ivPic.setVisibility(View.VISIBLE);
					ivPicGif.setVisibility(View.GONE);
					loadedImageUrl = url;
					if (imageView != null) {
						ViewGroup.LayoutParams lp = imageView.getLayoutParams();
						lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
						lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
						imageView.setLayoutParams(lp);
						imageView.setImageBitmap(bitmap);
						PhotoViewAttacher attacher = new PhotoViewAttacher(
								imageView);
						float a = bitmap.getWidth() / (float) maxWidth;
						float b = bitmap.getHeight()
								/ (float) maxHeight;
						// 长图：放大到与屏幕同宽显示
						if (b > 1
								&& bitmap.getHeight()
										/ bitmap.getWidth() >= 3) {
							attacher.setMaxScale(2 * (b / a));
							attacher.zoomTo(b / a, 0, 0, false);
						}

						attacher.setOnLongClickListener(longClickListener);
						attacher.setOnClickListener(clickListener);
					}
				} else if (gifbytes != null) {
					ivPic.setVisibility(View.GONE);
					ivPicGif.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams lp = ivPicGif.getLayoutParams();
					// Unlike bitmaps, GIFs keep the fitted size computed in loadImage, not
					// MATCH_PARENT.
					lp.height = height;
					lp.width = width;
					ivPicGif.setLayoutParams(lp);
					GifDrawable gifDrawable;
					try {
						gifDrawable = new GifDrawable(gifbytes);
						ivPicGif.setImageDrawable(gifDrawable);
						loadedImageUrl = url;
					} catch (Exception e1) {
						Log.e(e1);
						Toast.makeText(context, "暂时无法显示，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(context, "暂时无法显示，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void showLoading(String url) {
				ImageView imageView = ivPic;
				if (imageView != null) {
					ViewGroup.LayoutParams lp = imageView.getLayoutParams();
					lp.height = height;
					lp.width = width;
					imageView.setLayoutParams(lp);
				}
				Bitmap bitmap = null;
				// Previews whose URL contains either marker are never looked up in the cache, and
				// the placeholder is shown instead.
				if (StringUtils.stringIsNotEmpty(previewUrl)
						&& previewUrl.indexOf("app-m-l") == -1
						&& previewUrl.indexOf("app-s-l") == -1) {
					bitmap = AsyncImageLoader.loadDrawableFromCache(previewUrl);
				}
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(R.drawable.bg_pic_loading);
				}
			}
		};
		// The task hash ties ivPic to the current URL. Any previous queue recorded on the view is
		// stopped first, so a late result from an earlier URL does not overwrite this one.
		String taskHash = null;
		if (ivPic != null) {
			String oldTaskHash = (String) ivPic
					.getTag(R.id.tag_imageLoadTaskHash);
			if (oldTaskHash != null && !oldTaskHash.equals("")) {
				AsyncImageLoader.stopLoadQueue(oldTaskHash);
			}
			taskHash = CryptoUtils.MD5Encode(new StringBuffer()
					.append(ivPic.hashCode()).append(imageUrl).toString());
			ivPic.setTag(R.id.tag_imageLoadTaskHash, taskHash);
		}
		AsyncImageLoader.loadDrawable(imageUrl, ImageManager.DB_BITMAP_TYPE_PHOTO_DETAIL,
				ImageUtils.isGifFile(imageUrl), callback, maxWidth, maxHeight,
				taskHash);
	}
}
