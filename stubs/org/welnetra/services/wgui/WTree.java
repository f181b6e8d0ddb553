/*
 * Stand-in for the component framework's tree: a list (1 ul, 2 ol, 3 dl) of nodes, each a
 * component with an optional sub-tree. Rendered by LWTreeTag, which has no channel updates.
 */
package org.welnetra.services.wgui;

import java.util.Vector;

public class WTree extends WComponent {

	private final Vector<WTreeNode> nodes = new Vector<>();

	public WTree(int componentId, String instanceId) {
		super(componentId, instanceId);
	}

	public void addNode(WTreeNode node) {
		nodes.add(node);
	}

	public Vector getWTreeNodes() {
		return nodes;
	}

	public int getType() {
		return number(get("type"), 1);
	}

	public void setType(int type) {
		store("type", Integer.valueOf(type));
	}

	public String getSelectedCssClass() {
		return (String) get("selectedCssClass");
	}

	public void setSelectedCssClass(String value) {
		store("selectedCssClass", value);
	}

	/** The session's value, else the component-wide one; a tree is expanded unless set otherwise. */
	public boolean isExpanded(String sessionId) {
		Object value = get("expanded", sessionId);
		return bool(value != null ? value : get("expanded"), true);
	}

	public void setExpanded(boolean value) {
		store("expanded", Boolean.valueOf(value));
	}

	/** The session's value, else the component-wide one; not selected unless set. */
	public boolean isSelected(String sessionId) {
		Object value = get("selected", sessionId);
		return bool(value != null ? value : get("selected"), false);
	}
}
