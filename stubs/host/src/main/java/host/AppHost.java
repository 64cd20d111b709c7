// Host stand-in for the phone: runs the app under Robolectric (sdk 35) with the backend stand-in on
// 127.0.0.1:18080, follows the activities it opens, prints its toasts and notifications, and reads
// screen commands from the file named by -Dapp.commands: show | tap <id or text> | type <id> <text> |
// scroll [id] [up|down] | back | wait <s> | shot <file.png> | position <lat,lng> | gallery <picture> |
// pick <picture> | camera <picture> | crop | quit. -Dapp.position=<lat,lng> gives the device a position
// at the start; gallery puts a picture into the device's media store, pick / camera / crop answer the
// app's pending request to the gallery picker, the camera or a crop app.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import backend.Server;

/**
 * 主机上的屏幕与手指: 启动应用, 跟随它打开的界面, 按命令文件逐行操作
 */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	/** 启动器界面(清单里找不到 MAIN/LAUNCHER 时用) */
	private static final String LAUNCHER = "cn.beldavel.ihoo.activity.WelcomeActivity";

	/** 每步推进主线程的毫秒数 */
	private static final int STEP = 50;

	/**
	 * 在应用创建之前启动后台替身(在沙箱外), 运行结束后停止
	 */
	public static class Runner extends RobolectricTestRunner {

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		public void run(RunNotifier notifier) {
			Server server;
			Path dataDir;
			try {
				dataDir = getTestClass().getJavaClass() == AppHost.class
						? Paths.get(System.getProperty("app.data", "target/app-data")).toAbsolutePath()
						: Files.createTempDirectory("app-data");
				System.setProperty("app.dataDir", dataDir.toString());
				server = Server.start(18080, dataDir);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.out.println("backend on http://127.0.0.1:" + server.port() + "/service/");
			try {
				super.run(notifier);
			} finally {
				server.stop();
			}
		}
	}

	/** 任务栈中的一个界面 */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		Activity activity;
		/** 以 startActivityForResult 打开它的界面 */
		Activity caller;
		Intent intent;
		int requestCode;
		/** 发出请求的片段(null: 界面本身) */
		String target;
		boolean resumed, stopped;
	}

	/** 任务栈, 最后一个在最上面 */
	private final List<Entry> stack = new ArrayList<Entry>();
	/** 打开过的所有界面的窗口根 */
	private final Set<View> decors = new HashSet<View>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** 应用等着应用之外(相机、选图、裁剪等)答复的请求 */
	private final List<Entry> outside = new ArrayList<Entry>();
	/** 已打印的通知 */
	private final Set<Notification> notified = new HashSet<Notification>();
	private Application app;
	private Entry shown;
	private int toasts, startId;
	/** 每帧重画用的画布 */
	private Bitmap frame;

	/**
	 * 以启动器 Intent 打开应用并让它走完自己的启动过程(任务测试也从这里开始)
	 */
	public static AppHost launch() {
		AppHost h = new AppHost();
		h.start();
		return h;
	}

	/** 逐条执行命令, 返回这些命令的输出 */
	public String run(String... commands) {
		int from = out.length();
		for (String c : commands) {
			execute(c);
		}
		return out.substring(from);
	}

	/** 最上面的界面 */
	public Activity current() {
		return top() == null ? null : top().activity;
	}

	/** 后台替身的数据目录(短信验证码在其中的 sms.log) */
	public static Path dataDir() {
		return Paths.get(System.getProperty("app.dataDir"));
	}

	private void start() {
		app = RuntimeEnvironment.getApplication();
		// 手机用户的手指: 窗口处于触摸模式(ListView.setSelection 才会滚到末尾等)
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// 每个界面有自己的 ContextImpl, 其外层上下文是界面本身(界面注册的接收者由它收到广播, 见 ShadowReceiverContext)
		System.setProperty("robolectric.createActivityContexts", "true");
		// 设备的媒体库(相册): 用 Robolectric 的 FakeMediaProvider
		ContentProviderClient media = app.getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
		if (media == null) {
			Robolectric.buildContentProvider(FakeMediaProvider.class).create(MediaStore.AUTHORITY);
		} else {
			media.close();
		}
		if (System.getProperty("app.position") != null) {
			position(System.getProperty("app.position"));
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launch == null) {
			launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, LAUNCHER);
		}
		launch(launch, -1, null);
		pump(Long.getLong("app.startWait", 5000));
	}

	@Test
	public void run() throws Exception {
		start();

		// 逐行读取, 命令文件也可以是命名管道, 边运行边写入
		String commands = System.getProperty("app.commands");
		BufferedReader in = new BufferedReader(commands == null ? new StringReader("")
				: new InputStreamReader(new FileInputStream(commands), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.equals("quit")) {
				break;
			}
			execute(line);
		}
		in.close();
	}

	private void execute(String line) {
		print("> " + line);
		try {
			command(line);
		} catch (Throwable t) {
			report("failed", t);
		}
		pump(300);
	}

	private void command(String line) throws IOException {
		String[] w = line.split("\\s+", 3);
		switch (w[0]) {
		case "show":
			show();
			break;
		case "tap":
			tap(line.substring(3).trim());
			break;
		case "type":
			type(w[1], w.length > 2 ? w[2] : "");
			break;
		case "scroll":
			scroll(w);
			break;
		case "back":
			back();
			break;
		case "wait":
			pump((long) (Double.parseDouble(w[1]) * 1000));
			say("waited " + w[1] + " s");
			break;
		case "shot":
			shot(w[1]);
			break;
		case "position":
			position(w[1]);
			break;
		case "gallery":
			say("in the gallery: " + gallery(line.substring(7).trim()));
			break;
		case "pick":
		case "camera":
		case "crop":
			answer(w[0], line.substring(w[0].length()).trim());
			break;
		default:
			say("unknown command (show | tap | type | scroll | back | wait | shot | position | gallery | pick | camera | crop | quit)");
		}
	}

	// ---------------------------------------------------------------- 运行与跟随

	/**
	 * 推进主线程 ms 毫秒(真实时间, 让后台线程的网络应答到达), 其间跟随新界面
	 */
	private void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
				follow();
				draw();
			} catch (Throwable t) {
				report("app error on the main thread", t);
			}
			try {
				Thread.sleep(STEP);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * 打开应用启动的界面和服务, 收走已 finish 的界面, 报告界面变化和 Toast
	 */
	private void follow() {
		ShadowApplication sa = shadowOf(app);
		List<IntentForResult> started = new ArrayList<IntentForResult>();
		for (IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null; ) {
			started.add(0, r);
		}
		sa.clearNextStartedActivities();
		List<Intent> starts = new ArrayList<Intent>();
		for (Intent i; (i = sa.getNextStartedService()) != null; ) {
			starts.add(0, i);
		}
		for (Intent i : starts) {
			startService(i);
		}
		for (IntentForResult r : started) {
			Entry top = top();
			launch(r.intent, r.requestCode, top == null ? null : top.activity);
		}
		sweep();
		for (int i = 0; i < stack.size(); i++) {
			shadowOf(stack.get(i).activity).setIsTaskRoot(i == 0);
		}
		if (top() != shown) {
			shown = top();
			say("screen: " + (shown == null ? "none (app closed)" : name(shown.activity.getClass())));
		}
		List<Toast> list = sa.getShownToasts();
		for (; toasts < list.size(); toasts++) {
			say("toast: " + toastText(list.get(toasts)));
		}
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (notified.add(n)) {
				say("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
	}

	/**
	 * 像手机每帧那样重画有变化的窗口(滚动动画, 如 ViewPager 换页, 在画的时候推进)
	 */
	private void draw() {
		for (View w : windows()) {
			if (w.isDirty() && w.getWidth() > 0 && w.getHeight() > 0) {
				if (frame == null || frame.getWidth() < w.getWidth() || frame.getHeight() < w.getHeight()) {
					frame = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
				}
				w.draw(new Canvas(frame));
			}
		}
	}

	private void launch(Intent intent, int requestCode, Activity caller) {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			cn = ri == null ? null : new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
		}
		Class<?> cls = null;
		try {
			cls = cn == null ? null : Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			say("no such class: " + cn.getClassName());
		}
		// An intent that no activity class of the app handles is only noted here, and one sent for
		// a result waits in outside until a pick, camera or crop command answers it; unlike a
		// device, where a start that nothing can handle fails with ActivityNotFoundException, the
		// app goes on as if it had started.
		if (cls == null || !Activity.class.isAssignableFrom(cls)) {
			say("outside the app: " + intent);
			if (requestCode >= 0) {
				Entry e = new Entry();
				e.intent = intent;
				e.requestCode = requestCode;
				e.target = target(intent);
				e.caller = caller;
				outside.add(e);
			}
			return;
		}
		if (bringForward(cls, cn, intent)) {
			return;
		}
		// Intent flags such as FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP and a singleTop
		// launch mode are not read: past the singleTask case a new entry is always pushed, where
		// Android would hand the intent to an instance already in the task.
		Entry top = top();
		if (top != null && top.resumed) {
			top.controller.pause();
			top.resumed = false;
		}
		Entry e = new Entry();
		e.caller = caller;
		e.intent = intent;
		e.requestCode = requestCode;
		e.target = requestCode >= 0 ? target(intent) : null;
		try {
			say("start " + name(cls) + (requestCode >= 0 ? " for result " + requestCode : ""));
			e.controller = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent);
			e.activity = e.controller.get();
			stack.add(e);
			// 和 Android 一样: 在 onCreate 里 finish 的界面不再 start/resume, 随后直接销毁
			e.controller.create();
			if (e.activity.isFinishing()) {
				e.stopped = true;
			} else {
				e.controller.start().postCreate(null).resume().visible();
				e.resumed = true;
			}
		} catch (Throwable t) {
			report("cannot open " + name(cls), t);
			stack.remove(e);
			if (top != null) {
				top.controller.resume();
				top.resumed = true;
			}
			return;
		} finally {
			if (e.activity != null && e.activity.getWindow().peekDecorView() != null) {
				decors.add(e.activity.getWindow().peekDecorView());
			}
		}
		// Only a floating window spares the activity below from being stopped; on Android a
		// translucent activity that is not floating also leaves the one below visible and merely
		// paused, while here it is stopped.
		if (top != null && e.resumed && !e.activity.getWindow().isFloating()) {
			top.controller.stop();
			top.stopped = true;
		}
	}

	/**
	 * 和 Android 一样: 清单要 singleTask 的界面已在栈里(未 finish)时, 关掉它上面的界面, 把 Intent 交给它(onNewIntent)并回到它
	 */
	private boolean bringForward(Class<?> cls, ComponentName cn, Intent intent) {
		Entry old = null;
		try {
			if (app.getPackageManager().getActivityInfo(cn, 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
				return false;
			}
		} catch (PackageManager.NameNotFoundException x) {
			return false;
		}
		for (Entry e : stack) {
			if (e.activity.getClass() == cls && !e.activity.isFinishing()) {
				old = e;
			}
		}
		if (old == null) {
			return false;
		}
		say("bring forward " + name(cls));
		for (int i = stack.indexOf(old) + 1; i < stack.size(); i++) {
			stack.get(i).activity.finish();
		}
		if (old.resumed) {
			old.controller.pause();
			old.resumed = false;
		}
		old.controller.newIntent(intent);
		sweep();
		if (!old.resumed) {
			if (old.stopped) {
				old.controller.restart();
				old.stopped = false;
			}
			old.controller.resume();
			old.resumed = true;
		}
		return true;
	}

	/**
	 * 销毁已 finish 的界面; 最上面的走了就把结果交给调用者并回到下面的界面
	 */
	private void sweep() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (!e.activity.isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			if (e.resumed) {
				e.controller.pause();
			}
			if (e.requestCode >= 0) {
				ShadowActivity s = shadowOf(e.activity);
				result(e, s.getResultCode(), s.getResultIntent());
			}
			Entry now = top();
			if (wasTop && now != null && !now.resumed && !now.activity.isFinishing()) {
				if (now.stopped) {
					now.controller.restart();
					now.stopped = false;
				}
				now.controller.resume();
				now.resumed = true;
			}
			if (!e.stopped) {
				e.controller.stop();
			}
			e.controller.destroy();
		}
	}

	/** 把请求的结果交给发出请求的界面 */
	private void result(Entry e, int resultCode, Intent data) {
		if (e.caller == null || e.caller.isFinishing()) {
			return;
		}
		// Robolectric 不记录请求是 TabActivity 还是它当前标签里的界面发出的: 两者都交给
		if (e.caller instanceof ActivityGroup) {
			Activity child = ((ActivityGroup) e.caller).getLocalActivityManager().getCurrentActivity();
			if (child != null) {
				shadowOf(child).callOnActivityResult(e.requestCode, resultCode, data);
			}
			shadowOf(e.caller).callOnActivityResult(e.requestCode, resultCode, data);
		} else {
			// 按这个界面打开时的请求码交回, 片段(android.app.Fragment)发出的请求交给那个片段
			shadowOf(e.caller).internalCallDispatchActivityResult(e.target, e.requestCode, resultCode, data);
		}
	}

	/** 请求是哪个片段发出的: Robolectric 按 Intent 记下, 同一界面再打开就盖掉, 所以在打开时取 */
	private static String target(Intent intent) {
		Object t = ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
				"getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
		return ReflectionHelpers.getField(t, "target");
	}

	private void startService(Intent intent) {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			say("service outside the app: " + intent);
			return;
		}
		try {
			// Each service class is created once and kept in services; nothing here ever destroys
			// it, so unlike Android a service that calls stopSelf gets no onDestroy, and a later
			// start reuses the same instance without a new onCreate.
			ServiceController<? extends Service> c = services.get(cn.getClassName());
			if (c == null) {
				c = Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(Service.class), intent).create();
				services.put(cn.getClassName(), c);
			}
			c.withIntent(intent).startCommand(0, ++startId);
		} catch (Throwable t) {
			report("service " + cn.getClassName(), t);
		}
	}

	private Entry top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	// ---------------------------------------------------------------- 屏幕

	/**
	 * 当前屏幕的窗口: 当前界面的窗口, 再按加入顺序加上属于它的对话框/弹出窗口和无主的系统窗口
	 */
	private List<View> windows() {
		List<View> list = new ArrayList<View>();
		if (top() == null) {
			return list;
		}
		View decor = top().activity.getWindow().getDecorView();
		list.add(decor);
		Set<Object> tokens = new HashSet<Object>();
		tokens.add(top().activity.getWindow().getAttributes().token);
		tokens.add(decor.getWindowToken());
		WindowManagerGlobal g = WindowManagerGlobal.getInstance();
		for (String n : g.getViewRootNames()) {
			View v = g.getRootView(n);
			if (v == null || v == decor || decors.contains(v) || v.getVisibility() != View.VISIBLE) {
				continue;
			}
			Object token = ((WindowManager.LayoutParams) v.getLayoutParams()).token;
			if (token == null || tokens.contains(token)) {
				list.add(v);
				tokens.add(v.getWindowToken());
			}
		}
		return list;
	}

	private String windowName(View root) {
		if (root == top().activity.getWindow().getDecorView()) {
			return name(top().activity.getClass());
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.getWindow() != null && d.getWindow().peekDecorView() == root) {
				return "dialog " + name(d.getClass());
			}
		}
		return "window " + ((WindowManager.LayoutParams) root.getLayoutParams()).getTitle();
	}

	private void show() {
		List<View> wins = windows();
		if (wins.isEmpty()) {
			say("no activity");
			return;
		}
		for (View w : wins) {
			print("[" + windowName(w) + "]");
			dump(w, 1);
		}
	}

	private void dump(View v, int depth) {
		if (v.getVisibility() != View.VISIBLE || !onScreen(v)) {
			return;
		}
		String d = describe(v);
		if (d != null) {
			print(new String(new char[depth * 2]).replace('\0', ' ') + d);
			depth++;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), depth);
			}
		}
	}

	/**
	 * 一个视图的一行: id名 类名 "文字" (可点的标 *), 无 id 无文字且不可点的返回 null
	 */
	private String describe(View v) {
		String id = idName(v), s = "";
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.getText().length() > 0) {
				s += " \"" + flat(t.getText()) + "\"";
			} else if (v instanceof EditText && t.getHint() != null) {
				s += " hint=\"" + flat(t.getHint()) + "\"";
			}
		}
		if (v.getContentDescription() != null) {
			s += " desc=\"" + flat(v.getContentDescription()) + "\"";
		}
		if (v instanceof Checkable) {
			s += ((Checkable) v).isChecked() ? " [x]" : " [ ]";
		}
		if (v.isSelected()) {
			s += " selected";
		}
		if (v.isClickable() || v.getParent() instanceof AdapterView) {
			s += v.isEnabled() ? " *" : " (disabled)";
		}
		if (id == null && s.isEmpty() && !(v instanceof AdapterView)) {
			return null;
		}
		return (id == null ? "-" : id) + " " + name(v.getClass()) + s;
	}

	/** 在窗口里看得见(布局之前的视图算看得见) */
	private static boolean onScreen(View v) {
		return !v.isLaidOut() || v.getGlobalVisibleRect(new Rect());
	}

	/** 应用自己的 id 名, 框架或生成的 id 返回 null */
	private static String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return null;
		}
		try {
			Resources r = v.getResources();
			return "android".equals(r.getResourcePackageName(v.getId())) ? null : r.getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private static String text(View v) {
		return v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
	}

	private static String flat(CharSequence s) {
		return s.toString().replace("\n", "\\n");
	}

	private static String name(Class<?> c) {
		return c.getName().substring(c.getName().lastIndexOf('.') + 1);
	}

	private String label(View v) {
		String id = idName(v);
		return name(v.getClass()) + (id == null ? "" : " " + id) + (text(v).isEmpty() ? "" : " \"" + flat(text(v)) + "\"");
	}

	private String toastText(Toast t) {
		String s = ReflectionHelpers.getField(Shadow.extract(t), "text");
		if (s == null && t.getView() != null) {
			StringBuilder b = new StringBuilder();
			collectText(t.getView(), b);
			s = b.toString().trim();
		}
		return s;
	}

	private void collectText(View v, StringBuilder b) {
		b.append(text(v)).append(' ');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectText(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	// ---------------------------------------------------------------- 手指

	/**
	 * 在屏幕上找视图, 从最上面的窗口找起: 先按 id 名, 再按文字或描述相同, 再按文字包含;
	 * 只找看得见的(滚出屏幕的要先 scroll 过来, 手指才点得到)
	 */
	private View find(String key, boolean idOnly) {
		List<View> wins = windows();
		for (int pass = 0; pass < (idOnly ? 1 : 3); pass++) {
			for (int i = wins.size() - 1; i >= 0; i--) {
				View v = find(wins.get(i), key, pass);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private View find(View v, String key, int pass) {
		if (v.getVisibility() != View.VISIBLE || !onScreen(v)) {
			return null;
		}
		String desc = v.getContentDescription() == null ? "" : v.getContentDescription().toString();
		if (pass == 0 ? key.equals(idName(v)) : pass == 1 ? key.equals(text(v)) || key.equals(desc) : text(v).contains(key)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View r = find(g.getChildAt(i), key, pass);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * 点击: 视图或最近的可点击上级 performClick; 列表行则 performItemClick
	 */
	private void tap(String key) {
		View v = find(key, false);
		if (v == null) {
			say("not on screen: " + key);
			return;
		}
		for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
			if (t.isClickable()) {
				if (!t.isEnabled()) {
					say("disabled: " + label(t));
				} else {
					say("tap " + label(t));
					if (t.isFocusableInTouchMode()) {
						focus(t);
					}
					t.performClick();
				}
				return;
			}
			if (t.getParent() instanceof AdapterView) {
				AdapterView<?> a = (AdapterView<?>) t.getParent();
				int pos = a.getPositionForView(t);
				say("tap item " + pos + " of " + label(a));
				a.performItemClick(t, pos, a.getItemIdAtPosition(pos));
				return;
			}
		}
		say("not clickable: " + label(v));
	}

	private void type(String id, String text) {
		View v = find(id, true);
		// 手指只能在可输入的框里打字(不可输入的文字或点开选择器的框不行)
		if (!(v instanceof TextView) || !v.onCheckIsTextEditor() || !v.isEnabled() || !v.isFocusable()) {
			say("no text field " + id);
			return;
		}
		// The whole text goes in with one setText call rather than character by character through
		// an input method as on a device, so text listeners see a single change instead of one per
		// typed character.
		focus(v);
		((TextView) v).setText(text);
		say("typed into " + label(v));
	}

	/** 手指点到可输入的视图时它得到焦点(Activity.getCurrentFocus 答窗口里的焦点, 见 RealTabActivity.RealParent) */
	private void focus(View v) {
		v.requestFocus();
	}

	/**
	 * 滚动: 手指在可滚动的视图上(给了 id 就在它上面)划过一屏; down 看下面的内容(手指往上划), up 看上面的
	 */
	private void scroll(String[] w) {
		boolean up = w[w.length - 1].equals("up");
		String id = w.length > 1 && !w[1].equals("up") && !w[1].equals("down") ? w[1] : null;
		View v = id == null ? scrollable() : find(id, true);
		Rect r = new Rect();
		if (v == null || !v.getGlobalVisibleRect(r)) {
			say(id == null ? "nothing to scroll" : "not on screen: " + id);
			return;
		}
		say("scroll " + label(v) + (up ? " up" : " down"));
		View root = v.getRootView();
		int x = r.centerX(), from = up ? r.top : r.bottom - 1, to = up ? r.bottom - 1 : r.top;
		long down = SystemClock.uptimeMillis(), t = down;
		touch(root, down, t, MotionEvent.ACTION_DOWN, x, from);
		for (int i = 1; i <= 10; i++) {
			touch(root, down, t += 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10);
		}
		// 停住再抬起: 不甩出去
		touch(root, down, t += 300, MotionEvent.ACTION_MOVE, x, to);
		touch(root, down, t, MotionEvent.ACTION_UP, x, to);
	}

	private static void touch(View root, long down, long t, int action, int x, int y) {
		MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
		e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		root.dispatchTouchEvent(e);
		e.recycle();
	}

	/** 从最上面的窗口找起, 看得见、能上下滚动的最大的容器(列表、滚动视图等) */
	private View scrollable() {
		List<View> wins = windows();
		for (int i = wins.size() - 1; i >= 0; i--) {
			View v = scrollable(wins.get(i), null);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private static View scrollable(View v, View best) {
		Rect r = new Rect(), b = new Rect();
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(r)) {
			return best;
		}
		if (v instanceof ViewGroup && (v.canScrollVertically(1) || v.canScrollVertically(-1))
				&& (best == null || !best.getGlobalVisibleRect(b) || r.width() * r.height() > b.width() * b.height())) {
			best = v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				best = scrollable(((ViewGroup) v).getChildAt(i), best);
			}
		}
		return best;
	}

	// ---------------------------------------------------------------- 应用之外: 位置、相册、相机、裁剪

	/** 设备所在的位置(纬度,经度), 作为网络定位(基站、Wi-Fi)的最后已知位置 */
	private void position(String latLng) {
		String[] p = latLng.split(",");
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(Double.parseDouble(p[0].trim()));
		l.setLongitude(Double.parseDouble(p[1].trim()));
		l.setAccuracy(30);
		l.setTime(System.currentTimeMillis());
		// Only the last known location is set: unlike a device receiving a new network fix,
		// listeners registered with requestLocationUpdates are not called, so the app sees this
		// position only when it asks for the last known location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
		say("position " + latLng);
	}

	/** 把一张图片文件放进设备的相册(媒体库), 返回它在媒体库里的 Uri */
	private Uri gallery(String file) throws IOException {
		byte[] picture = Files.readAllBytes(Paths.get(file));
		ContentResolver cr = app.getContentResolver();
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DISPLAY_NAME, Paths.get(file).getFileName().toString());
		Uri u = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		try (Cursor c = cr.query(u, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			c.moveToFirst();
			Path to = Paths.get(c.getString(0));
			Files.createDirectories(to.getParent());
			Files.write(to, picture);
		}
		return u;
	}

	/**
	 * 应用之外的程序答复应用最近的一个请求: pick 选图程序交回所选图片(先放进相册), camera 相机把图片写到
	 * 请求给的 EXTRA_OUTPUT, crop 裁剪程序把给它的图片原样写到它的输出; 选择器(ACTION_CHOOSER)里的请求同样答复
	 */
	private void answer(String kind, String file) throws IOException {
		for (int i = outside.size() - 1; i >= 0; i--) {
			Entry e = outside.get(i);
			Intent in = Intent.ACTION_CHOOSER.equals(e.intent.getAction()) ? (Intent) e.intent.getParcelableExtra(Intent.EXTRA_INTENT) : e.intent;
			String a = in == null ? "" : String.valueOf(in.getAction());
			if (kind.equals("pick") ? !a.equals(Intent.ACTION_GET_CONTENT) && !a.equals(Intent.ACTION_PICK)
					: !a.equals(kind.equals("camera") ? MediaStore.ACTION_IMAGE_CAPTURE : "com.android.camera.action.CROP")) {
				continue;
			}
			Intent data = null;
			ContentResolver cr = app.getContentResolver();
			if (kind.equals("pick")) {
				data = new Intent().setData(gallery(file));
			} else {
				Uri to = (Uri) in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				try (InputStream from = kind.equals("camera") ? new FileInputStream(file) : cr.openInputStream(in.getData());
						OutputStream out = "file".equals(to.getScheme()) ? new FileOutputStream(to.getPath()) : cr.openOutputStream(to)) {
					from.transferTo(out);
				}
				data = kind.equals("crop") ? new Intent().setData(to) : null;
			}
			outside.remove(i);
			say(kind + " answers request " + e.requestCode + " of " + name(e.caller.getClass()));
			result(e, Activity.RESULT_OK, data);
			return;
		}
		say("no " + kind + " request open");
	}

	/** 返回键: 发给最上面的窗口(对话框或界面) */
	private void back() {
		List<View> wins = windows();
		if (wins.isEmpty()) {
			say("no activity");
			return;
		}
		View w = wins.get(wins.size() - 1);
		say("back on " + windowName(w));
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * 截屏: 画界面窗口, 再按窗口位置叠上对话框/弹出窗口
	 */
	private void shot(String file) throws IOException {
		List<View> wins = windows();
		if (wins.isEmpty() || wins.get(0).getWidth() == 0) {
			say("nothing to draw");
			return;
		}
		View base = wins.get(0);
		Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		base.draw(canvas);
		Rect screen = new Rect(0, 0, base.getWidth(), base.getHeight()), at = new Rect();
		for (View w : wins.subList(1, wins.size())) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
			if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			}
			Gravity.apply(lp.gravity, w.getWidth(), w.getHeight(), screen, lp.x, lp.y, at);
			canvas.save();
			canvas.translate(at.left, at.top);
			w.draw(canvas);
			canvas.restore();
		}
		File f = new File(file).getAbsoluteFile();
		try (OutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("wrote " + f + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	// ---------------------------------------------------------------- 输出

	/** 输出: 打印并留存, run() 返回其中的一段 */
	private static final StringBuilder out = new StringBuilder();

	private static void say(String s) {
		print("  " + s);
	}

	private static void print(String s) {
		System.out.println(s);
		out.append(s).append('\n');
	}

	private static void report(String what, Throwable t) {
		say(what + ": " + t);
		for (Throwable c = t; c != null; c = c.getCause()) {
			if (c != t) {
				say("caused by: " + c);
			}
			StackTraceElement[] st = c.getStackTrace();
			for (int i = 0; i < Math.min(st.length, 12); i++) {
				say("    at " + st[i]);
			}
		}
	}
}
