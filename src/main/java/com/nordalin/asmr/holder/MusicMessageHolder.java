/*
 * Renders one comment under a track and lets the user like or unlike it. bindTo resets the like
 * state and builds the displayed message, adding a prefix when the comment is a reply. It collects
 * each "@name" mention with its start offset into maps and lists inherited from BaseMessageHolder,
 * then sets the texts built by getReplySpan and getClickableSpan. The like state lives only in
 * this holder: praise changes the comment's like count on the server by one, and the icon, flag
 * and count change only after that save succeeds.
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
import com.nordalin.asmr.bean.LeanDanmu;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.LeanVideoMessage;
import com.nordalin.asmr.common.BaseMessageHolder;
import com.nordalin.asmr.utils.DateUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicMessageHolder extends BaseMessageHolder {
    public TextView tv_user_name;
    public TextView tv_time;
    public TextView tv_comment;
    private ImageView iv_user_level;
    private ImageView iv_user_identity;
    public ImageView iv_praise;
    public TextView tv_like_count;
    public RelativeLayout rl_music_comment;
    /**
     * Local like flag that picks the direction of the next praise call; it is flipped only inside
     * successful save callbacks.
     */
    private boolean isPraise;
    private LeanDanmu leanDanmu;
    private LeanUser leanUser;


    public MusicMessageHolder(View itemview) {
        super(itemview);
        bindViews(itemview);
    }

    private void bindViews(View itemview) {
        tv_user_name = (TextView) itemview.findViewById(R.id.tv_user_name);
        tv_comment = (TextView) itemview.findViewById(R.id.tv_comment);
        tv_time = (TextView) itemview.findViewById(R.id.tv_time);
        iv_praise = (ImageView) itemview.findViewById(R.id.iv_praise);
        tv_like_count = (TextView) itemview.findViewById(R.id.tv_like_count);
        rl_music_comment = (RelativeLayout) itemview.findViewById(R.id.rl_music_comment);
        iv_user_identity = (ImageView) itemview.findViewById(R.id.iv_user_identity);
        // The identity badge, the like icon and the inherited avatar view all use this holder as
        // their click listener, but only the avatar and like taps are handled in onViewClick.
        iv_user_identity.setOnClickListener(this);
        iv_user_level = (ImageView) itemview.findViewById(R.id.iv_user_level);
        iv_praise.setOnClickListener(this);
        iv_user_avatar.setOnClickListener(this);
    }


    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_avatar:
                // The avatar tap is ignored until bindTo has supplied a user.
                if(leanUser!=null) {
                    openUserInfoShow(leanUser);
                }
                break;
            case R.id.iv_praise:
                // Liking requires a login; otherwise the login screen opens and the count is left
                // untouched.
                if(!isLogin()){
                    itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
                }else {
                    praise();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 数据绑定
     * @param leanDanmu
     */
    public void bindTo(LeanDanmu leanDanmu, LeanUser leanUser) {

        this.leanUser = leanUser;
        this.leanDanmu = leanDanmu;
        // 复用的holder每条评论都从未赞开始
        isPraise = false;
        iv_praise.setImageResource(R.mipmap.weizan);

        // 评论回复信息
        // 空的回复信息按普通评论显示
        if(leanDanmu.getReplyMessage()!=null && !"".equals(leanDanmu.getReplyMessage())){

            tv_reply_message.setVisibility(View.VISIBLE);

            // replyMessage and currentMessage are inherited fields that the span builders read.
            replyMessage = leanDanmu.getReplyMessage();

            if(!"".equals(replyMessage)) {

                // A reply is displayed with a fixed prefix, so the mention offsets found later are
                // positions within the prefixed text.
                currentMessage = "回复" + leanDanmu.getMessageDanmuM();

                // The pattern matches an @ followed by characters other than @ or a space; in "hi
                // @Tom @Ann ok" it finds "@Tom" at 3 and "@Ann" at 8.
                Pattern replyPattern = Pattern.compile("@[^@ ]+");
                Matcher replyMatcher = replyPattern.matcher(replyMessage);

                while (replyMatcher.find()) {
                    String replyGroup = replyMatcher.group();
                    // Each mention in the reply is stored with its start offset, and also appended
                    // in order of appearance, before getReplySpan is called.
                    replyMatcherMap.put(replyGroup, replyMatcher.start());
                    replyStringList.add(replyGroup);
                }

                // LinkMovementMethod is needed so that clickable spans in a TextView receive taps.
                tv_reply_message.setText(getReplySpan());
                tv_reply_message.setMovementMethod(LinkMovementMethod.getInstance());
            }

        }else {
            currentMessage = leanDanmu.getMessageDanmuM();
            tv_reply_message.setVisibility(View.GONE);
        }

        // The head image is an object whose getUrl supplies the address; when it is missing, the
        // avatar view is left unchanged.
        if (leanUser.getHeadImageUrl() != null) {
            ImageUtils.setNetImage(itemView.getContext(), leanUser.getHeadImageUrl().getUrl(), iv_user_avatar);
        }

        tv_user_name.setText(leanUser.getiName());

        // 点赞数
        if (leanDanmu.getLikeCount() != 0) {
            // A like count of zero is shown as blank instead of 0.
            tv_like_count.setText("" + leanDanmu.getLikeCount());
        } else {
            tv_like_count.setText("");
        }

        // 评论时间
        tv_time.setText(DateUtils.getShowTime(leanDanmu.getCreatedAt()));

        // 评论信息匹配
        Pattern pattern = Pattern.compile("@[^@ ]+");
        // The same mention scan runs over currentMessage, which holds either the prefixed reply
        // text or the plain comment.
        Matcher matcher = pattern.matcher(currentMessage);

        while (matcher.find()) {
            String group = matcher.group();
            currentMatcherMap.put(group, matcher.start());
            currentStringList.add(group);
            LogUtils.i("get the matcher start is " + matcher.start());
        }

        tv_comment.setText(getClickableSpan());
        tv_comment.setMovementMethod(LinkMovementMethod.getInstance());
        // getLevel maps the commenter's points to a level constant: LEVEL_NONE hides the badge,
        // and the other two show their icon.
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
            default:
                break;
        }

        //判断是否显示官方标志
        LeanUser.setIdentityImage(leanUser.getIdentity(), iv_user_identity);

    }

    /**
     * 点赞
     */
    private void praise() {
        // The count is captured before the increment so both callbacks can show the old value plus
        // or minus one; for example 4 becomes 5 on like, and 1 becomes blank on unlike.
        final int likeCount = leanDanmu.getLikeCount();
        if (isPraise == false) {
            // increment records a relative change to the LIKE_COUNT field, which saveInBackground
            // then sends.
            leanDanmu.increment(LeanVideoMessage.LIKE_COUNT, 1);
            leanDanmu.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        iv_praise.setImageResource(R.mipmap.yizan);
                        // The flag and icon change only after the server accepts the save; a
                        // failure shows the error in a toast and leaves them as they were.
                        isPraise = true;
                        tv_like_count.setText("" + (likeCount + 1));
                        ToastUtils.TextToast(itemView.getContext(), "已赞！", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.TextToast(itemView.getContext(), "fail " + e.toString(), Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            leanDanmu.increment(LeanVideoMessage.LIKE_COUNT, -1);
            leanDanmu.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        iv_praise.setImageResource(R.mipmap.weizan);
                        isPraise = false;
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
