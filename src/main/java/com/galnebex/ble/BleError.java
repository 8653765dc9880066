package com.galnebex.ble;

/**
 * 蓝牙连接状态和错误码。
 * States are negative so that they never read as 0 (success), 100 (sync finished), an adapter
 * code (0x65-0x67) or a GATT status; errors are above 0x104 so that BleService reports them
 * instead of reconnecting.
 */
public enum BleError {

    STATE_DISCONNECT(-1, "Disconnected"),
    STATE_CONNECTING(-2, "Connecting"),
    STATE_CONNECTED(-3, "Connected, discovering services"),
    STATE_SERVICE_DISCOVERY(-4, "Services discovered, notifications not enabled yet"),
    STATE_CONNECTED_AND_READY(-5, "Connected and ready"),
    STATE_DISCONNECTING(-6, "Disconnecting"),

    SERVICE_NOT_FOUND(0x105, "The device's service was not found"),
    CHARACTERISTICS_NOT_FOUND(0x106, "The device's characteristics were not found"),
    CONNECT_TIME_OUT(0x107, "Connection timed out"),
    SERVICE_DISCOVERY_NOT_STARTED(0x108, "Service discovery could not be started");

    private final int errorCode;
    private final String errorMsg;

    private BleError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The description of a code: a state or error above, a Bluetooth adapter code, or a GATT status.
     */
    public static String getErrorMsgByCode(int code) {
        for (BleError e : values()) {
            if (e.errorCode == code) {
                return e.errorMsg;
            }
        }
        switch (code) {
            case 0x65:
                return "Bluetooth is not available on this device";
            case 0x66:
                return "This device does not support Bluetooth Low Energy";
            case 0x67:
                return "Bluetooth is turned off";
            case 0x08:
                return "Connection timed out (GATT 0x08)";
            case 0x13:
                return "The device closed the connection (GATT 0x13)";
            case 0x16:
                return "The connection was closed by this phone (GATT 0x16)";
            case 0x22:
                return "The device did not respond (GATT 0x22)";
            case 0x3e:
                return "The connection could not be established (GATT 0x3E)";
            case 0x85:
                return "GATT error (0x85)";
            case 0x8d:
                return "The link is encrypted without protection (GATT 0x8D)";
            case 0x101:
                return "GATT failure (0x101)";
            default:
                return "Bluetooth error " + code;
        }
    }
}
