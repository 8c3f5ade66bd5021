/*
 * Builds document numbers from a stored format by filling its placeholders with a sequence code, a
 * date part and a sequence value, and advances the stored counter through a DAO. Each genDOCNO
 * overload validates its arguments and loads the settings for the sequence code. It then compares
 * the requested date with the settings' last update date under the configured key (YY by fiscal
 * year, YYMM by month, YYMMDD by day) to pick a case flag. Flags 1 to 3 mean the same period, 4
 * means no history row was found, and 7 to 9 mean a history row exists; makeDocNoSeq or
 * makeDocNoSeqPar turns the flag into one DAO update and the final string. Two overloads open,
 * commit, roll back and close their own connection, while the two taking a Connection leave all of
 * that to the caller. Per-call state lives in instance fields, so concurrent calls on one instance
 * would overwrite each other's state.
 */
package th.co.melneren.standard.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.exception.CSTD0056CommonException;

/**
 * Generates document numbers from the sequence settings and their history.
 */
public class CSTD2011DocNoGenUtil implements ISTD2011DocNoGenBO{

    /**
     * A date formatted with this pattern splits on "/" into day, month and four-digit year at
     * indexes 0, 1 and 2; the stored update date is read with the same index order.
     */
    private static final String DMY_FORMAT      ="dd/MM/yyyy";
    private static final String MY_FORMAT       ="MM/yyyy";
    private static final String Y_FORMAT        ="yyyy";
    private static final String DATE_SPARATOR   ="/";
    private static final String BLANK           ="";
    private static final String SEQKEY_YY       ="YY";
    private static final String SEQKEY_YYMM     ="YYMM";
    private static final String SEQKEY_YYMMDD   ="YYMMDD";
    /**
     * Regex for the literal date placeholder ${SEQ KEY}, which is replaced by the date part of the
     * number.
     */
    private static final String REXDATE         ="\\$\\{SEQ KEY}";
    /**
     * Regex for the literal ${SEQ} placeholder, which is replaced by the sequence code; it cannot
     * match inside ${SEQ KEY} because it needs the closing brace right after SEQ.
     */
    private static final String REXSEQCD        ="\\$\\{SEQ}";
    /**
     * Prefix of the sequence-number pattern: a literal "$" followed by a backslash that escapes
     * the first character of the seq-number format appended to it at each use.
     */
    private static final String REXSEQ          ="\\$\\";
    /**
     * Message codes handed to CSTD0054ErrorUtil.generateError when a check fails.
     */
    private static final String SEQCODE_NOT_EXIST       = "MSTD1011AERR";
    private static final String SEQKEY_NOT_SUPPORTED    = "MSTD1012AERR";
    private static final String DOCFORMAT_NOT_SUPPORTED = "MSTD1015AERR";
    private static final String INVALID_PARMETER        = "MSTD1014AERR";
    private static final String GENDOCNO_SUCCESS        = "MSTD2001FINF";

    /**
     * Settings for the requested sequence code; created once per instance, passed to getDocNoInf
     * on each call and read back, then handed to updateDocNoInf for flags 1 to 4.
     */
    private CSTD2011DocNoVO _cDOCNOINF    =new CSTD2011DocNoVO();
    /**
     * History row loaded by checkDataFromHist; only flags 7 to 9 read it or pass it to the DAO.
     */
    private CSTD2011DocNoVO _cDOCNOINFhist=new CSTD2011DocNoVO();
    /**
     * Case flag of the current call; every seq-key branch assigns it or throws before makeDocNoSeq
     * reads it, so a value left from an earlier call is never used.
     */
    int                     _intChkHist   = -1;
    /**
     * 1 when the date part of a new YY period takes the year before; reset by checkDataFromHist.
     */
    int                     _intChk       = -1;
    /**
     * Adapter fetched again on every call; the DAO is built from it, and the self-managed
     * overloads also take their connection from it.
     */
    CSTD0061DirectSQLAdapter _dbAdapter =null;
    /**
     * Connection opened by the self-managed overloads and closed in their finally blocks; the
     * overloads taking a Connection never touch it.
     */
    Connection              _conn =null;

    public CSTD2011DocNoGenUtil() {
        super();
    }

    /**
     * Generates a number for strSeqCD dated inputedDate in its own transaction: it opens a
     * connection, computes the case flag, lets makeDocNoSeq update the counter, and commits. Any
     * failure rolls back before the exception is reported, and the connection is closed on every
     * path.
     */
    public String genDOCNO(String strSeqCD, java.util.Date inputedDate)
            throws CSTD0056CommonException {
        String stResultDocNo = null;

        // Null arguments and any single quote in the sequence code are rejected before a
        // connection is opened.
        if(strSeqCD==null || inputedDate==null || strSeqCD.indexOf("'")>=0){
            throw CSTD0054ErrorUtil.generateError(INVALID_PARMETER, null);
        }
        _dbAdapter =CSTD0061DirectSQLAdapter.getUnmanagedTrxExtendedInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DMY_FORMAT);
        ISTD2011DocNoGenDAO iDOCNOAPIDAO = null;

        try{
            this._conn = _dbAdapter.getConnection();
            // Auto-commit is off so the settings read and the counter update made through the DAO
            // commit or roll back together.
            this._conn.setAutoCommit(false);
            iDOCNOAPIDAO = new CSTD2011DocNoGenDAO(_dbAdapter, this._conn);

            String strDate        =null;
            String strArrDate[]   = null;
            String starUpdatedDT[]      = null;
            String   stDateBaseOnSeqKey = null;

            // inputedDate == null --> get today's date
            strDate = sdf.format(inputedDate==null?new Date():inputedDate);
            // Example: 15 February 2024 formats as "15/02/2024" and splits into
            // {"15","02","2024"}.
            strArrDate = strDate.split(DATE_SPARATOR);

            // ================== get DOCNO information ======================
            iDOCNOAPIDAO.getDocNoInf(strSeqCD,_cDOCNOINF);
            // A null format after getDocNoInf is taken to mean the sequence code has no settings
            // row.
            if(_cDOCNOINF.getDocNoFormat()==null){
                throw CSTD0054ErrorUtil.generateError(SEQCODE_NOT_EXIST, null);
            }
            // The update date must split into at least three parts; otherwise the index access
            // below fails and ends in handleSystemException.
            starUpdatedDT     = _cDOCNOINF.getUpdateDT().split(DATE_SPARATOR);
            if (_cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YY)){//Case SeqKey is YY --> check date with fiscal year
                stDateBaseOnSeqKey = new StringBuffer(strArrDate[1]).append(DATE_SPARATOR).append(strArrDate[2]).toString();
                long lBeginFiscalYear = 0;
                long lEndFiscalYear   = 0;
                // The fiscal year holding the last update runs from the first day of the start
                // month to the same day a year later; which calendar year it starts in depends on
                // whether the update month has reached the start month.
                if (Integer.parseInt(starUpdatedDT[1])>=_cDOCNOINF.getStartMonth()){
                    // Month equal to the start month takes this branch, so the update's own year
                    // is the first year of its fiscal year.
                    lBeginFiscalYear = sdf.parse(new StringBuffer("01/")
                                                     .append(String.valueOf(_cDOCNOINF.getStartMonth()))
                                                     .append(DATE_SPARATOR)
                                                     .append(starUpdatedDT[2]).toString())
                                         .getTime();
                    // SimpleDateFormat is lenient by default, so month startMonth+12 rolls into
                    // the next year: start month 4 and update 15/06/2023 give "01/16/2023", parsed
                    // as 1 April 2024.
                    lEndFiscalYear   = sdf.parse(new StringBuffer("01/")
                                                     .append(String.valueOf(_cDOCNOINF.getStartMonth()+12))
                                                     .append(DATE_SPARATOR)
                                                     .append(starUpdatedDT[2]).toString()).getTime();
                }else{
                    // The update month precedes the start month, so its fiscal year began the
                    // calendar year before: start month 4 and update 10/02/2024 give 1 April 2023
                    // up to 1 April 2024.
                    lBeginFiscalYear = sdf.parse(new StringBuffer("01/")
                                                     .append(String.valueOf(_cDOCNOINF.getStartMonth()))
                                                     .append(DATE_SPARATOR)
                                                     .append(String.valueOf(Integer.parseInt(starUpdatedDT[2])-1)).toString())
                                         .getTime();
                    lEndFiscalYear   = sdf.parse(new StringBuffer("01/")
                                                     .append(String.valueOf(_cDOCNOINF.getStartMonth()))
                                                     .append(DATE_SPARATOR)
                                                     .append(starUpdatedDT[2]).toString())
                                         .getTime();
                }
                // The range is half-open and compares full timestamps, so any time on or after
                // midnight of the next fiscal start falls outside and goes to the history lookup.
                if (inputedDate.getTime()>=lBeginFiscalYear && inputedDate.getTime()<lEndFiscalYear) {
                    _intChkHist = 1;
                }else{
                    // Outside the stored fiscal year the history is searched with the full date
                    // and the start month; checkDataFromHist resets _intChk, so the year shift has
                    // to be set after this call.
                    _intChkHist = checkDataFromHist(strSeqCD, _cDOCNOINFhist, strDate, _cDOCNOINF.getStartMonth(), iDOCNOAPIDAO);
                    // A month before the start month belongs to the fiscal year that began the
                    // previous calendar year. Example: start month 4 and input 15/02/2024 set
                    // _intChk to 1, and flag 4 later writes year part "23" instead of "24".
                    if (Integer.parseInt(strArrDate[1])<_cDOCNOINF.getStartMonth() && Integer.parseInt(strArrDate[1])>0) {
                        _intChk = 1;
                    } else {
                        _intChk = -1;
                    }
                }
            }
            else if (_cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YYMM)){
                // Month-keyed sequences compare "MM/yyyy" strings: "02/2024" matching the update's
                // month and year gives flag 2, anything else a history lookup by that month.
                stDateBaseOnSeqKey = new StringBuffer(strArrDate[1]).append(DATE_SPARATOR).append(strArrDate[2]).toString();
                String stUpdateDT = new StringBuffer(starUpdatedDT[1]).append(DATE_SPARATOR).append(starUpdatedDT[2]).toString();
                if (stUpdateDT.equalsIgnoreCase(stDateBaseOnSeqKey)){
                    _intChkHist = 2;
                }else{
                    // The history lookup gets the "MM/yyyy" key and -1 in place of a start month.
                    _intChkHist = checkDataFromHist(strSeqCD, _cDOCNOINFhist, stDateBaseOnSeqKey, -1, iDOCNOAPIDAO);
                }
            }
            else if (_cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YYMMDD)){
                // Day-keyed sequences compare full "dd/MM/yyyy" strings, so only the exact stored
                // day gives flag 3.
                stDateBaseOnSeqKey = new StringBuffer(strArrDate[0]).append(DATE_SPARATOR).append(strArrDate[1])
                                             .append(DATE_SPARATOR).append(strArrDate[2]).toString();
                String stUpdateDT  = new StringBuffer(starUpdatedDT[0]).append(DATE_SPARATOR).append(starUpdatedDT[1])
                                             .append(DATE_SPARATOR).append(starUpdatedDT[2]).toString();
                if (stUpdateDT.equalsIgnoreCase(stDateBaseOnSeqKey)){
                    _intChkHist = 3;
                }else{
                    _intChkHist = checkDataFromHist(strSeqCD, _cDOCNOINFhist, stDateBaseOnSeqKey, -1, iDOCNOAPIDAO);
                }
            }else{
                // Any other seq key stops the call before any counter update.
                throw CSTD0054ErrorUtil.generateError(SEQKEY_NOT_SUPPORTED, null);
            }
            // The full requested date is set on the settings object before makeDocNoSeq hands an
            // object to the DAO.
            _cDOCNOINF.setHistoryKey(strDate);
            // The counter update and string building happen inside makeDocNoSeq; the commit below
            // runs only if it returns normally.
            stResultDocNo = makeDocNoSeq(_intChkHist, iDOCNOAPIDAO, strArrDate);
            this._conn.commit();
        }catch(SQLException SQLexc){
            // The rollback runs only on a connection that is still open; if the rollback or the
            // handler throws, the inner catch passes the same SQL exception to
            // handleCommonException again.
            try{
                if(this._conn !=null && !this._conn.isClosed())
                    this._conn.rollback();
                CSTD0054ErrorUtil.handleCommonException(SQLexc);
            }catch (Exception ex){
                CSTD0054ErrorUtil.handleCommonException(SQLexc);

            }
        }catch (CSTD0056CommonException cmexc) {
            // Business errors from validation or generateError roll back quietly and are rethrown
            // unchanged, keeping their message code.
            try{
                if(this._conn !=null && !this._conn.isClosed())
                    this._conn.rollback();
            }catch (Exception e){

            }
            throw cmexc;
        }catch (Exception exc) {
            // Any other exception, such as a parse, number or index failure, rolls back and goes
            // to handleSystemException.
            try{
                if(this._conn !=null && !this._conn.isClosed())
                    this._conn.rollback();
            }catch (Exception e){

            }
            CSTD0054ErrorUtil.handleSystemException(exc);
        } finally {
            // Close errors are swallowed so they do not replace the result or the exception
            // already in flight.
            try{
                if(this._conn !=null )
                    this._conn.close();
            } catch (Exception e) {
            }
        }
        // Stays null if a handler in a catch block returns instead of throwing.
        return stResultDocNo;
    }

    /**
     * Same flow as the two-argument overload, with ${P1}..${Pn} filled from staPar; the count of P
     * characters in the format must equal staPar.length.
     */
    public String genDOCNO(String strSeqCD, java.util.Date inputedDate,String[] staPar )
            throws CSTD0056CommonException {
        String stResultDocNo = null;

        if(strSeqCD==null || inputedDate==null || strSeqCD.indexOf("'")>=0 ||staPar==null){
            throw CSTD0054ErrorUtil.generateError(INVALID_PARMETER, null);
        }
        // Each parameter must be non-null and non-blank after trimming; an empty array passes this
        // loop and then needs a format without any P.
        for (int i =0 ;i<staPar.length;i++) {
            if (staPar[i]==null || staPar[i].trim().equalsIgnoreCase(BLANK)) {
                throw CSTD0054ErrorUtil.generateError(INVALID_PARMETER, null);
            }
        }
        _dbAdapter =CSTD0061DirectSQLAdapter.getUnmanagedTrxExtendedInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DMY_FORMAT);
        ISTD2011DocNoGenDAO iDOCNOAPIDAO = null;

        try{
            this._conn = _dbAdapter.getConnection();
            this._conn.setAutoCommit(false);
            iDOCNOAPIDAO = new CSTD2011DocNoGenDAO(_dbAdapter, this._conn);

            String strDate = null;
            String strArrDate[]   = null;                     //set array date for base on system date
            String starUpdatedDT[] = null;                    //set array date for base on update date
            String stDateBaseOnSeqKey = null;                   //set date for base on seq key
            strDate = sdf.format(inputedDate==null?new Date():inputedDate); //get date from parameter
            strArrDate = strDate.split(DATE_SPARATOR);

            iDOCNOAPIDAO.getDocNoInf(strSeqCD,_cDOCNOINF);
            if(_cDOCNOINF.getDocNoFormat()==null){
                throw CSTD0054ErrorUtil.generateError(SEQCODE_NOT_EXIST, null);
            }
            // Checked before the update date is read, so a mismatch fails without touching the
            // counter. Example: format "${P1}-${SEQ}" with two parameters counts one P against two
            // and raises DOCFORMAT_NOT_SUPPORTED.
            if (chkNumberOfPara(_cDOCNOINF.getDocNoFormat(),staPar.length)==0) {
                throw CSTD0054ErrorUtil.generateError(DOCFORMAT_NOT_SUPPORTED, null);
            }
            starUpdatedDT     = _cDOCNOINF.getUpdateDT().split(DATE_SPARATOR); //date from document number table

            // ======================= Check seq key =========================
            if (_cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YY)){        //Case SeqKey is YY --> check date with fiscal year
                stDateBaseOnSeqKey = new StringBuffer(strArrDate[1]).append(DATE_SPARATOR).append(strArrDate[2]).toString();
                long lBeginFiscalYear = 0;
                long lEndFiscalYear   = 0;
                // Same fiscal range as the two-argument overload; with start month 1 it is the
                // calendar year, since month 13 parses as January of the next year.
                if (Integer.parseInt(starUpdatedDT[1])>=_cDOCNOINF.getStartMonth()){
                    lBeginFiscalYear = sdf.parse(new StringBuffer("01/")
                                                     .append(String.valueOf(_cDOCNOINF.getStartMonth()))
                                                     .append(DATE_SPARATOR)
                                                     .append(starUpdatedDT[2]).toString())
                                         .getTime();
                    lEndFiscalYear   = sdf.parse(new StringBuffer("01/")
                                                     .append(String.valueOf(_cDOCNOINF.getStartMonth()+12))
                                                     .append(DATE_SPARATOR)
                                                     .append(starUpdatedDT[2]).toString())
                                         .getTime();
                }else{
                    lBeginFiscalYear = sdf.parse(new StringBuffer("01/")
                                                     .append(String.valueOf(_cDOCNOINF.getStartMonth()))
                                                     .append(DATE_SPARATOR)
                                                     .append(String.valueOf(Integer.parseInt(starUpdatedDT[2])-1)).toString())
                                         .getTime();
                    lEndFiscalYear   = sdf.parse(new StringBuffer("01/")
                                                     .append(String.valueOf(_cDOCNOINF.getStartMonth()))
                                                     .append(DATE_SPARATOR)
                                                     .append(starUpdatedDT[2]).toString())
                                         .getTime();
                }
                if (inputedDate.getTime()>=lBeginFiscalYear && inputedDate.getTime()<lEndFiscalYear) {
                    _intChkHist = 1;
                }else{
                    // As before, the history is searched with the full date, and _intChk is set
                    // only after checkDataFromHist has reset it.
                    _intChkHist = checkDataFromHist(strSeqCD, _cDOCNOINFhist, strDate, _cDOCNOINF.getStartMonth(), iDOCNOAPIDAO);
                    if (Integer.parseInt(strArrDate[1])<_cDOCNOINF.getStartMonth() && Integer.parseInt(strArrDate[1])>0) {
                        _intChk = 1;
                    } else {
                        _intChk = -1;
                    }

                }
            }else if (_cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YYMM)){
                stDateBaseOnSeqKey = new StringBuffer(strArrDate[1]).append(DATE_SPARATOR).append(strArrDate[2]).toString();
                String stUpdateDT = new StringBuffer(starUpdatedDT[1]).append(DATE_SPARATOR).append(starUpdatedDT[2]).toString();
                // Equal "MM/yyyy" strings keep the current month's counter with flag 2.
                if (stUpdateDT.equalsIgnoreCase(stDateBaseOnSeqKey)){
                    _intChkHist = 2;
                }else{
                    _intChkHist = checkDataFromHist(strSeqCD, _cDOCNOINFhist, stDateBaseOnSeqKey, -1, iDOCNOAPIDAO);
                }
            }else if (_cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YYMMDD)){
                stDateBaseOnSeqKey = new StringBuffer(strArrDate[0]).append(DATE_SPARATOR).append(strArrDate[1])
                                             .append(DATE_SPARATOR).append(strArrDate[2]).toString();
                String stUpdateDT  = new StringBuffer(starUpdatedDT[0]).append(DATE_SPARATOR).append(starUpdatedDT[1])
                                             .append(DATE_SPARATOR).append(starUpdatedDT[2]).toString();
                // Only the same stored day gives flag 3; any other day searches the history by
                // "dd/MM/yyyy".
                if (stUpdateDT.equalsIgnoreCase(stDateBaseOnSeqKey)){
                    _intChkHist = 3;
                }else{
                    _intChkHist = checkDataFromHist(strSeqCD, _cDOCNOINFhist, stDateBaseOnSeqKey, -1, iDOCNOAPIDAO);
                }
            }else{
                throw CSTD0054ErrorUtil.generateError(SEQKEY_NOT_SUPPORTED, null);
            }
            //=== End ========= Check seq key =========================
            this._cDOCNOINF.setHistoryKey(strDate);
            // makeDocNoSeqPar applies the same flag handling as makeDocNoSeq and then substitutes
            // staPar in order.
            stResultDocNo = makeDocNoSeqPar(_intChkHist, iDOCNOAPIDAO,strArrDate,staPar);
            this._conn.commit();

        }catch(SQLException SQLexc) {
            // Failures are handled as in the two-argument overload: rollback first, business
            // errors rethrown as they are, others passed to the handlers.
            try{
                if(this._conn !=null && !this._conn.isClosed())
                    this._conn.rollback();
                CSTD0054ErrorUtil.handleCommonException(SQLexc);
            }catch (Exception ex){
                CSTD0054ErrorUtil.handleCommonException(SQLexc);

            }
        } catch (CSTD0056CommonException cmexc) {
            try{
                if(this._conn !=null && !this._conn.isClosed())
                    this._conn.rollback();
            }catch (Exception e){

            }
            throw cmexc;
        }catch (Exception exc) {
            try{
                if(this._conn !=null && !this._conn.isClosed())
                    this._conn.rollback();
            }catch (Exception e){

            }
            CSTD0054ErrorUtil.handleSystemException(exc);
        } finally {
            try{
                // The connection is closed whether the call committed, rolled back or failed.
                if(this._conn !=null )
                    this._conn.close();
            }catch(Exception e){
            }

        }
        return stResultDocNo;
    }


    /**
     * <pre> <B>Function desc:</B> <br>
     * Generates a document number on the given connection without committing it.
     * </pre>
     * @param conn is Connection
     * @param strSeqCD is Sequence Code
     * @param inputedDate is Date to be a base of date in genereated No.
     * @return new document no
     * @throws CSTD0056CommonException
     */
    public String genDOCNO(Connection conn,String strSeqCD, java.util.Date inputedDate) throws CSTD0056CommonException {
       String stResultDocNo = null;
       // Validation is identical to the self-managed overload and happens before conn is used.
       if(strSeqCD==null || inputedDate==null || strSeqCD.indexOf("'")>=0){
            throw CSTD0054ErrorUtil.generateError(INVALID_PARMETER, null);
       }
       _dbAdapter =CSTD0061DirectSQLAdapter.getUnmanagedTrxExtendedInstance();
       SimpleDateFormat sdf = new SimpleDateFormat(DMY_FORMAT);
       ISTD2011DocNoGenDAO iDOCNOAPIDAO = null;

       try{
            // Auto-commit is switched off on the caller's connection and not restored; this
            // overload never commits, rolls back or closes, so the update made by makeDocNoSeq
            // stays pending in the caller's transaction.
            conn.setAutoCommit(false);
            // A fresh adapter is still fetched and given to the DAO together with the caller's
            // connection.
            iDOCNOAPIDAO = new CSTD2011DocNoGenDAO(_dbAdapter, conn);

            String strDate = null;
            String strArrDate[]   = null;                     //set array date for base on system date
            String starUpdatedDT[] = null;                    //set array date for base on update date
            String stDateBaseOnSeqKey = null;                   //set date for base on seq key
            strDate = sdf.format(inputedDate==null?new Date():inputedDate); //get date from parameter
            strArrDate = strDate.split(DATE_SPARATOR);

            iDOCNOAPIDAO.getDocNoInf(strSeqCD,_cDOCNOINF);
            if(_cDOCNOINF.getDocNoFormat()==null){
                throw CSTD0054ErrorUtil.generateError(SEQCODE_NOT_EXIST, null);
            }
            starUpdatedDT     = _cDOCNOINF.getUpdateDT().split(DATE_SPARATOR); //date from document number table

            // ======================= Check seq key =========================
            if (_cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YY)){//Case SeqKey is YY --> check date with fiscal year
                stDateBaseOnSeqKey = new StringBuffer(strArrDate[1]).append(DATE_SPARATOR).append(strArrDate[2]).toString();
                long lBeginFiscalYear = 0;
                long lEndFiscalYear   = 0;
                // Example with start month 10: update 05/11/2023 gives 1 October 2023 up to
                // "01/22/2023", which parses as 1 October 2024.
                if (Integer.parseInt(starUpdatedDT[1])>=_cDOCNOINF.getStartMonth()){
                    lBeginFiscalYear = sdf.parse(new StringBuffer("01/")
                                                     .append(String.valueOf(_cDOCNOINF.getStartMonth()))
                                                     .append(DATE_SPARATOR)
                                                     .append(starUpdatedDT[2]).toString())
                                         .getTime();
                    lEndFiscalYear   = sdf.parse(new StringBuffer("01/")
                                                     .append(String.valueOf(_cDOCNOINF.getStartMonth()+12))
                                                     .append(DATE_SPARATOR)
                                                     .append(starUpdatedDT[2]).toString())
                                         .getTime();
                }else{
                    lBeginFiscalYear = sdf.parse(new StringBuffer("01/")
                                                     .append(String.valueOf(_cDOCNOINF.getStartMonth()))
                                                     .append(DATE_SPARATOR)
                                                     .append(String.valueOf(Integer.parseInt(starUpdatedDT[2])-1)).toString())
                                         .getTime();
                    lEndFiscalYear   = sdf.parse(new StringBuffer("01/")
                                                     .append(String.valueOf(_cDOCNOINF.getStartMonth()))
                                                     .append(DATE_SPARATOR)
                                                     .append(starUpdatedDT[2]).toString())
                                         .getTime();
                }
                if (inputedDate.getTime()>=lBeginFiscalYear && inputedDate.getTime()<lEndFiscalYear) {
                    _intChkHist = 1;
                }else{
                    // The history key is the full date plus the start month, as in the
                    // self-managed overloads.
                    _intChkHist = checkDataFromHist(strSeqCD, _cDOCNOINFhist, strDate, _cDOCNOINF.getStartMonth(), iDOCNOAPIDAO);
                    if (Integer.parseInt(strArrDate[1])<_cDOCNOINF.getStartMonth() && Integer.parseInt(strArrDate[1])>0) {
                        _intChk = 1;
                    } else {
                        _intChk = -1;
                    }
                }

            }
            else if (_cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YYMM)){
                stDateBaseOnSeqKey = new StringBuffer(strArrDate[1]).append(DATE_SPARATOR).append(strArrDate[2]).toString();
                String stUpdateDT = new StringBuffer(starUpdatedDT[1]).append(DATE_SPARATOR).append(starUpdatedDT[2]).toString();
                // Same month and year as the last update gives flag 2; otherwise the history is
                // searched by "MM/yyyy".
                if (stUpdateDT.equalsIgnoreCase(stDateBaseOnSeqKey)){
                    _intChkHist = 2;
                }else{
                    _intChkHist = checkDataFromHist(strSeqCD, _cDOCNOINFhist, stDateBaseOnSeqKey, -1, iDOCNOAPIDAO);
                }
            }
            else if (_cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YYMMDD)){
                stDateBaseOnSeqKey = new StringBuffer(strArrDate[0]).append(DATE_SPARATOR).append(strArrDate[1])
                                             .append(DATE_SPARATOR).append(strArrDate[2]).toString();
                String stUpdateDT  = new StringBuffer(starUpdatedDT[0]).append(DATE_SPARATOR).append(starUpdatedDT[1])
                                             .append(DATE_SPARATOR).append(starUpdatedDT[2]).toString();
                // A different day, even in the same month, leads to the history lookup.
                if (stUpdateDT.equalsIgnoreCase(stDateBaseOnSeqKey)){
                    _intChkHist = 3;
                }else{
                    _intChkHist = checkDataFromHist(strSeqCD, _cDOCNOINFhist, stDateBaseOnSeqKey, -1, iDOCNOAPIDAO);
                }
            }else{
                throw CSTD0054ErrorUtil.generateError(SEQKEY_NOT_SUPPORTED, null);
            }
                 //=== End ========= Check seq key =========================

            this._cDOCNOINF.setHistoryKey(strDate);
            // No commit follows; the caller decides when the counter update becomes permanent.
            stResultDocNo = makeDocNoSeq(this._intChkHist,iDOCNOAPIDAO,strArrDate);

        }catch(SQLException SQLexc) {
            // SQL failures reach handleCommonException without a rollback, since undoing the work
            // belongs to whoever owns conn.
            CSTD0054ErrorUtil.handleCommonException(SQLexc);
        }catch (CSTD0056CommonException cmexc) {
            // Business errors keep their original message code.
            throw cmexc;
        } catch (Exception exc) {
            CSTD0054ErrorUtil.handleSystemException(exc);
        }
        return stResultDocNo;
    }


    /**
     * <pre> <B>Function desc:</B> <br> 
     * Generates a document number on the given connection without committing it,
     * replacing the ${P1}..${Pn} placeholders with the given parameters.
     * </pre>
     * @param conn is Connection
     * @param strSeqCD is Sequence Code
     * @param inputedDate is Date to be a base of date in genereated No.
     * @param staPar is Array of String you want to replace parameter.
     * @return new document no
     * @throws CSTD0056CommonException 
     */
    public String genDOCNO(Connection conn,String strSeqCD, java.util.Date inputedDate, String[] staPar ) throws CSTD0056CommonException {
        String stResultDocNo = null;

        // Same argument checks as the self-managed parameter overload, all before conn is used.
        if(strSeqCD==null || inputedDate==null || strSeqCD.indexOf("'")>=0 ||staPar==null){
            throw CSTD0054ErrorUtil.generateError(INVALID_PARMETER, null);
        }
        for (int i =0 ;i<staPar.length;i++) {
            if (staPar[i]==null || staPar[i].trim().equalsIgnoreCase(BLANK)) {
                throw CSTD0054ErrorUtil.generateError(INVALID_PARMETER, null);
            }
        }
        _dbAdapter =CSTD0061DirectSQLAdapter.getUnmanagedTrxExtendedInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DMY_FORMAT);
        ISTD2011DocNoGenDAO iDOCNOAPIDAO = null;

        try{
            // As in the other caller-connection overload, auto-commit stays off afterwards and
            // nothing here commits or closes.
            conn.setAutoCommit(false);
            iDOCNOAPIDAO = new CSTD2011DocNoGenDAO(_dbAdapter, conn);

            String  strDate = null;
            String  strArrDate[]   = null;                     //set array date for base on system date
            String  starUpdatedDT[] = null;                    //set array date for base on update date
            String   stDateBaseOnSeqKey = null;                   //set date for base on seq key
            strDate = sdf.format(inputedDate==null?new Date():inputedDate); // if input date is null ,get system date
            strArrDate = strDate.split(DATE_SPARATOR);

            iDOCNOAPIDAO.getDocNoInf(strSeqCD,_cDOCNOINF);
            if(_cDOCNOINF.getDocNoFormat()==null){
                throw CSTD0054ErrorUtil.generateError(SEQCODE_NOT_EXIST, null);
            }
            // The placeholder count is checked right after the settings are loaded, before any
            // date comparison or update.
            if (chkNumberOfPara(_cDOCNOINF.getDocNoFormat(),staPar.length)==0) {
                throw CSTD0054ErrorUtil.generateError(DOCFORMAT_NOT_SUPPORTED, null);
            }
            starUpdatedDT     = _cDOCNOINF.getUpdateDT().split(DATE_SPARATOR); //date from document number table

            // ======================= Check seq key =========================
            if (_cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YY)){//Case SeqKey is YY --> check date with fiscal year
                stDateBaseOnSeqKey = new StringBuffer(strArrDate[1]).append(DATE_SPARATOR).append(strArrDate[2]).toString();
                long lBeginFiscalYear = 0;
                long lEndFiscalYear   = 0;
                if (Integer.parseInt(starUpdatedDT[1])>=_cDOCNOINF.getStartMonth()){
                    lBeginFiscalYear = sdf.parse(new StringBuffer("01/")
                                                     .append(String.valueOf(_cDOCNOINF.getStartMonth()))
                                                     .append(DATE_SPARATOR)
                                                     .append(starUpdatedDT[2]).toString())
                                         .getTime();
                    lEndFiscalYear   = sdf.parse(new StringBuffer("01/")
                                                     .append(String.valueOf(_cDOCNOINF.getStartMonth()+12))
                                                     .append(DATE_SPARATOR)
                                                     .append(starUpdatedDT[2]).toString())
                                         .getTime();
                }else{
                    lBeginFiscalYear = sdf.parse(new StringBuffer("01/")
                                                     .append(String.valueOf(_cDOCNOINF.getStartMonth()))
                                                     .append(DATE_SPARATOR)
                                                     .append(String.valueOf(Integer.parseInt(starUpdatedDT[2])-1)).toString())
                                         .getTime();
                    lEndFiscalYear   = sdf.parse(new StringBuffer("01/")
                                                     .append(String.valueOf(_cDOCNOINF.getStartMonth()))
                                                     .append(DATE_SPARATOR)
                                                     .append(starUpdatedDT[2]).toString())
                                         .getTime();
                }
                // Inside the stored fiscal year the current counter is kept with flag 1.
                if (inputedDate.getTime()>=lBeginFiscalYear && inputedDate.getTime()<lEndFiscalYear) {
                    _intChkHist = 1;
                }else{
                    // Here too the year shift is decided only after checkDataFromHist has reset
                    // _intChk.
                    _intChkHist = checkDataFromHist(strSeqCD, _cDOCNOINFhist, strDate, _cDOCNOINF.getStartMonth(), iDOCNOAPIDAO);
                    if (Integer.parseInt(strArrDate[1])<_cDOCNOINF.getStartMonth() && Integer.parseInt(strArrDate[1])>0) {
                        _intChk = 1;
                    } else {
                        _intChk = -1;
                    }

                }
            }
            else if (_cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YYMM)){
                stDateBaseOnSeqKey = new StringBuffer(strArrDate[1]).append(DATE_SPARATOR).append(strArrDate[2]).toString();
                String stUpdateDT = new StringBuffer(starUpdatedDT[1]).append(DATE_SPARATOR).append(starUpdatedDT[2]).toString();
                if (stUpdateDT.equalsIgnoreCase(stDateBaseOnSeqKey)){
                    _intChkHist = 2;
                }else{
                    _intChkHist = checkDataFromHist(strSeqCD, _cDOCNOINFhist, stDateBaseOnSeqKey, -1, iDOCNOAPIDAO);
                }
            }
            else if (_cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YYMMDD)){
                stDateBaseOnSeqKey = new StringBuffer(strArrDate[0]).append(DATE_SPARATOR).append(strArrDate[1])
                                             .append(DATE_SPARATOR).append(strArrDate[2]).toString();
                String stUpdateDT  = new StringBuffer(starUpdatedDT[0]).append(DATE_SPARATOR).append(starUpdatedDT[1])
                                             .append(DATE_SPARATOR).append(starUpdatedDT[2]).toString();
                if (stUpdateDT.equalsIgnoreCase(stDateBaseOnSeqKey)){
                    _intChkHist = 3;
                }else{
                    _intChkHist = checkDataFromHist(strSeqCD, _cDOCNOINFhist, stDateBaseOnSeqKey, -1, iDOCNOAPIDAO);
                }
            }else{
                throw CSTD0054ErrorUtil.generateError(SEQKEY_NOT_SUPPORTED, null);
            }

                         //=== End ========= Check seq key =========================
            this._cDOCNOINF.setHistoryKey(strDate);
            // Returns without committing; a later rollback by the caller also undoes this counter
            // update.
            stResultDocNo = makeDocNoSeqPar(_intChkHist, iDOCNOAPIDAO,strArrDate,staPar);

        }catch(SQLException SQLexc){
            // No rollback here; the caller's transaction is left as it is.
            CSTD0054ErrorUtil.handleCommonException(SQLexc);
        }catch(CSTD0056CommonException cmexc) {
            throw cmexc;
        }catch(Exception exc) {
            CSTD0054ErrorUtil.handleSystemException(exc);
        }
        return stResultDocNo;
    }

    /**
     * Deletes every character except uppercase P and compares the length with numberOfPara,
     * returning 1 on a match and 0 otherwise. A null format keeps -10, which no array length
     * equals. Example: "${SEQ KEY}-${P1}-${P2}" leaves "PP", count 2; any other uppercase P in the
     * format also counts.
     */
    private int chkNumberOfPara(String stSrc,int numberOfPara){
        int iResult=1;
        int numberOfP=-10;
        if (stSrc!=null) {
            numberOfP=stSrc.replaceAll("[^P]","").length();
        }
        if (numberOfP!=numberOfPara) {
            iResult=0;
        }
        return iResult;
    }

    /**
     * Loads the history row for the date key and maps it to a flag: 4 when the row has no history
     * key, 7, 8 or 9 when its seq key is YY, YYMM or YYMMDD, and -1 for any other seq key. Callers
     * pass the full date with the start month for YY, and the "MM/yyyy" or "dd/MM/yyyy" key with
     * -1 otherwise.
     */
    private int checkDataFromHist(String strSeqCD,CSTD2011DocNoVO cDOCNOINFhist,String stInputedDate,int iStartMonth, ISTD2011DocNoGenDAO iDOCNOAPIDAO)
                        throws SQLException,Exception {
        int intResult =-1;
        // Per-call state starts afresh, so a reused instance neither reads the history row nor the
        // year shift of an earlier call.
        _cDOCNOINFhist = new CSTD2011DocNoVO();
        _intChk = -1;
        try{
            iDOCNOAPIDAO.getDocNoInfHist(strSeqCD,_cDOCNOINFhist,stInputedDate,iStartMonth);
            if (_cDOCNOINFhist.getHistoryKey()==null) {
                intResult = 4;
            } else {
                // The three tests are case-insensitive, like the seq-key checks in genDOCNO.
                if(_cDOCNOINFhist.getSeqKey().equalsIgnoreCase(SEQKEY_YY))
                    intResult = 7 ;
                if(_cDOCNOINFhist.getSeqKey().equalsIgnoreCase(SEQKEY_YYMM))
                    intResult = 8;
                if(_cDOCNOINFhist.getSeqKey().equalsIgnoreCase(SEQKEY_YYMMDD))
                    intResult = 9 ;
            }
            return intResult;
        } catch(Exception exc) {
            // Exceptions reach the genDOCNO catch blocks unchanged.
            throw exc;
        }
    }

    /**
     * Checks that the format holds only known placeholders and hyphens, then performs exactly one
     * DAO update for the flag and fills the placeholders. Flags 1 to 3 collapse to 1 and 7 to 9 to
     * 7, so updateDocNoInf only receives 1, 4 or 7; any other flag, such as -1, returns the raw
     * format without an update.
     */
    private String makeDocNoSeq(int intChkFLG,ISTD2011DocNoGenDAO iDOCNOAPIDAO,String[] staDate )
        throws SQLException,Exception {
        String stResult = null;
        String stChk ="";
        try{
            stResult = _cDOCNOINF.getDocNoFormat();
            stChk = stResult;
            // After each placeholder and every hyphen are stripped, only surrounding whitespace
            // may remain; whitespace between parts survives trim and fails. The check comes before
            // the update so a bad format changes no counter.
            stChk = stChk.replaceAll(REXSEQCD,BLANK);
            stChk = stChk.replaceAll(REXDATE,BLANK);
            // The sequence-number pattern is built from this code's seq-number format, so it
            // matches only the placeholder stored with these settings.
            stChk = stChk.replaceAll(new StringBuffer(REXSEQ).append(_cDOCNOINF.getSeqNoFormat())
                                          .toString(),BLANK);
            stChk = stChk.replaceAll("-",BLANK);

            if(!stChk.trim().equals(BLANK)){
                throw CSTD0054ErrorUtil.generateError(DOCFORMAT_NOT_SUPPORTED, null);
            }
            if(intChkFLG==1 || intChkFLG==2 || intChkFLG==3){
                intChkFLG = 1;
                iDOCNOAPIDAO.updateDocNoInf(_cDOCNOINF,intChkFLG);
                // Same-period case: sequence code, date part and sequence value are read from the
                // settings object after it has been passed to updateDocNoInf.
                stResult = stResult.replaceAll(REXSEQCD,this._cDOCNOINF.getSeqCode());
                stResult = stResult.replaceAll(REXDATE, this._cDOCNOINF.getDateInDocNo());
                stResult = stResult.replaceAll(new StringBuffer(REXSEQ).append(_cDOCNOINF.getSeqNoFormat())
                                                   .toString(), this._cDOCNOINF.getSeqInDocNo());
            }
            // No-history case: the date part is built here from the requested date rather than
            // read from the settings.
            if(intChkFLG==4){
                iDOCNOAPIDAO.updateDocNoInf(_cDOCNOINF,intChkFLG);
                String stDateInDOCNO = BLANK;
                if(this._cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YY)){
                    if (_intChk==1) {
                        // The two-digit year drops the first two digits of the four-digit year;
                        // with _intChk at 1 it uses the year before. Example: 15/02/2024 gives
                        // "24", or "23" with the shift.
                        stDateInDOCNO = String.valueOf(Integer.parseInt(staDate[2])-1).substring(2);
                    } else {
                        stDateInDOCNO = staDate[2].substring(2);
                    }
                }
                // Example: 15/02/2024 gives "2402" for YYMM and "240215" for YYMMDD.
                if(this._cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YYMM))
                    stDateInDOCNO = new StringBuffer(staDate[2].substring(2)).append(staDate[1])
                                        .toString();
                if(this._cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YYMMDD))
                    stDateInDOCNO = new StringBuffer(staDate[2].substring(2)).append(staDate[1])
                                        .append(staDate[0])
                                        .toString();
                stResult = stResult.replaceAll(REXDATE,stDateInDOCNO);
                stResult = stResult.replaceAll(REXSEQCD,this._cDOCNOINF.getSeqCode());
                // This case reads getSeqInDocNo2 instead of getSeqInDocNo.
                stResult = stResult.replaceAll(new StringBuffer(REXSEQ)
                                                    .append(_cDOCNOINF.getSeqNoFormat())
                                                    .toString(),this._cDOCNOINF.getSeqInDocNo2());
            }
            // History case: the history row, not the settings, is updated, and every value placed
            // in the number comes from it.
            if(intChkFLG==7 || intChkFLG==8 || intChkFLG==9){
                intChkFLG = 7;
                iDOCNOAPIDAO.updateDocNoInf(_cDOCNOINFhist,intChkFLG);
                stResult = stResult.replaceAll(REXDATE,this._cDOCNOINFhist.getDateInDocNo());
                stResult = stResult.replaceAll(REXSEQCD,this._cDOCNOINFhist.getSeqCode());
                stResult = stResult.replaceAll(new StringBuffer(REXSEQ)
                                                    .append(_cDOCNOINFhist.getSeqNoFormat()).toString()
                                        ,this._cDOCNOINFhist.getSeqInDocNo());
            }
            return stResult;
        }catch(Exception exc) {
            throw exc;
        }
    }


    /**
     * Same rules and flag handling as makeDocNoSeq, plus the ${P1}..${Pn} placeholders.
     */
    private String makeDocNoSeqPar(int intChkFLG,ISTD2011DocNoGenDAO iDOCNOAPIDAO,String[] staDate,String[] staPar ) throws SQLException,Exception {
        String stResult = null;
        String stChk ="";
        StringBuffer stbTmp= new StringBuffer();
        try{
            stResult = _cDOCNOINF.getDocNoFormat();
            stChk = stResult;
            stChk = stChk.replaceAll(REXSEQCD,BLANK);
            stChk = stChk.replaceAll(REXDATE,BLANK);
            stChk = stChk.replaceAll(new StringBuffer(REXSEQ).append(_cDOCNOINF.getSeqNoFormat())
                                          .toString(),BLANK);
            stChk = stChk.replaceAll("-",BLANK);
            // Each placeholder pattern is rebuilt in stbTmp and cleared after use; ${P1} cannot
            // match inside ${P10} because the pattern needs the closing brace right after the
            // digit.
            for (int i =0 ;i<staPar.length;i++) {
                stbTmp.append("\\$\\{P").append(i+1).append("}");
                stChk = stChk.replaceAll(stbTmp.toString(),BLANK);
                stbTmp.setLength(0);
            }


            // Leftover text here raises SEQKEY_NOT_SUPPORTED, whereas makeDocNoSeq raises
            // DOCFORMAT_NOT_SUPPORTED.
            if(!stChk.trim().equals(BLANK)){
                throw CSTD0054ErrorUtil.generateError(SEQKEY_NOT_SUPPORTED, null);
            }

            // Same-period flags follow the same steps as in makeDocNoSeq.
            if(intChkFLG==1 || intChkFLG==2 || intChkFLG==3){
                intChkFLG = 1;
                iDOCNOAPIDAO.updateDocNoInf(_cDOCNOINF,intChkFLG);

                stResult = stResult.replaceAll(REXSEQCD,this._cDOCNOINF.getSeqCode());
                stResult = stResult.replaceAll(REXDATE, this._cDOCNOINF.getDateInDocNo());
                stResult = stResult.replaceAll(new StringBuffer(REXSEQ).append(_cDOCNOINF.getSeqNoFormat())
                                                   .toString(), this._cDOCNOINF.getSeqInDocNo());
            }
            // The no-history date part is built exactly as in makeDocNoSeq, including the year
            // shift from _intChk.
            if(intChkFLG==4){
                iDOCNOAPIDAO.updateDocNoInf(_cDOCNOINF,intChkFLG);
                String stDateInDOCNO = BLANK;
                if(this._cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YY)){
                    if (_intChk==1) {
                        stDateInDOCNO = String.valueOf(Integer.parseInt(staDate[2])-1).substring(2);
                    } else {
                        stDateInDOCNO = staDate[2].substring(2);
                    }
                }
                if(this._cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YYMM)){
                   stDateInDOCNO = new StringBuffer(staDate[2].substring(2)).append(staDate[1]).toString();
                }
                if(this._cDOCNOINF.getSeqKey().equalsIgnoreCase(SEQKEY_YYMMDD)){
                   stDateInDOCNO = new StringBuffer(staDate[2].substring(2)).append(staDate[1]).append(staDate[0])
                                        .toString();
                }
                stResult = stResult.replaceAll(REXDATE,stDateInDOCNO);
                stResult = stResult.replaceAll(REXSEQCD,this._cDOCNOINF.getSeqCode());
                stResult = stResult.replaceAll(new StringBuffer(REXSEQ).append(_cDOCNOINF.getSeqNoFormat())
                                                   .toString(),this._cDOCNOINF.getSeqInDocNo2());
            }
            // The history row is updated and supplies the values, as in makeDocNoSeq.
            if(intChkFLG==7 || intChkFLG==8 || intChkFLG==9){
                intChkFLG = 7;
                iDOCNOAPIDAO.updateDocNoInf(_cDOCNOINFhist,intChkFLG);

                stResult = stResult.replaceAll(REXDATE,this._cDOCNOINFhist.getDateInDocNo());
                stResult = stResult.replaceAll(REXSEQCD,this._cDOCNOINFhist.getSeqCode());
                stResult = stResult.replaceAll(new StringBuffer(REXSEQ).append(_cDOCNOINFhist.getSeqNoFormat())
                                                   .toString(),this._cDOCNOINFhist.getSeqInDocNo());
            }

            // Parameters are substituted last, in order: staPar {"AB","CD"} turns "${P1}-${P2}"
            // into "AB-CD". replaceAll reads "$" and "\" in a parameter as replacement syntax.
            for (int i =0 ;i<staPar.length;i++) {
                stbTmp.append("\\$\\{P").append(i+1).append("}");
                stResult = stResult.replaceAll(stbTmp.toString(),staPar[i]);
                stbTmp.setLength(0);
            }
            return stResult;
        }catch(Exception exc) {
            throw exc;
        }

    }


}
