/*
 * Stands in for the host runtime that loads this bundle: an OSGi framework (Apache Felix) with the
 * Felix HTTP service on Jetty, the component framework's services (the stand-ins), and the web
 * framework's push connection (/webfw/channel). It starts the bundle's two activators with the
 * framework's BundleContext, as the framework does for an installed bundle.
 */
package launcher;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.service.http.HttpService;
import org.welnetra.services.webfw.channel.ChannelHelper;
import org.welnetra.services.wgui.WComponentsRegistry;
import org.welnetra.services.wgui.channel.ChannelDispatcher;
import org.welnetra.services.wgui.log.WComponentsLog;

public class Launcher {

	/** The setting naming the port (a system property). */
	public static final String PORT = "org.osgi.service.http.port";
	/** The setting naming the jar of the HTTP service bundle (a system property). */
	public static final String HTTP_BUNDLE = "http.bundle";

	private static final String[] ACTIVATORS = {
		"com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator",
		"com.zalnoren.mbs.impl.services.wgui.full.lw.HTMLFullLWActivator" };

	private final Framework framework;
	private final BundleActivator[] activators = new BundleActivator[ACTIVATORS.length];

	private Launcher(int port) throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, new File("target/felix-cache/" + port).getAbsolutePath());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "javax.servlet;version=3.1.0,"
				+ "javax.servlet.http;version=3.1.0,javax.servlet.annotation;version=3.1.0,"
				+ "javax.servlet.descriptor;version=3.1.0,org.osgi.service.http;version=1.2.1");
		config.put(Constants.FRAMEWORK_SYSTEMCAPABILITIES_EXTRA, "osgi.contract;osgi.contract=JavaServlet;"
				+ "version:Version=\"4.0\";uses:=\"javax.servlet,javax.servlet.http,"
				+ "javax.servlet.descriptor,javax.servlet.annotation\"");
		config.put(PORT, Integer.toString(port));
		framework = new FrameworkFactory().newFramework(config);
		framework.start();
		BundleContext bc = framework.getBundleContext();
		bc.installBundle(new File(System.getProperty(HTTP_BUNDLE)).toURI().toString()).start();
		HttpService http = (HttpService) bc.getService(bc.getServiceReference(HttpService.class.getName()));
		http.registerServlet("/webfw/channel", new ChannelServlet(), null, null);
		bc.registerService(WComponentsLog.class.getName(), new WComponentsLog(), null);
		WComponentsRegistry registry = new WComponentsRegistry();
		bc.registerService(WComponentsRegistry.class.getName(), registry, null);
		ChannelDispatcher dispatcher = new ChannelDispatcher(bc, registry);
		bc.registerService(ChannelDispatcher.class.getName(), dispatcher, null);
		http.registerServlet("/wgui/main", new EventServlet(registry, dispatcher), null, null);
		ClassLoader bundle = new BundleClassLoader(Launcher.class.getClassLoader());
		for (int i = 0; i < ACTIVATORS.length; i++) {
			activators[i] = (BundleActivator) bundle.loadClass(ACTIVATORS[i]).newInstance();
			activators[i].start(bc);
		}
		ExampleApplication.register((WComponentsRegistry) bc.getService(bc.getServiceReference(WComponentsRegistry.class.getName())));
		JspPages.register(http, bundle, port);
	}

	/** Starts the host on the port and the bundle in it. */
	public static Launcher start(int port) throws Exception {
		return new Launcher(port);
	}

	/** The framework, whose BundleContext the activators were started with. */
	public Framework getFramework() {
		return framework;
	}

	/** Stops both activators and the framework. */
	public void stop() throws Exception {
		for (int i = activators.length - 1; i >= 0; i--) {
			activators[i].stop(framework.getBundleContext());
		}
		framework.stop();
		framework.waitForStop(10000);
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger(PORT, 8080).intValue();
		final Launcher launcher = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					launcher.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		System.out.println("Serving http://localhost:" + port + "/wf/empty");
		launcher.framework.waitForStop(0);
	}

	/** The browser's push connection: opens the session's channel and answers its waiting scripts. */
	static class ChannelServlet extends HttpServlet {

		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.setContentType("text/html; charset=UTF-8");
			resp.getWriter().print(ChannelHelper.openChannel(req.getSession(true)).take());
		}
	}
}
