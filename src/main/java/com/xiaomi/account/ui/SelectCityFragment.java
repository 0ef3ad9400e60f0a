/*
 * Second step of a location picker. It lists the cities of the province named in the arguments,
 * and on a click hands the choice to a county step that replaces it in the same container. The
 * city list is loaded on an executor by ProcessCountryDataTask behind a loading dialog that cannot
 * be cancelled. A province with no cities ends the picker with the province's zip code.
 */
package com.xiaomi.account.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.R;
import com.xiaomi.account.task.ProcessCountryDataTask;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

import java.util.ArrayList;

public class SelectCityFragment extends SelectLocationFragment {
    @Override
    protected void initViewStates() {
        // The header is hidden at this step, and the title shows the chosen province.
        mLocationHeaderView.setVisibility(View.GONE);
        mLocationTitleView.setText(mSelectedProvince);
    }

    @Override
    protected void onItemSelected(String selectedName, String selectedZipCode) {
        SelectCountyFragment fragment = new SelectCountyFragment();
        // Reuses this fragment's arguments, so region and province are passed on along with the
        // new city name and zip code.
        Bundle bundle = getArguments();
        bundle.putString(SelectCityFragment.EXTRA_SELECTED_CITY, selectedName);
        bundle.putString(SelectCityFragment.EXTRA_SELECTED_CITY_ZIP_CODE, selectedZipCode);
        fragment.setArguments(bundle);

        // The county fragment replaces this one in the same container, which is the parent of this
        // fragment's view.
        SysHelper.replaceToFragment(getActivity(), fragment, false, ((ViewGroup) getView().getParent()).getId());
    }

    @Override
    protected void initCountryAreaData() {
        // The list is cleared before loading so that it holds only this province's cities.
        mCountryAreaDataList.clear();
        final ArrayList loadedCityList = new ArrayList();
        mProcessCountryDataTask = new ProcessCountryDataTask.Builder()
                .setProgressDialogMessage(((FragmentActivity) getActivity()).getSupportFragmentManager(), getString(R.string.passport_loading))
                .setProgressDialogCancellable(false)
                .setProcessRunnable(new Runnable() {
                    @Override
                    public void run() {
                        ProcessCountryDataTask.getCityAreaList(loadedCityList, mRegionISO, mSelectedProvince);
                    }
                })
                .setDoneRunnable(new Runnable() {
                    @Override
                    public void run() {
                        mCountryAreaDataList.addAll(loadedCityList);
                        // No cities means there is nothing to pick, so the province zip code is
                        // returned as the result.
                        if (mCountryAreaDataList.size() == 0) {
                            finishOnOk(mSelectedProvinceZipCode);
                        } else {
                            mCountryAreaAdapter.notifyDataSetChanged();
                        }
                    }
                }).build();

        mProcessCountryDataTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
    }
}
