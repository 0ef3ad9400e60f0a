/*
 * Holds one ComponentStorage per ViewModel scope and calls its clearAll when the owner clears this
 * ViewModel, so stored components are released together with that scope.
 */
package app.base;

import androidx.lifecycle.ViewModel;

import com.xiaomi.account.frame.ComponentStorage;

/**
 * 用于自动进行component的回收（注意须在{@link androidx.lifecycle.ViewModelStoreOwner}的作用范围内使用）
 */
public final class AccountViewModel extends ViewModel {

    private final ComponentStorage frame;

    public AccountViewModel() {
        this.frame = new ComponentStorage();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Runs after the superclass cleanup; the storage is never recreated afterwards.
        this.frame.clearAll();
    }

    public final ComponentStorage getFrame() {
        return this.frame;
    }
}
