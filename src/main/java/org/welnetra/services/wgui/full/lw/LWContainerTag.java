/*
 * Renders a grid container as a JSP tag and produces script updates for the same grid. doStartTag
 * writes a viewport div around a table div made of column divs, and each column holds one div per
 * row. Every cell is filled by running the tag class that getTagClass picks for the cell's
 * component. With overflow "custom", the viewport is wrapped in a table with four arrow buttons
 * that call client scroll functions. doStartTag reads the fields that evalAttributes sets (model,
 * overflow, sizes, row and column counts, scrollCell), and child scripts gather in initJSScript.
 * The static writeToChannel path renders the same tags into a buffered LWPageContext and appends
 * updateContent and scrollToCell calls to a StringBuffer instead of writing a page.
 */
package org.welnetra.services.wgui.full.lw;

import com.zalnoren.mbs.impl.services.wgui.full.lw.HTMLFullLWActivator;
import com.zalnoren.mbs.services.http.jsp.JspServletBase;
import com.zalnoren.util.string.CharBuffer;
import com.zalnoren.util.xml.XMLUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.welnetra.services.wgui.ContainerModel;
import org.welnetra.services.wgui.Dimension;
import org.welnetra.services.wgui.Measure;
import org.welnetra.services.wgui.Position;
import org.welnetra.services.wgui.WButton;
import org.welnetra.services.wgui.WCheckBox;
import org.welnetra.services.wgui.WComboBox;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WContainer;
import org.welnetra.services.wgui.WForm;
import org.welnetra.services.wgui.WLabel;
import org.welnetra.services.wgui.WLink;
import org.welnetra.services.wgui.WList;
import org.welnetra.services.wgui.WOption;
import org.welnetra.services.wgui.WOptionGroup;
import org.welnetra.services.wgui.WRadio;
import org.welnetra.services.wgui.WTextArea;
import org.welnetra.services.wgui.WTextField;
import org.welnetra.services.wgui.full.WButtonTag;
import org.welnetra.services.wgui.full.WCheckBoxTag;
import org.welnetra.services.wgui.full.WComboBoxTag;
import org.welnetra.services.wgui.full.WComponentTag;
import org.welnetra.services.wgui.full.WFormTag;
import org.welnetra.services.wgui.full.WLabelTag;
import org.welnetra.services.wgui.full.WLinkTag;
import org.welnetra.services.wgui.full.WListTag;
import org.welnetra.services.wgui.full.WOptionGroupTag;
import org.welnetra.services.wgui.full.WOptionTag;
import org.welnetra.services.wgui.full.WRadioTag;
import org.welnetra.services.wgui.full.WTextAreaTag;
import org.welnetra.services.wgui.full.WTextFieldTag;
import org.welnetra.services.wgui.lw.LWButton;
import org.welnetra.services.wgui.lw.LWCheckBox;
import org.welnetra.services.wgui.lw.LWForm;
import org.welnetra.services.wgui.lw.LWRadio;

public class LWContainerTag extends WComponentTag {
  /**
   * Name of the client constructor that printScript calls as new top.w.<name>(...).
   */
  protected static String JS_COMPONENT_NAME = "LWContainerComponent";

  /**
   * Separator in every cell id, built as uid + "_Cell_" + row + "_" + column; addScrollScript
   * spells the same text literally, so both must change together.
   */
  protected final static String DIV_SUB = "_Cell_";
  /**
   * Overflow value that switches on the arrow-button frame; any other value is written straight
   * into the viewport's CSS overflow.
   */
  protected final static String CUSTOM_TYPE = "custom";
  protected final static String HIDDEN = "hidden";

  protected final static int SCROLL_BUTTON_WIDTH = 13;
  protected final static int SCROLL_BUTTON_HEIGHT = 13;

  protected ContainerModel model;
  /**
   * Starts as "auto" and release resets it to "auto", so the equals calls on it don't meet null
   * through these assignments.
   */
  protected String overflow = "auto";
  protected Measure visibleWidth;
  protected Measure visibleHeight;
  protected Measure tableWidth;
  protected Measure tableHeight;

  /**
   * Counts that drive the nested loops in doStartTag; zero in either one yields an empty table
   * div.
   */
  protected int columns, rows;

  protected Dimension dimm;
  protected Dimension visibleDimm;
  /**
   * Cell to scroll into view, as {row, column} in cell-id order; null means no scroll call is
   * emitted.
   */
  protected int[] scrollCell;

  /**
   * Writes the whole grid and returns SKIP_BODY, so a tag body is never evaluated. An IOException
   * is logged and the method still returns normally, which can leave partial markup.
   */
  public int doStartTag() throws JspException {
    JspWriter out = pageContext.getOut();
    super.doStartTag();

    try {
      // In custom mode the common attributes go on an outer wrapper. The first cell of a three-row
      // table spans two rows and two columns to hold the viewport, which leaves the third column
      // for the up and down arrows and the third row for left and right.
      if (overflow.equals(CUSTOM_TYPE)) {
        out.print("<div ");
        printCommonAttributes(out);
        out.print(">");
        
        // print scroll buttons
        out.print("<table ");
        out.print(" cellspacing=\"0\"");
        out.print(">");
        out.print("<tbody>");
          out.print("<tr>");
            out.print("<td rowspan=\"2\" colspan=\"2\"");
            out.print(" style=\"");
              out.print(" padding:0px;");
            out.print("\">");
     }
      
      out.print("<div ");
      // Without the custom frame the float div itself carries the common attributes, so they
      // appear exactly once either way.
      if (!overflow.equals(CUSTOM_TYPE)) {
        printCommonAttributes(out);
      }
      out.print(" style=\"");
        out.print(" float:left;");
      out.print("\">");

      out.print("<div ");
      out.print(" id=\"v" + uid + "\"");
      out.print(" class=\"LWContainer\" ");
      out.print(" style=\"");
        // Custom mode hides overflow on the viewport, and the arrow handlers receive the inner
        // "_Table" div instead of relying on native scrollbars.
        out.print(" overflow:" + (overflow.equals(CUSTOM_TYPE) ? HIDDEN : overflow) + ";");
        out.print(" position:relative;");
        out.print(" left:" + 0 + "px;");
        out.print(" top:" + 0 + "px;");
        out.print(" width:" + getMeasure(visibleWidth.value, visibleWidth.unit) + ";");
        out.print(" height:" + getMeasure(visibleHeight.value, visibleHeight.unit) + ";");
      out.print("\">");

      out.print("<div id=\"" + uid + "_Table\" class=\"LWContainerTable\"");
      out.print(" style=\"");
        out.print(" position:relative;");
        out.print(" left:" + 0 + "px;");
        out.print(" top:" +0 + "px;");
        out.print(" width:" + getMeasure(tableWidth.value, tableWidth.unit) + ";");
        out.print(" height:" + getMeasure(tableHeight.value, tableHeight.unit) + ";");
      out.print("\">");

      // The outer loop walks columns (y) and the inner loop walks rows (x), so the markup is
      // column-major; for uid "c1", the cell in row 2 of column 0 gets the id "c1_Cell_2_0".
      for (int y = 0; y < columns; y++) {
        out.print("<div id=\"" + uid + "_Column_" + y + "\" class=\"LWContainerColumn\"");
        out.print(" style=\"float:left;");
        Measure columnWidth = model.getColumnWidth(y);
        out.print("width:" + getMeasure(columnWidth.value, columnWidth.unit) + ";");
        out.print("\">");

        for (int x = 0; x < rows; x++) {
          out.print("<div id=\"" + uid + DIV_SUB + x + "_" +  y + "\"" + " class=\"LWContainerRow\"");
          Measure rowHeight = model.getRowHeight(x);
          out.print(" style=\"height:" + getMeasure(rowHeight.value, rowHeight.unit) + ";");
          out.print(" position:relative;");
          out.print(" overflow:hidden;");
          out.print("\">");

          // Child output goes straight into this cell through the shared pageContext; a null
          // component leaves the cell empty.
          printComponent(model.getComponent(x, y));

          out.print("</div>");
        }
        out.print("</div>");
      }

      // Closes, in order, the table div, the viewport and the float div.
      out.print("</div>");
      out.print("</div>");
      out.print("</div>");

      if (overflow.equals(CUSTOM_TYPE)) {
            out.print("</td>");
            out.print("<td valign=\"top\"");
            out.print(" style=\"");
              out.print(" padding:0px;");
            out.print("\">");
             // The up and left arrows start with class arrowDisabled and the down and right arrows
             // start without it, while the table div starts at left 0 and top 0.
             out.print("<div id=\"" + uid + "_arrowUp\" class=\"arrowUp arrowDisabled\" "
                                                   + "onmousedown=\"top.w." + "moveUp(getElementById('" + uid
                                                   + "_Table'), this)\" onmouseup=\"top.w." + "stopRepeatClick()\">"
                                                   + "</div>");
             // needsScript is set only in custom mode, so only this mode forces printScript to
             // emit the constructor for a component without channel support.
             needsScript = true;
           out.print("</td>");
                  
         out.print("</tr>");
             
         out.print("<tr>");
             
           out.print("<td valign=\"bottom\"");
             out.print(" style=\"");
               out.print(" padding:0px;");
             out.print("\">");
               out.print("<div id=\"" + uid + "_arrowDown\" class=\"arrowDown\" "
                    + "onmousedown=\"top.w." + "moveDown(getElementById('" + uid
                    + "_Table'), this)\" onmouseup=\"top.w." + "stopRepeatClick()\">"
                    + "</div>");
               needsScript = true;
             out.print("</td>");
                  
           out.print("</tr>");
             
           out.print("<tr>");
             
             out.print("<td");
             out.print(" style=\"");
               out.print(" padding:0px;");
             out.print("\">");
               out.print("<div id=\"" + uid + "_arrowLeft\" class=\"arrowLeft arrowDisabled\" "
                    + "onmousedown=\"top.w." + "moveLeft(getElementById('" + uid
                    + "_Table'), this)\" onmouseup=\"top.w." + "stopRepeatClick()\">"
                    + "</div>");
               needsScript = true;
             out.print("</td>");
             
             out.print("<td align=\"right\"");
             out.print(" style=\"");
               out.print(" padding:0px;");
             out.print("\">");
               out.print("<div id=\"" + uid + "_arrowRight\" class=\"arrowRight\" "
                    + "onmousedown=\"top.w." + "moveRight(getElementById('" + uid
                    + "_Table'), this)\" onmouseup=\"top.w." + "stopRepeatClick()\">"
                    + "</div>");
               needsScript = true;
             out.print("</td>");
                  
           out.print("</tr>");
          out.print("</tbody>");
         out.print("</table>");
            
        // Closes the outer wrapper opened at the start of custom mode.
        out.print("</div>");
      }
      // printScript either prints a script element and returns "", or returns the constructor call
      // when an enclosing script collects it, so this concatenation gathers text only in the
      // second case.
      initJSScript += printScript(JS_COMPONENT_NAME, out);
    } catch (IOException ioex) {
      HTMLFullLWActivator.log.error(wcomp, "[WF TAG]", 15, ioex.getMessage(), ioex);
    }

    return SKIP_BODY;
  }

  /**
   * Returns "" with no output when no script is needed, that is, when needsScript is false and
   * there is either no component or one without channel support. Without an enclosing script it
   * prints a script element whose constructor uses the current document. With an enclosing script
   * it returns the call text, bound to the document of the container named by containerId.
   */
  public String printScript(String jsComponentName, JspWriter out)
          throws IOException {
    if (wcomp != null && !wcomp.hasChannelSupport() && !needsScript
        || wcomp == null && !needsScript) {
      return "";
    } else if (!hasEnclosingScript) {
      out.print("<script>");
      out.print("new top.w.");
      out.print(jsComponentName);
      out.print("(\"");
      out.print(uid);
      out.print("\", \"");
      out.print(intId);
      out.print("\",");
      out.print(overflow.equals(CUSTOM_TYPE));
      out.print(", document);");
      
      // add scroll script
      if (scrollCell != null) {
        out.print(addScrollScript());
      }
      out.print("</script>");
      return "";
    }
    return "new top.w." + jsComponentName + "(\"" + uid + "\", \"" + intId + "\", "
        + (overflow.equals(CUSTOM_TYPE)) + ", "
        + "top.w.g1('" + containerId + "').getDocumentRef());"
        + (((this.scrollCell != null) ? addScrollScript() : ""));
}

  /**
   * Builds top.w.g1('<uid>').scrollToCell('<cellId>'); for uid "c1" and scrollCell {3,1}, the cell
   * id is "c1_Cell_3_1".
   */
  private String addScrollScript() {
    StringBuffer sb = new StringBuffer("");
    String cellId = this.uid + "_Cell_" + this.scrollCell[0] + "_" + this.scrollCell[1];
    sb.append("top.w.g1('");
    sb.append(this.uid);
    sb.append("').scrollToCell('" + cellId + "');");
    return sb.toString();
  }

  protected String getDefaultCssClass() {
    return "LWContainer";
  }

  /**
   * Unit 0 gives "auto" and ignores value, unit 1 gives pixels and any other unit gives percent:
   * value 50 with unit 1 is "50px", and with unit 2 it is "50%".
   */
  private static String getMeasure(int value, int unit) {
    switch (unit) {
      case 0:     return "auto";
      case 1:     return value + "px";
      default:    return value + "%";
    }
  }

  /**
   * Escapes single quotes so markup can sit inside the single-quoted string of an updateContent
   * call: it's becomes it\'s. Null and empty input come back unchanged; the extra 10 is only
   * initial buffer room.
   */
  public static final String escapeQuotes(String text) {
    if (text == null || text.length() == 0) {
      return text;
    }
    CharBuffer charBuf = new CharBuffer(text.length() + 10);
    XMLUtil.replace(text, "\'", "\\\'", charBuf);
    return charBuf.toString();
  }

  /**
   * Any WContainer, not only LW ones, maps to LWContainerTag. A component of none of these types
   * yields null.
   */
  private static Class getTagClass(WComponent cmp) {
    Class tagClass = null;
    //exceptions for LW components that override similar raw components
    // - radio, checkbox, forms and buttons
    if (cmp instanceof LWRadio) {
      tagClass = LWRadioTag.class;
    } else if (cmp instanceof LWCheckBox) {
      tagClass = LWCheckBoxTag.class;
    } else if (cmp instanceof LWButton) {
      tagClass = LWButtonTag.class;
    } else if (cmp instanceof LWForm) {
      tagClass = LWFormTag.class;
    } else if (cmp instanceof WContainer) {
      tagClass = LWContainerTag.class;
    } else if (cmp instanceof WRadio) {
      tagClass = WRadioTag.class;
    } else if (cmp instanceof WCheckBox) {
      tagClass = WCheckBoxTag.class;
    } else if (cmp instanceof WOption) {
      tagClass = WOptionTag.class;
    } else if (cmp instanceof WList) {
      tagClass = WListTag.class;
    } else if (cmp instanceof WOptionGroup) {
      tagClass = WOptionGroupTag.class;
    } else if (cmp instanceof WLink) {
      tagClass = WLinkTag.class;
    } else if (cmp instanceof WButton) {
      tagClass = WButtonTag.class;
    } else if (cmp instanceof WComboBox) {
      tagClass = WComboBoxTag.class;
    } else if (cmp instanceof WTextArea) {
      tagClass = WTextAreaTag.class;
    } else if (cmp instanceof WTextField) {
      tagClass = WTextFieldTag.class;
    } else if (cmp instanceof WLabel) {
      tagClass = WLabelTag.class;
    } else if (cmp instanceof WForm) {
      tagClass = WFormTag.class;
    }
    return tagClass;
}

  /**
   * Renders one child in place and returns the accumulated initJSScript. It fetches a tag instance
   * for the component's type and copies identity, locale, session and script settings from this
   * tag. It then registers the child's channel mappings under this container, runs the start and
   * end tags and appends the child's script before releasing the instance. Exceptions are logged
   * only when debug level 15 is on and otherwise dropped, so one failing child does not stop the
   * rest of the grid.
   */
  private String printComponent(WComponent cmp) throws JspException {
    if (cmp != null) {
      try {
        Class tagClass = getTagClass(cmp);
        WComponentTag tag = (WComponentTag)
                JspServletBase._jspGetTag(tagClass, pageContext, null);
        tag.setPageContext(pageContext);
        tag.setId(String.valueOf(cmp.getComponentId()));
        tag.setUid(cmp.getUniqueId());
        tag.instanceId = cmp.getInstanceId();
        tag.wcomp = cmp;
        tag.locales = this.locales;
        tag.sessionId = this.sessionId;
        WComponentWrapper.addChannelMappings(wcomp, cmp,
                getStaticChannelWriterType());
        // Passing hasEnclosingScript and containerId on makes the child's printScript make the
        // same print-or-return choice as this tag.
        tag.hasEnclosingScript = hasEnclosingScript;
        tag.containerId = containerId;
        tag.doStartTag();
        tag.doEndTag();
        // Read after doEndTag and before release, so the child's full script is taken before its
        // instance is handed back.
        initJSScript += tag.initJSScript;
        tag.release();
        JspServletBase._jspReleaseTag(tag);
      } catch (Exception e) {
        if (HTMLFullLWActivator.log.isDebugOn(15))
          HTMLFullLWActivator.log.error(wcomp, "[WGUI FULL RENDERER]", 15,
                  e.getMessage(), e);
      }
    }
    return initJSScript;
  }

  /**
   * Static so that printUpdate can call it by reflection on a tag class without an instance; it
   * returns the same value as getChannelWriterType.
   */
  public static int getStaticChannelWriterType() {
    return WFLWConstants.HTML_FULL_RENDERER_LW_TYPE;
  }

  protected int getChannelWriterType() {
    return WFLWConstants.HTML_FULL_RENDERER_LW_TYPE;
  }

  /**
   * Reads the layout from the container's model: a null overflow falls back to "auto", and the
   * visible and table sizes come from the model's two dimensions. The scroll cell is taken per
   * session first and falls back to the component-wide value.
   */
  protected void evalAttributes(String sessionId, Locale[] locales) {
    WContainer container = null;
    try {
      container = (WContainer) wcomp;
    } catch (ClassCastException ce) {
      HTMLFullLWActivator.log.error(wcomp, "[WF TAG]", 15,
              "Tag and component doesn't match!", ce);
      container = null;
    }
    if (container != null) {
      model = container.getModel();
      
      overflow = model.getOverflow();
      if (overflow == null) {
        overflow = "auto";
      }
      debugProperty(container, "Overflow", true);
      Dimension visDim = model.getVisibleDimension();
      visibleWidth = visDim.width;
      debugProperty(container, "VisibleWidth", true);
      visibleHeight = visDim.height;
      debugProperty(container, "VisibleHight", true);
      Dimension dim = model.getDimension();
      tableWidth = dim.width;
      debugProperty(container, "TableWidth", true);
      tableHeight = dim.height;
      debugProperty(container, "TableHight", true);

      columns = model.getColumns();
      debugProperty(container, "Columns", true);
      rows = model.getRows();
      debugProperty(container, "Rows", true);
    }
    this.scrollCell = container.getScrollCell(sessionId);
    if (this.scrollCell == null) {
      this.scrollCell = container.getScrollCell();
    }
    super.evalAttributes(sessionId, locales);
  }

  /**
   * Chooses the CSS class by precedence. First comes the session-specific class, then the
   * component's own class when checkCssClass allows it, then a class already set on the tag, which
   * is pushed back into the component. Last comes a default that depends on overflow:
   * "LWContainerScrollWrapper" for custom, otherwise getDefaultCssClass.
   */
  protected void evalCssClass(String sessionId, Locale[] locales) {
    String c_cssclass = wcomp.getCssClass(sessionId);
    if (c_cssclass == null && wcomp.checkCssClass()) {
      c_cssclass = wcomp.getCssClass();
    }
    if (c_cssclass != null) {
      debugProperty(wcomp, "Cssclass", true);
      cssclass = c_cssclass;
    } else if (cssclass != null) {
      debugProperty(wcomp, "Cssclass", false);
      wcomp._setCssClass(cssclass);
    } else {
      if (overflow.equals(CUSTOM_TYPE)) {
        cssclass = "LWContainerScrollWrapper";
      } else {
        cssclass = getDefaultCssClass();
      }
    }
  }

  /**
   * Resets the layout fields so a reused instance starts from defaults; overflow goes back to
   * "auto" rather than null because evalCssClass and doStartTag call equals on it.
   */
  public void release() {
    super.release();
    model = null;
    overflow = "auto";
    visibleWidth = null;
    visibleHeight = null;
    tableWidth = null;
    tableHeight = null;
    columns = 0;
    rows = 0;
    dimm = null;
    visibleDimm = null;
  }

  /**
   * Appends top.w.g1('<cntId>').updateContent('<addId>', '<content>'); followed by the component's
   * script; content must already be quote-escaped because it sits in single quotes.
   */
  private static void printAddComponent(String content, String script,
                                        StringBuffer channel, String cntId, String addId) {
    channel.append("top.w.g1('").append(cntId)
            .append("').updateContent('").append(addId).append("', '")
            .append(content)
            .append("');\n");
    channel.append(script);
  }

  /**
   * Strips the outermost element by taking the text between the first '>' and the last '<', so
   * "<div id=x>inner</div>" becomes "inner", which then replaces the container's own content. If
   * either bracket is missing, no update is written, but the script is still appended.
   */
  private static void printContainerComponent(String content, String script,
                                              StringBuffer channel, String cntId) {
    int beginInd = content.indexOf('>');
    int endInd = content.lastIndexOf("<");
    if (beginInd != -1 && endInd != -1) {
      content = content.substring(beginInd + 1, endInd);
      channel.append("top.w.g1('").append(cntId)
              .append("').updateContent('").append(cntId).append("', '")
              .append(content)
              .append("');\n");
    }

    channel.append(script);

  }

  /**
   * Renders addCmp, or the container itself when addCmp is null, into the buffered page context
   * and turns the output into channel script. hasEnclosingScript is forced to true so the tag
   * returns its constructor call instead of printing a script element. With addId the result fills
   * that cell; without it the container's inner content is replaced. The caller must reset
   * pContext afterwards, because getContent reads everything buffered so far.
   */
  private static void printUpdate(WContainer container, WComponent addCmp,
                                  LWPageContext pContext, String sessionId, Locale[] locales,
                                  StringBuffer channel, String addId) throws JspException {
    try {
      if (container == null) {
        return;
      }
      if (addCmp == null) {
          addCmp = container;
      }

      Class tagClass = getTagClass(addCmp);
      WComponentTag tag = (WComponentTag)
              JspServletBase._jspGetTag(tagClass, pContext, null);
      tag.setPageContext(pContext);
      tag.setId(String.valueOf(addCmp.getComponentId()));
      tag.setUid(addCmp.getUniqueId());
      tag.instanceId = addCmp.getInstanceId();
      tag.locales = locales;
      tag.sessionId = sessionId;
      tag.hasEnclosingScript = true;

      // Reflection picks the writer type of the actual tag class; if the method is missing, the
      // NoSuchMethodException is logged by the catch below and nothing is appended.
      Method method = tagClass.getMethod("getStaticChannelWriterType", null);
      int writerType = Integer.parseInt(method.invoke(null, null).toString());
      WComponentWrapper.addChannelMappings(container, addCmp, writerType);
      tag.containerId = WComponentTag.getId(container);
      tag.doStartTag();
      tag.doEndTag();
      // Read after doEndTag so it holds the tag's complete markup.
      String content = escapeQuotes(pContext.getContent());
      String script = tag.initJSScript;

      tag.release();
      JspServletBase._jspReleaseTag(tag);
      if (addId != null) {
        printAddComponent(content, script, channel,
                    WComponentTag.getId(container), addId);
      } else {
        printContainerComponent(content, script, channel, WComponentTag.getId(container));
      }
    } catch (Exception e) {
      if (HTMLFullLWActivator.log.isDebugOn(15))
        HTMLFullLWActivator.log.error(container, "[WGUI FULL RENDERER]", 15,
                e.getMessage(), e);
    }
  }

  /**
   * Appends the client updates for one container after the common ones from the base writer. Bit
   * 0x800 in mask re-renders the whole interior and skips per-cell work. Otherwise removed cells
   * are emptied before added cells are rendered, so a cell removed and refilled in one pass ends
   * with the new component. Bit 0x20000 independently appends a scrollToCell call. A cmp that is
   * not a WContainer throws ClassCastException, which the catch clauses do not cover.
   */
  public static void writeToChannel(WComponent cmp,
                                    String sessionId, Locale[] locales, long mask, StringBuffer channel) {
    long skipMask = 0;
    WComponentTag.writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);

    WContainer container = (WContainer) cmp;
    String cntId = WComponentTag.getId(container);
    // With skipMask 0, this leaves mask unchanged.
    mask = ~skipMask & mask;
    try {
      LWPageContext pContext = new LWPageContext();
      // Output is buffered in this page context. reset clears it after each render so the next
      // one starts empty.
      pContext.initialize(null, null, null, null, false, 0, false);
      if ((mask & 0x800L) != 0) {
        printUpdate(container, null, pContext, sessionId, locales, channel, null);
        pContext.reset();
      } else {
        if ((mask & 0x2000L) != 0) {
          Position[] removed = WComponentWrapper.getRemovedComponentsPositions(container);
          for (int i = 0; i < removed.length; i++) {
            if (removed[i] != null) {
              // '_' is added after a String, so it joins as a character, not a number; for cntId
              // "c7" and position x=1, y=2, this writes
              // top.w.g1('c7').updateContent('c7_Cell_1_2', ''); which empties that cell.
              String _id = cntId + DIV_SUB + removed[i].x + '_' + removed[i].y;
              channel.append("top.w.g1('").append(WComponentTag.getId(container))
                                  .append("').updateContent('").append(_id).append("', '")
                                  .append("");
              channel.append("');\n");
            }
          }
        }
        if ((mask & 0x1000L) != 0) {
          Position[] added = WComponentWrapper.getAddedComponentsPositions(container);
          ContainerModel model = container.getModel();
          for (int i = 0; i < added.length; i++) {
            if (added[i] != null) {
              String addId = cntId + DIV_SUB + added[i].x + '_' + added[i].y;
              // The component is fetched from the model at the added position, so the model must
              // already hold it when this runs.
              WComponent addCmp = model.getComponent(added[i].x, added[i].y);
              printUpdate(container, addCmp, pContext, sessionId, locales, channel, addId);
              // Reset after every render so each cell's content holds only its own markup.
              pContext.reset();
            }
          }
        }
      }
      if ((mask & 0x20000L) != 0) {
        // Takes the session-specific scroll cell first and then the component-wide one, as
        // evalAttributes does.
        int[] cell = container.getScrollCell(sessionId);
        if (cell == null) {
          cell = container.getScrollCell();
        }
        String cont_id = WComponentTag.getId(container);
        String cellId = cont_id + DIV_SUB + cell[0] + "_" + cell[1];
        channel.append("top.w.g1('").append(cont_id)
              .append("').scrollToCell('").append(cellId).append("');\n");
      }
    } catch (IOException e) {
      HTMLFullLWActivator.log.error(cmp, "[WF TAG]", 15,
              e.getMessage(), e);
    } catch (JspException e) {
      HTMLFullLWActivator.log.error(cmp, "[WF TAG]", 15,
              e.getMessage(), e);
    }
  }
}
