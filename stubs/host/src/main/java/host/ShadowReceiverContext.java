// Host stand-in for the context a device hands a registered receiver: onReceive gets the context
// it was registered through (ContextImpl.getOuterContext(), e.g. the Activity), where Robolectric
// would hand it the sender's context. AppHost gives each Activity its own ContextImpl.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

/**
 * BroadcastReceiver 的主机替身: 投递时把发送者的上下文换成接收者注册时的外层上下文
 */
@Implements(BroadcastReceiver.class)
public class ShadowReceiverContext extends ShadowBroadcastReceiver {

	@RealObject
	private BroadcastReceiver real;

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver == real) {
				context = w.context instanceof ContextWrapper ? w.context : ReflectionHelpers.callInstanceMethod(w.context, "getOuterContext");
				break;
			}
		}
		super.onReceive(context, intent, abort);
	}
}
