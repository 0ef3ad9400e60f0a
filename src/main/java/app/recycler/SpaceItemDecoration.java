/*
 * Item decoration that puts a gap on the leading side of each RecyclerView item except adapter
 * position 0, mirrored for right-to-left layouts. The spacing is kept in dp and converted to
 * pixels on every offset request, so setSpacing applies to the next offset calculation.
 */
package app.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.passport.utils.SystemHelper;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    private int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 5 dp at density 2.75
        // gives 13.75 + 0.5 = 14.25, stored as 14.
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        int position = parent.getChildAdapterPosition(view);
        // 第一项不加间隔，其余项在起始侧加间隔
        if (position != 0) {
            int spacingPx = dpToPx(parent.getContext(), spacing);
            if (SystemHelper.isRtl()){
                outRect.right = spacingPx;
                outRect.left = 0;
            }else {
                outRect.left = spacingPx;
                outRect.right = 0;
            }
        }else {
            outRect.left = 0;
            outRect.right = 0;
        }
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
