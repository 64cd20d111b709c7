/*
 * Binds a user to an account on an external site, keeping the site's user id, a token, token
 * secret and token expiry, a password, and default and removed flags; MoUser holds a list of these
 * in moUserPassportList.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.android.db.DbDomain;

import java.util.Date;

/**
 * 社区注册
 */
@Domain(name = "MoUserPassport")
public class MoUserPassport extends DbDomain<MoUserPassport> {
    private static final long serialVersionUID = 1L;

	@Column(name = "userId")
	public Long userId;

	@Column(name = "userName")
	public String userName;

	@Column(name = "siteId")
	public Long siteId;

	@Column(name = "siteUserId")
	public String siteUserId;

	@Column(name = "token")
	public String token;

	@Column(name = "tokenSecret")
	public String tokenSecret;

	@Column(name = "tokenExpires")
	public Date tokenExpires;

	@Column(name = "password")
	public String password;

	/**
	 * Boxed Boolean, so null is possible besides true and false; test with Boolean.TRUE.equals
	 * when a missing flag should count as false.
	 */
	@Column(name = "isDefault")
	public Boolean isDefault;

	@Column(name = "isRemoved")
	public Boolean isRemoved;
}
