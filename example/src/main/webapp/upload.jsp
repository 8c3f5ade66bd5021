<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<body>
<form action="upload.do" method="post" enctype="multipart/form-data">
  File id <input type="text" name="fileId" value="ITEM01"/>
  <input type="file" name="file1"/> <input type="file" name="file2"/>
  <input type="submit" value="Upload"/>
</form>
</body>
</html>
