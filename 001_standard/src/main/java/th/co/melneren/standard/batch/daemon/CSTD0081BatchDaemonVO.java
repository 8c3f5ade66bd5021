/*
 * Holds one set of mail settings as eight private fields, each with a plain getter and setter.
 * Nothing is checked, trimmed or converted, so a getter returns exactly what its setter was given.
 */
package th.co.melneren.standard.batch.daemon;

/**
 * The mail settings of one TB_M_SYSTEM sub-category of the batch framework (CATEGORY 'BFW'):
 * sender, recipients, subject, body and the monitoring intervals in minutes.
 */
public class CSTD0081BatchDaemonVO {
	private String mailFrom;
	/**
	 * The recipient fields keep the text as given; this class does no splitting or checking of
	 * addresses.
	 */
	private String mailTO;
	private String mailCC;
	private String mailBCC;
	private String mailSubject;
	private String mailBody;
	/**
	 * Until their setters are called, the two intervals read as 0 and every string as null.
	 */
	private int interval;
	private int resendInterval;

	public String getMailFrom() {
		return mailFrom;
	}

	public void setMailFrom(String mailFrom) {
		this.mailFrom = mailFrom;
	}

	public String getMailTO() {
		return mailTO;
	}

	public void setMailTO(String mailTO) {
		this.mailTO = mailTO;
	}

	public String getMailCC() {
		return mailCC;
	}

	public void setMailCC(String mailCC) {
		this.mailCC = mailCC;
	}

	public String getMailBCC() {
		return mailBCC;
	}

	public void setMailBCC(String mailBCC) {
		this.mailBCC = mailBCC;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	public String getMailBody() {
		return mailBody;
	}

	public void setMailBody(String mailBody) {
		this.mailBody = mailBody;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getResendInterval() {
		return resendInterval;
	}

	public void setResendInterval(int resendInterval) {
		this.resendInterval = resendInterval;
	}
}
