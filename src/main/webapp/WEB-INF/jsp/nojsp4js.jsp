<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>jes</title></head>
<body>
${requestScope.before_content}
${requestScope.content}
<script>${requestScope.jsContent}</script>
</body>
</html>
