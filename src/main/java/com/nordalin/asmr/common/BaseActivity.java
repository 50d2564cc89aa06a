/*
 * Base for the app's screens: each instance registers with AppManager, closes itself when it is a
 * redundant launcher start, runs the subclass onCreate(), then binds DownloadService when
 * bindService is true and registers with the default EventBus. Lifecycle callbacks record
 * activityState and report resume and pause to AVAnalytics. onDestroy undoes the registrations,
 * unbinds only if a bind started, and closes the loading dialog. Clicks pass through onClick to
 * onViewClick, and a connected service is announced to serviceHandler as message 1.
 */
package com.nordalin.asmr.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.service.DownloadService;
import com.nordalin.asmr.utils.AppManager;
import com.nordalin.asmr.utils.DialogUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.NetUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built with this activity at construction and shared by showLoading and closeLoading;
     * onDestroy dismisses it so the dialog does not outlive the window.
     */
    private DialogUtils dialogUtils = new DialogUtils(this);

    private boolean animation = true;
    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    /**
     * Holds one of the four constants below, set by onResume, onPause, onStop and onDestroy. Pause
     * comes before stop, so a stopped activity reads 1 and a merely paused one reads 2. Before the
     * first resume it is 0, the int default, which equals the resume value.
     */
    public int activityState;
    private static final int ACTIVITY_RESUME = 0;
    private static final int ACTIVITY_STOP = 1;
    private static final int ACTIVITY_PAUSE = 2;
    private static final int ACTIVITY_DESTROY = 3;

    /**
     * 后台服务相关
     */
    private boolean downloadServiceIsBound = false;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect. Binding is
     * asynchronous, so it is still null while the subclass onCreate() runs.
     */
    public DownloadService downloadService;

    /**
     * Checked after the subclass onCreate(), so setting it to false there skips binding.
     */
    public boolean bindService = true;
    /**
     * Tied to the Looper of the thread that constructs the activity and sent message 1 once the
     * service connects. As written it treats that message only as the Handler default does, so a
     * subclass that wants to react assigns its own Handler to this public field before the
     * connection.
     */
    public Handler serviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    @Override
    public void onClick(View view) {
        // An unavailable network only shows a toast; the click is still passed on to onViewClick.
        if (!NetUtils.isNetworkAvailable(this)){
            showToast(getString(R.string.network_is_unavailable));
        }
        onViewClick(view);
    }
    /**
     * 处理 View 点击事件
     *
     * @param v
     */
    public abstract void onViewClick(View v);

    public ServiceConnection downloadServiceConnection = new ServiceConnection() {
        @Override
        //重写ServiceConnection中的两个方法onServiceConnected和onServiceDisconnected，分别在建立连接时和断开连接时被调用
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a DownloadService.GetServiceClass, or this cast throws
            // ClassCastException.
            downloadService = ((DownloadService.GetServiceClass)service).getService();//服务一旦与当前活动绑定后，当前活动就可随时调用服务的方法
            serviceHandler.sendEmptyMessage(1);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the subclass onCreate(), so setAllowFullScreen must be called before
        // super.onCreate to have any effect. When true, it requests a window without a title bar.
        if (mAllowFullScreen) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Registered before the task check, so an instance that is closed at once is also in
        // AppManager until onDestroy passes it to finishActivity.
        AppManager.getAppManager().addActivity(this);
        // A launcher start into an existing task finishes this extra instance at once. The return
        // also skips binding and EventBus registration; onDestroy covers the binding through
        // downloadServiceIsBound.
        if (!isTaskRoot()) {
            // 判断该Activity是不是任务空间的源Activity，“非”也就是说是被系统重新实例化出来
            // 如果你就放了一个Activity，不“是”也会有这个问题存在
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            // Example: the user taps the home icon while the task already holds another root
            // activity. This new instance is not the root, carries the LAUNCHER category and the
            // MAIN action, and so is finished.
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
                // finish()之后该活动会继续执行后面的代码，你可以logcat验证，加return马上结束
            }
        }
        onCreate();
        if (bindService){
            // bindService returns whether binding started. The flag stops onDestroy from unbinding
            // a connection that never bound, which would throw IllegalArgumentException.
            downloadServiceIsBound = bindService(new Intent(this, DownloadService.class)
                    , downloadServiceConnection, BIND_AUTO_CREATE);
        }
        // EventBus registration needs at least one @Subscribe method, which onEventMainThread
        // always supplies.
        EventBus.getDefault().register(this);
    }

    protected void onStart(){
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        this.activityState = ACTIVITY_RESUME;
        AVAnalytics.onResume(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        this.activityState = ACTIVITY_STOP;
    }
    @Override
    protected void onPause() {
        super.onPause();
        this.activityState = ACTIVITY_PAUSE;
        AVAnalytics.onPause(this);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.activityState = ACTIVITY_DESTROY;
        EventBus.getDefault().unregister(this);
        AppManager.getAppManager().finishActivity(this);
        if (downloadServiceIsBound) {
            unbindService(downloadServiceConnection);
            downloadServiceIsBound = false;
        }
        // Dismissing here keeps a dialog opened by showLoading from staying attached to a
        // destroyed window.
        closeLoading();
    }

    /**
     * 显示短时间的提示
     *
     * @param msg
     */
    protected void showToast(String msg) {
        ToastUtils.TextToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }

    /**
     * 显示加载界面
     *
     */
    protected void showLoading() {
        dialogUtils.show();
    }

    protected void showDialog(String msg) {

    }

    /**
     * 停止加载界面
     */
    protected void closeLoading() {
        if (dialogUtils != null)dialogUtils.dismiss();
    }

    /**
     * 初始化控件
     */
    public abstract void onCreate();

    /**
     * 打开其他的  Activity
     *
     * @param clazz
     */
    protected void openActivity(Class<?> clazz) {
        openActivity(this, clazz);

    }

    /**
     * 打开其他的  Activity
     *
     * @param packageCx
     * @param cls       目标Activity
     */
    private void openActivity(Context packageCx, Class<?> cls) {
        Intent intent = new Intent(packageCx, cls);
        packageCx.startActivity(intent);

    }

    /**
     * 接收事件
     */
    @Subscribe
    public abstract void onEventReceive (BaseEvent event);

    /**
     * False by default, so the title bar is kept unless a subclass opts out before super.onCreate.
     */
    private boolean mAllowFullScreen = false;

    public void setAllowFullScreen(boolean mAllowFullScreen) {
        this.mAllowFullScreen = mAllowFullScreen;
    }

    @Override
    public void finish() {
        super.finish();
        if (animation){

        }
    }


    public boolean isLogin() {
        return AVUser.getCurrentUser()!=null;
    }

    /**
     * Posting any Integer to the default EventBus finishes every registered BaseActivity on the
     * main thread. The value is ignored, so posting 0 or 5 has the same effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer position){
        finish();
    }

    /**
     * 完成单个回复
     *
     * @param message
     * @param replyUserId
     * @param type
     * @param typeId
     */
    public void sendMessageReply(String message, String replyUserId, String type, String typeId) {
        // Sent as GET query parameters. A failure shows the server error toast; a success is only
        // logged.
        Map<String, String> params = new HashMap<>();
        // These map keys are the parameter names the server receives, including the lowercase
        // "typeid".
        params.put("type", type);
        params.put("message", message);
        params.put("replyUserId", replyUserId);
        params.put("typeid", typeId);
        OkHttpUtils
                .get()
                .url(Constants.URL_REPLY_MESSAGE)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Every failure gives the same generic toast, without the exception
                        // details.
                        showToast("服务器错误~");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("回复消息成功 ===" +response);
                    }
                });
    }

}
