package th.co.melneren.standard.util;

import java.sql.SQLException;
import java.util.Date;

/**
 * <p> Generate Document No. ตาม Business rule ใน TB_M_SEQ </p>
 * 
 */
public interface ISTD2011DocNoGenBO {

	/**
	 * สร้างเลขที่เอกสาร
	 * @param seqCD Seq Code
	 * @param inputedDate วันที่ที่ใช้ Gen เลขที่เอกสาร
	 * @return เลขที่เอกสาร
	 * @throws Exception
	 */
	public abstract String genDOCNO(String seqCD, Date inputedDate) throws SQLException,	Exception;
	
	/**
	 * สร้างเลขที่เอกสาร
	 * @param seqCD Seq Code
	 * @param inputedDate วันที่ที่ใช้ Gen เลขที่เอกสาร
	 * @param analyzeFlg ข้อมูลเพิ่มเติมสำหรับการ Gen เลขที่เอกสาร
	 * @return เลขที่เอกสาร
	 * @throws Exception
	 */
	public abstract String genDOCNO(String seqCD, Date inputedDate, String[] analyzeFlg) throws SQLException, Exception;

}
