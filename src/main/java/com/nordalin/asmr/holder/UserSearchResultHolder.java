/*
 * Shows one user search result as an avatar and a name, and handles no taps.
 */
package com.nordalin.asmr.holder;

import android.view.View;
import android.widget.TextView;

import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.views.CircleImageView;

public class UserSearchResultHolder extends BaseHolder {
    private CircleImageView iv_user_head;
    private TextView tv_user_name;

    public UserSearchResultHolder(View itemView) {
        super(itemView);
        iv_user_head = (CircleImageView) itemView.findViewById(R.id.iv_user_head);
        tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
    }

    /**
     * The avatar is set only when a head image file exists and the name only when it is non-null;
     * otherwise that view keeps whatever it showed before.
     */
    public void bindTo(LeanUser user) {
        if (user.getHeadImageUrl() != null) {
            String url = user.getHeadImageUrl().getUrl();
            ImageUtils.setNetImage(itemView.getContext(), url, iv_user_head);
        }
        if (user.getiName() != null) {
            tv_user_name.setText(user.getiName());
        }
    }

    @Override
    public void onViewClick(View view) {

    }
}
