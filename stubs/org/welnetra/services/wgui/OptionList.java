/*
 * Ordered children (WOption / WOptionGroup) of a combo box or option group, with the children added
 * and removed since the last render; shared by WComboBox and WOptionGroup.
 */
package org.welnetra.services.wgui;

import java.util.ArrayList;
import java.util.List;

final class OptionList {

	private final List<WInput> options = new ArrayList<>();
	private final List<WInput> added = new ArrayList<>();
	private final List<WInput> removed = new ArrayList<>();

	/** Appends an option and links it to its parent; false if it is null or already a child. */
	boolean add(WInput parent, WInput option) {
		if (option == null || option == parent || options.contains(option)) {
			return false;
		}
		options.add(option);
		// re-adding an option whose removal was not yet sent just cancels the removal
		if (!removed.remove(option)) {
			added.add(option);
		}
		setParent(option, parent);
		return true;
	}

	/** Removes an option and unlinks it; false if it is not a child. */
	boolean remove(WInput parent, WInput option) {
		if (!options.remove(option)) {
			return false;
		}
		// removing an option whose addition was not yet sent just cancels the addition
		if (!added.remove(option)) {
			removed.add(option);
		}
		if (parentOf(option) == parent) {
			setParent(option, null);
		}
		return true;
	}

	WInput[] getOptions() {
		return array(options);
	}

	WInput[] getAdded() {
		return array(added);
	}

	WInput[] getRemoved() {
		return array(removed);
	}

	void clearChanges() {
		added.clear();
		removed.clear();
	}

	int indexOf(WInput option) {
		return options.indexOf(option);
	}

	private static WInput[] array(List<WInput> list) {
		return list.isEmpty() ? null : list.toArray(new WInput[list.size()]);
	}

	// ---- parent links, kept on the options themselves ----

	static WInput parentOf(WInput option) {
		if (option instanceof WOption) {
			return ((WOption) option).parent;
		}
		if (option instanceof WOptionGroup) {
			return ((WOptionGroup) option).parent;
		}
		return null;
	}

	private static void setParent(WInput option, WInput parent) {
		if (option instanceof WOption) {
			((WOption) option).parent = parent;
		} else if (option instanceof WOptionGroup) {
			((WOptionGroup) option).parent = parent;
		}
	}

	/** Index of an option inside its parent, -1 when it has none. */
	static int position(WInput option) {
		WInput parent = parentOf(option);
		if (parent instanceof WComboBox) {
			return ((WComboBox) parent).options.indexOf(option);
		}
		if (parent instanceof WOptionGroup) {
			return ((WOptionGroup) parent).options.indexOf(option);
		}
		return -1;
	}

	/**
	 * The select an option belongs to: up through its groups to the combo box or list; the
	 * outermost group when the groups are not (yet) in a select; null when it has no parent.
	 */
	static WInput selectOf(WInput option) {
		WInput owner = parentOf(option);
		while (owner instanceof WOptionGroup && ((WOptionGroup) owner).parent != null) {
			owner = ((WOptionGroup) owner).parent;
		}
		return owner;
	}
}
