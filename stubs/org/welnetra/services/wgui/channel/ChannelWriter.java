/*
 * Stand-in for the component framework's channel writer service: writes a component's pending
 * changes as script for one browser session.
 */
package org.welnetra.services.wgui.channel;

import java.util.Locale;

import org.welnetra.services.wgui.WComponent;

public interface ChannelWriter {

	void writeToChannel(WComponent cmp, String sessionId, Locale[] locales, StringBuffer channel);
}
