/*
 * Base row holder for the list: each subclass binds one item model, with its adapter position,
 * onto the row view given at construction.
 */
package com.xiaomi.account.ui.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.account.ui.model.BaseListItemModel;

public abstract class BaseListItemViewHolder extends RecyclerView.ViewHolder {

    public BaseListItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void fillData(BaseListItemModel itemModel, int position);
}
