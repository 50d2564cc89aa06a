/*
 * Binds one circle post to a list row: title, content, the poster's avatar, and the like and play
 * counts. Tapping the row opens CircleMessageActivity with the whole LeanCircle. bindTo stores the
 * post so the click handler can pass it on.
 */
package com.nordalin.asmr.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.CircleMessageActivity;
import com.nordalin.asmr.bean.LeanCircle;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.views.CircleImageView;

public class PostListHolder extends BaseHolder {
    private TextView tv_post_title;
    private TextView tv_post_content;
    private CircleImageView iv_user_avatar;

    private ImageView iv_like_count, iv_play_amount;
    private TextView tv_like_count, tv_play_amount;
    private RelativeLayout rl_like_count, rl_play_amount, rl_info_container;
    private LeanCircle leanCircle;


    private void bindViews(View view) {
        tv_post_title = (TextView) view.findViewById(R.id.tv_post_title);
        tv_post_content = (TextView) view.findViewById(R.id.tv_post_content);
        rl_info_container = (RelativeLayout) view.findViewById(R.id.rl_info_container);
        iv_user_avatar = (CircleImageView) view.findViewById(R.id.iv_user_avatar);
        rl_like_count=(RelativeLayout)view.findViewById(R.id.rl_like_count);
        iv_like_count=(ImageView)view.findViewById(R.id.iv_like_count);

        tv_like_count=(TextView)view.findViewById(R.id.tv_like_count);
        rl_play_amount=(RelativeLayout)view.findViewById(R.id.rl_play_amount);


        iv_play_amount=(ImageView)view.findViewById(R.id.iv_play_amount);
        tv_play_amount=(TextView)view.findViewById(R.id.tv_play_amount);

    }

    public PostListHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
        itemView.setOnClickListener(this);
    }

    /**
     * The poster comes from the "userList" pointer read as LeanUser; with no head image file the
     * avatar view is not updated.
     */
    public void bindTo(LeanCircle leanCircle) {
        this.leanCircle = leanCircle;
        tv_post_title.setText(leanCircle.getTitle());
        tv_post_content.setText(leanCircle.getContent());
        LeanUser leanUser = leanCircle.getAVUser("userList", LeanUser.class);
        if (leanUser.getHeadImageUrl() != null) {
            String url = leanUser.getHeadImageUrl().getUrl();
            ImageUtils.setNetImage(itemView.getContext(), url, iv_user_avatar);
        }
        // Concatenating with "" turns each count into a String, so setText(CharSequence) shows it
        // as text rather than setText(int), which takes a resource id.
        tv_like_count.setText(""+leanCircle.getLikeCount());
        tv_play_amount.setText(""+leanCircle.getPlayAmount());
    }

    @Override
    public void onViewClick(View view) {
        // The whole row is the only registered target, so every click lands in default. Before
        // bindTo, leanCircle is null and the tap is ignored. The post travels as an Intent extra,
        // which putExtra accepts only for Parcelable or Serializable values.
        switch (view.getId()) {
            default:
                if (leanCircle != null) {
                    Intent intent = new Intent(itemView.getContext(), CircleMessageActivity.class);
                    intent.putExtra("leanCircle", leanCircle);
                    itemView.getContext().startActivity(intent);
                }
                break;
        }
    }
}
