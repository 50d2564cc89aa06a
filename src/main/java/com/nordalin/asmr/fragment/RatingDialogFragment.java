/*
 * A title-less dialog whose content lives entirely in its layout; the only code wires the close
 * button to dismiss the dialog.
 */
package com.nordalin.asmr.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.nordalin.asmr.R;

/**
 * 评分说明：五档舒适度的表情与评分规则，布局里写好，只有一个关闭按钮
 */
public class RatingDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is removed here because the feature must be requested before the content view
        // is attached.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_rating_dialog, container, false);
        view.findViewById(R.id.btn_rating_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
