/*
 * Runs a points-exchange screen that sells packages through the Alipay SDK. onCreate sends users
 * who are not logged in to LoginActivity; otherwise it shows the current user's avatar, name,
 * points, level badge and identity icon. Tapping a package row calls getPayOrderInfo with a price
 * and a month count, and the backend's reply is forwarded to mHandler as PAY_ORDER. The handler
 * extracts the "order" string and calls payV2, which runs PayTask on a new thread and posts the
 * result map back as SDK_PAY_FLAG. There resultStatus decides between the success and failure
 * toasts.
 */
package com.nordalin.asmr.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.alipay.AuthResult;
import com.nordalin.asmr.alipay.PayResult;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.views.CircleImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行用户认证，进行支付宝支付的activity
 */
public class PayActivity extends BaseActivity {


    private RelativeLayout rl_collect_first, rl_collect_second, rl_collect_third, rl_collect_forth;
    private TextView tv_title, tv_show_integral;
    private ImageView iv_back;
    private CircleImageView iv_user_head;
    private TextView tv_user_name;
    private ImageView iv_user_level, iv_user_identity;
    private TextView tv_integral_guize;

    @Override
    public void onCreate() {
        // 用户信息要从当前用户读，未登录先去登录
        if (!isLogin()) {
            openActivity(LoginActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.activity_pay);
        rl_collect_first = findViewById(R.id.rl_collect_first);
        rl_collect_second = findViewById(R.id.rl_collect_second);
        rl_collect_third = findViewById(R.id.rl_collect_third);
        rl_collect_forth = findViewById(R.id.rl_collect_forth);
        tv_show_integral = findViewById(R.id.tv_show_integral);
        iv_user_level = findViewById(R.id.iv_user_level);
        tv_integral_guize = findViewById(R.id.tv_integral_guize);
        iv_user_identity = findViewById(R.id.iv_user_identity);
        iv_user_identity.setOnClickListener(this);

        tv_integral_guize.setOnClickListener(this);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("积分兑换");

        rl_collect_first.setOnClickListener(this);
        rl_collect_second.setOnClickListener(this);
        rl_collect_third.setOnClickListener(this);
        rl_collect_forth.setOnClickListener(this);


        //显示用户头像以及用户的信息，跟我的相同
        iv_user_head = findViewById(R.id.iv_user_head);
        tv_user_name = findViewById(R.id.tv_user_name);
        // When the user has no headImageUrl file, an empty string is passed to setNetImage.
        String imageUrl = AVUser.getCurrentUser().getAVFile("headImageUrl") == null ? "" : AVUser.getCurrentUser().getAVFile("headImageUrl").getUrl();
        ImageUtils.setNetImage(this, imageUrl, iv_user_head);
        tv_user_name.setText(AVUser.getCurrentUser().getString("iName"));
        tv_show_integral.setText("积分：" + AVUser.getCurrentUser().getInt("integral"));
        // The level comes from LeanUser.getLevel on the user's points. Level 0 hides the badge and
        // levels 1 and 2 show different icons. Any other value has no case, so the view keeps its
        // layout state.
        switch (LeanUser.getLevel(AVUser.getCurrentUser().getInt("integral"))) {
            case 0:
                iv_user_level.setVisibility(View.GONE);
                break;
            case 1:
                iv_user_level.setVisibility(View.VISIBLE);
                iv_user_level.setImageResource(R.mipmap.icon_level_bi);
                break;
            case 2:
                iv_user_level.setVisibility(View.VISIBLE);
                iv_user_level.setImageResource(R.mipmap.icon_level_ai);
                break;
        }
        // 用户的特殊身份认证,TODO如果身份id为0，则需要去跳转用户认证的网页
        LeanUser.setIdentityImage(AVUser.getCurrentUser().getInt("identity"), iv_user_identity);
    }

    @Override
    public void onViewClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_integral_guize:
                intent = new Intent(this, H5Activity.class);
                intent.putExtra("url", "http://www.app-site.example/score.html");
                intent.putExtra("title", "积分规则");
                startActivity(intent);
                break;
            // Each row sends a fixed (price, months) pair as strings: first ("1", "1"), second
            // ("18", "3"), third ("60", "12"), fourth ("100", "12").
            case R.id.rl_collect_first:
                //TODO 根据传递的数值进行计费
                getPayOrderInfo("1", "1");
                break;
            case R.id.rl_collect_second:
                getPayOrderInfo("18", "3");

                break;
            case R.id.rl_collect_third:
                getPayOrderInfo("60", "12");

                break;
            case R.id.rl_collect_forth:
                getPayOrderInfo("100", "12");

                break;
        }
    }

    @Override
    public void onEventReceive(BaseEvent baseEvent) {

    }

    /**
     * What codes that route messages in mHandler; the values only need to be distinct.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final int PAY_ORDER = 3;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map<String, String> returned by PayTask.payV2 in payV2's
                    // worker thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // 获取alipay_open_id，调支付时作为参数extern_token 的value
                        // 传入，则支付账户为该授权账户
                        Toast.makeText(PayActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(PayActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                case PAY_ORDER: {
                    // The backend reply must be a JSON object with a string field "order". If
                    // parsing fails or the field is missing, the stack trace is printed and no
                    // payment starts and no toast is shown.
                    String payOrderInfo = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(payOrderInfo);
                        String order = jsonObject.getString("order");

                        //调起alipay的支付操作
                        payV2(order);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 支付宝支付业务
     *
     */
    public void payV2(final String orderInfo) {

        // PayTask.payV2 blocks until the payment flow ends, so it runs on its own thread. The
        // result travels back through mHandler instead of touching the UI here.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // Tagged SDK_PAY_FLAG so handleMessage reads obj as the result map.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 获取支付的订单信息
     */
    private void getPayOrderInfo(String money, String month) {
        // Sends a GET with userId, price and month as query parameters, which requires a logged-in
        // user.
        String payUrl = "https://pay-backend.example/todos/encrypt";

        Map<String, String> map = new HashMap<>();
        map.put("userId", AVUser.getCurrentUser().getObjectId());
        map.put("price", money);
        map.put("month", month);

        OkHttpUtils
                .get()
                .url(payUrl)
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("get the pay order info is " + response);
                        // The raw reply is wrapped as a PAY_ORDER message, so JSON parsing and the
                        // call to payV2 happen in handleMessage.
                        Message msg = new Message();
                        msg.what = PAY_ORDER;
                        msg.obj = response;

                        mHandler.sendMessage(msg);
                    }
                });
    }
}
