package com.zalnoren.mbs.impl.services.wgui.full;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.welnetra.services.wgui.WLabel;
import org.welnetra.services.wgui.channel.ChannelWriter;
import org.welnetra.services.wgui.log.WComponentsLog;

/**
 * The full renderer's channel writer, as TagComponentsActivator publishes it in an OSGi framework.
 */
public class ChannelWriterTest {

	private Framework framework;
	private TagComponentsActivator activator;

	@Before
	public void startFramework() throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, new File("target/felix-writer-test").getAbsolutePath());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		framework = new FrameworkFactory().newFramework(config);
		framework.start();
		BundleContext bc = framework.getBundleContext();
		bc.registerService(WComponentsLog.class.getName(), new WComponentsLog(), null);
		activator = new TagComponentsActivator();
		activator.start(bc);
	}

	@After
	public void stopFramework() throws Exception {
		activator.stop(framework.getBundleContext());
		framework.stop();
		framework.waitForStop(5000);
	}

	@Test
	public void publishedWriterWritesALabelsNewText() throws Exception {
		BundleContext bc = framework.getBundleContext();
		ServiceReference[] refs = bc.getServiceReferences(ChannelWriter.class.getName(), "(wgui_browser_type=1)");
		assertNotNull("no ChannelWriter of type 1", refs);
		ChannelWriter writer = (ChannelWriter) bc.getService(refs[0]);

		WLabel label = new WLabel(7, null);
		label.setText("It's done");
		StringBuffer channel = new StringBuffer();
		writer.writeToChannel(label, "session", new Locale[] {Locale.ENGLISH}, channel);

		assertTrue(channel.toString(), channel.toString().contains("top.w.g1('_7').setText('It\\'s done');"));
	}
}
