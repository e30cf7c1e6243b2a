/*
 * Shows the launch splash, then after a fixed delay either displays a downloaded opening ad with a
 * skip countdown or goes straight to the home or guide screen, depending on login state. An AdTask
 * request thread runs alongside. It first loads the ad cached in the "ad" preferences, then
 * replaces it with the server's current ad and downloads that ad's image into the disk cache. The
 * delayed run() uses whatever ad the task holds at that moment, so if the request has not finished
 * by then, the previously cached ad is shown. The finished flag and releaseResources keep the
 * countdown and push polling from acting after the screen has closed.
 */
package com.ixberix.tiku.cfa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.BaseActivity;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.common.util.EventStats;
import com.belrefen.common.util.FileUtils;
import com.belrefen.common.util.LogUtil;
import com.belrefen.common.util.PrefUtil;
import com.belrefen.util.RequestManager;
import com.belrefen.util.http.HttpRequest;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;
import com.belrefen.util.ui.view.RoundRectButton;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 优先跳转广告页
 */
public class SplashScreenActivity extends BaseActivity implements
        View.OnClickListener, Runnable {

    /**
     * run() switches this to child splashImageIndex to reveal the ad image.
     */
    private ViewFlipper flipper;
    /**
     * Shows the remaining seconds with the skip text; tapping it leaves for the target screen at
     * once.
     */
    private RoundRectButton timeButton;

    /**
     * Set in finish() so that a countdown tick arriving afterwards does not start the target
     * screen a second time.
     */
    private boolean finished; // 是否已经跳转至主页

    /** 开屏广告延时 */
    private static final int splashDelayMs = 2000;
    /** 广告存留时间 */
    private static final int countdownSeconds = 5;
    /**
     * Loaded from a string resource in onCreate and shown after the seconds on timeButton.
     */
    private String skipText;
    /**
     * Starting at 5, the button reads 5, then 4, 3, 2 and 1 on successive ticks, and the tick that
     * reaches 0 navigates away, so an ad stays about five seconds.
     */
    private int countdown = countdownSeconds;
    /** 5 秒的计数器 */
    private Handler countdownHandler;
    /**
     * Each tick lowers countdown; at 0 it opens the target screen, otherwise it updates the label
     * and reposts itself one second later.
     */
    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            countdown--;
            if (countdown == 0 && !finished) {
                startActivity(createTargetIntent());
                finish();
            } else {
                timeButton.setText(countdown + "  " + skipText);
                countdownHandler.postDelayed(this, 1000);
            }
        }
    };

    /** 推送 registrationId 检测 */
    private Handler pushHandler = new Handler();
    /**
     * Polls the push agent every 3 seconds until it reports a non-empty registration id;
     * releaseResources removes any pending poll.
     */
    private Runnable pushCheckTask = new Runnable() {

        @Override
        public void run() {

            PushAgent myPushAgent = PushAgent.getInstance(SplashScreenActivity.this);

            myPushAgent.setDebugMode(true);// 测试模式
            String regID = myPushAgent.getRegistrationId();
            if (TextUtils.isEmpty(regID)) {
                pushHandler.postDelayed(this, 3000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 开启启动统计
        EventStats.reportEvent(this, EventStats.EVENT_LAUNCH);
        // 检测是否开启推送
        if (PrefUtil.getBoolean(this, PrefUtil.KEY_OPEN_PUSH, true)) {
            // The poll is posted before super.onCreate, but posting only queues it on this
            // thread's looper, so it runs after onCreate returns.
            pushHandler.post(pushCheckTask);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        flipper = (ViewFlipper) findViewById(R.id.splash_flipper);
        splashImage = (ImageView) findViewById(R.id.splash_image);
        splashImage.setOnClickListener(this);

        RequestManager.getInstance().setContext(this);
        RequestManager.getInstance().checkVersion();

        timeButton = (RoundRectButton) findViewById(R.id.splash_time);
        timeButton.setOnClickListener(this);
        // ARGB 0x40000000 is black with alpha 0x40 = 64 of 255, about 25% opacity.
        timeButton.setBgColor(0x40000000);
        timeButton.setCorner(12);

        // This activity is the Runnable: after splashDelayMs (2000 ms), run() chooses between
        // showing the ad and leaving.
        new Handler().postDelayed(this, splashDelayMs);
        // 启动启动广告的线程
        adTask = new AdTask(null);
        adTask.start();
        skipText = getString(R.string.splash_ener);
    }

    /**
     * Position of the ad image inside the flipper.
     */
    private final static int splashImageIndex = 1;

    /**
     * Shows the ad only when its image is known to be on disk: the cached ad from buildParams, or
     * one onText downloaded successfully. A null ad or a failed download goes straight to the
     * target screen.
     */
    @Override
    public void run() {
        shownAd = adTask.ad;
        if (shownAd != null && shownAd.downloaded) {
            Glide.with(this)
                    .fromFile().load(new File(shownAd.localPath))
                    .into(splashImage);
            flipper.setDisplayedChild(splashImageIndex);
            timeButton.setText(countdown + "  " + skipText);
            // The handler is kept in a field so cancelCountdown can remove the pending tick.
            countdownHandler = new Handler();
            countdownHandler.postDelayed(countdownTask, 1000);
        } else {
            startActivity(createTargetIntent());
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.splash_image:
                if (shownAd != null && !TextUtils.isEmpty(shownAd.url)) {

                    // Only ads flagged fromUrl react to a tap, and only when the url is non-blank
                    // after trimming; a tap on any other ad does nothing.
                    if (shownAd.fromUrl) {
                        String url = shownAd.url.trim();
                        if (!TextUtils.isEmpty(url)) {
                            EventStats.reportEvent(this, EventStats.EVENT_OPEN_SPREAD_AD);
                            Intent intent = new Intent(this, WebViewActivity.class);
                            intent.putExtra(WebViewActivity.KEY_URL, url);
                            intent.putExtra(WebViewActivity.KEY_ADV_TYPE, "openscreen");
                            intent.putExtra(WebViewActivity.KEY_ADA_FROM, "welcome");
                            // Both screens start as one stack with the web page on top, so leaving
                            // the page returns to home or guide, not to the splash, which finishes
                            // here.
                            startActivities(new Intent[] { createTargetIntent(),
                                    intent });
                            finish();
                        }
                    }

                }
                break;
            // Skip button: leaves without waiting for the countdown.
            case R.id.splash_time:
            startActivity(createTargetIntent());
                finish();
            default:
                break;
        }
    }

    /**
     * Every exit from the splash goes through here: logged-in users reach HomeActivity, others
     * GuideActivity.
     */
    private Intent createTargetIntent() {
        Intent intent;
        boolean isLogin = UserInfo.getInstance().isLoggedIn();
        if (isLogin) {
            intent = new Intent(this, HomeActivity.class);
        } else {
            intent = new Intent(this, GuideActivity.class);
        }

        return intent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the splash ends only through the countdown, skip, an ad tap or the
        // no-ad path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        finished = true;
        super.finish();
    }

    @Override
    protected void releaseResources() {
        pushHandler.removeCallbacks(pushCheckTask);
        cancelCountdown();

    }

    /**
     * The null check lets this run whether or not run() started a countdown; clearing the field
     * makes a second call do nothing.
     */
    private void cancelCountdown() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownTask);
            countdownHandler = null;
        }
    }

    private ImageView splashImage;
    private AdTask adTask;
    private AdInfo shownAd;

    /**
     * Request thread for the opening ad. Its ad field holds the cached ad until onText replaces or
     * clears it, and run() reads the field directly.
     */
    class AdTask extends RequestThread {

        static final short requestType = 0x100;
        private static final String openImgTag = "OpenImg";

        /**
         * No request context is passed; the request goes to UrlConfig.otherUrl.
         */
        public AdTask(RequestContext requestContext) {
            super(requestContext, requestType);
            url = UrlConfig.otherUrl;
        }

        public AdInfo ad;

        @Override
        protected Map<String, String> buildParams() {
            // Seeds ad with the cached ad, so run() has something to show even before any response
            // arrives.
            ad = loadCachedAd();
            Map<String, String> params = new ArrayMap<String, String>();
            params.put(UrlConfig.PROJECT_ID, UserInfo.getInstance().getProjectId());
            UrlConfig.putCommonParams(params, openImgTag);
            return params;
        }

        @Override
        protected void onText(String content) throws Exception {
            AdInfo taskAd = null;
            // Only status 100 with a data object yields an ad; any other response leaves taskAd
            // null and clears the stored ad below.
            JSONObject result = new JSONObject(content);
            int status = result.optInt("status");

            if (status == 100) {
                JSONObject json = result.optJSONObject("data");
                taskAd = parseAd(json);
            }

            if (taskAd != null) {
                // An ad equal to the current one (same url and picUrl) keeps the existing image
                // and skips the download.
                if (!taskAd.equals(ad)) {
                    File imageFile = newAdImageFile();
                    // On failure the partial file is deleted but the ad is still saved, with
                    // downloaded left false, so run() will not show it.
                    if (new HttpRequest().downloadFile(taskAd.picUrl, imageFile, new DownloadCallback())) {
                        taskAd.downloaded = true;
                        taskAd.localPath = imageFile.getAbsolutePath();
                    } else {
                        imageFile.delete();
                    }
                    saveAd(taskAd);
                    // The previous ad's image is deleted only after its replacement has been
                    // saved.
                    if (ad != null && !TextUtils.isEmpty(ad.localPath)) {
                        new File(ad.localPath).delete();
                    }
                    ad = taskAd;
                }
            } else {
                ad = null;
                saveAd(null);
            }

        }

        /**
         * Hashing a random UUID with md5 gives a new name in the "ads" cache dir each time, so the
         * download never overwrites the image of the ad it replaces.
         */
        private File newAdImageFile() {
            File dir = FileUtils.getDiskCacheDir(SplashScreenActivity.this, "ads");
            String name = CommonUtil.md5(UUID.randomUUID().toString());
            return new File(dir, name);
        }
    }

    /**
     * Only logs each stage; onText judges success by the return value of downloadFile, not by
     * these callbacks.
     */
    class DownloadCallback implements HttpRequest.DownloadListener {

        @Override
        public void onStart() {
            LogUtil.logInfo("Download onStart");
        }

        @Override
        public void onProgress(long current, long total) {
            LogUtil.logInfo("Download onLoading; current = " + current + "; total = " + total);
        }

        @Override
        public void onSuccess() {
            LogUtil.logInfo("Download onEnd");
        }

        @Override
        public void onCancel() {
            LogUtil.logInfo("Download onCancelled");
        }

        @Override
        public void onError(Exception e) {
            LogUtil.logInfo("Download onError", e);

        }

    }

    /**
     * downloaded is true only when the image file is known to exist: loadCachedAd sets it from the
     * file check, and onText sets it after a successful download.
     */
    class AdInfo {
        static final String PREF_NAME = "ad";
        String url;
        String picUrl;
        String localPath;
        boolean fromUrl; // true 时点击跳转至广告 url
        boolean downloaded;

        /**
         * When both url and picUrl are set, two ads match if both strings are equal. If this url
         * is null, only the other url's nullness is compared; if only picUrl is null, only
         * picUrl's nullness is.
         */
        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof AdInfo) {
                AdInfo adInfo = (AdInfo) o;
                boolean r = true;

                if (url == null) {
                    r = adInfo.url == null;
                } else if (picUrl == null) {
                    r = adInfo.picUrl == null;
                } else {
                    r = url.equals(adInfo.url) && picUrl.equals(adInfo.picUrl);
                }
                return r;
            }
            return false;
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * Returns null unless the "url" key exists and the stored image file is still on disk, so a
     * deleted image counts as no ad.
     */
    AdInfo loadCachedAd() {
        SharedPreferences preferences = getSharedPreferences(AdInfo.PREF_NAME, MODE_PRIVATE);
        if (!preferences.contains("url")) {
            return null;
        }
        AdInfo info = new AdInfo();
        info.url = preferences.getString("url", "");
        info.picUrl = preferences.getString("pic", "");
        info.localPath = preferences.getString("path", "");
        info.fromUrl = preferences.getBoolean("isUrl", false);
        info.downloaded = (new File(info.localPath)).exists();
        return info.downloaded ? info : null;
    }

    /**
     * downloaded and localPath stay unset until onText has fetched the image.
     */
    AdInfo parseAd(JSONObject json) {
        if (json == null) {
            return null;
        }
        AdInfo tempInfo = new AdInfo();
        tempInfo.url = json.optString("url");
        tempInfo.picUrl = json.optString("pic_url");
        // isurl 为 1 时点击跳转 url
        tempInfo.fromUrl = (json.optInt("isurl") == 1);
        return tempInfo;
    }

    /**
     * Passing null clears every key, so loadCachedAd then finds no "url" and returns null; commit
     * writes before returning.
     */
    void saveAd(AdInfo ad) {
        SharedPreferences preferences = getSharedPreferences(AdInfo.PREF_NAME, MODE_PRIVATE);
        if (ad == null) {
            preferences.edit().clear().commit();
        } else {
            preferences.edit().putString("url", ad.url).putString("pic", ad.picUrl)
                    .putString("path", ad.localPath).putBoolean("isUrl", ad.fromUrl).commit();
        }
    }

}
