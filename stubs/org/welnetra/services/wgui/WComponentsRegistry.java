/*
 * Stand-in for the component framework's registry service: the components an application
 * registered, found by component id and instance id. Safe for concurrent requests.
 */
package org.welnetra.services.wgui;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WComponentsRegistry {

	/** (component id, instance id or null) -> component. */
	private final Map<Map.Entry<Integer, String>, WComponent> components = new ConcurrentHashMap<>();

	/** Registers a component under its component id and instance id, replacing an earlier one. */
	public void register(WComponent c) {
		components.put(key(c.getComponentId(), c.getInstanceId()), c);
	}

	/**
	 * The component registered with this id and instance id (null instanceId: the one registered
	 * without an instance id); null when there is none. The callers always pass true as flag;
	 * the stand-in does not use it.
	 */
	public WComponent find(int componentId, String instanceId, boolean flag) {
		return components.get(key(componentId, instanceId));
	}

	/** A live, read-only view of the registered components. */
	public Collection<WComponent> getComponents() {
		return Collections.unmodifiableCollection(components.values());
	}

	private static Map.Entry<Integer, String> key(int componentId, String instanceId) {
		return new SimpleImmutableEntry<>(Integer.valueOf(componentId), instanceId);
	}
}
