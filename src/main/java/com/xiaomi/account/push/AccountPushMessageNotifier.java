/*
 * Shows a decrypted account push message as a system notification whose tap target comes from the
 * message url. doNotify turns the url into an Intent through parseIntentUri. That intent is kept
 * only if it resolves to an activity and either uses ACTION_VIEW or resolves into this app's own
 * package. Otherwise the notification is posted with no tap action. The two protected methods let
 * a subclass swap the builder and the posting step.
 */
package com.xiaomi.account.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Patterns;

import com.xiaomi.account.R;
import com.xiaomi.accountsdk.utils.AccountLog;

import java.net.URISyntaxException;

public class AccountPushMessageNotifier {

    private static final String TAG = AccountPushMessageNotifier.class.getSimpleName();

    /**
     * Every notification uses this fixed id, so a new message replaces one still on screen instead
     * of adding another.
     */
    private static final int NOTIFICATION_ID = 1001;

    public AccountPushMessageNotifier() {
    }

    protected Notification.Builder getNotificationBuilder(Context context) {
        return new Notification.Builder(context);
    }

    public void doNotify(Context context,
            AccountPushMessageDecrypter.DecryptedMessage decryptedMessage) {
        if (context == null || decryptedMessage == null) {
            return;
        }
        PendingIntent pendingIntent = null;
        // An unparsable or rejected url leaves pendingIntent null, and the notification is still
        // posted without a content intent.
        if (decryptedMessage.url != null) {
            Intent intent = parseIntentUri(context, decryptedMessage.url);
            if (intent != null) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            }
        }

        Notification notification = getNotificationBuilder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(decryptedMessage.title)
                .setContentText(decryptedMessage.content)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        doNotify(notificationManager, notification);
    }

    protected void doNotify(NotificationManager notificationManager, Notification notification) {
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private static boolean verifyIntentSafety(Context context, Intent intent) {
        if (intent != null) {
            ActivityInfo activityInfo =
                    intent.resolveActivityInfo(context.getPackageManager(),
                            PackageManager.MATCH_DEFAULT_ONLY);

            // Rejected when nothing resolves; otherwise accepted for any ACTION_VIEW intent, and
            // for other actions only when the resolved activity's package equals this app's,
            // ignoring case. For example, an intent: URI naming another app's activity with a
            // custom action is rejected.
            boolean invalid = activityInfo == null ||
                    (!Intent.ACTION_VIEW.equals(intent.getAction()) &&
                            !context.getPackageName().equalsIgnoreCase(activityInfo.packageName));
            if (!invalid) {
                return true;
            }
        }
        return false;
    }

    public static Intent parseIntentUri(Context context, String string) {
        Intent intent = null;
        try {
            // Strings matching the web URL pattern become a plain view intent; anything else is
            // parsed as an intent: URI, and a syntax error is logged and yields null.
            if (Patterns.WEB_URL.matcher(string).matches()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(string));
            } else {
                intent = Intent.parseUri(string, Intent.URI_INTENT_SCHEME);
            }
            if (!verifyIntentSafety(context, intent)) {
                intent = null;
            }
        } catch (URISyntaxException e) {
            AccountLog.e(TAG, "parseIntentUri", e);
        }
        return intent;
    }
}
