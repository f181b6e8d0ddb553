/*
 * Stand-in for the component framework's tree node: the component shown in the node and the
 * sub-tree nested under it (null for a leaf).
 */
package org.welnetra.services.wgui;

public class WTreeNode {

	private final WComponent component;
	private final WTree subtree;

	public WTreeNode(WComponent component, WTree subtree) {
		this.component = component;
		this.subtree = subtree;
	}

	public WComponent getWComponent() {
		return component;
	}

	public WTree getWTree() {
		return subtree;
	}
}
