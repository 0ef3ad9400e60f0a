/*
 * Displays country codes in a RecyclerView and, when entries carry a category, groups them into
 * sorted sections for a SectionIndexer. The caller sets the list and then calls init. init picks
 * sectioned mode from the first entry and builds the section arrays that binding and the indexer
 * methods read. A row click reports its position to the OnItemClickListener, and getItemById turns
 * that position back into the entry.
 */
package com.xiaomi.passport.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.passport.utils.CountryCodeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class AreaCodePickerAdapter extends RecyclerView.Adapter<AreaCodePickerAdapter.ViewHolder> implements SectionIndexer {
    private List<CountryCodeData.CountryCode> mAreaCodeDataList;
    private Context mContext;
    /**
     * Starts true. init leaves it unchanged for a null or empty list; otherwise it is set by
     * whether the first entry has a category.
     */
    public boolean mIsSectionAndIndexerRequired;
    private OnItemClickListener mItemClickListener;
    /**
     * For each category, holds the position indexOf gives for its last entry, since later entries
     * of a category overwrite earlier ones.
     */
    private Map<String, Integer> mSectionPosition;
    private String[] mSections;
    /**
     * Entry i is the list position of the first entry in category mSections[i].
     */
    private int[] mSectionToPosition;
    /**
     * Keyed only by section start positions, so every other row binds with null header text.
     */
    private Map<Integer, String> mSectionText;

    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView areaCodeTextView;
        public final TextView areaNameTextView;
        public final AreaCodePickerListItem listItem;

        public ViewHolder(AreaCodePickerListItem areaCodePickerListItem) {
            super(areaCodePickerListItem);
            this.areaNameTextView = (TextView) areaCodePickerListItem.findViewById(IdRes.area_name);
            this.areaCodeTextView = (TextView) areaCodePickerListItem.findViewById(IdRes.area_code);
            this.listItem = areaCodePickerListItem;
        }
    }

    /**
     * Every category must be non-null, because TreeSet and TreeMap reject null keys under natural
     * ordering. Sections come out sorted while positions follow list order: categories [A, A, B,
     * C] give sections [A, B, C] and starts [0, 2, 3].
     */
    private void buildPickerSectionList() {
        TreeSet categorySet = new TreeSet();
        ArrayList categories = new ArrayList();
        this.mSectionPosition = new TreeMap();
        for (CountryCodeData.CountryCode entry : this.mAreaCodeDataList) {
            String category = entry.category;
            categories.add(category);
            categorySet.add(category);
            this.mSectionPosition.put(category, Integer.valueOf(this.mAreaCodeDataList.indexOf(entry)));
        }
        String[] sections = (String[]) categorySet.toArray(new String[0]);
        this.mSections = sections;
        this.mSectionToPosition = new int[sections.length];
        this.mSectionText = new HashMap();
        int i = 0;
        while (true) {
            String[] currentSections = this.mSections;
            if (i < currentSections.length) {
                int[] sectionToPosition = this.mSectionToPosition;
                sectionToPosition[i] = categories.indexOf(currentSections[i]);
                this.mSectionText.put(Integer.valueOf(this.mSectionToPosition[i]), this.mSections[i]);
                i++;
            } else {
                return;
            }
        }
    }

    private void updateIsSectionAndIndexerRequired() {
        List<CountryCodeData.CountryCode> list = this.mAreaCodeDataList;
        if (list != null && list.size() != 0) {
            if (this.mAreaCodeDataList.get(0).category != null) {
                this.mIsSectionAndIndexerRequired = true;
            } else {
                this.mIsSectionAndIndexerRequired = false;
            }
        }
    }

    public String[] getAllSections() {
        return this.mSections;
    }

    public List<CountryCodeData.CountryCode> getAreaCodeDataList() {
        // Returns a copy, whereas setAreaCodeDataList keeps the caller's list itself.
        return new ArrayList(this.mAreaCodeDataList);
    }

    /**
     * Takes a list position, which is the value onItemClick reports.
     */
    public CountryCodeData.CountryCode getItemById(int position) {
        return this.mAreaCodeDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return this.mAreaCodeDataList.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getPositionForSection(int section) {
        // A section outside mSections throws ArrayIndexOutOfBoundsException.
        return this.mSectionToPosition[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Walks forward while the next section starts at or before position. It therefore relies
        // on starts rising with section index, which holds when the list is grouped by category in
        // sorted order. With starts [0, 3, 7] and position 5, start 3 is passed and start 7 stops
        // the walk, giving section 1.
        int section = 0;
        int nextSection = 1;
        while (true) {
            int[] sectionToPosition = this.mSectionToPosition;
            if (nextSection >= sectionToPosition.length || sectionToPosition[nextSection] > position) {
                return section;
            }
            section++;
            nextSection++;
        }
    }

    public Map<String, Integer> getSectionPosition() {
        return this.mSectionPosition;
    }

    @Override
    public Object[] getSections() {
        return this.mSections;
    }

    public void init() {
        updateIsSectionAndIndexerRequired();
        // Sections are built only in sectioned mode. In that mode init must run before binding,
        // because onBindViewHolder reads mSectionText.
        if (this.mIsSectionAndIndexerRequired) {
            buildPickerSectionList();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        CountryCodeData.CountryCode countryCode = this.mAreaCodeDataList.get(position);
        if (!this.mIsSectionAndIndexerRequired) {
            viewHolder.listItem.bind(countryCode);
        } else {
            viewHolder.listItem.bind(countryCode, this.mSectionText.get(Integer.valueOf(position)), position);
        }
        // Replaced on each bind, it reports the position captured at bind time.
        viewHolder.listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AreaCodePickerAdapter.this.mItemClickListener != null) {
                    AreaCodePickerAdapter.this.mItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent view; the cast requires the layout root to be an
        // AreaCodePickerListItem.
        return new ViewHolder((AreaCodePickerListItem) View.inflate(this.mContext, LayoutRes.area_code_picker_list_item, (ViewGroup) null));
    }

    public void setAreaCodeDataList(List<CountryCodeData.CountryCode> list) {
        this.mAreaCodeDataList = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    public AreaCodePickerAdapter(Context context, Bundle bundle) {
        this.mAreaCodeDataList = new ArrayList();
        this.mIsSectionAndIndexerRequired = true;
        this.mContext = context;
    }
}
