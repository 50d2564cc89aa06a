/*
 * A title-less framework DialogFragment that shows the "title" and "price" argument strings.
 * Clicks on both the cancel and the confirm button go to the one listener, which tells them apart
 * by view id. Nothing here dismisses the dialog, so any dismissal happens outside this class.
 */
package com.nordalin.asmr.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.nordalin.asmr.R;

/**
 * 购买确认框：arguments "price" 与 "title"；取消与确认都交给监听者按 id 处理
 */
public class ConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface OnConfirmClickListener {
        void onConfirmClick(View v);
    }

    private OnConfirmClickListener onConfirmClickListener;

    public void setOnConfirmListener(OnConfirmClickListener listener) {
        this.onConfirmClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature has to be requested before the dialog's content is set, and
        // onCreateView runs before that point.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_confirm_dialog, container, false);
        TextView tv_confirm_title = (TextView) view.findViewById(R.id.tv_confirm_title);
        TextView tv_confirm_price = (TextView) view.findViewById(R.id.tv_confirm_price);
        // Arguments must be set before the dialog is shown; if there are none, getArguments()
        // returns null and these lines throw.
        tv_confirm_title.setText(getArguments().getString("title"));
        tv_confirm_price.setText(getArguments().getString("price"));
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Called without a null check, so setOnConfirmListener must be called before either button
        // can be tapped.
        onConfirmClickListener.onConfirmClick(v);
    }
}
