/*
 * A TextWatcher that limits an editable field to maxLength units, counted per character, per byte,
 * or by StringUtils' Chinese rule. After each change it strips an optional suffix, measures the
 * rest, and updates a countdown view and an optional callback. If the text is over the limit, it
 * trims characters from just before the suffix until the text fits. Otherwise it keeps the suffix
 * appended to any non-empty input.
 */
package cn.beldavel.android.view;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;

public class MaxLengthTextWatcher implements TextWatcher {

    public static final byte LENGTH_MODE_CHAR = 1;//字符模式（一个中文或英文都算一个）
    public static final byte LENGTH_MODE_BYTE = 2;//字节模式（一个中文算两个，*不明确情况时请使用此模式*
    public static final byte LENGTH_MODE_CHINESE = 3;//中文模式（一个中文算一个，英文算0.5）

    /**
     * Zero or less turns the watcher off: afterTextChanged returns at once.
     */
    private int maxLength = 0;//最大能输入的长度
    private byte lengthMode = LENGTH_MODE_BYTE;//判断长度的计算模式
    private TextView tvCountDown;//倒计数显示控件
    private String addStringOnEt;//输入内容不为空时自动追加在末尾的文本
    /**
     * Optional; receives the measured length after each change.
     */
    private ChangeInterface changeInterface;

    public MaxLengthTextWatcher(int maxLength, TextView tvCountDown, byte lengthMode) {
        this.maxLength = maxLength;
        this.tvCountDown = tvCountDown;
        this.lengthMode = lengthMode;
        // The countdown starts at the full limit; with maxLength 0 it is left untouched.
        if (tvCountDown != null && maxLength != 0) {
            tvCountDown.setText(Integer.toString(maxLength));
        }
    }

    public MaxLengthTextWatcher(int maxLength, TextView tvCountDown, byte lengthMode, String addStringOnEt) {
        this.maxLength = maxLength;
        this.tvCountDown = tvCountDown;
        this.lengthMode = lengthMode;
        this.addStringOnEt = addStringOnEt;
        if (tvCountDown != null && maxLength != 0) {
            tvCountDown.setText(Integer.toString(maxLength));
        }
    }
    
    public MaxLengthTextWatcher(int maxLength, TextView tvCountDown, byte lengthMode, String addStringOnEt, ChangeInterface changeInterface) {
        this.maxLength = maxLength;
        this.tvCountDown = tvCountDown;
        this.lengthMode = lengthMode;
        this.addStringOnEt = addStringOnEt;
        this.changeInterface = changeInterface;
        if (tvCountDown != null && maxLength != 0) {
            tvCountDown.setText(Integer.toString(maxLength));
        }
    }

    public void afterTextChanged(Editable s) {
        if (maxLength <= 0) {
            return;
        }

        String string = s.toString();
        // Only text before the first occurrence of the suffix is measured, so the appended suffix
        // never counts toward the limit.
        if (StringUtils.stringIsNotEmpty(addStringOnEt) && string.contains(addStringOnEt)) {
            string = string.substring(0, string.indexOf(addStringOnEt));
        }

        // This is the index where the suffix begins, or the text's end when there is no suffix;
        // trimming happens here.
        int selectionEnd = string.length();
        int textLength = getTextLengthByLengthMode(string, lengthMode);
        int countDown = maxLength - textLength;

        if (tvCountDown != null) {
            // The countdown shows "0" rather than a negative number while over the limit.
            tvCountDown.setText(countDown < 0 ? "0" : String.valueOf(countDown));
        }
        
        if (changeInterface != null) {
            changeInterface.change(textLength);
        }

        if (countDown < 0) {
            ViewUtils.showToast("当前输入内容限" + this.maxLength + "个字现已超出！");
            // Drops one more trailing character on each pass until the prefix fits. Example in
            // byte mode with limit 4: "abc中" measures 5, and one character off gives "abc" at 3,
            // so "中" is deleted.
            int tailLength = 1;

            while (true) {
                int value = getTextLengthByLengthMode(string.substring(0, string.length() - tailLength), lengthMode);

                if (value <= maxLength) {
                    break;
                }
                tailLength++;
            }

            // Editing s here triggers this watcher again, which re-counts the shortened text.
            s.delete(selectionEnd - tailLength, selectionEnd);
        } else if (StringUtils.stringIsNotEmpty(addStringOnEt)) {
            refreshAddStr(s);
        }
    }

    private void refreshAddStr(Editable s) {
        // If only the suffix is left, the field is cleared so the suffix never stands alone.
        if (s.toString().equals(addStringOnEt)) {
            s.delete(0, s.length());
        } else {
            if (s.toString().contains(addStringOnEt)) {
                return;
            }

            if (StringUtils.stringIsEmpty(s.toString())) {
                return;
            }

            s.append(addStringOnEt);
            // Puts the cursor one position before the end of the text.
            Selection.setSelection(s, s.length() - 1);
        }
    }

    private int getTextLengthByLengthMode(String text, byte lengthMode) {
        if (lengthMode == LENGTH_MODE_CHAR) {
            return text.length();
        } else if (lengthMode == LENGTH_MODE_BYTE) {
            return calTextLengthByByte(text);
        } else {
            return StringUtils.calTextLengthByChinese(text);
        }
    }

    private int calTextLengthByByte(String text) {
        // 字节数是自己算的
        int valueLength = 0;
        for (int i = 0; i < text.length(); i++) {

            final char chars = text.charAt(i);
            // Only characters 1 to 126 count as one; all others, including 0 and 127, count as
            // two. For example "ab中" gives 4.
            if (chars > 0 && chars < 127) {
                valueLength++;
            } else {
                valueLength += 2;
            }
        }

        return Math.round(valueLength);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    /**
     * Callback fired with the measured length before any trimming, so it can receive a value above
     * the limit.
     */
    public interface ChangeInterface {
    	
    	void change(int textLength);
    }
}
