/*
 * Starts one Launcher host for the class and requests the /wf servlets and resources over plain
 * HTTP. The package-level helpers freePort, get and body are shared with the other host tests. get
 * only opens a connection, with redirects off and an optional cookie, and body sends it, requires
 * 200 and reads the whole answer as UTF-8. Tests that need a session first fetch a page or
 * /webfw/channel, then pass its Set-Cookie name=value pair on later requests.
 */
package com.zalnoren.mbs.impl.services.wgui.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.welnetra.services.webfw.channel.Channel;
import org.welnetra.services.webfw.channel.ChannelHelper;

import launcher.Launcher;

/**
 * The /wf servlets and resources, as the launcher's host serves them over HTTP.
 */
public class HostServletsTest {

	private static int port;
	private static Launcher launcher;

	@BeforeClass
	public static void startHost() throws Exception {
		port = freePort();
		launcher = Launcher.start(port);
	}

	@AfterClass
	public static void stopHost() throws Exception {
		launcher.stop();
	}

	static int freePort() throws Exception {
		// Binding port 0 has the system pick a free port, and the socket is closed before the port
		// is returned so the host can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static HttpURLConnection get(int port, String path, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		// Redirects are not followed, so a test can see a 302 and its Location header, as the
		// error redirect test does.
		c.setInstanceFollowRedirects(false);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		return c;
	}

	static String body(HttpURLConnection c) throws Exception {
		// Checking the code first makes any answer other than 200 fail before the body is read.
		assertEquals(200, c.getResponseCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			for (int b; (b = in.read()) != -1;) {
				out.write(b);
			}
		}
		// The bytes are decoded once, after all are read, so a multi-byte UTF-8 character is never
		// split.
		return out.toString("UTF-8");
	}

	private static String get(String path) throws Exception {
		return body(get(port, path, null));
	}

	@Test
	public void emptyAnswersThePageOrTheCommandPoolScript() throws Exception {
		String page = get("/wf/empty");
		assertTrue(page, page.contains("refresh content=\"0; URL=/wf/html/Empty.html\""));
		assertTrue(page, page.contains("top.self.resetPool()"));
		assertTrue(get("/wf/empty?commandpool=synch").contains("else if (top.w != null)top.w.releaseSynchObject();"));
		// The cmdFrameId parameter decodes to a'b, which must come out escaped as a\'b inside the
		// script's quoted string.
		String nosynch = get("/wf/empty?commandpool=nosynch&cmdFrameId=a%27b&timerId=4a");
		assertTrue(nosynch, nosynch.contains("top.w.releasePoolObject('a\\'b', null);"));
	}

	@Test
	public void emptyHtmlIsServedAsHtml() throws Exception {
		HttpURLConnection c = get(port, "/wf/html/Empty.html", null);
		body(c);
		assertTrue(c.getContentType(), c.getContentType().startsWith("text/html"));
	}

	@Test
	public void subscribeAddsAndRemovesTheAliasOfTheSessionsChannel() throws Exception {
		HttpURLConnection push = get(port, "/webfw/channel", null);
		body(push);
		// Taking the text before the first ';' of Set-Cookie keeps only the name=value pair to
		// send back.
		String cookie = push.getHeaderField("Set-Cookie").split(";")[0];
		// The expected alias is the path after /wf/subscribe plus the iId parameter, without the
		// subscribe or unsubscribe flag.
		String alias = "/example/sub.jsp?iId=4";
		assertTrue(body(get(port, "/wf/subscribe/example/sub.jsp?subscribe=true&iId=4", cookie)).contains("URL=/wf/html/Empty.html"));
		assertTrue(subscribed(alias));
		assertTrue(body(get(port, "/wf/subscribe/example/sub.jsp?unsubscribe=true&iId=4", cookie)).contains("URL=/wf/html/Empty.html"));
		assertFalse(subscribed(alias));
		// A session without an open channel: only the forward.
		assertTrue(get("/wf/subscribe/example/none.jsp?subscribe=true").contains("URL=/wf/html/Empty.html"));
		assertFalse(subscribed("/example/none.jsp"));
	}

	private static boolean subscribed(String alias) {
		// Every open channel is scanned, so this answers true when any session has subscribed the
		// alias.
		for (Channel channel : ChannelHelper.getChannels()) {
			if (channel.isSubscribed(alias)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void errorLogsTheReportAndDumpsItEscaped() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.err is swapped for a buffer so the logged report can be checked. It and the dump
		// property are restored in finally even if an assertion fails.
		System.setErr(new PrintStream(log, true));
		System.setProperty("wgui.full.renderer.dump", "true");
		try {
			// The message decodes to <b>boom. The page must show it HTML-escaped, while the log
			// keeps it as sent.
			String page = get("/wf/error?message=%3Cb%3Eboom&filename=a.js&line=7");
			assertTrue(page, page.contains("&lt;b&gt;boom"));
			assertTrue(page, page.contains("<p>Line: 7"));
		} finally {
			System.clearProperty("wgui.full.renderer.dump");
			System.setErr(err);
		}
		assertTrue(log.toString(), log.toString().contains("Error: <b>boom\nFile: a.js\nLine: 7"));
	}

	@Test
	public void errorRedirectsToTheEmptyViewThatThePageStored() throws Exception {
		HttpURLConnection page = get(port, "/example/full.jsp", null);
		body(page);
		String cookie = page.getHeaderField("Set-Cookie").split(";")[0];
		// This request carries the cookie of the session that rendered full.jsp, and for it the
		// error servlet answers with a 302 to /wf/empty instead of a page.
		HttpURLConnection error = get(port, "/wf/error?message=x", cookie);
		assertEquals(302, error.getResponseCode());
		assertTrue(error.getHeaderField("Location"), error.getHeaderField("Location").endsWith("/wf/empty"));
	}
}
