/*
 * An EditText that mixes text and pictures. Each picture is inserted as an ImageSpan laid over an
 * "<img src=...>" tag, so the text keeps the path, and the bitmap is scaled to the view width.
 * Content can also be set or read as a list of strings, where an item containing the star marker
 * is treated as an image path. A vertical drag of more than 20 px clears focus.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;

import java.util.ArrayList;
import java.util.List;

public class PictureAndTextEditorView extends EditText{
	private final String TAG = "PATEditorView";
	/**
	 * A single list that getmContentList and setmContentList clear and refill in place.
	 */
	private List<String> mContentList;
	private Context mContext;
	private String mNewLineTag = "\n";
	/**
	 * Any item containing this marker is treated as an image path once the marker is stripped.
	 */
	public static final String mBitmapTag="\u2606";
	/**
	 * The y position of the last ACTION_DOWN, used to measure drag distance.
	 */
	float oldY = 0;
	public PictureAndTextEditorView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public PictureAndTextEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public PictureAndTextEditorView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		// The list is built from whatever text the view already holds, then rendered back into it
		// in its place.
		mContentList = getmContentList();
		setText("");
		insertData();
		setBackgroundColor(getResources().getColor(R.color.white));
        int padding = ViewUtils.dip2px(5);
        setPadding(padding,padding,padding,padding);
	}
	
	/**
	 * Adds content at the current text, without clearing it. Image items are decoded with a
	 * 480x800 sampling target.
	 */
	private void insertData(){
		if (mContentList.size() > 0) {
			for (String item : mContentList) {
				if (item.indexOf(mBitmapTag)!=-1) {
					String path = item.replace(mBitmapTag,"");
					Bitmap bitmap = getSmallBitmap(path,480,800);
					insertBitmap(path, bitmap);
				}else {
					append(new SpannableString(item));
				}
				
			}
		}
	}
	
	/**
	 * Inserts a newline, the tag and another newline, all at the same index, giving "\n<img
	 * .../>\n". Example: with the cursor at 5 in "HelloWorld", the text becomes "Hello\n", then
	 * the tag, then "\nWorld". The tag text carries the path, and the span draws the bitmap over
	 * it.
	 */
	private SpannableString insertBitmap(String path,Bitmap bitmap) {
		Editable editable = getEditableText();
		int curIndex = getSelectionStart();
		SpannableString newLine = new SpannableString("\n");
		editable.insert(curIndex, newLine);
		String tagName = "<img src=\"" + path + "\" />";
		SpannableString spannableString =new SpannableString(tagName);
		ImageSpan imageSpan = new ImageSpan(mContext, bitmap);
		spannableString.setSpan(imageSpan, 0, tagName.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (curIndex >=0 && curIndex < editable.length()) {
			Log.e("edit insert img spannableString:"+spannableString.toString());
			editable.insert(curIndex, spannableString);
		}else {
			editable.append(spannableString);
		}
		editable.insert(curIndex, newLine);
		Log.e("edit:"+editable.toString());
		return spannableString;
	}
	
	public void insertBitmap(String path) {
		Bitmap bitmap = getSmallBitmap(path, 480, 800);
		insertBitmap(path,bitmap);
	}
	
	/**
	 * Newlines are stripped before splitting on the tag, so line breaks in text are not kept. The
	 * list is rebuilt from the text on each call.
	 */
	public List<String> getmContentList() {
		if (mContentList == null) {
			mContentList = new ArrayList<String>();
		}
		String str = getText().toString().replaceAll(mNewLineTag, "");
		if (str.length() > 0 && str.contains(mBitmapTag)) {
			mContentList.clear();
			for (String item : str.split(mBitmapTag)) {
				mContentList.add(item);
			}
		} else {
			mContentList.clear();
			mContentList.add(str);
		}
		return mContentList;
	}
	
	
	/**
	 * Copies the items into the held list and then adds them to what is already shown, without
	 * clearing the text.
	 */
	public void setmContentList(List<String> mContentList) {
		if (this.mContentList == null) {
			this.mContentList = new ArrayList<String>();
		}
		this.mContentList.clear();
		this.mContentList.addAll(mContentList);
		insertData();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			oldY = event.getY();
			requestFocus();
			break;
		case MotionEvent.ACTION_MOVE:
			float y =event.getY();
			// The distance is measured from the ACTION_DOWN point, not from the previous move. The
			// event is always passed on to the parent class.
			if (Math.abs(oldY - y) > 20) {
				clearFocus();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	// 根据路径获得图片并压缩，返回bitmap用于显示
    public  Bitmap getSmallBitmap(String filePath, int imgWidth, int imgHeight) {
        // The first decode reads only the image size. The second decodes at the sample size those
        // bounds give for imgWidth x imgHeight.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // The screen width is used when the view has not yet been measured.
        DisplayMetrics d1 = mContext.getResources().getDisplayMetrics();
        int d1_width = d1.widthPixels; // 当前屏幕的width
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, imgWidth, imgHeight);
        
        Bitmap result =BitmapFactory.decodeFile(filePath, options);
        if (result == null) return null;
        int w_width = (this.getMeasuredWidth() > 0 ? this.getMeasuredWidth() : d1_width) - ViewUtils.dip2px(10);
        int b_width = result.getWidth();
        int b_height = result.getHeight();
        Log.e("w_width:"+w_width+" b_width:"+b_width+" b_height:"+b_height);
        // Scales to the view width minus 10dp and keeps the aspect ratio. Example: width 700 with
        // a 1000x1500 image gives 700x1050. Before the view is measured the screen width is used.
        // An unreadable file gives null, which the ImageSpan shows as an empty image.
        int w_height = (int)(w_width * (float) (b_height*1.0/b_width));
        Log.e("w_width:"+w_width+" b_width:"+b_width+" b_height:"+b_height+" w_height:"+w_height);
        // The target size keeps the decoded bitmap's aspect ratio, so the thumbnail is scaled
        // without visible cropping.
        return ThumbnailUtils.extractThumbnail(result, w_width, w_height);
    }

    // 计算图片的缩放值
    public  int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Integer division. Example: for 3000 wide by 4000 high, 4000/3000 = 1, so this is 480.
        // The height ratio is then round(8.33) = 8 and the width ratio round(6.25) = 6, and the
        // smaller value, 6, is returned. For a wider-than-tall image this is 0, so the height
        // ratio rounds to Integer.MAX_VALUE and the width ratio decides.
        final int reqHeight1 = height / width * reqWidth;
        int inSampleSize = 1;

        if (height > reqHeight1 || width > reqWidth) {

            final int heightRatio = Math.round((float) height
                    / (float) reqHeight1);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio
                    : widthRatio;
        }
        return inSampleSize;
    }
}
