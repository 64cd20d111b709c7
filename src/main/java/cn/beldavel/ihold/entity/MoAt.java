/*
 * An @-mention record linking the mentioned userId, the mentioning atUserId, and the status post
 * or comment where it occurred. moUser and moStatus carry expanded objects next to those ids, and
 * status marks whether the mention is resolved.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * @用户实体
 */
@Domain(name = "MoAt")
public class MoAt extends BaseDomain<MoAt> {
    private static final long serialVersionUID = 1L;

    /**
     * 状态0：未解决,1:已解决
     */
    @Column(name = "status")
    public Byte status;

    /**
     * 用户id
     */
    @Column(name = "userId")
    public Long userId;

    /**
     * statusId and commentId identify the post or comment that holds the mention.
     */
    @Column(name = "statusId")
    public Long statusId;

    @Column(name = "commentId")
    public Long commentId;

    /**
     * 触发的@
     *
     * @创建者的id
     */
    @Column(name = "atUserId")
    public Long atUserId;

    @Column(name = "moUser")
    public MoUser moUser;//用户

    @Column(name = "moStatus")
    public MoStatus moStatus;//朋友圈动作实体

    @Column(name = "type")
    public Byte type;
}
