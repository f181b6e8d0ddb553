/*
 * Stand-in for the component framework's option of a combo box or list (directly or inside an
 * option group); rendered by WOptionTag.
 */
package org.welnetra.services.wgui;

import java.util.Locale;

public class WOption extends WSelect {

	/** The combo box, list or group this option was added to (set by OptionList). */
	WInput parent;

	public WOption(int componentId, String instanceId) {
		super(componentId, instanceId);
		// WOptionTag.writeToChannel: 0x800000 selected and 0x1000000 text (WSelect), 0x2000000 label
		changeBit("label", 0x2000000L);
	}

	public String getLabel(Locale[] locales) {
		return localize(get("label"), locales);
	}

	public String getLabel(String sessionId, Locale[] locales) {
		return localize(get("label", sessionId), locales);
	}

	public void setLabel(String value) {
		change("label", value);
	}

	/** Index inside the parent's options (the same for every session); -1 without a parent. */
	public int getPosition(String sessionId) {
		return OptionList.position(this);
	}

	/**
	 * The enclosing combo box or list, whose id the client needs with setSelected; for an option
	 * in a group that is in no select yet, the outermost group; null when not added anywhere.
	 */
	public WComponent getSelect() {
		return OptionList.selectOf(this);
	}
}
