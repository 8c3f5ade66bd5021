/*
 * Validates one incoming batch interface file and reports the outcome as a three-element string
 * array: a status code, the raw default header line and the count of data records. The public
 * validate methods store the call context in static fields, load two configuration resolvers and
 * check the file name against the file ID's configured format. They then either scan the header,
 * body and trailer lines in validateFile or hand the file to an external special script. Headers
 * and trailers are either default '#H#'/'#T#' lines checked field by field against a configured
 * format, or a configured number of lines matched by regular expressions. For that second mode,
 * setHeaderTrailerCount and then processMatchPattern must run before validate is given the pattern
 * strings. Record counts taken from headers or trailers are compared with the counted body lines,
 * and every failure is logged and mailed before the array is returned.
 */
package th.co.melneren.standard.batch.receive;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/**
 * Per-run counters and header/trailer slot arrays are instance fields, while the call context is
 * held in static fields, so every instance shares that context and each validate call overwrites
 * it.
 */
public class CSTD1251FileValidator {

    // Constants for messages and module variables
    protected static String RECORD_LENGTH_NOT_MATCH = "MSTD7063BERR";
    /**
     * Upper bound, in bytes, on how much of the file is handed to the charset guess; a 10000-byte
     * file is sniffed on its first 4096 bytes, a 300-byte file on all 300.
     */
    protected static int    MAX_FILESIZE_GUEST_ENCODING = 4096;
    /**
     * Call context set by validate and read by logMessage, validateFileName and validateFile; as
     * static fields they are shared by all instances of the class.
     */
    protected static String xs_ProjID = null, xs_ModuleID = null, xs_FunctionID = null, xs_FileID = null, xs_FileName = null,xs_UserName = null;
    protected static String gs_InputPath = null;
    protected static String xs_ErrLogFile = null, xs_APL_ID = null, xs_ConfigSeq = null;
    protected static boolean xs_ConfigSeqPass = false;
    /**
     * Whole text of the last '#H#' default header line read; validate returns it as the second
     * element of the result.
     */
    protected String gs_HeaderDate = new String();

    /**
     * Number of non-blank lines read so far; blank lines are skipped and not counted, so header
     * positions refer to non-blank lines.
     */
    protected int gi_LineCnt = 0;
    /**
     * Number of lines counted as data records, returned as the third element on standard
     * validation.
     */
    protected int gi_RecCtr = 0;

    /**
     * Set when the file is valid, has no counted data records and its default trailer reports
     * exactly 2 lines, that is, the header plus the trailer.
     */
    protected boolean gb_NoBody = false;

    protected ArrayList arrErrList = new ArrayList();
    protected ArrayList arrMessageList = new ArrayList();

    /**
     * Used here only for the timestamp suffix of the error log file name.
     */
    protected CSTD1252DBLogger dbLogger = CSTD1252DBLogger.getInstance();

    // Module objects and variables
    protected CSTD1251MessageHandler messageHandler = new CSTD1251MessageHandler();
    protected CSTD1251FileHandler fileHandler = new CSTD1251FileHandler();
    /**
     * Per-file settings loaded from the properties file passed to validate; every lookup keyed by
     * the file ID goes through it.
     */
    protected CSTD0068ConfigurationResolver resolver;
    /**
     * Built with the no-argument constructor and used to look up message codes such as
     * HEADER_MISSING or INVALID_REC_COUNT.
     */
    protected CSTD0068ConfigurationResolver resolverSTD;

    // Header/Trailer variables
    protected boolean bypassHeader = false, bypassTrailer = false;
    /**
     * One slot per configured header or trailer line: bypass marks slots exempt from pattern
     * checks, and valid records whether the slot's line matched; setHeaderTrailerCount allocates
     * them only for counts above zero.
     */
    protected boolean[] bypassHeaderCnt = null, bypassTrailerCnt = null;
    protected boolean[] validHeaderCnt = null, validTrailerCnt = null;
    /**
     * Configured header and trailer line counts; 0 when the value given to setHeaderTrailerCount
     * is missing or not a number.
     */
    protected int noOfHeader = 0, noOfTrailer = 0;

    /**
     * Compiled header and trailer patterns, reset onto each candidate line in validateFile; built
     * by the validate overload that takes pattern arrays.
     */
    Matcher[] matcherHeader = null, matcherTrailer = null;

    /**
     * True while header (or trailer) lines use the default '#H#' ('#T#') format;
     * setHeaderTrailerCount clears a flag when it parses a numeric count, and processMatchPattern
     * returns null while its flag is set.
     */
    protected boolean bDefaultHeader = true, bDefaultTrailer = true;

    protected Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * Pattern matches for Headers and Trailers.
     * Use the method to preload the Header and Trailer patterns.
     * Then call the validate method that has includes header and trailer pattern parameters.
     * @param resolver
     * @param fileID
     * @param isHeader The boolean flag that shows what kind of pattern is being loaded.
     *                   Value <code>true</code> if header patterns are loaded, <code>false</code> if trailer patterns.
     * @return Pattern List of the Header or Trailer.
     */
    public String[] processMatchPattern(CSTD0068ConfigurationResolver resolver, String fileID, boolean isHeader) {

        // Must run after setHeaderTrailerCount, since the default flags checked here are cleared
        // only there. Reads <fileID>.HEADER_COUNT (or TRAILER_COUNT) and then the numbered pattern
        // keys; for file ID F01 with a count of 2 it reads F01.HEADER_PATTERN.1 and
        // F01.HEADER_PATTERN.2.
        String[] matches = (String[])null;

        int cntMatch = 0;
        try {
        	// Set Delimiter according to Header or Trailer
            String counter;
            String pattern;
            String defaultPattern;

            if(isHeader) {
            	if( bDefaultHeader )
            		return null;

                counter = ".HEADER_COUNT";
                pattern    = ".HEADER_PATTERN.";
                defaultPattern = "#H#";
            }
            else {
            	if( bDefaultTrailer )
            		return null;

                counter = ".TRAILER_COUNT";
                pattern = ".TRAILER_PATTERN.";
                defaultPattern = "#T#";
            }

            try {
            	// A missing or non-numeric count lands in the catch and is treated as zero, which
            	// yields null below.
            	cntMatch = Integer.parseInt(resolver.getProperty(fileID + counter));
            }
            catch(Exception ex) {
                cntMatch = 0;
            }

            // If Count is Greater than 0, then load the header/trailer patterns
            if(cntMatch > 0) {
            	matches = new String[cntMatch];

                for (int i = 0; i < cntMatch; i++) {

                	// Keys are numbered from 1 while the array is 0-based; an absent key falls
                	// back to the default marker, which as a regular expression matches any line
                	// containing '#H#' or '#T#'.
                	matches[i] = resolver.getProperty(fileID + pattern + (i+1));

                    if(matches[i] == null)
                    	matches[i] = defaultPattern;
                }
            }
            else {
            	matches = (String[])null;
            	logger.info(pattern + " No Patterns to load.");
            }
        }
        catch (Exception ex) {

            // Any other failure yields null, the same result as having no patterns.
            ex.printStackTrace();
            matches = (String[])null;
            logger.info("Error encountered when uploading the patterns.");
        }

        return matches;
    }


    /**
     * Set the total headers and trailers.
     * @param resolver
     * @param fileID
     * @param header Total headers for the file.
     * @param trailer Total trailers for the file.
     */
    public void setHeaderTrailerCount(CSTD0068ConfigurationResolver resolver, String fileID, String header, String trailer) {

    	// Parsing decides the mode: a numeric header value switches headers to configured-pattern
    	// mode, while null or non-numeric text keeps the default '#H#' mode with a count of 0; the
    	// trailer value is handled the same way below.
    	try {
    		noOfHeader = Integer.parseInt(header);
    		bDefaultHeader = false;
        }
        catch( Exception ex ) {
            noOfHeader = 0;
            bDefaultHeader = true;
        }

        try {
            noOfTrailer = Integer.parseInt(trailer);
            bDefaultTrailer = false;
        }
        catch( Exception ex ) {
            noOfTrailer = 0;
            bDefaultTrailer = true;
        }

        if( noOfHeader > 0 ) {
        	// Slot arrays exist only for positive counts; validateFile indexes them whenever the
        	// matching count is above zero.
        	bypassHeaderCnt = new boolean[noOfHeader];
            validHeaderCnt = new boolean[noOfHeader];
        }

        if (header != null) {

            for (int i = 0; i < noOfHeader; i++) {

            	// Each slot starts as checked and valid; validateFile clears the valid flag when
            	// it actually tests the slot.
            	bypassHeaderCnt[i] = false;
                validHeaderCnt[i] = true;

                try {
                    // A slot is exempt from pattern checking only when <fileID>.BYPASS_HEADER.<n>
                    // equals "0"; any exception during the lookup leaves it checked.
                    if(resolver.getProperty(fileID + ".BYPASS_HEADER." + (i+1)).equalsIgnoreCase("0"))
                    	bypassHeaderCnt[i] = true;
                }
                catch(Exception ex)
                {}
            }
        }


        if( noOfTrailer > 0) {
        	bypassTrailerCnt = new boolean[noOfTrailer];
            validTrailerCnt = new boolean[noOfTrailer];
        }

        if(trailer != null) {

            for (int i = 0; i < noOfTrailer; i++) {

                // Same rule for trailer slots, using <fileID>.BYPASS_TRAILER.<n>.
                bypassTrailerCnt[i] = false;
                validTrailerCnt[i] = true;

                try {
                    if(resolver.getProperty(fileID + ".BYPASS_TRAILER." + (i+1)).equalsIgnoreCase("0"))
                    	bypassTrailerCnt[i] = true;
                }
                catch(Exception ex)
                {}
            }
        }
    }

    /**
     * Standard Service Logger.
     * Call method from messageHandler.
     * @param ls_ErrType Error Type
     * @param ls_ErrCd Error MSG code to be stored in table
     * @param ls_Value first value to fill into message code
     * @param ls_Value1 second value to fill into message code
     * @param ls_Value2  third value to fill into message code
     */
    protected void logMessage(String ls_ErrType, String ls_ErrCd, String ls_Value, String ls_Value1, String ls_Value2) {
        // Adds the static call context to every message; LOG_BATCH must be numeric in the per-file
        // resolver, and resolver must already have been loaded by validate, otherwise this call
        // throws.
        messageHandler.logMessage(ls_ErrType,
                        ls_ErrCd,
                        ls_Value,
                        ls_Value1,
                        ls_Value2,
                        null,
                        null,
                        xs_ModuleID,
                        xs_FunctionID,
                        xs_FileID,
                        xs_FileName,
                        xs_UserName,
                        xs_APL_ID,
                        xs_ErrLogFile,
                        Integer.parseInt(resolver.getProperty("LOG_BATCH"))
                        );
    }


    /**
     * File Body Validator.
     * @param xFile_Input
     * @return <code>true</code> if the file content is valid
     * @throws Exception
     */
    protected boolean validateFile(File xFile_Input) throws Exception {

        // Scans the file line by line and classifies each non-blank line as a default header,
        // default trailer, body line, configured header or configured trailer. It then combines
        // header validity, trailer validity, record lengths and record counts into one result.
        // Only an empty file or a message-code failure escapes as an exception; other errors are
        // printed, and the checks after the loop run on what was gathered.
        boolean lb_isHeader = false, lb_isHeaderValid = true, lb_isTrailerValid = true,
				lb_isTrailer = false, lb_isFileValid = true;

        // li_RecLen is the expected length of each body line, taken from a REC_LEN header field;
        // li_TtlRec is the REC_CNT trailer value, which also counts the header and trailer lines.
        int li_RecLen = 0, li_TtlRec = 0;
        // Counters and the no-body flag are instance fields, so they are reset here for each run.
        gi_LineCnt = 0;
        gi_RecCtr = 0;
        gb_NoBody = false;

        String ls_Line = new String(), ls_HeaderFormat = new String(), ls_TrailerFormat = new String() ;
        BufferedReader bufferedReader = null;

        int nHeaderCnt = 0, nTrailerCnt = 0;
        // lineCntExists turns on the record-count comparison at the end; recCntExists turns on the
        // per-line length check.
        boolean lineCntExists = false, recCntExists = false;
        // Set when a configured header or trailer pattern yields a record count; that count plus
        // its configured calculation replaces the REC_CNT rule at the end.
        boolean isNoneTMAPLineCount = false;
        int nNoneTMAPLineCount = 0;
        int nCalculationUsed = 0;

        BufferedInputStream bis = null;

        int headerFormatTokenSize = 0, headerValueTokenSize = 0;
        int trailerFormatTokenSize = 0, trailerValueTokenSize = 0;

        try {

            bis = new BufferedInputStream(new FileInputStream(xFile_Input));
            // An empty file is logged and reported through an exception whose message contains
            // "empty", which the catch below rethrows.
            if (bis.available() == 0) {

                String filename = xFile_Input.getName();
                logMessage("E", "MSTD7065BERR", filename, "", "");
                throw new Exception("Input File is empty");
            } else {

				// At most the first MAX_FILESIZE_GUEST_ENCODING bytes are used to guess the
				// charset that the lines are decoded with.
				long fileSize = xFile_Input.length();
				if(fileSize > MAX_FILESIZE_GUEST_ENCODING) {
					fileSize = MAX_FILESIZE_GUEST_ENCODING;
				}
				Charset charset = CSTD1250FileCharset.guessEncoding(xFile_Input, (int)fileSize);

				logMessage("I", "MSTD7061BINF", "File encoding to use: ", charset.displayName(), "");

            	// Loops, creating a new reader over the same stream on each pass, until one
            	// reports that it can be read; the last reader built is the one used for the
            	// lines.
            	while(!((bufferedReader = new BufferedReader(new InputStreamReader(bis, charset))).ready())) {
                }

                // Becomes true once the body has started, either at the first line when no headers
                // are configured or after the first configured header line.
                boolean bProceed = false;

                // Loop through all lines in the file
                while ((ls_Line = bufferedReader.readLine()) != null) {

                	// Skip empty lines
                    while(ls_Line.trim().length() == 0) {

                        // Blank or whitespace-only lines are skipped without being counted;
                        // reaching the end while skipping ends the scan.
                        if ((ls_Line = bufferedReader.readLine()) == null)
                            break;
                    }

                    if(ls_Line == null)
                        break;

                    gi_LineCnt++;

                    // Check header
                    // Check if file has no header or the header is in the format defined in the properties file
                    
                    if ((bDefaultHeader && ls_Line.startsWith("#H#"))) {

                        // Default header mode: a line starting with '#H#' is split on '#' and
                        // compared position by position with <fileID>.HEADER_FORMAT. With format
                        // "#H#FILE_ID#REC_LEN" and line "#H#F01#120", both split into four tokens,
                        // the first one empty; token 2 must equal the file ID, and token 3 sets
                        // the expected record length to 120.
                        lb_isHeader = true;
                        // Stored whole and returned later as the header value of the result.
                        gs_HeaderDate = ls_Line;

                        // Get Defined Header Format in .properties file
                        ls_HeaderFormat = resolver.getProperty(xs_FileID + ".HEADER_FORMAT");

                        // The Defined Header Format ws be token for validation
                        String[] ls_HeaderFormatList = ls_HeaderFormat.split("#");

                        // The Real Header ws be token for validation
                        String[] ls_HeaderList = ls_Line.split("#");

                        headerFormatTokenSize = ls_HeaderFormatList.length;
                        headerValueTokenSize = ls_HeaderList.length;

                        // Check number of value
                        if (bDefaultHeader && noOfHeader == 0
                            && headerFormatTokenSize != headerValueTokenSize) {
                            // A token count that differs from the format resets nHeaderCnt to 0
                            // and skips the line; lb_isHeader is already set, so later lines still
                            // count as body, but unless a later '#H#' line passes, the check after
                            // the loop marks the header missing.
                            nHeaderCnt = 0;
                            continue;
                        }

                        // Loop through defined Header format for validation
                        for (int x = 0; x < ls_HeaderFormatList.length; x++) {

                            // if field in FROM_SYSTEM will be check. Unmatch value are invalid file
                            if (ls_HeaderFormatList[x].equals("FROM_SYSTEM")) {
                                // FROM_SYSTEM and TO_SYSTEM tokens must equal <fileID>.FROM_SYSTEM
                                // and <fileID>.TO_SYSTEM; a mismatch invalidates the header, but
                                // the loop goes on so that every difference is logged.
                                if (!ls_HeaderList[x].equals(resolver.getProperty(xs_FileID + ".FROM_SYSTEM"))) {
                                    lb_isHeaderValid = false;
                                    logMessage("E", resolverSTD.getProperty("FROM_SYSTEM_DIFF"), ls_HeaderFormatList[x], ls_HeaderList[x], "");
                                }
                            }

                            // if field in TO_SYSTEM wil be check. UnMatch value are invalid file
                            else if (ls_HeaderFormatList[x].equals("TO_SYSTEM")) {
                            	if (!ls_HeaderList[x].equals(resolver.getProperty(xs_FileID + ".TO_SYSTEM"))) {
                                    lb_isHeaderValid = false;
                                    logMessage("E", resolverSTD.getProperty("TO_SYSTEM_DIFF"), ls_HeaderFormatList[x], ls_HeaderList[x], "");
                                }
                            }

                            // if field in FILE_NAME, the value will be match with entered file name. UNMatch file name will marked as invalid file.
                            else if (ls_HeaderFormatList[x].equals("FILE_NAME")) {
                                // Compared with xs_FileName as it stands after validateFileName,
                                // including any directory part put back there.
                                if (!ls_HeaderList[x].equals(xs_FileName)) {
                                    lb_isHeaderValid = false;
                                    logMessage("E", resolverSTD.getProperty("INVALID_FILENAME"), ls_HeaderFormatList[x], ls_HeaderList[x],"");
                                }
                            }

							// if field in FILE_ID, the value will be match with entered file ID. UNMatch file ID will marked as invalid file.
                            else if (ls_HeaderFormatList[x].equals("FILE_ID")) {
                                if (!ls_HeaderList[x].equals(xs_FileID)) {
                                    lb_isHeaderValid = false;
                                    logMessage("E", resolverSTD.getProperty("INVALID_FILEID"), ls_HeaderFormatList[x], ls_HeaderList[x], "");
                                }
                            }

                            // if record length in header line exists, this will be used to verify the length of the line for each record.
                            else if (ls_HeaderFormatList[x].equals("REC_LEN")) {
                                // A non-numeric REC_LEN throws NumberFormatException, which the
                                // outer catch only prints, ending the scan.
                                li_RecLen = Integer.parseInt(ls_HeaderList[x]);
                                recCntExists = true;
                                fileHandler.logToFile("INFO", "Record Length Specified in Header Line :: " + li_RecLen, xs_ErrLogFile);
                            }

                            if (noOfHeader > 0)
								validHeaderCnt[nHeaderCnt] = lb_isHeaderValid;
                        } // End For

                        // Counts default header lines that passed the token-count check; zero
                        // after the loop means the header is missing.
                        nHeaderCnt++;
                    }
                     // End Header Format Check

                    // Check trailer
                    else if ((bDefaultTrailer && ls_Line.startsWith("#T#"))) {
						// for trailer

                        lb_isTrailer = true;
                        // Default trailer mode: '#T#' lines are split on '#' and matched position
                        // by position with <fileID>.TRAILER_FORMAT, where only the REC_CNT field
                        // is used.
                        ls_TrailerFormat = resolver.getProperty(xs_FileID + ".TRAILER_FORMAT");

                        // The Defined Trailer Format ws be token for validation
                        String[] ls_TrailerFormatList = ls_TrailerFormat.split("#");

                        // The Real Trailer ws be token for validation
                        String[] ls_TrailerList = ls_Line.split("#");

                        trailerFormatTokenSize = ls_TrailerFormatList.length;
                        trailerValueTokenSize = ls_TrailerList.length;

                        // Check number of value
                        if (bDefaultHeader && noOfHeader == 0
                            && trailerFormatTokenSize != trailerValueTokenSize) {
                            // Token-count mismatch, tested only while headers are in default mode
                            // with no configured count: the line is not taken as a trailer, so
                            // unless another '#T#' line passes, the trailer is reported missing.
                            lb_isTrailer = false;
                            continue;
                        }

                        for (int x = 0; x < ls_TrailerFormatList.length; x++) {

							// if field in REC_CNT, the total record will be used for file verification.
                            if (ls_TrailerFormatList[x].equals("REC_CNT")) {
                                // REC_CNT counts all lines, header and trailer included; for
                                // example, 12 means 10 data records are expected, checked at the
                                // end as li_TtlRec - 2.
                                li_TtlRec = Integer.parseInt(ls_TrailerList[x]);
                                lineCntExists = true;
                                fileHandler.logToFile("INFO", "Record Count Specified in Trailer Line :: " + li_TtlRec, xs_ErrLogFile);
                            }
                        }

                        if (noOfTrailer > 0)
                            validTrailerCnt[nTrailerCnt] = true;

                        nTrailerCnt++;
                    } // End Check Trailer

                    // Validate each records and count the total record in one file
                    else if (bDefaultHeader && bDefaultTrailer && lb_isHeader && !lb_isTrailer){

                        // Default body line: it comes after a '#H#' header and before any '#T#'
                        // trailer, with both default modes active.
                        gi_RecCtr++;

                        // if record length in record line exists, this will be used to verify the length of the line for each record.
                        if (recCntExists && ls_Line.length() != li_RecLen) {
                            // When the header gave REC_LEN, every body line's length must equal it
                            // exactly; with REC_LEN 120, a 119-character line marks the file
                            // invalid and is logged with its non-blank line number.
                            String ls_MessageLog = "Record length of line number [" + gi_LineCnt + "] is not equal the expected record length [" + li_RecLen + "]";
                            fileHandler.logToFile("INFO", ls_MessageLog, xs_ErrLogFile);
                            logMessage("E", RECORD_LENGTH_NOT_MATCH, Integer.toString(gi_LineCnt), Integer.toString(li_RecLen), "");

                            lb_isFileValid = false;
                        }
                    }
                    else {
                        // Remaining lines: configured header and trailer handling, plus any body
                        // lines that the branches above do not take.
                        int tmpCnt = 0;

                        // Without configured headers the first line starts the body
                        if (!bProceed && noOfHeader == 0) {
                            // With no configured headers, the first line that reaches here starts
                            // the body and is itself counted as a record below, because gi_LineCnt
                            // 1 is above noOfHeader 0.
                            bProceed = true;
                            lb_isHeader = true;
                        }
                        else {

                            // The first noOfHeader non-blank lines fill the header slots in order:
                            // gi_LineCnt 1 fills slot 0, 2 fills slot 1, and so on, since
                            // nHeaderCnt advances once per header line.
                            if (gi_LineCnt <= noOfHeader) {
                                if( !bypassHeaderCnt[nHeaderCnt] ) {
                                    validHeaderCnt[nHeaderCnt] = false;

                                    // A slot is valid when any header pattern is found anywhere in
                                    // the line, because find does not require a whole-line match;
                                    // the index i of the first matching pattern selects its
                                    // COUNT_DEF settings.
                                    for (int i = 0; i < matcherHeader.length; i++) {

                                        matcherHeader[i].reset(ls_Line);
                                        if (matcherHeader[i].find()) {

                                           // Only the first pattern that yields a nonzero count is
                                           // used; once a count is stored, later header or trailer
                                           // lines are not read for one.
                                           if(nNoneTMAPLineCount <= 0) {
                                                tmpCnt = retrieveRecordCount(true, i, ls_Line);

                                                if (tmpCnt != 0) {

                                                    logger.info("Header Count to verify: " + tmpCnt);
                                                    nCalculationUsed = retrieveCalculationUsed(true, i);
                                                    lineCntExists = true;
                                                    isNoneTMAPLineCount = true;
                                                    nNoneTMAPLineCount = tmpCnt;

                                                }
                                            }
                                            validHeaderCnt[nHeaderCnt] = true;
                                            break;
                                        }
                                    }
                                }
                                else {
                                	// Bypassed slots are valid without testing.
                                	validHeaderCnt[nHeaderCnt] = true;
                                }

                                if(validHeaderCnt[nHeaderCnt])
                                	fileHandler.logToFile("INFO","Header expression validated.", xs_ErrLogFile);
                                else
                                if(!bypassHeaderCnt[nHeaderCnt] && !validHeaderCnt[nHeaderCnt])
                                	fileHandler.logToFile("INFO","Header expression validated with ERROR.", xs_ErrLogFile);

                                // Marks the body as started; lines after the configured headers
                                // are counted as records unless they match a trailer.
                                lb_isHeader = true;
                                bProceed = true;
                                nHeaderCnt++;
                            }
                            else if (bProceed && noOfTrailer > 0) {
                                // After the body has started, every non-header line is tested
                                // against the trailer patterns for the current trailer slot; a
                                // line that matches none leaves that slot invalid until a later
                                // line matches.
                                if( !bypassTrailerCnt[nTrailerCnt] ) {

									validTrailerCnt[nTrailerCnt] = false;
                                    boolean isTrailer = false;

                                    for (int i = 0; i < matcherTrailer.length; i++) {

                                        matcherTrailer[i].reset(ls_Line);
                                        if (matcherTrailer[i].find()) {

                                            if(nNoneTMAPLineCount <= 0) {
                                                tmpCnt = retrieveRecordCount(false, i, ls_Line);

                                                if (tmpCnt != 0) {

                                                    logger.info("Trailer Count to verify: " + tmpCnt);
                                                    nCalculationUsed = retrieveCalculationUsed(false, i);
                                                    lineCntExists = true;
                                                    isNoneTMAPLineCount = true;
                                                    nNoneTMAPLineCount = tmpCnt;
                                                }
                                            }
                                            // A match consumes the slot and sets lb_isTrailer, so
                                            // neither this line nor any later one is counted as a
                                            // record.
                                            lb_isTrailer = true;
                                            validTrailerCnt[nTrailerCnt] = true;
                                            nTrailerCnt++;
                                            isTrailer = true;
                                            break;
                                        }
                                    }

                                    if(isTrailer) {

										// With a single trailer pattern in configured mode, the
										// matched slot is also marked bypassed, so the final
										// per-slot check skips it.
										if(!bDefaultTrailer && matcherTrailer.length == 1) {
											//only one is triggered
											bypassTrailerCnt[nTrailerCnt-1] = true;
                                        }

                                        if(validTrailerCnt[nTrailerCnt-1])
                                        	fileHandler.logToFile("INFO","Trailer expression validated.", xs_ErrLogFile);
                                        else
                                        if(!bypassTrailerCnt[nTrailerCnt-1] && !validTrailerCnt[nTrailerCnt-1])
                                        	fileHandler.logToFile("INFO","Trailer expression validated with ERROR.", xs_ErrLogFile);
                                    }
                                }
                            }
                        }

                        // Counts a body line only after the header area and before a trailer; the
                        // length check uses REC_LEN from a default header, if one was read.
                        if (lb_isHeader && !lb_isTrailer && gi_LineCnt > noOfHeader) {

                            gi_RecCtr++;
                            if (recCntExists && ls_Line.length() != li_RecLen) {

                                String ls_MessageLog = "Record length of line number [" + gi_LineCnt + "] is not equal the expected record length [" + li_RecLen + "]";
                                fileHandler.logToFile("INFO", ls_MessageLog, xs_ErrLogFile);
                                logMessage("E",RECORD_LENGTH_NOT_MATCH, Integer.toString(gi_LineCnt), Integer.toString(li_RecLen), "");

                                lb_isFileValid = false;

                            } // END if (recCntExists && ls_Line.length() != li_RecLen)
                        }
                    }

                }

				// Presence checks for default modes only: with no '#H#' header passing and no
				// '#T#' trailer seen, both are invalid; otherwise only whichever one is absent is
				// marked invalid.
				if(bDefaultHeader && noOfHeader == 0 && nHeaderCnt == 0 && bDefaultTrailer && noOfTrailer == 0 && !lb_isTrailer )
                {
                    lb_isHeaderValid = false;
                    lb_isTrailerValid = false;
                }
                else
                if(bDefaultHeader && noOfHeader == 0 && nHeaderCnt == 0 )
                    lb_isHeaderValid = false;
                else
                if(bDefaultTrailer && noOfTrailer == 0 && !lb_isTrailer )
                    lb_isTrailerValid = false;
            }
        } // End Try
        catch (Exception e) {

            // The empty-file exception goes up to validate, which logs it; an exception whose
            // message contains "messsage code" is logged under MSTD0067AERR and rethrown as well.
            if (e.getMessage() != null && e.getMessage().indexOf("empty") != -1)
                throw e;

            if (e.getMessage() != null && e.getMessage().indexOf("messsage code") != -1) {
                logMessage("E", "MSTD0067AERR", e.getMessage(), "", "");
                throw e;
            }

            // Any other exception is only printed; the checks after this block run on the counters
            // and flags reached so far.
            e.printStackTrace();
        }
        finally {

            try
            {
                // Closes the reader and the stream; errors while closing are ignored.
                if (bufferedReader != null)
                    bufferedReader.close();
                if (bis != null) {
                    bis.close();
                    bis = null;
                }
            }
            catch (Exception e) {
            } // END try
        }

        // In configured mode, the number of header (or trailer) lines seen must equal the
        // configured count, unless bypassHeader (or bypassTrailer) is set.
        if (noOfHeader > 0 && noOfHeader != nHeaderCnt && !bypassHeader)
            lb_isHeaderValid = false;

        if (noOfTrailer > 0 && noOfTrailer != nTrailerCnt && !bypassTrailer)
            lb_isTrailerValid = false;


        // Every non-bypassed header slot, and below every non-bypassed trailer slot, must have
        // matched; one unmatched slot makes that part invalid.
        if( lb_isHeaderValid )
        	for( int i = 0; i < noOfHeader; i++ ) {
        		if( !bypassHeaderCnt[i] && !validHeaderCnt[i] )
        		{
                    lb_isHeaderValid = false;
                    break;
                }
            }

        if( lb_isTrailerValid )
            for( int i = 0; i < noOfTrailer; i++ )
            	if( !bypassTrailerCnt[i] && !validTrailerCnt[i] )
            	{
            		lb_isTrailerValid = false;
            		break;
                }


        if (lb_isHeaderValid && lb_isTrailerValid) {
            // if body has no record...
            if (gi_RecCtr == 0 && li_TtlRec == 2)
            {
                // No-body case: no data records and a REC_CNT of 2, meaning only a header and a
                // trailer; this is only informational and does not invalidate the file.
                gb_NoBody = true;
                logMessage("I", resolverSTD.getProperty("BODY_MISSING"), xs_FileName, Integer.toString(li_TtlRec), "");
            }
            if (lineCntExists) {

                // A count taken from a configured pattern takes precedence over REC_CNT.
                logger.info("Number of data records counted: " + gi_RecCtr);
                if (isNoneTMAPLineCount ) {
                	// Configured-count rule: counted records plus configured header and trailer
                	// lines must equal the extracted count plus its CALCULATION. With 1 header, 1
                	// trailer and 10 records the left side is 12, which matches an extracted count
                	// of 10 with CALCULATION 2, or a count of 12 with no calculation.
                	if( (gi_RecCtr + noOfHeader + noOfTrailer) == (nNoneTMAPLineCount + nCalculationUsed) ) {
                		fileHandler.logToFile("INFO", "FILE is VALID ", xs_ErrLogFile);

                	}
                	else {

						lb_isFileValid = false;
                        logMessage("E", resolverSTD.getProperty("INVALID_REC_COUNT"), xs_FileName, Integer.toString(gi_RecCtr), Integer.toString(li_TtlRec));
                	}
                }
                else
                if((li_TtlRec - 2) == gi_RecCtr) {
                    // Default rule: REC_CNT minus 2, for the header and trailer lines, must equal
                    // the counted records.
                    fileHandler.logToFile("INFO", "FILE is VALID ", xs_ErrLogFile);
                }
                else
                if ((li_TtlRec - 2) != gi_RecCtr) {
 					lb_isFileValid = false;
 					logMessage("E",resolverSTD.getProperty("INVALID_REC_COUNT"), xs_FileName, Integer.toString(gi_RecCtr), Integer.toString(li_TtlRec));
                }

            } // END if (lineCntExists)
            // Header and trailer are valid; the result still depends on the record-length and
            // record-count checks.
            return lb_isFileValid;
        }
        // Header or trailer is invalid, so the file fails whatever the record checks found, and
        // each missing part is logged with its message code.
        fileHandler.logToFile("INFO", "FILE is INVALID ", xs_ErrLogFile);

        if (!lb_isHeaderValid)
            logMessage("E", resolverSTD.getProperty("HEADER_MISSING"), xs_FileName, Integer.toString(li_TtlRec), "");

        if (!lb_isTrailerValid)
            logMessage("E", resolverSTD.getProperty("TRAILER_MISSING"), xs_FileName, Integer.toString(li_TtlRec), "");
        return false;
    }

    /**
     * Reads the line count calculation configured for a header or trailer pattern.
     * @param bHeader
     * @param i
     * @return
     */
    protected int retrieveCalculationUsed(boolean bHeader, int i) {

        // Returns the CALCULATION offset configured for the pattern at 0-based index i, read only
        // when the base key <fileID>.COUNT_DEF.HEADER_PATTERN.<i+1> (or TRAILER_PATTERN) exists.
        // For file ID F01 and trailer index 0 it reads
        // F01.COUNT_DEF.TRAILER_PATTERN.1.CALCULATION; a missing or non-numeric value gives 0.
        String countdefHeader = ".COUNT_DEF.HEADER_PATTERN.";
        String countdefTrailer = ".COUNT_DEF.TRAILER_PATTERN.";
        String tokenLineCountCalculation = null;
        int calculation = 0;
        String tmpKey = null;

        if (bHeader)
               tmpKey = xs_FileID + countdefHeader;
        else
               tmpKey = xs_FileID + countdefTrailer;

        // Pattern keys are numbered from 1.
        i++;
        String iCount = Integer.toString(i);


        if(resolver.getProperty((tmpKey + iCount)) != null) {

               tokenLineCountCalculation = resolver.getProperty((tmpKey + iCount + ".CALCULATION"));
               if (tokenLineCountCalculation != null) {

                try {
                    calculation = Integer.parseInt(tokenLineCountCalculation.trim());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    calculation = 0;
                }
               }

        }

        return calculation;
    }

    /**
     * Extracts the record count from a header or trailer line using the configured location or token.
     * @param bHeader
     * @param i
     * @param line
     * @return
     */
    protected int retrieveRecordCount(boolean bHeader, int i, String line) {

        // Extracts the record count for the pattern at 0-based index i from the line, using the
        // settings under <fileID>.COUNT_DEF.HEADER_PATTERN.<i+1> or TRAILER_PATTERN.<i+1>; a
        // result of 0 means no count, which the caller ignores.
        String countdefHeader = ".COUNT_DEF.HEADER_PATTERN.";
        String countdefTrailer = ".COUNT_DEF.TRAILER_PATTERN.";

        String tokenStartCountLocation = null, tokenEndCountLocation = null,
            tokenPattern = null, tokenPatternLocation = null, tokenLineCountCalculation = null;

        int recordCnt = 0;
        String tmpKey = null;

        if (bHeader)
               tmpKey = xs_FileID + countdefHeader;
        else
               tmpKey = xs_FileID + countdefTrailer;

        i++;
        String iCount = Integer.toString(i);

        if (line != null) {

        	if(resolver.getProperty(tmpKey+iCount) != null)
        	{
        		// END is read only when START is present.
        		tokenStartCountLocation     = resolver.getProperty(tmpKey+iCount + ".COUNT_LOCATION.START");
        		logger.info(tmpKey+iCount + ".COUNT_LOCATION.START: " + tokenStartCountLocation);

        		if (tokenStartCountLocation != null) {
        			tokenEndCountLocation   = resolver.getProperty(tmpKey+iCount + ".COUNT_LOCATION.END");
        			logger.info(tmpKey+iCount + ".COUNT_LOCATION.END: " + tokenEndCountLocation);
        		}

        		tokenPattern                = resolver.getProperty(tmpKey+iCount + ".TOKEN");
        		logger.info(tmpKey+iCount + ".TOKEN: " + tokenPattern);
        		if (tokenPattern != null) {
        			tokenPatternLocation    = resolver.getProperty(tmpKey+iCount + ".TOKEN.LOCATION");
        			logger.info(tmpKey+iCount + ".TOKEN.LOCATION: " + tokenPatternLocation);
        		}

        		// CALCULATION is only logged here; retrieveCalculationUsed is what returns it.
        		tokenLineCountCalculation   = resolver.getProperty(tmpKey + iCount + ".CALCULATION");
        		logger.info(tmpKey+iCount + ".CALCULATION: " + tokenLineCountCalculation);

        		String tmp = null;

        		// A fixed position takes precedence over a token: START and END are 0-based and
        		// END is inclusive, so START 10 and END 15 take the six characters at indexes 10
        		// to 15. Positions outside the line throw StringIndexOutOfBoundsException out of
        		// this method.
        		if (tokenStartCountLocation != null && tokenEndCountLocation != null) {

        			tmp = line.substring(Integer.parseInt(tokenStartCountLocation),
        				Integer.parseInt(tokenEndCountLocation) + 1);
        		}
        		else if (tokenPattern != null && tokenPatternLocation != null) {
        			// Otherwise the line is split with StringTokenizer, so each character of TOKEN
        			// is a delimiter and empty fields are skipped, and LOCATION is a 0-based token
        			// index. With TOKEN "|" and LOCATION 2, the line "T|ABC|0012" yields "0012"; a
        			// LOCATION past the last token leaves the last token.
        			StringTokenizer tokenizer = new StringTokenizer(line, tokenPattern);

        			int iCnt = 0;
        			int nTokenLocation = Integer.parseInt(tokenPatternLocation);
        			while (tokenizer.hasMoreTokens()) {

        				tmp = tokenizer.nextToken();
        				if (iCnt == nTokenLocation)
        					break;
        				iCnt++;
        			}
        		}

        		if (tmp != null) {
        			try {
        				// Surrounding spaces are trimmed; a non-numeric value gives 0.
        				recordCnt = Integer.parseInt(tmp.trim());
        			}
        			catch (Exception ex) {
        				ex.printStackTrace();
        				recordCnt = 0;
        			}
        		}

        	}
        }

        return recordCnt;
    }


    /* This method will validate the file name of the incoming file.
     * If the file name format is invalid the file will not process.
     */
    protected boolean validateFileName() {

        // Checks xs_FileName either against the regular expression <fileID>.FILE_FORMAT.PATTERN
        // or, when that key is absent, against the template <fileID>.FILE_FORMAT; both flags must
        // stay true for the name to pass.
        boolean lb_isFNLenValid = true, lb_isFNFormatValid = true;
        int check = 0;
        String[] filenameList = new String[0];

        // A name with a directory part is checked on its last segment only; for "sub/F01_x.dat"
        // the checks use "F01_x.dat", and the directory is put back in front afterwards.
        if (xs_FileName.indexOf(File.separator) != -1) {

            filenameList = xs_FileName.split(File.separator);
            xs_FileName = filenameList[filenameList.length-1];
            check = 1;
        }
        else
            xs_FileName = xs_FileName;

        try {

            String ls_FileFormatPattern = resolver.getProperty(xs_FileID + ".FILE_FORMAT.PATTERN");
            if(ls_FileFormatPattern != null) {
            	// find accepts a match anywhere in the name unless the expression anchors itself
            	// with ^ and $.
            	Matcher matcherFile = Pattern.compile(ls_FileFormatPattern).matcher("");
            	matcherFile.reset(xs_FileName);
                if(!matcherFile.find()) {
                    lb_isFNLenValid = false;
                    lb_isFNFormatValid = false;
                }
            }
            else {

                String ls_FileFormat = resolver.getProperty(xs_FileID + ".FILE_FORMAT");

            	// This part will only validate the length of the filename and seperator or prefix/suffix
            	// The filename will not process if the length is invalid
            	if (ls_FileFormat.length() == xs_FileName.length()) {
            		lb_isFNLenValid = true;

            		// If the format is separated by '_'.
            		// The file name must contains yyyyMMddhhmmss format (_yyyyMMddhhmmss_) and the file extension.
            		String[] ls_FileFormatList = ls_FileFormat.split("_");

            		// Without '_' in the template, the file ID must sit at the same index in the
            		// template and in the name.
            		if (ls_FileFormat.indexOf("_") == -1) {

            			fileHandler.logToFile("INFO", "FILE " + xs_FileName + " uses dot '.' as separator", xs_ErrLogFile);
            			if (ls_FileFormat.indexOf(xs_FileID) != xs_FileName.indexOf(xs_FileID)) {

            				lb_isFNFormatValid = false;
                            logMessage("E", resolverSTD.getProperty("INVALID_FILE_FORMAT"), "", xs_FileName, ls_FileFormat);
            			}
            		} // End if ls_FileFormat.indexOf("_") -1
            		else if (ls_FileFormat.indexOf(xs_FileID) == 0) {
                        // The file format begins with the fileID

            			for (int x = 0; x < ls_FileFormatList.length; x++) {
            				// When the template starts with the file ID, the name must start with
            				// the template's first '_' segment and end with its last one.
            				if (x == 0) {
            					if (!xs_FileName.trim().startsWith(ls_FileFormatList[x])) {
            						lb_isFNFormatValid = false;
                                    logMessage("E", resolverSTD.getProperty("INVALID_FILE_FORMAT"), "Prefix", xs_FileName, ls_FileFormat);
            					}
                            }
            				if (x == ls_FileFormatList.length - 1) {
            					if (!xs_FileName.trim().endsWith(ls_FileFormatList[x])) {
            						lb_isFNFormatValid = false;
            						logMessage("E", resolverSTD.getProperty("INVALID_FILE_FORMAT"), "Suffix", xs_FileName, ls_FileFormat);
            					}
            				}
            			}
            		} // End else if ls_FileFormat.indexOf
            		else if (ls_FileFormat.indexOf(xs_FileID) != xs_FileName.indexOf(xs_FileID)) {

            			// Otherwise the file ID must appear at the same index in both.
            			lb_isFNFormatValid = false;
                        logMessage("E", resolverSTD.getProperty("INVALID_FILE_FORMAT"), "", xs_FileName, ls_FileFormat);
            		}

            		if (lb_isFNFormatValid) {

                        // This last check overrides the flag: the name passes only when template
                        // and name both split into exactly three '_' parts, the name's middle part
                        // is 14 digits forming a valid date for the template's middle part, and
                        // the third parts match ignoring case.
                        String[] ls_File = xs_FileName.split("_");
            			lb_isFNFormatValid = false;
            			if (ls_FileFormatList.length == 3 && ls_File.length == 3) {

            				String dateFormatPattern = ls_FileFormatList[1], dateFile = ls_File[1];
            				boolean bContinue = true;

            				for (int i = 0; i < dateFile.length(); i++) {
            					if(!Character.isDigit(dateFile.charAt(i))) {
            						bContinue = false;
            						break;
            					}
            				}

            				if (bContinue)
            					if (dateFormatPattern.length() == 14
            						&& dateFile.length() == 14) {
            							// YYYY, DD and MI become yyyy, dd and mm, the
            							// SimpleDateFormat letters for year, day of month and
            							// minute; all other letters are used as written.
            							dateFormatPattern = dateFormatPattern.replaceAll("YYYY", "yyyy");
            							dateFormatPattern = dateFormatPattern.replaceAll("DD", "dd");
            							dateFormatPattern = dateFormatPattern.replaceAll("MI", "mm");

            							try {
	                                        SimpleDateFormat sdFormat = new SimpleDateFormat(dateFormatPattern);
                                            // Strict parsing rejects out-of-range values, such as
                                            // a month of 13, instead of rolling them over.
                                            sdFormat.setLenient(false);
                                            sdFormat.parse(dateFile);
	                                        // if not exception, mean is valid date
            								lb_isFNFormatValid = true;
            							} catch (Exception ex) {
            								lb_isFNFormatValid = false;
            							}
            						}

            					if (!ls_FileFormatList[2].equalsIgnoreCase(ls_File[2]))
            						lb_isFNFormatValid = false;
            				}
            			}
            		}
            	else
            	{
                    lb_isFNLenValid = false;
                    logMessage("E", resolverSTD.getProperty("INVALID_FILE_FORMAT"), "Length", xs_FileName, ls_FileFormat);
            	}
            }

            // Puts back the directory part removed at the start; only the first path segment is
            // restored.
            if (check == 1)
                xs_FileName = filenameList[0] + "/" + xs_FileName;
        }
        catch(Exception e)
        {}

        // Any exception in the checks above is ignored, leaving both flags as they were when it
        // was thrown.
        if(lb_isFNLenValid && lb_isFNFormatValid)
            return true;
        return false;
    }

    /**
     * Compiles the header and trailer patterns and validates the file.
     */
    public String[] validate(String ls_ProjID, String ls_ConfigSeq, String ls_ModuleID, String ls_FunctionID,
    		String ls_FileID, String ls_FileName,
            String ls_UserName, String xs_PropsFile, String ls_APL_ID, String[] header, String[] trailer,
            boolean ls_ConfigSeqPass) {

        // Each pattern string is compiled into a reusable Matcher that validateFile resets onto
        // each candidate line; a null array leaves the matchers already held by this instance in
        // place. The arrays normally come from processMatchPattern, which returns null in default
        // mode.
        if(header != null) {
            matcherHeader = new Matcher[header.length];

            for (int i = 0; i < header.length; i++)
                matcherHeader[i] = Pattern.compile(header[i]).matcher("");
        }

        if(trailer != null) {
            matcherTrailer = new Matcher[trailer.length];
            for (int i = 0; i < trailer.length; i++)
                matcherTrailer[i] = Pattern.compile(trailer[i]).matcher("");
        }

        return validate(ls_ProjID, ls_ConfigSeq, ls_ModuleID, ls_FunctionID, ls_FileID, ls_FileName,
                        ls_UserName, xs_PropsFile, ls_APL_ID, ls_ConfigSeqPass);
    }

    /**
     * Validates the file name and the file content, or runs the special script for special files.
     * @param ls_ProjID
     * @param ls_ConfigSeq
     * @param ls_ModuleID
     * @param ls_FunctionID
     * @param ls_FileID
     * @param ls_FileName
     * @param ls_UserName
     * @param xs_PropsFile
     * @param ls_APL_ID
     * @param ls_ConfigSeqPass
     * @return
     */
    public String[] validate(String ls_ProjID, String ls_ConfigSeq, String ls_ModuleID, String ls_FunctionID,
            String ls_FileID, String ls_FileName,
            String ls_UserName, String xs_PropsFile, String ls_APL_ID, boolean ls_ConfigSeqPass) {

        // Sets the shared context, loads the configuration, validates the name, then validates the
        // content or runs the special script, and maps the outcome to the returned codes.
        String ls_MessageLog = new String();
        boolean lb_isFNFormatValid = false, lb_isFileValid = false, lb_Special = false;

        // These assignments overwrite the static context seen by every instance.
        xs_ProjID = ls_ProjID;
        xs_ConfigSeq = ls_ConfigSeq;
        xs_ModuleID = ls_ModuleID;
        xs_FunctionID = ls_FunctionID;
        xs_FileID = ls_FileID;
        xs_FileName = ls_FileName;
        xs_UserName = ls_UserName;
        xs_APL_ID = ls_APL_ID;
        xs_ConfigSeqPass = ls_ConfigSeqPass;

        try {

            // resolverSTD reads the standard configuration used for message codes; resolver reads
            // the file-specific properties file.
            resolverSTD = new CSTD0068ConfigurationResolver();
            resolver = new CSTD0068ConfigurationResolver(xs_PropsFile);

            // The input directory is FS_INPUT_PATH followed by <fileID>.INPUT_PATH, and the file
            // is looked up there under the name as given.
            gs_InputPath = resolver.getProperty("FS_INPUT_PATH") + resolver.getProperty(xs_FileID + ".INPUT_PATH") + "/";
            File gFILE_InputPath = new File(gs_InputPath + "/" + xs_FileName);

            // Prepare the Log File Location
            xs_ErrLogFile = new String(resolver.getProperty("FS_ERR_LOG_PATH") + xs_FileName + "." + dbLogger.getDateTime());

            // The error log path is built from the name as given, before validateFileName strips
            // any directory part, with a timestamp suffix from the DB logger.
            fileHandler.logToFile("INFO", "COMPLETE FILE NAME and PATH :: " + gFILE_InputPath.getAbsolutePath(), xs_ErrLogFile);

            // Validates the filename
            lb_isFNFormatValid = validateFileName();

			// Content is checked only when the name is valid; otherwise the result is the failure
			// code and an error mail is sent.
			if (lb_isFNFormatValid) {

    			// <fileID>.SPECIAL selects the route: "0" scans the file here, "1" runs an
    			// external script, and any other value leaves the file invalid.
    			if(resolver.getProperty(xs_FileID + ".SPECIAL").equals("0")) {
                    fileHandler.logToFile("INFO", "This file is an Standard Interface File.", xs_ErrLogFile);
					lb_isFileValid = validateFile(gFILE_InputPath);
				}
				else
					if(resolver.getProperty(xs_FileID + ".SPECIAL").equals("1")) {
                        lb_Special = true;

						String sSpecialScript = resolver.getProperty(xs_FileID + ".SPECIAL_SCRIPT");

						// A missing or blank script name fails the run through the catch below.
						if (sSpecialScript == null || sSpecialScript.trim().equalsIgnoreCase("")) {
							fileHandler.logToFile("ERROR", "Special Script is empty", xs_ErrLogFile);
							throw new Exception("Special Script is empty");
                        }

                        fileHandler.logToFile("INFO", "This file is not an Standard Interface File and will be validated by " + sSpecialScript + " program.", xs_ErrLogFile);

                        // The project argument carries the configuration sequence as "project:seq"
                        // only when a sequence was given and the pass flag is set.
                        String projIDSeqNo = xs_ProjID;
                        if(xs_ConfigSeq != null && xs_ConfigSeqPass) {
                            projIDSeqNo += ":" + xs_ConfigSeq;
                        }

                        // Prepare the parameters for the Special Script
                        String[] ls_ShellCmd;

                        // The user name is passed as an eighth argument only when it is present.
                        if(xs_UserName != null && !xs_UserName.equals(""))
                            ls_ShellCmd = new String[]{resolver.getProperty("FS_SHELL_PATH") + sSpecialScript, projIDSeqNo, xs_ModuleID, xs_FunctionID, xs_FileID, xs_FileName, xs_APL_ID, xs_UserName };
                        else
                            ls_ShellCmd = new String[]{resolver.getProperty("FS_SHELL_PATH") + sSpecialScript, projIDSeqNo, xs_ModuleID, xs_FunctionID, xs_FileID, xs_FileName, xs_APL_ID };

                        fileHandler.logToFile("INFO", "****** Parameter of Special Shell Script ***", xs_ErrLogFile);
                        fileHandler.logToFile("INFO", "SHELL :: " + ls_ShellCmd[0], xs_ErrLogFile);
						fileHandler.logToFile("INFO", "project :: " + ls_ShellCmd[1], xs_ErrLogFile);
                        fileHandler.logToFile("INFO", "module :: " + ls_ShellCmd[2], xs_ErrLogFile);
                        fileHandler.logToFile("INFO", "function :: " + ls_ShellCmd[3], xs_ErrLogFile);
                        fileHandler.logToFile("INFO", "file ID :: " + ls_ShellCmd[4], xs_ErrLogFile);
                        fileHandler.logToFile("INFO", "filename :: " + ls_ShellCmd[5], xs_ErrLogFile);
                        fileHandler.logToFile("INFO", "APL_ID :: " + ls_ShellCmd[6], xs_ErrLogFile);

                        if(xs_UserName != null && !xs_UserName.equals(""))
                        		fileHandler.logToFile("INFO", "User Name :: " + ls_ShellCmd[7], xs_ErrLogFile);

                        int iSpecial = fileHandler.executeScript(ls_ShellCmd);
                        fileHandler.logToFile("INFO", "SPECIAL PROCESS RETURN :: " + iSpecial, xs_ErrLogFile);

                        // Exit status 0 from the script is the only success, and it sets both the
                        // name and content flags.
                        if(iSpecial == 0)
                            lb_isFNFormatValid = lb_isFileValid = true;
						else
							lb_isFNFormatValid = lb_isFileValid = false;
					}
			}

        } // End Try
        catch (Exception ae) {
            // Any exception, including the empty-file one from validateFile, is logged here and
            // leaves lb_isFileValid false, so the file is reported invalid.
            ls_MessageLog = "Exception in validate method : " + ae.getMessage();
            fileHandler.logToFile("ERROR", ls_MessageLog, xs_ErrLogFile);
        }

        // In the result, [0] is the status code, [1] the header line and [2] the record count;
        // success codes are "0" for standard and "02" for special files, and failure codes are "1"
        // and "12".
        String[] ls_ReturnList = new String[3];
		if (lb_isFNFormatValid && lb_isFileValid)
		{
		    if (lb_Special) {
				ls_ReturnList[0] = "02";
				ls_ReturnList[1] = "";
				ls_ReturnList[2] = "";
			}
		    else {
			    if (gb_NoBody) {
			        fileHandler.logToFile("INFO", "This file is VALID but have no body.", xs_ErrLogFile);
			        // A valid file with no body returns "0", "1", "0" instead of the header line
			        // and the count.
			        ls_ReturnList[0] = "0";
			        ls_ReturnList[1] = "1";
			        ls_ReturnList[2] = "0";
			    } else {
		         ls_ReturnList[0] = "0";
		         // gs_HeaderDate and gi_RecCtr hold the values from this instance's latest
		         // validateFile run.
		         ls_ReturnList[1] = gs_HeaderDate;	// Header Date
		         ls_ReturnList[2] = Integer.toString(gi_RecCtr); // Record Count
			    }
		    }
		}
		else {

			if (lb_Special){
				ls_ReturnList[0] = "12";
				ls_ReturnList[1] = "";
				ls_ReturnList[2] = "";
			}
			else {

				// Standard failures still return the header line and the count gathered so far.
				ls_ReturnList[0] = "1";
				ls_ReturnList[1] = gs_HeaderDate;	// Header Date
				ls_ReturnList[2] = Integer.toString(gi_RecCtr); // Record Count

			}

			try {

                // Every failure, standard or special, sends an error mail naming the file and the
                // log file; [0] of the mail result is parsed as a number, and a nonzero value is
                // logged with [1] as detail. Errors while mailing are ignored.
                String[] ls_SendMailResult = messageHandler.sendMail(resolver, resolverSTD,
                    xs_FileID, "ERROR",
                    messageHandler.setMessage(resolver.getProperty("MAIL_ERROR_BODY1"), xs_FileName),
                    messageHandler.setMessage(resolver.getProperty("MAIL_ERROR_BODY2"), xs_ErrLogFile),
                    resolver.getProperty("MAIL_ERROR_BODY3"),
					resolver.getProperty( "MAIL_ERROR_BODY4" ));

                fileHandler.logToFile("INFO", "SENDING MAIL RESULT SPECIAL PROCESS:: " + ls_SendMailResult[0], xs_ErrLogFile);

                if(Integer.parseInt(ls_SendMailResult[0]) != 0)
                   	logMessage("E", resolverSTD.getProperty("SENDMAIL_ERROR"), ls_SendMailResult[1], "", "" );
            }
            catch(Exception ex)
            {}
        }

        fileHandler.logToFile("INFO", "File Validator returning :: " + ls_ReturnList[0], xs_ErrLogFile);

        return ls_ReturnList;
    }
}
