/*
 * Stand-in for the component framework's visual, localizable component: tooltip, accelerator key,
 * focus and the resource bundles its texts are looked up in.
 */
package org.welnetra.services.wgui;

import java.util.Locale;

public class WResource extends WComponent {

	private WComponent parent;

	public WResource(int componentId, String instanceId) {
		super(componentId, instanceId);
		changeBit("tooltip", 0x800L);
		changeBit("acceleratorKey", 0x1000L);
		changeBit("onfocus", 0x2000L);
		changeBit("onblur", 0x4000L);
		changeBit("focused", 0x8000L);
	}

	public WComponent getParent() {
		return parent;
	}

	/** Sets the enclosing component (an LW form for its buttons). */
	public void setParent(WComponent parent) {
		this.parent = parent;
	}

	public String getAcceleratorKey() {
		return (String) get("acceleratorKey");
	}

	public String getAcceleratorKey(String sessionId) {
		return (String) get("acceleratorKey", sessionId);
	}

	public String getAcceleratorKey(Locale[] locales) {
		return localize(get("acceleratorKey"), locales);
	}

	public String getAcceleratorKey(String sessionId, Locale[] locales) {
		return localize(get("acceleratorKey", sessionId), locales);
	}

	public void setAcceleratorKey(String value) {
		change("acceleratorKey", value);
	}

	public Object[] getArgs() {
		return (Object[]) get("args");
	}

	public Object[] getArgs(String sessionId) {
		return (Object[]) get("args", sessionId);
	}

	public void setArgs(Object[] args) {
		store("args", args);
	}

	public boolean checkFocused(String sessionId) {
		return has("focused", sessionId);
	}

	public boolean isFocused() {
		return bool(get("focused"), false);
	}

	public boolean isFocused(String sessionId) {
		return bool(get("focused", sessionId), false);
	}

	public String getOnblur() {
		return (String) get("onblur");
	}

	public String getOnblur(String sessionId) {
		return (String) get("onblur", sessionId);
	}

	public void setOnblur(String value) {
		change("onblur", value);
	}

	public String getOnfocus() {
		return (String) get("onfocus");
	}

	public String getOnfocus(String sessionId) {
		return (String) get("onfocus", sessionId);
	}

	public void setOnfocus(String value) {
		change("onfocus", value);
	}

	public String[] getResourceTypes() {
		return (String[]) get("resourceTypes");
	}

	public void setResourceTypes(String[] types) {
		store("resourceTypes", types);
	}

	public String getTooltip(Locale[] locales) {
		return localize(get("tooltip"), locales);
	}

	public String getTooltip(String sessionId, Locale[] locales) {
		return localize(get("tooltip", sessionId), locales);
	}

	public void setTooltip(String value) {
		change("tooltip", value);
	}
}
