/*
 * Prepares job tests the way the app would. It calls the backend over HTTP to set up users and
 * shops, reads SMS codes the backend logs, signs in through the UI from launch, and reads QR codes
 * from on-screen images. call is the single path for every setup request. registerUser builds on
 * it together with lastSmsCode, so a code must be requested before it is read.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import host.AppHost;

/**
 * 任务测试的准备: 像应用一样直接调用后台替身(准备别的用户、魅店等), 以及从启动开始登录
 */
public class JobSupport {

	/** 后台替身"发出"的最后一条验证码 */
	public static String lastSmsCode() throws Exception {
		// Takes the last line of sms.log, which is the most recent code sent. The code is the
		// line's final six characters. An empty log makes the index -1 and throws.
		List<String> lines = Files.readAllLines(AppHost.dataDir().resolve("sms.log"), StandardCharsets.UTF_8);
		String last = lines.get(lines.size() - 1);
		return last.substring(last.length() - 6);
	}

	/**
	 * POST 一个接口代码, 参数成对给出(名, 值, 名, 值…); token 可为 null
	 */
	public static JSONObject call(String code, String token, String... kv) throws Exception {
		StringBuilder body = new StringBuilder("_mt=json");
		// Values are URL-encoded but names are sent as given. For example, ("name", "a b") adds
		// "&name=a+b". With an odd number of arguments, the last name is dropped.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/service/" + code).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The token is sent as the raw Authorization value; with null the header is omitted and
		// the call is anonymous.
		if (token != null) {
			c.setRequestProperty("Authorization", token);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// For an HTTP error status getInputStream throws, so a failing call surfaces as an
		// exception rather than as JSON.
		try (InputStream in = c.getInputStream()) {
			in.transferTo(b);
		}
		return new JSONObject(b.toString("UTF-8"));
	}

	/** 注册一个用户(短信验证码取自后台替身), 返回其登录 token */
	public static String registerUser(String phone, String password) throws Exception {
		// Action 0 requests a registration code, which the backend appends to sms.log. It is read
		// right away for the registration call.
		call("MOSM_SVS", null, "phone", phone, "action", "0");
		JSONObject r = call("MOUS_REGFM", null, "phoneNum", phone, "newPassword", password, "verifyCode", lastSmsCode());
		// The message carries the whole response, so a failed registration shows the backend's
		// reason.
		assertEquals(r.toString(), "fw.success", r.getString("code"));
		return r.getJSONObject("MoUser").getString("token");
	}

	/** 从启动开始, 用本站账号登录, 停在 MainActivity(关掉启动时的版本提示) */
	public static AppHost signIn(String phone, String password) {
		AppHost h = AppHost.launch();
		h.run("tap rlLoginQuan", "type etName " + phone, "type etPassword " + password, "tap btnLogin", "wait 3");
		// The version dialog appears only sometimes at startup, so it is dismissed only when the
		// dump shows it.
		if (h.run("show").contains("版本更新")) {
			h.run("tap 取消");
		}
		assertEquals("MainActivity", h.current().getClass().getSimpleName());
		return h;
	}

	/** 界面上一张图(如券面二维码)的位图 */
	public static Bitmap picture(AppHost h, int id) {
		// Assumes the view holds a BitmapDrawable; any other drawable type throws
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) h.current().findViewById(id)).getDrawable()).getBitmap();
	}

	/** ZXing 读出的二维码内容, 读不出为 null */
	public static String readQr(Bitmap b) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		// Copies all pixels row by row (stride equal to the width) into the array that the
		// luminance source reads.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		try {
			// Binarizes the luminance and runs the QR reader. ReaderException covers not-found,
			// checksum and format failures, all reported as null.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
