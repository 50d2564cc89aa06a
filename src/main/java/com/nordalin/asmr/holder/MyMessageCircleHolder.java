/*
 * Binds a reply notification about a circle post and opens that circle's detail screen when the
 * comment area is tapped. The row shows the replying user's avatar, name, level badge and identity
 * icon, the reply time, and the reply text with its @mentions made clickable. bindTo fills fields
 * inherited from BaseReplyMessageHolder (reply, leanUser, currentMessage, currentMatcherMap,
 * currentStringList), and the inherited getClickableSpan and openUserInfoShow read them. That
 * means the mentions must be collected before getClickableSpan is called, and a row must be bound
 * before it is clicked.
 */
package com.nordalin.asmr.holder;

import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.CircleMessageActivity;
import com.nordalin.asmr.bean.LeanCircle;
import com.nordalin.asmr.bean.LeanReply;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseReplyMessageHolder;
import com.nordalin.asmr.utils.DateUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyMessageCircleHolder extends BaseReplyMessageHolder {

    private RelativeLayout rl_dynamic_comment;
    private LeanCircle leanCircle;
    public MyMessageCircleHolder(View itemView) {
        super(itemView);
        rl_dynamic_comment = itemView.findViewById(R.id.rl_dynamic_comment);
        rl_dynamic_comment.setOnClickListener(this);
    }

    @Override
    public void bindTo(LeanReply leanReply) {
        this.reply = leanReply;
        AVUser replyUser = leanReply.getAVUser("replyUserList");
        leanUser = leanReply.getAVUser("replyUserList",LeanUser.class);
        // The avatar is loaded only when the user has a headImageUrl file; when there is none, the
        // image view is left as it is.
        if(replyUser.getAVFile("headImageUrl")!=null){
            ImageUtils.setNetImage(itemView.getContext(), replyUser.getAVFile("headImageUrl").getUrl(),iv_user_avatar);
        }
        tv_user_name.setText(leanUser.getiName());
        tv_time.setText(DateUtils.getShowTime(leanReply.getCreatedAt()));
        currentMessage = leanReply.getMessage();
        // collect the @user mentions in the message
        Pattern pattern = Pattern.compile("@[^@ ]+");
        // A mention is an @ followed by every character up to the next @ or space. For example,
        // "hi @Ann @Bo ok" gives "@Ann" at offset 3 and "@Bo" at offset 8.
        Matcher matcher = pattern.matcher(currentMessage);
        while (matcher.find()){
            String group = matcher.group();
            // The map is keyed by the mention text, so a name mentioned twice keeps only its later
            // offset, while the list records every occurrence.
            currentMatcherMap.put(group,matcher.start());
            currentStringList.add(group);
            LogUtils.i("get the matcher start is "+matcher.start());
        }
        tv_comment.setText(getClickableSpan());
        // LinkMovementMethod is needed for taps on the clickable spans to reach their handlers.
        tv_comment.setMovementMethod(LinkMovementMethod.getInstance());
        // Only the three level values shown are handled; any other value from getLevel leaves the
        // badge untouched.
        switch (LeanUser.getLevel(leanUser.getIntegral())){
            case LeanUser.LEVEL_NONE:
                iv_user_level.setVisibility(View.GONE);
                break;
            case LeanUser.LEVEL_BI:
                iv_user_level.setVisibility(View.VISIBLE);
                iv_user_level.setImageResource(R.mipmap.icon_level_bi);
                break;
            case LeanUser.LEVEL_AI:
                iv_user_level.setVisibility(View.VISIBLE);
                iv_user_level.setImageResource(R.mipmap.icon_level_ai);
                break;
        }
        LeanUser.setIdentityImage(leanUser.getIdentity(),iv_user_identity);
        // This may be null, and the click handler below then ignores taps on the comment area.
        leanCircle = (LeanCircle) leanReply.getAVObject("circleList");

    }

    @Override
    public void onViewClick(View v) {
        // The avatar case depends on a click listener registered outside this class, because this
        // constructor only registers the comment row.
        switch (v.getId()){
            case R.id.iv_user_avatar:
                LogUtils.i("get the user head click");
                openUserInfoShow(leanUser);
                break;
            case R.id.rl_dynamic_comment:
                if(leanCircle==null){
                    return;
                }
                Intent intent = new Intent(itemView.getContext(), CircleMessageActivity.class);
                // Passing the circle as an extra requires LeanCircle to be Parcelable or
                // Serializable.
                intent.putExtra("leanCircle",leanCircle);
                itemView.getContext().startActivity(intent);
                break;
        }
    }
}
