/*
 * Backs a grid of scan-list entries with its own Vector of RowData rather than ArrayAdapter's
 * internal list, so getCount and getView both read that vector. The constructor and updateData
 * copy the given rows and drop the first one. setAllSelectedFalseExcept rewrites each row's
 * selected and mute flags, and getView maps those flags to backgrounds. A selected row uses the
 * branding secondary color when a branding config exists.
 */
package com.JalsaNo.Main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.JalsaNo.Util.Log;
import com.JalsaNo.branding.OrganizationBranding;

import java.util.ArrayList;
import java.util.Vector;

public class MTScanListGridAdapter extends ArrayAdapter<RowData> {


    Vector<RowData> rows = new Vector<RowData>();
    private LayoutInflater mInflater;
    MTController gridController;
    public MTScanListGridAdapter(Context context, int resource, Vector<RowData> rows) {
        super(context, resource);

        mInflater = LayoutInflater.from(context);
        gridController = ((MTController)context);
        // The first row is dropped from the copy. Example: input [A, B, C] gives an adapter
        // holding [B, C] with a count of 2; a null or empty input leaves it empty.
        if(rows != null && rows.size() >0) {
            this.rows.addAll(rows);
            this.rows.remove(0);
        }



    }


    @Override
    public int getCount() {
        // ArrayAdapter's own list stays empty, so the count must come from rows.
        return rows.size();
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        ScanListViewHolder holder;

        try {

            // Any exception here, such as a position past the end, is logged and the convertView
            // as it stands is returned.
            final RowData row = rows.get(position);
            // Each inflated view keeps a ScanListViewHolder in its tag, so findViewById runs once
            // per inflated view rather than on every bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.scan_list_grid_entry, null);
                holder = new ScanListViewHolder();
                holder.contactNameTextView = (TextView) convertView.findViewById(R.id.contactNameTextView);
                convertView.setTag(holder);
            } else {
                holder = (ScanListViewHolder) convertView.getTag();
            }
            holder.contactNameTextView.setText(row.getName());
            holder.contactNameTextView.setSelected(true);
            holder.contactNameTextView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_DeviceDefault_Medium);
            holder.contactNameTextView.setTextColor(parent.getContext().getResources().getColor(R.color.black));


            // Mute takes precedence over selection: a row with both flags shows the mute
            // background.
            if (row.isMute) {
                holder.contactNameTextView.setBackgroundResource(R.drawable.button_background_mute);
            } else if (row.isSelected) {
                holder.contactNameTextView.setBackgroundResource(R.drawable.button_background_selected);
                // With a branding config, the secondary color replaces the selected drawable just
                // set, and the text turns white or black to contrast with it.
                if(OrganizationBranding.Companion.getInstance().getConfig() != null){
                   Integer secondayColorInt= OrganizationBranding.Companion.getInstance().getSecondaryColorInt();
                   holder.contactNameTextView.setBackgroundColor(secondayColorInt);
                    holder.contactNameTextView.setTextColor(isColorDark(secondayColorInt) ? getContext().getResources().getColor(R.color.white) : getContext().getResources().getColor(R.color.black));
                }
            } else {
                holder.contactNameTextView.setBackgroundResource(R.drawable.background_selecter_focused);
            }

        } catch (Exception e) {
            Log.w("PTT", "" +e);
        }
        return convertView;
    }

    public boolean isColorDark(int color) {
        // Darkness is one minus the weighted luminance. Example: white (255, 255, 255) gives 0, so
        // it is light; pure blue (0, 0, 255) gives 1 − 0.114 = 0.886, so it is dark; exactly 0.5
        // counts as dark.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        android.util.Log.d("System out", "darkness check" + darkness);
        if (darkness < 0.5) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }
    }

    /**
     * The position argument is compared with each row's id, not its index. Every other row is
     * deselected and is muted only if its id is in allSetMutedList. The matching row is selected
     * unless its id is muted; in that case it stays unselected and muted, and JalsaNoMain handles
     * it as a scan-grid click at index i.
     */
    public void setAllSelectedFalseExcept(long position, ArrayList<Long> allSetMutedList){
        for(int i = 0; i < rows.size() ; i++){
            if(rows.get(i).id != position ){
                rows.get(i).isSelected = false;
                if(allSetMutedList.contains(rows.get(i).id)){
                    rows.get(i).isMute = true;
                }else {
                    rows.get(i).isMute = false;
                }
            } else {
                if(!allSetMutedList.contains(position)){
                    rows.get(i).isSelected = true;
                    rows.get(i).isMute = false;
                } else{
                    rows.get(i).isSelected = false; //to not select the channel that is mute on channel quick switch.
                    rows.get(i).isMute = true;
                    JalsaNoMain.getInstance().onScanGridItemClick(i, rows.get(i));
                }

            }
        }
    }

    public void updateData(Vector<RowData> rows) {
        // The previous contents are replaced, and as in the constructor the first incoming row is
        // dropped.
        this.rows.clear();
        this.rows.addAll(rows);
        if(this.rows != null && this.rows.size() >0) {
            this.rows.remove(0);
        }
    }

}
