/*
 * Renders the closing part of a lightweight HTML form and the JavaScript that registers it in the
 * browser. evalFormAttributes reconciles the form component's name, target, action, onsubmit and
 * onreset with the tag's attributes. endingTag runs printAdditionalInputs first, which writes
 * hidden inputs for button and radio state and fills specialInputs and radioInputs. It then closes
 * the form and calls printScript, which embeds those two lists in the registration script. The
 * static writeToChannel emits later updates as script statements chosen by a change mask, and
 * release clears the per-render buffers.
 */
package org.welnetra.services.wgui.full.lw;

import com.zalnoren.mbs.impl.services.wgui.full.lw.HTMLFullLWActivator;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WResource;
import org.welnetra.services.wgui.full.WComponentTag;
import org.welnetra.services.wgui.full.WFormTag;
import org.welnetra.services.wgui.lw.LWButton;
import org.welnetra.services.wgui.lw.LWCheckBox;
import org.welnetra.services.wgui.lw.LWForm;
import org.welnetra.services.wgui.lw.LWRadio;

/**
 * The Lightweight Form tag processor.
 * The main task is to print all necessary additional inputs for JS event handling,
 * provided the instance is contained in a HTML form.
 */

public class LWFormTag extends WFormTag
{
    /**
     * Name of the browser-side constructor under top.w that printScript instantiates for this
     * form.
     */
    protected static final String JS_COMPONENT_NAME = "LWFormComponent";

    /**
     * Maps each radio group name to the HTML id of its selected radio, or to "-1" while none is
     * selected; created lazily in printAdditionalInputs and dropped in release.
     */
    protected Hashtable radioGroupNames;

    /**
     * Semicolon-terminated list of the HTML ids of named radios and check boxes, rebuilt on each
     * printAdditionalInputs call and passed as the first setSpecialInputs argument.
     */
    protected StringBuffer specialInputs;

    /**
     * Semicolon-terminated list of the hidden radio group input ids, each "input" plus the group
     * name, passed as the second setSpecialInputs argument.
     */
    protected StringBuffer radioInputs;

    /**
     * For each property the component's value wins when present and overwrites the tag attribute;
     * otherwise a non-null tag attribute is copied into the component. Example: component action
     * null and tag action "save.jsp" make the component's action "save.jsp".
     */
    protected void evalFormAttributes()
    {
        LWForm lwForm = null;

        // A component that is not an LWForm leaves lwForm null, so the whole reconciliation is
        // skipped and the tag attributes stay as given.
        try {
            lwForm = (LWForm)wcomp;
        } catch (ClassCastException ce) {
            if(HTMLFullLWActivator.log.isDebugOn(15))
            {
                HTMLFullLWActivator.log.error(wcomp, "[WGUI FULL RENDERER]", 15, ce.getMessage(), ce);
            }
            lwForm = null;
        }

        if (lwForm != null)
        {
            String c_name = lwForm.getName();
            if(c_name != null)
            {
                debugProperty(lwForm, "LW Form Name", true);
                name = c_name;
            }
            else if(name != null)
            {
                debugProperty(lwForm, "LW Form Name", false);
                lwForm.setName(name);
            }

            // The value for this session is preferred and the component's general value is the
            // fallback; action, onsubmit and onreset use the same two-step lookup.
            String c_target = lwForm.getTarget(sessionId);
            if(c_target == null)
            {
                c_target = lwForm.getTarget();
            }

            if(c_target != null)
            {
                debugProperty(lwForm, "LW Form Target", true);
                target = c_target;
            }
            else if(target != null)
            {
                debugProperty(lwForm, "LW Form Target", false);
                lwForm.setTarget(target);
            }

            String c_action = lwForm.getAction(sessionId);
            if (c_action == null) {
                c_action = lwForm.getAction();
            }

            if(c_action != null) {
                debugProperty(lwForm, "LW Form Action", true);
                action = c_action;
            } else if(action != null) {
                debugProperty(lwForm, "LW Form Action", false);
                lwForm.setAction(action);
            }

            String c_onsubmit = lwForm.getOnsubmit(sessionId);
            if (c_onsubmit == null)
            {
                c_onsubmit = lwForm.getOnsubmit();
            }

            if(c_onsubmit != null)
            {
                debugProperty(lwForm, "LW Form Onsubmit", true);
                onsubmit = c_onsubmit;
            }
            else if(onsubmit != null)
            {
                debugProperty(lwForm, "LW Form Onsubmit", false);
                lwForm.setOnsubmit(onsubmit);
            }

            String c_onreset = lwForm.getOnreset(sessionId);
            if (c_onreset == null)
            {
                c_onreset = lwForm.getOnreset();
            }

            if(c_onreset != null)
            {
                debugProperty(lwForm, "LW Form Onreset", true);
                onreset = c_onreset;
            }
            else if(onreset != null)
            {
                debugProperty(lwForm, "LW Form Onreset", false);
                lwForm.setOnreset(onreset);
            }
        }
    }

    /**
     * printAdditionalInputs has to run before printScript because it builds specialInputs and
     * radioInputs, which the script embeds. An IOException is only logged, and only when debug
     * level 15 is on.
     */
    public void endingTag()
        throws JspException
    {
        JspWriter out = pageContext.getOut();
        try
        {
            printAdditionalInputs(out, sessionId);
            out.print("</form>");

            initJSScript = initJSScript + printScript(JS_COMPONENT_NAME, out);
        }
        catch(IOException ioex)
        {
            if(HTMLFullLWActivator.log.isDebugOn(15))
            {
                HTMLFullLWActivator.log.error(wcomp, "[WF TAG]", 15, ioex.getMessage(), ioex);
            }
        }
    }

    public String printScript(String jsComponentName, JspWriter out) throws IOException
    {
        // No script is produced unless needsScript is set or the component supports channel
        // updates.
        if( ((wcomp == null) && !needsScript) ||
            ((wcomp != null) && !wcomp.hasChannelSupport() && !needsScript) )
        {
             return "";
        }

        // Without an enclosing script the registration is written as its own script block bound to
        // the current document, and an empty string is returned. Otherwise the code is returned
        // for the caller to collect, and it binds to the container's document through
        // getDocumentRef.
        if(!hasEnclosingScript)
        {
            out.print("<script>");
            out.print("new top.w.");
            out.print(jsComponentName);
            out.print("(\"");
            out.print(uid);
            out.print("\", \"");
            out.print(intId);
            out.print("\", document);");

            out.print("top.w.g1('");
            out.print(uid);
            out.print("').setSpecialInputs('" + specialInputs + "', '" + radioInputs + "');");

            out.print("</script>");
            return "";
        }

        StringBuffer sb = new StringBuffer();
        sb.append("new top.w." + jsComponentName + "(\"" +
                    uid + "\", \"" + intId +  "\", " + "top.w.g1('" + containerId + "').getDocumentRef());");
        sb.append("top.w.g1('");
        sb.append(uid);
        sb.append("').setSpecialInputs('" + specialInputs + "', '" + radioInputs + "');");

        return sb.toString();
    }

    protected void printAdditionalInputs(JspWriter out, String sessionId) throws IOException
    {
        // Both lists are rebuilt here. Radios without a name are skipped completely and add
        // nothing to either list or to the group map.
        WResource[] inputs = ((LWForm)wcomp).getInputs();

        specialInputs = new StringBuffer();
        if(inputs != null)
        {
            for(int i=0; i<inputs.length; i++)
            {
                WResource next = inputs[i];
                if(next instanceof LWRadio)
                {
                    if(radioGroupNames == null)
                    {
                        radioGroupNames = new Hashtable(5);
                    }

                    String groupName = ((LWRadio)next).getName();
                    if(groupName == null)
                    {
                        continue;
                    }

                    // The first radio seen for a name registers its group with the "-1"
                    // placeholder.
                    if(radioGroupNames.get(groupName) == null)
                    {
                        radioGroupNames.put(groupName, "-1");
                    }

                    // check whether this radio button is selected

                    boolean c_selected = false;
                    // Uses the session-specific flag when one is set for this session, else the
                    // general flag; a radio with neither counts as unselected.
                    if(((LWRadio)next).checkSelected(sessionId))
                    {
                        c_selected = ((LWRadio)next).isSelected(sessionId);
                    }
                    else if(((LWRadio)next).checkSelected())
                    {
                        c_selected = ((LWRadio)next).isSelected();
                    }

                    // Each selected radio overwrites its group's entry, so when several radios in
                    // one group are selected the last one in input order wins.
                    if(c_selected)
                    {
                        String sUID = next.getUniqueId();
                        if(sUID == null)
                        {
                            sUID = "_" + next.getComponentId();
                        }

                        radioGroupNames.put(groupName, sUID);
                    }

                    specialInputs.append(evalHTMLId(next));
                    specialInputs.append(";");
                    continue;
                }

                // Buttons get a hidden input whose value is the printed boolean "true" or "false"
                // and whose id is "input" plus the HTML id; only check boxes are also listed in
                // specialInputs.
                if(next instanceof LWButton)
                {
                    out.print("<input type=\"hidden\" name=\""); //$NON-NLS-1$
                    if(next instanceof LWCheckBox)
                    {
                        out.print(((LWCheckBox)next).getName());
                    }
                    else
                    {
                        out.print(((LWButton)next).getName());
                    }
                    out.print("\" value=\""); //$NON-NLS-1$
                    out.print(getSelectedForLW((LWButton)next, sessionId));
                    out.print("\" id=\"input"); //$NON-NLS-1$
                    out.print(evalHTMLId(next));
                    out.print("\">"); //$NON-NLS-1$

                    if(next instanceof LWCheckBox)
                    {
                        specialInputs.append(evalHTMLId(next));
                        specialInputs.append(";");
                    }
                }
            }

            // One hidden input per group carries the selected radio's id or "-1". Example: radios
            // named "g", one with uid "a" unselected and one with component id 7 selected, give
            // specialInputs "a;_7;", an input name="g" value="_7" id="inputg", and radioInputs
            // "inputg;". Hashtable enumeration order decides the order of these inputs.
            if(radioGroupNames != null)
            {
                radioInputs = new StringBuffer();

                Enumeration en = radioGroupNames.keys();
                while(en.hasMoreElements())
                {
                    String nextKey = (String)en.nextElement();
                    out.print("<input type=\"hidden\" name=\""); //$NON-NLS-1$
                    out.print(nextKey);
                    out.print("\" value=\""); //$NON-NLS-1$
                    out.print(radioGroupNames.get(nextKey));
                    out.print("\" id=\"input"); //$NON-NLS-1$
                    out.print(nextKey);
                    out.print("\">"); //$NON-NLS-1$

                    radioInputs.append("input" + nextKey);
                    radioInputs.append(";");
                }
            }
        }
    }

    /**
     * Returns the unique id when set, otherwise an underscore plus the component id, e.g. "_42"
     * for component id 42.
     */
    private String evalHTMLId(WComponent cmp)
    {
        String res = cmp.getUniqueId();
        if(res != null)
        {
            return res;
        }

        return "_" + cmp.getComponentId();
    }

    protected String getDefaultCssClass()
    {
        return "LWForm"; //$NON-NLS-1$
    }

    /**
     * Same two-step lookup as for radios: the session value if checkSelected(sessionId), else the
     * general value if checkSelected(), else false.
     */
    private boolean getSelectedForLW(LWButton lwb, String sessionId)
    {
        boolean c_selected = false;

        if(lwb.checkSelected(sessionId))
        {
            c_selected = lwb.isSelected(sessionId);
        }
        else if(lwb.checkSelected())
        {
            c_selected = lwb.isSelected();
        }

        return c_selected;
    }

    /**
     * Appends script statements for the properties selected by mask bits 0x1000 (action), 0x2000
     * (target), 0x8000 (onsubmit) and 0x10000 (onreset). skipMask stays 0 here, so the masking
     * below leaves mask unchanged.
     */
    public static void writeToChannel(WComponent cmp, String sessionId, Locale[] locales, long mask, StringBuffer channel)
    {
        long skipMask = 0;
        int ffilter = WComponentWrapper.getFormActionListenersFilter(cmp);

        WComponentTag.writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);
        LWForm form = (LWForm) cmp;
        String uid = WComponentTag.getId(form);

        String instanceId = form.getInstanceId();
        mask &= ~skipMask;
        // Action and target updates address the element as an underscore plus the component id and
        // send an empty string when no value exists, while onsubmit and onreset use
        // WComponentTag.getId.
        if ( (mask & 0x1000L) != 0) {
            String _action = form.getAction(sessionId);
            if (_action == null) {
                _action = form.getAction();
            }
            if (_action == null)
                _action = "";

            channel
                .append("top.w.g1('_").append(form.getComponentId()).append("').setPage('")
                .append(_action)
                .append("');\n");
        }
        if ( (mask & 0x2000L) != 0) {
            String _target = form.getTarget(sessionId);
            if (_target == null) {
                _target = form.getTarget();
            }
            if (_target == null)
                _target = "";

            channel
                .append("top.w.g1('_").append(form.getComponentId()).append("').setTarget('")
                .append(_target)
                .append("');\n");
        }
        if ( (mask & 0x8000L) != 0) {
            String _onsubmit = form.getOnsubmit(sessionId);
            if (_onsubmit == null) {
                _onsubmit = form.getOnsubmit();
            }
            // Onsubmit is only sent when a value exists, with a semicolon appended.
            if (_onsubmit != null) {
                String script = _onsubmit + ";";
                channel
                    .append("top.w.g1('").append(uid).append("').setOnSubmit(\"")
                    .append(script)
                    .append("\");\n");
            }
        }
        if ( (mask & 0x10000L) != 0 ) {
            // When bit 2 of the form action listener filter is set, the reset script starts with a
            // server call and the onreset text follows. Example: component id 5, no instance id
            // and onreset "x()" give "top.w.ssc('/wgui/main?cId=5&eId=103');x();". setOnReset is
            // emitted even when the script is empty.
            String script = ( (ffilter & 2) != 0) ?
                "top.w.ssc('/wgui/main?cId=" + form.getComponentId() +
                ( (instanceId == null) ? "" : "&iId=" + instanceId) + "&eId=" + 103 + "');" : "";
            String _onreset = form.getOnreset(sessionId);
            if (_onreset == null) {
                _onreset = form.getOnreset();
            }
            if (_onreset != null) {
                script = script + _onreset + ";";
            }
            channel
                .append("top.w.g1('").append(uid).append("').setOnReset(\"").append(script)
                .append("\");\n");
        }
    }

    /**
     * Drops the per-render radio map and input lists after the inherited release, so the next use
     * starts empty.
     */
    public void release()
    {
        super.release();
        radioGroupNames = null;
        specialInputs = null;
        radioInputs = null;
    }
}
