/*
 * Timer picker: each row maps to a duration in minutes, which is posted as a TimerEvent on the
 * default EventBus before the page closes.
 */
package com.nordalin.asmr.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nordalin.asmr.R;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.TimerEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 定时选择页
 */

public class TimerSelectActivity extends BaseActivity{
    private RelativeLayout rl_ten_min,rl_twenty__min,rl_thirty_min,rl_one_hour,rl_two_hour;
    private Button btn_cancel_time;
    private void bindViews() {
        rl_ten_min = (RelativeLayout) findViewById(R.id.rl_ten_min);
        rl_twenty__min = (RelativeLayout) findViewById(R.id.rl_twenty__min);
        rl_thirty_min = (RelativeLayout) findViewById(R.id.rl_thirty_min);
        rl_one_hour = (RelativeLayout) findViewById(R.id.rl_one_hour);
        rl_two_hour = (RelativeLayout) findViewById(R.id.rl_two_hour);
        btn_cancel_time= (Button) findViewById(R.id.btn_cancel_time);
        // All six views share this activity as their click listener.
        rl_ten_min.setOnClickListener(this);
        rl_twenty__min.setOnClickListener(this);
        rl_thirty_min.setOnClickListener(this);
        rl_one_hour.setOnClickListener(this);
        rl_two_hour.setOnClickListener(this);
        btn_cancel_time.setOnClickListener(this);
    }


    @Override
    public void onCreate() {
        setContentView(R.layout.activity_timer_select);
        bindViews();
    }

    @Override
    public void onViewClick(View v) {
        // Starts at 0 and stays 0 for any view not matched below, so the cancel button, like any
        // unlisted click, posts 0; the one-hour row posts 60 and the two-hour row 120.
        int time = 0;
        switch(v.getId()){
            case R.id.rl_ten_min:
                time = 10;
                break;
            case R.id.rl_twenty__min:
                time = 20;
                break;
            case R.id.rl_thirty_min:
                time = 30;
                break;
            case R.id.rl_one_hour:
                time = 60;
                break;
            case R.id.rl_two_hour:
                time = 120;
                break;
            case R.id.btn_cancel:
                time = 0;
                break;
        }
        // Every call posts exactly one event and then finishes, so the screen closes after any
        // choice, cancel included.
        EventBus.getDefault().post(new TimerEvent(time));
        finish();
    }

    @Override
    public void onEventReceive(BaseEvent baseEvent) {

    }
}
