/*
 * Draws an image span and then, unless its media file is a video, paints a dark square with an
 * edit icon over the span's bottom-right corner. The icon is decoded from app resources when a
 * span is built with a Context. Spans rebuilt from a Parcel skip that step and draw with no
 * overlay.
 */
package cn.beldavel.ihoo.view.wordPressEditor.legacy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import cn.beldavel.ihoo.R;

import org.wordpress.android.util.helpers.WPImageSpan;

/**
 * WPEditImageSpan is a WPImageSpan with one additional overlayed image: an edit icon.
 * <p/>
 * The edit icon is drawn in the bottom-right corner of the image over a dark mask,
 * except for video media.
 */
public class WPEditImageSpan extends WPImageSpan
{
    /**
     * Rebuilds spans through the no-argument constructor, so no icon bitmap is loaded for them.
     */
    public static final Parcelable.Creator<WPEditImageSpan> CREATOR = new Creator<WPEditImageSpan>()
    {
        @Override
        public WPEditImageSpan createFromParcel( Parcel source )
        {
            WPEditImageSpan dest = new WPEditImageSpan();
            dest.setupFromParcel( source );
            
            return dest;
        }
        
        @Override
        public WPEditImageSpan[] newArray( int size )
        {
            return new WPEditImageSpan[ size ];
        }
    };
    
    private Bitmap mEditIconBitmap;
    
    protected WPEditImageSpan()
    {
    }
    
    public WPEditImageSpan(Context c, Bitmap b, Uri uri)
    {
        super(c, b, uri);
        init(c);
    }
    
    public WPEditImageSpan(Context c, int resourceId, Uri uri)
    {
        super(c, resourceId, uri);
        init(c);
    }
    
    /**
     * Does nothing on a null Context, which leaves the icon null so draw skips the overlay.
     */
    private void init( Context c )
    {
        if ( null != c )
        {
            Resources res = c.getResources();
            mEditIconBitmap = BitmapFactory.decodeResource(res, R.drawable.ab_icon_edit);
        }
    }
    
    @Override
    public void draw( Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint )
    {
        super.draw( canvas, text, start, end, x, top, y, bottom, paint );
        
        if ( null != mEditIconBitmap )
        {
            if ( !mMediaFile.isVideo() )
            {
                // Right-aligns the icon in the span: x plus the span width minus the icon width,
                // e.g. 10 + 300 - 48 = 262.
                float imageX = x + ( getSize( paint, text, start, end, paint.getFontMetricsInt() ) - mEditIconBitmap.getWidth() );
                // Bottom-aligns the icon with the bottom of the line.
                float imageY = (bottom - mEditIconBitmap.getHeight());
                Paint paintRect = new Paint();
                // Black at alpha 200 of 255, drawn before the icon so the icon sits on top of it.
                paintRect.setColor(Color.argb(200, 0, 0, 0));
                canvas.drawRect(imageX, imageY, imageX+ mEditIconBitmap.getWidth(),imageY+mEditIconBitmap.getHeight(), paintRect);
                canvas.drawBitmap( mEditIconBitmap, imageX , imageY , paint);
            }
        }
    }
}
