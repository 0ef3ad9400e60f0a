/*
 * Asks the user, from a worker thread, to confirm whether a phone number that may belong to a
 * recycled account is theirs, then passes the answer to LoginFragmentFactory.handleRecycled. Each
 * static resolve method builds RecycledParams from its login task, adding phoneInfo in the risk
 * variant, and creates a new instance. waitForConfirmation posts the dialog to the main looper and
 * blocks on lock until a button sets userChoice. It must not run on the main thread, which has to
 * show the dialog.
 */
package account.risk;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;

import miuix.appcompat.app.AlertDialog;

import account.login.LoginTask;

import account.login.PhoneLoginTask;

public class RiskConfirmDialog {

    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Null means unanswered; the wait loop exits only once a button or an interrupt sets it.
     */
    private Boolean userChoice = null;
    /**
     * Guards userChoice and is the monitor the waiting thread sleeps on.
     */
    private Object lock = new Object();

    private RiskConfirmDialog(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    private void showConfirmDialog(RegisterUserInfo userInfo) {
        // Created and shown on the main looper so that the dialog lives on the main thread whatever
        // the caller's thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so only the two buttons can end the wait; back presses and
                // outside taps cannot.
                final AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle(context.getString(StringIds.recycled_dialog_title))
                        .setMessage(Html.fromHtml(context.getString(StringIds.recycled_dialog_message, userInfo.displayName)))
                        .setCancelable(false)
                        .setPositiveButton(StringIds.recycled_dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                synchronized (lock) {
                                    // The value is set and notify is called under the lock, so the
                                    // blocked thread wakes and sees the answer.
                                    userChoice = true;
                                    lock.notify();
                                }
                            }
                        })
                        .setNegativeButton(StringIds.recycled_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                synchronized (lock) {
                                    userChoice = false;
                                    lock.notify();
                                }
                            }
                        }).create();
                dialog.show();
            }
        });
    }

    public static RegisterUserInfo resolveRecycledUser(Context context, FragmentManager fragmentManager, RegisterUserInfo userInfo, LoginTask task) {
        // Plain login tasks carry no phoneInfo, so null is passed.
        LoginFragmentFactory.RecycledParams params = new LoginFragmentFactory.RecycledParams(task.phone, task.ticket, null);
        return new RiskConfirmDialog(context, fragmentManager)
                .waitForConfirmation(userInfo, params);
    }

    public static RegisterUserInfo resolveRecycledUserWithRisk(Context context, FragmentManager fragmentManager, RegisterUserInfo userInfo, PhoneLoginTask task) {
        LoginFragmentFactory.RecycledParams params = new LoginFragmentFactory.RecycledParams(task.phone, task.ticket, task.phoneInfo);
        return new RiskConfirmDialog(context, fragmentManager)
                .waitForConfirmation(userInfo, params);
    }

    private RegisterUserInfo waitForConfirmation(RegisterUserInfo userInfo, LoginFragmentFactory.RecycledParams params) {
        // Only a STATUS_USED_POSSIBLY_RECYCLED user with needCheckRecycled is handled; any other
        // userInfo is returned unchanged.
        if (userInfo.status == RegisterUserInfo.RegisterStatus.STATUS_USED_POSSIBLY_RECYCLED && userInfo.needCheckRecycled) {
            if (userInfo.needUserConfirm) {
                showConfirmDialog(userInfo);
                // block until the user answers the dialog on the main thread
                try {
                    synchronized (lock) {
                        // The loop re-checks after each wake so a spurious wakeup does not end the
                        // wait early.
                        while (userChoice == null) {
                            lock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt restores the interrupt flag and counts as a decline unless an
                    // answer already arrived.
                    Thread.currentThread().interrupt();
                    synchronized (lock) {
                        if (userChoice == null) {
                            userChoice = false;
                        }
                    }
                }
            } else {
                // When no confirmation is needed, the choice is false and no dialog is shown.
                userChoice = false;
            }
            // handleRecycled receives the answer, and its result replaces userInfo as the return
            // value.
            userInfo = LoginFragmentFactory.handleRecycled(context, userInfo, params, userChoice);
        }
        return userInfo;
    }
}
