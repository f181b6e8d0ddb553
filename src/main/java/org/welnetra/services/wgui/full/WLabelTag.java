/*
 * Renders a label component as an HTML label holding optional text and an image, then registers it
 * with client-side script, and serializes changed label properties into a script channel for later
 * updates. Attribute setters evaluate expressions into fields, and evalAttributes merges those
 * fields with values held by the WLabel component. doStartTag writes the opening tag and content,
 * the tag body follows, and doEndTag writes application code, the closing tag and the registration
 * script. The fields are shared state: setters and evalAttributes fill them, the print methods
 * read them, and release restores their declared defaults. The static writeToChannel works from
 * the component alone and never touches tag fields.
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
import org.welnetra.services.wgui.WLabel;
import org.welnetra.services.wgui.WResource;

/**
 * Tag handler for WLabel components; field values here are the tag-side defaults that
 * evalAttributes may overwrite with component values or push into the component.
 */
public class WLabelTag extends WComponentTag {
    
	private static final long serialVersionUID = 3609150140389630194L;
	
	/**
	 * Passed to printScript by endingTag.
	 */
	protected static final String JS_COMPONENT_NAME = "LabelComponent";
    
    protected String text;
    protected String alt;
    protected String image;
    protected String disabledimage;
    protected String disabledcss;
    protected String rolloverimage;
    protected String rollovercss;
    /**
     * A value of -1 means no size is set, so printContent omits the width or height attribute from
     * the img element.
     */
    protected int width = -1;
    protected int height = -1;
    /**
     * In printContent, 2 writes the text before the image and 4 writes it after. With any image
     * present, any other value leaves the text unwritten.
     */
    protected int alignment = 4;
    /**
     * Padding in pixels between text and image, applied on the text span's side that faces the
     * image.
     */
    protected int distance = 0; 

    /**
     * Initializes a new tag
     */
	public int doStartTag () throws JspException {
    	// Base tag start runs before any output, and EVAL_BODY_INCLUDE makes the JSP body appear
    	// after the label content and before doEndTag's output.
    	super.doStartTag ();
        startingTag () ;
		return EVAL_BODY_INCLUDE;
    }
    
    /**
     * Writes the opening label element with base-tag attributes and events, then the text and
     * image. An IOException is only logged, so page rendering continues with partial markup.
     */
    protected void startingTag () {
    	JspWriter out = pageContext.getOut ();
        try {
            out.print ("<label");
            printCommonAttributes (out);
            printEvents (out);
            out.print (">");
            printContent (out);
        } catch (IOException ioex) {
            TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, ioex.getMessage(), ioex);
        }
    }
    
    /**
     * Ends the tag processing
     */
    public int doEndTag () throws JspException {
        // The closing markup and script are written before the base tag's end processing runs.
        endingTag () ;
        return super.doEndTag ();
    }
    
    /**
     * Application code goes inside the label, before the closing tag. The string from printScript
     * is appended to initJSScript; it is non-empty only when an enclosing script collects code.
     */
    protected void endingTag () {
    	
    	JspWriter out = pageContext.getOut ();
        try {
        	printApplicationCode (out);
            out.print ("</label>");
            
            initJSScript += printScript (JS_COMPONENT_NAME, out);
            
        } catch (IOException ioex) {
        	// Write failures here are reported only when debug level 15 is on; otherwise they are
        	// dropped silently.
        	if (TagComponentsActivator.log.isDebugOn(15)) {
                TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, ioex.getMessage(), ioex);
            }
        }
    }
    
    /**
     * Emits nothing and returns "" when needsScript is false and either there is no component or
     * it has no channel support. A component with channel support always gets a script. Without an
     * enclosing script, it writes an inline script such as top.w.iLabel("u1", "7", "4", document);
     * followed by state script and, for a focused WResource, a setFocus call. With an enclosing
     * script, it writes nothing and returns the same call, using the container's document
     * reference.
     */
    public String printScript (String jsComponentName, JspWriter out) throws IOException {
    	
    	if (wcomp == null && !needsScript ||
    			wcomp != null && !wcomp.hasChannelSupport() && !needsScript) {
			return "";
        }
    	
    	if (!hasEnclosingScript) {
            out.print ("<script>");
            out.print ("top.w.iLabel(\"");
            out.print (uid);
            out.print ("\", \"");
            out.print (intId);
            out.print ("\", \"");
            out.print (alignment);
            out.print ("\", document);");
            
            out.print(printStatefullScript(out));
            
            if (wcomp instanceof WResource && ((WResource) wcomp).isFocused()) {
            	out.print("top.w.g1('");
            	out.print(uid);
            	out.print("').setFocus();");
            }
        	
            out.print ("</script>");
            // Inline mode has already written everything, so the caller must not add more code.
            return "";
        }
        
        // the enclosing script inserts the returned code
        return "top.w.iLabel(\"" + uid + "\", \"" + intId + "\", \"" + alignment + "\", " +
                    "top.w.g1('" + containerId + "').getDocumentRef());" + printStatefullScript(out);
    }
    
    /**
     * Builds calls that register alternate looks by state index: 1 for the disabled image and css,
     * 2 for rollover. writeToChannel uses 0 for the normal look. A non-null empty string still
     * produces a call here, unlike in hasAnyImage.
     */
    protected String printStatefullScript(JspWriter out) throws IOException {
    	
    	StringBuffer sb = new StringBuffer("");
    	if (disabledimage != null) {
    		sb.append("top.w.g1('");
    		sb.append(uid);
        	sb.append("').setImage1('" + disabledimage + "', 1);");
    	}
    	if (disabledcss != null) {
    		sb.append("top.w.g1('");
    		sb.append(uid);
        	sb.append("').setCss1('" + disabledcss + "', 1);");
    	}
    	if (rolloverimage != null) {
    		sb.append("top.w.g1('");
    		sb.append(uid);
        	sb.append("').setImage1('" + rolloverimage + "', 2);");
    	}
    	if (rollovercss != null) {
    		sb.append("top.w.g1('");
    		sb.append(uid);
        	sb.append("').setCss1('" + rollovercss + "', 2);");
    	}
    	
    	return sb.toString();
    }
    
    /**
     * A null or empty value counts as absent for each of the three images.
     */
    protected boolean hasAnyImage () {
        return (image != null && !image.equals ("")) ||
                (rolloverimage != null && !rolloverimage.equals ("")) ||
                (disabledimage != null && !disabledimage.equals (""));
    }
    
    /**
     * Lays out text and image by alignment. For example, with alignment 4, distance 5, image
     * "a.gif", text "Hi" and uid "u1", the output is the img with id "imgu1", then a span with id
     * "txtu1" and padding-left:5px holding Hi. With alignment 2, the span comes first with
     * padding-right instead. Text is written as stored, so any encoding has to be done in
     * evalAttributes first.
     */
    protected void printContent (JspWriter out)
             throws IOException {
        if (hasAnyImage ()) {
            // When text goes before the image, the span is always written, whatever the channel
            // support.
            if (text != null && alignment == 2) {
                out.print ("<span ");
                if (uid != null) {
                    out.print ("id=\"txt") ;
                    out.print (uid);
                    out.print ("\" ");
                }
                out.print ("style=\"padding-right:");
                out.print (distance);
                out.print ("px;");
                out.print ("\"");
                out.print (">");
                
                out.print (text);
                out.print ("</span>");
            }
            
            // A rollover or disabled image alone makes hasAnyImage true but writes no img element;
            // only the text padding reflects it.
            if (image != null && !image.equals ("")) {
                out.print ("<img src=\"");
                out.print (image);
                out.print ("\"");
                out.print (" id=\"img");
                out.print (uid);
                out.print ("\"");

                if (alt != null)
                {
                    out.print (" alt=\"");
                    out.print (alt);
                    out.print ("\"");
                }

                out.print (width != -1 ? " width=\"" + width + "\"" : "");
                out.print (height != -1 ? " height=\"" + height + "\"" : "");
                out.print (">");
            }
            
        }
        
        // Text after the image requires alignment 4; with no image at all, alignment is ignored
        // and the text is written.
        if (text != null
                &&
                ((alignment == 4 && hasAnyImage ())
                || !hasAnyImage ())) {
            
            // The span with its txt-prefixed id is written only when the component has channel
            // support or image is non-null. Otherwise the text is written bare, with no padding.
            if ( (wcomp != null && wcomp.hasChannelSupport()) || image != null) {
                out.print ("<span ");
                if (uid != null) {
                    out.print ("id=\"txt") ;
                    out.print (uid);
                    out.print ("\" ");
                }
                // Padding applies only when an image exists; a non-null empty image gives a span
                // without padding.
                if (hasAnyImage ()) {
                    out.print ("style=\"padding-left:");
                    out.print (distance);
                    out.print ("px;");
                    out.print ("\"");
                }
                out.print (">");
            }
            
            out.print (text);
            
            if ((wcomp != null && wcomp.hasChannelSupport()) || image != null) {
                out.print ("</span>");
            }

        }
    }
    

    /**
     * Expects any non-null component to be a WLabel, because of the cast. Its code string is
     * copied into the page without encoding.
     */
    protected void printApplicationCode(JspWriter out) throws IOException {
		if (wcomp != null && ((WLabel)wcomp).getCode() != null) {
			out.print(((WLabel)wcomp).getCode());
		}
	}

    
    /**
     * Default css class name supplied to the base tag for labels.
     */
    protected String getDefaultCssClass () {
        return "WLabel";
    }

    /** Attribute accessors */
    public String getText () {
        return text;
    }
    /**
     * Evaluates the attribute expression as a String. If evaluation fails, the field keeps its
     * previous value, and the error is logged only at debug level 15. The other evaluating setters
     * follow the same pattern.
     */
    public void setText (String text) {
    	try {
			this.text = (String) ExpressionUtil.evalNotNull(getId(), "text", text, String.class, this, pageContext);
		} catch (Exception e) {
	        if (TagComponentsActivator.log.isDebugOn(15)) {
	            TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e.getMessage(), e);
	        }
		}
    }

    public String getImage () {
        return image;
    }
    public void setImage (String image) {
    	try {
			this.image = (String) ExpressionUtil.evalNotNull(getId(), "image", image, String.class, this, pageContext);
		} catch (Exception e) {
	        if (TagComponentsActivator.log.isDebugOn(15)) {
	            TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e.getMessage(), e);
	        }
		}
        
    }

    public String getAlt () {
        return alt;
    }
    public void setAlt (String alt) {
    	try {
			this.alt = (String) ExpressionUtil.evalNotNull(getId(), "alt", alt, String.class, this, pageContext);
		} catch (Exception e) {
	        if (TagComponentsActivator.log.isDebugOn(15)) {
	            TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e.getMessage(), e);
	        }
		}
    }

    /**
     * Integer fields are returned as strings to match the string-typed tag attributes.
     */
    public String getWidth () {
        return String.valueOf (width);
    }
    public void setWidth (String width) {
    	try {
			// The evaluated Integer is unboxed into the int field. On any failure, the field keeps
			// its previous value, such as the -1 default.
			this.width = (Integer) ExpressionUtil.evalNotNull(getId(), "width", width, Integer.class, this, pageContext);
		} catch (Exception e) {
	        if (TagComponentsActivator.log.isDebugOn(15)) {
	            TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e.getMessage(), e);
	        }
		}
    }

    public String getHeight () {
        return String.valueOf (height);
    }
    public void setHeight (String height) {
    	try {
			this.height = (Integer) ExpressionUtil.evalNotNull(getId(), "height", height, Integer.class, this, pageContext);
		} catch (Exception e) {
	        if (TagComponentsActivator.log.isDebugOn(15)) {
	            TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e.getMessage(), e);
	        }
		}
    }

    public String getAlignment () {
        return String.valueOf (alignment);
    }
    public void setAlignment (String alignment) {
    	try {
			// Accepts any integer; only 2 and 4 change layout in printContent.
			this.alignment = (Integer) ExpressionUtil.evalNotNull(getId(), "alignment", alignment, Integer.class, this, pageContext);
		} catch (Exception e) {
	        if (TagComponentsActivator.log.isDebugOn(15)) {
	            TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e.getMessage(), e);
	        }
		}
    }

    public String getDistance () {
        return String.valueOf (distance);
    }
    public void setDistance (String distance) {
    	try {
			this.distance = (Integer) ExpressionUtil.evalNotNull(getId(), "distance", distance, Integer.class, this, pageContext);
		} catch (Exception e) {
			 if (TagComponentsActivator.log.isDebugOn(15)) {
		            TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e.getMessage(), e);
		        }
		}
    }

    
    public String getDisabledcss () {
        return disabledcss;
    }
    public void setDisabledcss (String disabledcss) {
        // Stored as given, without expression evaluation, unlike the image setters.
        this.disabledcss = disabledcss;
    }

    public String getDisabledimage () {
        return disabledimage;
    }
    public void setDisabledimage (String disabledimage) {
    	try {
			this.disabledimage = (String) ExpressionUtil.evalNotNull(getId(), "disabledimage", disabledimage, String.class, this, pageContext);
		} catch (Exception e) {
	        if (TagComponentsActivator.log.isDebugOn(15)) {
	            TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e.getMessage(), e);
	        }
		}
    }

    public String getRollovercss () {
        return rollovercss;
    }
    public void setRollovercss (String rollovercss) {
        // Stored as given, without expression evaluation, unlike the image setters.
        this.rollovercss = rollovercss;
    }

    public String getRolloverimage () {
        return rolloverimage;
    }
    public void setRolloverimage (String rolloverimage) {
    	try {
			this.rolloverimage = (String) ExpressionUtil.evalNotNull(getId(), "rolloverimage", rolloverimage, String.class, this, pageContext);
		} catch (Exception e) {
			 if (TagComponentsActivator.log.isDebugOn(15)) {
		            TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e.getMessage(), e);
		        }
		}
    }

    /**
     * For each property, a session-specific value on the component wins, then the component-wide
     * value, then the tag attribute. When only the tag attribute exists, it is written back into
     * the component, so later channel writes see it. Text and alt are localized and HTML-encoded,
     * images are only localized, and css classes are used as they are.
     */
    protected void evalAttributes (String sessionId, Locale[] locales) {
    	
    	super.evalAttributes(sessionId, locales);
    	
    	WLabel label = null;
    	
    	try {
    		// A null component casts to null and takes the no-component branch; a component of
    		// another type is logged and also takes that branch.
    		label = (WLabel) wcomp;
    	} catch (ClassCastException cce) {
    		TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, "Tag and component doesn't match!", cce);
    		label = null;
    	}
    	
    	if (label != null) {
        
	        String c_text = label.getText (sessionId, locales);
	        if (c_text == null) {
	        	c_text = label.getText(locales);
	        }
	        // Component text is encoded but not localized again here, while tag text is localized
	        // before encoding.
	        if (c_text != null) {
	            debugProperty(label, "Text", true);
	            text = WComponentTag.encodeSpecialSymbols(c_text);
	        } else if (text != null) {
	            debugProperty(label, "Text", false);
	            label.setText(text);
	            text = localizeProperty(text, locales);
	            text = WComponentTag.encodeSpecialSymbols(text);
	        }
	        
	        String c_image = label.getImageSource (sessionId, locales);
	        if (c_image == null) {
	        	 c_image = label.getImageSource(locales);
	        }
	        if (c_image != null) {
	            debugProperty(label, "Image", true);
	            image = c_image;
	        } else if (image != null) {
	            debugProperty(label, "Image", false);
	            label.setImageSource(image);        
	            image = localizeProperty(image, locales);
	        }
	
	        String c_disabledimage = label.getDisabledImageSource (sessionId, locales);
	        if (c_disabledimage == null) {
	        	c_disabledimage = label.getDisabledImageSource(locales);
	        }
	        if (c_disabledimage != null) {
	            debugProperty(label, "Disabled Image", true);
	            disabledimage = c_disabledimage;
	        } else if (disabledimage != null) {
	            debugProperty(label, "Disabled Image", false);
	            label.setDisabledImageSource(disabledimage);        
	            disabledimage = localizeProperty(disabledimage, locales);
	        }
	
	        // Css classes are looked up by session only, with no locale, and are never localized.
	        String c_disabledcss = label.getDisabledCssClass (sessionId);
	        if (c_disabledcss == null) {
	        	c_disabledcss = label.getDisabledCssClass();
	        }
	        if (c_disabledcss != null) {
	            debugProperty(label, "Disabled Image Css", true);
	            disabledcss = c_disabledcss;
	        } else if (disabledcss != null) {
	            debugProperty(label, "Disabled Css", false);
	            label.setDisabledCssClass(disabledcss);        
	        }
	
	        String c_rolloverimage = label.getRolloverImageSource (sessionId, locales);
	        if (c_rolloverimage == null) {
	        	c_rolloverimage = label.getRolloverImageSource(locales);
	        }
	        if (c_rolloverimage != null) {
	            debugProperty(label, "Rollover Image", true);
	            rolloverimage = c_rolloverimage;
	        } else if (rolloverimage != null) {
	            debugProperty(label, "Rollover Image", false);
	            label.setRolloverImageSource(rolloverimage);        
	            rolloverimage = localizeProperty(rolloverimage, locales);
	        }
	
	        String c_rollovercss = label.getRolloverCssClass (sessionId);
	        if (c_rollovercss == null) {
	        	c_rollovercss = label.getRolloverCssClass();
	        }
	        if (c_rollovercss != null) {
	            debugProperty(label, "Rollover Image Css", true);
	            rollovercss = c_rollovercss;
	        } else if (rollovercss != null) {
	            debugProperty(label, "Rollover Image Css", false);
	            label.setRolloverCssClass(rollovercss);        
	        }
	
	        // Numeric properties use check methods instead of null tests. When neither check
	        // holds, the tag's current value, possibly its default of 4, is stored in the
	        // component.
	        if (label.checkTextAlignment (sessionId)) {
	            debugProperty(label, "Text Alignment", true);
	            alignment = label.getTextAlignment (sessionId);
	        } else if (label.checkTextAlignment ()) {
	            debugProperty(label, "Text Alignment", true);
	            alignment = label.getTextAlignment ();
	        } else {
	            debugProperty(label, "Text Alignment", false);
	            label.setTextAlignment (String.valueOf (alignment));      
	        }
	
	        if (label.checkDistance (sessionId)) {
	            debugProperty(label, "Distance", true);
	            distance = label.getDistance (sessionId);
	        } else if (label.checkDistance ()) {
	            debugProperty(label, "Distance", true);
	            distance = label.getDistance ();
	        } else {
	            debugProperty(label, "Distance", false);
	            label.setDistance(String.valueOf (distance));      
	        }
	        
	        // Width and height follow the same precedence; an unset tag value of -1 is stored in
	        // the component as "-1".
	        if (label.checkImageWidth (sessionId)) {
	            debugProperty(label, "Image width", true);
	            width = label.getImageWidth (sessionId);
	        } else if (label.checkImageWidth ()) {
	            debugProperty(label, "Image width", true);
	            width = label.getImageWidth ();
	        } else {
	            debugProperty(label, "Image width", false);
	            label.setImageWidth(String.valueOf (width));      
	        }
	
	        if (label.checkImageHeight (sessionId)) {
	            debugProperty(label, "Image height", true);
	            height = label.getImageHeight (sessionId);    
	        } else if (label.checkImageHeight ()) {
	            debugProperty(label, "Image height", true);
	            height = label.getImageHeight ();
	        } else {
	            debugProperty(label, "Image height", false);
	            label.setImageHeight(String.valueOf (height));      
	        }
	        
	        String c_alt = label.getAlt (sessionId, locales);
	        if (c_alt == null) {
	        	c_alt = label.getAlt(locales);
	        }
	        if (c_alt != null) {
	            debugProperty(label, "Alternative text", true);
	            alt = WComponentTag.encodeSpecialSymbols(c_alt);
	        } else if (alt != null) {
	            debugProperty(label, "Alternative text", false);
	            label.setAlt (alt);        
	            alt = localizeProperty(alt, locales);
	            alt = WComponentTag.encodeSpecialSymbols(alt);
	        }

		} else {
			// Without a usable component, the tag attributes are localized directly, and text and
			// alt are also encoded, to match the component branch.
			alt = localizeProperty(alt, locales);
            alt = WComponentTag.encodeSpecialSymbols(alt);
            
			text = localizeProperty(text, locales);
            text = WComponentTag.encodeSpecialSymbols(text);
            
            image = localizeProperty(image, locales);
            disabledimage = localizeProperty(disabledimage, locales);
            rolloverimage = localizeProperty(rolloverimage, locales);
	    }
    	
    }
    
    /**
     * Resets every label field to the same default as its declaration, after the base tag clears
     * its own state.
     */
    public void release () {
        super.release();
            
        alt = null;
        image = null;
        text = null;
        height = -1;
        width = -1;
        alignment = 4;
        distance = 0;
        
        rollovercss = null;
        rolloverimage = null;
        disabledcss = null;
        disabledimage = null;
    }
    
	/**
	 * Appends one line of client script per set mask bit, each addressing the label through
	 * top.w.g1 with its id. Values come from the session first, then from the component. Missing
	 * strings are sent as "", so the client clears the property instead of keeping an old value.
	 */
	public static void writeToChannel(WComponent cmp, String sessionId,
			Locale[] locales, long mask, StringBuffer channel, long skipMask) {
		
		WLabel label = (WLabel) cmp;
        
        // Bits in skipMask are removed before anything is written. For example, mask 0x308 with
        // skipMask 0x100 leaves 0x208, so the mouse-out handler is not written.
        mask = (~skipMask) & mask;
        // mouse over/out and css class are written here, not by the base tag
        skipMask = skipMask | 0x308L;
        WComponentTag.writeToChannel(cmp, sessionId, locales, mask,  channel, skipMask);
        
		String uid = WComponentTag.getId(label);
		
		// Its bits 0x10 and 0x20 decide whether mouse over and mouse out also call top.w.ssc1 with
		// the component id and event code.
		int mfilter = WComponentWrapper.getMouseListenersFilter(cmp);

		// One buffer is shared by both mouse handlers and is cleared before each use.
		StringBuffer script = new StringBuffer("");
		int componentId = cmp.getComponentId();
		String instanceId = cmp.getInstanceId();
		
		if ((mask & 0x200L) != 0) {
			script.setLength(0);
			
			if ((mfilter & 0x10) != 0) {
	            // The instance id is appended as a third argument only when present.
	            script.append("top.w.ssc1(").append(componentId).append(',').append(506).append(instanceId == null ? "" : ("," + instanceId)).append(");");
			}
			
            String _onmouseover = cmp.getOnmouseover(sessionId);
            if (_onmouseover == null) {
            	_onmouseover = cmp.getOnmouseover();
            }
            if (_onmouseover != null) {
                script.append(_onmouseover).append(";");
            }
            // The rollover status is set after any custom handler, so the client switches to the
            // state 2 image or css even when a handler exists.
            script.append("top.w.g1('").append(uid).append("').setStatus('rollover',true)").append(";");
                        
			// The collected script is passed as a double-quoted string argument to setOnMouseOver.
			channel.append("top.w.g1('").append(uid)
					.append("').setOnMouseOver(\"")
					.append(script.toString())
					.append("\");\n");
        }
        if ((mask & 0x100L) != 0) {
            script.setLength(0);
			
			if ((mfilter & 0x20) != 0) {
	            script.append("top.w.ssc1(").append(componentId).append(',').append(507).append(instanceId == null ? "" : ("," + instanceId)).append(");");
			}
			
            String _onmouseout = cmp.getOnmouseout(sessionId);
            if (_onmouseout == null) {
            	_onmouseout = cmp.getOnmouseout();
            }
            if (_onmouseout != null) {
                script.append(_onmouseout).append(";");
            }
            // Mirrors the mouse-over handler, clearing the rollover status.
            script.append("top.w.g1('").append(uid).append("').setStatus('rollover',false)").append(";");
            
            
            channel.append("top.w.g1('").append(uid)
					.append("').setOnMouseOut(\"")
					.append(script.toString())
					.append("\");\n");
		}
        // The normal css class is registered as state 0; a missing class is sent as "".
        if ((mask & 8L) != 0) {
        	String _cssclass = cmp.getCssClass(sessionId);
			if (_cssclass == null) {
				_cssclass = cmp.getCssClass();
			}
            
            channel.append("top.w.g1('").append(uid).append("').setCss1('")
            			.append(_cssclass == null ? "" : _cssclass)
            			.append("',").append(0).append(");\n");			
        }

		if ((mask & 0x800000L) != 0) {
        	
        	// Text for the channel uses the channel-specific encoding, not the one used for page
        	// output.
        	String _text = label.getText(sessionId, locales);
            if (_text == null) {
            	_text = label.getText(locales);
            }

            if (_text == null) {
            	_text = "";
            } else {
                _text = WComponentTag.encodeSpecialSymbolsChannel(_text);
            }
            
            channel.append("top.w.g1('").append(uid).append("').setText('").append(_text).append("');\n");

        }
        if ((mask & 0x10000L) != 0) {
        	
        	String _image = label.getImageSource(sessionId, locales);
            if (_image == null) {
            	_image = label.getImageSource(locales);
            }
            if (_image == null) {
            	_image = "";
            }

            // State 0 is the normal image, matching the indices 1 and 2 used for the disabled and
            // rollover images.
            channel.append("top.w.g1('").append(uid).append("').setImage1('").append(_image).append("',").append(0).append(");\n");
                        
        }
        if ((mask & 0x1000000L) != 0) {

        	// Alignment, distance, height and width are read from the session when checked there,
        	// otherwise from the component, without a null fallback because they are ints.
        	int _alignment =  label.checkTextAlignment(sessionId) ? label.getTextAlignment (sessionId):label.getTextAlignment ();
        	
            channel.append("top.w.g1('").append(uid).append("').setAlignment('").append(_alignment).append("');\n");        	
        }
        if ((mask & 0x2000000L) != 0) {

        	int _distance = label.checkDistance (sessionId) ? label.getDistance(sessionId) : label.getDistance();
            
            channel.append("top.w.g1('").append(uid).append("').setDistance('").append(_distance).append("');\n");        	
        }

        if ((mask & 0x400000L) != 0) {

            int _imageHeight = label.checkImageHeight(sessionId) ? label.getImageHeight(sessionId):label.getImageHeight();
            
            channel.append("top.w.g1('").append(uid).append("').setImageHeight('").append(_imageHeight).append("');\n");        	

        }

        if ((mask & 0x200000L) != 0) {

            int _imageWidth = label.checkImageWidth(sessionId) ? label.getImageWidth(sessionId) : label.getImageWidth();
            
            channel.append("top.w.g1('").append(uid).append("').setImageWidth('").append(_imageWidth).append("');\n");        	

        }
        if ((mask & 0x4000000L) != 0) {

        	// Alt text is encoded and defaulted to "" in the same way as the label text.
        	String _alt = label.getAlt(sessionId, locales);
            if (_alt == null) {
            	_alt = label.getAlt(locales);
            }

            if (_alt == null) {
            	_alt = "";
            } else {
                _alt = WComponentTag.encodeSpecialSymbolsChannel(_alt);
            }
            
            channel.append("top.w.g1('").append(uid).append("').setAlt('").append(_alt).append("');\n");

        }
        
        if ((mask & 0x20000L) != 0) {
        	
        	String _disabledimage = label.getDisabledImageSource(sessionId, locales);
            if (_disabledimage == null) {
            	_disabledimage = label.getDisabledImageSource(locales);
            }
            if (_disabledimage == null) {
            	_disabledimage = "";
            }

            // State 1 is the disabled image, the same index printStatefullScript uses.
            channel.append("top.w.g1('").append(uid).append("').setImage1('").append(_disabledimage).append("',").append(1).append(");\n");
                        
        }
        
        if ((mask & 0x40000L) != 0) {
        	
        	String _disabledcss = label.getDisabledCssClass(sessionId);
            if (_disabledcss == null) {
            	_disabledcss = label.getDisabledCssClass();
            }
            if (_disabledcss == null) {
            	_disabledcss = "";
            }

            channel.append("top.w.g1('").append(uid).append("').setCss1('").append(_disabledcss).append("',").append(1).append(");\n");
                        
        }
        
        if ((mask & 0x80000L) != 0) {
        	
        	String _rolloverimage = label.getRolloverImageSource(sessionId, locales);
            if (_rolloverimage == null) {
            	_rolloverimage = label.getRolloverImageSource(locales);
            }
            if (_rolloverimage == null) {
            	_rolloverimage = "";
            }

            // State 2 is the rollover image, which the setStatus('rollover') calls in the mouse
            // handlers switch to.
            channel.append("top.w.g1('").append(uid).append("').setImage1('").append(_rolloverimage).append("',").append(2).append(");\n");
                        
        }
        
        if ((mask & 0x100000L) != 0) {
        	
        	String _rollovercss = label.getRolloverCssClass(sessionId);
            if (_rollovercss == null) {
            	_rollovercss = label.getRolloverCssClass();
            }
            if (_rollovercss == null) {
            	_rollovercss = "";
            }

            // State 2 css is the rollover class, paired with the rollover image above.
            channel.append("top.w.g1('").append(uid).append("').setCss1('").append(_rollovercss).append("',").append(2).append(");\n");
                        
        }
	}
	
}
