/*
 * Creates files/lib and stores it as nativeLibraryDir before calling BaseApplication.onCreate, so
 * start-up code that reads that field finds an existing directory.
 */
package com.jalsanor.app;

import java.io.File;

/** The host's part under Robolectric: a phone fills nativeLibraryDir, which Fresco.initialize reads. */
public class TestApplication extends BaseApplication {
	@Override
	public void onCreate() {
		File libs = new File(getFilesDir(), "lib");
		libs.mkdirs();
		getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
		super.onCreate();
	}
}
