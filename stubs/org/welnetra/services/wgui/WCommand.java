/*
 * Stand-in for the component framework's command: a label with a pressed state, a reference to
 * navigate to and the frames that receive the navigation and the command event.
 */
package org.welnetra.services.wgui;

import java.util.Locale;

public class WCommand extends WLabel {

	public WCommand(int componentId, String instanceId) {
		super(componentId, instanceId);
		// WCommandTag.writeToChannel; reference/target/cmdTarget bits are those of WButton and WLink
		changeBit("pressedImageSource", 0x40000000L);
		changeBit("pressedCssClass", 0x80000000L);
	}

	public String getCmdTarget() {
		return (String) get("cmdTarget");
	}

	public String getCmdTarget(String sessionId) {
		return (String) get("cmdTarget", sessionId);
	}

	public void setCmdTarget(String value) {
		change("cmdTarget", value);
	}

	public String getPressedCssClass() {
		return (String) get("pressedCssClass");
	}

	public String getPressedCssClass(String sessionId) {
		return (String) get("pressedCssClass", sessionId);
	}

	public void setPressedCssClass(String value) {
		change("pressedCssClass", value);
	}

	public String getPressedImageSource(Locale[] locales) {
		return localize(get("pressedImageSource"), locales);
	}

	public String getPressedImageSource(String sessionId, Locale[] locales) {
		return localize(get("pressedImageSource", sessionId), locales);
	}

	public void setPressedImageSource(String value) {
		change("pressedImageSource", value);
	}

	public String getReference() {
		return (String) get("reference");
	}

	public String getReference(String sessionId) {
		return (String) get("reference", sessionId);
	}

	public void setReference(String value) {
		change("reference", value);
	}

	public String getTarget() {
		return (String) get("target");
	}

	public String getTarget(String sessionId) {
		return (String) get("target", sessionId);
	}

	public void setTarget(String value) {
		change("target", value);
	}
}
