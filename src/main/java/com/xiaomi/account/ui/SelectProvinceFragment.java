/*
 * Lets the user pick a province either by tapping a header that shows the device's current
 * location, read from the AMap location client, or by choosing from a list loaded in the
 * background, which then opens the city picker. The location client is built in onCreate, started
 * in onStart, stopped in onStop and released in onDestroy. Its listener stores the latest area
 * code in mCurrentLocationZipCode and rewrites the header, and the header click hands that code to
 * finishOnOk. The list is filled by a ProcessCountryDataTask whose process runnable fills a local
 * list and whose done runnable copies it into the adapter's list.
 */
package com.xiaomi.account.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.R;
import com.xiaomi.account.task.ProcessCountryDataTask;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

public class SelectProvinceFragment extends SelectLocationFragment {
    private static final String TAG = "SelectProvinceFragment";

    /**
     * Area code from the most recent successful fix; it stays null until one arrives, and while it
     * is null or empty a header click does nothing.
     */
    private String mCurrentLocationZipCode;

    // gaode location client
    private AMapLocationClient mLocationClient = null;

    // location callback listener
    private AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                // A success builds the header text from the address parts, e.g. parts A, B, C and
                // D become "A-B-C-D"; a null location or any error code shows the not-working text
                // and disables the header.
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    String country = location.getCountry();
                    String province = location.getProvince();
                    String city = location.getCity();
                    String district = location.getDistrict();
                    // Stored before the header refresh, so by the time the header is enabled there
                    // is a code for the click to use; with continuous locating this is overwritten
                    // on every successful callback.
                    mCurrentLocationZipCode = location.getAdCode();

                    refreshCurrentLocationView(TextUtils.join("-", new String[]{country, province,
                            city, district}));
                } else {
                    Log.e(TAG, "location Error, ErrCode:" + location.getErrorCode()
                            + ", errInfo:"
                            + location.getErrorInfo());
                    refreshCurrentLocationView(null);
                }
            } else {
                refreshCurrentLocationView(null);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init location client options
        initLocationClientOptions();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mLocationClient != null) {
            // Locating runs only between onStart and onStop, so updates stop while the fragment is
            // not started.
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onStop() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        super.onStop();
    }


    @Override
    public void onDestroy() {
        if (mLocationClient != null) {
            // The listener is detached before the client is released; nulling both fields turns
            // later onStart and onStop calls into no-ops.
            mLocationClient.setLocationListener(null);
            mLocationClient.onDestroy();
            mLocationListener = null;
            mLocationClient = null;
        }
        super.onDestroy();
    }

    private void initLocationClientOptions() {
        // Needs an attached activity, which holds in onCreate; the application context is passed
        // rather than the activity itself.
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Address data is required because the listener reads country, province, city, district
        // and area code; with setOnceLocation(false) and a 2000 ms interval, fixes keep arriving
        // while started.
        option.setNeedAddress(true);
        option.setOnceLocation(false);
        option.setWifiActiveScan(true);
        option.setMockEnable(false);
        option.setInterval(2000);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(mLocationListener);
    }

    @Override
    protected void initViewStates() {
        mLocationTitleView.setText(R.string.select_location_title);
        // The header shows the locating text until the first callback replaces it.
        mCurrentLocationView.setText(R.string.locating_current_location);
        mLocationHeaderView.setVisibility(View.VISIBLE);
        mLocationHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mCurrentLocationZipCode)) {
                    finishOnOk(mCurrentLocationZipCode);
                }
            }
        });
    }

    @Override
    protected void onItemSelected(String name, String zipCode) {
        SelectCityFragment selectCityFragment = new SelectCityFragment();
        // The fragment's own arguments bundle is reused and extended, so the city fragment
        // receives every original argument plus the two province keys; arguments must have been
        // set.
        Bundle bundle = getArguments();
        bundle.putString("selected_province", name);
        bundle.putString("selected_province_zip_code", zipCode);
        selectCityFragment.setArguments(bundle);
        // The container id comes from the parent of this fragment's view, so the view must exist.
        SysHelper.replaceToFragment(getActivity(), selectCityFragment, false,
                ((ViewGroup) getView().getParent()).getId());
    }

    @Override
    protected void initCountryAreaData() {
        // The adapter's list is emptied here, but the adapter is only notified in the done
        // runnable, together with the new items.
        mCountryAreaDataList.clear();
        final ArrayList loadedList = new ArrayList();

        mProcessCountryDataTask = new ProcessCountryDataTask.Builder()
                .setProgressDialogMessage(((FragmentActivity) getActivity()).getSupportFragmentManager(),
                        getString(R.string.passport_loading))
                .setProgressDialogCancellable(false)
                .setProcessRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the passport executor. The adapter's list is updated and notified
                        // only in the done runnable.
                        ProcessCountryDataTask.getProvinceAreaList(loadedList, mRegionISO);
                    }
                })
                .setDoneRunnable(new Runnable() {
                    @Override
                    public void run() {
                        mCountryAreaDataList.addAll(loadedList);
                        mCountryAreaAdapter.notifyDataSetChanged();
                    }
                })
                .build();

        mProcessCountryDataTask
                .executeOnExecutor(ExecutorUtil.getExecutor(), new Void[]{});
    }

    /**
     * The null check covers callbacks that arrive before the views exist; a null or empty location
     * shows the fallback text and disables the header.
     */
    private void refreshCurrentLocationView(String location) {
        if (null != mCurrentLocationView) {
            mCurrentLocationView.setText(!TextUtils.isEmpty(location) ? location : getString(R
                    .string.location_service_not_working));
            mLocationHeaderView.setEnabled(!TextUtils.isEmpty(location));
        }
    }
}
