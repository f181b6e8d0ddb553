package org.welnetra.services.wgui.full;

import com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspWriter;

import org.apache.taglibs.standard.tag.el.core.ExpressionUtil;
import org.welnetra.services.wgui.WButton;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WResource;

/**
 * Command button component.
 * <P>
 * It has 3 types:<br>
 * "button" - simple button. <br>
 * "submit" - submit button.<br>
 * "reset" - reset button.<br>
 */
public class WButtonTag extends WCommandTag {
    private static final long serialVersionUID = -3569451439254723195L;
    public final static String JS_COMPONENT_NAME = "ButtonComponent";
    /**
     * Contains the value used for type = "submit".
     */
    protected final static String SUBMIT_TYPE = "submit";

    /**
     * Contains the value used for type = "reset".
     */
    protected final static String RESET_TYPE = "reset";

    /**
     * Contains the value used for type = "button".
     */
    protected final static String BUTTON_TYPE = "button";


    /**
     * Defines the type of the button.
     */
    protected int type = 1;


    /**
     * Cached values of the attributes.
     */
    protected String name, value, cmdtarget, reftarget, reference;

    /**
     * Method handles it's starting tag.
     */
    protected void startingTag() {
        JspWriter out = pageContext.getOut();
        try {
            out.print("<button");
            printCommonAttributes(out);
            printName(out);
            printValue(out);

            // Type codes: 2 is submit, 3 is reset, and every other value renders as a plain
            // button.
            switch (type) {
                case 2:
                    out.print(" type=\"" + SUBMIT_TYPE + "\"");
                    break;
                case 3:
                    out.print(" type=\"" + RESET_TYPE + "\"");
                    break;
                //this is the default type (BUTTON_TYPE):
                default:
                    out.print(" type=\"" + BUTTON_TYPE + "\"");
                    break;
            }

            printEvents(out);
            out.print(">");

            printContent(out);

        } catch (IOException ex) {
            // On failure, the start tag may be left partly written, and the error is always
            // logged.
            TagComponentsActivator.log.error(wcomp,"[WF TAG]",15,ex.getMessage(),ex);
        }
    }

    /**
     * Method handles it's ending tag.
     */
    protected void endingTag() {
        JspWriter out = pageContext.getOut();
        try {
            // Application code is printed inside the button, before the closing tag.
            printApplicationCode(out);
            out.print("</button>");
            // This appends text only when there is an enclosing script. Otherwise printScript
            // prints its own script block and returns "".
            initJSScript += printScript(JS_COMPONENT_NAME,out);
        } catch (IOException ioex) {
             // no need notifying
             if (TagComponentsActivator.log.isDebugOn(15)) {
                  TagComponentsActivator.log.error(wcomp,"[WF TAG]",15,ioex.getMessage(),ioex);
             }
        }
    }

    public String printScript(String jsComponentName, JspWriter out) throws IOException {
        // Nothing is printed and "" is returned unless needsScript is set or the component has
        // channel support.
        if ( (wcomp == null && !needsScript) || (wcomp != null && !wcomp.hasChannelSupport() && !needsScript) ) return "";
        // Standalone output prints its own script block and returns "". Inside an enclosing
        // script, the code is returned instead, and endingTag appends it to initJSScript. In that
        // case the document comes from the container rather than from the global document.
        if (!hasEnclosingScript) {
            out.print("<script>");
            out.print("top.w.iButton(\"");
            out.print(uid);
            out.print("\", \"");
            out.print(intId);
            out.print("\", \"");
            out.print(alignment);
            out.print("\", document);");
            out.print(printStatefullScript(out));

            // focus component if needed:
            if (this.wcomp instanceof WResource && ((WResource) this.wcomp).isFocused()) {
                // Focus is requested only for a WResource that reports itself focused.
                out.print("top.w.g1('"+this.uid+"').setFocus();");
            }

            out.print("</script>");
            return "";
        } else {
            return "top.w.iButton(\"" + uid + "\", \"" + intId + "\", \"" + alignment + "\", "
                    + "top.w.g1('" + containerId + "').getDocumentRef());"
                    + printStatefullScript(out);
        }
    }

    protected String getDefaultCssClass() {
        return "WButton";
    }

    /**
     * Method calculates the attributes that can be defined by component or
     * tag lib, according to that is the lastest variant of the property.
     */
    protected void evalAttributes(String sessionId, Locale[] locales) {
        super.evalAttributes(sessionId, locales);
        WButton button = null;
        // When the cast fails, button stays null and only the local value is localized in the else
        // branch below.
        try {button = (WButton)wcomp;} catch (ClassCastException ce) {
            TagComponentsActivator.log.error(wcomp,"[WF TAG]",15,"Tag and component doesn't match!",ce);
        }
        if (button != null) {
            String c_name = button.getName();
            // Each property follows one precedence rule. A value already on the component wins and
            // overwrites the tag attribute. The tag attribute is copied into the component only
            // when the component has none.
            if (c_name != null) {debugProperty(button,"Name",true); name= c_name;}
            else if (name != null) {debugProperty(button,"Name",false); ((WButton)wcomp)._setName(name);}
            // The session-specific value is tried first, and the locale-only value is used when it
            // is null. The same fallback applies to target, command target and reference below.
            Object c_value = button.getValue(sessionId, locales);
            if (c_value == null) c_value = button.getValue(locales);
            if (c_value!= null) {debugProperty(button,"Value",true); value= c_value.toString();}
            else if (value != null) {debugProperty(button,"Value",false); ((WButton)wcomp).setValue(value); value = localizeProperty(value, locales);}
            String c_reftarget = button.getTarget(sessionId);
            if (c_reftarget == null) c_reftarget = button.getTarget();
            if (c_reftarget != null) {debugProperty(button,"RefTarget",true); reftarget= c_reftarget;}
            else if (reftarget != null) {debugProperty(button,"RefTarget",false); button.setTarget(reftarget);}
            String c_cmdtarget = button.getCmdTarget(sessionId);
            if (c_cmdtarget == null) c_cmdtarget = button.getCmdTarget();
            if (c_cmdtarget != null) {debugProperty(button,"CmdTarget",true); cmdtarget= c_cmdtarget;}
            else if (cmdtarget != null) {debugProperty(button,"CmdTarget",false); button.setCmdTarget(cmdtarget);}
            String c_ref = button.getReference(sessionId);
            if (c_ref == null) c_ref = button.getReference();
            if (c_ref != null) {debugProperty(button,"Reference",true); reference= c_ref;}
            else if (reference != null) {debugProperty(button,"Reference",false); button.setReference(reference);}
            // The tag type is pushed to the component only when it differs from the default 1, so
            // a plain button tag never overrides the component.
            if (button.checkType()) {
                debugProperty(button,"Type",true);
                type= button.getType();
            } else if (type != 1) {
                debugProperty(button,"Type",false);
                button.setType(type);
            }
        } else {
            //an error is logged above. In this way if something is wrong tag or
            // component will still be some useful, but not full information.
            value = localizeProperty(value, locales);
        }
    }

    /**
     *  Prints the name
    */
    protected void printName(JspWriter out) throws IOException {
        out.print(" name=\"");
        // With no name, the id is printed and is also stored on the component through _setName.
        if (name == null) {
            out.print(escapeAttribute(id));
            if (wcomp instanceof WButton) {
                ((WButton)wcomp)._setName(id);
            }
        } else {
            out.print(escapeAttribute(name));
        }
        out.print("\"");
    }

    /**
     *  Prints the value
     */
    protected void printValue(JspWriter out) throws IOException {
        if (value != null) {
            out.print(" value=\"");
            out.print(escapeAttribute(value));
            out.print("\"");
        }
    }

    /**
     * Null input returns null. For example, a"b becomes a&quot;b.
     */
    private static String escapeAttribute(String s) {
        if (s == null) return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJsString(String s) {
        if (s == null) return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) sb.append('0');
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     *  Prints javascript actions attached to mouse events with filter.
     *  @param out is jspwriter
     *  @param mfilter is the filter. filter is or-value of events:<br>
     *  MOUSE_CLICK_FILTER
     */
    protected void printActionMouseEvents(JspWriter out, int mfilter)
    throws IOException {
        String actionScript ="";
        if (reference != null) {
            // An empty reftarget counts as none, and navigation then happens in the button's own
            // document.
            if ((reftarget != null) && !"".equals(reftarget)) {
                actionScript+="top.w."+reftarget+".location='"+escapeJsString(reference)+"';";
            } else {
                actionScript+="this.ownerDocument.location='"+escapeJsString(reference)+"';";
            }
        }
        boolean hasActionListener = WComponentWrapper.hasActionListeners(wcomp);
        if (hasActionListener) {
            // An empty cmdtarget counts as none, and the request is sent with top.w.ssc.
            if ((cmdtarget != null) && !"".equals(cmdtarget)) {
                actionScript+="top.w."+cmdtarget+".location='"+
                    "/wgui/main?cId="+wcomp.getComponentId()+
                        (instanceId==null?"":"&iId="+instanceId)+"&eId="+
                            101+"';";
            } else {
                actionScript+="top.w.ssc('"+
                    "/wgui/main?cId="+wcomp.getComponentId()+
                        (instanceId==null?"":"&iId="+instanceId)+"&eId="+
                            101+"');";
            }
        }
        // With the click filter bit set, the onclick attribute is always written: the user's
        // onclick comes first, followed by the action script and event 501. Without that bit, the
        // action script comes before the user's onclick. The attribute is written only when there
        // is an onclick, a listener or a reference.
        if ((mfilter&1)!=0) {
            if (onclick != null) {
                out.print(" onclick=\"");
                out.print(onclick);
                out.print(";");
            } else {
                out.print(" onclick=\"");
            }
            out.print(actionScript);
            printEvent(out,501);
            out.print("\"");
        } else {
            if (onclick != null) {
                out.print(" onclick=\"");
                out.print(actionScript);
                out.print(onclick);
                out.print("\"");
            } else if (hasActionListener || reference != null) {
                out.print(" onclick=\"");
                out.print(actionScript);
                out.print("\"");
            }
        }
    }

    // Attribute access methods

    /**
     * @return String - contains the value of the name property.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name contains the value of the name property.
     */
    public void setName(String name) {
        try {
            // If evaluation throws, name keeps its previous value, and the error is logged only
            // when debug level 15 is on.
            this.name=(String)ExpressionUtil.evalNotNull(getId(),"name",name,String.class,this,pageContext);
        } catch (Exception e) {
            // no need notifying
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp,"[WF TAG]",15,e.getMessage(),e);
            }
        }
    }

    /**
     * @return String - contains the value of the value property.
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value contains the value of the value property.
     */
    public void setValue(String value) {
        try {
            // If evaluation throws, value keeps its previous value.
            this.value=(String)ExpressionUtil.evalNotNull(getId(),"value",value,String.class,this,pageContext);
        } catch (Exception e) {
            // no need notifying
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp,"[WF TAG]",15,e.getMessage(),e);
            }
        }
    }

    /**
     * @param type - type of the button. It is a case insesitive string value.
     */
    public void setType(String type) {
        // The argument must not be null. Matching ignores case, and any unknown string falls back
        // to the button type 1.
        if (type.equalsIgnoreCase(SUBMIT_TYPE)) {
            this.type=2;
        } else if (type.equalsIgnoreCase(RESET_TYPE)) {
            this.type=3;
        } else {
            this.type=1;
        }
    }

    /**
     * @return String - contains the type property of the button.
     */
    public String getType() {
        switch (type) {
            case 2:
                return SUBMIT_TYPE;
            case 3:
                return RESET_TYPE;
            default:
                return BUTTON_TYPE;
        }
    }

    /**
     * @return int - contains the type property of the button in int form.
     */
     public int getIntType() {
        return type;
     }

    /**
     * @return String - contains the value of the reference target property.
     */
    public String getTarget() {
        return reftarget;
    }

    /**
     * @param reftarget contains the value of the reference target property.
     */
    public void setTarget(String reftarget) {
        try {
            this.reftarget=(String)ExpressionUtil.evalNotNull(getId(),"target",reftarget,String.class,this,pageContext);
        } catch (Exception e) {
            // no need notifying
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp,"[WF TAG]",15,e.getMessage(),e);
            }
        }
    }


    /**
     * @param href contains the value of the reference property.
     */
    public void setHref(String href) {
        try {
            this.reference=(String)ExpressionUtil.evalNotNull(getId(),"href",href,String.class,this,pageContext);
        } catch (Exception e) {
            // no need notifying
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp,"[WF TAG]",15,e.getMessage(),e);
            }
        }
    }

    /**
     * @return String - contains the value of the reference property.
     */
    public String getHref() {
        return reference;
    }

    /**
     * @return String - contains the value of the cmdtarget property.
     */
    public String getCmdtarget() {
        return cmdtarget;
    }

    /**
     * @param cmdtarget contains the value of the cmdtarget property.
     */
    public void setCmdtarget(String cmdtarget) {
        try {
            this.cmdtarget=(String)ExpressionUtil.evalNotNull(getId(),"cmdtarget",cmdtarget,String.class,this,pageContext);
        } catch (Exception e) {
            // no need notifying
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp,"[WF TAG]",15,e.getMessage(),e);
            }
        }
    }

    /**
     * Method converts the information hold by this component to pure javascript
     * commands which step by step are placed in the buffer. It could be
     * converted to string and printed, stored to be used another time or
     * resubmitted to the server side as optimized client buffered code.
     * @param cmp is the component whose information will be converted.
     * @param sessionId of the current session.
     * @param locales supported by client.
     * @param mask that will be used for filtering the component's
     * properties and methods that will be called to the client.
     * @param channel is a buffer which is handler for adding the next steps.
     * @param skipMask is mask which should be ignored
     * @see StringBuffer
     */
    public static void writeToChannel(WComponent cmp, String sessionId,
        Locale[] locales, long mask, StringBuffer channel, long skipMask) {

        // Bits in skipMask are dropped from the requested mask first, so a skipped bit is never
        // written here. Bit 0x10 is then added to skipMask only for the WCommandTag call, so the
        // parent skips it while the local mask keeps it. For example, mask 0x10 with skipMask 0
        // leaves the local mask at 0x10 and passes skipMask 0x10 upward.
        mask = ~skipMask & mask;
        skipMask |= 0x10L;
        WCommandTag.writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);

        WButton button = (WButton)cmp;

        int componentId=button.getComponentId();

        String uid=WComponentTag.getId(button);

        String instanceId=button.getInstanceId();

        // 0x38000010 is 0x20000000 | 0x10000000 | 0x08000000 | 0x10, so the click script is
        // rebuilt when any one of these four bits is requested.
        if ((mask&0x38000010L)!=0L) {
            String script = "";
            
                    String _ref = button.getReference(sessionId);
                    if (_ref == null) _ref= button.getReference();
                        String _reftarget = button.getTarget(sessionId);            
                    if (_reftarget == null) _reftarget = button.getTarget();
                    if (_ref != null) {
                        // An empty target counts as no target, so the button's own document
                        // navigates.
                        if (_reftarget != null && !"".equals(_reftarget)) {
                            script+="top.w."+_reftarget+".location='"+escapeJsString(_ref)+"';";
                        } else {
                            script+="this.ownerDocument.location='"+escapeJsString(_ref)+"';";
                        }
                    }
          
            
            boolean hasActionListener = WComponentWrapper.hasActionListeners(cmp);
            if (hasActionListener) {
                String _cmdtarget = button.getCmdTarget(sessionId);
                if (_cmdtarget == null) _cmdtarget= button.getCmdTarget();
                if (_cmdtarget != null && !"".equals(_cmdtarget)) {
                    script+="top.w."+_cmdtarget+".location="+
                        "'/wgui/main?cId="+componentId+
                            (instanceId==null?"":"&iId="+instanceId)+"&eId="+
                                101+"';";
                } else {
                    // With no command target, the event is sent through ssc1 with the component
                    // id, 101 and the instance id when one is present.
                    script+="top.w.ssc1("+componentId+","+
                            101+
                                (instanceId==null?"":","+instanceId)+");";
                }
            }
            int mfilter = WComponentWrapper.getMouseListenersFilter(cmp);
            // Bit 1 of the mouse filter adds a second ssc1 call with 501.
            if ((mfilter&1)!=0) {
                script+="top.w.ssc1("+componentId+","+
                    501+
                        (instanceId==null?"":","+instanceId)+");";
            }
            String _onclick = button.getOnmouseclick(sessionId);
            if (_onclick == null) _onclick= button.getOnmouseclick();
            if (_onclick != null) {
                script+=_onclick;
            }
            // The parts are joined in a fixed order: reference navigation, then the
            // action-listener request, then the mouse-listener call, and the component's own
            // onclick last. The whole script is escaped once because it is placed inside a
            // double-quoted JavaScript string.
            channel.append("top.w.g1('").
                    append(uid).
                        append("').setOnClick(\"").
                            append(escapeJsString(script)).
                                append("\");\n");
        }

    }

    public void release() {
        super.release();
        // The fields go back to their declared defaults so the next use of this tag starts with
        // type 1 and no cached attributes.
        type = 1;
        name = null;
        reftarget = null;
        cmdtarget = null; 
        reference = null;
        value = null;
    }

}
