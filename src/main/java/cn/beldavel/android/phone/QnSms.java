/*
 * Holds one SMS message as public fields (ids, number, body, date, integer type, contact name and
 * photo) plus an unread count and unread list; resendSMS treats type 5 as a failed send.
 */
package cn.beldavel.android.phone;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class QnSms implements Serializable {
	private static final long serialVersionUID = 1L;
	public String	smsId;
    public String	smsThreadId;
    public String	smsProtocol;
    public String	smsRead;
    public String	smsStatus;
    public String	smsServiceCenter;
	public String	phoneNumber;
	public String	smsBody;
	public Date		date;
	public int		smsType;
	public String	person;
	public String	personName;
	public Bitmap	photo;
	public String	recipientIds;
	/* total unRead sms */
	public String	missedSmsCount;
	/* unRead smss */
	public List<QnSms>	unReadSmsList;
}
