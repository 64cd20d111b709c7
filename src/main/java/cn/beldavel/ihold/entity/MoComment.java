/*
 * A comment on a status post. It holds the author, an optional reply target given both as ids and
 * as a nested MoComment, an order number, text, picture info, location data and the creation time.
 * Expanded moUser and moStatus objects sit beside statusId and userId.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

import java.util.Date;

/**
 * 评论实体
 *
 */
@Domain(name = "MoComment")
public class MoComment extends BaseDomain<MoComment> {
    private static final long serialVersionUID = 1L;

    /**
     * 状态0：正常,-1:删除
     */
    @Column(name = "status")
    public Byte status;

    //发表评论的用户
    @Column(name = "userId")
    public Long userId;

    //被回复的评论
    @Column(name = "replyCommentId")
    public Long replyCommentId;

    //被回复的用户
    @Column(name = "replyUserId")
    public Long replyUserId;

    @Column(name = "statusId")
    public Long statusId;

    //MoStatus用户id
    @Column(name = "statusUserId")
    public Long statusUserId;

    @Column(name = "sn")
    public Integer sn;//顺序号

    @Column(name = "text")
    public String text;//文本内容

    @Column(name = "picInfo")
    public String picInfo;//图片信息

    /**
     * 地理位置信息
     */
    @Column(name = "location")//地理位置信息[0-100]
    public String location;

    @Column(name = "distance")//距离[0-100]
    public Double distance;

    @Column(name = "accuracy")//精度
    public Double accuracy;

    /**
     * lat and lon are boxed Doubles, so a comment without a position holds null in each rather
     * than a numeric placeholder.
     */
    @Column(name = "lat")//纬度[0-100]
    public Double lat;

    @Column(name = "lon")//经度[0-100]
    public Double lon;

    /**
     * 时间
     */
    @Column(name = "createTime")//创建时间[0-100]
    public Date createTime;

    @Column(name = "moUser")
    public MoUser moUser;

    /**
     * replyComment holds another MoComment, so replies nest through this field into a chain;
     * replyCommentId carries the same link as an id.
     */
    @Column(name = "replyComment")
    public MoComment replyComment;

    @Column(name = "moStatus")
    public MoStatus moStatus;

}
