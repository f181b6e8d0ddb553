/*
 * Renders a lightweight checkbox as a JSP tag, and writes its click handling into a script channel
 * for later updates. The opening markup comes from the button tag this class extends. endingTag
 * finishes the element and then emits the initialization script through printScript. printScript
 * either writes its own script block or hands the init call back to be collected in initJSScript.
 * The static writeToChannel lets the button's channel writer run with a skip mask, then builds the
 * onClick script itself.
 */
package org.welnetra.services.wgui.full.lw;

import com.zalnoren.mbs.impl.services.wgui.full.lw.HTMLFullLWActivator;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspWriter;

import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WResource;
import org.welnetra.services.wgui.full.WComponentTag;
import org.welnetra.services.wgui.lw.LWCheckBox;

public class LWCheckBoxTag extends LWButtonTag
{
    /**
     * JScript component's name.
     */
    public static final String JS_COMPONENT_NAME = "LWCheckBoxComponent";
    /*-----------------------------------------------------------------------
     * Constructor :
     *-----------------------------------------------------------------------*/
    /**
     * Calls super constructor.
     */
    public LWCheckBoxTag( )
    {
        super();
    }

    /**
     * The application code and the closing anchor come before the init script, so the script
     * follows the markup that it finds by uid. An IOException is only logged, and finalizeTag
     * still runs.
     */
    protected void endingTag( )
    {
        final JspWriter out = pageContext.getOut();

        try
        {
            printApplicationCode( out );
            out.print( "</a>" );
            initJSScript += printScript(JS_COMPONENT_NAME, out);
        }
        catch(IOException ioex)
        {
            HTMLFullLWActivator.log.error( wcomp, "[WF TAG]", 15, ioex.getMessage(), ioex );
        }

        finalizeTag();
    }
    
    /**
     * Returns "" with no output when no script is needed: either there is no component, or the
     * component lacks channel support, and in both cases needsScript is false. Outside an
     * enclosing script it writes a full script block and returns "". Inside one it returns the
     * init call, bound to the container's document instead of document, and the caller appends it
     * to initJSScript.
     */
    public String printScript( final String jsComponentName, final JspWriter out ) throws IOException
    {
        if(wcomp == null && !needsScript || wcomp != null && !wcomp.hasChannelSupport() && !needsScript)
            return "";

        if(!hasEnclosingScript)
        {
            out.print("<script>");
            out.print("top.w.iLWCheckBox(\"");
            out.print(uid);
            out.print("\", \"");
            out.print(intId);
            out.print("\", \"");
            out.print(alignment);
            out.print("\", document);");
            out.print(printStatefullScript(out));

            // Focus is set only in the standalone branch, and only for a WResource that reports
            // itself focused.
            if(wcomp instanceof WResource && ((WResource)wcomp).isFocused())
            {
                out.print("top.w.g1('");
                out.print(uid);
                out.print("').setFocus();");
            }
            out.print("</script>");
            return "";
        }
        return "top.w.iLWCheckBox(\"" + uid + "\", \"" + intId+ "\", \"" + alignment + "\", " +
                "top.w.g1('" + containerId + "').getDocumentRef());" + printStatefullScript(out);
    }

    protected String getDefaultCssClass( )
    {
        return "LWCheckBox";
    }

    /**
     * Skip mask 0x10 goes to the button writer, and this method then writes onClick itself
     * whenever the mask shares a bit with 0x20000010.
     */
    public static void writeToChannel( final WComponent cmp, final String sessionId, final Locale[] locales, final long mask, final StringBuffer channel )
    {
        final long skipMask  = 0x10L;

        LWButtonTag.writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);

        final LWCheckBox checkBox = ((LWCheckBox)cmp);
        final int componentId    = checkBox.getComponentId();
        final String uid         = WComponentTag.getId( checkBox );
        final String instanceId  = checkBox.getInstanceId();

        if((mask & 0x20000010L) != 0)
        {
            String script = "";

            final boolean hasActionListener = WComponentWrapper.hasActionListeners(cmp);
            if(hasActionListener)
            {
                // A session-specific command target wins over the component-wide one. A non-empty
                // target navigates that frame. For example, componentId 7, no instanceId and
                // target "main" give top.w.main.location='/wgui/main?cId=7&eId=101';. With no
                // target, the handler becomes an ssc1 call.
                String _cmdtarget = checkBox.getCmdTarget(sessionId);
                if(_cmdtarget == null)
                    _cmdtarget = checkBox.getCmdTarget();

                if(_cmdtarget != null && !"".equals(_cmdtarget))
                    script += "top.w." + _cmdtarget + ".location=" + "'/wgui/main?cId=" + componentId +
                              (instanceId == null ? "" : "&iId=" + instanceId) + "&eId=" + 101 + "';";
                else
                    script += "top.w.ssc1(" + componentId + ',' + 101 + (instanceId == null ? "" :
                              ',' + instanceId) + ");";
            }

            final int mfilter = WComponentWrapper.getMouseListenersFilter(cmp);
            // Bit 1 of the mouse listener filter adds a second ssc1 call with 501.
            if((mfilter & 1) != 0)
                script += "top.w.ssc1(" + componentId + ',' + 501 + (instanceId == null ? "" :
                          ',' + instanceId) + ");";

            // The session onclick overrides the default one and is appended as-is after the
            // generated calls.
            String _onclick = checkBox.getOnmouseclick(sessionId);
            if(_onclick == null)
                    _onclick = checkBox.getOnmouseclick();
            if( _onclick != null )
                script += _onclick;

            // setOnClick is emitted even when the script stayed empty.
            channel.append("top.w.g1('").append(uid).append("').setOnClick(\"").append(script).append("\");\n");
        }
    }


}
