/*
 * Models one status post together with its author, location, popularity counters and linked
 * objects from the ihquan entity package. Plain columns hold scalars, while several fields hold
 * whole objects or lists, so one instance can carry a nested graph: the author as MoUser, comments
 * as MoComment, related unit, goods, rank, clerk, groupon and activity, and the reposted parent as
 * another MoStatus. The parent's data appears both flattened (originalStatusText, originalPicUrl,
 * originalNickName) and as the originalStatus object.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.ihquan.entity.MqActivity;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.entity.MqGroupon;
import cn.beldavel.ihquan.entity.MqRank;
import cn.beldavel.ihquan.entity.MqUnit;

import java.util.Date;
import java.util.List;

/**
 * 状态（微博)
 */
@Domain(name = "MoStatus")
public class MoStatus extends BaseDomain<MoStatus> {
    private static final long serialVersionUID = 1L;

    @Column(name = "moUser")
    public MoUser moUser;

    @Column(name = "userId")
    public Long userId; // 所属用户

    @Column(name = "text")
    public String text;

    @Column(name = "sourceId")
    public Long sourceId; // 来源Id

    @Column(name = "status")
    public Byte status; // 状态标识

    @Column(name = "postTime")
    public Date postTime; // 发布时间

    @Column(name = "type")
    public Byte type; // 微博类型

    @Column(name = "weather")
    public String weather; // 天气情况

    @Column(name = "tags")
    public String tags; // 标签

    @Column(name = "picInfo")
    public String picInfo; // 图片信息

    @Column(name = "originalStatusText")
    public String originalStatusText; // 转发父微博的内容

    @Column(name = "originalPicUrl")
    public String originalPicUrl;
    
    @Column(name = "originalNickName")
    public String originalNickName; // 父微博用户昵称

    /**
     * Boxed Double, so an absent coordinate is null rather than 0.0; lat, distance and accuracy
     * behave the same way.
     */
    @Column(name = "lon")
    public Double lon; // 经度

    @Column(name = "lat")
    public Double lat; // 纬度
    
    @Column(name = "distance")
    public Double distance; // 距离

    @Column(name = "accuracy")
    public Double accuracy; // 精度

    @Column(name = "location")
    public String location; // 位置信息

    // ---------------------- 热度 ----------------------
    @Column(name = "viewCount")
    public Integer viewCount; // 浏览数

    @Column(name = "shareCount")
    public Integer shareCount; // 分享数

    @Column(name = "rewardCount")
    public Integer rewardCount;

    @Column(name = "rewardAmount")
    public Double rewardAmount; // 奖赏金额

    @Column(name = "commentCount")
    public Integer commentCount; // 评论数

    @Column(name = "likeCount")
    public Integer likeCount; // 赞数

    @Column(name = "opposeCount")
    public Integer opposeCount; // 踩数

    @Column(name = "repostCount")
    public Integer repostCount; // 转发数

    // ---------------------- 关联 ----------------------
    @Column(name = "repostId")
    public Long repostId; // 转发的父微博Id

    @Column(name = "repostUserId")
    public Long repostUserId; // 转发的父微博用户Id

    @Column(name = "originalId")
    public Long originalId;

    @Column(name = "originalUserId")
    public Long originalUserId; // 原始微博用户Id

    /**
     * The column key moCommentList differs from the field name commentList, so renaming the field
     * leaves the key unchanged, and changing the key has to be done in the annotation.
     */
    @Column(name = "moCommentList")
    public List<MoComment> commentList;

    @Column(name = "relUri")
    public String relUri;
    @Column(name = "relUnit")
    public MqUnit relUnit;
    @Column(name = "relGoods")
    public MqGoods relGoods;
    @Column(name = "relRank")
    public MqRank relRank;
    @Column(name = "relClerk")
    public MqClerk relClerk; // 关联店员

    /**
     * Both relGroupon and relActivity are declared persistent = false, whereas relActivityId below
     * is a plain column holding an id alongside them.
     */
    @Column(name = "relGroupon", persistent = false)
    public MqGroupon relGroupon;
    @Column(name = "relActivity", persistent = false)
    public MqActivity relActivity;

    @Column(name = "relActivityId")
    public Long relActivityId;

    /**
     * Declared persistent = false and typed as MoStatus itself, so a repost can nest its parent
     * object one or more levels deep.
     */
    @Column(name = "originalStatus", persistent = false)
    public MoStatus originalStatus;

    // ---------------------- 以下为语音微博 ----------------------
    @Column(name = "voiceUrl")
    public String voiceUrl; // 语音地址

    @Column(name = "voiceLength")
    public Integer voiceLength; // 语音长度

    // ---------------------- 以下为扩展字段 ----------------------
    @Column(name = "category")
    public String category;
    @Column(name = "categoryId")
    public Long categoryId;

}
