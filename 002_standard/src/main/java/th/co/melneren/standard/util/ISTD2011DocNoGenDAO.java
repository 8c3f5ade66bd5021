package th.co.melneren.standard.util;

import java.sql.SQLException;

/**
 * Reads lock their row with FOR UPDATE until the transaction on the connection ends, so a read and
 * its updateDocNoInf belong in one transaction. A read that finds no row leaves the object
 * unchanged, and numeric fields then stay -1.
 */
public interface ISTD2011DocNoGenDAO {

	/**
	 * <p>อ่านข้อมูลเกี่ยวกับ DocNo ต่าง ๆ จาก Seq Code ที่ Input เข้ามาโดย Ref จาก TB_M_SEQ </p>
	 * @param seqCD Seq Code ที่ต้องการดูข้อมูล
	 * @param clsDOCNOINF Object ที่เก็บข้อมูลเกี่ยวกับเลขที่เอกสาร
	 * @throws SQLException 
	 */
	public abstract void getDocNoInf(String seqCD, CSTD2011DocNoVO clsDOCNOINF) throws SQLException, Exception;
	
	
	/**
	 * <p>อ่านข้อมูลเกี่ยวกับ DocNo จาก TB_M_HIST_SEQ </p>
	 * @param seqCD Seq Code ที่จะดูข้อมูล
	 * @param clsDOCNOINFhist Object ที่เก็บข้อมูลเกี่ยวกับเลขที่เอกสาร
	 * @param strInputedDate วันที่ที่ใช้เทียบกับ HISTORY_KEY
	 * @param iStartMonth มาจาก StartMonth ใน TB_M_SEQ
	 * 				- ถ้าไม่ใช่ -1 จะค้นหาข้อมูลที่ SEQ Key = YY ตามปีที่เริ่มจาก month นี้
	 * 				- ถ้าเป็น -1 จะเทียบ strInputedDate กับส่วนท้ายของ HISTORY_KEY
	 * */
	public abstract void getDocNoInfHist(String seqCD, CSTD2011DocNoVO clsDOCNOINFhist, String strInputedDate, int iStartMonth)throws SQLException, Exception;

	
	
	/**
	 * <P>Update DOC info to DB after Create DocNo</P>
	 * <P>
	 * การตรวจสอบ
	 * - ถ้า InitSeq (4) : อัพเดท TB_M_SEQ Table CURRENT_VALUE = START_VALUE และ ทำการ INSERT this value to TB_M_HIST_SEQ
	 * - ถ้า NextSeq (1) : อัพเดท TB_M_SEQ Table CURRENT_VALUE = CURRENT_VALUE + 1
	 * - ถ้า NextSeq ของ History (7) : อัพเดท TB_M_HIST_SEQ CURRENT_VALUE = CURRENT_VALUE + 1
	 * </P>
	 * @param clsDOCINF CSTD2011DocNoVO object from {@code getDocNoInf(String seqCD, CSTD2011DocNoVO clsDOCNOINF)} function 
	 * @param intChkFLG Flag for update
	 * @throws Exception
	 * */
	public abstract void updateDocNoInf(CSTD2011DocNoVO clsDOCINF,int intChkFLG)throws SQLException, Exception;

	
	
}
