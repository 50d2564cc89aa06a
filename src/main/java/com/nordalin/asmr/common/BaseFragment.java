package com.nordalin.asmr.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base for pages: the layout is inflated and handed to initViewsAndEvents, clicks go to
 * onViewClick, and EventBus is registered for the fragment's life.
 * <p>
 * Lazy loading: a ViewPager page gets onFirstUserVisible the first time it is shown with its view
 * built, then onUserVisible / onUserInvisible as the user moves to and away from it. A fragment
 * added outside a pager keeps the default visible hint, so it gets onFirstUserVisible as soon as
 * its view exists.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * True between the end of initViewsAndEvents and onDestroyView.
     */
    private boolean isPrepared;
    private boolean isFirstVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getContentViewLayoutID(), container, false);
        initViewsAndEvents(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        if (getUserVisibleHint()) {
            dispatchVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isPrepared) {
            return;
        }
        if (isVisibleToUser) {
            dispatchVisible();
        } else if (!isFirstVisible) {
            // Never before the first visibility: the pager hides its pages before they are shown.
            onUserInvisible();
        }
    }

    private void dispatchVisible() {
        if (isFirstVisible) {
            isFirstVisible = false;
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page whose view is rebuilt later (pager off-screen limit) loads again from the start.
        isPrepared = false;
        isFirstVisible = true;
        DestroyViewAndThing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    /**
     * 布局文件 id
     */
    protected abstract int getContentViewLayoutID();

    /**
     * 初始化控件，rootView 为 getContentViewLayoutID 的布局
     */
    protected abstract void initViewsAndEvents(View rootView);

    /**
     * 第一次对用户可见，适合加载数据
     */
    protected abstract void onFirstUserVisible();

    /**
     * 之后每次对用户可见
     */
    protected abstract void onUserVisible();

    /**
     * 对用户不可见
     */
    protected abstract void onUserInvisible();

    /**
     * 视图销毁时释放资源
     */
    protected abstract void DestroyViewAndThing();

    /**
     * 处理 View 点击事件
     */
    public abstract void onViewClick(View v);

    /**
     * 接收事件。Registration needs at least one subscriber method, so this one is concrete; an
     * override without its own @Subscribe is still called here, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceive(BaseEvent event) {
    }

    /**
     * Logged in means AVUser holds a cached current user; no server check is made.
     */
    public boolean isLogin() {
        return AVUser.getCurrentUser() != null;
    }

    /**
     * 打开其他的 Activity
     */
    protected void openActivity(Class<?> clazz) {
        startActivity(new Intent(getActivity(), clazz));
    }
}
