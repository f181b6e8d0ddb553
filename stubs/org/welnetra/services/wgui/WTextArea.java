/*
 * Stand-in for the component framework's multi-line text input: rows, columns, wrap type and an
 * optional validation pattern; rendered by WTextAreaTag.
 */
package org.welnetra.services.wgui;

public class WTextArea extends WInput {

	public WTextArea(int componentId, String instanceId) {
		super(componentId, instanceId);
		// WTextAreaTag.writeToChannel
		changeBit("readonly", 0x40000L);
		changeBit("wrapType", 0x800000L);
		changeBit("rows", 0x1000000L);
		changeBit("columns", 0x2000000L);
		changeBit("onselect", 0x4000000L);
		changeBit("pattern", 0x8000000L);
	}

	public boolean checkColumns() {
		return has("columns");
	}

	public boolean checkColumns(String sessionId) {
		return has("columns", sessionId);
	}

	/** Columns; 0 (no cols attribute) when unset. */
	public int getColumns() {
		return number(get("columns"), 0);
	}

	public int getColumns(String sessionId) {
		return number(get("columns", sessionId), 0);
	}

	public void setColumns(int value) {
		change("columns", Integer.valueOf(value));
	}

	public boolean checkRows() {
		return has("rows");
	}

	public boolean checkRows(String sessionId) {
		return has("rows", sessionId);
	}

	/** Rows; 0 (no rows attribute) when unset. */
	public int getRows() {
		return number(get("rows"), 0);
	}

	public int getRows(String sessionId) {
		return number(get("rows", sessionId), 0);
	}

	public void setRows(int value) {
		change("rows", Integer.valueOf(value));
	}

	public boolean checkWrapType() {
		return has("wrapType");
	}

	public boolean checkWrapType(String sessionId) {
		return has("wrapType", sessionId);
	}

	/** Wrap type: 1 off, 2 soft, 3 hard; 0 (no wrap attribute) when unset. */
	public int getWrapType() {
		return number(get("wrapType"), 0);
	}

	public int getWrapType(String sessionId) {
		return number(get("wrapType", sessionId), 0);
	}

	public void setWrapType(int value) {
		change("wrapType", Integer.valueOf(value));
	}

	public String getOnselect() {
		return (String) get("onselect");
	}

	public String getOnselect(String sessionId) {
		return (String) get("onselect", sessionId);
	}

	public void setOnselect(String value) {
		change("onselect", value);
	}

	public boolean checkPattern() {
		return has("pattern");
	}

	/** Validation pattern (a regular expression); null when unset. */
	public String getPattern() {
		return (String) get("pattern");
	}

	public void setPattern(String value) {
		change("pattern", value);
	}
}
