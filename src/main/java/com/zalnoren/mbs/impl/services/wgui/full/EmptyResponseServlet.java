/*
 * Answers a request with a small HTML page whose onload script tells the client frameset to reset
 * or release its command pool. Without the commandpool parameter, the page also refreshes at once
 * to /wf/html/Empty.html. With that parameter, the value "synch" or "nosynch" picks which release
 * call the script makes. Request values reach the script only through escapeJs and numberOrNull.
 */
package com.zalnoren.mbs.impl.services.wgui.full;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmptyResponseServlet extends HttpServlet {

    private static final long serialVersionUID = 6450907734889901991L;

    /**
     * These are the request parameter names read by service: commandpool chooses the branch, and
     * cmdFrameId and timerId are read only when commandpool equals "nosynch".
     */
    public static final String CMD_POOL_PARAM = "commandpool";
    public static final String CMD_FRAME_ID_PARAM = "cmdFrameId";
    public static final String CMD_FRAME_TIMER_ID_PARAM = "timerId";

    protected void service(HttpServletRequest request, HttpServletResponse response) 
                                            throws ServletException, IOException {
        
        PrintWriter out = response.getWriter();
        String cmdPool = request.getParameter(CMD_POOL_PARAM);
        
        // With no pool value, the page has no-cache headers and reloads the static empty page. Its
        // onload script calls resetPool on the top window only when the browser lacks document.all
        // and the parent frame is not named 'command'.
        if (cmdPool == null) {
            response.setHeader("content-type", "text/html; charset=UTF-8");
            
            out.println("<HTML><HEAD><TITLE>Empty</TITLE>");
            out.println("<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">");
            out.println("<META HTTP-EQUIV=\"Cache-Control\" CONTENT=\"private\">");
            out.println("<META HTTP-EQUIV=\"expires\" CONTENT=\"Wed, 26 Feb 1997 08:21:57 GMT\">");
            out.println("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">");
            out.println("<META http-equiv=refresh content=\"0; URL=/wf/html/Empty.html\">");
            out.println("<SCRIPT>function f(){if(!document.all && parent.name != 'command') top.self.resetPool();}</SCRIPT>");
            out.println("</HEAD><BODY onload=\"f()\"></BODY></HTML>");
        } else {
            out.println("<HTML><HEAD>");
            out.println("<SCRIPT>function f(){");
            // The lines written below continue this if with else-if branches, so they run only
            // when the parent frame is the command frame. Any commandpool value other than "synch"
            // or "nosynch" leaves just this branch.
            out.println("if(parent.name != 'command') top.w.resetPool();");
            if ("synch".equals(cmdPool)) {
                out.println("else if (top.w != null)top.w.releaseSynchObject();");
            } else if ("nosynch".equals(cmdPool)) {
                String cmdFrameId = request.getParameter(CMD_FRAME_ID_PARAM);
                String timerId = request.getParameter(CMD_FRAME_TIMER_ID_PARAM);
                // Without a frame id nothing is released, even in "nosynch" mode. The timer id is
                // optional and becomes the literal null.
                if (cmdFrameId != null) {
                    out.println("else if (top.w != null) top.w.releasePoolObject('" + 
                            escapeJs(cmdFrameId) + "', " + numberOrNull(timerId) + ");");
                }
            }
            out.println("}</SCRIPT>");
            out.println("</HEAD><BODY onload=\"f()\"></BODY></HTML>");
        }
    }

    // Escapes a value for use inside a quoted JavaScript string in a script block
    private static String escapeJs(String value) {
        // Example: a'b<c becomes a\'b\x3Cc. Writing < and > as hex escapes keeps a value such as
        // </script> from closing the surrounding script block early.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '<': sb.append("\\x3C"); break;
                case '>': sb.append("\\x3E"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // Only integer literals are written as JavaScript code; anything else becomes null
    private static String numberOrNull(String value) {
        // matches needs the whole string to fit the pattern, so "42" and "-7" pass, while "4.2", "
        // 42", "" and null all give the literal null.
        if (value != null && value.matches("-?\\d+")) {
            return value;
        }
        return "null";
    }
}
