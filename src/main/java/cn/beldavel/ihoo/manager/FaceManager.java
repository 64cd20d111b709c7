/*
 * Converts between emoticon codes such as "[哈哈]" and their drawable images. Two static tables map
 * a face index from 0 to 54 to bracketed codes and to slash-prefixed alternative codes.
 * replaceTextToImage scans text for bracket codes, finds each one's index and lays an ImageSpan of
 * drawable "face" plus index plus one over it. insertFaceIntoEditText works from an index instead:
 * it inserts the code text at the cursor with the image drawn over it, so the underlying text
 * keeps the plain code. A failed lookup is logged and leaves the code shown as text.
 */
package cn.beldavel.ihoo.manager;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceManager {
	/**
	 * Maps a face index to its bracketed code; every value is distinct, so getKeyFromValue can
	 * reverse it unambiguously.
	 */
	private static Map<Integer, String> defaultFaceMap = new HashMap<Integer, String>();
	/**
	 * Maps the same indices to slash-prefixed codes; some texts repeat (keys 0 and 16 both hold
	 * "/微笑"), so this table can only be read by key.
	 */
	private static Map<Integer, String> qqFaceMap;
	static {
		defaultFaceMap.put(0, "[呵呵]");
		defaultFaceMap.put(1, "[嘻嘻]");
		defaultFaceMap.put(2, "[哈哈]");
		defaultFaceMap.put(3, "[可爱]");
		defaultFaceMap.put(4, "[可怜]");
		defaultFaceMap.put(5, "[挖鼻屎]");
		defaultFaceMap.put(6, "[吃惊]");
		defaultFaceMap.put(7, "[害羞]");
		defaultFaceMap.put(8, "[挤眼]");
		defaultFaceMap.put(9, "[闭嘴]");
		defaultFaceMap.put(10, "[鄙视]");
		defaultFaceMap.put(11, "[爱你]");
		defaultFaceMap.put(12, "[泪]");
		defaultFaceMap.put(13, "[偷笑]");
		defaultFaceMap.put(14, "[亲亲]");
		defaultFaceMap.put(15, "[生病]");
		defaultFaceMap.put(16, "[太开心]");
		defaultFaceMap.put(17, "[懒得理你]");
		defaultFaceMap.put(18, "[右哼哼]");
		defaultFaceMap.put(19, "[左哼哼]");
		defaultFaceMap.put(20, "[嘘]");
		defaultFaceMap.put(21, "[衰]");
		defaultFaceMap.put(22, "[委屈]");
		defaultFaceMap.put(23, "[吐]");
		defaultFaceMap.put(24, "[打哈气]");
		defaultFaceMap.put(25, "[抱抱]");
		defaultFaceMap.put(26, "[怒]");
		defaultFaceMap.put(27, "[疑问]");
		defaultFaceMap.put(28, "[馋嘴]");
		defaultFaceMap.put(29, "[拜拜]");
		defaultFaceMap.put(30, "[思考]");
		defaultFaceMap.put(31, "[汗]");
		defaultFaceMap.put(32, "[困]");
		defaultFaceMap.put(33, "[睡觉]");
		defaultFaceMap.put(34, "[钱]");
		defaultFaceMap.put(35, "[失望]");
		defaultFaceMap.put(36, "[酷]");
		defaultFaceMap.put(37, "[花心]");
		defaultFaceMap.put(38, "[哼]");
		defaultFaceMap.put(39, "[鼓掌]");
		defaultFaceMap.put(40, "[晕]");
		defaultFaceMap.put(41, "[悲伤]");
		defaultFaceMap.put(42, "[抓狂]");
		defaultFaceMap.put(43, "[黑线]");
		defaultFaceMap.put(44, "[阴险]");
		defaultFaceMap.put(45, "[怒骂]");
		defaultFaceMap.put(46, "[心]");
		defaultFaceMap.put(47, "[伤心]");
		defaultFaceMap.put(48, "[猪头]");
		defaultFaceMap.put(49, "[ok]");
		defaultFaceMap.put(50, "[耶]");
		defaultFaceMap.put(51, "[good]");
		defaultFaceMap.put(52, "[不要]");
		defaultFaceMap.put(53, "[弱]");
		defaultFaceMap.put(54, "[来]");
		
		qqFaceMap = new HashMap<Integer, String>();
		qqFaceMap.put(0, "/微笑");
		qqFaceMap.put(1, "/呲牙");
		qqFaceMap.put(2, "/憨笑");
		qqFaceMap.put(3, "/可爱");
		qqFaceMap.put(4, "/可怜");
		qqFaceMap.put(5, "/抠鼻");
		qqFaceMap.put(6, "/流汗");
		qqFaceMap.put(7, "/害羞");
		qqFaceMap.put(8, "/调皮");
		qqFaceMap.put(9, "/闭嘴");
		qqFaceMap.put(10, "/鄙视");
		qqFaceMap.put(11, "/亲亲");
		qqFaceMap.put(12, "/流泪");
		qqFaceMap.put(13, "/偷笑");
		qqFaceMap.put(14, "/飞吻");
		qqFaceMap.put(15, "/难过");
		qqFaceMap.put(16, "/微笑");
		qqFaceMap.put(17, "/白眼");
		qqFaceMap.put(18, "/右哼哼");
		qqFaceMap.put(19, "/左哼哼");
		qqFaceMap.put(20, "/嘘");
		qqFaceMap.put(21, "/衰");
		qqFaceMap.put(22, "/委屈");
		qqFaceMap.put(23, "/吐");
		qqFaceMap.put(24, "/哈欠");
		qqFaceMap.put(25, "/拥抱");
		qqFaceMap.put(26, "/发怒");
		qqFaceMap.put(27, "/疑问");
		qqFaceMap.put(28, "/饥饿");
		qqFaceMap.put(29, "/再见");
		qqFaceMap.put(30, "/奋斗");
		qqFaceMap.put(31, "/擦汗");
		qqFaceMap.put(32, "/困");
		qqFaceMap.put(33, "/睡");
		qqFaceMap.put(34, "/红包");
		qqFaceMap.put(35, "/快哭了");
		qqFaceMap.put(36, "/酷");
		qqFaceMap.put(37, "/色");
		qqFaceMap.put(38, "/傲慢");
		qqFaceMap.put(39, "/鼓掌");
		qqFaceMap.put(40, "/晕");
		qqFaceMap.put(41, "/快哭了");
		qqFaceMap.put(42, "/折磨");
		qqFaceMap.put(43, "/流汗");
		qqFaceMap.put(44, "/阴险");
		qqFaceMap.put(45, "/咒骂");
		qqFaceMap.put(46, "/爱心");
		qqFaceMap.put(47, "/心碎");
		qqFaceMap.put(48, "/猪头");
		qqFaceMap.put(49, "/OK");
		qqFaceMap.put(50, "/胜利");
		qqFaceMap.put(51, "/强");
		qqFaceMap.put(52, "/NO");
		qqFaceMap.put(53, "/弱");
		qqFaceMap.put(54, "/勾引");
	}

	public static String getQqValue(Integer face) {
		return qqFaceMap.get(face);
	}

	/**
	 * Does a linear scan over all 55 entries and returns null when the text is not a known code,
	 * e.g. "[abc]", which the pattern matches but the table lacks.
	 */
	public static Integer getKeyFromValue(String value) {
		Integer key = null;
		for (Map.Entry<Integer, String> entry : defaultFaceMap.entrySet()) {
			if (entry.getValue().equals(value)) {
				key = entry.getKey();
				break;
			}
		}
		return key;
	}

	public static String replaceImageToText(Integer face) {
		return defaultFaceMap.get(face);
	}

	/**
	 * Returns a builder holding the full text, with each recognised code covered by an image span;
	 * null input gives an empty builder rather than an exception.
	 */
	public static SpannableStringBuilder replaceTextToImage(String text,
			float iconSizeInDp, boolean alignBottom) {
		if (text == null) {
			return new SpannableStringBuilder("");
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// Matches "[", then one to five CJK ideographs or ASCII letters (a "|" is accepted as
		// well), then "]"; every code in defaultFaceMap has at most five characters, so all of
		// them match.
		String zhengze = "\\[[[\\u4e00-\\u9fa5]|[A-Za-z]]{1,5}\\]";// 表情正则表达式
		Pattern sinaPatten = Pattern.compile(zhengze);
		Matcher matcher = sinaPatten.matcher(text);
		while (matcher.find()) {
			try {
				Integer faceKey = getKeyFromValue(matcher.group());
				if (faceKey == null) {
					// Unknown bracket text is skipped and stays plain.
					continue;
				}
				// Table indices start at 0 while drawable names start at 1, so "[哈哈]" is index 2
				// and uses face3.
				int key = faceKey + 1;
				Field field = R.drawable.class.getDeclaredField("face" + key);
				// The generated R field is a static int, so get(null) reads it without an
				// instance; a missing field throws and is logged by the catch below.
				int resId = Integer.parseInt(field.get(null).toString());
				Drawable drawable = QnApplication.appContext.getResources()
						.getDrawable(resId);
				// Produces a square icon, with iconSizeInDp converted to pixels on both sides.
				drawable.setBounds(0, 0, ViewUtils.dip2px(iconSizeInDp),
						ViewUtils.dip2px(iconSizeInDp));
				ImageSpan imageSpan = null;
				if (alignBottom) {
					imageSpan = new ImageSpan(drawable,
							ImageSpan.ALIGN_BOTTOM);
				} else {
					imageSpan = new ImageSpan(drawable,
							ImageSpan.ALIGN_BASELINE);
				}

				// The span is exclusive at both ends, so text typed right beside the code does not
				// join the span.
				builder.setSpan(imageSpan, matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				Log.e(e);
			}
		}
		return builder;
	}

	/**
	 * i is an index into defaultFaceMap; the EditText receives the bracket code, so getText()
	 * later yields plain codes that replaceTextToImage can turn back into images.
	 */
	public static void insertFaceIntoEditText(int i, EditText et,
			float iconSizeInDp, boolean alignBottom) {
		try {
			Field field;
			field = R.drawable.class.getDeclaredField("face" + (i + 1));
			int resId = Integer.parseInt(field.get(null).toString());
			SpannableString ss = new SpannableString(
					replaceImageToText(i));
			Drawable drawable = QnApplication.appContext.getResources()
					.getDrawable(resId);
			drawable.setBounds(0, 0, ViewUtils.dip2px(iconSizeInDp),
					ViewUtils.dip2px(iconSizeInDp));
			ImageSpan imageSpan = null;
			if (alignBottom) {
				imageSpan = new ImageSpan(drawable,
						ImageSpan.ALIGN_BOTTOM);
			} else {
				imageSpan = new ImageSpan(drawable,
						ImageSpan.ALIGN_BASELINE);
			}
			ss.setSpan(imageSpan, 0, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// getSelectionStart gives -1 when the field has no cursor, and in that case the face
			// is appended at the end.
			int index = et.getSelectionStart(); // 获取光标所在位置
			if (index >= 0) {
				Editable edit = et.getText();
				edit.insert(index, ss); // 把表情图片插入到光标位置
			} else {
				et.append(ss);
			}
		} catch (Exception e) {
			Log.e(e);
		}

	}

}
