/*
 * Checks AsyncHttpClient against a local JDK HttpServer that records each request's Authorization
 * header and body and replies ok, with status 500 for /fail and 200 for any other path. Callbacks
 * arrive through Android's main looper, so await() polls while idling the Robolectric main looper
 * until Recorder sees a result.
 */
package cn.beldavel.android.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {

	private HttpServer server;
	private String baseUrl;
	/**
	 * volatile because the server's handler thread writes these fields and the test thread reads
	 * them.
	 */
	private volatile String authHeader;
	private volatile String requestBody;

	/** 记录回调：handleFailureMessage 须经由它才到 onFailure */
	private static class Recorder extends AsyncHttpResponseHandler {
		String content;
		Throwable handled;
		Throwable failure;

		@Override
		public void onSuccess(String content) {
			this.content = content;
		}

		@Override
		public void onFailure(Throwable error) {
			failure = error;
		}

		@Override
		protected void handleFailureMessage(Throwable e) {
			handled = e;
			super.handleFailureMessage(e);
		}

		/**
		 * A result exists once either success content or a failure has been recorded.
		 */
		boolean done() {
			return content != null || failure != null;
		}
	}

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				authHeader = ex.getRequestHeaders().getFirst("Authorization");
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != -1) {
					buf.write(b);
				}
				requestBody = buf.toString("UTF-8");
				byte[] reply = "ok".getBytes("UTF-8");
				// Only the path decides the status; the body is ok either way.
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static void await(Recorder r) throws InterruptedException {
		// Waits at most 500 rounds of 10 ms, about 5 seconds, and then returns without failing;
		// the test's own asserts report the timeout.
		for (int i = 0; i < 500 && !r.done(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void postSendsFormWithHeader() throws Exception {
		AsyncHttpClient client = new AsyncHttpClient(5000, "test-client");
		client.addHeader("Authorization", "token-1");
		RequestParams params = new RequestParams();
		params.put("name", "中文");
		Recorder r = new Recorder();
		client.post(baseUrl + "/ok", params, r);
		await(r);
		assertEquals("ok", r.content);
		assertEquals("token-1", authHeader);
		// 中文 arrives as its UTF-8 bytes, percent-encoded.
		assertEquals("name=%E4%B8%AD%E6%96%87", requestBody);
	}

	@Test
	public void status500ReachesOnFailure() throws Exception {
		Recorder r = new Recorder();
		new AsyncHttpClient(5000, null).get(baseUrl + "/fail", r);
		await(r);
		assertTrue(r.failure instanceof AsyncHttpClient.HttpStatusException);
		assertEquals(500, ((AsyncHttpClient.HttpStatusException) r.failure).statusCode);
		// Identity check: the exception onFailure received is the very one handleFailureMessage
		// saw, so failures pass through that hook.
		assertTrue(r.handled == r.failure);
	}
}
