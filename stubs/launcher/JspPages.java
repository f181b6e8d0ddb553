/*
 * Stands in for the host runtime's JSP engine: Apache Jasper's JspServlet, registered on the OSGi
 * HTTP service once per example page at the page's own path, so that the pages share the session
 * of the /wf servlets and each page has its own alias.
 */
package launcher;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.compiler.TldCache;
import org.apache.jasper.runtime.JspFactoryImpl;
import org.apache.jasper.servlet.JspServlet;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.apache.tomcat.util.descriptor.tld.TaglibXml;
import org.apache.tomcat.util.descriptor.tld.TldParser;
import org.apache.tomcat.util.descriptor.tld.TldResourcePath;
import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;

class JspPages {

	/** The example pages, served from the folder example/ at their own paths. */
	static final String[] PAGES = { "/example/full.jsp", "/example/lw.jsp" };
	private static final String[][] TLDS = {
		{ "http://welnetra.org/wgui/full", "/META-INF/wgui-full.tld" },
		{ "http://welnetra.org/wgui/full/lw", "/META-INF/wgui-full-lw.tld" } };

	private JspPages() {
	}

	/**
	 * Registers one JspServlet per page, with the bundle's class loader as the thread's context
	 * loader so that Jasper loads the tag classes through it.
	 */
	static void register(HttpService http, ClassLoader bundle, int port) throws Exception {
		JspFactory.setDefaultFactory(new JspFactoryImpl());
		File scratch = new File("target/jsp/" + port);
		scratch.mkdirs();
		Map<String, TldResourcePath> paths = new HashMap<>();
		Map<TldResourcePath, TaglibXml> taglibs = new HashMap<>();
		for (String[] tld : TLDS) {
			TldResourcePath path = new TldResourcePath(bundle.getResource(tld[1]), null);
			paths.put(tld[0], path);
			taglibs.put(path, new TldParser(true, false, false).parse(path));
		}
		HttpContext context = new PagesContext(new File(".").getAbsoluteFile());
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(bundle);
		try {
			for (String page : PAGES) {
				Hashtable<String, String> params = new Hashtable<>();
				params.put("scratchdir", scratch.getAbsolutePath());
				params.put("enablePooling", "false");
				http.registerServlet(page, new PageServlet(paths, taglibs), params, context);
			}
		} finally {
			thread.setContextClassLoader(previous);
		}
	}

	/** Jasper's servlet in a ServletContext that answers null to getJspConfigDescriptor. */
	static class PageServlet extends JspServlet {

		private final Map<String, TldResourcePath> paths;
		private final Map<TldResourcePath, TaglibXml> taglibs;

		PageServlet(Map<String, TldResourcePath> paths, Map<TldResourcePath, TaglibXml> taglibs) {
			this.paths = paths;
			this.taglibs = taglibs;
		}

		public void init(final ServletConfig config) throws ServletException {
			final ServletContext felix = config.getServletContext();
			final ServletContext context = (ServletContext) Proxy.newProxyInstance(
					ServletContext.class.getClassLoader(), new Class<?>[] { ServletContext.class },
					(proxy, method, args) -> {
						if (method.getName().equals("getJspConfigDescriptor")) {
							return null;
						}
						try {
							return method.invoke(felix, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					});
			context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			context.setAttribute(TldCache.SERVLET_CONTEXT_ATTRIBUTE_NAME, new TldCache(context, paths, taglibs));
			super.init(new ServletConfig() {
				public String getServletName() {
					return config.getServletName();
				}

				public ServletContext getServletContext() {
					return context;
				}

				public String getInitParameter(String name) {
					return config.getInitParameter(name);
				}

				public Enumeration<String> getInitParameterNames() {
					return config.getInitParameterNames();
				}
			});
		}
	}

	/** Finds the pages by their request path ("/example/full.jsp" is example/full.jsp). */
	static class PagesContext implements HttpContext {

		private final File root;

		PagesContext(File root) {
			this.root = root;
		}

		public boolean handleSecurity(HttpServletRequest request, HttpServletResponse response) {
			return true;
		}

		public URL getResource(String name) {
			File file = new File(root, name);
			try {
				return name.startsWith("/example/") && file.isFile() ? file.toURI().toURL() : null;
			} catch (MalformedURLException e) {
				return null;
			}
		}

		public String getMimeType(String name) {
			return null;
		}
	}
}
