/*
 * Plain mutable holder for one parameter's values, with public fields and no behavior beyond
 * toString. The no-argument constructor zeroes the numeric fields and sets error to true. The full
 * constructor fills every field except error, which keeps its initial false. multiplier, divisor
 * and preparGear start at -1, and unit and title start as empty strings, so an instance made by
 * the no-argument constructor prints without nulls.
 */
package com.lordatia.blemodel.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 参数实体类
 */
public class ParamBean {
    public int paramIndex;
    public int curIndex;
    public int defIndex;
    public int dataLen;
    public int category;

    public int multiplier = -1;
    public int divisor = -1;
    public String unit = "";
    public String title = "";
    public List<String> gearList = new ArrayList<>();
    public int preparGear = -1;

    public boolean error = false;


    /**
     * Only error departs from the field defaults here; the other assignments repeat the zero that
     * int fields already hold.
     */
    public ParamBean() {
        paramIndex = 0;
        curIndex = 0;
        defIndex = 0;
        dataLen = 0;
        error = true;
        category = 0;
    }

    /**
     * 构造实例
     */
    public ParamBean(int paramIndex, int curIndex, int defIndex, int dataLen, int category, int multiplier, int divisor, String unit, String title, List<String> gearList, int preparGear) {
        this.paramIndex = paramIndex;
        this.curIndex = curIndex;
        this.defIndex = defIndex;
        this.dataLen = dataLen;
        this.category = category;
        this.multiplier = multiplier;
        this.divisor = divisor;
        this.unit = unit;
        this.title = title;
        // The list reference is stored as passed, so later changes to the caller's list show up in
        // this bean.
        this.gearList = gearList;
        this.preparGear = preparGear;
    }

    @Override
    public String toString() {
        return "ParamBean{" +
                "paramIndex=" + paramIndex +
                ", curIndex=" + curIndex +
                ", defIndex=" + defIndex +
                ", dataLen=" + dataLen +
                ", category=" + category +
                ", multiplier=" + multiplier +
                ", divisor=" + divisor +
                ", unit='" + unit + '\'' +
                ", title='" + title + '\'' +
                ", gearList=" + gearList +
                ", preparGear=" + preparGear +
                ", error=" + error +
                '}';
    }
}
