/*
 * Adds a pressed state, made of an image and a CSS class, to the label tag and its WCommand
 * component. evalAttributes settles each pressed value between the tag and the component: a value
 * the component already holds wins, and otherwise the tag attribute is copied into the component.
 * printStatefullScript then emits JavaScript that hands both values to the client object found by
 * uid. The static writeToChannel appends JavaScript commands to a channel buffer for each property
 * whose mask bit is set, including mouse up and down handlers that toggle the 'pressed' status.
 */
package org.welnetra.services.wgui.full;

import com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspWriter;

import org.apache.taglibs.standard.tag.el.core.ExpressionUtil;
import org.welnetra.services.wgui.WCommand;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;

public abstract class WCommandTag extends WLabelTag {

    /**
     * Pressed-state attributes. After evalAttributes they hold the component's value whenever it
     * has one, and null means no script is emitted for that property.
     */
    protected String pressedimage;
    protected String pressedcss;

    protected void startingTag() {
    }

    protected void endingTag() {
    }

    protected void evalAttributes(String sessionId, Locale[] locales) {
        super.evalAttributes(sessionId, locales);
        WCommand command;
        // A null wcomp casts to null without error, so it takes the same else branch as a
        // mismatched component, where the tag's own image is only localized.
        try {
            command = (WCommand) this.wcomp;
        } catch (ClassCastException ce) {
            TagComponentsActivator.log.error(wcomp, WFConstants.WF_TAG_HEADER, 15, "Tag and component doesn't match!", ce);
            command = null;
        }
        if (command != null) {
            // Lookup order is the session-specific value, then the component-wide one; only the
            // tag's fallback image is passed through localizeProperty.
            String c_pressedimage = command.getPressedImageSource(sessionId, locales);
            if (c_pressedimage == null) {
                c_pressedimage = command.getPressedImageSource(locales);
            }
            if (c_pressedimage != null) {
                debugProperty(command, "Pressed Image", true);
                pressedimage = c_pressedimage;
            } else if (pressedimage != null) {
                debugProperty(command, "Pressed Image", false);
                command.setPressedImageSource(pressedimage);
                pressedimage = localizeProperty(pressedimage, locales);
            }

            String c_pressedcss = command.getPressedCssClass(sessionId);
            if (c_pressedcss == null) {
                c_pressedcss = command.getPressedCssClass();
            }
            if (c_pressedcss != null) {
                debugProperty(command, "Pressed Css", true);
                pressedcss = c_pressedcss;
            } else if (pressedcss != null) {
                debugProperty(command, "Pressed Css", false);
                command.setPressedCssClass(pressedcss);
            }
        } else {
            pressedimage = localizeProperty(pressedimage, locales);
        }
    }

    /**
     * True when the label already has an image or a non-empty pressed image is set; an empty
     * pressed image does not count.
     */
    protected boolean hasAnyImage() {
        return super.hasAnyImage() || pressedimage != null && !pressedimage.equals(WFConstants.EMPTY_STRING);
    }

    protected String printStatefullScript(JspWriter out) throws IOException {
        StringBuffer sb = new StringBuffer(WFConstants.EMPTY_STRING);
        sb.append(super.printStatefullScript(out));
        // Each call is written only for a non-null field. For example, pressedimage 'p.gif' yields
        // top.w.g1('<uid>').setImage1('p.gif', 3); because the int 0x03 prints as 3.
        if (pressedimage != null) {
            sb.append("top.w.g1('");
            sb.append(uid);
            sb.append("').setImage1('" + pressedimage + "', " + 0x03 + ");");
        }

        if (pressedcss != null) {
            sb.append("top.w.g1('");
            sb.append(uid);
            sb.append("').setCss1('" + pressedcss + "', " + 0x03 + ");");
        }
        return sb.toString();
    }

    public static void writeToChannel(WComponent cmp, String sessionId, Locale locales[], long mask, final StringBuffer channel, long skipMask) {
        WCommand command = (WCommand) cmp;
        // Clears from mask every bit that is also set in skipMask, e.g. mask 0x441 with skipMask
        // 0x40 gives 0x401. This runs before 0x440 is added, so the mouse bits stay in mask for
        // the checks below.
        mask ^= mask & skipMask;
        // mouse up and mouse down handlers are written here, not by the label
        skipMask |= 0x440L;
        // 0x440 is 0x400 | 0x40, the two bits tested below, so the label call writes neither mouse
        // handler.
        WLabelTag.writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);
        int _cmpid = cmp.getComponentId();
        String uid = getId(command);
        String instanceId = command.getInstanceId();
        int mfilter = WComponentWrapper.getMouseListenersFilter(cmp);
        StringBuffer script = new StringBuffer("");

        if ((mask & 0x400L) != 0) {
            // One buffer serves both handlers, so it is emptied first. The handler runs the ssc1
            // call when filter bit 8 is set, then the component's own script, then sets 'pressed'
            // to false.
            script.setLength(0);
            if ((mfilter & 8) != 0) {
                script.append("top.w.ssc1(").append(_cmpid).append(',').append(504).append(instanceId == null ? WFConstants.EMPTY_STRING : "," + instanceId).append(");");
            }
            String _onmouseup = cmp.getOnmouseup(sessionId);
            if (_onmouseup == null) {
                _onmouseup = cmp.getOnmouseup();
            }
            if (_onmouseup != null) {
                script.append(_onmouseup).append(WFConstants.SEMICOLON);
            }
            script.append("top.w.g1('").append(uid).append("').setStatus('pressed',false)").append(WFConstants.SEMICOLON);
            channel.append("top.w.g1('").append(uid).append("').setOnMouseUp(\"").append(script.toString()).append("\");\n");
        }

        // Mirrors the mouse-up block, using bit 0x40, filter bit 4 and a status of true.
        if ((mask & 0x40L) != 0) {
            script.setLength(0);
            if ((mfilter & 4) != 0) {
                script.append("top.w.ssc1(").append(_cmpid).append(',').append(503).append(instanceId == null ? WFConstants.EMPTY_STRING : "," + instanceId).append(");");
            }
            String _onmousedown = cmp.getOnmousedown(sessionId);
            if (_onmousedown == null) {
                _onmousedown = cmp.getOnmousedown();
            }
            if (_onmousedown != null) {
                script.append(_onmousedown).append(WFConstants.SEMICOLON);
            }
            script.append("top.w.g1('").append(uid).append("').setStatus('pressed',true)").append(WFConstants.SEMICOLON);
            channel.append("top.w.g1('").append(uid).append("').setOnMouseDown(\"").append(script.toString()).append("\");\n");
        }

        if ((mask & 0x40000000L) != 0) {
            String _pressedimage = command.getPressedImageSource(sessionId, locales);
            if (_pressedimage == null) {
                _pressedimage = command.getPressedImageSource(locales);
            }
            // A missing pressed image is sent as an empty string, so a setImage1 call is still
            // written whenever the bit is set; the CSS class below follows the same rule.
            if (_pressedimage == null) {
                _pressedimage = WFConstants.EMPTY_STRING;
            }
            channel.append("top.w.g1('").append(uid).append("').setImage1('").append(_pressedimage).append("',").append(0x03).append(");\n");
        }

        if ((mask & 0x80000000L) != 0) {
            String _pressedcss = command.getPressedCssClass(sessionId);
            if (_pressedcss == null) {
                _pressedcss = command.getPressedCssClass();
            }
            if (_pressedcss == null) {
                _pressedcss = WFConstants.EMPTY_STRING;
            }
            channel.append("top.w.g1('").append(uid).append("').setCss1('").append(_pressedcss).append("',").append(0x03).append(");\n");
        }

    }

    public String getPressedcss() {
        return pressedcss;
    }

    public void setPressedcss(String pressedcss) {
        this.pressedcss = pressedcss;
    }

    public String getPressedimage() {
        return pressedimage;
    }

    /**
     * The attribute is evaluated as an expression against the page context. If evaluation throws,
     * the error is logged only at debug level 15 and the previous value stays. setPressedcss
     * stores its argument as given.
     */
    public void setPressedimage(String pressedimage) {
        try {
            this.pressedimage = (String) ExpressionUtil.evalNotNull(getId(), "pressedimage", pressedimage, String.class, this, pageContext);
        } catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, WFConstants.WF_TAG_HEADER, 15, e.getMessage(), e);
            }
        }
    }

    /**
     * Resets both pressed fields after the superclass release, so no value carries over to the
     * next use of this tag instance.
     */
    public void release() {
        super.release();
        this.pressedcss = null;
        this.pressedimage = null;
    }
}
