/*
 * Shows one comment in a circle, with the poster's avatar, name, level badge, identity icon, time
 * and like count, and turns @-mentions into clickable spans. When the comment replies to another
 * one, the quoted reply text is shown in a second view, and its mentions are parsed the same way.
 * The mention maps and lists filled here are inherited fields that getReplySpan and
 * getClickableSpan build from. A like or unlike raises or lowers the stored count by one, saves it
 * in the background, and only changes the icon, count and isPraise once the save succeeds.
 */
package com.nordalin.asmr.holder;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanCircleMessage;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.LeanVideoMessage;
import com.nordalin.asmr.common.BaseMessageHolder;
import com.nordalin.asmr.utils.DateUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CircleMessageHolder extends BaseMessageHolder {

    public TextView tv_user_name;
    public TextView tv_comment;
    public TextView tv_time;
    public ImageView iv_praise;
    public TextView tv_like_count;
    private ImageView iv_user_level;
    private ImageView iv_user_identity;
    private LeanUser leanUser;
    private LeanCircleMessage circleMessage;
    /**
     * Whether this holder has liked the bound message; it only lasts until the next bind and is
     * not read from the server.
     */
    private boolean isPraise;
    public RelativeLayout rl_circle_comment;

    public CircleMessageHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    public void bindTo(final LeanCircleMessage circleMessage) {
        leanUser = circleMessage.getAVUser("userList", LeanUser.class);
        this.circleMessage = circleMessage;
        // A reused holder starts unliked for each message.
        isPraise = false;
        // The icon is reset together with the flag so a recycled row does not keep the previous
        // message's like icon.
        iv_praise.setImageResource(R.mipmap.weizan);

        if (circleMessage.getReplyMessage() != null) {//回复的当前消息
            tv_reply_message.setVisibility(View.VISIBLE);
            // In a reply, the holder's own text is prefixed with the reply word, and mention
            // offsets are then measured in that prefixed string.
            currentMessage = "回复" + circleMessage.getMessage();
            replyMessage = circleMessage.getReplyMessage();
            //解析replyMessage
            if (replyMessage != "") {
                // A mention is @ followed by one or more characters that are neither @ nor space;
                // for example, "@Ann hi @Bo" gives "@Ann" at 0 and "@Bo" at 8.
                Pattern p = Pattern.compile("@[^@ ]+");
                Matcher m = p.matcher(replyMessage);
                while (m.find()) {
                    String temp = m.group();
                    // The map is keyed by mention text, so a name written twice keeps only its
                    // last start, while the list keeps both.
                    replyMatcherMap.put(temp, m.start());
                    replyStringList.add(temp);
                }
                tv_reply_message.setText(getReplySpan());
                tv_reply_message.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {//回复消息
            currentMessage = circleMessage.getMessage();
            tv_reply_message.setVisibility(View.GONE);
        }

        // The avatar is loaded only when the user has a head image.
        if (leanUser.getHeadImageUrl() != null)
            ImageUtils.setNetImage(itemView.getContext(), leanUser.getHeadImageUrl().getUrl(), iv_user_avatar);
        tv_user_name.setText(leanUser.getiName());
        // A zero count shows blank, so "0" is never written.
        if (circleMessage.getLikeCount() != 0)
            tv_like_count.setText(circleMessage.getLikeCount() + "");
        else
            tv_like_count.setText("");
        tv_time.setText(DateUtils.getShowTime(circleMessage.getCreatedAt()));

        //看是不是添加点击当前评论的回复
        Pattern p = Pattern.compile("@[^@ ]+");
        // Scans currentMessage, which already holds the reply prefix when there is one, so the
        // offsets match the text that tv_comment shows.
        Matcher m = p.matcher(currentMessage);
        while (m.find()) {
            String temp = m.group();
            currentMatcherMap.put(temp, m.start());
            currentStringList.add(temp);
            LogUtils.i("get the matcher start is " + m.start());
        }
        // The movement method set below is needed for the clickable spans to receive taps.
        tv_comment.setText(getClickableSpan());
        tv_comment.setMovementMethod(LinkMovementMethod.getInstance());

        //等级设置
        switch (LeanUser.getLevel(leanUser.getIntegral())) {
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

        //身份设置
        LeanUser.setIdentityImage(leanUser.getIdentity(), iv_user_identity);
    }

    @Override
    public void onClick(View view) {
        // The base holder's click handling runs first, and then the ids below are checked one by
        // one.
        super.onClick(view);

        if (view.getId() == R.id.iv_praise) {
            praise();
        }
        // Only opens a profile after a message, and so a user, has been bound.
        if (view.getId() == R.id.iv_user_avatar && leanUser != null) {
            openUserInfoShow(leanUser);
        }
        if (view.getId() == R.id.iv_user_level) {//点击等级打开等级页面
            startLevelActivity();
        }
        if (view.getId() == R.id.iv_user_identity) {

        }
        if (view.getId() == R.id.rl_circle_comment) {

        }
    }

    /**
     * Finds this layout's own views and connects the like button, avatar and comment area to
     * onClick; tv_reply_message and iv_user_avatar come from the base holder.
     */
    private void bindViews(View itemView) {
        tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
        tv_comment = (TextView) itemView.findViewById(R.id.tv_comment);
        tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        iv_praise = (ImageView) itemView.findViewById(R.id.iv_praise);
        tv_like_count = (TextView) itemView.findViewById(R.id.tv_like_count);
        iv_user_level = (ImageView) itemView.findViewById(R.id.iv_user_level);
        iv_user_identity = (ImageView) itemView.findViewById(R.id.iv_user_identity);
        rl_circle_comment = (RelativeLayout) itemView.findViewById(R.id.rl_circle_comment);
        rl_circle_comment.setOnClickListener(this);

        iv_praise.setOnClickListener(this);
        iv_user_avatar.setOnClickListener(this);
    }

    private void praise() {
        // The count is read before the increment, and the text set after a save is based on it;
        // for example, 3 becomes 4 after a like, and 1 becomes blank after an unlike.
        final int likeCount = circleMessage.getLikeCount();
        if (!isPraise) {
            // The like field is raised by one using the key defined in LeanVideoMessage, then
            // saved in the background.
            circleMessage.increment(LeanVideoMessage.LIKE_COUNT, 1);
            circleMessage.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        iv_praise.setImageResource(R.mipmap.yizan);
                        // The flag flips only after a successful save, so a failed save leaves the
                        // next tap trying the same action again.
                        isPraise = true;
                        tv_like_count.setText((likeCount + 1) + "");
                        ToastUtils.TextToast(itemView.getContext(), "已赞！", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.TextToast(itemView.getContext(), "fail " + e.toString(), Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {//取消赞
            circleMessage.increment(LeanVideoMessage.LIKE_COUNT, -1);
            circleMessage.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        iv_praise.setImageResource(R.mipmap.weizan);
                        isPraise = false;
                        // A count of zero after unliking is shown as blank, the same as in bindTo.
                        tv_like_count.setText((likeCount - 1 == 0 ? "" : (likeCount - 1)) + "");
                        ToastUtils.TextToast(itemView.getContext(), "已取消赞！", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.TextToast(itemView.getContext(), "fail " + e.toString(), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }
}
