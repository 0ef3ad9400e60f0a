/*
 * Row holder that hands binding to the item itself: bind casts the item to ActionItem and calls
 * its onBind, ignoring position.
 */
package com.xiaomi.account.ui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import app.recycler.ViewHolderFactory;

import model.ActionItem;

public class ActionItemViewHolder extends AbstractViewHolder {

    public ActionItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(ViewHolderFactory item, int position) {
        ((ActionItem) item).onBind();
    }
}
