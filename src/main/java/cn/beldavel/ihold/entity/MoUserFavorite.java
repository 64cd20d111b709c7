/*
 * Records that a user favorited an object identified by a type code and objectId, with room for
 * the resolved target object. Each of mqUnit, moUser, mqForum, mqTopic and moStatus is declared
 * persistent = false, so the plain columns are the user id, type, object id and status.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.ihquan.entity.MqForum;
import cn.beldavel.ihquan.entity.MqTopic;
import cn.beldavel.ihquan.entity.MqUnit;

/**
 * 用户收藏夹
 */
@Domain(name = "MoUserFavorite")
public class MoUserFavorite extends BaseDomain<MoUserFavorite> {
    private static final long serialVersionUID = 1L;

    @Column(name = "userId")
    public Long userId;

    @Column(name = "type")
    public Byte type; // 收藏对象类型

    @Column(name = "objectId")
    public Long objectId; // 收藏对象编号Id

    @Column(name = "status")
    public Byte status; // 收藏状态标识

    @Column(name = "mqUnit", persistent = false)
    public MqUnit mqUnit;

    @Column(name = "moUser", persistent = false)
    public MoUser moUser;

    @Column(name = "mqForum", persistent = false)
    public MqForum mqForum;
    @Column(name = "mqTopic", persistent = false)
    public MqTopic mqTopic;

    @Column(name = "moStatus", persistent = false)
    public MoStatus moStatus;
}
