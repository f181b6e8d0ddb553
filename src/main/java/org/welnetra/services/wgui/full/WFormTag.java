/*
 * Renders a WForm component as an HTML form and keeps the component and its client-side
 * FormComponent object in step. evalAttributes, through evalFormAttributes, first settles name,
 * target, action, onsubmit and onreset between the tag attributes and the component. doStartTag
 * then writes the opening form tag, its events and hidden routing inputs, and includes the body as
 * it is. doEndTag closes the form and adds the initialisation script. The static writeToChannel
 * writes later property changes as JavaScript commands into a channel buffer, chosen by mask bits.
 */
package org.welnetra.services.wgui.full;

import com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.taglibs.standard.tag.el.core.ExpressionUtil;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WForm;

public class WFormTag extends WComponentTag {

	private static final long serialVersionUID = 4051330037082830388L;
	/**
     * The name of the JS class in the protocol
     */
    protected static final String JS_COMPONENT_NAME = "FormComponent";

    /**
     * Tag attribute values. evalFormAttributes replaces five of them with the component's value
     * when it has one, while method is only ever taken from the tag.
     */
    protected String name;
    protected String method;
    protected String action;
    protected String target;
    protected String onsubmit;
    protected String onreset;

    public int doStartTag() throws JspException {
        super.doStartTag();
        JspWriter out = pageContext.getOut();
        try {

            out.print("<form");
            this.printCommonAttributes(out);

            out.print(" name=\"");
            // Without a name from the tag or the component, the tag id serves as the form name.
            out.print(name != null ? name : id);
            out.print('"');

            if (method != null) {
                out.print(" method=\"");
                out.print(method);
                out.print('"');
            }

            // The action always points at /wgui/main with the component id, event 104 and any
            // instance id as query parameters, e.g. /wgui/main?cId=12&eId=104&iId=5.
            out.print(" action=\"");
            out.print("/wgui/main?cId=");
            out.print(wcomp.getComponentId());
            out.print(WFConstants.EVENT_ID);
            out.print(104);
            if (wcomp.getInstanceId() != null) {
                out.print(WFConstants.INSTANCE_ID);
                out.print(wcomp.getInstanceId());
            }
            out.print("\"");

            if (target != null) {
                out.print(" target=\"");
                out.print(target);
                out.print('"');
            } else {
                // With no target, the form submits into the frame named submitFrame.
                out.print(" target=\"submitFrame\"");
            }

            printEvents(out);

            out.print('>');

            // The same routing values also go into hidden fields. With method GET a browser
            // replaces the action's query string with the form fields, so only these inputs would
            // carry the values then.
            out.print("<input type=\"hidden\" name=\"cId\" value=\"" + wcomp.getComponentId() + "\" />");
            out.print("<input type=\"hidden\" name=\"eId\" value=\"104\" />");
            if (wcomp.getInstanceId() != null) {
                out.print("<input type=\"hidden\" name=\"iId\" value=\"" + wcomp.getInstanceId() + "\" />");
            }

        } catch (IOException ioex) {
            TagComponentsActivator.log.error(wcomp, WFConstants.WF_TAG_HEADER, 15, ioex.getMessage(), ioex);
        }
        // EVAL_BODY_INCLUDE writes the tag body straight into the page, inside the form opened
        // above.
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Hook called just before the closing form tag; it writes nothing here.
     */
    protected void printAdditionalInputs(JspWriter out, String sessionId) throws IOException {

    }

    @Override
    public int doEndTag() throws JspException {
        // The form is closed and its script stored before the superclass end-tag processing runs.
        endingTag();
        return super.doEndTag();
    }

    public void endingTag() throws JspException {
        JspWriter out = pageContext.getOut();
        try {
            printAdditionalInputs(out, sessionId);
            out.print("</form>");
            // The result of the inherited two-argument printScript is appended to initJSScript.
            // Unlike in doStartTag, an IOException here is logged only when debug level 15 is on.
            initJSScript = initJSScript + printScript(JS_COMPONENT_NAME, out);
        } catch (IOException ioex) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, WFConstants.WF_TAG_HEADER, 15, ioex.getMessage(), ioex);
            }
        }
    }

    protected void printScript(JspWriter out) throws IOException {
        // No script is written when needsScript is false and either there is no component or the
        // component lacks channel support; needsScript alone forces output.
        if ((wcomp == null && !needsScript)
                || ((wcomp != null && !wcomp.hasChannelSupport()) && !needsScript)) {
            return;
        }
        // Inside an enclosing script, the constructor is spliced into a single-quoted JavaScript
        // string as '+new top.w.FormComponent("<uid>", "<intId>", document)+'. Otherwise it stands
        // in its own script element.
        if (!this.hasEnclosingScript) {
            out.print(WFConstants.OPEN_SCRIPT);
        } else {
            out.print("'+");
        }
        out.print("new top.w." + JS_COMPONENT_NAME + "(\"");
        out.print(uid);
        out.print("\", \"");
        out.print(intId);
        out.print("\"");
        out.print(", document)");
        if (!this.hasEnclosingScript) {
            out.print(WFConstants.SEMICOLON);
            out.print(WFConstants.CLOSE_SCRIPT);
        } else {
            out.print("+'");
        }
    }

    @Override
    protected String getDefaultCssClass() {
        return "WForm";
    }

    protected void evalAttributes(String sessionId, Locale locales[]) {
        super.evalAttributes(sessionId, locales);
        evalFormAttributes();
    }

    protected void evalFormAttributes() {
        // A null wcomp casts to null and skips all syncing. A component of another class is logged
        // at debug level 15 and skipped in the same way.
        WForm wForm = null;
        try {
            wForm = (WForm) this.wcomp;
        } catch (ClassCastException ce) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, WFConstants.WF_HEADER, 15, ce.getMessage(), ce);
            }
            wForm = null;
        }
        if (wForm != null) {
            // For each property the component wins when it has a value; otherwise the tag value is
            // copied into it. Name uses only the component-wide getter. The others try the
            // session-specific getter first, using the inherited sessionId field rather than the
            // evalAttributes parameter.
            String c_name = wForm.getName();
            if (c_name != null) {
                debugProperty(wForm, "Form Name", true);
                name = c_name;
            } else if (name != null) {
                debugProperty(wForm, "Form Name", false);
                wForm.setName(name);
            }

            String c_target = wForm.getTarget(sessionId);
            if (c_target == null) {
                c_target = wForm.getTarget();
            }
            if (c_target != null) {
                debugProperty(wForm, "Form Target", true);
                target = c_target;
            } else if (target != null) {
                debugProperty(wForm, "Form Target", false);
                wForm.setTarget(target);
            }

            String c_action = wForm.getAction(sessionId);
            if (c_action == null) {
                c_action = wForm.getAction();
            }
            if (c_action != null) {
                debugProperty(wForm, "Form Action", true);
                action = c_action;
            } else if (action != null) {
                debugProperty(wForm, "Form Action", false);
                wForm.setAction(action);
            }

            String c_onsubmit = wForm.getOnsubmit(sessionId);
            if (c_onsubmit == null) {
                c_onsubmit = wForm.getOnsubmit();
            }
            if (c_onsubmit != null) {
                debugProperty(wForm, "Form Onsubmit", true);
                onsubmit = c_onsubmit;
            } else if (onsubmit != null) {
                debugProperty(wForm, "Form Onsubmit", false);
                wForm.setOnsubmit(onsubmit);
            }

            String c_onreset = wForm.getOnreset(sessionId);
            if (c_onreset == null) {
                c_onreset = wForm.getOnreset();
            }
            if (c_onreset != null) {
                debugProperty(wForm, "Form Onreset", true);
                onreset = c_onreset;
            } else if (onreset != null) {
                debugProperty(wForm, "Form Onreset", false);
                wForm.setOnreset(onreset);
            }
        }
    }

    protected void printEvents(JspWriter out) throws IOException {
        super.printEvents(out);
        // Bit 2 of the form action listener filter decides whether printEvent output for event 103
        // is added to onreset.
        int ffilter = WComponentWrapper.getFormActionListenersFilter(wcomp);

        if (onsubmit != null) {
            out.print(" onsubmit=\"");
            out.print(onsubmit);
            out.print("\"");
        }

        // With bit 2 set, the user's onreset comes first, followed by a semicolon and then the
        // printEvent output, as in onreset="clear();<event script>". Without that bit, onreset is
        // written only if it is set.
        if ((ffilter & 2) != 0) {
            if (onreset != null) {
                out.print(" onreset=\"");
                out.print(onreset);
                out.print(";");
            } else {
                out.print(" onreset=\"");
            }
            printEvent(out, 103);
            out.print("\"");
        } else if (onreset != null) {
            out.print(" onreset=\"");
            out.print(onreset);
            out.print("\"");
        }
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        try {
            // Like setName, setAction and setTarget, this evaluates the value as an expression
            // against the page context. On failure the error is logged only at debug level 15 and
            // the old value stays. onsubmit and onreset are stored unevaluated.
            this.method = (String) ExpressionUtil.evalNotNull(getId(), "method", method, String.class, this, pageContext);
        } catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, WFConstants.WF_TAG_HEADER, 15, e.getMessage(), e);
            }
        }
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        try {
            this.name = (String) ExpressionUtil.evalNotNull(getId(), "name", name, String.class, this, pageContext);
        } catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, WFConstants.WF_TAG_HEADER, 15, e.getMessage(), e);
            }
        }
    }

    public String getOnreset() {
        return onreset;
    }

    public void setOnreset(String onreset) {
        this.onreset = onreset;
    }

    public String getOnsubmit() {
        return onsubmit;
    }

    public void setOnsubmit(String onsubmit) {
        this.onsubmit = onsubmit;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        try {
            this.action = (String) ExpressionUtil.evalNotNull(getId(), "action", action, String.class, this, pageContext);
        } catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, WFConstants.WF_TAG_HEADER, 15, e.getMessage(), e);
            }
        }
    }


    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        try {
            this.target = (String) ExpressionUtil.evalNotNull(getId(), "target", target, String.class, this, pageContext);
        } catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, WFConstants.WF_TAG_HEADER, 15, e.getMessage(), e);
            }
        }
    }

    /**
     * Clears every form attribute after the superclass release, so a reused tag instance starts
     * empty.
     */
    public void release() {
        super.release();
        this.onreset = null;
        this.onsubmit = null;
        this.target = null;
        this.method = null;
        this.name = null;
        this.action = null;
    }

    /**
     * Writes the component's command sequence to the channel.
     */
    public static void writeToChannel(WComponent cmp, String sessionId, java.util.Locale[] locales, long mask, final StringBuffer channel) {
        long skipMask = 0;
        // The filter is read before the superclass writes its commands. It decides below whether
        // the reset script starts with a top.w.ssc call.
        int ffilter = WComponentWrapper.getFormActionListenersFilter(cmp);

        WComponentTag.writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);
        WForm form = (WForm) cmp;
        String uid = getId(form);
        String instanceId = form.getInstanceId();

        // Clears from mask any bit set in skipMask; with skipMask fixed at zero, every bit passes
        // through.
        mask ^= mask & skipMask;

        if ((mask & 0x1000L) != 0) {
            String _action = form.getAction(sessionId);
            if (_action == null) {
                _action = form.getAction();
            }
            // A missing action or target is sent as an empty string, so the command is still
            // written whenever its bit is set.
            if (_action == null) {
                _action = WFConstants.EMPTY_STRING;
            }
            // Action and target address the client object as '_' plus the component id, while
            // onsubmit and onreset below use uid.
            channel.append("top.w.g1('_").append(form.getComponentId()).append("').setPage('").append(_action).append("');\n");
        }

        if ((mask & 0x2000L) != 0) {
            String _target = form.getTarget(sessionId);
            if (_target == null) {
                _target = form.getTarget();
            }
            if (_target == null) {
                _target = WFConstants.EMPTY_STRING;
            }
            channel.append("top.w.g1('_").append(form.getComponentId()).append("').setTarget('").append(_target).append("');\n");
        }

        if ((mask & 0x8000L) != 0) {
            String _onsubmit = form.getOnsubmit(sessionId);
            if (_onsubmit == null) {
                _onsubmit = form.getOnsubmit();
            }
            // Unlike reset, onsubmit gets a command only when a script exists; an unset onsubmit
            // writes no setOnSubmit command.
            if (_onsubmit != null) {
                String script = _onsubmit + WFConstants.SEMICOLON;

                channel.append("top.w.g1('").append(uid).append("').setOnSubmit(\"").append(script).append("\");\n");
            }
        }

        if ((mask & 0x10000L) != 0) {
            // With filter bit 2, the reset script starts with a call built from the component id,
            // instance id and event 103. For id 12, instance 5 and onreset x() it becomes
            // top.w.ssc('/wgui/main?cId=12&iId=5&eId=103');x(); and setOnReset is written even
            // when the script is empty.
            String script = (ffilter & 2) != 0 ?
                    "top.w.ssc('/wgui/main?cId=" + form.getComponentId()
                            + (instanceId == null ? WFConstants.EMPTY_STRING : WFConstants.INSTANCE_ID + instanceId)
                            + WFConstants.EVENT_ID + 103 + "');"
                    : WFConstants.EMPTY_STRING;

            String _onreset = form.getOnreset(sessionId);
            if (_onreset == null) {
                _onreset = form.getOnreset();
            }
            if (_onreset != null) {
                script += _onreset + WFConstants.SEMICOLON;
            }
            channel.append("top.w.g1('").append(uid).append("').setOnReset(\"").append(script).append("\");\n");
        }

    }
}
