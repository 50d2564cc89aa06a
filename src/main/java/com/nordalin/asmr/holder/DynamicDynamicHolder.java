/*
 * Fills a reused row of the dynamic feed from an AVStatus and its StatusCount: author avatar, name
 * colour, level and identity badges, time, like and comment counts, and the status text with each
 * @name turned into a tappable span. bindTo scans the text into currentStringList and
 * currentMatcherMap, and getClickableSpan turns those into Clickable spans. Tapping the text or
 * the comment button opens DynamicCommentActivity with the status and its count record id, and
 * tapping the avatar opens PersonalShowActivity. Tapping an @name looks that user up by iName on
 * the server; the span and onViewClick share the wordClick flag, so a name tap does not also open
 * the comments.
 */
package com.nordalin.asmr.holder;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVStatus;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.DynamicCommentActivity;
import com.nordalin.asmr.activity.PersonalShowActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.StatusCount;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.utils.DateUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.nordalin.asmr.views.CircleImageView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//Dynamic主页用户发表的AVStatus动态分类holder
public class DynamicDynamicHolder extends BaseHolder {

    public TextView tv_dynamic_time, tv_dynamic_message, tv_dynamic_name;
    public CircleImageView iv_user_head;
    public ImageView iv_dynamic_comment, iv_dynamic_zan;
    public TextView tv_dynamic_comment_zan_count, tv_dynamic_comment_message_count;
    private ImageView iv_user_level;
    private ImageView iv_user_identity;
    private AVStatus status;

    /**
     * Object id of the status's author, set by bindTo and passed to PersonalShowActivity on an
     * avatar tap.
     */
    private String userObjectId;
    /**
     * Id of this row's count record, or empty when bindTo got none; handed to
     * DynamicCommentActivity.
     */
    private String statusCountId;
    public List<String> currentStringList = new ArrayList<>();
    /**
     * Start offset of each name in currentMessage. IdentityHashMap keys by object, not by equals,
     * and each find returns its own String object that the list also holds, so a name mentioned
     * twice keeps both offsets. With a HashMap only the last start would survive, and both spans
     * would land on it.
     */
    public Map<String, Integer> currentMatcherMap = new IdentityHashMap<>();
    public String currentMessage = "";
    public String replyMessage = "";

    private boolean wordClick;

    public DynamicDynamicHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    public void bindViews(View view) {
        tv_dynamic_time = (TextView) view.findViewById(R.id.tv_dynamic_time);
        tv_dynamic_message = (TextView) view.findViewById(R.id.tv_dynamic_message);
        iv_dynamic_comment = (ImageView) view.findViewById(R.id.iv_dynamic_comment);
        iv_dynamic_zan = (ImageView) view.findViewById(R.id.iv_dynamic_zan);
        iv_user_head = (CircleImageView) view.findViewById(R.id.iv_user_head);
        tv_dynamic_name = (TextView) view.findViewById(R.id.tv_dynamic_name);
        tv_dynamic_comment_zan_count = (TextView) view.findViewById(R.id.tv_dynamic_comment_zan_count);
        tv_dynamic_comment_message_count = (TextView) view.findViewById(R.id.tv_dynamic_comment_message_count);
        iv_user_level = (ImageView) view.findViewById(R.id.iv_user_level);
        iv_user_identity = (ImageView) view.findViewById(R.id.iv_user_identity);

        iv_user_level.setOnClickListener(this);
        iv_user_identity.setOnClickListener(this);
        iv_dynamic_zan.setOnClickListener(this);
        iv_dynamic_comment.setOnClickListener(this);
        tv_dynamic_message.setOnClickListener(this);
        iv_user_head.setOnClickListener(this);
    }

    public void bindTo(AVStatus status, StatusCount statusCount) {
        if (statusCount.getStatusCountId() != "null") {
            this.statusCountId = statusCount.getStatusCountId();
            // Zero counts are shown as blank rather than 0.
            tv_dynamic_comment_zan_count.setText(statusCount.getLikeCount() == 0 ? "" : statusCount.getLikeCount() + "");
            tv_dynamic_comment_message_count.setText(statusCount.getMessageCount() == 0 ? "" : statusCount.getMessageCount() + "");
        } else {
            // no count record: the comment screen must not bump the previous row's
            this.statusCountId = "";
            tv_dynamic_comment_zan_count.setText("");
            tv_dynamic_comment_message_count.setText("");
        }
        // The status text lives under the "text" key of the data map and must be a String, or the
        // cast throws.
        String content = (String) status.getData().get("text");
        this.status = status;
        // The log records whether the source is missing, but the lines after it dereference user,
        // so every status must have a source.
        AVUser user = status.getSource();
        LogUtils.i("get the dynamic holder user null is " + (user == null));
        if (user.getAVFile("headImageUrl") != null) {
            String head = user.getAVFile("headImageUrl").getUrl();
            ImageUtils.setNetImage(itemView.getContext(), head, this.iv_user_head);
        } else {
            // The default icon is set so that a reused row does not keep the previous author's
            // picture.
            this.iv_user_head.setImageResource(R.mipmap.music);
        }
        String userName = user.getString("iName");
        userObjectId = user.getObjectId();
        // Same badge choice as in the other holders: LEVEL_NONE hides the level icon, while
        // LEVEL_BI and LEVEL_AI show their own.
        switch (LeanUser.getLevel(user.getInt("integral"))) {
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
        LeanUser.setIdentityImage(user.getInt("identity"), iv_user_identity);

        String date = DateUtils.getShowTime(status.getCreatedAt());
        this.tv_dynamic_time.setText(date);

        // vipTime is treated as seconds and multiplied by 1000 before
        // DateUtils.compareDateWithNow; a value of 0 skips the comparison and leaves compareResult
        // at 0.
        long vipTime = user.getLong("vipTime");
        int compareResult = 0;
        if (vipTime != 0) {
            compareResult = DateUtils.compareDateWithNow(vipTime * 1000);
        }

        // Only a comparison result of exactly 1 makes the name blue; every other result, including
        // no vipTime, gives white.
        if (compareResult == 1) {
            this.tv_dynamic_name.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.blue));
        } else {
            this.tv_dynamic_name.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
        }
        this.tv_dynamic_name.setText(userName);
        currentMessage = content;
        String regex = "@[^@ ]+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(currentMessage);
        // The holder is reused, so the previous row's names must be dropped; their offsets could
        // run past the end of a shorter message and make setSpan throw.
        currentStringList.clear();
        currentMatcherMap.clear();
        // e.g. "@Ann and @Ann" yields two separate "@Ann" entries, at 0 and at 9.
        while (matcher.find()) {
            String group = matcher.group();
            currentMatcherMap.put(group, matcher.start());
            currentStringList.add(group);
            LogUtils.i("get the matcher start is " + matcher.start());
        }
        this.tv_dynamic_message.setText(getClickableSpan());
        // Without LinkMovementMethod the Clickable spans would not receive taps.
        tv_dynamic_message.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_level:
                startLevelActivity();
                break;
            case R.id.tv_dynamic_message:
                // a click on an @name link is handled by the span, not here
                if (wordClick) {
                    break;
                }
                // otherwise open the comments like the comment button
            case R.id.iv_dynamic_comment:
                // status is null until bindTo runs, so a tap before binding opens nothing.
                if (status != null) {
                    Intent commentIntent = new Intent(itemView.getContext(), DynamicCommentActivity.class);
                    commentIntent.putExtra("statusObject", status);
                    // This extra is empty when the status had no count record.
                    commentIntent.putExtra("statusCountId", statusCountId);
                    itemView.getContext().startActivity(commentIntent);
                }
                break;
            case R.id.iv_user_head:
                Intent userInfoIntent = new Intent(itemView.getContext(), PersonalShowActivity.class);
                userInfoIntent.putExtra("userObjectId", userObjectId);
                itemView.getContext().startActivity(userInfoIntent);
                break;
        }
    }

    /*
  *用于获取解析后的user名字color span
  */
    public SpannableString getClickableSpan() {
        // Relies on bindTo having filled the list and map from this same currentMessage; e.g.
        // "@Tom" at 3 gets a span over characters 3 to 6.
        SpannableString info = new SpannableString(currentMessage);
        for (int i = 0; i < currentStringList.size(); i++) {
            String str = currentStringList.get(i);
            LogUtils.i("get the str is " + str);
            int start = currentMatcherMap.get(str);
            LogUtils.i("get the str start is " + start);
            info.setSpan(new Clickable(str), start, start + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置可点击文本范围
        }
        return info;
    }

    class Clickable extends ClickableSpan implements View.OnClickListener {
        private String userName;

        public Clickable(String name) {
            userName = name;
        }

        @Override
        public void onClick(View v) {
            // Set before anything else, so the message view's own click, which follows the span's,
            // finds the flag set and skips the comment screen.
            wordClick = true;
            LogUtils.i("base MessageHolder click position is " + userName);
            // Strips the @ and queries users whose iName equals the rest, newest updatedAt first,
            // so the first hit is opened when several share a name; an empty result shows a toast,
            // and a query error does nothing.
            String searchName = userName.replace("@", "");
            AVQuery<LeanUser> userAVQuery = new AVQuery<LeanUser>("_User");
            userAVQuery.whereEqualTo("iName", searchName);
            userAVQuery.addDescendingOrder("updatedAt");
            userAVQuery.findInBackground(new FindCallback<LeanUser>() {
                @Override
                public void done(List<LeanUser> list, AVException e) {
                    if (e == null) {
                        LogUtils.i("查询回复蓝色名字成功！获取用户数量为-->" + list.size());
                        if (list.size() == 0) {
                            ToastUtils.TextToast(itemView.getContext(), "该用户不存在！", Toast.LENGTH_SHORT);
                        } else {
                            LogUtils.i("筛选出回复名字为--->" + list.get(0).getUsername());
                            openUserInfoShow(list.get(0));
                        }
                    }
                }
            });
            // new Handler() binds to the looper of the tapping thread; after 100 ms the flag
            // clears, so later taps on the plain text open the comments again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    wordClick = false;
                }
            }, 100);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // linkColor comes from the TextView's link text colour.
            ds.setColor(ds.linkColor); //设置文字颜色
            ds.setUnderlineText(false);  //取消下划线
        }
    }
}
