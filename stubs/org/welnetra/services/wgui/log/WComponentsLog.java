/*
 * Stand-in for the component framework's log service: writes to standard error. The debug level is
 * the setting wgui.debug.level (a system property, 0 = no debug output).
 */
package org.welnetra.services.wgui.log;

import org.welnetra.services.wgui.WComponent;

public class WComponentsLog {

	public boolean isDebugOn(int level) {
		return level <= Integer.getInteger("wgui.debug.level", 0).intValue();
	}

	public void debug(WComponent cmp, String header, int level, String message) {
		if (isDebugOn(level)) {
			System.err.println(line(cmp, header, message));
		}
	}

	public void error(WComponent cmp, String header, int level, String message, Throwable t) {
		System.err.println(line(cmp, header, message));
		if (t != null) {
			t.printStackTrace();
		}
	}

	private static String line(WComponent cmp, String header, String message) {
		return header + (cmp == null ? "" : " [" + cmp.getComponentId() + "]") + " " + message;
	}
}
