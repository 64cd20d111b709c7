/*
 * Describes one user event with its time, related object and users, weather and temperature data
 * and the attached likes and comments. Related users appear twice: as relateUserIds, a single
 * String, and as relateUsers, a list of MoUser objects, and neither is declared persistent =
 * false.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

import java.util.Date;
import java.util.List;

/**
 * 用户事件
 */
@Domain(name = "MoUserEvent")
public class MoUserEvent extends BaseDomain<MoUserEvent> {

    private static final long serialVersionUID = 1L;

    @Column(name = "userId")
    public Long userId;

    @Column(name = "type")
    public Byte type; // 事件类型

    @Column(name = "eventTime")
    public Date eventTime; //事件发生时间

    @Column(name = "eventSign")
    public String eventSign;

    @Column(name = "relateObjectId")
    public Long relateObjectId; // 关联信息Id

    @Column(name = "relateInfo")
    public String relateInfo; // 关联信息:详情

    @Column(name = "relateUserIds")
    public String relateUserIds; // 关联用户Id
    
    /**
     * This class does not derive the list from relateUserIds; keeping the two consistent is up to
     * the code that fills them.
     */
    @Column(name = "relateUsers")
    public List<MoUser> relateUsers; // 关联用户

    @Column(name = "temp")
    public Integer temp; // 气温

    @Column(name = "stack")
    public Integer stack; // 堆积

    @Column(name = "moUser")
    public MoUser moUser;

    @Column(name = "userLikeList")
    public List<MoUserLike> userLikeList;

    @Column(name = "commentList")
    public List<MoComment> commentList;

    @Column(name = "weather")
    public String weather; // 气候


}
