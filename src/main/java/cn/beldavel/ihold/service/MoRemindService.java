package cn.beldavel.ihold.service;

import cn.beldavel.android.service.BaseService;

/**
 * 提醒服务
 */
public class MoRemindService extends BaseService {

	/**
	 * 提醒类型及其 MoRemind.type 编码
	 */
	public enum Remind {
		CHAT((byte) 6), // 私信
		USER_NOTICE((byte) 16), // 用户通知
		UNIT_NOTICE((byte) 17), // 店铺通知
		CLIENT((byte) 31), // 客户
		MAIN_UNIT((byte) 32), // 主店
		UNIT_CLIENT((byte) 34), // 店铺客户
		UNIT_MEMBER((byte) 35), // 店铺会员
		NEW_ORDER((byte) 61), // 新订单
		USER_ORDER_DELIVERED((byte) 62), // 用户订单已发货
		UNIT_ORDER_DELIVERED((byte) 63), // 店铺订单已发货
		UNIT_ORDER_CONFIRMED_EXPRESS((byte) 64), // 店铺订单已确认快递
		UNIT_GROUPON_IN_PROGRESS((byte) 70), // 团购进行中
		UNIT_GAME_ORDER_DELIVERED((byte) 71); // 店铺游戏订单已发货

		private final Byte type;

		private Remind(byte type) {
			this.type = type;
		}

		public Byte getType() {
			return type;
		}
	}
}
