/*
 * Renders a checkbox as an HTML input element from JSP tag attributes merged with a WCheckBox
 * component, and writes later state changes as JavaScript for the browser. evalAttributes decides
 * whether the component's stored checked state and text win over the tag's own values or are
 * seeded from them. doStartTag then writes the input and its label text, and doEndTag adds the
 * init script. The static writeToChannel turns a bit mask of changed properties into top.w.g1(...)
 * calls, and release clears the per-use fields so the tag instance can be reused.
 */
package org.welnetra.services.wgui.full;

import com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

import org.apache.taglibs.standard.tag.el.core.ExpressionUtil;
import org.welnetra.services.wgui.WCheckBox;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WSelect;

public class WCheckBoxTag extends WInputTag {

	private static final long serialVersionUID = -2298794802466222279L;

	/**
	 * Name passed to printScript in doEndTag; the combo box passes SelectComponent instead.
	 */
	protected static final String JS_COMPONENT_NAME = "SwitchButtonComponent";

	protected String text;
	protected boolean checked;

	public int doStartTag() throws JspException {
		super.doStartTag();

		JspWriter out = pageContext.getOut();

		try {
			printType(out);
			this.printCommonAttributes(out);
			this.printName(out);
			this.printValue(out);
			this.printChecked(out);
			this.printEvents(out);
			// The input is closed with a bare '>' and no closing tag, so the label text written
			// next sits beside the input rather than inside it.
			out.print(">");

			this.printContent(out);
		} catch (IOException ioex) {
			if (TagComponentsActivator.log.isDebugOn(15)) {
				TagComponentsActivator.log.error(this.wcomp,
						"[WGUI FULL RENDERER]", 15, ioex
								.getMessage(), ioex);
			}
		}

		return Tag.EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		JspWriter out = this.pageContext.getOut();

		try {
			// The script from printScript is appended, not assigned, so scripts already collected
			// in initJSScript are kept.
			this.initJSScript = this.initJSScript
					+ this.printScript(JS_COMPONENT_NAME, out);
		} catch (IOException ioex) {
			if (TagComponentsActivator.log.isDebugOn(15)) {
				TagComponentsActivator.log.error(this.wcomp,
						"[WF TAG]", 15, ioex
								.getMessage(), ioex);
			}
		}

		return super.doEndTag();
	}

	protected void printType(JspWriter out) throws IOException {
		out.print("<input type=\"checkbox\"");
	}

	protected void printChecked(JspWriter out) throws IOException {
		// Only a true value writes anything, as checked="true"; an unchecked box gets no attribute
		// at all.
		if (this.checked) {
			out.print(" checked=\"");
			out.print(this.checked);
			out.print("\"");
		}
	}

	protected void printContent(JspWriter out) throws IOException {
		if (text != null) {
			//print <span> element
			if (this.wcomp != null && this.wcomp.hasChannelSupport()) {
				out.print("<span ");

				if (this.uid != null) {
					out.print("id=\"txt");
					out.print(this.uid);
					out.print("\"");
				}

				out.print(">");
			}

			out.print(this.text);

			//print </span> element
			if (this.wcomp != null && this.wcomp.hasChannelSupport()) {
				out.print("</span>");
			}
		}
	}

	protected String getDefaultCssClass() {
		return "WCheckBox";
	}

	protected void printChangeEvent(JspWriter out, int eventId) throws IOException {
		// Builds the server call as JS source with this.checked outside the quoted URL, so the
		// browser appends the live state; e.g. cId 5, no instance, event 300 gives
		// top.w.ssc('/wgui/main?cId=5&eId=300&inputValue='+this.checked);
		out.print("top.w.ssc('/wgui/main?cId=" + this.wcomp.getComponentId()
				+ ((this.instanceId == null) ? "" : ("&iId=" + this.instanceId))
				+ "&eId=" + eventId + "&inputValue='" + "+this.checked);");
	}

	protected void evalAttributes(String sessionId, Locale[] locales) {
		super.evalAttribute(sessionId, locales);

		WSelect sel = this.evalSelectComponent();

		// When wcomp is not a WCheckBox, evalSelectComponent gives null and the tag's own text is
		// only localized.
		if (sel != null) {
			this.evalSelectAttributes(sel, sessionId, locales);
		} else {
			this.text = this.localizeProperty(this.text, locales);
		}
	}

	protected WSelect evalSelectComponent() {
		WCheckBox checkBox = null;

		try {
			// A wrong component type is logged and yields null instead of an exception.
			checkBox = (WCheckBox) this.wcomp;
		} catch (ClassCastException ce) {
			if (TagComponentsActivator.log.isDebugOn(15)) {
				TagComponentsActivator.log.error(this.wcomp,
						"[WGUI FULL RENDERER]", 15, ce
								.getMessage(), ce);
			}
		}

		return checkBox;
	}

	protected void evalSelectAttributes(WSelect sel, String sessionId,
			Locale[] locales) {
		String c_text = null;

		//selected
		if (sel.checkSelected(sessionId)) {
			this.debugProperty(sel, "Checked", true);
			this.checked = sel.isSelected(sessionId);
		} else if (sel.checkSelected()) {
			this.debugProperty(sel, "Checked", true);
			this.checked = sel.isSelected();
		} else {
			this.debugProperty(sel, "Checked", false);
			sel._setSelected(this.checked);
		}

		//text
		c_text = sel.getText(sessionId, locales);

		if (c_text == null) {
			c_text = sel.getText(locales);
		}

		// Component text wins and is encoded; otherwise the tag text is stored in the component
		// before localizing, so the component keeps the raw value and only the output is localized
		// and encoded.
		if (c_text != null) {
			this.debugProperty(sel, "Text", true);
			this.text = encodeSpecialSymbols(c_text);
		} else if (this.text != null) {
			this.debugProperty(sel, "Text", false);
			sel._setText(this.text);
			this.text = this.localizeProperty(this.text, locales);

			this.text = encodeSpecialSymbols(this.text);
		}
	}

	public void setChecked(String checked) {
		try {
			// If the expression fails to evaluate, checked keeps its previous value and the error
			// is only logged.
			this.checked = ((Boolean) ExpressionUtil.evalNotNull(this.getId(),
					"checked", checked, Boolean.class, this, this.pageContext)).booleanValue();
		} catch (Exception e) {
			if (TagComponentsActivator.log.isDebugOn(15)) {
				TagComponentsActivator.log.error(this.wcomp,
						"[WF TAG]", 15, e
								.getMessage(), e);
			}
		}
	}

	public String getChecked() {
		return String.valueOf(this.checked);
	}

	public void setText(String text) {
		try {
			this.text = (String) ExpressionUtil.evalNotNull(
					this.getId(),
					"text",
					text,
					String.class, this, this.pageContext);
		} catch (Exception e) {
			if (TagComponentsActivator.log.isDebugOn(15)) {
				TagComponentsActivator.log.error(this.wcomp,
						"[WF TAG]", 15, e
								.getMessage(), e);
			}
		}
	}

	public String getText() {
		return this.text;
	}

	public void release() {
		super.release();

		// Reset so a reused tag instance does not carry the last checked state or text into its
		// next use.
		this.checked = false;
		this.text = null;
	}

	public static void writeToChannel(WComponent cmp, String sessionId,
			Locale[] locales, long mask, StringBuffer channel) {
		long skipMask = 0;

		// Bit 0x400000 is the onchange bit handled at the end of this method; it is passed as
		// skipMask to WInputTag.writeToChannel.
		skipMask |= 0x400000L;

		WInputTag.writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);

		WCheckBox checkBox = (WCheckBox) cmp;

		String uid = getId(checkBox);

		int componentId = checkBox.getComponentId();
		String instanceId = checkBox.getInstanceId();

		//selected
		if ((mask & 0x800000L) != 0) {
			// Same precedence as evalSelectAttributes, session value first; the output looks like
			// top.w.g1('id').setChecked(true);
			boolean _checked = (checkBox.checkSelected(sessionId)) ? checkBox.isSelected(sessionId)
					: checkBox.isSelected();
					channel.append("top.w.g1('").append(getId(checkBox))
					.append("').setChecked(").append(_checked).append(");\n");
		}

		//text
		if ((mask & 0x1000000L) != 0) {
			String _text = checkBox.getText(sessionId, locales);

			if (_text == null) {
				_text = checkBox.getText(locales);
			}

			// Missing text is sent as an empty string, so the browser clears the label instead of
			// keeping the old one.
			if (_text == null) {
				_text = "";
			} else {
				_text = encodeSpecialSymbolsChannel(_text);
			}

			channel.append("top.w.g1('").append(getId(checkBox))
					.append("').setText('").append(_text).append("');\n");
		}

		//onchange
		if ((mask & 0x400000L) != 0) {
			// The server call with event id 300 is included only when the component has change
			// listeners; a script set as onchange, session value first, is appended after it with
			// a trailing ';'.
			String script = (WComponentWrapper.hasChangeListeners(cmp)) ?
					"top.w.ssc('/wgui/main?cId=" + componentId + ((instanceId == null) ? "" : ("&iId=" + instanceId))
							+ "&eId=" + 300 + "&inputValue='" + "+this.checked);"
							: "";

					String _onchange = checkBox.getOnchange(sessionId);

					if (_onchange == null) {
						_onchange = checkBox.getOnchange();
					}

					if (_onchange != null) {
						script = script + _onchange + ";";
					}

					channel.append("top.w.g1('").append(uid).append("').setOnChange(\"").append(
							script).append("\");\n");

		}
	}
}
