/*
 * Lets a fragment's user choose a new account avatar from the camera or the gallery, crop it, and
 * upload it in the background. startPickAvatar shows a chooser that launches a picker activity.
 * The host fragment must forward its onActivityResult to handleActivityResult, which moves from
 * pick to crop to upload by request code. The camera output, the crop output and the upload input
 * all share one cache file, exposed through a FileProvider URI. UploadUserAvatarTask decodes and
 * uploads that file, stores the returned URL and a local copy in the account's user data, deletes
 * the file, and reports back through a callback that hands the bitmap to the fragment if it
 * implements AvatarPickCallback.
 */
package com.xiaomi.account.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.xiaomi.account.R;
import com.xiaomi.passport.data.XMPassportInfo;
import com.xiaomi.account.task.TaskPostRunnable;
import com.xiaomi.account.utils.AccountToast;
import com.xiaomi.account.utils.BitmapUtils;
import com.xiaomi.account.utils.PicturePickerUtils;
import com.xiaomi.account.utils.UserAgreementRequester;
import com.xiaomi.accountsdk.account.ServerError;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.account.utils.ReferenceHolder;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.ui.SimpleDialogFragment;
import com.xiaomi.passport.utils.CommonUtils;
import com.xiaomi.passport.utils.ExecutorUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import miui.accounts.ExtraAccountManager;

import miuix.appcompat.app.AlertDialog;

public class AvatarPickController {
    private static final String TAG = "AvatarPickController";
    /**
     * Both the camera and the gallery launches use this code, so the result handler cannot tell
     * them apart; doCropPhoto tells them apart from the returned intent instead.
     */
    private static final int REQUEST_PICK_USER_AVATAR = 1;
    private static final int REQUEST_CROP_USER_AVATAR = 16;

    /**
     * Taken from the fragment in the constructor, so the controller must be built after the
     * fragment is attached to an activity.
     */
    private final Activity mActivity;
    private final Fragment mFragment;


    /**
     * Built on the first startPickAvatar call and reused for later ones.
     */
    private Dialog mPickAvatarDialog;
    private File mAvatarCachedFile;
    private Uri mFileProviderUri;
    /**
     * The current upload, kept so that a new upload can cancel the previous one and detach its
     * callback.
     */
    private UploadUserAvatarTask mUploadAvatarTask;

    public AvatarPickController(Fragment fragment) {
        mFragment = fragment;
        mActivity = fragment.getActivity();
    }

    /**
     * The host fragment implements this to receive the uploaded avatar; the controller checks for
     * it with instanceof and skips the call if it is absent.
     */
    public interface AvatarPickCallback {
        void onAvatarUploaded(Bitmap bitmap);
    }

    public void startPickAvatar() {
        if (mPickAvatarDialog == null) {
            final String[] items = new String[]{
                    mActivity.getString(R.string.account_user_avatar_from_camera),
                    mActivity.getString(R.string.account_user_avatar_from_album)
            };

            mPickAvatarDialog = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.user_avatar_update_title)
                    .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 is the camera entry and 1 the album entry, in the order of
                            // items. Each launch waits behind a user-agreement request that runs
                            // the Runnable, but the dialog is dismissed right away whether or not
                            // that Runnable later runs.
                            switch (which) {
                                case 0:
                                    UserAgreementRequester.requestUseCamera(mActivity, new Runnable() {
                                        @Override
                                        public void run() {
                                            // The camera writes the full photo to the cache file's
                                            // content URI rather than returning it in the result
                                            // intent.
                                            mFragment.startActivityForResult(PicturePickerUtils.getTakePhotoIntent(getFileProviderUri()), REQUEST_PICK_USER_AVATAR);
                                        }
                                    });
                                    break;

                                case 1:
                                    UserAgreementRequester.requestUseGallery(mActivity, new Runnable() {
                                        @Override
                                        public void run() {
                                            mFragment.startActivityForResult(PicturePickerUtils.getPickPictureIntent(), REQUEST_PICK_USER_AVATAR);
                                        }
                                    });
                                    break;
                            }
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
        mPickAvatarDialog.show();
    }

    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        AccountLog.i(TAG, "handleActivityResult>>>requestCode=" + requestCode + "   resultCode=" + resultCode);
        // Cancelled or failed picks and crops are dropped silently, and any earlier cached file
        // stays in place.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // For example, a gallery pick returns with code 1 and is sent to the cropper; the crop
        // then returns with 16 and starts the upload.
        switch (requestCode) {
            case REQUEST_PICK_USER_AVATAR: {
                doCropPhoto(data);
                break;
            }
            case REQUEST_CROP_USER_AVATAR: {
                doUploadPhoto();
                break;
            }
        }
    }

    private void doCropPhoto(Intent data) {
        // A null result intent, or one without data, is treated as the camera case and points to
        // the cache file URI. A gallery pick carries its URI in getData().
        Uri inputUri = data == null || data.getData() == null ? getFileProviderUri() : data.getData();
        if (inputUri == null) {
            AccountLog.i(TAG, "inputUri is null");
            return;
        }

        int size = mActivity.getResources().getDimensionPixelSize(R.dimen.upload_user_avatar_size);
        // The cropper reads from inputUri and writes the result, sized by the
        // upload_user_avatar_size dimension on both sides, to the cache file URI that the upload
        // later reads. In the camera case the input and output are the same URI. If the utility
        // returns a null intent, no crop is started.
        Intent intent = PicturePickerUtils.getCropPictureIntent(mActivity, inputUri, getFileProviderUri(), size, size);
        if (intent != null) {
            intent.putExtra("tips", mActivity.getString(R.string.account_crop_user_avatar));
            mFragment.startActivityForResult(intent, REQUEST_CROP_USER_AVATAR);
        }
    }

    private void doUploadPhoto() {
        // Cancelling clears the old task's callback and dialog first, so a late result from that
        // task never reaches the fragment.
        if (mUploadAvatarTask != null) {
            mUploadAvatarTask.cancelAndRelease();
        }
        mUploadAvatarTask = new UploadUserAvatarTask(mActivity, mFragment.getChildFragmentManager(), new TaskPostRunnable<UploadAvatarTaskResult>() {
            @Override
            public void onTaskPostRun(UploadAvatarTaskResult result) {
                // A null result means the task stopped before any upload, because there was no
                // account, the file could not be decoded, or the passport info was missing.
                if (result == null) {
                    AccountToast.showToastMessage(R.string.passport_reset_fail_title);
                } else if (result.bitmap != null) {
                    if (mFragment instanceof AvatarPickCallback) {
                        ((AvatarPickCallback) mFragment).onAvatarUploaded(result.bitmap);
                    }
                } else {
                    int msgId = result.errorMsgResId;
                    // -1 is the task's starting value and means no specific error was recorded.
                    if (msgId == -1) {
                        msgId = R.string.passport_error_unknown;
                    }

                    // A server-supplied error takes precedence over the message id.
                    if (result.serverError != null) {
                        CommonUtils.showLocalizedErrorMessage(mActivity, null, null, result.serverError.getTitle(), result.serverError.getTips());
                    } else {
                        AccountToast.showToastMessage(msgId);
                    }
                }
            }
        }, getFileProviderFile());
        mUploadAvatarTask.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    private Uri getFileProviderUri() {
        // Created once and cached. The URI always points to the same file, so repeated camera and
        // crop runs overwrite it.
        if (mFileProviderUri == null) {
            mFileProviderUri = FileProvider.getUriForFile(mActivity, "com.xiaomi.account.fileprovider", getFileProviderFile());
        }
        return mFileProviderUri;
    }

    private File getFileProviderFile() {
        if (mAvatarCachedFile == null) {
            // The name is fixed inside the app cache directory, so every controller in the app
            // uses this same path.
            mAvatarCachedFile = new File(mActivity.getCacheDir(), "xiaomi_user_avatar_file");
        }
        return mAvatarCachedFile;
    }

    /**
     * Carries one of two outcomes: a new bitmap or an error message id, or else a server error. In
     * the server-error form errorMsgResId stays 0, which is not shown because the callback checks
     * serverError first.
     */
    private static class UploadAvatarTaskResult {

        private int errorMsgResId;
        public Bitmap bitmap;
        public ServerError serverError;

        private UploadAvatarTaskResult(int errorMsgResId, Bitmap bitmap) {
            this.errorMsgResId = errorMsgResId;
            this.bitmap = bitmap;
        }

        private UploadAvatarTaskResult(ServerError serverError) {
            this.serverError = serverError;
        }
    }

    private static class UploadUserAvatarTask extends AsyncTask<Void, Void, UploadAvatarTaskResult> {
        /**
         * The application context is kept rather than the activity, so the background work does
         * not hold on to the activity.
         */
        private final Context mAppContext;
        private final FragmentManager mFragmentManager;
        /**
         * The holders let cancelAndRelease and dismissAndReleaseDialog drop the callback and the
         * dialog by setting them to null; after that, onPostExecute skips them.
         */
        private final ReferenceHolder<SimpleDialogFragment> mDialogRef;
        private final ReferenceHolder<TaskPostRunnable<UploadAvatarTaskResult>> mRunnableRef;
        private final File mAvatarFile;

        public UploadUserAvatarTask(Context context, FragmentManager fm, TaskPostRunnable<UploadAvatarTaskResult> callback, File file) {
            mAppContext = context.getApplicationContext();
            mFragmentManager = fm;
            mRunnableRef = new ReferenceHolder<>(callback);
            mAvatarFile = file;
            SimpleDialogFragment dialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                    .setMessage(mAppContext.getString(R.string.user_avatar_uploading))
                    .create();
            // Dismissing the progress dialog cancels the task with interruption. AsyncTask then
            // calls onCancelled instead of onPostExecute, so the callback is not run.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);
                }
            });
            mDialogRef = new ReferenceHolder<>(dialog);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SimpleDialogFragment progress = mDialogRef.get();
            if (progress != null) {
                progress.show(mFragmentManager, "uploadAvatarProgress");
            }
        }

        @Override
        protected UploadAvatarTaskResult doInBackground(Void... voids) {
            // Each null return leaves the caller to show a generic failure toast.
            Account account = ExtraAccountManager.getXiaomiAccount(mAppContext);
            if (account == null) {
                AccountLog.w(TAG, "no xiaomi account");
                return null;
            }

            Bitmap avatar = BitmapFactory.decodeFile(mAvatarFile.getPath());
            // An unreadable file is removed here, because this path never reaches the finally
            // block below that also deletes it.
            if (avatar == null) {
                deleteFile(mAvatarFile);
                return null;
            }

            AccountManager am = AccountManager.get(mAppContext);

            XMPassportInfo passportInfo = XMPassportInfo.build(mAppContext, "passportapi");

            // This null case returns before the try, so the cache file is kept.
            if (passportInfo == null) {
                AccountLog.w(TAG, "passport info is null");
                return null;
            }

            FileInputStream fis = null;
            Bitmap newAvatar = null;
            int errorMsgId = -1;
            try {

                // At most two attempts are made. Only AuthenticationFailureException falls through
                // to a second attempt, after refreshing the token; success and every other caught
                // error break out. Example: the first upload fails authentication, the token is
                // refreshed and the second attempt succeeds. errorMsgId still holds the
                // bad-authentication id, but newAvatar is set, and the callback checks the bitmap
                // first, so success is reported. If both attempts fail authentication, the result
                // has a null bitmap and the bad-authentication message.
                for (int i = 0; i < 2; i++) {
                    try {
                        String avatarUrl = XMPassport.uploadXiaomiUserIcon(passportInfo, avatar);
                        // The server URL is recorded first, and the scaled photo and the local
                        // file copy follow it.
                        am.setUserData(account, "acc_avatar_url", avatarUrl);

                        int size = mAppContext.getResources().getDimensionPixelSize(R.dimen.passport_head_icon_size);
                        // Scaled to the head icon size; this is the bitmap handed back to the
                        // fragment.
                        newAvatar = miuix.graphics.BitmapFactory.createPhoto(mAppContext, avatar, size);

                        fis = new FileInputStream(mAvatarFile);

                        // The copy is named per account, so each account keeps its own file while
                        // the shared cache file is deleted below.
                        String fileName = "xiaomi_user_avatar_" + account.name;
                        BitmapUtils.saveAsFile(mAppContext, fis, fileName);
                        am.setUserData(account, "acc_avatar_file_name", fileName);

                        break;

                    } catch (InvalidParameterException e) {
                        AccountLog.e(TAG, "uploadInfoToServer error", e);
                        errorMsgId = R.string.account_invalid_user_avatar;
                        break;

                    } catch (AccessDeniedException e) {
                        AccountLog.e(TAG, "uploadInfoToServer error", e);
                        errorMsgId = R.string.passport_access_denied;
                        break;

                    } catch (IOException e) {
                        AccountLog.e(TAG, "uploadInfoToServer error", e);
                        errorMsgId = R.string.passport_error_network;
                        break;

                    } catch (AuthenticationFailureException e) {
                        AccountLog.e(TAG, "uploadInfoToServer error", e);
                        passportInfo.refreshAuthToken(mAppContext);
                        errorMsgId = R.string.passport_bad_authentication;

                    } catch (InvalidResponseException e) {
                        AccountLog.e(TAG, "uploadInfoToServer error", e);

                        // Returning here still runs the finally block, so the stream is closed and
                        // the cache file is deleted.
                        ServerError serverError = e.getServerError();
                        if (serverError != null) {
                            return new UploadAvatarTaskResult(serverError);
                        }

                        errorMsgId = R.string.passport_error_server;
                        break;

                    } catch (CipherException e) {
                        AccountLog.e(TAG, "uploadInfoToServer error", e);
                        errorMsgId = R.string.passport_error_server;
                        break;
                    }
                }
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        AccountLog.i(TAG, "fileInputStream", e);
                    }
                }
                // The cache file is deleted after the loop whether the upload succeeded or not, so
                // each new upload needs a fresh pick and crop.
                deleteFile(mAvatarFile);

                // 关注oom，及时回收bitmap
                if (avatar != null) {
                    avatar.recycle();
                }
            }

            // errorMsgId is still -1 here only if no exception was caught.
            return new UploadAvatarTaskResult(errorMsgId, newAvatar);
        }

        @Override
        protected void onPostExecute(UploadAvatarTaskResult uploadAvatarTaskResult) {
            super.onPostExecute(uploadAvatarTaskResult);
            dismissAndReleaseDialog();
            TaskPostRunnable<UploadAvatarTaskResult> callback = mRunnableRef.get();
            if (callback != null) {
                callback.onTaskPostRun(uploadAvatarTaskResult);
            }
        }

        @Override
        protected void onCancelled(UploadAvatarTaskResult result) {
            // A cancelled task's bitmap has no receiver, so it is recycled here.
            if (result != null && result.bitmap != null) {
                result.bitmap.recycle();
            }
            super.onCancelled(result);
        }

        public void cancelAndRelease() {
            // The callback is cleared first, so nothing reaches the controller even if the
            // background work has already finished.
            mRunnableRef.set(null);
            dismissAndReleaseDialog();
            cancel(true);
        }

        private void dismissAndReleaseDialog() {
            SimpleDialogFragment dialog = mDialogRef.get();
            // The dialog has a parent fragment only once it has been shown through the child
            // FragmentManager; before onPreExecute nothing is dismissed and the reference is kept.
            // dismissAllowingStateLoss lets this run after the host has saved its state.
            if (dialog != null && dialog.getParentFragment() != null) {
                dialog.dismissAllowingStateLoss();
                mDialogRef.set(null);
            }
        }

        private void deleteFile(File file) {
            if (file == null) {
                return;
            }
            // Only an existing regular file is removed; a missing path or a directory is left
            // alone.
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }
}
