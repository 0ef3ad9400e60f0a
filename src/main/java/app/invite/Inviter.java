/*
 * Base class for invite channels: invite() decides where the message text comes from, passes it to
 * the subclass's sendInvite, and reports the result to the callback. Account and QR-code channels
 * skip the server call and open a page straight away on the calling thread with an empty message.
 * Every other channel first requests invitation text through AccountApi, wrapped in a
 * CheckSnsLoginTask run on a shared executor, and sendInvite then runs in the task's completion
 * callback. Subclasses supply the channel, the availability check and the delivery itself.
 */
package app.invite;

import android.content.Context;

import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.data.InvitedMemberResult;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.utils.ExecutorUtil;

import account.error.InvitedMemberException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import invite.InviteChannel;
import common.Logger;
import login.callback.InvitedMemberCallback;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public abstract class Inviter {
    protected final Context context;
    /**
     * The concrete subclass's simple name, used as the log tag.
     */
    private final String tag = getClass().getSimpleName();
    public Inviter(Context context) {
        this.context = context;
    }
    public abstract InviteChannel getChannel();

    public final void invite(final String apiUrl, final String url, final InvitedMemberCallback callback) {
        // These two channels deliver by opening a web page, so no server-generated text is needed
        // and sendInvite receives an empty string.
        if (getChannel() == InviteChannel.XIAOMI_ACCOUNT || getChannel() == InviteChannel.QRCode){
            // When apiUrl matches the fixed invitation endpoint, the default invite page is sent
            // so the subclass can append its channel suffix; otherwise the caller's url is used as
            // is.
            final InvitedMemberResult res = "https://family.account.example/family/createInvitation".equals(apiUrl) ? sendInvite(AccountConstants.INVITE_PAGE_URL,"") : sendInvite(url, "");
            callback.onSuccess(res);
            return;
        }
        final CheckSnsLoginTask checkSnsLoginTask = new CheckSnsLoginTask(
                new Callable<String>() {
                    @Override
                    public String call() throws InvalidResponseException, IOException, InvitedMemberException {
                        return AccountApi.requestInvitation(apiUrl, getChannel(), 0);
                    }
                },
                new CheckSnsLoginTask.CompletionCallback() {
                    @Override
                    public void call(CheckSnsLoginTask task) {
                        try {
                            // The task has finished by now, so get() returns the Callable's
                            // string. A failure inside requestInvitation surfaces as an
                            // ExecutionException, and its cause is what onFailure receives.
                            String msg_text = (String) task.get();
                            InvitedMemberResult res = sendInvite(url, msg_text);
                            callback.onSuccess(res);
                        } catch (InterruptedException | ExecutionException e) {
                            callback.onFailure(e.getCause());
                            Logger.log(tag,"inviteMember_exception:" + e.getCause());
                        }
                    }
                });
        // invite() returns as soon as the task is queued; success or failure is reported later
        // through the callback.
        ExecutorUtil.getExecutor().submit(checkSnsLoginTask);
    }
    public abstract boolean isAvailable();
    public abstract InvitedMemberResult sendInvite(String url,String msg_text);
}
