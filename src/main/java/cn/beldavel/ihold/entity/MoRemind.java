/*
 * Holds one reminder for a user as a flat record of public fields, each bound to a column name
 * through @Column and typed to its domain base class through the self-referencing generic
 * parameter.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 用户提醒
 */
@Domain(name = "MoRemind")
public class MoRemind extends BaseDomain<MoRemind> {
    private static final long serialVersionUID = 1L;
	@Column(name = "userId")
	public Long userId;
	@Column(name = "type")
	public Byte type; // [1-好友请求,2-货币交易,3-系统通知,4-新注册成员,5-新版本通知]

	@Column(name = "remindedTargetId")
	public Long remindedTargetId; // 留言提醒数Id
	@Column(name = "remindedAmount")
	public Integer remindedAmount; // 提醒数


	@Column(name = "relateUserId")
	public Long relateUserId; // 关联用户Id

	@Column(name = "relateName")
	public String relateName; // 关联名称
	
	/**
	 * Kept beside remindedTargetId and remindedAmount so one record carries both the values from
	 * before the count changed and the current ones.
	 */
	@Column(name = "lastTargetId")
	public Long lastTargetId; // 数量变化前Id
	@Column(name = "lastAmount")
	public Integer lastAmount; // 数量变化前的提醒数

	@Column(name = "extendInfo")
	public String extendInfo; // 扩展信息(json)
	
	@Column(name = "relateFlag")
	public Byte relateFlag; // 关联标识,如:消息Id
	@Column(name = "relateObjectId")
	public Long relateObjectId; // 关联信息Id
	@Column(name = "relateInfo")
	public String relateInfo; // 关联信息
	
	@Column(name = "opened")
	public Byte opened; // 0-未打开,1-对话框中打开 ,2-主界面中打开
}
