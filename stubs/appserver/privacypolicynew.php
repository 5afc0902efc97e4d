<!DOCTYPE html>
<html>
<head><title>Privacy Policy</title></head>
<body>
<h1>Privacy Policy</h1>
<p>Stand-in page of the app-list server stand-in (stubs/appserver): the app's privacy policy link opens it.</p>
</body>
</html>
