/*
 * Wraps a bound BleService so callers can scan, connect, bind and send numbered commands to a
 * device through plain method calls. The constructor starts binding, and the service object
 * arrives later in the ServiceConnection, which also hands the stored callback to the service.
 * Nearly every public method forwards straight to that service instance, so they all depend on the
 * connection having completed first. Timeouts given in seconds are turned into milliseconds and
 * written to the service's fields before the scan or connect call that reads them.
 */
package com.galnebex.ble;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

public class BleManager {
    /**
     * Null until onServiceConnected runs; every method that dereferences it without a check needs
     * the binding to have finished.
     */
    private BleService mService;
    private String TAG = "BleManager";
    private Context context;
    private BleManagerCallBack callBack;

    /**
     * Binding is asynchronous, so the service is not usable when the constructor returns. With a
     * null context nothing is bound and context and callBack stay null, which leaves unBindService
     * with no context to unbind from.
     */
    public BleManager(Context context, BleManagerCallBack callBack) {
        System.out.println("-------------" + callBack.toString());
        if (context != null) {
            Intent bindIntent = new Intent(context, BleService.class);
            context.bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
            this.callBack = callBack;
            this.context = context;
        }
    }

    /**
     * Forwards the service, write and notify UUIDs to the service, so it has to be called after
     * the connection is up.
     */
    public void init(UUID serviceUUID, UUID writeUUID,
                     UUID notifyUUID) {
        mService.init(serviceUUID, writeUUID, notifyUUID);
    }

    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "BleService Disconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder is cast to BleService.LocalBinder, so this works only for the in-process
            // service bound in the constructor.
            mService = ((BleService.LocalBinder) service).getService();
            // 把初始化的回调传递给service中
            if (callBack != null) {
                mService.setBleManagerCallBack(callBack);
            }

        }
    };

    /**
     * time is in seconds: 10 becomes 10000 ms, while 0 or a negative value keeps the service's
     * current SCAN_TIME. The filter string replaces SCAN_DEVICE_NAME before scan(true) starts.
     */
    public void startScan(int time, String filter_condition) {
        mService.SCAN_TIME = (time > 0 ? time * 1000 : mService.SCAN_TIME);
        mService.SCAN_DEVICE_NAME = filter_condition;
        mService.scan(true);
    }

    /**
     * Does nothing if the service has not connected yet.
     */
    public void stopScan() {
        if (mService != null) {
            mService.scan(false);
        }
    }

    /**
     * A null address is ignored. Otherwise the timeout follows the same seconds-to-milliseconds
     * rule as startScan and is set before bind reads it.
     */
    public void bindDevice(String macAddress, int time) {
        if (macAddress != null) {
            mService.CONN_TIME = (time > 0 ? time * 1000 : mService.CONN_TIME);
            mService.bind(macAddress);
        }
    }

    public void unBindDevice(boolean needRetry) {
        mService.unBindDevice(needRetry);
    }

    /**
     * Unlike bindDevice, this also checks that the service has connected and does nothing if it
     * has not.
     */
    public void connectDevice(String macAddress, int time) {
        if (macAddress != null && mService != null) {
            mService.CONN_TIME = (time > 0 ? time * 1000 : mService.CONN_TIME);
            mService.connectBefore(macAddress, false);
        }
    }

    public void disConnect() {
        mService.disConnected();
    }

    public void writeData(byte[] data, boolean needRetry) {
        mService.writeDataBefore(data, needRetry);
    }

    public int getToothState() {
        return mService.getState();
    }

    /**
     * Releases the binding made in the constructor, using the same conn object that was passed to
     * bindService.
     */
    public void unBindService() {
        context.unbindService(conn);
    }

    /*************************************************************
     ****************************DATA*****************************
     *************************************************************/

    /**
     * send 0x00命令，利用这个命令让设备重启
     */
    public void doReboot(boolean needRetry) {
        mService.send0x00Cmd(needRetry);
    }

    /**
     * send 0x01命令,对设备进行时间的设置
     */
    public void doSetTime(BleService.SetTimeListener listener, boolean needRetry) {
        mService.send0x01Cmd(listener, needRetry);
    }

    /**
     * send 0x02命令,对个人信息进行的设置
     */
    public void doSetPersonalInfo(BleService.SetPersonalInfoListener listener,
                                  int weight, byte height, byte gender, String birthday, byte stride,
                                  byte metric, boolean needRetry) {
        mService.send0x02Cmd(listener, weight, height, gender, birthday, stride,
                metric, needRetry);

    }

    /**
     * send 0x03命令,对闹钟设置
     */
    public void doSetAlarm(BleService.SetAlarmListener listener, byte id,
                           byte hour, byte minute, byte repetitions, boolean needRetry) {
        mService.send0x03Cmd(listener, id, hour, minute, repetitions, needRetry);
    }

    /**
     * send 0x04命令,对目标的设置
     * steps 步数
     * sleep_minutes 睡眠时间（单位：分）
     */
    public void doSetGoal(BleService.SetGoalListener listener, int steps, int sleep_minutes, boolean needRetry) {
        mService.send0x04Cmd(listener, steps, sleep_minutes, needRetry);
    }

    /**
     * send 0x0a命令,获取设备信息
     */
    public void doGetDeviceInfo(BleService.GetDeviceInfoListener listener, boolean needRetry) {
        mService.send0x0aCmd(listener, needRetry);
    }

    /**
     * send 0x0b命令,获取设备时间
     */
    public void doGetDeviceTime(BleService.GetDeviceTimeListener listener, boolean needRetry) {
        mService.send0x0bCmd(listener, needRetry);
    }

    /**
     * send 0x13命令,按小时获取数据
     */
    public void doSyncDataPerHour(BleService.SyncDayDataListener listener, boolean needRetry) {
        mService.send0x13Cmd(listener, needRetry);
    }

    /**
     * send 0x16命令,同步睡眠数据
     */
    public void doSyncSleep(BleService.SyncSleepListener listener, boolean needRetry) {
        mService.send0x16Cmd(listener, needRetry);
    }

    /**
     * send 0x20命令,开始提醒
     */
    public void doRemindStart(BleService.RemindStartListener listener,
                              byte type, String data, boolean needRetry) {
        // The fourth argument is fixed at 0x01, so callers choose only the type and the data.
        mService.send0x20Cmd(listener, type, (byte) 0x01, data, needRetry);
    }

    /**
     * send 0x21命令,结束某个提醒
     */
    public void doRemindEnd(BleService.RemindEndListener listener, byte type, boolean needRetry) {
        mService.send0x21Cmd(listener, type, needRetry);
    }

    /**
     * Forwards to the 0xf3 command with the given event type and id.
     */
    public void doElseCmd(BleService.ElseCmdListener listener, byte eve_type,
                          byte eve_id, boolean needRetry) {
        mService.send0xf3Cmd(listener, eve_type, eve_id, needRetry);
    }

    /**
     * send 0x09命令,设置防丢器
     */
    public void doSetAnliLoss(BleService.AnliLossListener listener,
                              byte status, byte dist, boolean needRetry) {
        mService.send0x09Cmd(listener, status, dist, needRetry);
    }

    /**
     * 发送0x08命令，久坐提醒
     */
    public void doSetLongTimeSet(BleService.LongTimeSetListener listener, int interval,
                                 int startH, int startM, int endH, int endM, byte repetitions, boolean needRetry) {
        mService.send0x08Cmd(listener, interval, startH, startM, endH, endM, repetitions, needRetry);
    }

    /**
     * send 0x41命令，单次运动
     */
    public void doSendOnceSport(BleService.OnceSportListener listener, byte flag,
                                byte sportType, boolean needRetry) {
        mService.send0x41Cmd(listener, flag, sportType, needRetry);
    }

    /**
     * Sends caller-built bytes unchanged through the service's sendOtherCmd.
     */
    public void sendOtherCmd(BleService.OtherCmdListener listener, byte[] data, boolean needRetry) {
        mService.sendOtherCmd(listener, data, needRetry);
    }

    /**
     * 发送0x11 ,请求所有单次运动数据
     */
    public void doSendAllOnceSports(BleService.AllOnceSportListener listener, boolean needRetry) {
        mService.send0x11Cmd(listener, needRetry);
    }

}
