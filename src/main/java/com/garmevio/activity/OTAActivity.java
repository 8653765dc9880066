/*
 * Downloads a firmware hex file, then runs a Bluetooth LE firmware update on the bound device and
 * reports each stage in a text tip and a progress bar. onCreate starts a background download. When
 * it succeeds, update() sends a command through the BleManager that onResume creates. The first
 * connection loss reported to the BleManager callback registers a receiver for the DFU service
 * broadcasts and starts DfuBaseService with the saved file. Those broadcasts feed updateProgress,
 * which on completion stores the new version number and closes the screen.
 */
package com.garmevio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmevio.AiduApplication;
import com.garmevio.ble.util.BLEConnectHelper;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.galnebex.ble.BleManager;
import com.galnebex.ble.BleManagerCallBack;
import com.galnebex.ble.BleService;
import com.galnebex.ble.bean.ExpandDevice;
import com.galnebex.common.VDNotic;
import com.galnebex.http.HttpClientUtil;
import com.galnebex.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class OTAActivity extends Activity  {

	private ProgressBar bar ;
	private TextView textTip;
	private Button btn;
	
	// 是否在更升级
	private boolean isUpdate=false;
	/**
	 * Set only by regReceiver and cleared in onDestroy, so onDestroy unregisters the receiver only
	 * when it was registered.
	 */
	boolean isReg=false;
	/**
	 * Taken from the launching intent's "version" extra, 1 if absent, and written to preferences
	 * only when the update completes.
	 */
	private int version =1;//升级的版本
	/**
	 * Created lazily in onResume for the bound MAC; update() sends its command through this
	 * manager.
	 */
	private BleManager bleManager;
	
	/**
	 * Runs on the main thread so that downloadFile, which runs on the AsyncTask worker, can change
	 * views by posting messages here.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// downloadFile posts the running byte count here after each chunk, so the tip
				// shows a raw number of bytes.
				String str = msg.obj.toString();
				textTip.setText(str+"");
				break;
				
			case 2:
				break;
			case 3:
				int code = (Integer) msg.obj;
				// Maps an HTTP status to an alert: for example 503 shows the server-error text.
				if (code >=500) {
					VDNotic.alert(OTAActivity.this,
							CommUtils.getStringFormat(
									OTAActivity.this,
									R.string.sys_tip_server_error,
									code + ""));
				}
				// Client-error and redirect codes share one message, so 404 and 302 both show the
				// request-resource text; a code below 300 shows nothing.
				if (code < 500 && code >= 400) {
					VDNotic.alert(OTAActivity.this,
							CommUtils.getStringFormat(
									OTAActivity.this,
									R.string.sys_tip_request_resource,
									code + ""));
				}
				if (code < 400 && code >= 300) {
					VDNotic.alert(OTAActivity.this,
							CommUtils.getStringFormat(
									OTAActivity.this,
									R.string.sys_tip_request_resource,
									code + ""));
				}

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ota_activity_main);
		
		textTip=(TextView) findViewById(R.id.tip);
		bar = (ProgressBar) findViewById(R.id.firmware_update_ble);
		
		btn=(Button) findViewById(R.id.update);
		// Stays disabled until the download has finished and the command has been sent, or until
		// the update ends.
		btn.setEnabled(false);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				update();
				
			}
		});
		bar = (ProgressBar) findViewById(R.id.firmware_update_ble);
		bar.setMax(100);
		
		Intent intent=getIntent();
		String downLoadUrl=intent.getStringExtra("downFirmwareUrl");
		// The same version number is stored as firmwareVersion once the update completes.
		version=intent.getIntExtra("version", 1);
		final Button cancelBtn=(Button) findViewById(R.id.firmware_update_ble_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// startUpdateService reads a file with this same name from the backup folder.
		String fileName="AD100.hex";
		new DownloadAsync().execute(downLoadUrl,fileName);
		textTip.setText(R.string.aidu_firmware_file_downloading);
		
	}
	
	/**
	 * Sends a fixed 16-byte command with only its first three bytes set, and only logs the reply.
	 * The firmware transfer itself starts later, in the callback's connectLoss.
	 */
	private void update(){
		textTip.setText(R.string.aidu_firmware_update_pre);
		byte[] cmdData = new byte[16];
		cmdData[0] = (byte) 166;
		cmdData[1] = (byte) 39;
		cmdData[2] = (byte) 48;
		bleManager.sendOtherCmd(new BleService.OtherCmdListener() {
			
			@Override
			public void receiveMsg(int cmdType, int[] data) {
				System.out.println("-----------------收到回复了...");
			}
		}, cmdData,false);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Builds the manager only once, so later resumes reuse it along with the callback it was
		// given.
		if (this.bleManager==null) {
			bleManager=new BLEConnectHelper(AiduApplication.getBindBleMac(), callback).getInstance();
		}
	}
	
	/**
	 * Listens for the DFU progress and error actions and sets isReg so that onDestroy knows to
	 * unregister.
	 */
	private void regReceiver(){
		final IntentFilter filter = new IntentFilter();
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
		registerReceiver(mUpdateWareReceiver, filter);
		isReg=true;
	}
	
	  
	/**
	 * Only connectLoss does anything; every other callback is empty.
	 */
	private BleManagerCallBack callback =new BleManagerCallBack() {
				@Override
				public void bindCallback(int bindResult) {
					
				}

				@Override
				public void connectLoss() {

					// Only the first connection loss registers the receiver and starts the DFU
					// service. isUpdate is set on each call, so later losses do nothing.
					if (!isUpdate) {
						regReceiver();
						startUpdateService(AiduApplication.getBindBleMac());
					}
					isUpdate=true;
					
				}

				@Override
				public void unbindBack() {
					
				}

				@Override
				public void discoverDevice(ExpandDevice device) {
					
				}

				@Override
				public void scanTimeOut() {
					
				}

				@Override
				public void connectedAndReady() {
					
				}

				@Override
				public void occurrError(int errorCode, String msg) {
					
				}
			};


	private final BroadcastReceiver mUpdateWareReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS")) {
				final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA",
						0);
				updateProgress(progress);
			} else {
				// Any other action, which given the filter can only be the error broadcast, maps
				// to -7, the error case in updateProgress.
				updateProgress(-7);// BROADCAST_ERROR: the update failed
			}
		}
	};
	
 
	/**
	 * Turns a DFU progress value into UI text. The named negative stages and -7 get their own
	 * messages, and any other value is treated as a percentage.
	 */
	private void updateProgress(int progress) {
		switch (progress) {
		case DfuBaseService.PROGRESS_CONNECTING:
			textTip.setText(R.string.aidu_firmware_connecting);
			break;

		case DfuBaseService.PROGRESS_STARTING:
			textTip.setText(R.string.aidu_firmware_start);
			break;

		case -4:
			// Shows the literal text rather than a string resource.
			textTip.setText("PROGRESS_VALIDATING");
			break;
		case DfuBaseService.PROGRESS_DISCONNECTING:
			textTip.setText(R.string.aidu_firmware_disconnecting);
			break;
		case DfuBaseService.PROGRESS_COMPLETED:// 代表完成
			textTip.setText(R.string.aidu_firmware_complete);
			// Saved only on completion; an error leaves the stored version unchanged.
			SharedPreferencesUtils.putInt(OTAActivity.this, "firmwareVersion", version);
			finish();
			btn.setEnabled(true);
			break;
			
		case -7:	//代表出错
			textTip.setText(R.string.aidu_firmware_update_error);
			btn.setEnabled(true);
			break;
			
		default:
			
			// For example, a progress of 42 shows the formatted text with "42%" and sets the bar
			// to 42 of its maximum of 100.
			textTip.setText(CommUtils.getStringFormat(
					OTAActivity.this, R.string.aidu_firmware_update_pro,progress+"%"));
			
			bar.setProgress(progress);
			break;
		}

	}

	/**
	 * Starts the DFU service for the given device with the downloaded hex file. Its progress comes
	 * back as broadcasts to mUpdateWareReceiver.
	 */
	private void startUpdateService(String bleMac) {
		
		Log.e("", "升级"+bleMac);
		String name="AD100.hex";
		// The DFU service reads the file from this path, so the download must have saved it here
		// first.
		String path = FileUtils.getPath("/aidu/backup/") + name;
		String fialPath = new File(path).getAbsolutePath();
		final Intent service = new Intent(this, DfuBaseService.class);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", bleMac);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", "DfuTarg");
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", fialPath);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
		startService(service);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregistering a receiver that was never registered throws, so the isReg check is needed.
		if (this.mUpdateWareReceiver!=null&&isReg) {
			unregisterReceiver(mUpdateWareReceiver);
		}
		isReg=false;
	}
   /**
    * Returns false without calling super, so key-up events skip the Activity's own handling.
    */
   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
	   return false;
   };

	//异步下载升级包
	private class DownloadAsync extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		/**
		 * Runs on a worker thread; params[0] is the URL and params[1] the name the file is saved
		 * under.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			return downloadFile(params[0],params[1]);
		}

		/**
		 * Runs on the main thread. On success it sends the update command and enables the button,
		 * so the user can send it again.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				
				textTip.setText(R.string.aidu_firmware_file_downloaded);
				update();
				btn.setEnabled(true);
			}else{
				textTip.setText(R.string.aidu_firmware_update_error);
			}
		}
		
	}
	
	/**
	 * Holds the declared length of the last 200 response; it starts at 1 and is never read for
	 * progress.
	 */
	long length=1;
	/**
	 * Downloads the URL into the aidu/backup folder on external storage and returns false on any
	 * non-200 status, lack of space, unmounted storage or exception. success starts true and each
	 * failure path clears it.
	 */
	public boolean downloadFile(String downLoadUrl,String backUpName) {
		InputStream inputStream =null;
		FileOutputStream outputStream = null;
		HttpGet httpGet = null;
		boolean success = true;
		try {
			//1.建立HttpClient连接
			HttpClient httpClient=new DefaultHttpClient();
			httpGet = new HttpGet(HttpClientUtil.url(downLoadUrl));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int code=httpResponse.getStatusLine().getStatusCode();
			
			if (code==200) {
				length=httpResponse.getEntity().getContentLength();
				
				// HttpEntity reports a negative length when the server sends none, so a response
				// of unknown size passes this check.
				if (length>FileUtils.getFreeDiskSpace()) {
					
					VDNotic.alert(this, R.string.sys_tip_sdk_notenough);
					success=false;
				}else{
					String str=Environment.getExternalStorageDirectory().getAbsolutePath();
					File fp=new File(str +"/"+"aidu"+"/"+"backup"+"/");
					if (!fp.exists()) {
						fp.mkdirs();
					}
					
					
					// Checked after the folder is created; if storage is not mounted nothing is
					// written and false is returned.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						inputStream =httpResponse.getEntity().getContent();
						outputStream=new FileOutputStream(new File(fp,backUpName));
						byte[] bytes=new byte[1024];
						int len =0;
						int size=0;
						// If each read fills the 1024-byte buffer, a 2500-byte file posts 1024,
						// 2048 and then 2500.
						while ((len=inputStream.read(bytes))!=-1) {
							outputStream.write(bytes, 0, len);
							size+=len;
							Message msg=Message.obtain();
							msg.what=1;
							msg.obj=size;
							this.handler.sendMessage(msg);
						}
						outputStream.flush();
						outputStream.close();
					}else{
						success=false;
					}
				}
			}else{
				Message msg=Message.obtain();
				msg.what=3;
				msg.obj=code;
				this.handler.sendMessage(msg);
				success=false;
			}
		
		} catch (Exception e) {
			// Any exception, including a failed connection, is printed and turns the result into
			// false.
			e.printStackTrace();
			success=false;
		}finally{
			   // Closes whatever was opened, whether or not the copy finished; close errors are
			   // only printed and don't change the result.
			   try {
				if (inputStream!=null) {
					inputStream.close();
				}
				if (outputStream!=null) {
					outputStream.close();
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Aborts the request on every path, including after a complete read.
			if (httpGet!=null) {
				httpGet.abort();
			}
		}
		return success;
	};



}
