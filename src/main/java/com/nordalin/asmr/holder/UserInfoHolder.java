/*
 * Shows a user's header (background image, avatar and name) with a follow button that follows or
 * unfollows that user as the logged-in user. bindTo starts an async followee lookup that can set
 * isFollow and the button text. follow() reads isFollow to choose the action and flips it only
 * when the server call succeeds. A logged-out user who taps the button is sent to LoginActivity.
 */
package com.nordalin.asmr.holder;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.views.CircleImageView;

import java.util.List;

public class UserInfoHolder extends BaseHolder {
    private ImageView iv_user_background;
    private CircleImageView iv_head;
    private TextView tv_user_name;
    private Button btn_follow;
    private LeanUser leanUser;
    /**
     * False until searchFollow finds a match or a follow succeeds; it decides whether follow()
     * unfollows or follows.
     */
    private boolean isFollow;

    private void bindViews(View view) {
        iv_user_background = (ImageView) view.findViewById(R.id.iv_user_background);
        iv_head = (CircleImageView) view.findViewById(R.id.iv_head);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        btn_follow = (Button) view.findViewById(R.id.btn_follow);
        btn_follow.setOnClickListener(this);
    }

    public UserInfoHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    /**
     * The lookup is only started here and completes later on its callback, so the images and name
     * are set before the button text can change.
     */
    public void bindTo(LeanUser leanUser) {
        this.leanUser = leanUser;
        searchFollow();
        if (leanUser.getHeadImageUrl() != null) {
            String url = leanUser.getHeadImageUrl().getUrl();
            ImageUtils.setNetImage(itemView.getContext(), url, iv_head);

        }
        if (leanUser.getBackgroundImageUrl() != null) {
            String url = leanUser.getBackgroundImageUrl().getUrl();
            ImageUtils.setNetImage(itemView.getContext(), url, iv_user_background);
        }
        if (leanUser.getiName() != "") {
            tv_user_name.setText(leanUser.getiName());
        }
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_follow:
                // Guards taps that come before bindTo has set a user.
                if (leanUser != null) {
                    follow();
                }
                break;
        }
    }

    private void follow() {
        if (!isLogin()) {
            itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
        } else {
            // The flag and the label change only in the success branches; on failure both stay as
            // they were. Following a user who is already followed returns DUPLICATE_VALUE, which
            // is logged and leaves isFollow false.
            if (isFollow) {
                AVUser.getCurrentUser().unfollowInBackground(leanUser.getObjectId(), new FollowCallback() {
                    @Override
                    public void done(AVObject object, AVException e) {
                        if (e == null) {
                            isFollow = false;
                            btn_follow.setText("关注");
                        }
                    }
                });
            } else {
                AVUser.getCurrentUser().followInBackground(leanUser.getObjectId(), new FollowCallback() {
                    @Override
                    public void done(AVObject object, AVException e) {
                        if (e == null) {
                            btn_follow.setText("已关注");
                            isFollow = true;
                        } else if (e.getCode() == AVException.DUPLICATE_VALUE) {
                            LogUtils.i("Already followed.");
                        }
                    }
                });
            }
        }
    }

    private void searchFollow() {
        if (isLogin()) {
            // Fetches every followee of the current user and scans for the bound user's objectId.
            // A match sets isFollow and the label and stops the loop; no match leaves both
            // unchanged, and errors are only logged. Without a login nothing is queried.
            AVQuery<LeanUser> followeeQuery = AVUser.followeeQuery(AVUser.getCurrentUser().getObjectId(), LeanUser.class);
            followeeQuery.findInBackground(new FindCallback<LeanUser>() {
                @Override
                public void done(List<LeanUser> avObjects, AVException avException) {
                    if (avException == null) {
                        if (avObjects.size() != 0) {
                            for (int i = 0; i < avObjects.size(); i++) {
                                if (avObjects.get(i).getObjectId().equals(leanUser.getObjectId())) {
                                    isFollow = true;
                                    btn_follow.setText("已关注");
                                    break;
                                }
                            }
                        }
                    } else {
                        LogUtils.i("get the videoActivity error is " + avException.toString());
                    }
                }
            });
        }
    }
}
