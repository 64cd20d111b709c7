/*
 * Records one like by a user on an object identified by a type code and objectId, with the liking
 * user attachable as a MoUser object.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 用户点赞
 */
@Domain(name = "MoUserLike")
public class MoUserLike extends BaseDomain<MoUserLike> {
    private static final long serialVersionUID = 1L;

    @Column(name = "userId")
    public Long userId;

    @Column(name = "type")
    public Byte type; // 标识

    @Column(name = "objectId")
    public Long objectId; // 点赞的源信息

    @Column(name = "status")
    public Byte status; // 状态

    /**
     * A plain column here, unlike the persistent = false moUser on MoUserFavorite.
     */
    @Column(name = "moUser")
    public MoUser moUser;
}
