/*
 * Sets up process-wide state once, when the app process is created. It stores the application in a
 * static field, initializes ShareSDK, registers the Lean* types with the AVOSCloud SDK before
 * initializing it, and starts the music and download services. It then restores the saved play
 * list from preferences and configures the OkHttp client used by OkHttpUtils and a separate one
 * for FileDownloader. Last, it makes sure the asmrMusics download folder exists on external
 * storage. The public fields songsList, music and currentPosition hold playback state on the
 * application object; music is never assigned in this class.
 */
package com.nordalin.asmr.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import cn.sharesdk.framework.ShareSDK;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.nordalin.asmr.bean.LeanArticle;
import com.nordalin.asmr.bean.LeanCircle;
import com.nordalin.asmr.bean.LeanCircleMessage;
import com.nordalin.asmr.bean.LeanDanmu;
import com.nordalin.asmr.bean.LeanFile;
import com.nordalin.asmr.bean.LeanGame;
import com.nordalin.asmr.bean.LeanLYMusic;
import com.nordalin.asmr.bean.LeanMusicBanner;
import com.nordalin.asmr.bean.LeanReply;
import com.nordalin.asmr.bean.LeanStatus;
import com.nordalin.asmr.bean.LeanStatusCount;
import com.nordalin.asmr.bean.LeanStatusMessage;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.LeanVideo;
import com.nordalin.asmr.bean.LeanVideoBanner;
import com.nordalin.asmr.bean.LeanVideoMessage;
import com.nordalin.asmr.bean.MusicSaveListBean;
import com.nordalin.asmr.interfaces.IMusic;
import com.nordalin.asmr.service.DownloadService;
import com.nordalin.asmr.service.MusicService;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.SharePreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 描述：包含Application方法的类<br/>
 */
public class MyApplication extends Application {

    /**
     * Static handle to this Application, assigned at the start of onCreate; it is null until
     * onCreate has run.
     */
    public static Context CONTEXT;
    /**
     * Play list restored from the "playList" preference; it stays null when that preference is
     * empty or missing.
     */
    public List<MusicSaveListBean> songsList;
    public IMusic music;
    /**
     * Index into songsList; starts at 2, and this class assigns it only inside the restore loop in
     * onCreate.
     */
    public int currentPosition = 2;

    /**
     * Order matters here: the Lean* subclasses are registered before AVOSCloud.initialize, so the
     * SDK returns query results as those types instead of plain AVObject.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        CONTEXT = this;
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY"); // 初始化ShareSDK
        //注册按AV类
        AVObject.registerSubclass(LeanVideo.class);
        AVObject.registerSubclass(LeanFile.class);
        AVObject.registerSubclass(LeanVideoMessage.class);
        // AVUser results come back as LeanUser instead of the base user class.
        AVUser.alwaysUseSubUserClass(LeanUser.class);
        AVObject.registerSubclass(LeanLYMusic.class);
        AVObject.registerSubclass(LeanDanmu.class);
        AVObject.registerSubclass(LeanMusicBanner.class);
        AVObject.registerSubclass(LeanVideoBanner.class);
        AVObject.registerSubclass(LeanStatus.class);
        AVObject.registerSubclass(LeanStatusMessage.class);
        AVObject.registerSubclass(LeanStatusCount.class);
        AVObject.registerSubclass(LeanReply.class);
        AVObject.registerSubclass(LeanArticle.class);
        AVObject.registerSubclass(LeanCircle.class);
        AVObject.registerSubclass(LeanCircleMessage.class);
        AVObject.registerSubclass(LeanGame.class);
        AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
        // Turns off the analytics SDK's crash reporting.
        AVAnalytics.enableCrashReport(this, false);
        //初始化播放服务
        startService(new Intent(this, MusicService.class));
        //初始化下载服务
        startService(new Intent(this, DownloadService.class));
        // Reads the saved play list as a JSON string, with "" as the default; the empty default
        // skips the whole restore, leaving songsList null.
        String info = (String) SharePreferenceUtils.get(this, "playList", "");
        if (!"".equals(info)) {
            // The anonymous TypeToken subclass keeps the generic type List<MusicSaveListBean>, so
            // Gson builds bean elements instead of generic maps.
            songsList = JsonUtils.jsonToList(info, new TypeToken<List<MusicSaveListBean>>() {
            });
            // Each match overwrites currentPosition, so the last matching index wins; with no
            // match it keeps its starting value of 2.
            for (int i = 0; i < songsList.size(); i++) {
                if (songsList.get(i).getMusicUrl().equals(songsList)) {
                    currentPosition = i;
                }
            }
        }
        // Client for OkHttpUtils: 15 * 1000L ms gives 15-second connect and read timeouts; the
        // write timeout keeps OkHttp's default.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15 * 1000L, TimeUnit.MILLISECONDS)
                .readTimeout(15 * 1000L, TimeUnit.MILLISECONDS)
                .build();

        OkHttpUtils.initClient(okHttpClient);
        // 设置 asmr.backend（如 http://127.0.0.1:8080）时，所有请求改发到这个地址，路径和参数不变
        OkHttpUtils.setBaseUrl(System.getProperty("asmr.backend"));
        //初始化fileDL
        FileDownloader.init(getApplicationContext(), () -> {
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder
                    .connectTimeout(15_000, TimeUnit.MILLISECONDS)
            ;
            // NO_PROXY makes download connections go direct, ignoring any proxy set on the system.
            builder.proxy(Proxy.NO_PROXY);
            //进行属性配置
            return builder.build();
        });
        LogUtils.i("get the saveExternalStorageDirectory path is " + Environment.getExternalStorageDirectory().getAbsolutePath());
        //初始化文件下载路径
        FileDownloadUtils.setDefaultSaveRootPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/asmrMusics");
        // Same path as the default save root set above; mkdirs also creates missing parent
        // folders, and the exists check skips it when the folder is already there.
        File dirFirstFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/asmrMusics");
        if (!dirFirstFolder.exists()) {
            dirFirstFolder.mkdirs();
        }
        // Every callback body is empty, so activity lifecycle events change no state here.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
