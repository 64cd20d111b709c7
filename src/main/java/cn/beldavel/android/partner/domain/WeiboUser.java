package cn.beldavel.android.partner.domain;

/**
 * 授权的合作方用户（令牌及令牌密钥见 PartnerParam；OAuth2 中令牌密钥为 refresh_token，可能为 null）
 */
public class WeiboUser extends PartnerParam {

	private String userId; // 合作方的用户编号
	private Long expiresTime; // 令牌过期时刻（毫秒），未知时为 null

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(Long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
