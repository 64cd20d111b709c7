package cn.beldavel.android.phone;

/**
 * 手机通讯录联系人（一行电话记录）
 */
public class QnContact {
	/**
	 * ContactsContract 中的联系人ID
	 */
	public String contactId;
	/**
	 * 显示名
	 */
	public String name;
	public String phoneNumber;
	/**
	 * 在选择列表中是否被选中
	 */
	public boolean isSelected;
}
