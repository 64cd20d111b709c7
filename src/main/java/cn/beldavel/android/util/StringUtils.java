package cn.beldavel.android.util;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    private static final Charset GBK = Charset.forName("GBK");

    /**
     * 表情编码，与 FaceManager.replaceTextToImage 的表情正则相同，例如 "[呵呵]"。
     */
    private static final Pattern FACE_CODE = Pattern.compile("\\[[[\\u4e00-\\u9fa5]|[A-Za-z]]{1,5}\\]");

    /**
     * @return null 或只有空白时为 true(订单标签的 " " 即"不限状态")
     */
    public static boolean stringIsEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean stringIsNotEmpty(String str) {
        return !stringIsEmpty(str);
    }

    /**
     * null 返回 ""，否则去掉首尾空白
     */
    public static String trimToEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * 用分隔符连接各元素，例如 [3, 7] 和 "," 得到 "3,7"
     */
    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) sb.append(separator);
        }
        return sb.toString();
    }

    public static String join(Object[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /**
     * 把 value 按分隔符拆开加入 set（set 为 null 时新建），value 为空时 set 不变
     */
    public static Set<String> splitStringIntoSet(Set<String> set, String value, String separator) {
        if (set == null) set = new HashSet<String>();
        if (stringIsEmpty(value)) return set;
        for (String part : value.split(Pattern.quote(separator))) {
            set.add(part);
        }
        return set;
    }

    /**
     * 依次用参数替换 {0}、{1}…，例如 format("CREATE TABLE {0} ({1});", "user", "id INTEGER")
     */
    public static String format(String pattern, Object... args) {
        String result = pattern;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    /**
     * 金额文本：最多两位小数，去掉无用的 0，例如 12.0 为 "12"，12.5 为 "12.5"，9.9-0.3 为 "9.6"
     */
    public static String initDouble(double value) {
        DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }

    /**
     * 去掉末尾的单位，例如 initText("10张", "张") 为 "10"
     */
    public static String initText(String text, String suffix) {
        if (text.endsWith(suffix)) {
            text = text.substring(0, text.length() - suffix.length());
        }
        return text.trim();
    }

    /**
     * 两位补零，例如 5 为 "05"
     */
    public static String initTime(int time) {
        return time < 10 ? "0" + time : Integer.toString(time);
    }

    /**
     * 只为 BaseService 隐藏的参数名所用；此处不做还原，原样返回。
     */
    public static String reverse(String str) {
        return str;
    }

    /**
     * @return regex 在 str 中能找到时为 true
     */
    public static boolean hasSpecialChar(String regex, String str) {
        return Pattern.compile(regex).matcher(str).find();
    }

    /**
     * @return 文本中含表情编码（如 "[呵呵]"）时为 true
     */
    public static boolean stringHasCode(String str) {
        return stringIsNotEmpty(str) && FACE_CODE.matcher(str).find();
    }

    /**
     * @return 文本中含表情编码或 emoji 表情时为 true
     */
    public static boolean hasFace(String str) {
        if (stringHasCode(str)) return true;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) return true;
        }
        return false;
    }

    /**
     * GBK 字节长度（一个中文算两个）
     */
    public static int lengthByGbkBytes(String str) {
        return str.getBytes(GBK).length;
    }

    /**
     * 截取不超过 len 个 GBK 字节的前缀，不拆开中文
     */
    public static String subStringByGbkBytes(String str, int len) {
        int bytes = 0;
        int i = 0;
        while (i < str.length()) {
            int next = str.offsetByCodePoints(i, 1);
            bytes += str.substring(i, next).getBytes(GBK).length;
            if (bytes > len) break;
            i = next;
        }
        return str.substring(0, i);
    }

    /**
     * 同上，被截断时在末尾追加 suffix（如 "…"）
     */
    public static String subStringByGbkBytes(String str, int len, String suffix) {
        String sub = subStringByGbkBytes(str, len);
        return sub.length() < str.length() ? sub + suffix : sub;
    }

    /**
     * 计算中文模式（一个中文算一个，英文算0.5）
     */
    public static int calTextLengthByChinese(String text) {
        double valueLength = 0.0D;
        for (int i = 0; i < text.length(); i++) {

            final char chars = text.charAt(i);
            if (chars > 0 && chars < 127) {
                valueLength += 0.5;
            } else {
                valueLength += 1;
            }
        }

        return (int) Math.round(valueLength);
    }

    /**
     * 拼出 UriManage.goTo 可处理的地址：scheme://host?mainTitle=..&subTitle=..&key=value，
     * 参数值 URL 编码，为 null 的部分省略
     */
    public static String getQuanUri(String host, String mainTitle, String subTitle, String key, String value) {
        StringBuilder sb = new StringBuilder("iquan://").append(host);
        String separator = "?";
        String[][] params = { { "mainTitle", mainTitle }, { "subTitle", subTitle }, { key, value } };
        for (String[] param : params) {
            if (param[0] == null || param[1] == null) continue;
            try {
                sb.append(separator).append(param[0]).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            separator = "&";
        }
        return sb.toString();
    }
}
