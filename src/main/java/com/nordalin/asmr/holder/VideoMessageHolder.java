/*
 * Shows one comment in a video's comment list and lets the reader like it or open the author's
 * profile. bindTo fills the name, avatar, time, like count and level and identity badges. It also
 * collects each @mention in the comment and in any quoted reply into the maps and lists that the
 * base-class helpers getClickableSpan and getReplySpan read. praise toggles a like by changing the
 * like count on the backend and updates the icon and counter only after the save succeeds.
 * isPraise lives only in this holder and is reset on each bind.
 */
package com.nordalin.asmr.holder;

import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.LeanVideoMessage;
import com.nordalin.asmr.common.BaseMessageHolder;
import com.nordalin.asmr.utils.DateUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoMessageHolder extends BaseMessageHolder {

    public TextView tv_user_name;
    public TextView tv_comment;
    public TextView tv_time;
    public ImageView iv_praise;
    public TextView tv_like_count;
    public RelativeLayout rl_video_comment;
    private ImageView iv_user_level;
    private ImageView iv_user_identity;
    /**
     * Whether this holder has liked the comment since the last bind; it is not loaded from the
     * server, so each bind starts as not liked.
     */
    private boolean isPraise;
    private LeanVideoMessage leanVideoMessage;
    private LeanUser leanUser;

    public VideoMessageHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    /**
     * iv_user_avatar is inherited from BaseMessageHolder; only it and the like icon get click
     * handling here.
     */
    private void bindViews(View view) {
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        tv_comment = (TextView) view.findViewById(R.id.tv_comment);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        iv_praise = (ImageView) view.findViewById(R.id.iv_praise);
        tv_like_count = (TextView) view.findViewById(R.id.tv_like_count);
        rl_video_comment = (RelativeLayout) view.findViewById(R.id.rl_video_comment);
        iv_user_level = (ImageView) view.findViewById(R.id.iv_user_level);
        iv_user_identity = (ImageView) view.findViewById(R.id.iv_user_identity);
        iv_praise.setOnClickListener(this);
        iv_user_avatar.setOnClickListener(this);
    }

    public void bindTo(LeanVideoMessage message, LeanUser leanUser) {
        this.leanUser = leanUser;
        leanVideoMessage = message;
        isPraise = false;
        iv_praise.setImageResource(R.mipmap.weizan);
        // For a reply, the shown text gets the 回复 prefix and the quoted reply text is scanned for
        // mentions separately.
        if (message.getReplyMessage() != null) {
            tv_reply_message.setVisibility(View.VISIBLE);
            currentMessage = "回复" + message.getMessage();
            replyMessage = message.getReplyMessage();
            if (replyMessage != "") {
                // Matches @ followed by one or more characters that are neither @ nor space, so
                // "hi @amy @bob ok" yields "@amy" at offset 3 and "@bob" at offset 8.
                String replyPattern = "@[^@ ]+";
                Pattern replyP = Pattern.compile(replyPattern);
                Matcher replyMatcher = replyP.matcher(replyMessage);
                while (replyMatcher.find()) {
                    String replyGroup = replyMatcher.group();
                    // The map is keyed by the mention text, so a name mentioned twice keeps only
                    // its last offset, while the list holds both entries.
                    replyMatcherMap.put(replyGroup, replyMatcher.start());
                    replyStringList.add(replyGroup);
                }
                tv_reply_message.setText(getReplySpan());
                tv_reply_message.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            currentMessage = message.getMessage();
            tv_reply_message.setVisibility(View.GONE);
        }
        if (leanUser.getHeadImageUrl() != null) {
            ImageUtils.setNetImage(itemView.getContext(), leanUser.getHeadImageUrl().getUrl(), iv_user_avatar);
        }
        tv_user_name.setText(leanUser.getiName());
        // A zero count shows an empty label rather than "0".
        if (message.getLikeCount() != 0) {
            tv_like_count.setText(message.getLikeCount() + "");
        } else {
            tv_like_count.setText("");
        }
        tv_time.setText(DateUtils.getShowTime(leanVideoMessage.getCreatedAt()));
        String pattern = "@[^@ ]+";
        Pattern p = Pattern.compile(pattern);
        // currentMessage already carries the two-character reply prefix when there is one, so a
        // mention at offset 0 of the raw message is stored at offset 2.
        Matcher matcher = p.matcher(currentMessage);
        while (matcher.find()) {
            String group = matcher.group();
            currentMatcherMap.put(group, matcher.start());
            currentStringList.add(group);
            LogUtils.i("get the matcher start is " + matcher.start());
        }
        tv_comment.setText(getClickableSpan());
        tv_comment.setMovementMethod(LinkMovementMethod.getInstance());
        // The level comes from the author's integral. A value outside these three cases leaves the
        // badge's visibility and image as the last bound row set them.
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
        LeanUser.setIdentityImage(leanUser.getIdentity(), iv_user_identity);
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            // Ignored until bindTo has set a user.
            case R.id.iv_user_avatar:
                if (leanUser != null) {
                    openUserInfoShow(leanUser);
                }
                break;
            case R.id.iv_praise:
                // Logged-out users are sent to the login screen instead of liking.
                if (!isLogin()) {
                    itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
                } else {
                    praise();
                    break;
                }
                break;
        }
    }

    private void praise() {
        // The count is read before increment is called, and the label below is set from this
        // value, for example 4 becomes 5 on like and 3 on unlike.
        final int likeCount = leanVideoMessage.getLikeCount();
        if (!isPraise) {
            leanVideoMessage.increment(LeanVideoMessage.LIKE_COUNT, 1);
            // increment asks the backend to add to the stored field rather than overwrite it, and
            // the save runs in the background.
            leanVideoMessage.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        iv_praise.setImageResource(R.mipmap.yizan);
                        isPraise = true;
                        // The icon, flag and label change only in the success callback, so a
                        // failed save leaves the row as it was and shows the error in a toast.
                        tv_like_count.setText((likeCount + 1) + "");
                        ToastUtils.TextToast(itemView.getContext(), "已赞！", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.TextToast(itemView.getContext(), "fail " + e.toString(), Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            leanVideoMessage.increment(LeanVideoMessage.LIKE_COUNT, -1);
            leanVideoMessage.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        iv_praise.setImageResource(R.mipmap.weizan);
                        isPraise = false;
                        // Dropping to zero shows an empty label, matching bindTo.
                        tv_like_count.setText((likeCount - 1 == 0 ? "" : likeCount - 1) + "");
                        ToastUtils.TextToast(itemView.getContext(), "已取消赞！", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.TextToast(itemView.getContext(), "fail " + e.toString(), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }
}
