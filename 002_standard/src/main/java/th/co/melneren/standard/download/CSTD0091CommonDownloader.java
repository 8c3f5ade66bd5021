/*
 * Sends a file stored on the server to an HTTP client as an attachment, choosing how to read it
 * from the requested content type. download compares that type, ignoring case, with the xls, csv
 * and txt content types from configuration. It then builds the path, checks that the file exists,
 * sets the Content-Disposition header and writes the body to the response. Each private reader
 * loads the whole file into memory first: getWorkbook parses it with POI, getCSVStreamed
 * re-encodes it as UTF-8 and getTextStreamed rebuilds it line by line. Read and write failures are
 * rethrown as errors from CSTD0054ErrorUtil, built from the configured file_not_exist message and
 * the path.
 */
package th.co.melneren.standard.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0054ErrorUtil;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/**
 * Holds no instance state, and all of its work goes through the static download method.
 */
public class CSTD0091CommonDownloader
{

        /**
         * Default Constructor
         */
        public CSTD0091CommonDownloader()
        {
                super();
        }

        /**
         * This function is for download a specific file into browser
         * depend on file's content-type.
         * <p>This function just only download xls,csv or txt file to browser's client</p>
         * @param strFilename file name's resource
         * @param strContentType file's content-type to identify detail of attached file
         * @param objResponse response which the file is written to.
         * @return ServletResponse Object after put a detailed of file which you want to downloaded.
         * @throws CSTD0056CommonException whenever didnt's found a file which has a specific file name or file name's extension
         */
        public static HttpServletResponse download(String strFilename,String strContentType,HttpServletResponse objResponse)
                throws CSTD0056CommonException
        {
                // Each branch below either assigns this stream or throws, so the flush after the
                // branches always has a stream to work on.
                ServletOutputStream fileOut			= null;
                CSTD0068ConfigurationResolver		resolver	= null;
                // One resolver supplies every configuration key used below: the three content
                // types, download_default and file_not_exist. It is created before the try so the
                // catch block can still use it.
                resolver = new CSTD0068ConfigurationResolver();

                File fFileName				= null; //object file into server
                // Declared outside the try so the IOException handler can include the resolved
                // path in its error.
                String strAbsolutePath	= null; //file name in a specific path

                try
                {
                        // A null content type skips everything: no header or body is written, and
                        // the response is returned unchanged.
                        if (strContentType != null)
                        {
                                // The caller's content type is set before branching, so even the
                                // fallback branch sends the caller's type rather than the xls one.
                                objResponse.setContentType(strContentType);
                                String fileName = null;
                                String strPathDefault = null;
                                /*
                                 * xls case
                                 */
                                if(strContentType.equalsIgnoreCase(resolver.getProperty(
                                                "xls_content_type")))
                                {
                                        // String.valueOf turns a null name into the literal
                                        // "null", so the path would end in null.xls instead of
                                        // throwing here. Example: "report" becomes "report.xls".
                                        fileName = new StringBuffer(String.valueOf(strFilename)).append(".xls").toString();
                                        fFileName = new File(fileName);

                                        // Relative names are resolved against the configured
                                        // download_default folder, and absolute names are used as
                                        // given. Example: with download_default "/data/dl",
                                        // "report.xls" becomes "/data/dl/report.xls".
                                        if (!fFileName.isAbsolute())
                                        {
                                                strPathDefault = resolver.getProperty(
                                                        "download_default");
                                                strAbsolutePath	= new StringBuffer(String.valueOf(strPathDefault))
                                                                                       .append(File.separator)
                                                                                       .append(fileName)
                                                                                       .toString();
                                        }
                                        else
                                        {
                                                strAbsolutePath = fileName;
                                        }

                                        // Rebuilt from the full path so that the existence check
                                        // and the header name refer to the file that is actually
                                        // read.
                                        fFileName = new File(strAbsolutePath);

                                        //file doesn't exist then throw error or it exists then download
                                        if(!fFileName.exists())
                                                throw CSTD0054ErrorUtil
                                                     .generateError(resolver.
                                                     getProperty("file_not_exist"),
                                                     strAbsolutePath);
                                        // getName keeps only the last path element, so the header
                                        // carries "report.xls" without the folder. Headers must be
                                        // set before getOutputStream and any write, since they
                                        // cannot change once the response is committed.
                                        objResponse.setHeader("Content-Disposition","attachment;filename="+fFileName.getName());
                                        fileOut		= objResponse.getOutputStream();
                                        // The file is parsed into a workbook and written back out
                                        // through POI, not copied as raw bytes, so the client
                                        // receives POI's serialisation of it.
                                        HSSFWorkbook wb	= getWorkbook(strAbsolutePath);
                                        wb.write(fileOut);
                                }

                                /*
                                 * csv case
                                 */
                                else if(strContentType.equalsIgnoreCase(resolver.
                                        getProperty("csv_content_type")))
                                {
                                        // Same path rules as the xls branch, with ".csv" appended:
                                        // "sales" becomes "sales.csv".
                                        fileName = new StringBuffer(String.valueOf(strFilename)).append(".csv").toString();
                                        fFileName = new File(fileName);

                                        if (!fFileName.isAbsolute())
                                        {
                                                strPathDefault = resolver.getProperty(
                                                        "download_default");
                                                strAbsolutePath	= new StringBuffer(String.valueOf(strPathDefault))
                                                                                       .append(File.separator)
                                                                                       .append(fileName)
                                                                                       .toString();
                                        }
                                        else
                                        {
                                                strAbsolutePath = fileName;
                                        }

                                        fFileName = new File(strAbsolutePath);

                                        //file doesn't exist then throw error or it exists then download
                                        if(!fFileName.exists())
                                                throw CSTD0054ErrorUtil
                                                     .generateError(resolver.
                                                     getProperty("file_not_exist"),
                                                     strAbsolutePath);
                                        // Only this branch sets UTF-8 on the response, matching
                                        // the UTF-8 bytes that getCSVStreamed produces. It is set
                                        // before the output stream is fetched.
                                        objResponse.setCharacterEncoding("UTF-8");
                                        objResponse.setHeader("Content-Disposition","attachment;filename="+fFileName.getName());
                                        fileOut		= objResponse.getOutputStream();
                                        // The whole file is held in memory as one array before it
                                        // is written.
                                        byte[] csvContent = getCSVStreamed(strAbsolutePath);
                                        fileOut.write(csvContent);
                                }

                                /*
                                 * txt case
                                 */
                                else if(strContentType.equalsIgnoreCase(resolver.
                                        getProperty("txt_content_type")))
                                {
                                        // No extension is appended here, so the caller passes the
                                        // full name, such as "notes.txt". With a null name, new
                                        // File throws NullPointerException, which is not an
                                        // IOException and leaves this method unwrapped.
                                        fileName = strFilename;
                                        fFileName = new File(fileName);

                                        if (!fFileName.isAbsolute())
                                        {
                                                strPathDefault = resolver.getProperty(
                                                        "download_default");
                                                strAbsolutePath	= new StringBuffer(String.valueOf(strPathDefault))
                                                                                       .append(File.separator)
                                                                                       .append(fileName)
                                                                                       .toString();
                                        }
                                        else
                                        {
                                                strAbsolutePath = fileName;
                                        }

                                        fFileName = new File(strAbsolutePath);

                                        //file doesn't exist then throw error or it exists then download
                                        if(!fFileName.exists())
                                                throw CSTD0054ErrorUtil
                                                     .generateError(resolver.
                                                     getProperty("file_not_exist"),
                                                     strAbsolutePath);
                                        objResponse.setHeader("Content-Disposition","attachment;filename="+fFileName.getName());
                                        fileOut		= objResponse.getOutputStream();
                                        // getTextStreamed rewrites line endings as \n, so the
                                        // bytes sent can differ from the file on disk.
                                        byte[] txtContent = getTextStreamed(strAbsolutePath);
                                        fileOut.write(txtContent);
                                }

                                /*
                                 * default case
                                 */
                                else
                                {
                                        // Any other non-null content type falls back to the xls
                                        // handling, while the response keeps the caller's content
                                        // type set above.
                                        fileName = new StringBuffer(String.valueOf(strFilename)).append(".xls").toString();
                                        fFileName = new File(fileName);

                                        if (!fFileName.isAbsolute())
                                        {
                                                strPathDefault = resolver.getProperty(
                                                        "download_default");
                                                strAbsolutePath	= new StringBuffer(String.valueOf(strPathDefault))
                                                                                       .append(File.separator)
                                                                                       .append(fileName)
                                                                                       .toString();
                                        }
                                        else
                                        {
                                                strAbsolutePath = fileName;
                                        }

                                        fFileName = new File(strAbsolutePath);

                                        //file doesn't exist then throw error or it exists then download
                                        if(!fFileName.exists())
                                                throw CSTD0054ErrorUtil
                                                     .generateError(resolver.
                                                     getProperty("file_not_exist"),
                                                     strAbsolutePath);
                                        objResponse.setHeader("Content-Disposition","attachment;filename="+fFileName.getName());
                                        fileOut		= objResponse.getOutputStream();
                                        HSSFWorkbook wb	= getWorkbook(strAbsolutePath);
                                        wb.write(fileOut);
                                }

                                // Pushes any buffered bytes to the client. The stream itself is
                                // left open.
                                fileOut.flush();
                        }
                        // Returns the same response object that was passed in.
                        return objResponse;
                }
                catch(IOException ioe)
                {
                        // Only output-side IOExceptions reach this handler, because the private
                        // readers wrap their own. These are still reported with the file_not_exist
                        // message and the resolved path.
                        throw CSTD0054ErrorUtil
                             .generateError(resolver.getProperty(
                             "file_not_exist"),
                             strAbsolutePath);
                }
        }

        /**
         * This function used to read a XLS file into a workbook object
         * @param strAbsoulePath is absolute path of XLS file needed to downloaded
         * @return HSSFWorkbook Object includes detailed of file
         * @throws CSTD0056CommonException if cannot create workbook object, file which needed to downloaded not found
         */
        private static HSSFWorkbook getWorkbook(String strAbsoulePath)
                throws CSTD0056CommonException
        {
                // Returned as null when the path is null or does not name a regular file.
                HSSFWorkbook wb					= null; //identify object needed to downloaded
                POIFSFileSystem poiFs          = null;
                File physicalFile			= null; //identify system file of XLS file which needed to downloaded
                CSTD0068ConfigurationResolver resolver		= new CSTD0068ConfigurationResolver();

                if (strAbsoulePath != null)
                {
                        physicalFile = new File(strAbsoulePath);

                        // isFile is stricter than exists: a directory or a missing path skips
                        // parsing and leaves wb null.
                        if (physicalFile.isFile())
                        {
                                try
                                {
                                        // POIFSFileSystem reads the OLE2 container used by the
                                        // binary .xls format, and HSSFWorkbook then builds the
                                        // sheets from that container.
                                        poiFs = new POIFSFileSystem(new FileInputStream(physicalFile));
                                        wb		= new HSSFWorkbook(poiFs);
                                }
                                catch(FileNotFoundException e)
                                {
                                        // The stack trace is logged here because the caught
                                        // exception is not passed on to generateError.
                                        CSTD0050CommonLogger.logStackTrace(e);
                                        throw CSTD0054ErrorUtil
                                             .generateError(resolver.getProperty(
                                                     "file_not_exist"),
                                                     strAbsoulePath);
                                }
                                catch(IOException e)
                                {
                                        // Any other read or parse failure gets the same
                                        // file_not_exist message as a missing file.
                                        CSTD0050CommonLogger.logStackTrace(e);
                                        throw CSTD0054ErrorUtil
                                             .generateError(resolver.getProperty(
                                                     "file_not_exist"),
                                                     strAbsoulePath);
                                }
                        }
                }

                return wb;
        }

        /**
         * This function used to read a CSV file as UTF-8 and release it as a streamed file
         * @param strAbsPath is absolute path of CSV file needed to downloaded
         * @return byte array of CSV file
         * @throws CSTD0056CommonException if file which needed to downloaded not found or cannot be read
         */
        private static byte[] getCSVStreamed(String strAbsPath)
                throws CSTD0056CommonException
        {
                // Stays null only when the path is null; otherwise it receives the whole file, and
                // read failures throw instead of returning.
                byte[] byStreamed						= (byte[]) null;
                FileReader fr								= null;
                StringBuffer sb							= null;
                CSTD0068ConfigurationResolver resolver		= new CSTD0068ConfigurationResolver();

                if (strAbsPath != null)
                {
                        sb = new StringBuffer();

                        FileInputStream fis = null;
                        try
                        {
                                fis = new FileInputStream(strAbsPath);
                                // The file is decoded as UTF-8 here and re-encoded with
                                // getBytes("UTF-8") below, so a valid UTF-8 file passes through
                                // with the same characters.
                                InputStreamReader isr = new InputStreamReader(fis,"UTF-8");
                                Reader br = new BufferedReader(isr);
                                int ch = -1;

                                // read returns -1 at end of file, and any other value is one
                                // UTF-16 char appended in order. Example: a file holding "a,b\n"
                                // appends four chars.
                                while( (ch = br.read()) > -1)
                                {
                                        sb.append( (char) ch);
                                }

                                // An empty file gives an empty array, not null.
                                byStreamed = sb.toString().getBytes("UTF-8");
                        }
                        catch(FileNotFoundException e)
                        {
                                CSTD0050CommonLogger.logStackTrace(e);
                                throw CSTD0054ErrorUtil.generateError
                                     (resolver.getProperty("file_not_exist"),
                                      strAbsPath);
                        }
                        catch(IOException e)
                        {
                                CSTD0050CommonLogger.logStackTrace(e);
                                throw CSTD0054ErrorUtil.generateError
                                     (resolver.getProperty("file_not_exist"),
                                      strAbsPath);
                        }
                        finally
                        {
                                // closing the file releases the readers on it too
                                try { if (fis != null) fis.close(); } catch (IOException e) { }
                        }
                }

                return byStreamed;
        }

        /**
         * This function used to read a text file line by line and release it as a streamed file
         * @param strAbsPath is absolute path of text file needed to downloaded
         * @return byte array of text file
         * @throws CSTD0056CommonException if file which needed to downloaded not found or cannot be read
         */
        private static byte[] getTextStreamed(String strAbsPath)
                throws CSTD0056CommonException
        {
                // As in getCSVStreamed, the result is null only when the path is null.
                byte[] byStreamed						= (byte[]) null;
                FileReader fr								= null;
                BufferedReader br						= null;
                String line								= null;
                StringBuffer sb							= null;
                CSTD0068ConfigurationResolver resolver		= new CSTD0068ConfigurationResolver();

                if (strAbsPath != null)
                {
                        sb = new StringBuffer();

                        try
                        {
                                // FileReader decodes with the platform default charset, and
                                // getBytes below encodes with the same default, so the text
                                // round-trips in that charset rather than in UTF-8.
                                fr = new FileReader(strAbsPath);
                                br = new BufferedReader(fr);

                                // readLine strips \n, \r or \r\n, and the loop appends \n after
                                // every line. So "a\r\nb" becomes "a\nb\n": Windows endings turn
                                // into \n, and a last line with no terminator gains one.
                                while( (line = br.readLine()) != null)
                                {
                                        sb.append(new StringBuffer(line)
                                                          .append("\n").toString());
                                }
                        }
                        catch(FileNotFoundException e)
                        {
                                CSTD0050CommonLogger.logStackTrace(e);
                                throw CSTD0054ErrorUtil.generateError
                                     (resolver.getProperty("file_not_exist"),
                                      strAbsPath);
                        }
                        catch(IOException e)
                        {
                                CSTD0050CommonLogger.logStackTrace(e);
                                throw CSTD0054ErrorUtil.generateError
                                     (resolver.getProperty("file_not_exist"),
                                      strAbsPath);
                        }
                        finally
                        {
                                // Closing the FileReader releases the file. Close errors are
                                // ignored so they cannot replace the result or an exception from
                                // the try.
                                try { if (fr != null) fr.close(); } catch (IOException e) { }
                        }

                        // Runs after the finally block and only when no exception was thrown. An
                        // empty file yields an empty array.
                        byStreamed = sb.toString().getBytes();
                }

                return byStreamed;
        }
}
