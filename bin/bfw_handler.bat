@echo off
rem Batch framework on Windows: the handler the daemon starts for each batch.
set ROOT=%~dp0..
java -cp "%ROOT%\conf;%ROOT%\001_standard\target\001_standard-1.0.jar;%ROOT%\001_standard\target\lib\*" th.co.melneren.standard.batch.handler.CSTD0082BatchWindowsHandler %*
