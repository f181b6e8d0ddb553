/*
 * Starts a Felix framework with a log service and both activators, then registers and unregisters
 * WComponentsRegistry services. After each change it checks the static registry each activator
 * holds. A registry that arrives after start is taken up and reset to null when it goes. With two
 * registered, removing the first leaves both activators holding the second. The finally block
 * stops the activators and the framework even when an assertion fails.
 */
package com.zalnoren.mbs.impl.services.wgui.full.lw;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.welnetra.services.wgui.WComponentsRegistry;
import org.welnetra.services.wgui.log.WComponentsLog;

import com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator;

/**
 * HTMLFullLWActivator (and TagComponentsActivator) follow services that come and go after they
 * started.
 */
public class LWActivatorServicesTest {

	@Test
	public void aServiceThatArrivesLaterIsDroppedWhenItGoes() throws Exception {
		Map<String, String> config = new HashMap<>();
		// This storage directory differs from the one ChannelWriterTest uses, so the two
		// frameworks never share cached state.
		config.put(Constants.FRAMEWORK_STORAGE, new File("target/felix-lw-test").getAbsolutePath());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = new FrameworkFactory().newFramework(config);
		framework.start();
		BundleContext bc = framework.getBundleContext();
		bc.registerService(WComponentsLog.class.getName(), new WComponentsLog(), null);
		HTMLFullLWActivator activator = new HTMLFullLWActivator();
		activator.start(bc);
		TagComponentsActivator fullActivator = new TagComponentsActivator();
		fullActivator.start(bc);
		try {
			WComponentsRegistry registry = new WComponentsRegistry();
			ServiceRegistration reg = bc.registerService(WComponentsRegistry.class.getName(), registry, null);
			// OSGi delivers service events synchronously, so the static field is already set when
			// registerService returns.
			assertSame(registry, HTMLFullLWActivator.registry);
			reg.unregister();
			assertNull(HTMLFullLWActivator.registry);
			// A second registry is followed; the first one going away leaves it in place.
			ServiceRegistration first = bc.registerService(WComponentsRegistry.class.getName(), new WComponentsRegistry(), null);
			WComponentsRegistry second = new WComponentsRegistry();
			bc.registerService(WComponentsRegistry.class.getName(), second, null);
			// Only the first registry goes away, so the activators must keep, or switch to, the
			// second rather than dropping to null.
			first.unregister();
			assertSame(second, HTMLFullLWActivator.registry);
			assertSame(second, TagComponentsActivator.getComponentsRegistry());
		} finally {
			fullActivator.stop(bc);
			activator.stop(bc);
			framework.stop();
			framework.waitForStop(5000);
		}
	}
}
