package adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the app's list adapters: a subclass names each row's stable id, which becomes the row's
 * item id; {@link #disableStableIds()} turns stable ids off.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract int getStableId(int position);

    public void disableStableIds() {
        setHasStableIds(false);
    }

    @Override
    public long getItemId(int position) {
        return getStableId(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
