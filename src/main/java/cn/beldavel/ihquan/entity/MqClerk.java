/*
 * Data record of a clerk within a unit: user and unit ids, level, rank and rating totals, profile
 * text, activity counters and creation time, plus lists of albums, photos, statuses and goods. It
 * extends DbDomain, while every other record here extends BaseDomain.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.android.db.DbDomain;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.entity.MoUser;

import java.util.Date;
import java.util.List;

@Domain(name = "MqClerk")
public class MqClerk extends DbDomain<MqClerk> {
	private static final long serialVersionUID = 1L;
	@Column(name = "userId")
	public Long userId;
	@Column(name = "name")
	public String name;
	@Column(name = "unitId")
	public Long unitId;
	@Column(name = "level")
	public Byte level;
	@Column(name = "rank")
	public Integer rank;
	@Column(name = "initalPass")
	public String initalPass;
	@Column(name = "intro")
	public String intro;
	@Column(name = "position")
	public String position;
	@Column(name = "department")
	public String department;
	@Column(name = "glamour")
	public Integer glamour;
	/**
	 * rankSum and rankCount are kept as separate totals; no average is computed in this class.
	 */
	@Column(name = "rankSum")
	public Integer rankSum;
	@Column(name = "rankCount")
	public Integer rankCount;
	@Column(name = "toutAmount")
	public Integer toutAmount;
	@Column(name = "callAll")
	public Integer callAll;
	@Column(name = "clientCount")
	public Integer clientCount;
	@Column(name = "chatAll")
	public Integer chatAll;
	@Column(name = "createTime")
	public Date createTime;
	@Column(name = "status")
	public Byte status;
	/**
	 * The four lists and moUser carry persistent = false, while mqUnit at the end does not.
	 */
	@Column(name = "mqAlbumList", persistent = false)
	public List<MqAlbum> mqAlbumList;
	@Column(name = "mqPhotoList", persistent = false)
	public List<MqPhoto> mqPhotoList;
	@Column(name = "moStatusList", persistent = false)
	public List<MoStatus> moStatusList;
	@Column(name = "mqGoodsList", persistent = false)
	public List<MqGoods> mqGoodsList;
	@Column(name = "unitName")
	public String unitName;
	@Column(name = "unitNameAbbr")
	public String unitNameAbbr;
	@Column(name = "moUser", persistent = false)
	public MoUser moUser;
	@Column(name = "mqUnit")
	public MqUnit mqUnit;

	public Boolean isSelected = false;
}
