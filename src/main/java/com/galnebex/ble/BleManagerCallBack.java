package com.galnebex.ble;

import com.galnebex.ble.bean.ExpandDevice;

/**
 * BleService 回调，均在主线程执行
 */
public interface BleManagerCallBack {

    /**
     * An error code (see {@link BleError}, or 0x65-0x67 and GATT statuses) and its description.
     */
    public void occurrError(int errorCode, String msg);

    /**
     * A device whose advertised name matches the scan filter.
     */
    public void discoverDevice(ExpandDevice device);

    /**
     * The scan time is over.
     */
    public void scanTimeOut();

    /**
     * Connected and notifications enabled, ready for commands.
     */
    public void connectedAndReady();

    /**
     * The band's answer to a bind or unbind request (3: no answer after five tries).
     */
    public void bindCallback(int result);

    /**
     * The connection was lost.
     */
    public void connectLoss();

    /**
     * Unbinding has finished.
     */
    public void unbindBack();
}
