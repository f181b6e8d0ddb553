package com.zalnoren.mbs.impl.services.wgui.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import launcher.Launcher;

/**
 * Component changes made by the example buttons' listeners, pushed through the event servlet, the
 * dispatcher and the channel writers into the channels of the sessions subscribed to the page.
 */
public class ChannelPushTest {

	private static int port;
	private static Launcher launcher;

	@BeforeClass
	public static void startHost() throws Exception {
		port = HostServletsTest.freePort();
		launcher = Launcher.start(port);
	}

	@AfterClass
	public static void stopHost() throws Exception {
		launcher.stop();
	}

	private static String get(String path, String cookie) throws Exception {
		return HostServletsTest.body(HostServletsTest.get(port, path, cookie));
	}

	/** A new browser session with its channel open; answers its cookie. */
	private static String session() throws Exception {
		HttpURLConnection c = HostServletsTest.get(port, "/webfw/channel", null);
		HostServletsTest.body(c);
		return c.getHeaderField("Set-Cookie").split(";")[0];
	}

	/** Renders the page in the session and subscribes the session's channel to it. */
	private static void subscribe(String cookie, String page) throws Exception {
		get(page, cookie);
		get("/wf/subscribe" + page + "?subscribe=true", cookie);
	}

	/** Sends the button's action event in the session; answers what the session's channel holds. */
	private static String click(String cookie, int button) throws Exception {
		assertContains(get("/wgui/main?cId=" + button + "&eId=101", cookie), "top.w.releaseSynchObject();");
		return get("/webfw/channel", cookie);
	}

	private static void assertContains(String script, String... parts) {
		for (String part : parts) {
			assertTrue(part + " not in\n" + script, script.contains(part));
		}
	}

	/** The container's updateContent call for the cell, up to the end of its line. */
	private static String cellUpdate(String script, String cell) {
		int start = script.indexOf("top.w.g1('_40').updateContent('" + cell + "'");
		assertTrue(cell + " not updated in\n" + script, start >= 0);
		return script.substring(start, script.indexOf('\n', start));
	}

	@Test
	public void fullPageGetsEachChangedComponent() throws Exception {
		String cookie = session();
		subscribe(cookie, "/example/full.jsp");
		String script = click(cookie, 4);
		assertContains(script, "top.w.g1('_2').setText('Order sent');", "top.w.g1('_6').setValue('Bob');",
				"top.w.g1('_8').setChecked(false);", "top.w.g1('_1').setTarget('result');");
		assertTrue(script, Pattern.compile("top\\.w\\.g1\\('_11'\\)\\.addOption\\('_(1\\d\\d)', '\\1', \\d+\\);\n"
				+ "top\\.w\\.g1\\('_\\1'\\)\\.setText\\('Extra \\d+'\\);").matcher(script).find());
	}

	@Test
	public void lwPageGetsTheCellsAndTheWholeContainer() throws Exception {
		String cookie = session();
		subscribe(cookie, "/example/lw.jsp");
		// odd clicks change cells, even clicks the whole container: two clicks give both
		String script = click(cookie, 31) + click(cookie, 31);
		assertContains(script, "top.w.g1('_32').setSelected(false);", "top.w.g1('_50').setVisible1(true);",
				"top.w.g1('_40').updateContent('_40_Cell_1_1', '');\n",
				"top.w.g1('_40').updateContent('_40', '<div  id=\"v_40\" class=\"LWContainer\"");
		// each added cell carries only its own markup
		String first = cellUpdate(script, "_40_Cell_0_0");
		String second = cellUpdate(script, "_40_Cell_0_1");
		assertContains(first, "<a id=\"_47\" class=\"LWButton\"", "Added one");
		assertContains(second, "<a id=\"_48\" class=\"LWButton\"", "Added two");
		assertFalse(first, first.contains("_48"));
		assertFalse(second, second.contains("_47"));
		assertContains(cellUpdate(script, "_40"), "<div id=\"_40_Cell_1_1\"", "<a id=\"_46\" class=\"LWCheckBox\"");
	}

	@Test
	public void sessionNotSubscribedGetsNothing() throws Exception {
		String subscribed = session();
		subscribe(subscribed, "/example/full.jsp");
		String other = session();
		get("/example/full.jsp", other);
		assertEquals("", click(other, 4));
		assertContains(get("/webfw/channel", subscribed), "top.w.g1('_2').setText('Order sent');");
	}

	@Test
	public void debugLevel15WrapsTheScriptsInTryCatch() throws Exception {
		System.setProperty("wgui.debug.level", "15");
		try {
			String cookie = session();
			subscribe(cookie, "/example/full.jsp");
			subscribe(cookie, "/example/lw.jsp");
			String script = click(cookie, 4) + click(cookie, 31);
			assertContains(script, "<script language=\"JavaScript\">try {top.w.g1('_2').setText('Order sent');\n} catch (e) {",
					"<script language=\"JavaScript\">try {top.w.g1('_32').setSelected(false);\n} catch (e) {",
					"('/wf/error?message=' + e.message + '&filename=' + e.fileName + '&line=' + e.lineNumber", "throw e;}</script>");
		} finally {
			System.clearProperty("wgui.debug.level");
		}
	}
}
