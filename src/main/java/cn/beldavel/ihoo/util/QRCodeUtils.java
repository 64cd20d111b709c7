/*
 * Builds QR code bitmaps with ZXing and can place a scaled, rounded logo in the center under a
 * white ring; it also rounds the corners of any bitmap. The logo variant first calls the plain
 * encoder, then draws that result and the logo onto a canvas over a white fill.
 */
package cn.beldavel.ihoo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.ViewUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QRCodeUtils {

	/**
	 * ARGB values used for dark and light modules.
	 */
	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xFFFFFFFF;

	public static Bitmap createQRCode(String contentStr, int size, boolean createBmpThan) throws WriterException {
		// Encodes UTF-8 text with the highest error correction level H and no quiet-zone margin.
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.MARGIN, 0);
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
	
		BitMatrix matrix = new MultiFormatWriter().encode(contentStr, BarcodeFormat.QR_CODE, size, size, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// The pixel array is sized from the returned matrix, not from size.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = BLACK;
				} else if (createBmpThan) {
					pixels[y * width + x] = WHITE;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		
		return bitmap;
	}

	public static Bitmap createQRCode(String contentStr, int size, boolean createBmpThan, Context context, Bitmap logo) throws WriterException {
		
		PaintFlagsDrawFilter pfd=new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
		Bitmap codeBmp = createQRCode(contentStr, size, createBmpThan);
		// The logo is scaled to a third of the code in each direction. Size 300 with a 200x200
		// logo gives a scale of 0.5 and a 100x100 logo, which is then passed through
		// ImageUtils.toRoundBitmap.
		int spaceWidth = codeBmp.getWidth() / 3;
		int spaceHeight = codeBmp.getHeight() / 3;
		Matrix m = new Matrix();
		float sx = (float) spaceWidth / logo.getWidth();
		float sy = (float) spaceHeight / logo.getHeight();
		m.postScale(sx, sy);// 长和宽放大缩小的比例
		
		logo = ImageUtils.toRoundBitmap(Bitmap.createBitmap(logo, 0, 0, 
				logo.getWidth(), logo.getHeight(), m, false));
		
		Bitmap bitmap = Bitmap.createBitmap(codeBmp);
		
		Canvas canvas = new Canvas(bitmap);//画布 
		// The white fill goes down first so that transparent light modules come out white once the
		// code is drawn on top.
		canvas.drawColor(Color.WHITE);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
	     
		Paint paint = new Paint();
		int codeWidth = codeBmp.getWidth();
		int codeHeight = codeBmp.getHeight();
		
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		
		canvas.drawBitmap(codeBmp, 0f, 0f, null);
		//绘制头像
		paint = new Paint();
		paint.setAntiAlias(true); // 去除锯齿
		paint.setFilterBitmap(true); //对位图进行滤波处理
        // Centers the logo; in the example it sits (300-100)/2 = 100 px from the left and top.
        canvas.drawBitmap(logo, Math.abs(codeWidth - logoWidth)/2, Math.abs(codeHeight - logoHeight)/2, paint);
        
        //绘制圆圈
        paint.setColor(Color.WHITE);
		// A white ring with a 2dp stroke is drawn at (codeWidth/2, codeWidth/2), with a radius of
		// half the logo width.
		paint.setStrokeWidth(ViewUtils.dip2px(2.0F));
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		canvas.setDrawFilter(pfd);
		canvas.drawCircle(codeWidth/2, codeWidth/2, logoWidth/2, paint);
		
		canvas.save(Canvas.ALL_SAVE_FLAG); //保存
		canvas.restore();
		
		return bitmap;
	}
	
	
	/**
	 * Draws a rounded rectangle with 15px corners, then draws the source with SRC_IN so that only
	 * pixels inside that shape are kept and the corners become transparent.
	 */
	public static Bitmap roundImage(Bitmap bitmap) 
	 { 
	 Paint paint = new Paint(); 
	 paint.setAntiAlias(true);
	 Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888); 
	 Canvas canvas = new Canvas(circleBitmap); 
	 RectF rectf = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
	  canvas.drawRoundRect(rectf, 15, 15, paint); 
	 PorterDuffXfermode xFermodeIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN); 
	 paint.setXfermode(xFermodeIn); 
	
	 canvas.drawBitmap(bitmap, 0, 0, paint); 
	 return circleBitmap; 
	 } 
}
