/*
 * String keys for the batch framework, grouped as one category, three sub-categories and sub-codes
 * for mail settings and monitoring intervals.
 */
package th.co.melneren.standard.batch.constants;

/**
 * The fields are public static but not final, so any code can reassign them at run time.
 */
public class CSTD0080Constant {
	// CATEGORY
	public static String BFW_CATEGORY = "BFW";
	
	// SUB-CATEGORY
	public static String BFW_SUB_CATEGORY_MONITORING = "MONITORING";
	public static String BFW_SUB_CATEGORY_INCORRECT_SERVER = "INCORRECT_SERVER";
	public static String BFW_SUB_CATEGORY_STILL_RUNNING = "STILL_RUNNING";
	
	// SUB-Code
	public static String BFW_MAIL_SMTP_HOST = "MAIL_SMTP_HOST";
	public static String BFW_MAIL_FROM = "MAIL_FROM";
	public static String BFW_MAIL_TO = "MAIL_TO";
	public static String BFW_MAIL_CC = "MAIL_CC";
	public static String BFW_MAIL_BCC = "MAIL_BCC";
	public static String BFW_MAIL_SUBJECT = "MAIL_SUBJECT";
	public static String BFW_MAIL_BODY = "MAIL_BODY";
	public static String BFW_MONITORING_INTERVAL = "INTERVAL";
	public static String BFW_MONITORING_RESEND_INTERVAL = "RESEND_INTERVAL";	
	
}
