/*
 * One chat message: its sender and target, sequence number, message type, text and picture info.
 * It also carries related type, info and object id, the parent chat and chat id, send time, and
 * per-side status bytes. getPicUrl is the only behaviour: it pulls the picture address out of the
 * JSON held in picInfo.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@Domain(name = "MoChatContent")
public class MoChatContent extends BaseDomain<MoChatContent> {
    private static final long serialVersionUID = 1L;

    @Column(name = "userId")
    public Long userId;

    /**
     * 聊天记录序号
     */
    @Column(name = "chatSn")
    public Integer chatSn;

    /**
     * 消息类型
     * 11:文本消息
     * 12:系统消息
     * 101:图片
     * 102：语音
     * 103：语音结束
     */
    @Column(name = "type")
    public Byte type;//消息类型


    @Column(name = "text")
    public String text;

    @Column(name = "picInfo")
    public String picInfo;

    @Column(name = "relateType")
    public Byte relateType;

    @Column(name = "relateInfo")
    public String relateInfo;

    /**
     * moChat links back to the conversation this message belongs to, mirroring the chatId column.
     */
    @Column(name = "moChat")
    public MoChat moChat;

    @Column(name = "chatTime")
    public Date chatTime;

    @Column(name = "userStatus")
    public Byte userStatus;

    @Column(name = "targetUserId")
    public Long targetUserId;

    @Column(name = "targetStatus")
    public Byte targetStatus;

    @Column(name = "moUser")
    public MoUser moUser;

    @Column(name = "chatId")
    public Long chatId;

    @Column(name = "relateObjectId")
    public Long relateObjectId;

    /**
     * getPicUrl returns null when picInfo is null or empty, when it does not parse as a JSON
     * object, or when it has no "url" key. For example, {"url":"a.jpg"} yields "a.jpg", while
     * "abc" yields null.
     */
    public String getPicUrl() {
        if (picInfo != null && !picInfo.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(picInfo);
                // A missing key falls through to the final return null, and a parse failure is
                // swallowed in the catch, so callers must always handle a null result.
                if (jsonObject.has("url"))
                    return jsonObject.getString("url");

            } catch (JSONException ex) {
                // 图片信息不是合法的JSON时视为没有地址
            }
        }
        return null;
    }
}
