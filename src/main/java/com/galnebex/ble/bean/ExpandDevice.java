/*
 * Holds one scanned device: its MAC address, advertised name and signal strength, of which only
 * the strength can change after construction. Equality and hash use only the address, so two
 * sightings of one device compare equal whatever their name or RSSI, and a null address equals
 * only another null.
 */
package com.galnebex.ble.bean;

/**
 * 扫描到的设备，以MAC地址区分
 */
public class ExpandDevice {

    private String macAddress;
    private String deviceName;
    private int rssi;

    public ExpandDevice(String macAddress, String deviceName, int rssi) {
        this.macAddress = macAddress;
        this.deviceName = deviceName;
        this.rssi = rssi;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Lets a repeat sighting refresh the strength without changing the device's identity in a set
     * or map.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExpandDevice)) {
            return false;
        }
        String other = ((ExpandDevice) o).macAddress;
        return macAddress == null ? other == null : macAddress.equals(other);
    }

    @Override
    public int hashCode() {
        return macAddress == null ? 0 : macAddress.hashCode();
    }
}
