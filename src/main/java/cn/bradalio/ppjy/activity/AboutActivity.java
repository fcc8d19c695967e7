/*
 * Shows the installed version and routes taps to the feedback page, the protocol page or an update
 * check. An update check posts platform 0 to the version endpoint. Its callback stores the
 * server's Android version name and a flag in fields, then sends message 291 to mHandler, which
 * runs checkNewestVersionAsyncTask to compare versions. A newer version opens a confirm dialog,
 * and the confirm button downloads the APK on a plain thread into external storage. down() then
 * returns to the main thread, where update() checks the package name and signatures before handing
 * the file to the system installer.
 */
package cn.bradalio.ppjy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.Common;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.ToastUtil;
import cn.bradalio.ppjy.view.CustomDialog;

import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
    /**
     * Main-thread handler created in initVariable; down() posts to it so that closing the progress
     * dialog and starting the installer happen off the download thread.
     */
    private Handler m_mainHandler;
    /**
     * Horizontal, determinate progress dialog shared by the confirm button (title and message),
     * downFile (max and progress) and down() (cancel).
     */
    private ProgressDialog m_progressDlg;
    /**
     * 存储了app name
     */
    private String m_appNameStr;
    /**
     * Version name from the latest successful response, such as 1.2.10; value() parses it only
     * when returnBoolean is true.
     */
    private String m_newVerName;
    private long m_newVerCode;
    /**
     * Created lazily in showCustomDialog and then reused, so each call overwrites the previous
     * title, message and buttons.
     */
    private CustomDialog.Builder builder;
    private AlertDialog dialog;
    /**
     * Set by the network callbacks before message 291 is sent, and read by
     * checkNewestVersionAsyncTask; it becomes true only when the server answers status 1 with a
     * non-empty version name.
     */
    private boolean returnBoolean=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView showVersion = (TextView) findViewById(R.id.tv_show_version);
        showVersion.setText("当前版本V"+Common.getVerName(getApplicationContext()));
        // Must run before any update flow, because downFile and down() use the handler and
        // progress dialog created here.
        initVariable();
    }

    private void initVariable() {
        m_mainHandler = new Handler();
        m_progressDlg = new ProgressDialog(this);
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_progressDlg.setIndeterminate(false);
        m_appNameStr = "tonglian.apk";
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return_about:
                finish();
                break;
            case R.id.rl2_about:
				/*向服务器发送版本更新命令，
				//服务器会返回server 端的版本相关信息，首先判断需不需要更新，在做处理*/
                postCheckNewestVersionCommand2Server();
                break;
            case R.id.rl3_about:
                startActivity(new Intent(this, FeedBackActivitay.class));
                break;
            case R.id.rl4_about:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;

        }

    }
    /**
     * <p>
     * Title：postCheckNewestVersionCommand2Server
     * </p>
     * <p>
     * 功能描述: 向服务器发送检查新版本命令 void
     * </p>
     * <p>
     * 参数描述: void
     * </p>
     */
    private void postCheckNewestVersionCommand2Server() {
        String urlStr = "http://www.app-backend.example:3003/versionQuery";

        // Async POST with the single parameter platform=0; the callbacks below either report a
        // network error or end by sending handler message 291.
        OkHttpClientManager.postAsyn(urlStr,
                new OkHttpClientManager.Param[]{
                        new OkHttpClientManager.Param("platform", "0")
                },
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A network failure shows a toast and stops here; no 291 message is sent,
                        // so neither the update prompt nor the up-to-date toast appears.
                        ExceptionUtil.handleException(e);
                        returnBoolean=false;
                        ToastUtil.show(AboutActivity.this, getString(R.string.network_weak));
                    }
                    @Override
                    public void onResponse(String response) {
                        JSONArray array;
                        JSONObject jsonObj;
                        System.out.println("检查版本："+response);
                        try {
                            jsonObj = new JSONObject(response);
                            // status is read as an int and compared as a string, so this branch
                            // runs only for status 1.
                            String status = jsonObj.getInt("status") + "";
                            if (status.equals("1")) {
                                array = jsonObj.getJSONArray("data");
                                // For a non-empty data array, m_newVerName ends as the first
                                // element's version_android; for an empty array the loop does not
                                // run and the field keeps its earlier value.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(0);
                                    m_newVerName = obj.getString("version_android");
                                    System.out.println("version:" + m_newVerName);
                                }


                                if (!TextUtils.isEmpty(m_newVerName)) {
                                    returnBoolean = true;
                                } else {
                                    returnBoolean = false;
                                }
                                // Hands control to mHandler, which starts the comparison task on
                                // the handler's thread.
                                mHandler.sendEmptyMessage(291);
                            }
                            else {
                                int errno = jsonObj.getInt("errno");
                                if (errno == 1011) {//token过期
                                    // Re-login uses the credentials held in TApplication. Success
                                    // calls this method again to repeat the whole check, a failed
                                    // login reports no update, and a network error on the login
                                    // ends silently.
                                    OkHttpClientManager.postAsyn("http://www.app-backend.example:3003/login",
                                            new OkHttpClientManager.Param[]{
                                                    new OkHttpClientManager.Param("phone", TApplication.user),
                                                    new OkHttpClientManager.Param("password", TApplication.psw),
                                                    new OkHttpClientManager.Param("role", TApplication.role),
                                            },
                                            new OkHttpClientManager.ResultCallback<String>() {
                                                @Override
                                                public void onError(Request request, Exception e) {
                                                    ExceptionUtil.handleException(e);
                                                }

                                                @Override
                                                public void onResponse(String response) {
                                                    try {

                                                        JSONObject jsonObj = new JSONObject(response);
                                                        String status = jsonObj.getInt("status") + "";
                                                        if (status.equals("1")) {

                                                            postCheckNewestVersionCommand2Server();
                                                        } else {
                                                            returnBoolean = false;
                                                            mHandler.sendEmptyMessage(291);
                                                        }

                                                    } catch (Exception e) {
                                                        ExceptionUtil.handleException(e);

                                                    }
                                                }
                                            });
                                }else {
                                    // Any other error number is treated as no update available.
                                    returnBoolean=false;
                                    mHandler.sendEmptyMessage(291);
                                }
                            }
                        } catch (Exception e) {
                            // Malformed JSON or missing keys land here; the version fields are
                            // reset and 291 is still sent, so the user sees the up-to-date toast.
                            ExceptionUtil.handleException(e);
                            m_newVerName = "";
                            m_newVerCode = -1;
                            returnBoolean=false;
                            mHandler.sendEmptyMessage(291);
                        }

                    }
                });

    }


    /**
     * 版本升级具体操作
     */
    private void doNewVersionUpdate() {
        // Builds the prompt from the installed name and code plus the server's name and the stored
        // code, then passes it to showCustomDialog; nothing is downloaded until the user confirms.
        int verCode = Common.getVerCode(getApplicationContext());
        String verName = Common.getVerName(getApplicationContext());
        String str = "当前版本："+verName+" Code:"+verCode+"" +" ,发现新版本："
                +m_newVerName+" Code:"+m_newVerCode+" ,是否更新？";
        showCustomDialog("软件更新", str);
    }

    /**
     * 如果不需要更新，提示信息
     */
    private void notNewVersionDlgShow() {
        int verCode = Common.getVerCode(this);
        String verName = Common.getVerName(this);
        // Only a toast is shown; this is the outcome of each path that reaches message 291 with
        // returnBoolean false.
        ToastUtil.show(this,"当前已是最新版本哦");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            dialog = null;
        }

    }

    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the activity, and its messages run on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // 版本升级
                case 291: {
                    // A new task instance is needed each time, since an AsyncTask can execute only
                    // once.
                    new checkNewestVersionAsyncTask().execute();
                }
                break;
            }
        }
    };

    /**
     * <p>Title：showCustomDialog</p>
     * <p>功能描述: 显示自定义的Dialog
     * void</p>
     * <p>参数描述:
     * void</p>
     */
    private void showCustomDialog(String title, String msg){
        if(builder==null){
            builder = new CustomDialog.Builder(this);
        }
        builder.setTitle(title);
        builder.setMessage(msg);
        // Confirming sets the progress dialog text and starts downloading the fixed APK address;
        // cancelling only closes the prompt.
        builder.setPositiveButton("确认更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
                m_progressDlg.setTitle("正在下载");
                m_progressDlg.setMessage("请稍候...");
                downFile("http://source.app-backend.example/app/tonglian.apk");//开启线程下载应用程序

            }
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create(true).show();
    }

    // 下载应用程序

    private void downFile(final String url) {

        // Shown on the calling thread before the worker starts; the worker then sets its max and
        // progress.
        m_progressDlg.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // The content length can be -1 when the server sends none; progress is then
                    // never updated, though the copy still runs.
                    long length = entity.getContentLength();
                    m_progressDlg.setMax((int) length);

                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // Each download overwrites the file at the same path that update() later
                        // checks.
                        File file = new File(
                                Environment.getExternalStorageDirectory(),m_appNameStr);
                        fileOutputStream = new FileOutputStream(file);

                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;

                        // Copies in 1024-byte chunks, with count as the running byte total; after
                        // three full reads it is 3072, measured against the content length set as
                        // max.
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;

                            if (length > 0) {
                                m_progressDlg.setProgress(count);
                            }
                        }

                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // Reached only after the copy completes, and down() moves the rest of the work
                    // to the main thread; a protocol or IO exception is only printed, so no
                    // install is attempted.
                    down();

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    private void down() {
        m_mainHandler.post(new Runnable() {
            public void run() {
                // Cancels the progress dialog and runs update() on the main thread, where the
                // toast and activity start happen.
                m_progressDlg.cancel();
                update();
            }
        });

    }

    /**
     * Installs only if the downloaded archive passes isSignedBySameKey; otherwise the file is
     * deleted and a toast reports the failed check.
     */
    void update() {
        File apkFile = new File(Environment
                .getExternalStorageDirectory(), m_appNameStr);
        if (!isSignedBySameKey(this, apkFile)) {
            apkFile.delete();
            ToastUtil.show(this, "更新包校验失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type makes the system installer handle the file URI.
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Returns true only when the archive parses, carries at least one signature and has this app's
     * package name, and its signature array equals the installed package's array element by
     * element, with the same count and order.
     */
    public static boolean isSignedBySameKey(Context context, File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the installed package counts as a mismatch.
            return false;
        }
    }

    /**
     * Compares versions in the background and reports on the main thread; it reads returnBoolean
     * and m_newVerName, which the network callbacks set before sending message 291.
     */
    class checkNewestVersionAsyncTask extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Void... params) {
            System.out.println("boolean:"+returnBoolean);
            // Example: server 1.2.10 gives 10210 and installed 1.2.9 gives 10209, so the update
            // prompt appears; an equal or lower server version gives the toast.
            if(returnBoolean){
                long newVerCodeLong = value(m_newVerName);
                if(newVerCodeLong > value(Common.getVerName(getApplicationContext())))
                    return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so both outcomes can show UI directly.
            if(result)
                doNewVersionUpdate();
            else
                notNewVersionDlgShow();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Folds a dotted version into one number by recursing on the last dot: each earlier part is
     * multiplied by 100 and the last part is added, so 1.2.3 becomes (1*100+2)*100+3 = 10203. The
     * ordering holds only while every part after the first stays below 100, and a part that is not
     * a number makes Long.valueOf throw NumberFormatException.
     */
    public long value(String string) {
        long value = 0;
        if (string.contains(".")) {
            final int index = string.lastIndexOf(".");
            value = value(string.substring(0, index)) * 100L + value(string.substring(index + 1));
        } else {
            value = Long.valueOf(string);
        }
        return value;
    }
}
