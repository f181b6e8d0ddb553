/*
 * Stand-in for the component framework's combo box: an ordered list of options and option groups;
 * rendered by WComboBoxTag.
 */
package org.welnetra.services.wgui;

public class WComboBox extends WInput {

	/** Change bit that WComboBoxTag.writeToChannel tests for added/removed options. */
	private static final long OPTIONS_CHANGED = 0x800000L;

	final OptionList options = new OptionList();

	public WComboBox(int componentId, String instanceId) {
		super(componentId, instanceId);
	}

	/** Options and groups in order; null when none. */
	public WInput[] getOptions() {
		return options.getOptions();
	}

	/** Options and groups added since the last render; null when none. */
	public WInput[] getAddedOptions() {
		return options.getAdded();
	}

	/** Options and groups removed since the last render; null when none. */
	public WInput[] getRemovedOptions() {
		return options.getRemoved();
	}

	/** Appends a WOption or WOptionGroup. */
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
