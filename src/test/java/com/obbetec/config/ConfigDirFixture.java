package com.obbetec.config;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Points ConfigFileFinder's config-directory slot at a test directory. The finder keeps the
 * directory from the first search that saw the property, so the slot is cleared before and after.
 */
public final class ConfigDirFixture {
	private static String previous;

	public static void use(File dir) throws Exception {
		previous = System.getProperty(ConfigFileFinder.CONFIG_DIR_PROPERTY);
		clearSlot();
		System.setProperty(ConfigFileFinder.CONFIG_DIR_PROPERTY, dir.getPath());
	}

	public static void restore() throws Exception {
		if (previous == null) System.clearProperty(ConfigFileFinder.CONFIG_DIR_PROPERTY);
		else System.setProperty(ConfigFileFinder.CONFIG_DIR_PROPERTY, previous);
		clearSlot();
	}

	private static void clearSlot() throws Exception {
		Field f = ConfigFileFinder.class.getDeclaredField("searchDirs");
		f.setAccessible(true);
		((File[]) f.get(null))[0] = null;
	}
}
