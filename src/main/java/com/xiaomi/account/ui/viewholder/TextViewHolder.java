/*
 * Row holder for a title row: bind always shows the same list title string resource, whatever item
 * or position it receives.
 */
package com.xiaomi.account.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.StringIds;

import app.recycler.ViewHolderFactory;

public class TextViewHolder extends AbstractViewHolder {

    TextView titleView;

    public TextViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(IdRes.title_text);
    }

    @Override
    public void bind(ViewHolderFactory item, int position) {
        titleView.setText(StringIds.list_title);
    }
}
