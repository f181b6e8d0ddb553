/*
 * Renders a registered WTree as nested HTML lists from a JSP tag. doStartTag resolves the tree
 * once from the registry using the numeric id attribute. renderWTree and renderChild then recurse:
 * each expanded tree that has nodes becomes a list element, and each node becomes an li holding
 * its component followed by any subtree. Expansion, selection and CSS class are looked up per HTTP
 * session id, which is stored in sessionId before rendering starts. Node components are drawn by a
 * fresh LWButtonTag on the same page context.
 */
package org.welnetra.services.wgui.full.lw;

import com.zalnoren.mbs.impl.services.wgui.full.lw.HTMLFullLWActivator;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentsRegistry;
import org.welnetra.services.wgui.WTree;
import org.welnetra.services.wgui.WTreeNode;
import org.welnetra.services.wgui.lw.LWButton;

public class LWTreeTag extends TagSupport {

    protected String id;
    /**
     * Kept between doStartTag calls on a reused tag instance; release clears it so the next use
     * looks the tree up again.
     */
    protected WTree wcomp;
    protected String sessionId;

    public int doStartTag() throws JspException {
        super.doStartTag();
        JspWriter out = pageContext.getOut();
        HttpSession session = pageContext.getSession();
        sessionId = session.getId();
        if (wcomp==null)    wcomp = getTree(null);
        try {
            // Render failures, including unsupported node components, are printed and swallowed,
            // so the page continues and any output already written stays.
            renderWTree(wcomp, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SKIP_BODY;
    }

    private void renderWTree(WTree tree, JspWriter out) throws Exception {
        Vector children = tree.getWTreeNodes();
        // A tree with no nodes, or one collapsed for this session, writes nothing, not even an
        // empty list element.
        if (children.size()>0) {
            boolean isExpanded = tree.isExpanded(sessionId);
            if (isExpanded) {
                String listTag = getListTagByType(tree.getType());
                out.print("<"+listTag);
                String uid = evalUid(tree);
                printId(uid, out);
                String cssClass = evalCssClass(tree);
                if (cssClass!=null) out.print(" class='"+cssClass+"'");
                out.print(">");
                for (int i=0; i<children.size(); i++) {
                    WTreeNode child = (WTreeNode) children.elementAt(i);
                    renderChild(child, out);
                }
                out.println("</"+listTag+">");
            }
        }
    }

    private void renderChild(WTreeNode node, JspWriter out) throws Exception {
        out.print("<li>");
        WComponent cmp = node.getWComponent();
        renderComponent(cmp);
        WTree subTree = node.getWTree();
        if (subTree!=null) {
            renderWTree(subTree, out);
        }
        out.println("</li>");
    }


    private void renderComponent(WComponent cmp) throws JspException {
        if (cmp!=null) {
            //find the tag corresponding to the wcomp class
            if (cmp instanceof LWButton) {
                LWButtonTag compTag = new LWButtonTag();
                // The button tag is handed the component directly, with the component id as its
                // id.
                compTag.setId(String.valueOf(cmp.getComponentId()));
                compTag.wcomp = cmp;
                compTag.setPageContext(pageContext);
                compTag.doStartTag();
                compTag.doEndTag();
            } else {
                System.out.println("Unsupported WComponent in WTreeNode: "+cmp.getClass().getName());
                throw new JspException("Unsupported WComponent in WTreeNode: "+cmp.getClass().getName());
            }
        }
    }

    public int doEndTag() throws JspException {
        super.doEndTag();
        return EVAL_PAGE;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns null when no id attribute is set. instanceId goes to the registry lookup unchanged,
     * and a non-numeric id fails in Integer.valueOf.
     */
    protected WTree getTree(String instanceId) throws JspException {
        if (id == null) return null;
        WComponentsRegistry registry = HTMLFullLWActivator.registry;
        if (registry == null) {
            throw new JspException("Web Components Registry service missing!");
        }
        return (WTree) registry.find(Integer.valueOf(id), instanceId, true);
    }

    protected String evalUid(WTree wcomp) {
        String c_uid = wcomp.getUniqueId();
        String uid = null;
        // Uses the tree's own unique id when it has one; otherwise an underscore plus the
        // component id, so component 7 renders id="_7".
        if (c_uid!=null)            uid = c_uid;
        else if (uid!=null)         wcomp.setUniqueId(uid);
        else                        uid = "_"+wcomp.getComponentId();

        return uid;
    }

    public void release() {
        super.release();
        wcomp = null;
    }

    private void printId(String uid, JspWriter out) throws IOException {
        if (uid!=null) {
            out.print(" id=\"");
            out.print(uid);
            out.print("\"");
        }
    }

    private String evalCssClass(WTree tree) {
        // A session-specific class wins over the tree default. When the tree is selected, the
        // selected class is appended, so "menu" and "open" give "menu open". With no base class, a
        // selected tree gets only the selected class, which may itself be null.
        String cssClass = tree.getCssClass(sessionId);
        if (cssClass==null)     cssClass = tree.getCssClass();
        boolean selected = tree.isSelected(sessionId);
        if (cssClass != null) {
            if (selected) {
                String selectedCssClass = tree.getSelectedCssClass();
                if (selectedCssClass!=null)
                    return cssClass+" "+selectedCssClass;
                else return cssClass;
            } else {
                return cssClass;
            }
        } else {
            return selected? (tree.getSelectedCssClass()) : null;
        }
    }


    /**
     * Type 1 maps to ul, 2 to ol and 3 to dl; any other value falls back to ul.
     */
    private String getListTagByType(int type) {
        switch (type) {
        case 1:
            return "ul";
        case 2:
            return "ol";
        case 3:
            return "dl";
        default:
            return "ul";
        }
    }
}
