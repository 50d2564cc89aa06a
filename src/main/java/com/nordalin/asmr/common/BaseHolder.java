/*
 * A base RecyclerView holder that forwards clicks to the subclass's onViewClick. Its helpers check
 * for a logged-in AVUser and open either the profile screen or the integral rules page, using the
 * item view's context.
 */
package com.nordalin.asmr.common;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.activity.H5Activity;
import com.nordalin.asmr.activity.PersonalShowActivity;
import com.nordalin.asmr.bean.LeanUser;

public abstract class BaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public BaseHolder(View itemView) {
        super(itemView);
    }

    /**
     * 给View绑定事件，这里所有继承的View都需要实现
     *
     * @param view
     */
    public abstract void onViewClick(View view);

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public boolean isLogin() {
        return AVUser.getCurrentUser()!=null;
    }

    /**
     * 跳转的是他人信息界面
     *
     * @param leanUser
     */
    public void openUserInfoShow(LeanUser leanUser){
        // A null user opens nothing. Otherwise only its objectId is passed, under the extra key
        // "userObjectId".
        if (leanUser!=null){
            Intent intent = new Intent(itemView.getContext(), PersonalShowActivity.class);
            intent.putExtra("userObjectId",leanUser.getObjectId());
            itemView.getContext().startActivity(intent);
        }
    }

    public void startLevelActivity() {
        Intent intent = new Intent(itemView.getContext(), H5Activity.class);
        // H5Activity receives the page under "url" and its title under "title".
        intent.putExtra("url", Constants.URL_LEVEL_INTRODUCTION);
        intent.putExtra("title", "积分规则");
        itemView.getContext().startActivity(intent);
    }
}
