/*
 * Holds a title and an icon value, both set by the constructor.
 */
package com.lordatia.blemodel.data;

public class FunctionItem {

    public int icon = 0;
    public String title = "";


    public FunctionItem(String title, int icon){
        this.title = title;
        this.icon = icon;
    }
}
