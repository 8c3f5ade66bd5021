/*
 * Generates an E-KanBan ASCII file on top of the shared generator, filling in its hooks from the
 * XML configuration root. The system identifier comes from the system-identifier tag and, with the
 * month and day of the run timestamp, forms the file name. The header is one fixed-width line
 * built from the header tag. Building it also swaps asciiRS for an in-memory copy so the records
 * can be counted before they are written. No trailer is written, and main picks the
 * generateASCIIFile overload from the command-line arguments.
 */
package th.co.melneren.standard.generateascii.sample.ekanban;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import org.jdom.Element;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.generateascii.CSTD0095ASCIIGenerator;
import th.co.melneren.standard.generateascii.CSTD0095ASCIIGeneratorBridge;
import th.co.melneren.standard.generateascii.CSTD0095AppIdProvider;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0065DateUtil;

/**
 * Generate ASCII file for E-KanBan
 * @stereotype control
 */
public class CSTD0095ASCIIEKanbanGenerator extends CSTD0095ASCIIGenerator {

	/**
	* Get new instance of subclass.
	*/
	public static CSTD0095ASCIIGenerator getInstance() {
		// Each call makes a new generator, so main never shares state between runs.
		return new CSTD0095ASCIIEKanbanGenerator();
	}

	/**
	* Resolve system identifier.
	* In this sub-class, system-identifier will be resolved from the system-identifier tag.
	*/
	protected void resolveSystemIdentifier() {
		// A missing tag or value attribute stops generation with a RuntimeException;
		// resolveAsciiFileName reads systemIdentifier, so this must have run before it.
		Element systemIdent = elRoot.getChild("system-identifier");
		if (systemIdent == null) {
			throw new RuntimeException("system-identifier tag has not been set");
		}
		systemIdentifier = systemIdent.getAttributeValue("value");
		if (systemIdentifier == null) {
			throw new RuntimeException(new StringBuffer("value")
											.append(" attribute has not been set for ")
											.append("system-identifier")
											.append(" tag")
											.toString());
		}					
	}

	/**
	* Generate ASCII filename.
	* In this sub-class, the filename will be in the following format:
	*	<system-identifier><MMdd>
	*/
	public String resolveAsciiFileName() throws SQLException, CSTD0056CommonException {
		// For example, system identifier "EKB" with a timestamp on 5 March gives "EKB0305".
		String strTimestamp = CSTD0065DateUtil.format(getTimestamp(), "MMdd");
		return new StringBuffer(systemIdentifier)
					   .append(strTimestamp)
					   .toString(); 
	}	

	/**
	 * The empty string is returned whatever header is passed in, so E-KanBan output ends after the
	 * records.
	 */
	public String generateTrailerSection(String strHeaderSection) {
		//	leave as empty because no trailer
		//	for E-KanBan
		return "";
	}


	/**
	* Generated Header part of Ascii Text File
	*/
	public String generateHeaderSection(String strAsciiFilename) throws SQLException, CSTD0056CommonException {
		Element elChild;
		String strHeaderSection = null;

		// Without a header tag nothing below runs and the method returns null.
		elChild = elRoot.getChild("header");

		if (elChild != null) {

			String strSystemFrom = null;							
			Element systemFrom = elChild.getChild("from-system");
			if (systemFrom == null) {
				throw new RuntimeException(new StringBuffer("from-system")
				.append(" tag has not been set inside ")
				.append("header")
				.append(" tag").toString());
			}
			strSystemFrom = systemFrom.getAttributeValue("value");
			if (strSystemFrom == null) {
				throw new RuntimeException(new StringBuffer("value")
					.append(" attribut has not been set for ")
					.append("from-system")
					.append(" tag")
					.toString());
			}			

			systemFrom = null;

			Element systemTo = elChild.getChild("to-system");
			String strSystemTo = null;
			if (systemTo == null) {
				throw new RuntimeException(new StringBuffer("to-system")
				.append(" tag has not been set inside ")
				.append("header")
				.append(" tag").toString());
			}																		
			strSystemTo = systemTo.getAttributeValue("value");
			if (strSystemTo== null) {
				throw new RuntimeException(new StringBuffer("value")
					.append(" attribut has not been set for ")
					.append("to-system")
					.append(" tag")
					.toString());
			}

			systemTo= null;
			
			Element interfaceIdent = elChild.getChild("interface-identifier");
			String strInterfaceIdent = null;
			String strFileName = null;
			if (interfaceIdent == null) {
				throw new RuntimeException(new StringBuffer("interface-identifier")
				.append(" tag has not been set inside ")
				.append("header")
				.append(" tag").toString());
			}
			strInterfaceIdent = interfaceIdent.getAttributeValue("value");
			if (strInterfaceIdent== null) {
				throw new RuntimeException(new StringBuffer("value")
					.append(" attribut has not been set for ")
					.append("interface-identifier")
					.append(" tag")
					.toString());
			}

			strFileName = strInterfaceIdent;
			// Uses the current clock, not getTimestamp(): "ABCMMDD" run on 5 March gives file name
			// "ABC0305", while the interface id field still holds the literal "ABCMMDD".
			if (strFileName.indexOf("MMDD") != -1) {
				Calendar cal = Calendar.getInstance();
				String mmdd = CSTD0065DateUtil.format(cal.getTime(), "MMdd");
				strFileName = strFileName.replaceAll("MMDD", mmdd);
			}
			
			interfaceIdent= null;
			// With each alignLength result at its requested width, the fields add up to a
			// 200-character line.
			StringBuffer sbHeader = new StringBuffer("##H##");

			//	data length
			sbHeader.append("0");

			//	water mark
			String strWaterMark = alignLength("", "left", 5, ' ');
			sbHeader.append(strWaterMark);
			

			//  interface id
			strInterfaceIdent = alignLength(strInterfaceIdent, "left", 30, ' ');
 			sbHeader.append(strInterfaceIdent);

			//	file name
			strFileName = alignLength(strFileName.replaceAll("MMDD", ""), "left", 30, ' ');
			sbHeader.append(strFileName);

			//	version
 			sbHeader.append("01");

			//	file id sending
			String strFileIDSending = alignLength("", "left", 8, ' ');
			sbHeader.append(strFileIDSending);
			
			//	file id initial			
			String strFileIDInitial = alignLength("", "left", 8, ' ');
			sbHeader.append(strFileIDInitial);

			//	file re-id receiving			
			String strFileIDReceiving = alignLength("", "left", 8, ' ');
			sbHeader.append(strFileIDReceiving);
			
			//	user id			
			String strUserID = alignLength("", "left", 10, ' ');
			sbHeader.append(strUserID);

			//	receiving system
			strSystemTo = alignLength(strSystemTo, "left", 10, ' ');
			// The receiving system comes before the sending system in this layout.
			sbHeader.append(strSystemTo);

			//	sending system
			strSystemFrom= alignLength(strSystemFrom, "left", 10, ' ');
			sbHeader.append(strSystemFrom);

			//	data-id
			String strDataID = alignLength("", "left", 5, ' ');
			sbHeader.append(strDataID);

			//	record: the header comes before the records, so they are counted (and kept) first
			javax.sql.rowset.CachedRowSet rows = javax.sql.rowset.RowSetProvider.newFactory().createCachedRowSet();
			// populate reads every row from the original result set into memory; asciiRS is
			// replaced so that later record writing reads this copy. For example, 42 rows give
			// "0000000042", right-aligned and zero-padded to 10 digits.
			rows.populate(asciiRS);
			asciiRS = rows;
			String strRecordCount = String.valueOf(rows.size());
			strRecordCount = alignLength(strRecordCount, "right", 10, '0');
			sbHeader.append(strRecordCount);

			//	reserve
			String strReserve = alignLength("", "left", 58, ' ');
			sbHeader.append(strReserve);

			elChild = null;
			strSystemFrom = null;
			strSystemTo = null;
			strInterfaceIdent = null;

			strHeaderSection = sbHeader.toString();
		}		
		return strHeaderSection;
	}		

	public static void main(String[] args) {
		// Three arguments are config, module id and function id, with the default app id provider.
		// Four arguments are config, provider class name, module id and function id. Any other
		// count throws "Invalid arguments".
		int 		argsLen 			= (args == null)? 0 : args.length;
		String[] 	regionalParam	= null;
		CSTD0095AppIdProvider appidgen = new CSTD0095AppIdProvider();
		if (argsLen > 0) {
			// A config argument of the form "path:company" is split so that the overload taking a
			// company id is used.
			regionalParam = parseConfigAndCompanyID(args[0]);
		}
		
		if (argsLen == 3) {
			try {
				if (regionalParam == null) {
					getInstance().generateASCIIFile(args[0], null, appidgen.toString(), args[1], args[2]);
				} else {
					getInstance().generateASCIIFile(regionalParam[0], null, appidgen.toString(), args[1], args[2], regionalParam[1]);	
				}
			} catch (CSTD0056CommonException CSTDEx) {
				CSTDEx.printStackTrace();
				System.exit(1);
			}
		} else if (argsLen == 4) {
			
			String appIdProviderclassName = args[1];
			String modId = args[2];
			String funId = args[3];
			
			try {
				if (regionalParam == null) {
					// The provider class needs a no-argument constructor, and its toString()
					// result is the application id. Loading or instantiation errors fall into the
					// Throwable handler below.
					getInstance().generateASCIIFile(args[0], 
																		   null,
																		   Class.forName(appIdProviderclassName).newInstance().toString(), 
																		   modId, 
																		   funId);
				} else {
					getInstance().generateASCIIFile(regionalParam[0], 
																		   null, 
																		   Class.forName(appIdProviderclassName).newInstance().toString(),
																		   modId, 
																		   funId,
																		   regionalParam[1]);
				}
			} catch (CSTD0056CommonException CSTDEx) {
				CSTDEx.printStackTrace();
				System.exit(1);
			} catch (Throwable t) {
				// The failure is logged as FATAL under message MSTD7030BCRI with the default
				// provider's id. If logging itself fails, the stack trace is printed, and the
				// process still exits with 1.
				try {
					ArrayList msgArgs = new ArrayList();
					msgArgs.add(t.getMessage());
					String appId = appidgen.toString();
					String moduleId = modId;
					String functionId = funId;
					CSTD0050CommonLogger.log(appId, moduleId, functionId, "SYSTEM", "MSTD7030BCRI", "", msgArgs, CSTD0067Constant.FATAL,
							 CSTD0067Constant.DEST_FILE, CSTD0095ASCIIGeneratorBridge.class);
					msgArgs.clear();
				} catch (CSTD0056CommonException CSTDEx) {
					CSTDEx.printStackTrace();
				}
				System.exit(1);
			} finally {
				funId = null;
				modId = null;
				appIdProviderclassName = null;
			}
		} else {
			throw new RuntimeException("Invalid arguments");
		}
	}

	/**
	 * Splits at the first colon: "conf.xml:C01" gives {"conf.xml", "C01"} and "a:b:c" gives {"a",
	 * "b:c"}. Null or colon-free input returns null, and the caller then passes the argument
	 * through unchanged.
	 */
	protected static String[] parseConfigAndCompanyID(String value) {
		String[] parsed = null;
		if ((value != null) && (value.indexOf(':') != -1)) {
			parsed = new String[2];
			parsed[0] = value.substring(0, value.indexOf(':'));
			parsed[1] = value.substring(value.indexOf(':') + 1, value.length());
		} 
		return parsed;
	}
}
