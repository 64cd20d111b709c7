/*
 * Decodes images from content URIs or byte arrays into bitmaps shrunk by a sample size, reshapes
 * bitmaps into rounded-corner, circular or JPEG-byte forms, and sizes ImageViews from a JSON
 * object holding a media width and height. Both decoders use the same two passes: a bounds-only
 * decode fills outWidth and outHeight, a sample size is chosen from them, and a second decode of
 * the same source reads the pixels with that size. The shaping methods draw an opaque mask on a
 * fresh ARGB_8888 canvas, then draw the source through a Porter-Duff mode so only pixels under the
 * mask remain. All methods are static and keep no state between calls.
 */
package cn.beldavel.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片操作相关类，用于处理图片等操作
 */
public class ImageUtils {

    /**
     * 解析图片文件并生成缩略图(显示相册中的图片)
     *
     * @param resolver 内容解析器
     * @param uri      图片文件
     * @param posX     目标宽度，为0时不按宽度缩放
     * @param posY     目标高度，为0时不按高度缩放
     * @return 解析后的位图对象
     * @throws FileNotFoundException 无法打开图片文件时抛出
     */
    public static Bitmap decodeStreamToBitmap(ContentResolver resolver, Uri uri, int posX, int posY)
            throws FileNotFoundException {
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // With inJustDecodeBounds set, the first decode returns no bitmap and only fills outWidth
        // and outHeight, so the full image is not loaded just to measure it.
        opts.inJustDecodeBounds = true;
        // 只解析图片边沿
        InputStream boundsIn = resolver.openInputStream(uri);
        // The first stream is consumed by the bounds pass, so a second stream is opened later for
        // the pixel pass.
        try {
            BitmapFactory.decodeStream(boundsIn, null, opts);
        } finally {
            closeStream(boundsIn);
        }
        // Each ratio is rounded up so the decoded side ends up no larger than the target; a target
        // of 0 yields 1, which leaves that axis out of the choice. For a 4000x3000 image with posX
        // 1000 and posY 0, sampleW is 4 and sampleH is 1, so the sample size becomes 4.
        int sampleH = posY == 0 ? 1 : (int) Math.ceil(opts.outHeight * 1.0 / posY);
        int sampleW = posX == 0 ? 1 : (int) Math.ceil(opts.outWidth * 1.0 / posX);
        //如果两个缩放比例都小于等于1：
        if (sampleH <= 1 && sampleW <= 1) {
            opts.inSampleSize = 1;
        } else {
            // 找出较大的作为缩放比例
            opts.inSampleSize = sampleH > sampleW ? sampleH : sampleW;
        }
        // The flag must be cleared before the second decode, or it would again return only the
        // bounds.
        opts.inJustDecodeBounds = false;

        InputStream pixelsIn = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(pixelsIn, null, opts);
        } finally {
            closeStream(pixelsIn);
        }
    }

    /**
     * Closes a stream that may be null, because openInputStream can yield null. A close failure is
     * logged and not rethrown, so the decode result or exception from the caller still wins.
     */
    private static void closeStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignore) {
                ThrowableExtension.printStackTrace(ignore);
            }
        }
    }


    /**
     * 计算位图的采样大小
     *
     * @param options   Options对象
     * @param reqWidth  要求显示的位图宽度
     * @param reqHeight 要求显示的位图高度
     * @return 采样大小
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // Images that fit inside the requested box keep a sample size of 1. For 2000x1500 with a
        // 500x500 request, heightRatio is round(3.0) = 3 and widthRatio is round(4.0) = 4, so the
        // result is 3.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和显示的宽高的比率
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);

            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // Above a height of 4096 the ratio computed above is raised to at least the integer
        // quotient height/4096. For example, 9000 gives at least 2, and 5000 gives at least 1.
        if (height > 4096) {
            // height / 4096 is already integer division, so the casts leave the quotient
            // unchanged.
            int div = (int) (float) (height / 4096);
            inSampleSize = Math.max(inSampleSize, div);
        }
        return inSampleSize;
    }


    /**
     * 从byte[]数据流中解析采样后的位图Bitmap(显示相机中的图片)
     *
     * @param date_source byte[]数据模式的图片
     * @param reqWidth    显示的位图宽度
     * @param reqHeight   显示的位图高度
     * @return 解析后的位图
     */
    public static Bitmap decodeSampledBitmapFromDate(byte[] date_source,
                                                     int reqWidth, int reqHeight) {

        // Bounds pass and pixel pass share one Options object, so the outWidth and outHeight read
        // by calculateInSampleSize come from the first decode of the same array.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(date_source, 0, date_source.length,
                options);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        // Cleared so the second decodeByteArray call returns real pixels at the chosen sample
        // size.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        // 使用获取到的inSampleSize值再次解析图片
        return BitmapFactory.decodeByteArray(date_source, 0, date_source.length,
                options);
    }


    /**
     * byte数组转换为Drawable
     *
     * @param date_source 图片数据
     * @return Drawable 转换后的数据
     */
    public static Drawable byteToDrawable(byte[] date_source) {
        // The stream wraps the whole array, and the source name passed is null.
        return Drawable.createFromStream(new ByteArrayInputStream(date_source), null);
    }


    /**
     * 获取默认路径下的临时图片文件
     *
     * @param index 临时图片的序列编号
     * @return 临时图片文件
     */
    public static File getTempImageFile(int index) {
        StringBuffer str = new StringBuffer();
        // The path is relative to the external storage root. Index 3 gives
        // Temp/BeldaVel/QnTempImage3.jpg, and the same index always maps to the same file.
        str.append("Temp/BeldaVel/QnTempImage")
                .append(index)
                .append(".jpg");
        // The file lies under the external storage root. Missing parent folders are created so a
        // caller can write to the returned file at once; the file itself is not created.
        File file = new File(Environment.getExternalStorageDirectory(), str.toString());
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * 获取默认路径下的临时图片文件
     *
     * @return 返回序号为1的图片文件
     */
    public static File getTempImageFile() {
        // Always maps to QnTempImage1.jpg, so repeated calls share one file.
        return getTempImageFile(1);
    }

    /**
     * 判断文件是否为GIF格式
     */
    public static boolean isGifFile(String path_str) {
        // The extension is the text after the last dot, lowercased. "a.GIF" and "a.gif?x=1" count
        // as GIF because of startsWith, while "a." and a path with no dot give false.
        if (StringUtils.stringIsEmpty(path_str)) {
            return false;
        }
        int lastIndex = path_str.lastIndexOf(".");
        if (lastIndex == -1 || lastIndex == path_str.length() - 1) {
            return false;
        }
        String imgExType = path_str.substring(lastIndex + 1).toLowerCase(Locale.getDefault());
        return imgExType.startsWith("gif");
    }

    /**
     * 创建圆角的位图对象
     *
     * @param bitmap  位图
     * @param pixels  边框圆度
     * @param width   位图宽
     * @param height  位图高
     * @param isTLeft 图像左上角是否保持直角
     * @param isTRigt 图像右上角是否保持直角
     * @param isBLeft 图像左下角是否保持直角
     * @param isBRigt 图像右下角是否保持直角
     * @return 圆角位图
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, float pixels, int width, int height,
                                                boolean isTLeft, boolean isTRigt,
                                                boolean isBLeft, boolean isBRigt) {
        // The output has the requested size, not the size of the source bitmap; the source is
        // drawn at (0,0) without scaling, so a larger source is cropped to width x height.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // The canvas starts fully transparent, so the later SRC_IN draw leaves everything outside
        // the mask transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Only the alpha of the mask colour matters: it is opaque, so SRC_IN keeps source pixels
        // wherever the rounded shape was painted.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
//		分开对边角进行绘制
        if (isTLeft) {
            // Each flag fills one quadrant with a plain rectangle, covering that rounded corner so
            // it stays square. For a 100x60 output the top-left quadrant spans (0,0) to (50,30).
            canvas.drawRect(0, 0, width / 2, height / 2, paint);
        }
        if (isTRigt) {
            canvas.drawRect(width / 2, 0, width, height / 2, paint);
        }
        if (isBLeft) {
            canvas.drawRect(0, height / 2, width / 2, height, paint);
        }
        if (isBRigt) {
            canvas.drawRect(width / 2, height / 2, width, height, paint);
        }
//		用绘制好的形状裁剪位图
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * 初始化显示GIF标志的imageView
     */
    public static void initGIF(String mItemMediaURL, ImageView mGifShader) {
        // An empty URL leaves the view's visibility unchanged; any other URL shows the view for
        // GIF paths and hides it otherwise.
        if (StringUtils.stringIsNotEmpty(mItemMediaURL)) {
            if (isGifFile(mItemMediaURL)) {
                mGifShader.setVisibility(View.VISIBLE);
            } else {
                mGifShader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化显示ImageView控件(Instance)实例的宽高
     *
     * @param mMediaWH  图片媒体宽高参数
     * @param mImg_W    图片显示宽度
     * @param mImg      图片显示控件
     * @param leftDMang istance控件左边空白
     * @param rightDMang istance控件右边空白
     */
    public static boolean initImageViewWH(String mMediaWH, int mImg_W, ImageView mImg, Integer leftDMang, Integer rightDMang) {
        // Expects JSON with integer keys "w" and "h". If either key is missing, getInt throws, the
        // JSONException is caught, and false is returned without touching the view.
        if (StringUtils.stringIsEmpty(mMediaWH)) {
            return false;
        }
        try {
            JSONObject json_media = new JSONObject(mMediaWH);
            if (!json_media.has("w") && !json_media.has("h")) {
                return false;
            }
            int mMediaW = json_media.getInt("w");
            int mMediaH = json_media.getInt("h");
            // Media wider than the display width is rejected, and the view keeps its current
            // layout.
            if (mMediaW > mImg_W) {
                return false;
            }
            // Height keeps the media aspect ratio at the display width: w 300, h 600 with mImg_W
            // 600 gives 600 / 300 * 600 = 1200, then capped at dip2px(1365).
            int mImg_H = (int) (mImg_W * 1.0 / mMediaW * mMediaH);
            if (mImg_H > ViewUtils.dip2px(1365.f)) {
                mImg_H = ViewUtils.dip2px(1365.f);
            }

            // New params are built of the same kind as the view's current params, so margins not
            // passed in are reset to 0. If the params are of neither kind, nothing is set but true
            // is still returned.
            if (mImg.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams img = new LinearLayout.LayoutParams(mImg_W, mImg_H);
                if (null != leftDMang) {
                    img.leftMargin = leftDMang;
                }
                if (null != rightDMang) {
                    img.rightMargin = rightDMang;
                }
                mImg.setLayoutParams(img);
            } else if (mImg.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams img = new RelativeLayout.LayoutParams(mImg_W, mImg_H);
                if (null != leftDMang) {
                    img.leftMargin = leftDMang;
                }
                if (null != rightDMang) {
                    img.rightMargin = rightDMang;
                }
                mImg.setLayoutParams(img);
            }
            return true;
        } catch (JSONException ignore) {
            ThrowableExtension.printStackTrace(ignore);
        }
        return false;
    }

    /**
     * 初始化显示ImageView控件(Instance)实例的宽高
     *
     * @param mMediaWH 图片媒体宽高参数
     * @param mImg_W   图片显示宽度
     * @param mImg     图片显示控件
     */
    public static boolean initImageViewWH(String mMediaWH, int mImg_W, ImageView mImg) {
        return initImageViewWH(mMediaWH, mImg_W, mImg, null, null);
    }

    /**
     * 计算ImageView控件(Instance)实例的显示高度
     *
     * @param mMediaWH 图片媒体宽高参数
     * @param mImg_W   图片显示宽度
     */
    public static int getImageHeight(String mMediaWH, int mImg_W) {
        // Same height formula as initImageViewWH, but with no width check and no cap: w 400, h 300
        // with mImg_W 800 gives 600. Empty input, missing keys and parse errors return 0.
        if (StringUtils.stringIsEmpty(mMediaWH))
            return 0;
        try {
            JSONObject json_media = new JSONObject(mMediaWH);
            if (!json_media.has("w") && !json_media.has("h")) {
                return 0;
            }
            int mMediaW = json_media.getInt("w");
            int mMediaH = json_media.getInt("h");

            return (int) (mImg_W * 1.0 / mMediaW * mMediaH);
        } catch (JSONException ignore) {
            ThrowableExtension.printStackTrace(ignore);
        }
        return 0;
    }

    /**
     * 默认绘制圆形头像
     *
     * @param bitmap 位图
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // The draw filter turns on anti-aliasing and bitmap filtering for every draw on this
        // canvas, smoothing the oval edge and the scaled image.
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        PorterDuffXfermode pdfMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        Path myPath = new Path();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The output is a square whose side is the smaller source dimension: a 200x120 source
        // gives 120x120, and the whole source is scaled into it, so a non-square image is squeezed
        // rather than cropped.
        int min_size = width > height ? height : width;
        int curr_h = min_size;
        int curr_w = min_size;
        Bitmap output = Bitmap.createBitmap(curr_w,
                curr_h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Rect rect = new Rect();//画框
        rect.set(0, 0, curr_w, curr_h);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        if (null == bitmap) {
            return output;
        }
        Bitmap dst = makeDst(curr_w, curr_h);

        canvas.save();
        canvas.setDrawFilter(pfd);
        // The white oval mask is drawn first so the MULTIPLY draw below has a destination to
        // combine with.
        canvas.drawBitmap(dst, 0, 0, paint);//画圆形遮罩

        // MULTIPLY multiplies both colour and alpha, so source pixels over the white oval keep
        // their colour, while pixels over the transparent corners become transparent.
        paint.setXfermode(pdfMode);

        // A null source rect with the destination rect scales the entire bitmap into the square.
        canvas.drawBitmap(bitmap, null, rect, paint);//画图片
        paint.setXfermode(null);
        canvas.restore();
        return output;
    }

    /**
     * Returns a w x h bitmap that is transparent except for an opaque white oval touching all four
     * edges, used by toRoundBitmap as its circular mask.
     */
    public static Bitmap makeDst(int w, int h) {
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.parseColor("#ffffffff"));
        c.drawOval(new RectF(0, 0, w, h), p);
        return bm;
    }


    /**
     * 将Bitmap转化为byte[]数组
     *
     * @param bitmap 压缩前的图片
     * @return 返回压缩后的图片byte[]数组
     */

    public static byte[] getBitmapByte(Bitmap bitmap) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // JPEG at quality 100 keeps the most detail the format allows, but JPEG stores no alpha,
        // so transparent areas are not kept.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        try {

            out.flush();

            out.close();

        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // The bytes are read after close; ByteArrayOutputStream keeps its buffer when closed.
        return out.toByteArray();

    }


}
