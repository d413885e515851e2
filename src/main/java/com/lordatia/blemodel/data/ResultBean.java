/*
 * Pairs a command string with an untyped result object and a completion flag, which stays false
 * unless the three-argument constructor sets it.
 */
package com.lordatia.blemodel.data;

public class ResultBean {
    public String cmd;
    public Object obj;
    public boolean isComplete = false;

    public ResultBean(String cmd, Object obj) {
        this.cmd = cmd;
        this.obj = obj;
    }

    public ResultBean(String cmd, Object obj, boolean isComplete) {
        this.cmd = cmd;
        this.obj = obj;
        this.isComplete = isComplete;
    }
}
