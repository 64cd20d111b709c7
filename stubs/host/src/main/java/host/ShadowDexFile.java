// Host stand-in for dalvik.system.DexFile under Robolectric: there is no dex on the host, so the
// class list QnApplication.initTableReflect reads from the APK comes from the compiled classes dir.
package host;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * DexFile 的主机替身: 不打开文件, entries() 列出编译输出目录中的全部类
 */
@Implements(DexFile.class)
public class ShadowDexFile {

	/** 用来定位编译输出目录的类 */
	private static final String ANCHOR = "cn/beldavel/android/QnApplication.class";

	@Implementation
	protected void __constructor__(String fileName) {
	}

	/**
	 * 编译输出目录下每个 .class 的二进制类名, 如 cn.beldavel.a.B$C
	 */
	@Implementation
	protected Enumeration<String> entries() {
		List<String> names = new ArrayList<String>();
		try {
			URL url = ShadowDexFile.class.getClassLoader().getResource(ANCHOR);
			String path = Paths.get(url.toURI()).toString();
			Path root = Paths.get(path.substring(0, path.length() - ANCHOR.length()));
			try (Stream<Path> files = Files.walk(root)) {
				files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
					String name = root.relativize(p).toString();
					names.add(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'));
				});
			}
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		return Collections.enumeration(names);
	}
}
