/*
 * A persisted career record holding a company name and a position, each mapped to a column of the
 * same name.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.android.db.DbDomain;

@Domain(name = "MoUserCareer")
public class MoUserCareer extends DbDomain<MoUserCareer> {
    private static final long serialVersionUID = 1L;

	@Column(name = "company")
	public String company; // 公司名称

	@Column(name = "position")
	public String position; // 职位
}
