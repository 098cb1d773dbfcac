<%@ include file="nojsp4js.jsp" %>
