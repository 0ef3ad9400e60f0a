/*
 * Receives either the InvitedMemberResult of an invited-member request or the Throwable that made
 * it fail.
 */
package login.callback;

import com.xiaomi.accountsdk.account.data.InvitedMemberResult;

public interface InvitedMemberCallback {
    void onSuccess(InvitedMemberResult result);

    void onFailure(Throwable ex);
}
