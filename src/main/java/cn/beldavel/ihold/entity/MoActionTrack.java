/*
 * Records one user action as a DbDomain row. The row holds an action code, the time of the action,
 * its result and the device info id, plus optional related id, type, number, text and data. Each
 * public field is stored under the column named in its @Column annotation.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.android.db.DbDomain;

import java.util.Date;

/**
 * 操作追踪实体
 *
 */
@Domain(name = "MoActionTrack")
public class MoActionTrack extends DbDomain<MoActionTrack> {

    private static final long serialVersionUID = 1L;

    @Column(name = "code")//操作code
    public String code;

    @Column(name = "actionTime")//操作时间
    public Date actionTime;

    @Column(name = "relateData")//相关数据
    public String relateData;

    @Column(name = "relateText")//相关内容
    public String relateText;

    @Column(name = "deviceInfoId")//设备信息id
    public Long deviceInfoId;

    @Column(name = "result")//操作结果
    public Byte result;

    @Column(name = "relateId")//关联id
    public Long relateId;

    @Column(name = "relateType")//关联类型
    public Byte relateType;

    @Column(name = "relateNum")//关联数值
    public Integer relateNum;

}
