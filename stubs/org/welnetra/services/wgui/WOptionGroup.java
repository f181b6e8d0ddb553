/*
 * Stand-in for the component framework's option group: a labelled, ordered list of options and
 * nested groups inside a combo box or list; rendered by WOptionGroupTag.
 */
package org.welnetra.services.wgui;

import java.util.Locale;

public class WOptionGroup extends WInput {

	/** The combo box, list or group this group was added to (set by OptionList). */
	WInput parent;
	/** Change bit that WOptionGroupTag.writeToChannel tests for added/removed options. */
	private static final long OPTIONS_CHANGED = 0x1000000L;

	final OptionList options = new OptionList();

	public WOptionGroup(int componentId, String instanceId) {
		super(componentId, instanceId);
		// WOptionGroupTag.writeToChannel: 0x800000 label
		changeBit("label", 0x800000L);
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

	/** Children in order (WOption / WOptionGroup); null when none. */
	public WInput[] getOptions() {
		return options.getOptions();
	}

	/** Children added since the last render; null when none. */
	public WInput[] getAddedOptions() {
		return options.getAdded();
	}

	/** Children removed since the last render; null when none. */
	public WInput[] getRemovedOptions() {
		return options.getRemoved();
	}

	/** Appends an option or nested group. */
	public void addOption(WInput option) {
		if (options.add(this, option)) {
			markChanged(OPTIONS_CHANGED);
		}
	}

	public void removeOption(WInput option) {
		if (options.remove(this, option)) {
			markChanged(OPTIONS_CHANGED);
		}
	}

	@Override
	protected void resetChanges(String sessionId) {
		super.resetChanges(sessionId);
		options.clearChanges();
	}

	@Override
	protected void resetChanges() {
		super.resetChanges();
		options.clearChanges();
	}
}
