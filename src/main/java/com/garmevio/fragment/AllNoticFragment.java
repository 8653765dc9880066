/*
 * Runs the notification switches screen. intitView inflates the layout, shows the stored state of
 * six toggles from the inherited setting object, and then registers this fragment as their
 * listener. onCheckedChanged refuses any change while AiduApplication.currentDevice is null.
 * Otherwise it updates setting and saves the matching key in the per-user settings file, and for
 * the anliLoss switch it also sends a broadcast. The two row views only open their own activities.
 */
package com.garmevio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garmevio.AiduApplication;
import com.garmevio.activity.AlarmClockOnOffActivity;
import com.garmevio.activity.LongTimeSitActivity;
import com.garmevio.activity.R;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.galnebex.common.VDNotic;

/**
 * Class: AllNoticFragment.java
 *
 * <br>Package: com.garmevio.fragment
 *
 */
public class AllNoticFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private View longTimeSitDiv;
    private View alarmClockDiv;

    private ToggleButton callToogleBtn;
    private ToggleButton smsToogleBtn;    // sms
    private ToggleButton emailToogleBtn;  // email
    private ToggleButton wxToogleBtn;     // webchat
    private ToggleButton qqToogleBtn;     // qq
    private ToggleButton anlilossToogleBtn;

    public AllNoticFragment() {
    }

    @Override
    public View intitView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.aidu_all_notic, container, false);
        view.findViewById(R.id.aidu_long_time_sit_div).setOnClickListener(this);
        view.findViewById(R.id.aidu_alarm_clock_div).setOnClickListener(this);

        anlilossToogleBtn = (ToggleButton) view.
                findViewById(R.id.aidu_notic_anliloss_toogle_btn);
        // The checked state is set before the listener is registered, so restoring saved values
        // triggers no onCheckedChanged, no save and no broadcast.
        anlilossToogleBtn.setChecked(setting.isAnliLoss());
        anlilossToogleBtn.setOnCheckedChangeListener(this);

        callToogleBtn = (ToggleButton) view.findViewById(R.id.aidu_notic_call_toogle_btn);
        callToogleBtn.setChecked(setting.isReceiveCall());
        callToogleBtn.setOnCheckedChangeListener(this);

        smsToogleBtn = (ToggleButton) view.findViewById(R.id.aidu_notic_sms_toogle_btn);
        smsToogleBtn.setChecked(setting.isReceiveSms());
        smsToogleBtn.setOnCheckedChangeListener(this);

        emailToogleBtn = (ToggleButton) view.findViewById(R.id.aidu_notic_email_toogle_btn);
        emailToogleBtn.setChecked(setting.isReceiveEmail());
        emailToogleBtn.setOnCheckedChangeListener(this);

        wxToogleBtn = (ToggleButton) view.findViewById(R.id.aidu_notic_wx_toogle_btn);
        wxToogleBtn.setChecked(setting.isReceiveWebChat());
        wxToogleBtn.setOnCheckedChangeListener(this);

        qqToogleBtn = (ToggleButton) view.findViewById(R.id.aidu_notic_qq_toogle_btn);
        qqToogleBtn.setChecked(setting.isReceiveQq());
        qqToogleBtn.setOnCheckedChangeListener(this);

        // Warns on opening when no device is connected, while the toggles still show the stored
        // values.
        if(AiduApplication.currentDevice == null)
            VDNotic.alert(defaultActivity, R.string.aidu_ble_not_conntect , Toast.LENGTH_SHORT);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.aidu_long_time_sit_div:
                startActivity(new Intent(defaultActivity, LongTimeSitActivity.class));
                // overridePendingTransition applies to the activity just started, so it must come
                // directly after startActivity.
                defaultActivity.overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
                break;
            case R.id.aidu_alarm_clock_div:
            	startActivity(new Intent(defaultActivity, AlarmClockOnOffActivity.class));
            	defaultActivity.overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
                break;
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With no connected device the switch is flipped back to its previous state and nothing is
        // saved, which keeps the screen in line with the stored settings.
        if (!checkBle()){
            buttonView.setChecked(!isChecked);
            return;
        }
        int id = buttonView.getId();
        switch (id) {
            case R.id.aidu_notic_anliloss_toogle_btn:
                anlilossToogleBtn.setChecked(isChecked);
                // The setting object and the preference are updated under the key that
                // local2SettingInfo reads, which keeps the in-memory value and the stored value
                // equal.
                setting.setAnliLoss(isChecked);
                SharedPreferencesUtils.putBoolean(defaultActivity, "anliLoss", isChecked);
                // The broadcast goes out after the value is committed, so a receiver that reads
                // the settings file sees the new state.
                sendAnlilossBlesendBroadcast();
                break;
            case R.id.aidu_notic_call_toogle_btn:
                callToogleBtn.setChecked(isChecked);
                setting.setReceiveCall(isChecked);
                // The call, sms, email, wx and qq switches only save their flag and, unlike
                // anliLoss, send no broadcast.
                SharedPreferencesUtils.putBoolean(defaultActivity, "receiveCall", isChecked);
                break;
            case R.id.aidu_notic_sms_toogle_btn:
                smsToogleBtn.setChecked(isChecked);
                setting.setReceiveSms(isChecked);
                SharedPreferencesUtils.putBoolean(defaultActivity, "receiveSms", isChecked);
                break;
            case R.id.aidu_notic_email_toogle_btn:
                emailToogleBtn.setChecked(isChecked);
                setting.setReceiveEmail(isChecked);
                SharedPreferencesUtils.putBoolean(defaultActivity, "receiveEmail", isChecked);
                break;
            case R.id.aidu_notic_wx_toogle_btn:
                wxToogleBtn.setChecked(isChecked);
                setting.setReceiveWebChat(isChecked);
                SharedPreferencesUtils.putBoolean(defaultActivity, "receiveWebChat", isChecked);
                break;
            case R.id.aidu_notic_qq_toogle_btn:
                qqToogleBtn.setChecked(isChecked);
                setting.setReceiveQq(isChecked);
                SharedPreferencesUtils.putBoolean(defaultActivity, "receiveQq", isChecked);
                break;
        }
    }
    private void sendAnlilossBlesendBroadcast(){
        // The intent carries no extras, and it uses the same action that AnliLossFragment sends
        // after changing anliLoss.
        Intent intent = new Intent("action.aidu.send.anlilossSet");
        defaultActivity.sendBroadcast(intent);
    }

    private boolean checkBle(){
        boolean connected = true;
        // The not-connected alert appears on every failed check, so each rejected toggle shows its
        // own toast.
        if(AiduApplication.currentDevice == null){
            VDNotic.alert(defaultActivity, R.string.aidu_ble_not_conntect , Toast.LENGTH_SHORT);
            connected = false;
        }
        return connected;
    }
    private void recoverStatus (boolean status ,ToggleButton btn){
        if(status)btn.setChecked(false);
        else btn.setChecked(true);
    }

}
