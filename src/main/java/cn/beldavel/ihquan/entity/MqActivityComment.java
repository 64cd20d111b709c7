/*
 * Data record of a comment on an activity: author ids, status, text and pictures, like and comment
 * counts, and links to the comment and user it replies to.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.ihold.entity.MoUser;

@Domain(name = "MqActivityComment")
public class MqActivityComment extends BaseDomain<MqActivityComment> {
	private static final long serialVersionUID = 1L;
	@Column(name = "activityId")
	public Long activityId;
	@Column(name = "userId")
	public Long userId;
	@Column(name = "status")
	public Byte status;
	@Column(name = "sn")
	public Integer sn;
	@Column(name = "text")
	public String text;
	@Column(name = "picInfo")
	public String picInfo;
	@Column(name = "likeCount")
	public Integer likeCount;
	@Column(name = "commentCount")
	public Integer commentCount;
	@Column(name = "replyCommentId")
	public Long replyCommentId;
	@Column(name = "replyUserId")
	public Long replyUserId;
	@Column(name = "moUser")
	public MoUser moUser;
	/**
	 * Holds the replied-to comment as the same type. It carries persistent = false, unlike the
	 * replyCommentId column that names it by id.
	 */
	@Column(name = "replyComment", persistent = false)
	public MqActivityComment replyComment;
}
