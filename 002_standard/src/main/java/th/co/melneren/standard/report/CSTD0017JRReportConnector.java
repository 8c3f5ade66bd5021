/*
 * Turns compiled JasperReports templates into output: a printed job on the default printer, a PDF
 * or XLS file on disk, a file download, or an inline PDF sent in a servlet response. The
 * constructor fixes the template folder, the output folder and the virtualizer settings, and every
 * public method then goes through getJasperPrint. getJasperPrint fills the template from a
 * ResultSet, a List of beans, or a database connection when no data source is given. Fill failures
 * about a missing template come back as a JRException whose message is "FileNotFoundException".
 * Each public method looks for that text and maps it to the configured file_not_exist error.
 */
package th.co.melneren.standard.report;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JExcelApiExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.fill.JRFileVirtualizer;

import sun.awt.AppContext;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.db.CSTD0061OracleAdapter;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0054ErrorUtil;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/**
 * Holds per-instance folder settings read once at construction, so one instance can serve many
 * reports. The template folder buffer is prefixed to each report name.
 */
public class CSTD0017JRReportConnector {
    /**
     * Status code that printReport returns after JasperPrintManager reports the job as printed.
     */
    public static final String PRINT_REPORT_SUCCESS = "MSTD4006AINF";
    /**
     * Status code that generateReport returns only when the exported file exists and is not empty.
     */
    public static final String GENERATE_REPORT_SUCCESS = "MSTD4005AINF";
    public static final String PDF_FORMAT = "PDF";
    /**
     * Compared case-sensitively against reportType; any other value, including "xls" or null,
     * leads to PDF export.
     */
    public static final String EXCEL_FORMAT = "XLS";
    
    /**
     * Output folder for downloadReport, read from jr_destination_folder. File names are appended
     * to it directly, so its value decides whether a separator sits between folder and name.
     */
    private String destinationFolder = null;
    /**
     * Directory where JRFileVirtualizer writes filled pages that do not fit in memory.
     */
    private String virtualizerFolder = null;
    /**
     * Resolved template folder; getJasperPrint appends the report file name to it, and
     * getTemplateFolder returns it.
     */
    private StringBuffer completeReportName = new StringBuffer();
    /**
     * Page count the virtualizer keeps in memory; 10 stays in effect unless jr_virtualMaxSize
     * parses as an int.
     */
    private int virtualMaxSize = 10;
     
    /**
     * Template path used when all three constructor arguments are given; each angle-bracket
     * placeholder is replaced once by the matching argument.
     */
    private String jrTemplatePathPattern = "/home/<PROPRIETARY>/<SYS_ID>/shared/<TARGET_COMPANY>/templates/jasper/";
    private static final String PROPRIETARY_REPLACED = "<PROPRIETARY>";
    private static final String SYS_ID_REPLACED = "<SYS_ID>";
    private static final String TARGET_COMPANY_REPLACED = "<TARGET_COMPANY>";

    /**
     * Resolves the template folder first, so a missing jr_template_folder is reported before the
     * two folder properties below are checked. Either folder property that is null or empty fails
     * construction with MSTD1061AERR, naming the setting.
     */
    public CSTD0017JRReportConnector(String proprietary, String systemId, String targetCompany) throws CSTD0056CommonException {
        CSTD0068ConfigurationResolver resolver = new CSTD0068ConfigurationResolver();
        
        setJasperTemplateFolder(proprietary, systemId, targetCompany);
 
        
        destinationFolder = resolver.getProperty("jr_destination_folder");
        if (destinationFolder == null || destinationFolder.length() == 0) {
            throw CSTD0054ErrorUtil.generateError("MSTD1061AERR", new String[]
                {"Target Folder for generated report", "jr_destination_folder"}, 0);
        }
        
        virtualizerFolder = resolver.getProperty("jr_virtualizer_folder");
        if (virtualizerFolder ==  null || virtualizerFolder.length() == 0) {
            throw CSTD0054ErrorUtil.generateError("MSTD1061AERR", new String[]
                {"Virtualizer Folder for report generation", "jr_virtualizer_folder"}, 0);
        }

        // A missing property gives null here, and Integer.parseInt(null) throws
        // NumberFormatException, which lands in the catch below.
        String jrVirtualMaxSize = resolver.getProperty("jr_virtualMaxSize");
        int virtualMaxTemp = virtualMaxSize;
        // keep the default size when the configured value is missing or not a number
        try{
        	virtualMaxTemp = Integer.parseInt(jrVirtualMaxSize);
        }catch (Exception e) {
        	virtualMaxTemp = virtualMaxSize;
		}
        virtualMaxSize = virtualMaxTemp;

    }

    /**
     * With all three arguments null, the template folder comes from the jr_template_folder
     * property instead of the path pattern.
     */
    public CSTD0017JRReportConnector() throws CSTD0056CommonException {
        this(null, null, null);
    }

    /**
     * Fills the report and sends it to the default print service without showing a dialog. It
     * returns PRINT_REPORT_SUCCESS, or null if an error handler below returns instead of throwing.
     */
    public String printReport(String reportName, Map paramMap, Object datasource) throws CSTD0056CommonException {
        log(CSTD0067Constant.DEBUG, "******* Begin : printReport..", "[Begin]");
        JasperPrint jasperPrint = null;
        CSTD0068ConfigurationResolver resolver = null;
        PrintRequestAttributeSet printRequestAttributeSet = null;
        JRPrintServiceExporter exporter = null;
        PrintService[] pservices = null;

        boolean isPrintSuccesful = false;
        String printerName = null;
        String printingStatus = null;
        try {
            resolver = new CSTD0068ConfigurationResolver();
            // Clears the cached service list first, so a printer added after the JVM started can
            // be found by the lookups below.
            refreshSystemPrinterList();
            PrintService pservice = javax.print.PrintServiceLookup.lookupDefaultPrintService();
            PrintService[] services = null;
            boolean isPrinterExist = false;
            // With no default service, isPrinterExist stays false and the method ends in the
            // no_printer_available branch.
            if (pservice != null) {
                printerName = pservice.getName();
                log(CSTD0067Constant.DEBUG, new StringBuffer("******* default printer name : ").append(printerName).toString(), "");
                services = PrintServiceLookup.lookupPrintServices(null, null);
                // Confirms the default printer's name appears among all current services, ignoring
                // case; a match on "Office" and "OFFICE" counts as present.
                for (int i=0; i<services.length; i++) {
                    if (services[i].getName().equalsIgnoreCase(printerName)) {
                        isPrinterExist = true;
                        break;
                    }
                }
            }
            // The report is filled before the printer check is acted on, so fill errors such as a
            // missing template are reported even when no printer exists.
            jasperPrint = getJasperPrint(reportName, paramMap, datasource);
            if (isPrinterExist) {
                // The second argument false means no print dialog; a false result is turned into
                // MSTD1063AERR with the report and printer names.
                isPrintSuccesful = JasperPrintManager.printReport(jasperPrint, false);
                if (!isPrintSuccesful) {
                    throw CSTD0054ErrorUtil.generateError("MSTD1063AERR", new String[]
                        {reportName, printerName}, 0);
                }
                printingStatus = PRINT_REPORT_SUCCESS;
            } else {
                // Thrown as a JRException carrying the configured message text, so that the
                // JRException handler below can recognise it with equals and raise an error keyed
                // by that same text.
                throw new JRException(resolver.getProperty("no_printer_available"));
            }
        } catch (SQLException e) {
            CSTD0050CommonLogger.logStackTrace(e);
            // Only SQL messages containing ORA-01017 get MSTD8001SERR; all others go to the common
            // handler.
            if (e.getMessage().indexOf("ORA-01017") > -1) {
                throw CSTD0054ErrorUtil.generateError("MSTD8001SERR", "");
            } else {
                CSTD0054ErrorUtil.handleCommonException(e);
            }
        } catch (JRException e) {
            CSTD0050CommonLogger.logStackTrace(e);
            // Matches the marker message that getJasperPrint uses when a template cannot be read.
            if (e.getMessage().indexOf("FileNotFoundException") > -1) {
                throw CSTD0054ErrorUtil.generateError(resolver.getProperty("file_not_exist"), reportName);
            } else if (e.getMessage().equals(resolver.getProperty("no_printer_available"))) {
                throw CSTD0054ErrorUtil.generateError(e.getMessage(), null);
            } else if (e.getCause() != null && e.getCause().toString().indexOf("No printer found") != -1) {
                throw CSTD0054ErrorUtil.generateError(resolver.getProperty("no_printer_available"), null);
            } else if (e.getMessage().equals(resolver.getProperty("selected_printer_unavailable"))) {
                throw CSTD0054ErrorUtil.generateError(e.getMessage(), null);
            } else {
                CSTD0054ErrorUtil.handleSystemException(e);
            }
        } catch (CSTD0056CommonException e) {
            CSTD0050CommonLogger.logStackTrace(e);
            throw e;
        } catch (Exception e) {
            CSTD0050CommonLogger.logStackTrace(e);
            CSTD0054ErrorUtil.handleSystemException(e);
        } finally {
            pservices = null;
            exporter = null;
            jasperPrint = null;
            printRequestAttributeSet = null;
            log(CSTD0067Constant.DEBUG, "******* End : printReport..", "[End]");
        }

        return printingStatus;
    }



    /**
     * Fills the report and exports it to filePath as XLS when reportType is exactly "XLS",
     * otherwise as PDF. It returns GENERATE_REPORT_SUCCESS only if the file then exists with a
     * length above zero. If export finishes but leaves an empty or missing file, the result is
     * null and no error is raised.
     */
    public String generateReport(String reportName, Map paramMap, Object datasource, String reportType, String filePath) throws CSTD0056CommonException {

        log(CSTD0067Constant.DEBUG, "******* Begin : generateReport..", "[Begin]");
        JasperPrint jasperPrint = null;
        CSTD0068ConfigurationResolver resolver = null;
        boolean isFileExist = false;

        String generationFlag = null;
        try {
            log(CSTD0067Constant.DEBUG, new StringBuffer("******* Data source : ").append(datasource).toString(), "");
            resolver =  new CSTD0068ConfigurationResolver();
            jasperPrint = getJasperPrint(reportName, paramMap, datasource);
            // Example: reportType "PDF", "pdf" or null all take the else branch and produce a PDF.
            if (EXCEL_FORMAT.equals(reportType)) {
                exportToXlsFormat(jasperPrint, filePath);
            } else {
                exportToPdfFormat(jasperPrint, filePath);
            }
            isFileExist = checkFileExistence(filePath);
            if (isFileExist) {
                generationFlag = GENERATE_REPORT_SUCCESS;
            }
        } catch (SQLException e) {
            CSTD0050CommonLogger.logStackTrace(e);
            CSTD0054ErrorUtil.handleCommonException(e);
        } catch (JRException e) {
            CSTD0050CommonLogger.logStackTrace(e);
            if (e.getMessage().indexOf("FileNotFoundException") > -1) {
                throw CSTD0054ErrorUtil.generateError(resolver.getProperty("file_not_exist"), reportName);
            } else {
                CSTD0054ErrorUtil.handleSystemException(e);
            }
        } catch (CSTD0056CommonException e) {
            CSTD0050CommonLogger.logStackTrace(e);
            throw e;
        } catch (Exception e) {
            CSTD0050CommonLogger.logStackTrace(e);
            CSTD0054ErrorUtil.handleSystemException(e);
        } finally {

            jasperPrint = null;
            log(CSTD0067Constant.DEBUG, "******* End : generateReport..", "[End]");
        }
        return generationFlag;
    }

    /**
     * Builds the file as destinationFolder + stFileName + ".xls" or ".pdf", then streams it to the
     * client as an attachment. Example: destinationFolder "/data/out/" and stFileName "R01" with
     * reportType "PDF" give "/data/out/R01.pdf" and the header filename "R01.pdf". Generation runs
     * in the try block, and the streaming runs in the finally block.
     */
    public void downloadReport(String reportName, Map paramMap,Object datasource, String reportType, String stFileName,
                               HttpServletResponse response, HttpServletRequest request) throws CSTD0056CommonException {


        log(CSTD0067Constant.DEBUG, "******* Begin : downloadReport..", "[Begin]");

        JasperPrint jasperPrint = null;
        BufferedInputStream fileIn = null;
        BufferedOutputStream responseOut = null;
        String completeFileName = null;
        CSTD0068ConfigurationResolver resolver = null;
        // Copy buffer for streaming the saved file; 4096 bytes are read per loop pass.
        byte[] buffer = new byte[4096];
        int bytesRead = 0;
        boolean isFileExist = false;
        // Starts true, and every catch below sets it false. An Exception of any kind thrown during
        // generation therefore stops the finally block from writing the file to the response.
        boolean isFileGenerationSuccess = true;

        try {
            resolver = new CSTD0068ConfigurationResolver();
            jasperPrint = getJasperPrint(reportName, paramMap, datasource);

            if (EXCEL_FORMAT.equals(reportType)) {
                completeFileName = new StringBuffer(destinationFolder).
                                                append(stFileName).append(".xls").toString();
                // Checked before export so no file is written outside the destination folder.
                // Example: stFileName "../R01" resolves to "/data/R01.pdf", which does not start
                // with "/data/out/", so a FileNotFoundException is thrown and reported as
                // file_not_exist.
                checkInsideDestinationFolder(completeFileName);
                exportToXlsFormat(jasperPrint, completeFileName);

            } else {
                completeFileName =  new StringBuffer(destinationFolder).
                                                append(stFileName).append(".pdf").toString();
                checkInsideDestinationFolder(completeFileName);
                exportToPdfFormat(jasperPrint, completeFileName);
            }


            // An empty or missing file after export raises MSTD1062AERR naming the file and
            // destination folder.
            isFileExist = checkFileExistence(completeFileName);
            if (!isFileExist) {
                throw CSTD0054ErrorUtil.generateError("MSTD1062AERR", new String[]
                    {new StringBuffer(String.valueOf(stFileName)).append(reportType.toLowerCase()).toString(), destinationFolder}, 0);
            }
        } catch (SQLException e) {
            isFileGenerationSuccess = false;
            CSTD0050CommonLogger.logStackTrace(e);
            if (e.getMessage().indexOf("ORA-01017") > -1) {
                throw CSTD0054ErrorUtil.generateError("MSTD8001SERR", "");
            } else {
                CSTD0054ErrorUtil.handleCommonException(e);
            }
        } catch (JRException e) {
            isFileGenerationSuccess = false;
            CSTD0050CommonLogger.logStackTrace(e);
            if (e.getMessage().indexOf("FileNotFoundException") > -1) {
                throw CSTD0054ErrorUtil.generateError(resolver.getProperty("file_not_exist"), reportName);
            } else {
                CSTD0054ErrorUtil.handleSystemException(e);
            }
        } catch (FileNotFoundException e) {
            isFileGenerationSuccess = false;
            CSTD0050CommonLogger.logStackTrace(e);
            throw CSTD0054ErrorUtil.generateError(resolver.getProperty("file_not_exist"), reportName);
        } catch (IOException e) {
            isFileGenerationSuccess = false;
            CSTD0050CommonLogger.logStackTrace(e);
            CSTD0054ErrorUtil.handleSystemException(e);
        } catch (CSTD0056CommonException e) {
            isFileGenerationSuccess = false;
            CSTD0050CommonLogger.logStackTrace(e);
            throw e;
        } catch (Exception e) {
            isFileGenerationSuccess = false;
            CSTD0050CommonLogger.logStackTrace(e);
            CSTD0054ErrorUtil.handleSystemException(e);
        } finally {
            // The download runs only after generation succeeded. response.reset clears any headers
            // or buffered content already set, so that the content type and Content-disposition
            // below are the only ones sent.
            try {
                if (isFileGenerationSuccess) {
                    response.reset();
                    if (EXCEL_FORMAT.equals(reportType)) {
                        response.setContentType("application/vnd.ms-excel");
                        response.setHeader("Content-disposition", new StringBuffer("attachment; filename=\"").append(stFileName).append(".xls\"").toString());
                    } else {
                        response.setContentType("application/pdf");
                        response.setHeader("Content-disposition", new StringBuffer("attachment; filename=\"").append(stFileName).append(".pdf\"").toString());
                    }


                    // Reads the file back from disk by the same name used for export, so the
                    // client receives exactly the bytes written by the exporter.
                    File file = new File(completeFileName);
                    fileIn = new BufferedInputStream(new FileInputStream(file));
                    responseOut = new BufferedOutputStream(response.getOutputStream());

                    // read returns -1 at end of stream, which ends the loop. Only the bytes
                    // actually read are written, so a short final read such as 1200 bytes writes
                    // just those 1200 bytes.
                    while((bytesRead = fileIn.read(buffer)) > -1) {
                        if (bytesRead > 0) {
                            responseOut.write(buffer, 0, bytesRead);
                        }
                    }
                    responseOut.flush();
                    buffer = null;
                }
            } catch (Exception e) {
                CSTD0054ErrorUtil.handleSystemException(e);
            } finally {
                try {
                    // Closing the buffered streams also closes the file stream and the response
                    // output stream they wrap.
                    if (fileIn != null) {fileIn.close();}
                    if (responseOut != null) {responseOut.close();}
                    fileIn = null;
                    responseOut = null;
                } catch (Exception e) {
                    CSTD0054ErrorUtil.handleSystemException(e);
                }

            }
             log(CSTD0067Constant.DEBUG, "******* End : downloadReport..", "[End]");
        }


    }

    /**
     * Renders the report as PDF and writes it straight into the response body, without a
     * Content-disposition header and without saving a file.
     */
    public void previewReport(String reportName, Map paramMap, Object datasource,
    HttpServletRequest req, HttpServletResponse response) throws CSTD0056CommonException {
        log(CSTD0067Constant.DEBUG, "******* Begin : previewReport..", "[Begin]");
        CSTD0061DirectSQLAdapter adapter = null;
        JasperPrint jasperPrint = null;
        Connection jdbcConnection = null;
        CSTD0068ConfigurationResolver resolver = null;
        ServletOutputStream servletOutputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            resolver = new CSTD0068ConfigurationResolver();
            // The PDF is built in memory first so its exact size is known and can be sent as the
            // Content-Length before any body bytes are written.
            baos = new ByteArrayOutputStream();
            response.setContentType("application/pdf");
            jasperPrint = getJasperPrint(reportName, paramMap, datasource);
            // If filling or export fails here, nothing has been written to the output stream yet,
            // so the error handlers run before any body bytes are sent.
            JasperExportManager.exportReportToPdfStream(jasperPrint, baos);
            response.setContentLength(baos.size());
            servletOutputStream = response.getOutputStream();
            baos.writeTo(servletOutputStream);
            servletOutputStream.flush();

        } catch (SQLException e) {
            CSTD0050CommonLogger.logStackTrace(e);
            if (e.getMessage().indexOf("ORA-01017") > -1) {
                throw CSTD0054ErrorUtil.generateError("MSTD8001SERR", "");
            } else {
                CSTD0054ErrorUtil.handleCommonException(e);
            }
        } catch (JRException e) {
            CSTD0050CommonLogger.logStackTrace(e);
            if (e.getMessage().indexOf("FileNotFoundException") > -1) {
                throw CSTD0054ErrorUtil.generateError(resolver.getProperty("file_not_exist"), reportName);
            } else {
                CSTD0054ErrorUtil.handleSystemException(e);
            }
        } catch (Exception e) {
            CSTD0050CommonLogger.logStackTrace(e);
            CSTD0054ErrorUtil.handleSystemException(e);
        } finally {
            // Failures while closing are ignored, so a client that has already disconnected does
            // not turn a delivered preview into an error.
            try{
                if (baos != null){
                baos.close();
                }
                if (servletOutputStream !=null){
                   servletOutputStream.close();
                }
            } catch (IOException e){
               //do nothing
            }

             log(CSTD0067Constant.DEBUG, "******* End : previewReport..", "[End]");

        }
    }



    /**
     * Returns the folder chosen at construction, either the substituted path pattern or the
     * jr_template_folder value.
     */
    public String getTemplateFolder() {
        return completeReportName.toString();
    }

    /**
     * Chooses how to fill by the data source's runtime type: ResultSet, List of beans, or null for
     * a database fill. It also normalises template-not-found failures into
     * JRException("FileNotFoundException"), which the public methods test for.
     */
    protected JasperPrint getJasperPrint(String reportName, Map paramMap, Object dataSource) throws JRException, SQLException, Exception{
        log(CSTD0067Constant.DEBUG, "******* Begin : getJasperPrint..", "[Begin]");
        JasperPrint jasperPrint = null;
        try {
            // A new virtualizer is created for each fill and placed in the caller's paramMap under
            // REPORT_VIRTUALIZER, so the caller's map is modified. Pages beyond virtualMaxSize are
            // swapped to files in virtualizerFolder.
            JRFileVirtualizer virtualizer = new JRFileVirtualizer(virtualMaxSize, virtualizerFolder);
            paramMap.put("REPORT_VIRTUALIZER", virtualizer);

            // The report name follows the folder held in completeReportName, so reportName is
            // relative to the template folder. For example,
            // "/home/abc/S1/shared/C1/templates/jasper/" plus "R01.jasper" gives
            // "/home/abc/S1/shared/C1/templates/jasper/R01.jasper". The folder itself stays as it
            // is for the next report.
            String reportPath = completeReportName.toString() + reportName;
            if (dataSource instanceof ResultSet) {
                JRResultSetDataSource resultSetDataSource = new JRResultSetDataSource((ResultSet)dataSource);
                jasperPrint = JasperFillManager.fillReport(reportPath, paramMap, resultSetDataSource);
            } else if (dataSource instanceof List) {
                JRBeanCollectionDataSource beanDataSource = new JRBeanCollectionDataSource((List)dataSource);
                jasperPrint = JasperFillManager.fillReport(reportPath, paramMap, beanDataSource);
            } else if (dataSource != null) {
                // Any other non-null type, such as a Map or an array, is rejected before a fill is
                // tried.
                throw new Exception("Wrong datasource object. It should be List, ResultSet or null.");
            }
            else {
                // Passes the full template path, not the bare report name, to the connection-based
                // overload.
                jasperPrint = getJasperPrint(reportPath, paramMap);
            }
        } catch (JRException e) {
           CSTD0050CommonLogger.logStackTrace(e);
           // A message mentioning InputStream, or a cause mentioning FileNotFoundException, is
           // treated as an unreadable template file. Other JRExceptions are rethrown unchanged.
           if (e.getMessage().indexOf("InputStream") > -1 ||
                e.getCause() != null && e.getCause().toString().indexOf("FileNotFoundException") > -1) {
                log(CSTD0067Constant.DEBUG, new StringBuffer("******* InputStream : ").append(e.getMessage()).toString(), "[Error]");
                throw new JRException("FileNotFoundException");
            } else {
                log(CSTD0067Constant.DEBUG, new StringBuffer("******* JRException : ").append(e.getMessage()).toString(), "[Error]");
                throw e;
            }
        } catch (SQLException e) {
             CSTD0050CommonLogger.logStackTrace(e);
             log(CSTD0067Constant.DEBUG, new StringBuffer("******* SQLException : ").append(e.getMessage()).toString(), "[Error]");
             throw e;
        } catch (FileNotFoundException e) {
            // Converted to the same marker JRException, so callers handle a missing template one
            // way whatever exception reported it.
            CSTD0050CommonLogger.logStackTrace(e);
            log(CSTD0067Constant.DEBUG, new StringBuffer("******* FileNotFoundException : ").append(e.getMessage()).toString(), "[Error]");
            throw new JRException("FileNotFoundException");
        } catch (CSTD0056CommonException e) {
            CSTD0050CommonLogger.logStackTrace(e);
            log(CSTD0067Constant.DEBUG, new StringBuffer("******* CSTD0056CommonException : ").append(e.getMessage()).toString(), "[Error]");
            throw e;
        } catch (Exception e) {
            CSTD0050CommonLogger.logStackTrace(e);
            // A generic exception whose message mentions InputStream is also mapped to the
            // missing-template marker.
            if (e.getMessage().indexOf("InputStream") != -1) {
                throw new JRException("FileNotFoundException");
            } else {
                log(CSTD0067Constant.DEBUG, new StringBuffer("******* Exception : ").append(e.getMessage()).toString(), "[Error]");
                throw e;
            }
        }
        log(CSTD0067Constant.DEBUG, "******* End : getJasperPrint..", "[End]");
        return jasperPrint;
    }

    /**
     * Fills the template at the given full path using a JDBC connection from the Oracle adapter.
     * The template's own query runs on that connection.
     */
    protected JasperPrint getJasperPrint(String reportName, Map params) throws JRException, SQLException, Exception  {
         JasperPrint jasperPrint = null;
         CSTD0061DirectSQLAdapter adapter = null;
         Connection jdbcConnection = null;
         log(CSTD0067Constant.DEBUG, "******* Begin : getJasperPrint..Datasource : DB" , "[Begin]");
         try {
            // Takes a connection outside managed transactions; this method owns it and closes it
            // once the fill has finished.
            adapter = CSTD0061OracleAdapter.getUnmanagedTrxExtendedInstance();
            jdbcConnection = adapter.getConnection();
            log(CSTD0067Constant.DEBUG, new StringBuffer("******* jdbcConnection ").append(jdbcConnection).toString(), "[Status]");
            // The fill runs all queries and reads all rows before returning, which is why the
            // connection can be closed in the finally block right after.
            jasperPrint = JasperFillManager.fillReport(reportName, params, jdbcConnection);
         } catch (SQLException e) {
             CSTD0050CommonLogger.logStackTrace(e);
             throw e;
         } catch (JRException e) {
             CSTD0050CommonLogger.logStackTrace(e);
             throw e;
         } catch (Exception e) {
             CSTD0050CommonLogger.logStackTrace(e);
             throw e;
         } finally {
             try {
                 // A failure when closing the connection is logged and rethrown. Thrown from
                 // finally, it replaces any exception raised by the fill.
                 if (jdbcConnection != null) {
                     jdbcConnection.close();
                 }
             } catch (SQLException e) {
            	 CSTD0050CommonLogger.logStackTrace(e);
            	 throw e;
             } finally {
             		jdbcConnection = null;
                 adapter = null;
             }
         }
         log(CSTD0067Constant.DEBUG, "******* End : getJasperPrint..Datasource : DB" , "[End]");
         return jasperPrint;
     }



    /**
     * Sends debug messages to the common file log under fixed module identifiers. Logging failures
     * are only stack-traced, so they never interrupt report processing.
     */
    protected void log(int logLevel, String message, String stProcessStatus){
        try {
            CSTD0050CommonLogger.log("", "CSTD017","CSTD0170","",stProcessStatus,message,logLevel, CSTD0067Constant.DEST_FILE, this.getClass());
        } catch (CSTD0056CommonException e) {
            CSTD0050CommonLogger.logStackTrace(e);
        }
    }

    /**
     * Writes the filled report to an XLS file at the given path using the JExcelApi exporter.
     */
    private void exportToXlsFormat(JasperPrint jasperPrint, String completeFileName) throws JRException, Exception {
        JExcelApiExporter xlsExporter = null;

        log(CSTD0067Constant.DEBUG, "******* Begin : exportToXlsFormat..", "[Begin]");
        try {
            xlsExporter = new JExcelApiExporter();
            xlsExporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
            // One sheet per report page; cell types are detected from the values; the page
            // background is not forced to white; empty space between rows is kept.
            xlsExporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.TRUE);
            xlsExporter.setParameter(JRXlsExporterParameter.IS_AUTO_DETECT_CELL_TYPE, Boolean.TRUE);
            xlsExporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
            xlsExporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.FALSE);
            xlsExporter.setParameter(JRXlsExporterParameter.OUTPUT_FILE_NAME, completeFileName);

            xlsExporter.exportReport();

        } catch (JRException e) {
            CSTD0050CommonLogger.logStackTrace(e);
            throw e;
        } finally {
            log(CSTD0067Constant.DEBUG, "******* End : exportToXlsFormat..", "[End]");
        }
    }


    /**
     * Writes the filled report as a PDF file at the given path, creating or overwriting it through
     * the exporter.
     */
    private void exportToPdfFormat(JasperPrint jasperPrint, String completeFileName) throws JRException, Exception {
        JRPdfExporter exporter = null;

        log(CSTD0067Constant.DEBUG, "******* Begin : exportToPdfFormat..", "[Begin]");
        try {
            exporter = new JRPdfExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, completeFileName);
            exporter.exportReport();
        } catch (JRException e) {
            CSTD0050CommonLogger.logStackTrace(e);
            throw e;
        } finally {
            log(CSTD0067Constant.DEBUG, "******* End : exportToPdfFormat..", "[End]");
        }
    }
    /**
     * Sets completeReportName from the path pattern when proprietary, systemId and targetCompany
     * are all non-empty. Otherwise it uses the jr_template_folder property and throws MSTD1061AERR
     * if that is empty.
     */
    private void setJasperTemplateFolder(String proprietary, String systemId, String targetCompany) throws CSTD0056CommonException{
        
        log(CSTD0067Constant.DEBUG, "******* Begin : setJasperTemplateFolder..", "[Begin]");
        //ตรวจสอบว่าข้อมูลที่ส่งมาครบถ้วนหรือไม่ ถ้าไม่ครบถ้วนจะใช้ Profile Config แทนในการสร้าง .jasper
        if (proprietary != null && proprietary.length() > 0 && systemId != null && systemId.length() > 0 && targetCompany != null && targetCompany.length() > 0 ) { 
            
            int beginIdx = 0;
            int endIdx = 0;
            
            // Substitution works on a copy, so jrTemplatePathPattern keeps its placeholders.
            // Example: ("p", "SYS", "CO") becomes "/home/p/SYS/shared/CO/templates/jasper/".
            StringBuffer jrTemplatePathForBatch = new StringBuffer(jrTemplatePathPattern); 
               
            // Each placeholder is found by indexOf and replaced over its own length; only the
            // first occurrence of each is replaced.
            beginIdx = jrTemplatePathForBatch.indexOf(PROPRIETARY_REPLACED);
            endIdx = beginIdx + PROPRIETARY_REPLACED.length();
            jrTemplatePathForBatch.replace(beginIdx, endIdx, proprietary);
            
            beginIdx = jrTemplatePathForBatch.indexOf(SYS_ID_REPLACED);
            endIdx = beginIdx + SYS_ID_REPLACED.length();
            jrTemplatePathForBatch.replace(beginIdx, endIdx, systemId);
            
            beginIdx = jrTemplatePathForBatch.indexOf(TARGET_COMPANY_REPLACED);
            endIdx = beginIdx + TARGET_COMPANY_REPLACED.length();
            jrTemplatePathForBatch.replace(beginIdx, endIdx, targetCompany);
            
            // Clears any earlier value before appending, so the buffer holds exactly one folder
            // path.
            completeReportName.setLength(0);
            completeReportName.append(jrTemplatePathForBatch);              
        } else { 
            // The configured value is used as given, and report names are appended directly. A
            // folder without a trailing separator would join onto the file name.
            CSTD0068ConfigurationResolver resolver = new CSTD0068ConfigurationResolver();
            String templateFolder = resolver.getProperty("jr_template_folder");
            if (templateFolder == null || templateFolder.length() == 0) {
                throw CSTD0054ErrorUtil.generateError("MSTD1061AERR", new String[]
                       {"Jasper Report Template Folder", "jr_template_folder"}, 0);
            }
            completeReportName.setLength(0);
            completeReportName.append(templateFolder);
            resolver = null;       
        }       
        
        log(CSTD0067Constant.DEBUG, "******* End : setJasperTemplateFolder..", "[End]");
    }

    /**
     * Throws FileNotFoundException when the canonical form of completeFileName is not under the
     * canonical destination folder. Symbolic links and ".." segments are resolved on both sides
     * before comparing.
     */
    private void checkInsideDestinationFolder(String completeFileName) throws IOException {
        // Appending "x" and taking the parent yields the folder itself when destinationFolder ends
        // with a separator. Example: "/data/out/" gives "/data/out/x", whose parent is
        // "/data/out". Without a trailing separator, "/data/out" gives "/data/outx", whose parent
        // is "/data".
        String basePath = new File(destinationFolder + "x").getAbsoluteFile().getParentFile().getCanonicalPath();
        // A trailing separator stops a sibling folder from matching by prefix;
        // "/data/out2/R01.pdf" does not start with "/data/out/".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        String filePath = new File(completeFileName).getCanonicalPath();
        if (!filePath.startsWith(basePath)) {
            throw new FileNotFoundException(completeFileName);
        }
    }

    /**
     * Returns true only for a file that exists and holds at least one byte; a zero-length export
     * counts as a failure.
     */
    private boolean checkFileExistence(String filename) throws CSTD0056CommonException {
        File generatedFile = new File(filename);
        if ((generatedFile.exists()) && generatedFile.length() > 0) {
            return true;
        } else {
            return false;
        }

    }
    
    // drops the cached print service list so newly added printers are found
    private void refreshSystemPrinterList() {
        try {
            // Finds the nested Services class of PrintServiceLookup by name and removes it as a
            // key from the current AppContext.
            Class[] classes = PrintServiceLookup.class.getDeclaredClasses();
            for (int i = 0; i < classes.length; i++) {
                if ("javax.print.PrintServiceLookup$Services".equals(classes[i].getName())) {
                    AppContext.getAppContext().remove(classes[i]);
                    break;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
