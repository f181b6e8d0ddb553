/*
 * Renders a WComboBox as an HTML select element whose options and option groups are produced by
 * borrowing WOptionTag and WOptionGroupTag instances, and sends later option changes to the
 * browser as JavaScript. doStartTag writes the opening select and all component options, the JSP
 * body follows, and doEndTag closes the select and adds the init script. Each nested tag's
 * initJSScript is collected into this tag's, so one script covers the select and its options. The
 * static writeToChannel emits add and remove calls for options changed since the last update.
 */
package org.welnetra.services.wgui.full;

import com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator;
import com.zalnoren.mbs.services.http.jsp.JspServletBase;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

import org.welnetra.services.wgui.WComboBox;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WInput;
import org.welnetra.services.wgui.WOption;
import org.welnetra.services.wgui.WOptionGroup;

public class WComboBoxTag extends WInputTag {

	private static final long serialVersionUID = 4153809495540786721L;

	protected static final String JS_COMPONENT_NAME = "SelectComponent";

	public int doStartTag() throws JspException {
		super.doStartTag();

		JspWriter out = pageContext.getOut();

		try {
			// Options are written inside doStartTag, so JSP body content included afterwards lands
			// after the generated options but still before the closing select.
			out.print("<select ");
			this.printCommonAttributes(out);
			this.printName(out);
			this.printValue(out);
			this.printAdditionalAttributes(out);
			this.printEvents(out);
			out.print(">");

			this.printOptions();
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
			out.print("</select>");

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

	protected void printAdditionalAttributes(JspWriter out) throws IOException {
		// size 1 makes the select a one-row drop-down; subclasses can override this method to
		// print other attributes.
		out.print(" size=\"1\"");
	}

	protected void evalAttributes(String sessionId, Locale[] locales) {
		super.evalAttribute(sessionId, locales);
	}

	protected String getDefaultCssClass() {
		return "WComboBox";
	}

	protected WComboBox getSelectComponent() {
		WComboBox combo = null;

		try {
			// If wcomp is not a WComboBox the error is logged and null is returned, and
			// printOptions then writes no options.
			combo = (WComboBox) this.wcomp;
		} catch (ClassCastException ce) {
			if (TagComponentsActivator.log.isDebugOn(15)) {
				TagComponentsActivator.log.error(this.wcomp,
						"[WGUI FULL RENDERER]", 15, ce
								.getMessage(), ce);
			}
		}

		return combo;
	}

	protected void printOptions() throws JspException {
		WComboBox combo = this.getSelectComponent();

		if (combo == null) {
			return;
		}

		WInput[] comboOpts = combo.getOptions();
		this.processOptions(comboOpts);
	}

	private void processOptions(WInput[] options) throws JspException {
		if (options == null) {
			return;
		}

		// Entries that are neither WOption nor WOptionGroup are skipped silently; a null array
		// writes nothing.
		for (int i = 0; i < options.length; i++) {
			Object element = options[i];
			if (element instanceof WOption) {
				this.printOption((WOption) element);
			} else if (element instanceof WOptionGroup) {
				this.printOptionGroup((WOptionGroup) element);
			}
		}
	}

	protected void printOption(WOption o) throws JspException {
		try {
			// The tag comes from the JSP tag pool and must get the page context, the option's
			// component id as a string and its uid before doStartTag runs.
			WOptionTag optTag = (WOptionTag) JspServletBase._jspGetTag(
					WOptionTag.class, pageContext, null);
			optTag.setPageContext(pageContext);
			optTag.setId("" + o.getComponentId());
			optTag.setUid(o.getUniqueId());
			// These two fields are copied from this tag so the option tag renders with the same
			// script settings as the combo.
			optTag.hasEnclosingScript = this.hasEnclosingScript;
			optTag.containerId = this.containerId;

			optTag.doStartTag();
			optTag.doEndTag();
			// Read before release and the return to the pool, after which the instance can be
			// handed out again.
			this.initJSScript += optTag.initJSScript;
			optTag.release();

			JspServletBase._jspReleaseTag(optTag);
		} catch (Exception e) {
			if (TagComponentsActivator.log.isDebugOn(15)) {
				TagComponentsActivator.log.error(this.wcomp,
						"[WGUI FULL RENDERER]", 15, e
								.getMessage(), e);
			}
		}
	}

	protected void printOptionGroup(WOptionGroup gr) throws JspException {
		try {
			WOptionGroupTag optGrTag = (WOptionGroupTag) JspServletBase
					._jspGetTag(
							WOptionGroupTag.class, pageContext, null);
			optGrTag.setPageContext(pageContext);
			optGrTag.setId("" + gr.getComponentId());
			optGrTag.setUid(gr.getUniqueId());
			optGrTag.hasEnclosingScript = this.hasEnclosingScript;
			optGrTag.containerId = this.containerId;

			optGrTag.doStartTag();

			// Group members are processed between the group tag's start and end, so they are
			// written inside the group's markup; nested groups recurse through processOptions.
			WInput[] grOpts = gr.getOptions();
			this.processOptions(grOpts);

			optGrTag.doEndTag();
			this.initJSScript += optGrTag.initJSScript;
			optGrTag.release();

			JspServletBase._jspReleaseTag(optGrTag);
		} catch (Exception e) {
			if (TagComponentsActivator.log.isDebugOn(15)) {
				TagComponentsActivator.log.error(this.wcomp,
						"[WGUI FULL RENDERER]", 15, e
								.getMessage(), e);
			}
		}
	}

	public static void writeToChannel(WComponent cmp, String sessionId,
			Locale[] locales, long mask, StringBuffer channel) {
		long skipMask = 0;

		WInputTag.writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);

		WComboBox combo = (WComboBox) cmp;

		// With skipMask zero, ~skipMask is all ones, so mask stays as passed; the line only
		// matters once skipMask has bits set.
		mask = (~skipMask) & mask;

		String uid = getId(combo);

		//options
		if ((mask & 0x800000L) != 0) {
			WInput[] added = combo.getAddedOptions();

			if (added != null) {
				for (int i = 0; i < added.length; i++) {
					Object element = added[i];

					if (element instanceof WOption) {
						WOption opt = (WOption) element;
						// The position is the index passed to addOption, e.g.
						// top.w.g1('combo').addOption('opt', '42', 3); followed by a setText call
						// on the new option.
						int ind = opt.getPosition(sessionId);

						channel
								.append("top.w.g1('")
								.append(uid)
								.append("').addOption('")
								.append(getId(opt))
								.append("', '")
								.append(opt.getComponentId())
								.append("', ")
								.append(ind)
								.append(");\n");

						String text = opt.getText(sessionId, locales);

						if (text == null) {
							text = opt.getText(locales);
						}

						// Missing text is sent as an empty string; present text is encoded for
						// embedding in the single-quoted JS string.
						if (text == null) {
							text = "";
						} else {
							text = encodeSpecialSymbolsChannel(text);
						}

						channel.append("top.w.g1('").append(getId(opt)).append(
								"').setText('").append(text).append("');\n");

					} else if (element instanceof WOptionGroup) {
						WOptionGroup gr = (WOptionGroup) element;
						int ind = gr.getPosition(sessionId);

						channel
								.append("top.w.g1('")
								.append(getId(combo))
								.append("').addOptionGroup('")
								.append(getId(gr))
								.append("', '")
								.append(gr.getComponentId())
								.append("', ")
								.append(ind)
								.append(");\n");

						// Groups send a label rather than text, looked up in the same
						// session-then-locale order.
						String label = gr.getLabel(sessionId, locales);

						if (label == null) {
							label = gr.getLabel(locales);
						}

						if (label == null) {
							label = "";
						} else {
							label = encodeSpecialSymbolsChannel(label);
						}

						channel.append("top.w.g1('").append(getId(gr)).append(
								"').setLabel('").append(label).append("');\n");
					}
				}
			}

			WInput[] removed = combo.getRemovedOptions();

			if (removed != null) {
				for (int i = 0; i < removed.length; i++) {
					Object element = removed[i];

					if (element instanceof WOption) {
						WOption opt = (WOption) element;

						// Removal sends only the entry's id through remove, the same call for
						// options and groups.
						channel.append("top.w.g1('").append(getId(combo))
								.append("').remove('").append(getId(opt))
								.append("');\n");
					} else if (element instanceof WOptionGroup) {
						WOptionGroup gr = (WOptionGroup) element;

						channel.append("top.w.g1('").append(getId(combo))
								.append("').remove('").append(getId(gr))
								.append("');\n");
					}
				}
			}
		}
	}
}
