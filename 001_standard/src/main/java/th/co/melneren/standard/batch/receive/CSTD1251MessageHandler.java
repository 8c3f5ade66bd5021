/*
 * Builds and records batch-run messages and sends status mail for a file. setMessage fills an
 * "@"-delimited template. sendMail either runs a configured shell script or, when no script is
 * configured, builds and sends a javamail message; either way it returns a result code and the
 * subject. logMessage turns an error code into text and may write a row through the shared
 * CSTD1252DBLogger singleton. It then derives a status letter and severity for
 * CSTD0050CommonLogger and echoes the text to log4j at a level matched to the error type.
 */
package th.co.melneren.standard.batch.receive;

import java.util.ArrayList;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;
import th.co.melneren.standard.util.CSTD0069MessageResolver;

public class CSTD1251MessageHandler {

	private Logger logger = Logger.getLogger(this.getClass().getName());
	/**
	 * Comes from getInstance, which returns the one instance after its first call, so every
	 * handler uses the same connection field.
	 */
	private CSTD1252DBLogger dbLogger = th.co.melneren.standard.batch.receive.CSTD1252DBLogger.getInstance();
	private th.co.melneren.standard.util.CSTD0069MessageResolver messageResolver = new th.co.melneren.standard.util.CSTD0069MessageResolver();
	private CSTD1251FileHandler fileHandler = new CSTD1251FileHandler();

	public String setMessage(String ls_Message, String ls_Value) {
		String ls_FinalMsg = new String();
		String[] ls_MessageList = ls_Message.split("@");
		for (int x = 0; x < ls_MessageList.length; x++) {
			if (ls_MessageList[x].equals("ACTUAL_VALUE")) {
				ls_FinalMsg = new StringBuffer(String.valueOf(ls_FinalMsg)).append(ls_Value).toString();
				continue;
			}
			ls_FinalMsg = new StringBuffer(String.valueOf(ls_FinalMsg)).append(ls_MessageList[x]).toString();
		}

		return ls_FinalMsg;
	}
/*
 * Use shell script to send mail
 */
	public String[] sendMail(th.co.melneren.standard.util.CSTD0068ConfigurationResolver resolver, String ls_FileID, String ls_Status, String ls_Body1, String ls_Body2,
			String ls_Body3, String ls_Body4) throws Exception {
		new String();
		// Element 0 holds the script's return value as text and element 1 the subject. Any
		// exception is printed and rethrown, so the caller gets no array.
		String ls_SendMail_Result[] = new String[2];
		CSTD1251FileHandler fileHandler = new CSTD1251FileHandler();
		try {
			String ls_ShellPath = resolver.getProperty("FS_SHELL_PATH");
			String ls_Script = resolver.getProperty("FS_MAIL_SCRIPT");
			// The subject is the SUBJ_<status> property followed by the file ID: status OK and
			// file F01 read SUBJ_OK and append F01. Recipients come from <fileID>.TO_ADDRESS and
			// <fileID>.CC_ADDRESS.
			String ls_Subject = new StringBuffer(String.valueOf(resolver.getProperty(new StringBuffer("SUBJ_").append(ls_Status).toString()))).append(ls_FileID).toString();
			String ls_MailTo = resolver.getProperty(new StringBuffer(String.valueOf(ls_FileID)).append(".TO_ADDRESS").toString());
			String ls_MailCc = resolver.getProperty(new StringBuffer(String.valueOf(ls_FileID)).append(".CC_ADDRESS").toString());
			// Arguments are positional for the script: full script path, To, Cc, subject, an empty
			// fifth argument, file ID, then the four body lines.
			String cmd[] = {
				new StringBuffer(String.valueOf(ls_ShellPath))
						.append(ls_Script).toString(), ls_MailTo, ls_MailCc, ls_Subject, "", ls_FileID, ls_Body1, ls_Body2, ls_Body3, ls_Body4
			};
			int li_SendMail_Result = fileHandler.executeScript(cmd);
			ls_SendMail_Result[0] = Integer.toString(li_SendMail_Result);
			ls_SendMail_Result[1] = ls_Subject;
		} catch (Exception ae) {
			ae.printStackTrace();
			throw ae;
		}
		return ls_SendMail_Result;
	}
/*
 * Alternative Email Method (Use javamail)
 * Use javamail if FS_MAIL_SCRIPT is not specified
 */
	public String[] sendMail(th.co.melneren.standard.util.CSTD0068ConfigurationResolver resolver, th.co.melneren.standard.util.CSTD0068ConfigurationResolver resolverSTD, String ls_FileID, String ls_Status, String ls_Body1, String ls_Body2, String ls_Body3, String ls_Body4) throws Exception {

		String ls_SendMail_Result[] = new String[2];
		
		
		// A missing or blank FS_MAIL_SCRIPT in resolver selects javamail. Any other value
		// delegates to the script overload with resolverSTD, so that branch reads the script,
		// subject and addresses from resolverSTD, and its exceptions propagate.
		if(resolver.getProperty("FS_MAIL_SCRIPT")!=null && resolver.getProperty("FS_MAIL_SCRIPT").trim().length() !=0) {
			System.out.println(new StringBuffer("Sending mail via script: ").append(resolver.getProperty("FS_MAIL_SCRIPT")).toString());
		ls_SendMail_Result = sendMail(resolverSTD, ls_FileID, ls_Status,  ls_Body1, ls_Body2,
				 ls_Body3,  ls_Body4);	
		} else {
			System.out.println("Sending mail using javamail");
			// The SMTP host and sender come from resolverSTD, while the subject and recipients
			// below come from resolver.
			String smtpHost = resolverSTD.getProperty("smtp");
			String mailFrom = resolverSTD.getProperty("mail_from");
			// The host is written into the JVM-wide system properties. getDefaultInstance returns
			// the session created by its first call, so later calls keep that session's settings.
			Properties props = System.getProperties();
	        props.put("mail.transport.protocol", "smtp");
	        props.put("mail.smtp.host", smtpHost);
	         
	        Session session = Session.getDefaultInstance(props, null);
	         
	        try {
	            String ls_Subject = new StringBuffer(String.valueOf(resolver.getProperty(new StringBuffer("SUBJ_").append(ls_Status).toString()))).append(ls_FileID).toString();
	            String ls_MailTo = resolver.getProperty(new StringBuffer(String.valueOf(ls_FileID)).append(".TO_ADDRESS").toString());
	            String ls_MailCc = resolver.getProperty(new StringBuffer(String.valueOf(ls_FileID)).append(".CC_ADDRESS").toString());
	            
	          MimeMessage msg = new MimeMessage(session);
	          msg.setHeader("Content-Type", "text/html; charset=utf-8");
	          msg.setFrom(new InternetAddress(mailFrom));
	          
	          // InternetAddress.parse accepts a comma-separated list. Cc is set only when its
	          // property exists.
	          InternetAddress[] toAddress = InternetAddress.parse(ls_MailTo);
	          msg.setRecipients(Message.RecipientType.TO, toAddress);
	          if (ls_MailCc != null) {
	              InternetAddress[] ccAddress = InternetAddress.parse(ls_MailCc);
	              msg.setRecipients(Message.RecipientType.CC, ccAddress);
	          }
	          
	          msg.setSubject( ls_Subject );
	          
	          // The body is one text part inside a multipart. It holds the file ID and the four
	          // body lines, each on its own line, followed by a fixed no-reply footer. A null body
	          // line appears as "null".
	          BodyPart messageBodyPart = new MimeBodyPart();
	      	
	          StringBuffer message = new StringBuffer();
	
	            message.append(new StringBuffer(String.valueOf(ls_FileID)).append("\n").toString());
	            message.append(new StringBuffer(String.valueOf(ls_Body1)).append("\n").toString());
	            message.append(new StringBuffer(String.valueOf(ls_Body2)).append("\n").toString());
	            message.append(new StringBuffer(String.valueOf(ls_Body3)).append("\n").toString());
	            message.append(new StringBuffer(String.valueOf(ls_Body4)).append("\n\n").toString());
	            
	            message.append("This is an automatically generated email, please do not reply.");
	            message.append("\n\n");		
	
	          messageBodyPart.setText(message.toString());
	 
	          Multipart multipart = new MimeMultipart();
	          multipart.addBodyPart( messageBodyPart );
	
	          msg.setContent( multipart );
	          
	           Transport.send(msg);
	           // As with the script overload, "0" means sent and "1" any failure. Failures are
	           // printed, not thrown.
	           ls_SendMail_Result[0] = Integer.toString(0);
	           System.out.println("Sent message successfully....");
	           
	        }catch (MessagingException mex) {
	        	ls_SendMail_Result[0] = Integer.toString(1);
	            mex.printStackTrace();
	         }
	        catch (Exception ex) {
	        	ls_SendMail_Result[0] = Integer.toString(1);
	            ex.printStackTrace();
	         }
	        
	        // The subject is rebuilt here so that element 1 is filled even when sending failed.
	        ls_SendMail_Result[1] = new StringBuffer(String.valueOf(resolver.getProperty(new StringBuffer("SUBJ_").append(ls_Status).toString()))).append(ls_FileID).toString();
		}
		
		return ls_SendMail_Result;
	}

	public void logMessage(String ls_ErrType, String ls_ErrCd, String ls_Value, String ls_Value1, String ls_Value2, String ls_Ttl_Rec_Cnt, String ls_Ttl_Err_Cnt, String ls_ModuleID,
			String ls_FunctionID, String ls_FileID, String ls_FileName, String ls_UserName, String ls_APL_ID, String ls_LogFile, int li_LogFlag) {
		logMessage(ls_ErrType, ls_ErrCd, ls_Value, ls_Value1, ls_Value2, ls_Ttl_Rec_Cnt, ls_Ttl_Err_Cnt, ls_ModuleID, ls_FunctionID, ls_FileID, ls_FileName, ls_UserName, ls_APL_ID, ls_LogFile,
				li_LogFlag, null);
	}

	/**
	 * Fills the message template with three values and a blank fourth, and passes the same list to
	 * CSTD0050CommonLogger.
	 */
	public void logMessage(String ls_ErrType, String ls_ErrCd, String ls_Value, String ls_Value1, String ls_Value2, String ls_Ttl_Rec_Cnt, String ls_Ttl_Err_Cnt, String ls_ModuleID,
			String ls_FunctionID, String ls_FileID, String ls_FileName, String ls_UserName, String ls_APL_ID, String ls_LogFile, int li_LogFlag, String overrideMsgStatus) {
		ArrayList arList = new ArrayList();
		arList.add(ls_Value);
		arList.add(ls_Value1);
		arList.add(ls_Value2);
		arList.add("");
		String ls_Message = messageResolver.getMessage(ls_ErrCd, arList);
		// Flag 0 requests a TB_L_BATCH_LOGS row, which is skipped when the file ID is blank. The
		// array follows the insert's column order: "N" fills CATEGORY_CD, "1" fills STAGE, the
		// resolved text fills INFO_TXT, null fills RECORD_NO and "" fills STMT_NO.
		if (li_LogFlag == 0) {
			String ls_Param[] = { ls_ModuleID, ls_FunctionID, ls_FileID, ls_FileName, ls_UserName, "N", "1", ls_ErrType, ls_ErrCd, ls_Message, null, "", ls_Ttl_Rec_Cnt, ls_Ttl_Err_Cnt, ls_APL_ID };
			if (ls_FileID.trim().length() > 0) {
				dbLogger.logBatchMessage(ls_Param);
			}
		}
		String sMessageStatus = new String();
		// The status is S for MSTD7038BINF and E for the three MSTD7039B codes, otherwise P. A
		// non-null overrideMsgStatus replaces any of them.
		if (ls_ErrCd.trim().equals("MSTD7038BINF"))
			sMessageStatus = "S";
		else if (ls_ErrCd.trim().equals("MSTD7039BWRN") || ls_ErrCd.trim().equals("MSTD7039BERR") || ls_ErrCd.trim().equals("MSTD7039BINF"))
			sMessageStatus = "E";
		else
			sMessageStatus = "P";

		if (overrideMsgStatus != null)
			sMessageStatus = overrideMsgStatus;

		try {
			// Severity is 4 for type E, 3 for W and 2 for anything else. A failure in the common
			// logger is only logged, so the log4j echo below still runs.
			int nErrorType = 2;
			if (ls_ErrType.equals("E"))
				nErrorType = 4;
			else if (ls_ErrType.equals("W"))
				nErrorType = 3;
			CSTD0050CommonLogger.log(ls_APL_ID, ls_ModuleID, ls_FunctionID, ls_UserName, ls_ErrCd, sMessageStatus, arList, nErrorType, CSTD0067Constant.DEST_DB, getClass());
		} catch (Exception ae) {
			logger.error(new StringBuffer("Logger Exception : ").append(ae.getMessage()).toString());
		}
		if (ls_ErrType.equals("E"))
			logger.error(ls_Message);
		else if (ls_ErrType.equals("W"))
			logger.warn(ls_Message);
		else
			logger.info(ls_Message);
	}

}
