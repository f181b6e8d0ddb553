/*
 * Writes the HTML attributes of an input element (name, value, autocomplete and key and change
 * handlers) for a JSP tag bound to a WInput component, and sends later changes of those properties
 * to the client as script. evalAttribute first reconciles the tag's attribute fields with the
 * component: a property already set on the component overrides the tag field, otherwise the tag
 * field is copied into the component. The print methods then write those fields to the JspWriter,
 * joining any user script with a generated top.w.ssc server call and setting needsScript. The
 * static writeToChannel works apart from any tag instance, reading the component directly and
 * appending top.w.g1(...) setter calls to a StringBuffer for each property selected by the mask.
 * release clears the fields so a reused tag instance starts empty.
 */
package org.welnetra.services.wgui.full;

import com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspWriter;

import org.apache.taglibs.standard.tag.el.core.ExpressionUtil;
import org.welnetra.services.wgui.WComboBox;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WInput;
import org.welnetra.services.wgui.WOptionGroup;
import org.welnetra.services.wgui.validator.ValidationException;

/**
 * Basic class for views which are representation of an
 * <code>org.welnetra.services.wgui.WInput</code>
 */
public abstract class WInputTag extends WComponentTag {
	/**
	 * Common constants.
	 */
	protected static final String ON_CHANGE          = " onchange=\"",
	                              ON_KEYDOWN         = " onkeydown=\"",
	                              ON_KEYPRESS        = " onkeypress=\"",
	                              ON_KEYUP           = " onkeyup=\"";

	/**
	 * Hold the tag's attribute values; after evalAttribute they hold the values reconciled with
	 * the bound component, and the print methods read only these fields.
	 */
	protected String              name,
	                              value,
	                              autocomplete,
								  onkeydown,
								  onkeyup,
								  onkeypress,
								  onchange;

    /**
     * Evals all attributes of tag.
     */
	protected void evalAttribute(String sessionId, Locale[] locales) {
		super.evalAttributes(sessionId, locales);

		// Without a bound component only the value is localized; the other fields are used exactly
		// as the tag set them, and the value is not passed through encodeSpecialSymbols on this
		// path.
		if (wcomp == null) {
			value = localizeProperty(value, locales);
			return;
		}

		// Every property below follows one rule: a non-null component property wins and overwrites
		// the tag field (logged with true), else a non-null tag field is pushed into the component
		// (logged with false). For example, component name null and tag name "city" sets the
		// component's name to "city".
		if (wcomp instanceof WInput) {
		    WInput input = (WInput) wcomp;

		    // name
		    String c_name = input.getName();
		    if (c_name != null) {
		        debugProperty(input, "Name", true);
		        name = c_name;
		    } else if (name != null) {
		        debugProperty(input, "Name", false);
		        input._setName(name);
		    }

		    // autocomplete
		    String c_autocomplete = input.getAutocomplete();
		    if (c_autocomplete != null) {
		        debugProperty(input, "Autocomplete", true);
		        autocomplete = c_autocomplete;
            } else if (autocomplete != null) {
                debugProperty(input, "Autocomplete", false);
                input.setAutocomplete(autocomplete);
            }

		    // value
		    Object c_value = input.getValue(sessionId, locales);
		    // The session-specific value is tried first and the locale-only value is the fallback;
		    // the same two-step lookup is used for each handler below.
		    if (c_value == null) c_value = input.getValue(locales);
		    if (c_value != null) {
		        debugProperty(input, "Value", true);
		        // A value taken from the component is HTML-encoded but not localized; only a value
		        // coming from the tag goes through localizeProperty.
		        value = encodeSpecialSymbols(c_value.toString());
		    } else if (value != null) {
		        debugProperty(input, "Value", false);
		        // If the component rejects the tag's value, the error is logged and the tag value
		        // is still localized and rendered, so the page can show a value the component does
		        // not hold.
		        try {
                    input.setValue(value);
                } catch (ValidationException ve) {
                    TagComponentsActivator.log.error(wcomp, "[WF TAG]",
                        15, "Tag and component doesn't match!", ve);
                }
			    // Localizing after setValue means the component receives the raw tag text while
			    // the page shows the localized and encoded form.
			    value = localizeProperty(value, locales);
		        value = encodeSpecialSymbols(value);
		    }

		    // onkeyup
		    String c_onkeyup = input.getOnkeyup(sessionId);
		    if (c_onkeyup == null) c_onkeyup = input.getOnkeyup();
		    if (c_onkeyup != null) {
		        debugProperty(wcomp, "Onkeyup", true);
		        onkeyup = c_onkeyup;
		    } else if (onkeyup != null) {
		        debugProperty(wcomp, "Onkeyup", false);
		        input.setOnkeyup(onkeyup);
		    }

		    // onkeydown
		    String c_onkeydown = input.getOnkeydown(sessionId);
		    if (c_onkeydown == null) c_onkeydown = input.getOnkeydown();
		    if (c_onkeydown != null) {
		        debugProperty(wcomp, "Onkeydown", true);
		        onkeydown = c_onkeydown;
		    } else if (onkeydown != null) {
		        debugProperty(wcomp, "Onkeydown", false);
		        input.setOnkeydown(onkeydown);
		    }

		    // onkeypress
		    String c_onkeypress = input.getOnkeypress(sessionId);
		    if (c_onkeypress == null) c_onkeypress = input.getOnkeypress();
		    if (c_onkeypress != null) {
		        debugProperty(wcomp, "Onkeypress", true);
		        onkeypress = c_onkeypress;
		    } else if (onkeypress != null) {
		        debugProperty(wcomp, "Onkeypress", false);
		        input.setOnkeypress(onkeypress);
		    }

		    // onchange
		    String c_onchange = input.getOnchange(sessionId);
		    if (c_onchange == null) c_onchange = input.getOnchange();
		    if (c_onchange != null) {
		        debugProperty(wcomp, "Onchange", true);
		        onchange = c_onchange;
		    } else if (onchange != null) {
		        debugProperty(wcomp, "Onchange", false);
		        input.setOnchange(onchange);
		    }
		}
	}

	/**
	 * Sets value of <code>value</code> attribute.
	 * @param value new value
	 */
	public void setValue(String value) {
	    // Same expression-evaluation pattern is used by setAutocomplete and setName.
	    try {
	        // The attribute is evaluated as an expression. On failure the field keeps its previous
	        // value, and the error is logged only when debug level 15 is on.
	        this.value = (String) ExpressionUtil.evalNotNull(getId(), "value", value,
	        			   String.class, this, pageContext);
	    }
	    catch (Exception e) {
	        if (TagComponentsActivator.log.isDebugOn(15))
	            TagComponentsActivator.log.error(wcomp, "[WF TAG]",
	                15, e.getMessage(), e);
	    }
	}

	/**
	 * Gets value of <code>value</code> attribute.
	 * @return current value
	 */
	public String getValue() {
		return value;
	}

    /**
     * Sets value of <code>autocomplete</code> attribute.
     * @param autocomplete new value
     */
    public void setAutocomplete(String autocomplete) {
        try {
            this.autocomplete = (String) ExpressionUtil.evalNotNull(getId(), "autocomplete", autocomplete,
                                   String.class, this, pageContext);
        }
        catch (Exception e) {
            if (TagComponentsActivator.log.isDebugOn(15))
                TagComponentsActivator.log.error(wcomp, "[WF TAG]",
                    15, e.getMessage(), e);
        }
    }

    /**
     * Gets value of &lt;autocomplete&gt; attribute.
     * @return reference to &lt;autocomplete&gt;
     */
    public String getAutocomplete() {
        return autocomplete;
    }

	/**
	 * Sets <code>onchange</code> attribute without expression evaluation.
	 * @param onchange javascript
	 */
	public void setOnchange(String onchange) {
		// Handler setters store the string as given, unlike value, autocomplete and name, which
		// are evaluated as expressions.
		this.onchange = onchange;
	}

	public String getOnchange() {
		return onchange;
	}

	/**
	 * Sets <code>onkeypress</code> attribute without expression evaluation.
	 * @param onkeypress javascript
	 */
	public void setOnkeypress(String onkeypress) {
		this.onkeypress = onkeypress;
	}

	public String getOnkeypress() {
		return onkeypress;
	}

	/**
	 * Sets <code>onkeyup</code> attribute without expression evaluation.
	 * @param onkeyup javascript
	 */
	public void setOnkeyup(String onkeyup) {
		this.onkeyup = onkeyup;
	}

	public String getOnkeyup() {
		return onkeyup;
	}

	/**
	 * Sets <code>onkeydown</code> attribute without expression evaluation.
	 * @param onkeydown javascript
	 */
	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}

	public String getOnkeydown() {
		return onkeydown;
	}

	/**
	 * Sets the name of this input.
	 * @param name a new component name
	 */
	public void setName(String name) {
	    try {
	        this.name = (String) ExpressionUtil.evalNotNull(getId(), "name", name,
	        			   String.class, this, pageContext);
	    }
	    catch (Exception e) {
	        if (TagComponentsActivator.log.isDebugOn(15))
	            TagComponentsActivator.log.error(wcomp, "[WF TAG]",
	                15, e.getMessage(), e);
	    }
	}

	public String getName() {
		return name;
	}

	/**
	 * Helper method which prints the java script listener for
	 * key events if it's necessary.
	 * @param out The output
	 * @throws IOException if printing can't be done
	 */
	protected void printKeyEvents(JspWriter out) throws IOException {
	    // As used here, bit 1 means keydown, 2 keypress and 4 keyup; each set bit adds a generated
	    // call with event id 401, 402 or 403. For kfilter 5 and onkeydown "f()", the output is
	    // onkeydown="f();top.w.ssc(...)" plus onkeyup with only the generated call, and keypress
	    // is written only if user script exists.
	    int kfilter = WComponentWrapper.getKeyListenersFilter(wcomp);

	    // write keydown event
	    if ((kfilter & 1) != 0) {
	        // also user script
	        if (onkeydown != null) {
	            // User script comes before the generated call, separated by ";", and the closing
	            // quote is printed after printKeyEvent.
	            out.print(ON_KEYDOWN); out.print(onkeydown); out.print(";");
            // only auto update script
	        } else {
	            out.print(ON_KEYDOWN);
	        }
	        printKeyEvent(out, 401);
	        out.print("\"");
        // maybe user script only
	    } else if (onkeydown != null) {
	        out.print(ON_KEYDOWN); out.print(onkeydown); out.print("\"");
	    }

	    // write keyup event
	    if ((kfilter & 4) != 0) {
	        // also user script
	        if (onkeyup != null) {
	            out.print(ON_KEYUP); out.print(onkeyup);out.print(";");
            // only auto update script
	        } else {
                out.print(ON_KEYUP);
	        }
	        printKeyEvent(out, 403);
	        out.print("\"");
        // maybe user script only
	    } else if (onkeyup != null) {
	        out.print(ON_KEYUP); out.print(onkeyup); out.print("\"");
	    }

	    // write keypress event
	    if ((kfilter & 2) != 0) {
	        // also user script
	        if (onkeypress != null) {
	            out.print(ON_KEYPRESS); out.print(onkeypress); out.print(";");
            // only auto update script
	        } else {
	            out.print(ON_KEYPRESS);
	        }
	        printKeyEvent(out, 402);
	        out.print("\"");
        // maybe user script only
	    } else if (onkeypress != null) {
	        out.print(ON_KEYPRESS); out.print(onkeypress); out.print("\"");
	    }
	}

	/**
	 * Prints the change event calls.
	 *
	 * @throws IOException if printing can't be done
	 */
	protected void printChangeEvents(JspWriter out) throws IOException {
		// Nothing is printed unless the component is a WInput, even when an onchange script was
		// set on the tag.
		if (wcomp instanceof WInput) {
			// get auto update property
			boolean autoupdate = ((WInput) wcomp).isAutoUpdate();
			// The generated call with event id 300 is added when the component has change
			// listeners, declares an onchange event or auto-updates; otherwise only the user
			// script, if any, is written.
			if (WComponentWrapper.hasChangeListeners(wcomp)
					|| ((WInput) wcomp).hasOnChangeEvent() || autoupdate) {
				// also user script
				if (onchange != null) {
					out.print(ON_CHANGE);
					out.print(onchange);
					out.print(";");
				// only auto update script
				} else {
					out.print(ON_CHANGE);
				}
				printChangeEvent(out, 300);
				out.print("\"");
			// maybe user script only
			} else if (onchange != null) {
				out.print(ON_CHANGE);
				out.print(onchange);
				out.print("\"");
			}
		}
	}

	/**
	 * Emits a JavaScript call whose URL string is closed before the entered value, so the result
	 * reads like top.w.ssc('/wgui/main?cId=7&eId=300&inputValue='+encodeURIComponent(this.value));
	 * and the current field value is URL-encoded in the browser.
	 */
	protected void printChangeEvent(JspWriter out, int eventId)
									throws IOException {
		// write call to the connection
		out.print("top.w.ssc('/wgui/main?cId=");
		out.print(wcomp.getComponentId());
		// The iId parameter appears only when the tag has an instance id.
		out.print(instanceId == null ? "" : "&iId=" + instanceId);
		out.print("&eId=");
		out.print(eventId);
		out.print("&inputValue='");
		out.print("+encodeURIComponent(this.value)");
		out.print(");");

		// Marks that the page must include the client script that defines top.w.ssc.
		needsScript = true;
	}

	/**
	 * Builds a call that sends keyCode and the alt, ctrl and shift flags, each read from the
	 * browser event at runtime by concatenation outside the quoted literals.
	 */
	protected void printKeyEvent(JspWriter out, int eventId)
									throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append("top.w.ssc(");
		sb.append("'");
		sb.append("/wgui/main?cId=");
		sb.append(wcomp.getComponentId());
		sb.append(instanceId == null ? "" : "&iId=" + instanceId);
		sb.append("&eId=");
		sb.append(eventId);
		sb.append("&keyCode='");
		sb.append("+event.keyCode+");
		sb.append("'&altKey='");
		sb.append("+event.altKey+");
		sb.append("'&ctrlKey='");
		sb.append("+event.ctrlKey+");
		sb.append("'&shiftKey='");
		sb.append("+event.shiftKey);");

		out.print(sb);

		needsScript = true;
	}

	/**
	 * With no name, the tag id is written and also stored as the component's name, so a later
	 * evalAttribute finds a component name and copies it back into the field.
	 */
	protected void printName(JspWriter out) throws IOException {
		out.print(" name=\"");
		if (name == null) {
			out.print(id);
			if (wcomp instanceof WInput) ((WInput) wcomp)._setName(id);
		} else {
			out.print(name);
		}
		out.print("\"");
	}

	protected void printValue(JspWriter out) throws IOException {
		// The value attribute is omitted entirely when null; printAutocomplete below follows the
		// same rule.
		if (value != null) {
		    out.print(" value=\"");
		    out.print(value);
		    out.print("\"");
		}
	}

	protected void printAutocomplete(JspWriter out) throws IOException {
	    if (autocomplete != null) {
	        out.print(" autocomplete=\"");
	        out.print(autocomplete);
	        out.print("\"");
	    }
	}

	//--------------------------------------------------------------------------
	// Methods for making client-side changes
	//--------------------------------------------------------------------------

    public static void writeToChannel(WComponent cmp, String sessionId, Locale[] locales,
        long mask, StringBuffer channel, long skipMask) {
        // write all commons changes
        WComponentTag.writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);

        // prepare changing mask
        mask &= ~skipMask;

        // determine range of key events
        int kfilter = WComponentWrapper.getKeyListenersFilter(cmp);

        // get java script id
        WInput input = (WInput) cmp;
        // The cast assumes cmp is a WInput and throws ClassCastException otherwise; uid is the
        // client id that top.w.g1 looks up.
        String uid = getId(input);
        int componentId = input.getComponentId();
        String instanceId = input.getInstanceId();
        // Bits in skipMask were cleared from mask above, so a property is written only if its bit
        // is in mask and not in skipMask; mask 0x120000 with skipMask 0x20000 writes only the
        // keydown section.
        boolean hasValue = true;
        // ignore value change for combo and option
        if (cmp instanceof WComboBox || cmp instanceof WOptionGroup) {
        	// Combo boxes and option groups never get a setValue call here, whatever the mask
        	// says.
        	hasValue = false;
        }

        // write value change
        if ((mask & 0x20000L) != 0 && hasValue) {
            // Bit 0x20000 selects the value; 0x100000, 0x200000, 0x80000 and 0x400000 below select
            // keydown, keyup, keypress and onchange.
            Object _value = input.getValue(sessionId, locales);
            if (_value == null) _value = input.getValue(locales);
            // A null value is sent as an empty string, giving top.w.g1('uid').setValue('');.
            channel.append("top.w.g1('").append(uid)
                .append("').setValue(")
                .append("'").append(_value != null ?
							 encodeSpecialSymbolsChannel(_value.toString()) : "");
            channel.append("');\n");
        }

        // write keydown event
        if ((mask & 0x100000L) != 0) {
            // create new script - first auto update script
            StringBuffer script = (kfilter & 1) != 0 ?
                  new StringBuffer("top.w.ssc(")
                      .append("'")
                      .append("/wgui/main?cId=")
                      .append(componentId)
                      .append(instanceId == null ? "" : "&iId=" + instanceId)
                      .append("&eId=")
                      .append(401)
                      .append("');")
                      : new StringBuffer("");
            // Here the generated call comes before the user script, the reverse of printKeyEvents,
            // and it carries no key code or modifier parameters.
            String _onkeydown = input.getOnkeydown(sessionId);
            if (_onkeydown == null) _onkeydown = input.getOnkeydown();
            if (_onkeydown != null) {
                script.append(_onkeydown).append(";");
            }
            // The script is wrapped in double quotes; when neither part exists the setter is still
            // written with an empty string.
            channel.append("top.w.g1('").append(uid)
                .append("').setOnKeyDown(\"")
                .append(script.toString())
				.append("\");\n");
        }

        // write keyup event
        if ((mask & 0x200000L) != 0) {
            // create new script - first auto update script
            StringBuffer script = (kfilter & 4) != 0 ?
                  new StringBuffer("top.w.ssc(")
                      .append("'")
                      .append("/wgui/main?cId=")
                      .append(componentId)
                      .append(instanceId == null ? "" : "&iId=" + instanceId)
                      .append("&eId=")
                      .append(403)
                      .append("');")
                      : new StringBuffer("");
            // Keyup uses filter bit 4 and event id 403, with the same ordering and fallback as
            // keydown.
            String _onkeyup = input.getOnkeyup(sessionId);
            if (_onkeyup == null) _onkeyup = input.getOnkeyup();
            if (_onkeyup != null) {
                script.append(_onkeyup).append(";");
            }
            channel.append("top.w.g1('").append(uid)
                .append("').setOnKeyUp(\"")
                .append(script.toString())
				.append("\");\n");
        }

        // write keypress event
        if ((mask & 0x80000L) != 0) {
            // create new script - first auto update script
            StringBuffer script = (kfilter & 2) != 0 ?
                  new StringBuffer("top.w.ssc(")
                      .append("'")
                      .append("/wgui/main?cId=")
                      .append(componentId)
                      .append(instanceId == null ? "" : "&iId=" + instanceId)
                      .append("&eId=")
                      .append(402)
                      .append("');")
                      : new StringBuffer("");
            // Keypress uses filter bit 2 and event id 402, with the same ordering and fallback as
            // keydown.
            String _onkeypress = input.getOnkeypress(sessionId);
            if (_onkeypress == null) _onkeypress = input.getOnkeypress();
            if (_onkeypress != null) {
                script.append(_onkeypress).append(";");
            }
            channel.append("top.w.g1('").append(uid)
                .append("').setOnKeyPress(\"")
                .append(script.toString())
				.append("\");\n");
        }

        // write onchange event
        if ((mask & 0x400000L) != 0) {
            // create new script - first auto update script
            StringBuffer script = WComponentWrapper.hasChangeListeners(cmp) ?
                  new StringBuffer("top.w.ssc(")
                      .append("'")
                      .append("/wgui/main?cId=")
                      .append(componentId)
                      .append(instanceId == null ? "" : "&iId=" + instanceId)
                      .append("&eId=")
                      .append(300)
		       			.append("&inputValue='")
		       			.append("+encodeURIComponent(this.value)")  // encode entered value
                      	.append(");")
                      : new StringBuffer("");
            // Here the generated call depends only on change listeners; auto-update and
            // hasOnChangeEvent, which printChangeEvents also checks, are not consulted.
            String _onchange = input.getOnchange(sessionId);
            if (_onchange == null) _onchange = input.getOnchange();
            if (_onchange != null) {
                script.append(_onchange).append(";");
            }
            channel.append("top.w.g1('").append(uid)
                .append("').setOnChange(\"")
                .append(script.toString())
				.append("\");\n");
        }
    }

    public void release() {
    	// Fields are cleared after the base release so a reused tag handler carries no attributes
    	// from its previous use.
    	super.release();

    	autocomplete = null;
    	name = null;
    	value = null;
    	onchange = null;
    	onkeypress = null;
    	onkeyup = null;
    	onkeydown = null;
    }
}
