/*
 * Holds an id string and a content string, both set by the constructor.
 */
package com.lordatia.blemodel.data;

public class SpinnerItem {
    public String id;
    public String content;

    public SpinnerItem(String id, String content) {
        this.id = id;
        this.content = content;
    }

}
