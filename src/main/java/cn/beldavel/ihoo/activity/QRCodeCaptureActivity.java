/*
 * Camera frames are requested one at a time. Each one-shot callback hands a frame to a background
 * thread, and that thread posts its result to the main thread, which either passes the text to
 * processQRCode or asks for the next frame. The processing flag stops frame requests while a
 * result is handled, and only onFail clears it. The camera is opened in onResume and released in
 * onPause, and hasSurface tracks the preview surface, so preview starts when the second of the two
 * becomes ready. A gallery pick is decoded once on the main thread and goes down the same
 * processQRCode path.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.manager.QRCodeManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 扫描二维码: 用相机预览逐帧识别, 或从相册选一张图片识别。
 * 识别出的内容交给QRCodeManager.processQRCode处理, 处理完成(onSuccess)后关闭本页,
 * 未完成(onFail)则继续扫描。没有相机时只能从相册选图。
 */
public class QRCodeCaptureActivity extends IHooActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {
	/**
	 * Matched in onActivityResult to pick out the gallery result.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 11;
	/** 相册图片解码的最大边长 */
	private static final int PICK_IMAGE_MAX_SIZE = 800;

	private SurfaceView surfaceView;
	private Button btnAlbum;
	private Camera camera;
	private boolean hasSurface = false;
	/** 正在处理识别结果, 暂停识别 */
	private boolean processing = false;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		// With no camera no SurfaceView is created, so onResume skips the camera and only the
		// album button works.
		if (Camera.getNumberOfCameras() > 0) {
			surfaceView = new SurfaceView(this);
			surfaceView.getHolder().addCallback(this);
			root.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		btnAlbum = new Button(this);
		btnAlbum.setText("相册");
		btnAlbum.setOnClickListener(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = ViewUtils.dip2px(30);
		root.addView(btnAlbum, params);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (surfaceView == null) {
			return;
		}
		try {
			// Camera.open returns null when there is no back-facing camera, which leaves camera
			// null as well.
			camera = Camera.open();
		} catch (RuntimeException e) {
			// 相机被占用或没有权限, 只能从相册选图
			Log.e(e);
		}
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			// Continuous focus is set only where it is supported; other devices keep their default
			// mode.
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			if (hasSurface) {
				startPreview();
			}
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release. Setting camera to null also makes any decode
			// result posted later return without acting.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceView.getHolder());
			// 竖屏显示
			camera.setDisplayOrientation(90);
			camera.startPreview();
			requestFrame();
		} catch (IOException e) {
			Log.e(e);
		}
	}

	/** 取下一帧来识别 */
	private void requestFrame() {
		// Skipped while a result is being handled, so no frames are decoded until onFail clears
		// processing.
		if (camera != null && !processing) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/** 预览帧(YUV)在后台线程识别, 识别不出就取下一帧 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera previewCamera) {
		// The frame size is read from the camera parameters, and the whole frame is the decode
		// area, with no crop.
		final Camera.Size size = previewCamera.getParameters().getPreviewSize();
		// A new thread is started for each frame, but only one frame is in flight at a time,
		// because the next one is requested only after this result is posted back.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 已离开本页(相机已释放)
						if (camera == null) {
							return;
						}
						if (text != null) {
							processQRCode(text);
						} else {
							requestFrame();
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v == btnAlbum) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String text = null;
			try {
				// The picked image is decoded with PICK_IMAGE_MAX_SIZE as both limits, which
				// bounds the pixel array built below.
				Bitmap bitmap = ImageUtils.decodeStreamToBitmap(getContentResolver(), data.getData(), PICK_IMAGE_MAX_SIZE, PICK_IMAGE_MAX_SIZE);
				if (bitmap != null) {
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					// One ARGB int per pixel for RGBLuminanceSource: an 800 by 600 image needs
					// 480,000 ints.
					int[] pixels = new int[width * height];
					bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
					text = decode(new RGBLuminanceSource(width, height, pixels));
				}
			} catch (FileNotFoundException e) {
				Log.e(e);
			}
			// 识别不出时processQRCode会提示"没有识别到二维码"
			processQRCode(text);
		}
	}

	/** 识别二维码, 识别不出返回null */
	private static String decode(LuminanceSource source) {
		try {
			// HybridBinarizer turns luminance into black and white. Any ReaderException from the
			// reader becomes null.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	private void processQRCode(String qrCode) {
		// Set before the manager runs, so frame requests stay paused until onFail. On onSuccess
		// the page closes instead.
		processing = true;
		QRCodeManager.processQRCode(this, qrCode, new QRCodeManager.OnProcessQRCodeListener() {
			@Override
			public void onSuccess() {
				finish();
			}

			@Override
			public void onFail() {
				processing = false;
				requestFrame();
			}
		});
	}
}
