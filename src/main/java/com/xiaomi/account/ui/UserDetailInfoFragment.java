/*
 * Shows and edits the signed-in account's profile on a preference screen: nickname, account ID,
 * avatar, gender, region and, when the payment feature is available, identity status.
 * refreshUserInfo copies stored account data into the preferences. Name and gender edits go
 * through ProfileFieldUploadTask, one task per field type. A new avatar goes from camera or
 * gallery to a crop screen and then to AvatarUploadTask. Each finished upload sends the
 * user-info-changed broadcast, which this fragment's own receiver answers with another
 * refreshUserInfo while the fragment is resumed. Running tasks are kept in fields so a newer
 * request cancels the older one, and onDestroy cancels them all.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;

import com.xiaomi.account.ArrayRes;
import com.xiaomi.account.DimenRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.ThemeIds;
import com.xiaomi.account.XiaomiAccountTaskService;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.ui.SimpleDialogFragment;
import com.xiaomi.passport.utils.ClipboardUtil;
import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.passport.utils.CountryCodeData;
import com.xiaomi.passport.utils.SystemHelper;

import app.util.ObjectHolder;

import account.tasks.DeviceQueryResults;
import tasks.ProfileFieldUploadTask;
import account.tasks.ResultCallback;

import account.cloud.BuildInfo;
import account.cloud.CloudHelper;
import account.cloud.ImagePickerUtils;
import account.cloud.IntentUtils;
import account.cloud.MipayUtils;
import account.cloud.ToastUtils;
import account.cloud.UserAgreement;

import account.error.RequestException;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import account.error.ServerException;
import broadcast.BroadcastUtils;
import common.Logger;
import common.CommonResource;
import storage.AvatarFileUtils;
import imaging.BitmapUtils;
import profile.Gender;
import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.data.XMPassportInfo;
import passport.ProfileFieldType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import miuix.appcompat.app.AlertDialog;
import miuix.preference.DropDownPreference;
import miuix.preference.TextPreference;

public class UserDetailInfoFragment extends AccountPreferenceFragment implements Preference.OnPreferenceClickListener {
    /**
     * Callback given to every ProfileFieldUploadTask. It updates the name summary at once when a
     * non-empty name comes back, and rebuilds the gender dropdown when a gender comes back,
     * because the dropdown listener refuses the local change and waits for this point.
     */
    private class UploadFinishListener implements ProfileFieldUploadTask.UploadListener {
        private UploadFinishListener() {
        }

        @Override
        public void onFinishUploading(String newName, Gender newGender) {
            if (!TextUtils.isEmpty(newName)) {
                UserDetailInfoFragment.this.usernamePref.setSummary(newName);
            }
            if (newGender != null) {
                UserDetailInfoFragment.this.setupGenderPreference();
            }
            // Besides notifying other listeners, this broadcast reaches UserInfoChangedReceiver
            // while the fragment is resumed, so a full refreshUserInfo follows every finished
            // upload.
            UserDetailInfoFragment.this.broadcastUserInfoChanged();
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so refreshes triggered by broadcasts
     * only happen while the screen is in front. The action check ignores any other intent that
     * reaches the receiver.
     */
    private class UserInfoChangedReceiver extends BroadcastReceiver {
        private UserInfoChangedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.xiaomi.action.XIAOMI_USER_INFO_CHANGED".equals(intent.getAction())) {
                UserDetailInfoFragment.this.refreshUserInfo();
            }
        }
    }

    /**
     * Outcome of AvatarUploadTask. On success, avatar is the resized bitmap and resultCode stays
     * -1. On a caught error, avatar is null and resultCode holds the string id chosen by that
     * catch. On a server pass-through error, only errorInfo is set and resultCode is left at 0. A
     * null UploadResult means the upload never ran: no account, an undecodable file, or no
     * passport info.
     */
    private static class UploadResult {
        public Bitmap avatar;
        public PassThroughErrorInfo errorInfo;
        private int resultCode;

        private UploadResult(int resultCode, Bitmap avatar) {
            this.resultCode = resultCode;
            this.avatar = avatar;
        }

        private UploadResult(PassThroughErrorInfo errorInfo) {
            this.errorInfo = errorInfo;
        }
    }

    /**
     * Both lookup tasks are kept so that a repeated load cancels the previous one and onDestroy
     * can stop whichever is still running.
     */
    private DeviceQueryResults identityLoadTask;
    private DeviceQueryResults countryCodeTask;
    private DropDownPreference genderPref;
    /**
     * While this is null, getAvatarFile asks AvatarFileUtils for the default avatar file on each
     * call.
     */
    private File avatarFile;
    /**
     * Cached by getAvatarUri on its first call and reused for the camera output, the crop input
     * and the crop output.
     */
    private Uri avatarUri;
    /**
     * Holds at most one running upload; uploadAvatar cancels the old one before starting a new
     * one.
     */
    private AvatarUploadTask avatarUploadTask;
    private TextPreference regionPref;
    /**
     * Set by the country-code lookup callback and read by refreshViewStateByISO to turn an ISO
     * code into a region name.
     */
    private CountryCodeData.CountryData countryInfo;
    private UserInfoChangedReceiver userInfoReceiver;
    /**
     * Created lazily. It is keyed by field type, so a name upload and a gender upload can run at
     * the same time, while a second upload of the same type cancels the first.
     */
    private HashMap<ProfileFieldType, ProfileFieldUploadTask> uploadTasks;
    private AccountValuePreference usernamePref;
    private TextPreference userIdPref;
    private AccountValuePreference avatarPref;
    private AccountValuePreference identityPref;

    /**
     * Uploads the cropped avatar file off the main thread while a progress dialog is shown. The
     * class is static and keeps only the application context. The callback and the dialog sit in
     * ObjectHolders so that cancelUpload can detach them from the fragment.
     */
    private static class AvatarUploadTask extends AsyncTask<Void, Void, UploadResult> {
        private final Context appContext;
        private final File avatarFile;
        private final ObjectHolder<ResultCallback<UploadResult>> listenerRef;
        private final ObjectHolder<SimpleDialogFragment> dialogRef;

        public AvatarUploadTask(Context context, FragmentManager fragmentManager, ResultCallback<UploadResult> callback, File avatarFile) {
            this.appContext = context.getApplicationContext();
            this.listenerRef = new ObjectHolder<>(callback);
            this.avatarFile = avatarFile;
            // The dialog is shown from the constructor, so the task must be built on the main
            // thread with a FragmentManager that is still usable.
            SimpleDialogFragment progressDialogFragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(2).setMessage(this.appContext.getString(StringIds.uploading_avatar)).create();
            // When the user dismisses the dialog, for example with back, the task is cancelled.
            // onPostExecute is then skipped and onCancelled frees the resized bitmap instead.
            progressDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AvatarUploadTask.this.cancel(true);
                }
            });
            progressDialogFragment.show(fragmentManager, "uploadAvatarProgress");
            this.dialogRef = new ObjectHolder<>(progressDialogFragment);
        }

        private void deleteAvatarFile(File file) {
            if (file != null && file.exists() && file.isFile()) {
                file.delete();
            }
        }

        private void dismissProgressDialog() {
            SimpleDialogFragment progressDialog = this.dialogRef.getValue();
            // Dismisses only while the dialog still has a parent fragment. Clearing the holder
            // afterwards turns a second call into a no-op.
            if (progressDialog != null && progressDialog.getParentFragment() != null) {
                progressDialog.dismissAllowingStateLoss();
                this.dialogRef.setValue(null);
            }
        }

        /**
         * The listener is cleared before cancelling. If a result still arrives, onPostExecute then
         * finds no callback and the fragment is never called back.
         */
        public void cancelUpload() {
            this.listenerRef.setValue(null);
            dismissProgressDialog();
            cancel(true);
        }

        @Override
        protected UploadResult doInBackground(Void... params) {
            // Each early null return below makes the fragment's callback show the generic avatar
            // upload failure toast.
            Account account = AccountManagerHelper.getInstance(this.appContext).getAccount();
            if (account == null) {
                Logger.w("UserDetailInfoFragment", "no contoso account");
                return null;
            }
            // If the file cannot be decoded, it is deleted at once, because the finally block
            // below is only reached once decoding has succeeded.
            Bitmap sourceAvatar = BitmapFactory.decodeFile(this.avatarFile.getPath());
            if (sourceAvatar == null) {
                deleteAvatarFile(this.avatarFile);
                return null;
            }
            AccountManagerHelper helper = AccountManagerHelper.getInstance(this.appContext);
            PassportInfo passportInfo = XMPassportInfo.build(this.appContext, "passportapi");
            if (passportInfo == null) {
                Logger.w("UserDetailInfoFragment", "passport info is null");
                return null;
            }
            // -1 means no error. On success it stays -1, and the callback tells success apart by a
            // non-null avatar.
            int newErrorRes = -1;
            Bitmap avatar = null;
            FileInputStream is = null;
            try {
                // Retries once after clearing a stale auth cache
                for (int i = 0; i < 2; i++) {
                    try {
                        // On success the returned URL is stored under both avatar URL keys. The
                        // decoded bitmap is then scaled to the display size for the preference
                        // icon, and the file's bytes are copied to a per-account file whose name
                        // is stored for refreshUserInfo to load later. For example, account name
                        // "123" gives "xiaomi_user_avatar_123".
                        String avatarUrl = AccountApi.uploadAvatar(passportInfo, sourceAvatar);
                        helper.setUserData(account, "acc_avatar_url", avatarUrl);
                        helper.setUserData(account, "acc_avatar_url_sys", avatarUrl);
                        avatar = BitmapUtils.resizeBitmap(this.appContext, sourceAvatar, this.appContext.getResources().getDimensionPixelSize(DimenRes.avatar_display_size));
                        is = new FileInputStream(this.avatarFile);
                        String avatarFileName = "xiaomi_user_avatar_" + account.name;
                        com.xiaomi.account.utils.BitmapUtils.saveAsFile(this.appContext, is, avatarFileName);
                        helper.setUserData(account, "acc_avatar_file_name", avatarFileName);
                        break;
                    } catch (IOException e) {
                        Logger.e("UserDetailInfoFragment", "uploadInfoToServer error", e);
                        newErrorRes = StringIds.network_error;
                        break;
                    } catch (AuthFailedException e) {
                        Logger.e("UserDetailInfoFragment", "uploadInfoToServer error", e);
                        passportInfo.refreshAuthToken(this.appContext);
                        newErrorRes = StringIds.auth_failed;
                    } catch (AccessDeniedException e) {
                        Logger.e("UserDetailInfoFragment", "uploadInfoToServer error", e);
                        newErrorRes = StringIds.access_denied;
                        break;
                    } catch (InvalidResponseException e) {
                        Logger.e("UserDetailInfoFragment", "uploadInfoToServer error", e);
                        newErrorRes = StringIds.server_error;
                        // When the server sent pass-through details, they are returned for
                        // PassThroughErrorHandler instead of a toast. The finally block still runs
                        // before the return.
                        PassThroughErrorInfo errorInfo = e.getPassThroughErrorInfo();
                        if (errorInfo == null) {
                            break;
                        }
                        return new UploadResult(errorInfo);
                    } catch (RequestException e) {
                        Logger.e("UserDetailInfoFragment", "uploadInfoToServer error", e);
                        newErrorRes = StringIds.request_error;
                        break;
                    } catch (ServerException e) {
                        Logger.e("UserDetailInfoFragment", "uploadInfoToServer error", e);
                        newErrorRes = StringIds.server_error;
                        break;
                    }
                }
            } finally {
                // Runs on every path out of the try, including the pass-through return. It closes
                // the copy stream, deletes the temporary cropped file and recycles the decoded
                // source bitmap.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Logger.e("UserDetailInfoFragment", "fileInputStream", e);
                    }
                }
                deleteAvatarFile(this.avatarFile);
                sourceAvatar.recycle();
            }
            return new UploadResult(newErrorRes, avatar);
        }

        @Override
        protected void onCancelled(UploadResult result) {
            if (!(result == null || result.avatar == null)) {
                result.avatar.recycle();
            }
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(UploadResult result) {
            // The progress dialog is closed before the callback runs, so any toast or error dialog
            // appears without it.
            super.onPostExecute(result);
            dismissProgressDialog();
            ResultCallback<UploadResult> listener = listenerRef.getValue();
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }

    /**
     * Loads payment info for the identity row. Every caught exception falls through to the next
     * pass, so there are at most two calls. An auth failure refreshes the token before the second
     * call. The result is null after two failures or when no passport info can be built.
     */
    private static class PayInfoLoader implements DeviceQueryResults.RecommendSource<CloudHelper.PayInfo> {
        private final Context appContext;

        public PayInfoLoader(Context context) {
            this.appContext = context.getApplicationContext();
        }

        @Override
        public CloudHelper.PayInfo run() {
            PassportInfo passportInfo = XMPassportInfo.build(this.appContext, "passportapi");
            if (passportInfo == null) {
                Logger.w("UserDetailInfoFragment", "passport info is null");
                return null;
            }
            for (int i = 0; i < 2; i++) {
                try {
                    return CloudHelper.getPayInfo(passportInfo, "passportapi", this.appContext);
                } catch (AccessDeniedException e) {
                    Logger.e("UserDetailInfoFragment", "query pay info", e);
                } catch (AuthFailedException e) {
                    passportInfo.refreshAuthToken(this.appContext);
                } catch (InvalidResponseException e) {
                    Logger.e("UserDetailInfoFragment", "query pay info", e);
                } catch (ServerException e) {
                    Logger.e("UserDetailInfoFragment", "query pay info", e);
                } catch (IOException e) {
                    Logger.e("UserDetailInfoFragment", "query pay info", e);
                }
            }
            return null;
        }
    }

    /**
     * Skipped when the fragment is detached. If the fragment is resumed, its own receiver picks
     * this up and reloads the screen.
     */
    private void broadcastUserInfoChanged() {
        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent("com.xiaomi.action.XIAOMI_USER_INFO_CHANGED"));
        }
    }

    /**
     * Rebuilds the gender dropdown from the stored gender value. It runs from onCreateView, from
     * refreshUserInfo and after a gender upload.
     */
    private void setupGenderPreference() {
        Account account = AccountManagerHelper.getInstance(getContext()).getAccount();
        if (account == null) {
            Logger.w("UserDetailInfoFragment", "no contoso account");
            return;
        }
        String genderValue = AccountManagerHelper.getInstance(getContext()).getUserData(account, "acc_user_gender");
        String currentGender = null;
        String[] genderList = getResources().getStringArray(ArrayRes.gender_entries);
        // With no stored gender, the list becomes three items: the "not set" label, entries[0] and
        // entries[1]. Otherwise the resource entries are used as they are: a stored value equal to
        // Gender.MALE's value selects entries[0], and any other non-empty value selects
        // entries[1].
        if (TextUtils.isEmpty(genderValue)) {
            currentGender = getString(StringIds.gender_not_set);
            genderList = new String[]{currentGender, genderList[0], genderList[1]};
        } else {
            currentGender = genderValue.equals(Gender.MALE.getValue()) ? genderList[0] : genderList[1];
        }
        this.genderPref.setValue(currentGender);
        this.genderPref.setEntries(genderList);
        // Entries double as entry values, so the change listener compares display strings.
        this.genderPref.setEntryValues(genderList);
        final String[] finalGenderList = genderList;
        this.genderPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                // Matching from the end works for both list shapes: the last entry means female
                // and the one before it means male. Choosing "not set" in the three-item list
                // uploads nothing. Returning false leaves the shown value unchanged until
                // UploadFinishListener rebuilds the dropdown after the upload succeeds.
                if (newValue.equals(finalGenderList[finalGenderList.length - 1])) {
                    UserDetailInfoFragment.this.uploadProfileField(ProfileFieldType.TYPE_GENDER, (String) null, (Calendar) null, Gender.FEMALE);
                } else if (newValue.equals(finalGenderList[finalGenderList.length - 2])) {
                    UserDetailInfoFragment.this.uploadProfileField(ProfileFieldType.TYPE_GENDER, (String) null, (Calendar) null, Gender.MALE);
                }
                return false;
            }
        });
    }

    /**
     * startActivity throws ActivityNotFoundException when the given package cannot handle the view
     * intent; openMipayPage catches it.
     */
    private void openUriWithPackage(Uri uri, String pkgName) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(uri);
        intent.setPackage(pkgName);
        startActivity(intent);
    }

    /**
     * The id is placed into the page URL. The wallet package is tried first, and if it has no
     * handler the same URI opens in a browser.
     */
    private void openMipayPage(String extraId) {
        Uri uri = Uri.parse(String.format("https://app.wallet.example?id=%s&miref=miaccount&partnerId=PARTNER_ID", extraId));
        try {
            openUriWithPackage(uri, "com.mipay.wallet");
        } catch (ActivityNotFoundException e) {
            openInBrowser(getContext(), uri);
        }
    }

    /**
     * Offers two sources: index 0 is the camera and index 1 is the gallery. Each launch is handed
     * to UserAgreement as a Runnable. Both use request code 1, so onActivityResult treats the two
     * results the same way.
     */
    private void showAvatarSourceDialog() {
        FragmentActivity fragmentActivity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        builder.setTitle(StringIds.avatar_source_title);
        builder.setNegativeButton(17039360, (DialogInterface.OnClickListener) null);
        builder.setSingleChoiceItems(new String[]{getString(StringIds.avatar_from_camera), getString(StringIds.avatar_from_gallery)}, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    UserAgreement.requireCameraAgreement(UserDetailInfoFragment.this.getContext(), new Runnable() {
                        @Override
                        public void run() {
                            // The camera needs a target file to write into; without one, only the
                            // storage-unavailable toast is shown.
                            if (UserDetailInfoFragment.this.getAvatarFile() == null) {
                                ToastUtils.showToast(CommonResource.storage_unavailable);
                                return;
                            }
                            // The photo is written to getAvatarUri(). onActivityResult falls back
                            // to that URI when the camera result carries no data.
                            Intent intent = ImagePickerUtils.createCaptureIntent(UserDetailInfoFragment.this.getAvatarUri());
                            intent.setPackage("com.android.camera");
                            UserDetailInfoFragment.this.startActivityForResult(intent, 1);
                        }
                    });
                } else if (which == 1) {
                    UserAgreement.requireGalleryAgreement(UserDetailInfoFragment.this.getContext(), new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = ImagePickerUtils.createPickerIntent(UserDetailInfoFragment.this.getActivity());
                            if (intent != null) {
                                UserDetailInfoFragment.this.startActivityForResult(intent, 1);
                            } else {
                                ToastUtils.showToast(StringIds.no_gallery_app);
                            }
                        }
                    });
                }
                // The chooser closes right after any tap, whichever option was picked.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private File getAvatarFile() {
        if (this.avatarFile == null) {
            return AvatarFileUtils.getDefaultAvatarFile(getActivity());
        }
        return this.avatarFile;
    }

    /**
     * Builds a content URI through the FileProvider authority so camera and crop apps can use the
     * file. It is computed once and cached in avatarUri.
     */
    private Uri getAvatarUri() {
        if (this.avatarUri == null) {
            this.avatarUri = FileProvider.getUriForFile(getActivity(), "com.xiaomi.account.fileprovider", getAvatarFile());
        }
        return this.avatarUri;
    }

    /**
     * Cancels any running upload together with its dialog and callback, then uploads the file the
     * crop step wrote, on the shared executor.
     */
    private void uploadAvatar() {
        if (this.avatarUploadTask != null) {
            this.avatarUploadTask.cancelUpload();
            this.avatarUploadTask = null;
        }
        this.avatarUploadTask = new AvatarUploadTask(getActivity(), getChildFragmentManager(), new ResultCallback<UploadResult>() {
            @Override
            public void onResult(UploadResult result) {
                if (result == null) {
                    ToastUtils.showToast(StringIds.avatar_upload_failed);
                } else if (result.avatar != null) {
                    UserDetailInfoFragment.this.avatarPref.setValueIcon(new BitmapDrawable(UserDetailInfoFragment.this.getActivity().getResources(), result.avatar));
                    UserDetailInfoFragment.this.broadcastUserInfoChanged();
                } else {
                    // For example, an IOException yields network_error and that toast is shown. A
                    // result of -1 with no avatar falls back to avatar_upload_error. A
                    // pass-through result, whose resultCode is 0, goes to PassThroughErrorHandler
                    // instead.
                    int resultCode = result.resultCode == -1 ? StringIds.avatar_upload_error : result.resultCode;
                    if (result.errorInfo != null) {
                        PassThroughErrorHandler.handle(UserDetailInfoFragment.this.getActivity(), result.errorInfo);
                    } else {
                        ToastUtils.showToast(resultCode);
                    }
                }
            }
        }, getAvatarFile());
        this.avatarUploadTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
    }

    /**
     * Requests a square crop with width and height both set to avatar_crop_size pixels, written
     * into the avatar URI. Request code 16 then starts the upload. A null crop intent is only
     * logged; any exception shows the crop-failed toast.
     */
    private void cropImage(Uri inputUri) {
        if (inputUri == null) {
            Logger.w("UserDetailInfoFragment", "inputUri is null");
            return;
        }
        try {
            int width = getResources().getDimensionPixelSize(DimenRes.avatar_crop_size);
            int height = width;
            Intent cropAvatarIntent = ImagePickerUtils.createCropIntent(getActivity(), inputUri, getAvatarUri(), width, height);
            if (cropAvatarIntent != null) {
                cropAvatarIntent.putExtra("tips", getString(StringIds.crop_avatar_tips));
                startActivityForResult(cropAvatarIntent, 16);
                return;
            }
            Logger.w("UserDetailInfoFragment", "Unexpectedly, Crop action cannot be handled");
        } catch (Exception e) {
            Logger.e("UserDetailInfoFragment", "Cannot crop image", e);
            ToastUtils.showToastWithDuration(StringIds.crop_image_failed, 1);
        }
    }

    /**
     * A null type does nothing. A pending task of the same type is cancelled first. If the
     * activity is gone or finishing, nothing new starts and the map keeps the cancelled old task.
     */
    private void uploadProfileField(ProfileFieldType type, String userName, Calendar birthday, Gender gender) {
        if (type != null) {
            if (this.uploadTasks == null) {
                this.uploadTasks = new HashMap<>();
            }
            ProfileFieldUploadTask oldTask = this.uploadTasks.get(type);
            if (oldTask != null) {
                oldTask.cancelTask();
            }
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                ProfileFieldUploadTask newTask = new ProfileFieldUploadTask(getActivity(), type, userName, gender, new UploadFinishListener());
                newTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
                this.uploadTasks.put(type, newTask);
            }
        }
    }

    /**
     * Cancels every pending field upload and empties the map. Removing through the iterator keeps
     * the iteration over keySet valid.
     */
    private void cancelUploadProfileTask() {
        if (this.uploadTasks != null) {
            Iterator<ProfileFieldType> keyItr = this.uploadTasks.keySet().iterator();
            while (keyItr.hasNext()) {
                ProfileFieldUploadTask task = this.uploadTasks.get(keyItr.next());
                if (task != null) {
                    task.cancelTask();
                }
                keyItr.remove();
            }
        }
    }

    /**
     * Returns null for a valid name, otherwise the message for the first rule that fails.
     * Examples: "" gives username_empty, "a" gives the too-short message with 2, a 21-character
     * name gives too-long with 20, "   " gives username_blank, and "a/b" gives
     * username_invalid_chars. Because length is checked first, a single space is reported as too
     * short, not blank.
     */
    private String getUserNameInvalidReason(String name) {
        if (TextUtils.isEmpty(name)) {
            return getString(StringIds.username_empty);
        }
        if (name.length() < 2) {
            return String.format(getResources().getString(CommonResource.username_too_short), new Object[]{Integer.valueOf(2)});
        }
        if (name.length() > 20) {
            return String.format(getResources().getString(CommonResource.username_too_long), new Object[]{Integer.valueOf(20)});
        }
        if (name.matches("\\s+")) {
            return getString(StringIds.username_blank);
        }
        if (name.contains("<") || name.contains(">") || name.contains("/") || name.contains("%")) {
            return getString(StringIds.username_invalid_chars);
        }
        return null;
    }

    /**
     * Cancels any earlier load and runs PayInfoLoader on the shared executor. The callback ignores
     * null data and skips the update when the activity is gone or finishing.
     */
    private void loadIdentityInfo() {
        if (this.identityLoadTask != null) {
            this.identityLoadTask.cancel();
        }
        this.identityLoadTask = new DeviceQueryResults.RecommendTaskBuilder().setSource(new PayInfoLoader(getActivity())).setCallback(new DeviceQueryResults.RecommendCallback<CloudHelper.PayInfo>() {
            public void onPayInfoLoaded(CloudHelper.PayInfo data) {
                if (data != null) {
                    Activity activity = UserDetailInfoFragment.this.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        UserDetailInfoFragment.this.showIdentityStatus(data);
                    }
                }
            }

            @Override
            public void run(CloudHelper.PayInfo data) {
                onPayInfoLoaded(data);
            }
        }).build();
        this.identityLoadTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
    }

    private void showIdentityStatus(CloudHelper.PayInfo payInfo) {
        // Only the summary of the identity row changes, to verified or not verified.
        setPreferenceSummary("pref_identity", getString(payInfo.identity ? StringIds.identity_verified : StringIds.identity_not_verified));
    }

    /**
     * The ISO code is captured by the callback, so the region is resolved once the country data
     * has loaded. A new call cancels a lookup that is still pending.
     */
    private void queryCountryCode(final String areaISO) {
        if (this.countryCodeTask != null) {
            this.countryCodeTask.cancel();
        }
        this.countryCodeTask = CountryCodeData.createPhoneNumberUtil(new DeviceQueryResults.RecommendCallback<CountryCodeData.CountryData>() {
            public void onCountryData(CountryCodeData.CountryData data) {
                UserDetailInfoFragment.this.countryInfo = data;
                UserDetailInfoFragment.this.refreshViewStateByISO(areaISO);
            }

            @Override
            public void run(CountryCodeData.CountryData data) {
                onCountryData(data);
            }
        });
        this.countryCodeTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
    }

    /**
     * Reloads every row from the account store. Without an account the hosting activity is
     * finished. Identity status is fetched only when the payment feature is available, matching
     * its removal in onCreateView. The avatar icon changes only when a stored drawable is found,
     * and the region resolves asynchronously.
     */
    private void refreshUserInfo() {
        Account account = AccountManagerHelper.getInstance(getActivity()).getAccount();
        if (account == null) {
            getActivity().finish();
            return;
        }
        AccountManager am = (AccountManager) getActivity().getSystemService(Context.ACCOUNT_SERVICE);
        String user_name = am.getUserData(account, "acc_user_name");
        if (TextUtils.isEmpty(user_name)) {
            user_name = getString(StringIds.username_not_set);
        }
        this.usernamePref.setSummary(user_name);
        this.userIdPref.setText(account.name);
        setupGenderPreference();
        if (MipayUtils.isMipayAvailable()) {
            loadIdentityInfo();
        }
        String avatarFileName = am.getUserData(account, "acc_avatar_file_name");
        Drawable avatar = IntentUtils.getAvatarDrawable(getActivity(), avatarFileName);
        if (avatar != null) {
            this.avatarPref.setValueIcon(avatar);
        }
        queryCountryCode(am.getUserData(account, "acc_user_region"));
        boolean isTabletVersion = BuildInfo.isTablet;
    }

    /**
     * Three outcomes: an empty ISO shows the row with "not set"; an unknown ISO, or a country with
     * no name, hides the row; otherwise the row shows the country name.
     */
    private void refreshViewStateByISO(String areaISO) {
        if (TextUtils.isEmpty(areaISO)) {
            Logger.w("UserDetailInfoFragment", "empty area iso");
            this.regionPref.setVisible(true);
            this.regionPref.setText(StringIds.region_not_set);
            return;
        }
        CountryCodeData.CountryCode code = CountryCodeData.getCountryByIso(areaISO, this.countryInfo);
        if (code == null || TextUtils.isEmpty(code.name)) {
            this.regionPref.setVisible(false);
            return;
        }
        this.regionPref.setVisible(true);
        this.regionPref.setText(code.name);
    }

    /**
     * Shows a nickname editor whose error line is hidden again as soon as the text changes.
     */
    private void showUserNameUpdateDialog() {
        View dialogView = LayoutInflater.from(getContext()).inflate(LayoutRes.dialog_edit_username, null);
        final EditText nameInput = (EditText) dialogView.findViewById(IdRes.username_input);
        final TextView hintText = (TextView) dialogView.findViewById(IdRes.username_error_text);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                hintText.setVisibility(View.GONE);
            }
        });
        nameInput.setTextDirection(2);
        // Prefilled with the current summary, which may be the "not set" placeholder, with the
        // cursor placed at the end.
        nameInput.setText(this.usernamePref.getSummary());
        nameInput.setSelection(nameInput.getText().length());
        // The positive button gets a null listener here and a real one after show(), because
        // getButton only works once the dialog is shown. This way an invalid name does not close
        // the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(StringIds.edit_username_title).setView(dialogView).setPositiveButton(17039370, (DialogInterface.OnClickListener) null).setNegativeButton(17039360, (DialogInterface.OnClickListener) null).show();
        dialog.getButton(-1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = nameInput.getText().toString();
                String invalidReason = UserDetailInfoFragment.this.getUserNameInvalidReason(userName);
                // The error is shown under the field and the dialog stays open for another try.
                if (!TextUtils.isEmpty(invalidReason)) {
                    hintText.setText(invalidReason);
                    hintText.setVisibility(View.VISIBLE);
                    return;
                }
                // On a valid name, the keyboard is hidden and only the name field is uploaded.
                dialog.dismiss();
                SystemHelper.toggleSoftInput(UserDetailInfoFragment.this.getActivity(), nameInput, false);
                UserDetailInfoFragment.this.uploadProfileField(ProfileFieldType.TYPE_USER_NAME, userName, (Calendar) null, (Gender) null);
            }
        });
        dialog.getButton(-2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SystemHelper.toggleSoftInput(UserDetailInfoFragment.this.getActivity(), nameInput, false);
            }
        });
    }

    /**
     * Returns true for every key, including unknown ones, and false only when an activity to
     * launch is missing. The user ID is read at click time, so the copy step copies the text shown
     * then.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            String prefKey = preference.getKey();
            if ("pref_account_username".equals(prefKey)) {
                showUserNameUpdateDialog();
            } else if ("pref_account_userid".equals(prefKey)) {
                final CharSequence userId = this.userIdPref.getText();
                UserAgreement.requestPermissionEditor(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        ClipboardUtil.copyToClipboard(UserDetailInfoFragment.this.getContext(), UserDetailInfoFragment.this.getString(StringIds.account_id_label), userId, false);
                        ToastUtils.showToast(StringIds.copied_to_clipboard);
                    }
                });
            } else if ("pref_identity".equals(prefKey)) {
                openMipayPage("mipay.identityCenter");
            } else if ("pref_account_avatar".equals(prefKey)) {
                showAvatarSourceDialog();
            }
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.e("UserDetailInfoFragment", "activity not found", e);
            ToastUtils.showToastWithDuration(StringIds.activity_not_found, 1);
            return false;
        }
    }

    @Override
    protected String getPageName() {
        return "UserDetailInfoFragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the camera or gallery pick and 16 is the crop.
        if (requestCode != 1) {
            if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
                uploadAvatar();
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // A gallery pick carries its URI in data. A camera capture may return no data, in
            // which case the photo is read from the avatar URI. Data with a null URI reaches
            // cropImage, which only logs it.
            Uri inputUri = null;
            if (data != null) {
                inputUri = data.getData();
            } else if (getAvatarFile() == null) {
                ToastUtils.showToast(CommonResource.storage_unavailable);
                return;
            } else {
                inputUri = getAvatarUri();
            }
            cropImage(inputUri);
        }
    }

    /**
     * Looks up each preference and attaches listeners before the view is built. The region row
     * stays hidden and unselectable until the country lookup finishes. The identity row is removed
     * when the payment feature is unavailable. A user-data query is then started through the
     * account task service.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.usernamePref = (AccountValuePreference) findPreference("pref_account_username");
        setPreferenceListener(this.usernamePref, this);
        this.userIdPref = (TextPreference) findPreference("pref_account_userid");
        setPreferenceListener(this.userIdPref, this);
        this.avatarPref = (AccountValuePreference) findPreference("pref_account_avatar");
        setPreferenceListener(this.avatarPref, this);
        this.genderPref = (DropDownPreference) findPreference("pref_account_user_gender");
        setupGenderPreference();
        this.regionPref = (TextPreference) findPreference("pref_account_user_region");
        this.regionPref.setVisible(false);
        this.regionPref.setSelectable(false);
        this.regionPref.setPersistent(false);
        this.identityPref = (AccountValuePreference) findPreference("pref_identity");
        setPreferenceListener(this.identityPref, this);
        PreferenceGroup category = (PreferenceCategory) findPreference("pref_account_user_base_info");
        if (!MipayUtils.isMipayAvailable()) {
            category.removePreference(this.identityPref);
        }
        XiaomiAccountTaskService.startQueryUserData(getActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Cancels every background task. The avatar upload goes through cancelUpload so its callback
     * cannot reach the destroyed fragment.
     */
    @Override
    public void onDestroy() {
        cancelUploadProfileTask();
        if (this.avatarUploadTask != null) {
            this.avatarUploadTask.cancelUpload();
            this.avatarUploadTask = null;
        }
        if (this.identityLoadTask != null) {
            this.identityLoadTask.cancel();
            this.identityLoadTask = null;
        }
        if (this.countryCodeTask != null) {
            this.countryCodeTask.cancel();
            this.countryCodeTask = null;
        }
        super.onDestroy();
    }

    /**
     * The null check covers resumes where ensureAccountLoaded returned false and no receiver was
     * registered.
     */
    @Override
    public void onPause() {
        if (this.userInfoReceiver != null) {
            getActivity().unregisterReceiver(this.userInfoReceiver);
            this.userInfoReceiver = null;
        }
        super.onPause();
    }

    /**
     * The receiver is registered only after the account check passes, and a fresh instance is
     * created on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!ensureAccountLoaded()) {
            return;
        }
        this.userInfoReceiver = new UserInfoChangedReceiver();
        BroadcastUtils.registerReceiver(getActivity(), this.userInfoReceiver, new IntentFilter("com.xiaomi.action.XIAOMI_USER_INFO_CHANGED"), false);
    }

    /**
     * First fill of the screen, once the view and preferences exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshUserInfo();
    }

    /**
     * Loads the preference hierarchy from the resource. The findPreference calls in onCreateView
     * rely on this having run first.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(ThemeIds.user_detail_info, rootKey);
    }
}
