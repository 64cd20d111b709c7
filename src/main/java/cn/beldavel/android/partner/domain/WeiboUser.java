package cn.beldavel.android.partner.domain;

/**
 * 授权的合作方用户
 */
public class WeiboUser {

	private String userId; // 合作方的用户编号
	private String token; // 访问令牌
	private String tokenSecret; // 令牌密钥（OAuth2 中为 refresh_token，可能为 null）
	private Long expiresTime; // 令牌过期时刻（毫秒），未知时为 null

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	public Long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(Long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
