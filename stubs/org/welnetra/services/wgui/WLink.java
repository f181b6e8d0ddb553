/*
 * Stand-in for the component framework's link (an anchor with label content); rendered by WLinkTag.
 */
package org.welnetra.services.wgui;

public class WLink extends WCommand {

	public WLink(int componentId, String instanceId) {
		super(componentId, instanceId);
		// WLinkTag.writeToChannel
		changeBit("reference", 0x8000000L);
		changeBit("target", 0x10000000L);
		changeBit("cmdTarget", 0x20000000L);
	}
}
