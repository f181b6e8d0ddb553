package org.welnetra.services.wgui.full;

import com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.taglibs.standard.tag.el.core.ExpressionUtil;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WTextField;

/**
 * This class provides the ability to visually and functionally implement a
<tt>text field</tt> component. In addition to the common attributes, the
component has the following specific purpose attributes.
 * <p>
 * <table class="purposeAttributes">
 * <th class="purposeAttributes" colspan=2>Attributes</th>
 * <tr><td>Readonly<td>boolean</td><td></tr>
 * <tr><td>Password<td>boolean</td><td></tr>
 * <tr><td>Maxlength<td>int</td><td></tr>
 * <tr><td>Onselect<td>String</td><td></tr>
 * <tr><td>Pattern<td>String</td><td></tr>
</table>
 * <p>
 */
public class WTextFieldTag extends WInputTag {

    private static final long serialVersionUID = 2429028891253941203L;
    /**
     * JavaScript variables to hold the component names
     */
    protected static final String JS_COMPONENT_NAME = "TextComponent";
    /**
     * Other JavaScript attributes
     */
    protected static final String ON_SELECT = " onselect=\"";
    /**
     * readonly - <tt>true</tt> - not editable, false - otherwise
     */
    protected boolean readonly;
    /**
     * password - <tt>true</tt> -text field acts as a password text field,
     * <tt>false</tt> -otherwise
     */
    protected boolean password;
    /**
     * maxlength specifies max length of text entered in the text field
     */
    protected int maxlength = -1;
    /**
     * onselect - JavaScript handler to be called ontext selection
     */
    protected String onselect;
    /**
     * pattern- The pattern to be used in verifying field input.
     */
    protected String pattern;

    /**
     * Gets the current body and prepare the tag.
     *
     * @return BodyTag.SKIP_BODY - not to include tag body
     * @exception JspException - not used
     */
    public int doStartTag() throws JspException {
        super.doStartTag();
        JspWriter out = pageContext.getOut();
        try {
            out.print("<input type=\"" + (password ? "password" : "text") // NOI18N
                    + "\"");
            //attributes
            printCommonAttributes(out);
            printName(out);
            printValue(out);
            printAutocomplete(out);
            printPattern(out);
            // -1 means no maximum; any other value, including 0, is written as maxLength.
            if (maxlength != -1) {
                out.print(" maxLength=\"" + maxlength + "\"");
            }
            printReadonly(out);
            printEvents(out);
            out.print(">"); //NOI18N
            // Script text is appended to initJSScript, so it accumulates with any script already
            // there.
            initJSScript +=
                    printScript(JS_COMPONENT_NAME,
                    out);



        } catch (IOException ioex) {

            // Write failures are logged only when debug level 15 is on; otherwise they are
            // dropped, and the tag still returns SKIP_BODY.
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp,
                        "[WGUI FULL RENDERER]", 15, ioex.getMessage(), ioex); //NOI18N
            }
        }
        // The tag body is never evaluated.
        return SKIP_BODY;
    }

    /**
     * Prints the readonly attribute.
     * @param out - a JspWriter object
     * @throws IOException if an input or output error occurs
     */
    protected void printReadonly(JspWriter out) throws IOException {
        if (readonly) {
            out.print(" readonly"); //NOI18N
        }
    }

    /**Gets the name of the appropriate CSS class.
     *
     * @return - String with the class name
     */
    protected String getDefaultCssClass() {
        return "WTextField"; // NOI18N
    }

    /**
     * Evaluate attributes
     * @param sessionId
     * @param locales
     */
    protected void evalAttributes(String sessionId, java.util.Locale[] locales) {
        super.evalAttribute(sessionId, locales);
        WTextField txtField = null;
        try {
            // A wcomp that is not a WTextField makes the cast fail; that is logged and txtField
            // stays null, so no attribute is synchronised. A null wcomp casts to null and is
            // skipped the same way.
            txtField = (WTextField) wcomp;
        } catch (ClassCastException ce) {

            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp,
                        "[WGUI FULL RENDERER]", 15, ce.getMessage(), ce); //NOI18N
            }
        }
        // Each property below uses the same precedence: a session-specific value on the component
        // wins, then the component-wide value, and only if neither is set is the tag's own value
        // pushed into the component.
        if (txtField != null) {
            //evaluate attributes
            if (txtField.checkReadonly(sessionId)) {
                debugProperty(txtField, "Readonly", true);
                readonly = txtField.isReadonly(sessionId);
            } else if (txtField.checkReadonly()) {
                debugProperty(txtField, "Readonly", true);
                readonly = txtField.isReadonly();
            } else {
                debugProperty(txtField, "Readonly", false);
                txtField.setReadonly(readonly);
            }
            //check if password
            if (txtField.checkPassword()) {
                debugProperty(txtField, "Password", true);
                password = txtField.isPassword();
            } else {
                debugProperty(txtField, "Password", false);
                // Password has no session-specific variant, so only the component-wide value is
                // checked.
                WComponentWrapper.setWTextFieldPassword(txtField, password);
            }
            //check maxlength
            if (txtField.checkMaxLength(sessionId)) {
                debugProperty(txtField, "Maxlength", true);
                maxlength = txtField.getMaxLength(sessionId);
            } else if (txtField.checkMaxLength()) {
                debugProperty(txtField, "Maxlength", true);
                maxlength = txtField.getMaxLength();
            } else {
                debugProperty(txtField, "Maxlength", false);
                // When unset, the sentinel -1 is pushed to the component as the string "-1".
                txtField.setMaxLength(String.valueOf(maxlength));
            }
            //onselect check
            String c_onselect = txtField.getOnselect(sessionId);
            // A null session-specific handler falls back to the component default. The tag's
            // handler is pushed only when the component has none and the tag has one.
            if (c_onselect == null) {
                c_onselect = txtField.getOnselect();
            }
            if (c_onselect != null) {
                debugProperty(txtField, "Onselect", true);
                onselect = c_onselect;
            } else if (onselect != null) {
                debugProperty(wcomp, "Onselect", false);
                txtField.setOnselect(onselect);
            }
            if (txtField.checkPattern()) {
                pattern = txtField.getPattern();
                debugProperty(txtField, "Pattern", true);
            } else if (pattern != null) {
                debugProperty(wcomp, "Pattern", false);
                txtField.setPattern(pattern);
            }
        }
    }

    /**
     * Sets the readonly attribute of the component
     * @param readonly - if text field is uneditable
     */
    public void setReadonly(String readonly) {
        try {
            // The EL expression is evaluated to a Boolean. If evaluation fails, the error is
            // logged and readonly keeps its previous value.
            this.readonly = ((Boolean) ExpressionUtil.evalNotNull(getId(), "readonly", readonly, Boolean.class, this, pageContext)).booleanValue(); //NOI18N
        } catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp,
                        "[WF TAG]", 15, e.getMessage(), e); //NOI18N
            }
        }
    }

    public String getReadonly() {
        return String.valueOf(readonly);
    }

    /**
    Sets the value attribute of the component. The attribute defines a text
    string, which is interpreted as the initial text field content.
     * @param value - the text field value.
     * Specified by the TCL as attribute
     */
    public void setValue(String value) {
        try {
            // On evaluation failure, value keeps its previous content.
            this.value = (String) ExpressionUtil.evalNotNull(getId(), "value", value, String.class, this, pageContext); //NOI18N
        } catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp,
                        "[WF TAG]", 15, e.getMessage(), e); //NOI18N
            }
        }
    }

    /**
    Gets the maxlength attribute of the component. The attribute specifies the
    maximum number of characters as per HTML, allowed in the text field.
     * @return the text field's maxlength
     */
    public String getMaxlength() {
        // An unset maxlength is returned as "-1".
        return String.valueOf(maxlength);
    }

    /**
     * Sets the maxlength attribute of the component. The attribute specifies the
    maximum number of characters, as per HTML, allowed in the text field.
     * @param maxlength
     *Specified by the TCL as attribute
     */
    public void setMaxlength(String maxlength) {


        try {
            // A value that cannot be evaluated to an Integer leaves maxlength unchanged, which is
            // -1 unless set earlier.
            this.maxlength = ((Integer) ExpressionUtil.evalNotNull(getId(), "maxlength", maxlength, Integer.class, this, pageContext)).intValue(); //NOI18N
        } catch (Exception e) {

            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp,
                        "[WF TAG]", 15, e.getMessage(), e); //NOI18N
            }
        }
    }

    /**
     * Sets whether the text field acts as a password field.
     * @param password
     */
    public void setPassword(boolean password) {
        this.password = password;
    }

    /**
    Determines if the component represents a password field.
     * @return <tt>true</tt> if text field is password type<br>
     * <tt>false</tt> if text field is not password type
     */
    public boolean isPassword() {
        return password;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Prints events
     * @param out - a JspWriter object
     * @throws IOException if an input or output error occurs
     */
    protected void printSelectionEvents(JspWriter out) throws IOException {
        // Only WTextField components get selection events; any other component prints nothing
        // here.
        if (wcomp instanceof WTextField) {
            WTextField textField = (WTextField) wcomp;
            // With listeners, the handler text and ";" come before the event call inside the same
            // onselect attribute, and the closing quote is printed after printEvent.
            if (WComponentWrapper.hasSelectionChangedListeners(textField) || textField.hasOnSelectionChangedEvent()) {
                if (onselect != null) {
                    out.print(ON_SELECT);
                    out.print(onselect);
                    out.print(";"); //NOI18N
                } else {
                    out.print(ON_SELECT);
                }


                // 350 - selection changed event id
                printEvent(out, 350);
                out.print("\""); //NOI18N
            } else {
                // Without listeners, the attribute is written only if a handler exists; otherwise
                // nothing is printed.
                if (onselect != null) {
                    out.print(ON_SELECT);
                    out.print(onselect);
                    out.print("\""); //NOI18N
                }
            }
        }
    }

    /**
     * Prints pattern
     * @param out - a JspWriter object
     * @throws IOException if an input or output error occurs
     */
    protected void printPattern(JspWriter out) throws IOException {
        if (pattern != null) {
            out.print(" pattern=\""); //NOI18N
            out.print(pattern);
            out.print("\""); //NOI18N
        }
    }

    /**
     * Restores the same defaults as the field declarations, so no value carries over into a later
     * use of this handler.
     */
    public void release() {
        super.release();
        readonly = false;
        password = false;
        maxlength = -1;
        onselect = null;
        pattern = null;
    }

    /**
     * Appends one JavaScript statement per property whose bit is set in mask, after the base class
     * has written its own properties.
     */
    public static void writeToChannel(WComponent cmp, String sessionId,
            java.util.Locale[] locales, long mask, StringBuffer channel) {
        long skipMask = 0L;

        WInputTag.writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);
        WTextField textField = (WTextField) cmp;
        int componentId = textField.getComponentId();
        String uid = getId(textField);
        String instanceId = textField.getInstanceId();



        // Bits set in skipMask are cleared from mask; with skipMask 0 the mask passes through
        // unchanged.
        mask = (~skipMask) & mask;

        // Maxlength
        if ((mask & 0x800000L) != 0L) {
            // The session-specific maxlength is preferred; otherwise the component-wide value is
            // sent.
            int _maxlength = textField.checkMaxLength(sessionId) ? textField.getMaxLength(sessionId) : textField.getMaxLength();
            channel.append("top.w.g1('").append(uid) //NOI18N
                    .append("').setMaxLength(").append(_maxlength) //NOI18N
                    .append(");\n"); //NOI18N

        }


        //Readonly
        if ((mask & 0x40000L) != 0L) {
            // Same precedence as maxlength: the session-specific readonly flag, else the
            // component-wide one.
            boolean _readonly = textField.checkReadonly(sessionId) ? textField.isReadonly(sessionId) : textField.isReadonly();
            channel.append("top.w.g1('").append(uid) //NOI18N
                    .append("').setReadonly(").append(_readonly) //NOI18N
                    .append(");\n"); //NOI18N
        }

        //OnSelect
        if ((mask & 0x1000000L) != 0L) {
            // The script starts with a server call for event 350 only when selection listeners or
            // an onselect event exist. For example, componentId 7 with no instanceId gives
            // "top.w.ssc('/wgui/main?cId=7&eId=350');", and instanceId "a" adds "&iId=a" before
            // "&eId".
            String script = WComponentWrapper.hasSelectionChangedListeners(cmp) || textField.hasOnSelectionChangedEvent()
                    ? "top.w.ssc('/wgui/main?cId=" + componentId //NOI18N
                    + (instanceId == null ? "" : "&iId=" + instanceId) //NOI18N
                    + "&eId=" + 350 // NOI18N
                    + "');" // NOI18N
                    : ""; // NOI18N

            String _onselect = textField.getOnselect(sessionId);
            if (_onselect == null) {
                _onselect = textField.getOnselect();
            }

            // The page handler is appended after the server call and ends with ";", so both run in
            // order when both are present.
            if (_onselect != null) {
                script += _onselect + ";"; //NOI18N
            }
            channel.append("top.w.g1('").append(uid) //NOI18N
                    .append("').setOnSelect(\"") //NOI18N
                    .append(script) //NOI18N
                    .append("\");\n"); //NOI18N
        }

        //Pattern
        if ((mask & 0x2000000L) != 0L) {
            // Pattern is read only from the component-wide value; no session-specific value is
            // consulted.
            String _pattern = textField.getPattern();
            channel.append("top.w.g1('").append(uid) //NOI18N
                    .append("').setPattern('").append(_pattern) //NOI18N
                    .append("');\n"); //NOI18N
        }

    }
}
