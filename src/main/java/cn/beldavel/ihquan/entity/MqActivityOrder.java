/*
 * Data record tying a user and an order to an activity, with a status byte and separate notes from
 * the unit and from the user.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

@Domain(name = "MqActivityOrder")
public class MqActivityOrder extends BaseDomain<MqActivityOrder> {

	private static final long serialVersionUID = 1L;
	@Column(name = "userId")
	public Long userId;
	@Column(name = "activityId")
	public Long activityId;
	@Column(name = "orderId")
	public Long orderId;
	@Column(name = "status")
	public Byte status;
	@Column(name = "unitNote")
	public String unitNote;
	@Column(name = "userNote")
	public String userNote;
	/**
	 * The full activity, marked persistent = false beside the activityId column.
	 */
	@Column(name = "mqActivity", persistent = false)
	public MqActivity mqActivity;
}
