/*
 * Stand-in for the web framework's channel lookup: the channels of the open push connections, one
 * per browser session.
 */
package org.welnetra.services.webfw.channel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ChannelHelper {

	private static final Map<String, Channel> channels = new HashMap<>();

	/** Opens (or finds) the channel of a session: the browser's push connection does this. */
	public static Channel openChannel(HttpSession session) {
		synchronized (channels) {
			Channel channel = channels.get(session.getId());
			if (channel == null) {
				channel = new Channel(session.getId());
				channels.put(session.getId(), channel);
				channels.notifyAll();
			}
			return channel;
		}
	}

	/** The channel of the request's session, waiting up to millis for it to be opened; else null. */
	public static Channel getChannel(HttpServletRequest request, int millis) {
		HttpSession session = request.getSession(false);
		if (session == null) {
			return null;
		}
		long end = System.currentTimeMillis() + millis;
		synchronized (channels) {
			Channel channel = channels.get(session.getId());
			for (long left = millis; channel == null && left > 0; left = end - System.currentTimeMillis()) {
				try {
					channels.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
				channel = channels.get(session.getId());
			}
			return channel;
		}
	}

	/** Every open channel. */
	public static Collection<Channel> getChannels() {
		synchronized (channels) {
			return new ArrayList<>(channels.values());
		}
	}
}
