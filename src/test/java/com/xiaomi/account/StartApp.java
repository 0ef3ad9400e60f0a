package com.xiaomi.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.AccountInfo;

import accountserver.AccountServer;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import account.cloud.UserAgreementRequester;

/**
 * The start command (README): boots the Application from the manifest under Robolectric, starts the launcher
 * activity from its launch intent, drives it to resumed, follows the activity it opens in turn, and prints the
 * visible texts of the screen it ends on, with a PNG screenshot in target/start.png. It first starts the
 * account server's stand-in (stubs/accountserver), which points the app's server addresses at itself.
 * With start.account=PHONE:PASSWORD (a system property, or the environment variable START_ACCOUNT) it
 * registers that phone through the server's registration path and signs in with the app's own login
 * code before the launcher starts, so the home page shows that account.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AccountServer server = AccountServer.start();
        try {
            start(server);
        } finally {
            server.stop();
        }
    }

    private void start(AccountServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true); // as on a device, an intent that nothing handles throws
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Account server: " + server.baseUrl());
        String account = System.getProperty("start.account", System.getenv("START_ACCOUNT"));
        if (account != null && account.contains(":")) {
            signIn(app, server, account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            System.out.println("The manifest names no launcher activity.");
            return;
        }
        Activity activity = null;
        for (int hop = 0; intent != null && hop < 5; hop++) {
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("Not built yet: " + intent.getComponent().getClassName());
                break;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            if (hop > 0) {
                // Android gives the starting activity's package as the referrer; Robolectric a placeholder.
                ReflectionHelpers.setField(Activity.class, controller.get(), "mReferrer", app.getPackageName());
            }
            activity = controller.setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Started " + cls.getName() + (activity.isFinishing() ? " (finishing)" : ""));
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
                intent = target == null ? null : intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
            }
        }
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getName() + ":");
        printTexts(root);
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Registers the phone with the server (SMS code from its outbox) and signs in as the app does. */
    private static void signIn(Application app, AccountServer server, String phone, String password) throws Exception {
        UserAgreementRequester.saveUserAgreement(app, true); // the user accepts the agreement before signing up
        String userId = TestAccounts.register(server, phone, password);
        AccountInfo info = TestAccounts.signIn(userId, password, null);
        System.out.println("Signed in: " + info.userId + " (phone " + phone + ")");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
