/*
 * Base for recycler row holders: each subclass finds its views in its constructor and fills them
 * from a list item in bind.
 */
package com.xiaomi.account.ui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ViewHolderFactory;

public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {


    public AbstractViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(ViewHolderFactory item, int position);
}
