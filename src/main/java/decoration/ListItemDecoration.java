package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Spaces the rows of a list apart: a gap of 8 dp below every row but the last. */
public class ListItemDecoration extends RecyclerView.ItemDecoration {
    private final int gap;

    public ListItemDecoration(Context context) {
        gap = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        outRect.bottom = adapter != null && position < adapter.getItemCount() - 1 ? gap : 0;
    }
}
