// Host stand-in that gives android.widget.TabHost (and TabHost.TabSpec) back its framework behaviour
// under Robolectric: Robolectric's own shadows only record tab specs and never show a tab's content,
// so the app's TabActivity (MainActivity) would have no tabs. With no @Implementation, the real code runs.
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * TabHost 用框架本身的实现(替掉 Robolectric 只记录标签的影子)
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** TabSpec 也用框架本身的实现 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
