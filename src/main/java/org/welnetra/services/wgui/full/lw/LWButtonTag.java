/*
 * Renders a lightweight button as an HTML anchor in a JSP page and emits the client script that
 * drives its selected-state images and CSS. evalAttributes first reconciles tag attributes with
 * the bound component: a component value wins, and otherwise the tag value is copied into the
 * component. startingTag then writes the opening <a> with its attributes and content. endingTag
 * closes the anchor and calls printScript, which also includes printStatefullScript's setters. The
 * static writeToChannel builds update script for the properties chosen by a bit mask, and release
 * clears the selected-state fields so the tag instance can be reused.
 */
package org.welnetra.services.wgui.full.lw;

import com.zalnoren.mbs.impl.services.wgui.full.lw.HTMLFullLWActivator;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspWriter;

import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WResource;
import org.welnetra.services.wgui.full.WButtonTag;
import org.welnetra.services.wgui.full.WFConstants;
import org.welnetra.services.wgui.lw.LWButton;
import org.welnetra.services.wgui.lw.LWForm;

public class LWButtonTag extends WButtonTag
{

	/**
	 * Passed by endingTag to printScript as the jsComponentName argument.
	 */
	public static final String JS_COMPONENT_NAME = "LWButtonComponent";

	
	/**
	 * Selected-state attributes, set through the setters below, reconciled with the component in
	 * evalAttributes and reset by release.
	 */
	protected boolean selected;
	protected String selectedimage;
	protected String selectedcss;
    protected String selecteddisabledimage;
	protected String rolloverselectedimage;
	protected String selectedpressedimage;

	protected void startingTag() {
		JspWriter out = pageContext.getOut();
		try 
        {
			out.print("<a");
            printCommonAttributes(out);
            printName(out);
			// Type 2 writes submit and type 3 writes reset; any other value writes no type
			// attribute.
			switch(type)
			{
			case 2:
				out.print(" type=\"submit\"");
				break;
			case 3:
				out.print(" type=\"reset\"");				
				break;
			}

			if (wcomp != null){
				// The cast on the next line requires the component's parent to be an LWForm, whose
				// name becomes the anchor's form attribute.
				if(((WResource)wcomp).getParent() != null) {
					out.print(" form=\"" + ((LWForm)((WResource)wcomp).getParent()).getName() + "\"");
				}
			}
			out.print(" href=\"");
			// A null or empty reference falls back to the do-nothing script. Example: reference ""
			// with reftarget null gives href set to DO_NOTHING_JS_STRING and target set to
			// COMMAND_TARGET.
			final boolean hasRef = reference != null && !reference.equals("");
			out.print(hasRef?reference:WFConstants.DO_NOTHING_JS_STRING);
			out.print("\"");
			
			if (reftarget != null) {
				out.print(" target=\"");
				out.print(reftarget);
				out.print("\"");
			} else if (!hasRef) {
				out.print(" target=\"");
				out.print(WFConstants.COMMAND_TARGET);
				out.print("\"");
			}

			// Written only when true, so the attribute reads selected="true".
			if(selected)
				out.print(" selected=\"" + selected + "\"");
				
            // The listener flag is set when the component has change listeners or is an
            // auto-updating LWButton. A component that is not an LWButton counts as not
            // auto-updating.
            boolean autoupdate = false;
			if (wcomp instanceof LWButton) {
				autoupdate = (((LWButton)wcomp).isAutoUpdate());
			}
			if(WComponentWrapper.hasChangeListeners(wcomp) || autoupdate)
			{
				out.print(" listener=\"true\"");
			}
			printEvents(out);

			out.print(">");
			printContent(out);
        }catch(IOException ioex) {
            // The error is logged with code 15 and not rethrown, so any output after the failing
            // write is skipped.
            HTMLFullLWActivator.log.error(wcomp,"[WF TAG]",15,ioex.getMessage(),ioex);
        }
	}

	/**
	 * Extends the superclass check with the four selected-state images, treating null and "" as
	 * absent. selectedcss does not count as an image.
	 */
	protected boolean hasAnyImage(){
		return super.hasAnyImage()
		       || (selectedimage != null && !selectedimage.equals(""))
		       || (selecteddisabledimage != null && !selecteddisabledimage.equals(""))
		       || (selectedpressedimage != null && !selectedpressedimage.equals(""))
		       || (rolloverselectedimage != null && !rolloverselectedimage.equals(""));
	}

	/**
	 * printApplicationCode runs before the closing </a>, and the script after it. finalizeTag sits
	 * outside the try, so it runs even when writing fails.
	 */
	protected void endingTag(){
		JspWriter out = pageContext.getOut();
		try 
        {
			printApplicationCode(out);
			out.print("</a>");
			// The returned string is non-empty only inside an enclosing script. In that case the
			// call is collected into initJSScript instead of being written inline.
			initJSScript += printScript(JS_COMPONENT_NAME, out);
        }	catch(IOException ioex) {
            HTMLFullLWActivator.log.error(wcomp,"[WF TAG]",15,ioex.getMessage(),ioex);        	
        }
		finalizeTag();
	}
	
	/**
	 * Returns "" and writes nothing when needsScript is false and the component is either null or
	 * lacks channel support.
	 */
	public String printScript(String jsComponentName, JspWriter out) throws IOException
	{
		if((wcomp == null && !needsScript) || (wcomp != null && !wcomp.hasChannelSupport() && !needsScript))
			return "";

		// Standalone buttons get an inline script block that binds to this document and optionally
		// sets focus. Inside an enclosing script, the call is returned instead, uses the
		// container's document reference, and includes no focus call.
		if(!hasEnclosingScript)
		{
			out.print("<script>");
			out.print("top.w.iLWButton(\"");
			out.print(uid);
			out.print("\", \"");
			out.print(intId);
            out.print("\", \"");
            out.print(alignment);
			out.print("\", document");
			out.print(");");
            out.print(printStatefullScript(out));
			if(wcomp instanceof WResource && ((WResource)wcomp).isFocused())
			{
				out.print("top.w.g1('");
				out.print(uid);
				out.print("').setFocus();");
			}
			out.print("</script>");
			return "";
		}
		else
		{
			return "top.w.iLWButton(\"" + uid + "\", \"" + intId + "\", \""
				+ alignment + "\", " + "top.w.g1('"
				+ containerId + "').getDocumentRef());" + printStatefullScript(out);
		}
	}
    
    /**
     * Adds one setter call per non-null selected property after the superclass script, using slot
     * numbers shared with writeToChannel: 4 for the selected image and CSS, 5 for
     * selected-disabled, 6 for rollover-selected and 7 for selected-pressed. Example:
     * selectedimage "a.png" adds top.w.g1('uid').setImage1('a.png', 4);. An empty string still
     * produces a call here, unlike in hasAnyImage.
     */
    protected String printStatefullScript(JspWriter out) throws IOException
    {
        StringBuffer sb = new StringBuffer("");
        sb.append(super.printStatefullScript(out));
        if(selectedimage != null)
        {
            sb.append("top.w.g1('");
            sb.append(uid);
            sb.append("').setImage1('" + selectedimage + "', " + 4 + ");");
        }
		if(selectedcss != null)
		{	
			sb.append("top.w.g1('");
			sb.append(uid);
			sb.append("').setCss1('" + selectedcss + "', " + 4 + ");");
		}
		if (selecteddisabledimage != null) {
			sb.append("top.w.g1('");
			sb.append(uid);
			sb.append("').setImage1('" + selecteddisabledimage + "', " +
					  5 +");");
		}
		if (rolloverselectedimage != null) {
			sb.append("top.w.g1('");
			sb.append(uid);
			sb.append("').setImage1('" + rolloverselectedimage + "', " +
					  6 +");");
		}
		if (selectedpressedimage != null) {
			sb.append("top.w.g1('");
			sb.append(uid);
			sb.append("').setImage1('" + selectedpressedimage + "', " +
					  7  + ");");
		}
        return sb.toString();
    }

	/**
	 * With action listeners, builds a request script for event 101. It sets the location of frame
	 * top.w.<cmdtarget> when cmdtarget is non-empty, and otherwise calls top.w.ssc. Example:
	 * component id 12 with a null instanceId gives /wgui/main?cId=12&eId=101.
	 */
	protected void printActionMouseEvents(JspWriter out, int mfilter) throws IOException
	{
		final StringBuffer sb = new StringBuffer("");
		final boolean hasActionListener = WComponentWrapper.hasActionListeners(wcomp);
		if(hasActionListener)
		{
			if (cmdtarget != null && !"".equals(cmdtarget)) {
				sb.append("top.w.");
				sb.append(cmdtarget);
				sb.append(".location='");
				sb.append("/wgui/main?cId=");
                sb.append(wcomp.getComponentId());
                sb.append(instanceId == null ? "" : "&iId=" + instanceId);
				sb.append("&eId=");
				sb.append(101);				
				sb.append("';");
				// needsScript is set so that printScript, if it runs afterwards, emits the
				// initialization call even without channel support.
				needsScript = true;
			} else {
				sb.append("top.w.ssc(");
				sb.append("'");
				sb.append("/wgui/main?cId=");
                sb.append(wcomp.getComponentId());
                sb.append(instanceId == null ? "" : "&iId=" + instanceId);
				sb.append("&eId=");
				sb.append(101);
				sb.append("');");
				needsScript = true;
			}
		}
		// When bit 1 of mfilter is set, the handler runs the tag's onclick first, then the request
		// script, then event 501.
		if((mfilter & 1) != 0)
		{
			if(onclick != null)
			{
				out.print(" onclick=\"");
				out.print(onclick);
				out.print(";");
			}
			else
				out.print(" onclick=\"");

			out.print(sb);
			
			printEvent(out, 501);
			
			out.print("\"");
		}
		else if(onclick != null)
		{
			out.print(" onclick=\"");
			out.print(sb);
			out.print(onclick);
			out.print("\"");
		}
		else
		{
			if(hasActionListener){
			 out.print(" onclick=\"");
			 out.print(sb);
			 out.print("\"");
			}
		}
	}

	protected String getDefaultCssClass(){ return "LWButton"; }
	
	protected int getChannelWriterType(){ return WFLWConstants.HTML_FULL_RENDERER_LW_TYPE; }
    
    public static int getStaticChannelWriterType(){ return WFLWConstants.HTML_FULL_RENDERER_LW_TYPE; }
	
	
	/**
	 * Precedence runs from the session-specific class, to the component class (only if
	 * checkCssClass allows it), to the tag attribute, which is then stored on the component, and
	 * finally to the default "LWButton".
	 */
	protected void evalCssClass(String sessionId, Locale[] locales)
	{
		String c_cssclass = wcomp.getCssClass(sessionId);
		if(c_cssclass == null && wcomp.checkCssClass())
			c_cssclass = wcomp.getCssClass();
		if(c_cssclass != null)
		{
			debugProperty(wcomp, "Cssclass", true);		
			cssclass = c_cssclass;
		}
		else if(cssclass != null)
		{
			debugProperty(wcomp, "Cssclass", false);
			wcomp._setCssClass(cssclass);
		}else
			cssclass = getDefaultCssClass();
	}
	
	/**
	 * Every selected property follows the same pattern. The session-specific value is tried first,
	 * then the component-wide value. If a component value exists it overrides the tag. Otherwise
	 * the tag value is stored on the component and used locally.
	 */
	protected void evalAttributes(String sessionId, Locale[] locales)
	{
		super.evalAttributes(sessionId, locales);
		LWButton lwButton = null;
		try {
			lwButton = (LWButton)wcomp;
		} catch (final ClassCastException ce) {
			HTMLFullLWActivator.log.error(wcomp, "[WF TAG]", 15, "Tag and component doesn't match!", ce);
			lwButton = null;
		}
		if(lwButton != null){
			if(lwButton.checkSelected(sessionId))
			{
				debugProperty(lwButton, "Selected", true);			
				this.selected = lwButton.isSelected(sessionId);
			} else if(lwButton.checkSelected())
			{
				debugProperty(lwButton, "Selected", true);
				this.selected = lwButton.isSelected();
			} else
			{
				debugProperty(lwButton, "Selected", false);
				// Neither level has a selected value, so the tag's value, false by default, is
				// pushed into the component.
				lwButton.setSelected(selected);
			}

			String c_selectedimage = lwButton.getSelectedImageSource(sessionId, locales);
			if(c_selectedimage == null)
				c_selectedimage = lwButton.getSelectedImageSource(locales);
			if(c_selectedimage != null)
			{
				debugProperty(lwButton, "Selected Image", true);
				selectedimage = c_selectedimage;
			}else if(selectedimage != null)
			{
				debugProperty(lwButton, "Selected Image", false);
				// The component receives the unlocalized tag value. Only the rendered copy is
				// localized, so each render can localize it again for the current locales.
				lwButton.setSelectedImageSource(selectedimage);
				selectedimage = localizeProperty(selectedimage, locales); 
			}

			String c_selectedcss = lwButton.getSelectedCssClass(sessionId);
			if(c_selectedcss == null)
				c_selectedcss = lwButton.getSelectedCssClass();
			if(c_selectedcss != null)
			{
				debugProperty(lwButton, "Selected Css", true);
				selectedcss = c_selectedcss;
			}else if(selectedcss != null)
			{
				debugProperty(lwButton, "Selected Css", false);
				// Unlike the images, the selected CSS class is never localized.
				lwButton.setSelectedCssClass(selectedcss);
			}

			String c_selecteddisabledimage = lwButton.getSelectedDisabledImageSource(sessionId, locales);
			if (c_selecteddisabledimage == null)
			c_selecteddisabledimage = lwButton.getSelectedDisabledImageSource(locales);
			if (c_selecteddisabledimage != null)
			{
				debugProperty(lwButton, "Selected Disabled Image", true);
				selecteddisabledimage = c_selecteddisabledimage;
			} else if (selecteddisabledimage != null)
			{
				debugProperty(lwButton, "Selected Disabled Image", false);
				lwButton.setSelectedDisabledImageSource(selecteddisabledimage);
				selecteddisabledimage = localizeProperty(selecteddisabledimage, locales);
			}

		   	String c_selectedrolloverimage = lwButton.getSelectedRolloverImageSource(sessionId, locales);
			if (c_selectedrolloverimage == null)
			c_selectedrolloverimage = lwButton.getSelectedRolloverImageSource(locales);
			if (c_selectedrolloverimage != null)
			{
				debugProperty(lwButton, "Selected Rollover Image", true);
				rolloverselectedimage = c_selectedrolloverimage;
			} else if (rolloverselectedimage != null)
			{
				debugProperty(lwButton, "Selected Rollover Image", false);
				lwButton.setSelectedRolloverImageSource(rolloverselectedimage);
				rolloverselectedimage = localizeProperty(rolloverselectedimage, locales);
			}

		   	String c_selectedpressedimage = lwButton.getSelectedPressedImageSource(sessionId, locales);
			if (c_selectedpressedimage == null)
			c_selectedpressedimage = lwButton.getSelectedPressedImageSource(locales);
			if (c_selectedpressedimage != null)
			{
				debugProperty(lwButton, "Selected Pressed Image", true);
				selectedpressedimage = c_selectedpressedimage;
			} else if (selectedpressedimage != null)
			{
				debugProperty(lwButton, "Selected Pressed Image", false);
				lwButton.setSelectedPressedImageSource(selectedpressedimage);
				selectedpressedimage = localizeProperty(selectedpressedimage, locales);
			}
		} else {
			selectedimage = localizeProperty(selectedimage, locales);
			selecteddisabledimage = localizeProperty(selecteddisabledimage, locales);
			rolloverselectedimage = localizeProperty(rolloverselectedimage, locales);
			selectedpressedimage = localizeProperty(selectedpressedimage, locales);
		}

		// Any selected property forces needsScript, so printScript does not skip the setters built
		// by printStatefullScript.
		if(selectedimage != null || selectedcss != null || selecteddisabledimage != null || rolloverselectedimage != null || selectedpressedimage != null)
			needsScript = true;
	}
	
	public boolean getSelected()
	{	return selected;	}

	public void setSelected(boolean selected)
	{	this.selected = selected;	}

	public String getSelectedimage()
	{	return selectedimage;	}

	public void setSelectedimage(String selectedimage)
	{	this.selectedimage = selectedimage;	}
	
	public String getRolloverselectedimage(){
		return rolloverselectedimage;
	}
	
	public void setRolloverselectedimage(String rolloverselectedimage){
		this.rolloverselectedimage = rolloverselectedimage;
	}
	
	public String getSelectedpressedimage(){
		return selectedpressedimage;
	}
	
	public void setSelectedpressedimage(String selectedpressedimage){
		this.selectedpressedimage = selectedpressedimage;
	}
	
	public String getSelectedcss()
	{	return selectedcss;	}

	public void setSelectedcss(String selectedcss)
	{ this.selectedcss = selectedcss;	}

	public String getSelecteddisabledimage()
	{	return selecteddisabledimage;	}

	public void setSelecteddisabledimage(String selecteddisabledimage)
	{ this.selecteddisabledimage = selecteddisabledimage;	}

	/**
	 * Clears the subclass state after the superclass release, so a reused tag instance does not
	 * carry selected values over.
	 */
	public void release(){
		super.release();
		this.selected = false;
		this.rolloverselectedimage = null;
		this.selecteddisabledimage = null;
		this.selectedimage = null;
		this.selectedpressedimage = null;
		this.selectedcss = null;
	}

	/**
	 * Static so it can be called without a tag instance. Bits in skipMask are removed first.
	 * Example: mask 0x1800000000 with skipMask 0x800000000 leaves 0x1000000000, so only the
	 * selected-image call is written. The reduced mask is also passed to the superclass.
	 */
	public static void writeToChannel(final WComponent cmp, final String sessionId, final Locale[] locales, long mask, final StringBuffer channel, final long skipMask){
		mask = (~skipMask) & mask;

		WButtonTag.writeToChannel(cmp, sessionId, locales, mask, channel, skipMask);

		// The cast requires cmp to be an LWButton; a mismatch is not caught here.
		final LWButton lwButton = (LWButton)cmp;
		final String uid = getId(lwButton);
		if((mask & 0x800000000L) != 0){
			// Uses the session-level selected flag when one is set for this session, and the
			// component-wide flag otherwise.
			final boolean _selected = (lwButton.checkSelected(sessionId))?lwButton.isSelected(sessionId):lwButton.isSelected();
			channel.append("top.w.g1('").append(getId(cmp)).append("').setSelected(").append(_selected).append(");\n");
		}

		if((mask & 0x1000000000L) != 0){
			String _selectedimage = lwButton.getSelectedImageSource(sessionId, locales);
			if(_selectedimage == null){
			  _selectedimage = lwButton.getSelectedImageSource(locales);
			}
			// A missing value is sent as '', so the client receives an empty source instead of the
			// text null. The later image and CSS blocks do the same.
			if(_selectedimage == null){
				_selectedimage = "";
			}
			channel.append("top.w.g1('").append(uid).append("').setImage1('").append(_selectedimage).append("',")
			.append(4)
			.append(");\n");
		}

		if((mask & 0x2000000000L) != 0){
			String _selectedcss = lwButton.getSelectedCssClass(sessionId);
			if(_selectedcss == null){
				_selectedcss = lwButton.getSelectedCssClass();
			}
			if(_selectedcss == null){
				_selectedcss = "";
			}
			channel.append("top.w.g1('").append(uid).append("').setCss1('").append(_selectedcss).append("',")
			.append(4)
			.append(");\n");
		}

		if((mask & 0x4000000000L) != 0){
			String _selecteddisabledimage = lwButton.getSelectedDisabledImageSource(sessionId, locales);
			if(_selecteddisabledimage == null){
			  _selecteddisabledimage = lwButton.getSelectedDisabledImageSource(locales);
			}
			if(_selecteddisabledimage == null){
				_selecteddisabledimage = "";
			}
			channel.append("top.w.g1('").append(uid).append("').setImage1('").append(_selecteddisabledimage).append("',")
			.append(5)
			.append(");\n");
		}

		// Slot 7 (selected-pressed) is written before slot 6 (rollover-selected), but each call
		// addresses its own slot, so their order does not matter.
		if((mask & 0x10000000000L) != 0){
			String _selectedpressedimage = lwButton.getSelectedPressedImageSource(sessionId, locales);
			if (_selectedpressedimage == null){
			  _selectedpressedimage = lwButton.getSelectedPressedImageSource(locales);
			}
			if (_selectedpressedimage == null) {
			  _selectedpressedimage = "";
			}
			channel.append("top.w.g1('").append(uid).append("').setImage1('").append(_selectedpressedimage).append("',")
			.append(7)
			.append(");\n");
		}

		if((mask & 0x8000000000L) != 0){
			String _selectedrolloverimage = lwButton.getSelectedRolloverImageSource(sessionId, locales);
			if (_selectedrolloverimage == null){
			  _selectedrolloverimage = lwButton.getSelectedRolloverImageSource(locales);
			}
			if (_selectedrolloverimage == null){
				_selectedrolloverimage = "";
			}
			channel.append("top.w.g1('").append(uid).append("').setImage1('").append(_selectedrolloverimage).append("',")
			.append(6)
			.append(");\n");
		}

		// Always sends an explicit 'true' or 'false', so the client flag can also be turned off
		// after listeners are removed.
		if((mask & 0x20000000000L) != 0){
			if(WComponentWrapper.hasChangeListeners(lwButton) || lwButton.isAutoUpdate())
			{
				channel.append("top.w.g1('").append(uid).append("').setListener('true');\n");
			} else {
				channel.append("top.w.g1('").append(uid).append("').setListener('false');\n");
			}
		}
	}
}
