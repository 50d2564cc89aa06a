/*
 * Base holder for reply rows: a subclass fills the views found here from a LeanReply in bindTo.
 * Taps on the avatar, level and identity images all reach onViewClick, which as written only acts
 * on the level image, by opening the integral rules page. Mentions in currentMessage become
 * Clickable spans through getClickableSpan, using currentStringList and the offsets in
 * currentMatcherMap. A tap finds the user by iName and opens that profile, and the list and map
 * are cleared after each build.
 */
package com.nordalin.asmr.common;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanReply;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.nordalin.asmr.views.CircleImageView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 *  消息Holder 主要是处理点赞、评论、回复的RecyclerView item Holder
 */
public abstract class BaseReplyMessageHolder extends BaseHolder {

    public LeanUser leanUser;
    public LeanReply reply;

    public TextView tv_comment;
    public TextView tv_time;
    public TextView tv_user_name;

    public CircleImageView iv_user_avatar;
    public ImageView iv_user_level, iv_user_identity;
    public List<String> currentStringList = new ArrayList<>();
    /**
     * Compares keys by identity, so the lookup in getClickableSpan only succeeds with the same
     * String instances that were put in currentStringList. Equal text in separate objects gets
     * separate offsets.
     */
    public Map<String,Integer> currentMatcherMap = new IdentityHashMap<>();

    public String currentMessage = "";
    public String replyMessage = "";

    public BaseReplyMessageHolder(View itemView) {
        super(itemView);

        iv_user_avatar = (CircleImageView) itemView.findViewById(R.id.iv_user_avatar);

        tv_comment = (TextView) itemView.findViewById(R.id.tv_comment);
        tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);

        iv_user_level = (ImageView) itemView.findViewById(R.id.iv_user_level);
        iv_user_identity = (ImageView) itemView.findViewById(R.id.iv_user_identity);

        // The layout must contain all three image ids; otherwise findViewById gives null and these
        // calls throw.
        iv_user_identity.setOnClickListener(this);
        iv_user_level.setOnClickListener(this);
        iv_user_avatar.setOnClickListener(this);
    }

    /**
     * 处理item Holder数据绑定
     */
    public abstract void bindTo(LeanReply reply);

    @Override
    public void onViewClick(View view) {
        // Avatar and identity taps match no case and do nothing here unless a subclass overrides
        // this method.
        switch (view.getId()) {
            case R.id.iv_user_level:
                startLevelActivity();
                break;
        }
    }

    /**
     * 处理回复内容中的蓝色名字的跳转
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private String userName;

        public Clickable(String userName) {
            this.userName = userName;
        }

        @Override
        public void onClick(View widget) {
            LogUtils.i("base MessageHolder click position is "+userName);
            // Strips every @ character before the lookup, so "@amy" is queried as "amy".
            String iName = userName.replace("@", "");
            AVQuery<LeanUser> userQuery = new AVQuery<>("_User");
            userQuery.whereEqualTo("iName", iName);
            // Newest updatedAt first, so among users sharing an iName, the first result is the one
            // whose profile opens.
            userQuery.addDescendingOrder("updatedAt");
            userQuery.findInBackground(new FindCallback<LeanUser>() {
                @Override
                public void done(List<LeanUser> list, AVException e) {
                    // On a query error nothing is shown; an empty result gets the not-found toast
                    // instead.
                    if (e == null){
                        LogUtils.i("查询回复蓝色名字成功！获取用户数量为-->"+list.size());
                        if (list.size()==0){
                            ToastUtils.TextToast(itemView.getContext(),"该用户不存在！",Toast.LENGTH_SHORT);
                        }else{
                            LogUtils.i("筛选出回复名字为--->"+list.get(0).getUsername());
                            openUserInfoShow(list.get(0));
                        }
                    }
                }
            });
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);//设置文字颜色
            ds.setUnderlineText(false);//设置下划线
        }
    }

    /**
     * 获取带有点击事件的SpannableString
     *
     * @return
     */
    public SpannableString getClickableSpan() {
        SpannableString info = new SpannableString(currentMessage);
        for (int i=0; i<currentStringList.size(); i++) {
            String str = currentStringList.get(i);
            LogUtils.i("get the str is " + str);
            // A list entry that is not a key by identity yields null, and unboxing it throws
            // NullPointerException.
            int clickStart = currentMatcherMap.get(str);
            LogUtils.i("get the str start is " + clickStart);
            // Example: "@bo" at offset 5 spans [5,8). The end must not pass the length of
            // currentMessage, or setSpan throws IndexOutOfBoundsException.
            int clickEnd = clickStart + str.length();
            Clickable clickable = new Clickable(str);
            info.setSpan(clickable, clickStart, clickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // a recycled holder's next bind collects only its own mentions
        currentStringList.clear();
        currentMatcherMap.clear();
        return info;
    }
}
