/*
 * Holds one introduction directory of a unit with only a name, the owning unit id and a status
 * byte; MqIntroContent rows refer to it through introItemId.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 介绍目录
 */
@Domain(name = "MqIntroItem")
public class MqIntroItem extends BaseDomain<MqIntroItem>{
	
	private static final long serialVersionUID = 1L;
	
	@Column(name = "name")
	public String name;
	
	@Column(name = "unitId")
	public Long unitId;
	
	@Column(name = "status")
	public Byte status;
	
}
