/*
 * Lets the user scan for Bluetooth LE devices and bind one, or unbind the device whose MAC is
 * stored in shared preferences. onResume reads the stored MAC and builds the BLEConnectHelper
 * around the callback, and buttonInit decides whether the button scans or unbinds; onclickBtn then
 * calls scan() or unbindDevice(). Scan results reach callback.discoverDevice, which merges them
 * into devices, sorts them by signal strength and refreshes the list. Tapping a row starts
 * ConnectAsyncTask and arms a 20-second timeout; the callbacks and the timeout finish through
 * initStatus, which clears dialogs, animations, click locks and the pending timeout.
 */
package com.garmevio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevio.AiduApplication;
import com.garmevio.ble.util.BLEConnectHelper;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.galnebex.ble.BleError;
import com.galnebex.ble.BleManager;
import com.galnebex.ble.BleManagerCallBack;
import com.galnebex.ble.bean.ExpandDevice;
import com.galnebex.common.VDLog;
import com.galnebex.common.VDNotic;
import com.galnebex.view.PromptManager;

import java.util.ArrayList;
import java.util.Collections;

public class SearchDevicesActivity extends InBaseActivity {
  private static final String TAG="SearchDevicesActivity";
  /**
   * Backing list read directly by MyAdapter; it holds each discovered device once, strongest
   * signal first.
   */
  private ArrayList<ExpandDevice> devices= new ArrayList<ExpandDevice>();
  private AiduApplication application;
  private MyAdapter adapter;
  private ListView list;
  private Button searchBtn;
  ImageView connectImg;
  View devicesListDiv,devicesBindDeviceDiv;
  private ImageView searchImg;
  /**
   * Set on a row tap so that a second tap cannot start another connect until initStatus clears it.
   */
  private boolean isConnecting=false;
  /**
   * 1 means a device MAC is stored and the button unbinds; 2 means none is stored and the button
   * scans. buttonInit sets it and onclickBtn reads it.
   */
  private int bindStatus=1;
  ProgressDialog alertDialog;
  /**
   * Read from preferences in onResume; null or empty selects the scan layout in buttonInit.
   */
  private String bindDevicesMac=null;
  private BleManager bleManager;
  BLEConnectHelper helper;
  SharedPreferencesUtils spu;
  /**
   * Locks set while a scan or unbind runs, so onclickBtn ignores repeat presses; initStatus clears
   * both.
   */
  private boolean isClickScan=false,isClickBind=false;
  @Override
  protected View initView(Bundle savedInstanceState) {
    view=((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.aidu_setting_search_devices,null);
    application=(AiduApplication) this.getApplicationContext();
    devicesListDiv=view.findViewById(R.id.aidu_search_devices_list_div);
    devicesBindDeviceDiv=view.findViewById(R.id.aidu_unbind_device_div);
    list=(ListView) view.findViewById(R.id.aidu_scan_devices_list);
    adapter =new MyAdapter();
    list.setAdapter(adapter);
    searchBtn=(Button) view.findViewById(R.id.aidu_search_devices_btn);
    searchImg=(ImageView) view.findViewById(R.id.aidu_search_img);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view,
          int position, long id) {
        if(isConnecting) return;
        isConnecting=true;
        ExpandDevice d=devices.get(position);
        // getView tags each row's status image with its device, so findViewWithTag finds the image
        // of the tapped row to spin.
        connectImg=  (ImageView) list.findViewWithTag(d);
        connectImg.setBackgroundResource(R.drawable.refresh_mini);

        Animation operatingAnim = AnimationUtils.loadAnimation(SearchDevicesActivity.this, R.anim.refush);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        connectImg.startAnimation(operatingAnim);
        new ConnectAsyncTask().execute(d);
        // If no callback reaches initStatus within 20 seconds, runable resets the screen and shows
        // an error.
        handler.postDelayed(runable, 20*1000);  
      }
    });
    searchBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onclickBtn();
      }
    });
    spu=new SharedPreferencesUtils();
    return view;
  }

  /**
   * Clears old results and starts the spinner before the manager scans; results come back through
   * callback.discoverDevice, and the scan ends in scanTimeOut or occurrError. Without BLE support
   * it shows an alert and releases the isClickScan lock so the button works again.
   */
  public void scan(){
    if(isDeviceSupport()){
      devices.clear();
      adapter.notifyDataSetChanged();
      Animation operatingAnim = AnimationUtils.loadAnimation(SearchDevicesActivity.this, R.anim.refush);
      LinearInterpolator lin = new LinearInterpolator();
      operatingAnim.setInterpolator(lin);
      searchImg.startAnimation(operatingAnim);
      searchImg.setVisibility(View.VISIBLE); 
      bleManager.startScan(5,"YDY");
    }else{
      VDNotic.alert(SearchDevicesActivity.this, R.string.sys_tip_not_support_ble);
      isClickScan=false;
    }
  }
  /**
   * Bubble sort, descending by RSSI, in place; each pass moves the weakest remaining device to the
   * end. Example: -80, -50, -70 becomes -50, -80, -70, then -50, -70, -80 on the first pass, and
   * the second pass changes nothing.
   */
  private void sortDeviceByRssi(){
    for(int i=devices.size();i>1;i--){
      for( int j=1;j<i;j++){
        if(devices.get(j).getRssi()>devices.get(j-1).getRssi()){
          Collections.swap(devices, j-1, j);//swap element
        }
      }
    }
  }
  /**
   * indexOf matches by ExpandDevice.equals, so a device seen again only has its stored RSSI
   * updated and gets no second row; new devices are appended and placed by the sort that follows.
   */
  private void addOrUpdateDevice(ExpandDevice expandDevice){
    int index=devices.indexOf(expandDevice);
    if(index>=0){
      devices.get(index).setRssi(expandDevice.getRssi());
    }else{
      devices.add(expandDevice);
    }
  }

  /**
   * The adapter reads devices directly, so every change to that list must be followed by
   * notifyDataSetChanged.
   */
  private class MyAdapter extends BaseAdapter{

    @Override
    public int getCount() {
      return devices.size();
    }

    @Override
    public Object getItem(int position) {
      return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      ExpandDevice d=devices.get(position);
      ViewHolder holder;
      // Recycled rows keep their ViewHolder as the view tag, so the child lookups run only when a
      // row is first inflated.
      if(convertView==null){
        convertView=LayoutInflater.from(SearchDevicesActivity.this).inflate(R.layout.aidu_setting_search_devices_item, null);
        holder=new ViewHolder();
        holder.devicesName=(TextView) convertView.findViewById(R.id.aidu_devices_list_name);
        holder.devicesStatus=(TextView) convertView.findViewById(R.id.aidu_devices_list_notic);
        holder.statusImg=(ImageView) convertView.findViewById(R.id.aidu_devices_list_img);
        holder.devicesMac=(TextView) convertView.findViewById(R.id.aidu_devices_list_mac);
        convertView.setTag(holder);
      }else{
        holder=(ViewHolder) convertView.getTag();
      }
      holder.devicesName.setText(d.getDeviceName());
      holder.devicesMac.setText(d.getMacAddress());
      holder.statusImg.setTag(d);
      return convertView;
    }
  }

  public class ViewHolder{
    TextView devicesName,devicesStatus;
    TextView devicesMac;
    ImageView statusImg;
  }

  /**
   * Receives BleManager events; it is handed to BLEConnectHelper in onResume.
   */
  private BleManagerCallBack callback=new BleManagerCallBack() {

    @Override
    public void occurrError(int errorCode, String desc) {
      searchImg.clearAnimation();
      searchImg.setVisibility(View.GONE);
      VDNotic.alert(SearchDevicesActivity.this, BleError.getErrorMsgByCode(errorCode));
      initStatus();
    }
    @Override
    public void discoverDevice(ExpandDevice device) {
      addOrUpdateDevice(device);
      sortDeviceByRssi();
      adapter.notifyDataSetChanged();
    }

    @Override
    public void scanTimeOut() {
      VDLog.i("SearchDevicesActivity", "回调 ...scanTimeOut...");
      initStatus(); 
    }
    @Override
    public void connectedAndReady() {
      initStatus();
      // While an unbind is in progress, a ready connection is not treated as a new bind, so the
      // screen stays open.
      if(!AiduApplication.isUnbinding){
        if(connectImg!=null)connectImg.setImageResource(R.drawable.device_on);
        sendBroadcast(new Intent("action.aidu.send.setUserInfo"));//设置用户信息
        finish();
      }
    }

    @Override
    public void bindCallback(int state) {
      // Serves both flows: during an unbind it forgets the MAC and clears the flag, so buttonInit
      // switches back to the scan layout; otherwise it announces the connection and closes the
      // screen.
      if(AiduApplication.isUnbinding){
        bindDevicesMac=null;
        AiduApplication.isUnbinding=false;
      }else{
        sendBroadcast(new Intent("action.aidu.ble.connect"));
        finish();
      }
      initStatus();
      buttonInit();
    }

    @Override
    public void connectLoss() {
      // With currentDevice null, a later unbind goes through helper.unBind instead of the manager.
      AiduApplication.currentDevice=null;
      initStatus();
      buttonInit();
    }

    @Override
    public void unbindBack() {
      initStatus();
      buttonInit();
    }
  };

  /**
   * Stops the scan and drops any current connection before binding the tapped device. The bind
   * result arrives through the callback, not through onPostExecute.
   */
  class ConnectAsyncTask extends AsyncTask<ExpandDevice, Void, String>{
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      alertDialog=PromptManager.getProgressDialog(SearchDevicesActivity.this, "", R.string.aidu_device_connecting);
      alertDialog.setCancelable(true);
    }
    @Override
    protected String doInBackground(ExpandDevice... params) {
      ExpandDevice device=  params[0];
      bleManager.stopScan();
      bleManager.disConnect();
      AiduApplication.currentDevice=device.getMacAddress();
      bleManager.bindDevice(device.getMacAddress(),10);  
      return null;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels the pending timeout so it cannot run after the activity is gone.
    removeHandler();
  }
  public boolean isDeviceSupport(){
    return this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
  }
  /**
   * Shared reset after success, error, timeout or back press; removing the timeout here keeps it
   * from firing after the operation has ended.
   */
  private void initStatus(){
    if(alertDialog!=null&&alertDialog.isShowing()){
      alertDialog.dismiss();
    }
    if(connectImg!=null){
      connectImg.clearAnimation();
    }
    isConnecting=false;
    if(searchImg!=null){
      searchImg.clearAnimation();
      searchImg.setVisibility(View.GONE);
    }
    isClickBind=false;
    isClickScan=false;
    removeHandler();
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if(keyCode==KeyEvent.KEYCODE_BACK){
      if(alertDialog!=null&&alertDialog.isShowing()){
        alertDialog.dismiss();
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The stored MAC is read again on every resume, but the helper and manager are created only
    // once, with the MAC from the first resume.
    bindDevicesMac=spu.local2SettingInfo(this).getDevicesMac();
    AiduApplication.setBindBleMac(bindDevicesMac);
    if(helper==null){
      helper=new BLEConnectHelper(bindDevicesMac, callback);
    }
    if(bleManager==null){
      bleManager=helper.getInstance();
    }
    buttonInit();
    if(bindDevicesMac!=null&&!bindDevicesMac.equals("")){
    }
  }

  private void buttonInit(){
    if(bindDevicesMac!=null&&!bindDevicesMac.equals("")){
      bindStatus=1;
      searchBtn.setText(R.string.aidu_device_unbind_btn);
      devicesListDiv.setVisibility(View.GONE);
      devicesBindDeviceDiv.setVisibility(View.VISIBLE);
    }else{
      bindStatus=2;
      searchBtn.setText(R.string.aidu_device_search_btn);
      devicesListDiv.setVisibility(View.VISIBLE);
      devicesBindDeviceDiv.setVisibility(View.GONE);
    }
    searchBtn.setVisibility(View.VISIBLE);
  }
  private void onclickBtn(){
    if(isClickBind||isClickScan){
      return;
    }
    if(bindStatus==2){
      // Scanning starts a bind flow, so any leftover unbinding flag is cleared first.
      AiduApplication.isUnbinding=false;
      isClickScan=true;
      scan();
    }else{
      unbindDevice();
    }
  }

  /**
   * Kept so that a second press does not open another confirmation while one is showing.
   */
  AlertDialog alertDialog2=null;
  private void unbindDevice(){
    if(alertDialog2==null||!alertDialog2.isShowing()){
      alertDialog2=PromptManager.alertDialog(this, CommUtils.getString(this, R.string.aidu_device_unbind_confirm_tip), new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          alertDialog=PromptManager.getProgressDialog(SearchDevicesActivity.this, "", R.string.aidu_device_unbinding);
          // Set before the unbind call so that bindCallback and connectedAndReady treat the coming
          // events as part of the unbind.
          AiduApplication.isUnbinding=true;
          isClickBind=true;
          // Without a connected device the unbind goes through the helper; otherwise it goes
          // through the manager.
          if(AiduApplication.currentDevice==null){
            helper.unBind();
          }else{
            bleManager.unBindDevice(true);
          }
        }
      });
    }
  }
  
  @Override
  public void onBackPressed() {
    initStatus();
    VDLog.i(TAG, " ...onBackPressed...");
    super.onBackPressed();
  }

  private Handler handler=new Handler();
  
  /**
   * Timeout for the connect started by a row tap; it clears currentDevice and restores the layout
   * for the stored MAC.
   */
  private Runnable runable=new Runnable() {
    
    @Override
    public void run() {
      AiduApplication.currentDevice=null;
      VDNotic.alert(SearchDevicesActivity.this, R.string.sys_operation_error);
      initStatus(); 
      buttonInit();
    }
  }; 
  
  private void removeHandler(){
    handler.removeCallbacks(runable); 
  }
}
