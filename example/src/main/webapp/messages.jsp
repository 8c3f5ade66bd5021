<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://th.co.melneren/standard/messages" prefix="std" %>
<html>
<head><script>function isConfirm(msg, button) { alert(msg); } function closeAllWindow() {} function disableMainKeys() {}</script></head>
<std:popupErrors name="org.apache.struts.action.ERROR">
<std:messages/>
</std:popupErrors>
</html>
