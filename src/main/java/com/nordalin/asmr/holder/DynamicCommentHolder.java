/*
 * Fills a reused list row for one status comment or reply held in a LeanStatusMessage, and lets
 * the user like it. bindTo stores the message and its poster, writes the text into fields and
 * lists inherited from BaseMessageHolder, and has the base class build @name spans for the body
 * and, for replies, for the quoted text. Taps on the registered views land in onViewClick. praise
 * then changes the like count on the server, and the icon, counter and isPraise are updated only
 * when the background save reports back.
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
import com.nordalin.asmr.bean.LeanStatusMessage;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseMessageHolder;
import com.nordalin.asmr.utils.DateUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 *用户动态、回复holder
 */
public class DynamicCommentHolder extends BaseMessageHolder {
    public TextView tv_user_name;
    public TextView tv_comment;
    public TextView tv_time;
    public ImageView iv_praise;
    public TextView tv_like_count;
    public RelativeLayout rl_dynamic_comment;
    /**
     * Poster of the bound message, read from its userList field; supplies the name, avatar, level
     * and identity badges, and the profile opened on an avatar tap.
     */
    private LeanUser leanUser;
    /**
     * Message shown by this row; praise increments and saves this same object.
     */
    private LeanStatusMessage statusMessage;
    /**
     * Whether this holder has saved a like for its current message. Each bindTo sets it false and
     * it is never read from the server, so the first tap after a bind always adds a like.
     */
    private boolean isPraise;
    private ImageView iv_user_level;
    private ImageView iv_user_identity;

    public DynamicCommentHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    /**
     * Every view registered here has this holder as its listener, so onViewClick must tell them
     * apart by id; iv_user_avatar is not looked up here.
     */
    private void bindViews(View view) {
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        tv_comment = (TextView) view.findViewById(R.id.tv_comment);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        iv_praise = (ImageView) view.findViewById(R.id.iv_praise);
        tv_like_count = (TextView) view.findViewById(R.id.tv_like_count);
        rl_dynamic_comment = (RelativeLayout) view.findViewById(R.id.rl_dynamic_comment);
        iv_user_level = (ImageView) view.findViewById(R.id.iv_user_level);
        iv_user_identity = (ImageView) view.findViewById(R.id.iv_user_identity);

        this.iv_user_identity.setOnClickListener(this);
        this.iv_user_level.setOnClickListener(this);
        this.iv_praise.setOnClickListener(this);
        this.iv_user_avatar.setOnClickListener(this);
    }

    public void bindTo(LeanStatusMessage statusMessage) {
        this.statusMessage = statusMessage;
        // A reused holder starts unliked for each message.
        isPraise = false;
        iv_praise.setImageResource(R.mipmap.weizan);
        // bindTo uses this user below without a null check, so every bound message is expected to
        // carry one.
        leanUser = statusMessage.getAVUser("userList", LeanUser.class);

        // check if this reply
        if (statusMessage.getReplyMessage() != null) {
            // A reply shows the 回复 prefix before its own text, and the quoted original goes to
            // tv_reply_message, which is visible only for replies.
            currentMessage = "回复" + statusMessage.getMessage();
            tv_reply_message.setVisibility(View.VISIBLE);
            replyMessage = statusMessage.getReplyMessage();
            if (replyMessage != "") {
                // The pattern takes an @ plus every following character up to the next space or @,
                // so "hi @Tom @Ann!" gives "@Tom" at 3 and "@Ann!" at 8; each name and its start
                // offset into replyMessage go to the base class's map and list, which getReplySpan
                // reads.
                String replyRegex = "@[^@ ]+";
                Pattern replyPattern = Pattern.compile(replyRegex);
                Matcher replyMatcher = replyPattern.matcher(replyMessage);
                while (replyMatcher.find()) {
                    String group = replyMatcher.group();
                    replyMatcherMap.put(group, replyMatcher.start());
                    replyStringList.add(group);
                }
                tv_reply_message.setText(getReplySpan());
                tv_reply_message.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            currentMessage = statusMessage.getMessage();
            tv_reply_message.setVisibility(View.GONE);
        }
        // Without a head image the avatar view is left untouched.
        if (leanUser.getHeadImageUrl() != null) {
            ImageUtils.setNetImage(itemView.getContext(), leanUser.getHeadImageUrl().getUrl(), iv_user_avatar);
        }
        tv_user_name.setText(leanUser.getiName());
        // A zero count shows blank.
        if (statusMessage.getLikeCount() != 0) {
            tv_like_count.setText(statusMessage.getLikeCount() + "");
        } else {
            tv_like_count.setText("");
        }
        tv_time.setText(DateUtils.getShowTime(statusMessage.getCreatedAt()));

        // 正则表达式@蓝色字体获取
        String regex = "@[^@ ]+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(currentMessage);
        while (matcher.find()) {
            String group = matcher.group();
            currentMatcherMap.put(group, matcher.start());
            currentStringList.add(group);
            LogUtils.i("get the matcher start is " + matcher.start());
        }
        tv_comment.setText(getClickableSpan());
        // LinkMovementMethod is what routes taps on the text to its clickable spans.
        tv_comment.setMovementMethod(LinkMovementMethod.getInstance());

        // The integral score picks the badge: LEVEL_NONE hides it, while LEVEL_BI and LEVEL_AI
        // show their own icon.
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
        // The checks are separate ifs, but each view has its own id, so at most one branch runs
        // per tap.
        if (view.getId() == R.id.iv_praise) {
            praise();
        }
        if (view.getId() == R.id.iv_user_avatar) {
            // leanUser is null until bindTo runs, so an avatar tap before binding does nothing.
            if (leanUser != null) {
                openUserInfoShow(leanUser);
            }
        }
        if (view.getId() == R.id.iv_user_level) {
            startLevelActivity();
        }
        if (view.getId() == R.id.iv_user_identity) {
        }
    }

    private void praise() {
        // Read once before the increment; the callbacks display this value plus or minus one, e.g.
        // a stored count of 4 shows 5 after a successful like.
        final int likeCount = statusMessage.getLikeCount();
        if (!isPraise) {
            // increment records a +1 change that saveInBackground sends; isPraise and the icon
            // change only in the callback, so a second tap before it returns takes this like path
            // again.
            statusMessage.increment(LeanStatusMessage.LIKE_COUNT, 1);
            statusMessage.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        iv_praise.setImageResource(R.mipmap.yizan);
                        isPraise = true;
                        tv_like_count.setText(likeCount + 1 + "");
                        ToastUtils.TextToast(itemView.getContext(), "已赞！", Toast.LENGTH_SHORT);
                    } else {
                        // On failure the icon, counter and isPraise stay as they were, and the
                        // error text is shown in a toast.
                        ToastUtils.TextToast(itemView.getContext(), "点赞失败！ " + e.toString(), Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            // Reached only after a like has saved since the last bindTo, because nothing else sets
            // isPraise to true.
            statusMessage.increment(LeanStatusMessage.LIKE_COUNT, -1);
            statusMessage.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        iv_praise.setImageResource(R.mipmap.weizan);
                        isPraise = false;
                        // e.g. likeCount 1 gives 0, which is displayed as blank, the same as
                        // bindTo does for a zero count.
                        int i = likeCount - 1;
                        tv_like_count.setText((i == 0 ? "" : i) + "");
                        ToastUtils.TextToast(itemView.getContext(), "已取消赞！", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.TextToast(itemView.getContext(), "fail " + e.toString(), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }
}
