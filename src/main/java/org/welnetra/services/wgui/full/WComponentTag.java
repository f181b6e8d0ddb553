/*
 * Base class for JSP tags that render a registered web component as HTML and keep the tag's
 * attributes and the component's properties in step. doStartTag finds the component in the
 * registry by the numeric tag id and the request's instance id, settles the locales from the
 * session, the request or the default, and then runs evalAttributes. There a component value,
 * session-scoped first, replaces the tag attribute; when the component has none, the tag attribute
 * is written into the component. Subclasses then print markup with printCommonAttributes,
 * printEvents and printScript, doEndTag releases components whose scope is 2, and release clears
 * the fields for reuse. The static writeToChannel turns the properties selected by a bit mask into
 * client script statements, each addressed to the component's HTML id.
 */
package org.welnetra.services.wgui.full;

import com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.taglibs.standard.tag.el.core.ExpressionUtil;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WComponentsRegistry;
import org.welnetra.services.wgui.WConstants;
import org.welnetra.services.wgui.WResource;
import org.welnetra.services.wgui.channel.ChannelDispatcher;
import org.welnetra.services.wgui.util.WGUIUtilities;

/**
 * Subclasses must supply getDefaultCssClass. They may also override the empty key, selection and
 * change event printers and getChannelWriterType. An instance holds per-request state that release
 * puts back to its declared defaults.
 */
public abstract class WComponentTag extends TagSupport {
	
	/**
	 * Paired by index with esymRender: the symbol at position i is replaced by the entity at the
	 * same position. Both arrays must keep the same length and order, because encodeSymbols walks
	 * them in step.
	 */
	private static final String [] symRender = {
		"<", ">", "'", "\"", "$", "%"
	};
	
	private static final String [] esymRender = {
		"&lt;", "&gt;", "&#39;", "&#34;", "&#36;", "&#37;"
	};
	
	/**
	 * Escapes for text placed inside single-quoted script strings in channel output. The backslash
	 * comes first, so the backslashes added later for the quotes are not escaped a second time.
	 */
	private static final String [] symChannel = {
		"\\", "'", "\""
	};
	
	private static final String [] esymChannel = {
		"\\\\", "\\'", "\\\""
	};
	
	/**
	 * Each prefix opens a double-quoted attribute value. The print methods must print the closing
	 * quote themselves.
	 */
	protected static final String ON_MOUSEOVER = " onmouseover=\"";
	protected static final String ON_MOUSEDOWN = " onmousedown=\"";
	protected static final String ON_MOUSEUP = " onmouseup=\"";
	protected static final String ON_MOUSECLICK = " onclick=\"";
	protected static final String ON_MOUSEDBLCLICK = " ondblclick=\"";
	protected static final String ON_MOUSEMOVE = " onmousemove=\"";
	protected static final String ON_MOUSEOUT = " onmouseout=\"";
	protected static final String ON_FOCUS = " onfocus=\"";
	protected static final String ON_BLUR = " onblur=\"";
	
	/**
	 * The first prefix is used in channel script with numeric arguments. The second is used in
	 * rendered HTML with a quoted URI argument, which printEvent builds from the URI prefix below.
	 */
	protected static final String SUBMIT_SYN_COMMAND = "top.w.ssc1(";
	protected static final String SUBMIT_SYN_COMMAND_CALL = "top.w.ssc(";
	protected static final String SUBMIT_SYN_COMMAND_URI = "/wgui/main?cId=";
	protected static final String GET_MVCOBJECT = "top.w.g1('";
	protected static final String GET_MVCOBJECT_CHANNEL = "top.w.g1(";
	
	/**
	 * Closes a double-quoted call argument and ends the statement in channel output, as in
	 * setOnClick(" followed by the script and then this text.
	 */
	protected static final String NL = "\");\n";
	
	/**
	 * Tag-side defaults. evalAttributes may overwrite them with component values, and release sets
	 * them back to true.
	 */
	protected boolean enabled = true;
	protected boolean visible = true;
	protected boolean visibilityArea = true;
	protected String cssclass;
	protected String style;
	protected String id;
	protected String title;
	protected String accesskey;
	protected String args;
	protected String restype;
	protected String uid;
	protected String tabindex;
	/**
	 * Numeric component id parsed by setId. The value -1 means no id was given, and getComponent
	 * then returns null.
	 */
	protected int intId = -1;
	
	/**
	 * Resource types used in the localization.
	 */
	protected String[] resTypes;
	
	/**
	 * Arguments used in localization. setArgs fills them by splitting on commas, or evalArgs takes
	 * them from the component.
	 */
	protected Object[] argsObjs;
	
	protected String onmousedown;
	protected String onmouseup;
	protected String onmouseover;
	protected String onmousemove;
	protected String onmouseout;
	protected String onfocus;
	protected String onblur;
	protected String onclick;
	protected String ondblclick;
	/**
	 * State shared with subclasses and enclosing tags. When hasEnclosingScript is true, doStartTag
	 * does not reset the component, and printScript returns constructor text instead of writing a
	 * script element that uses containerId.
	 */
	public WComponent wcomp;
	public boolean hasEnclosingScript;
	public String initJSScript = "";
	public String containerId;
	public String instanceId;
	public Locale[] locales;
	public String sessionId;
	/**
	 * Looked up lazily by getComponent. doStartTag also stores it in the session under the
	 * binding-listener key when that key is empty.
	 */
	protected WComponentsRegistry registry;
	protected ChannelDispatcher dispatcher;
	protected HttpSession session; 
	/**
	 * Set by printEvent whenever a server call is written into a handler. printScript then emits
	 * the client object even for a component without channel support.
	 */
	protected boolean needsScript;
	
	/**
	 * Resolves the component, the session and the locales before any attribute is evaluated,
	 * because the eval methods read wcomp, sessionId and locales.
	 */
	public int doStartTag() throws JspException {
		HttpServletRequest httpRequest = (HttpServletRequest) pageContext.getRequest();
		String servletPath = null;
		// The page alias is the servlet path plus the iId parameter when one is present, e.g.
		// /page.jsp?iId=7.
		if(httpRequest != null){
			servletPath = httpRequest.getServletPath();
			instanceId = httpRequest.getParameter("iId");
			if(instanceId != null){
				servletPath += "?iId=" + instanceId;
			}
		}
		// A component assigned before the tag starts is kept. Otherwise it is looked up by intId
		// and the request's instance id.
		if(wcomp == null){
			wcomp = getComponent(instanceId);
		}
		if (wcomp != null && servletPath != null){
			WComponentWrapper.setPageAlias(wcomp, servletPath, getChannelWriterType());
		}
		if(session == null){
			session = pageContext.getSession();
		}
		if(session != null){
			// Both attributes are set only when absent, so later tags on the same session do not
			// overwrite the values already stored.
			if(session.getAttribute(WConstants.SESSION_BINDING_LISTENER) == null){
				session.setAttribute(WConstants.SESSION_BINDING_LISTENER, registry);
			}
			if(session.getAttribute("empty.response.attr.name") == null){
				session.setAttribute("empty.response.attr.name", "/wf/empty");
			}
			sessionId = session.getId();
			
			// A session locale may be stored as a single Locale or as an array. Any other type is
			// ignored, and the request is consulted next.
			Object localesObj = session.getAttribute("locale.attr.name");
			if(localesObj instanceof Locale){
				locales = new Locale[] {(Locale) localesObj};
			} else if(localesObj instanceof Locale[]){
				locales = (Locale[]) localesObj;
			}
		}
		
		// Locale precedence is session, then request, then the JVM default, so locales is not null
		// after these blocks.
		if(locales == null) {
			locales = WGUIUtilities.getLocales(httpRequest);
			if(locales != null) {
				if(TagComponentsActivator.log.isDebugOn(15)) {
					TagComponentsActivator.log.debug(wcomp, "[WF TAG]", 
							15, "Locale has been taken from the request.");
				}
			}
		} else {
			if(TagComponentsActivator.log.isDebugOn(15)) {
				TagComponentsActivator.log.debug(wcomp, "[WF TAG]", 
						15, "Locale has been taken from the session.");
			}
		}
		
		if(locales == null) {
			if(TagComponentsActivator.log.isDebugOn(15)) {
				TagComponentsActivator.log.debug(wcomp, "[WF TAG]", 
						15, "No locale has been specified in session and " + 
						"request. Default locale will be used.");
			}
			
			locales = new Locale[] {Locale.getDefault()};
		}
		
		if(TagComponentsActivator.log.isDebugOn(15)) {
			StringBuffer sb = new StringBuffer();		
			for (int i = 0; i < locales.length; i++) {
				sb.append(locales[i]);
				sb.append(" ");
			} 
			TagComponentsActivator.log.debug(wcomp, "[WF TAG]", 
					15, "Locales are: " + sb);
		}
		
		// Computed before evalAttributes so that evalResourceType can push the tag's types into a
		// component that has none.
		resTypes = getResourceTypes();

		evalAttributes(sessionId, locales);
		// Without an enclosing script, the component's session state is reset and resetChangeMask
		// is called with 1L before rendering starts.
		if(wcomp != null && !hasEnclosingScript){
			WComponentWrapper.resetComponent(wcomp, sessionId);
			WComponentWrapper.resetChangeMask(wcomp, 1L);
		}
		return super.doStartTag();
	}
	
	/**
	 * finalizeTag runs before TagSupport.doEndTag, so a scope-2 component is released at the end
	 * of each tag.
	 */
	public int doEndTag() throws JspException{
		finalizeTag();
		return super.doEndTag();
	}
	
	/**
	 * Static form of the writer type. The instance method delegates here, so subclasses change the
	 * type by overriding the instance method.
	 */
	public static int getStaticChannelWriterType(){
		return WFConstants.HTML_FULL_RENDERER_TYPE;
	}
	
	protected int getChannelWriterType(){
		return getStaticChannelWriterType();
	}
	
	/**
	 * The component's unique id wins. Otherwise the tag's uid is pushed into the component. With
	 * neither, the underscored id from setId, e.g. _12, is used but is not stored in the
	 * component.
	 */
	protected void evalUid(String sessionId, Locale[] locales){
		String c_uid = wcomp.getUniqueId();
		if(c_uid != null){
			debugProperty(wcomp, "UnigueId", true);
			uid = c_uid;
		} else if(uid != null){
			debugProperty(wcomp, "UniqueId", false);
			wcomp.setUniqueId(uid);
		} else {
			uid = id;
		}
	}
	
	/**
	 * Component resource types win and are concatenated without a separator into restype, e.g. {a,
	 * b} gives ab. Otherwise the tag's types are pushed into the component.
	 */
	protected void evalResourceType(WResource res){
		String[] _restypes = res.getResourceTypes();
		if(_restypes != null){
			resTypes = _restypes;
			restype = ""; //$NON-NLS-1$
			for (int i = 0; i < resTypes.length; i++) {
				restype += resTypes[i];
			}
		} else if(resTypes != null){
			res.setResourceTypes(resTypes);
		}
	}
	
	/**
	 * Precedence shared by the event evaluators: the session-scoped component value, then the
	 * component-wide value, then the tag attribute. A tag attribute is copied into the component
	 * so that later renders and channel writes see it.
	 */
	protected void evalOnMouseOver(String sessionId, Locale[] locales){
		String c_onmouseover = wcomp.getOnmouseover(sessionId);
		if(c_onmouseover == null){
			c_onmouseover = wcomp.getOnmouseover();
		}
		if(c_onmouseover != null) {
			debugProperty(wcomp, "Onmouseover", true);
			onmouseover = c_onmouseover;
		} else if(onmouseover != null) {
			debugProperty(wcomp, "Onmouseover", false);
			wcomp.setOnmouseover(onmouseover);
		}
	}
	
	/**
	 * Same precedence as evalOnMouseOver, for the mouse-out handler.
	 */
	protected void evalOnMouseOut(String sessionId, Locale[] locales){
		String c_onmouseout = wcomp.getOnmouseout(sessionId);
		if(c_onmouseout == null){
			c_onmouseout = wcomp.getOnmouseout();
		}
		if(c_onmouseout != null) {
			debugProperty(wcomp, "Onmouseout", true);
			onmouseout = c_onmouseout;
		} else if(onmouseout != null) {
			debugProperty(wcomp, "Onmouseout", false);
			wcomp.setOnmouseout(onmouseout);
		}
	}
	
	/**
	 * Same precedence as evalOnMouseOver, for the mouse-down handler.
	 */
	protected void evalOnMouseDown(String sessionId, Locale[] locales){
		String c_onmousedown = wcomp.getOnmousedown(sessionId);
		if(c_onmousedown == null){
			c_onmousedown = wcomp.getOnmousedown();
		}
		if(c_onmousedown != null) {
			debugProperty(wcomp, "Onmousedown", true);
			onmousedown = c_onmousedown;
		} else if(onmousedown != null) {
			debugProperty(wcomp, "Onmousedown", false);
			wcomp.setOnmousedown(onmousedown);
		}
	}
	
	/**
	 * Same precedence as evalOnMouseOver, for the mouse-up handler.
	 */
	protected void evalOnMouseUp(String sessionId, Locale[] locales){
		String c_onmouseup = wcomp.getOnmouseup(sessionId);
		if(c_onmouseup == null){
			c_onmouseup = wcomp.getOnmouseup();
		}
		if(c_onmouseup != null) {
			debugProperty(wcomp, "Onmouseup", true);
			onmouseup = c_onmouseup;
		} else if(onmouseup != null) {
			debugProperty(wcomp, "Onmouseup", false);
			wcomp.setOnmouseup(onmouseup);
		}
	}
	
	/**
	 * Same precedence as evalOnMouseOver, for the mouse-move handler.
	 */
	protected void evalOnMouseMove(String sessionId, Locale[] locales){
		String c_onmousemove = wcomp.getOnmousemove(sessionId);
		if(c_onmousemove == null){
			c_onmousemove = wcomp.getOnmousemove();
		}
		if(c_onmousemove != null) {
			debugProperty(wcomp, "Onmousemove", true);
			onmousemove = c_onmousemove;
		} else if(onmousemove != null) {
			debugProperty(wcomp, "Onmousemove", false);
			wcomp.setOnmousemove(onmousemove);
		}
	}
	
	/**
	 * Same precedence as evalOnMouseOver, for the click handler.
	 */
	protected void evalOnMouseClick(String sessionId, Locale[] locales){
		String c_onclick = wcomp.getOnmouseclick(sessionId);
		if(c_onclick == null){
			c_onclick = wcomp.getOnmouseclick();
		}
		if(c_onclick != null) {
			debugProperty(wcomp, "Onclick", true);
			onclick = c_onclick;
		} else if(onclick != null) {
			debugProperty(wcomp, "Onclick", false);
			wcomp.setOnmouseclick(onclick);
		}
	}
	
	/**
	 * Same precedence as evalOnMouseOver, for the double-click handler.
	 */
	protected void evalOnMouseDblClick(String sessionId, Locale[] locales){
		String c_ondblclick = wcomp.getOnmousedblclick(sessionId);
		if(c_ondblclick == null){
			c_ondblclick = wcomp.getOnmousedblclick();
		}
		if(c_ondblclick != null) {
			debugProperty(wcomp, "Ondblclick", true);
			ondblclick = c_ondblclick;
		} else if(ondblclick != null) {
			debugProperty(wcomp, "Ondblclick", false);
			wcomp.setOnmousedblclick(ondblclick);
		}
	}
	
	/**
	 * The component-wide class is consulted only when checkCssClass is true. When neither the
	 * component nor the tag has a class, getDefaultCssClass supplies one, and that default is not
	 * stored in the component.
	 */
	protected void evalCssClass(String sessionId, Locale[] locales){
		String c_cssclass = wcomp.getCssClass(sessionId);
		if(c_cssclass == null && wcomp.checkCssClass()){
			c_cssclass = wcomp.getCssClass();
		}
		if(c_cssclass != null) {
			debugProperty(wcomp, "Cssclass", true);
			cssclass = c_cssclass;
		} else if(cssclass != null) {
			debugProperty(wcomp, "Cssclass", false);
			wcomp._setCssClass(cssclass);
		} else {
			cssclass = getDefaultCssClass();
		}
	}

	/**
	 * Only the component-wide value is read here; there is no session-scoped lookup for tabindex.
	 */
	protected void evalTabindex(String sessionId, Locale[] locales){
		String c_tabindex = wcomp.getTabindex();
		if (c_tabindex != null){
			tabindex = c_tabindex;
		} else if(tabindex != null){
			wcomp.setTabindex(tabindex);
		}
	}

	/**
	 * Class used when neither the component nor the tag gives one.
	 */
	protected abstract String getDefaultCssClass();
	
	/**
	 * Merges three sources into the style attribute: declarations parsed from the tag, the
	 * visibility and display flags, and the component's own style properties.
	 */
	protected void evalStyle(String sessionId, Locale[] locales){
		Hashtable jspStylesTable = new Hashtable(2);
		if(style != null && style != ""){
			// Parses name:value declarations that end in ';'. A final declaration without ';' is
			// not parsed, e.g. "color:red;width:5" yields only color. Each declaration is expected
			// to contain ':', and the name and value keep any surrounding spaces.
			int bind = 0, eind = 0;
			while((eind = style.indexOf(";", bind)) != -1){
				String prop = style.substring(bind, eind);
				int sqInd = prop.indexOf(":");
				String name = prop.substring(0, sqInd);
				String value = prop.substring(sqInd+1);
				jspStylesTable.put(name, value);
				bind = eind + 1;
			}
			
			// A tag declaration is copied into the component only when the component has no style
			// of that name, compared case-insensitively, so existing component styles win.
			Enumeration jspStyleKeys = jspStylesTable.keys();
			while (jspStyleKeys.hasMoreElements()) {
				String jspProp = (String) jspStyleKeys.nextElement();
				Enumeration cmpStyleKeys = wcomp.getStyleNames();
				boolean add = true;
				if(cmpStyleKeys != null){
					while (cmpStyleKeys.hasMoreElements()) {
						String cmpProp = (String) cmpStyleKeys.nextElement();
						if (cmpProp.equalsIgnoreCase(jspProp)) {
							add = false;
							break;
						}
					}
				}
				if (add) {
					wcomp.setStyle(jspProp, (String) jspStylesTable.get(jspProp));
				}
			}
		}
		
		// Visibility precedence is the session flag, then the component flag, then a visibility
		// style value, which is copied back into the component flag. A style value other than
		// visible or hidden leaves visible unchanged.
		if(wcomp.checkVisibility(sessionId)){
			visible = wcomp.isVisible(sessionId);
			String _value = visible ? "visible" : "hidden";
			wcomp.setStyle("visibility", _value , sessionId);
		} else if(wcomp.checkVisibility()){
			visible = wcomp.isVisible();
			String _value = visible ? "visible" : "hidden";
			wcomp.setStyle("visibility", _value);
		} else {
			String _value = wcomp.getStyle("visibility");
			if(_value != null){
				if("visible".equalsIgnoreCase(_value)){
					visible = true;
					wcomp.setVisible(visible);
				} else if("hidden".equalsIgnoreCase(_value)){
					visible = false;
					wcomp.setVisible(visible);
				}
			}
		}
		
		// A display value of none means no visibility area. Any other display value, including an
		// empty one, means there is an area.
		if(wcomp.checkVisibilityArea(sessionId)){
			visibilityArea = wcomp.hasVisibilityArea(sessionId);
			String _value = visibilityArea ? "" : "none";
			wcomp.setStyle("display", _value, sessionId);
		} else if(wcomp.checkVisibilityArea()){
			visibilityArea = wcomp.hasVisibilityArea();
			String _value = visibilityArea ? "" : "none";
			wcomp.setStyle("display", _value);
		} else {
			String _value = wcomp.getStyle("display");
			if(_value != null){
				if("none".equalsIgnoreCase(_value)){
					visibilityArea = false;
				} else {
					visibilityArea = true;
				}
				wcomp.setVisibilityArea(visibilityArea);
			}
		}
		
		// Appends the component's style properties to the tag style. display is skipped while
		// either flag is true, so it is written only when both visible and visibilityArea are
		// false.
		Enumeration c_styleProps = wcomp.getStyleNames(sessionId);
		if(c_styleProps == null){
			c_styleProps = wcomp.getStyleNames();
		}
		String c_styleName;
		String c_style;
		if(c_styleProps != null) {
			while(c_styleProps.hasMoreElements()){
				c_styleName = (String) c_styleProps.nextElement();
				if("display".equals(c_styleName) && (visible || visibilityArea)){
					continue;
				}
				c_style = wcomp.getStyle(c_styleName, sessionId);
				if(c_style == null){
					c_style = wcomp.getStyle(c_styleName);
				}
				// A declaration that the tag already wrote with the same value is not repeated.
				if(c_style != null && !c_style.equals(jspStylesTable.get(c_styleName))) {
					debugProperty(wcomp, "Style", true);
					// A ';' is inserted first if the tag style lacks one, e.g. "color:red" plus
					// width 5 gives "color:red;width:5;".
					if(style == null) {
						style = c_styleName + ":" + c_style + ";";
					} else {
						style += (style.endsWith(";") ? "" : ";") + c_styleName + ":" + c_style + ";";
					}
				}
			}
		}
	}
	
	/**
	 * Session flag, then component flag. If the component holds neither, the tag's enabled value,
	 * true by default, is stored into it.
	 */
	protected void evalEnabled(String sessionId, Locale[] locales){
		if(wcomp.checkEnabled(sessionId)) {
			enabled = wcomp.isEnabled(sessionId);
		} else if(wcomp.checkEnabled()){
			enabled = wcomp.isEnabled();
		} else {
			wcomp._setEnabled(enabled);
		}
	}
	
	/**
	 * The localized accelerator key is read for the session first, then for the component as a
	 * whole. A tag value is pushed into the component as it stands.
	 */
	protected void evalAccessKey(String sessionId, Locale[] locales){
		String c_accesskey = ((WResource)wcomp).getAcceleratorKey(sessionId, locales);
		if(c_accesskey == null){
			c_accesskey = ((WResource)wcomp).getAcceleratorKey(locales);
		}
		if(c_accesskey != null) {
			debugProperty(wcomp, "Accelerator key", true);
			accesskey = c_accesskey;
		} else if(accesskey != null) {
			debugProperty(wcomp, "Accelerator key", false);
			((WResource)wcomp).setAcceleratorKey(accesskey);
		}		
	}
	
	/**
	 * Same precedence as evalOnMouseOver, for the focus handler of a resource.
	 */
	protected void evalOnFocus(String sessionId, Locale[] locales){
		String c_onfocus = ((WResource)wcomp).getOnfocus(sessionId);
		if(c_onfocus == null){
			c_onfocus = ((WResource)wcomp).getOnfocus();
		}
		if(c_onfocus != null) {
			debugProperty(wcomp, "Onfocus", true);
			onfocus = c_onfocus;
		} else if(onfocus != null) {
			debugProperty(wcomp, "Onfocus", false);
			((WResource)wcomp).setOnfocus(onfocus);
		}		
	}
	
	/**
	 * Same precedence as evalOnMouseOver, for the blur handler of a resource.
	 */
	protected void evalOnBlur(String sessionId, Locale[] locales){
		String c_onblur = ((WResource)wcomp).getOnblur(sessionId);
		if(c_onblur == null){
			c_onblur = ((WResource)wcomp).getOnblur();
		}
		if(c_onblur != null) {
			debugProperty(wcomp, "Onblur", true);
			onblur = c_onblur;
		} else if(onblur != null) {
			debugProperty(wcomp, "Onblur", false);
			((WResource)wcomp).setOnblur(onblur);
		}		
	}
	
	/**
	 * A component tooltip is HTML-encoded directly. A tag title is first stored raw in the
	 * component, then localized and encoded, so the component keeps the unlocalized title.
	 */
	protected void evalToolTip(String sessionId, Locale[] locales){
		String c_tooltip = ((WResource) wcomp).getTooltip(sessionId, locales);
		if(c_tooltip == null){
			c_tooltip = ((WResource) wcomp).getTooltip(locales);
		}
		if (c_tooltip != null){
			debugProperty(wcomp, "Tooltip", true);
			title = encodeSpecialSymbols(c_tooltip);
		} else if(title != null) {
			debugProperty(wcomp, "Tooltip", false);
			((WResource) wcomp).setTooltip(title);
			title = localizeProperty(title, locales);
			title = encodeSpecialSymbols(title);
		}
	}
	
	/**
	 * Component arguments win and are concatenated into args with no separator, e.g. {1, x} gives
	 * 1x. Otherwise the comma-split tag arguments are pushed into the component.
	 */
	protected void evalArgs(String sessionId){
		Object[] c_args = ((WResource)wcomp).getArgs(sessionId);
		if(c_args == null){
			c_args = ((WResource)wcomp).getArgs();
		}
		if(c_args != null){
			debugProperty(wcomp, "Args", true);
			argsObjs = c_args;
			args = "";
			for (int i = 0; i < argsObjs.length; i++) {
				args += argsObjs[i];
			}
		} else if(argsObjs != null){
			debugProperty(wcomp, "Args", false);		
			((WResource)wcomp).setArgs(argsObjs);
		}
	}
	
	/**
	 * Order matters: evalArgs runs first so argsObjs is ready before evalToolTip localizes the
	 * title. Any exception stops the remaining evaluators and is only logged at debug level 15, so
	 * the later fields keep their tag values.
	 */
	protected void evalAttributes(String sessionId, Locale[] locales){
		if(this.wcomp != null){
			try {
				if(wcomp instanceof WResource){
					evalArgs(sessionId);
				}
				evalUid(sessionId, locales);
				evalOnMouseOver(sessionId, locales);
				evalOnMouseOut(sessionId, locales);
				evalOnMouseDown(sessionId, locales);
				evalOnMouseUp(sessionId, locales);
				evalOnMouseMove(sessionId, locales);
				evalOnMouseClick(sessionId, locales);
				evalOnMouseDblClick(sessionId, locales);
				evalCssClass(sessionId, locales);
				evalStyle(sessionId, locales);
				evalTabindex(sessionId, locales);
				evalEnabled(sessionId, locales);
				if(wcomp instanceof WResource){
					evalResourceType((WResource) wcomp);
					evalAccessKey(sessionId, locales);
					evalOnFocus(sessionId, locales);
					evalOnBlur(sessionId, locales);
					evalToolTip(sessionId, locales);
				}
			}catch (Exception e) {
				if(TagComponentsActivator.log.isDebugOn(15)){
					TagComponentsActivator.log.error(wcomp, "[WGUI FULL RENDERER]", 
							15, e.getMessage(), e);
				}
			} 
		} else {
			// Without a component, the title is localized from the tag's own resource types and
			// args, and uid falls back to the underscored id.
			title = localizeProperty(title, locales);
			if(uid == null){
				uid = id;
			}
		}
	}
	
	/**
	 * Only a component whose getScope returns 2 is released and detached. Any other component
	 * stays referenced until release.
	 */
	protected void finalizeTag(){
		if(wcomp != null && wcomp.getScope() == 2){
			wcomp.release();
			wcomp = null;
		}
	}
	
	/**
	 * A cmpValue of true logs that the value came from the component; false logs that it came from
	 * the tag.
	 */
	protected void debugProperty(WComponent cmp, String propertyName, boolean cmpValue){
		if(TagComponentsActivator.log.isDebugOn(15)){
			if(cmpValue){
				TagComponentsActivator.log.debug(cmp, "[WF TAG]", 
						15, propertyName + " taken from WComponent with id = "
						+ cmp.getComponentId() + " uid=" + cmp.getUniqueId());
			} else {
				TagComponentsActivator.log.debug(cmp, "[WF TAG]", 
						15, propertyName + " taken from WComponentTag with id = "
						+ id + " uid=" + cmp.getUniqueId());
			}
		}
	}
	
	/**
	 * id must be a decimal integer, because Integer.parseInt throws NumberFormatException for
	 * anything else. For example, "12" gives intId 12 and id "_12".
	 */
	public void setId(String id) {
		this.intId = Integer.parseInt(id);
		this.id = "_" + id;
	}
	
	public String getId(){
		return id;
	}
	
	public String getUid(){
		return uid;
	}

	public void setUid(String uid){
		this.uid = uid;
	}

	public void setCssclass(String cssclass) {
		this.cssclass = cssclass;
	}

	public String getCssclass(){
		return cssclass;
	}
	
	public String getVisible() {
		return String.valueOf(visible);
	}
	
	public String getVisibilityArea() {
		return String.valueOf(visibilityArea);
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyle(){
		return style;
	}

	public void setOnmousedown(String onmousedown) {
		this.onmousedown = onmousedown;
	}

	public String getOnmousedown(){
		return onmousedown;
	}

	public void setOnmouseup(String onmouseup) {
		this.onmouseup = onmouseup;
	}

	public String getOnmouseup(){
		return onmouseup;
	}

	public void setOnmouseover(String onmouseover) {
		this.onmouseover = onmouseover;
	}

	public String getOnmouseover(){
		return onmouseover;
	}
	
	public void setOnmousemove(String onmousemove) {
		this.onmousemove = onmousemove;
	}

	public String getOnmousemove(){
		return onmousemove;
	}
	
	public void setOnmouseout(String onmouseout) {
		this.onmouseout = onmouseout;
	}

	public String getOnmouseout(){
		return onmouseout;
	}
		
	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}

	public String getOnfocus(){
		return onfocus;
	}
	
	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}

	public String getOnblur(){
		return onblur;
	}
	
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public String getOnclick(){
		return onclick;
	}
	
	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}

	public String getOndblclick(){
		return ondblclick;
	}
	
	/**
	 * The attribute is evaluated as an expression against pageContext. A failure is logged at
	 * debug level 15, and the previous value is kept.
	 */
	public void setEnabled(String enabled) {
		try {
			this.enabled = ((Boolean) ExpressionUtil.evalNotNull(getId(), "enabled", enabled,
					Boolean.class, this, pageContext))
					.booleanValue();
		} catch (Exception e) {
			if(TagComponentsActivator.log.isDebugOn(15)){
				TagComponentsActivator.log.error(wcomp, "[WF TAG]", 
						15, e.getMessage(), e);
			}
		}
	}
	
	public String getEnabled(){
		return String.valueOf(enabled);
	}
	
	/**
	 * Same expression evaluation and failure handling as setEnabled.
	 */
	public void setAccesskey(String accesskey){
		try {
			this.accesskey = (String) ExpressionUtil.evalNotNull(getId(), "accesskey", accesskey,
					String.class, this, pageContext);
		} catch (Exception e) {
			if(TagComponentsActivator.log.isDebugOn(15)){
				TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e.getMessage(), e);
			}
		}
	}
	
	public String getAccesskey(){
		return accesskey;
	}

	/**
	 * Same expression evaluation and failure handling as setEnabled.
	 */
	public void setTabindex(String tabindex){
		try {
			this.tabindex = (String) ExpressionUtil.evalNotNull(getId(), "tabindex", tabindex,
					String.class, this, pageContext);
		} catch (Exception e) {
			if(TagComponentsActivator.log.isDebugOn(15)){
				TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e.getMessage(), e);
			}
		}
	}
	
	public String getTabindex(){
		return tabindex;
	}
	
	/**
	 * Splits on commas with StringTokenizer, which drops empty tokens, e.g. "a,,b" gives two
	 * arguments. Unlike the other setters, the text is not evaluated as an expression.
	 */
	public void setArgs(String args){
		this.args = args;
		if(args != null){
			StringTokenizer st = new StringTokenizer(args, ",");
			Vector v = new Vector();
			while(st.hasMoreElements()){
				String element = (String) st.nextElement();
				v.addElement(element);
			}
			argsObjs = new Object[v.size()];
			v.copyInto(argsObjs);
		}
	}

	public String getArgs(){
		return args;
	}

	/**
	 * Evaluates the value as an expression, then splits it on commas into resTypes. Failures are
	 * logged at debug level 15.
	 */
	public void setRestype(String restype) {
		try {
			this.restype = (String) ExpressionUtil.evalNotNull(getId(), "restype", restype,
					String.class, this, pageContext);
			if(this.restype != null){
				StringTokenizer st = new StringTokenizer(this.restype, ",");
				Vector v = new Vector();
				while(st.hasMoreElements()){
					String element = (String) st.nextElement();
					v.addElement(element);
				}
				resTypes = new String[v.size()];
				v.copyInto(resTypes);
			} 
		} catch (Exception e) {
			if(TagComponentsActivator.log.isDebugOn(15)){
				TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e.getMessage(), e);
			}
		}
	}

	/**
	 * Returns only the first resource type, or null when there are none.
	 */
	public String getRestype(){
		return resTypes == null || resTypes.length <= 0 ? null : resTypes[0];
	}
	
	public String getTitle() {
		return this.title;
	}

	/**
	 * Same expression evaluation and failure handling as setEnabled. evalToolTip may later replace
	 * the value with a localized and encoded title.
	 */
	public void setTitle(String title) {
		try {
			this.title = (String) ExpressionUtil.evalNotNull(getId(), "title", title,
					String.class, this, pageContext);
		} catch (Exception e) {
			if(TagComponentsActivator.log.isDebugOn(15)){
				TagComponentsActivator.log.error(wcomp, "[WF TAG]", 15, e.getMessage(), e);
			}
		}
	}

	/**
	 * Scratch vector shared by all tag instances. Access is synchronized on it, and it is emptied
	 * after each copy so the next caller starts with no elements.
	 */
	private static final Vector tmpTypes = new Vector(3);
	/**
	 * Splits restype on whitespace, e.g. "a b" gives {a, b}. Returns null when restype is null or
	 * has no tokens.
	 */
	protected String[] getResourceTypes() {
		
		if(this.restype == null){
			return null;
		}
		StringTokenizer restypeTokenizer = new StringTokenizer(this.restype);
		String[] resTypes = null;
		synchronized (tmpTypes) {
			while (restypeTokenizer.hasMoreTokens()) {
				String next = restypeTokenizer.nextToken();
				tmpTypes.addElement(next);
			}
			int size = tmpTypes.size();
			if (size > 0) {
				resTypes = new String[size];
				tmpTypes.copyInto(resTypes);
				tmpTypes.removeAllElements();
			}
		}
		return resTypes;
	}
	
	/**
	 * A null key gives null. Without restype the key is returned unchanged. Otherwise
	 * WGUIUtilities resolves the key using resTypes, argsObjs and the locales.
	 */
	protected String localizeProperty(String key, Locale[] locales){
		if(key == null){
			return null;
		}
		if (this.restype == null) {
			return key;
		}		
		return WGUIUtilities.localizeProperty(resTypes, key, argsObjs, locales);
	}
	
	/**
	 * Each attribute is printed only when set, and values are printed as they stand; title has
	 * already been encoded by evalToolTip. enabled is printed only when false, as enabled="false".
	 */
	protected void printCommonAttributes(JspWriter out) throws IOException{
		if (uid != null) {
			out.print(" id=\""); //$NON-NLS-1$
			out.print(uid);
			out.print('\"');
		}
		if(cssclass != null) {
			out.print(" class=\""); //$NON-NLS-1$
			out.print(cssclass);
			out.print('\"');
		}
		if(accesskey != null) {
			out.print(" accesskey=\""); //$NON-NLS-1$
			out.print(accesskey);
			out.print('\"');
		}
		if(tabindex != null) {
			out.print(" tabindex=\""); //$NON-NLS-1$
			out.print(tabindex);
			out.print('\"');
		}
		if(title != null) {
			out.print(" title=\""); //$NON-NLS-1$
			out.print(title);
			out.print('\"');
		}
		if(!enabled) {
			out.print(" enabled=\""); //$NON-NLS-1$
			out.print(enabled);
			out.print('\"');
		}
		if(style != null) {
			out.print(" style=\""); //$NON-NLS-1$
			out.print(style);
			out.print('\"');
		}
	}	
	
	/**
	 * Mouse and focus handlers are printed here. The key, change and selection printers are empty
	 * hooks for subclasses.
	 */
	protected void printEvents(JspWriter out) throws IOException {
		printMouseEvents(out);
		printFocusEvents(out);
		printKeyEvents(out);
		printChangeEvents(out);
		printSelectionEvents(out);
	}

	protected void printMouseEvents(JspWriter out) throws IOException {
		// The filter bits choose which handlers also call the server: 0x10 over, 4 down, 8 up,
		// 0x40 move, 0x20 out, 2 double-click, 1 click.
		int mfilter = WComponentWrapper.getMouseListenersFilter(wcomp);
		printMouseEnteredEvent(out, mfilter);
		printMousePressedEvent(out, mfilter);
		printMouseReleasedEvent(out, mfilter);
		printMouseMovedEvent(out, mfilter);
		printMouseExitedEvent(out, mfilter);
		printMouseDoubleClickedEvent(out, mfilter);
		printActionMouseEvents(out, mfilter);
	}
	
	/**
	 * With the listener bit set, the tag handler, if any, is followed by ';' and then the server
	 * call, inside one attribute. For example, handler h() gives
	 * onmouseover="h();top.w.ssc('/wgui/main?cId=5&eId=506');". Without the bit, only the tag
	 * handler is printed; with neither, nothing is printed.
	 */
	protected void printMouseEnteredEvent(JspWriter out, int mfilter) throws IOException{
		if ((mfilter & 0x10) != 0) {
			if(onmouseover != null) {
				out.print(ON_MOUSEOVER);
				out.print(onmouseover);
				out.print(';');
			}else{
				out.print(ON_MOUSEOVER);
			}
			printEvent(out, 506);
			out.print('\"');
			
		} else if(onmouseover != null){
			out.print(ON_MOUSEOVER);
			out.print(onmouseover);
			out.print('\"');
		}
	}
	
	/**
	 * Same pattern as printMouseEnteredEvent, using filter bit 4 and event id 503.
	 */
	protected void printMousePressedEvent(JspWriter out, int mfilter) throws IOException{
		if ((mfilter & 4) != 0) {
			if(onmousedown != null) {
				out.print(ON_MOUSEDOWN);
				out.print(onmousedown);
				out.print(';');
			}else{
				out.print(ON_MOUSEDOWN);
			}
			printEvent(out, 503);
			out.print('\"');
			
		} else if(onmousedown != null){
			out.print(ON_MOUSEDOWN);
			out.print(onmousedown);
			out.print('\"');
		}
	}
	
	/**
	 * Same pattern as printMouseEnteredEvent, using filter bit 8 and event id 504.
	 */
	protected void printMouseReleasedEvent(JspWriter out, int mfilter) throws IOException{
		if ((mfilter & 8) != 0) {
			if(onmouseup != null) {
				out.print(ON_MOUSEUP);
				out.print(onmouseup);
				out.print(';');
			}else{
				out.print(ON_MOUSEUP);
			}
			printEvent(out, 504);
			out.print('\"');
			
		} else if(onmouseup != null){
			out.print(ON_MOUSEUP);
			out.print(onmouseup);
			out.print('\"');
		}
	}

	/**
	 * Same pattern as printMouseEnteredEvent, using filter bit 0x40 and event id 505.
	 */
	protected void printMouseMovedEvent(JspWriter out, int mfilter) throws IOException{
		if ((mfilter & 0x40) != 0) {
			if(onmousemove != null) {
				out.print(ON_MOUSEMOVE);
				out.print(onmousemove);
				out.print(';');
			}else{
				out.print(ON_MOUSEMOVE);
			}
			printEvent(out, 505);
			out.print('\"');
			
		} else if(onmousemove != null){
			out.print(ON_MOUSEMOVE);
			out.print(onmousemove);
			out.print('\"');
		}
	}
	
	/**
	 * Same pattern as printMouseEnteredEvent, using filter bit 0x20 and event id 507.
	 */
	protected void printMouseExitedEvent(JspWriter out, int mfilter) throws IOException{
		if ((mfilter & 0x20) != 0) {
			if(onmouseout != null) {
				out.print(ON_MOUSEOUT);
				out.print(onmouseout);
				out.print(';');
			}else{
				out.print(ON_MOUSEOUT);
			}
			printEvent(out, 507);
			out.print('\"');
			
		} else if(onmouseout != null){
			out.print(ON_MOUSEOUT);
			out.print(onmouseout);
			out.print('\"');
		}
	}
	
	/**
	 * Same pattern as printMouseEnteredEvent, using filter bit 2 and event id 502.
	 */
	protected void printMouseDoubleClickedEvent(JspWriter out, int mfilter) throws IOException{
		if ((mfilter & 2) != 0) {
			if(ondblclick != null) {
				out.print(ON_MOUSEDBLCLICK);
				out.print(ondblclick);
				out.print(';');
			}else{
				out.print(ON_MOUSEDBLCLICK);
			}
			printEvent(out, 502);
			out.print('\"');
			
		} else if(ondblclick != null){
			out.print(ON_MOUSEDBLCLICK);
			out.print(ondblclick);
			out.print('\"');
		}
	}
	
	/**
	 * Same pattern as printMouseEnteredEvent, using filter bit 1 and event id 501 for onclick.
	 */
	protected void printActionMouseEvents(JspWriter out, int mfilter) throws IOException{
		if ((mfilter & 1) != 0) {
			if(onclick != null){
				out.print(ON_MOUSECLICK);
				out.print(onclick);
				out.print(';');
			} else {
				out.print(ON_MOUSECLICK);
			}
			printEvent(out, 501);
			out.print('\"');
		}else if(onclick != null){
			out.print(ON_MOUSECLICK);
			out.print(onclick);
			out.print('\"');
		}
	}
	
	/**
	 * Focus filter bit 1 adds the server call to onfocus with event id 201, and bit 2 adds it to
	 * onblur with event id 202, following the same pattern as the mouse handlers.
	 */
	protected void printFocusEvents(JspWriter out) throws IOException{
		int ffilter = WComponentWrapper.getFocusListenersFilter(wcomp);
		if((ffilter & 1) != 0) {
			if(onfocus != null) {
				out.print(ON_FOCUS);
				out.print(onfocus);
				out.print(';');
			} else {
				out.print(ON_FOCUS);
			}
			printEvent(out, 201);
			out.print('\"');
		} else if(onfocus != null){
			out.print(ON_FOCUS);
			out.print(onfocus);
			out.print('\"');
		}
		if((ffilter & 2) != 0) {
			if(onblur != null) {
				out.print(ON_BLUR);
				out.print(onblur);
				out.print(';');
			} else {
				out.print(ON_BLUR);
			}
			printEvent(out, 202);
			out.print('\"');
		} else if(onblur != null){
			out.print(ON_BLUR);
			out.print(onblur);
			out.print('\"');
		}
	}
	
	/**
	 * Empty hooks called by printEvents. Subclasses override them to print their own handlers.
	 */
	protected void printKeyEvents(JspWriter out) throws IOException {}
	protected void printSelectionEvents(JspWriter out) throws IOException {}
	protected void printChangeEvents(JspWriter out) throws IOException {}
	
	/**
	 * Writes the quoted server call, with instanceId URL-encoded as UTF-8. For example, component
	 * 5, instance 7 and event 501 give top.w.ssc('/wgui/main?cId=5&iId=7&eId=501');. It also sets
	 * needsScript so that printScript emits the client object.
	 */
	protected void printEvent(JspWriter out, int eventId) throws IOException{
		out.print(SUBMIT_SYN_COMMAND_CALL);
		out.print("'" + SUBMIT_SYN_COMMAND_URI + wcomp.getComponentId() +
					((instanceId == null) ? "" : "&iId=" + URLEncoder.encode(instanceId, "UTF-8"))
							+ "&eId=" + eventId + "');" );
		needsScript = true;
	}

	/**
	 * Looks the component up by intId and instance, then falls back to the lookup with a null
	 * instance. Throws JspException when no registry is available, and assigns wcomp as a side
	 * effect.
	 */
	protected WComponent getComponent(String instanceId) throws JspException{
		if(intId == -1){
			return null;
		}
		if(registry == null) {
			registry = TagComponentsActivator.getComponentsRegistry();
		}
		if(registry == null) {
			throw new JspException("Web Components Registry service missing!");
		}
		wcomp = registry.find(intId, instanceId, true);
		if(wcomp == null){
			wcomp = registry.find(intId, null, true);
		}
		return wcomp;
	}

	/**
	 * Resets the tag's fields to their declared defaults so the instance can be reused for another
	 * tag. The component is only detached here, not released.
	 */
	public void release() {
		super.release();
		visibilityArea = true;
		visible = true;
		enabled = true;
		accesskey = null;
		title = null;
		uid = null;
		id = null;
		cssclass = null;
		intId = -1;
		registry = null;
		dispatcher = null;
		onmousedown = null;
		onmouseup = null;
		onmouseover = null;
		onmousemove = null;
		onmouseout = null;
		onfocus = null;
		onblur = null;
		onclick = null;
		ondblclick = null;
		hasEnclosingScript = false;
		initJSScript = "";
		style = null;
		containerId = null;
		wcomp = null;
		instanceId = null;
		session = null;
		sessionId = null;
		locales = null;
		needsScript = false;
		args = null;
		argsObjs = null;
		restype = null;
		resTypes = null;
		tabindex = null;
	}
	
	/**
	 * Encodes the symbols for HTML attribute text. A null input becomes an empty string.
	 */
	public static String encodeSpecialSymbols(String text){
		return encodeSymbols(text, symRender, esymRender);
	}
	
	public static String encodeSpecialSymbolsChannel(String text){
		return encodeSymbols(text, symChannel, esymChannel);
	}
	
	/**
	 * Replaces each symbol in turn across the whole text. After each replacement the search
	 * restarts just past the inserted entity, so its own characters are not matched again. The
	 * entities contain none of the later symbols, so later passes leave them intact.
	 */
	private static String encodeSymbols(String text, String[] sym, String[] esym){
		String encText = text;
		if(text != null){
			for (int i = 0; i < sym.length; i++) {
				int sind = 0;
				int eind = 0;
				int bind = 0;
				String tmp = "";
				while ((eind = encText.indexOf(sym[i], sind)) != -1) {
					tmp = encText.substring(0, eind);
					tmp += esym[i];
					bind = eind + sym[i].length();
					sind = eind + esym[i].length();
					tmp += encText.substring(bind);
					encText = tmp;
				}
			}
		} else {
			encText = "";
		}
		return encText;
	}

	/**
	 * Returns "" with no output when no script is needed: either there is no component and no
	 * server handler was printed, or the component lacks channel support and no server handler was
	 * printed.
	 */
	public String printScript(String jsComponentName, JspWriter out) throws IOException{
		if(this.wcomp == null && !needsScript || (this.wcomp != null && !this.wcomp.hasChannelSupport() && !needsScript)){
			return "";
		}
		// Writes a script element that constructs the client object, e.g. new top.w.X("_12", "12",
		// document);. Inside an enclosing script, the constructor text is instead returned with
		// the container's document.
		if(!hasEnclosingScript){
			out.print("<script>");
			out.print("new top.w.");
			out.print(jsComponentName);
			out.print("(\"");
			out.print(uid);
			out.print("\", \"");
			out.print(intId);
			out.print("\", document);");
			// A focused resource also gets a setFocus call on the client object fetched by its
			// uid.
			if((this.wcomp instanceof WResource) && ((WResource) wcomp).isFocused()){
				out.print(GET_MVCOBJECT);
				out.print(uid);
				out.print("').setFocus();");
			}
			out.print("</script>");
			return "";
		} else {
			return "new top.w." + jsComponentName + "(\"" + uid + "\", \"" + intId + "\", "
					+ GET_MVCOBJECT + containerId + "').getDocumentRef());";
		}
	}
	
	/**
	 * Appends one client statement to channel for each selected property. A bit set in skipMask
	 * suppresses the same bit of mask, e.g. mask 0x13 with skipMask 0x10 keeps only bits 1 and 2.
	 */
	public static void writeToChannel(WComponent cmp, String sessionId, Locale[] locales, long mask, StringBuffer channel, long skipMask){
		if(TagComponentsActivator.log != null && TagComponentsActivator.log.isDebugOn(15)) {
			TagComponentsActivator.log.debug(cmp, "[WF TAG]",
					15,
					"Write to channel from component with id = " + cmp.getComponentId()
					+ " uid=" + cmp.getUniqueId());
		}
		mask = ~skipMask & mask;
		int mfilter = WComponentWrapper.getMouseListenersFilter(cmp);
		int ffilter = WComponentWrapper.getFocusListenersFilter(cmp);
		StringBuffer script = new StringBuffer("");
		int componentId = cmp.getComponentId();
		// The client object is addressed by getId: the unique id, or "_" followed by the component
		// id.
		String uid = getId(cmp);
		String instanceId = cmp.getInstanceId();
		// Bit 2 selects the enabled flag, read for the session first.
		if((mask & 2L) != 0){
			boolean _enabled = cmp.checkEnabled(sessionId) ? cmp.isEnabled(sessionId) : cmp.isEnabled();
			channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setEnabled(").append(_enabled).append(");\n");
		}
		// Bit 1 selects visibility. A visible component is shown and displayed. A hidden one with
		// an area is only hidden, and a hidden one without an area is removed from display.
		if((mask & 1L) != 0) {
			boolean _visibilityArea = cmp.checkVisibilityArea(sessionId) ? cmp.hasVisibilityArea(sessionId) : cmp.hasVisibilityArea();
			boolean _visible = cmp.checkVisibility(sessionId) ? cmp.isVisible(sessionId) : cmp.isVisible();
			if(_visible) {
				channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setVisible(true);\n");
				channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setDisplay(true);\n");
			} else if(_visibilityArea) {
				channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setVisible(false);\n");
			} else {
				channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setDisplay(false);\n");
			}
		}
		// Bit 8 selects the CSS class. A missing class is sent as an empty string.
		if((mask & 8L) != 0) {
			String _cssclass = cmp.getCssClass(sessionId);
			if(_cssclass == null){
				_cssclass = cmp.getCssClass();
			}
			channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setOneCssClass(\"").append((_cssclass != null) ? _cssclass : "").append("\");\n");
		}
		// Bit 4 sends each cached style name. Values come from the session when session names
		// exist and from the component otherwise, and a missing value is sent as empty.
		if((mask & 4L) != 0) {
			boolean sessionValue = true;
			Enumeration _styleProps = cmp.getCashedStyleNames(sessionId);
			if(_styleProps == null){
				_styleProps = cmp.getCashedStyleNames();
				sessionValue = false;
			}
			String _styleName;
			String _styleValue;
			while(_styleProps != null && _styleProps.hasMoreElements()){
				_styleName = (String) _styleProps.nextElement();
				if(sessionValue){
					_styleValue = cmp.getStyle(_styleName, sessionId);
				} else {
					_styleValue = cmp.getStyle(_styleName);
				}
				channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setStyleProperty('").append(_styleName).append("', '").
					append((_styleValue != null) ? _styleValue : "").append("');\n");
			}
		}
		
		// Handler bits are 0x400 up, 0x40 down, 0x80 move, 0x200 over, 0x100 out, 0x10 click and
		// 0x20 double-click. Each rebuilds script as the server call with the component id, event
		// id and optional instance id, followed by the component handler and ';', e.g.
		// top.w.ssc1(5,504,7);h();.
		if((mask & 0x400L) != 0) {
			script.setLength(0);
			if ((mfilter & 8) != 0) {
				script.append(SUBMIT_SYN_COMMAND).append(componentId).append(',').append(504).
				append((instanceId == null) ? "" : "," + instanceId).append(");");
			}
			String _onmouseup = cmp.getOnmouseup(sessionId);
			if(_onmouseup == null){
				_onmouseup = cmp.getOnmouseup();
			}
			if(_onmouseup != null) {
				script.append(_onmouseup).append(';');
			}
			channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setOnMouseUp(\"").append(script.toString()).append(NL);
		}
		if((mask & 0x40L) != 0) {
			script.setLength(0);
			if ((mfilter & 4) != 0) {
				script.append(SUBMIT_SYN_COMMAND).append(componentId).append(',').append(503).
				append((instanceId == null) ? "" : "," + instanceId).append(");");
			}
			String _onmousedown = cmp.getOnmousedown(sessionId);
			if(_onmousedown == null){
				_onmousedown = cmp.getOnmousedown();
			}
			if(_onmousedown != null) {
				script.append(_onmousedown).append(';');
			}
			channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setOnMouseDown(\"").append(script.toString()).append(NL);
		}
		if((mask & 0x80L) != 0) {
			script.setLength(0);
			if ((mfilter & 0x40) != 0) {
				script.append(SUBMIT_SYN_COMMAND).append(componentId).append(',').append(505).
				append((instanceId == null) ? "" : "," + instanceId).append(");");
			}
			String _onmousemove = cmp.getOnmousemove(sessionId);
			if(_onmousemove == null){
				_onmousemove = cmp.getOnmousemove();
			}
			if(_onmousemove != null) {
				script.append(_onmousemove).append(';');
			}
			channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setOnMouseMove(\"").append(script.toString()).append(NL);
		}
		if((mask & 0x200L) != 0) {
			script.setLength(0);
			if ((mfilter & 0x10) != 0) {
				script.append(SUBMIT_SYN_COMMAND).append(componentId).append(',').append(506).
				append((instanceId == null) ? "" : "," + instanceId).append(");");
			}
			String _onmouseover = cmp.getOnmouseover(sessionId);
			if(_onmouseover == null){
				_onmouseover = cmp.getOnmouseover();
			}
			if(_onmouseover != null) {
				script.append(_onmouseover).append(';');
			}
			channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setOnMouseOver(\"").append(script.toString()).append(NL);
		}
		if((mask & 0x100L) != 0) {
			script.setLength(0);
			if ((mfilter & 0x20) != 0) {
				script.append(SUBMIT_SYN_COMMAND).append(componentId).append(',').append(507).
				append((instanceId == null) ? "" : "," + instanceId).append(");");
			}
			String _onmouseout = cmp.getOnmouseout(sessionId);
			if(_onmouseout == null){
				_onmouseout = cmp.getOnmouseout();
			}
			if(_onmouseout != null) {
				script.append(_onmouseout).append(';');
			}
			channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setOnMouseOut(\"").append(script.toString()).append(NL);
		}
		if((mask & 0x10L) != 0) {
			script.setLength(0);
			if ((mfilter & 1) != 0) {
				script.append(SUBMIT_SYN_COMMAND).append(componentId).append(',').append(501).
				append((instanceId == null) ? "" : "," + instanceId).append(");");
			}
			String _onclick = cmp.getOnmouseclick(sessionId);
			if(_onclick == null){
				_onclick = cmp.getOnmouseclick();
			}
			if(_onclick != null) {
				script.append(_onclick);
			} 
			// The click handler gets no trailing ';'. When the component has action listeners, a
			// call with event id 101 is placed in front of the rest.
			boolean hasActionListener = WComponentWrapper.hasActionListeners(cmp);
			if (hasActionListener) {
				StringBuffer sb = new StringBuffer(SUBMIT_SYN_COMMAND);
				sb.append(componentId).append(',').append(101).
					append((instanceId == null) ? "" : "," + instanceId).append(");");
				sb.append(script.toString());
				script = sb;
			} 
			channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setOnClick(\"").append(script.toString()).append(NL);
		}
		if((mask & 0x20L) != 0) {
			script.setLength(0);
			if ((mfilter & 2) != 0) {
				script.append(SUBMIT_SYN_COMMAND).append(componentId).append(',').append(502).
				append((instanceId == null) ? "" : "," + instanceId).append(");");
			}
			String _ondblclick = cmp.getOnmousedblclick(sessionId);
			if(_ondblclick == null){
				_ondblclick = cmp.getOnmousedblclick();
			}
			if(_ondblclick != null) {
				script.append(_ondblclick).append(';');
			}
			channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setOnDoubleClick(\"").append(script.toString()).append(NL);
		}
		// Resource-only properties: tooltip 0x800, access key 0x1000, focus handler 0x2000, blur
		// handler 0x4000 and focus request 0x8000.
		if(cmp instanceof WResource){
			if((mask & 0x800L) != 0) {
				String _tooltip = ((WResource) cmp).getTooltip(sessionId, locales);
				if(_tooltip == null){
					_tooltip = ((WResource) cmp).getTooltip(locales);
				}
				// The tooltip is escaped for the single-quoted argument, and a null tooltip
				// becomes an empty string.
				_tooltip = encodeSpecialSymbolsChannel(_tooltip);
				channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setTitle('").
					append((_tooltip != null) ? _tooltip : "").append("');\n");
			}
			if((mask & 0x1000L) != 0) {
				// Read without locales, session value first, then the component-wide value.
				String _accessKey = ((WResource) cmp).getAcceleratorKey(sessionId);
				if(_accessKey == null){
					_accessKey = ((WResource) cmp).getAcceleratorKey();
				}				
				channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setAccesskey('").
					append((_accessKey != null) ? _accessKey : "").append("');\n");
			}
			if((mask & 0x2000L) != 0) {
				script.setLength(0);
				if ((ffilter & 1) != 0) {
					script.append(SUBMIT_SYN_COMMAND).append(componentId).append(',').append(201).
					append((instanceId == null) ? "" : "," + instanceId).append(");");
				}
				String _onfocus = ((WResource) cmp).getOnfocus(sessionId);
				if(_onfocus == null){
					_onfocus = ((WResource) cmp).getOnfocus();
				}
				if(_onfocus != null) {
					// The focus handler is appended without a trailing ';'; the blur handler below
					// gets one.
					script.append(_onfocus);
				} 
				channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setOnFocus(\"").append(script.toString()).append(NL);
			}
			if((mask & 0x4000L) != 0) {
				script.setLength(0);
				if ((ffilter & 2) != 0) {
					script.append(SUBMIT_SYN_COMMAND).append(componentId).append(',').append(202).
					append((instanceId == null) ? "" : "," + instanceId).append(");");
				}
				String _onblur = ((WResource) cmp).getOnblur(sessionId);
				if(_onblur == null){
					_onblur = ((WResource) cmp).getOnblur();
				}
				if(_onblur != null) {
					script.append(_onblur).append(';');
				}
				channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setOnBlur(\"").append(script.toString()).append(NL);
			}
			// setFocus is written only when the resource is focused. Otherwise nothing is written
			// for this bit.
			if((mask & 0x8000L) != 0) {
				boolean f = ((WResource) cmp).checkFocused(sessionId) ? 
						((WResource) cmp).isFocused(sessionId) : ((WResource) cmp).isFocused();
				if(f) {
					channel.append(GET_MVCOBJECT_CHANNEL).append('\'').append(uid).append("').setFocus();\n");
				}
			}
		}
	}

	/**
	 * Returns the HTML id of the component.
	 * @param cmp the component
	 * @return the unique id of the component, or "_" followed by its component id
	 */
	public static String getId(WComponent cmp){
		// A null component gives null, e.g. no unique id and component id 12 give "_12".
		if(cmp == null){
			return null;
		}
		String uId = cmp.getUniqueId();
		return (uId != null) ? uId : "_" + cmp.getComponentId();
	}
}
