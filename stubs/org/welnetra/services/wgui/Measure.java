/*
 * Stand-in for the component framework's size value: a number and its unit
 * (0 auto, the value ignored; 1 pixels; any other unit percent).
 */
package org.welnetra.services.wgui;

public class Measure {

	public int value;
	public int unit;

	public Measure(int value, int unit) {
		this.value = value;
		this.unit = unit;
	}

	/**
	 * The text LWDialogTag's width/height attributes take and give back through String.valueOf:
	 * "120" for pixels, "50%" for percent, "auto" for unit 0.
	 */
	public String toString() {
		switch (unit) {
			case 0:
				return "auto";
			case 1:
				return String.valueOf(value);
			default:
				return value + "%";
		}
	}
}
