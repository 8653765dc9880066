/*
 * Holds a device's status readings (enery, version, steps, duration, status and deviceId) as plain
 * mutable fields with getters and setters. toString renders them as multi-line labelled text, and
 * nothing is checked or derived.
 */
package com.galnebex.ble.bean;

/**
 * 设备信息
 */
public class DeviceInfo {

    /**
     * A signed byte, so a reading above 127 that is cast in through setEnery reads back negative:
     * for example, (byte) 200 gives -56.
     */
    private byte enery;
    private byte version;
    private int steps;
    private int duration;
    private byte status;
    private int deviceId;

    @Override
    public String toString() {
        // Each field goes on its own line in declaration order, and the byte fields print as
        // signed decimals.
        return "设备信息：" + "\n" + "enery --> " + enery + "\nversion --> "
                + version + "\nsteps --> " + steps + "\nduration --> "
                + duration + "\nstatus --> " + status + "\ndeviceId -->"
                + deviceId;
    }

    public byte getEnery() {
        return enery;
    }

    public byte getVersion() {
        return version;
    }

    public int getSteps() {
        return steps;
    }

    public int getDuration() {
        return duration;
    }

    public byte getStatus() {
        return status;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setEnery(byte enery) {
        this.enery = enery;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
