/*
 * Restores a user's database from a server backup. On creation an AsyncTask posts the user id and,
 * on status 1, keeps the returned download URL and size and shows the download button. A click
 * starts DownloadAsync, which streams the file into the external backup folder through
 * downloadFile. Meanwhile a Handler on the UI thread turns progress and HTTP error messages into
 * text, the progress bar and alerts. On success the backup replaces the user's database file and
 * the shared AiduApplication.db handle is reopened on it.
 */
package com.garmevio.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmevio.AiduApplication;
import com.garmevio.common.AiduConstant;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.model.RequestErrorCode;
import com.garmevio.model.RequestResult4Download;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.galnebex.ble.entity.SleepDayData;
import com.galnebex.ble.entity.SportDataItem;
import com.galnebex.ble.entity.SportDayData;
import com.galnebex.common.VDNotic;
import com.galnebex.http.HttpClientUtil;
import com.galnebex.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadDataActivity extends Activity implements View.OnClickListener{

	private TextView showTxt;
	/**
	 * Byte total used as the progress divisor. It starts at 1 rather than 0 so the division has a
	 * nonzero divisor before any size arrives. It then takes the server's reported size and later
	 * the HTTP content length.
	 */
	private long length = 1;
	private ProgressBar bar;
	private Button downloadBtn;
	private String downloadUrl;
	private HttpClientUtil httpClient;
	// showTxt、bar的更新句柄
	private Handler handler = new Handler() {
		// Runs messages sent from downloadFile's background thread on the thread that created the
		// activity, where views may be updated. A message with what 1 carries the bytes written so
		// far; what 2 carries a non-200 HTTP status.
		public void handleMessage(Message msg) {
			// 处理句柄消息
			if (msg.what == 1) {
				int len = (Integer) msg.obj;
				// 设置进度条的progress
				showTxt.setText(len + "/" + length);
				// Scales to the 0–1000 range set in onCreate: with length 4096 and len 1024,
				// 1024*1000/4096 gives 250. The long literal keeps len*1000 from overflowing int
				// on large files.
				bar.setProgress((int) (len * 1000L / length));
			} else if (msg.what == 2) {
				int result =(Integer)msg.obj ;
				// Statuses are grouped into 500 and above, 400–499 and 300–399; any other code
				// below 300 produces no alert.
				if(result>=500){
					VDNotic.alert(DownloadDataActivity.this, CommUtils.getStringFormat(DownloadDataActivity.this, R.string.sys_tip_server_error, ""+result));
				}
				if(result<500 &&result>=400){
					VDNotic.alert(DownloadDataActivity.this, CommUtils.getStringFormat(DownloadDataActivity.this, R.string.sys_tip_request_resource, ""+result));
				}
				if(result<400&&result>=300){
					VDNotic.alert(DownloadDataActivity.this, CommUtils.getStringFormat(DownloadDataActivity.this, R.string.sys_tip_request_resource, ""+result));
				}
				
			}
		}
	};
	
	private ImageView loading;
	private TextView loadingTxt;
	private Animation operatingAnim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aidu_download_data);
		bar = (ProgressBar)findViewById(R.id.aidu_download_data_bar);
		bar.setMax(1000);
		downloadBtn = (Button)findViewById(R.id.aidu_download_data_btn);
		downloadBtn.setOnClickListener(this);
		showTxt = (TextView)findViewById(R.id.aidu_download_data_show);
		loading = (ImageView) findViewById(R.id.aidu_download_loading);
        loadingTxt = (TextView) findViewById(R.id.aidu_download_loading_txt);
        httpClient = new HttpClientUtil();
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.refush);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
		preDownloadData();
	}
	

	

	private void preDownloadData() {
		new AsyncTask<String, Void, String>() {
			
			@Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading.startAnimation(operatingAnim);
                loadingTxt.setText(R.string.aidu_ym_tip_loading_backupfile);
            }
			
		
			@Override
			protected String doInBackground(String... params) {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("userId", AiduApplication.userId);
				paramsMap.put("type", "1");
				return httpClient.sendPost("http://203.0.113.1:8001/Handler/DB/DataDownload.ashx", paramsMap);
			}
			
			@Override
            protected void onPostExecute(String result) {
                loading.clearAnimation();
				RequestResult4Download rs = JSON.parseObject(result, RequestResult4Download.class);
				if (rs != null) {
					if (rs.getStatus() == 1){
						loadingTxt.setText(R.string.aidu_ym_tip_loading_backupfile_success);
						// On success the message field carries the download URL. onClick acts only
						// once this is set, so no download can start before this point.
						downloadUrl = rs.getMessage();
						length = rs.getSize();
						showTxt.setText("0/"+length);
						downloadBtn.setVisibility(View.VISIBLE);
					}else{
						loadingTxt.setText(R.string.aidu_ym_tip_loading_backupfile_error);
						VDNotic.alert(DownloadDataActivity.this, RequestErrorCode.getInstance().get(rs.getStatus()));
					}
				}
			}
		}.execute("");
		
	}




	@Override
	public void onClick(View v) {
		if(downloadUrl !=null && !downloadUrl.equals("")){
			// Disabling the button keeps a second click from starting a parallel download;
			// DownloadAsync re-enables it when it finishes.
			downloadBtn.setEnabled(false);
			// The file name comes from AiduConstant.DBName for the current user, so the backup
			// copy has the same name as the live database it later replaces.
			new DownloadAsync().execute(downloadUrl,AiduConstant.DBName(AiduApplication.userId));
		}
	}
	
	/**
	 * Called from DownloadAsync's background thread. It returns false on too little free space,
	 * unmounted external storage, a non-200 status or any exception, and true otherwise. The body
	 * is copied in chunks of up to 1024 bytes, and each chunk posts a what-1 message with the
	 * running total. A non-200 status posts a single what-2 message instead.
	 */
	public boolean downloadFile(String downLoadUrl,String backUpName) {
		HttpClient client = null;
		HttpGet get = null;
		InputStream in = null;
		FileOutputStream outputStream = null;
		boolean result = true;
		try {
			client = new DefaultHttpClient();
			get = new HttpGet(HttpClientUtil.url(downLoadUrl));
			HttpResponse response = client.execute(get);
			int responseCinde = response.getStatusLine().getStatusCode();
			if (responseCinde == 200) {
				length = response.getEntity().getContentLength();
				if(length > FileUtils.getFreeDiskSpace()) {
					VDNotic.alert(this, R.string.sys_tip_sdk_notenough);
					result = false;
				}else {
					// /mnt/sdcard/aidu/backup/xxxx.db
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/aidu/backup/");
					if (!file.exists())
						file.mkdirs();
					
					// The directory is created before the mount check; when storage is not mounted
					// no file is opened and the result is false.
					if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
						in = response.getEntity().getContent();
						outputStream = new FileOutputStream(new File(file, backUpName));
						byte[] bytes = new byte[1024];
						int len = 0;
						int downloadLen = 0;
						while (true) {
							len = in.read(bytes);
							if (len == -1) {
								break;
							}
							downloadLen += len;
							outputStream.write(bytes, 0, len);
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = downloadLen;
							handler.sendMessage(msg);
						}
						outputStream.flush();
						outputStream.close();
					} else {
						result = false;
					}
				}
			}else {
				result = false;
				Message msg = Message.obtain();
				msg.what = 2;
				msg.obj = responseCinde;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (outputStream != null)
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (get != null)
				get.abort();
		}
		return result;
	}
	
	private class DownloadAsync extends AsyncTask<String, Void, Boolean> {
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.startAnimation(operatingAnim);
        }
		@Override
		protected Boolean doInBackground(String... params) {
			return downloadFile(params[0],params[1]);
		}
		
		@Override
        protected void onPostExecute(Boolean result) {
			loading.clearAnimation();
			super.onPostExecute(result);
			downloadBtn.setEnabled(true);
			// The order matters: the old database file is deleted, then the downloaded copy is
			// copied into its place. Only after that is the shared handle closed and recreated, so
			// later queries read the restored data.
			if(result){
				//查找有无该db，有则删除。
				File dbOldFile = getDatabasePath(AiduConstant.DBName(AiduApplication.userId));
				if(dbOldFile.exists() && dbOldFile.isFile()){
					dbOldFile.delete();
				}
				//读取备份db文件，拷贝到数据库目录。
				File toDb = new File(FileUtils.getPath("/aidu/backup/")+"/"+AiduConstant.DBName(AiduApplication.userId));
				boolean copied = FileUtils.fileCopy(toDb, dbOldFile);
				//创建新database
				if(AiduApplication.db!=null){
					AiduApplication.db.close();
				}
				// The handle is reopened even when the copy failed, so AiduApplication.db is not
				// left closed; the failure alert comes afterwards.
				AiduApplication.db = DbUtils.create(DownloadDataActivity.this, AiduConstant.DBName(AiduApplication.userId));
				AiduApplication.db.configAllowTransaction(true);
				AiduApplication.db.configDebug(false);
				if (!copied) {
					VDNotic.alert(DownloadDataActivity.this, R.string.sys_operation_error);
					return;
				}
				try {
					Thread.sleep(1000);
					VDNotic.alert(DownloadDataActivity.this, R.string.aidu_ym_tip_backup_success);
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Copies all SportDayData, SleepDayData and SportDataItem rows from aidu_backup.db in the
	 * backup folder into the shared database with saveOrUpdateAll, one type after another.
	 * Database errors are printed and the task returns null either way.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private class MergeDataAsync extends AsyncTask<String, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				DbUtils backDb  = DbUtils.create(DownloadDataActivity.this, FileUtils.getPath("/aidu/backup/"), "aidu_backup.db");
				List<SportDayData> sportAllData = backDb.findAll(SportDayData.class);
				for (SportDayData sportDayData : sportAllData) {
					System.out.println(sportDayData.toString());
				}
				AiduApplication.db.saveOrUpdateAll(sportAllData);
				List<SleepDayData> sleepDayAllData = backDb.findAll(SleepDayData.class);
				AiduApplication.db.saveOrUpdateAll(sleepDayAllData);
				List<SportDataItem> sportDataAllItems = backDb.findAll(SportDataItem.class);
				AiduApplication.db.saveOrUpdateAll(sportDataAllItems);
			} catch (DbException e) {
				e.printStackTrace();
			}
			return null;
		}

	}
	
}
