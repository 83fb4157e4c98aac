/*
 * Groups a ProgressBar, a TextView and a DownloadBean so one object carries a download row's
 * widgets together with its record.
 */
package com.misavio.bfsy.bean;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;

public class DownObject implements Serializable {
    private static final long serialVersionUID = 5299047787579149750L;
    public ProgressBar pb;
    public TextView download;
    public DownloadBean bean;
}
