/*
 * Industry category that pairs a display name with its id.
 */
package com.alremex.adwarego.entity;

import java.io.Serializable;

/**
 * @Description: 行业分类实体类
 */
public class CategoryInfo implements Serializable {

    public String cName;
    public String vcId;

    public CategoryInfo(String cName, String vcId) {
        this.cName = cName;
        this.vcId = vcId;
    }

    public CategoryInfo() {

    }

    /**
     * Returns just the name, so anything that renders this object as text shows the category name
     * and not its id.
     */
    @Override
    public String toString() {
        return cName;
    }

}
