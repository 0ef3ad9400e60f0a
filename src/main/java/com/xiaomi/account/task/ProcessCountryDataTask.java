/*
 * Serves two uses that meet through the Builder. As an AsyncTask it can show a progress dialog,
 * runs a caller's runnable on a background thread, then dismisses the dialog and runs a done
 * runnable on the main thread. Its static helpers load a country's address tree from a preferences
 * cache or a download and flatten one level of it into maps keyed by COUNTRY_AREA_NAME and
 * COUNTRY_AREA_ZIP_CODE. The tree is a JSON object whose province array nests city and county
 * arrays of name and zip entries. The helpers may make a network request, so they belong in the
 * process runnable.
 */
package com.xiaomi.account.task;

import androidx.fragment.app.FragmentManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import common.PrefsStore;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.passport.ui.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessCountryDataTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "ProcessCountryDataTask";

	private static final String URL_ADDRESS_LIST = "https://api.account.example/address_list_%s_%s.json";

	public static final String COUNTRY_AREA_NAME = "country_area_name";

	/**
	 * 邮编
	 */
	public static final String COUNTRY_AREA_ZIP_CODE = "country_zip_code";


	/**
	 * Formatted with the lower-cased country code and the language, the same two values fed to the
	 * download URL, so each country and language pair has its own cache entry.
	 */
	private static final String PREF_KEY_ADDRESS_LIST = "address_list_%s_%s";


	private final FragmentManager mFragmentManager;
	private final String mDialogMessage;
	private final boolean mDialogCancelable;
	private final Runnable mProcessRunnable;
	private final Runnable mDoneRunnable;

	/**
	 * Created only in onPreExecute when both a fragment manager and a message are given; otherwise
	 * it stays null and the dismiss step does nothing.
	 */
	private SimpleDialogFragment mProgressDialog;


	private ProcessCountryDataTask(Builder builder) {
		mFragmentManager = builder.mFragmentManager;
		mDialogMessage = builder.mDialogMessage;
		mDialogCancelable = builder.mDialogCancelable;
		mProcessRunnable = builder.mProcessRunnable;
		mDoneRunnable = builder.mDoneRunnable;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (mFragmentManager != null && !TextUtils.isEmpty(mDialogMessage)) {
			mProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
					.setMessage(mDialogMessage)
					.setCancelable(mDialogCancelable)
					.create();
			mProgressDialog.show(mFragmentManager, "ProcessCountryDataProgress");
		}
	}

	@Override
	protected Void doInBackground(Void... voids) {
		if (mProcessRunnable != null) {
			mProcessRunnable.run();
		}
		return null;
	}

	@Override
	protected void onCancelled(Void aVoid) {
		super.onCancelled(aVoid);

		// A cancelled task still removes the dialog, but it does not run the done runnable.
		dismissProgressDialog();
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);

		dismissProgressDialog();

		if (mDoneRunnable != null) {
			mDoneRunnable.run();
		}
	}


	private void dismissProgressDialog() {
		// Dismisses only while the dialog is attached to a live activity; dismissAllowingStateLoss
		// avoids the exception that plain dismiss throws after the activity has saved its state.
		if (mProgressDialog != null && mProgressDialog.getActivity() != null &&
				!mProgressDialog.getActivity().isFinishing()) {
			mProgressDialog.dismissAllowingStateLoss();
		}
	}


	/**
	 * 获取某个国家/地区的省列表，优先读取缓存，否则下载
	 *
	 * @param zipCode 国家/地区的ISO代码
	 * @return 返回的array中，每个元素都有name和zip字段
	 */
	private static JSONArray getCountryProvinceAreaData(String zipCode) {
		// 区分语言
		String lang = Locale.getDefault().getLanguage().toLowerCase();
		// Only Chinese and English data are requested; any other language, for example French,
		// falls back to English.
		if (!TextUtils.equals(lang, Locale.CHINESE.getLanguage())
				&& !TextUtils.equals(lang, Locale.ENGLISH.getLanguage())) {
			lang = Locale.ENGLISH.getLanguage();
		}

		// For zip code CN and English, this key becomes address_list_cn_en.
		String keyAddressList = String.format(PREF_KEY_ADDRESS_LIST, zipCode.toLowerCase(Locale.ROOT), lang);
		String countryContent = PrefsStore.getString(XMPassportSettings.getApplicationContext(), keyAddressList);

		// check pref
		if (!TextUtils.isEmpty(countryContent)) {
			try {
				JSONObject root = new JSONObject(countryContent);
				// A cached body that parses is returned as is, even when it has no province array
				// and the result is null; only a parse failure falls through to a download.
				JSONArray provinceArr = root.optJSONArray("province");
				return provinceArr;
			} catch (JSONException e) {
				Log.e(TAG, "json error", e);
			}
		}

		String url = String.format(URL_ADDRESS_LIST, zipCode.toLowerCase(Locale.ROOT), lang);
		return downLoadCountryAreaData(url, keyAddressList);
	}

	private static JSONArray downLoadCountryAreaData(String url, String keyAddressList) {
		try {
			SimpleRequest.StringContent stringContent =
					SimpleRequest.getAsString(url, null, null, true);
			if (stringContent == null) {
				Log.d(TAG, "downloaded content is null");
				return null;
			}

			// The raw body is cached before it is parsed, and any exception in the request or the
			// parsing yields null.
			PrefsStore.putString(XMPassportSettings.getApplicationContext(), keyAddressList,
					stringContent.getBody());

			JSONObject root = new JSONObject(stringContent.getBody());
			JSONArray provinceArr = root.optJSONArray("province");
			return provinceArr;
		} catch (Exception e) {
			Log.e(TAG, "error when download country area", e);
		}
		return null;
	}

	public static void getProvinceAreaList(ArrayList<Map<String, String>> dataList, String zipCode) {
		if (TextUtils.isEmpty(zipCode)) {
			Log.w(TAG, "invalid param");
			return;
		}
		// When the area data cannot be loaded, dataList is left untouched.
		JSONArray smallLayers = getCountryProvinceAreaData(zipCode);
		setDataList(dataList, smallLayers);
	}

	public static void getCityAreaList(ArrayList<Map<String, String>> dataList, String zipCode, String name) {
		if (TextUtils.isEmpty(zipCode) || TextUtils.isEmpty(name)) {
			Log.w(TAG, "invalid param");
			return;
		}
		JSONArray smallLayers = getCountryProvinceAreaData(zipCode);
		// Here name is a province name, so the result lists that province's cities.
		smallLayers = getTheAreaJSONArray(smallLayers, name, "city");
		setDataList(dataList, smallLayers);
	}

	public static void getCountyAreaList(ArrayList<Map<String, String>> dataList, String zipCode, String provinceName, String cityName) {
		if (TextUtils.isEmpty(zipCode) || TextUtils.isEmpty(provinceName)
				|| TextUtils.isEmpty(cityName)) {
			Log.w(TAG, "invalid param");
			return;
		}
		JSONArray smallLayers = getCountryProvinceAreaData(zipCode);
		// Walks from the province to its city array, then from that city to its county array; a
		// miss at either step gives null and leaves dataList unchanged.
		smallLayers = getTheAreaJSONArray(smallLayers, provinceName, "city");
		smallLayers = getTheAreaJSONArray(smallLayers, cityName, "county");
		setDataList(dataList, smallLayers);
	}


	/**
	 * 通过邮编获取地区名字
	 *
	 * @param zipCode 邮编
	 * @return 详细的地址名称，用空格隔开，有可能返回null
	 */
	public static String getLocationByCountyZipCode(String country, String zipCode) {
		if (TextUtils.isEmpty(country) || TextUtils.isEmpty(zipCode)) {
			Log.w(TAG, "invalid param");
			return null;
		}

		// 省匹配邮编前2位，市匹配前4位，区县匹配整个邮编
		JSONArray provinceArray = getCountryProvinceAreaData(country);
		// With zip 110105, a province matches on its first two characters, 11, a city below it on
		// 1101, and a county on all six characters.
		int index = getRegionMatchIndex(provinceArray, zipCode, 2);
		if (index == -1) {
			Log.e(TAG, "no match province");
			return null;
		}

		JSONObject provinceObj = provinceArray.optJSONObject(index);
		String provinceName = provinceObj.optString("name");

		JSONArray cityArray = provinceObj.optJSONArray("city");
		// A level with no children ends the walk early: the result is the province alone, or the
		// province and city joined by a space.
		if (cityArray == null || cityArray.length() == 0) {
			return provinceName;
		}
		index = getRegionMatchIndex(cityArray, zipCode, 4);
		if (index == -1) {
			Log.e(TAG, "no match city");
			return null;
		}

		JSONObject cityObj = cityArray.optJSONObject(index);
		String cityName = cityObj.optString("name");

		JSONArray countyArray = cityObj.optJSONArray("county");
		if (countyArray == null || countyArray.length() == 0) {
			return TextUtils.join(" ", new String[]{provinceName, cityName});
		}
		index = getRegionMatchIndex(countyArray, zipCode, zipCode.length());
		if (index == -1) {
			Log.e(TAG, "no match county");
			return null;
		}

		JSONObject countyObj = countyArray.optJSONObject(index);
		String countyName = countyObj.optString("name");

		return TextUtils.join(" ", new String[]{provinceName, cityName, countyName});
	}

	private static int getRegionMatchIndex(JSONArray jsonArray, String zipCode, int matchCharCount) {
		if (jsonArray == null) {
			Log.e(TAG, "null data");
			return -1;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject area = jsonArray.optJSONObject(i);
			if (area == null)
				continue;
			String currentZipCode = area.optString("zip");
			// Compares the first matchCharCount characters of both strings and returns the first
			// match, so entries earlier in the array win.
			if (TextUtils.regionMatches(zipCode, 0, currentZipCode, 0, matchCharCount))
				return i;
		}
		return -1;
	}

	public static JSONArray getTheAreaJSONArray(JSONArray jsonArray, String name, String key) {
		if (jsonArray == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
			Log.w(TAG, "invalid param");
			return null;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject area = jsonArray.optJSONObject(i);
			if (area == null)
				continue;
			String for_name = area.optString("name");
			// The name must match exactly, case included; the matched area's child array under key
			// is returned, which is null if that key is absent.
			if (name.equals(for_name))
				return area.optJSONArray(key);
		}
		return null;
	}

	private static void setDataList(ArrayList<Map<String, String>> dataList,
									JSONArray jsonArray) {
		if (jsonArray == null || dataList == null) {
			Log.w(TAG, "invalid param");
			return;
		}

		// Appends to dataList without clearing it; non-object entries are skipped, and missing
		// name or zip fields become empty strings.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject area = jsonArray.optJSONObject(i);
			if (area == null)
				continue;
			Map<String, String> value = new HashMap<>();
			value.put(COUNTRY_AREA_NAME, area.optString("name"));
			value.put(COUNTRY_AREA_ZIP_CODE, area.optString("zip"));
			dataList.add(value);
		}
	}


	/**
	 * 在对地址数据进行处理时，可以展示一个dialog窗口
	 */
	public static class Builder {
		private FragmentManager mFragmentManager;
		private String mDialogMessage;
		/**
		 * The dialog is cancellable unless set otherwise.
		 */
		private boolean mDialogCancelable = true;
		private Runnable mProcessRunnable;
		private Runnable mDoneRunnable;

		/**
		 * 在对地址数据进行处理时，可以展示一个dialog窗口
		 * @param fragmentManager fm
		 * @param dialogMessage dialog
		 * @return builder
		 */
		public Builder setProgressDialogMessage(FragmentManager fragmentManager, String dialogMessage) {
			mFragmentManager = fragmentManager;
			mDialogMessage = dialogMessage;
			return this;
		}

		/**
		 * 设置进度框是否可以取消
		 * @param dialogCancelable cancel
		 * @return builder
		 */
		public Builder setProgressDialogCancellable(boolean dialogCancelable) {
			mDialogCancelable = dialogCancelable;
			return this;
		}

		/**
		 * 在后台线程中对地址数据进行处理，例如调用{@link #getProvinceAreaList(ArrayList, String)}等方法，
		 * 处理期间可以显示一个{@link SimpleDialogFragment}进度框
		 * @param processRunnable process
		 * @return builder
		 */
		public Builder setProcessRunnable(Runnable processRunnable) {
			mProcessRunnable = processRunnable;
			return this;
		}

		/**
		 * 完成对地址数据的处理，例如可以对这些数据进行填充
		 * @param doneRunnable done
		 * @return builder
		 */
		public Builder setDoneRunnable(Runnable doneRunnable) {
			mDoneRunnable = doneRunnable;
			return this;
		}

		public ProcessCountryDataTask build() {
			return new ProcessCountryDataTask(this);
		}
	}
}
