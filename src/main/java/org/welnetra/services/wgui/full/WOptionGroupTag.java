package org.welnetra.services.wgui.full;

import com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;

import org.apache.taglibs.standard.tag.el.core.ExpressionUtil;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WInput;
import org.welnetra.services.wgui.WOption;
import org.welnetra.services.wgui.WOptionGroup;
import org.welnetra.services.wgui.WResource;

/**
 * Tag corresponding class for optgroups rendering.
 * 
 */

public class WOptionGroupTag extends WInputTag {

  private static final long serialVersionUID = -7898135154207933584L;
  /**
   * The name of the JavaScript component class.
   */
  protected static final String JS_COMPONENT_NAME = "OptionGroupComponent"; //$NON-NLS-1$

  /**
   * The value of the label attribute.
   */
  protected String label;

  /**
   * Prints start tag: "&lt;"optgroup. Calls {@link #printAdditionalAttributes(JspWriter)}. Closes
   * the tag: ">". Prints the content.
   */
  public int doStartTag() throws JspException {
    // Inherited start handling runs first. Its return value is ignored, and this tag always
    // returns EVAL_BODY_INCLUDE.
    super.doStartTag();

    javax.servlet.jsp.JspWriter out = this.pageContext.getOut();
    try {

      // Order matters: tag name, then attributes, then ">" and content. Anything printed after ">"
      // lands in the element body instead of the start tag.
      printTagName(out);

      printCommonAttributes(out);

      printName(out);
      printValue(out);

      printAdditionalAttributes(out);

      printEvents(out);

      out.print(">"); //$NON-NLS-1$

      printContent(out);

    } catch (IOException ioex) {
      // A writer IOException is swallowed and rendering goes on. It is logged only when debug
      // level 15 is on.
      if (TagComponentsActivator.log.isDebugOn(15)) {
        TagComponentsActivator.log.error(wcomp, "[WGUI FULL RENDERER]", 15, ioex //$NON-NLS-1$
            .getMessage(), ioex);
      }
    }
    // EVAL_BODY_INCLUDE lets nested body content render inside the open element before doEndTag
    // closes it.
    return EVAL_BODY_INCLUDE;
  }

  /**
   * Prints the closing tag and inits the optgroup's JavaScript object.
   */
  public int doEndTag() throws JspException {

    javax.servlet.jsp.JspWriter out = this.pageContext.getOut();
    try {

      out.print("</optgroup>"); //$NON-NLS-1$
      // The value printScript returns is appended to initJSScript, so it accumulates over
      // successive tags.
      initJSScript += printScript(JS_COMPONENT_NAME, out);

    } catch (IOException ioex) {
      if (TagComponentsActivator.log.isDebugOn(15)) {
        TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, ioex.getMessage(), //$NON-NLS-1$
            ioex);
      }
    }

    // Finishing is left to the superclass. WOptionTag overrides this and does not reach this call.
    return super.doEndTag();
  }

  /**
   * Prints optgroup tag name "&lt;"optgroup
   */
  protected void printTagName(javax.servlet.jsp.JspWriter out) throws IOException {
    out.print("<optgroup "); //$NON-NLS-1$
  }

  /**
   * Prints the label attribute if defined.
   */
  protected void printAdditionalAttributes(javax.servlet.jsp.JspWriter out) throws IOException {

    // A null label prints no attribute. The value is printed as stored; when a component is bound,
    // evalOptionGroupAttributes has already encoded it.
    if (label != null) {

      out.print(" label=\""); //$NON-NLS-1$
      out.print(label);
      out.print("\""); //$NON-NLS-1$
    }
  }

  /**
   * Prints the JavaScript object initialization script.
   */
  protected void printScript(javax.servlet.jsp.JspWriter out) throws IOException {

    // Output appears only when needsScript is set, or when a component is bound and has channel
    // support. With neither, nothing is written.
    if ((wcomp != null || needsScript) && (wcomp == null || wcomp.hasChannelSupport() || needsScript)) {

      // Inside an enclosing script this output is spliced into a surrounding single-quoted
      // JavaScript string: '+ ends that literal and concatenates the expression, and +' reopens
      // it.
      if (!hasEnclosingScript) {
        out.print("<script>"); //$NON-NLS-1$
      } else {
        out.print("'+"); //$NON-NLS-1$
      }

      out.print("new top.w." + JS_COMPONENT_NAME + //$NON-NLS-1$
          "(\""); //$NON-NLS-1$
      out.print(uid);
      out.print("\", \""); //$NON-NLS-1$
      out.print(intId);
      out.print("\", document)"); //$NON-NLS-1$

      // Only a focused WResource gets the focus call, addressed by the same uid as the
      // constructor.
      if (wcomp instanceof WResource && ((WResource)wcomp).isFocused()) {

        out.print("top.w.g1('"); //$NON-NLS-1$
        out.print(uid);
        out.print("').setFocus();"); //$NON-NLS-1$
      }

      if (!hasEnclosingScript) {
        out.print(";</script>"); //$NON-NLS-1$
      } else {
        out.print("+'"); //$NON-NLS-1$
      }
    }
  }

  /**
   * Prints the tag content. Does nothing here; overridden by subclasses.
   */
  protected void printContent(javax.servlet.jsp.JspWriter out) throws IOException {
  }

  /**
   * Overrides the inherited method. Returns the default CSS class.
   */
  protected String getDefaultCssClass() {
    return "WOptionGroup"; //$NON-NLS-1$
  }

  /**
   * Overrides the inherited method. Calls {@link #evalOptionAttributes(WOption, String, Locale[])}
   * or {@link #evalOptionGroupAttributes(WOptionGroup, String, Locale[])}.
   * 
   * @see WComponentTag#evalAttributes(String, Locale[])
   */
  protected void evalAttributes(String sessionId, Locale[] locales) {
    // Inherited attribute evaluation runs before the option-specific checks below.
    super.evalAttribute(sessionId, locales);

    // There is only one representative input component (WOption or WOptionGroup)
    // that will be checked.
    WInput input = getInputComponent();
    // With no component bound, or one of another type, only the tag's own label is localized.
    if (input == null) {

      label = localizeProperty(label, locales);

    } else if (input instanceof WOption) {

      evalOptionAttributes((WOption)input, sessionId, locales);

    } else if (input instanceof WOptionGroup) {

      evalOptionGroupAttributes((WOptionGroup)input, sessionId, locales);
    }
  }

  /**
   * Returns the instance of WComponent set in superclass.
   * 
   * @return the instance of WComponent set in superclass
   */
  protected WInput getInputComponent() {

    WOptionGroup optionGroup = null;

    try {

      // A null wcomp casts to null. A component of another type throws; that is logged only at
      // debug level 15 and also yields null.
      optionGroup = (WOptionGroup)wcomp;

    } catch (ClassCastException ce) {

      if (TagComponentsActivator.log.isDebugOn(15)) {
        TagComponentsActivator.log.error(wcomp, "[WGUI FULL RENDERER]", 15, ce //$NON-NLS-1$
            .getMessage(), ce);
      }
    }

    return optionGroup;
  }

  /**
   * Evaluates the WOption specific attributes. Does nothing.
   */
  protected void evalOptionAttributes(WOption option, String sessionId, Locale[] locales) {
  }

  /**
   * Retrieves the label attribute value from underlying WOptionGroup and validates it.
   */
  protected void evalOptionGroupAttributes(WOptionGroup optionGroup, String sessionId,
      Locale[] locales) {

    // Check the label.
    String c_label = optionGroup.getLabel(sessionId, locales);
    // The session-specific label wins. The locale-level label is consulted only when it is null.
    if (c_label == null) {

      c_label = optionGroup.getLabel(locales);
    }

    if (c_label != null) {
      debugProperty(optionGroup, "Label", true); //$NON-NLS-1$
      // A component label overrides the tag attribute and is encoded for HTML output.
      label = WComponentTag.encodeSpecialSymbols(c_label);
    } else if (label != null) {
      // There is no component label. The tag label will be assigned to it.
      debugProperty(optionGroup, "Label", false); //$NON-NLS-1$
      // The component receives the raw tag label, before localization and encoding; only the tag's
      // own copy is localized and encoded. If neither label is set, label stays null and no
      // attribute is printed.
      optionGroup.setLabel(label);
      label = localizeProperty(label, locales);
      label = WComponentTag.encodeSpecialSymbols(label);
    }
  }

  // //////////////////////////////////////////////////////////////////////////
  // Tag Support
  // //////////////////////////////////////////////////////////////////////////

  /**
   * Sets the label.
   * 
   * @param label
   *          the label
   */
  public void setLabel(String label) {
    try {
      // The attribute is evaluated as an expression to a String. If evaluation throws, label keeps
      // its previous value and the error is logged only at debug level 15.
      this.label = (String)ExpressionUtil.evalNotNull(getId(), "label", label, //$NON-NLS-1$
          String.class, this, pageContext);
    } catch (Exception e) {
      if (TagComponentsActivator.log.isDebugOn(15)) {
        TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e.getMessage(), e); //$NON-NLS-1$
      }
    }
  }

  /**
   * Returns the label.
   */
  public String getLabel() {
    return label;
  }

  /**
   * Releases the tag resources.
   */
  public void release() {
    super.release();
    // Cleared so a pooled instance does not carry this label into its next use.
    label = null;
  }

  /**
   * Implements the <code>writeToChannel</code> method. Support the following properties: added/
   * removed options; label.
   * 
   * @param cmp
   *          the input component
   * @param sessionId
   *          the sessionID
   * @param locales
   *          locales
   * @param mask
   *          the mask which props need to be written
   * @param channel
   *          the channel string
   */
  public static void writeToChannel(WComponent cmp, String sessionId, Locale[] locales, long mask,
      StringBuffer channel) {

    long skipMask = 0;

    WInputTag.writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);

    // Throws ClassCastException if cmp is not a WOptionGroup, after the inherited writer has
    // already appended its part.
    WOptionGroup optionGr = (WOptionGroup)cmp;

    // With skipMask at 0 this leaves mask unchanged. Any bit set in skipMask is excluded from the
    // checks below.
    mask = (~skipMask) & (mask);

    // label
    if ((mask & 0x800000L) != 0) {
      String _label = optionGr.getLabel(sessionId, locales);
      if (_label == null) {
        _label = optionGr.getLabel(locales);
      }
      // A missing label is sent as '' so the client clears it. A present one is encoded for a
      // single-quoted JavaScript string, not for HTML.
      if (_label == null) {
        _label = ""; //$NON-NLS-1$
      } else {
        _label = WComponentTag.encodeSpecialSymbolsChannel(_label);
      }
      channel.append("top.w.g1('").append(WComponentTag.getId(optionGr)).append( //$NON-NLS-1$
          "').setLabel('").append(_label).append("');\n"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    // added and removed options
    if ((mask & 0x1000000L) != 0) {
      // Added entries are emitted before removed ones. Each add call precedes the setText or
      // setLabel call for the same id.
      WInput[] added = optionGr.getAddedOptions();
      if (added != null) {
        for (int i = 0; i < added.length; i++) {
          // Entries that are neither a WOption nor a WOptionGroup produce no output.
          Object element = added[i];
          if (element instanceof WOption) {
            WOption opt = (WOption)element;
            // The session-specific position is sent so the client can place the option at that
            // index.
            int ind = opt.getPosition(sessionId);
            channel.append("top.w.g1('").append(WComponentTag.getId(optionGr)) //$NON-NLS-1$
                .append("').addOption('") //$NON-NLS-1$
                .append(WComponentTag.getId(opt))
                .append("', '") //$NON-NLS-1$
                .append(opt.getComponentId()).append("', ") //$NON-NLS-1$
                .append(ind).append(");\n"); //$NON-NLS-1$

            // The text has the same session-then-locale fallback and empty-string default as the
            // label.
            String text = opt.getText(sessionId, locales);
            if (text == null) {
              text = opt.getText(locales);
            }
            if (text == null) {
              text = ""; //$NON-NLS-1$
            } else {
              text = WComponentTag.encodeSpecialSymbolsChannel(text);
            }
            channel.append("top.w.g1('").append(WComponentTag.getId(opt)).append( //$NON-NLS-1$
                "').setText('").append(text).append("');\n"); //$NON-NLS-1$ //$NON-NLS-2$
          } else if (element instanceof WOptionGroup) {
            WOptionGroup gr = (WOptionGroup)element;
            int ind = gr.getPosition(sessionId);
            channel.append("top.w.g1('").append(WComponentTag.getId(optionGr)) //$NON-NLS-1$
                .append("').addOptionGroup('") //$NON-NLS-1$
                .append(WComponentTag.getId(gr))
                .append("', '") //$NON-NLS-1$
                .append(gr.getComponentId()).append("', ") //$NON-NLS-1$
                .append(ind).append(");\n"); //$NON-NLS-1$

            String label = gr.getLabel(sessionId, locales);
            if (label == null) {
              label = gr.getLabel(locales);
            }
            if (label == null) {
              label = ""; //$NON-NLS-1$
            } else {
              label = WComponentTag.encodeSpecialSymbolsChannel(label);
            }
            channel.append("top.w.g1('").append(WComponentTag.getId(gr)).append( //$NON-NLS-1$
                "').setLabel('").append(label).append("');\n"); //$NON-NLS-1$ //$NON-NLS-2$

          }
        }
      }

      WInput[] removed = optionGr.getRemovedOptions();
      if (removed != null) {
        for (int i = 0; i < removed.length; i++) {
          Object element = removed[i];
          if (element instanceof WOption) {
            WOption opt = (WOption)element;
            // Removal sends only the group id and the entry id; options and nested groups use the
            // same remove call.
            channel.append("top.w.g1('").append(WComponentTag.getId(optionGr)) //$NON-NLS-1$
                .append("').remove('") //$NON-NLS-1$
                .append(WComponentTag.getId(opt))
                .append("');\n"); //$NON-NLS-1$

          } else if (element instanceof WOptionGroup) {
            WOptionGroup gr = (WOptionGroup)element;
            channel.append("top.w.g1('").append(WComponentTag.getId(optionGr)) //$NON-NLS-1$
                .append("').remove('") //$NON-NLS-1$
                .append(WComponentTag.getId(gr))
                .append("');\n"); //$NON-NLS-1$
          }
        }
      }

    }

  }
}
