<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://th.co.melneren/standard/download" prefix="stddl" %>
<html>
<body>
<p>Sales</p>
<stddl:excelDownload functionid="STD3090" screenid="SCR3090" buttonid="BTN_DL" moduleid="STD309"
  reportname="Sales report" sqlstatement="SELECT ITEM_CD, QTY FROM T_SALES ORDER BY ITEM_CD"
  criteria="Shop: A" startrow="1" startcolumn="1" maxexetime="10" maxxlssize="5"/>
</body>
</html>
