/*
 * Holds the progress bar and start button of one row in the download list. The constructor only
 * finds the two views and routes button taps to this holder, and both fields are public so outside
 * code can reach them.
 */
package com.nordalin.asmr.holder;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.nordalin.asmr.R;
import com.nordalin.asmr.common.BaseHolder;

//我的缓存列表
public class DownloadListHolder extends BaseHolder {
    public SeekBar seek_download;
    public Button btn_start;

    public DownloadListHolder(View itemView) {
        super(itemView);
        seek_download = (SeekBar) itemView.findViewById(R.id.seek_download);
        btn_start = (Button) itemView.findViewById(R.id.btn_start_download);
        // Button taps go to this holder's listener, whose onViewClick does nothing here.
        btn_start.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View v) {

    }
}
