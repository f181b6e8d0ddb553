/*
 * Stand-in for the component framework's push button (button, submit or reset) with a name and a
 * value; rendered by WButtonTag.
 */
package org.welnetra.services.wgui;

import java.util.Locale;

public class WButton extends WCommand {

	public WButton(int componentId, String instanceId) {
		super(componentId, instanceId);
		// WButtonTag.writeToChannel rebuilds the click script on any of these
		changeBit("reference", 0x8000000L);
		changeBit("target", 0x10000000L);
		changeBit("cmdTarget", 0x20000000L);
	}

	public String getName() {
		return (String) get("name");
	}

	public void _setName(String value) {
		store("name", value);
	}

	public boolean checkType() {
		return has("type");
	}

	/** Button type: 1 button (the default when unset), 2 submit, 3 reset. */
	public int getType() {
		return number(get("type"), 1);
	}

	public void setType(int value) {
		store("type", Integer.valueOf(value));
	}

	public Object getValue(Locale[] locales) {
		return localize(get("value"), locales);
	}

	public Object getValue(String sessionId, Locale[] locales) {
		return localize(get("value", sessionId), locales);
	}

	/** Stores the value (no channel update: the tags send none for a button value). */
	public void setValue(String value) {
		store("value", value);
	}
}
