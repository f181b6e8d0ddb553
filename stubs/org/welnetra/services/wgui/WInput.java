/*
 * Stand-in for the component framework's form input: name, value, key and change scripts, readonly
 * flag and the flags that make the client report changes (event 300) and text selections (350).
 */
package org.welnetra.services.wgui;

import java.util.Locale;

import org.welnetra.services.wgui.validator.ValidationException;

public class WInput extends WResource {

	public WInput(int componentId, String instanceId) {
		super(componentId, instanceId);
		// bits tested by WInputTag.writeToChannel (readonly is registered by the types whose tag tests it)
		changeBit("value", 0x20000L);
		changeBit("onkeypress", 0x80000L);
		changeBit("onkeydown", 0x100000L);
		changeBit("onkeyup", 0x200000L);
		changeBit("onchange", 0x400000L);
	}

	public String getAutocomplete() {
		return (String) get("autocomplete");
	}

	public void setAutocomplete(String value) {
		store("autocomplete", value);
	}

	public boolean isAutoUpdate() {
		return bool(get("autoUpdate"), false);
	}

	/** Makes the client submit every value change (event 300), even without change listeners. */
	public void setAutoUpdate(boolean value) {
		store("autoUpdate", Boolean.valueOf(value));
	}

	public boolean hasOnChangeEvent() {
		return bool(get("onChangeEvent"), false);
	}

	/** Makes the client report value changes (event 300). */
	public void setOnChangeEvent(boolean value) {
		store("onChangeEvent", Boolean.valueOf(value));
	}

	public boolean hasOnSelectionChangedEvent() {
		return bool(get("onSelectionChangedEvent"), false);
	}

	/** Makes the client report text selections (event 350). */
	public void setOnSelectionChangedEvent(boolean value) {
		store("onSelectionChangedEvent", Boolean.valueOf(value));
	}

	public String getName() {
		return (String) get("name");
	}

	public void _setName(String value) {
		store("name", value);
	}

	public String getOnchange() {
		return (String) get("onchange");
	}

	public String getOnchange(String sessionId) {
		return (String) get("onchange", sessionId);
	}

	public void setOnchange(String value) {
		change("onchange", value);
	}

	public String getOnkeydown() {
		return (String) get("onkeydown");
	}

	public String getOnkeydown(String sessionId) {
		return (String) get("onkeydown", sessionId);
	}

	public void setOnkeydown(String value) {
		change("onkeydown", value);
	}

	public String getOnkeypress() {
		return (String) get("onkeypress");
	}

	public String getOnkeypress(String sessionId) {
		return (String) get("onkeypress", sessionId);
	}

	public void setOnkeypress(String value) {
		change("onkeypress", value);
	}

	public String getOnkeyup() {
		return (String) get("onkeyup");
	}

	public String getOnkeyup(String sessionId) {
		return (String) get("onkeyup", sessionId);
	}

	public void setOnkeyup(String value) {
		change("onkeyup", value);
	}

	public boolean checkReadonly() {
		return has("readonly");
	}

	public boolean checkReadonly(String sessionId) {
		return has("readonly", sessionId);
	}

	public boolean isReadonly() {
		return bool(get("readonly"), false);
	}

	public boolean isReadonly(String sessionId) {
		return bool(get("readonly", sessionId), false);
	}

	public void setReadonly(boolean value) {
		change("readonly", Boolean.valueOf(value));
	}

	public Object getValue(Locale[] locales) {
		return localize(get("value"), locales);
	}

	public Object getValue(String sessionId, Locale[] locales) {
		return localize(get("value", sessionId), locales);
	}

	/** Stores the value; a value that does not match the validation pattern (text inputs) is rejected. */
	public void setValue(String value) throws ValidationException {
		String pattern = (String) get("pattern");
		if (pattern != null && value != null && !value.matches(pattern)) {
			throw new ValidationException("Value \"" + value + "\" does not match the pattern " + pattern);
		}
		change("value", value);
	}
}
