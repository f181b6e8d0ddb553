/*
 * Stand-in for the component framework's position: a dialog's x/y in pixels, or the
 * (row, column) of a container cell.
 */
package org.welnetra.services.wgui;

public class Position {

	public int x;
	public int y;

	public Position(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
