package account.risk;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;

/**
 * Turns the user's answer about a possibly recycled number into the page that follows: the
 * account is theirs (sign in to it) or it is not (register a new one on the number).
 */
public class LoginFragmentFactory {

    /** The number in question and what proves it, handed on to the next page. */
    public static class RecycledParams {
        public final String phone;
        public final String ticket;
        public final ActivatorPhoneInfo phoneInfo;

        public RecycledParams(String phone, String ticket, ActivatorPhoneInfo phoneInfo) {
            this.phone = phone;
            this.ticket = ticket;
            this.phoneInfo = phoneInfo;
        }
    }

    /**
     * {@code isUsersAccount} true: the number's account is the user's, so it is signed in to;
     * false: the number was recycled, so a new account is registered on it.
     */
    public static RegisterUserInfo handleRecycled(Context context, RegisterUserInfo userInfo, RecycledParams params,
                                                  Boolean isUsersAccount) {
        RegisterUserInfo.RegisterStatus status = Boolean.TRUE.equals(isUsersAccount)
                ? RegisterUserInfo.RegisterStatus.STATUS_REGISTERED_NOT_RECYCLED
                : RegisterUserInfo.RegisterStatus.STATUS_NOT_REGISTERED;
        String phone = userInfo.phone != null ? userInfo.phone : params.phone;
        return new RegisterUserInfo(status, false, userInfo.userId, userInfo.userName, userInfo.maskedUserId,
                userInfo.avatarAddress, phone, userInfo.ticketToken, userInfo.registerPwd, false);
    }
}
