package cn.beldavel.android.partner.domain;

/**
 * 调用合作方接口时的授权参数
 */
public class PartnerParam {

	private String token;
	private String tokenSecret;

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
}
