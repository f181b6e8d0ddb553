<%@ page isELIgnored="true" contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://welnetra.org/wgui/full" prefix="wf" %>
<%@ taglib uri="http://welnetra.org/wgui/full/lw" prefix="lw" %>
<html>
<head><title>Lightweight tags</title></head>
<wf:body>
<lw:form id="30">
<p><lw:button id="31"/> <lw:checkbox id="32"/> <lw:radio id="33"/> <lw:radio id="34"/></p>
</lw:form>
<lw:container id="40"/>
<lw:dialog id="50" opencmp="_31" closecmp="_51"><lw:button id="51"/></lw:dialog>
<lw:tree id="60"/>
</wf:body>
</html>
