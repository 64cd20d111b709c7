/*
 * Loads the picture named by the "picPath" extra, scaled through ImageManager.resizeUploadBitmap,
 * and lets the user turn it 90 degrees per tap before confirming. On confirm it writes the current
 * image as a JPEG to "savePath", or to a temp file when that extra is missing or empty, and
 * returns RESULT_OK only if the write succeeded. The bitmap field always holds the image on
 * screen: whirl swaps in each rotated copy, and confirm stores it before recycling it.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.view.CommonBottomBar;
import cn.beldavel.ihoo.view.CommonHeaderBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照片编辑：旋转并保存所选图片
 */
public class UnitPhotoEditActivity extends IHooActivity implements OnClickListener {
	private ImageView ivPic;
	private CommonBottomBar bottomBar;
	private Bitmap bitmap;
	/**
	 * Null or empty makes storeInSD fall back to ImageUtils.getTempImageFile().
	 */
	private String savePath = null;
	/**
	 * Written only by storeInSD; onClick reads it to pick the result code.
	 */
	private boolean stored = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_photo_edit);
		initView();
	}

	private void initView() {
		ivPic = (ImageView) findViewById(R.id.ivPic);
		bottomBar = (CommonBottomBar) findViewById(R.id.bottomBar);

		Intent data = getIntent();
		if (data != null) {
			// 获得图片路径
			String picPath = data.getStringExtra("picPath");
			// 根据路径获得图片Bitmap
			bitmap = ImageManager.resizeUploadBitmap(picPath);
			if (data.hasExtra("savePath")) {
				savePath = data.getStringExtra("savePath");
			}
		}
		// 判断图片是否有效
		if (bitmap == null) {
			// A null bitmap (missing extra or unreadable file) ends the activity here, before any
			// click listener is attached, so onClick only runs with a loaded bitmap.
			ViewUtils.showToast("所选文件不是有效的图片文件，请核实后重试。");
			this.finish();
			return;
		}
		ivPic.setImageBitmap(bitmap);

		initHeaderBar();
		initBottomBar();
	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "选择照片", null, R.drawable.bg_btn_blue, null, false);
		// The confirm button is 27.33dp high, pinned 13.33dp from the right edge and centred
		// vertically, replacing its previous layout params.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				ViewUtils.dip2px(27.33f));
		lp.rightMargin = ViewUtils.dip2px(13.33f);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		headerBar.btnHeaderRight1.setLayoutParams(lp);
		headerBar.btnHeaderRight1.setText("1/1 确定");
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}

	private void initBottomBar() {
		bottomBar.initBottomBar(null, "旋转", R.drawable.ic_rotate_s, null, null, null, null, null,
				null, null);
		bottomBar.rlBtn1.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v == bottomBar.rlBtn1) {
			whirl();
		} else if (v == headerBar.btnHeaderRight1) {
			// Storing has to come before recycle, because compress reads the bitmap's pixels.
			storeInSD(bitmap);
			if (!bitmap.isRecycled()) {
				bitmap.recycle(); // 回收图片所占的内存
				System.gc(); // 提醒系统及时回收
			}
			Intent intent = new Intent();
			// The result intent has no extras, so the caller learns only success or failure, not
			// which file was written.
			setResult(stored ? RESULT_OK : RESULT_CANCELED, intent);
			finish();
		}
	}

	private int whirlCount = 0;

	/**
	 * 旋转图片
	 */
	private void whirl() {
		whirlCount++;
		Matrix matrix = new Matrix();
		matrix.postRotate(90); /* 翻转90度 */
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Each call rotates the current image by a further 90 degrees, so width and height swap
		// (800x600 becomes 600x800) and four taps restore the first orientation.
		Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		// The new bitmap is shown before the old one is recycled, so the ImageView never holds a
		// recycled bitmap.
		ivPic.setImageBitmap(newbitmap);
		if (!bitmap.isRecycled()) {
			bitmap.recycle(); // 回收图片所占的内存
			System.gc(); // 提醒系统及时回收
		}
		bitmap = newbitmap;
	}

	/**
	 * 保存图片至指定路径，未指定时保存至临时文件
	 */
	private void storeInSD(Bitmap bmp) {
		File imageFile;
		if (StringUtils.stringIsEmpty(savePath)) {
			imageFile = ImageUtils.getTempImageFile();
		} else {
			imageFile = new File(savePath);
			// The result of mkdirs is not checked; if the folder still cannot be created, opening
			// the stream throws below and stored stays false.
			if (!imageFile.getParentFile().exists()) { // 如果目录不存在
				imageFile.getParentFile().mkdirs(); // 创建目录
			}
		}

		// Reset first so a failed write is never reported as success.
		stored = false;
		FileOutputStream fos = null;
		try {
			imageFile.createNewFile();
			fos = new FileOutputStream(imageFile);
			// Quality 100 is the highest JPEG setting, and compress returns false when the write
			// fails, so stored is true only after a complete write.
			boolean ok = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			stored = ok;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// A failure to close overrides an earlier success.
					stored = false;
					e.printStackTrace();
				}
			}
		}
	}
}
