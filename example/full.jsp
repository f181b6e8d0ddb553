<%@ page isELIgnored="true" contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://welnetra.org/wgui/full" prefix="wf" %>
<html>
<head><title>Full tags</title></head>
<wf:body onload="window.status='ready'">
<wf:form id="1" method="post">
<p><wf:label id="2" style="font-weight:bold;font-style:italic"/> <wf:label id="3" title="A cup"/></p>
<p><wf:textfield id="6" pattern="[A-Za-z]*" autocomplete="on" title="Your name"/></p>
<p><wf:textarea id="7" wrap="2"/></p>
<p><wf:checkbox id="8"/> <wf:radio id="9"/> <wf:radio id="10"/></p>
<p><wf:combobox id="11"/> <wf:list id="15"/></p>
<p><wf:combobox id="18"><wf:optiongroup id="19"><wf:option id="20"/></wf:optiongroup></wf:combobox></p>
<p><wf:button id="4" accesskey="s"/> <wf:link id="5" href="/example/lw.jsp" cmdtarget="cmdFrame"/></p>
<p><wf:button id="99" text="No component" cssclass="plain" title="Renders from its tag"/></p>
</wf:form>
</wf:body>
</html>
