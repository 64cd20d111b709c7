/*
 * A message for a user. It carries an object id, a type, a status code from the listed set, a
 * related number, text and JSON data, an update time and a picture address. It can also hold the
 * referenced chat or topic as a full object.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.ihquan.entity.MqTopic;

import java.util.Date;

/**
 * 消息实体
 *
 */
@Domain(name = "MoMessage")
public class MoMessage extends BaseDomain<MoMessage> {
    private static final long serialVersionUID = 1L;

    @Column(name = "userId")
    public Long userId; //用户id

    @Column(name = "objectId")
    public Long objectId;//指定

    @Column(name = "type")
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
     * 数字
     */
    @Column(name = "relateNum")
    public Integer relateNum;

    /**
     * 描述
     */
    @Column(name = "relateText")
    public String relateText;

    /**
     * JSON格式
     */
    @Column(name = "relateData")
    public String relateData;

    /**
     * moChat and mqTopic are the only fields here flagged persistent = false. They hold full
     * objects, whereas every other field is a scalar.
     */
    @Column(name = "moChat", persistent = false)
    public MoChat moChat;

    @Column(name = "mqTopic", persistent = false)
    public MqTopic mqTopic;

    @Column(name = "updateTime")
    public Date updateTime;

    @Column(name = "picUrl")
    public String picUrl;

}
