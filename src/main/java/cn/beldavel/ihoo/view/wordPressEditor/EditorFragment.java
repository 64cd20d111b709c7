/*
 * Keeps a post in a single EditText where each image is one placeholder character carrying a
 * WPEditImageSpan on its own line, and converts between that and HTML. setContent splits incoming
 * HTML at img tags, passes the text between them through Html.fromHtml and records each image's
 * width and height by media id. getContent walks the image spans in text order and writes escaped
 * text plus anchor-wrapped img markup. Images first show a loading drawable; loadImage later swaps
 * in the bitmap if the placeholder is still present. imageSizes, shared by all paths, supplies the
 * written width and height.
 */
package cn.beldavel.ihoo.view.wordPressEditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.beldavel.android.image.AsyncImageLoader;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.wordPressEditor.legacy.WPEditImageSpan;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.wordpress.android.util.helpers.MediaFile;

/**
 * 富文本编辑器: 一个EditText, 文字即正文, 每张图片是一个带WPEditImageSpan的字符并独占一行。
 * <p/>
 * getContent把正文转成HTML: 文字转义、换行变为&lt;br&gt;, 图片写成
 * <code>&lt;a id="ID" href="URL"&gt;&lt;img id="ID" src="URL" alt="" width="W" height="H"&gt;&lt;/a&gt;</code>
 * (RichEditorActivity按这个格式拆分, href后紧跟"&gt;", width紧挨height, height后紧跟&lt;/a&gt;);
 * setContent反过来把这样的HTML放进编辑框。W、H为图片原始像素宽高。点击图片回调onChangeMedia以更换它。
 */
public class EditorFragment extends EditorFragmentAbstract implements EditorMediaUploadListener {
	/** 图片在正文中占用的字符 */
	private static final char IMAGE_CHAR = '\uFFFC';
	/** HTML中的图片: &lt;img&gt;, 可以被&lt;a&gt;包着 */
	private static final Pattern IMAGE_PATTERN = Pattern.compile("(?:<a[^>]*>\\s*)?(<img[^>]*>)(?:\\s*</a>)?");
	/**
	 * Only name="value" pairs in double quotes are captured.
	 */
	private static final Pattern ATTR_PATTERN = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	/** getContent时编辑器视图还不存在 */
	public static class IllegalEditorStateException extends Exception {
	}

	private EditText etContent;
	/** 本批appendMediaFile的图片, finishAppendMediaFile时一起插入 */
	private SpannableStringBuilder pendingImages = new SpannableStringBuilder();
	/** 图片原始宽高, key为mediaId */
	private Map<String, int[]> imageSizes = new HashMap<String, int[]>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		etContent = new EditText(getActivity());
		etContent.setGravity(Gravity.TOP | Gravity.LEFT);
		etContent.setBackgroundDrawable(null);
		int padding = ViewUtils.dip2px(10);
		etContent.setPadding(padding, padding, padding, padding);

		// 单击图片: 更换这张图片
		final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap becomes a text offset, and a span covering that offset means an image was
				// tapped.
				int offset = etContent.getOffsetForPosition(e.getX(), e.getY());
				WPEditImageSpan[] spans = etContent.getText().getSpans(offset, offset, WPEditImageSpan.class);
				if (spans.length > 0) {
					mEditorFragmentListener.onTrackableEvent(TrackableEvent.IMAGE_EDITED);
					mEditorFragmentListener.onChangeMedia(spans[0].getMediaFile().getMediaId());
				}
				return false;
			}
		});
		etContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// Returning false lets the EditText still handle the touch as usual, such as
				// moving the cursor.
				return false;
			}
		});
		return etContent;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		etContent.requestFocus();
		// The host is told the editor is ready only after the view exists, so setContent and
		// getContent work from then on.
		mEditorFragmentListener.onEditorFragmentInitialized();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so getContent throws and pending image callbacks stop once the view is gone.
		etContent = null;
	}

	/** 本编辑器只有正文, 没有标题栏 */
	@Override
	public void setTitlePlaceholder(CharSequence placeholderText) {
	}

	@Override
	public void setContentPlaceholder(CharSequence placeholderText) {
		etContent.setHint(placeholderText);
	}

	@Override
	public void setContent(CharSequence html) {
		SpannableStringBuilder content = new SpannableStringBuilder();
		String str = html.toString();
		Matcher matcher = IMAGE_PATTERN.matcher(str);
		int last = 0;
		int index = 0;
		while (matcher.find()) {
			appendHtml(content, str.substring(last, matcher.start()));
			Map<String, String> attrs = new HashMap<String, String>();
			Matcher attr = ATTR_PATTERN.matcher(matcher.group(1));
			while (attr.find()) {
				attrs.put(attr.group(1), attr.group(2));
			}
			// Images without an id get the current time plus their index, so images parsed in the
			// same millisecond still differ. Example: at time T the third image gets T+2.
			String mediaId = attrs.containsKey("id") ? attrs.get("id") : String.valueOf(System.currentTimeMillis() + index);
			try {
				// Integer.parseInt throws NumberFormatException for a null string as well, so a
				// missing width or height leaves no entry.
				imageSizes.put(mediaId, new int[]{Integer.parseInt(attrs.get("width")), Integer.parseInt(attrs.get("height"))});
			} catch (NumberFormatException e) {
				// 没有宽高时, 取加载到的图片大小
			}
			appendImage(content, mediaId, attrs.get("src"));
			last = matcher.end();
			index++;
		}
		appendHtml(content, str.substring(last));
		etContent.setText(content);
	}

	@Override
	public CharSequence getContent() throws IllegalEditorStateException {
		if (etContent == null) {
			throw new IllegalEditorStateException();
		}
		final Editable text = etContent.getText();
		WPEditImageSpan[] spans = text.getSpans(0, text.length(), WPEditImageSpan.class);
		// Spans are sorted by start position so the images are written in the order they appear.
		Arrays.sort(spans, new Comparator<WPEditImageSpan>() {
			@Override
			public int compare(WPEditImageSpan lhs, WPEditImageSpan rhs) {
				return text.getSpanStart(lhs) - text.getSpanStart(rhs);
			}
		});
		StringBuilder html = new StringBuilder();
		int start = 0;
		boolean afterImage = false;
		for (WPEditImageSpan span : spans) {
			// The newline just before the image only separates lines, so beforeImage drops it.
			appendText(html, text, start, text.getSpanStart(span), afterImage, true);
			MediaFile mediaFile = span.getMediaFile();
			int[] size = imageSizes.get(mediaFile.getMediaId());
			if (size == null) {
				// An image whose size was never found is written with width and height 0.
				size = new int[2];
			}
			html.append("<a id=\"").append(mediaFile.getMediaId()).append("\" href=\"").append(mediaFile.getFileURL())
					.append("\"><img id=\"").append(mediaFile.getMediaId()).append("\" src=\"").append(mediaFile.getFileURL())
					.append("\" alt=\"\" width=\"").append(size[0]).append("\" height=\"").append(size[1]).append("\"></a>");
			// The next text starts after the image character, and afterImage drops the newline
			// that follows it.
			start = text.getSpanEnd(span);
			afterImage = true;
		}
		// No image follows the final text, so its trailing newline is kept.
		appendText(html, text, start, text.length(), afterImage, false);
		return html.toString();
	}

	@Override
	public void appendMediaFile(MediaFile mediaFile, String mediaUrl, Object imageLoader) {
		mediaFile.setFileURL(mediaUrl);
		// For a local file the original size is recorded now, before the loaded bitmap could
		// supply one.
		readLocalImageSize(mediaFile.getMediaId(), mediaUrl);
		// The image goes into the pending buffer, not the text, so the whole batch is inserted in
		// one step.
		appendImage(pendingImages, mediaFile.getMediaId(), mediaUrl);
	}

	/** 把本批图片插到光标处(另起一行), 光标移到最后一张图片之后 */
	@Override
	public void finishAppendMediaFile() {
		Editable text = etContent.getText();
		// getSelectionEnd returns -1 when there is no selection; clamping inserts at the start of
		// the text.
		int start = Math.max(etContent.getSelectionEnd(), 0);
		// Example: with the cursor right after "abc" a newline is prepended so the first image
		// starts its own line; at the start of the text or after a newline nothing is added.
		if (start > 0 && text.charAt(start - 1) != '\n') {
			pendingImages.insert(0, "\n");
		}
		text.insert(start, pendingImages);
		// Each pending image ends with a newline, so the cursor lands on a fresh line after the
		// last one.
		etContent.setSelection(start + pendingImages.length());
		pendingImages = new SpannableStringBuilder();
	}

	@Override
	public void changeMediaFile(MediaFile mediaFile, String mediaUrl, String mediaIdToReplace) {
		Editable text = etContent.getText();
		// Only the first span whose id matches is replaced. The new span carries mediaFile's own
		// id, which can differ from the replaced one.
		for (WPEditImageSpan span : text.getSpans(0, text.length(), WPEditImageSpan.class)) {
			if (mediaIdToReplace.equals(span.getMediaFile().getMediaId())) {
				int start = text.getSpanStart(span);
				int end = text.getSpanEnd(span);
				mediaFile.setFileURL(mediaUrl);
				imageSizes.remove(mediaIdToReplace);
				readLocalImageSize(mediaFile.getMediaId(), mediaUrl);
				WPEditImageSpan newSpan = newImageSpan(null, mediaFile.getMediaId(), mediaUrl);
				text.removeSpan(span);
				// The new placeholder covers the same character range, so the image keeps its
				// place in the text.
				text.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				loadImage(newSpan, mediaFile.getMediaId(), mediaUrl);
				return;
			}
		}
	}

	private static void appendHtml(SpannableStringBuilder content, String html) {
		if (html.length() > 0) {
			content.append(Html.fromHtml(html));
		}
	}

	/**
	 * 文字转成HTML。图片前后用来分行的那个换行不算正文。
	 */
	private static void appendText(StringBuilder html, CharSequence text, int start, int end, boolean afterImage, boolean beforeImage) {
		// Example: between two images the text "\nabc\n" becomes "abc", because the separator
		// newlines on both sides are dropped.
		if (afterImage && start < end && text.charAt(start) == '\n') {
			start++;
		}
		if (beforeImage && start < end && text.charAt(end - 1) == '\n') {
			end--;
		}
		// Image characters inside this range have no span being written here, so they are removed
		// rather than output.
		String str = text.subSequence(start, end).toString().replace(String.valueOf(IMAGE_CHAR), "");
		// Escaping comes first, so the br tags added afterwards are not escaped.
		html.append(TextUtils.htmlEncode(str).replace("\n", "<br>"));
	}

	/** 在content末尾另起一行加入图片(占位图), 图片加载后替换 */
	private void appendImage(SpannableStringBuilder content, String mediaId, String url) {
		// A newline before and after the image character gives each image its own line.
		if (content.length() > 0 && content.charAt(content.length() - 1) != '\n') {
			content.append('\n');
		}
		WPEditImageSpan span = newImageSpan(null, mediaId, url);
		content.append(IMAGE_CHAR);
		// EXCLUSIVE_EXCLUSIVE keeps text typed on either side of the image out of the span.
		content.setSpan(span, content.length() - 1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		content.append('\n');
		loadImage(span, mediaId, url);
	}

	/** bitmap为null时显示加载中的占位图 */
	private WPEditImageSpan newImageSpan(Bitmap bitmap, String mediaId, String url) {
		WPEditImageSpan span = bitmap == null
				? new WPEditImageSpan(getActivity(), R.drawable.bg_pic_loading, Uri.parse(url))
				: new WPEditImageSpan(getActivity(), bitmap, Uri.parse(url));
		span.getMediaFile().setMediaId(mediaId);
		span.getMediaFile().setFileURL(url);
		return span;
	}

	/** 加载图片, 加载完成后替换loadingSpan(若它还在正文中) */
	private void loadImage(final WPEditImageSpan loadingSpan, final String mediaId, final String url) {
		final int maxWidth = getImageMaxWidth();
		AsyncImageLoader.loadDrawable(url.startsWith("/") ? "file://" + url : url, null, false, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(String imageUrl, final Bitmap imageBitmap, byte[] imageData, boolean fromCache, Exception e) {
				// Without a bitmap, or once the view is gone, the loading placeholder stays.
				if (imageBitmap == null || etContent == null) {
					return;
				}
				// 缓存命中时是同步回调, 此时占位图还没放进正文, 所以推迟到下一轮
				etContent.post(new Runnable() {
					@Override
					public void run() {
						if (etContent == null || getActivity() == null) {
							return;
						}
						Editable text = etContent.getText();
						int start = text.getSpanStart(loadingSpan);
						// A negative start means the placeholder was deleted or replaced, so there
						// is nothing to swap.
						if (start < 0) {
							return;
						}
						// Sizes from the HTML or the file take precedence; the bitmap size only
						// fills a gap.
						if (!imageSizes.containsKey(mediaId)) {
							imageSizes.put(mediaId, new int[]{imageBitmap.getWidth(), imageBitmap.getHeight()});
						}
						Bitmap bitmap = imageBitmap;
						if (bitmap.getWidth() > maxWidth) {
							// Example: with maxWidth 600, a 1200×800 bitmap is scaled to 600×400.
							bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.getHeight() * maxWidth / bitmap.getWidth(), true);
						}
						int end = text.getSpanEnd(loadingSpan);
						text.removeSpan(loadingSpan);
						text.setSpan(newImageSpan(bitmap, mediaId, url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				});
			}

			@Override
			public void showLoading(String imageUrl) {
			}
		}, maxWidth, maxWidth * 4, mediaId + url);
	}

	/** 图片显示宽度: 不超过编辑区宽度, 也不超过setBlogSettingMaxImageWidth给的宽度(dp) */
	private int getImageMaxWidth() {
		// Before the first layout this width is 0 or less, so the screen width minus padding is
		// used instead.
		int width = etContent.getWidth() - etContent.getTotalPaddingLeft() - etContent.getTotalPaddingRight();
		if (width <= 0) {
			width = etContent.getResources().getDisplayMetrics().widthPixels - etContent.getPaddingLeft() - etContent.getPaddingRight();
		}
		if (mBlogSettingMaxImageWidth != null) {
			// The setting is parsed as an integer in dp and converted to pixels, and the smaller
			// width wins.
			width = Math.min(width, ViewUtils.dip2px(Integer.parseInt(mBlogSettingMaxImageWidth)));
		}
		return width;
	}

	/** 本地图片读取原始宽高 */
	private void readLocalImageSize(String mediaId, String url) {
		// URLs starting with http are skipped; their size comes from the loaded bitmap.
		if (url.startsWith("http")) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url, options);
		// A file that cannot be decoded leaves no entry.
		if (options.outWidth > 0) {
			imageSizes.put(mediaId, new int[]{options.outWidth, options.outHeight});
		}
	}
}
