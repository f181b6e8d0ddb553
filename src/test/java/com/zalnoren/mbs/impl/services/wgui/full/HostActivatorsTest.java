/*
 * Starts its own Launcher host and checks that both ChannelWriter types are registered and that
 * every alias in ALIASES is taken in the HTTP service. It then stops and restarts the HTTP service
 * bundle and checks that the aliases are mounted again. Mounting is probed by registering
 * resources under each alias, which must fail with a NamespaceException naming that alias.
 */
package com.zalnoren.mbs.impl.services.wgui.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;
import org.welnetra.services.wgui.channel.ChannelWriter;

import launcher.Launcher;

/**
 * Both activators, started by the launcher's host, mount their paths and publish their writers; also
 * when the HTTP service comes after them.
 */
public class HostActivatorsTest {

	/**
	 * The first five paths are the /wf servlets and resources, and the last two are the /wflw
	 * script and style resources.
	 */
	private static final String[] ALIASES = { "/wf/js", "/wf/html", "/wf/empty", "/wf/subscribe", "/wf/error",
		"/wflw/js", "/wflw/css" };

	@Test
	public void activatorsMountTheirPathsAndPublishTheirWriters() throws Exception {
		int port = HostServletsTest.freePort();
		Launcher launcher = Launcher.start(port);
		try {
			BundleContext bc = launcher.getFramework().getBundleContext();
			assertNotNull(bc.getServiceReferences(ChannelWriter.class.getName(), "(wgui_browser_type=1)"));
			assertNotNull(bc.getServiceReferences(ChannelWriter.class.getName(), "(wgui_browser_type=2)"));
			assertMounted(bc, port);
			// The HTTP service goes and comes back after the activators: they mount again.
			Bundle http = bc.getServiceReference(HttpService.class.getName()).getBundle();
			// Stopping the HTTP bundle drops every registration it holds, so the second check
			// passes only if the activators register again once the service returns.
			http.stop();
			http.start();
			assertMounted(bc, port);
		} finally {
			launcher.stop();
		}
	}

	private static void assertMounted(BundleContext bc, int port) throws Exception {
		HttpService http = (HttpService) bc.getService(bc.getServiceReference(HttpService.class.getName()));
		for (String alias : ALIASES) {
			try {
				// registerResources throws NamespaceException for an alias already in use; if it
				// succeeds, the alias was free and the test fails.
				http.registerResources(alias, "/probe", null);
				fail(alias + " is not mounted");
			} catch (NamespaceException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(alias));
			}
		}
		// A 200 from /wf/empty shows that a mounted servlet actually answers, beyond merely
		// holding its alias.
		assertEquals(200, HostServletsTest.get(port, "/wf/empty", null).getResponseCode());
	}
}
