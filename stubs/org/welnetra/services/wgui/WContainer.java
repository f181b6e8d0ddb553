/*
 * Stand-in for the component framework's container: a component laid out by a ContainerModel
 * grid, which records the cells added or removed since the last render, and a cell to scroll to.
 */
package org.welnetra.services.wgui;

import java.util.ArrayList;
import java.util.List;

public class WContainer extends WComponent {

	/** Change bits LWContainerTag.writeToChannel tests. */
	static final long CONTENT = 0x800L;
	static final long ADDED = 0x1000L;
	static final long REMOVED = 0x2000L;

	private final List<Position> added = new ArrayList<>();
	private final List<Position> removed = new ArrayList<>();

	public WContainer(int componentId, String instanceId) {
		super(componentId, instanceId);
		changeBit("scrollCell", 0x20000L);
	}

	/** The layout model; null until setModel. */
	public ContainerModel getModel() {
		return (ContainerModel) get("model");
	}

	/** Lays the container out with the model and marks the whole content changed. */
	public void setModel(ContainerModel model) {
		model.attach(this);
		store("model", model);
		contentChanged();
	}

	/** {row, column} of the cell to scroll to; null when unset. */
	public int[] getScrollCell() {
		return (int[]) get("scrollCell");
	}

	public int[] getScrollCell(String sessionId) {
		return (int[]) get("scrollCell", sessionId);
	}

	public void setScrollCell(int[] cell) {
		change("scrollCell", cell == null ? null : new int[] {cell[0], cell[1]});
	}

	/** Called by the model when a cell's component changes. */
	void cellChanged(int row, int column, WComponent newComponent) {
		synchronized (added) {
			if (newComponent == null) {
				// An added cell emptied again has nothing to render any more.
				remove(added, row, column);
				addOnce(removed, row, column);
				markChanged(REMOVED);
			} else {
				addOnce(added, row, column);
				markChanged(ADDED);
			}
		}
	}

	/** Called by setModel and by the model on a layout change. */
	void contentChanged() {
		markChanged(CONTENT);
	}

	Position[] getAddedPositions() {
		synchronized (added) {
			return added.toArray(new Position[added.size()]);
		}
	}

	Position[] getRemovedPositions() {
		synchronized (added) {
			return removed.toArray(new Position[removed.size()]);
		}
	}

	/** Also forgets the cells added and removed since the last render. */
	protected void resetChanges(String sessionId) {
		super.resetChanges(sessionId);
		clearCells();
	}

	protected void resetChanges() {
		super.resetChanges();
		clearCells();
	}

	private void clearCells() {
		synchronized (added) {
			added.clear();
			removed.clear();
		}
	}

	private static void addOnce(List<Position> list, int row, int column) {
		if (indexOf(list, row, column) < 0) {
			list.add(new Position(row, column));
		}
	}

	private static void remove(List<Position> list, int row, int column) {
		int i = indexOf(list, row, column);
		if (i >= 0) {
			list.remove(i);
		}
	}

	private static int indexOf(List<Position> list, int row, int column) {
		for (int i = 0; i < list.size(); i++) {
			Position p = list.get(i);
			if (p.x == row && p.y == column) {
				return i;
			}
		}
		return -1;
	}
}
