package org.welnetra.services.wgui.full;

import com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspWriter;

import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WRadio;
import org.welnetra.services.wgui.WSelect;

/**
 * JSP tag for rendering WRadio component.
 */
public class WRadioTag extends WCheckBoxTag {
    /**
     * The serial version of this class.
     */
    private static final long serialVersionUID = -3438168644022462384L;

    /**
     * Prints the type of html component.
     * 
     * @param out
     *            The {@link JspWriter} object.
     * @throws IOException
     *             When some error occurs while tag writes to the output
     *             stream.
     */
    protected void printType(final JspWriter out) throws IOException {
        out.print("<input type=\"radio\"");
    }
    /**
     * @see WComponentTag#getDefaultCssClass()
     */
    protected String getDefaultCssClass() {
        return "WRadio";
    }

    /**
     * Sends the checked state rather than the value. The URL literal closes before
     * '+this.checked'. For component 7 with no instance and event 300 this prints
     * top.w.ssc('/wgui/main?cId=7&eId=300&inputValue='+this.checked);
     */
    protected void printChangeEvent(final JspWriter out, final int eventId)
            throws IOException {
	    out.print("top.w.ssc('/wgui/main?cId=" + wcomp.getComponentId()
	            + (instanceId == null ? "" : "&iId=" + instanceId)
	            + "&eId=" + eventId + "&inputValue='+this.checked);");
    }

    /**
     * Returns null when the component is not a WRadio, so callers must accept null. The cast
     * failure is logged only when debug level 15 is on.
     */
    protected WSelect evalSelectComponent() {
        WRadio radio = null;
        try {
		radio = (WRadio) wcomp;
        } catch (ClassCastException ce) {
		if (TagComponentsActivator.log.isDebugOn(15)) {
			TagComponentsActivator.log.error(wcomp,
				"[WGUI FULL RENDERER]", 15, ce.getMessage(), ce);
		}
	}
	return radio;
    }

    /**
     * Evaluates some properties of component and writes them in rendering
     * channel. The changes will be visible in browser.
     * 
     * @param cmp
     *            The component which properties will be written to the
     *            rendering channel. Must be instance of {@link WRadio}.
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

        // Bit 0x400000 goes to WInputTag as a skip bit, and the change handler is written at the
        // end of this method instead. The mask itself keeps the bit, so that block still runs.
        long skipMask = 0;
        skipMask |= 0x400000L;
        // writting input specialties
        WInputTag
                .writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);

        WRadio radio = (WRadio) cmp;
        String uid = WComponentTag.getId(radio);
        int componentId = radio.getComponentId();
        String instanceId = radio.getInstanceId();
        // A checked state set for this session takes precedence over the global one.
        if ((mask & 0x800000L) != 0) {
            boolean _checked = radio.checkSelected(sessionId) ? radio
                    .isSelected(sessionId)
                    : radio.isSelected();
            channel.append("top.w.g1('").append(WComponentTag.getId(radio))
                    .append("').setChecked(").append(_checked).append(
                            ");\n");
        }
        // Text falls back from the session value to the locale-only value. Null becomes an empty
        // string; anything else is encoded for the single-quoted script string.
        if ((mask & 0x1000000L) != 0) {
        	String _text = radio.getText(sessionId, locales);
        	if (_text == null) {
        		_text = radio.getText(locales);
        	}
        	if (_text == null) {
        	    _text = "";
        	} else {
        	    _text = WComponentTag.encodeSpecialSymbolsChannel(_text);
        	}
            channel.append("top.w.g1('").append(WComponentTag.getId(radio))
                    .append("').setText('").append(_text).append("');\n");
        }
        // The listener call comes first, then the component's own onchange code followed by ';'.
        // With neither present, setOnChange("") is sent.
        if ((mask & 0x400000L) != 0) {
            // generate on change event string
            String script = WComponentWrapper.hasChangeListeners(cmp) ? "top.w.ssc('/wgui/main?cId="
                    + componentId + (instanceId == null ? "" : "&iId=" + instanceId)
                    + "&eId=" + 300 + "&inputValue='+this.checked);" : "";
            String _onchange = radio.getOnchange(sessionId);
            if (_onchange == null) {
                _onchange = radio.getOnchange();
            }

            if (_onchange != null) {
                script += _onchange + ";";
            }
            channel.append("top.w.g1('").append(uid).append(
            "').setOnChange(\"").append(script).append("\");\n");
        }
    }
}
