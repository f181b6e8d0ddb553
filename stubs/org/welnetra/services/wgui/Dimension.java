/*
 * Stand-in for the component framework's width and height pair (not java.awt.Dimension).
 */
package org.welnetra.services.wgui;

public class Dimension {

	public Measure width;
	public Measure height;

	public Dimension(Measure width, Measure height) {
		this.width = width;
		this.height = height;
	}
}
