/*
 * Renders a WDialog as a JSP tag: a div holding the tag body, plus scripts that configure the
 * dialog on the client. The static writeToChannel writes later size, position and visibility
 * updates to a channel. Tag attributes fill the fields through the setters. doStartTag reconciles
 * these fields with the component, so a value already set on the component wins, and otherwise the
 * tag's value is stored on the component. It then prints the optional modal overlay and the
 * opening div. doEndTag closes the div and emits the init and dialog scripts, and release resets
 * the fields so the tag instance can be reused.
 */
package org.welnetra.services.wgui.full.lw;

import com.zalnoren.mbs.impl.services.wgui.full.lw.HTMLFullLWActivator;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.welnetra.services.wgui.Dimension;
import org.welnetra.services.wgui.Measure;
import org.welnetra.services.wgui.Position;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WDialog;
import org.welnetra.services.wgui.full.WComponentTag;

public class LWDialogTag extends WComponentTag
{
    /**
     * JScript component's name.
     */
    protected static final String  JS_COMPONENT_NAME = "LWDialogComponent";
    /**
     * -1 means unset. A position is pushed to the dialog only when both coordinates are above -1,
     * but initDialog receives them as they are.
     */
    private int      x = -1;
    private int      y = -1;
    /**
     * Null means unset; a value comes either from the width and height attributes or from the
     * component's size.
     */
    private Measure  width;
    private Measure  height;
    private boolean  modal = false;
    private boolean  autocenter = false;
    private String   closecmp;
    private String   opencmp;

    /*-----------------------------------------------------------------------
     * Constructor :
     *-----------------------------------------------------------------------*/
    /**
     * Calls super's constructor.
     */
    public LWDialogTag( )
    {
        super();
    }

    /**
     * Begins printing of LWDialog attributes.
     */
    public int doStartTag( ) throws JspException
    {
        super.doStartTag();

        final JspWriter out = pageContext.getOut();
        WDialog dialog = null;

        // A cast failure is only logged, and dialog stays null.
        try
        {
            dialog = (WDialog)wcomp;
        }
        catch(ClassCastException ce)
        {
            HTMLFullLWActivator.log.error( wcomp, "[WF TAG]", 15, "Tag and component doesn't match!", ce );
        }

        //evaluate modal
        evalModal(dialog);
        evalSizeAndPosition(dialog);

        try
        {
            // When modal, a hidden, nearly transparent div with id uid_fd is printed at the top
            // left, just before the dialog div.
            if(modal)
                out.print( "<div id=\"" + uid + "_fd\" style=\"position:absolute;top:0px;left:0px;display:none;cursor:default;background-color:white;filter:alpha(opacity=1);-moz-opacity:0.01;\">" +
                           "</div>");
            out.print("<div ");
            printCommonAttributes(out);
            printDialogAttributes(out);
            printEvents(out);
            out.print(">");
        }
        catch(IOException ioex)
        {
            HTMLFullLWActivator.log.error( wcomp, "[WF TAG]", 15, "Tag and component doesn't match!", ioex );
        }

        // The tag body is rendered inside the open div and closed in doEndTag.
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Ends printing of LWDialog attributes.
     */
    public int doEndTag( ) throws JspException
    {
        final JspWriter out = pageContext.getOut();

        try
        {
            out.print("</div>");
            // The init call from printScript is emitted before the additional script, so
            // configuration follows initialization.
            initJSScript += printScript(JS_COMPONENT_NAME, out);
            printAdditionalScript( out );
        }
        catch(IOException ioex)
        {
            HTMLFullLWActivator.log.error( wcomp, "[WF TAG]", 15, "Tag and component doesn't match!", ioex );
        }

        return super.doEndTag();
    }

    /**
     * Prints additional script for the dialog.
     */
    protected void printAdditionalScript( final JspWriter out )
    {
        try
        {
            if(!hasEnclosingScript)
            {
                out.print("<script>");
                out.print("top.w.g1('");out.print(uid);out.print("').setOpenComponents(\"");out.print(opencmp);out.print("\");");
                out.print("top.w.g1('");out.print(uid);out.print("').setCloseComponents(\"");out.print(closecmp);out.print("\");");
                out.print("top.w.g1('");out.print(uid);out.print("').initDialog(");
                if(width != null)
                {
                    // Unit 2, which setWidth assigns to values ending in %, prints %. Every other
                    // unit prints px.
                    out.print(width.value);out.print(",'");out.print(width.unit == 2 ? "%" : "px");out.print("',");
                }
                else
                    out.print("-1, -1,");
                if(height != null)
                {
                    out.print(height.value);out.print(",'");out.print(height.unit == 2 ? "%" : "px");out.print("',");
                }
                else
                    out.print("-1, -1,");

                out.print(autocenter);out.print(",");
                out.print(visible);out.print(",");
                out.print(x);out.print(',');out.print(y);
                out.print(",'");out.print(instanceId);out.print("');");
                out.print("</script>");
            }
            else
            {
                out.print("top.w.g1('");out.print(uid);out.print("').setOpenComponents(\"");out.print(opencmp);out.print("\");");
                out.print("top.w.g1('");out.print(uid);out.print("').setCloseComponents(\"");out.print(closecmp);out.print("\");");
                out.print("top.w.g1('");out.print(uid);out.print("').initDialog(");
                if(width != null)
                {
                    out.print(width.value);out.print(",'");out.print(width.unit == 2 ? "%" : "px");out.print("',");
                }
                else
                    out.print("-1, -1,");
                if(height != null)
                {
                    out.print(height.value);out.print(",'");out.print(height.unit == 2 ? "%" : "px");out.print("',");
                }
                else
                    out.print("-1, -1,");
                out.print(autocenter);out.print(",");
                out.print(visible);out.print(",");
                out.print(x);out.print(',');out.print(y);
                out.print(",'");out.print(instanceId);out.print("');");
            }
        }
        catch(IOException ioex)
        {
            HTMLFullLWActivator.log.error( wcomp, "[WF TAG]", 15, ioex.getMessage(), ioex );
        }
    }

    /*-----------------------------------------------------------------------
     * Private methods :
     *-----------------------------------------------------------------------*/
    private void evalSizeAndPosition( final WDialog dialog )
    {
            //evaluate auto center
            if(dialog.checkAutoCenter())
            {
                debugProperty(dialog, "autoCenter", true);
                autocenter = dialog.hasAutoCenter();
            }
            else
            {
                debugProperty(dialog, "autoCenter", false);
                dialog.setAutoCenter(autocenter);
            }

            //evaluate size
            Dimension size = dialog.getSize(sessionId);
            if(size == null)
                size = dialog.getSize();
            if(size != null)
            {
                debugProperty(dialog, "Size", true);
                width = size.width;
                height = size.height;
            }
            else
            {
                if( width != null && height != null)
                {
                    debugProperty(dialog, "Size", false);
                    dialog.setSize( new Dimension(width, height) );
                }
            }

            //evaluate position
            Position pos = dialog.getPosition( sessionId );
            if(pos == null)
                pos = dialog.getPosition();
            if(pos != null)
            {
                debugProperty(dialog, "Position", true);
                x = pos.x;
                y = pos.y;
            }
            else if(x > -1 && y > -1)
            {
                debugProperty(dialog, "Position", false);
                dialog.setPosition( new Position(x, y) );
            }
    }

    /**
     * A modal flag set on the component overrides the tag attribute; otherwise the attribute is
     * stored on the component.
     */
    private void evalModal( final WDialog dialog )
    {
        //evaluate modal
        if(dialog.checkModal())
        {
            debugProperty(dialog, "Modal", true);
            modal = dialog.isModal();
        }
        else
        {
            debugProperty(dialog, "Modal", false);
            dialog.setModal(modal);
        }
    }

    private void printDialogAttributes( final JspWriter out )
    {
        try
        {
            // These custom attributes repeat the values that the dialog scripts pass again later.
            out.print(" opencmp=\"" + opencmp + "\"");
            out.print(" closecmp=\"" + closecmp + "\"");
            out.print(" modal=\"" + modal + "\"");
        }
        catch(IOException ioex)
        {
            HTMLFullLWActivator.log.error( wcomp, "[WF TAG]", 15, ioex.getMessage(), ioex );
        }
    }

    protected void printEvents(final JspWriter out) throws IOException
    {
        super.printEvents(out);
        printWindowEvents(out);
    }

    protected void printWindowEvents(final JspWriter out) throws IOException
    {
        // Bits 1 and 2 of the window listener filter add the wo_event and wc_event attributes
        // respectively.
        final int wfilter = WComponentWrapper.getWindowListenersFilter( wcomp );
        if((wfilter & 1) != 0)
            out.print(" wo_event=\"true\"");

        if((wfilter & 2) != 0)
            out.print(" wc_event=\"true\"");
    }

    protected String getDefaultCssClass( )
    {
        return "WDialog";
    }

    /*-----------------------------------------------------------------------
     * Public methods :
     *-----------------------------------------------------------------------*/
    public void setWidth( final String sWidth )
    {
        // "50%" gives Measure(50, 2) and "300" gives Measure(300, 1). A value that is not a number
        // makes parseInt throw NumberFormatException.
        if(sWidth.endsWith("%"))
            width = new Measure( Integer.parseInt(sWidth.substring(0, sWidth.length() - 1)), 2 );
        else
            width = new Measure( Integer.parseInt(sWidth), 1 );
    }

    public String getWidth( )
    {
        // Returns the string "null" while no width is set.
        return String.valueOf(width);
    }

    public void setHeight( final String sHeight )
    {
        if(sHeight.endsWith("%"))
            height = new Measure( Integer.parseInt(sHeight.substring(0, sHeight.length() - 1)), 2 );
        else
            height = new Measure( Integer.parseInt(sHeight), 1 );
    }

    public String getHeight( )
    {
        return String.valueOf(height);
    }

    public void setModal( final String smodal )
    {
        // Boolean.valueOf yields true only for "true", ignoring case; anything else, including
        // null, yields false.
        modal = Boolean.valueOf(smodal).booleanValue();
    }

    public String getModal( )
    {
        return String.valueOf(modal);
    }

    public void setClosecmp( final String closecmp )
    {
        this.closecmp = closecmp;
    }

    public String getClosecmp( )
    {
        return closecmp;
    }

    public void setOpencmp( final String opencmp )
    {
        this.opencmp = opencmp;
    }

    public String getOpencmp( )
    {
        return opencmp;
    }

    public void setAutocenter( final String autocenter )
    {
        this.autocenter = Boolean.valueOf(autocenter).booleanValue();
    }

    public String getAutocenter( )
    {
        return String.valueOf(autocenter);
    }

    protected int getChannelWriterType()
    {
        return WFLWConstants.HTML_FULL_RENDERER_LW_TYPE;
    }

    /**
     * Restores the position, size, modal flag and component lists to their defaults before the tag
     * instance is reused.
     */
    public void release( )
    {
        super.release();
        x = -1;
        y = -1;
        width = null;
        height = null;
        modal = false;
        closecmp = null;
        opencmp = null;
    }

    /**
     * No skip mask is passed to the base writer. Size is written only when bit 0x800 is set, and
     * position or centering is written on every call.
     */
    public static void writeToChannel( final WComponent cmp, final String sessionId, final Locale[] locales, final long mask, final StringBuffer channel )
    {
        WComponentTag.writeToChannel(cmp, sessionId, locales, mask, channel, 0);

        final WDialog dialog = (WDialog)cmp;
        final String uid = WComponentTag.getId(dialog);

        if((mask & 0x800L) != 0)
        {
            Dimension c_size = dialog.getSize(sessionId);
            if(c_size == null)
                c_size = dialog.getSize();
            if(c_size != null)
            {
                // Each axis gets its own unit, so a width in % can pair with a height in px.
                String widthUnit = c_size.width.unit == 2 ? "%" : "px";
                String heightUnit = c_size.height.unit == 2 ? "%" : "px";
                channel.append("top.w.g1('").append(uid).append("').setWidth(").append(c_size.width.value).append(",'").append(widthUnit).append("');\n");
                channel.append("top.w.g1('").append(uid).append("').setHeight(").append(c_size.height.value).append(",'").append(heightUnit).append("');\n");
            }
        }

        Position pos = dialog.getPosition( sessionId );
        if(pos == null)
            pos = dialog.getPosition();
        if(pos == null)
        {
            // centerDialog is sent only when no position exists and autocenter is both set and
            // enabled; otherwise nothing is sent for placement.
            if (dialog.checkAutoCenter() && dialog.hasAutoCenter() )
                channel.append("top.w.g1('").append(uid).append("').centerDialog();\n");
        }
        else
            channel.append("top.w.g1('").append(uid).append("').moveDialog('").append(pos.x).append("','").append(pos.y).append("');\n");

        if((mask & 1L) != 0)
        {
            // The session visibility is used when one is set for this session; otherwise the
            // component-wide value is used.
            final boolean vis = dialog.checkVisibility(sessionId) ? dialog.isVisible(sessionId) : dialog.isVisible();
            channel.append("top.w.g1('").append(uid).append("').setVisible1(").append(vis).append(");\n");
        }

        if((mask & 0x2000L) != 0)
        {
            // The opened state is also sent through setVisible1, so with both 1 and 0x2000 in the
            // mask, the opened state is written last.
            final boolean popup = dialog.checkOpened(sessionId) ? dialog.isOpened(sessionId) : dialog.isOpened();
            channel.append("top.w.g1('").append(uid).append("').setVisible1(").append(popup).append(");\n");
        }
    }
}
