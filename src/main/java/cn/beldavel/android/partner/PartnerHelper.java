package cn.beldavel.android.partner;

import cn.beldavel.android.partner.impl.SinaWeiboRequest;
import cn.beldavel.android.partner.impl.TencentWeiboRequest;

/**
 * 合作方接入工具
 */
public class PartnerHelper {

	/**
	 * @param partnerCode 合作方代码，见 PartnerService.getPartnerCodeBySiteId
	 * @return 该合作方的微博接入：新浪微博("sina_weibo")、腾讯微博("tencent_weibo")，其它返回 null
	 */
	public static PartnerWeiboRequest getPartnerWeiboRequest(String partnerCode) {
		if ("sina_weibo".equals(partnerCode)) {
			return new SinaWeiboRequest();
		}
		if ("tencent_weibo".equals(partnerCode)) {
			return new TencentWeiboRequest();
		}
		return null;
	}
}
