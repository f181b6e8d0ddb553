package org.welnetra.services.wgui.full;

import com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>
 * Tag for body objects. Format:
 * 
 * <pre>
 * 
 *  &lt;wf:body/&gt;
 *  
 * </pre>
 * 
 * Also adds onload and onunload events that send subscribe and unsubscribe
 * calls for the page.
 * </p>
 */
public class WBodyTag extends TagSupport
{
	private static final long	serialVersionUID	= 7114078519893493295L;
	
	/**
	 * This field hides TagSupport's own id field. getId and setId here are overrides and use only
	 * this one.
	 */
	protected String			id					= null;
	// By default the css class is set to WBody.
	protected String			cssclass			= "WBody";
	protected String			lang				= null;
	protected String			dir					= null;
	protected String			title				= null;
	protected String			style				= null;
	protected String			bgcolor				= null;
	protected String			onload				= null;
	protected String			onunload			= null;
	protected String			onclick				= null;
	protected String			ondblclick			= null;
	protected String			onmousedown			= null;
	protected String			onmouseup			= null;
	protected String			onmouseover			= null;
	protected String			onmousemove			= null;
	protected String			onmouseout			= null;
	protected String			onkeypressed		= null;
	protected String			onkeydown			= null;
	protected String			onkeyup				= null;
	protected String			background			= null;
	protected String			text				= null;
	protected String			link				= null;
	protected String			vlink				= null;
	protected String			alink				= null;
	

	/**
	 * Writes the opening body tag and always includes the body. An IOException is only logged, so
	 * a partly written start tag may remain in the output.
	 */
	public int doStartTag() throws JspException
	{
		JspWriter out = pageContext.getOut();
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		// Both values end up inside a single-quoted script string within a double-quoted
		// attribute, so they must be escaped for both layers. A missing query string stays null
		// and is printed as the text 'null'.
		String servletPath = escapeScriptArg( request.getServletPath( ) );
		String queryString = escapeScriptArg( request.getQueryString( ) );
		try
		{
			// Apart from the two escaped values, attribute values are printed exactly as set, so
			// callers must pass text that is already valid inside a double-quoted attribute.
			out.print("<body");
			if (this.id != null)
			{
				out.print(" id=\"" + this.id + "\"");
			}
			if (this.cssclass != null)
			{
				out.print(" class=\"" + this.cssclass + "\"");
			}
			if (this.lang != null)
			{
				out.print(" lang=\"" + this.lang + "\"");
			}
			if (this.dir != null)
			{
				out.print(" dir=\"" + this.dir + "\"");
			}
			if (this.title != null)
			{
				out.print(" title=\"" + this.title + "\"");
			}
			if (this.style != null)
			{
				out.print(" style=\"" + this.style + "\"");
			}
			if (this.bgcolor != null)
			{
				out.print(" bgcolor=\"" + this.bgcolor + "\"");
			}
			if (this.onload != null)
			{
				// The page's own onload code runs first, joined by "; ", and the subscribe call
				// always follows. The call is emitted even when no onload is set.
				out.print(" onload=\"" + this.onload + "; top.w.su('" + servletPath + "','" + queryString + "',self);\"");				
			} else {
				out.print(" onload=\"top.w.su('" + servletPath + "','" + queryString + "',self);\"");				
			}
			if (this.onunload  != null)
			{
				// This mirrors onload: the page's onunload runs first, then the unsubscribe call
				// with the same path and query.
				out.print(" onunload=\"" + this.onunload + "; top.w.unsu('" + servletPath + "','" + queryString + "',self);\"");				
			} else {
				out.print(" onunload=\"top.w.unsu('" + servletPath + "','" + queryString + "',self);\"");				
			}
			if (this.onclick != null)
			{
				out.print(" onclick=\"" + this.onclick + "\"");
			}
			if (this.ondblclick != null)
			{
				out.print(" ondblclick=\"" + this.ondblclick + "\"");
			}
			if (this.onmousedown != null)
			{
				out.print(" onmousedown=\"" + this.onmousedown + "\"");
			}
			if (this.onmouseup != null)
			{
				out.print(" onmouseup=\"" + this.onmouseup + "\"");
			}
			if (this.onmouseover != null)
			{
				out.print(" onmouseover=\"" + this.onmouseover + "\"");
			}
			if (this.onmousemove != null)
			{
				out.print(" onmousemove=\"" + this.onmousemove + "\"");
			}
			if (this.onmouseout != null)
			{
				out.print(" onmouseout=\"" + this.onmouseout + "\"");
			}
			if (this.onkeypressed != null)
			{
				// The field is named onkeypressed, but the HTML attribute written is onkeypress.
				out.print(" onkeypress=\"" + this.onkeypressed + "\"");
			}
			if (this.onkeydown != null)
			{
				out.print(" onkeydown=\"" + this.onkeydown + "\"");
			}
			if (this.onkeyup != null)
			{
				out.print(" onkeyup=\"" + this.onkeyup + "\"");
			}
			if (this.background != null)
			{
				out.print(" background=\"" + this.background + "\"");
			}
			if (this.text != null)
			{
				out.print(" text=\"" + this.text + "\"");
			}
			if (this.link != null)
			{
				out.print(" link=\"" + this.link + "\"");
			}
			if (this.vlink != null)
			{
				out.print(" vlink=\"" + this.vlink + "\"");
			}
			if (this.alink != null)
			{
				out.print(" alink=\"" + this.alink + "\"");
			}
			out.print(">");
		}
		catch (IOException e)
		{
			TagComponentsActivator.log.debug( null,"[WF TAG]", 15, "Error in doStart method of wf:body tag: " + e);
		}
		//SKIP_BODY, EVAL_BODY_INCLUDE
		return TagSupport.EVAL_BODY_INCLUDE;
	}

	/**
	 * Escapes a value for a single-quoted script string inside a
	 * double-quoted HTML attribute; null stays null.
	 */
	private static String escapeScriptArg(String value)
	{
		if (value == null)
		{
			return null;
		}
		// The buffer starts at the input length and grows as escapes lengthen the text.
		StringBuffer result = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			// Each character is escaped once, so no output is escaped again. For example,
			// x='1'&y=< becomes x=\'1\'&amp;y=&lt;. The browser decodes the entities in the
			// attribute before the script sees \' and \\.
			switch (c)
			{
				// The backslash is doubled so that a trailing backslash cannot escape the closing
				// quote of the script string.
				case '\\':
					result.append("\\\\");
					break;
				case '\'':
					result.append("\\'");
					break;
				// A raw double quote would end the HTML attribute. The entity decodes back to "
				// inside the script string, where it is harmless within single quotes.
				case '"':
					result.append("&quot;");
					break;
				// The ampersand is encoded so that sequences in the query string are not read as
				// entities when the attribute is decoded.
				case '&':
					result.append("&amp;");
					break;
				case '<':
					result.append("&lt;");
					break;
				default:
					result.append(c);
			}
		}
		return result.toString();
	}

	public int doEndTag() throws JspException
	{
		JspWriter out = pageContext.getOut();
		try
		{
			out.print("</body>");
		}
		catch (IOException ioex)
		{
			// A failure to write the closing tag is only printed, and page evaluation continues.
			ioex.printStackTrace();
		}
		// TagSupport.doEndTag returns EVAL_PAGE, so the rest of the page is still processed.
		return super.doEndTag();

	}
	
	/**
	 * @return Returns the alink.
	 */
	public String getAlink()
	{
		return alink;
	}

	/**
	 * @param alink
	 *            The alink to set.
	 */
	public void setAlink(String alink)
	{
		this.alink = alink;
	}

	/**
	 * @return Returns the background.
	 */
	public String getBackground()
	{
		return background;
	}

	/**
	 * @param background
	 *            The background to set.
	 */
	public void setBackground(String background)
	{
		this.background = background;
	}

	/**
	 * @return Returns the bgcolor.
	 */
	public String getBgcolor()
	{
		return bgcolor;
	}

	/**
	 * @param bgcolor
	 *            The bgcolor to set.
	 */
	public void setBgcolor(String bgcolor)
	{
		this.bgcolor = bgcolor;
	}

	/**
	 * @return Returns the cssclass.
	 */
	public String getCssclass()
	{
		return cssclass;
	}

	/**
	 * @param cssclass
	 *            The cssclass to set.
	 */
	public void setCssclass(String cssclass)
	{
		this.cssclass = cssclass;
	}

	/**
	 * @return Returns the dir.
	 */
	public String getDir()
	{
		return dir;
	}

	/**
	 * @param dir
	 *            The dir to set.
	 */
	public void setDir(String dir)
	{
		this.dir = dir;
	}

	/**
	 * @return Returns the id.
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * @return Returns the lang.
	 */
	public String getLang()
	{
		return lang;
	}

	/**
	 * @param lang
	 *            The lang to set.
	 */
	public void setLang(String lang)
	{
		this.lang = lang;
	}

	/**
	 * @return Returns the link.
	 */
	public String getLink()
	{
		return link;
	}

	/**
	 * @param link
	 *            The link to set.
	 */
	public void setLink(String link)
	{
		this.link = link;
	}

	/**
	 * @return Returns the onclick.
	 */
	public String getOnclick()
	{
		return onclick;
	}

	/**
	 * @param onclick
	 *            The onclick to set.
	 */
	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	/**
	 * @return Returns the ondblclick.
	 */
	public String getOndblclick()
	{
		return ondblclick;
	}

	/**
	 * @param ondblclick
	 *            The ondblclick to set.
	 */
	public void setOndblclick(String ondblclick)
	{
		this.ondblclick = ondblclick;
	}

	/**
	 * @return Returns the onkeydown.
	 */
	public String getOnkeydown()
	{
		return onkeydown;
	}

	/**
	 * @param onkeydown
	 *            The onkeydown to set.
	 */
	public void setOnkeydown(String onkeydown)
	{
		this.onkeydown = onkeydown;
	}

	/**
	 * @return Returns the onkeypressed.
	 */
	public String getOnkeypressed()
	{
		return onkeypressed;
	}

	/**
	 * @param onkeypressed
	 *            The onkeypressed to set.
	 */
	public void setOnkeypressed(String onkeypressed)
	{
		this.onkeypressed = onkeypressed;
	}

	/**
	 * @return Returns the onkeyup.
	 */
	public String getOnkeyup()
	{
		return onkeyup;
	}

	/**
	 * @param onkeyup
	 *            The onkeyup to set.
	 */
	public void setOnkeyup(String onkeyup)
	{
		this.onkeyup = onkeyup;
	}

	/**
	 * @return Returns the onload.
	 */
	public String getOnload()
	{
		return onload;
	}

	/**
	 * @param onload
	 *            The onload to set.
	 */
	public void setOnload(String onload)
	{
		this.onload = onload;
	}

	/**
	 * @return Returns the onmousedown.
	 */
	public String getOnmousedown()
	{
		return onmousedown;
	}

	/**
	 * @param onmousedown
	 *            The onmousedown to set.
	 */
	public void setOnmousedown(String onmousedown)
	{
		this.onmousedown = onmousedown;
	}

	/**
	 * @return Returns the onmousemove.
	 */
	public String getOnmousemove()
	{
		return onmousemove;
	}

	/**
	 * @param onmousemove
	 *            The onmousemove to set.
	 */
	public void setOnmousemove(String onmousemove)
	{
		this.onmousemove = onmousemove;
	}

	/**
	 * @return Returns the onmouseout.
	 */
	public String getOnmouseout()
	{
		return onmouseout;
	}

	/**
	 * @param onmouseout
	 *            The onmouseout to set.
	 */
	public void setOnmouseout(String onmouseout)
	{
		this.onmouseout = onmouseout;
	}

	/**
	 * @return Returns the onmouseover.
	 */
	public String getOnmouseover()
	{
		return onmouseover;
	}

	/**
	 * @param onmouseover
	 *            The onmouseover to set.
	 */
	public void setOnmouseover(String onmouseover)
	{
		this.onmouseover = onmouseover;
	}

	/**
	 * @return Returns the onmouseup.
	 */
	public String getOnmouseup()
	{
		return onmouseup;
	}

	/**
	 * @param onmouseup
	 *            The onmouseup to set.
	 */
	public void setOnmouseup(String onmouseup)
	{
		this.onmouseup = onmouseup;
	}

	/**
	 * @return Returns the onunload.
	 */
	public String getOnunload()
	{
		return onunload;
	}

	/**
	 * @param onunload
	 *            The onunload to set.
	 */
	public void setOnunload(String onunload)
	{
		this.onunload = onunload;
	}

	/**
	 * @return Returns the style.
	 */
	public String getStyle()
	{
		return style;
	}

	/**
	 * @param style
	 *            The style to set.
	 */
	public void setStyle(String style)
	{
		this.style = style;
	}

	/**
	 * @return Returns the title.
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * @param title
	 *            The title to set.
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * @return Returns the vlink.
	 */
	public String getVlink()
	{
		return vlink;
	}

	/**
	 * @param vlink
	 *            The vlink to set.
	 */
	public void setVlink(String vlink)
	{
		this.vlink = vlink;
	}

	/**
	 * After release, cssclass is null, so the class attribute is left out until it is set again.
	 * The "WBody" default applies only to a newly created instance.
	 */
	public void release()
	{
		super.release();
		this.id = null;
		this.cssclass = null;
		this.lang = null;
		this.dir = null;
		this.title = null;
		this.style = null;
		this.bgcolor = null;
		this.onload = null;
		this.onunload = null;
		this.onclick = null;
		this.ondblclick = null;
		this.onmousedown = null;
		this.onmouseup = null;
		this.onmouseover = null;
		this.onmousemove = null;
		this.onmouseout = null;
		this.onkeypressed = null;
		this.onkeydown = null;
		this.onkeyup = null;
		this.background = null;
		this.text = null;
		this.link = null;
		this.vlink = null;
		this.alink = null;
	}

}
