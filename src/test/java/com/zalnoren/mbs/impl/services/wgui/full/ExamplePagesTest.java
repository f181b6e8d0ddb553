/*
 * Starts one Launcher host on a free port for the whole class and fetches the example JSP pages
 * over HTTP. Each test checks the rendered HTML and init scripts by substring. The tests also
 * reach into the running framework through service. This lets them read component state the
 * registry keeps after rendering and what a type 2 ChannelWriter sends for a component found
 * there. Fetches go through HostServletsTest's helpers, which fail unless the answer is 200.
 */
package com.zalnoren.mbs.impl.services.wgui.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.welnetra.services.wgui.ContainerModel;
import org.welnetra.services.wgui.WComponentsRegistry;
import org.welnetra.services.wgui.WContainer;
import org.welnetra.services.wgui.WTextField;
import org.welnetra.services.wgui.channel.ChannelWriter;

import launcher.Launcher;

/**
 * The example pages, as the launcher's host renders them through Jasper over HTTP.
 */
public class ExamplePagesTest {

	private static int port;
	private static Launcher launcher;

	@BeforeClass
	public static void startHost() throws Exception {
		port = HostServletsTest.freePort();
		launcher = Launcher.start(port);
	}

	@AfterClass
	public static void stopHost() throws Exception {
		launcher.stop();
	}

	private static String page(String path) throws Exception {
		// No cookie is sent, so this fetch cannot join a session from an earlier fetch.
		return HostServletsTest.body(HostServletsTest.get(port, path, null));
	}

	private static void assertContains(String page, String... parts) {
		// Every part is checked, and the first missing one fails with the whole page in the
		// message, so the failure shows what was actually rendered.
		for (String part : parts) {
			assertTrue(part + " not in\n" + page, page.contains(part));
		}
	}

	private static Object service(Class<?> type) {
		BundleContext bc = launcher.getFramework().getBundleContext();
		// The service is assumed to be registered. The first reference for the type's name is
		// used, and the service is never released by these tests.
		return bc.getService(bc.getServiceReference(type.getName()));
	}

	@Test
	public void fullPageRendersEveryFullTag() throws Exception {
		String page = page("/example/full.jsp");
		assertContains(page,
				"onload=\"window.status='ready'; top.w.su('/example/full.jsp','null',self);\" onunload=\"top.w.unsu('/example/full.jsp','null',self);\">",
				"<form id=\"_1\" class=\"WForm\" name=\"order\" method=\"post\" action=\"/wgui/main?cId=1&eId=104\"",
				"new top.w.FormComponent(\"_1\", \"1\", document);",
				// the tag's declarations, the last without ';', then the component's own, each once
				"<label id=\"_2\" class=\"title\" style=\"font-weight:bold;font-style:italic;color:navy;\"><span id=\"txt_2\" >Your order</span></label><script>top.w.iLabel(\"_2\", \"2\", \"4\", document);",
				"title=\"A cup\"><span id=\"txt_3\" style=\"padding-right:0px;\">Coffee</span><img src=\"/wf/img/cup.png\" id=\"img_3\" width=\"16\">",
				// the component's autocomplete wins over the tag's
				"<input type=\"text\" id=\"_6\" class=\"WTextField\" title=\"Your name\" name=\"_6\" value=\"Ann\" autocomplete=\"off\" pattern=\"[A-Za-z]*\" maxLength=\"20\" onchange=\"top.w.ssc('/wgui/main?cId=6&eId=300&inputValue='+encodeURIComponent(this.value));\"><script>new top.w.TextComponent(\"_6\", \"6\", document);",
				"<textarea id=\"_7\" class=\"WTextArea\" name=\"_7\" wrap=\"soft\" rows=\"3\" cols=\"30\">a&lt;b</textarea><script>new top.w.TextAreaComponent(\"_7\", \"7\", document);",
				"<input type=\"checkbox\" id=\"_8\" class=\"WCheckBox\" name=\"_8\" checked=\"true\" onchange=\"top.w.ssc('/wgui/main?cId=8&eId=300&inputValue='+this.checked);\"><span id=\"txt_8\">Sugar</span><script>new top.w.SwitchButtonComponent(\"_8\", \"8\", document);",
				"<input type=\"radio\" id=\"_9\" class=\"WRadio\" name=\"size\" checked=\"true\"><span id=\"txt_9\">Small</span>",
				"<select  id=\"_11\" class=\"WComboBox\" name=\"_11\" size=\"1\"><option  id=\"_12\" class=\"WOption\" name=\"_12\" selected>Espresso</option><script>new top.w.OptionComponent(\"_12\", \"12\", document);",
				"<optgroup  id=\"_13\" class=\"WOptionGroup\" name=\"_13\" label=\"With milk\"><option  id=\"_14\"",
				"</select><script>new top.w.SelectComponent(\"_11\", \"11\", document);",
				// no size attribute when neither the tag nor the component has one
				"<select  id=\"_15\" class=\"WList\" name=\"_15\" multiple><option  id=\"_16\"",
				"<optgroup  id=\"_19\" class=\"WOptionGroup\" name=\"_19\" label=\"Cups\"><option  id=\"_20\" class=\"WOption\" name=\"_20\">One</option>",
				"<button id=\"_4\" class=\"WButton\" accesskey=\"s\" name=\"_4\" type=\"submit\" onmouseover=\"this.focus()\" onclick=\"top.w.ssc('/wgui/main?cId=4&eId=101');top.w.ssc('/wgui/main?cId=4&eId=501');\"><span id=\"txt_4\" >Send</span></button><script>top.w.iButton(\"_4\", \"4\", \"4\", document);",
				"<a id=\"_5\" class=\"WLink\" href=\"/example/lw.jsp\" onclick=\"top.w.cmdFrame.location='/wgui/main?cId=5&eId=101';\"><span id=\"txt_5\" >Next page</span></a><script>top.w.iLink(\"_5\", \"5\", \"4\", document);");
		// After the page is rendered, the registry answers the text field with id 6 and still
		// holds the pattern the page gave it. find gets null and true as its other arguments, as
		// everywhere in these tests.
		WComponentsRegistry registry = (WComponentsRegistry) service(WComponentsRegistry.class);
		assertEquals("[A-Za-z]*", ((WTextField) registry.find(6, null, true)).getPattern());
	}

	@Test
	public void aTagWithoutComponentRendersFromItsOwnAttributes() throws Exception {
		// No component with id 99 is registered, so the class, title and text shown here can only
		// come from the tag's own attributes.
		assertContains(page("/example/full.jsp"),
				"<button id=\"_99\" class=\"plain\" title=\"Renders from its tag\"",
				"name=\"_99\" type=\"button\">No component</button>");
	}

	@Test
	public void lwPageRendersEveryLWTag() throws Exception {
		String page = page("/example/lw.jsp");
		assertContains(page,
				"<a id=\"_31\" class=\"LWButton\" name=\"save\" form=\"settings\" href=\"javascript: void(0)\" target=\"command\" onclick=\"top.w.ssc('/wgui/main?cId=31&eId=101');\"><span id=\"txt_31\" >Save</span></a><script>top.w.iLWButton(\"_31\", \"31\", \"4\", document);",
				"<a id=\"_33\" class=\"LWRadio\" name=\"theme\" form=\"settings\" href=\"javascript: void(0)\" target=\"command\" selected=\"true\">",
				// the group whose first radio is selected names that radio
				"<input type=\"hidden\" name=\"save\" value=\"false\" id=\"input_31\"><input type=\"hidden\" name=\"sound\" value=\"true\" id=\"input_32\"><input type=\"hidden\" name=\"theme\" value=\"_33\" id=\"inputtheme\"></form>",
				"<script>new top.w.LWFormComponent(\"_30\", \"30\", document);top.w.g1('_30').setSpecialInputs('_32;_33;_34;', 'inputtheme;');</script>",
				"<div id=\"_40_Cell_0_0\" class=\"LWContainerRow\" style=\"height:30px; position:relative; overflow:hidden;\"><a id=\"_41\"",
				"<div id=\"_40_Cell_1_0\" class=\"LWContainerRow\" style=\"height:auto; position:relative; overflow:hidden;\"><select  id=\"_43\"",
				"<div id=\"_40_Cell_0_1\" class=\"LWContainerRow\" style=\"height:30px; position:relative; overflow:hidden;\"><label id=\"_42\"",
				"<div id=\"_40_Cell_1_1\" class=\"LWContainerRow\" style=\"height:auto; position:relative; overflow:hidden;\"><a id=\"_46\" class=\"LWCheckBox\"",
				"<script>new top.w.LWContainerComponent(\"_40\", \"40\",false, document);</script>",
				"<div  id=\"_50\" class=\"WDialog\" opencmp=\"_31\" closecmp=\"_51\" modal=\"true\"><a id=\"_51\"",
				"top.w.g1('_50').initDialog(300,'px',50,'%',true,true,-1,-1,'null');",
				"<ul id=\"_60\"><li><a id=\"_61\"",
				"<script>top.w.iLWButton(\"_63\", \"63\", \"4\", document);</script><ul id=\"_62\"><li><a id=\"_64\"");
		// The container's content sent again: the combo box's options keep their init scripts.
		WComponentsRegistry registry = (WComponentsRegistry) service(WComponentsRegistry.class);
		// Container 40 is fetched from the registry. Its overflow is set to the value it already
		// has, which leaves the layout unchanged and serves as the change that has the writer send
		// the container's content again.
		ContainerModel model = ((WContainer) registry.find(40, null, true)).getModel();
		model.setOverflow(model.getOverflow());
		BundleContext bc = launcher.getFramework().getBundleContext();
		// The type 2 writer is the one that handles the LW page's container.
		ChannelWriter writer = (ChannelWriter) bc.getService(bc.getServiceReferences(ChannelWriter.class.getName(), "(wgui_browser_type=2)")[0]);
		StringBuffer channel = new StringBuffer();
		writer.writeToChannel(registry.find(40, null, true), "example", new Locale[] {Locale.ENGLISH}, channel);
		// Options sent through the channel must address the container's document through
		// getDocumentRef rather than the page's document, because their markup is placed inside
		// the container.
		assertContains(channel.toString(), "new top.w.OptionComponent(\"_44\", \"44\", top.w.g1('_40').getDocumentRef());");
	}
}
