/*
 * Wraps one lazily built ProgressDialog per instance for request waits, plus static builders for
 * confirm and input alert dialogs. show only acts while NetUtils reports a network, and shows the
 * dialog only if the context is not finishing; the context must be an Activity because it is cast
 * to one. dismiss hides and drops the dialog so the next show builds a new one.
 */
package com.nordalin.asmr.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * 请求等待弹窗。当前没有网络时不显示
 */
public class DialogUtils {

    ProgressDialog progressDialog;

    Context context;

    public DialogUtils(Context context) {
        this.context = context;
    }

    public void show() {
        if (NetUtils.isNetworkAvailable(context)) {

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);

                progressDialog.setMessage("正在加载");
                progressDialog.setIndeterminate(false); // 可进行进度模式
                progressDialog.setCanceledOnTouchOutside(false); // 取消背景点击事件
                progressDialog.setCancelable(true); // 确定后退键是否可取消
                LogUtils.i("获取到的context--》" + ((Activity) context).getClass().getName()
                        + "是否已经isFinishing---》" + ((Activity) context).isFinishing());
                // A newly built dialog is never showing, so here this check only guards against a
                // finishing Activity.
                if (!progressDialog.isShowing()&&!((Activity) context).isFinishing()) progressDialog.show();
            } else if (!progressDialog.isShowing()&&!((Activity) context).isFinishing()) {
                // An existing dialog is reused as it is; its message was set when it was built.
                progressDialog.show();
            }

        }

    }

    public void show(final String title) {
        if (NetUtils.isNetworkAvailable(context)) {

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);

                // The title becomes the message only when the dialog is built; if one already
                // exists from an earlier show call, it is shown again with its old message.
                progressDialog.setMessage(title);
                progressDialog.setIndeterminate(false); // 可进行进度模式
                progressDialog.setCanceledOnTouchOutside(false); // 取消背景点击事件
                progressDialog.setCancelable(true); // 确定后退键是否可取消
                LogUtils.i("获取到的context--》" + ((Activity) context).getClass().getName()
                        + "是否已经isFinishing---》" + ((Activity) context).isFinishing());
                if (!progressDialog.isShowing()&&!((Activity) context).isFinishing()) progressDialog.show();
            } else if (!progressDialog.isShowing()&&!((Activity) context).isFinishing()) {
                progressDialog.show();
            }

        }


    }


    public void dismiss() {
        // A dialog that exists but is not showing is kept and reused by the next show call.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void showEditDialog(Context context, String message, DialogInterface.OnClickListener onClickListener, View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("提示框");
        builder.setMessage(message);
        // A null listener makes the cancel button just close the dialog.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", onClickListener);

        // The caller's view is placed in the dialog body; onClickListener runs on the confirm
        // button only.
        builder.setView(view);
        builder.show();
    }


    public static void showConfirmDialog(Context context, String title, DialogInterface.OnClickListener onClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", onClickListener);

        builder.show();
    }


}
