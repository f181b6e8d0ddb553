package com.zalnoren.mbs.impl.services.wgui.full;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.welnetra.services.wgui.full.WFConstants;

/**
 * Error servlet. Writes information about jscript errors in the system log.
 */
public class WFErrorServlet extends HttpServlet {
    /**
     * @see java.io.Serializable
     */
    private static final long serialVersionUID = -1085515077730885827L;

    /**
     * Service method.
     * @param req HttpServletRequest object
     * @param resp HttpServletResponse object
     */
    protected void service(HttpServletRequest req, HttpServletResponse resp) 
                                    throws ServletException, IOException { 
        // Any of these may be null; StringBuffer.append then writes the text "null" into the log
        // entry.
        String error = req.getParameter("message");
        String errorFile = req.getParameter("filename");
        String errorLine = req.getParameter("line");
        // getSession() creates a session when none exists, and the attribute may be absent.
        String emptyView = (String)req.getSession()
            .getAttribute("empty.response.attr.name");
        
        // Writing error info in the log
        StringBuffer errorBuffer = new StringBuffer("Error: ");
        errorBuffer.append(error);
        errorBuffer.append("\nFile: ");
        errorBuffer.append(errorFile);
        errorBuffer.append("\nLine: ");
        errorBuffer.append(errorLine);
        // Logged at level 15 whether or not the debug property is set.
        TagComponentsActivator.log.error(null, WFConstants.WF_HEADER, 
                            15, errorBuffer.toString(), null);
        
        // If the debug property is set an error page is sent as response. 
        // Otherwise the user is redirected to the empty view stored in the session, or to /wf/empty,
        // the value the tags store, when the session has none.
        String jserrors = System.getProperty(WFConstants.WF_JAVASCRIPT_ERRORS);
        // new Boolean(String) is true only for "true" ignoring case, the same rule
        // Boolean.getBoolean applies in the activator.
        if (jserrors != null && new Boolean(jserrors).booleanValue()) {
            PrintWriter pw = resp.getWriter();
            pw.println("<html><head><title>WGUI Full Renderer " +
                        "Error Page</title></head><body><h1>WGUI Error page</h1><br>");
            pw.println("<p>Error: ");
            // Request values are escaped before they reach the page, and null ones print as
            // "null".
            pw.println(escapeHtml(error));
            pw.println("<p>File: " + escapeHtml(errorFile));
            pw.println("<p>Line: " + escapeHtml(errorLine));
            pw.println("</body></html>");
        } else {
            resp.sendRedirect(emptyView != null ? emptyView : WFConstants.WF_EMPTY_SERVLET_ALIAS);
        }
    }

    // Escapes HTML special characters; null stays null
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
