/*
 * Command-line entry point that turns its arguments into one call on the ASCII generator
 * singleton. It first removes a "-u" user ID, truncating it to 10 characters and turning the
 * literal "null" into null. It then splits an optional "config:company" first argument and
 * converts a last argument starting with "-" into PL/SQL parameter DTOs. The remaining count
 * decides the path: 3 arguments use CSTD0095AppIdProvider for the application ID, and 4 arguments
 * load the named provider class by reflection. Generator and loading failures are printed or
 * logged and end the process with status 1, and any other count throws.
 */
package th.co.melneren.standard.generateascii;

import java.net.URL;
import java.util.ArrayList;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.dto.CSTD0067PLSQLDTO;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;

public class CSTD0095ASCIIGeneratorBridge {

	/**
	 * A last argument starting with this sign carries the SQL parameters, as in "-P1:P2".
	 */
	private static final String PARAM_SIGN = "-";
	private static final String CLASS_EXTENSION = ".class";
	private static final String NULL = "null";

	public static void main(String[] args) {
		// User ID parameter: "-u" followed by the value, either attached or
		// given as the next argument
		int argsLen = args == null ? 0 : args.length;
		String userId = null;
		if (argsLen > 0) {
			ArrayList listParam = new ArrayList();
			for (int x = 0; x < argsLen; x++) {
				// Accepts both "-uADMIN" and "-u ADMIN"; for example,
				// ["-u","ADMIN","cfg.xml","MOD","FN"] gives userId "ADMIN" and leaves three
				// arguments.
				if (args[x].startsWith("-u")) {
					if (args[x].length() > "-u".length()) {
						// value attached to "-u"
						userId = args[x].substring("-u".length());
					} else {
						// check whether next value exist and is not a parameter
						// sign (starts with '-'); a parameter string stays an argument
						if (x + 1 < argsLen && !args[x + 1].startsWith("-")) {
							userId = args[++x];
						}
					}
				} else {
					listParam.add(args[x]);
				}
			}
			// check for max length
			if (userId != null) {
				// The ID is truncated before the "null" check, so "ABCDEFGHIJKL" becomes
				// "ABCDEFGHIJ"; a literal "null" means no user.
				if (userId.length() > CSTD0095ASCIIConstant.USER_ID_LENGTH) {
					userId = userId.substring(0,
							CSTD0095ASCIIConstant.USER_ID_LENGTH);
				} else {
					userId = NULL.equals(userId) ? null : userId;
				}
			}
			String[] newParameter = new String[listParam.size()];
			for (int w = 0; w < listParam.size(); w++) {
				newParameter[w] = listParam.get(w).toString();
			}
			// set new parameters (excluding userId)
			args = newParameter;
			argsLen = newParameter.length;
		}
		String[] regionalParam = (String[]) null;
		CSTD0095AppIdProvider appidgen = new CSTD0095AppIdProvider();
		if (argsLen > 0) {
			// For example, "cfg.xml:C01" gives the config "cfg.xml" and the company "C01"; without
			// a colon this stays null and args[0] is passed whole.
			regionalParam = parseConfigAndCompanyID(args[0]);
		}
		
		CSTD0067PLSQLDTO[] dtoparams= (CSTD0067PLSQLDTO[])null;
		String sqlparams = args[args.length - 1];
		if (sqlparams.startsWith(PARAM_SIGN)) {
			// argsLen drops by one so that the count below ignores the parameter argument, which
			// stays at the end of args.
			dtoparams = parseSQLParams(sqlparams.substring(1));
			argsLen--;
		}
		// Three arguments are config, module and function; the application ID comes from
		// appidgen.toString(), which draws a new sequence value.
		if (argsLen == 3) {
			try {
				CSTD0095ASCIIGenerator asciiGenerator = CSTD0095ASCIIGenerator
						.getInstance();
				asciiGenerator.setUserId(userId);
				if (regionalParam == null)
					asciiGenerator.generateASCIIFile(args[0], dtoparams, appidgen
							.toString(), args[1], args[2]);
				else
					asciiGenerator.generateASCIIFile(regionalParam[0], dtoparams,
							appidgen.toString(), args[1], args[2],
							regionalParam[1]);

			} catch (CSTD0056CommonException e) {
				e.printStackTrace();
				System.exit(1);
			}
		} else if (argsLen == 4) { // with application ID custom provided value
			ArrayList msgArgs = null;
			String appIdProviderclassName = args[1], appId = null, moduleId = args[2], functionId = args[3];

			try {
				// A missing class is only logged here; the Class.forName call that follows then
				// throws and is handled by the Throwable catch.
				if (!existClass(appIdProviderclassName)) {
					msgArgs = new ArrayList();
					msgArgs.add(new StringBuffer("class ").append(
							appIdProviderclassName).toString());
					msgArgs.add("classpath");
					// logging
					appId = appidgen.toString();
					moduleId = args[2];
					functionId = args[3];
					CSTD0050CommonLogger.log(appId, moduleId, functionId,
							"SYSTEM", "MSTD0012AERR", "",
							msgArgs, CSTD0067Constant.FATAL,
							CSTD0067Constant.DEST_BOTH, CSTD0095ASCIIGeneratorBridge.class);
					msgArgs.clear();
					msgArgs = null;
				}

				CSTD0095ASCIIGenerator asciiGenerator = CSTD0095ASCIIGenerator
						.getInstance();
				asciiGenerator.setUserId(userId);
				if (regionalParam == null)
					asciiGenerator
							.generateASCIIFile(args[0], dtoparams, Class
									.forName(appIdProviderclassName)
									.newInstance().toString(), args[2], args[3]);
				else
					asciiGenerator.generateASCIIFile(regionalParam[0], dtoparams,
							Class.forName(appIdProviderclassName)
								.newInstance().toString(), args[2], args[3],
							regionalParam[1]);									

			} catch (CSTD0056CommonException e) {
				e.printStackTrace();
				System.exit(1);
			} catch (Throwable e) {
				try {
					msgArgs = new ArrayList();
					msgArgs.add(e.getMessage());
					// SEQ_PROCESS_NO.nextval as Application ID
					appId = appidgen.toString();
					moduleId = args[2];
					functionId = args[3];
					CSTD0050CommonLogger.log(
							appId,
							moduleId,
							functionId,
							"SYSTEM",
							"MSTD7030BCRI",
							"",
							msgArgs,
							CSTD0067Constant.FATAL,
							CSTD0067Constant.DEST_FILE,
							CSTD0095ASCIIGeneratorBridge.class);
					msgArgs.clear();
					msgArgs = null;
				} catch (CSTD0056CommonException e1) {
					e1.printStackTrace();
				}
				System.exit(1);
			} finally {
				appIdProviderclassName = appId = moduleId = functionId = null;
				msgArgs = null;
			}
		} else {
			throw new RuntimeException("Invalid arguments");
		}
	}

	/**
	 * Splits at the first colon only, so "a:b:c" gives ["a","b:c"]; null or a string without a
	 * colon returns null.
	 */
	protected static String[] parseConfigAndCompanyID(String parameter) {
		String[] parsed = (String[]) null;
		if (parameter != null && parameter.indexOf(':') != -1) {
			parsed = new String[2];
			parsed[0] = parameter.substring(0, parameter.indexOf(':'));
			parsed[1] = parameter.substring(parameter.indexOf(':') + 1,
					parameter.length());
		}
		return parsed;
	}

	/**
	 * Creates one DTO per colon-separated part; String.split drops trailing empty parts, so "x::"
	 * gives one DTO, while "" still gives one DTO holding "".
	 */
	protected static CSTD0067PLSQLDTO[] parseSQLParams(String params) {
		CSTD0067PLSQLDTO[] dto = (CSTD0067PLSQLDTO[]) null;
		if (params != null) {
			String[] parsed = params.split(":");
			dto = new CSTD0067PLSQLDTO[parsed.length];
			CSTD0067PLSQLDTO tmp = null;
			for (int i = 0; i < parsed.length; i++) {
				tmp = new CSTD0067PLSQLDTO();
				tmp.setData(parsed[i]);
				dto[i] = tmp;
			}
			return dto;
		} else {
			return dto;

		}

	}
	
	/**
	 * Turns "com.x.Y" into the resource path "com/x/Y.class" and asks this class's loader for it,
	 * which tests whether the class exists without loading it.
	 */
	private static boolean existClass(String fullyQualifiedJavaClass) {
		String path = new StringBuffer(fullyQualifiedJavaClass.replaceAll("[.]", "/")).append(CLASS_EXTENSION).toString();
		Class c = CSTD0095ASCIIGeneratorBridge.class;
		URL url = c.getClassLoader().getResource(path);
		return url != null ? true : false;		
	}
	
}
