/*
 * Stand-in for the maker's JSP runtime base class: hands out and takes back the tag handlers that
 * the tags create for nested components.
 */
package com.zalnoren.mbs.services.http.jsp;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class JspServletBase {

	public static Object _jspGetTag(Class tagClass, PageContext pageContext, Tag parent) throws Exception {
		Tag tag = (Tag) tagClass.newInstance();
		tag.setPageContext(pageContext);
		tag.setParent(parent);
		return tag;
	}

	public static void _jspReleaseTag(Tag tag) {
		tag.release();
	}
}
