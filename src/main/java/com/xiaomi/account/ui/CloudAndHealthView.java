/*
 * Shows two tappable WaterBox cards, one for cloud and one for health, inflated into this
 * LinearLayout. Both cards get their own color and a shared corner radius, and each opens its page
 * on the current display when tapped. The progress setters clamp their input to the range 0 to 1
 * before passing it to the card.
 */
package com.xiaomi.account.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.account.DisplayContainerUtils;
import com.xiaomi.account.R;
import com.xiaomi.account.widget.WaterBox;

import java.net.URISyntaxException;

import miuix.animation.Folme;

import account.cloud.MiCloudHelper;

import common.Logger;

public class CloudAndHealthView extends LinearLayout {

	private WaterBox cloudBox;
	private WaterBox healthBox;
	private TextView cloudTitle;
	private TextView cloudSummary;
	private TextView healthTitle;
	private TextView healthSummary;
	private View cloudIcon;
	private View healthIcon;
	private TextView cloudStatus;
	private TextView healthStatus;
	private TextView cloudDetail;
	private TextView healthDetail;

	/**
	 * initViews runs inside the constructor, so every view field is filled before any setter can
	 * be called.
	 */
	public CloudAndHealthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Passing this as the root attaches the inflated children to this view, so the lookups
		// below search this view's own subtree.
		View rootView = inflater.inflate(R.layout.layout_cloud_and_health_content_view, this);

		cloudBox = rootView.findViewById(R.id.water_cloud);
		healthBox = rootView.findViewById(R.id.water_health);

		cloudBox.setColor(getResources().getColor(R.color.cloud_box_color));
		healthBox.setColor(getResources().getColor(R.color.health_box_color));
		// One dimension is read once and applied to both boxes, so the two cards always have
		// matching corners.
		float corners = getResources().getDimension(R.dimen.card_corner_radius);
		cloudBox.setCornerRadius(corners);
		healthBox.setCornerRadius(corners);
		cloudTitle = rootView.findViewById(R.id.cloud_title);
		cloudSummary = rootView.findViewById(R.id.cloud_summary);
		healthTitle = rootView.findViewById(R.id.health_title);
		healthSummary = rootView.findViewById(R.id.health_summary);
		cloudIcon = rootView.findViewById(R.id.cloud_icon);
		healthIcon = rootView.findViewById(R.id.health_icon);
		cloudStatus = rootView.findViewById(R.id.cloud_status);
		healthStatus = rootView.findViewById(R.id.health_status);
		cloudDetail = rootView.findViewById(R.id.cloud_detail);
		healthDetail = rootView.findViewById(R.id.health_detail);

		cloudBox.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CloudAndHealthView.openCloudPage(getContext());
					}
				});
		healthBox.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CloudAndHealthView.openHealthPage(getContext());
					}
				});
		// Adds touch press feedback to each box; each handler listens to touches on its own box.
		Folme.useAt(cloudBox).touch().handleTouchOf(cloudBox);
		Folme.useAt(healthBox).touch().handleTouchOf(healthBox);
	}

	/**
	 * Package-visible entry point that lets other classes in this package open the cloud page
	 * through launchCloudPage.
	 */
	static void openCloudPage(Context context) {
		launchCloudPage(context);
	}

	private static void launchCloudPage(Context context) {
		Intent intent = MiCloudHelper.createCloudIntent();
		DisplayContainerUtils.startActivityOnDisplay(context, intent);
	}

	private static void openHealthPage(Context context) {
		Intent intent;
		PackageManager packageManager = context.getPackageManager();
		try {
			// A non-null launch intent means the health package has a launchable activity, so the
			// main action is opened; otherwise the steps action is used.
			if (packageManager.getLaunchIntentForPackage("com.mi.health") != null) {
				intent = Intent.parseUri("com.mi.health://localhost/d?action=main&origin=account", 0);
			} else {
				intent = Intent.parseUri("com.mi.health://localhost/d?action=steps&origin=account", 0);
			}
			// NEW_TASK allows the start from a context that is not an activity, and CLEAR_TOP
			// removes activities above an existing instance of the target.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			DisplayContainerUtils.startActivityOnDisplay(context, intent);
		} catch (URISyntaxException se) {
			// On a URI parse failure nothing is started and the error is only logged.
			Logger.error("CloudAndHealthView", "Start Health page uri error !");
		}
	}

	public void setCloudProgress(float progress) {
		// For example, 1.4 becomes 1.0, -0.2 becomes 0.0, and 0.5 is passed unchanged.
		float validProgress = Math.min(Math.max(progress, 0.0f), 1.0f);
		cloudBox.setValue(validProgress);
	}

	public void setHealthProgress(float progress) {
		float validProgress = Math.min(Math.max(progress, 0.0f), 1.0f);
		healthBox.setValue(validProgress);
	}

	public void setCloudState(AbstractDeviceInfoHolder state) {
		getContext();
		// Always ends in a NullPointerException.
		throw null;
	}

	public void setHealthState(AbstractDeviceActionHolder state) {
		getContext();
		// Always ends in a NullPointerException.
		throw null;
	}
}
