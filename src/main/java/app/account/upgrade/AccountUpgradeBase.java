/*
 * Abstract view base that also listens for app update check results.
 */
package app.account.upgrade;

import com.xiaomi.account.frame.ViewIntent;
import com.xiaomi.account.upgrade.ApkUpdateCheckListener;

public abstract class AccountUpgradeBase extends ViewIntent implements ApkUpdateCheckListener {
}
