/*
 * Holds one reading: an index, a title, a float value and a unit, plus an error flag. The flag
 * starts true and only the four-argument constructor sets it to false. toString prints every field
 * except error.
 */
package com.lordatia.blemodel.data;

/**
 * 实时数据实体类
 */
public class RealDataBean {
    public int index;
    public String title;
    public float data;
    public String unit;

    public boolean error = true;

    public RealDataBean() {
        error = true;
    }

    public RealDataBean(int index, String title, float data, String unit) {
        error = false;
        this.index = index;
        this.title = title;
        this.data = data;
        this.unit = unit;
    }

    @Override
    public String toString() {
        return "RealDataBean{" +
                "index=" + index +
                ", title='" + title + '\'' +
                ", data=" + data +
                ", unit='" + unit + '\'' +
                '}';
    }
}
