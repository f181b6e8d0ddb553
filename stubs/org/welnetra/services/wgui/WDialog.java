/*
 * Stand-in for the component framework's dialog: a container shown as a floating div, with size,
 * position, auto-centering, modality and an opened (popped-up) state.
 */
package org.welnetra.services.wgui;

public class WDialog extends WContainer {

	public WDialog(int componentId, String instanceId) {
		super(componentId, instanceId);
		// LWDialogTag.writeToChannel: 0x800 size (position is written on every update), 0x2000 opened.
		changeBit("size", 0x800L);
		changeBit("position", 0x800L);
		changeBit("opened", 0x2000L);
	}

	public boolean checkAutoCenter() {
		return has("autoCenter");
	}

	public boolean hasAutoCenter() {
		return bool(get("autoCenter"), false);
	}

	/** No change bit: LWDialogTag sends the centering on every update when no position is set. */
	public void setAutoCenter(boolean value) {
		store("autoCenter", Boolean.valueOf(value));
	}

	public boolean checkModal() {
		return has("modal");
	}

	public boolean isModal() {
		return bool(get("modal"), false);
	}

	/** No change bit: modality is only rendered with the page. */
	public void setModal(boolean value) {
		store("modal", Boolean.valueOf(value));
	}

	public boolean checkOpened(String sessionId) {
		return has("opened", sessionId);
	}

	public boolean isOpened() {
		return bool(get("opened"), false);
	}

	public boolean isOpened(String sessionId) {
		return bool(get("opened", sessionId), false);
	}

	public void setOpened(boolean value) {
		change("opened", Boolean.valueOf(value));
	}

	/** Position in pixels; null = not positioned. */
	public Position getPosition() {
		return (Position) get("position");
	}

	public Position getPosition(String sessionId) {
		return (Position) get("position", sessionId);
	}

	public void setPosition(Position value) {
		change("position", value);
	}

	public Dimension getSize() {
		return (Dimension) get("size");
	}

	public Dimension getSize(String sessionId) {
		return (Dimension) get("size", sessionId);
	}

	public void setSize(Dimension value) {
		change("size", value);
	}
}
