package com.xiaomi.account.ui;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The rows of one level of the region picker: each area's name and zip code, bound from its map
 * into the row's views as {@link SimpleAdapter} binds them.
 */
public class LocationSimpleAdapter extends SimpleAdapter {
    public LocationSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
        super(context, data, resource, from, to);
    }
}
