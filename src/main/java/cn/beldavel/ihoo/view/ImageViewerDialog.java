/*
 * Shows either one local Drawable or the pictures described by a picInfo string as pages of a
 * HackyViewPager, one inflated slide layout per picture. onCreate sets the layout, wires the
 * download icon and then calls initView, which builds the pages, attaches the adapter and
 * registers a dismiss listener that recycles every page's image. With several pictures,
 * onPageSelected drives refreshPic so that only pages near the current one hold loaded images. The
 * download icon either compresses the local drawable to a timestamped JPEG or loads the
 * original-size picture of the current page through AsyncImageLoader and writes it under external
 * storage.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.beldavel.android.image.AsyncImageLoader;
import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.CryptoUtils;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.SlideImageAdapter;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

import uk.co.senab.photoview.HackyViewPager;

/**
 * Full-screen viewer for either one local Drawable or remote pictures described by picInfo, with a
 * download button that saves the picture on screen to BeldaVel/Quan on external storage.
 */
public class ImageViewerDialog extends android.app.AlertDialog implements View.OnClickListener,ViewPager.OnPageChangeListener {
	/**
	 * Kept so the download load can read the window's width and height.
	 */
	private Context context;

	/**
	 * picInfo stays null here, so onClick and initView both take their local-drawable branch.
	 */
	public ImageViewerDialog(Context context, Drawable imageDrawable) {
		super(context, R.style.Dialog_ImageViewer);
		this.imageDrawable = imageDrawable;
		this.context = context;
	}

	/**
	 * index is the page shown first; for multi-picture info initView resets it to 0 when it is
	 * past the last picture.
	 */
	public ImageViewerDialog(Context context, String picInfo, int index) {
		super(context, R.style.Dialog_ImageViewer);
		this.picInfo = picInfo;
		this.index = index;
		this.context = context;
		
	}

	/**
	 * Field initializers run before the constructor body, so the index set by the three-argument
	 * constructor is kept.
	 */
	private int index = 0;

	private HackyViewPager vpPic;
	private ArrayList<View> imagePageViews;
	private String picInfo;
	private Drawable imageDrawable;
	private ImageView ivDownload;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before findViewById, or ivDownload and vpPic would be null.
		this.setContentView(R.layout.common_image_view_dialog);
		ivDownload = (ImageView) this.findViewById(R.id.ivDownload);
		ivDownload.setOnClickListener(this);
		initView();

	}

	@Override
	public void onClick(View v) {
		// Any other view routed here, such as the dialog background, closes the dialog.
		if (v == ivDownload) {
			if (StringUtils.stringIsEmpty(picInfo)) {
				if (imageDrawable != null)
					saveBitmap();
			} else {
				// Uses the pager's current item rather than the index field, so the saved picture
				// is the one on screen.
				String picUrl =PicInfoManager.getPicUrl(picInfo, PicInfoManager.IMAGE_SIZE_ORIGINAL, vpPic.getCurrentItem());
				// The file name is the URL's last path segment, e.g. ".../x/photo.jpg" gives
				// "photo.jpg"; saving the same picture again overwrites it.
				final String fileName=picUrl.substring(picUrl.lastIndexOf("/")+1);
				AsyncImageLoader.ImageCallback callBack = new AsyncImageLoader.ImageCallback() {
					@Override
					public void showLoading(String imageUrl) {
						
					}

					@Override
					public void imageLoaded(String imageUrl, Bitmap bitmap, byte[] datas, boolean isFailed, Exception e) {
						// Nothing is written when the load failed or returned neither a bitmap nor
						// raw bytes.
						if (isFailed || (bitmap == null && datas == null))
							return;

						File file = new File(Environment.getExternalStorageDirectory(),"BeldaVel/Quan/"+fileName);
				        if (file != null) {
				            if (!(file.getParentFile().exists())) {
								file.getParentFile().mkdirs();
				            }
				        }else
				        	return;
				        FileOutputStream fos = null;
				        try {
				        	// A decoded bitmap is recompressed as JPEG at quality 90; the raw
				        	// bytes are written unchanged only when no bitmap came back.
				        	if(bitmap!=null){
					            fos = new FileOutputStream(file);
					            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					            fos.flush();
				        	}else if(datas!=null){
					            fos = new FileOutputStream(file);
					            fos.write(datas);
					            fos.flush();
				        	}
				            
				            ViewUtils.showToast("图片已保存在QiNian/Quan目录下");
				        } catch (Exception ex) {
				        	Log.e(ex);
				        } finally{
							if (fos != null) {
								try {
									fos.close();
								} catch (Exception e1) {
									Log.e(e1);
								}
							}
						}
					}
					
					
				};
				// The callback may run after this method returns, which is why fileName is final
				// and captured.
				AsyncImageLoader.loadDrawable(picUrl, ImageManager.DB_BITMAP_TYPE_PHOTO_DETAIL, ImageUtils.isGifFile(picUrl),  callBack,CommonUIUtils.getWindowWidth(context),CommonUIUtils.getWindowHeight(context), CryptoUtils.MD5Encode(picUrl));
			}
		} else
			this.dismiss();
	}

	/**
	 * The cast below needs imageDrawable to be a BitmapDrawable; any other type throws a
	 * ClassCastException that these catch clauses do not handle.
	 */
	public void saveBitmap() {
		FileOutputStream out = null;
		try {
			// The name has minute precision, so two saves within the same minute write to the same
			// file.
			String savaPath= "BeldaVel/Quan/"+DateTimeUtils.formatDateByPattern(new Date(), "yyyyMMddHHmm")+".jpg";
			File myCaptureFile = new File(Environment.getExternalStorageDirectory(), savaPath);
			if (!myCaptureFile.getParentFile().exists()) {
				myCaptureFile.getParentFile().mkdirs();
			}
			out = new FileOutputStream(myCaptureFile);

			BitmapDrawable bitmapDrawable = (BitmapDrawable) imageDrawable;
			Bitmap bmp = bitmapDrawable.getBitmap();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			ViewUtils.showToast("保存成功！文件在/sdcard/"+savaPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ViewUtils.showToast("保存失败！");
		} catch (IOException e) {
			e.printStackTrace();
			ViewUtils.showToast("保存失败！");
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shared by every page, so tapping any picture closes the dialog.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageViewerDialog.this.dismiss();
		}
	};

	private void initView() {
		vpPic = (HackyViewPager) findViewById(R.id.vpPic);
		imagePageViews = new ArrayList<View>();
		try {
			// Multi-picture info is a JSON array; each object is handed to layzeLoadImage, and
			// only refreshPic later triggers actual loading around the current page.
			if (ImageManager.hasMultiPic(picInfo)) {
				JSONArray imageListArray = new JSONArray(picInfo);
				final int imageCount = imageListArray.length();
				// E.g. index 5 with 3 pictures falls back to page 0.
				if (index >= imageCount) {
					index = 0;
				}
				for (int i = 0; i < imageCount; i++) {
					imagePageViews.add(getLayoutInflater().inflate(R.layout.slide_image_layout, null));
					ProgressBarImageView iv = (ProgressBarImageView) imagePageViews.get(i).findViewById(R.id.piv);
					iv.setOnClickListener(onClickListener);
					iv.layzeLoadImage(imageListArray.getJSONObject(i).toString());
				}
				refreshPic(index);
			} else {
				imagePageViews.add(getLayoutInflater().inflate(R.layout.slide_image_layout, null));
				ProgressBarImageView iv = (ProgressBarImageView) imagePageViews.get(0).findViewById(R.id.piv);
				iv.setOnClickListener(onClickListener);
				// Empty picInfo means the dialog was built from a local drawable.
				if(StringUtils.stringIsEmpty(picInfo))
					iv.loadLocalImage(imageDrawable);
				else
					iv.loadImage(picInfo);
			}
		} catch (Exception e) {
			// On error the adapter is still set with whatever pages were built before the failure.
			Log.e(e);
		}
		SlideImageAdapter adapter = new SlideImageAdapter(imagePageViews);
		vpPic.setAdapter(adapter);
		vpPic.setOnPageChangeListener(this);
		vpPic.setCurrentItem(index);
		// Frees the bitmaps of all pages when the dialog closes, whichever branch built them.
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(imagePageViews!=null){
					for(View view:imagePageViews){
						if(view!=null){
							ProgressBarImageView iv = (ProgressBarImageView) view.findViewById(R.id.piv);
							iv.rceycleImage();
						}
					}
				}
			}
		});
	}
	// Loads the current page and its neighbours, recycles pages three away
	private void refreshPic(final int index){
		// E.g. index 4 of 10 pages loads pages 3, 4 and 5 and recycles pages 1 and 7.
		ProgressBarImageView iv = (ProgressBarImageView) imagePageViews.get(index).findViewById(R.id.piv);
		iv.loadImage();
		if (index > 0) {
			ProgressBarImageView iv1 = (ProgressBarImageView) imagePageViews.get(index - 1).findViewById(R.id.piv);
			iv1.loadImage();
		}
		if(index<imagePageViews.size()-1){
			ProgressBarImageView iv2 = (ProgressBarImageView) imagePageViews.get(index +1).findViewById(R.id.piv);
			iv2.loadImage();
		}
		
		// Page 0 is recycled from index 3 on, three pages away like the other side.
		if (index >= 3) {
			ProgressBarImageView iv3 = (ProgressBarImageView) imagePageViews.get(index - 3).findViewById(R.id.piv);
			iv3.rceycleImage();
		}
		
		// E.g. with 10 pages, index 6 recycles page 9, while index 7 recycles nothing on this
		// side.
		if(index<imagePageViews.size()-3){
			ProgressBarImageView iv4 = (ProgressBarImageView) imagePageViews.get(index +3).findViewById(R.id.piv);
			iv4.rceycleImage();
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {
		// Each selection reloads neighbours and frees far pages, keeping at most a small window of
		// images in memory.
		refreshPic(index);
	}
	public boolean loadPictureRunning;
}
