/*
 * Backs a RecyclerView with a list of BaseListItemModel objects. Each model picks its own view
 * type, and BaseListItemModel builds the matching view holder. Every method that changes the list
 * then calls notifyDataSetChanged, so the whole list is redrawn after each change. Binding passes
 * the model and its position to the holder's fillData and sets a click listener that reports the
 * position to an optional OnItemClickListener.
 */
package com.xiaomi.account.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.account.ui.model.BaseListItemModel;
import com.xiaomi.account.ui.viewholder.BaseListItemViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommonRecyclerViewAdapter extends RecyclerView.Adapter<BaseListItemViewHolder> {

    private Context mContext;
    private ArrayList<BaseListItemModel> mData = new ArrayList<>();
    private OnItemClickListener mListener;

    public CommonRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies the entries into the adapter's own list, so adding to or removing from the caller's
     * list later does not change the adapter.
     */
    public CommonRecyclerViewAdapter(Context context, List<? extends BaseListItemModel> list) {
        mContext = context;
        mData.addAll(list);
    }

    public void add(BaseListItemModel model) {
        mData.add(model);
        notifyDataSetChanged();
    }

    public void addAll(List<? extends BaseListItemModel> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public BaseListItemModel getItemModel(int position) {
        return mData.get(position);
    }

    /**
     * Later items shift down by one; a position outside 0 to size minus 1 throws
     * IndexOutOfBoundsException.
     */
    public void removeItemModel(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return BaseListItemModel.getItemViewHolder(mContext, parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseListItemViewHolder holder, final int position) {
        // The click listener keeps the position from bind time; since every change calls
        // notifyDataSetChanged, visible rows are bound again and get their new positions.
        holder.fillData(mData.get(position), position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // This value comes back as viewType in onCreateViewHolder, which is how each model picks
        // its holder.
        return mData.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public BaseListItemModel getItem(int position) {
        return mData.get(position);
    }

    /**
     * Passing null is allowed; clicks are then ignored by the check in the bound listener.
     */
    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public void sort(Comparator<BaseListItemModel> comparator) {
        // Collections.sort is stable, so models the comparator treats as equal keep their order.
        Collections.sort(mData, comparator);
        notifyDataSetChanged();
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
