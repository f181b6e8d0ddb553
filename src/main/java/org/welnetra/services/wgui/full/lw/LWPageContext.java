/*
 * Supplies a PageContext whose output goes into an in-memory LWJspWriter and whose attributes live
 * in a single map that stands for page scope. initialize must run first: it builds the writer from
 * the buffer size and auto-flush flag, empties the attributes, and ignores the servlet, request,
 * response, error page and session arguments. Callers then read what was printed with getContent
 * and clear it with reset between renderings. The request, response, session, servlet, config and
 * EL accessors answer null. Forward and include throw, and page exceptions come back wrapped in
 * ServletException.
 */
package org.welnetra.services.wgui.full.lw;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.el.ELContext;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;

/**
 * Page context for rendering tags outside any request, into an LWJspWriter: LWContainerTag renders
 * a container's cells through it for the channel. There is no request, response, session or
 * servlet; only the page scope holds attributes.
 */
public class LWPageContext extends PageContext {

	/**
	 * The writer comes from initialize and is null before it and after release, so getOut,
	 * getContent and reset need initialize to have run.
	 */
	private LWJspWriter out;
	/**
	 * Reads and removals in any scope other than PAGE_SCOPE find nothing here, and writes to
	 * another scope throw.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public void initialize(Servlet servlet, ServletRequest request, ServletResponse response,
			String errorPageURL, boolean needsSession, int bufferSize, boolean autoFlush)
			throws IOException {
		// A new writer on each initialize means nothing printed during an earlier use of this
		// instance carries over.
		out = new LWJspWriter(bufferSize, autoFlush, null);
		// Clearing here lets one instance be initialized again without keeping attributes from its
		// previous rendering.
		attributes.clear();
	}

	/**
	 * Everything printed since the last reset.
	 */
	public String getContent() {
		return out.toString();
	}

	/**
	 * Discards what was printed; the writer stays in use.
	 */
	public void reset() {
		out.reset();
	}

	public void release() {
		out = null;
		attributes.clear();
	}

	public JspWriter getOut() {
		return out;
	}

	public HttpSession getSession() {
		return null;
	}

	public Object getPage() {
		return null;
	}

	public ServletRequest getRequest() {
		return null;
	}

	public ServletResponse getResponse() {
		return null;
	}

	public Exception getException() {
		return null;
	}

	public ServletConfig getServletConfig() {
		return null;
	}

	public ServletContext getServletContext() {
		return null;
	}

	public void forward(String relativeUrlPath) throws ServletException, IOException {
		// With no request there is nowhere to dispatch, so forward and both include overloads fail
		// at once with IllegalStateException.
		throw new IllegalStateException("No request to forward outside a page");
	}

	public void include(String relativeUrlPath) throws ServletException, IOException {
		throw new IllegalStateException("No request to include into outside a page");
	}

	public void include(String relativeUrlPath, boolean flush) throws ServletException, IOException {
		// The flush flag is ignored, and this overload ends in the same exception as
		// include(String).
		include(relativeUrlPath);
	}

	public void handlePageException(Exception e) throws ServletException, IOException {
		// The exception is kept as the cause, so a tag's failure reaches whoever drives the
		// rendering.
		throw new ServletException(e);
	}

	public void handlePageException(Throwable t) throws ServletException, IOException {
		throw new ServletException(t);
	}

	public void setAttribute(String name, Object value) {
		setAttribute(name, value, PAGE_SCOPE);
	}

	public void setAttribute(String name, Object value, int scope) {
		if (scope != PAGE_SCOPE) {
			throw new IllegalArgumentException("Only the page scope exists outside a page");
		}
		// As the PageContext contract requires, a null value removes the name instead of storing
		// null.
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public Object getAttribute(String name, int scope) {
		// Other scopes have no storage, so asking them answers null rather than throwing as
		// setAttribute does.
		return scope == PAGE_SCOPE ? attributes.get(name) : null;
	}

	public Object findAttribute(String name) {
		// Only the page map is searched, since no request, session or application scope exists
		// here.
		return attributes.get(name);
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	public void removeAttribute(String name, int scope) {
		if (scope == PAGE_SCOPE) {
			attributes.remove(name);
		}
	}

	public int getAttributesScope(String name) {
		// 0 means the name is in no scope, and PAGE_SCOPE is the only other answer.
		return attributes.containsKey(name) ? PAGE_SCOPE : 0;
	}

	public Enumeration<String> getAttributeNamesInScope(int scope) {
		// Any scope but PAGE_SCOPE yields an empty enumeration.
		return Collections.enumeration(scope == PAGE_SCOPE ? attributes.keySet() : Collections.<String>emptySet());
	}

	/**
	 * No expression language outside a page: tags evaluate EL only in their attribute setters,
	 * which are not called here.
	 */
	public ExpressionEvaluator getExpressionEvaluator() {
		return null;
	}

	public VariableResolver getVariableResolver() {
		return null;
	}

	public ELContext getELContext() {
		return null;
	}
}
