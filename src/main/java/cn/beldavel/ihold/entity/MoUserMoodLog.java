/*
 * Logs a user's mood text together with an Integer times count.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 用户心情记录
 */
@Domain(name = "MoUserMoodLog")
public class MoUserMoodLog extends BaseDomain<MoUserMoodLog> {
    private static final long serialVersionUID = 1L;

    @Column(name = "userId")
    public Long userId;

    @Column(name = "mood")
    public String mood; // 用户心情

    /**
     * Boxed Integer, so a record may carry no count at all and hold null.
     */
    @Column(name = "times")
    public Integer times;

}
