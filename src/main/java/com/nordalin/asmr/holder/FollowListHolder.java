/*
 * Shows one LeanUser's name, avatar and signature in a list row, and opens PersonalShowActivity
 * with that user's object id when the whole row is tapped.
 */
package com.nordalin.asmr.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.PersonalShowActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.LogUtils;

/*
 * 关注、粉丝 清单 holder
 */
public class FollowListHolder extends BaseHolder {

    private TextView tv_user_name;
    private ImageView iv_user_head;
    private TextView tv_user_signature;
    /**
     * User from the last bindTo; kept so that a tap knows whose profile to open.
     */
    private LeanUser mLeanUser;

    public FollowListHolder(View itemView) {
        super(itemView);
        // The whole item view is the click target, so a tap anywhere on the row reaches
        // onViewClick.
        itemView.setOnClickListener(this);
        tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
        iv_user_head = (ImageView) itemView.findViewById(R.id.iv_user_head);
        tv_user_signature = (TextView) itemView.findViewById(R.id.tv_user_signature);
    }

    public void bindTo(LeanUser leanUser) {
        mLeanUser = leanUser;
        LogUtils.i("get the leanUser name is " + leanUser.getString("iName"));
        tv_user_name.setText(leanUser.getiName());
        // The avatar is replaced only when the user has a head image.
        if (leanUser.getHeadImageUrl() != null) {
            ImageUtils.setNetImage(itemView.getContext(), leanUser.getHeadImageUrl().getUrl(), iv_user_head);
        }
        tv_user_signature.setText(leanUser.getSignature());
    }

    @Override
    public void onViewClick(View v) {
        // Null before the first bindTo, so a tap at that point opens nothing.
        if (mLeanUser != null) {
            Intent intent = new Intent(itemView.getContext(), PersonalShowActivity.class);
            intent.putExtra("userObjectId", mLeanUser.getObjectId());
            itemView.getContext().startActivity(intent);
        }
    }
}
