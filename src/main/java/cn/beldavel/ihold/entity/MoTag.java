/*
 * Stores a tag with its name, intro and Integer usage and friend counters, extending BaseDomain.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 标签
 */
@Domain(name = "MoTag")
public class MoTag extends BaseDomain<MoTag> {
    private static final long serialVersionUID = 1L;

	@Column(name = "name")
	public String name;
	
	@Column(name = "intro")
	public String intro;
	
	@Column(name = "useCount")
	public Integer useCount;
	
	@Column(name = "friendCount")
	public Integer friendCount;

	public Boolean isSelected = false;
}
