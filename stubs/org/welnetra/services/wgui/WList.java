/*
 * Stand-in for the component framework's list box: a combo box with a visible row count and
 * optional multiple selection; rendered by WListTag.
 */
package org.welnetra.services.wgui;

public class WList extends WComboBox {

	public WList(int componentId, String instanceId) {
		super(componentId, instanceId);
		// WListTag.writeToChannel
		changeBit("size", 0x2000000L);
		changeBit("multipleSelection", 0x4000000L);
	}

	public boolean checkMultipleSelection() {
		return has("multipleSelection");
	}

	public boolean checkMultipleSelection(String sessionId) {
		return has("multipleSelection", sessionId);
	}

	public boolean hasMultipleSelection() {
		return bool(get("multipleSelection"), false);
	}

	public boolean hasMultipleSelection(String sessionId) {
		return bool(get("multipleSelection", sessionId), false);
	}

	public void setMultipleSelection(boolean value) {
		change("multipleSelection", Boolean.valueOf(value));
	}

	public boolean checkSize() {
		return has("size");
	}

	public boolean checkSize(String sessionId) {
		return has("size", sessionId);
	}

	/** Visible rows; -1 (no size attribute) when unset. */
	public int getSize() {
		return number(get("size"), -1);
	}

	public int getSize(String sessionId) {
		return number(get("size", sessionId), -1);
	}

	public void setSize(int value) {
		change("size", Integer.valueOf(value));
	}
}
