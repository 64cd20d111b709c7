/*
 * Data record of one contact entry for a unit: status and type bytes, a name, its content text and
 * a contact count.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

@Domain(name = "MqContactInfo")
public class MqContactInfo extends BaseDomain<MqContactInfo> {

	private static final long serialVersionUID = 1L;
	@Column(name = "unitId")
	public Long unitId;
	@Column(name = "status")
	public Byte status;
	@Column(name = "type")
	public Byte type;
	@Column(name = "name")
	public String name;
	@Column(name = "content")
	public String content;
	@Column(name = "contactCount")
	public Integer contactCount;
}
