/*
 * Stand-in for the component framework's lightweight (anchor) button: a button with a selected
 * (toggle) state and its own images and CSS class; rendered by LWButtonTag.
 */
package org.welnetra.services.wgui.lw;

import java.util.Locale;

import org.welnetra.services.wgui.WButton;

public class LWButton extends WButton {

	public LWButton(int componentId, String instanceId) {
		super(componentId, instanceId);
		// LWButtonTag.writeToChannel
		changeBit("selected", 0x800000000L);
		changeBit("selectedImageSource", 0x1000000000L);
		changeBit("selectedCssClass", 0x2000000000L);
		changeBit("selectedDisabledImageSource", 0x4000000000L);
		changeBit("selectedRolloverImageSource", 0x8000000000L);
		changeBit("selectedPressedImageSource", 0x10000000000L);
	}

	public boolean isAutoUpdate() {
		return bool(get("autoUpdate"), false);
	}

	/** Makes the client report state changes (listener="true") even without change listeners. */
	public void setAutoUpdate(boolean value) {
		store("autoUpdate", Boolean.valueOf(value));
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

	public void setSelected(boolean value) {
		change("selected", Boolean.valueOf(value));
	}

	public String getSelectedCssClass() {
		return (String) get("selectedCssClass");
	}

	public String getSelectedCssClass(String sessionId) {
		return (String) get("selectedCssClass", sessionId);
	}

	public void setSelectedCssClass(String value) {
		change("selectedCssClass", value);
	}

	public String getSelectedDisabledImageSource(Locale[] locales) {
		return localize(get("selectedDisabledImageSource"), locales);
	}

	public String getSelectedDisabledImageSource(String sessionId, Locale[] locales) {
		return localize(get("selectedDisabledImageSource", sessionId), locales);
	}

	public void setSelectedDisabledImageSource(String value) {
		change("selectedDisabledImageSource", value);
	}

	public String getSelectedImageSource(Locale[] locales) {
		return localize(get("selectedImageSource"), locales);
	}

	public String getSelectedImageSource(String sessionId, Locale[] locales) {
		return localize(get("selectedImageSource", sessionId), locales);
	}

	public void setSelectedImageSource(String value) {
		change("selectedImageSource", value);
	}

	public String getSelectedPressedImageSource(Locale[] locales) {
		return localize(get("selectedPressedImageSource"), locales);
	}

	public String getSelectedPressedImageSource(String sessionId, Locale[] locales) {
		return localize(get("selectedPressedImageSource", sessionId), locales);
	}

	public void setSelectedPressedImageSource(String value) {
		change("selectedPressedImageSource", value);
	}

	public String getSelectedRolloverImageSource(Locale[] locales) {
		return localize(get("selectedRolloverImageSource"), locales);
	}

	public String getSelectedRolloverImageSource(String sessionId, Locale[] locales) {
		return localize(get("selectedRolloverImageSource", sessionId), locales);
	}

	public void setSelectedRolloverImageSource(String value) {
		change("selectedRolloverImageSource", value);
	}
}
