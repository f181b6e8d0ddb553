/*
 * Stand-in for the maker's growable character buffer.
 */
package com.zalnoren.util.string;

public class CharBuffer {

	private final StringBuilder chars;

	public CharBuffer(int capacity) {
		chars = new StringBuilder(capacity);
	}

	public CharBuffer append(String text) {
		chars.append(text);
		return this;
	}

	public String toString() {
		return chars.toString();
	}
}
