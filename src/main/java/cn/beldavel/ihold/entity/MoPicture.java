/*
 * A picture attached to a status post. It holds the owner, the post id, the image address, like
 * and oppose counts, the current user's own vote in likeStatus using the listed codes, the
 * expanded owner object and the creation time.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

import java.util.Date;

/**
 * 图片实体
 *
 */
@Domain(name = "MoPicture")
public class MoPicture extends BaseDomain<MoPicture> {
    private static final long serialVersionUID = 1L;

    /**
     * 用户id
     */
    @Column(name = "userId")
    public Long userId;

    /**
     * 朋友动作id
     */
    @Column(name = "statusId")
    public Long statusId;

    /**
     * 图像地址
     */
    @Column(name = "picUrl")
    public String picUrl;

    /**
     * 点赞人数
     */
    @Column(name = "likeCount")
    public Integer likeCount;

    /**
     * 反对人数
     */
    @Column(name = "opposeCount")
    public Integer opposeCount;

    /**
     * 自己是否点赞
     * <p/>
     * 0:未点
     * 1：点赞
     * -1 反对
     */
    @Column(name = "likeStatus")
    public Byte likeStatus;

    /**
     * moUser expands the userId above into a full user object.
     */
    @Column(name = "moUser")
    public MoUser moUser;

    @Column(name = "createTime")
    public Date createTime;
}
