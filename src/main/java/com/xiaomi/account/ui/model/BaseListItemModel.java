/*
 * Maps a list item type code to a new view holder for a RecyclerView. Only type 0, the device row,
 * is supported, and any other code throws IllegalStateException.
 */
package com.xiaomi.account.ui.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.xiaomi.account.R;
import com.xiaomi.account.ui.viewholder.BaseListItemViewHolder;
import com.xiaomi.account.ui.viewholder.DeviceListItemViewHolder;

public abstract class BaseListItemModel {
    public static final int TYPE_DEVICE_LIST_ITEM = 0;

    public abstract int getItemType();

    public static BaseListItemViewHolder getItemViewHolder(
            Context context, ViewGroup parent, int itemType) {
        if (itemType == TYPE_DEVICE_LIST_ITEM) {
            // The row is inflated with attachToRoot false, so the RecyclerView attaches it itself.
            return new DeviceListItemViewHolder(LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false));
        }
        throw new IllegalStateException("Invalid viewType for getItemViewHolder!");
    }
}
