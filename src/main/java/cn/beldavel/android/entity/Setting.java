/*
 * Stores one application setting as a code and value string pair with its modification time, and
 * exposes three mutable static key strings that any code can read or replace.
 */
package cn.beldavel.android.entity;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.android.db.DbDomain;

import java.util.Date;

@Domain(name="Setting")
public class Setting  extends DbDomain<Setting>{

	private static final long serialVersionUID = 1L;
	public static String WX_SECRET_KEY = "YOUR_WX_APP_ID";
	public static String COMMUNICATION_KEY = "YOUR_COMMUNICATION_KEY";
	public static String LOCAL_KEY = "YOUR_LOCAL_KEY";
	
	@Column(name="code")
	public String code;
	
	@Column(name="value")
	public String value;

	@Column(name="modifyTime")
	public Date modifyTime;
	
}
