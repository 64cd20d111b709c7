/*
 * A conversation between userId and targetUserId, or a group sized by userAmount. It keeps a
 * separate message counter for each side plus a last-message counter, a snapshot of the last
 * message and its time, and the full message list. Expanded user objects sit next to their ids,
 * and nickNameList keeps the group members' display names.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.ihquan.entity.MqClerk;

import java.util.Date;
import java.util.List;

@Domain(name = "MoChat")
public class MoChat extends BaseDomain<MoChat> {
    private static final long serialVersionUID = 1L;

    @Column(name = "userId")
    public Long userId;

    @Column(name = "targetUserId")
    public Long targetUserId;
    /**
     * 101：陌聊
     * 102：朋友圈聊天
     */
    @Column(name = "type")
    public Byte type;

    /**
     * 0：成功
     * -1：错误
     * -99：已删除
     */
    @Column(name = "status")
    public Byte status;

    @Column(name = "userAmount")
    public Integer userAmount;

    /**
     * 第一个用户聊天消息排序
     */
    @Column(name = "userChatSn")
    public Integer userChatSn;

    /**
     * 第二个用户聊天消息排序
     */
    @Column(name = "targetChatSn")
    public Integer targetChatSn;

    /**
     * 最后聊天排序
     */
    @Column(name = "lastChatSn")
    public Integer lastChatSn;

    /**
     * lastChatContent holds a whole MoChatContent, which points back to a MoChat through its own
     * moChat field. The two types can therefore form a cycle when both are set.
     */
    @Column(name = "lastChatContent")
    public MoChatContent lastChatContent;

    @Column(name = "lastChatTime")
    public Date lastChatTime;

    @Column(name = "user")
    public MoUser user;

    @Column(name = "targetUser")
    public MoUser targetUser;

    @Column(name = "name")
    public String name;

    @Column(name = "moChatContentList")
    public List<MoChatContent> moChatContentList;

    /**
     * moUserList and nickNameList are flagged persistent = false, unlike the other columns of this
     * entity.
     */
    @Column(name = "moUserList", persistent = false)
    public List<MoUser> moUserList;

    @Column(name = "nickNameList", persistent = false)
    public List<String> nickNameList;//聊天群的用户昵称

    @Column(name = "mqClerk")
    public MqClerk mqClerk;


}
