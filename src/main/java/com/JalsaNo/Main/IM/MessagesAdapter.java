/*
 * Feeds the chat RecyclerView from a list of RowIMData. Incoming rows become InMessageViewHolder
 * and the rest OutMessageViewHolder. The adapter holds the screen size for preview sizing and the
 * MessageListener that holders call. It provides lookups that map message ids or timestamps to
 * rows and positions, and partial rebinds that pass progress values straight to a holder.
 */
package com.JalsaNo.Main.IM;

import android.content.Context;
import android.graphics.Point;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.JalsaNo.KeepAlive.TCPKeekAliveService;
import com.JalsaNo.Main.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<BaseMessageViewHolder> {

    public static final int MSG_TYPE_LEFT = 0;
    public static final int MSG_TYPE_RIGHT = 1;

    /**
     * Static, so every adapter instance shares this one list of pending upload ids.
     */
    private static List<Long> listPendingUploadItems = new ArrayList<>();
    private Context mContext;
    private List<RowIMData> mData;

    private final MessageListener messageListener;
    private int screenWidth;
    private int screenHeight;
    private int textDialogID = -1;

    public MessagesAdapter(Context context, List<RowIMData> messages, MessageListener messageListener, int dialogId) {
        mData = messages;
        this.mContext = context;
        this.messageListener = messageListener;
        this.textDialogID = dialogId;
        calculateScreenDims();
    }

    /**
     * Measured once in the constructor. Holders read these values each time they size a preview.
     */
    private void calculateScreenDims() {
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    public RowIMData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Incoming rows map to the left layout, all others to the right.
        return mData.get(position).isIncoming ? MSG_TYPE_LEFT : MSG_TYPE_RIGHT;
    }

    @Nullable
    public Pair<RowIMData, Integer> getItemWithIndex(long msg_id) {
        // Scans from the newest end and matches on the timestamp field, not msg_id, returning the
        // row with its index or null.
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (mData.get(i).timestamp == msg_id) {
                return new Pair<>(mData.get(i), i);
            }
        }
        return null;
    }

    public List<Long> getListPendingUploadItems() {
        return listPendingUploadItems;
    }

    public int getMediaPosition(long msg_id) {
        return getMediaPosition(msg_id, -1);
    }

    /**
     * A known position can be passed as a hint. It is checked first and must be -1 or a valid
     * index. On a miss, the list is scanned from the end by timestamp, and -1 means not found or
     * an empty list.
     */
    public int getMediaPosition(long msg_id, int item_pos) {
        if (!mData.isEmpty()) {
            if (item_pos != -1) {
                if (mData.get(item_pos).timestamp == msg_id) {
                    return item_pos;
                }
            }
            for (int i = mData.size() - 1; i >= 0; i--) {
                if (mData.get(i).timestamp == msg_id) {
                    return i;
                }
            }

        }
        return -1;
    }

    public String getMessageFromItem(int position) {
        return getItem(position).message;
    }

    public MessageListener getMessageListener() {
        return messageListener;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public RowIMData getSenderItem(long msg_id) {
        for (Iterator<RowIMData> iterator = mData.iterator(); iterator.hasNext(); ) {
            RowIMData sentItem = iterator.next();
            // Scans from the start and returns the first row with this msg_id whose senderId
            // equals the connection's own ID as a string.
            if (sentItem.msg_id == msg_id && sentItem.senderId.equals(String.valueOf(TCPKeekAliveService.theTCPConnectionInfo.getID()))) {
                return sentItem;
            }
        }
        return null;
    }

    @Nullable
    public Pair<RowIMData, Integer> getSentItemWithIndex(String sender, long msg_id) {
        // Like the lookup above, but with an explicit sender, scanning from the end.
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (mData.get(i).msg_id == msg_id && mData.get(i).senderId.equals(sender)) {
                return new Pair<>(mData.get(i), i);
            }
        }
        return null;
    }

    public int getTextDialogID() {
        return textDialogID;
    }

    public boolean idContainsInPendingList(long msgId) {
        // Linear scan comparing unboxed ids, so it costs time in proportion to the list length.
        for (long id : listPendingUploadItems) {
            if (id == msgId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseMessageViewHolder holder, int position) {
        // Reads the row by the position argument.
        final RowIMData it = mData.get(position);
        holder.bind(it);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseMessageViewHolder holder, int position, @NonNull List<Object> payloads) {
        final RowIMData it = mData.get(position);
        // An empty payload list means a full rebind. Otherwise only the first payload is read, and
        // it must be an Integer progress value, or the cast throws.
        if (payloads.isEmpty()) {
            holder.bind(it);
        } else {
            holder.setProgress((Integer) payloads.get(0));
        }
    }

    @NonNull
    @Override
    public BaseMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than MSG_TYPE_RIGHT inflates the incoming layout.
        if (viewType == MSG_TYPE_RIGHT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.out_message, parent, false);
            return new OutMessageViewHolder(view, this, mContext);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.in_message, parent, false);
            return new InMessageViewHolder(view, this, mContext);
        }
    }

}
