/*
 * Stand-in for the component framework's label: a text and an image with its disabled and rollover
 * states, their layout and application markup; rendered by WLabelTag.
 */
package org.welnetra.services.wgui;

import java.util.Locale;

public class WLabel extends WResource {

	public WLabel(int componentId, String instanceId) {
		super(componentId, instanceId);
		// WLabelTag.writeToChannel
		changeBit("imageSource", 0x10000L);
		changeBit("disabledImageSource", 0x20000L);
		changeBit("disabledCssClass", 0x40000L);
		changeBit("rolloverImageSource", 0x80000L);
		changeBit("rolloverCssClass", 0x100000L);
		changeBit("imageWidth", 0x200000L);
		changeBit("imageHeight", 0x400000L);
		changeBit("text", 0x800000L);
		changeBit("textAlignment", 0x1000000L);
		changeBit("distance", 0x2000000L);
		changeBit("alt", 0x4000000L);
	}

	private static Integer parse(String value) {
		return value == null ? null : Integer.valueOf(value.trim());
	}

	public String getAlt(Locale[] locales) {
		return localize(get("alt"), locales);
	}

	public String getAlt(String sessionId, Locale[] locales) {
		return localize(get("alt", sessionId), locales);
	}

	public void setAlt(String value) {
		change("alt", value);
	}

	/** Application markup printed verbatim before the closing tag; null when none. */
	public String getCode() {
		return (String) get("code");
	}

	public void setCode(String value) {
		store("code", value);
	}

	public String getDisabledCssClass() {
		return (String) get("disabledCssClass");
	}

	public String getDisabledCssClass(String sessionId) {
		return (String) get("disabledCssClass", sessionId);
	}

	public void setDisabledCssClass(String value) {
		change("disabledCssClass", value);
	}

	public String getDisabledImageSource(Locale[] locales) {
		return localize(get("disabledImageSource"), locales);
	}

	public String getDisabledImageSource(String sessionId, Locale[] locales) {
		return localize(get("disabledImageSource", sessionId), locales);
	}

	public void setDisabledImageSource(String value) {
		change("disabledImageSource", value);
	}

	public boolean checkDistance() {
		return has("distance");
	}

	public boolean checkDistance(String sessionId) {
		return has("distance", sessionId);
	}

	/** Distance in px between text and image; 0 when unset. */
	public int getDistance() {
		return number(get("distance"), 0);
	}

	public int getDistance(String sessionId) {
		return number(get("distance", sessionId), 0);
	}

	public void setDistance(String value) {
		change("distance", parse(value));
	}

	public boolean checkImageHeight() {
		return has("imageHeight");
	}

	public boolean checkImageHeight(String sessionId) {
		return has("imageHeight", sessionId);
	}

	/** Image height in px; -1 (no height attribute) when unset. */
	public int getImageHeight() {
		return number(get("imageHeight"), -1);
	}

	public int getImageHeight(String sessionId) {
		return number(get("imageHeight", sessionId), -1);
	}

	public void setImageHeight(String value) {
		change("imageHeight", parse(value));
	}

	public String getImageSource(Locale[] locales) {
		return localize(get("imageSource"), locales);
	}

	public String getImageSource(String sessionId, Locale[] locales) {
		return localize(get("imageSource", sessionId), locales);
	}

	public void setImageSource(String value) {
		change("imageSource", value);
	}

	public boolean checkImageWidth() {
		return has("imageWidth");
	}

	public boolean checkImageWidth(String sessionId) {
		return has("imageWidth", sessionId);
	}

	/** Image width in px; -1 (no width attribute) when unset. */
	public int getImageWidth() {
		return number(get("imageWidth"), -1);
	}

	public int getImageWidth(String sessionId) {
		return number(get("imageWidth", sessionId), -1);
	}

	public void setImageWidth(String value) {
		change("imageWidth", parse(value));
	}

	public String getRolloverCssClass() {
		return (String) get("rolloverCssClass");
	}

	public String getRolloverCssClass(String sessionId) {
		return (String) get("rolloverCssClass", sessionId);
	}

	public void setRolloverCssClass(String value) {
		change("rolloverCssClass", value);
	}

	public String getRolloverImageSource(Locale[] locales) {
		return localize(get("rolloverImageSource"), locales);
	}

	public String getRolloverImageSource(String sessionId, Locale[] locales) {
		return localize(get("rolloverImageSource", sessionId), locales);
	}

	public void setRolloverImageSource(String value) {
		change("rolloverImageSource", value);
	}

	public String getText(Locale[] locales) {
		return localize(get("text"), locales);
	}

	public String getText(String sessionId, Locale[] locales) {
		return localize(get("text", sessionId), locales);
	}

	public void setText(String value) {
		change("text", value);
	}

	public boolean checkTextAlignment() {
		return has("textAlignment");
	}

	public boolean checkTextAlignment(String sessionId) {
		return has("textAlignment", sessionId);
	}

	/** Text position: 2 before the image, 4 after it (the default when unset). */
	public int getTextAlignment() {
		return number(get("textAlignment"), 4);
	}

	public int getTextAlignment(String sessionId) {
		return number(get("textAlignment", sessionId), 4);
	}

	public void setTextAlignment(String value) {
		change("textAlignment", parse(value));
	}
}
