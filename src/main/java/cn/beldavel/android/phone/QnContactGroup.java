package cn.beldavel.android.phone;

/**
 * 手机通讯录联系人组
 */
public class QnContactGroup {
	/**
	 * Groups._ID
	 */
	public String groupId;
	/**
	 * Groups.TITLE
	 */
	public String groupTitle;
	/**
	 * 组内联系人ID
	 */
	public String contactIds;
	/**
	 * 组内联系人数
	 */
	public int count;
}
