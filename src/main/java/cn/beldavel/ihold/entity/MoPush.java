/*
 * A push record for one user. It carries a nested MoRemind, a raw data string, an object id and a
 * push code, each stored under its @Column name.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 推送实体
 *
 */
@Domain(name = "MoPush")
public class MoPush extends BaseDomain<MoPush> {
    private static final long serialVersionUID = 1L;

    @Column(name = "userId")//用户
    public Long userId;

    @Column(name = "moRemind")//提醒实体
    public MoRemind moRemind;

    @Column(name = "data")//数据字段
    public String data;

    @Column(name = "objId")//对象
    public Long objId;

    @Column(name = "pushCode")//推送代码
    public String pushCode;

}
