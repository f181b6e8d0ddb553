/*
 * Stand-in for the component framework's channel dispatcher service: sends the pending changes of
 * the registry's components down the channel of every browser session subscribed to a page that
 * shows them, written by the ChannelWriter service of that page's browser type.
 */
package org.welnetra.services.wgui.channel;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.welnetra.services.webfw.channel.Channel;
import org.welnetra.services.webfw.channel.ChannelHelper;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WComponentsRegistry;

public class ChannelDispatcher {

	private final BundleContext bc;
	private final WComponentsRegistry registry;

	public ChannelDispatcher(BundleContext bc, WComponentsRegistry registry) {
		this.bc = bc;
		this.registry = registry;
	}

	/** Writes every pending change to the subscribed channels, then clears the changes. */
	public synchronized void dispatch() throws InvalidSyntaxException {
		Locale[] locales = {Locale.getDefault()};
		Collection<Channel> channels = ChannelHelper.getChannels();
		for (WComponent cmp : registry.getComponents()) {
			for (Channel channel : channels) {
				String sessionId = channel.getChannelID();
				if ((cmp.getChangeMask() | cmp.getChangeMask(sessionId)) != 0L) {
					write(cmp, channel, locales);
				}
			}
			// Cleared only when every channel has had them: a reset also drops added and removed parts.
			for (Channel channel : channels) {
				WComponentWrapper.resetComponent(cmp, channel.getChannelID());
			}
			WComponentWrapper.resetChangeMask(cmp, 1L);
		}
	}

	/** Writes the component's changes once to a channel subscribed to a page that shows it. */
	private void write(WComponent cmp, Channel channel, Locale[] locales) throws InvalidSyntaxException {
		for (Map.Entry<String, Integer> shown : cmp.getPageAliases().entrySet()) {
			ChannelWriter writer = writer(shown.getValue().intValue());
			if (writer != null && channel.isSubscribed(shown.getKey())) {
				StringBuffer script = new StringBuffer();
				writer.writeToChannel(cmp, channel.getChannelID(), locales, script);
				channel.write(script.toString());
				return;
			}
		}
	}

	private ChannelWriter writer(int browserType) throws InvalidSyntaxException {
		ServiceReference[] refs = bc.getServiceReferences(ChannelWriter.class.getName(),
				"(wgui_browser_type=" + browserType + ")");
		return refs == null ? null : (ChannelWriter) bc.getService(refs[0]);
	}
}
