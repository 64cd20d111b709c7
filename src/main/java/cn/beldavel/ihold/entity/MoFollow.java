package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

@Domain(name = "MoFollow")
public class MoFollow extends BaseDomain<MoFollow> {
    private static final long serialVersionUID = 1L;

    /**
     * 1:BELDAVEL
     * 99:同步试跑<br>
     * 101:Mobile关注Email
     * 102:Mobile关注Mobile
     * 201:微博关注微博
     * 202:微信关注微信<br>
     */
    @Column(name = "type")//关注类型
    public Byte type;

    /**
     * 状态
     * 0:初始
     * 1:正常
     * -1:错误
     * -99:删除
     */
    @Column(name = "status")
    public Byte status;

    /**
     * 用户id
     */
    @Column(name = "userId")//用户
    public Long userId;

    /**
     * 被关注的用户
     */
    @Column(name = "followUserId")//关注用户
    public Long followUserId;

    /**
     * 好友
     * 0:非好友
     * 1：好友
     * 2：差评关注，
     */
    @Column(name = "friend")//好友关系
    public Byte friend;

    /**
     * type, status and friend codes are listed above. Status -99 means deleted, as in MoChat and
     * MoMessage.
     */
    @Column(name = "groupId")
    public Long groupId;

    @Column(name = "tags")
    public String tags;

    @Column(name = "note")
    public String note;
}
