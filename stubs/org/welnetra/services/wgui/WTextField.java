/*
 * Stand-in for the component framework's single-line text input (plain or password) with an
 * optional maximum length and validation pattern; rendered by WTextFieldTag.
 */
package org.welnetra.services.wgui;

public class WTextField extends WInput {

	public WTextField(int componentId, String instanceId) {
		super(componentId, instanceId);
		// WTextFieldTag.writeToChannel
		changeBit("readonly", 0x40000L);
		changeBit("maxLength", 0x800000L);
		changeBit("onselect", 0x1000000L);
		changeBit("pattern", 0x2000000L);
	}

	public boolean checkMaxLength() {
		return has("maxLength");
	}

	public boolean checkMaxLength(String sessionId) {
		return has("maxLength", sessionId);
	}

	/** Maximum length; -1 (no maxLength attribute) when unset. */
	public int getMaxLength() {
		return number(get("maxLength"), -1);
	}

	public int getMaxLength(String sessionId) {
		return number(get("maxLength", sessionId), -1);
	}

	public void setMaxLength(String value) {
		change("maxLength", value == null ? null : Integer.valueOf(value.trim()));
	}

	public String getOnselect() {
		return (String) get("onselect");
	}

	public String getOnselect(String sessionId) {
		return (String) get("onselect", sessionId);
	}

	public void setOnselect(String value) {
		change("onselect", value);
	}

	/** Set through WComponentWrapper.setWTextFieldPassword (property "password"). */
	public boolean checkPassword() {
		return has("password");
	}

	public boolean isPassword() {
		return bool(get("password"), false);
	}

	public boolean checkPattern() {
		return has("pattern");
	}

	/** Validation pattern (a regular expression); null when unset. */
	public String getPattern() {
		return (String) get("pattern");
	}

	public void setPattern(String value) {
		change("pattern", value);
	}
}
