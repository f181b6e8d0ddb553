/*
 * Stand-in for the component framework's lightweight check box (a toggling LW button); rendered by
 * LWCheckBoxTag.
 */
package org.welnetra.services.wgui.lw;

public class LWCheckBox extends LWButton {

	public LWCheckBox(int componentId, String instanceId) {
		super(componentId, instanceId);
	}
}
