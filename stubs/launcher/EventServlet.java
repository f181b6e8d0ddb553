/*
 * Stands in for the component framework's event servlet at /wgui/main: finds the component of an
 * event (cId, iId), fires the listeners of its event id (eId) with the request's parameters, sends
 * the resulting changes through the dispatcher and answers the synchronous command pool's page.
 */
package launcher;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.InvalidSyntaxException;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentsRegistry;
import org.welnetra.services.wgui.channel.ChannelDispatcher;

class EventServlet extends HttpServlet {

	private final WComponentsRegistry registry;
	private final ChannelDispatcher dispatcher;

	EventServlet(WComponentsRegistry registry, ChannelDispatcher dispatcher) {
		this.registry = registry;
		this.dispatcher = dispatcher;
	}

	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		int componentId = Integer.parseInt(req.getParameter("cId"));
		String instanceId = req.getParameter("iId");
		WComponent cmp = registry.find(componentId, instanceId, true);
		if (cmp == null && instanceId != null) {
			cmp = registry.find(componentId, null, true);
		}
		if (cmp == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No component " + componentId);
			return;
		}
		Map<String, String> parameters = new HashMap<>();
		for (Map.Entry<String, String[]> parameter : req.getParameterMap().entrySet()) {
			parameters.put(parameter.getKey(), parameter.getValue()[0]);
		}
		cmp.fireEvent(Integer.parseInt(req.getParameter("eId")), parameters);
		try {
			dispatcher.dispatch();
		} catch (InvalidSyntaxException e) {
			throw new ServletException(e);
		}
		// The HTTP service's forward does not add the query's parameters to the request.
		req.getRequestDispatcher("/wf/empty").forward(new HttpServletRequestWrapper(req) {
			public String getParameter(String name) {
				return "commandpool".equals(name) ? "synch" : super.getParameter(name);
			}
		}, resp);
	}
}
