/*
 * Uploads the local database file of the current user to a server and shows the progress on
 * screen. onCreate binds the views and measures the file. A click disables the button and starts a
 * worker thread that runs uploadFile2, which streams the raw file bytes in 1 KB chunks. The worker
 * posts messages to the handler, which updates the views on the main thread: what 1 carries the
 * bytes sent so far, what 3 carries a non-200 HTTP status, and what 0 carries the final text and
 * re-enables the button. When the server answers with status 1, the activity sets a result
 * carrying the backup date and finishes.
 */
package com.garmevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmevio.AiduApplication;
import com.garmevio.common.AiduConstant;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.model.RequestResult;
import com.alibaba.fastjson.JSON;
import com.galnebex.common.VDNotic;
import com.galnebex.http.HttpClientUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.UUID;

public class UploadDataActivity extends Activity implements
        View.OnClickListener {

    // 显示进度条
    private ProgressBar bar;
    // 上传按钮
    private Button uploadBtn;
    // 显示进度
    private TextView showTxt;
    // 本地数据库文件
    private File dbFile;
    // 文件总大小
    private long length = 1;
    /**
     * Used as both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIME_OUT = 10000;

    /**
     * Created on the main thread, so messages posted from the upload thread are handled here,
     * where touching the views is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                long uploaded = (long) msg.obj;
                showTxt.setText(uploaded + "/" + length);
                // The bar's maximum is 1000, so the bar shows per-mille progress, computed in long
                // arithmetic before the cast. For example, with length 2048 and 1024 bytes
                // uploaded the bar is set to 500. length keeps its initial 1 when no database file
                // is found.
                bar.setProgress((int) (1000 * uploaded / length));
            } else if (msg.what == 0) {
                VDNotic.alert(UploadDataActivity.this, (String) msg.obj);
                // A what 0 message is posted at the end of every uploadFile2 call, so the button
                // comes back on whatever the outcome.
                uploadBtn.setEnabled(true);
            } else if (msg.what == 3) {
                int code = (int) msg.obj;
                // The alert text is picked by status range. A code below 300 produces no alert
                // here, and 200 is never sent with what 3.
                if (code >= 500) {
                    VDNotic.alert(UploadDataActivity.this, CommUtils.getStringFormat(UploadDataActivity.this, R.string.sys_tip_server_error, code + ""));
                }
                if (code < 500 && code >= 400) {
                    VDNotic.alert(UploadDataActivity.this, CommUtils.getStringFormat(UploadDataActivity.this, R.string.sys_tip_request_resource, code + ""));
                }
                if (code < 400 && code >= 300) {
                    VDNotic.alert(UploadDataActivity.this, CommUtils.getStringFormat(UploadDataActivity.this, R.string.sys_tip_request_resource, code + ""));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aidu_upload_data);
        bar = (ProgressBar) findViewById(R.id.aidu_upload_data_bar);
        // This scale of 1000 must match the factor of 1000 used in handleMessage.
        bar.setMax(1000);
        uploadBtn = (Button) findViewById(R.id.aidu_upload_data_btn);
        uploadBtn.setOnClickListener(this);
        showTxt = (TextView) findViewById(R.id.aidu_upload_data_show);
        // Must run after showTxt is bound, because it writes the initial "0/size" text.
        preUploadData();
    }

    /**
     * 统计文件大小
     */
    private void preUploadData() {
        // The file name comes from the constant helper for AiduApplication.userId. If the path is
        // not an existing file, length stays 1 and the label reads 0/1.
        dbFile = this.getDatabasePath(AiduConstant.DBName(AiduApplication.userId));
        if (dbFile != null && dbFile.isFile()) {
            length = dbFile.length();
        }
        showTxt.setText("0/" + length);
    }

    private void uploadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking HTTP work runs off the main thread, and its outcome reaches the UI
                // only through handler messages.
                UploadDataActivity.this.uploadFile2(dbFile, HttpClientUtil.url("http://203.0.113.10:8001/Handler/DB/DataServer.ashx"));
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // The button stays disabled until the what 0 message, so repeated taps cannot start
        // overlapping uploads.
        uploadBtn.setEnabled(false);
        uploadData();
    }

    /**
     * 只上传文件，不传输其他参数
     */
    public String uploadFile2(File file, String RequestURL) {
        // Returned and posted as the final message. It stays empty when the file is null or when
        // the response is not 200.
        String result = "";
        // A new random boundary is generated for each request and sent in the Content-Type header.
        final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        InputStream is = null;
        try {
            URL url = new URL(RequestURL);
            final String CONTENT_TYPE = "multipart/form-data";
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true); // 允许输入流
            conn.setDoOutput(true); // 允许出输
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");// 设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
            // The user id and a Type of "1" travel as request headers beside the body.
            conn.setRequestProperty("userID", AiduApplication.userId);
            conn.setRequestProperty("Type", "1");
            // With a null file nothing is written or read; the only follow-up is the what 0
            // message with an empty text.
            if (file != null) {
                /**
                 * 当文件不为空时执行上传
                 */
                dos = new DataOutputStream(conn.getOutputStream());
                is = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int len = 0;
                long uploadLen = 0;
                // Each chunk read posts a running total. For example, a 2500-byte file yields the
                // totals 1024, 2048 and 2500.
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                    uploadLen += len;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = uploadLen;
                    handler.sendMessage(msg);
                }
                is.close();
                dos.flush();
                if (dos != null)
                    dos.close();
                // Reading the status completes the request after the body has been written and
                // closed.
                int code = conn.getResponseCode();
                if (code == 200) {
                    InputStream input = conn.getInputStream();
                    StringBuffer sb1 = new StringBuffer();
                    InputStreamReader isReader = new InputStreamReader(input);
                    BufferedReader bufReader = new BufferedReader(isReader);
                    String line = "";
                    while ((line = bufReader.readLine()) != null) {
                        sb1.append(line);
                    }
                    bufReader.close();
                    result = sb1.toString();
                    Log.e("uuuuuu", "result : " + result);
                    // The body is parsed as a RequestResult. If parsing gives null, the raw body
                    // text is kept as the result.
                    RequestResult rs = JSON.parseObject(result, RequestResult.class);
                    if (rs != null) {
                        result = rs.getMessage();
                        // Status 1 replaces the server message with the local success text and
                        // returns result code 1111, with the current date in "backUpdate", to the
                        // caller.
                        if (rs.getStatus() == 1) {
                            result = CommUtils.getString(this, R.string.aidu_setting_backup_success);
                            Intent intent = new Intent();
                            intent.putExtra("backUpdate", CommUtils.getDate10(new Date()));
                            intent.setClass(this, MainActivity.class);
                            setResult(1111, intent);
                            Thread.sleep(500);
                            finish();
                        }
                    }
                } else {
                    // A non-200 status goes to the handler as what 3, and result stays empty for
                    // the final message.
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = code;
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a JSON parse error or a timeout, is reported with the
            // network-exception text.
            result = CommUtils.getString(this, R.string.sys_tip_network_exception);
        } finally {
            try {
                if (is != null)
                    is.close();
                if (dos != null)
                    dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null)
                conn.disconnect();
        }
        // Posted after the finally block on every path that returns, so the UI always gets the
        // final text.
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = result;
        handler.sendMessage(msg);
        return result;
    }

}
