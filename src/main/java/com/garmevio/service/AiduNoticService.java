/*
 * Bridges phone events and app settings to a wristband through a bound BleService. On creation it
 * binds BleService and registers one receiver for system and app broadcasts. Each action becomes a
 * 16-byte command frame, a BleService call or a local notification. The receiver drops every
 * broadcast until the binding has delivered mService. Connect and disconnect broadcasts start and
 * stop a reconnect loop on reConnectHandler. Replies from the band arrive in receiveMsg, which
 * rebroadcasts camera and music key presses to the rest of the app.
 */
package com.garmevio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.garmevio.AiduApplication;
import com.garmevio.activity.R;
import com.garmevio.ble.util.BLEConnectHelper;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.model.SettingInfo;
import com.garmevio.model.UserInfo;
import com.lidroid.xutils.exception.DbException;
import com.galnebex.ble.BleService;
import com.galnebex.ble.bean.DeviceInfo;
import com.galnebex.ble.entity.SportDayData;
import com.galnebex.common.DateUtil;
import com.galnebex.common.VDLog;

import java.util.Random;

/**
 * Registers itself with BleService as the listener for the extra commands, so replies to frames
 * sent through sendOtherCmd come back to receiveMsg.
 */
public class AiduNoticService extends Service implements BleService.OtherCmdListener {
    /**
     * Reread from preferences on each broadcast and each reconnect tick, so the command builders
     * below always see the latest saved settings.
     */
    protected SettingInfo setting;
    protected SharedPreferencesUtils spu;
    /**
     * Null until onServiceConnected runs, which happens asynchronously after bindService in
     * onCreate.
     */
    private BleService mService;

    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works because BleService hands out its LocalBinder to a caller in the
            // same process.
            mService = ((BleService.LocalBinder) service).getService();
            // Without this registration, band replies would never reach receiveMsg.
            mService.setOtherCmdListener(AiduNoticService.this);
        }
    };
    /**
     * Created with the service, so the delayed stop posted by sendLiveNotic runs on the service's
     * main thread.
     */
    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made per bind, but every binder returns this same service instance.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        protected LocalBinder() {
        }

        public AiduNoticService getService() {
            return AiduNoticService.this;
        }
    }

    /***
     * 发送实时提醒
     *
     * @param type
     */
    private void sendLiveNotic(byte type) {
        // Starts a reminder of the given type on the band; the result status is ignored.
        mService.send0x20Cmd(new BleService.RemindStartListener() {

            @Override
            public void callback(int statu) {

            }
        }, type, (byte) 0, null, false);
        // Stops the same reminder 2000 ms later, so an SMS or app notice vibrates for about two
        // seconds. mService must still be bound when the delayed stop runs.
        handler.postDelayed(new Runnable() {
            public void run() {
                // 停止提醒
                mService.send0x21Cmd(new BleService.RemindEndListener() {

                    @Override
                    public void callback(int statu) {

                    }
                }, type, true);
            }
        }, 2000);
    }

    /***
     * 发送实时提醒
     *
     * @param type
     */
    private void sendLiveNoticCall(byte type) {
        // Unlike sendLiveNotic there is no timed stop; the reminder lasts until
        // sendLiveNoticEndCall is sent on pickup or hang-up.
        mService.send0x20Cmd(new BleService.RemindStartListener() {

            @Override
            public void callback(int statu) {

            }
        }, type, (byte) 0, null, false);
    }

    /***
     * 停止实时提醒
     *
     * @param type
     */
    private void sendLiveNoticEndCall(byte type) {
        // 停止提醒
        mService.send0x21Cmd(new BleService.RemindEndListener() {

            @Override
            public void callback(int statu) {

            }
        }, type, true);
    }

    // 16字节命令头
    private byte[] getHead() {
        // Java zero-fills the array, so every byte a caller does not set goes out as zero. Callers
        // write their fields from index 2 onward.
        byte[] data = new byte[16];
        data[0] = (byte) 0xA6;
        data[1] = (byte) 0x27;
        return data;
    }

    /**
     * 发送拍照指令
     *
     * @param type
     * @param tt
     */
    private void sendCamera(byte type, byte tt) {
        byte[] data = getHead();
        // Camera and music frames share this command byte. Byte 3 picks the function (the receiver
        // passes 1 for camera, 2 for music) and byte 4 is 1 to start and 0 to end.
        data[2] = (byte) 0xF2;
        data[3] = type;
        data[4] = tt;
        mService.sendOtherCmd(this, data, false);
    }

    /**
     * 发送音乐指令
     *
     * @param type
     * @param tt
     */
    private void sendMusic(byte type, byte tt) {
        byte[] data = getHead();
        data[2] = (byte) 0xF2;
        data[3] = type;
        data[4] = tt;
        mService.sendOtherCmd(this, data, false);
    }

    /**
     * @Title: sendAnliloss
     * @Description:(设置防丢)
     */
    private void sendAnliloss() {
        byte[] data = getHead();
        byte loss = 0;
        if (setting.isAnliLoss()) {// 防丢 开关的 状态 1打开
            loss = 1;
        }
        data[2] = (byte) 0x09;
        // 1 when anti-loss is enabled, otherwise 0.
        data[3] = loss;
        data[4] = 0x32;
        mService.sendOtherCmd(this, data, true);
    }

    /**
     * @Title: setLongTimeSet
     * @Description:(设置久坐提醒)
     */
    private void setLongTimeSet() {
        String timeSpace = setting.getTimeSpace();
        // Expects an "hours.minutes" string with integers on both sides. "1.30" gives 60 + 30 =
        // 90, but "1.3" gives 63, since the part after the dot is read as a whole number. A string
        // with no dot throws ArrayIndexOutOfBoundsException.
        String[] dt = String.valueOf(timeSpace).split("\\.");
        int th = Integer.valueOf(dt[0]);
        int tm = Integer.valueOf(dt[1]);
        int time = th * 60 + tm;

        int[] startTime = CommUtils.hourMin2Int(setting.getBeginTime());
        int[] endTime = CommUtils.hourMin2Int(setting.getEndTime());
        // -1 and -2 go out as the bytes 0xFF and 0xFE.
        byte sitSwitch = -2;
        if (setting.isLongTimeSit()) {// 久坐 开关的 状态 true打开
            sitSwitch = -1;
        }

        byte[] data = getHead();
        data[2] = (byte) 0x08;

        // The interval is written low byte first. For example, 300 minutes becomes 0x2C then 0x01,
        // and any value above 65535 loses its upper bits.
        data[3] = (byte) (time & 0xFF);
        data[4] = (byte) ((time >> 8) & 0xFF);

        data[5] = sitSwitch;// -1打开,-2关闭
        // Uses the first two elements of each converted time as bytes 6 to 9.
        data[6] = (byte) startTime[0];
        data[7] = (byte) startTime[1];
        data[8] = (byte) endTime[0];
        data[9] = (byte) endTime[1];
        mService.sendOtherCmd(this, data, true);
    }

    /***
     * 设置闹钟
     */
    private void sendBleAlarm() {

        // parseInt throws NumberFormatException if the stored hour or minute is not numeric.
        int h = Integer.parseInt(setting.getAlarmHour());
        int m = Integer.parseInt(setting.getAlarmMin());
        int r = setting.getRepeatAlarm();

        byte[] data = getHead();
        data[2] = (byte) 0x03;
        data[3] = 0x01;// 修改闹钟的状态;
        data[4] = (byte) h;
        data[5] = (byte) m;
        data[6] = (byte) r;
        data[7] = (byte) 0x00;
        mService.sendOtherCmd(this, data, true);
    }

    /***
     * 设置时间
     */
    private void setTime() {
        mService.send0x01Cmd(new BleService.SetTimeListener() {

            @Override
            public void callback(int statu) {

            }
        }, true);
    }

    /***
     * 设置个人信息
     *
     * @param userInfo
     */
    private void setPersonInfo(UserInfo userInfo) {
        // Weight goes out in tenths as an int, so 65.5 becomes 655. Height, sex and stride are
        // narrowed to single bytes.
        mService.send0x02Cmd(new BleService.SetPersonalInfoListener() {

            @Override
            public void callback(int statu) {

            }
        }, (int) (userInfo.getWeights() * 10), userInfo.getStature().byteValue(),
                userInfo.getSex().byteValue(), userInfo.getBirthDay(), userInfo
                        .personStride().byteValue(), (byte) 0, false);
    }

    // 开始扫描
    public void startScan(int time, String filter_condition) {
        // mService must already be bound, or this throws NullPointerException.
        mService.scan(true);
    }

    // 停止扫描
    public void stopScan() {
        mService.scan(false);
    }

    private NoticAndSetReceive noticReceive = new NoticAndSetReceive();

    private class NoticAndSetReceive extends BroadcastReceiver {
        /**
         * Used only to pick a random sedentary message.
         */
        Random rand = new Random();

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the BleService binding completes are dropped, not
            // queued.
            if (mService != null) {
                String action = intent.getAction();
                VDLog.i("NoticAndSetReceive", action);
                // Re-reading here makes a settings change take effect on the next broadcast
                // without restarting the service.
                setting = spu.local2SettingInfo(context);
                if (setting != null) {
                    // The actions form one if-else chain, so each broadcast runs at most one
                    // branch. An SMS vibrates only when SMS reminders are enabled.
                    if (action.equals("android.provider.Telephony.SMS_RECEIVED")
                            && setting.isReceiveSms()) {
                        // 执行短信震动提醒
                        sendLiveNotic((byte) 2);
                    } else if (action.equals("action.aidu.send.setTime")) {
                        setTime();
                    } else if (action
                            .equals("action.aidu.send.anlilossSet")) {
                        // 设置 防丢
                        sendAnliloss();
                    } else if (action
                            .equals("action.aidu.send.longtimeSitSet")) {
                        // 设置 久坐提醒
                        setLongTimeSet();
                    } else if (action
                            .equals("action.aidu.send.setUserInfo")) {
                        // 设置 个人信息
                        setPersonInfo(spu.local2UserInfo(context));
                    } else if (action.equals("com.garmevio.ble.set.alarm")) {
                        // 设置 闹钟
                        sendBleAlarm();
                    } else if (action
                            .equals("action.aidu.longtimesit.notic")) {// 久坐提醒

                        // 执行久坐 提醒
                        String[] notics = context.getResources()
                                .getStringArray(R.array.long_time_notics);
                        String benginTime = setting.getBeginTime();
                        String endTime = setting.getEndTime();
                        // The window check compares strings, so it works only when now, begin and
                        // end share the same fixed-width format. A window that wraps past
                        // midnight, with begin later than end, never matches.
                        String now = CommUtils.getDate5(String.valueOf(System.currentTimeMillis()));
                        if (now.compareTo(benginTime) >= 0
                                && now.compareTo(endTime) <= 0) {
                            // nextInt returns 0 to length - 1.
                            int i = rand.nextInt(notics.length);
                            if (i == notics.length)
                                i = 0;
                            notic(context, notics[i]);
                        }
                    } else if (action
                            .equals("action.aidu.sport.notic")) {// 运动提醒
                        String s = CommUtils.getString(context,
                                R.string.aidu_ym_tip_sport_notic);
                        String date = DateUtil.getDate10();
                        try {
                            // Today's record is looked up by its date string. If it is missing, an
                            // empty SportDayData is used so the message can still be formatted.
                            SportDayData dayData = AiduApplication.db
                                    .findById(SportDayData.class, date);
                            if (dayData == null)
                                dayData = new SportDayData();
                            s = CommUtils.getString(context,
                                    R.string.aidu_ym_tip_sport_notic2);
                            notic(context, String.format(s, String.valueOf(dayData.getSteps()),
                                    CommUtils.formatFloat(dayData
                                            .getTotalDistance()), CommUtils
                                            .formatFloat1(dayData.getTotalCal())));

                        } catch (DbException e) {
                            // On a database error the plain tip without numbers is shown instead.
                            e.printStackTrace();
                            notic(context, s);
                        }
                    } else if (action.equals("com.garmevio.sport.take.photo.start")) {
                        sendCamera((byte) 1, (byte) 1);
                    } else if (action.equals("com.garmevio.sport.take.photo.end")) {
                        sendCamera((byte) 1, (byte) 0);
                    } else if (action.equals("com.garmevio.sport.music.start")) {
                        sendMusic((byte) 0x02, (byte) 1);
                    } else if (action.equals("com.garmevio.sport.music.end")) {
                        sendMusic((byte) 0x02, (byte) 0);
                    } else if (action
                            .equals("com.garmevio.activity.NotificationFetcherService")) {
                        // 通知

                        String packageName = intent.getStringExtra("NotifyData");
                        // Notices without a package extra are ignored.
                        if (packageName == null) {
                            return;
                        }
                        // The listed messaging and email packages all trigger the same reminder
                        // type, 2, as SMS, each gated by its own setting.
                        if (packageName.equals("com.tencent.mm")
                                && setting.isReceiveWebChat()) {
                            sendLiveNotic((byte) 0x02);

                        }// 腾讯QQ和Mqq HD
                        else if ((packageName.equals("com.tencent.mobileqq") ||
                                packageName.equals("com.tencent.minihd.qq"))
                                && setting.isReceiveQq()) {
                            sendLiveNotic((byte) 0x02);

                        }// emial
                        else if (packageName.equals("com.android.email")
                                && setting.isReceiveEmail()) {
                            sendLiveNotic((byte) 0x02);

                        }

                    } else if (action
                            .equals("action.aidu.ble.disconnect")) {// 断开手环

                        // Reports battery -1 first, so the UI shows the band as disconnected.
                        sendBleStatusChange2MainActivity(false);
                        VDLog.i("AiduNoticService", "哥断了--- ");

                        // Reconnects only when a band MAC is saved and no unbinding is in
                        // progress.
                        if (!AiduApplication.isUnbinding
                                && !setting.getDevicesMac().equals("")) {
                            // Removing before posting keeps at most one reconnect pending, even
                            // when disconnects repeat.
                            reConnectHandler.removeCallbacks(reConnectRunnable);
                            reConnectHandler.postDelayed(reConnectRunnable,
                                    10000L);

                        }


                    } else if (action
                            .equals("action.aidu.ble.connect")) {// 手环已连接
                        // A successful connection resets the attempt counter and, at the end of
                        // this branch, cancels any pending reconnect.
                        reConnectCount = 1;
                        VDLog.i("AiduNoticService", "爷连上了--- ");
                        // Sends the profile, then queries battery and version, then syncs the
                        // clock, but only for a known current device.
                        if (!AiduApplication.isUnbinding
                                && AiduApplication.currentDevice != null
                                && !AiduApplication.currentDevice.equals("")) {
                            setPersonInfo(spu.local2UserInfo(context));
                            sendBleStatusChange2MainActivity(true);
                            setTime();
                        }
                        reConnectHandler.removeCallbacks(reConnectRunnable);
                    } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                        if (setting.isReceiveCall()) {
                            TelephonyManager tm = (TelephonyManager) context
                                    .getSystemService(Service.TELEPHONY_SERVICE);

                            // Ringing starts the call reminder. Both answering (OFFHOOK) and
                            // hanging up (IDLE) end it, so the band stops however the call
                            // resolves.
                            switch (tm.getCallState()) {
                                case TelephonyManager.CALL_STATE_RINGING:// 响铃:来电人访号码or联系人名称
                                    sendLiveNoticCall((byte) 0x01);
                                    break;
                                case TelephonyManager.CALL_STATE_OFFHOOK:// 通话
                                    sendLiveNoticEndCall((byte) 0x01);
                                    break;
                                case TelephonyManager.CALL_STATE_IDLE:// 电话挂断
                                    sendLiveNoticEndCall((byte) 0x01);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    // 发送到通知
    private void notic(Context context, String s) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Service.NOTIFICATION_SERVICE);
        // Uses a custom RemoteViews layout with a sound and no tap action.
        Notification note = new Notification();
        note.icon = R.drawable.ido_app;
        note.tickerText = s;
        note.defaults = Notification.DEFAULT_SOUND;
        RemoteViews rviews = new RemoteViews(context.getPackageName(),
                R.layout.aidu_notic);
        rviews.setImageViewResource(R.id.notic_img, R.drawable.ido_app);
        rviews.setTextViewText(R.id.notic_txt, s);
        note.contentView = rviews;
        note.contentIntent = null;
        // The fixed ID 0 makes each new notice replace the previous one.
        manager.notify(0, note);
    }

    @Override
    public void onCreate() {
        // The binding completes later in onServiceConnected; until then mService stays null.
        bindService(new Intent(this, BleService.class), conn, BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.aidu.longtimesit.notic");
        filter.addAction("action.aidu.sport.notic");
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.addAction("com.garmevio.activity.NotificationFetcherService");
        filter.addAction("com.garmevio.sport.take.photo.end");
        filter.addAction("com.garmevio.sport.take.photo.start");
        filter.addAction("action.aidu.send.anlilossSet");
        filter.addAction("action.aidu.send.longtimeSitSet");
        filter.addAction("com.garmevio.ble.set.alarm");
        filter.addAction("action.aidu.ble.disconnect");
        filter.addAction("action.aidu.send.setUserInfo");
        filter.addAction("action.aidu.ble.connect");
        filter.addAction("com.garmevio.sport.music.start");
        filter.addAction("com.garmevio.sport.music.end");
        // Only the actions listed above reach the receiver's if-else chain.
        registerReceiver(noticReceive, filter);
        spu = new SharedPreferencesUtils();
        setting = spu.local2SettingInfo(this);
        // Publishes the saved MAC to the application and builds the reconnect helper from it. A
        // MAC saved later is not seen by this helper.
        AiduApplication.setBindBleMac(setting.getDevicesMac());
        helper = new BLEConnectHelper(setting.getDevicesMac(), null);
        super.onCreate();
    }

    private BLEConnectHelper helper;

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        VDLog.i("AiduNoticService", "奶奶的 不执行我么 " + reConnectCount + " 次");
        // With a device already connected, it saves that device's MAC and sends the connect
        // broadcast. This service's own receiver handles it to push profile, status and time.
        // Otherwise it schedules the reconnect loop.
        if (AiduApplication.currentDevice != null) {
            SharedPreferencesUtils.putString(this, "devicesMac",
                    AiduApplication.currentDevice);
            sendBroadcast(new Intent("action.aidu.ble.connect"));
        } else {
            reConnectHandler.removeCallbacks(reConnectRunnable);
            reConnectHandler.postDelayed(reConnectRunnable,
                    10000L);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (noticReceive != null)
            unregisterReceiver(noticReceive);
        if (conn != null)
            unbindService(conn);
        reConnectHandler.removeCallbacks(reConnectRunnable);
    }

    /**
     * Static, so the count is shared across service instances in the process. It is only logged
     * and incremented.
     */
    private static int reConnectCount = 1;
    private Handler reConnectHandler = new Handler();
    private Runnable reConnectRunnable = new Runnable() {

        @Override
        public void run() {

            // Settings are reread each tick, so clearing the saved MAC ends the loop at the next
            // run.
            setting = spu.local2SettingInfo(AiduNoticService.this);

            // An empty saved MAC means no band is bound, so the loop stops.
            if (setting.getDevicesMac().equals("")) {

                reConnectHandler.removeCallbacks(this);
                return;
            }

            // The loop reschedules itself only while no device is connected. Once currentDevice is
            // set, this run ends without posting again.
            if (AiduApplication.currentDevice == null
                    || AiduApplication.currentDevice.equals("")) {
                VDLog.i("AiduNoticService", "奶奶的 我在重连--- "
                        + reConnectCount + " 次");
                final String mac = setting.getDevicesMac();
                if (mac != null && !mac.equals("")
                        && (AiduApplication.currentDevice == null || AiduApplication.currentDevice
                        .equals("")))
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            helper.reConnect();
                        }
                    }).start();

                reConnectCount++;
                // Retries every 20 seconds after the first 10-second delay.
                reConnectHandler.postDelayed(this,
                        20000L);
            }
        }
    };

    @Override
    public void receiveMsg(int status, int[] data) {
        VDLog.i("AiduNoticService", "我当前的状态" + status);
        if (data != null) {
            // The reply holds unsigned byte values as ints, which is why 0xF0 compares as 240. At
            // least four elements are needed. Code 2 is a shutter press, and codes 5 to 7 are
            // music keys.
            if (data[2] == 0xf0 && data[3] == 2) {
                sendBroadcast(new Intent("com.garmevio.sport.take.photo"));
            }
            if (data[2] == 0xf0 && (data[3] == 5 || data[3] == 6 || data[3] == 7)) {
                Intent i = new Intent("com.garmevio.sport.music.operation");
                // The raw code 5, 6 or 7 is passed on as an int extra for the receiver of the
                // music broadcast to interpret.
                i.putExtra("musicOperation", data[3]);
                sendBroadcast(i);
            }

            VDLog.i("AiduNoticService", "我收到了--- " + data[2] + " 的回复数据"
                    + data[3]);
        }

    }

    /**
     * 发广播到mainactivity更行手环连接状态
     */
    private void sendBleStatusChange2MainActivity(boolean isConnect) {
        // A disconnect, or no current device, reports battery -1 without querying the band.
        if (!isConnect || AiduApplication.currentDevice == null
                || AiduApplication.currentDevice.equals("")) {
            VDLog.i("AiduNoticService", "我断掉了 没有电量");
            Intent intent = new Intent();
            intent.setAction("com.garmevio.ble.changestatus.main");
            intent.putExtra("battery", -1);
            sendBroadcast(intent);
            return;

        }
        if (mService != null) {
            mService.send0x0aCmd(new BleService.GetDeviceInfoListener() {

                @Override
                public void callback(int statu, DeviceInfo info) {

                    // The battery level is broadcast to the UI, and the firmware version from the
                    // same reply is saved.
                    int battery = info.getEnery();
                    byte version = info.getVersion();
                    VDLog.i("AiduNoticService", "我当前的电量" + battery);
                    Intent intent = new Intent();
                    intent.setAction("com.garmevio.ble.changestatus.main");
                    intent.putExtra("battery", battery);
                    sendBroadcast(intent);
                    setVersion(version);

                }
            }, true);
        }
    }

    /**
     * 保存手环返回的固件版本号
     */
    private void setVersion(byte version) {
        // The byte widens with its sign, so a version byte above 127 is stored as a negative int.
        SharedPreferencesUtils.putInt(AiduNoticService.this, "firmwareVersion",
                version);
    }

}
