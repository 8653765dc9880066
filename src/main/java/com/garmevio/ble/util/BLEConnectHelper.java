/*
 * Finds, connects to and unbinds the BLE device whose MAC the application holds as bound, layered
 * over BleManager. The public methods and every BleManager event post numbered messages to one
 * Handler: 0 scans, 1 connects to the bound MAC, 2 unbinds, 3 disconnects and 4 ends an unbind.
 * The inner callback forwards each event to the caller's listener when one is set, and
 * AiduApplication.isUnbinding decides which message follows. getInstance must run before any
 * message is handled, since the handler uses the manager it creates.
 */
package com.garmevio.ble.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.garmevio.AiduApplication;
import com.garmevio.activity.R;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.galnebex.ble.BleManager;
import com.galnebex.ble.BleManagerCallBack;
import com.galnebex.ble.bean.ExpandDevice;
import com.galnebex.common.VDLog;
import com.galnebex.common.VDNotic;

public class BLEConnectHelper {

    private static String TAG = BLEConnectHelper.class.getSimpleName();
    private BleManagerCallBack blecallback;
    private boolean isReconnect = false;

    private Context context;

    /**
     * Static, so every helper shares the manager from the most recent getInstance call; each call
     * replaces it.
     */
    private static BleManager bleManager;
    /**
     * Reset to false at the start of each scan and set when a scanned MAC matches the bound one;
     * scanTimeOut reads it to tell a found device from a missing one.
     */
    private boolean hasMac = false;

    public BLEConnectHelper(String bindBleMac, BleManagerCallBack blecallback) {

        this.blecallback = blecallback;
        context = AiduApplication.getApplication();

    }

    public BleManager getInstance() {
        bleManager = new BleManager(context, callBack);
        return bleManager;
    }

    /**
     * The reconnect flag is cleared again in connectedAndReady, but only when no unbind is in
     * progress.
     */
    public void reConnect() {

        isReconnect = true;
        handler.sendEmptyMessage(0);

    }

    /**
     * Posts the same scan message as reConnect; the scan leads to an unbind only if
     * AiduApplication.isUnbinding is true when the later callbacks arrive.
     */
    public void unBind() {

        handler.sendEmptyMessage(0);

    }

    /**
     * Each event reaches blecallback only when it is non-null; the steps after that advance the
     * scan, connect and unbind sequence.
     */
    private BleManagerCallBack callBack = new BleManagerCallBack() {

        @Override
        public void occurrError(int errorCode, String msg) {
            VDLog.i(TAG, "occurrError...errorCode：" + errorCode + "   msg:" + msg);

            if (blecallback != null) {
                blecallback.occurrError(errorCode, msg);
            }
        }

        @Override
        public void discoverDevice(ExpandDevice device) {
            VDLog.i(TAG, "找到蓝牙。。返回...");
            if (blecallback != null) {
                blecallback.discoverDevice(device);
            }

            // A matching MAC stops the scan before message 1 connects, so the manager is not
            // scanning and connecting at the same time.
            if (device != null) {
                String mac = device.getMacAddress();
                if (mac != null && !mac.equals("")) {
                    if (mac.equals(AiduApplication.getBindBleMac())) {
                        hasMac = true;
                        bleManager.stopScan();
                        VDLog.i(TAG, "找到相同的蓝牙..." + mac + "     信号 " + device.getRssi());
                        AiduApplication.setBindBleMac(mac);
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        }

        @Override
        public void scanTimeOut() {
            // If the scan finds no bound device during an unbind, the device counts as gone: the
            // stored MAC is cleared and message 4 ends the unbind. Otherwise the timeout is only
            // logged.
            if (!hasMac) {
                VDLog.i(TAG, "没有相同的蓝牙...");
                if (AiduApplication.isUnbinding) {
                    SharedPreferencesUtils.putString(context, "devicesMac", "");
                    AiduApplication.setBindBleMac("");
                    AiduApplication.isUnbinding = false;
                    handler.sendEmptyMessage(4);
                } else {
                    VDLog.i(TAG, "重新扫描 重连...");
                }
            } else {
                // The device was found, but no current device is recorded, so the connect request
                // is sent again.
                if (AiduApplication.currentDevice == null || "".equals(AiduApplication.currentDevice)) {
                    handler.sendEmptyMessage(1);
                }
            }
            if (blecallback != null) {
                blecallback.scanTimeOut();
            }
        }

        @Override
        public void connectedAndReady() {
            if (blecallback != null) {
                blecallback.connectedAndReady();
            }
            // During an unbind, a ready connection only leads to the unbind command (message 2).
            if (AiduApplication.isUnbinding) {
                handler.sendEmptyMessage(2);
            } else {
                isReconnect = false;
            }
        }

        @Override
        public void bindCallback(int result) {
            // The result is not checked here. During an unbind, the stored MAC is cleared and
            // message 3 disconnects. Otherwise the current device is saved as the bound MAC and
            // the connect broadcast is sent.
            if (AiduApplication.isUnbinding) {
                SharedPreferencesUtils.putString(context, "devicesMac", "");
                AiduApplication.setBindBleMac("");
                handler.sendEmptyMessage(3);
            } else {
                SharedPreferencesUtils.putString(context, "devicesMac", AiduApplication.currentDevice);
                AiduApplication.setBindBleMac(AiduApplication.currentDevice);
                context.sendBroadcast(new Intent("action.aidu.ble.connect"));
            }
            if (blecallback != null) {
                blecallback.bindCallback(result);
            }

        }

        @Override
        public void connectLoss() {
            if (blecallback != null) {
                blecallback.connectLoss();
            }

            // A lost link during an unbind finishes it through message 4, which clears the flag
            // again.
            if (AiduApplication.isUnbinding) {
                handler.sendEmptyMessage(4);
                AiduApplication.isUnbinding = false;
            }
        }

        @Override
        public void unbindBack() {
            if (blecallback != null) {
                blecallback.unbindBack();
            }
        }
    };

    /**
     * The no-argument Handler uses the Looper of the thread that creates this helper, so every
     * step runs there in posting order, not inside the BLE callback.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 搜索设备
                case 0:
                    VDLog.i(TAG, "搜索...");
                    hasMac = false;
                    bleManager.startScan(10, "YDY");
                    break;
                // 连接设备
                case 1:
                    VDNotic.alert(context, R.string.aidu_device_connecting);
                    VDLog.i(TAG, "连接...");
                    bleManager.connectDevice(AiduApplication.getBindBleMac(), 10);
                    break;
                // 解绑设备
                case 2:
                    VDLog.i(TAG, "正在解绑...");
                    bleManager.unBindDevice(true);
                    break;
                // 断开连接
                case 3:
                    VDLog.i(TAG, "断开连接...");
                    bleManager.disConnect();
                    break;
                case 4:
                    AiduApplication.isUnbinding = false;
                    VDLog.i(TAG, "unbind完成...");
                    if (blecallback != null) {
                        blecallback.unbindBack();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
