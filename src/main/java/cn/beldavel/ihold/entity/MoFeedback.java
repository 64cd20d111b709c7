/*
 * User feedback: who sent it, a status byte and the feedback text.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

@Domain(name = "MoFeedback")
public class MoFeedback extends BaseDomain<MoFeedback> {
    private static final long serialVersionUID = 1L;

    @Column(name = "userId")
    public Long userId;//用户标识


    /**
     * status is a primitive byte, so it defaults to 0 and can never be null, unlike the boxed Byte
     * status fields of the other entities.
     */
    @Column(name = "status")
    public byte status;//状态

    @Column(name = "content")
    public String content;//反馈内容
}
