/*
 * Stand-in for the component framework's container layout: a grid of cells with column widths,
 * row heights, the table and visible sizes and the overflow mode. It tells its container of changes.
 */
package org.welnetra.services.wgui;

public class ContainerModel {

	private final int rows;
	private final int columns;
	private final WComponent[][] cells;
	private final Measure[] columnWidths;
	private final Measure[] rowHeights;
	private Dimension dimension;
	private Dimension visibleDimension;
	private String overflow;
	/** The container this model belongs to (set by WContainer.setModel), null before. */
	private WContainer container;

	/** A grid with every column width, row height and size "auto" and all cells empty. */
	public ContainerModel(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
		cells = new WComponent[rows][columns];
		columnWidths = new Measure[columns];
		rowHeights = new Measure[rows];
		for (int c = 0; c < columns; c++) {
			columnWidths[c] = new Measure(0, 0);
		}
		for (int r = 0; r < rows; r++) {
			rowHeights[r] = new Measure(0, 0);
		}
		dimension = new Dimension(new Measure(0, 0), new Measure(0, 0));
		visibleDimension = new Dimension(new Measure(0, 0), new Measure(0, 0));
	}

	public int getRows() {
		return rows;
	}

	public int getColumns() {
		return columns;
	}

	public synchronized WComponent getComponent(int row, int column) {
		return cells[row][column];
	}

	/** Puts a component in a cell (null empties it); the container records the added/removed cell. */
	public void setComponent(int row, int column, WComponent component) {
		WComponent old;
		WContainer owner;
		synchronized (this) {
			old = cells[row][column];
			cells[row][column] = component;
			owner = container;
		}
		if (owner != null && old != component) {
			owner.cellChanged(row, column, component);
		}
	}

	public synchronized Measure getColumnWidth(int column) {
		return columnWidths[column];
	}

	public void setColumnWidth(int column, Measure width) {
		synchronized (this) {
			columnWidths[column] = width;
		}
		layoutChanged();
	}

	public synchronized Measure getRowHeight(int row) {
		return rowHeights[row];
	}

	public void setRowHeight(int row, Measure height) {
		synchronized (this) {
			rowHeights[row] = height;
		}
		layoutChanged();
	}

	/** Size of the whole (scrollable) cell table. */
	public synchronized Dimension getDimension() {
		return dimension;
	}

	public void setDimension(Dimension dimension) {
		synchronized (this) {
			this.dimension = dimension;
		}
		layoutChanged();
	}

	/** Size of the visible viewport. */
	public synchronized Dimension getVisibleDimension() {
		return visibleDimension;
	}

	public void setVisibleDimension(Dimension visibleDimension) {
		synchronized (this) {
			this.visibleDimension = visibleDimension;
		}
		layoutChanged();
	}

	/** CSS overflow mode ("auto", "hidden", ... or "custom"); null when unset. */
	public synchronized String getOverflow() {
		return overflow;
	}

	public void setOverflow(String overflow) {
		synchronized (this) {
			this.overflow = overflow;
		}
		layoutChanged();
	}

	/** Called by WContainer.setModel: a model belongs to one container. */
	synchronized void attach(WContainer owner) {
		if (container != null && container != owner) {
			throw new IllegalStateException("The model already belongs to another container");
		}
		container = owner;
	}

	/** A layout change re-renders the container's whole content. */
	private void layoutChanged() {
		WContainer owner;
		synchronized (this) {
			owner = container;
		}
		if (owner != null) {
			owner.contentChanged();
		}
	}
}
