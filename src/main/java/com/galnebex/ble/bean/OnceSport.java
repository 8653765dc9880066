/*
 * Carries the settings for one timed exercise: its type, the vibration count and the interval per
 * round, and a start time split into hour, minute and second, plus two temp values. Every field is
 * a plain int with no range check, and the class is Serializable, so the whole object can be
 * stored or passed as one value.
 */
package com.galnebex.ble.bean;

import java.io.Serializable;

public class OnceSport implements Serializable {

    /**
     * Fixed at 1. Changing it stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = 1L;

    private int sportTye; // 运动类型
    private int repeations; // 设定 每次运动震动次数
    private int durations; // 设定 每次运动震动时间间隔
    /**
     * Hour, minute and second are stored separately, and nothing here checks that they form a
     * valid time.
     */
    private int startH; // 设定 运动开始小时
    private int startM; // 设定 运动开始分钟
    private int startS; // 设定 运动开始秒

    private int tempFlag;
    private int tempCmd;

    public int getSportTye() {
        return sportTye;
    }

    public void setSportTye(int sportTye) {
        this.sportTye = sportTye;
    }

    public int getRepeations() {
        return repeations;
    }

    public void setRepeations(int repeations) {
        this.repeations = repeations;
    }

    public int getDurations() {
        return durations;
    }

    public void setDurations(int durations) {
        this.durations = durations;
    }

    public int getStartH() {
        return startH;
    }

    public void setStartH(int startH) {
        this.startH = startH;
    }

    public int getStartM() {
        return startM;
    }

    public void setStartM(int startM) {
        this.startM = startM;
    }

    public int getStartS() {
        return startS;
    }

    public void setStartS(int startS) {
        this.startS = startS;
    }

    public int getTempFlag() {
        return tempFlag;
    }

    public void setTempFlag(int tempFlag) {
        this.tempFlag = tempFlag;
    }

    public int getTempCmd() {
        return tempCmd;
    }

    public void setTempCmd(int tempCmd) {
        this.tempCmd = tempCmd;
    }


}
