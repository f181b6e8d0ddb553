/*
 * Renders the end of a lightweight radio button and its browser-side registration, and writes
 * incremental script updates for it. endingTag prints the inherited application code, closes the
 * anchor, collects the script from printScript and then calls finalizeTag. printScript initialises
 * the radio through top.w.iLWRadio with its ids and alignment, then adds the stateful script and,
 * if the component is focused, a focus call. The static writeToChannel handles the click and
 * selection mask bits itself and passes the rest to LWButtonTag.writeToChannel.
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
import org.welnetra.services.wgui.lw.LWRadio;

/**
 * The Lightweight Radio tag.
 */

public class LWRadioTag extends LWButtonTag
{
    /** The name of the JavaScript component */
    public static final String JS_COMPONENT_NAME = "LWRadioComponent"; //$NON-NLS-1$

    /**
     * An IOException is logged at level 15 without a debug-level check, and finalizeTag still runs
     * afterwards.
     */
    protected void endingTag()
    {
        JspWriter out = pageContext.getOut();

        try
        {
            // the text and its tags
            printApplicationCode(out);
            out.print("</a>");

            initJSScript = initJSScript + printScript(JS_COMPONENT_NAME, out);
        }
        catch(IOException ioex)
        {
            HTMLFullLWActivator.log.error(wcomp, "[WF TAG]", 15, ioex.getMessage(), ioex);
        }

        finalizeTag();
    }

    public String printScript(String jsComponentName, JspWriter out) throws IOException
    {
        if( ((wcomp == null) && !needsScript) ||
            ((wcomp != null) && !wcomp.hasChannelSupport() && !needsScript) )
        {
             return "";
        }

        // Without an enclosing script the block is printed directly against the current document
        // and an empty string is returned. Otherwise the statement is returned for the caller,
        // bound to the container's document.
        if(!hasEnclosingScript)
        {
            out.print("<script>");
            out.print("top.w.iLWRadio(\"");
            out.print(uid);
            out.print("\", \"");
            out.print(intId);
            out.print("\", \"");
            out.print(alignment);
            out.print("\", document);");
            out.print(printStatefullScript(out));

            if( (wcomp instanceof WResource) &&
                (((WResource)wcomp).isFocused()))
            {
                out.print("top.w.g1('");
                out.print(uid);
                out.print("').setFocus();");
            }
            out.print("</script>");
            return "";
        }

        return "top.w.iLWRadio(\"" +
                    uid + "\", \"" + intId +  "\", \"" + alignment + "\", " +
                        "top.w.g1('" + containerId + "').getDocumentRef()" +
                        ");" + printStatefullScript(out);
    }

    protected String getDefaultCssClass()
    {
        return "LWRadio"; //$NON-NLS-1$
    }

    public static void writeToChannel(WComponent cmp, String sessionId, Locale[] locales, long mask, StringBuffer channel)
    {
        long skipMask = 0;

        // Marks bits 0x10 and 0x800000000, both written below, in the skip mask given to
        // LWButtonTag.writeToChannel.
        skipMask |= 0x800000010L;
        LWButtonTag.writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);
        LWRadio radio = (LWRadio) cmp;

        int componentId = radio.getComponentId();
        String uid = WComponentTag.getId(radio);
        String instanceId = radio.getInstanceId();

        // Either bit 0x10 or bit 0x20000000 rebuilds the whole click handler: action listener
        // call, then mouse-click call, then the onclick text. Example: component id 9, no instance
        // id, an action listener without command target, mouse filter bit 1 set and no onclick
        // give "top.w.ssc1(9,101);top.w.ssc1(9,501);".
        if ( (mask & 0x20000010L) != 0) {
            String script = "";

            boolean hasActionListener = WComponentWrapper.hasActionListeners(cmp);
            if (hasActionListener) {
                String _cmdtarget = radio.getCmdTarget(sessionId);
                if (_cmdtarget == null) {
                    _cmdtarget = radio.getCmdTarget();
                }
                // A non-empty command target makes the action listener set that frame's location
                // instead of calling ssc1.
                if (_cmdtarget != null && !"".equals(_cmdtarget)) {
                    script += "top.w." + _cmdtarget + ".location=" +
                        "'/wgui/main?cId=" + componentId +
                        ( (instanceId == null) ? "" : "&iId=" + instanceId) + "&eId=" + 101 + "';";
                }
                else {
                    script += "top.w.ssc1(" + componentId + ',' + 101 +
                        ( (instanceId == null) ? "" : (',' + instanceId)) +
                        ");";
                }
            }
            int mfilter = WComponentWrapper.getMouseListenersFilter(cmp);
            if ( (mfilter & 1) != 0) {
                script += "top.w.ssc1(" + componentId + ',' + 501 +
                    ( (instanceId == null) ? "" : (',' + instanceId)) +
                    ");";
            }

            String _onclick = radio.getOnmouseclick(sessionId);
            if (_onclick == null) {
                _onclick = radio.getOnmouseclick();
            }
            if (_onclick != null) {
                script += _onclick;
            }

            channel
                .append("top.w.g1('").append(uid).append("').setOnClick(\"").append(script)
                .append("\");\n");
        }
        if ( (mask & 0x800000000L) != 0) {
            // Uses the session selection when one is set for this session, otherwise the general
            // flag. A selected radio gets toggleSelected() and an unselected one gets
            // setSelected(false).
            boolean _selected = radio.checkSelected(sessionId) ?
                radio.isSelected(sessionId) : radio.isSelected();
            if (_selected) {
                String script = "top.w.g1('" + uid + "').toggleSelected()" + ';';
                channel.append(script).append('\n');
            }
            else {
                String script = "top.w.g1('" + uid + "').setSelected(false)" + ';';
                channel.append(script).append('\n');
            }
        }
    }
}
