<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://garvalio.com/framework/attachment" prefix="g" %>
<!DOCTYPE html>
<html>
<head><title>Attachments</title></head>
<body>
<g:file table="demo" field="files"/>
</body>
</html>
