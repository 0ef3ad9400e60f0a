/*
 * Shows the phone-account login page, with SNS hidden, inside a LayoutWrapperActivity window. On
 * view creation it changes the activity's window background, header views, page background and
 * height. On view destruction it restores the saved header views and resets the backgrounds to
 * transparent.
 */
package com.xiaomi.passport.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.xiaomi.passport.ui.internal.LayoutWrapperActivity;

import res.R;

public class PhoneAccountQuickLoginFragment extends PhoneAccountLoginFragment {

    private LayoutWrapperActivity mAttachedActivity;
    private View mInitHeaderStartView;
    private View mInitHeaderEndView;

    @Override
    protected boolean canShowSNS() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LayoutWrapperActivity) {
            mAttachedActivity = (LayoutWrapperActivity) context;
        } else {
            // Attaching to any other activity fails at once, because onCreateView and
            // onDestroyView depend on LayoutWrapperActivity methods.
            throw new IllegalStateException("only LayoutWrapperActivity can use this fragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quick_select_phone_windows_fragment, container, false);
        initViews(view);
        mAttachedActivity.getWindow().setBackgroundDrawableResource(R.color.passport_windows_layout_bg_color);

        // The original header views are kept so onDestroyView can put them back.
        mInitHeaderStartView = mAttachedActivity.getHeaderStartView();
        mAttachedActivity.setHeaderStartView(null);

        mInitHeaderEndView = mAttachedActivity.getHeaderEndView();
        View closeView = View.inflate(getContext(), R.layout.passport_header_end_close_view, null);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button finishes the whole activity, not just this fragment.
                getActivity().finish();
            }
        });
        closeView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAttachedActivity.setHeaderEndView(closeView);

        mAttachedActivity.setPageBackupGround(R.drawable.passport_windows_layout_bg);
        // The page height comes from a dimension resource. onDestroyView resets it to
        // match-parent.
        mAttachedActivity.setPageHeight((int) getResources().getDimension(R.dimen.passport_quick_login_page_height), 80);
        return view;
    }

    @Override
    public void onDestroyView() {
        mAttachedActivity.getWindow().setBackgroundDrawableResource(R.color.passport_transparent);
        mAttachedActivity.setHeaderStartView(mInitHeaderStartView);
        mAttachedActivity.setHeaderEndView(mInitHeaderEndView);
        mAttachedActivity.setPageBackupGround(R.color.passport_transparent);
        mAttachedActivity.setPageHeight(ViewGroup.LayoutParams.MATCH_PARENT, 48);
        // The activity's layout is restored before the parent releases its tasks and views.
        super.onDestroyView();
    }
}
