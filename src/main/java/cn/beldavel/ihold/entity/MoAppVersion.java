/*
 * Describes one released app version, stored through BaseDomain. It holds the owning app id, a
 * display name, a numeric code, a download address, short and long notes, and the release time.
 * Each field maps to its @Column name.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

import java.util.Date;

/**
 * APP版本实体
 *
 */
@Domain(name = "MoAppVersion")
public class MoAppVersion extends BaseDomain<MoAppVersion> {
    private static final long serialVersionUID = 1L;

    @Column(name = "appId")//应用ID
    public Long appId;

    @Column(name = "versionName")//版本名称
    public String versionName;

    /**
     * versionCode is the numeric counterpart of the versionName string. Being an Integer, it can
     * also be absent.
     */
    @Column(name = "versionCode")//版本号
    public Integer versionCode;

    @Column(name = "url")//地址
    public String url;

    @Column(name = "memo")//简介
    public String memo;

    @Column(name = "description")//备注
    public String description;

    @Column(name = "releaseTime")//发布时间
    public Date releaseTime;

}
