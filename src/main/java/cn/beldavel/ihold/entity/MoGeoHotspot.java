/*
 * A named geographic point with its address, latitude, longitude, a distance value and a status,
 * stored through BaseDomain. Every field is boxed, so any of them can be null, and each maps to
 * the column named in its @Column annotation.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 地理热点数据实体
 *
 */
@Domain(name = "MoGeoHotspot")
public class MoGeoHotspot extends BaseDomain<MoGeoHotspot> {
    private static final long serialVersionUID = 1L;

    /**
     * 热点名称
     */
    @Column(name = "name")
    public String name;

    /**
     * 地址名称
     */
    @Column(name = "address")
    public String address;

    /**
     * 距离
     */
    @Column(name = "distance")
    public Double distance;

    /**
     * 纬度[0-100]
     */
    @Column(name = "lat")
    public Double lat;

    /**
     * 经度[0-100]
     */
    @Column(name = "lon")
    public Double lon;

    /**
     * 状态
     */
    @Column(name = "status")
    public Byte status;
}
