// Host stand-in for the class loader a device gives android.graphics.drawable.DrawableInflater:
// Resources made through the public constructor (the support library's TintResources) carry
// ClassLoader.getSystemClassLoader(), which on the host lies outside the Robolectric sandbox, so
// framework drawables named by class (ProgressBar's AnimationScaleListDrawable) could not inflate.
package host;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * DrawableInflater 的主机替身: 系统类加载器换成沙箱的类加载器, 其余照原样构造
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {

	@RealObject
	private DrawableInflater real;

	@Implementation
	protected void __constructor__(Resources res, ClassLoader classLoader) {
		if (classLoader == ClassLoader.getSystemClassLoader()) {
			classLoader = DrawableInflater.class.getClassLoader();
		}
		Shadow.invokeConstructor(DrawableInflater.class, real, ClassParameter.from(Resources.class, res),
				ClassParameter.from(ClassLoader.class, classLoader));
	}
}
