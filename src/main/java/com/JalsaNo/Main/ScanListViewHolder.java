package com.JalsaNo.Main;

import android.widget.TextView;

/**
 * The views of one scan-list grid cell, kept as the cell's tag by MTScanListGridAdapter.
 */
class ScanListViewHolder {
    TextView contactNameTextView;
}
