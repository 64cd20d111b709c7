// Host stand-in that gives android.app.TabActivity back its framework behaviour under Robolectric:
// Robolectric's own TabActivity shadow returns a new empty TabHost from getTabHost() instead of the
// one in the content view. The tabs' activities start through ActivityThread.startActivityNow, which
// first asks the (absent) SDK sandbox service whether the intent is for it: on the host it never is.
// Robolectric's Activity shadow answers getParent() from its own field, which stays null for a tab's
// activity: the parent the framework attached is answered instead. Likewise it answers getCurrentFocus()
// from a field only a test sets: the view that has focus in the activity's window is answered, as on a phone.
package host;

import android.app.Activity;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * TabActivity 用框架本身的实现(getTabHost 返回内容视图里的 TabHost)
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {

	/** 主机上没有 SDK 沙箱, 嵌入的界面都不是沙箱界面 */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox {

		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** 标签里的界面的 getParent() 返回框架 attach 时给的 TabActivity; getCurrentFocus() 返回窗口里有焦点的视图 */
	@Implements(Activity.class)
	public static class RealParent extends ShadowActivity {

		@Implementation
		@Override
		protected Activity getParent() {
			Activity p = super.getParent();
			return p != null ? p : ReflectionHelpers.<Activity>getField(realActivity, "mParent");
		}

		/** 窗口里有焦点的视图 */
		@Implementation
		@Override
		protected View getCurrentFocus() {
			return realActivity.getWindow() == null ? null : realActivity.getWindow().getCurrentFocus();
		}
	}
}
