/*
 * Last step of the location picker: it lists the counties of the province and city from the
 * arguments and returns the zip code of the one that is clicked. Counties load on an executor
 * through ProcessCountryDataTask behind a loading dialog that cannot be cancelled. When the city
 * has no counties, the city's zip code is returned instead.
 */
package com.xiaomi.account.ui;

import android.view.View;

import java.util.ArrayList;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.R;
import com.xiaomi.account.task.ProcessCountryDataTask;
import com.xiaomi.passport.utils.ExecutorUtil;

public class SelectCountyFragment extends SelectLocationFragment {
    @Override
    protected void initViewStates() {
        mLocationHeaderView.setVisibility(View.GONE);
        // The header is hidden, and the title shows the city chosen in the previous step.
        mLocationTitleView.setText(mSelectedCity);
    }

    @Override
    protected void onItemSelected(String selectedName, String selectedZipCode) {
        // There is no further step, so a click ends the picker with that county's zip code.
        finishOnOk(selectedZipCode);
    }

    @Override
    protected void initCountryAreaData() {
        mCountryAreaDataList.clear();
        final ArrayList loadedCountyList = new ArrayList();
        mProcessCountryDataTask = new ProcessCountryDataTask.Builder()
                .setProgressDialogMessage(((FragmentActivity) getActivity()).getSupportFragmentManager(), getString(R.string.passport_loading))
                .setProgressDialogCancellable(false)
                .setProcessRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Fills a local list on the executor thread. The shared list is filled and
                        // the adapter notified in the done runnable.
                        ProcessCountryDataTask.getCountyAreaList(loadedCountyList, mRegionISO, mSelectedProvince,
                                mSelectedCity);
                    }
                })
                .setDoneRunnable(new Runnable() {
                    @Override
                    public void run() {
                        mCountryAreaDataList.addAll(loadedCountyList);
                        // An empty result returns the city zip code from the arguments, so the
                        // picker still yields a code.
                        if (mCountryAreaDataList.size() == 0) {
                            finishOnOk(mSelectedCityZipCode);
                        } else {
                            mCountryAreaAdapter.notifyDataSetChanged();
                        }
                    }
                }).build();

        mProcessCountryDataTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
    }
}
