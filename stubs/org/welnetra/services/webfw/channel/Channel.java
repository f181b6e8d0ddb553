/*
 * Stand-in for the web framework's server-push channel: one per browser session, with the page
 * aliases it is subscribed to and the scripts waiting to be pushed to the browser.
 */
package org.welnetra.services.webfw.channel;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class Channel {

	private final String channelId;
	private final Set<String> aliases = Collections.synchronizedSet(new LinkedHashSet<String>());
	private final StringBuffer waiting = new StringBuffer();

	Channel(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelID() {
		return channelId;
	}

	public void subscribe(String alias) {
		aliases.add(alias);
	}

	public void unsubscribe(String alias) {
		aliases.remove(alias);
	}

	public boolean isSubscribed(String alias) {
		return aliases.contains(alias);
	}

	/** Queues a script for the browser. */
	public void write(String script) {
		waiting.append(script);
	}

	/** The scripts waiting for the browser, emptying the channel. */
	public String take() {
		synchronized (waiting) {
			String scripts = waiting.toString();
			waiting.setLength(0);
			return scripts;
		}
	}
}
