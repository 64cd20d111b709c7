package cn.beldavel.ihoo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.beldavel.ihoo.activity.AboutActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 每个布局都能在应用主题下展开(类名、嵌套、属性都对)
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(AboutActivity.class).create().get();
		activity.setTheme(R.style.AppTheme);
		LayoutInflater inflater = activity.getLayoutInflater();
		List<String> failed = new ArrayList<String>();
		for (Field f : R.layout.class.getFields()) {
			// 只查应用自己的布局(R 里也有支持库的布局)
			if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists()) {
				continue;
			}
			try {
				inflater.inflate(f.getInt(null), new FrameLayout(activity), false);
			} catch (Exception e) {
				Throwable c = e;
				while (c.getCause() != null) {
					c = c.getCause();
				}
				failed.add(f.getName() + ": " + c);
			}
		}
		assertTrue(failed.toString(), failed.isEmpty());
	}
}
