/*
 * Hosts the mobile web app in a full-screen WebView. It adds the stored token and the current time
 * to the start URL, and it turns special links clicked in the page into phone, SMS, mail, share or
 * logout actions. onCreate either calls init at once, or first runs auto_login on a background
 * thread; auto_login fills and saves the login config and then calls init on the UI thread. When
 * the page asks to upload a file, a chooser offers the camera or a content picker, and the page's
 * callback is held in a field until onActivityResult passes it the picked or captured Uri.
 * mCameraFilePath is shared between createCameraIntent and onActivityResult, so a photo the camera
 * wrote can still be found when the result carries no data.
 */
package com.dalnomex.ac_mobile.page.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalnomex.ac_mobile.Constant;
import com.dalnomex.ac_mobile.R;
import com.dalnomex.ac_mobile.api.AC_Api;
import com.dalnomex.ac_mobile.api.AC_Api_Base;
import com.dalnomex.ac_mobile.manager.UpdateManager;
import com.dalnomex.ac_mobile.manager.WeixinShareManager;
import com.dalnomex.ac_mobile.page.AC_Application;
import com.dalnomex.ac_mobile.page.ActivitySupport;
import com.dalnomex.ac_mobile.page.LoginActivity;
import com.dalnomex.ac_mobile.utils.MD5;
import com.dalnomex.ac_mobile.utils.TimeUtils;
import com.dalnomex.ac_mobile.utils.Utils;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONObject;

public class SaasWebPage extends ActivitySupport {
    /**
     * Callback from the older openFileChooser path. While it is non-null, a chooser is pending and
     * new requests on this path are ignored; onActivityResult clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Array-form callback from onShowFileChooser, with the same pending rule as mUploadMessage.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Request codes that tell onActivityResult which of the two callback forms to answer.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * When true, onResume reloads the page that is currently shown.
     */
    Boolean isReload = false;
    WebView webView;
    View index;
    /**
     * this_url replaces the whole start address, while page_url replaces only the path after the
     * server URL. token is only used in the onCreate check.
     */
    String this_url,token,page_url;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
        setContentView(R.layout.saas_webpage);

        this_url = getIntent().getStringExtra("this_url");
        token = getIntent().getStringExtra("token");
        page_url = getIntent().getStringExtra("open_url");
        // If all three extras are absent, the saved credentials are used to log in first, and init
        // runs only after that login succeeds.
        if(token == null && this_url == null && page_url == null){
            loginTask();
        }else{
            init();
        }
    }

    /**
     * Absolute path that the camera is asked to write to. It gets a new value each time
     * createCameraIntent builds a chooser.
     */
    String mCameraFilePath;
    /**
     * Picks the start URL in this order: this_url, then the bare server URL when the config is
     * novisible, then server URL plus page. For example, with server URL S and no extras the
     * result is S + "/mobile/index.jsp?token=<session>&time=<now>".
     */
    private void init(){
        String page = "/mobile/index.jsp";
        if(page_url != null){
            page = page_url;
        }

        // The token added to the URL comes from shared preferences, not from the intent extra.
        String session = AC_Application.mSharedPref.getString(Constant.Token);
        String tokenStr = "token=" + session + "&time="  + TimeUtils.getCurDateStr();
        String htmlPath = AC_Api.SERVER_URL + page;
        if(loginConfig.isNovisible()){
           htmlPath = AC_Api.SERVER_URL;
        }
        if(this_url != null){
            htmlPath = this_url;
        }
        if(htmlPath != null){
            // If the address already has a query such as "p?x=1", the token is added as
            // "p?x=1&token=..."; otherwise "?" starts the query.
            if(htmlPath.indexOf("?")>=0) {
                htmlPath = htmlPath + "&";
            }else{
                htmlPath = htmlPath + "?";
            }

            htmlPath = htmlPath+ tokenStr;
        }

        webView = findViewById(R.id.webView);
        index = findViewById(R.id.view);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // file upload callback
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserImpl(uploadMsg, "image/*");
            }

            // file upload callback
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooserImpl(uploadMsg, "image/*");
            }

            // file upload callback
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooserImpl(uploadMsg, "image/*");
            }

            // file upload callback
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                openFileChooserImplForAndroid5(filePathCallback, "image/*");
                return true;
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of continuing.
                handler.cancel();  // 拒绝无效的证书
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // pageUrl keeps the raw form for loadUrl. The decoded url is used for matching and
                // for pulling out SMS and mail text; if decoding fails, url stays as received.
                String pageUrl = url;
                try {
                    //处理中文 和  特殊字符
                    url = URLDecoder.decode(url, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each test is a substring check on the lowercased decoded URL, so a scheme
                // anywhere in the URL matches, and the first branch that matches wins.
                if (url.toLowerCase().indexOf("tel:") >= 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                }
                else if(url.toLowerCase().indexOf("sms:") >= 0){
                    // Example: "sms:123?body=hi" splits into ["sms:123", "hi"], giving number
                    // "123" and body "hi". The limit of 2 keeps any later "body=" inside the
                    // message text.
                    String[] arr = url.split(";body=|&body=|\\?body=",2);
                    String num = arr[0].replace("sms:","");
                    String content = arr.length > 1 ? arr[1] : "";
                    sendSms(num, content);
                }
                else if(url.toLowerCase().indexOf("mailto:") >= 0){
                    // Example: "mailto:x?subject=S&body=T" gives address "x", title "S" and
                    // content "T". Because parameters are split on "&", a body is cut off at its
                    // first "&".
                    String[] arr = url.split("\\?",2);//?分隔
                    String mail = arr[0].replace("mailto:","");

                    String title = "",content = "";
                    if (arr.length > 1) {
                        String[] params = arr[1].split("&");
                        for (String p:params){
                            if(p.indexOf("subject=") >= 0) {
                                title = p.replace("subject=", "");
                            }
                            else if(p.indexOf("body=") >= 0){
                                content = p.replace("body=", "");
                            }
                        }
                    }
                    sendMail(mail,title,content);
                }
                else if(url.toLowerCase().indexOf("weixin:") >= 0){
                    // The text after "weixin:" must be a JSON object with string keys subject,
                    // body and link. Bad JSON or a missing key is only logged, and nothing is
                    // shared.
                    String temp = url.replace("weixin:","");
                    try {
                        JSONObject params = new JSONObject(temp);
                        shareWeixin(params.getString("subject"),params.getString("body"),params.getString("link"));
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else if(url.toLowerCase().indexOf("/mobile/login.jsp") >= 0 || url.toLowerCase().indexOf("/mobile/login.html") >= 0){
                    logout();
                }
                else {
                    // All other links load in this same WebView. Returning true below stops the
                    // WebView from also loading the URL itself.
                    webView.loadUrl(pageUrl);
                }


                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // The placeholder view stays until the first page finishes loading. Later loads
                // set the same visibility again.
                webView.setVisibility(View.VISIBLE);
                index.setVisibility(View.GONE);

                super.onPageFinished(view, url);
            }
        });
        // 启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setSupportMultipleWindows(true);

        //长按无效果
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.loadUrl(htmlPath);
        // Makes this activity's @JavascriptInterface methods callable from page script under the
        // name "custom".
        webView.addJavascriptInterface(this, "custom");
        checkVersion();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isReload) {
            webView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history, and goes to isExit only when there is no
        // earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            isExit();
        }
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg, String acceptType) {
        if (mUploadMessage == null) {
            mUploadMessage = uploadMsg;
            startActivityForResult(createDefaultOpenableIntent(acceptType), FILECHOOSER_RESULTCODE);
        }
    }

    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg, String acceptType) {
        if (mUploadMessageForAndroid5 == null) {
            mUploadMessageForAndroid5 = uploadMsg;
            startActivityForResult(createDefaultOpenableIntent(acceptType), FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Answers the legacy single-Uri callback; if no callback is pending, nothing happens.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }

            // A camera capture that uses EXTRA_OUTPUT returns RESULT_OK with null data, so the
            // file at mCameraFilePath is used instead. If that file does not exist, the page
            // receives null.
            if (result == null && data == null && resultCode == RESULT_OK) {

                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    // Broadcast to the media scanner that we have a new photo
                    // so it will be added into the gallery for the user.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }

            // Null is also delivered on cancel, so the page always sees its request end. Clearing
            // the field lets the next chooser open.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) {
                return;
            }
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }
            // Unlike the legacy branch, this one does not require data to be null: any OK result
            // without a Uri falls back to the camera file, if that file exists.
            if (result == null && resultCode == RESULT_OK && new File(mCameraFilePath).exists()) {
                result = Uri.fromFile(new File(mCameraFilePath));
            }
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                // An empty array tells the page the choice was cancelled.
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    /**
     * The content picker is the chooser's main EXTRA_INTENT, and the camera is added as an extra
     * initial option.
     */
    private Intent createDefaultOpenableIntent(String acceptType) {
        // Create and return a chooser offering the camera
        // and a content picker for the accepted type.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType(acceptType);

        // A new camera path is made for every chooser, even when the user then picks from the
        // content picker.
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择操作");
        return chooser;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Photos go into a "browser-photos" folder under public DCIM. The mkdirs result is
        // ignored, so a folder that already exists is fine.
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        // The file name is the current time in milliseconds, for example "<millis>.jpg", so each
        // chooser gets a separate file.
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    private void logout() {
        try {
            // Reloads the config, turns auto-login off and blanks the credentials before saving,
            // so later launches cannot log in automatically with them.
            loginConfig = getLoginConfig();
            loginConfig.setAutoLogin(false);
            loginConfig.setSession("");
            loginConfig.setPassword("");
            loginConfig.setToken("");
            loginConfig.setDesPwd("");
            loginConfig.setUser_id("");

            saveLoginConfig(loginConfig);

            Intent in = new Intent();
            in.setClass(context, LoginActivity.class);
            context.startActivity(in);
            finish();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Runs auto_login on a new thread because it makes a network call; init is posted back to the
     * UI thread from there.
     */
    private void loginTask(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                auto_login();    // 执行自动登录的动作
            }
        }).start();
    }

    private void auto_login(){
        // Uses the usercode, password and company already in loginConfig; nothing in this method
        // checks them before the call.
        String usercode = loginConfig.getUsercode();
        String password = loginConfig.getPassword();
        String company = loginConfig.getCompany();

        try{
            JSONObject jsonObject = AC_Api.getInstance().login(usercode, password,company, Utils.getSystemDateTimeString());
            String token= jsonObject.getString("token");

            if (!token.isEmpty()){
                String user_id= jsonObject.getString("user_id");
                String user_name= jsonObject.getString("user_name");
                String company_id= jsonObject.getString("company");
                String company_name= jsonObject.getString("company_name");

                // A non-blank company_mobile_url is written to AC_Api_Base.SERVER_URL for later
                // requests.
                if(jsonObject.has("company_mobile_url")){
                    String company_mobile_url = jsonObject.getString("company_mobile_url");
                    if(company_mobile_url !=null && !company_mobile_url.trim().isEmpty()){
                        AC_Api_Base.SERVER_URL = company_mobile_url;
                    }
                }
                // novisible is reset on every login and set only when company_mobile_type is 2.
                // init then loads the bare server URL.
                loginConfig.setNovisible(false);
                if(jsonObject.has("company_mobile_type")){
                    if(jsonObject.getInt("company_mobile_type")==2){
                        loginConfig.setNovisible(true);
                    }
                }

                if(jsonObject.has("company_address")){
                   // company_address becomes this_url, which init uses as the whole start address
                   // and which takes priority over everything else.
                   this_url = jsonObject.getString("company_address");
                }

                // Saves a value derived from user_id and the password as DesPwd. Session holds the
                // whole response JSON as text.
                String newPWD =  MD5.customMD5(user_id, password);
                loginConfig.setDesPwd(newPWD);
                loginConfig.setUser_id(user_id);
                loginConfig.setToken(token);
                loginConfig.setUsername(user_name);
                loginConfig.setCompany_id(company_id);
                loginConfig.setCompany_name(company_name);
                loginConfig.setSession(jsonObject.toString());
                saveLoginConfig(loginConfig);

                // WebView 只能在主线程中操作
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        init();
                    }
                });
            }
            else{
                // An empty token, or any exception above (network error, missing key), sends the
                // user to the login screen.
                gotoLogin();
            }
        }
        catch (Exception xee) {
            xee.printStackTrace();
            gotoLogin();
        }
    }

    /**
     * Opens the login screen and calls finish, so this page is not left on the back stack.
     */
    private void gotoLogin(){
        Intent in = new Intent();
        in.setClass(context, LoginActivity.class);
        context.startActivity(in);
        finish();
    }

    /**
     * 检查APP版本
     */
    private void checkVersion(){
        new UpdateManager(context).checkUpdateInfo(false);
    }

    //region 通用方法

    //region 发短信
    private void sendSms(String phoneNum,String msgContent) {
        // The "smsto:" URI together with the "sms_body" extra opens a messaging app with the
        // number and text already filled in.
        Uri uri = Uri.parse("smsto:"+phoneNum);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
        sendIntent.putExtra("sms_body", msgContent);
        startActivity(sendIntent);
    }
    //endregion

    //region 发邮件
    private void sendMail(String mailto,String title,String content) {
        Uri uri = Uri.parse("mailto:"+mailto);
        // ACTION_SENDTO with a "mailto:" URI limits the choice to mail apps, with the subject and
        // body already filled in.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(sendIntent);
    }
    //endregion

    //region 微信分享
    private void shareWeixin(String title,String content,String url) {
        WeixinShareManager wsm = WeixinShareManager.getInstance(this);
        // ShareContentWebpage is an inner class of the manager, so it is created with wsm.new on
        // this instance.
        wsm.shareByWeixin(wsm.new ShareContentWebpage(title, content, url,R.drawable.login_logo), 0);
    }
    //endregion

    //endregion

}
