/*
 * Loads images into views through AsyncImageLoader. Each view is tagged with the URL it is waiting
 * for and with a task hash, so an earlier load for the same view is cancelled and a late result is
 * dropped; the image can also be greyed and the view resized to fit it. It also prepares local
 * photos for upload: resizeUploadBitmap shrinks them to fit within MAX_PHOTO_WIDTH by
 * MAX_PHOTO_HEIGHT. The two upload chains send one picture per call, start the next index from the
 * success callback of the previous one, and pass the collected results to the caller's interface
 * after the last picture. Other helpers save bitmaps to external storage, read the EXIF rotation
 * and rewrite rotated photos in place.
 */
package cn.beldavel.ihoo.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.entity.Setting;
import cn.beldavel.android.image.AsyncImageLoader;
import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.http.AsyncHttpResponseHandler;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.CryptoUtils;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.util.crypto.DES3;
import cn.beldavel.android.util.crypto.MD5;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public class ImageManager {
	// 状态图片上传到服务器的最大宽高
	public final static int MAX_PHOTO_WIDTH = 1300;
	/**
	 * Both limits are hard caps for resizeUploadBitmap: their 2x, 3x and 4x multiples pick the
	 * decode sample size, and any bitmap still larger is then scaled down to fit.
	 */
	public final static int MAX_PHOTO_HEIGHT = 4096;

	/**
	 * These category codes are passed unchanged as dbBitmapType to AsyncImageLoader.loadDrawable;
	 * this class never reads them itself.
	 */
	public final static byte DB_BITMAP_TYPE_STATUS_LIST_THUMB = 2;
	public final static byte DB_BITMAP_TYPE_PHOTO_DETAIL = 5;
	public final static byte DB_BITMAP_TYPE_GOODS_DETATL = 6;
	public final static byte DB_BITMAP_TYPE_SPECIAL = 3;
	public final static byte DB_BITMAP_TYPE_PHOTO_LIST_THUMB = 4;
	public final static byte DB_BITMAP_TYPE_SELF_FACE = 1;

	/**
	 * 加载图片,图片原始尺寸(默认会占满ImageView)
	 */
	public static void loadImage(String picKey, ImageView iv,
			boolean resizeByDensityTable, boolean canSetColorFilter,
			WindowManager wm, Integer bitmapWidth, Integer bitmapHeight) {
		// Passes no storage category and never resizes to the screen width; the nine-argument
		// overload does all the work.
		loadImage(picKey, iv, resizeByDensityTable, null, canSetColorFilter,
				false, wm,bitmapWidth, bitmapHeight);
	}

	/**
	 * 加载中图
	 */
	public static void loadImageM(String picKey, ImageView iv,
			boolean resizeByDensityTable, boolean canSetColorFilter,
			WindowManager wm, Integer bitmapWidth, Integer bitmapHeight) {

		// The medium-size URL is resolved here and passed on as picKey, so it goes through
		// getPicUrl a second time inside the full overload.
		loadImage(getMediumPicUrl(picKey), iv, resizeByDensityTable,
				canSetColorFilter, wm, bitmapWidth,bitmapHeight);

	}

	/**
	 * 加载图片,图片原始尺寸(默认会占满ImageView)
	 */
	public static void loadImage(String picKey, ImageView iv,
			boolean resizeByDensityTable, WindowManager wm,
			Integer bitmapWidth, Integer bitmapHeight) {
		loadImage(picKey, iv, resizeByDensityTable, null, false, false, wm,
				bitmapWidth, bitmapHeight);
	}

	/**
	 * 加载图片(默认会占满ImageView)
	 */
	public static void loadImage(String picKey, ImageView iv,
			boolean resizeByDensityTable, Byte dbBitmapType, WindowManager wm,
			Integer bitmapWidth, Integer bitmapHeight) {
		loadImage(picKey, iv, resizeByDensityTable, dbBitmapType, false, false,
				wm, bitmapWidth, bitmapHeight);
	}

	/**
	 * 加载图片,图片原始尺寸
	 */
	public static void loadImage(String picKey, View iv, WindowManager wm) {
		// Accepts any View and passes null sizes, so the decode size falls back to the screen
		// size.
		loadImage(picKey, iv, false, null, false, false, wm, null, null);
	}

	/**
	 * 加载图片(默认会占满ImageView)
	 */
	public static void loadImage(String picKey, ImageView iv, WindowManager wm,
			Integer bitmapWidth, Integer bitmapHeight) {
		loadImage(picKey, iv, false, null, false, false, wm, bitmapWidth,
				bitmapHeight);
	}

	/**
	 * 加载小图
	 */
	public static void loadImageS(String picKey, ImageView iv,
			WindowManager wm, Integer bitmapWidth, Integer bitmapHeight) {
		loadImage(getSmallPicUrl(picKey), iv, wm, bitmapWidth, bitmapHeight);
	}

	// 加载中图
	public static void loadImageM(String picKey, ImageView iv,
			WindowManager wm, Integer bitmapWidth, Integer bitmapHeight) {
		loadImage(getMediumPicUrl(picKey), iv, wm, bitmapWidth, bitmapHeight);
	}

	/**
	 * 根据DB存储分类加载图片(默认会占满ImageView)
	 */
	public static void loadImage(String picKey, ImageView iv, Byte dbBitmapType,
			WindowManager wm, Integer bitmapWidth, Integer bitmapHeight) {
		loadImage(picKey, iv, false, dbBitmapType, false, false, wm, 
				bitmapWidth, bitmapHeight);
	}

	/**
	 * 根据DB存储分类加载小图
	 */
	public static void loadImageS(String picKey, ImageView iv,
			Byte dbBitmapType, WindowManager wm, Integer bitmapWidth,
			Integer bitmapHeight) {
		loadImage(getSmallPicUrl(picKey), iv, dbBitmapType, wm, 
				bitmapWidth, bitmapHeight);
	}

	/**
	 * 根据DB存储分类加载中图
	 */
	public static void loadImageM(String picKey, ImageView iv,
			Byte dbBitmapType, WindowManager wm, Integer bitmapWidth,
			Integer bitmapHeight) {
		loadImage(getMediumPicUrl(picKey), iv, dbBitmapType, wm, 
				bitmapWidth, bitmapHeight);
	}

	/**
	 * 加载图片
	 * 
	 * @param picKey
	 *            图片的md5或图片网址
	 * @param iv
	 *            加载图片的容器
	 * @param resizeByDensityTable
	 *            是否按加载后图片的尺寸调整View的大小
	 * @param canSetColorFilter
	 *            如有需求，则给图片加上灰白色滤镜
	 * @param resizeByWidth
	 *            是否按屏幕宽度等比例调整View的大小
	 * @param bitmapWidth
	 *            加载的图片最大宽，宽或高为空时使用屏幕尺寸
	 * @param bitmapHeight
	 *            加载的图片最大高，宽或高为空时使用屏幕尺寸
	 */
	public static void loadImage(String picKey, final View iv,
			boolean resizeByDensityTable, final Byte dbBitmapType,
			final boolean canSetColorFilter, final boolean resizeByWidth,
			final WindowManager wm, Integer bitmapWidth, Integer bitmapHeight) {
		// Resolves a key or URL through PicInfoManager; on a null or empty result nothing happens
		// at all, not even the loading placeholder.
		final String picUrl = getPicUrl(picKey);
		if (picUrl == null || picUrl.equals("")) {
			return;
		}
		final boolean resizeByDensity = resizeByDensityTable;

		AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(String imageUrl, Bitmap bitmap,
					byte[] blob, boolean fromCache, Exception ex) {
				if (bitmap == null) {
					return;
				}

				// The view's tag holds the URL it is waiting for; a result for any other URL is an
				// older request and is dropped so it cannot overwrite the newer image.
				if (iv == null || !imageUrl.equals(iv.getTag(R.id.tag_imageUrlLoading))) {
					return;
				}
				// Clearing the tag means a second delivery for the same URL fails the check above
				// and is ignored.
				iv.setTag(R.id.tag_imageUrlLoading,null);

				// setColorFilter is also what actually puts the bitmap on the view, in grey or in
				// colour.
				ImageManager.setColorFilter(bitmap, canSetColorFilter, iv);
				// Sizing the view to the bitmap's pixel size takes precedence; resizeByWidth is
				// checked only when this flag is false.
				if (resizeByDensity) {
					ViewGroup.LayoutParams params = iv.getLayoutParams();
					params.height = bitmap.getHeight();
					params.width = bitmap.getWidth();
					iv.setLayoutParams(params);
				} else if (resizeByWidth) {
					int windowW = wm.getDefaultDisplay().getWidth();
					// 按屏幕宽度等比例计算高度
					int height = (int) (windowW * 1.0 / bitmap.getWidth() * bitmap.getHeight());
					iv.setLayoutParams(new LinearLayout.LayoutParams(windowW, height));
				}
			}

			@Override
			public void showLoading(String url) {
				// Only ImageView and Button get a placeholder; any other View keeps its current
				// look while loading.
				if (iv != null) {
					// 显示加载中的默认图片
					if (iv instanceof ImageView) {
						((ImageView) iv).setImageResource(R.drawable.bg_face_loading);
					}else if(iv instanceof Button){
						((Button) iv).setBackgroundResource(R.drawable.bg_pic_loading);
					}
				}
			}
		};

		// 取消之前未完成的加载线程
		String taskHash = null;
		// With a null view nothing is cancelled or tagged, taskHash stays null and the callback
		// later drops the result.
		if (iv != null) {
			String oldTaskHash = (String) iv
					.getTag(R.id.tag_imageLoadTaskHash);
			if (oldTaskHash != null && !oldTaskHash.equals("")) {
				AsyncImageLoader.stopLoadQueue(oldTaskHash);
			}

			// The hash is built from the view identity plus the URL, so repeating a request for
			// the same view and URL produces the same hash.
			taskHash = CryptoUtils.MD5Encode(new StringBuffer()
					.append(iv.hashCode()).append(picUrl).toString());

			// Both tags must be set before loading starts, because a cached result may reach the
			// callback's URL check straight away.
			iv.setTag(R.id.tag_imageUrlLoading, picUrl);
			iv.setTag(R.id.tag_imageLoadTaskHash, taskHash);
		}

		// If either size is null, both are replaced by the screen size; a given width is discarded
		// when the height is null.
		if (bitmapWidth == null || bitmapHeight == null) {
			bitmapWidth = wm.getDefaultDisplay().getWidth();
			bitmapHeight = wm.getDefaultDisplay().getHeight();
		}
		AsyncImageLoader.loadDrawable(picUrl,
				dbBitmapType, false, imageCallback, bitmapWidth, bitmapHeight,
				taskHash);
	}

	/**
	 * 回收图片
	 * 
	 * @param bitmap
	 */
	public static void recycled(Bitmap bitmap) {
		// Null or already recycled bitmaps are skipped, but a GC request is made in every case.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		System.gc();
	}

	/**
	 * 设置灰色图片滤镜
	 * 
	 * @param bitmap
	 * @param canSetColorFilter
	 * @param view
	 */
	public static void setColorFilter(Bitmap bitmap, boolean canSetColorFilter,
			View view) {
		// 是否需要添加灰白色濾鏡
		if (canSetColorFilter) {
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			ColorMatrix cm = new ColorMatrix(); // 创建颜色变换矩阵
			// A saturation of 0 removes all colour, giving a greyscale version of the bitmap.
			cm.setSaturation(0);
			ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
			drawable.setColorFilter(cf);
			// An ImageView gets the bitmap as its image and loses its background, while a Button
			// gets it as its background, the same slot its loading placeholder used.
			if (view instanceof ImageView) {
				((ImageView) view).setImageDrawable(drawable);
				((ImageView) view).setBackgroundResource(0);
			} else if (view instanceof Button) {
				((Button) view).setBackgroundDrawable(drawable);
			}
		} else {
			if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(bitmap);
				((ImageView) view).setBackgroundResource(0);
			} else if (view instanceof Button) {
				((Button) view).setBackgroundDrawable(new BitmapDrawable(
						QnApplication.appContext.getResources(), bitmap));
			}
		}
	}

	/**
	 * Drawable存放到SDCard
	 * 
	 * @param drawable
	 * @return 返回被保存的图片路径
	 */
	public static String saveDrawableToSd(Drawable drawable, String fileName,
			boolean overWrite) {
		// The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
		return saveBitmapToSd(((BitmapDrawable) drawable).getBitmap(),
				fileName, overWrite);
	}

	/**
	 * Bitmap存放到SDCard上
	 * 
	 * @param bitmap
	 * @param fileName
	 *            需要包含路径和后缀名，如/sdfas/1.jpg
	 * @param overWrite
	 *            存储的图片是否覆盖
	 * @return 返回被保存的图片路径
	 */
	public static String saveBitmapToSd(Bitmap bitmap, String fileName,
			boolean overWrite) {
		try {
			// fileName is resolved under the external storage root, e.g. "/sdfas/1.jpg" becomes
			// that root followed by /sdfas/1.jpg.
			String pathName = Environment.getExternalStorageDirectory()
					.toString();
			File file = new File(pathName, fileName);
			// An existing file is kept unless overWrite is true; its path is returned either way,
			// and any exception is logged and yields null.
			if (!file.exists() || overWrite) {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}

				OutputStream os = new FileOutputStream(file);
				try {
					// The file is always written as JPEG at quality 90, whatever extension
					// fileName carries.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
					os.flush();
				} finally {
					os.close();
				}
			}
			return file.getPath();
		} catch (Exception e) {
			Log.e(e);
		}
		return null;
	}

	/**
	 * 将图片缩放至最大可存储到服务器尺寸
	 * 
	 * @param picPath
	 * @return
	 */
	public static Bitmap resizeUploadBitmap(String picPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(picPath, opts);
		// The largest multiple that is exceeded picks the sample size, e.g. 6000x4000 exceeds
		// 1300*4 = 5200 in width, so the sample size is 4. BitmapFactory may round a sample size
		// of 3 down to a power of two.
		if (opts.outWidth > MAX_PHOTO_WIDTH * 4
				|| opts.outHeight > MAX_PHOTO_HEIGHT * 4) { // 1300*4
			// 压缩成为原图的1/4
			opts.inSampleSize = 4;
		} else if (opts.outWidth > MAX_PHOTO_WIDTH * 3
				|| opts.outHeight > MAX_PHOTO_HEIGHT * 3) { // 1300*3
			opts.inSampleSize = 3;
		} else if (opts.outWidth > MAX_PHOTO_WIDTH * 2
				|| opts.outHeight > MAX_PHOTO_HEIGHT * 2) { // 1300*2
			opts.inSampleSize = 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(picPath, opts);
		// A missing or undecodable file gives null here, and callers must check for it.
		if (bitmap == null) {
			return null;
		}

		// scrallHeight is the width ratio and scrallWidth the height ratio. The smaller one is
		// applied to both axes so that both limits hold and the aspect ratio is kept, e.g.
		// 1500x1000 gives 1300/1500 ≈ 0.867 against 4.096, so the result is 1300x867.
		if (bitmap.getWidth() > MAX_PHOTO_WIDTH
				|| bitmap.getHeight() > MAX_PHOTO_HEIGHT) {
			float scrallHeight = (float) MAX_PHOTO_WIDTH / bitmap.getWidth();
			float scrallWidth = (float) MAX_PHOTO_HEIGHT / bitmap.getHeight();

			Matrix matrix = new Matrix();
			if (scrallHeight > scrallWidth) {
				matrix.postScale(scrallWidth, scrallWidth);
			} else {
				matrix.postScale(scrallHeight, scrallHeight);
			}
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			// The full-size decode is no longer needed once the scaled copy exists, so it is
			// recycled at once to free memory.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
			bitmap = newBitmap;
		}
		return bitmap;
	}

	/**
	 * 根据图片的key（或者原始网址）构造图片在终端访问的的地址
	 * @param picId 图片唯一ID
	 * @return
	 */
	public static String getPicUrl(String picId) {
		return PicInfoManager.getPicUrl(picId);
	}
	
	public static boolean hasMultiPic(String picId) {
		return PicInfoManager.hasMultiPic(picId);
	}

	public static String getSmallPicUrl(String picId) {
		return PicInfoManager.getPicUrl(picId, PicInfoManager.IMAGE_SIZE_SMALL);
	}
	
	// 中图地址
	public static String getMediumPicUrl(String picId) {
		return PicInfoManager.getPicUrl(picId, PicInfoManager.IMAGE_SIZE_MEDIUM);
	}
	
	// -------上传图片专用----------

	/**
	 * 压缩上传图片，临时上传图片接口
	 */
	public static void uploadTempImage(final String[] picArr, final int index,
			final List<String> list, final Context context, 
			final uploadTempImageInterface utiInterface) {

		((BaseActivity) context).showLoading(R.string.system_waiting, false);
		try {
			String picPath = picArr[index];
			Bitmap bitmap = null;
			Uri uri = null;
			// A GIF is uploaded from its file URI without decoding or resizing, so photo stays
			// null for it.
			if (ImageUtils.isGifFile(picPath)) {
				uri = Uri.fromFile(new File(picPath));
			} else {
				bitmap = resizeUploadBitmap(picPath);
			}
			final Bitmap photo = bitmap;
			AsyncHttpResponseHandler ahr = new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					// The bitmap is needed only for the request, so it is recycled once a response
					// arrives.
					if (photo != null && !photo.isRecycled()) {
						photo.recycle();
					}
					// Empty responses are not added, so list may end up shorter than picArr.
					if (StringUtils.stringIsNotEmpty(content)) {
						list.add(content); 
					}
					// The next picture starts only after this one succeeds, so uploads are
					// strictly sequential, e.g. with three pictures the success for index 2 is the
					// one that calls utiInterface.
					if ((index + 1) < picArr.length) { 
						((BaseActivity) context).changeLoadingMessage(
								ViewUtils.getStringByResID(R.string.system_images_uploading, index + 1));
						ImageManager.uploadTempImage(picArr, index + 1, list, context, utiInterface);
					} else {
						StringBuffer sb = new StringBuffer();
						for (String str : list) { 
							if (sb.length() != 0) {
								sb.append("|");
							}
							sb.append(str);
						}
						// The caller receives the collected results together with the original
						// path array.
						utiInterface.onSuccess(list, picArr);
					}
				}

				@Override
				public void onFailure(Throwable error) {
					Log.i("upload status pic failure.");
					if (photo != null && !photo.isRecycled()) {
						photo.recycle();
					}
					((BaseActivity) context).hideLoading();
					ViewUtils.showToast("网络异常，请稍候重试。");
				}

			};
			if (ImageUtils.isGifFile(picPath)) {
				MoStatusService.uploadTempImageFile(context, uri, ahr);
			} else {
				MoStatusService.uploadTempImageFile(photo, ahr);
			}

		} catch (Exception e) {
			// Exceptions while preparing the upload are only logged, and no callback runs.
			Log.i("error", e.getMessage());
		}
	}
	
	/**
	 * 上传图片到阿里OSS服务器
	 * @param context
	 * @param bitmap	上传图片的bitmap对象,为null时从picPath读取
	 * @param picPath	SD卡上图片路径
	 * @param extend	后缀名,picPath为空时使用
	 * @param uii
	 * @param callback	上传进度回调,可为null
	 */
	public static void updateImageToOSS(Context context, Bitmap bitmap,
			String picPath, String extend, UpdateImageInterface uii,
			OSSProgressCallback callback) {
		// The OSS parameters are read from app settings by key; the secret is stored DES3-encoded
		// under Setting.LOCAL_KEY and stays null if decoding throws.
		String mAccessKeyId = SettingService.getAppParamSetting("oss_k"); 
		String mAccessKeySecret = null;
		try {
			mAccessKeySecret = DES3.decode(SettingService.getAppParamSetting("oss_s"), Setting.LOCAL_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String mBucket = SettingService.getAppParamSetting("oss_b");
		String endpoint = SettingService.getAppParamSetting("oss_p");
		SettingService.getAppParamSetting("oss_d");
		String dir = SettingService.getAppParamSetting("oss_t");
		
		
		Log.e("updateImageToOSS picurl:"+picPath);
		
		// Without a bitmap the picture is decoded and shrunk from picPath; if that still gives
		// null the method returns quietly and uii is never called.
		if (bitmap == null) { 
			bitmap = resizeUploadBitmap(picPath);
		}
		if (bitmap == null) {
			return;
		}
		// The bitmap's size after resizing is written into the object key.
		int picWidth = bitmap.getWidth(), picHeight = bitmap.getHeight();
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
		byte[] bytes = os.toByteArray();
		
		// The extension is taken from picPath only when its last dot comes after the last slash,
		// e.g. "/sd/x.png" gives "png", while "/a.b/photo" keeps the given extend.
		if(StringUtils.stringIsNotEmpty(picPath) && picPath.lastIndexOf(".") > picPath.lastIndexOf("/")){
			extend = picPath.substring(picPath.lastIndexOf(".")+1);
		}
		String path = getTempImagePath(dir,extend,picWidth,picHeight);
		final String mOssObjectKey = path;
		
		OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(mAccessKeyId, mAccessKeySecret);
		OSS oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider);

		PutObjectRequest put = null;
		// With a path, the request uploads the file itself, so the JPEG bytes compressed above are
		// used only when there is no path.
		if(StringUtils.stringIsNotEmpty(picPath)){
			put = new PutObjectRequest(mBucket, mOssObjectKey, picPath);
		}else{
			put = new PutObjectRequest(mBucket, mOssObjectKey, bytes);
		}
		// Progress is passed on only when a callback was given.
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize,
					long totalSize) {
				if(callback != null){
					callback.onProgress(request, currentSize, totalSize);
				}
			}
		});
		 
		// The upload runs asynchronously. On failure details are only logged and uii is not
		// called; on success uii gets the object key, not a full URL.
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() { 
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				// 请求异常  
				if (clientException != null) {
					// 本地异常如网络异常等
					clientException.printStackTrace();
				}
				if (serviceException != null) {
					// 服务异常
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
					Log.e("accessKeyId", mAccessKeyId);
					Log.e("endpoint", endpoint); 
				}
			} 
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				Log.i("PutObject", "UploadSuccess");
				if (uii != null) {
					uii.onSuccess(mOssObjectKey);
				}
			}
		});
 
	}

	/**
	 * 逐张上传图片到阿里OSS服务器，已是https网址的图片直接加入结果
	 * @param picArr
	 * @param index
	 * @param urlList
	 * @param context
	 * @param utiInterface
	 */
	public static void updateTempImagesToOSS(final String[] picArr,
			final int index, final List<String> urlList, final Context context,
			final uploadTempImageInterface utiInterface) {

		((BaseActivity) context).showLoading(R.string.system_waiting, false);

		// context must be an Activity, and a BaseActivity for the loading calls.
		final Activity activity = (Activity) context;
		String picUrl = picArr[index];
		// Entries containing "https:" count as already uploaded and are added as they are; the
		// recursion for them runs synchronously.
		if (picUrl.contains("https:")) {
			urlList.add(picUrl);
			if ((index + 1) < picArr.length) {
				updateTempImagesToOSS(picArr, index + 1, urlList, context,
						utiInterface);
			} else {
				StringBuffer sb = new StringBuffer();
				for (String url : urlList) {
					if (sb.length() != 0) {
						sb.append("|");
					}
					sb.append(url);
					Log.i("length:" + urlList.size() + "  url:" + url.toString());
				}
				Log.i("sb:" + sb.toString());
				utiInterface.onSuccess(urlList, picArr);
			}
		} else {
			// "jpg" is used only when picUrl has no extension of its own.
			updateImageToOSS(context, null, picUrl,"jpg",
					new UpdateImageInterface() {
						@Override
						public void onSuccess(String url) {
							urlList.add(url);
							if ((index + 1) < picArr.length) {
								// The OSS completion callback is not assumed to run on the UI
								// thread, so only the message change is posted there, while the
								// next upload is started directly.
								activity.runOnUiThread(new Runnable() { 
									@Override
									public void run() {
										((BaseActivity) context).changeLoadingMessage(
												ViewUtils.getStringByResID(R.string.system_images_uploading,
														0 + index + 1));
									}
								});
								ImageManager.updateTempImagesToOSS(picArr, index + 1,
										urlList, context, utiInterface);
							} else {
								StringBuffer sb = new StringBuffer();
								for (String uploadedUrl : urlList) {
									if (sb.length() != 0) {
										sb.append("|");
									}
									sb.append(uploadedUrl);
									Log.i("length:" + urlList.size() + "  url:" + uploadedUrl.toString());
								}
								Log.i("sb:" + sb.toString());
								utiInterface.onSuccess(urlList, picArr);
							}
						}
					},null);
		}
	}
	
	public interface UpdateImageInterface {
		public void onSuccess(String url);
	}
	
	/**
	 * This callback gets the collected result list and the original array of paths or URLs.
	 */
	public interface uploadTempImageInterface {
		public void onSuccess(List<String> list,String[] picArr);
	}
	
	/**
	 * Builds the key as dir/yyMM/dd/userId_hash_WxH.ext, where hash is the first 7 characters of
	 * the lowercase MD5 of the current millis plus a random number.
	 */
	public static String getTempImagePath(String dir,String extend,int width,int height){ 
		String path = DateTimeUtils.formatDateByPattern(new Date(),"yyMM/dd");  
		String name = MD5.encode(String.valueOf(new Date().getTime()) + "_"+ Math.random()).toLowerCase();  
		name = MoUserService.getCurrentUserId().toString() + "_"+ name.substring(0, 7); 
		Log.i("name:"+dir + "/"+path+"/"+name +"_"+width+"x"+height+"."+extend);
		return dir + "/"+path+"/"+name +"_"+width+"x"+height +"."+extend;
	}
	
	/**
	 * The file is rewritten only when EXIF reports a rotation. It is then shrunk, rotated and
	 * saved over the original path as JPEG, and Bitmap.compress writes no EXIF orientation, so a
	 * second call finds degree 0.
	 */
	public static void initPic(String picUrl){ 
		int degree = getBitmapDegree(picUrl); 
		if(degree ==0){
			return;
		} 
		Bitmap bitmap = resizeUploadBitmap(picUrl); 
		bitmap = rotateBitmapByDegree(bitmap, degree);  
		storeInSD(bitmap,picUrl);
	} 
	 
	/** 
	 * 读取图片属性：旋转的角度 
	 * @param path 图片绝对路径 
	 * @return degree旋转的角度 
	 */  
	public static int getBitmapDegree(String path) { 
		// Normal, flipped or transposed orientations and unreadable files all give 0.
		int degree = 0; 
		try { 
			// 从指定路径下读取图片，并获取其EXIF信息 
			ExifInterface exifInterface = new ExifInterface(path); 
			// 获取图片的旋转信息 
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL); 
			switch (orientation) { 
				case ExifInterface.ORIENTATION_ROTATE_90: 
					degree = 90; 
					break; 
				case ExifInterface.ORIENTATION_ROTATE_180: 
					degree = 180; 
					break; 
				case ExifInterface.ORIENTATION_ROTATE_270: 
					degree = 270; 
					break; 
			}
			Log.i( path + " degree: " + degree);
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
		return degree; 
	} 
	 
	/** 
	 * 将图片按照某个角度进行旋转 
	 * @param bm 需要旋转的图片 
	 * @param degree 旋转角度 
	 * @return 旋转后的图片 
	 */  
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) { 
		// 根据旋转角度，生成旋转矩阵 
		Matrix matrix = new Matrix(); 
		// Rotating by 90 or 270 swaps the dimensions, so a 1300x867 bitmap becomes 867x1300.
		matrix.postRotate(degree); 
		// 将原始图片按照旋转矩阵进行旋转，并得到新的图片 
		Bitmap returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true); 
		if (bm != null && !bm.isRecycled()) { 
			bm.recycle(); 
		} 
		return returnBm; 
	}
	
	public static void storeInSD(Bitmap bitmap,String picPath) {
		File f;
		// An empty path writes to the temporary file from ImageUtils instead.
		if (StringUtils.stringIsEmpty(picPath)) { 
			f = ImageUtils.getTempImageFile();
		} else { 
			f = new File(picPath);  
			if(!f.getParentFile().exists()){
				f.getParentFile().mkdirs();
			}

		}
		
		try {
			// createNewFile leaves an existing file in place, but FileOutputStream truncates it,
			// so the old content is always replaced at JPEG quality 100.
			f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
