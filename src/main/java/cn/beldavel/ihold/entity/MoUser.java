/*
 * Represents a user profile: identity and contact data, a location snapshot, counters,
 * friend-relationship data and one-to-one and one-to-many links to other entities from this
 * package and the ihquan package. It extends DbDomain, as do the MoUserInfo, MoUserGeo,
 * MoUserPassport, MoStatusCategory and MoUserEducation types it links to. Some links are plain
 * columns, while others are declared persistent = false, among them moUserLevel, moStatusList, the
 * career and education lists, favoriteUnitList, mqMember and the album and photo lists.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.android.db.DbDomain;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqMember;
import cn.beldavel.ihquan.entity.MqPhoto;
import cn.beldavel.ihquan.entity.MqUnit;

import java.util.Date;
import java.util.List;

/**
 * 用户
 */
@Domain(name = "MoUser")
public class MoUser extends DbDomain<MoUser> {
    private static final long serialVersionUID = 1L;

    @Column(name = "sn")
    public Long sn; // 编号

    @Column(name = "nickName")
    public String nickName; // 昵称

    @Column(name = "domain")
    public String domain; // 个人域名

    /**
     * Stored as a String rather than an enum, so any value supplied is accepted unchanged.
     */
    @Column(name = "gender")
    public String gender; // 性别, m:male f:female

    @Column(name = "token")
    public String token; // 标识

    @Column(name = "face")
    public String face; // 头像路径

    @Column(name = "status")
    public Byte status; // 状态

    @Column(name = "url")
    public String url; // 个人主页

    @Column(name = "location")
    public String location; // 所在地

    @Column(name = "provinceId")
    public Long provinceId; // 所在省

    @Column(name = "cityId")
    public Long cityId; // 所在城市

    @Column(name = "description")
    public String description; // 个人描述

    @Column(name = "descriptionTime")
    public Date descriptionTime;

    @Column(name = "email")
    public String email; // 邮箱

    @Column(name = "mood")
    public String mood; // 心情

    @Column(name = "extendPower")
    public Integer extendPower;

    @Column(name = "phoneNum")
    public String phoneNum;

    @Column(name = "phoneVerify")
    public Byte phoneVerify;

    @Column(name = "worth")
    public Double worth; // 身价

    @Column(name = "geoStatus")
    public Byte geoStatus; // 位置状态

    /**
     * The geo* columns keep a flattened location copy on the user itself, separate from the
     * MoUserGeo object held in moUserGeo.
     */
    @Column(name = "geoLat")
    public Double geoLat; // 纬度

    @Column(name = "geoLon")
    public Double geoLon; // 经度

    @Column(name = "geoLocation")
    public String geoLocation;

    @Column(name = "geoWeather")
    public String geoWeather;

    @Column(name = "geoLight")
    public Integer geoLight;

    @Column(name = "geoTemp")
    public Integer geoTemp;

    @Column(name = "geoAcce")
    public Integer geoAcce;

    @Column(name = "geoLocTime")
    public Date geoLocTime; // 上次位置时间

    @Column(name = "moodTime")
    public Date moodTime;

    /**
     * A Date here, whereas MoUserInfo.birthday is a String, so copying between the two needs a
     * conversion.
     */
    @Column(name = "birthday")
    public Date birthday; // 生日

    @Column(name = "picCount")
    public Integer picCount; // 图片数量

    @Column(name = "deviceName")
    public String deviceName; // 设备

    @Column(name = "likeStatusCategories")
    public String likeStatusCategories; // 偏爱的状态类别

    /**
     * Boxed Boolean, so null stays distinct from false for this flag and for hasUnit.
     */
    @Column(name = "noPassword")
    public Boolean noPassword; // 是否未设置密码

    @Column(name = "hasUnit")
    public Boolean hasUnit; // 是否拥有广告栏

    @Column(name = "contactsCount")
    public Integer contactsCount; // 通信录好友数量

    @Column(name = "statusCount")
    public Integer statusCount; // 发言数量

    @Column(name = "idolCount")
    public Integer idolCount; // 偶像数量

    @Column(name = "fansCount")
    public Integer fansCount; // 粉丝数量

    @Column(name = "favoriteUnitCount")
    public Integer favoriteUnitCount; // 喜爱的广告栏数量

    /**
     * The only counter in this group declared persistent = false.
     */
    @Column(name = "unitCouponCount", persistent = false)
    public Integer unitCouponCount; // 广告栏优惠券数量

    @Column(name = "friendCount")
    public Integer friendCount; // 好友数量

    @Column(name = "friendLevel")
    public Integer friendLevel; // 好友等级

    @Column(name = "friendNote")
    public String friendNote; // 好友备注

    @Column(name = "friendTags")
    public String friendTags; // 好友标签

    @Column(name = "friendCustom")
    public Byte friendCustom; // 好友归类

    /**
     * Held as a single String rather than a list, unlike the object lists below; friendIds has the
     * same shape.
     */
    @Column(name = "idolIds")
    public String idolIds; // 偶像Ids

    @Column(name = "friendIds")
    public String friendIds; // 好友Ids

    /**
     * None of the relation fields are initialized, so a user built without them has null rather
     * than empty collections, and callers must check before iterating.
     */
    @Column(name = "moUserInfo") // 一对一
    public MoUserInfo moUserInfo;

    @Column(name = "moUserGeo") // 一对一
    public MoUserGeo moUserGeo;

    @Column(name = "moUserLevel", persistent = false) // 一对一
    public MoUserLevel moUserLevel;

    @Column(name = "moUserPassportList") // 一对多
    public List<MoUserPassport> moUserPassportList;

    @Column(name = "moUserSettingList") // 一对多
    public List<MoUserSetting> moUserSettingList;

    @Column(name = "moStatusList", persistent = false) // 一对多
    public List<MoStatus> moStatusList;

    @Column(name = "moUserCareerList", persistent = false) // 一对多
    public List<MoUserCareer> moUserCareerList; // 用户工作经历

    @Column(name = "moUserEducationList", persistent = false) // 一对多
    public List<MoUserEducation> moUserEducationList; // 用户教育经历

    @Column(name = "favoriteUnitList", persistent = false) // 一对多
    public List<MqUnit> favoriteUnitList;

    @Column(name = "moStatusCategoryList") // 一对多
    public List<MoStatusCategory> moStatusCategoryList;

    @Column(name = "mqMember", persistent = false) // 一对一
    public MqMember mqMember;

    @Column(name = "mqClerk") // 一对一
    public MqClerk mqClerk;

    @Column(name = "mqAlbumList", persistent = false) // 一对多
    public List<MqAlbum> mqAlbumList;

    @Column(name = "mqPhotoList", persistent = false) // 一对多
    public List<MqPhoto> mqPhotoList;

    // ---------------------- 扩展项 ----------------------
    @Column(name = "isSelected", persistent = false)
    public Boolean isSelected = false;// 是否选中，接口不返回
    @Column(name = "hintNum", persistent = false)
    public Integer hintNum;// 提醒数
    
    @Column(name = "recommendUri", persistent = false)
    public String recommendUri; // 推荐理由
    
    @Column(name = "relation")
    public Byte relation; // 好友关系
}
