/*
 * A notice with a title, content, picture info, publish time, publishing user id, a URI and a
 * status, stored through BaseDomain with each field mapped by its @Column name.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

import java.util.Date;

/**
 * 公告实体
 *
 */
@Domain(name = "MoNotice")
public class MoNotice extends BaseDomain<MoNotice> {
    private static final long serialVersionUID = 1L;

    @Column(name = "content")//内容[0-100]
    public String content;

    @Column(name = "title")//标题[0-100]
    public String title;

    @Column(name = "picInfo")//图片信息[0-100]
    public String picInfo;

    @Column(name = "noticeTime")//发布时间[0-100]
    public Date noticeTime;

    @Column(name = "userId")//发布用户标识[0-100]
    public Long userId;

    @Column(name = "uri")//URI地址[0-100]
    public String uri;

    /**
     * status is a boxed Byte, so an unset status is null rather than 0.
     */
    @Column(name = "status")//状态[0-100]
    public Byte status;


}
