/*
 * Stand-in for the component framework's check box (rendered by WCheckBoxTag).
 */
package org.welnetra.services.wgui;

public class WCheckBox extends WSelect {

	public WCheckBox(int componentId, String instanceId) {
		super(componentId, instanceId);
	}
}
