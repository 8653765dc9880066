/*
 * Checks a server for a newer app version and offers the download. onPreExecute shows a progress
 * dialog, and the background step posts an empty form to checkVersionUrl. onPostExecute parses the
 * JSON reply and compares its version with the installed versionName. It then either asks the user
 * to download or shows a message dialog. Being an AsyncTask, each instance can be executed once.
 */
package com.garmevio.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.garmevio.activity.R;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.model.RequestResult;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnebex.http.HttpClientUtil;
import com.galnebex.view.PromptManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：检查版本更新工具类
 * 类名：AppUpdateUtil.java
 */
public class AppUpdateUtil extends AsyncTask<Void, Void, String> {
    private HttpClientUtil httpClient;
    private ProgressDialog alertDialog;
    private Context context;
    private String checkVersionUrl;

    public AppUpdateUtil(Context context, String checkVersionUrl) {
        this.context = context;
        this.checkVersionUrl = checkVersionUrl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        httpClient = new HttpClientUtil();
        alertDialog = PromptManager
                .getProgressDialog(context, "",
                        R.string.sys_app_update_check);
    }

    @Override
    protected String doInBackground(Void... params) {
        String s;
        try {
            Map<String, String> map = new HashMap<String, String>();
            // The request carries no parameters; the response body is returned as is.
            s = httpClient.sendPost(checkVersionUrl, map);
        } catch (Exception e) {
            e.printStackTrace();
            // The error text is returned in place of JSON. Parsing it fails in onPostExecute,
            // which then shows the generic check-error tip.
            s = CommUtils.getString(context, R.string.sys_app_check_err);
        }
        return s;

    }

    @Override
    protected void onPostExecute(String result) {
        String tip = CommUtils.getString(context, R.string.sys_app_check_err);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        try {
            RequestResult rs = JSON.parseObject(result, RequestResult.class);

            // Status 1 means success. Any other status shows the server's own message.
            if (rs.getStatus() == 1) {
                JSONObject jsonObj = JSON.parseObject(result);

                JSONArray arrayJson = jsonObj.getJSONArray("info");
                // The first element of "info" holds the version data. If the array is empty, the
                // fields are read from the top-level object instead.
                if (arrayJson.size() > 0) {
                    jsonObj = arrayJson.getJSONObject(0);
                }

                String version = jsonObj.getString("_Version");
                String downLoadUrl = jsonObj.getString("androidUrl");
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                String versionCurrent = info.versionName;

                // For example, "1.10" from the server against an installed "1.9" offers the
                // update.
                if (newer(version, versionCurrent)) {
                    alertUpdate(downLoadUrl, version);
                    // Returning here skips the message dialog, so only the update prompt appears.
                    return;
                } else {
                    tip = CommUtils.getString(context,
                            R.string.sys_app_update_no);
                }
            } else {
                tip = rs.getMessage();
            }

        } catch (Exception e) {
            // Any parse error, missing field or non-numeric version part falls through to the
            // default check-error tip.
            e.printStackTrace();
        }

        PromptManager.showErrorDialog(context, tip);
    }

    /**
     * Whether version a is above b, compared number by number ("1.10" is above "1.9").
     */
    private static boolean newer(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        // Missing parts count as 0, so "2.0" and "2" are equal and return false. For "1.10"
        // against "1.9", the first parts tie at 1, then 10 > 9 returns true.
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? Integer.parseInt(as[i].trim()) : 0;
            int y = i < bs.length ? Integer.parseInt(bs[i].trim()) : 0;
            if (x != y)
                return x > y;
        }
        return false;
    }

    /**
     * 提示是否更新
     */
    private void alertUpdate(final String downLoadUrl, final String version) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(
                        CommUtils.getString(context,
                                R.string.sys_app_update_title))
                .setMessage(
                        CommUtils.getString(context,
                                R.string.sys_app_update_msg) + version)
                .setCancelable(true)
                .setPositiveButton(
                        CommUtils.getString(context,
                                R.string.sys_app_update_download),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // The download link from the server is passed through
                                // HttpClientUtil.url before parsing.
                                Uri download = Uri.parse(HttpClientUtil.url(downLoadUrl));
                                intent.setData(download);
                                intent.setClassName("com.android.browser",
                                        "com.android.browser.BrowserActivity");
                                // If the named browser activity is not installed, the explicit
                                // component is cleared so any app that handles the link can open
                                // it.
                                if (intent.resolveActivity(context.getPackageManager()) == null)
                                    intent.setComponent(null);
                                context.startActivity(intent);
                            }

                        }).create();
        dialog.show();
    }


}
