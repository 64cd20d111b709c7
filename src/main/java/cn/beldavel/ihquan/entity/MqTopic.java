/*
 * Holds one forum post mapped to the MqTopic table: author, forum, text, picture paths, voice
 * data, status, type and the time of the latest reply. The counters replyCount, likeCount and
 * shareCount are boxed Integers, so code that unboxes them for arithmetic must check for null
 * first. The fields after the closing marker are persistent = false and carry the author, the
 * favorited flag, the last reply, the forum and the list of replies with the post.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.ihold.entity.MoUser;

import java.util.Date;
import java.util.List;

/**
 * 爱上门帖子
 */
@Domain(name = "MqTopic")
public class MqTopic extends BaseDomain<MqTopic>
{

	/**
	 * Serialization version, shared in form with the other entities here. Keep it stable across
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	/////////////////////////字段开始/////////////////////////////////////

	/**
	 * 用户ID
	 */
	@Column(name = "userId")
	public Long userId;

	/**
	 * 板块ID
	 */
	@Column(name = "forumId")
	public Long forumId;

	/**
	 * 帖子的内容
	 */
	@Column(name = "content")
	public String content;

	/**
	 * 回复数
	 */
	@Column(name = "replyCount")
	public Integer replyCount;

	/**
	 * 点赞或喜欢数
	 */
	@Column(name = "likeCount")
	public Integer likeCount;

	/**
	 * 图片列表，保存的是相对路径
	 */
	@Column(name = "picInfo")
	public String picInfo;

	/**
	 * Stored column for a voice attachment, kept alongside picInfo. It is a String, so null means
	 * the post has no voice attachment.
	 */
	@Column(name = "voiceUrl")
	public String voiceUrl;

	/**
	 * Boxed Integer that goes with voiceUrl, so null means no length was recorded. This class does
	 * not fix the unit.
	 */
	@Column(name = "voiceLength")
	public Integer voiceLength;

	/**
	 * 状态
	 */
	@Column(name = "status")
	public Byte status;

	/**
	 * 分享次数
	 */
	@Column(name = "shareCount")
	public Integer shareCount;

	/**
	 * 创建时间
	 */
	@Column(name = "createTime")
	public Date createTime;

	/**
	 * 最后一条回复ID
	 */
	@Column(name = "lastReplyId")
	public Long lastReplyId;

	/**
	 * 最后一条回复时间
	 */
	@Column(name = "lastReplyTime")
	public Date lastReplyTime;

	/**
	 * 类型
	 */
	@Column(name = "type")
	public Byte type;

	/////////////////////////字段结束/////////////////////////////////////

	/**
	 * 用户
	 */
	@Column(name="moUser",persistent = false)
	public MoUser moUser;

	/**
	 * 关注
	 */
	@Column(name = "favorited",persistent = false)
	public Boolean favorited;

	/**
	 * 最后一条回复
	 */
	@Column(name = "lastReply",persistent = false)
	public MqTopicReply lastReply;

	/**
	 * 对应板块
	 */
	@Column(name = "mqForum",persistent = false)
	public MqForum mqForum;

	/**
	 * 对应回复列表
	 */
	@Column(name = "mqTopicReplyList",persistent = false)
	public List<MqTopicReply> mqTopicReplyList;

}
