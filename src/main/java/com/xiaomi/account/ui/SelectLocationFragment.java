/*
 * Base class for the location picker steps. It reads the region, province and city from the
 * fragment arguments, shows a list of named areas with zip codes, and passes a clicked row's name
 * and zip code to the subclass. onCreateView binds the adapter to mCountryAreaDataList before
 * calling initCountryAreaData, so a subclass only has to fill that list and notify the adapter.
 * initViewStates is called after that, once the view fields are set. finishOnOk ends the host
 * activity with the chosen zip code as its result.
 */
package com.xiaomi.account.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.account.R;
import com.xiaomi.account.task.ProcessCountryDataTask;

import java.util.ArrayList;
import java.util.Map;

public abstract class SelectLocationFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final String EXTRA_SELECTED_PROVINCE = "selected_province";
    public static final String EXTRA_SELECTED_PROVINCE_ZIP_CODE = "selected_province_zip_code";
    public static final String EXTRA_SELECTED_CITY = "selected_city";
    public static final String EXTRA_SELECTED_CITY_ZIP_CODE = "selected_city_zip_code";
    private static final String TAG = "SelectLocationFragment";
    /**
     * Keys that each row map must use: the area name goes to the title view and the zip code to
     * the right-hand value view.
     */
    private static final String COUNTRY_AREA_DATA = "country_area_name";
    private static final String COUNTRY_AREA_ZIP_CODE = "country_zip_code";

    /**
     * Rows shown by the adapter, one map per area; subclasses fill the list, and it is cleared on
     * destroy.
     */
    protected final ArrayList<Map<String, String>> mCountryAreaDataList = new ArrayList<Map<String, String>>();

    protected LocationSimpleAdapter mCountryAreaAdapter;
    protected String mRegionISO;
    protected String mSelectedProvince;
    protected String mSelectedProvinceZipCode;
    protected String mSelectedCity;
    protected String mSelectedCityZipCode;

    protected ProcessCountryDataTask mProcessCountryDataTask;

    protected TextView mCurrentLocationView;
    protected TextView mLocationTitleView;
    protected View mLocationHeaderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments there is no region or earlier selection to work from, so the host
        // activity is finished and the fields stay null.
        if (bundle == null) {
            Log.e(TAG, "arguments is null");
            getActivity().finish();
            return;
        }
        // The region is read under the key "acc_user_region"; the other values use the EXTRA_
        // constants, which SelectCityFragment also writes when passing its arguments on to the
        // county step.
        mRegionISO = bundle.getString("acc_user_region");
        mSelectedProvince = bundle.getString(EXTRA_SELECTED_PROVINCE);
        mSelectedProvinceZipCode = bundle.getString(EXTRA_SELECTED_PROVINCE_ZIP_CODE);
        mSelectedCity = bundle.getString(EXTRA_SELECTED_CITY);
        mSelectedCityZipCode = bundle.getString(EXTRA_SELECTED_CITY_ZIP_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.country_area_list, container, false);
        mLocationHeaderView = v.findViewById(R.id.current_location_layout);
        mCurrentLocationView = (TextView) v.findViewById(android.R.id.title);
        mLocationTitleView = (TextView) v.findViewById(R.id.select_location_title);

        ListView countryAreaListView = (ListView) v.findViewById(android.R.id.list);
        mCountryAreaAdapter = new LocationSimpleAdapter(
                getActivity(),
                mCountryAreaDataList,
                R.layout.info_list_item,
                new String[]{COUNTRY_AREA_DATA, COUNTRY_AREA_ZIP_CODE},
                new int[]{android.R.id.title, R.id.right_value});
        countryAreaListView.setAdapter(mCountryAreaAdapter);
        countryAreaListView.setOnItemClickListener(this);
        // initCountryAreaData runs after the adapter is bound and before initViewStates; the view
        // fields are already assigned by then, so both can use them.
        initCountryAreaData();
        initViewStates();
        return v;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Each row is one of the maps from mCountryAreaDataList, read with the same two keys that
        // the adapter displays.
        Map<String, String> item = (Map<String, String>) adapterView.getItemAtPosition(position);
        String data = item.get(COUNTRY_AREA_DATA);
        String dataZipCode = item.get(COUNTRY_AREA_ZIP_CODE);

        onItemSelected(data, dataZipCode);
    }

    @Override
    public void onDestroy() {
        if (mProcessCountryDataTask != null) {
            // Stops a load that is still running when the fragment is destroyed, and drops the
            // reference to it.
            mProcessCountryDataTask.cancel(true);
            mProcessCountryDataTask = null;
        }
        if (mCountryAreaDataList != null) {
            mCountryAreaDataList.clear();
        }
        super.onDestroy();
    }

    protected void finishOnOk(String selectedZipCode) {
        Intent intent = new Intent();
        // The zip code is returned under "acc_user_location" with RESULT_OK, and then the host
        // activity finishes.
        intent.putExtra("acc_user_location", selectedZipCode);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    protected abstract void initCountryAreaData();

    protected abstract void onItemSelected(String selectedName, String selectedZipCode);

    protected abstract void initViewStates();
}
