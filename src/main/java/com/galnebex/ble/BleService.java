/*
 * Runs a bound Android service that scans for BLE devices whose advertised name contains a set
 * fragment, connects to one, turns on notifications for a notify characteristic, and then
 * exchanges fixed 16-byte command frames over a write characteristic. A connect call runs on a
 * worker thread that blocks on mLock; the GATT callbacks move connectState forward or set
 * mErrorState and then wake that thread. Writes go out one at a time through the mBusy gate. mData
 * holds the frame in flight, a delayed handler message drives resends, and cachePool queues frames
 * that are sent again after each reply is parsed. Replies are matched to mData by command byte,
 * parsed on the handler's thread and passed to per-command listeners. The multi-step sport and
 * sleep syncs send their next request from inside each reply handler.
 */
package com.galnebex.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.garmevio.AiduApplication;
import com.galnebex.ble.bean.DeviceInfo;
import com.galnebex.ble.bean.ExpandDevice;
import com.galnebex.ble.bean.OnceSport;
import com.galnebex.ble.bean.SleepData;
import com.galnebex.ble.bean.SportData;
import com.galnebex.ble.entity.SleepItem;
import com.galnebex.ble.entity.SportDataItem;
import com.galnebex.common.VDLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * 蓝牙连接 读写数据
 */
@SuppressLint("NewApi")
public class BleService extends Service {

    /**
     * Message codes for the handler below. SCAN_TIME_OUT, CONN_TIME_OUT and DEVICE_NOT_REPONSE are
     * posted with a delay and cancelled with removeMessages, so every code must stay distinct.
     */
    private final int SCAN_TIME_OUT = 1;// 扫描过程结束，扫描不到设备
    private final int CONN_TIME_OUT = 2;// 连接过程超时
    private final int DEVICE_NOT_REPONSE = 3;// 设备没有响应
    private final int SEND_DEVICE = 4;// 外设
    private final int CONNECT_LOSS = 5;// 断开连接
    private final int OCCURR_ERROR = 6;// 发生错误
    private final int CONNECTED_AND_READY = 7;// 通道已经启动完毕
    private final int BIND_CALLBACK = 8;// 绑定回调

    /**
     * Per-command listeners. Each is stored when its send method is called and is invoked from the
     * reply parsers. A later call of the same send method replaces the earlier listener, and
     * onUnbind clears them all.
     */
    private SyncSleepListener syncSleepListener;
    private SyncDayDataListener syncDataPerHourListener;
    private SetAlarmListener alarmListener;
    private SetGoalListener goalListener;
    private SetTimeListener timeListener;
    private SetPersonalInfoListener personalInfoListener;
    private OtherCmdListener otherCmdListener;
    private GetDeviceInfoListener deviceInfoListener;
    private AnliLossListener anliLossListener;
    private OnceSportListener onceSportListener;
    private GetDeviceTimeListener deviceTimeListener;
    private AllOnceSportListener allOnceSportListener;
    private RemindStartListener remindStartListener;
    private RemindEndListener remindEndListener;
    private LongTimeSetListener longTimeListener;
    private ElseCmdListener elseCmdListener;

    /**
     * Delays in milliseconds. REPONSE_TIME is how long writeData waits for a matching notification
     * before DEVICE_NOT_REPONSE fires a resend.
     */
    protected long SCAN_TIME = 10000;// 搜索设备，10秒后停止搜索
    protected long CONN_TIME = 10000;// 连接超时10秒
    protected long REPONSE_TIME = 2000;//给其他设备重新发送数据的时间
    /**
     * Matched with contains, so any advertised name that includes this fragment anywhere is
     * reported.
     */
    protected String SCAN_DEVICE_NAME = "YDY";// 扫描广播中的设备名称部分设定
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Both characteristics are looked up in connect from the service found under SERVICE_UUID.
     * They stay null until that succeeds, and writeData does nothing while writeCharacteristic is
     * null.
     */
    private BluetoothGattCharacteristic writeCharacteristic;//写数据通道
    private BluetoothGattCharacteristic notityCharacteristic;//通知数据通道
    private BluetoothGatt gatt;
    private BleManagerCallBack callBack;

    /**
     * Advertising data types that decodeDeviceName accepts as a name. The first structure of
     * either type ends the search.
     */
    private static final int SHORTENED_LOCAL_NAME = 0x08;//设备名称简写
    private static final int COMPLETE_LOCAL_NAME = 0x09;//设备名称全称
    private boolean mIsScaning;
    /**
     * Kept so that the reconnect path in terminateConnection repeats the same kind of connection,
     * bind or plain, as the original request.
     */
    private boolean requestBind;//是否进行绑定操作

    /**
     * 以下UUID能通过init修改
     */
    private UUID SERVICE_UUID = UUID.fromString("00000a60-0000-1000-8000-00805f9b34fb");// 设备服务UUID
    private UUID WRITE_CHARACTER = UUID.fromString("00000a66-0000-1000-8000-00805f9b34fb");// 写数据通道
    private UUID NOTIFY_CHARACTER = UUID.fromString("00000a67-0000-1000-8000-00805f9b34fb");// 通知数据通道
    /**
     * The standard client characteristic configuration descriptor. Writing it is what switches
     * notifications on or off at the peer, and onDescriptorWrite updates mNotificationsEnabled
     * only for this UUID.
     */
    private static final UUID CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");// 通道数据通知状态

    private String TAG = "BleService";
    private String mMacAddress;

    // 通道操作相关字段，用于监听操作状态
    private boolean mNotificationsEnabled;
    /**
     * Set by writeData. Cleared by any notification, by a new GATT connection or by the reply
     * timeout. While it is set, writeData drops frames without notice, so at most one frame is in
     * flight.
     */
    private boolean mBusy;
    /**
     * Holds a non-zero status from a GATT callback or from the connect timeout. The wait loops in
     * conn, waitUntilDisconnected and setCharacteristicNotification stop once it is set, and
     * terminateConnection resets it to 0.
     */
    private int mErrorState;
    /**
     * Monitor shared by the blocking connection thread, the GATT callbacks and the handler. Every
     * state change that a waiter depends on is followed by notifyAll on it.
     */
    private final Object mLock = new Object();

    /**
     * Holds one of BleError's state codes. The send methods refuse to write unless it equals
     * STATE_CONNECTED_AND_READY, and conn only starts a connection from STATE_DISCONNECT.
     */
    private int connectState = BleError.STATE_DISCONNECT.getErrorCode();//连接状态

    /**
     * 外同步处理部分--------------------------------------------------------------------------
     */
    private List<SportDataItem> sportItemList;//运动数据队列
    /**
     * Working object of the hourly sport sync. It is created or reset by each 0x13 reply, filled
     * by the 0x14 replies and set to null after the final callback.
     */
    private SportData dayData;//运动总数据
    /**
     * Working object of the sleep sync. It is created or reset by the 0x16 reply and set to null
     * in deal0x18RespData; the 0x17 and 0x19 handlers ignore replies while it is null.
     */
    private SleepData sleepData;//睡眠总数据
    /**
     * Taken from byte 15 of each 0x13 reply. If it is 1 when the 0x15 reply arrives, the sync
     * reports SYNC_FINISH; otherwise it reports state 0 and asks for the next day.
     */
    private int leftDaysToSync;//小时数据，未同步运动天数

    /**
     * Receives each synced day: state 0 for an intermediate day and SYNC_FINISH for the last one.
     * If the first request cannot be sent, it receives the error code and null data.
     */
    public abstract interface SyncDayDataListener {
        int SYNC_FINISH = 100;

        /**
         * 同步小时数据的回调，返回同步的状态和每小时的数据
         *
         * @param state
         * @param syncData
         */
        public void callback(int state, SportData syncData);
    }

    /**
     * Called with SYNC_FINISH and the filled SleepData when the sleep sync ends, or with an error
     * code and null when the 0x16 request cannot be sent.
     */
    public abstract interface SyncSleepListener {
        // 用此状态指示同步结束
        int SYNC_FINISH = 100;

        public void callback(int state, SleepData syncData);
    }

    public abstract interface GetDeviceInfoListener {
        public void callback(int state, DeviceInfo data);
    }

    public abstract interface GetDeviceTimeListener {
        public void callback(int state, Calendar time);
    }

    public abstract interface SetTimeListener {
        public void callback(int state);
    }

    public abstract interface SetPersonalInfoListener {
        public void callback(int state);
    }

    public abstract interface SetGoalListener {
        public void callback(int state);
    }

    public abstract interface SetAlarmListener {
        public void callback(int state);
    }

    public abstract interface RemindStartListener {
        public void callback(int state);
    }

    public abstract interface RemindEndListener {
        public void callback(int state);
    }

    public abstract interface ElseCmdListener {
        public void callback(int state);
    }

    public abstract interface LongTimeSetListener {
        public void callback(int state);
    }

    /**
     * 安利防丢失
     */
    public abstract interface AnliLossListener {
        public void callback(int state);
    }

    public abstract interface OnceSportListener {
        public void callback(int state, OnceSport data);
    }

    /**
     * Called with state 0 and the whole list once the device answers with an all-zero start time.
     * The list object is reused, and the next send0x11Cmd call clears it first.
     */
    public abstract interface AllOnceSportListener {
        public void callback(int state, List<SportDataItem> sportItemlist);
    }

    /**
     * Receives the 16 unsigned values of any reply whose command byte has no dedicated case in
     * paraseData, or an error code with null data.
     */
    public abstract interface OtherCmdListener {
        public void receiveMsg(int state, int[] data);
    }

    /**
     * 蓝牙状信息处理头-----------------------------------------------------------------------------------
     */

    private final byte CMD_REBOOT = 0x00;
    /**
     * Command codes go in byte 2 of every frame. Replies carry the same code in byte 2;
     * onCharacteristicChanged uses it to match a reply to mData, and paraseData uses it to choose
     * a handler.
     */
    private final byte CMD_SET_TIME = 0x01;
    private final byte CMD_PERSONAL_INFO = 0x02;
    private final byte CMD_SET_ALARM = 0x03;
    private final byte CMD_SET_GOAL = 0x04;
    private final byte CMD_BIND = 0x07;
    private final byte CMD_GET_DEVICE_TIME = 0x0b;//读取时间
    private final byte CMD_GET_DEVICE_INFO = 0x0a;//读取设备信息

    //同步小时计步数据
    private final byte CMD_SYNC0_SPORT_DATA = 0x13;
    private final byte CMD_SYNC1_SPORT_DATA = 0x14;
    private final byte CMD_SYNC2_SPORT_DATA = 0x15;
    //同步睡眠情况
    private final byte CMD_SYNC0_SLEEP_DATA = 0x16;
    private final byte CMD_SYNC1_SLEEP_DATA = 0x17;
    private final byte CMD_SYNC2_SLEEP_DATA = 0x18;
    //发送消息提醒
    private final byte CMD_REMIND_START = 0x20;
    private final byte CMD_REMIND_END = 0x21;
    //其他命令
    private final byte CMD_ELSE = (byte) 0xf3;

    /**
     * ***************************************************************************************服务处理*************************************************
     */
    private int reWriteCount;//重写计数器

    /**
     * Replaces the service and characteristic UUIDs. connect reads these fields when it looks up
     * the service, so this call only takes effect if it comes before connect.
     */
    protected void init(UUID SERVICE_UUID, UUID WRITE_UUID, UUID NOTIFY_UUID) {
        this.SERVICE_UUID = SERVICE_UUID;
        this.WRITE_CHARACTER = WRITE_UUID;
        this.NOTIFY_CHARACTER = NOTIFY_UUID;
    }

    /**
     * Each bind returns a new LocalBinder, through which clients in the same process reach this
     * instance directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * Disconnects first, which can block in waitUntilDisconnected until the GATT callback reports
     * the link down. Then it drops the manager callback and every listener, so replies that arrive
     * afterwards reach no listener.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        disConnected();
        callBack = null;
        syncDataPerHourListener = null;
        syncSleepListener = null;
        timeListener = null;
        personalInfoListener = null;
        goalListener = null;
        alarmListener = null;
        otherCmdListener = null;
        allOnceSportListener = null;
        deviceInfoListener = null;
        remindStartListener = null;
        remindEndListener = null;
        longTimeListener = null;
        elseCmdListener = null;
        anliLossListener = null;
        onceSportListener = null;
        deviceTimeListener = null;
        return super.onUnbind(intent);
    }

    public class LocalBinder extends Binder {

        protected LocalBinder() {
        }

        public BleService getService() {
            return BleService.this;
        }
    }

    /**
     * Returns the raw BleError state code, for example to check for STATE_CONNECTED_AND_READY
     * before sending.
     */
    protected int getState() {
        return connectState;
    }

    /**
     * Starts or stops an LE scan. A start while a scan is running does nothing, and only a fresh
     * start posts SCAN_TIME_OUT, so the scan stops SCAN_TIME milliseconds after the first start.
     * Stopping removes the pending timeout, so scanTimeOut is not reported for a scan the caller
     * ended.
     */
    public void scan(boolean flag) {
        // checkBlueToothEnable also fills bluetoothAdapter, which startLeScan and stopScan rely
        // on.
        if (checkBlueToothEnable(true) != 0) {
            return;
        }
        if (flag) {
            if (!mIsScaning) {
                bluetoothAdapter.startLeScan(leScanCallback);
                mIsScaning = true;
                //发送超时信息
                handler.sendEmptyMessageDelayed(SCAN_TIME_OUT, SCAN_TIME);
            }
        } else {
            handler.removeMessages(SCAN_TIME_OUT);
            stopScan();
        }
    }

    /**
     * Connects and then sends the bind frame instead of reporting ready. The device's bind reply
     * reaches callBack.bindCallback through BIND_CALLBACK.
     */
    protected void bind(String macAddress) {
        connectBefore(macAddress, true);
    }

    /**
     * Runs connect on a new thread because conn blocks on mLock until it is woken. On the
     * handler's own thread, the CONN_TIME_OUT message meant to end that wait could not be handled
     * while the thread was blocked.
     */
    protected void connectBefore(String macAddress, boolean isRequestBind) {
        this.mMacAddress = macAddress;
        requestBind = isRequestBind;

        new Thread() {
            @Override
            public void run() {
                Log.w(TAG, "启动线程id : " + Thread.currentThread().getId());
                connect(mMacAddress, requestBind);
            }
        }.start();
    }

    /**
     * Blocks through three stages. conn waits for the link and service discovery, then the service
     * and both characteristics are looked up, and then setCharacteristicNotification waits for the
     * descriptor write. Each failure goes to terminateConnection, which either reports an error or
     * reconnects. CONN_TIME_OUT is removed only on the plain ready path or when a bind reply is
     * parsed.
     */
    public void connect(String macAddress, boolean isRequestBind) {
        if (checkBlueToothEnable(true) != 0 || macAddress == null) {
            return;
        }
        // 发送连接超时信息
        this.handler.sendEmptyMessageDelayed(CONN_TIME_OUT, CONN_TIME);
        conn(macAddress);// 执行连接，此处会阻塞线程，直到连接到设备为止
        Log.i(TAG, "连接步骤已经完成");
        // conn can return without creating a link. In that case terminateConnection gets whatever
        // mErrorState holds, and if that is 0 nothing is reported.
        if (gatt == null) {
            Log.e(TAG, "gatt == null");
            terminateConnection(mErrorState);
            return;
        }

        mMacAddress = macAddress;
        // A non-zero value here came from a GATT status or from the connect timeout during conn.
        if (mErrorState > 0) {
            Log.e(TAG, "An error occurred while connecting to the device:"
                    + mErrorState);
            terminateConnection(mErrorState);
            return;
        }
        // 取得设备中的服务
        BluetoothGattService dfuService = gatt.getService(SERVICE_UUID);
        if (dfuService == null) {
            Log.e(TAG, "DFU service does not exists on the device");
            terminateConnection(BleError.SERVICE_NOT_FOUND.getErrorCode());
            return;
        }
        Log.i(TAG, "获取了设备服务");

        // 服务到通道
        writeCharacteristic = dfuService.getCharacteristic(WRITE_CHARACTER);
        notityCharacteristic = dfuService.getCharacteristic(NOTIFY_CHARACTER);
        // Both characteristics must be present. If either is missing, the link is torn down with
        // CHARACTERISTICS_NOT_FOUND, which terminateConnection reports or retries according to its
        // code.
        if (writeCharacteristic == null || notityCharacteristic == null) {
            Log.e(TAG, "DFU characteristics not found in the DFU service");
            terminateConnection(BleError.CHARACTERISTICS_NOT_FOUND
                    .getErrorCode());
            return;
        }

        // 启动通知
        setCharacteristicNotification(gatt, notityCharacteristic, true);

        Log.i(TAG, "通道开启正常");

        // With a bind request, the connection is not reported ready here; the bind frame is sent
        // with retry and the outcome arrives as a bind reply. Without one, the state is set to
        // ready, the connect timeout is cancelled and CONNECTED_AND_READY is posted.
        if (isRequestBind) {// 直接发送握手请求
            // Built by hand instead of with getHead, so this frame is 4 bytes long rather than 16,
            // and it skips cachePool.
            byte[] data = { (byte) 0xa6, 0x27, CMD_BIND, 1 };
            writeData(data, true);
        } else {
            connectState = BleError.STATE_CONNECTED_AND_READY.getErrorCode();
            handler.removeMessages(CONN_TIME_OUT);
            // 通知连接成功
            handler.sendEmptyMessage(CONNECTED_AND_READY);
        }

    }

    /**
     * 加入缓存池后写入数据
     *
     * @param data
     * @param needRetry
     */
    protected void writeDataBefore(final byte[] data, boolean needRetry) {
        // Frames whose command byte is 0x30 are never cached. Once ten frames are waiting, new
        // frames are still passed to writeData but not cached, so if writeData drops them because
        // a write is in flight they are never sent.
        if (cachePool.size() < CACHEPOOL_SIZE && data[2] != 0x30) {
            cachePool.addLast(data);
        }
        writeData(data, needRetry);
    }

    /**
     * 将数据写到characteristic
     *
     * @param data
     * @param needRetry
     *            是否超时重发
     */
    protected void writeData(final byte[] data, boolean needRetry) {
        // Writes the frame only when no other write is waiting for a reply and a connection
        // exists. Otherwise the frame is dropped without notice, and only a cached copy is sent
        // later, from paraseData.
        Log.i(TAG, "写入数据" + Arrays.toString(data) + "mBusy = " + mBusy);
        if (!mBusy && writeCharacteristic != null && gatt != null) {
            // Every write with retry posts a new timeout, and a matching reply removes it. The
            // resends themselves happen in the DEVICE_NOT_REPONSE handler case.
            if (needRetry) {
                // 指定时间后会执行超时处理
                handler.sendEmptyMessageDelayed(DEVICE_NOT_REPONSE, REPONSE_TIME);
            }
            mBusy = true;
            // mData keeps the frame for resending and for matching the command byte of the next
            // notification.
            this.mData = data;
            writeCharacteristic.setValue(data);
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }

    /**
     * Error code 0 makes terminateConnection close the link without reporting anything or
     * reconnecting.
     */
    protected void disConnected() {
        terminateConnection(0);
    }

    /**
     * ****************************************************************************
     * ***************连接设备处理和常用函数*************
     * ***************************************************
     */

    private void conn(String mac) {
        // Blocks the calling thread until the GATT callbacks move connectState past
        // STATE_CONNECTING and STATE_CONNECTED, or until mErrorState is set by a callback or by
        // the connect timeout. A state change only takes effect once onServicesDiscovered or a
        // disconnect reports it.
        Log.i(TAG, "进入连接");
        // A second connect while a link is in progress or up is refused. It is reported as an
        // error whose code is the current state.
        if (connectState != BleError.STATE_DISCONNECT.getErrorCode()) {
            handler.sendMessage(handler.obtainMessage(OCCURR_ERROR,
                    connectState, 0, "在连接时蓝牙状态错误，此时状态" + connectState));
            return;
        }

        // Set before connectGatt so that the wait loop below starts in a state it waits through.
        connectState = BleError.STATE_CONNECTING.getErrorCode();

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
        if (device == null) {
            Log.i(TAG, "Device not found.  Unable to connect.");
            return;
        }
        // autoConnect false asks for a direct connection. The results arrive in mGattCallback on
        // another thread and wake this wait through mLock.
        gatt = device.connectGatt(this, false, mGattCallback);

        // 等待连接状态变化
        try {
            // Waits at least once before checking the state, so it depends on a later notifyAll,
            // from a callback or from CONN_TIME_OUT, to resume.
            synchronized (mLock) {
                do {
                    mLock.wait();
                } while (((connectState == BleError.STATE_CONNECTING.getErrorCode())
                        || (connectState == BleError.STATE_CONNECTED.getErrorCode()))
                        && mErrorState == 0);
            }
        } catch (final InterruptedException e) {
            Log.e(TAG, "Sleeping interrupted", e);
        }

    }

    /**
     * 中断连接，错误码不超过0x104且不为0x8d时尝试重连
     *
     * @param error
     */
    private void terminateConnection(int error) {
        // When a link exists, notifications are switched off first and disconnect then blocks
        // until the link is down. After that, the error code selects one of three outcomes.
        Log.e(TAG, "将要中断连接 error = " + error);
        if (connectState != BleError.STATE_DISCONNECT.getErrorCode()) {
            Log.w(TAG, "正在停止连接" + error + "---state = " + connectState);
            // The service lookup and descriptor write are best effort. Any exception, including
            // one caused by gatt being null, is caught so that the disconnect below still runs.
            try {
                BluetoothGattService dfuService = gatt
                        .getService(SERVICE_UUID);
                if (dfuService != null) {
                    BluetoothGattCharacteristic controlPointCharacteristic = dfuService
                            .getCharacteristic(NOTIFY_CHARACTER);
                    setCharacteristicNotification(gatt,
                            controlPointCharacteristic, false);
                }
            } catch (Exception e) {

            }
            Log.i(TAG, "通道关闭");
            disconnect();
            Log.i(TAG, "断开锁已结");
        }
        Log.w(TAG, "线程id : " + Thread.currentThread().getId());
        // Worked cases. 0 does nothing more. 0x8d or any value above 0x104, such as 0x105, cancels
        // the connect timeout and reports through OCCURR_ERROR. Any other value, for example 0x20
        // or a negative number, starts a new connection thread to the same address with the same
        // bind choice.
        if (error == 0) {
            // 当错误码为：0的时候，不需要处理

        } else if (error > 0x104 || error == 0x8d) {

            handler.removeMessages(CONN_TIME_OUT);
            Log.i(TAG, "断开 error" + error);
            handler.sendMessage(handler.obtainMessage(OCCURR_ERROR, error, 0,
                    BleError.getErrorMsgByCode(error)));
        } else {
            // 当错误码不超过0x104的时候，尝试重连
            connectBefore(mMacAddress, requestBind);
        }
        // Cleared so that later wait loops do not stop at once on this error.
        mErrorState = 0;
    }

    /**
     * Does nothing when already disconnected. From STATE_CONNECTING, the state becomes
     * disconnected right after gatt.disconnect, without waiting. From any other state, the thread
     * blocks until onConnectionStateChange reports the disconnect or an error is set, and the
     * state is then forced to disconnected either way.
     */
    private void disconnect() {
        if (connectState == BleError.STATE_DISCONNECT.getErrorCode())
            return;

        boolean wasConnecting = connectState == BleError.STATE_CONNECTING.getErrorCode();
        connectState = BleError.STATE_DISCONNECTING.getErrorCode();
        Log.i(TAG, "Disconnecting from the device...");

        if (gatt != null)
            gatt.disconnect();

        if (wasConnecting)
            connectState = BleError.STATE_DISCONNECT.getErrorCode();
        else {
            waitUntilDisconnected();
            connectState = BleError.STATE_DISCONNECT.getErrorCode();
        }
    }

    /**
     * Wait until the connection state will change to {@link BleError#STATE_DISCONNECT}.
     */
    private void waitUntilDisconnected() {
        // Like the other waits, this checks only after a first wait, so it needs a later notifyAll
        // from a GATT callback or the handler in order to return.
        try {
            synchronized (mLock) {
                do {
                    mLock.wait();
                } while (connectState != BleError.STATE_DISCONNECT.getErrorCode() && mErrorState == 0);
            }
        } catch (final InterruptedException e) {
            Log.e(TAG, "Sleeping interrupted", e);
        }
    }

    private void refreshDeviceCache() {
        if (gatt != null) {
            try {
                // refresh() is hidden in BluetoothGatt, so it is called using reflection.
                final Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    final boolean success = (Boolean) refresh.invoke(gatt);
                    Log.i(TAG, "Refreshing result: " + success);
                }
            } catch (final Exception e) {
                Log.e(TAG, "An exception occured while refreshing device", e);
            }
        }
    }

    /**
     * Turns notifications on or off both locally and at the peer, through the configuration
     * descriptor, then blocks until onDescriptorWrite reports. The wait continues only while the
     * flag still differs from the request and the link is in the expected state:
     * STATE_SERVICE_DISCOVERY when enabling, STATE_CONNECTED_AND_READY when disabling.
     */
    private void setCharacteristicNotification(BluetoothGatt gatt,
                                               BluetoothGattCharacteristic characteristic, boolean enabled) {

        // Reset so that an error left from an earlier step does not end the wait below at once.
        mErrorState = 0;
        gatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(CONFIG_DESCRIPTOR_UUID);
        descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // The write completes later in onDescriptorWrite. That callback sets mNotificationsEnabled
        // from the first value byte and, when enabling, moves connectState to ready, which ends
        // this wait.
        gatt.writeDescriptor(descriptor);

        try {
            synchronized (mLock) {
                do {
                    Log.e(TAG, "mNotificationsEnabled = " + mNotificationsEnabled
                            + "---enable = " + enabled + "---connectState = "
                            + connectState);
                    mLock.wait();
                } while (mNotificationsEnabled != enabled
                        && ((connectState == BleError.STATE_SERVICE_DISCOVERY.getErrorCode()
                        && enabled)
                        || (!enabled
                        && connectState == BleError.STATE_CONNECTED_AND_READY.getErrorCode()))
                        && mErrorState == 0);
            }

        } catch (final InterruptedException e) {
            Log.e(TAG, "Sleeping interrupted", e);
        }
    }

    /**
     * **********************扫描处理和常用函数********************************************************************
     * ************************
     */

    private void stopScan() {
        // Always clears mIsScaning, so a later scan(true) starts a new scan even if this stop call
        // was made while no scan was running.
        bluetoothAdapter.stopLeScan(leScanCallback);
        mIsScaning = false;
    }

    /**
     * Checks at once, so the new callback hears through OCCURR_ERROR if Bluetooth is unavailable.
     */
    protected void setBleManagerCallBack(BleManagerCallBack callBack) {
        this.callBack = callBack;
        checkBlueToothEnable(true);
    }

    /**
     * 检查蓝牙是否可用
     *
     * @param showToast
     *            是否通知
     * @return 蓝牙可用时返回0，否则返回错误码
     */
    private int checkBlueToothEnable(boolean showToast) {
        // Later checks overwrite earlier codes, so the last failing check wins. With no BLE
        // feature and a disabled adapter, the result is 0x67, not 0x66. The adapter is fetched
        // once from the BluetoothManager and kept for later calls.
        int state = 0;
        if (bluetoothAdapter == null) {
            final BluetoothManager bluetoothManager = (BluetoothManager) this
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                state = 0x65;
            } else {
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
        if (bluetoothAdapter == null) {
            state = 0x65;
        }
        if (!this.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            state = 0x66;
        }
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            state = 0x67;
        }

        // Callers that pass false report the code to their own listener instead of through the
        // manager callback.
        if (showToast && state != 0) {
            handler.sendMessage(handler.obtainMessage(OCCURR_ERROR, state, 0,
                    BleError.getErrorMsgByCode(state)));
        }
        return state;
    }

    // ******************************************************************************************************
    private Handler handler = new Handler() {

        // Built with the no-argument constructor, so it runs on the looper of the thread that
        // constructs the service. Reply parsing, listener calls for replies and every callBack
        // call happen there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCAN_TIME_OUT:
                    stopScan();
                    callBack.scanTimeOut();
                    break;
                case SEND_DEVICE:
                    callBack.discoverDevice((ExpandDevice) msg.obj);
                    break;
                case CONN_TIME_OUT:
                    // Only sets the error and wakes waiters. The waiting connect thread then sees
                    // mErrorState and calls terminateConnection, whose code decides between
                    // reporting and reconnecting.
                    mErrorState = BleError.CONNECT_TIME_OUT.getErrorCode();
                    synchronized (mLock) {
                        mLock.notifyAll();
                    } // 连接超时
                    VDLog.e(TAG, "-----------连接超时----10秒----------");
                    break;
                case CONNECTED_AND_READY:
                    // The application's current device is set to this address before the connect
                    // broadcast is sent.
                    AiduApplication.currentDevice = mMacAddress;
                    sendBroadcast(new Intent("action.aidu.ble.connect"));
                    if (callBack != null) {
                        callBack.connectedAndReady();
                    }
                    break;
                case CONNECT_LOSS:
                    AiduApplication.currentDevice = null;
                    sendBroadcast(new Intent("action.aidu.ble.disconnect"));
                    if (callBack != null) {
                        callBack.connectLoss();
                    }
                    break;
                case DEVICE_NOT_REPONSE:
                    // Cleared before resending because writeData drops frames while mBusy is set;
                    // otherwise the retry below would be discarded.
                    mBusy = false; // 释放锁定，这很重要

                    // Up to five resends follow the first write, six writes in all, each with a
                    // fresh timeout. After that the counter resets and the frame is given up.
                    if (reWriteCount < 5) {
                        reWriteCount++;
                        Log.v(TAG, "重发" + reWriteCount);
                        writeData(mData, true);
                    } else {
                        reWriteCount = 0;
                        // A bind request that got no reply through all retries ends the connection
                        // and reports bind result 3 to the manager callback.
                        if (mData[2] == CMD_BIND && mData[3] == 0x01) {
                            disConnected();
                            callBack.bindCallback(3);// 5次没有回复
                            break;
                        }
                        if (cachePool.size() > 0) {

                            // equals on arrays compares references, so the head is removed only if
                            // it is the same array object as mData. This holds for frames queued
                            // by writeDataBefore and for frames resent from the queue.
                            if (cachePool.getFirst().equals(mData)) {
                                Log.w(TAG, "未收到回复，移除缓存" + Arrays.toString(mData));
                                cachePool.removeFirst();
                            }
                        }

                    }
                    break;

                case OCCURR_ERROR:
                    callBack.occurrError(msg.arg1, (String) msg.obj);

                    break;
                case BIND_CALLBACK:
                    AiduApplication.currentDevice = mMacAddress;
                    // arg1 carries byte 3 of the bind reply, as read in paraseData.
                    callBack.bindCallback(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };
    //
    // ****************************蓝牙扫描回调事件******************************
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // Runs for every advertisement. Only devices whose decoded name contains
            // SCAN_DEVICE_NAME are passed on, through the handler, so discoverDevice runs on the
            // handler's thread. The name comes from the scan record, not from device.getName().
            String deviceName = decodeDeviceName(scanRecord);
            Log.v(TAG, "扫描到设备-->"+device.getName()+"---address = "+device.getAddress()+"---rssi = "+rssi);
            if (deviceName != null && deviceName.contains(SCAN_DEVICE_NAME)) {
                ExpandDevice exDevice = new ExpandDevice(device.getAddress(),
                        deviceName, rssi);
                handler.sendMessage(handler.obtainMessage(SEND_DEVICE, exDevice));
            }

        }
    };
    // ***********************************************************************************/
    // ********************************* 与设备相关的回调***********************************************/
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            Log.i(TAG, "connect state change");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    Log.i(TAG, "Connected to GATT server");
                    // A new link starts with no write in flight.
                    mBusy = false;
                    connectState = BleError.STATE_CONNECTED.getErrorCode();

                    // Starts service discovery. Its result arrives in onServicesDiscovered, which
                    // moves the state on and wakes conn.
                    if (!gatt.discoverServices()) {
                        Log.e(TAG, "Attempting to start service discovery...failed");
                        mErrorState = BleError.SERVICE_DISCOVERY_NOT_STARTED
                                .getErrorCode();
                    }
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    Log.i(TAG, "Disconnected from GATT server");
                    // CONNECT_LOSS is posted for every disconnect, including those asked for
                    // through disconnect().
                    handler.sendEmptyMessage(CONNECT_LOSS);
                    connectState = BleError.STATE_DISCONNECT.getErrorCode();
                    if (gatt != null) {
                        mNotificationsEnabled = false;

                        refreshDeviceCache();
                        gatt.close();
                    }

                }
            } else {
                Log.e(TAG, "Connection state change error: " + status
                        + " newState: " + newState);
                // On a failed status, the status is stored in mErrorState, which ends the wait in
                // conn, and the state is left at STATE_CONNECTED rather than disconnected.
                mErrorState = status;
                connectState = BleError.STATE_CONNECTED.getErrorCode();
                gatt.close();
            }

            // Every outcome wakes all waiters on mLock, and each wait loop re-checks its own
            // condition.
            synchronized (mLock) {
                mLock.notifyAll();
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "Services discovered");
                connectState = BleError.STATE_SERVICE_DISCOVERY.getErrorCode();
            } else {
                Log.e(TAG, "Service discovery error: " + status);
                mErrorState = status;
            }

            synchronized (mLock) {
                mLock.notifyAll();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "写描述返回");
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "Descriptor write error: " + status);
                mErrorState = status;
            } else {
                // Only the configuration descriptor changes the notification flag. A first value
                // byte of 1 means notifications are on, as in ENABLE_NOTIFICATION_VALUE.
                if (CONFIG_DESCRIPTOR_UUID.equals(descriptor.getUuid())) {
                    mNotificationsEnabled = descriptor.getValue()[0] == 1;
                    if (mNotificationsEnabled) {
                        // The link counts as ready as soon as notifications are on, before connect
                        // has finished its own steps.
                        connectState = BleError.STATE_CONNECTED_AND_READY.getErrorCode();
                        Log.i(TAG, "通知通道打开");
                    }
                }
            }

            synchronized (mLock) {
                mLock.notifyAll();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // Success is only logged. A write counts as answered only when a notification with the
            // same command arrives. A failed status is stored in mErrorState without waking
            // anyone.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "onCharacteristicWrite==>"
                        + Arrays.toString(characteristic.getValue()));
            } else {
                Log.e(TAG, "Characteristic write error: " + status);
                mErrorState = status;
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Any notification frees the write gate, even one that does not answer the frame in
            // mData.
            mBusy = false;
            final byte[] response = characteristic.getValue();
            // A reply answers mData when byte 2 matches, or when 0x42 was sent and 0x40 came back.
            // Only then are the retry timeout and counter cleared and the frame removed from the
            // cache. Both arrays are read at index 2, so frames need at least three bytes.
            if (mData[2] == response[2]
                    || (mData[2] == 0x42 && response[2] == 0x40)) {
                Log.i(TAG, "收到回复-->" + Arrays.toString(response));
                handler.removeMessages(DEVICE_NOT_REPONSE);
                reWriteCount = 0;
                if (cachePool.contains(mData)) {
                    Log.i(TAG, "移除缓存");
                    cachePool.remove(mData);
                }

            }
            // Parsing is posted to the handler, so listeners run on its thread rather than on the
            // GATT callback thread.
            paraseDataBefore(response);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // The read, descriptor read, reliable write and RSSI callbacks are only logged.
            // Nothing in this class starts those operations.
            Log.i(TAG, "onCharacteristicRead: " + status);
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "onDescriptorRead: " + status);
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            Log.i(TAG, "onReliableWriteCompleted: " + status);
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.i(TAG, "onReadRemoteRssi: " + status);
            super.onReadRemoteRssi(gatt, rssi, status);
        }

    };

    // 唤醒等待连接的线程
    private Runnable connTimeOut = new Runnable() {

        @Override
        public void run() {
            // Wakes every thread waiting on mLock without setting an error, so each wait loop just
            // re-checks its condition.
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }
    };

    /**
     * 解析广播头部信息
     *
     * @param advData
     * @return
     */
    public String decodeDeviceName(byte[] advData) {
        // Walks advertising structures laid out as length, type, data, where the length counts the
        // type byte. For example, [5, 0x09, a, b, c, d] gives len 5, type 0x09 and a 4-byte name
        // starting at index 2. A zero length ends the walk, and the first name structure found is
        // returned.
        String name = null;
        int index = 0;
        while (index < advData.length) {
            int len = advData[index++];
            if (len == 0)
                break; // Error: Line Length cannot be 0. Go to next
            // advertisement packet
            int type = advData[index++];
            switch (type) {
                case COMPLETE_LOCAL_NAME:
                case SHORTENED_LOCAL_NAME:
                    name = decodeLocalName(advData, index, len - 1);
                    return name;
            }
            // Skips the data part. index already points past the type byte, hence len - 1.
            index += len - 1;
        }

        return name;
    }

    public String decodeLocalName(final byte[] data, final int start,
                                  final int length) {
        try {
            // A length that runs past the end of the array is caught and gives null instead of an
            // exception.
            return new String(data, start, length, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            Log.e(TAG, "Unable to convert the complete local name to UTF-8", e);
            return null;
        } catch (final IndexOutOfBoundsException e) {
            Log.e(TAG, "Error when reading complete local name", e);
            return null;
        }
    }

    /**
     * 返回默认的头
     *
     * @return
     */
    private byte[] getHead() {
        // Every frame built here is 16 bytes long and starts with the two fixed header bytes; all
        // other bytes stay 0 until set.
        byte[] data = new byte[16];
        data[0] = (byte) 0xa6;
        data[1] = 0x27;
        return data;
    }

    /**
     * 解除与设备的绑定关系
     */
    protected void unBindDevice(boolean needRetry) {
        // Writes the bind command with 2 in byte 3. If the link is still in service discovery,
        // notifications are turned on again first, but the call still reports an error and sends
        // nothing.
        if (checkBlueToothEnable(true) != 0) {
            return;
        }
        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            if (connectState == BleError.STATE_SERVICE_DISCOVERY.getErrorCode()) {
                setCharacteristicNotification(gatt, notityCharacteristic, true);
            }
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            handler.sendMessage(handler.obtainMessage(OCCURR_ERROR,
                    connectState, 0,
                    "解绑设备时，蓝牙状态有误 --> "
                            + BleError.getErrorMsgByCode(connectState)));
            return;
        }
        byte[] data = getHead();
        data[2] = CMD_BIND;
        data[3] = 2;// 0x01 绑定 0x02 解绑
        writeDataBefore(data, needRetry);
    }

    /**
     * 设备重启
     */
    public void send0x00Cmd(boolean needRetry) {
        // Unlike unBindDevice, the service-discovery case turns notifications on without reporting
        // an error. Either way, nothing is sent unless the state was already ready.
        if (checkBlueToothEnable(true) != 0) {
            return;
        }
        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            if (connectState == BleError.STATE_SERVICE_DISCOVERY.getErrorCode()) {
                setCharacteristicNotification(gatt, notityCharacteristic, true);
            } else {
                Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
                handler.sendMessage(handler.obtainMessage(OCCURR_ERROR,
                        connectState, 0,
                        "重启设备时，蓝牙状态有误 --> "
                                + BleError.getErrorMsgByCode(connectState)));
            }
            return;
        }
        byte[] data = getHead();
        data[2] = CMD_REBOOT;

        writeDataBefore(data, needRetry);
    }

    /**
     * 发送设定时间
     *
     * @param listener
     */
    public void send0x01Cmd(SetTimeListener listener, boolean needRetry) {
        // A null listener sends nothing. The listener is stored before the checks, so a failure is
        // reported to it directly, while success comes later from the 0x01 reply in paraseData.
        if (listener == null) {
            return;
        }
        timeListener = listener;
        int stateCode = checkBlueToothEnable(false);
        if (stateCode != 0) {
            listener.callback(stateCode);
            return;
        }

        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            listener.callback(connectState);
            return;
        }

        // 构造出需要写入的参数
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        // Calendar counts Sunday as 1 and Monday as 2. Subtracting 2 gives Monday 0 through
        // Saturday 5 and Sunday -1, which the next line turns into 6.
        int week = c.get(Calendar.DAY_OF_WEEK) - 2;
        if (week < 0)
            week = week + 7;
        byte[] data = getHead();
        data[2] = CMD_SET_TIME;

        // Two-byte values go low byte first, so 0x0123 is sent as 0x23 and then 0x01.
        data[3] = (byte) (year & 0xff);
        data[4] = (byte) ((year >> 8) & 0xff);
        data[5] = (byte) month;
        data[6] = (byte) day;
        data[7] = (byte) hour;
        data[8] = (byte) minute;
        data[9] = (byte) second;
        data[10] = (byte) week;

        writeDataBefore(data, needRetry);

    }

    /**
     * 设置个人信息
     *
     * @param listener
     * @param weight
     * @param height
     * @param gender
     * @param birthday
     * @param stride
     * @param metric
     */
    public void send0x02Cmd(SetPersonalInfoListener listener, int weight,
                            byte height, byte gender, String birthday, byte stride, byte metric, boolean needRetry) {
        // birthday must hold three dash-separated integers, year first, then month and day. Any
        // other shape throws from the array indexing or from parseInt before anything is sent.
        if (listener == null) {
            return;
        }
        personalInfoListener = listener;

        int stateCode = checkBlueToothEnable(false);
        if (stateCode != 0) {
            listener.callback(stateCode);
            return;
        }

        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            listener.callback(connectState);
            return;
        }

        byte[] data = getHead();
        data[2] = CMD_PERSONAL_INFO;
        // Weight is sent as two bytes, low byte first, so values above 65535 lose their high bits.
        data[3] = (byte) (weight & 0xff);
        data[4] = (byte) ((weight >> 8) & 0xff);

        data[5] = height;
        data[6] = gender;
        String str[] = birthday.split("-");
        int year = Integer.parseInt(str[0]);
        int month = Integer.parseInt(str[1]);
        int day = Integer.parseInt(str[2]);
        data[7] = (byte) (year & 0xff);
        data[8] = (byte) ((year >> 8) & 0xff);
        data[9] = (byte) month;
        data[10] = (byte) day;
        data[11] = stride;

        data[12] = metric;

        writeDataBefore(data, needRetry);

    }

    /**
     * 设置闹钟
     *
     * @param listener
     * @param id
     * @param hour
     * @param minute
     * @param repetitions
     */
    public void send0x03Cmd(SetAlarmListener listener, byte id, byte hour,
                            byte minute, byte repetitions, boolean needRetry) {
        if (listener == null) {
            return;
        }

        // The id, hour, minute and repetitions bytes are copied into bytes 3 to 6 unchanged; no
        // range is checked here.
        alarmListener = listener;

        int stateCode = checkBlueToothEnable(false);
        if (stateCode != 0) {
            listener.callback(stateCode);
            return;
        }

        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            listener.callback(connectState);
            return;
        }

        byte[] data = getHead();
        data[2] = CMD_SET_ALARM;
        data[3] = id;
        data[4] = hour;
        data[5] = minute;
        data[6] = repetitions;
        writeDataBefore(data, needRetry);

    }

    /***
     * 设置每日目标
     *
     * @param listener
     * @param steps
     * @param sleep_minutes
     */
    public void send0x04Cmd(SetGoalListener listener, int steps,
                            int sleep_minutes, boolean needRetry) {
        if (listener == null) {
            return;
        }
        goalListener = listener;

        int stateCode = checkBlueToothEnable(false);
        if (stateCode != 0) {
            listener.callback(stateCode);
            return;
        }

        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            listener.callback(connectState);
            return;
        }

        byte[] data = getHead();
        data[2] = CMD_SET_GOAL;
        // Steps go out as four bytes, low byte first. 10000 is 0x2710, which gives 0x10, 0x27, 0,
        // 0.
        for (int i = 0; i < 4; i++) {
            data[3 + i] = (byte) ((steps >> (i * 8)) & 0xff);
        }
        // Sleep minutes take two bytes. 480 is 0x1E0 and is sent as 0xE0 and then 0x01.
        data[7] = (byte) (sleep_minutes & 0xff);
        data[8] = (byte) ((sleep_minutes >> 8) & 0xff);
        writeDataBefore(data, needRetry);

    }

    /**
     * 读取设备信息
     */
    public void send0x0aCmd(GetDeviceInfoListener listener, boolean needRetry) {
        if (listener == null) {
            return;
        }
        // The reply is turned into a DeviceInfo in deal0x0aRespData and passed to this listener.
        deviceInfoListener = listener;

        int stateCode = checkBlueToothEnable(false);
        if (stateCode != 0) {
            listener.callback(stateCode, null);
            return;
        }

        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            listener.callback(connectState, null);
            return;
        }
        byte[] data = getHead();
        data[2] = CMD_GET_DEVICE_INFO;
        writeDataBefore(data, needRetry);

    }

    /**
     * 获取设备时间
     *
     * @param listener
     */
    public void send0x0bCmd(GetDeviceTimeListener listener, boolean needRetry) {
        if (listener == null) {
            return;
        }
        deviceTimeListener = listener;

        int stateCode = checkBlueToothEnable(false);
        if (stateCode != 0) {
            listener.callback(stateCode, null);
            return;
        }

        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            listener.callback(connectState, null);
            return;
        }
        byte[] data = getHead();
        data[2] = CMD_GET_DEVICE_TIME;
        writeDataBefore(data, needRetry);

    }

    /**
     * 远程同步小时的运动数据
     *
     * @param listener
     */
    public void send0x13Cmd(SyncDayDataListener listener,
                            boolean needRetry) {
        if (listener == null) {
            return;
        }
        // Starts the hourly sport sync, and each reply handler then sends the next frame. The 0x13
        // reply gives the day summary, 0x14 fetches the numbered data packets, and 0x15 closes the
        // day. deal0x15ResData then calls this method again for the next day, until the device
        // reports one day left.
        syncDataPerHourListener = listener;

        int stateCode = checkBlueToothEnable(false);
        if (stateCode != 0) {
            listener.callback(stateCode, null);
            return;
        }

        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            listener.callback(connectState, null);
            return;
        }

        byte[] data = getHead();
        data[2] = CMD_SYNC0_SPORT_DATA;
        writeDataBefore(data, needRetry);
    }

    private void send0x14Cmd(int serial) {

        byte[] data = getHead();
        data[2] = CMD_SYNC1_SPORT_DATA;
        // The serial goes out as two bytes, low byte first. These follow-up frames are always sent
        // with retry through the cache.
        data[3] = (byte) (serial & 0xff);
        data[4] = (byte) ((serial >> 8) & 0xff);
        writeDataBefore(data, true);
    }

    private void send0x15Cmd() {
        if (syncDataPerHourListener == null) {
            return;
        }
        byte[] data = getHead();
        data[2] = CMD_SYNC2_SPORT_DATA;
        // Sends the day's date from dayData back to the device: year as two bytes, then month and
        // day. This needs dayData to be set by a 0x13 reply.
        String dateValue = dayData.getDate();
        String[] dateSet = dateValue.split("-");
        int year = Integer.parseInt(dateSet[0]);
        data[3] = (byte) (year & 0xff);
        data[4] = (byte) ((year >> 8) & 0xff);
        // Month and day are parsed with Byte.parseByte, so the date parts must be plain decimal
        // numbers.
        data[5] = Byte.parseByte(dateSet[1]);
        data[6] = Byte.parseByte(dateSet[2]);

        writeDataBefore(data, true);
    }

    /**
     * 远程同步睡眠数据
     *
     * @param listener
     */
    public void send0x16Cmd(SyncSleepListener listener, boolean needRetry) {
        if (listener == null) {
            return;
        }
        // Starts the sleep sync, which runs 0x16 for the summary, then 0x19 for the totals, then
        // the numbered 0x17 packets, and then 0x18 to close.
        syncSleepListener = listener;

        int stateCode = checkBlueToothEnable(false);
        if (stateCode != 0) {
            listener.callback(stateCode, null);
            return;
        }

        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            listener.callback(connectState, null);
            return;
        }

        byte[] data = getHead();
        data[2] = CMD_SYNC0_SLEEP_DATA;
        writeDataBefore(data, needRetry);

    }

    private void send0x17Cmd(int serial) {
        byte[] data = getHead();
        data[2] = CMD_SYNC1_SLEEP_DATA;
        data[3] = (byte) (serial & 0xff);
        data[4] = (byte) ((serial >> 8) & 0xff);
        writeDataBefore(data, true);
    }

    private void send0x18Cmd() {
        byte[] data = getHead();
        data[2] = CMD_SYNC2_SLEEP_DATA;
        String dateValue = sleepData.getDate();
        String[] dateSet = dateValue.split("-");
        int year = Integer.parseInt(dateSet[0]);
        data[3] = (byte) (year & 0xff);
        data[4] = (byte) ((year >> 8) & 0xff);
        data[5] = Byte.parseByte(dateSet[1]);
        data[6] = Byte.parseByte(dateSet[2]);
        writeDataBefore(data, true);
    }

    private void send0x19Cmd() {
        byte[] data = getHead();
        data[2] = (byte) 0x19;
        writeDataBefore(data, true);
    }

    /**
     * Text and type of a multi-packet reminder, kept so that deal0x20RespData can send the next
     * packet. The text is cleared after the last packet is acknowledged.
     */
    private String tempRemindExtra;
    private byte tempRemindType;

    /**
     * 发送消息提醒同步消息
     *
     * @param listener
     * @param type
     * @param serial
     * @param extra
     * @param needRetry
     */
    public void send0x20Cmd(RemindStartListener listener, byte type, byte serial,
                            String extra, boolean needRetry) {
        if (listener == null) {
            return;
        }
        remindStartListener = listener;

        int stateCode = checkBlueToothEnable(false);
        if (stateCode != 0) {
            listener.callback(stateCode);
            return;
        }

        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            listener.callback(connectState);
            return;
        }

        // The text is split into 10-character packets numbered from 1, and len counts the
        // characters plus one. With 25 characters there are 3 packets: serials 1 and 2 carry 10
        // characters with len 0x0b, and serial 3 carries 5 with len 6. A length that is a multiple
        // of 10, such as 20, still gives 3 packets, and the last has len 1 and no characters.
        byte len = 0x01;
        if (extra != null) {
            int num = (extra.length() / 10) + 1;
            len = serial == num ? (byte) ((extra.length() % 10) + 1) : 0x0b;
            tempRemindExtra = extra;
        }
        tempRemindType = type;
        byte[] data = getHead();
        data[2] = CMD_REMIND_START;
        data[3] = type;
        data[4] = len;
        data[5] = serial;
        if (extra != null) {
            for (int i = 0; i < len - 1; i++) {
                Log.e(TAG, "6 + i = " + (6 + i) + "-->len = " + len);
                // Each character is cast to a byte, which keeps only its low 8 bits.
                data[6 + i] = (byte) extra.charAt((serial - 1) * 10 + i);
            }
        }
        writeDataBefore(data, needRetry);

    }

    /**
     * 结束消息提醒
     *
     * @param listener
     * @param type
     * @param needRetry
     */
    public void send0x21Cmd(RemindEndListener listener, byte type, boolean needRetry) {
        if (listener == null) {
            return;
        }
        remindEndListener = listener;

        int stateCode = checkBlueToothEnable(false);
        if (stateCode != 0) {
            listener.callback(stateCode);
            return;
        }

        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            listener.callback(connectState);
            return;
        }

        byte[] data = getHead();
        data[2] = CMD_REMIND_END;
        data[3] = type;
        writeDataBefore(data, needRetry);

    }

    /**
     * 其他命令
     *
     * @param listener
     * @param eveType
     * @param eveId
     * @param needRetry
     */
    public void send0xf3Cmd(ElseCmdListener listener, byte eveType, byte eveId, boolean needRetry) {
        if (listener == null) {
            return;
        }
        elseCmdListener = listener;

        int stateCode = checkBlueToothEnable(false);
        if (stateCode != 0) {
            listener.callback(stateCode);
            return;
        }

        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            listener.callback(connectState);
            return;
        }
        byte[] data = getHead();
        data[2] = CMD_ELSE;
        data[3] = eveType;
        data[4] = eveId;
        writeDataBefore(data, needRetry);

    }

    /**
     * 防丢失设备
     *
     * @param listener
     * @param status
     * @param dist
     * @param needRetry
     */
    public void send0x09Cmd(AnliLossListener listener, byte status, byte dist, boolean needRetry) {
        if (listener == null) {
            return;
        }
        // Replies with command 0x09 reach an empty case in paraseData, so this listener hears only
        // about failures found before sending.
        anliLossListener = listener;

        int stateCode = checkBlueToothEnable(false);
        if (stateCode != 0) {
            listener.callback(stateCode);
            return;
        }

        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            listener.callback(connectState);
            return;
        }

        byte[] data = getHead();
        data[2] = (byte) 0x09;
        data[3] = status;
        data[4] = dist;
        writeDataBefore(data, needRetry);

    }

    /**
     * 设置设备的长坐，长收功能
     *
     * @param listener
     * @param interval
     * @param startH
     * @param startM
     * @param endH
     * @param endM
     * @param repetitions
     * @param needRetry
     */
    public void send0x08Cmd(LongTimeSetListener listener, int interval, int startH,
                            int startM, int endH, int endM, byte repetitions, boolean needRetry) {
        if (listener == null) {
            return;
        }
        // The 0x08 reply also reaches the empty case in paraseData, so only failures found before
        // sending reach this listener.
        longTimeListener = listener;

        int stateCode = checkBlueToothEnable(false);
        if (stateCode != 0) {
            listener.callback(stateCode);
            return;
        }

        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            listener.callback(connectState);
            return;
        }

        byte[] data = getHead();
        data[2] = (byte) 0x08;
        // The interval takes two bytes, low byte first. The hours and minutes are cast to single
        // bytes.
        data[3] = (byte) (interval & 0xff);
        data[4] = (byte) ((interval >> 8) & 0xff);
        data[5] = repetitions;
        data[6] = (byte) startH;
        data[7] = (byte) startM;
        data[8] = (byte) endH;
        data[9] = (byte) endM;
        writeDataBefore(data, needRetry);

    }

    /**
     * 与小时数的同步方式不同，对于单次运动而言，它的数据不是指定同步的，
     * <p>
     * 需要先从最新的开始搜索，再不停的做循环向下遍历，直到搜索到所有都是0为止。
     *
     * @param listener
     */
    public void send0x11Cmd(AllOnceSportListener listener, boolean needRetry) {
        // The list is cleared before the null-listener check, so even a call with null discards
        // the results gathered so far.
        if (sportItemList == null) {
            sportItemList = new ArrayList<SportDataItem>();
        }
        sportItemList.clear();

        if (listener == null) {
            return;
        }
        allOnceSportListener = listener;

        int stateCode = checkBlueToothEnable(false);
        if (stateCode != 0) {
            listener.callback(stateCode, null);
            return;
        }

        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            listener.callback(connectState, null);
            return;
        }
        // All-zero start fields begin the walk, as the method comment describes. This frame goes
        // straight to writeData, so it is not cached and is dropped if a write is in flight.
        byte[] data = getHead();
        data[2] = (byte) 0x11;
        data[3] = 0;
        data[4] = 0;
        data[5] = 0;
        data[6] = 0;
        data[7] = 0;
        data[8] = 0;
        data[9] = 0;
        writeData(data, needRetry);

    }

    /**
     * 远程同步一次运动数据
     *
     * @param parms =[year_sp][month][day][started_hh][started_mm][started_ss]
     */
    private void send0x11Cmd(byte... parms) {
        // Asks for the record that follows the given start time. It is written without a timeout
        // resend and without caching, so the walk continues only when a reply arrives.
        byte[] data = getHead();
        data[2] = (byte) 0x11;
        data[3] = parms[0];
        data[4] = parms[1];
        data[5] = parms[2];
        data[6] = parms[3];
        data[7] = parms[4];
        data[8] = parms[5];
        writeData(data, false);
    }

    /**
     * 读取存在设备内的一次运动数据
     *
     * @param listener
     * @param flag
     * @param sportType
     */
    public void send0x41Cmd(OnceSportListener listener, byte flag, byte sportType,
                            boolean needRetry) {
        if (listener == null) {
            return;
        }
        // The reply is decoded in deal0x41RespData, which also answers the device itself when no
        // listener is set.
        onceSportListener = listener;

        int stateCode = checkBlueToothEnable(false);
        if (stateCode != 0) {
            listener.callback(stateCode, null);
            return;
        }

        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            listener.callback(connectState, null);
            return;
        }
        byte[] data = getHead();
        data[2] = (byte) 0x41;
        data[3] = flag;
        data[4] = sportType;
        writeDataBefore(data, needRetry);

    }

    /**
     * 其他格式命令
     *
     * @param listener
     */
    public void sendOtherCmd(OtherCmdListener listener, byte[] data, boolean needRetry) {
        if (listener == null) {
            return;
        }

        // The caller's array is written as it is and cached by reference unless byte 2 is 0x30.
        // For reply matching it needs at least three bytes.
        otherCmdListener = listener;
        int stateCode = checkBlueToothEnable(false);
        if (stateCode != 0) {
            listener.receiveMsg(stateCode, null);
            return;
        }

        if (connectState != BleError.STATE_CONNECTED_AND_READY.getErrorCode()) {
            Log.e(TAG, "写入数据时，蓝牙状态有误 state = " + connectState);
            listener.receiveMsg(connectState, null);
            return;
        }
        writeDataBefore(data, needRetry);
    }

    /**
     * ***************************************************************
     * ********************处理设备发送过来的回复数据**************************
     * ***************************************************************
     */
    private void paraseDataBefore(final byte[] value) {
        // Posting keeps every parse, and with it every listener call and follow-up write, on the
        // handler thread in arrival order.
        handler.post(new Runnable() {

            @Override
            public void run() {
                paraseData(value);
            }
        });
    }

    /**
     * Reads 16 bytes, so the notification must be at least that long. Each byte is turned into its
     * unsigned value through a hex string: (byte) 0xf3, which is -13, becomes F3 and then 243.
     */
    protected void paraseData(final byte[] value) {
        final int[] data = new int[16];
        for (int i = 0; i < data.length; i++) {
            data[i] = Integer.parseInt(String.format("%02X", value[i]),
                    16);
        }
        switch (data[2]) {
            case CMD_BIND:
                handler.removeMessages(CONN_TIME_OUT);
                handler.sendMessage(handler.obtainMessage(BIND_CALLBACK, data[3], 0));
                break;
            case CMD_SET_TIME:
                if (timeListener != null) {
                    timeListener.callback(0);
                }
                break;
            case CMD_PERSONAL_INFO:
                if (personalInfoListener != null) {
                    personalInfoListener.callback(0);
                }
                break;
            case CMD_SET_GOAL:
                if (goalListener != null) {
                    goalListener.callback(0);
                }
                break;
            case CMD_SET_ALARM:
                if (alarmListener != null) {
                    alarmListener.callback(0);
                }
                break;
            // 0x08 and 0x09 replies are accepted, but no listener is called.
            case 0x08:
            case 0x09:
                break;

            case CMD_SYNC0_SPORT_DATA:
                deal0X13RespData(data);
                break;
            case CMD_SYNC1_SPORT_DATA:
                deal0X14RespData(data);
                break;
            case CMD_SYNC2_SPORT_DATA:
                deal0x15ResData(data);
                break;
            case CMD_GET_DEVICE_INFO:
                deal0x0aRespData(data);
                break;
            case CMD_GET_DEVICE_TIME:
                deal0x0bRespData(data);
                break;

            // 睡眠部分
            case CMD_SYNC0_SLEEP_DATA:
                deal0X16RespData(data);
                break;
            case CMD_SYNC1_SLEEP_DATA:
                deal0X17RespData(data);
                break;
            case CMD_SYNC2_SLEEP_DATA:
                deal0x18RespData(data);
                break;
            case 0x19:
                deal0x19RespData(data);
                break;

            case 0x41:
                deal0x41RespData(data);
                break;

            // 单次运动，所有的数据取得以后再回调
            case 0x11:
                deal0x11RespData(data);
                break;
        case CMD_REMIND_START:
            deal0x20RespData(data);
            break;
        case CMD_REMIND_END:
            deal0x21RespData(data);
            break;
        // data holds unsigned values, so the signed CMD_ELSE must be masked to 243 for this case
        // to match.
        case CMD_ELSE & 0xff:
            deal0xf3RespData(data);
            break;
            // Any other command byte, including replies to frames sent with sendOtherCmd, goes to
            // otherCmdListener.
            default:
                dealOtherCmdRespData(data);
                break;

        }

        // After each reply, the oldest cached frame is written if the gate is free. A frame that
        // was answered has already been removed in onCharacteristicChanged, so this sends the next
        // waiting frame or resends one that got no reply.
        if (cachePool.size() != 0 && !mBusy) {
            Log.i(TAG, "缓存池大小" + cachePool.size());
            Log.i(TAG, "缓存数据发送-->" + Arrays.toString(cachePool.getFirst()));
            writeData(cachePool.getFirst(), true);
        }
    }

    /**
     * Hands over the whole unsigned array with state 0, and does nothing if no listener is set.
     */
    private void dealOtherCmdRespData(int[] data) {
        if (otherCmdListener != null)
            otherCmdListener.receiveMsg(0, data);
    }

    private void deal0xf3RespData(int[] data) {
        elseCmdListener.callback(0);
    }

    private void deal0x21RespData(int[] data) {
        remindEndListener.callback(0);
    }

    /**
     * data[5] echoes the serial just acknowledged. With 25 characters, which makes 3 packets,
     * serial 3 gives index 4, which is above 3, so the listener gets 0 and the text is dropped.
     * Serials 1 and 2 instead send packets 2 and 3.
     */
    private void deal0x20RespData(int[] data) {
        if (tempRemindExtra != null) {
            int index = data[5];
            index ++;
            if(index > tempRemindExtra.length()/10+1){
                remindStartListener.callback(0);
                tempRemindExtra = null;
            }else {
                send0x20Cmd(remindStartListener, tempRemindType, (byte) index, tempRemindExtra, true);
            }
        } else {
            if (remindStartListener != null) {
                remindStartListener.callback(0);
            }
        }
    }

    /**
     * Light minutes come from bytes 3 and 4, deep minutes from bytes 5 and 6, low byte first, and
     * then packet 1 of the sleep details is requested. Without a sleepData from an earlier 0x16
     * reply, this reply is ignored.
     */
    private void deal0x19RespData(int[] data) {
        if (sleepData != null) {
            int lightMin = data[3] + (data[4] << 8);
            int deepMin = data[5] + (data[6] << 8);
            sleepData.setDeepSleepMin(deepMin);
            sleepData.setLightSleepMin(lightMin);
            send0x17Cmd(1);
        }
    }

    /**
     * Stamps the current date through Util.DateFomater, reports SYNC_FINISH and drops sleepData.
     * Later 0x17 or 0x19 replies are then ignored until a new 0x16 reply arrives.
     */
    private void deal0x18RespData(int[] data) {
        Calendar c = Calendar.getInstance();
        sleepData.setSyncDate(Util.DateFomater(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
        syncSleepListener.callback(SyncSleepListener.SYNC_FINISH, sleepData);
        sleepData = null;
    }

    /**
     * Byte 3 is the payload length in bytes, and each item takes a status byte and a duration
     * byte, so a length of 8 gives 4 items. The serial is in bytes 4 and 5. When it equals the
     * total from the 0x16 reply, the sync closes with 0x18; otherwise the next serial is
     * requested.
     */
    private void deal0X17RespData(int[] data) {
        if (sleepData != null) {
            int serial = data[4] + (data[5] << 8);
            for (int i = 0; i < data[3] / 2; i++) {
                SleepItem item = new SleepItem();
                item.setStatus(data[6 + i * 2]);
                item.setDuration(data[7 + i * 2]);
                sleepData.putItem(item);
            }

            if (serial == sleepData.getTotals()) {
                send0x18Cmd();
            } else {
                serial = serial + 1;
                send0x17Cmd(serial);
            }
        }
    }

    /**
     * Bytes 3 to 6 give the date, 7 and 8 the end time, 9 and 10 the duration, 11 and 12 the
     * minutes asleep, 13 the awake count and 14 and 15 the packet total. Two-byte fields are low
     * byte first.
     */
    private void deal0X16RespData(int[] data) {
        if (sleepData == null) {
            sleepData = new SleepData();
        } else {
            sleepData.reset();
        }
        sleepData.setDate(Util.DateFomater(data[3] + (data[4] << 8), data[5],
                data[6]));
        sleepData.setEndHour(data[7]);
        sleepData.setEndMinute(data[8]);
        sleepData.setDuration(data[9] + (data[10] << 8));
        sleepData.setMinute_asleep(data[11] + (data[12] << 8));
        sleepData.setAwake_count(data[13]);
        sleepData.setTotals(data[14] + (data[15] << 8));
        // A total of 0 finishes at once, skipping the 0x19, 0x17 and 0x18 steps, and sleepData is
        // kept.
        if (sleepData.getTotals() != 0) {
            send0x19Cmd();
        } else {
            syncSleepListener.callback(SyncSleepListener.SYNC_FINISH, sleepData);
        }

    }

    /**
     * leftDaysToSync from the latest 0x13 reply decides the end. A value of 1 reports SYNC_FINISH
     * and drops dayData. Any other value, 0 included, reports the day with state 0 and asks for
     * the next day, whose 0x13 reply resets this same SportData object.
     */
    private void deal0x15ResData(int[] data) {
        if (data == null || dayData == null || syncDataPerHourListener == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        dayData.setSyncDate(Util.DateFomater(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
        // 在这一步的时候，调用回调函数
        if (leftDaysToSync == 1) {
            syncDataPerHourListener.callback(
                    SyncDayDataListener.SYNC_FINISH, dayData);
            dayData = null;
        } else {
            syncDataPerHourListener.callback(0, dayData);
            send0x13Cmd(syncDataPerHourListener, true);
        }
    }

    /**
     * Byte 3 is the payload length, and each value takes two bytes, low byte first. Values are
     * stored at (serial - 1) * 5 + i, so the first value of packet 2 lands in slot 5. The day is
     * closed with 0x15 only once the serial exceeds the total, so with a total of 3, packets 1 to
     * 4 are requested.
     */
    private void deal0X14RespData(int[] data) {
        if (dayData != null) {
            int serial = data[4] + (data[5] << 8);// 取得序号
            for (int i = 0; i < data[3] / 2; i++) {
                dayData.putData((serial - 1) * 5 + i, data[6 + i * 2]
                        + (data[7 + i * 2] << 8));
            }

            if (serial > dayData.getTotals()) {
                send0x15Cmd();
            } else {
                serial = serial + 1;
                send0x14Cmd(serial);
            }
        }
    }

    /**
     * Each reply holds one record: a year byte, month, day, start time, sport type, two-byte steps
     * and two-byte duration. An all-zero date and time ends the walk and hands over the whole
     * list. Otherwise the record is stored, and its own start fields are sent back to fetch the
     * next record.
     */
    private void deal0x11RespData(int[] data) {
        if (sportItemList != null) {
            SportDataItem item = new SportDataItem();
            int year_sp = data[3];
            int month = data[4];
            int day = data[5];
            int started_hh = data[6];
            int started_mm = data[7];
            int started_ss = data[8];

            int sport_type = data[9];
            int steps = (data[10] + (data[11] << 8));
            int durations = (data[12] + (data[13] << 8));
            if (year_sp == 0 && month == 0 && day == 0 && started_hh == 0
                    && started_mm == 0 && started_ss == 0) {// 全部为0时同步结束
                allOnceSportListener.callback(0, sportItemList);
            } else {

                item.setBeginTime(Util.dateTimeLong(year_sp, month, day,
                        started_hh, started_mm, started_ss));
                item.setEndTime(Util.dateTimeLong(year_sp, month, day,
                        started_hh, started_mm, started_ss, durations));
                item.setDate(Util.DateFomater2(year_sp, month, day));
                item.setRecordType(1);
                item.setSportId(item.getBeginTime());// its start: read again, it replaces itself
                item.setSportType(sport_type);
                item.setSteps(steps);
                item.setSportTime(durations);

                sportItemList.add(item);
                // 以本条的时间请求下一条

                send0x11Cmd((byte) year_sp, (byte) month, (byte) day,
                        (byte) started_hh, (byte) started_mm, (byte) started_ss);
            }
        }
    }

    /**
     * Bytes 3 to 6 are the date, 7 to 10 the four-byte step count, 11 and 12 the duration, 13 and
     * 14 the packet total and 15 the days left. Data packets are then fetched starting from serial
     * 1.
     */
    private void deal0X13RespData(int[] data) {
        leftDaysToSync = data[15];
        if (dayData == null) {
            dayData = new SportData();
        } else {
            dayData.reset();
        }
        dayData.setDate(Util.DateFomater(data[3] + (data[4] << 8), data[5],
                data[6]));
        dayData.setSteps(data[7] + (data[8] << 8) + (data[9] << 16)
                + (data[10] << 24));
        dayData.setDuration(data[11] + (data[12] << 8));
        dayData.setTotals(data[13] + (data[14] << 8));
        send0x14Cmd(1);
    }

    /**
     * Bytes 3 and 4 are stored as single bytes, steps as four bytes, duration and device id as two
     * bytes each, low byte first, and byte 11 as the status.
     */
    private void deal0x0aRespData(int[] data) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setEnery((byte) data[3]);
        deviceInfo.setVersion((byte) data[4]);
        deviceInfo.setSteps(data[5] + (data[6] << 8) + (data[7] << 16)
                + (data[8] << 24));
        deviceInfo.setDuration(data[9] + (data[10] << 8));
        deviceInfo.setStatus((byte) data[11]);
        deviceInfo.setDeviceId(data[12] + (data[13] << 8));
        Log.v(TAG, "设备信息：" + deviceInfo);
        deviceInfoListener.callback(0, deviceInfo);
    }

    /**
     * Reverses the weekday mapping of send0x01Cmd: device day 0 becomes Calendar day 2, Monday,
     * and device day 6 becomes 8, which wraps to 1, Sunday. The month is stored one lower because
     * Calendar months start at 0.
     */
    private void deal0x0bRespData(int[] data) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, data[3] + (data[4] << 8));
        c.set(Calendar.MONTH, data[5] - 1);
        c.set(Calendar.DAY_OF_MONTH, data[6]);
        c.set(Calendar.HOUR_OF_DAY, data[7]);
        c.set(Calendar.MINUTE, data[8]);
        c.set(Calendar.SECOND, data[9]);

        int week = data[10] + 2;
        if (week > 7) {
            week = 1;
        }
        c.set(Calendar.DAY_OF_WEEK, week);
        if (deviceTimeListener != null) {
            deviceTimeListener.callback(0, c);
        }
    }

    /**
     * With no listener and a non-zero flag in byte 3, the device is answered with the same
     * command, flag 0 and the same sport type, sent through the cache with retry. With a listener,
     * the parsed record is delivered whatever the flag.
     */
    private void deal0x41RespData(int[] data) {
        OnceSport item = new OnceSport();
        item.setTempCmd(data[2]);
        item.setTempFlag(data[3]);
        item.setSportTye(data[4]);
        item.setStartH(data[5]);
        item.setStartM(data[6]);
        item.setStartS(data[7]);
        item.setRepeations(data[8] + (data[9] << 8));
        item.setDurations(data[10] + (data[11] << 8));
        if (onceSportListener == null && data[3] != 0) {
            // 没有监听时，向设备发送flag为0的同类型命令
            byte[] d = getHead();
            d[2] = 0x41;
            d[3] = 0;
            d[4] = (byte) data[4];
            this.writeDataBefore(d, true);
        } else if (onceSportListener != null) {
            onceSportListener.callback(0, item);
        }
    }

    /***************************************************************
     * 内部缓冲池和相关数据
     ***********************************************/
    private static final int CACHEPOOL_SIZE = 10;

    /**
     * Starts as twelve zero bytes, so until the first write, any notification is matched against
     * command 0.
     */
    private byte[] mData = new byte[12];

    /**
     * Frames waiting for a reply, oldest first. They are added by writeDataBefore, removed when
     * matched or given up, and resent from paraseData. The deque is concurrent because the GATT
     * callback thread and the handler thread both touch it.
     */
    private ConcurrentLinkedDeque<byte[]> cachePool = new ConcurrentLinkedDeque<byte[]>();

    /**
     * Sets the listener for unmatched replies without sending anything, so those replies reach it
     * even without a prior sendOtherCmd.
     */
    public void setOtherCmdListener(OtherCmdListener otherCmdListener){
        this.otherCmdListener = otherCmdListener;
    }
}
