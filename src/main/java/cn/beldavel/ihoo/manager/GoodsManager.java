/*
 * Routes goods and order properties to callback interfaces supplied by the caller, so a screen can
 * set itself up for each kind of goods. initGoods runs the type step, then the rebate step, then
 * the property-flag step, and runs each step only when its interface is given.
 */
package cn.beldavel.ihoo.manager;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihquan.entity.MqActivity;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.entity.MqOrder;
import cn.beldavel.ihquan.service.MqActivityService;

public class GoodsManager {
	/**
	 * Any interface may be null to skip its step; the rebate step also needs a non-null order, and
	 * mqGoods must be non-null whenever the property-flag interface is given.
	 */
	public static void initGoods(MqGoods mqGoods,MqOrder mqOrder,GoodsTypeInterface goodsTypeInterface,GoodsBpTypeInterface goodsBpTypeInterface,GoodsRebateTypeInterface goodsRebateTypeInterface){
		if(goodsTypeInterface!=null){
			initGoodsType(mqGoods, goodsTypeInterface);
		}
		if(goodsRebateTypeInterface!=null&&mqOrder!=null){
			initGoodsActivityRebateType(mqOrder,goodsRebateTypeInterface);
		}
		if(goodsBpTypeInterface!=null){
			initGoodsBp(mqGoods, goodsBpTypeInterface);
		}
	}
	public static void initGoodsType(MqGoods mqGoods,GoodsTypeInterface goodsTypeInterface){
	}
	public static void initGoodsActivityRebateType(MqOrder mqOrder,GoodsRebateTypeInterface goodsRebateTypeInterface){
		// Returns without a callback when the order has no activity order.
		if(mqOrder.mqActivityOrder==null||goodsRebateTypeInterface==null){
			return;
		}
		MqActivity mqActivity=mqOrder.mqActivityOrder.mqActivity;
		if(mqActivity==null){
			return;
		}
		// Only the two rebate types defined in MqActivityService lead to a callback.
		if(mqActivity.rebateType.equals(MqActivityService.REBATE_TYPE_DISCOUNT)){
			goodsRebateTypeInterface.initTypeDiscount();
		}else if(mqActivity.rebateType.equals(MqActivityService.REBATE_TYPE_RETURN)){
			goodsRebateTypeInterface.initTypeReturn();
		}else {
			// Any other rebate type fires no callback; the user only sees a toast asking them to
			// update the app.
			ViewUtils.showToast("当前版本无法处理该商品的订单，请升级到最新版本后重试。");
		}
	}
	/**
	 * Each of the six flag values is checked on its own, so one goods item can fire several
	 * callbacks, always in the order listed here.
	 */
	public static void initGoodsBp(MqGoods mqGoods,GoodsBpTypeInterface goodsBpTypeInterface){
		if(mqGoods.checkBinProperty(1)){
			goodsBpTypeInterface.initTypeCash();
		}
		if(mqGoods.checkBinProperty(2)){
			goodsBpTypeInterface.initTypePaymentPayTForm();
		}
		if(mqGoods.checkBinProperty(4)){
			goodsBpTypeInterface.initTypeNeedSelectClerk();
		}
		if(mqGoods.checkBinProperty(8)){
			goodsBpTypeInterface.initTypeNeedBookTime();
		}
		
		if(mqGoods.checkBinProperty(16)){
			goodsBpTypeInterface.initTypeAutoDeliver();
		}
		if(mqGoods.checkBinProperty(32)){
			goodsBpTypeInterface.initTypeCanSelectToHome();
		}
	}
	public interface GoodsTypeInterface{
		public void initTypeToShop();
		public void initTypeToHome();
		public void initTypeExpress();
		public void initTypeToVirtual();
	}
	public interface GoodsBpTypeInterface{
		public void initTypeCash();
		public void initTypePaymentPayTForm();
		public void initTypeNeedSelectClerk();
		public void initTypeNeedBookTime();
		public void initTypeAutoDeliver();
		public void initTypeCanSelectToHome();
	}
	public interface GoodsRebateTypeInterface{
		public void initTypeDiscount();
		public void initTypeReturn();
	}
}
