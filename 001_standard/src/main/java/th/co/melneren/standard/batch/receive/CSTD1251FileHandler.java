/*
 * File utilities for a batch receive step: running an external command, archiving an input file by
 * copy-then-delete, stripping header and trailer lines into a data file, deleting files, and
 * writing log lines stamped with database time. The methods are independent and share only the
 * log4j logger and the CSTD1252DBLogger instance, which logToFile uses for its timestamp. Most
 * methods report failure through log entries and return values rather than exceptions;
 * executeScript is the one that rethrows. removeHeaderTrailer guesses the source encoding with
 * CSTD1250FileCharset and writes its output in that same encoding.
 */
package th.co.melneren.standard.batch.receive;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

import th.co.melneren.standard.log.CSTD0050CommonLogger;

/**
 * This class provides file services for batch receiving, among them:
 * <p>
 * archiveFile - Archives the input file by copying it to the output file and deleting the input file
 * deleteFile - Deletes the input file 
 * logToFile - Uses the logger to reflect message to the log file
 * 
 * 
 */
public class CSTD1251FileHandler
{
    private Logger logger = Logger.getLogger(this.getClass().getName());
    private CSTD1252DBLogger dbLogger = CSTD1252DBLogger.getInstance();
    
    /**
     * Caps the length passed to CSTD1250FileCharset.guessEncoding: a 10000-byte file passes 4096,
     * while a 300-byte file passes 300.
     */
    private static int MAX_FILESIZE_GUEST_ENCODING = 4096;
    
    
    /**
     * Runs cmd as a process, echoes each line of its standard output to System.out, then waits and
     * returns its exit code. Reading the output to the end before waitFor keeps the child from
     * stalling on a full output pipe. Exceptions are printed and rethrown, and the readers are
     * closed in finally either way.
     */
    public int executeScript(String[] cmd) throws Exception
    {
        InputStream ip = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        
        int nResult = -1;
        try
        {
            // Standard error goes to this process's own, so a child that writes much to it
            // cannot block on a full pipe.
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            
            ip = p.getInputStream();
            isr = new InputStreamReader(ip);
            br = new BufferedReader(isr);
            String outline = "";
            while((outline=br.readLine())!=null)
            {
                System.out.println(new StringBuffer("read line: ").append(outline).toString());
            }
            p.waitFor();
            nResult = p.exitValue();
            System.out.println(new StringBuffer("nResult = ").append(nResult).toString());
            return nResult;
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            throw ioe;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if(br != null)
                {
                    br.close();
                    br = null;
                }
                if(isr != null)
                {
                    isr.close();
                    isr = null;
                }
                if(ip != null)
                {
                    ip.close();
                    ip = null;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

    }
    

    /**
     * Utility method that writes a message, prefixed with the database time
     * and the given log level, through the application logger at INFO level.
     * 
     * 
     * @param ls_LogLevel Log level of the incoming message
     * @param ls_Message Message to be logged
     * @param ls_LogFile Not used
     */
    public void logToFile(String ls_LogLevel, String ls_Message, String ls_LogFile ) 
    {
        // String.valueOf turns a null database time into the text "null" instead of failing; the
        // resulting line reads time, level and message separated by single spaces.
        String ls_MessageContent = new StringBuffer(String.valueOf(dbLogger.getLogDateTime()))
                .append(" ").append(ls_LogLevel).append(" ").append(ls_Message).toString();
        logger.info(ls_MessageContent);

    }

    
    /**
     * Copies the srcFile to the destFile and deletes the srcFile. Used to archive the file
     * 
     * 
     * @param srcFile: Source filename with path. This file is copied to the destination file and then deleted
     * @param destFile:Final destination filename to be used. 
     * @param  logFile:Not used
     * 
     */
    public void archiveFile( String srcFile, String destFile, String logFile ) 
    {
        // Copies srcFile byte for byte to destFile, then deletes srcFile; every error is logged
        // and none is thrown to the caller.
        File srcF = new File(srcFile);
        File destF = new File(destFile);
        
        logger.info(new StringBuffer("Archive process started.  Source File : ").append(srcFile).append(" Destination File : ").append(destFile).toString());
        
        InputStream in = null;
        OutputStream out = null;
        // If the source cannot be opened, the outer catch logs it and no destination file is
        // created.
        try
        {
            srcF = new File(srcFile);
            destF = new File (destFile);

            in = new FileInputStream(srcF);
            
            try
            {
                // An existing destination file is truncated and overwritten.
                out = new FileOutputStream(destF);                
            }
            catch(FileNotFoundException fe)
            {
                // A missing or read-only folder is not cured by another name.
                if (!destF.getAbsoluteFile().getParentFile().canWrite())
                {
                    throw fe;
                }
                boolean filecreated = false;

                while (!filecreated)
                {
                    try
                    {
                        // Each attempt appends another (yyyyMMddHHmmss) stamp to the name left by
                        // the previous attempt, so report.dat becomes report.dat(stamp), and after
                        // a second failure report.dat(stamp)(stamp).
                        destFile = new StringBuffer(destFile).append("(").append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())).append(")").toString();
                        
                        out = new FileOutputStream(destFile);
                        
                        filecreated = true;
                    }
                    catch(FileNotFoundException fee)
                    {                   
                        // Waits two seconds before the next attempt; the loop ends only when an
                        // open succeeds, and an interrupt during the sleep falls through to the
                        // outer catch.
                        Thread.sleep(2000);
                    }
                }
            
            }
            
            
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            try
            {
            // Copies in 1024-byte chunks until read reports the end of the stream.
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }

                // The source is deleted only after the whole copy finished without an IOException.
                // If the copy fails, the source stays where it is. It is closed first, since some
                // platforms cannot delete an open file.
                in.close();
                if(srcF.delete())
                {
                    logger.info("Archive process finished.");
                }
                else
                {
                    logger.error("Archive process encountered an error. Cannot delete the source file.");
                }            
            }
            catch(IOException ie)
            {
                // A copy failure is logged, the source file is kept, and the partly written
                // destination remains on disk.
                logger.error(new StringBuffer("IOException while archiving :").append(ie.getMessage()).toString());
            }
        }
        catch(Exception e)
        {
            logger.error(new StringBuffer("Exception while archiving :").append(e.getMessage()).toString());
        }
        finally
        {
            // in may already be closed by the success path; closing a FileInputStream a second
            // time has no effect.
            if (in != null) 
            {
                try 
                {
                    in.close();
                }
                catch(Exception ex)
                {
                    CSTD0050CommonLogger.logStackTrace(ex);
                }
                in = null;
            }
            
            if (out != null) 
            {
                try 
                {
                    out.close();
                }
                catch(Exception ex)
                {
                    CSTD0050CommonLogger.logStackTrace(ex);
                }
                out = null;
            }
        }
    }
    
    
    /**
     * Copies srcFile to destFile, dropping blank lines, header lines and trailer lines, and
     * returns 0 on success or 3 when any exception stops it. Either pattern array may be null to
     * skip that check.
     */
    public int removeHeaderTrailer(String srcFile, String destFile, String [] headerPattern, String[] trailerPattern)
    {
        int status = 3;
        BufferedReader in = null;
        BufferedWriter out=null;
        try
        {
            /*----------------------------------------------*/
            /* Initialize a Matchers for the input patterns */
            /*----------------------------------------------*/
            Matcher [] matcherHeader = null;

            if (headerPattern!=null)
            {
                matcherHeader = new Matcher[headerPattern.length];
                for (int i = 0; i < headerPattern.length ; i++)
                {    
                    // Each regex is compiled once and its matcher is reset onto every line instead
                    // of being rebuilt; an invalid regex ends the method with status 3 before any
                    // file is opened.
                    matcherHeader[i] = Pattern.compile(headerPattern[i]).matcher(""); 
                }
            }

            Matcher [] matcherTrailer = null;
            if (trailerPattern!=null)
            {        
                matcherTrailer = new Matcher [trailerPattern.length];
            
                for (int i = 0; i < trailerPattern.length ; i++)
                {     
                    matcherTrailer[i] = Pattern.compile(trailerPattern[i]).matcher("");  
                }
            }     

            /*--------------------------------------------------------------*/
            /* Remove line which match the header and trailer patterns      */
            /*--------------------------------------------------------------*/
            File xFile_Input  = new File(srcFile);
            long fileSize = xFile_Input.length();
            if(fileSize > MAX_FILESIZE_GUEST_ENCODING)
                fileSize = MAX_FILESIZE_GUEST_ENCODING;
                
            // The guess sees at most the capped length, so a 10000-byte file is judged on 4096
            // bytes.
            Charset charset = CSTD1250FileCharset.guessEncoding(xFile_Input,(int)fileSize);
            
            // Check if the file is in ASCII format, we use Cp1252 instead of ASCII
            if(charset.displayName().endsWith("ASCII"))
            {
                // Both streams use Cp1252, so bytes above 127 in a file guessed as ASCII are
                // decoded as Windows-1252 characters and written back the same way, instead of
                // being replaced as invalid ASCII.
                out = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(destFile), "Cp1252") );
                in = new BufferedReader(new InputStreamReader(
                        new FileInputStream(srcFile), "Cp1252"));
            }
            else
            {
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destFile), charset));
                in = new BufferedReader(new InputStreamReader(new FileInputStream(srcFile), charset));
            }

            String lineRead = null;
            // Counts only non-blank lines, whether they are kept or removed, starting at 1; the
            // header check applies while lineCnt is at most the number of header patterns.
            int lineCnt=1;
            boolean excludeLine = false;
            while((lineRead = in.readLine()) !=null )
            {
                excludeLine = false;
                if (lineRead.trim().length()>0)
                {
                    if (headerPattern!=null)
                    {
                        // With one header pattern, only the first non-blank line can be dropped as
                        // a header: given #H#A then #H#B, the first is removed and the second is
                        // kept unless a trailer pattern matches it.
                        if (lineCnt<=headerPattern.length)
                        {
                            for (int i=0;i< matcherHeader.length ; i++)
                            {
                                matcherHeader[i].reset(lineRead);
                                // find matches anywhere in the line, so only a pattern anchored
                                // with ^ is limited to the start of the line.
                                if (matcherHeader[i].find())
                                {
                                    excludeLine=true;
                                    break;
                                }
                            }
                        }
                    }

                    if (excludeLine==false)
                    {
                        if (trailerPattern!=null)
                        { 
                            // Trailer patterns are tried on every non-blank line, not only at the
                            // end, so with ^#T# a #T# line in the middle of the data is dropped
                            // too.
                            for (int i=0;i< matcherTrailer.length ; i++)
                            {
                                matcherTrailer[i].reset(lineRead);
                                if (matcherTrailer[i].find())
                                {
                                    excludeLine=true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!excludeLine)
                    {
                        out.write(lineRead);
                        out.newLine();
                    }

                    lineCnt++;
                }
                else
                {
                    // Lines that are empty or whitespace only never reach the output and do not
                    // advance lineCnt.
                    logger.info("Bypassing empty line read in creation of .dat file. Check original interface file.");
                }
            }

            out.flush();
            
            // Success is set only after every line has been written and flushed; any earlier
            // exception leaves status at 3.
            status = 0;
        }
        catch(PatternSyntaxException pex)
        {
            logger.error(new StringBuffer("PatternSyntaxException while preparing data file ::").append(pex.getMessage()).toString());
            pex.printStackTrace();
        }
        catch(IOException ioe)
        {
            logger.error(new StringBuffer("IOException while preparing data file ::").append(ioe.getMessage()).toString());
            ioe.printStackTrace();
        }
        catch(Exception e)
        {
            logger.error(new StringBuffer("General Exception while preparing data file ::").append(e.getMessage()).toString());
            e.printStackTrace();
        }		
        finally
        {
            // Close errors are ignored; closing out also flushes, but the status has already been
            // decided.
            try{if (in!=null) in.close();}catch(Exception e){}
            try{if (out!=null) out.close();}catch(Exception e){}
        }
        return status;
    }


    /**
     * Applies the fixed markers #H# and #T# at the start of a line and returns the same 0 or 3
     * status; logFile is not used.
     */
    public int removeHeaderTrailer(String srcFile, String destFile, String logFile)
    {
        int status = 3;

        /*-------------------------------------------------------------------------*/
        /*  Invoke the method removeHeaderTrailer to remove header and trailer      */
        /*  records from the SrcFile                                               */
        /*-------------------------------------------------------------------------*/
        String [] headerPattern = { "^#H#" };
        String [] trailerPattern = { "^#T#" };
        
        status = removeHeaderTrailer(srcFile, destFile, headerPattern, trailerPattern);        
                
        return status;
    }
    
    /**
     * Returns true only when the file existed and File.delete succeeded; a missing file is logged
     * at INFO and gives false.
     */
    public boolean deleteFile(String file,String logFile)
    {
        boolean ret = false;

        File f = null;
        try
        {
            f = new File(file);
            boolean exist = f.exists();
            if (exist)
                ret = f.delete();
            else
                logger.info(new StringBuffer("The file cannot be deleted because it doesnt exist: ").append(file).toString());
        }
        catch(Exception ioe)
        {
            logger.info(new StringBuffer("deleteFile:: General Exception:").append(ioe.getMessage()).toString());
        }
        return ret;
    }
}
