/*
 * Holds the observable state of an account upgrade screen as five independent LiveData holders for
 * upgrade state, error message, progress, result and loading. Each holder is created empty in the
 * constructor and exposed through a getter; no code in this class writes values to them.
 */
package app.account.upgrade;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.xiaomi.account.frame.EntityViewModel;

import kotlin.jvm.internal.Reflection;

public final class AccountUpgradeViewModel extends EntityViewModel {
    private final MutableLiveData errorMessage;
    private final MutableLiveData loading;
    private final MutableLiveData progress;
    private final MutableLiveData result;
    private final MutableLiveData upgradeState;

    public AccountUpgradeViewModel() {
        // Passes the Kotlin class of AccountUpgradeBase to the parent constructor, tying this
        // model to that view type.
        super(Reflection.getOrCreateKotlinClass(AccountUpgradeBase.class));
        this.upgradeState = new MutableLiveData();
        this.errorMessage = new MutableLiveData();
        this.progress = new MutableLiveData();
        this.result = new MutableLiveData();
        this.loading = new MutableLiveData();
    }

    /**
     * Getters return the read-only LiveData type so observers cannot set values, and each call
     * returns the same instance.
     */
    public final LiveData getUpgradeState() {
        return this.upgradeState;
    }

    public final LiveData getProgress() {
        return this.progress;
    }

    public final LiveData getResult() {
        return this.result;
    }

    public final LiveData getLoading() {
        return this.loading;
    }

    public final LiveData getErrorMessage() {
        return this.errorMessage;
    }
}
