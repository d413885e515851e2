/*
 * Holds a category number, a name and an error flag. The no-argument constructor sets error to
 * true; the two-argument constructor leaves it at the boolean default, false.
 */
package com.lordatia.blemodel.data;

/**
 * 参数分类实体类
 *
 */
public class ParamCategoryBean {
    public boolean error;
    public int category;
    public String name;

    public ParamCategoryBean() {
        error = true;
    }

    public ParamCategoryBean(int category, String name) {
        this.category = category;
        this.name = name;
    }

    @Override
    public String toString() {
        return "ParamCategoryBean{" +
                "category=" + category +
                ", name=" + name +
                ", error=" + error +
                '}';
    }
}
