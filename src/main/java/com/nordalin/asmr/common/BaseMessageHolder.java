/*
 * Builds clickable message text for like, comment and reply items. A caller sets currentMessage,
 * fills currentStringList with mention strings and currentMatcherMap with each one's start offset,
 * then calls getClickableSpan. The reply fields work the same way with getReplySpan. Each mention
 * becomes a Clickable span whose tap looks the user up by iName and opens that profile. Both
 * builders clear their list and map afterwards, so these must be refilled before each call.
 */
package com.nordalin.asmr.common;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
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
public class BaseMessageHolder extends BaseHolder {

    public TextView tv_reply_message;
    public CircleImageView iv_user_avatar;
    public List<String> currentStringList = new ArrayList<>();
    public Map<String,Integer> currentMatcherMap = new IdentityHashMap<>();

    public List<String> replyStringList = new ArrayList<>();
    public Map<String,Integer> replyMatcherMap = new IdentityHashMap<>();

    public String currentMessage = "";
    public String replyMessage = "";

    public BaseMessageHolder(View itemView) {
        super(itemView);
        tv_reply_message = (TextView) itemView.findViewById(R.id.tv_reply_message);
        iv_user_avatar = (CircleImageView) itemView.findViewById(R.id.iv_user_avatar);
    }

    @Override
    public void onViewClick(View view) {

    }
    /**
     * The span only fires if the TextView has a movement method such as LinkMovementMethod.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private String userName;

        public Clickable(String userName) {
            this.userName = userName;
        }

        @Override
        public void onClick(View widget) {
            LogUtils.i("base MessageHolder click position is "+userName);
            // Every @ is removed, not just a leading one, so "@amy" becomes "amy".
            String iName = userName.replace("@", "");
            AVQuery<LeanUser> userQuery = new AVQuery<>("_User");
            userQuery.whereEqualTo("iName", iName);
            // If several users share an iName, the most recently updated one comes first and is
            // the one opened.
            userQuery.addDescendingOrder("updatedAt");
            userQuery.findInBackground(new FindCallback<LeanUser>() {
                @Override
                public void done(List<LeanUser> list, AVException e) {
                    // A failed query shows nothing; only an empty or non-empty result gives
                    // visible feedback.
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
            // Uses the TextView's link colour and drops the default underline.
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
            // Unboxing throws NullPointerException if this list entry is not the same object as a
            // key in the map.
            int clickStart = currentMatcherMap.get(str);
            LogUtils.i("get the str start is " + clickStart);
            // The span must fit inside currentMessage, or setSpan throws
            // IndexOutOfBoundsException.
            int clickEnd = clickStart + str.length();
            Clickable clickable = new Clickable(str);
            info.setSpan(clickable, clickStart, clickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // a reused holder's next bind collects only its own mentions
        currentStringList.clear();
        currentMatcherMap.clear();
        return info;
    }

    /**
     * 获取带有点击事件的SpannableString
     *
     * @return
     */
    public SpannableString getReplySpan() {
        SpannableString info = new SpannableString(replyMessage);
        LogUtils.i("get the reply list size is "+replyStringList.size());
        for (int i=0; i<replyStringList.size(); i++){
            String str = replyStringList.get(i);
            LogUtils.i("get the str is "+str);
            int clickStart = replyMatcherMap.get(str);
            LogUtils.i("get the reply str start is "+clickStart);
            int clickEnd = clickStart + str.length();
            Clickable clickable = new Clickable(str);
            info.setSpan(clickable,clickStart,clickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Cleared after use like the current pair, so the next bind supplies only its own reply
        // mentions.
        replyStringList.clear();
        replyMatcherMap.clear();
        return info;
    }
}
