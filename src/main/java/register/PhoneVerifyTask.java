package register;

import android.app.Activity;
import android.content.DialogInterface;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.passport.ui.BaseFragment;

import params.RegisterPhoneInfo;

/**
 * The uplink registration: the number that the SIM's activation certified (its hashed SIM id and
 * the activation's key) stands in for an SMS code; otherwise it runs as {@link RegisterByPhoneTask}.
 */
public class PhoneVerifyTask extends RegisterByPhoneTask {

    private PhoneVerifyTask(PhoneVerifyTaskBuilder builder) {
        super(builder.base, new RegisterPhoneInfo(builder.phoneNum, null, new ActivatorPhoneInfo.Builder()
                .phone(builder.phoneNum).phoneHash(builder.hashedSimId).activatorToken(builder.vKey2).build(),
                builder.countryIso, null));
    }

    public static class PhoneVerifyTaskBuilder {
        final Builder base;
        String phoneNum;
        String hashedSimId;
        String vKey2;
        String vKey2Nonce;
        String countryIso;

        public PhoneVerifyTaskBuilder(Activity activity, boolean isUplinkReg, boolean onSetupGuide, String callerPackageName) {
            base = new Builder(activity, isUplinkReg, onSetupGuide, callerPackageName);
        }

        public PhoneVerifyTaskBuilder setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
            return this;
        }

        public PhoneVerifyTaskBuilder setHashedSimId(String hashedSimId) {
            this.hashedSimId = hashedSimId;
            return this;
        }

        public PhoneVerifyTaskBuilder setVKey2(String vKey2) {
            this.vKey2 = vKey2;
            return this;
        }

        public PhoneVerifyTaskBuilder setVKey2Nonce(String vKey2Nonce) {
            this.vKey2Nonce = vKey2Nonce;
            return this;
        }

        public PhoneVerifyTaskBuilder setCountryIso(String countryIso) {
            this.countryIso = countryIso;
            return this;
        }

        public PhoneVerifyTaskBuilder setLoginInterface(BaseFragment.OnLoginInterface loginInterface) {
            base.setOnLoginInterface(loginInterface);
            return this;
        }

        /** What the failure dialog's button does (the page falls back to the SMS-code registration). */
        public PhoneVerifyTaskBuilder setClickListener(DialogInterface.OnClickListener listener) {
            base.setRestartRegisterListener(listener);
            return this;
        }

        public PhoneVerifyTask build() {
            return new PhoneVerifyTask(this);
        }
    }
}
