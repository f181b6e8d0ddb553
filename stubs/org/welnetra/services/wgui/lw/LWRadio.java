/*
 * Stand-in for the component framework's lightweight radio button (an LW button selected within
 * its form); rendered by LWRadioTag.
 */
package org.welnetra.services.wgui.lw;

public class LWRadio extends LWButton {

	public LWRadio(int componentId, String instanceId) {
		super(componentId, instanceId);
	}
}
