/*
 * Pairs a display name with a phone number as a two-column domain record; the number is a String,
 * so leading zeros and symbols are kept as given.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 服务号码
 */
@Domain(name = "MoServiceNumber")
public class MoServiceNumber extends BaseDomain<MoServiceNumber> {

    private static final long serialVersionUID = 1L;

	@Column(name = "name")
	public String name;
	
	@Column(name = "phoneNumber")
	public String phoneNumber;
}
