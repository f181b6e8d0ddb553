/*
 * Stand-in for the component framework's channel dispatcher service, which the activators track.
 */
package org.welnetra.services.wgui.channel;

public class ChannelDispatcher {
}
