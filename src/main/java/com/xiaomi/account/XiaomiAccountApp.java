/*
 * Bootstraps the account app process: onCreate installs process-wide hooks (bitmap transform,
 * loggers, event reporter, authenticator, server error handler, user agent, device id getter,
 * environment) and decides from the user agreement whether networking is enabled. The rest of the
 * setup is queued on the main looper's idle handler and runs once as delayInit. delayInit
 * registers push and listens for account changes. Network-facing work in initRequestNetWorkData
 * starts only after the agreement is recorded, either right away or when the agreement broadcast
 * arrives. The cached user agent and the agreement receiver are the state shared between these
 * steps.
 */
package com.xiaomi.account;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Trace;
import android.text.TextUtils;

import com.xiaomi.account.config.notification.FetchAccountPushConfigJobService;
import com.xiaomi.account.frame.AppActivityLifecycleManager;
import com.xiaomi.account.nearfield.NearFieldReceiverManager;
import com.xiaomi.account.privacy.FetchPrivacyPolicyJobService;
import com.xiaomi.account.push.FcmPushAdapter;
import com.xiaomi.account.push.MiPushAdapter;
import com.xiaomi.account.push.PushClientHelper;
import com.xiaomi.account.push.PushEventHandler;
import com.xiaomi.account.push.PushRegisterUtils;
import com.xiaomi.account.receiver.RegionOrLanguageChangedReceiver;
import com.xiaomi.account.utils.MiuiDependImpl;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.fido2sdk.utils.FidoLogger;
import com.xiaomi.passport.PassportConfig;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.accountmanager.AccountUpdateBroadcaster;
import com.xiaomi.passport.utils.EventStatHelper;

import accountconfig.AccountConfigHelper;
import accountconfig.AccountConfigManager;
import assign.AssignInfoManager;
import app.notify.SystemAccountAuthenticator;
import broadcast.BroadcastUtils;
import common.FragmentNavigator;
import common.FragmentNavigatorDelegate;
import common.Logger;
import cloud.galrinex.FindDeviceDepend;
import cloud.galrinex.FindDeviceStrings;
import cloud.galrinex.SimActivateDepend;
import account.deviceid.AccountDeviceIdManager;
import devicetype.DeviceTypeUtils;
import errorhandler.ServerErrorHandler;
import imaging.BitmapUtils;
import app.report.AccountReporter;
import runmode.RunModeManager;
import sdk.SdkInitializer;
import account2.SystemAccountDeviceIdManager;
import tasks.BackgroundTask;
import account.tasks.PSecurityInitTask;
import app.whitelist.AppWhiteListManager;

import account.cloud.AccountUtils;
import account.cloud.AppContextHolder;
import account.cloud.AutoDensitySync;
import account.cloud.BitmapTransformer;
import account.cloud.BuildInfo;
import account.cloud.CommonUtils;
import account.cloud.ComponentWhitelistUtils;
import account.cloud.DeadSystemExceptionHandler;
import account.cloud.DebugUtils;
import account.cloud.ErrorLog;
import account.cloud.InstrumentationHooker;
import account.cloud.IntentUtils;
import utils.LogInitializer;
import account.cloud.BellaVexEventReporter;
import account.cloud.NetworkEnableHelper;
import account.cloud.SettingsRedDotHelper;
import account.cloud.SystemPropertiesUtils;
import account.cloud.UserAgreementRequester;

import java.util.Locale;
import java.util.Map;

import miui.cloud.log.XLogger;

import miuix.app.Application;
import miuix.autodensity.AutoDensityConfig;

/**
 * Also implements the auto-density callback, whose answer follows the same BuildInfo.isEnabled
 * gate that onCreate uses for AutoDensityConfig.init.
 */
public class XiaomiAccountApp extends Application implements miuix.autodensity.j_2 {
    private static final String TAG = "XiaomiAccountApp";
    private BackgroundTask mInitIfProvisionedOrClauseAgreedTask;
    private BroadcastReceiver mSubprocessListenMainProcessCTAChangeReceiver;

    /**
     * Locale.getLanguage can report the legacy ISO 639 codes, so these are mapped to current ones:
     * "iw" becomes "he", "in" becomes "id" and "ji" becomes "yi". Any other code is returned
     * unchanged, and null stays null.
     */
    private static String convertObsoleteLanguageCodeToNew(String langCode) {
        if (langCode == null) {
            return null;
        }
        if ("iw".equals(langCode)) {
            return "he";
        } else if ("in".equals(langCode)) {
            return "id";
        } else if ("ji".equals(langCode)) {
            return "yi";
        } else {
            return langCode;
        }
    }

    public static android.app.Application getApp() {
        return AccountSdkConfig.getApplication();
    }

    /**
     * Holds the user agent built on the first getUserAgent call and stays null until then; later
     * locale or region changes in the process are not reflected in it.
     */
    private static String sUserAgent = null;

    /**
     * Builds a string of the form "MODEL/modDevice; OS/incremental E/version B/buildType
     * L/lang-COUNTRY LO/REGION". For example, model X1 with no mod_device, a MIUI version code,
     * incremental V1, version name V14, a stable build, locale iw_IL and region il gives "X1/X1;
     * MIUI/V1 E/V14 B/S L/he-IL LO/IL".
     */
    private static String getUserAgent() {
        if (sUserAgent == null) {
            StringBuilder userAgent = new StringBuilder();
            userAgent.append(Build.MODEL + "/");
            String modDevice = SystemPropertiesUtils.getProperty("ro.product.mod_device");
            // Falls back to Build.MODEL when the mod_device property is empty, so the segment
            // after the slash is never blank.
            if (!TextUtils.isEmpty(modDevice)) {
                userAgent.append(modDevice);
            } else {
                userAgent.append(Build.MODEL);
            }
            // HyperOS is checked first. Otherwise a non-empty MIUI version code selects the
            // "MIUI/" label and anything else selects "XMS/"; both of those use
            // Build.VERSION.INCREMENTAL.
            if (IntentUtils.isHyperOs()) {
                userAgent.append("; HyperOS/");
                userAgent.append(SystemPropertiesUtils.getProperty("ro.mi.os.version.incremental"));
            } else {
                if (!TextUtils.isEmpty(SystemPropertiesUtils.getProperty("ro.miui.ui.version.code", ""))) {
                    userAgent.append("; MIUI/");
                } else {
                    userAgent.append("; XMS/");
                }
                userAgent.append(Build.VERSION.INCREMENTAL);
            }
            userAgent.append(" E/");
            if (IntentUtils.isHyperOs()) {
                userAgent.append(SystemPropertiesUtils.getProperty("ro.mi.os.version.name"));
            } else {
                // The same three-way OS choice is repeated here. The non-MIUI, non-HyperOS case
                // writes device and release as "device:release".
                if (!TextUtils.isEmpty(SystemPropertiesUtils.getProperty("ro.miui.ui.version.code", ""))) {
                    userAgent.append(SystemPropertiesUtils.getProperty("ro.miui.ui.version.name"));
                } else {
                    userAgent.append(Build.DEVICE);
                    userAgent.append(":");
                    userAgent.append(Build.VERSION.RELEASE);
                }
            }
            userAgent.append(" B/");
            // Alpha takes precedence over development, and development over stable. The literal
            // "null" is written when none of the three flags is set.
            if (BuildInfo.isAlphaBuild) {
                userAgent.append("A");
            } else if (BuildInfo.isDevelopmentVersion) {
                userAgent.append("D");
            } else if (BuildInfo.isStableVersion) {
                userAgent.append("S");
            } else {
                userAgent.append("null");
            }
            userAgent.append(" L/");
            Locale locale = Locale.getDefault();
            String lang = locale.getLanguage();
            // If the country is empty, only the language is written, for example "L/en". The "EN"
            // fallback is used only when no language is reported.
            if (lang != null) {
                userAgent.append(convertObsoleteLanguageCodeToNew(lang));
                String country = locale.getCountry();
                if (!TextUtils.isEmpty(country)) {
                    userAgent.append("-");
                    userAgent.append(country.toUpperCase());
                }
            } else {
                userAgent.append("EN");
            }
            userAgent.append(" LO/");
            String region = BuildInfo.getRegion();
            // The region is upper-cased, and "null" is written when it is empty, so the LO segment
            // is always present.
            if (!TextUtils.isEmpty(region)) {
                userAgent.append(region.toUpperCase());
            } else {
                userAgent.append("null");
            }
            sUserAgent = userAgent.toString();
        }
        return sUserAgent;
    }

    private void initAccountUpdateAssignBroadcast() {
        // The provider is queried each time the broadcaster asks for it, so every broadcast
        // carries the assign info current at that moment rather than a snapshot.
        AccountUpdateBroadcaster.setAssignInfoProvider(new AccountUpdateBroadcaster.AssignInfoProvider() {
            @Override // com.xiaomi.passport.accountmanager.AccountUpdateBroadcaster.AssignInfoProvider
            public Map provide() {
                return AssignInfoManager.getInstance().getAssignInfo();
            }
        });
    }

    private void initPushSettings() {
        // Picks the push backend for the whole process: the FCM adapter on international builds,
        // the MiPush adapter otherwise.
        if (BuildInfo.isInternationalBuild) {
            PushEventHandler.setHandler(new FcmPushAdapter());
        } else {
            PushEventHandler.setHandler(new MiPushAdapter());
        }
    }

    private void initRequestNetWorkData(Context context) {
        // Reached only once the user agreement is recorded. It registers timezone, locale and
        // SIM-state receivers, requests all account configs, flushes and starts the reporter, and
        // schedules the privacy-policy and push-config jobs.
        registerCommonReceiver();
        AccountConfigHelper.requestAll();
        AccountReporter.flush();
        AccountReporter.start(context);
        FetchPrivacyPolicyJobService.schedulePeriodicJobIfNotExist(this);
        FetchAccountPushConfigJobService.checkOrStartJobService(this, false);
        Experiment.loadExperiments(context);
    }

    private void registerCommonReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        BroadcastUtils.registerReceiver(XiaomiAccountApp.getApp(), new RegionOrLanguageChangedReceiver(), filter, true);
        SimActivateDepend.registerSimStateReceiver(XiaomiAccountApp.getApp(), new SimStateChangedReceiver());
    }

    private void resetRedDotAndPushStatusIfNecessary() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.getActiveNotifications().length == 0) {
            Logger.info(TAG, "Force cancel red dot, because there's no login push");
            SettingsRedDotHelper.notifyRedDotRemoved(getApplicationContext());
        } else if (AccountManagerHelper.getInstance(this).getXiaomiAccount() != null) {
            Logger.info(TAG, "Force cancel red dot and login push, because already been logged in");
            SettingsRedDotHelper.notifyRedDotRemoved(getApplicationContext());
            ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(-255);
        }
    }

    private void setupLogger(Context context) {
        XLogger.LogSender logSender = LogInitializer.createLogSender();
        // ErrorLog is initialized with the XLogger-backed writer before any printer is installed,
        // so the release printers below have a sink to write into.
        ErrorLog.init(LogInitializer.toLogWriter(LogInitializer.createXLogger(getApplicationContext(), logSender)));
        // Debuggable builds send every Logger call to logcat at error level and enable FIDO debug
        // logging. The return skips the ErrorLog printers, so debug output does not go to ErrorLog
        // through Logger.
        if (DebugUtils.isDebuggable(this)) {
            Logger.setPrinter(new Logger.Printer() {
                @Override
                public void log(String tag, Throwable tr) {
                    android.util.Log.e(tag, tr.getMessage(), tr);
                }

                @Override
                public void log(String tag, String msg) {
                    android.util.Log.e(tag, msg);
                }

                @Override
                public void logRequest(Logger.RequestLog logEntry) {
                    android.util.Log.e("AccountRequest", logEntry.toString());
                }

                @Override
                public void log(String tag, String msg, Throwable tr) {
                    android.util.Log.e(tag, msg, tr);
                }
            });
            FidoLogger.setDebug(true);
            return;
        }
        // Release builds route Logger output, including request logs tagged "AccountRequest", into
        // ErrorLog.
        Logger.setPrinter(new Logger.Printer() {
            @Override
            public void log(String tag, Throwable tr) {
                ErrorLog.log(tag, tr);
            }

            @Override
            public void log(String tag, String msg) {
                ErrorLog.log(tag, msg);
            }

            @Override
            public void logRequest(Logger.RequestLog logEntry) {
                ErrorLog.log("AccountRequest", logEntry.toString());
            }

            @Override
            public void log(String tag, String msg, Throwable tr) {
                ErrorLog.log(tag, msg, tr);
            }
        });
        // Every FidoLogger level (d, e, i, v, w) forwards to the same ErrorLog.log overloads, so
        // the original level is not kept in the written entry.
        FidoLogger.setLogger(new FidoLogger.Logger() {
            @Override
            public void d(String tag, String msg) {
                ErrorLog.log(tag, msg);
            }

            @Override
            public void d(String tag, String msg, Throwable tr) {
                ErrorLog.log(tag, msg, tr);
            }

            @Override
            public void e(String tag, String msg) {
                ErrorLog.log(tag, msg);
            }

            @Override
            public void e(String tag, String msg, Throwable tr) {
                ErrorLog.log(tag, msg, tr);
            }

            @Override
            public void i(String tag, String msg) {
                ErrorLog.log(tag, msg);
            }

            @Override
            public void i(String tag, String msg, Throwable tr) {
                ErrorLog.log(tag, msg, tr);
            }

            @Override
            public void v(String tag, String msg) {
                ErrorLog.log(tag, msg);
            }

            @Override
            public void v(String tag, String msg, Throwable tr) {
                ErrorLog.log(tag, msg, tr);
            }

            @Override
            public void w(String tag, String msg) {
                ErrorLog.log(tag, msg);
            }

            @Override
            public void w(String tag, String msg, Throwable tr) {
                ErrorLog.log(tag, msg, tr);
            }

            @Override
            public void w(String tag, Throwable tr) {
                ErrorLog.log(tag, tr);
            }
        });
    }

    /**
     * Decides whether networking is allowed. An existing Xiaomi account or an international build
     * counts as agreement and is persisted. For example, hasAccount=true and agree=false saves the
     * agreement and enables the network, while no account on a domestic build leaves the network
     * disabled until the user agrees.
     */
    private void checkCTAEnable() {
        // The CTA checker is registered before the network flag is set below.
        NetworkEnableHelper.registerCtaChecker();
        Account account = AccountManagerHelper.getInstance(XiaomiAccountApp.this).getXiaomiAccount();
        boolean agree = UserAgreementRequester.isUserAgreed(XiaomiAccountApp.this);
        boolean hasAccount = account != null;
        boolean isInternationBuild = BuildInfo.isInternationalBuild;
        Logger.info(TAG, "checkCtaEnable>>>isUserAgreeAgreement=" + agree + "  hasAccount=" + hasAccount + "  isInternationBuild=" + isInternationBuild);
        if ((hasAccount || isInternationBuild) && !agree) {
            UserAgreementRequester.saveUserAgreement(this, true);
            agree = true;
        }
        NetworkEnableHelper.setNetworkEnabled(agree);
    }

    /**
     * Runs on the first main-looper idle after onCreate. Push registration comes first, then the
     * agreement gate.
     */
    private void delayInit() {
        Logger.info(TAG, "delayInit>>>");
        Trace.beginSection("RegPush");
        registerPush();
        Trace.endSection();
        Trace.beginSection("ProvisionAgree");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.account.user_agreement_agree");
        // The receiver is registered before the check, so an agreement broadcast that arrives
        // later still triggers the network setup. If agreement already exists, the check below
        // unregisters it at once.
        BroadcastUtils.registerReceiver(getApp(), mProvisionCompletedOrClauseAgreedReceiver, filter, false);
        initIfProvisionedOrClauseAgreed(XiaomiAccountApp.this);
        AppWhiteListManager.getInstance(this).register(this);
        PSecurityInitTask.registerAccountChangeListener(this);
        Trace.endSection();
    }

    private void cancelAllNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        // The application is published to the holders before any helper that reads it. getApp()
        // returns AccountSdkConfig.getApplication(), which is set a few steps below, so calls to
        // getApp() must come after that point.
        AppContextHolder.setApplication(this);
        BitmapTransformer.setTransformer(new BitmapTransformer.Transformer() {
            @Override // account.cloud.BitmapTransformer.Transformer
            public Bitmap transform(Context context, Bitmap bitmap) {
                return BitmapUtils.transform(context, bitmap);
            }
        });
        Trace.beginSection("AppCreate");
        // On a device that is not yet provisioned and whose device type is not 3, the deprecated
        // density logic is used and the scale is synced before AutoDensityConfig.init runs.
        if (!AutoDensitySync.isDeviceProvisioned(this) && DeviceTypeUtils.getDeviceType(this) != 3) {
            AutoDensityConfig.setUseDeprecatedDensityLogic(true);
            AutoDensitySync.syncAutoDensityScale(this);
        }
        if (BuildInfo.isEnabled()) {
            AutoDensityConfig.init(this);
        }
        FindDeviceStrings.loadErrorStrings(this);
        // The account manager helper and SDK application are set up before setupLogger and
        // checkCTAEnable, which both depend on them.
        AccountManagerHelper.initialize(this, true);
        AccountSdkConfig.setApplication(this);
        setupLogger(this);
        EventStatHelper.setEventStat(new BellaVexEventReporter());
        SystemAccountAuthenticator.setCustomAuthenticator(new AccountCustomAuthenticator());
        initAccountUpdateAssignBroadcast();
        InstrumentationHooker.installInstrumentation();
        DeadSystemExceptionHandler.install(this);
        // Network enablement is decided here, before SdkInitializer and the rest of the SDK setup
        // run.
        checkCTAEnable();
        SdkInitializer.init();
        NearFieldReceiverManager.getInstance(getApplicationContext()).registerAllReceivers();
        AccountSdkConfig.setEnabled(true);
        AccountSdkConfig.setUserId(String.valueOf(AccountUtils.getCurrentUserId()));
        AccountSdkConfig.setExtraId(String.valueOf(0));
        PassThroughErrorHandler.setErrorHandler(new ServerErrorHandler());
        Trace.beginSection("InitLogger");
        Trace.endSection();
        AccountConfigHelper.init();
        // The user agent is computed here on the main thread, after AccountConfigHelper.init, and
        // cached for the process.
        AccountSdkConfig.setUserAgent(getUserAgent());
        AccountDeviceIdManager.setCustomDeviceIdGetter(SystemAccountDeviceIdManager.getInstance());
        PassportConfig.EnvironmentHolder.setEnvironment(new XiaomiAccountEnvironment());
        AccountReporter.initReporting(this);
        FragmentNavigator.setDelegate(new FragmentNavigatorDelegate(this));
        FindDeviceDepend.runStatusTask(this);
        new MiuiDependImpl().initFidSigner();
        FindDeviceDepend.scheduleStatusCheck(CommonUtils.isNotRestricted());
        registerActivityLifecycleCallbacks(AppActivityLifecycleManager.getInstance().getLifecycleCallbacks());
        initPushSettings();
        // The component whitelist is registered only when the run mode is WHITELIST_ONLY.
        if (RunModeManager.getInstance(getApplicationContext()).getRunMode() == RunModeManager.RunMode.WHITELIST_ONLY) {
            ComponentWhitelistUtils.registerWhitelist(getApplicationContext());
        }
        // This section nests inside "AppCreate"; the two endSection calls below close "DelayInit"
        // first and then "AppCreate". The idle work itself runs outside both sections.
        Trace.beginSection("DelayInit");
        // Remaining initialization runs once the main looper is idle
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override // android.os.MessageQueue.IdleHandler
            public boolean queueIdle() {
                delayInit();
                // Returning false removes the idle handler after its first run, so delayInit
                // executes once per process.
                return false;
            }
        });
        Trace.endSection();
        Trace.endSection();
    }

    @Override // miuix.autodensity.j_2
    public boolean shouldAdaptAutoDensity() {
        return BuildInfo.isEnabled();
    }

    /**
     * Fires on the user-agreement action and repeats the agreement check with the receiving
     * context.
     */
    private final BroadcastReceiver mProvisionCompletedOrClauseAgreedReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            Logger.info(XiaomiAccountApp.TAG, "provisioned or clause agreed");
            android.util.Log.i("OMNI", "AgreedReceiver step1");
            initIfProvisionedOrClauseAgreed(context);
            android.util.Log.i("OMNI", "AgreedReceiver step2");
        }
    };

    /**
     * Does nothing until the user agreement is stored. Once it is, the receiver is unregistered so
     * later agreement broadcasts do not repeat the setup, and the network-facing initialization
     * runs.
     */
    private void initIfProvisionedOrClauseAgreed(Context context) {
        if (UserAgreementRequester.isUserAgreed(XiaomiAccountApp.getApp())) {
            unregisterReceiver(mProvisionCompletedOrClauseAgreedReceiver);
            initRequestNetWorkData(context);
        }
    }

    protected void registerPush() {
        // The register interval comes from the config registry and is captured as a final value so
        // the listener below uses the same interval.
        final long pushRegisterInterval = AccountConfigManager.getInstance().getRegistry().pushRegisterConfig.getRegIntervalSec();
        Account account = AccountManagerHelper.getInstance(XiaomiAccountApp.getApp()).getXiaomiAccount();
        // Registers at startup only when an account exists and PushRegisterUtils reports that
        // registration is due for this interval, with its third argument false.
        if (account != null && PushRegisterUtils.needRegister(XiaomiAccountApp.getApp(), pushRegisterInterval, false)) {
            PushClientHelper.registerPush(XiaomiAccountApp.getApp());
        }
        // Reacts to every account update by looking up the current Xiaomi account; the accounts
        // array passed in is not used.
        final OnAccountsUpdateListener pushRegisterListener = new OnAccountsUpdateListener() {
            @Override // android.accounts.OnAccountsUpdateListener
            public void onAccountsUpdated(Account[] accounts) {
                Account account2 = AccountManagerHelper.getInstance(XiaomiAccountApp.getApp()).getXiaomiAccount();
                // With no Xiaomi account left, push is disabled and all of this app's
                // notifications are cancelled.
                if (account2 == null) {
                    PushClientHelper.disablePush(XiaomiAccountApp.getApp());
                    XiaomiAccountApp.this.cancelAllNotification();
                } else if (PushRegisterUtils.needRegister(XiaomiAccountApp.getApp(), pushRegisterInterval, true)) {
                    PushClientHelper.registerPush(XiaomiAccountApp.getApp());
                }
            }
        };
        AccountManagerHelper.getInstance(getApp()).addOnAccountsUpdatedListener(pushRegisterListener, null, false);
    }
}
