/*
 * Renders a list-box variant of the combo-box tag, adding size and multiple-selection attributes
 * to the element. evalAttributes reconciles both values with the bound WList: the session value
 * first, then the component default, otherwise the tag's value is pushed into the component. The
 * static writeToChannel delegates to WComboBoxTag and then appends setSize and setMultiple calls
 * when their mask bits are set.
 */
package org.welnetra.services.wgui.full;

import com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspWriter;

import org.apache.taglibs.standard.tag.el.core.ExpressionUtil;
import org.welnetra.services.wgui.WComboBox;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WList;

public class WListTag extends WComboBoxTag {

    private static final long serialVersionUID = 1841841897546905162L;

    /**
     * -1 means no size was given; printAdditionalAttributes then omits the size attribute.
     */
    protected int size = -1;

    protected boolean multiple;

    protected void printAdditionalAttributes(JspWriter out) throws IOException {
        if (size != -1) {
            out.print(" size=\"" + size + "\"");
        }

        if (multiple) {
            out.print(" multiple");
        }
    }

    protected String getDefaultCssClass() {
        return "WList";
    }

    protected void evalAttributes(String sessionId, Locale[] locales) {
        super.evalAttribute(sessionId, locales);
        // getSelectComponent returns null when the bound component is not a WList, which skips the
        // reconciliation entirely.
        WList list = (WList) getSelectComponent();
        if (list != null) {
            if (list.checkSize(sessionId)) {
                debugProperty(list, "Size", true);
                size = list.getSize(sessionId);
            } else if (list.checkSize()) {
                debugProperty(list, "Size", true);
                size = list.getSize();
            } else {
                debugProperty(list, "Size", false);
                list.setSize(size);
            }

            if (list.checkMultipleSelection(sessionId)) {
                debugProperty(list, "Multiple Slection", true);
                multiple = list.hasMultipleSelection(sessionId);
            } else if (list.checkMultipleSelection()) {
                debugProperty(list, "Multiple Slection", true);
                multiple = list.hasMultipleSelection();
            } else {
                debugProperty(list, "Multiple Slection", false);
                list.setMultipleSelection(multiple);
            }
        }
    }

    protected WComboBox getSelectComponent() {
        WList list = null;
        try {
            // A failed cast leaves list null and is logged only at debug level 15.
            list = (WList) wcomp;
        } catch (ClassCastException ce) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, "[WGUI FULL RENDERER]", 15,
                        ce.getMessage(), ce);
            }
        }

        return list;
    }

    public void setSize(String size) {
        try {
            // A non-integer or failing expression leaves size at its previous value.
            this.size = ((Integer) ExpressionUtil.evalNotNull(getId(), "size",
                    size, Integer.class, this, pageContext)).intValue();
        } catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e
                        .getMessage(), e);
            }
        }
    }

    /**
     * Returns "-1" when no size was set.
     */
    public String getSize() {
        return String.valueOf(size);
    }

    public void setMultiple(String multiple) {
        try {
            this.multiple = ((Boolean) ExpressionUtil.evalNotNull(getId(),
                    "multiple", multiple, Boolean.class, this, pageContext))
                    .booleanValue();
        } catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e
                        .getMessage(), e);
            }
        }
    }

    public String getMultiple() {
        return String.valueOf(multiple);
    }

    public void release() {
        super.release();
        // Restores the defaults so a reused tag instance starts with no size and single selection.
        size = -1;
        multiple = false;
    }

    public static void writeToChannel(WComponent cmp, String sessionId,
            Locale[] locales, long mask, StringBuffer channel) {
        long skipMask = 0l;

        WComboBoxTag.writeToChannel(cmp, sessionId, locales, mask, channel);

        WList list = (WList) cmp;

        // Filter the mask and don't calculate the mask that is already
        // calculated
        mask &= ~skipMask;

        if ((mask & 0x2000000L) != 0) {
            // Uses the session size when one is set, else the component default; unlike
            // evalAttributes there is no fallback to a tag value.
            int _size = list.checkSize(sessionId) ? list.getSize(sessionId)
                    : list.getSize();

            channel.append("top.w.g1('").append(WComponentTag.getId(list))
                    .append("').setSize(").append(_size).append(");\n");
        }

        if ((mask & 0x4000000L) != 0) {
            // Same precedence for multiple selection: the session value if checked, else the
            // component default.
            boolean _multiple = list.checkMultipleSelection(sessionId) ? list
                    .hasMultipleSelection(sessionId)
                    : list.hasMultipleSelection();

            channel.append("top.w.g1('").append(WComponentTag.getId(list))
                    .append("').setMultiple(").append(_multiple).append(");\n");
        }
    }
}
