package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihquan.entity.MqUnitAccount;

/**
 * 提现相关
 */
public class MqAccountWithdrawService extends BaseService {
	/**
	 * 增加提现单（当前联合登录用户）
	 * 
	 * @param type
	 *            类型，参考常量{@link #TYPE_USER_WITHDRAW}、{@link #TYPE_UNIT_WITHDRAW}
	 * @param amount
	 *            提现金额
	 * @param bankType
	 *            银行类型，参考常量 {@link #BANK_TYPE_ALIPAY} <br>
	 *            {@link #BANK_TYPE_WECHAT}
	 * @param accountName
	 *            开户名
	 * @param accountNo
	 *            账号
	 * @param bankName
	 *            银行名称
	 * @param bankBranch
	 *            银行支行
	 * 
	 * @param qnServiceHandler
	 */
	public static void withdraw(Byte type, Double amount, Byte bankType, String accountName, String accountNo, String bankName, String bankBranch,
			final QnServiceHandler<MqUnitAccount> qnServiceHandler) {
		// amount is sent through Double.toString, so 100.5 goes as "100.5" and 100 goes as
		// "100.0".
		RequestParams params = new RequestParams();
		// type, amount and bankType are required, because toString on null throws before the
		// request goes out.
		params.put("type", type.toString());
		params.put("amount", amount.toString());
		params.put("bankType", bankType.toString());
		// accountName and accountNo are put even when null. Only bankName and bankBranch are
		// checked, and they are left out when null.
		params.put("accountName", accountName);
		params.put("accountNo", accountNo);
		if (null != bankName)
			params.put("bankName", bankName);
		if (null != bankBranch)
			params.put("bankBranch", bankBranch);
		getHttpClient().postJsonRequest(serviceUrl + "MQAW_WD", params, qnServiceHandler);
	}

	/**
	 * 用户提现
	 */
	public static final byte	TYPE_USER_WITHDRAW				= 1;

	/**
	 * 机构提现
	 */
	public static final byte	TYPE_UNIT_WITHDRAW				= 2;

	/**
	 * 创建中
	 */
	public static final byte	STATUS_CREATING					= 0;

	/**
	 * 待审核
	 */
	public static final byte	STATUS_WAITING_AUDIT			= 1;

	/**
	 * 已拒绝（审核不过）
	 */
	public static final byte	STATUS_AUDIT_FAILED				= 2;

	/**
	 * 已审核
	 */
	public static final byte	STATUS_AUDITED					= 3;

	/**
	 * 已处理
	 */
	public static final byte	STATUS_COMPLETED				= 5;

	/**
	 * 已校验
	 */
	public static final byte	STATUS_CHECKED					= 7;

	/**
	 * 支付宝支付
	 */
	public static final byte	BANK_TYPE_ALIPAY				= 1;

	/**
	 * 微信支付
	 */
	public static final byte	BANK_TYPE_WECHAT				= 2;

}
