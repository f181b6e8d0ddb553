/*
 * Stand-in for the component framework's radio button (rendered by WRadioTag).
 */
package org.welnetra.services.wgui;

public class WRadio extends WCheckBox {

	public WRadio(int componentId, String instanceId) {
		super(componentId, instanceId);
	}
}
