package th.co.melneren.standard.util;

import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * The Class CSTD0070MailUtil
 */
public class CSTD0070MailUtil {
    
    private static final String PROTOCOL = "smtp";
    
    /**
     * Send email
     * 
     * @param smtpHost to set SMTP host address
     * @param mailFrom to set from address
     * @param mailTo to set to address separated by comma for multiple address
     * @param mailCC to set cc address separated by comma for multiple address
     * @param mailBCC to set bcc address separated by comma for multiple address
     * @param mailSubject to set subject
     * @param mailBody to set mail body
     * 
     * @throws SendFailedException if fails to send an email
     * @throws MessagingException if the message cannot be built or sent
     * @throws Exception 
     */
    public static void sendMail(String smtpHost
    		                  , String mailFrom
                             , String mailTo
                             , String mailCC
                             , String mailBCC
                             , String mailSubject
                             , String mailBody) throws Exception {
    	
    	// A copy over the system properties, so that this call's host stays this call's
    	Properties props = new Properties(System.getProperties());

    	props.put("mail.transport.protocol", PROTOCOL);
    	props.put("mail.smtp.host", smtpHost);

    	// Session initialization
        Session session = Session.getInstance(props, null);
        
        try{
            MimeMessage msg = new MimeMessage(session);
            msg.setHeader("Content-Type", "text/html; charset=utf-8");
            
            // Add the From address to the message header
            msg.setFrom(new InternetAddress(mailFrom));
            
            // If there is a To address, set the recipient
            if (mailTo != null && !mailTo.equalsIgnoreCase("")) {
                InternetAddress[] toAddress = InternetAddress.parse(mailTo);
                msg.setRecipients(Message.RecipientType.TO, toAddress);
            }
            
            // If there is a CC address, set the recipient
            if (mailCC != null && !mailCC.equalsIgnoreCase("")) {
                InternetAddress[] ccAddress = InternetAddress.parse(mailCC);
                msg.setRecipients(Message.RecipientType.CC, ccAddress);
            }
            
            // If there is a Bcc address, set the recipient
            if (mailBCC != null && !mailBCC.equalsIgnoreCase("")) {
                InternetAddress[] bccAddress = InternetAddress.parse(mailBCC);
                msg.setRecipients(Message.RecipientType.BCC, bccAddress);
            }
            
            // Set the subject
            msg.setSubject(mailSubject);
            
            BodyPart messageBodyPart = new MimeBodyPart();
            // Set the content body
            messageBodyPart.setText(mailBody);
            
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);

            msg.setContent(multipart);
            Transport.send(msg);
            
        } catch (SendFailedException sfe){
            sfe.printStackTrace();
            throw sfe;
        } catch (MessagingException mex){
        	mex.printStackTrace();
            throw mex;
        } catch (Exception ex){
        	ex.printStackTrace();
        	throw ex;
        }
    }
    
    /**
     * Send e-mail with parameter string replacement
     * 
     * @param smtpHost to set SMTP host
     * @param mailFrom to set from address
     * @param mailTo to set to address separated by comma for multiple address
     * @param mailCC to set cc address separated by comma for multiple address
     * @param mailBCC to set bcc address separated by comma for multiple address
     * @param mailSubject to set subject
     * @param mailBody to set mail body
     * @param mailSubjectArgs arguments replacing the placeholders in the subject
     * @param mailBodyArgs arguments replacing the placeholders in the body
     * 
     * @throws MessagingException if the message cannot be built or sent
     * @throws Exception 
     */
    public static void sendMail(String smtpHost
                               , String mailFrom
                               , String mailTo
                               , String mailCC
                               , String mailBCC
                               , String mailSubject
                               , String mailBody
                               , String[] mailSubjectArgs
                               , String[] mailBodyArgs) throws Exception {
    	   	
    	// Create email subject
    	String mailSubjectWithArgs = null;
    	if (mailSubjectArgs != null) {
    		mailSubjectWithArgs = getMessage(mailSubject, mailSubjectArgs);
    	} else {
    		mailSubjectWithArgs = mailSubject;
    	}
    	    	
    	// Create email message
    	String mailBodyWithArgs = null;    	    	    	
    	if (mailBodyArgs != null)
    	{
    		mailBodyWithArgs = getMessage(mailBody, mailBodyArgs);    		    		    		
    	} else {
    		mailBodyWithArgs = mailBody;
    	}
    	
		sendMail(smtpHost, mailFrom, mailTo, mailCC, mailBCC, mailSubjectWithArgs, mailBodyWithArgs);
    }
    	    
    /**
     * Gets the message.
     * 
     * @param message the message
     * @param arrMsgArgs the arr msg args
     * 
     * @return the message
     */
    public static String getMessage(String message, String[] arrMsgArgs) {
    	// {n} takes the n-th argument, wherever it stands in the message.
    	String messagePart = message;
    	for (int i = 0; i < arrMsgArgs.length; i++) {
    		messagePart = messagePart.replace("{" + i + "}", String.valueOf(arrMsgArgs[i]));
    	}
        return messagePart;
    }
}
