/*
 * Turns the license text on login and account-creation screens into clickable links, and builds
 * the license message for account creation. The two setup methods copy a TextView's text into a
 * SpannableStringBuilder. They replace each URLSpan with an IntentSpan subclass that routes
 * clicks, then install LinkMovementMethod so taps reach those spans. A click on the user-agreement
 * or privacy-policy URL opens LicenseActivity through startLockedActivity, which forwards the
 * extra_show_skip_login flag from the calling activity's intent. setLicenseMsg chooses a string
 * resource by caller-supplied text, third-party URLs and operator license, and fills it with HTML
 * links.
 */
package com.xiaomi.passport.v2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xiaomi.account.SettingDisplayManager;
import com.xiaomi.account.data.PhoneAccount;
import com.xiaomi.account.privacy.PrivacyPolicyHelper;
import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.LicenseActivity;

import java.lang.ref.WeakReference;

public class UserLicenseUtils {
    /**
     * Only hides the view; a null view is ignored.
     */
    public void initLoginLicense(TextView txtLicense) {
        if (txtLicense != null) {
            txtLicense.setVisibility(View.GONE);
        }
    }

    /**
     * Works only on URLSpans already in txtLicense's text, such as those from HTML; text with none
     * keeps its characters and gets only the color and movement method.
     */
    public void setupLicenseStyleAndLink(Activity loginActivity, TextView txtLicense) {
        final Resources res = loginActivity.getResources();
        final String urlMiUserAgreement = LicenseActivity.getUrlMiUserAgreement(loginActivity);


        // Both URLs are read once here and captured by every span; a click compares the span's
        // link to them by exact string equality.
        final String urlMiPrivacyPolicy = PrivacyPolicyHelper.getPrivacyPolicyUrl();
        CharSequence text = txtLicense.getText();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // getSpans returns an array, so adding and removing spans inside the loop doesn't disturb
        // the iteration.
        URLSpan[] urls = style.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : urls) {
            int start = style.getSpanStart(span);
            int end = style.getSpanEnd(span);
            int flags = style.getSpanFlags(span);
            final String link = span.getURL();
            // The new span reuses the old span's start, end and flags, so it covers the same
            // characters with the same behavior at its edges.
            style.setSpan(new IntentSpan(loginActivity) {
                              @Override
                              public void onClick(View view) {
                                  // An empty or null URL makes the click do nothing.
                                  if (TextUtils.isEmpty(link)) {
                                      return;
                                  }

                                  if (link == null) {
                                      return;
                                  }

                                  // The activity may already have been collected once its screen
                                  // is gone; the click is then dropped.
                                  Activity activity = activityWeakReference.get();
                                  if (activity == null) {
                                      return;
                                  }

                                  if (link.equals(urlMiUserAgreement)) {
                                      startLockedActivity(activity, getAccountUserAgreementIntent(activity));
                                  } else if (link.equals(urlMiPrivacyPolicy)) {
                                      startLockedActivity(activity, getAccountPrivacyPolicyIntent(activity));
                                  } else {
                                      // Any other URL is opened as ACTION_VIEW, so the system
                                      // picks a handler; it still gets the skip-login flag.
                                      Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                      viewIntent.setData(Uri.parse(link));
                                      startLockedActivity(activity, viewIntent);
                                  }
                              }

                              // Draws every link in a fixed blue with an underline, whatever link
                              // color the TextView has.
                              @Override
                              public void updateDrawState(@NonNull TextPaint ds) {
                                  ds.setColor(res.getColor(R.color.miui_common_blue));
                                  ds.setUnderlineText(true);
                              }
                          },
                    start, end, flags);
            // Removing the URLSpan leaves only the IntentSpan on the range, so the default URL
            // handling can't also run on a tap.
            style.removeSpan(span);
        }
        txtLicense.setLinksClickable(true);
        // This is the color of the non-link text; links are colored in updateDrawState.
        txtLicense.setTextColor(res.getColor(R.color.passport_license_color));
        txtLicense.setText(style);
        // Without LinkMovementMethod the TextView would not pass taps to ClickableSpan.onClick.
        txtLicense.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setUserAgreementAndPrivacyPolicy(Activity createAccountActivity, TextView view) {
        final Resources res = createAccountActivity.getResources();
        final String urlMiUserAgreement = LicenseActivity.getUrlMiUserAgreement(createAccountActivity);


        final String urlMiPrivacyPolicy = PrivacyPolicyHelper.getPrivacyPolicyUrl();
        // The format receives the user-agreement URL first and the privacy-policy URL second, so
        // the resource's placeholders must follow that order.
        String userLicense = String.format(res.getString(R.string.passport_user_agreement_link),
                urlMiUserAgreement, urlMiPrivacyPolicy);

        // Html.fromHtml turns anchor tags into URLSpans, which the loop below replaces one by one.
        CharSequence cs = Html.fromHtml(userLicense);
        SpannableStringBuilder style = new SpannableStringBuilder(cs);
        URLSpan[] urls = style.getSpans(0, cs.length(), URLSpan.class);
        for (URLSpan span : urls) {
            int start = style.getSpanStart(span);
            int end = style.getSpanEnd(span);
            int flags = style.getSpanFlags(span);
            final String link = span.getURL();
            style.setSpan(new IntentSpan(createAccountActivity) {
                              @Override
                              public void onClick(View view) {
                                  // Unlike setupLicenseStyleAndLink, a link matching neither URL
                                  // does nothing here.
                                  if (link != null) {
                                      Activity activity = activityWeakReference.get();
                                      if (activity == null) {
                                          return;
                                      }

                                      if (link.equals(urlMiUserAgreement)) {
                                          startLockedActivity(activity, getAccountUserAgreementIntent(activity));
                                      } else if (link.equals(urlMiPrivacyPolicy)) {
                                          startLockedActivity(activity, getAccountPrivacyPolicyIntent(activity));
                                      }
                                  }
                              }

                              @Override
                              public void updateDrawState(@NonNull TextPaint ds) {
                                  // Links share the plain-text color set on the view below and
                                  // stand out only by their underline.
                                  ds.setColor(res.getColor(R.color.passport_license_color));
                                  ds.setUnderlineText(true);
                              }
                          },
                    start, end, flags);
            style.removeSpan(span);
        }
        view.setLinksClickable(true);
        view.setTextColor(res.getColor(R.color.passport_license_color));
        view.setText(style);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Adds license_type 1; the privacy-policy intent differs only by using 0, so this extra is how
     * the two are told apart.
     */
    public static Intent getAccountUserAgreementIntent(Context context) {
        Intent intent = new Intent(context, LicenseActivity.class);
        intent.putExtra("license_type", 1);
        return intent;
    }

    /**
     * Every span click goes through here, so the skip-login flag is added before
     * SettingDisplayManager launches the intent.
     */
    public void startLockedActivity(Activity activity,
                                          Intent intent) {
        addSetupGuideFlag(intent, activity);
        SettingDisplayManager.startActivity(activity, intent);
    }

    /**
     * Copies extra_show_skip_login only when it is true in the current activity's intent; a
     * missing extra reads as false and the given intent is left untouched.
     */
    public void addSetupGuideFlag(Intent intent, Activity activity) {
        if (activity.getIntent().getBooleanExtra("extra_show_skip_login", false)) {
            intent.putExtra("extra_show_skip_login", true);
        }
    }

    public static Intent getAccountPrivacyPolicyIntent(Context context) {
        Intent intent = new Intent(context, LicenseActivity.class);
        intent.putExtra("license_type", 0);
        return intent;
    }


    /**
     * A caller-supplied CharSequence extra wins and is returned as is. Otherwise the template
     * depends on whether an operator license exists and whether both third-party URLs are
     * non-empty. A null activity fails at once.
     */
    public static CharSequence setLicenseMsg(Activity createAccountActivity, PhoneAccount[] accounts) {
        if (createAccountActivity == null) {
            throw new IllegalArgumentException(" context can't be null ");
        }
        CharSequence cs = null;
        CharSequence provided_Protocol = createAccountActivity.getIntent().getCharSequenceExtra("license_3rd_app_and_xiaomi_account");
        if (provided_Protocol == null) {
            String agreement_3rd_app = createAccountActivity.getIntent().getStringExtra("3rd_app_user_agreement_url");
            String privacyPolicy_3rd_app = createAccountActivity.getIntent().getStringExtra("3rd_app_privacy_policy_url");
            // The third-party URLs are HTML-escaped before they enter the HTML template, so
            // characters like & or quotes in them can't break the markup parsed by Html.fromHtml.
            if (agreement_3rd_app != null) {
                agreement_3rd_app = TextUtils.htmlEncode(agreement_3rd_app);
            }
            if (privacyPolicy_3rd_app != null) {
                privacyPolicy_3rd_app = TextUtils.htmlEncode(privacyPolicy_3rd_app);
            }

            // When this returns null, the no_operator templates below are used.
            OperatorLicenseHelper.PhoneLicenseInfo license = OperatorLicenseHelper.getLicense(createAccountActivity, accounts);

            if (license != null) {
                // Third-party links appear only when both URLs are non-empty. For example, with an
                // agreement URL but a null policy URL, the without-third-party template gets its
                // three arguments.
                if (!TextUtils.isEmpty(agreement_3rd_app) && !TextUtils.isEmpty(privacyPolicy_3rd_app)) {
                    // Argument order: third-party agreement, third-party policy, user-agreement
                    // deep link, privacy-policy URL, operator license link.
                    cs = Html.fromHtml(createAccountActivity.getString(getAgreenmentResID(license.getType(), true),
                            agreement_3rd_app,
                            privacyPolicy_3rd_app,
                            LicenseActivity.getDeepLinkMiUserAgreement(),
                            PrivacyPolicyHelper.getPrivacyPolicyUrl(),
                            license.getLink()));
                } else {
                    cs = Html.fromHtml(createAccountActivity.getString(getAgreenmentResID(license.getType(), false),
                            LicenseActivity.getDeepLinkMiUserAgreement(),
                            PrivacyPolicyHelper.getPrivacyPolicyUrl(),
                            license.getLink()));
                }
            } else {
                if (!TextUtils.isEmpty(agreement_3rd_app) && !TextUtils.isEmpty(privacyPolicy_3rd_app)) {
                    // The four arguments are the same as the operator case minus the operator link
                    // at the end.
                    cs = Html.fromHtml(createAccountActivity.getString(R.string.user_license_with_3rd_app_no_operator, agreement_3rd_app, privacyPolicy_3rd_app, LicenseActivity.getDeepLinkMiUserAgreement(), PrivacyPolicyHelper.getPrivacyPolicyUrl()));
                } else {
                    cs = Html.fromHtml(createAccountActivity.getString(R.string.user_license_with_out_3rd_app_no_operator, LicenseActivity.getDeepLinkMiUserAgreement(), PrivacyPolicyHelper.getPrivacyPolicyUrl()));
                }
            }
        } else {
            cs = provided_Protocol;
        }
        return cs;
    }

    /**
     * Maps an operator type string to its template, with or without third-party links; any other
     * type string returns -1.
     */
    public static int getAgreenmentResID(String UserLicenseItemType, boolean with3rdApp) {
        switch (UserLicenseItemType) {
            case "TELECOM":
                return with3rdApp ? R.string.user_license_with_3rd_app_telcom : R.string.user_license_without_3rd_telcom;
            case "UNICOM":
                return with3rdApp ? R.string.user_license_with_3rd_app_unicom : R.string.user_license_without_3rd_unicom;
            case "MOBILE":
                return with3rdApp ? R.string.user_license_with_3rd_app_mobile : R.string.user_license_without_3rd_mobile;
            default:
                break;
        }
        return -1;
    }

    /**
     * Base for the anonymous click spans in this class; their onClick reads the activity through
     * activityWeakReference.
     */
    private static abstract class IntentSpan extends ClickableSpan {
        //将当前的上下文用弱引用的模式保存起来,
        //当activity销毁的时候，持有它的弱引用也会被立即回收掉，从而防止内存泄漏
        protected WeakReference<Activity> activityWeakReference;

        public IntentSpan(Activity activity) {
            activityWeakReference = new WeakReference<Activity>(activity);
        }
    }
}
