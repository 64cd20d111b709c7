/*
 * Checks how RequestParams builds a urlencoded form body and, once a stream is added, a multipart
 * body.
 */
package cn.beldavel.android.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class RequestParamsTest {

	@Test
	public void formBodyIsUtf8EncodedAndSkipsNull() throws Exception {
		RequestParams params = new RequestParams();
		params.put("name", "中文 a&b");
		params.put("empty", (String) null);
		params.put("n", "1");
		assertFalse(params.hasStreams());
		// The space becomes +, & becomes %26, and the null entry is left out.
		assertEquals("name=%E4%B8%AD%E6%96%87+a%26b&n=1", new String(params.toBody(null), "UTF-8"));

		params.put("image", new ByteArrayInputStream(new byte[] { 'x', 'y' }), "t.jpg");
		assertTrue(params.hasStreams());
		// The boundary is passed in here; toBody(null) was the form case.
		String multipart = new String(params.toBody("BND"), "UTF-8");
		assertTrue(multipart.contains("name=\"image\"; filename=\"t.jpg\""));
		assertTrue(multipart.contains("\r\n\r\nxy\r\n--BND--\r\n"));
	}
}
