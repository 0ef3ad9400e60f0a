/*
 * Builds intents to pick, capture and crop an image. The picker uses either a PICK intent or the
 * system PICK_IMAGES picker, depending on shouldUseSystemPicker and the build region. The crop
 * intent grants URI access to every app that can handle it. Both the crop intent and the PICK
 * picker intent are pinned to the gallery package named in the code when that package resolves
 * them, and each returns null when no activity resolves.
 */
package account.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.List;

import common.Logger;

public abstract class ImagePickerUtils {
    private static void setCropExtras(Intent cropIntent, int width, int height) {
        // Aspect and output size both come from width and height, so the crop is requested at
        // exactly width x height.
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("scaleUpIfNeeded", true);
        cropIntent.putExtra("aspectX", width);
        cropIntent.putExtra("aspectY", height);
        cropIntent.putExtra("outputX", width);
        cropIntent.putExtra("outputY", height);
    }

    public static Intent createCropIntent(Context context, Uri inputUri, Uri outputUri, int width, int height) {
        // A null input URI returns null without building anything.
        if (inputUri == null) {
            Logger.info("PicturePickerUtils", "inputUri is null");
            return null;
        }
        try {
            // Start the Gallery to crop the picture
            final Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(inputUri, "image/*");
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // check activities
            final PackageManager pm = context.getPackageManager();
            // Each resolving app is granted read on the input and write on the output, because the
            // crop intent itself carries no grant flags.
            List<ResolveInfo> apps = pm.queryIntentActivities(cropIntent, 0);
            int size = apps.size();
            if (size == 0) {
                return null;
            } else {
                for (ResolveInfo resInfo : apps) {
                    final String packageName = resInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, inputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // When the gallery package is among the handlers, the intent is pinned to it;
                    // otherwise any resolving crop activity may open it.
                    if (TextUtils.equals(packageName, "com.miui.gallery")) {
                        cropIntent.setPackage("com.miui.gallery");
                    }
                }
            }
            setCropExtras(cropIntent, width, height);
            return cropIntent;
        } catch (Exception e) {
            Logger.warn("PicturePickerUtils", "Cannot crop image", e);
            return null;
        }
    }

    public static Intent createPickerIntent(Context context) {
        Intent retv;
        // International builds always use the PICK intent; other builds use the system picker only
        // when shouldUseSystemPicker returns true.
        if (!shouldUseSystemPicker(context) || BuildInfo.isInternationalBuild) {
            Logger.info("PicturePickerUtils", "use miui gallery picker");
            retv = new Intent("android.intent.action.PICK");
            retv.setType("image/*");
            final PackageManager pm = context.getPackageManager();
            List<ResolveInfo> apps = pm.queryIntentActivities(retv, 0);
            int size = apps.size();
            // Returns null when nothing handles PICK; the PICK_IMAGES branch is returned without a
            // resolution check.
            if (size == 0) {
                return null;
            } else {
                for (ResolveInfo resInfo : apps) {
                    final String packageName = resInfo.activityInfo.packageName;
                    if (TextUtils.equals(packageName, "com.miui.gallery")) {
                        retv.setPackage("com.miui.gallery");
                    }
                }
            }
        } else {
            Logger.info("PicturePickerUtils", "use system photo picker");
            retv = new Intent("android.provider.action.PICK_IMAGES");
            retv.setType("image/*");
        }


        MiuiIntentFlags.setForceSplitFlag(retv);
        return retv;
    }

    public static Intent createCaptureIntent(Uri tempUri) {
        Intent retv = new Intent("android.media.action.IMAGE_CAPTURE");
        retv.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        // Grants the capturing app write access to tempUri, so it can store the photo there.
        retv.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return retv;
    }


    public static boolean shouldUseSystemPicker(Context context) {
        // Starts true, so when the gallery lookup throws, for instance because the package is
        // absent, the system picker is chosen.
        boolean retv = true;
        try {
            int targetVersion = 1;
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.miui.gallery",
                    PackageManager.GET_META_DATA);
            // The system picker needs API 36 or higher and gallery meta-data
            // os_gallery_cmp_version above 1; e.g. 2 gives true, while 1 or a missing key gives
            // false.
            if (Build.VERSION.SDK_INT >= 36 &&// 16
                    info.metaData != null &&
                    info.metaData.containsKey("os_gallery_cmp_version")) {
                targetVersion = info.metaData.getInt("os_gallery_cmp_version", 0);
                retv = targetVersion > 1;
            } else {
                retv = false;
            }
        } catch (Exception e) {
            Logger.info("PicturePickerUtils", "gallery uninstalled");
        }
        return retv;
    }


}
