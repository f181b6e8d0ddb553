package org.welnetra.services.wgui.full;

import com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;

import org.apache.taglibs.standard.tag.el.core.ExpressionUtil;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WInput;
import org.welnetra.services.wgui.WOption;

/**
 * Tag corresponding class for options rendering.
 * 
 */

public class WOptionTag extends WOptionGroupTag {

  private static final long serialVersionUID = 8185634570573849181L;
  /** The value of the selected attribute. */
  protected boolean selected;

  /** The text content. */
  protected String text;

  /**
   * The name of the JavaScript component class.
   */
  protected static final String JS_COMPONENT_NAME = "OptionComponent"; //$NON-NLS-1$

  /**
   * Prints option tag name "&lt;"option
   */
  protected void printTagName(javax.servlet.jsp.JspWriter out) throws IOException {
    out.print("<option "); //$NON-NLS-1$
  }

  /**
   * If <code>selected</code> attribute is defined prints it.
   */
  protected void printAdditionalAttributes(javax.servlet.jsp.JspWriter out) throws IOException {
    // The inherited label attribute comes first, then the bare selected attribute.
    super.printAdditionalAttributes(out);
    if (selected) {
      out.print(" selected"); //$NON-NLS-1$
    }
  }

  /**
   * Prints the text content.
   */
  protected void printContent(javax.servlet.jsp.JspWriter out) throws IOException {
    // Printed without further encoding here. evalOptionAttributes encodes it when a component is
    // bound.
    if (text != null) {
      out.print(text);
    }
  }

  /**
   * Prints the closing tag and inits the option's JavaScript object.
   */
  public int doEndTag() throws JspException {

    javax.servlet.jsp.JspWriter out = this.pageContext.getOut();
    try {

      out.print("</option>"); //$NON-NLS-1$
      // Refers to this class's JS_COMPONENT_NAME, "OptionComponent", since the static constant
      // hides the group one.
      initJSScript += printScript(JS_COMPONENT_NAME, out);

    } catch (IOException ioex) {
      if (TagComponentsActivator.log.isDebugOn(15)) {
        TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, ioex.getMessage(), //$NON-NLS-1$
            ioex);
      }
    }

    // super.doEndTag() is not called. finalizeTag() finishes the tag and EVAL_PAGE is returned
    // directly.
    finalizeTag();

    return EVAL_PAGE;
  }

  /**
   * Returns the default CSS class.
   */
  protected String getDefaultCssClass() {
    return "WOption"; //$NON-NLS-1$
  }

  /**
   * Evaluates the WOption specific attributes: selected, label and text.
   */
  protected void evalOptionAttributes(WOption option, String sessionId, Locale[] locales) {
    // A session-specific selection takes precedence over the default one; if neither is set,
    // the tag's value is assigned to the component.
    if (option.checkSelected(sessionId)) {
      debugProperty(option, "Selected", true); //$NON-NLS-1$
      selected = option.isSelected(sessionId);
    } else {
      if (option.checkSelected()) {
        debugProperty(option, "Selected", true); //$NON-NLS-1$
        selected = option.isSelected();
      } else {
        // Neither selection is set, so the tag's selected value is pushed into the component
        // instead.
        debugProperty(option, "Selected", false); //$NON-NLS-1$
        option._setSelected(selected);
      }
    }

    // Session text first, then locale text. A component text overrides the tag's.
    String c_text = option.getText(sessionId, locales);
    if (c_text == null) {
      c_text = option.getText(locales);
    }
    if (c_text != null) {
      debugProperty(option, "Text", true); //$NON-NLS-1$
      text = WComponentTag.encodeSpecialSymbols(c_text);
    } else if (text != null) {
      // There is no component text. The tag text will be assigned to it.
      debugProperty(option, "Text", false); //$NON-NLS-1$
      option._setText(text);
      // The component received the raw tag text. Only the tag's copy is localized and then
      // encoded.
      text = localizeProperty(text, locales);
      text = WComponentTag.encodeSpecialSymbols(text);
    }

    // Check the label.
    String c_label = option.getLabel(sessionId, locales);
    if (c_label == null) {
      c_label = option.getLabel(locales);
    }
    if (c_label != null) {
      debugProperty(option, "Label", true); //$NON-NLS-1$
      // As with text, a component label replaces the tag label and is encoded.
      label = WComponentTag.encodeSpecialSymbols(c_label);
    } else if (label != null) {
      // There is no component label. The tag label will be assigned to it.
      debugProperty(option, "Label", false); //$NON-NLS-1$
      // The component gets the unlocalized tag label, and the tag's copy is localized afterwards.
      option.setLabel(label);
      label = localizeProperty(label, locales);
    }
  }

  /**
   * Returns the instance of WComponent set in superclass.
   * 
   * @return the instance of WComponent set in superclass
   */
  protected WInput getInputComponent() {

    WOption option = null;

    try {

      // A null wcomp yields null. A non-WOption is logged at debug level 15 and also yields null,
      // so evalAttributes only localizes the label.
      option = (WOption)wcomp;

    } catch (ClassCastException ce) {

      if (TagComponentsActivator.log.isDebugOn(15)) {
        TagComponentsActivator.log.error(wcomp, "[WGUI FULL RENDERER]", 15, ce //$NON-NLS-1$
            .getMessage(), ce);
      }
    }

    return option;
  }

  // //////////////////////////////////////////////////////////////////////////
  // Tag Support
  // //////////////////////////////////////////////////////////////////////////

  /**
   * Sets the selected attribute.
   * 
   * @param selected
   *          the selected
   */
  public void setSelected(String selected) {
    try {
      // Evaluates the attribute to a Boolean. On any failure selected keeps its previous value.
      this.selected = ((Boolean)ExpressionUtil.evalNotNull(getId(), "selected", selected, //$NON-NLS-1$
          Boolean.class, this, pageContext)).booleanValue();
    } catch (Exception e) {
      if (TagComponentsActivator.log.isDebugOn(15)) {
        TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e.getMessage(), e); //$NON-NLS-1$
      }
    }
  }

  /**
   * Returns the selected.
   */
  public String getSelected() {
    // Always "true" or "false", never null.
    return String.valueOf(selected);
  }

  /**
   * Sets the text.
   * 
   * @param text
   *          the text
   */
  public void setText(String text) {
    try {
      // Evaluates the attribute to a String. On failure text keeps its previous value.
      this.text = (String)ExpressionUtil.evalNotNull(getId(), "text", text, //$NON-NLS-1$
          String.class, this, pageContext);
    } catch (Exception e) {
      if (TagComponentsActivator.log.isDebugOn(15)) {
        TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e.getMessage(), e); //$NON-NLS-1$
      }
    }
  }

  /**
   * Returns the text.
   */
  public String getText() {
    return text;
  }

  /**
   * Releases the tag resources.
   */
  public void release() {
    super.release();
    // Reset to field defaults so a pooled tag does not carry them into its next use.
    this.selected = false;
    this.text = null;
  }

  /**
   * Implements the <code>writeToChannel</code> method. Supports the following properties: label,
   * text and selected state, in addition to those of {@link WInputTag#writeToChannel(WComponent,
   * String, Locale[], long, StringBuffer, long)}
   * 
   * @param cmp
   *          the input component
   * @param sessionId
   *          the sessionID
   * @param locales
   *          the locales
   * @param mask
   *          the mask which props need to be written
   * @param channel
   *          the channel string
   */
  public static void writeToChannel(WComponent cmp, String sessionId, Locale[] locales, long mask,
      StringBuffer channel) {

    long skipMask = 0;

    WInputTag.writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);

    WOption option = (WOption)cmp;

    // With skipMask at 0 this leaves mask unchanged.
    mask = (~skipMask) & (mask);

    // label
    if ((mask & 0x2000000L) != 0) {

      // Here 0x2000000 is the label, 0x1000000 the text and 0x800000 the selected state. In
      // WOptionGroupTag the same values mean other properties, for example 0x800000 is its label.
      String _label = option.getLabel(sessionId, locales);
      if (_label == null) {
        _label = option.getLabel(locales);
      }

      if (_label == null) {
        _label = ""; //$NON-NLS-1$
      } else {
        _label = WComponentTag.encodeSpecialSymbolsChannel(_label);
      }

      channel.append("top.w.g1('").append(WComponentTag.getId(option)).append("').setLabel('") //$NON-NLS-1$ //$NON-NLS-2$
          .append(_label).append("');\n"); //$NON-NLS-1$
    }

    // text
    if ((mask & 0x1000000L) != 0) {
      String _text = option.getText(sessionId, locales);
      if (_text == null) {
        _text = option.getText(locales);
      }

      if (_text == null) {
        _text = ""; //$NON-NLS-1$
      } else {
        _text = WComponentTag.encodeSpecialSymbolsChannel(_text);
      }

      channel.append("top.w.g1('").append(WComponentTag.getId(option)).append("').setText('") //$NON-NLS-1$ //$NON-NLS-2$
          .append(_text).append("');\n"); //$NON-NLS-1$
    }

    // selected state
    if ((mask & 0x800000L) != 0) {
      // Session selection first, else the default selection, matching evalOptionAttributes.
      boolean _selected = option.checkSelected(sessionId) ?
          option.isSelected(sessionId) : option.isSelected();

      // The id of the enclosing select is sent along with the state.
      channel.append("top.w.g1('").append(WComponentTag.getId(option)).append("').setSelected(") //$NON-NLS-1$ //$NON-NLS-2$
          .append(_selected)
          .append(", '").append(WComponentTag.getId(option.getSelect())) //$NON-NLS-1$
          .append("');\n"); //$NON-NLS-1$
    }
  }
}
