package org.welnetra.services.wgui.full;

import com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.taglibs.standard.tag.el.core.ExpressionUtil;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WInput;
import org.welnetra.services.wgui.WTextArea;

/**
 * JSP tag for rendering WTextArea component.
 */
public class WTextAreaTag extends WInputTag {
    /**
     * The serial version of this class.
     */
    private static final long serialVersionUID = -6750650183569362624L;
    /**
     * The javascript name of this component.
     */
    protected static final String JS_COMPONENT_NAME = "TextAreaComponent";
    /**
     * The wrap property.
     */
    protected int wrap;
    /**
     * The rows property.
     */
    protected int rows;
    /**
     * The cols property.
     */
    protected int cols;
    /**
     * The readonly property.
     */
    protected boolean readonly;
    /**
     * The onselect property.
     */
    protected String onselect;
    /**
     * The pattern property.
     */
    protected String pattern;
    /**
     * Prints the start part of the component, this method is called from
     * doStartTag method.
     * 
     * @throws JspException
     */
    public int doStartTag() throws JspException {
        super.doStartTag();

        // Order matters: attributes must precede '>', and the value is printed after it so that it
        // becomes the element body. EVAL_BODY_INCLUDE then adds the tag body inside the same
        // textarea. An IOException is logged, not rethrown, so the page keeps rendering.
        JspWriter out = pageContext.getOut();
        try {
            out.print("<textarea");
            printCommonAttributes(out);
            printEvents(out);
            printName(out);
            printWrap(out);
            printRows(out);
            printCols(out);
            printReadonly(out);
            printPattern(out);
            out.print(">");
            printContent(out);
        } catch (IOException ioex) {
            TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15,
                    "Tag and component doesn't match!", ioex);
        }
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Prints the end part of the component, this method is called from
     * doEndTag method.
     * 
     * @throws JspException
     */
    public int doEndTag() throws JspException {
        JspWriter out = pageContext.getOut();
        try {
            out.print("</textarea>");
            // The init script is extended here, after the closing tag, and before super.doEndTag
            // runs.
            this.initJSScript += printScript(JS_COMPONENT_NAME, out);
        } catch (IOException ioex) {
            TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15,
                    "Tag and component doesn't match!", ioex);
        }

        return super.doEndTag();
    }

    protected void printReadonly(final JspWriter out) throws IOException {
        if (this.readonly) {
            out.print(" readonly");
        }
    }

    /**
     * Writes the wrap property to the output stream.
     * 
     * @param out
     *            The output stream.
     * @throws IOException
     *             When some error occurs while writting to the output stream.
     */
    protected void printWrap(final JspWriter out) throws IOException {
        // Zero means unset, and the attribute is omitted. Any other value outside 1 to 3 still
        // prints the attribute with an empty value, wrap="".
        if (this.wrap != 0) {
            out.print(" wrap=\"");
            switch (this.wrap) {
            case 1:
                out.print("off");
                break;
            case 2:
                out.print("soft");
                break;
            case 3:
                out.print("hard");
                break;
            default:
                break;
            }
            out.print("\"");
         }
    }

    /**
     * Writes the rows property to the output stream.
     * 
     * @param out
     *            The output stream.
     * @throws IOException
     *             When some error occurs while writting to the output stream.
     */
    protected void printRows(final JspWriter out) throws IOException {
        // Zero omits the attribute. Other values, negative ones included, are printed as they are.
        if (this.rows != 0) {
            out.print(" rows=\"");
            out.print(this.rows);
            out.print("\"");
        }
    }

    /**
     * Writes the cols property to the output stream.
     * 
     * @param out
     *            The output stream.
     * @throws IOException
     *             When some error occurs while writting to the output stream.
     */
    protected void printCols(final JspWriter out) throws IOException {
        // Zero omits the attribute. Other values, negative ones included, are printed as they are.
        if (this.cols != 0) {
            out.print(" cols=\"");
            out.print(this.cols);
            out.print("\"");
        }
    }

    /**
     * Writes the body content to the output stream.
     * 
     * @param out
     *            The output stream.
     * @throws IOException
     *             When some error occurs while writting to the output stream.
     */
    protected void printContent(final JspWriter out) throws IOException {
        // The null check is required because escapeHtml dereferences its argument. A bound
        // component's value was already encoded by WInputTag.
        if (value != null) {
            out.print(wcomp instanceof WInput ? value : escapeHtml(value));
         }
    }

    /**
     * Escapes the five HTML-significant characters and copies all others unchanged. For example,
     * a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(final String text) {
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
                break;
            }
        }
        return sb.toString();
    }

    /**
     * @see WComponentTag#getDefaultCssClass()
     */
    protected String getDefaultCssClass() {
        return "WTextArea";
    }

    /**
     * @see WInputTag#evalAttribute(String, Locale[])
     */
    protected void evalAttributes(final String sessionId, final Locale locales[]) {
        WTextArea area = null;

        // Each property below follows one precedence: the session value, then the global component
        // value. If neither is set, the tag's own attribute is copied into the component.
        super.evalAttribute(sessionId, locales);
        try {
            area = (WTextArea) this.wcomp;
        } catch (ClassCastException cce) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, "[WGUI FULL RENDERER]",
                                15, cce.getMessage(), cce);
            }
        }
        // When the component is not a WTextArea, nothing is evaluated and the tag fields keep
        // their attribute values.
        if (area != null) {
            if (area.checkReadonly(sessionId)) {
                this.debugProperty(area, "Readonly", true);
                this.readonly = area.isReadonly(sessionId);
            } else if (area.checkReadonly()) {
                this.debugProperty(area, "Readonly", true);
                this.readonly = area.isReadonly();
            } else {
                this.debugProperty(area, "Readonly", false);
                area.setReadonly(this.readonly);
            }
            if (area.checkWrapType(sessionId)) {
                this.debugProperty(area, "Wrap", true);
                this.wrap = area.getWrapType(sessionId);
            } else if (area.checkWrapType()) {
                this.debugProperty(area, "Wrap", true);
                this.wrap = area.getWrapType();
            } else {
                this.debugProperty(area, "Wrap", false);
                area.setWrapType(this.wrap);
            }
            if (area.checkRows(sessionId)) {
                this.debugProperty(area, "Rows", true);
                this.rows = area.getRows(sessionId);
            } else if (area.checkRows()) {
                this.debugProperty(area, "Rows", true);
                this.rows = area.getRows();
            } else {
                this.debugProperty(area, "Rows", false);
                area.setRows(this.rows);
            }
            if (area.checkColumns(sessionId)) {
                this.debugProperty(area, "Columns", true);
                this.cols = area.getColumns(sessionId);
            } else if (area.checkColumns()) {
                this.debugProperty(area, "Columns", true);
                this.cols = area.getColumns();
            } else {
                this.debugProperty(area, "Columns", false);
                area.setColumns(this.cols);
            }
            // Onselect has no check method, so null stands for "not set". A component value is
            // only pushed when the tag actually has one.
            String c_onselect = area.getOnselect(sessionId);
            if (c_onselect == null) {
                c_onselect = area.getOnselect();
            }
            if (c_onselect != null) {
                this.debugProperty(this.wcomp, "Onselect", true);
                this.onselect = c_onselect;
            } else if (this.onselect != null) {
                this.debugProperty(this.wcomp, "Onselect", false);
                area.setOnselect(this.onselect);
            }
            // Pattern is looked up only globally, with no session-specific value.
            if (area.checkPattern()) {
                this.pattern = area.getPattern();
                this.debugProperty(area, "Pattern", true);
            } else if (this.pattern != null) {
                this.debugProperty(this.wcomp, "Pattern", false);
                area.setPattern(this.pattern);
            }
        }
    }

    /**
     * Setter for the value property.
     *
     * @param value
     *            The value to set.
     */
    public void setValue(final String value) {
        try {
            // The attribute may be an expression and is evaluated against the page context. On any
            // failure the previous value stays, and the failure is logged only at debug level 15.
            this.value = (String) ExpressionUtil.evalNotNull(getId(),
                    "value", value, String.class, this,
                    pageContext);
        } catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e
                                .getMessage(), e);
            }
        }
    }

    /**
     * Setter for the readonly property.
     *
     * @param readonly
     *            The readonly to set.
     */
    public void setReadonly(String readonly) {
        try {
            // A null result fails on unboxing and is caught, leaving readonly unchanged.
            this.readonly = ((Boolean) ExpressionUtil.evalNotNull(getId(),
                    "readonly", readonly, Boolean.class, this,
                    pageContext)).booleanValue();
        } catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e
                                .getMessage(), e);
            }
        }
    }

    /**
     * Getter for the readonly property.
     *
     * @return The readonly property.
     */
    public String getReadonly() {
        return String.valueOf(this.readonly);
    }

    /**
     * Setter for the wrap property.
     *
     * @param wrap
     *            The wrap to set.
     */
    public void setWrap(final String wrap) {
        try {
            // Non-integer input or a null result leaves wrap unchanged. The value is not
            // range-checked here.
            this.wrap = ((Integer) ExpressionUtil.evalNotNull(getId(), "wrap",
                    wrap, Integer.class, this,
                    pageContext)).intValue();
        } catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e
                                .getMessage(), e);
            }
        }
    }

    /**
     * Getter for the wrap property.
     *
     * @return The wrap property.
     */
    public String getWrap() {
        return String.valueOf(this.wrap);
    }

    /**
     * Setter for the rows property.
     *
     * @param rows
     *            The rows to set.
     */
    public void setRows(final String rows) {
        try {
            this.rows = ((Integer) ExpressionUtil.evalNotNull(getId(), "rows",
                    rows, Integer.class, this,
                    pageContext)).intValue();
        } catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e
                                .getMessage(), e);
            }
        }
    }

    /**
     * Getter for the rows property.
     *
     * @return The rows property.
     */
    public String getRows() {
        return String.valueOf(this.rows);
    }

    /**
     * Setter for the cols property.
     *
     * @param cols
     *            The cols to set.
     */
    public void setCols(final String cols) {
        try {
            this.cols = ((Integer) ExpressionUtil.evalNotNull(getId(), "cols",
                    cols, Integer.class, this,
                    pageContext)).intValue();
        } catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e
                                .getMessage(), e);
            }
        }
    }

    /**
     * Getter for the cols property.
     *
     * @return The cols property.
     */
    public String getCols() {
        return String.valueOf(this.cols);
    }

    /**
     * Getter for the readonly property.
     *
     * @return The readonly property.
     */
    public String isReadonly() {
        // Returns the same string as getReadonly, not a boolean.
        return String.valueOf(this.readonly);
    }

    /**
     * Getter for the pattern property of this textarea.
     * 
     * @return The pattern property of this textarea.
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * Setter for the pattern property of this textarea.
     * 
     * @param pattern The pattern to set.
     */
    public void setPattern(final String pattern) {
        this.pattern = pattern;
    }

    /* rendering of events */

    protected void printSelectionEvents(final JspWriter out)
            throws IOException {
        // The user's onselect code runs before the generated event-350 call, joined by ';'. The
        // channel version at the end of writeToChannel uses the opposite order. Without listeners
        // or a selection event, only the user code is printed. With neither, nothing is printed.
        if (this.wcomp instanceof WTextArea) {
            WTextArea area = (WTextArea) this.wcomp;
            if (WComponentWrapper.hasSelectionChangedListeners(area) || area.hasOnSelectionChangedEvent()) {
                if (this.onselect != null) {
                    out.print(" onselect=\"");
                    out.print(this.onselect);
                    out.print(";");
                } else {
                    out.print(" onselect=\"");
                }
                this.printEvent(out, 350);
                out.print("\"");
            } else if (this.onselect != null) {
                out.print(" onselect=\"");
                out.print(this.onselect);
                out.print("\"");
            }
        }
    }

    /**
     * Writes the pattern property to the output stream.
     * 
     * @param out
     *            The output stream.
     * @throws IOException
     *             When some error occurs while writting to the output stream.
     */
    protected void printPattern(final JspWriter out) throws IOException {
        if (this.pattern != null) {
            out.print(" pattern=\"");
            out.print(this.pattern);
            out.print("\"");
         }
    }

    public void release() {
        super.release();
        // These defaults are the values the print methods treat as "not set", so a reset tag
        // prints none of these attributes.
        cols = 0;
        rows = 0;
        wrap = 0;
        readonly = false;
        onselect = null;
        pattern = null;
    }

    /**
     * Evaluates some properties of component and writes them in rendering
     * channel. The changes will be visible in browser.
     * 
     * @param cmp
     *            The component which properties will be written to the
     *            rendering channel. Must be instance of {@link WTextArea}.
     * @param sessionId
     *            The session id.
     * @param locales
     *            The locales.
     * @param mask
     *            The bit mask.
     * @param channel
     *            The string buffer which will represent rendering channel.
     */
    public static void writeToChannel(final WComponent cmp,
            final String sessionId, final Locale[] locales, long mask,
            final StringBuffer channel) {
        // Nothing is skipped for a textarea, so the skipMask step below leaves mask unchanged. The
        // bit meanings are specific to each class: 0x800000 means wrap here but checked state in
        // the radio tag.
        long skipMask = 0;
        WInputTag
                .writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);

        WTextArea textarea = (WTextArea) cmp;
        int componentId = textarea.getComponentId();
        String uid = WComponentTag.getId(textarea);
        String instanceId = textarea.getInstanceId();
        // properties
        mask = ~skipMask & mask;
        if ((mask & 0x40000L) != 0) {
            boolean _readonly = textarea.checkReadonly(sessionId) ? textarea
                    .isReadonly(sessionId)
                    : textarea.isReadonly();
            channel.append("top.w.g1('").append(uid).append("').setReadonly(")
                    .append(_readonly).append(");\n");
        }
        // Unlike printWrap, zero and unknown values are sent as "soft" rather than left out.
        if ((mask & 0x800000L) != 0) {
            int _wrap = textarea.checkWrapType(sessionId) ? textarea
                    .getWrapType(sessionId) : textarea.getWrapType();
            String wrap = "soft";
            switch (_wrap) {
            case 1:
                wrap = "off";
                break;
            case 2:
                wrap = "soft";
                break;
            case 3:
                wrap = "hard";
                break;
            default:
                break;
            }
            channel.append("top.w.g1('").append(uid).append("').setWrap('")
                    .append(wrap).append("');\n");
        }
        // Rows and columns are sent even when zero.
        if ((mask & 0x1000000L) != 0) {
            int _rows = textarea.checkRows(sessionId) ? textarea
                    .getRows(sessionId) : textarea.getRows();
            channel.append("top.w.g1('").append(uid).append("').setRows(")
                    .append(_rows).append(");\n");
        }
        if ((mask & 0x2000000L) != 0) {
            int _cols = textarea.checkColumns(sessionId) ? textarea
                    .getColumns(sessionId) : textarea.getColumns();
            channel.append("top.w.g1('").append(uid).append("').setCols(")
                    .append(_cols).append(");\n");
        }
        // The generated call is built with single quotes and sent inside double quotes. With
        // component 12, instance a and handler f() the result is
        // top.w.ssc('/wgui/main?cId=12&iId=a&eId=350');f();
        if ((mask & 0x4000000L) != 0) {
            // generate on selection changed event string
            String script = WComponentWrapper.hasSelectionChangedListeners(cmp) || textarea.hasOnSelectionChangedEvent()
                    ? "top.w.ssc('/wgui/main?cId=" + componentId
                            + (instanceId == null ? "" : "&iId=" + instanceId)
                            + "&eId=" + 350 + "');"
                    : "";
            String _onselect = textarea.getOnselect(sessionId);
            if (_onselect == null) {
                _onselect = textarea.getOnselect();
            }
            if (_onselect != null) {
                script += _onselect + ";";
            }
            channel.append("top.w.g1('").append(uid).append(
                    "').setOnSelect(\"").append(script).append("\");\n");
        }
        // Only the global pattern is read. It is appended without encoding, and a null pattern
        // appends the text null.
        if ((mask & 0x8000000L) != 0) {
            String _pattern = textarea.getPattern();
            channel.append("top.w.g1('").append(uid).append(
                    "').setPattern('").append(_pattern).append("');\n");
        }
     }
}
