/*
 * Holds one reply to a post: topic, floor number (sn), an optional target reply, content,
 * pictures, voice data, status and time. The non-persistent fields carry the author and the reply
 * being answered.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.ihold.entity.MoUser;

import java.util.Date;

/**
 * 爱上门帖子回复
 */
@Domain(name = "MqTopicReply")
public class MqTopicReply extends BaseDomain<MqTopicReply>
{

	/**
	 * Serialization version. Keep it stable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 用户ID
	 */
	@Column(name = "userId")
	public Long userId;

	/**
	 * 帖子ID
	 */
	@Column(name = "topicId")
	public Long topicId;

	/**
	 * 楼层数
	 */
	@Column(name = "sn")
	public Integer sn;

	/**
	 * 回复的回复ID
	 */
	@Column(name = "toReplyId")
	public Long toReplyId;

	/**
	 * 帖子回复内容
	 */
	@Column(name = "content")
	public String content;

	/**
	 * 图片列表，保存的是相对路径
	 */
	@Column(name = "picInfo")
	public String picInfo;

	/**
	 * Voice attachment of the reply, stored as a column. It may be null.
	 */
	@Column(name = "voiceUrl")
	public String voiceUrl;

	/**
	 * Length paired with voiceUrl. The value is boxed, so it may be null.
	 */
	@Column(name = "voiceLength")
	public Integer voiceLength;

	/**
	 * 状态
	 */
	@Column(name = "status")
	public Byte status;

	/**
	 * 创建时间
	 */
	@Column(name = "createTime")
	public Date createTime;

	/**
	 * Author object, marked persistent = false, so it has no table column and goes with the reply.
	 */
	@Column(name="moUser",persistent = false)
	public MoUser moUser;

	/**
	 * In-memory counterpart of toReplyId. It holds the replied-to reply itself and is not stored.
	 */
	@Column(name="toReply",persistent = false)
	public MqTopicReply toReply;
}
