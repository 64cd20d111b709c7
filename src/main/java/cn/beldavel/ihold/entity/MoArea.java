/*
 * Holds one region node: its parent id, name, code and a level type. parentId links nodes into the
 * province, city and district levels listed on type.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.android.db.DbDomain;

/**
 * 地区实体
 *
 */
@Domain(name = "MoArea")
public class MoArea extends DbDomain<MoArea> {
    private static final long serialVersionUID = 1L;

    @Column(name = "parentId")//父id
    public Long parentId;

    @Column(name = "name")//名称
    public String name;

    @Column(name = "sn")//代码
    public String sn;

    /**
     * 101 省份级
     * 102 市级
     * 103 区县级
     */
    @Column(name = "type")//类型
    public Byte type;

}
