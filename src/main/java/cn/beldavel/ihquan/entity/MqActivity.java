/*
 * Data record of an activity: type, status and rebate codes, a limit amount, text fields, a goods
 * id, picture info and running counters, with the creating user nested as a MoUser.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.ihold.entity.MoUser;

@Domain(name = "MqActivity")
public class MqActivity extends BaseDomain<MqActivity> {

	private static final long serialVersionUID = 1L;
	@Column(name = "type")
	public Byte type;
	@Column(name = "unitId")
	public Long unitId;
	@Column(name = "limitAmount")
	public Integer limitAmount;
	@Column(name = "rebateType")
	public Byte rebateType;
	@Column(name = "rebateAmount")
	public Double rebateAmount;
	@Column(name = "status")
	public Byte status;
	@Column(name = "title")
	public String title;
	@Column(name = "intro")
	public String intro;
	@Column(name = "content")
	public String content;
	@Column(name = "address")
	public String address;
	@Column(name = "activityTimeDescription")
	public String activityTimeDescription;
	@Column(name = "goodsId")
	public Long goodsId;
	@Column(name = "picInfo")
	public String picInfo;
	/**
	 * The counters are boxed Integers, so a record built without them holds null rather than 0.
	 */
	@Column(name = "commentCount")
	public Integer commentCount;
	@Column(name = "applyCount")
	public Integer applyCount;
	@Column(name = "joinCount")
	public Integer joinCount;
	@Column(name = "shareCount")
	public Integer shareCount;
	@Column(name = "likeCount")
	public Integer likeCount;
	@Column(name = "viewAll")
	public Integer viewAll;
	/**
	 * Unlike the nested objects in MqActivityComment and MqActivityOrder, this column carries no
	 * persistent = false.
	 */
	@Column(name = "moUser")
	public MoUser moUser;
}
