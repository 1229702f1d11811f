/*
 * Puts the views of a download screen's layout into the fields of a DownloadActivity and later
 * lets go of them. The constructor looks up each of the nine views by id in the given root view
 * and assigns it to the matching field. unbind sets those same fields back to null and drops the
 * target, so it can succeed only once per binding.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.NbImageView;
import com.quaralia.workplatform.wssb.ykb.R;

public class DownloadActivity_ViewBinding implements Unbinder {

    /**
     * Kept only so unbind can reach the fields. It becomes null once unbind has run, and that is
     * how a second call is detected.
     */
    private DownloadActivity target;

    @UiThread
    public DownloadActivity_ViewBinding(DownloadActivity target, View view) {
        this.target = target;
        target.ivFileType = Utils.findRequiredViewAsType(view, R.id.iv_download_filetype, "field 'ivFileType'", ImageView.class);
        target.tvFileName = Utils.findRequiredViewAsType(view, R.id.tv_download_filename, "field 'tvFileName'", TextView.class);
        target.tvFileSize = Utils.findRequiredViewAsType(view, R.id.tv_download_filesize, "field 'tvFileSize'", TextView.class);
        target.tvDownloadStatus = Utils.findRequiredViewAsType(view, R.id.tv_download_status, "field 'tvDownloadStatus'", TextView.class);
        target.tvDownloadPercent = Utils.findRequiredViewAsType(view, R.id.tv_download_percent, "field 'tvDownloadPercent'", TextView.class);
        target.pb = Utils.findRequiredViewAsType(view, R.id.pb_download_progress, "field 'pb'", ProgressBar.class);
        target.nivStop = Utils.findRequiredViewAsType(view, R.id.niv_download_stop, "field 'nivStop'", NbImageView.class);
        target.ntvStart = Utils.findRequiredViewAsType(view, R.id.ntv_download_start, "field 'ntvStart'", Button.class);
        target.ntvOpen = Utils.findRequiredViewAsType(view, R.id.ntv_download_open, "field 'ntvOpen'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The reference is copied to a local first, because the field is cleared below and the
        // views still have to be nulled through the copy.
        DownloadActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.ivFileType = null;
        target.tvFileName = null;
        target.tvFileSize = null;
        target.tvDownloadStatus = null;
        target.tvDownloadPercent = null;
        target.pb = null;
        target.nivStop = null;
        target.ntvStart = null;
        target.ntvOpen = null;
    }
}
