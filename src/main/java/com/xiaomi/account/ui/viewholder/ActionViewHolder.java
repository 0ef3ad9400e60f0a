/*
 * Row holder that shows one fixed string resource as linked text; clicking the link runs the bound
 * item's action.
 */
package com.xiaomi.account.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.StringIds;

import app.recycler.ViewHolderFactory;

import model.LinkItem;

import account.risk.LinkTextHelper;

public class ActionViewHolder extends AbstractViewHolder {

    TextView actionView;

    public ActionViewHolder(@NonNull View itemView) {
        super(itemView);
        actionView = itemView.findViewById(IdRes.action_text);
    }

    @Override
    public void bind(ViewHolderFactory item, int position) {
        // The item is cast to LinkItem only when the link is clicked, so a wrong item type fails
        // then rather than at bind; the link tag is not used.
        LinkTextHelper.setLinkedTextRes(actionView, StringIds.action_link_text, new LinkTextHelper.LinkClickListener() {
            @Override
            public void onLinkClick(TextView textView, String linkTag) {
                ((LinkItem) item).performAction();
            }
        });
    }
}
