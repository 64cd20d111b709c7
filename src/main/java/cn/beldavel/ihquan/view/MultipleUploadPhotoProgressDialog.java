/*
 * Uploads a list of local image files one at a time while showing their count as horizontal
 * progress. show() starts the chain once, uploadPhoto() prepares the photo at the current index
 * and hands it to MqPhotoService.addPhoto, and the completion callback either advances the index
 * and calls uploadPhoto() again or asks whether to retry the same photo. GIF files are passed as a
 * file Uri, and other images as a Bitmap scaled to fit within MAX_PHOTO_WIDTH by MAX_PHOTO_HEIGHT.
 * Dismissing the dialog stops the chain before the next photo starts.
 */
package cn.beldavel.ihquan.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import cn.beldavel.R;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihquan.entity.MqPhoto;
import cn.beldavel.ihquan.service.MqPhotoService;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MultipleUploadPhotoProgressDialog extends ProgressDialog {
	private Context context;
	/**
	 * Serves both as the index of the photo being uploaded and as the count shown in the progress
	 * bar.
	 */
	private int progress = 0;
	private int succeedResId;
	
	private List<String> list;
	private Long albumId;
	private Byte type;
	/**
	 * Guards against a second show() starting another upload chain over the same list.
	 */
	private boolean uploading = false;
	
	public MultipleUploadPhotoProgressDialog(Context context,List<String> list,Long albumId,Byte type,int succeedResId) {
		super(context);
		this.context = context;
		this.succeedResId = succeedResId;
		this.list = list;
		this.albumId = albumId;
		this.type = type;
		
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setIndeterminate(false);
		setCancelable(false);
		setTitle(ViewUtils.getStringByResID(R.string.system_album_uploading_photo_title));
		setMessage(ViewUtils.getStringByResID(R.string.system_album_uploading_photo_content));
		// Cancelling closes the dialog, so the isShowing() check in uploadPhoto() stops any
		// further uploads.
		setButton(ViewUtils.getStringByResID(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
	}
	static public int MAX_PHOTO_WIDTH = 1024;
	static public int MAX_PHOTO_HEIGHT = 1024;
	@Override
	public void show() {
		super.show();
		// A repeated show() only redisplays the dialog and does not reset progress.
		if (uploading) {
			return;
		}
		uploading = true;
		progress = 0;
		uploadPhoto();
	}
	private void uploadPhoto(){
		// Cancelled: the remaining photos are not uploaded.
		if (!isShowing()) return;
		// Once the index passes the last path, all photos have been handled, including any skipped
		// ones.
		if (progress < list.size()) {
			final String path = list.get(progress);
			Uri sourceUri = null;
			Bitmap photoBitmap = null;
			if (path.toLowerCase(Locale.getDefault()).endsWith(".gif")) {
				// 如果是GIF图片就直接上传原图
				sourceUri = Uri.fromFile(new File(path));
			} else {
				// 不是GIF就单独计算出缩略图
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				// This bounds-only pass reads the size without decoding pixels; for example, a
				// 2500x1000 image exceeds 2048 but not 3072, so it gets sample size 2.
				if (options.outWidth > MAX_PHOTO_WIDTH * 3 || options.outHeight > MAX_PHOTO_HEIGHT * 3) {
					options.inSampleSize = 3;
				} else if (options.outWidth > MAX_PHOTO_WIDTH *2 || options.outHeight > MAX_PHOTO_HEIGHT * 2) {
					options.inSampleSize = 2;
				}
				options.inJustDecodeBounds = false;
				photoBitmap = BitmapFactory.decodeFile(path, options);
				// Undecodable files still advance the progress, so a single bad file does not stop
				// the batch.
				if (photoBitmap == null) {
					// 图片无法解码，跳过
					progress ++;
					setProgress(progress);
					uploadPhoto();
					return;
				} else if (photoBitmap.getWidth() > MAX_PHOTO_WIDTH
						|| photoBitmap.getHeight() > MAX_PHOTO_HEIGHT) {
					// 照片超过最大尺寸，按比例缩小
					float scaleWidth = ((float) MAX_PHOTO_WIDTH)
							/ photoBitmap.getWidth();
					float scaleHeight = ((float) MAX_PHOTO_HEIGHT)
							/ photoBitmap.getHeight();
					Matrix matrix = new Matrix();
					// Uses the smaller factor so both sides fit; a 2000x1500 bitmap gives 0.512
					// and about 0.683, so 0.512 yields 1024x768.
					if (scaleWidth > scaleHeight) {
						matrix.postScale(scaleHeight, scaleHeight);
					} else {
						matrix.postScale(scaleWidth, scaleWidth);
					}
					Bitmap temp = Bitmap.createBitmap(photoBitmap, 0, 0,
							photoBitmap.getWidth(), photoBitmap.getHeight(),
							matrix, true);
					if (!photoBitmap.isRecycled()) {
						photoBitmap.recycle();
						System.gc();
					}
					photoBitmap = temp;
				}
			}
			// The callback needs a final reference so it can recycle the bitmap after the upload
			// completes.
			final Bitmap photoBitmap2Share = photoBitmap;
			MqPhotoService.addPhoto(context, sourceUri, photoBitmap, type, albumId,  new QnServiceHandler<MqPhoto>() {
				@Override
				public void onComplete(QnServiceResult<MqPhoto> result) {
					if (photoBitmap2Share != null && !photoBitmap2Share.isRecycled()) {
						photoBitmap2Share.recycle();
						System.gc();
					}
					// 成功则继续上传下一张，否则询问是否重试
					if (result.errCode.equals("")) {
						progress++;
						setProgress(progress);
						uploadPhoto();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("发生错误");
						builder.setMessage("上传照片时发生错误（"+result.errCode+"），是否重试？");
						builder.setCancelable(false);
						builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								MultipleUploadPhotoProgressDialog.this.cancel();
							}
						});
						builder.setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The index is unchanged, so the retry prepares the same path
								// again.
								uploadPhoto();
							}
						});
						builder.create().show();
					}
				}
			});
		} else {
			// Reached only after every path has either been uploaded or skipped as undecodable.
			ViewUtils.showToast(succeedResId);
			cancel();
		}
	}
}
