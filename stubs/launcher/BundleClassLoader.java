/*
 * Stands in for the class loader that an OSGi framework gives this bundle: it defines the bundle's
 * own packages itself (from the same class folder or jar), takes every other class from its parent,
 * and finds resources by names that start with '/', as a bundle class loader does.
 */
package launcher;

import java.net.URL;
import java.net.URLClassLoader;

class BundleClassLoader extends URLClassLoader {

	private static final String[] OWN = { "org.welnetra.services.wgui.full.", "com.zalnoren.mbs.impl." };

	BundleClassLoader(ClassLoader parent) {
		super(new URL[] { BundleClassLoader.class.getProtectionDomain().getCodeSource().getLocation() }, parent);
	}

	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		for (String prefix : OWN) {
			if (name.startsWith(prefix)) {
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if (c == null) {
						c = findClass(name);
					}
					if (resolve) {
						resolveClass(c);
					}
					return c;
				}
			}
		}
		return super.loadClass(name, resolve);
	}

	public URL getResource(String name) {
		return super.getResource(name.startsWith("/") ? name.substring(1) : name);
	}
}
