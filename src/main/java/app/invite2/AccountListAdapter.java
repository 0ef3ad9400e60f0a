/*
 * Shows a mixed list of ViewHolderFactory items in a RecyclerView, and each item supplies its own
 * view type. onCreateViewHolder turns that type into a holder through
 * ViewHolderFactory.createViewHolder. Binding hands the item and its position to the holder, then
 * wires a click that reports the position to the registered listener. Every add or remove
 * refreshes the whole list.
 */
package app.invite2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseRecyclerAdapter;
import app.recycler.ViewHolderFactory;
import com.xiaomi.account.ui.viewholder.AbstractViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends BaseRecyclerAdapter {
    private Context context;
    private ArrayList items = new ArrayList();
    private OnItemClickListener itemClickListener;

    public AccountListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getStableId(int position) {
        int viewType = ((ViewHolderFactory) items.get(position)).getViewType();
        if (viewType == 1 || viewType == 2 || viewType == 3) {
            return Integer.MIN_VALUE;
        }
        if (viewType == 0) {
            return 0;
        }
        return ((ViewHolderFactory) items.get(position)).hashCode();
    }

    public int getItemCount() {
        return items.size();
    }

    public int getItemViewType(int position) {
        return ((ViewHolderFactory) items.get(position)).getViewType();
    }

    @Override
    public void disableStableIds() {
        setHasStableIds(false);
    }

    public void addItem(ViewHolderFactory factory) {
        items.add(factory);
        notifyDataSetChanged();
    }

    public void addItems(List list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((AbstractViewHolder) viewHolder, position);
    }

    public ViewHolderFactory getItem(int position) {
        return (ViewHolderFactory) items.get(position);
    }

    public void bindViewHolder(AbstractViewHolder viewHolder, final int position) {
        // The base adapter's binding runs before the item itself is bound to the holder.
        super.onBindViewHolder(viewHolder, position);
        viewHolder.bind((ViewHolderFactory) items.get(position), position);
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks. The reported position is the one captured when the row was bound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    public AbstractViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        return ViewHolderFactory.createViewHolder(context, viewGroup, itemType);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
