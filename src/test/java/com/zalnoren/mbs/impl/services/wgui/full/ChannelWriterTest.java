/*
 * Starts a new Felix framework for each test, registers a WComponentsLog service, and starts both
 * activators so that they publish ChannelWriter services carrying a wgui_browser_type property.
 * The tests use type 1 for the full components (labels, links) and type 2 for the LW ones. Each
 * test builds components with fixed ids and writes them through assertWrites, which finds the
 * writer by type, and checks the channel text for one script fragment. The single exception is the
 * auto-update test, which calls the LW button tag's static writer directly. The @After method
 * stops the activators in the reverse of their start order before stopping the framework.
 */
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
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.welnetra.services.wgui.WCommand;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WLabel;
import org.welnetra.services.wgui.WLink;
import org.welnetra.services.wgui.channel.ChannelWriter;
import org.welnetra.services.wgui.full.lw.LWButtonTag;
import org.welnetra.services.wgui.log.WComponentsLog;
import org.welnetra.services.wgui.lw.LWButton;
import org.welnetra.services.wgui.lw.LWCheckBox;
import org.welnetra.services.wgui.lw.LWRadio;

import com.zalnoren.mbs.impl.services.wgui.full.lw.HTMLFullLWActivator;

/**
 * The channel writers, as TagComponentsActivator (full) and HTMLFullLWActivator (LW) publish them
 * in an OSGi framework.
 */
public class ChannelWriterTest {

	private Framework framework;
	private TagComponentsActivator activator;
	private HTMLFullLWActivator lwActivator;
	private ServiceRegistration logReg;

	@Before
	public void startFramework() throws Exception {
		Map<String, String> config = new HashMap<>();
		// Storage sits in a fixed directory under target and is cleaned on first init, so each
		// framework starts without bundles cached by an earlier run.
		config.put(Constants.FRAMEWORK_STORAGE, new File("target/felix-writer-test").getAbsolutePath());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		framework = new FrameworkFactory().newFramework(config);
		framework.start();
		BundleContext bc = framework.getBundleContext();
		// The log is registered before the activators start so they can find it. logReg is kept so
		// that writersWriteWithoutTheLogService can unregister it.
		logReg = bc.registerService(WComponentsLog.class.getName(), new WComponentsLog(), null);
		activator = new TagComponentsActivator();
		activator.start(bc);
		lwActivator = new HTMLFullLWActivator();
		lwActivator.start(bc);
	}

	@After
	public void stopFramework() throws Exception {
		lwActivator.stop(framework.getBundleContext());
		activator.stop(framework.getBundleContext());
		framework.stop();
		// The wait of up to 5000 ms keeps the next test's framework, which uses the same storage
		// directory, from starting while this one is still shutting down.
		framework.waitForStop(5000);
	}

	/** Writes the component through the published writer of the browser type; checks the script. */
	private void assertWrites(int browserType, WComponent cmp, String part) throws Exception {
		BundleContext bc = framework.getBundleContext();
		// The LDAP filter selects the writer by browser type. getServiceReferences answers null
		// when nothing matches, and the next assertion turns that into a named failure.
		ServiceReference[] refs = bc.getServiceReferences(ChannelWriter.class.getName(), "(wgui_browser_type=" + browserType + ")");
		assertNotNull("no ChannelWriter of type " + browserType, refs);
		StringBuffer channel = new StringBuffer();
		((ChannelWriter) bc.getService(refs[0])).writeToChannel(cmp, "session", new Locale[] {Locale.ENGLISH}, channel);
		assertTrue(channel.toString(), channel.toString().contains(part));
	}

	@Test
	public void publishedWriterWritesALabelsNewText() throws Exception {
		WLabel label = new WLabel(7, null);
		label.setText("It's done");
		// The apostrophe in the label's text must come out as \' inside the single-quoted script
		// argument.
		assertWrites(1, label, "top.w.g1('_7').setText('It\\'s done');");
	}

	@Test
	public void writersWriteWithoutTheLogService() throws Exception {
		// With the log unregistered first, both writer types must still produce their scripts
		// without any log service present.
		logReg.unregister();
		WLabel label = new WLabel(7, null);
		label.setText("No log");
		assertWrites(1, label, "top.w.g1('_7').setText('No log');");
		LWButton button = new LWButton(8, null);
		button.setSelected(true);
		assertWrites(2, button, "top.w.g1('_8').setSelected(true);");
	}

	@Test
	public void clickScriptsEndTheCommandTargetsReloadBeforeTheOnclick() throws Exception {
		WLink link = new WLink(5, null);
		LWCheckBox checkBox = new LWCheckBox(6, null);
		LWRadio radio = new LWRadio(7, null);
		for (WComponent cmp : new WComponent[] {link, checkBox, radio}) {
			// The empty listener gives each component event id 101, which appears in the expected
			// URLs as eId=101 next to that component's cId: 5, 6 or 7.
			cmp.addListener(101, event -> { });
			((WCommand) cmp).setCmdTarget("cmdFrame");
			cmp.setOnmouseclick("done()");
		}
		// The expected order puts the cmdFrame reload first and the component's own onmouseclick
		// code, done(), after it.
		assertWrites(1, link, "setOnClick(\"top.w.cmdFrame.location='/wgui/main?cId=5&eId=101';done()");
		assertWrites(2, checkBox, "setOnClick(\"top.w.cmdFrame.location='/wgui/main?cId=6&eId=101';done()\");");
		assertWrites(2, radio, "setOnClick(\"top.w.cmdFrame.location='/wgui/main?cId=7&eId=101';done()");
	}

	@Test
	public void autoUpdateButtonKeepsReportingChanges() throws Exception {
		LWButton button = new LWButton(9, null);
		button.setAutoUpdate(true);
		StringBuffer channel = new StringBuffer();
		// The tag's static writer is called directly rather than a published service, and the
		// script must still report setListener('true') for the auto-updating button.
		LWButtonTag.writeToChannel(button, "session", new Locale[] {Locale.ENGLISH}, 0x20000000000L, channel, 0L);
		assertTrue(channel.toString(), channel.toString().contains("top.w.g1('_9').setListener('true');"));
	}
}
