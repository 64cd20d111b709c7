/*
 * Describes a resource shared by a user, mixing stored columns with fields whose @Column is
 * declared persistent = false, such as the two default category ids, the selection and group flags
 * and the local file and thumbnail paths.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 分享的资源（内部）
 */
@Domain(name = "MoShareResource")
public class MoShareResource extends BaseDomain<MoShareResource> {
    private static final long serialVersionUID = 1L;

	@Column(name = "userId")
	public Long userId;

    @Column(name = "name")
    public String name;
    
	@Column(name = "type")
	public Byte type; // 类型
	
	@Column(name = "picUrl")
	public String picUrl; // 图片URL
	
	@Column(name = "defaultCategoryId1", persistent = false)
	public Long defaultCategoryId1;
	@Column(name = "defaultCategoryId2", persistent = false)
	public Long defaultCategoryId2;
	
	@Column(name = "status")
	public Byte status;
	
	/**
	 * Initialized to false so a newly built instance reads as unselected instead of null;
	 * groupFlag starts the same way.
	 */
	@Column(name = "isSelected", persistent = false)
	public Boolean isSelected = false;
	
	@Column(name = "groupId")
	public Long groupId;
	@Column(name = "groupFlag", persistent = false)
	public Boolean groupFlag = false;
	
	@Column(name = "likeCount")
	public Integer likeCount;
	
	@Column(name = "opposeCount")
	public Integer opposeCount;
	
	
	@Column(name = "filePath", persistent = false)
	public String filePath;
	
	@Column(name = "fileThumbnailPath", persistent = false)
	public String fileThumbnailPath;
}
