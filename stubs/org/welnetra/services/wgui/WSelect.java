/*
 * Stand-in for the component framework's selectable input with a text: the common part of check
 * boxes, radio buttons and options.
 */
package org.welnetra.services.wgui;

import java.util.Locale;

public class WSelect extends WInput {

	public WSelect(int componentId, String instanceId) {
		super(componentId, instanceId);
		// the same bits in WCheckBoxTag, WRadioTag and WOptionTag.writeToChannel
		changeBit("selected", 0x800000L);
		changeBit("text", 0x1000000L);
	}

	public boolean checkSelected() {
		return has("selected");
	}

	public boolean checkSelected(String sessionId) {
		return has("selected", sessionId);
	}

	public boolean isSelected() {
		return bool(get("selected"), false);
	}

	public boolean isSelected(String sessionId) {
		return bool(get("selected", sessionId), false);
	}

	public void _setSelected(boolean value) {
		store("selected", Boolean.valueOf(value));
	}

	/** Records the selection change that WCheckBoxTag.writeToChannel sends as setChecked. */
	public void setSelected(boolean value) {
		change("selected", Boolean.valueOf(value));
	}

	public String getText(Locale[] locales) {
		return localize(get("text"), locales);
	}

	public String getText(String sessionId, Locale[] locales) {
		return localize(get("text", sessionId), locales);
	}

	public void _setText(String value) {
		store("text", value);
	}
}
