/*
 * Holds a goods item sold by a unit, with prices, category, menu, rating sums, quantity and a
 * bit-field integer as columns. Attached unit, groupon, coupon type, clerk and status objects are
 * marked persistent = false. checkBinProperty reads single or combined flags out of bp.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.ihold.entity.MoStatus;

import java.util.List;

/**
 * 商品
 */
@Domain(name = "MqGoods")
public class MqGoods extends BaseDomain<MqGoods>{
	
	private static final long serialVersionUID = 1L;
	
	@Column(name = "name")
	public String name;
	
	@Column(name = "price")
	public Double price;
	
	@Column(name = "oriPrice")
	public Double oriPrice;
	
	@Column(name = "orderPrice")
	public Double orderPrice;
	
	@Column(name = "unitId")
	public Long unitId;
	
	@Column(name = "description")
	public String description;
	
	@Column(name = "status")
	public Byte status;
	
	@Column(name = "picInfo")
	public String picInfo;
	
	@Column(name = "categoryId")
	public Long categoryId;
	
	@Column(name = "type")
	public Byte type;
	
	@Column(name = "couponTypeStatus")
	public Byte couponTypeStatus;
	
	@Column(name = "homeItemId")
	public Long homeItemId;
	
	@Column(name = "tags")
	public String tags;

	@Column(name = "menuId")
	public Long menuId;
	
	/**
	 * Bit field read by checkBinProperty below.
	 */
	@Column(name = "bp")
	public Integer bp;
	
	@Column(name = "rank")
	public Integer rank;
	
	@Column(name = "rankSum")
	public Integer rankSum;
	
	@Column(name = "rankCount")
	public Integer rankCount;
	
	@Column(name = "qty")
	public Integer qty;
	
	/// non column
	/**
	 * 所属商户
	 */
	@Column(name = "mqUnit",persistent = false)
	public MqUnit mqUnit;
	
	/**
	 * 所属商户名称
	 */
	@Column(name = "unitName",persistent = false)
	public String unitName;
	
	/**
	 * 商品团购
	 */
	@Column(name = "mqGroupon",persistent = false)
	public MqGroupon mqGroupon;
	
	/**
	 * 商品动态属性
	 */
	@Column(name = "moStatusList",persistent = false)
	public List<MoStatus> moStatusList;
	
	/**
	 * 商品优惠券
	 */
	@Column(name = "mqCouponType",persistent = false)
	public MqCouponType mqCouponType;
	
	/**
	 * 商品服务
	 */
	@Column(name = "mqClerkList",persistent = false)
	public List<MqClerk> mqClerkList;
	
	/**
	 * 商品服务
	 */
	@Column(name = "mqClerk",persistent = false)
	public MqClerk mqClerk;
	
	@Column(name = "menuName",persistent = false)
	public String menuName;
	
	/**
	 * Starts as Boolean.FALSE rather than null, so unboxing it in a condition does not throw on a
	 * fresh instance; isEdit below does the same.
	 */
	@Column(name = "isSelected",persistent = false)
	public Boolean isSelected = false;
	
	@Column(name = "isEdit",persistent = false)
	public Boolean isEdit = false;
	
	/**
	 * Returns true only when every bit set in prop is also set in bp, and false when bp is null.
	 * For bp = 5 (binary 101): prop 4 gives 5 & 4 = 4, so true; prop 6 gives 5 & 6 = 4, not 6, so
	 * false. A prop of 0 yields true for any non-null bp.
	 */
	public boolean checkBinProperty(int prop) {
		if (this.bp == null)
			return false;
		else {
			return (this.bp & prop) == prop;
		}
	}
	
}
