/*
 * Stand-in for the component framework's helpers that reach into a component: its listener
 * filters, the pages it is shown on, its pending changes and a container's changed cells.
 */
package org.welnetra.services.wgui;

import java.util.ArrayList;
import java.util.List;

public class WComponentWrapper {

	/** {event id, filter bit} rows, one table per filter. */
	private static final int[][] MOUSE = {{501, 1}, {502, 2}, {503, 4}, {504, 8}, {506, 0x10}, {507, 0x20}, {505, 0x40}};
	private static final int[][] FOCUS = {{201, 1}, {202, 2}};
	private static final int[][] KEY = {{401, 1}, {402, 2}, {403, 4}};
	private static final int[][] FORM_ACTION = {{104, 1}, {103, 2}};
	/** Window opened / closed: the stand-in's own event ids (the tags name none). */
	private static final int[][] WINDOW = {{601, 1}, {602, 2}};

	private WComponentWrapper() {
	}

	// ---- listener filters ----

	public static int getMouseListenersFilter(WComponent cmp) {
		return filter(cmp, MOUSE);
	}

	public static int getFocusListenersFilter(WComponent cmp) {
		return filter(cmp, FOCUS);
	}

	public static int getKeyListenersFilter(WComponent cmp) {
		return filter(cmp, KEY);
	}

	public static int getFormActionListenersFilter(WComponent cmp) {
		return filter(cmp, FORM_ACTION);
	}

	public static int getWindowListenersFilter(WComponent cmp) {
		return filter(cmp, WINDOW);
	}

	public static boolean hasActionListeners(WComponent cmp) {
		return hasListeners(cmp, 101);
	}

	public static boolean hasChangeListeners(WComponent cmp) {
		return hasListeners(cmp, 300);
	}

	public static boolean hasSelectionChangedListeners(WComponent cmp) {
		return hasListeners(cmp, 350);
	}

	/** The bits of the table rows whose event has at least one listener. */
	private static int filter(WComponent cmp, int[][] table) {
		int bits = 0;
		for (int[] row : table) {
			if (hasListeners(cmp, row[0])) {
				bits |= row[1];
			}
		}
		return bits;
	}

	/** A tag without a component (null) has no listeners. */
	private static boolean hasListeners(WComponent cmp, int eventId) {
		if (cmp == null) {
			return false;
		}
		synchronized (cmp.listeners) {
			List<?> list = cmp.listeners.get(Integer.valueOf(eventId));
			return list != null && !list.isEmpty();
		}
	}

	// ---- pages the component is shown on ----

	/** Records that the component is shown on the page alias, written by that channel writer type. */
	public static void setPageAlias(WComponent cmp, String alias, int writerType) {
		synchronized (cmp.pageAliases) {
			cmp.pageAliases.put(alias, Integer.valueOf(writerType));
		}
	}

	/** The child is shown on every page the container is shown on, written by writerType. */
	public static void addChannelMappings(WComponent container, WComponent child, int writerType) {
		List<String> aliases;
		synchronized (container.pageAliases) {
			aliases = new ArrayList<>(container.pageAliases.keySet());
		}
		synchronized (child.pageAliases) {
			for (String alias : aliases) {
				child.pageAliases.put(alias, Integer.valueOf(writerType));
			}
		}
	}

	// ---- pending changes ----

	/** Clears the session's pending changes (and, for a container, its added/removed cells). */
	public static void resetComponent(WComponent cmp, String sessionId) {
		cmp.resetChanges(sessionId);
	}

	/**
	 * Clears the component-wide change mask. The tags pass 1L after a full render; the stand-in
	 * does not use the value and clears the whole mask.
	 */
	public static void resetChangeMask(WComponent cmp, long mask) {
		cmp.resetChanges();
	}

	// ---- container cells ----

	public static Position[] getAddedComponentsPositions(WContainer container) {
		return container.getAddedPositions();
	}

	public static Position[] getRemovedComponentsPositions(WContainer container) {
		return container.getRemovedPositions();
	}

	// ---- text field ----

	public static void setWTextFieldPassword(WTextField field, boolean password) {
		field.store("password", Boolean.valueOf(password));
	}
}
