/*
 * Collects app-usage statistics from events the host app posts, and sends them as JSON heartbeats
 * over HTTP. init builds the single instance and registers EventBus listeners that store BaseInfo,
 * AppInfo, PageInfo and the category, or start and stop the video heartbeat. It also schedules a
 * scan that runs every minute, plus once after one second. Each scan stops both heartbeats while
 * the app's main process is not in the foreground; otherwise it starts the online heartbeat once
 * BaseInfo has arrived. Every static method except the post helpers dereferences INSTANCE, so init
 * must run first.
 */
package com.belrefen.gdstatistic;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.belrefen.gdstatistic.model.AppInfo;
import com.belrefen.gdstatistic.model.BaseInfo;
import com.belrefen.gdstatistic.model.EventInfo;
import com.belrefen.gdstatistic.model.PageInfo;
import com.belrefen.gdstatistic.model.StatAppRecord;
import com.belrefen.gdstatistic.model.StatPageRecord;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticManager {

    /**
     * Chooses which fixed report URL setEnvironment assigns; a non-null AppConfig.localHost()
     * overrides all three.
     */
    public static enum ServerEnvironment {
        Test,
        Pre,
        Product,
    }
    /**
     * Module the user is in; switchCategory maps it to the model name and category name written
     * into BaseInfo, e.g. Course gives "course" and V_HOST.
     */
    public static enum ModelCategory {
        Zhibo,
        Tiku,
        Course,
        Care,
        Other
    }

    private static final String VERSION = "1.0.0";


    private static final String TEST_URL = "http://test.stats.example:6003/env";
    private static final String PRE_URL = "http://pre.stats.example:6003/env";
    private static final String PRODUCT_URL = "http://prod.stats.example:6003/env";

    private static final String BASE_INFO_EVENT = "BASE_INFO_CHANGED";
    private static final String ONLINE_SPECIAL_EVENT = "ONLINE_SPECIAL_CHANGED";
    private static final String VIDEO_SPECIAL_EVENT = "VIDEO_SPECIAL_CHANGED";
    private static final String START_VIDEO_EVENT = "START_VIDEO_HEART_BEAT";
    private static final String STOP_VIDEO_EVENT = "STOP_VIDEO_HEART_BEAT";

    private static final String SWITCH_CATEGORY_EVENT = "SWITCH_MODEL_CATEGORY";

    private static final String DATA_PARAMETERS_KEY = "DATA_PARAMETERS";

    private static final String APP_ONLINE_TIME_LABEL = "app on line time";
    private static final String VIDEO_ONLINE_TIME_LABEL = "video on line time";

    private static final String APP_RUNTIME_KEY = "env_appruntime";
    private static final String VIDEO_RUNTIME_KEY = "env_videotime";

    /**
     * Both heartbeats report every 15 s, and the first report comes one full interval after start,
     * because scheduleRepeating also uses the interval as the initial delay.
     */
    private static final long ONLINE_BEAT_INTERVAL = 15 * 1000L;
    private static final long VIDEO_BEAT_INTERVAL = 15 * 1000L;

    /**
     * Period of the background/foreground scan; init adds a one-shot run after 1 s so the first
     * check doesn't wait 60 s.
     */
    private static final long SCAN_INTERVAL = 60 * 1000L;

    /**
     * Task ids from TimerScheduler, where 0 means no timer; passing 0 to cancelRepeating does
     * nothing, since issued ids start at 1. They are volatile because scheduler callbacks and
     * event listeners both read and write them.
     */
    private static volatile int scanTimerId = 0;
    private static volatile int onlineTimerId = 0;
    private static volatile int videoTimerId = 0;


    public static final String ZHIBO_CATEGORY = "zhibo";
    public static final String TIKU_CATEGORY = "tiku";
    public static final String COURSE_CATEGORY = "course";
    public static final String CARE_CATEGORY = "care";
    public static final String ONLINE_CATEGORY = "online";

    public static final String ZHIBO_HOST = "zhibo.edu.example";
    public static final String TIKU_HOST = "tiku.edu.example";
    public static final String V_HOST = "v.edu.example";
    public static final String CARE_HOST = "care.edu.example";
    public static final String OTHER_CATEGORY = "other";

    public static final String PC_PLATFORM = "pc";
    public static final String IOS_PLATFORM = "ios";
    public static final String IPAD_PLATFORM = "ipad";
    public static final String ANDROID_PLATFORM = "android";



    /**
     * Single instance created by init; every static accessor except the post helpers dereferences
     * it without a null check.
     */
    private static StatisticManager INSTANCE = null;
    /**
     * Log directory on external storage, computed when the class loads; StatLogger writes a file
     * named by epoch milliseconds there.
     */
    private static final String STORAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/GDStatistic/";
    /**
     * Held weakly so the manager does not keep the Application alive; isAppInBackground treats a
     * cleared reference as foreground.
     */
    private WeakReference<? extends Application> appRef;
    private String serverUrl;
    private OkHttpClient httpClient;
    private ModelCategory category;
    private ServerEnvironment environment;
    /**
     * Latest BaseInfo posted by the host; both report builders attach it, and stampTime and
     * switchCategory change it in place. While it is null, the scan does not start the online
     * heartbeat.
     */
    private BaseInfo baseInfo;
    private AppInfo onlineSpecial;
    private PageInfo videoSpecial;
    /**
     * Fixed event descriptors built in init; every report of each kind carries the same object.
     */
    private EventInfo appRuntime;
    private EventInfo videoRuntime;


    /**
     * Counts instances created under the class lock; a second creation logs and throws.
     */
    private static volatile int instanceCount = 0;

    /**
     * Runs entirely under the class lock, so concurrent callers create one instance; once INSTANCE
     * exists, later calls do nothing.
     */
    public static void init(final Application application, final ServerEnvironment env) {  //这里必须是线程安全的方法
        synchronized (StatisticManager.class) {
            if (null == INSTANCE) {
                instanceCount++;

                //防止重复初始化
                if (instanceCount > 1) {
                    StatLogger.log("statistic", "duplicated GDStatistic instance!!!");
                    throw new NullPointerException("duplicated GDStatistic instance!!!");
                }

                String logName = new Date().getTime() + ".txt";
                StatLogger.init(STORAGE_DIR, logName);  //初始化日志管理器，在相应路径生成一个以时间戳命名的日志文件
                StatLogger.setEnabled(false); //可以动态控制是否生成日志文件

                // INSTANCE must be assigned before setEnvironment and the listeners run, since
                // both read it.
                INSTANCE = new StatisticManager();//初始化唯一实例
                INSTANCE.httpClient = new OkHttpClient();
                INSTANCE.appRef = new WeakReference<Application>(application);// 通过弱引用持有application对象
                INSTANCE.category = ModelCategory.Other;
                INSTANCE.environment = env;
                setEnvironment(env); //根据环境设置服务器地址
                INSTANCE.appRuntime = new EventInfo();
                INSTANCE.appRuntime.setEventName(APP_RUNTIME_KEY);// "env_appruntime"
                INSTANCE.appRuntime.setEventType(APP_ONLINE_TIME_LABEL);// "app on line time"
                INSTANCE.videoRuntime = new EventInfo();
                INSTANCE.videoRuntime.setEventName(VIDEO_RUNTIME_KEY); // "env_videotime"
                INSTANCE.videoRuntime.setEventType(VIDEO_ONLINE_TIME_LABEL);// "video on line time"

                //注册一系列事件监听器
                EventBus.getInstance().register(BASE_INFO_EVENT, new EventBus.EventListener(){
                    @Override
                    public void onEvent(Map<String, Object> event) {
                        // Each listener locks INSTANCE, so field updates and heartbeat starts and
                        // stops from different events run one at a time.
                        synchronized (INSTANCE) {
                            // The payload sits under DATA_PARAMETERS_KEY, as postBaseInfo puts it;
                            // if the key is missing, null is stored.
                            BaseInfo info = (BaseInfo)event.get(DATA_PARAMETERS_KEY);
                            INSTANCE.baseInfo = info;
                        }
                    }
                }, true);

                EventBus.getInstance().register(ONLINE_SPECIAL_EVENT, new EventBus.EventListener(){
                    @Override
                    public void onEvent(Map<String, Object> event) {
                        synchronized (INSTANCE) {
                            AppInfo info = (AppInfo)event.get(DATA_PARAMETERS_KEY);
                            INSTANCE.onlineSpecial = info;
                        }
                    }
                }, true);

                EventBus.getInstance().register(VIDEO_SPECIAL_EVENT, new EventBus.EventListener(){
                    @Override
                    public void onEvent(Map<String, Object> event) {
                        synchronized (INSTANCE) {
                            PageInfo info = (PageInfo)event.get(DATA_PARAMETERS_KEY);
                            INSTANCE.videoSpecial = info;
                        }
                    }
                }, true);


                // The video heartbeat starts only on this event; scans can stop it but never start
                // it.
                EventBus.getInstance().register(START_VIDEO_EVENT, new EventBus.EventListener(){
                    @Override
                    public void onEvent(Map<String, Object> event) {
                        synchronized (INSTANCE) {
                            INSTANCE.startVideoHeartBeat();
                        }
                    }
                }, true);

                EventBus.getInstance().register(STOP_VIDEO_EVENT, new EventBus.EventListener(){
                    @Override
                    public void onEvent(Map<String, Object> event) {
                        synchronized (INSTANCE) {
                            INSTANCE.stopVideoHeartBeat();
                        }
                    }
                }, true);

                EventBus.getInstance().register(SWITCH_CATEGORY_EVENT, new EventBus.EventListener(){
                    @Override
                    public void onEvent(Map<String, Object> event) {
                        synchronized (INSTANCE) {
                            // A null payload makes switchCategory throw NullPointerException.
                            ModelCategory category = (ModelCategory)event.get(DATA_PARAMETERS_KEY);
                            INSTANCE.switchCategory(category);
                        }
                    }
                }, true);

                //使用定时器周期调用onScanTick，并在1秒后先执行一次
                scanTimerId = TimerScheduler.scheduleRepeating(new TimerScheduler.TaskCallback(){

                    @Override
                    public void run() {
                        onScanTick();
                    }
                }, SCAN_INTERVAL);

                // A repeating timer waits a full interval before its first run, so this one-shot
                // gives a scan at 1 s; the repeating one follows at 60 s, 120 s and so on.
                TimerScheduler.schedule(new TimerScheduler.TaskCallback(){
                    @Override
                    public void run() {
                        onScanTick();
                    }
                },1000L);
            }
        }
    }

    //定时器工作的方法：后台时停止心跳，前台时开启在线心跳
    private static void onScanTick() {
        // Runs on the scheduler's Handler thread. Example: the app goes to background at 2:10 and
        // returns at 2:40; the scan at 3:00 stops nothing, restarts the online heartbeat, and its
        // first report follows at 3:15. The video heartbeat stays stopped until another START
        // event.
        if (isAppInBackground()) {
            INSTANCE.stopOnlineHeartBeat();
            INSTANCE.stopVideoHeartBeat();
        } else {
            if (onlineTimerId == 0 && INSTANCE.baseInfo != null) {
                INSTANCE.startOnlineHeartBeat();
            }
        }

        StatLogger.log("statistic", String.format("online-timer:%d, video-timer:%d, scan-timer:%d", onlineTimerId, videoTimerId, scanTimerId)
        );
    }

    /**
     * Requires init to have run; cancels the scan and both heartbeats, drops all six listeners and
     * closes the log. INSTANCE stays set, so a later init call creates nothing.
     */
    public static void shutdown() { //关闭定时器取消注册
        TimerScheduler.cancelRepeating(scanTimerId);
        INSTANCE.stopOnlineHeartBeat();
        INSTANCE.stopVideoHeartBeat();

        EventBus.getInstance().unregister(BASE_INFO_EVENT);
        EventBus.getInstance().unregister(ONLINE_SPECIAL_EVENT);
        EventBus.getInstance().unregister(VIDEO_SPECIAL_EVENT);
        EventBus.getInstance().unregister(SWITCH_CATEGORY_EVENT);
        EventBus.getInstance().unregister(START_VIDEO_EVENT);
        EventBus.getInstance().unregister(STOP_VIDEO_EVENT);

        StatLogger.close();
    }


    /**
     * Goes through EventBus so that the heartbeat change happens in the listener, under the
     * INSTANCE lock.
     */
    public static void postStartVideoHeartBeat() {
        EventBus.getInstance().postEvent(START_VIDEO_EVENT);
    }

    public static void postStopVideoHeartBeat() {
        EventBus.getInstance().postEvent(STOP_VIDEO_EVENT);
    }

    /**
     * Wraps the value under DATA_PARAMETERS_KEY; the matching listener reads it back from that key
     * and casts it.
     */
    public static void postBaseInfo(BaseInfo info) {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put(DATA_PARAMETERS_KEY, info);
        EventBus.getInstance().postEvent(BASE_INFO_EVENT, event);
    }

    public static void postOnlineSpecial(AppInfo info) {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put(DATA_PARAMETERS_KEY, info);
        EventBus.getInstance().postEvent(ONLINE_SPECIAL_EVENT, event);
    }

    public static void postCategory(ModelCategory category) {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put(DATA_PARAMETERS_KEY, category);
        EventBus.getInstance().postEvent(SWITCH_CATEGORY_EVENT, event);

    }

    public static void postVideoSpecial(PageInfo info) {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put(DATA_PARAMETERS_KEY, info);
        EventBus.getInstance().postEvent(VIDEO_SPECIAL_EVENT, event);
    }

    //需要判断定时器是否已开启，否则会重复开启
    //15s定时器上报数据并打印日志
    private void startOnlineHeartBeat() {
        // A positive id means the heartbeat is running, so repeated calls schedule no second
        // timer.
        if (onlineTimerId <= 0) {
            StatLogger.log("statistic", "??????????????????startOnlineHeartBeat????????????????");
            onlineTimerId = TimerScheduler.scheduleRepeating(new TimerScheduler.TaskCallback(){
                @Override
                public void run() {
                    // Each tick runs on the Handler thread and restamps baseInfo; nothing is sent
                    // when isValidRecord rejects the record.
                    StatAppRecord onlineReport = buildOnlineReport();
                    if (onlineReport.isValidRecord()) {
                        // The body is fastjson output labelled with a form-urlencoded content
                        // type; enqueue sends it on OkHttp's threads so the tick doesn't block,
                        // and a failed beat is dropped without retry.
                        final String json = com.alibaba.fastjson.JSON.toJSONString(onlineReport);
                        Request request = new Request.Builder()
                                .url(serverUrl)
                                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"), json))
                                .build();
                        Call call = httpClient.newCall(request);
                        call.enqueue(new Callback() {  //异步发送请求
                            @Override
                            public void onFailure(Call call, IOException e) {
                                //请求失败
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                //打印响应
                                Log.i("statistic-online", response.body().string());
                            }
                        });
                        StatLogger.log("statistic-online", json);  //这里把字符串打印了一遍
                    } else {
                        StatLogger.log("statistic-online", "invalid data");
                    }
                }
            }, ONLINE_BEAT_INTERVAL);

            StatLogger.log("statistic", "startOnlineHeartBeat");
        }
    }

    /**
     * Same flow as the online heartbeat, but reports videoSpecial with videoRuntime at
     * VIDEO_BEAT_INTERVAL.
     */
    private void startVideoHeartBeat() {
        if (videoTimerId <= 0) {
            StatLogger.log("statistic", "??????????????????startVideoHeartBeat????????????????");
            videoTimerId = TimerScheduler.scheduleRepeating(new TimerScheduler.TaskCallback(){
                @Override
                public void run() {
                    StatPageRecord videoReport = buildVideoReport();
                    if (videoReport.isValidRecord()) {
                        final String json = com.alibaba.fastjson.JSON.toJSONString(videoReport);
                        Request request = new Request.Builder()
                                .url(serverUrl)
                                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"), json))
                                .build();
                        Call call = httpClient.newCall(request);
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                //请求失败
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                //打印响应
                                Log.i("statistic-video", response.body().string());
                            }
                        });
                        StatLogger.log("statistic-video", json);
                    } else {
                        StatLogger.log("statistic-video", "invalid data");
                    }
                }
            }, VIDEO_BEAT_INTERVAL);

            StatLogger.log("statistic", "startVideoHeartBeat");
        }
    }

    /**
     * Resetting to 0 lets a later start schedule again; cancelling an id that is not mapped does
     * nothing in TimerScheduler.
     */
    private void stopOnlineHeartBeat() {
        TimerScheduler.cancelRepeating(onlineTimerId);
        onlineTimerId = 0;
        StatLogger.log("statistic", "stopOnlineHeartBeat");
    }

    private void stopVideoHeartBeat() {
        TimerScheduler.cancelRepeating(videoTimerId);
        videoTimerId = 0;
        StatLogger.log("statistic", "stopVideoHeartBeat");
    }

    /**
     * Requires init to have run. serverUrl is read at each heartbeat tick, so a change applies to
     * the next report. With a localHost value, "env" is appended directly, so any separator must
     * already end that value.
     */
    public static void setEnvironment(ServerEnvironment env) {
        INSTANCE.environment = env;
        switch(env) {
            case Test:
                INSTANCE.serverUrl = TEST_URL;
                break;
            case Pre:
                INSTANCE.serverUrl = PRE_URL;
                break;
            case Product:
                INSTANCE.serverUrl = PRODUCT_URL;
                break;
        }
        if (com.belrefen.common.util.AppConfig.localHost() != null) {
            INSTANCE.serverUrl = com.belrefen.common.util.AppConfig.localHost() + "env";
        }
    }

    public static ServerEnvironment getEnvironment() {
        return INSTANCE.environment;
    }

    /**
     * Only the BaseInfo held now is rewritten; a BaseInfo posted later is stored as given and
     * keeps its names until the next switch.
     */
    private void switchCategory(ModelCategory type) {
        category = type;
        if (baseInfo != null) {  //按当前分类更新基础信息中的模块名和分类名
            baseInfo.setModelName(getCategoryKey());
            baseInfo.setCategoryName(getCategoryHost());
        }
        StatLogger.log("Statistic",
                String.format("----------------switch type: %s-----------------", type.toString()));
    }

    /**
     * Other maps to "online" here but to "other" in getCategoryHost; the default branch would
     * return null.
     */
    private String getCategoryKey() {
        String itemKey = null;
        switch (category) {
            case Zhibo:
                itemKey = ZHIBO_CATEGORY;
                break;
            case Tiku:
                itemKey = TIKU_CATEGORY;
                break;
            case Course:
                itemKey = COURSE_CATEGORY;
                break;
            case Care:
                itemKey = CARE_CATEGORY;
                break;
            case Other:
                itemKey = ONLINE_CATEGORY;
                break;
            default:
                break;
        }
        return itemKey;
    }

    private String getCategoryHost() {
        String hostName = null;
        switch (category) {
            case Zhibo:
                hostName = ZHIBO_HOST;
                break;
            case Tiku:
                hostName = TIKU_HOST;
                break;
            case Course:
                hostName = V_HOST;
                break;
            case Care:
                hostName = CARE_HOST;
                break;
            case Other:
                hostName = OTHER_CATEGORY;
                break;
            default:
                break;
        }
        return hostName;
    }

    //应用主进程不在前台时返回true
    private static boolean isAppInBackground() {
        // Finds the running process named exactly as the package. Any importance other than
        // IMPORTANCE_FOREGROUND, e.g. visible, counts as background; a cleared reference or no
        // matching process gives false, i.e. foreground.
        boolean ret = false;
        Context ctx = INSTANCE.appRef.get();
        if (ctx != null) {
            ActivityManager actManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = actManager.getRunningAppProcesses();
            // documented to be null when no process is listed (as under a test host): not background
            if (processes == null) return ret;
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                String pkg = ctx.getPackageName();
                String proc = p.processName;
                StatLogger.log("statistic", String.format("pkg:%s, prc:%s", pkg, proc));
                if (proc.equals(pkg)) {
                    ret = p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    break;
                }
            }
        }
        return ret;
    }

    private StatAppRecord buildOnlineReport() {
        // stampTime updates baseInfo in place before it is attached, so the record carries this
        // tick's time; extendJson is empty and the tag is VERSION.
        StatAppRecord record = new StatAppRecord();
        stampTime();
        record.setBaseInfo(baseInfo);
        record.setApp(onlineSpecial);
        record.setEvent(appRuntime);
        record.setExtendJson("");
        record.setReportTag(VERSION);
        return record;
    }

    private StatPageRecord buildVideoReport() {
        StatPageRecord record = new StatPageRecord();
        stampTime();
        record.setBaseInfo(baseInfo);
        record.setPage(videoSpecial);
        record.setEvent(videoRuntime);
        record.setExtendJson("");
        record.setReportTag(VERSION);
        return record;
    }


    //更新时间戳，保证了心跳数据实时性
    private void stampTime() {
        // Example: a tick at 14:05:30 local time sets createTime to that day's date followed by
        // "14:05:30", in the default time zone, and startTime to the same Date's epoch
        // milliseconds, so both fields agree. Null baseInfo is left unstamped.
        if (baseInfo != null) {
            Date d = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String createTime = sdf.format(d);
            baseInfo.setStartTime(d.getTime());
            baseInfo.setCreateTime(createTime);
        }
    }

    /**
     * Private, so only init creates the instance.
     */
    private StatisticManager() {}
}
