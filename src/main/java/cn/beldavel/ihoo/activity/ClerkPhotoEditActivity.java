/*
 * Loads the image named by the picPath extra and shrinks it to fixed size limits. The user can
 * rotate it 90 degrees per tap, and on confirm it is written as a JPEG to the temp image file
 * before the activity finishes with RESULT_OK. The bitmap field always holds the current image:
 * each resize or rotation builds a new bitmap from it, recycles the old one and stores the new
 * one. A file that does not decode as an image shows a toast and closes the screen.
 */
package cn.beldavel.ihoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 服务人员照片编辑
 */
public class ClerkPhotoEditActivity extends IHooActivity implements
		OnClickListener {

	private ImageView ivPic;
	private Button btnOk;
	private Bitmap bitmap;
	private int whirlCount = 0;
	private boolean saving = false;
	private boolean stored = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clerk_photo_edit);
		initView();
	}

	/** 初始化页面布局 **/
	private void initView() {
		ivPic = (ImageView) findViewById(R.id.ivPic);
		btnOk = (Button) findViewById(R.id.btnOk);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this decode only fills outWidth and outHeight and returns
		// no pixels, so the size can be checked before the full bitmap is allocated.
		bitmap = BitmapFactory.decodeFile(
				getIntent().getStringExtra("picPath"), options);
		// The sampling step decodes large files at reduced size. For example, 3000x4000 exceeds
		// only the 2600 width bound, so inSampleSize 2 decodes it at 1500x2000.
		if (options.outWidth > 3900 || options.outHeight > 12288) {
			options.inSampleSize = 3;
		}else if(options.outWidth > 2600 || options.outHeight > 8192) {
			options.inSampleSize = 2;
		}
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(
				getIntent().getStringExtra("picPath"), options);
		Log.e(getIntent().getStringExtra("picPath"));

		if (bitmap == null) {
			ViewUtils.showToast("所选文件不是有效的图片文件，请核实后重试。");
			this.finish();
			return;
		}
		// The second bound, 1300x4096, keeps the aspect ratio by using the smaller factor. For
		// 1500x2000, x=0.867 and y=2.048, so x is applied and the result is about 1300x1733.
		if (bitmap.getWidth() > 1300 || bitmap.getHeight() > 4096) {
			float x = 1300 / (float) bitmap.getWidth();
			float y = 4096 / (float) bitmap.getHeight();
			Matrix matrix = new Matrix();
			if (x > y)
				matrix.postScale(y, y);
			else
				matrix.postScale(x, x);
			Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			if (!bitmap.isRecycled()) {
				bitmap.recycle(); // 回收图片所占的内存
				System.gc(); // 提醒系统及时回收
			}
			bitmap = b;
		}
		ivPic.setImageBitmap(bitmap);

		initHeaderBar();
		btnOk.setOnClickListener(this);
	}

	private void initHeaderBar() {
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_B);
		headerBar.btnHeaderRight1.setText(R.string.btn_whirl);
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == headerBar.btnHeaderRight1) {
			whirl();
		} else if (v == btnOk) {
			// saving blocks repeated taps while a save runs; it is cleared only on failure,
			// because success finishes the activity.
			if(saving)return;
			saving = true;
			storeInSD(bitmap);
			if (!stored) {
				ViewUtils.showToast("照片保存失败，请重试。");
				saving = false;
				return;
			}
			if (!bitmap.isRecycled()) {
				bitmap.recycle(); // 回收图片所占的内存
				System.gc(); // 提醒系统及时回收
			}
			// The result Intent carries no data; the image itself is in the file returned by
			// ImageUtils.getTempImageFile.
			this.setResult(Activity.RESULT_OK, new Intent());
			this.finish();
		}
	}

	private void whirl() {
		whirlCount += 1;
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// The rotated bitmap is built before the old one is recycled, because createBitmap reads
		// its pixels from the source.
		Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		ivPic.setImageBitmap(b);
		if (!bitmap.isRecycled()) {
			bitmap.recycle(); // 回收图片所占的内存
			System.gc(); // 提醒系统及时回收
		}
		bitmap = b;
	}

	private void storeInSD(Bitmap bitmap) {
		// Writes the image as JPEG at quality 80. Errors are printed, and stored stays false so
		// the caller can tell the save did not succeed.
		File file = ImageUtils.getTempImageFile();
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
			stored = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
