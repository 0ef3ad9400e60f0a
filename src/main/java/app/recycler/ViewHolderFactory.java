/*
 * Maps an integer view type to a newly inflated view holder: 0 device info, 1 the
 * item_action_harmony action item, 2 action, 3 text. Any other value throws IllegalStateException.
 * getViewType is left abstract for subclasses to report their own type.
 */
package app.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.ui.viewholder.AbstractViewHolder;
import com.xiaomi.account.ui.viewholder.ActionItemViewHolder;
import com.xiaomi.account.ui.viewholder.ActionViewHolder;
import com.xiaomi.account.ui.viewholder.DeviceInfoViewHolder;
import com.xiaomi.account.ui.viewholder.TextViewHolder;

public abstract class ViewHolderFactory {
    public static AbstractViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // Inflating against parent with attachToRoot false applies the parent's layout
                // params but leaves attaching the view to the caller.
                return new DeviceInfoViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_device, parent, false));
            case 1:
                return new ActionItemViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_action_harmony, parent, false));
            case 2:
                return new ActionViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_action, parent, false));
            case 3:
                return new TextViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_text, parent, false));
            default:
                throw new IllegalStateException("Invalid viewType for getItemViewHolder!");
        }
    }

    public abstract int getViewType();
}
