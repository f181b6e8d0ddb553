/*
 * Stand-in for the component framework's base component (the framework itself cannot be had).
 * A component holds each property component-wide and, where a session set its own value, per
 * session. A public setter records the change bit that the component type's channel writer tests;
 * setters named with a leading '_' only store. WComponentWrapper clears what was rendered.
 */
package org.welnetra.services.wgui;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.welnetra.services.wgui.util.WGUIUtilities;

public class WComponent {

	private final int componentId;
	private final String instanceId;
	private final Map<String, Object> values = new HashMap<>();
	private final Map<String, Map<String, Object>> sessionValues = new HashMap<>();
	/** Change bit of each property, as this component type's channel writer tests it. */
	private final Map<String, Long> changeBits = new HashMap<>();
	private long changeMask;
	private final Map<String, Long> sessionChangeMasks = new HashMap<>();
	private final Map<String, String> styles = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> sessionStyles = new HashMap<>();
	private final Set<String> changedStyles = new LinkedHashSet<>();
	private final Map<String, Set<String>> sessionChangedStyles = new HashMap<>();
	/** Page alias -> channel writer type, recorded when a tag renders the component. */
	final Map<String, Integer> pageAliases = new LinkedHashMap<>();
	/** Event id -> listeners that the application added. */
	final Map<Integer, java.util.List<Consumer<Map<String, String>>>> listeners = new LinkedHashMap<>();
	private int scope = 1;

	public WComponent(int componentId, String instanceId) {
		this.componentId = componentId;
		this.instanceId = instanceId;
		changeBit("visible", 1L);
		changeBit("visibilityArea", 1L);
		changeBit("enabled", 2L);
		changeBit("cssClass", 8L);
		changeBit("onmouseclick", 0x10L);
		changeBit("onmousedblclick", 0x20L);
		changeBit("onmousedown", 0x40L);
		changeBit("onmousemove", 0x80L);
		changeBit("onmouseout", 0x100L);
		changeBit("onmouseover", 0x200L);
		changeBit("onmouseup", 0x400L);
	}

	// ---- property store shared by all component types ----

	protected final void changeBit(String property, long bit) {
		changeBits.put(property, Long.valueOf(bit));
	}

	protected final Object get(String property) {
		return values.get(property);
	}

	protected final Object get(String property, String sessionId) {
		Map<String, Object> session = sessionValues.get(sessionId);
		return session == null ? null : session.get(property);
	}

	protected final boolean has(String property) {
		return values.get(property) != null;
	}

	protected final boolean has(String property, String sessionId) {
		return get(property, sessionId) != null;
	}

	/** Stores a value without recording a change (the '_' setters). */
	protected final void store(String property, Object value) {
		values.put(property, value);
	}

	/** Stores a component-wide value and records its change bit. */
	protected final void change(String property, Object value) {
		values.put(property, value);
		markChanged(bitOf(property));
	}

	/** Stores a value for one session and records its change bit for that session. */
	protected final void change(String property, Object value, String sessionId) {
		sessionValues.computeIfAbsent(sessionId, k -> new HashMap<>()).put(property, value);
		markChanged(bitOf(property), sessionId);
	}

	protected final void markChanged(long bit) {
		changeMask |= bit;
	}

	protected final void markChanged(long bit, String sessionId) {
		sessionChangeMasks.merge(sessionId, Long.valueOf(bit), (a, b) -> Long.valueOf(a.longValue() | b.longValue()));
	}

	private long bitOf(String property) {
		Long bit = changeBits.get(property);
		return bit == null ? 0L : bit.longValue();
	}

	protected static boolean bool(Object value, boolean unset) {
		return value == null ? unset : ((Boolean) value).booleanValue();
	}

	protected static int number(Object value, int unset) {
		return value == null ? unset : ((Integer) value).intValue();
	}

	/** A text property localized through the component's resource types, falling back to the key. */
	protected String localize(Object key, Locale[] locales) {
		String[] resourceTypes = (String[]) get("resourceTypes");
		if (key == null || resourceTypes == null) {
			return (String) key;
		}
		return WGUIUtilities.localizeProperty(resourceTypes, (String) key, (Object[]) get("args"), locales);
	}

	/** Clears the pending changes of one session; types with structural changes extend it. */
	protected void resetChanges(String sessionId) {
		sessionChangeMasks.remove(sessionId);
		sessionChangedStyles.remove(sessionId);
	}

	/** Clears the component-wide pending changes. */
	protected void resetChanges() {
		changeMask = 0L;
		changedStyles.clear();
	}

	/** Adds a listener for an event id (501 click, 101 action, 300 change, ...). */
	public void addListener(int eventId, Consumer<Map<String, String>> listener) {
		synchronized (listeners) {
			listeners.computeIfAbsent(Integer.valueOf(eventId), k -> new java.util.ArrayList<>()).add(listener);
		}
	}

	/** Hands an event's request parameters to the listeners of its id. */
	public void fireEvent(int eventId, Map<String, String> parameters) {
		java.util.List<Consumer<Map<String, String>>> list;
		synchronized (listeners) {
			list = new java.util.ArrayList<>(listeners.getOrDefault(Integer.valueOf(eventId), Collections.emptyList()));
		}
		for (Consumer<Map<String, String>> listener : list) {
			listener.accept(parameters);
		}
	}

	/** The page aliases the component is shown on, with the channel writer type of each. */
	public Map<String, Integer> getPageAliases() {
		synchronized (pageAliases) {
			return new LinkedHashMap<>(pageAliases);
		}
	}

	// ---- members the tags call ----

	public int getComponentId() {
		return componentId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public boolean hasChannelSupport() {
		return true;
	}

	public int getScope() {
		return scope;
	}

	public void release() {
		sessionValues.clear();
		sessionStyles.clear();
		sessionChangeMasks.clear();
		sessionChangedStyles.clear();
	}

	public long getChangeMask() {
		return changeMask;
	}

	public long getChangeMask(String sessionId) {
		Long mask = sessionChangeMasks.get(sessionId);
		return mask == null ? 0L : mask.longValue();
	}

	public String getUniqueId() {
		return (String) get("uniqueId");
	}

	public void setUniqueId(String value) {
		store("uniqueId", value);
	}

	public boolean checkCssClass() {
		return has("cssClass");
	}

	public String getCssClass() {
		return (String) get("cssClass");
	}

	public String getCssClass(String sessionId) {
		return (String) get("cssClass", sessionId);
	}

	public void _setCssClass(String value) {
		store("cssClass", value);
	}

	public boolean checkEnabled() {
		return has("enabled");
	}

	public boolean checkEnabled(String sessionId) {
		return has("enabled", sessionId);
	}

	public boolean isEnabled() {
		return bool(get("enabled"), true);
	}

	public boolean isEnabled(String sessionId) {
		return bool(get("enabled", sessionId), true);
	}

	public void _setEnabled(boolean value) {
		store("enabled", Boolean.valueOf(value));
	}

	public boolean checkVisibility() {
		return has("visible");
	}

	public boolean checkVisibility(String sessionId) {
		return has("visible", sessionId);
	}

	public boolean isVisible() {
		return bool(get("visible"), true);
	}

	public boolean isVisible(String sessionId) {
		return bool(get("visible", sessionId), true);
	}

	public void setVisible(boolean value) {
		change("visible", Boolean.valueOf(value));
	}

	public boolean checkVisibilityArea() {
		return has("visibilityArea");
	}

	public boolean checkVisibilityArea(String sessionId) {
		return has("visibilityArea", sessionId);
	}

	public boolean hasVisibilityArea() {
		return bool(get("visibilityArea"), true);
	}

	public boolean hasVisibilityArea(String sessionId) {
		return bool(get("visibilityArea", sessionId), true);
	}

	public void setVisibilityArea(boolean value) {
		change("visibilityArea", Boolean.valueOf(value));
	}

	public String getTabindex() {
		return (String) get("tabindex");
	}

	public void setTabindex(String value) {
		store("tabindex", value);
	}

	public String getOnmouseclick() {
		return (String) get("onmouseclick");
	}

	public String getOnmouseclick(String sessionId) {
		return (String) get("onmouseclick", sessionId);
	}

	public void setOnmouseclick(String value) {
		change("onmouseclick", value);
	}

	public String getOnmousedblclick() {
		return (String) get("onmousedblclick");
	}

	public String getOnmousedblclick(String sessionId) {
		return (String) get("onmousedblclick", sessionId);
	}

	public void setOnmousedblclick(String value) {
		change("onmousedblclick", value);
	}

	public String getOnmousedown() {
		return (String) get("onmousedown");
	}

	public String getOnmousedown(String sessionId) {
		return (String) get("onmousedown", sessionId);
	}

	public void setOnmousedown(String value) {
		change("onmousedown", value);
	}

	public String getOnmousemove() {
		return (String) get("onmousemove");
	}

	public String getOnmousemove(String sessionId) {
		return (String) get("onmousemove", sessionId);
	}

	public void setOnmousemove(String value) {
		change("onmousemove", value);
	}

	public String getOnmouseout() {
		return (String) get("onmouseout");
	}

	public String getOnmouseout(String sessionId) {
		return (String) get("onmouseout", sessionId);
	}

	public void setOnmouseout(String value) {
		change("onmouseout", value);
	}

	public String getOnmouseover() {
		return (String) get("onmouseover");
	}

	public String getOnmouseover(String sessionId) {
		return (String) get("onmouseover", sessionId);
	}

	public void setOnmouseover(String value) {
		change("onmouseover", value);
	}

	public String getOnmouseup() {
		return (String) get("onmouseup");
	}

	public String getOnmouseup(String sessionId) {
		return (String) get("onmouseup", sessionId);
	}

	public void setOnmouseup(String value) {
		change("onmouseup", value);
	}

	// ---- styles ----

	public String getStyle(String name) {
		return styles.get(name);
	}

	public String getStyle(String name, String sessionId) {
		Map<String, String> session = sessionStyles.get(sessionId);
		return session == null ? null : session.get(name);
	}

	public void setStyle(String name, String value) {
		styles.put(name, value);
		changedStyles.add(name);
		markChanged(4L);
	}

	public void setStyle(String name, String value, String sessionId) {
		sessionStyles.computeIfAbsent(sessionId, k -> new LinkedHashMap<>()).put(name, value);
		sessionChangedStyles.computeIfAbsent(sessionId, k -> new LinkedHashSet<>()).add(name);
		markChanged(4L, sessionId);
	}

	public Enumeration getStyleNames() {
		return styles.isEmpty() ? null : Collections.enumeration(styles.keySet());
	}

	public Enumeration getStyleNames(String sessionId) {
		Map<String, String> session = sessionStyles.get(sessionId);
		return session == null ? null : Collections.enumeration(session.keySet());
	}

	public Enumeration getCashedStyleNames() {
		return changedStyles.isEmpty() ? null : Collections.enumeration(changedStyles);
	}

	public Enumeration getCashedStyleNames(String sessionId) {
		Set<String> session = sessionChangedStyles.get(sessionId);
		return session == null ? null : Collections.enumeration(session);
	}
}
