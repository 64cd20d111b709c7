/*
 * Holds one rebate line of an order with a type, name and rebate amount.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 订单返利明细
 */
@Domain(name = "MqOrderRebate")
public class MqOrderRebate extends BaseDomain<MqOrderRebate>{
	
	private static final long serialVersionUID = 1L;
	
	@Column(name = "type")
	public Byte type;
	
	@Column(name = "name")
	public String name;
	
	@Column(name = "rebateAmount")
	public Double rebateAmount;
	
	/**
	 * Primitive boolean, so it defaults to false and can never be null, unlike the Boolean flags
	 * in other classes.
	 */
	@Column(name = "isSelected")
	public boolean isSelected;
}
