/*
 * Binds a circle row to its icon, title and description, and opens CircleActivity for that circle.
 * Tapping either the row container or the enter button starts the same activity, using the bean
 * saved by bindTo.
 */
package com.nordalin.asmr.holder;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.CircleActivity;
import com.nordalin.asmr.bean.CircleBean;
import com.nordalin.asmr.common.BaseHolder;

//音圈分类列表
public class CircleListHolder extends BaseHolder {

    private CircleBean circleBean;
    private ImageView iv_circle_head;
    private TextView tv_circle_content;
    private TextView tv_circle_title;
    private RelativeLayout rl_circle_container;
    private Button btn_come_in;

    public CircleListHolder(View itemView) {
        super(itemView);
        iv_circle_head = (ImageView) itemView.findViewById(R.id.iv_circle_head);
        tv_circle_content = (TextView) itemView.findViewById(R.id.tv_circle_content);
        tv_circle_title = (TextView) itemView.findViewById(R.id.tv_circle_title);
        rl_circle_container = (RelativeLayout) itemView.findViewById(R.id.rl_circle_container);
        rl_circle_container.setOnClickListener(this);
        btn_come_in = (Button) itemView.findViewById(R.id.btn_come_in);
        btn_come_in.setOnClickListener(this);
    }

    public void bindTo(CircleBean circleBean) {
        // getBitmap supplies a drawable resource id here, not a loaded bitmap, because
        // setImageResource takes an int.
        iv_circle_head.setImageResource(circleBean.getBitmap());
        tv_circle_content.setText(circleBean.getContent());
        tv_circle_title.setText(circleBean.getTitle());
        // Kept so that a later tap opens the circle this row currently shows.
        this.circleBean = circleBean;
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            // Falls through to the button case, so both ids start the same intent.
            case R.id.rl_circle_container:
            case R.id.btn_come_in://不论点击了那个地方，都要进入圈子
                Intent circleIntent = new Intent(itemView.getContext(), CircleActivity.class);
                // The bean is passed whole as an extra, which Intent.putExtra only accepts for
                // Serializable or Parcelable objects.
                circleIntent.putExtra("circleBean", circleBean);
                itemView.getContext().startActivity(circleIntent);
                break;
        }
    }
}
