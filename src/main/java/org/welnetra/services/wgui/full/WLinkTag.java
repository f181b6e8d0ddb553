/*
 * Renders a component-bound anchor element as a JSP tag and emits the JavaScript that registers it
 * with the client-side top.w runtime. evalAttributes reconciles href, target and command target
 * between the tag attributes and the bound WLink. startingTag writes the opening anchor with href,
 * target and events; doEndTag closes it and then either prints its own script block or adds
 * bootstrap script to initJSScript. The static writeToChannel produces client setter calls for
 * later property updates, selected by mask bits.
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
import org.welnetra.services.wgui.WLink;
import org.welnetra.services.wgui.WResource;

public class WLinkTag extends WCommandTag {
	private static final long serialVersionUID = -1220668620660924282L;
	
	protected static final String JS_COMPONENT_NAME = "LinkComponent";
	
	/**
	 * Set from tag attributes by the setters, overwritten by component values in evalAttributes,
	 * and cleared in release.
	 */
	protected String href;
	protected String reftarget;
	protected String cmdtarget;

	public int doStartTag() throws javax.servlet.jsp.JspException {
		return super.doStartTag();
	}

	protected void startingTag() {
		JspWriter out = pageContext.getOut();
		try {
			out.print("<a");
			printCommonAttributes(out);
			
			out.print(" href=\"");
			// A null or empty href counts as absent, so the anchor gets DO_NOTHING_JS_STRING
			// instead of a real URL.
			boolean hasHref = href != null && !href.equals("");
			out.print(hasHref ? href : WFConstants.DO_NOTHING_JS_STRING);
			out.print("\"");
			
			// An explicit reftarget wins even without an href; only when both are missing is the
			// target forced to COMMAND_TARGET.
			if (reftarget != null) {
				out.print(" target=\"");
				out.print(reftarget);
				out.print("\"");
			} else if (!hasHref) {
				out.print(" target=\"");
				out.print(WFConstants.COMMAND_TARGET);
				out.print("\"");
			}

			printEvents(out);
			
			out.print(">");

			printContent(out);
		} catch (IOException ioex) {
            TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, ioex.getMessage(), ioex);
        }
	}

	public int doEndTag() throws JspException {
		JspWriter out = pageContext.getOut();
		
		try {
			printApplicationCode(out);
			
			out.print("</a>");
			
			// printScript returns an empty string when it printed its own script element, so only
			// tags inside an enclosing script add to initJSScript.
			initJSScript += printScript(JS_COMPONENT_NAME, out);
		} catch (IOException ioex) {
            TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, ioex.getMessage(), ioex);
        }
		
		// Runs even when an IOException was logged above, so the tag is still finalized after a
		// failed write.
		finalizeTag();
		
		return EVAL_PAGE;
	}

	public String printScript(String jsComponentName, JspWriter out)
			throws IOException {
	    String bootstrapScript = "";
	    
		// Returns an empty string when needsScript is false and the component is either absent or
		// lacks channel support; needsScript is set by printActionMouseEvents once an action
		// script was written.
		if ((wcomp == null && !needsScript) || (wcomp != null && !wcomp.hasChannelSupport() && !needsScript)) {
			return bootstrapScript;
		}

		// A standalone tag writes its own script element and passes the page document; inside an
		// enclosing script the same call is returned as text and uses the container's document
		// reference, looked up by containerId.
		if (!hasEnclosingScript) {
			out.print("<script>");
			out.print("top.w.iLink(\"");
			out.print(uid);
			out.print("\", \"");
			out.print(intId);
			out.print("\", \"");
			out.print(alignment);
			out.print("\", document);");

			// Verify the need for stateless properties!!!
			out.print(printStatefullScript(out));
			
			// Analyze if it is visual component and if it has focus "focused" property - set the focus 
			if (wcomp instanceof WResource && ((WResource) wcomp).isFocused()) {
				out.print("top.w.g1('");
				out.print(uid);
				out.print("').setFocus();");
			}
			
			out.print("</script>");
		} else {
			bootstrapScript += "top.w.iLink("
				+ "\"" + uid + "\", " + "\"" + intId + "\", "
				+ "\"" + alignment + "\", "
				+ "top.w.g1('" + containerId + "').getDocumentRef()"
				+ ");"
				// Verify the need for stateless properties!!!
				+ printStatefullScript(out)
			;
		}

		return bootstrapScript;
	}
	
	protected String getDefaultCssClass() {
		return "WLink";
	}

	/**
	 * Each of the three properties is resolved the same way: the component's session value, else
	 * its default value, else the tag's value is copied into the component. For example, if
	 * getTarget(sessionId) is null and getTarget() is "_blank", reftarget becomes "_blank" and
	 * overrides the tag attribute.
	 */
	protected void evalAttributes(String sessionId, Locale[] locales) {
		super.evalAttributes(sessionId, locales);
		
		WLink link = null;
		// A component that is not a WLink is logged and leaves the tag attributes unchanged.
		try {
			link = (WLink) wcomp;
		} catch (ClassCastException ce) {
            TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, "Tag and component doesn't match!", ce);
            link = null;
		}
		
		if (link != null) {
			String c_reftarget = link.getTarget(sessionId);
			if (c_reftarget == null) {
				c_reftarget = link.getTarget();
			}
			if (c_reftarget != null) {
				debugProperty(link, "RefTarget", true);
				reftarget = c_reftarget;
			} else if (reftarget != null) {
				debugProperty(link, "RefTarget", false);
				link.setTarget(reftarget);
			}
			
			String c_cmdtarget = link.getCmdTarget(sessionId);
			if (c_cmdtarget == null) {
				c_cmdtarget = link.getCmdTarget();
			}
			if (c_cmdtarget != null) {
				debugProperty(link, "CmdTarget", true);
				cmdtarget = c_cmdtarget;
			} else if (cmdtarget != null) {
				debugProperty(link, "CmdTarget", false);
				link.setCmdTarget(cmdtarget);
			}
			
			String c_ref = link.getReference(sessionId);
			if (c_ref == null) {
				c_ref = link.getReference();
			}
			if (c_ref != null) {
				debugProperty(link, "HREF", true);
				href = c_ref;
			} else if (href != null) {
				debugProperty(link, "HREF", false);
				link.setReference(href);
			}
		}
	}
	
	/**
	 * Builds the action script in sb when action listeners exist: with a command target it
	 * navigates that frame to /wgui/main, otherwise it calls top.w.ssc with the same URL, both
	 * with event id 101. For componentId 7, no instanceId and no cmdtarget this gives
	 * "top.w.ssc('/wgui/main?cId=7&eId=101');".
	 */
	protected void printActionMouseEvents(JspWriter out, int mfilter)
			throws IOException {
		StringBuffer sb = new StringBuffer("");
		boolean hasActionListener = WComponentWrapper.hasActionListeners(wcomp);
		if (hasActionListener) {
			if (cmdtarget != null && !"".equals(cmdtarget)) {
				sb.append("top.w."); sb.append(cmdtarget); sb.append(".location='");
				sb.append("/wgui/main?");
				sb.append("cId="); sb.append(wcomp.getComponentId());
				sb.append((instanceId == null)?"":"&iId=" + instanceId);
				sb.append("&eId="); sb.append(101);
				sb.append("';");
				needsScript = true;
			} else {
				sb.append("top.w.ssc("); sb.append("'");
				sb.append("/wgui/main?");
				sb.append("cId="); sb.append(wcomp.getComponentId());
				sb.append((instanceId == null)?"":"&iId=" + instanceId);
				sb.append("&eId="); sb.append(101);
				sb.append("');");
				needsScript = true;
			}
		}
		
		// bit 1 of the filter: click listeners are registered
		if ((mfilter & 1) != 0) {
			// With click listeners the user onclick runs first, then the action script, then the
			// 501 event written by printEvent.
			if (onclick != null) {
				out.print(" onclick=\"");
				out.print(onclick);
				out.print(";");
			} else {
				out.print(" onclick=\"");
			}
			out.print(sb);
			printEvent(out, 501);
			out.print("\"");
		} else {
			// Without click listeners the action script comes before the user onclick, and no
			// onclick attribute is written when neither exists.
			if (onclick != null) {
				out.print(" onclick=\"");
				out.print(sb);
				out.print(onclick);
				out.print("\"");
			} else if (hasActionListener) {
				out.print(" onclick=\"");
				out.print(sb);
				out.print("\"");
			}
		}
	}

	public void setHref(String href) {
		try {
			// Evaluates the attribute as an expression; on any exception the field keeps its
			// previous value and the error is logged only when debug level 15 is on.
			this.href = (String) ExpressionUtil.evalNotNull(getId(), "href", href, String.class, this, pageContext);
		} catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e
                        .getMessage(), e);
            }
		}
	}

	public String getHref() {
		return href;
	}

	public String getTarget() {
		return reftarget;
	}

	public void setTarget(String reftarget) {
		try {
			this.reftarget = (String) ExpressionUtil.evalNotNull(getId(), "reftarget", reftarget, String.class, this,
					pageContext);
		} catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e
                        .getMessage(), e);
            }
		}
	}

	public String getCmdtarget() {
		return cmdtarget;
	}

	public void setCmdtarget(String cmdtarget) {
		try {
			this.cmdtarget = (String) ExpressionUtil.evalNotNull(getId(), "cmdtarget", cmdtarget, String.class, this,
					pageContext);
		} catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e
                        .getMessage(), e);
            }
		}
	}
	
	/**
	 * Passes 0x10 in skipMask so the base class does not write the bit that the click handling
	 * below covers, then writes the click handler, href and target when their mask bits are set.
	 */
	public static void writeToChannel(WComponent cmp, String sessionId, Locale[] locales, long mask, StringBuffer channel) {
		long skipMask = 0l;

		skipMask = skipMask | 0x10L;
		
		WCommandTag.writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);
		
		WLink link = (WLink) cmp;
		int componentId = link.getComponentId();
		String uid = WComponentTag.getId(link);
		String instanceId = link.getInstanceId();
		
		// Set event handlers
		if ((mask & 0x20000010L) != 0) {
			String script = "";
			boolean hasActionListener = WComponentWrapper.hasActionListeners(cmp);
			if (hasActionListener) {
				String _cmdtarget = link.getCmdTarget(sessionId);
				if (_cmdtarget == null) {
					_cmdtarget = link.getCmdTarget();
				}
				if (_cmdtarget != null && !"".equals(_cmdtarget)) {
					script = script + "top.w."	+ _cmdtarget + ".location='"
							+ "/wgui/main?" + "cId=" + componentId
							+ ((instanceId == null)?"":"&iId=" + instanceId)
							+ "&eId=" + 101 + "';";
				} else {
					// The channel form calls ssc1 with numeric arguments rather than a URL;
					// componentId 7 with instanceId "3" gives "top.w.ssc1(7,101,3);".
					script = script + "top.w." + "ssc1(" + componentId + "," + 101
							+ ((instanceId == null)?"":"," + instanceId) + ");";
				}
			}
			
			int mfilter = WComponentWrapper.getMouseListenersFilter(cmp);
			if ((mfilter & 1) != 0) {
                script = script + "top.w." + "ssc1("
                        + componentId + "," + 501
                        + ((instanceId == null) ? ""
                                : "," + instanceId) + ");";
            }
			
			String _onclick = link.getOnmouseclick(sessionId);
			if (_onclick == null) {
				_onclick = link.getOnmouseclick();
			}
			if (_onclick != null) {
				script += _onclick;
			}

			// The whole script goes inside a double-quoted argument to setOnClick.
			channel.append("top.w.g1('").append(uid).append("').setOnClick(\"")
					.append(script).append("\");\n");
		}
		
		// Calculate href property
		if ((mask & 0x8000000L) != 0) {
			String _ref = link.getReference(sessionId);
			if (_ref == null) {
				_ref = link.getReference();
			}
			
			// A missing reference is sent as an empty string, so the client href is cleared
			// instead of left as it was.
			if (_ref == null) {
				_ref = "";
			}
			
			channel.append("top.w.g1('").append(uid).append("').setHref('")
					.append(_ref).append("');\n");
		}
		
		// Calculate target property
		if ((mask & 0x10000000L) != 0) {
			String _target = link.getTarget(sessionId);
			if (_target == null) {
				_target = link.getTarget();
			}
			
			// A missing target is likewise sent as an empty string.
			if (_target == null) {
				_target = "";
			}
			
			channel.append("top.w.g1('").append(uid).append("').setTarget('")
					.append(_target).append("');\n");
		}
	}
	
	/**
	 * Resets the three attributes so a reused tag instance does not carry values into the next
	 * use.
	 */
	public void release() {
		super.release();
		
		this.href = null;
		this.cmdtarget = null;
		this.reftarget = null;
	}
}
