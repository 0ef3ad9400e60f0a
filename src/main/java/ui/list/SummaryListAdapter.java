/*
 * Fills a list's drop-down rows from parallel arrays of titles, summaries and icons. The titles
 * array alone sets the row count, and shorter summary or icon arrays leave the later rows without
 * them. Each row view caches its widgets in a holder stored under a view tag. In accessible mode
 * the texts are hidden and the title moves into the icon's content description. Icons can be given
 * directly or as resource ids that are turned into drawables.
 */
package ui.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.StringIds;
import app.ui.ViewIds;

public abstract class SummaryListAdapter extends ArrayAdapter {
    /**
     * Holder tag key; a recycled view that lacks this tag is inflated afresh instead of reused.
     */
    private static final int viewTagKey = ViewIds.summary_view_holder;
    protected CharSequence[] titles;
    protected CharSequence[] summaries;
    protected Drawable[] icons;
    protected boolean accessible = false;
    private LayoutInflater inflater;

    protected SummaryListAdapter(Context context, int res) {
        super(context, res);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Out-of-range indexes give null; for example, with 3 titles and 1 summary, rows 1 and 2 have
     * no summary.
     */
    private CharSequence getTitle(int index) {
        if (titles == null || index >= titles.length) {
            return null;
        }
        return titles[index];
    }

    private Drawable getIcon(int index) {
        if (icons == null || index >= icons.length) {
            return null;
        }
        return icons[index];
    }

    private CharSequence getSummary(int index) {
        if (summaries == null || index >= summaries.length) {
            return null;
        }
        return summaries[index];
    }

    public CharSequence[] getTitles() {
        return titles;
    }

    public Drawable[] getIcons() {
        return icons;
    }

    public boolean isAccessible() {
        return accessible;
    }

    public void setTitles(CharSequence[] titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // Only the titles decide the count, so extra summaries or icons beyond it are never shown.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag(viewTagKey) == null) {
            convertView = this.inflater.inflate(
                    StringIds.summary_list_item,
                    parent, false);

            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
            holder.title = (TextView) convertView.findViewById(android.R.id.title);
            holder.summary = (TextView) convertView.findViewById(android.R.id.summary);
            convertView.setTag(viewTagKey, holder);
        }

        CharSequence title = getTitle(position);
        CharSequence summary = getSummary(position);
        Drawable icon = getIcon(position);

        Object tag = convertView.getTag(viewTagKey);

        if (tag == null) {
            return convertView;
        }

        ViewHolder viewHolder = (ViewHolder) tag;
        // Empty titles, and all titles in accessible mode, are cleared and set GONE, so a recycled
        // row never shows text left from an earlier position and takes no space.
        if (!TextUtils.isEmpty(title) && !accessible) {
            viewHolder.title.setText(title);
            viewHolder.title.setVisibility(View.VISIBLE);
        } else {
            viewHolder.title.setText("");
            viewHolder.title.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(summary) && !accessible) {
            viewHolder.summary.setText(summary);
            viewHolder.summary.setVisibility(View.VISIBLE);
        } else {
            viewHolder.summary.setText("");
            viewHolder.summary.setVisibility(View.GONE);
        }

        if (icon != null) {
            viewHolder.icon.setImageDrawable(icon);
            viewHolder.icon.setVisibility(View.VISIBLE);
            // In accessible mode the title text is hidden, so it is carried as the icon's content
            // description instead.
            if (!TextUtils.isEmpty(title) && accessible) {
                viewHolder.icon.setContentDescription(title);
            }
        } else {
            viewHolder.icon.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Items are the titles themselves, and positions outside the array give null.
        if (titles == null || position < 0 || position >= titles.length) {
            return null;
        }
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return (long) position;
    }

    public void setIconResIds(int[] resIds) {
        if (resIds == null) {
            setIcons(null);
            return;
        }

        Drawable[] icons = new Drawable[resIds.length];
        Resources res = getContext().getResources();
        int count = resIds.length;
        for (int i = 0; i < count; i++) {
            int resId = resIds[i];
            // Ids of 0 or below give a null entry, so that row shows no icon; for example, {5, 0}
            // loads one drawable and leaves row 1 without an icon.
            if (resId > 0) {
                icons[i] = res.getDrawable(resId);
            } else {
                icons[i] = null;
            }
        }
        setIcons(icons);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setIcons(Drawable[] icons) {
        this.icons = icons;
    }

    /**
     * Caches the three row widgets so findViewById runs once per inflated view.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView summary;
        TextView title;
    }
}
