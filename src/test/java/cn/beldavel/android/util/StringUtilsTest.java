/*
 * Checks StringUtils helpers for number text, joining, splitting, GBK-byte truncation, URI
 * building and small text rules, and ReflectionUtils naming on a real entity class.
 */
package cn.beldavel.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import cn.beldavel.ihold.entity.MoUserEducation;

public class StringUtilsTest {

	@Test
	public void initDoubleDropsUselessZerosAndFloatNoise() {
		assertEquals("12", StringUtils.initDouble(12.0));
		assertEquals("12.5", StringUtils.initDouble(Double.valueOf(12.5)));
		assertEquals("9.6", StringUtils.initDouble(9.9 - 0.3));
		// 0.005 shows as 0.01, rounding at the second decimal.
		assertEquals("0.01", StringUtils.initDouble(0.005));
	}

	@Test
	public void joinCollectionsAndArrays() {
		assertEquals("a, b", StringUtils.join(Arrays.asList("a", "b"), ", "));
		assertEquals("3,7", StringUtils.join(new Long[] { 3L, 7L }, ","));
		assertEquals("", StringUtils.join(new ArrayList<String>(), ","));
	}

	@Test
	public void splitStringIntoSetNeverReturnsNull() {
		Set<String> set = StringUtils.splitStringIntoSet(null, null, ",");
		assertTrue(set.isEmpty());
		assertTrue(StringUtils.splitStringIntoSet(null, "", ",").isEmpty());
		// The passed set is filled in, and the repeated 1 is kept once, giving 2 entries.
		set = StringUtils.splitStringIntoSet(set, "1,2,1", ",");
		assertEquals(2, set.size());
		assertTrue(set.contains("2"));
	}

	@Test
	public void subStringByGbkBytesKeepsWholeChineseChars() {
		// Each Chinese character counts as 2 GBK bytes and each ASCII character as 1: 2 + 1 + 1 =
		// 4.
		assertEquals(4, StringUtils.lengthByGbkBytes("中a1"));
		// With 3 bytes, 中 uses 2 and 文 would reach 4, so the cut stops rather than split it.
		assertEquals("中", StringUtils.subStringByGbkBytes("中文字", 3));
		assertEquals("a中", StringUtils.subStringByGbkBytes("a中文", 4));
		// The suffix is added only when text is cut: 中文字 needs 6 bytes, while 中文 fits in 4 and
		// gets none.
		assertEquals("中文…", StringUtils.subStringByGbkBytes("中文字", 4, "…"));
		assertEquals("中文", StringUtils.subStringByGbkBytes("中文", 4, "…"));
	}

	@Test
	public void getQuanUriEncodesValuesAndSkipsNulls() {
		// The title's space turns into +, the page URL is fully percent-escaped, and the null
		// argument adds no parameter.
		assertEquals("iquan://web_page?mainTitle=%E4%B8%8B+%E5%8D%95&pageUrl=https%3A%2F%2Fa.example%2Fs%3Fa%3D1%26b%3D2",
				StringUtils.getQuanUri("web_page", "下 单", null, "pageUrl", "https://a.example/s?a=1&b=2"));
	}

	@Test
	public void faceCodesAndSmallRules() {
		assertTrue(StringUtils.stringHasCode("你好[呵呵]"));
		assertFalse(StringUtils.stringHasCode("[not a face code]"));
		assertTrue(StringUtils.hasFace("tag\uD83D\uDE00"));
		assertEquals("10", StringUtils.initText("10张", "张"));
		assertEquals("05", StringUtils.initTime(5));
		assertEquals("CREATE TABLE t (id);", StringUtils.format("CREATE TABLE {0} ({1});", "t", "id"));
		// Two Latin letters count as one Chinese character: 1 + 2/2 = 2.
		assertEquals(2, StringUtils.calTextLengthByChinese("中ab"));
	}

	@Test
	public void reflectionNamesDomainAndInheritedColumns() throws Exception {
		assertEquals("MoUserEducation", ReflectionUtils.getDomainName(MoUserEducation.class));
		List<String> names = new ArrayList<String>();
		for (Field field : ReflectionUtils.getTableFields(MoUserEducation.class)) {
			names.add(ReflectionUtils.getColumnName(field));
		}
		// The list must be exactly id, name, type, so both the set of columns and their order are
		// fixed.
		assertEquals(Arrays.asList("id", "name", "type"), names);
		Field field = MoUserEducation.class.getField("name");
		assertTrue(ReflectionUtils.getColumnPersistent(field));
		assertEquals(0, ReflectionUtils.getColumnLength(field));
	}
}
