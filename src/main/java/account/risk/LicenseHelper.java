/*
 * Builds and wires up the agreement and privacy text shown on login screens. buildLicenseText
 * picks a formatted HTML string from the launching intent's extras and the carrier account info.
 * setupLicenseText and setLicenseLinksWithUnderline then swap each URLSpan in a TextView for a
 * ClickableSpan. A click on the user agreement or privacy policy URL opens LicenseActivity through
 * launchLicense, which first copies the skip-login flag from the current activity.
 */
package account.risk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.account.ColorIds;
import com.xiaomi.account.data.PhoneAccount;
import com.xiaomi.account.DisplayContainerUtils;
import com.xiaomi.account.StringIds;
import com.xiaomi.passport.ui.LicenseActivity;
import privacy.PrivacyPolicyHelper;

import java.lang.ref.WeakReference;

public class LicenseHelper {

    /**
     * Base for the link spans below. The text holding a span can outlive the activity, so the span
     * keeps only a weak reference; each onClick checks it and does nothing once the activity is
     * gone.
     */
    private static abstract class ActivityClickableSpan extends ClickableSpan {
        protected WeakReference<Activity> activityRef;

        public ActivityClickableSpan(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * The license_type extra tells LicenseActivity which document to show: 0 here, 1 in
     * getPrivacyPolicyIntent.
     */
    public static Intent getUserAgreementIntent(Context context) {
        Intent intent = new Intent(context, LicenseActivity.class);
        intent.putExtra("license_type", 0);
        return intent;
    }

    public static Intent getPrivacyPolicyIntent(Context context) {
        Intent intent = new Intent(context, LicenseActivity.class);
        intent.putExtra("license_type", 1);
        return intent;
    }

    /**
     * Maps a carrier type to the format string for that carrier. The true variant takes two extra
     * third-party URL arguments. Any type other than the three listed returns -1. A null
     * carrierType throws NullPointerException, because a switch on a null String does.
     */
    public static int getLicenseStringRes(String carrierType, boolean has3rdAppLicense) {
        switch (carrierType) {
            case "MOBILE":
                return has3rdAppLicense ? StringIds.licenseMobileWith3rdApp : StringIds.licenseMobile;
            case "UNICOM":
                return has3rdAppLicense ? StringIds.licenseUnicomWith3rdApp : StringIds.licenseUnicom;
            case "TELECOM":
                return has3rdAppLicense ? StringIds.licenseTelecomWith3rdApp : StringIds.licenseTelecom;
            default:
                return -1;
        }
    }

    /**
     * The caller must pass a non-null activity; otherwise this throws IllegalArgumentException.
     */
    public static CharSequence buildLicenseText(final Activity activity, PhoneAccount[] accounts) {
        if (activity != null) {
            // A ready-made sequence in this extra wins outright and is returned unchanged,
            // skipping every carrier and URL check below.
            CharSequence attrSequence = activity.getIntent().getCharSequenceExtra("license_3rd_app_and_xiaomi_account");
            if (attrSequence == null) {
                String agreementUri = activity.getIntent().getStringExtra("3rd_app_user_agreement_url");
                String policyUri = activity.getIntent().getStringExtra("3rd_app_privacy_policy_url");
                CarrierAccountInfo.Info carrierAccountInfo = CarrierAccountInfo.getInfo(activity, accounts);
                if (carrierAccountInfo != null) {
                    // The third-party variant needs both URLs. If either is null or empty, the
                    // carrier text without them is used on the next return.
                    if (!TextUtils.isEmpty(agreementUri) && !TextUtils.isEmpty(policyUri)) {
                        // The arguments fill the format in this order: third-party agreement,
                        // third-party policy, Mi agreement, privacy URL, account name. The
                        // caller's URLs are HTML-encoded because the result goes through
                        // Html.fromHtml, where a raw & or < would break the markup.
                        return Html.fromHtml(activity.getString(getLicenseStringRes(carrierAccountInfo.getCarrierType(), true), TextUtils.htmlEncode(agreementUri), TextUtils.htmlEncode(policyUri), LicenseActivity.getUrlMiUserAgreement(activity), PrivacyPolicyHelper.getPrivacyUrl(), carrierAccountInfo.getAccountName()));
                    }
                    return Html.fromHtml(activity.getString(getLicenseStringRes(carrierAccountInfo.getCarrierType(), false), LicenseActivity.getUrlMiUserAgreement(activity), PrivacyPolicyHelper.getPrivacyUrl(), carrierAccountInfo.getAccountName()));
                } else if (TextUtils.isEmpty(agreementUri) || TextUtils.isEmpty(policyUri)) {
                    return Html.fromHtml(activity.getString(StringIds.licenseDefault, LicenseActivity.getUrlMiUserAgreement(activity), PrivacyPolicyHelper.getPrivacyUrl()));
                } else {
                    return Html.fromHtml(activity.getString(StringIds.licenseWith3rdApp, TextUtils.htmlEncode(agreementUri), TextUtils.htmlEncode(policyUri), LicenseActivity.getUrlMiUserAgreement(activity), PrivacyPolicyHelper.getPrivacyUrl()));
                }
            }
            return attrSequence;
        }
        throw new IllegalArgumentException(" context can't be null ");
    }

    /**
     * Copies the flag only when it is true, so an intent that already carries the extra is never
     * set to false.
     */
    public void addSkipLoginExtra(Intent intent, Activity activity) {
        if (activity.getIntent().getBooleanExtra("extra_show_skip_login", false)) {
            intent.putExtra("extra_show_skip_login", true);
        }
    }

    /**
     * Formats licenseAgreementText with the Mi agreement and privacy URLs and attaches click
     * handling. Only those two URLs react to clicks; any other link in the string does nothing
     * when tapped.
     */
    public void setupLicenseText(final Activity activity, TextView licenseText) {
        final Resources res = activity.getResources();
        final String userAgentUrl = LicenseActivity.getUrlMiUserAgreement(activity);
        final String privacyUrl = PrivacyPolicyHelper.getPrivacyUrl();
        Spanned text = Html.fromHtml(String.format(res.getString(StringIds.licenseAgreementText), new Object[]{userAgentUrl, privacyUrl}));
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        URLSpan[] spans = (URLSpan[]) ssb.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            int flags = ssb.getSpanFlags(span);
            final String url = span.getURL();
            // The new span takes the same start, end and flags as the URLSpan it replaces, so it
            // covers exactly the same characters.
            ssb.setSpan(new ActivityClickableSpan(activity) {
                public void onClick(View widget) {
                    if (url != null) {
                        Activity wkActivity = (Activity) this.activityRef.get();
                        if (wkActivity == null) {
                            return;
                        }
                        // A link matches only when its URL is exactly equal to one of the two
                        // strings fetched at setup. Any other URL falls through with no action.
                        if (url.equals(userAgentUrl)) {
                            LicenseHelper.this.launchLicense(wkActivity, LicenseHelper.getUserAgreementIntent(wkActivity));
                        } else if (url.equals(privacyUrl)) {
                            LicenseHelper.this.launchLicense(wkActivity, LicenseHelper.getPrivacyPolicyIntent(wkActivity));
                        }
                    }
                }

                public void updateDrawState(TextPaint ds) {
                    ds.setColor(res.getColor(ColorIds.licenseTextColor));
                    ds.setUnderlineText(true);
                }
            }, start, end, flags);
            // The URLSpan is removed after the replacement is set, so the ClickableSpan is the
            // only clickable span on that range.
            ssb.removeSpan(span);
        }
        licenseText.setLinksClickable(true);
        // Plain text and links both use licenseTextColor here; links differ only by their
        // underline.
        licenseText.setTextColor(res.getColor(ColorIds.licenseTextColor));
        licenseText.setText(ssb);
        licenseText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setLicenseLinks(Activity context, TextView licenseView) {
        setLicenseLinksWithUnderline(context, licenseView, true);
    }

    /**
     * Works on whatever text the view already holds, for example from buildLicenseText, so the
     * text must be set before this call. The two known URLs open LicenseActivity; any other
     * non-empty URL opens with ACTION_VIEW. Links are drawn in licenseLinkColor and are underlined
     * only when isUnderLine is true.
     */
    public void setLicenseLinksWithUnderline(Activity activity, TextView licenseView, boolean isUnderLine) {
        final Resources res = activity.getResources();
        final String userAgentUrl = LicenseActivity.getUrlMiUserAgreement(activity);
        final String privacyUrl = PrivacyPolicyHelper.getPrivacyUrl();
        // Only URLSpans in this text are converted. If the view has plain text with no spans, it
        // is set back unchanged apart from color and movement method.
        CharSequence licenseText = licenseView.getText();
        SpannableStringBuilder ssb = new SpannableStringBuilder(licenseText);
        URLSpan[] spans = (URLSpan[]) ssb.getSpans(0, licenseText.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            int flags = ssb.getSpanFlags(span);
            final String url = span.getURL();
            // Copied to a final local so the anonymous span can read it in updateDrawState.
            final boolean underline = isUnderLine;
            ssb.setSpan(new ActivityClickableSpan(activity) {
                public void onClick(View widget) {
                    if (!TextUtils.isEmpty(url)) {
                        if (url != null) {
                            Activity wkActivity = (Activity) this.activityRef.get();
                            if (wkActivity == null) {
                                return;
                            }
                            if (url.equals(userAgentUrl)) {
                                LicenseHelper.this.launchLicense(wkActivity, LicenseHelper.getUserAgreementIntent(wkActivity));
                            } else if (url.equals(privacyUrl)) {
                                LicenseHelper.this.launchLicense(wkActivity, LicenseHelper.getPrivacyPolicyIntent(wkActivity));
                            } else {
                                // Any other link is opened in an external viewer
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.addFlags(268435456);
                                intent.setData(Uri.parse(url));
                                // External links also go through launchLicense, so they get the
                                // skip-login extra as well.
                                LicenseHelper.this.launchLicense(wkActivity, intent);
                            }
                        }
                    }
                }

                public void updateDrawState(TextPaint ds) {
                    ds.setColor(res.getColor(ColorIds.licenseLinkColor));
                    ds.setUnderlineText(underline);
                }
            }, start, end, flags);
            ssb.removeSpan(span);
        }
        licenseView.setLinksClickable(true);
        licenseView.setTextColor(res.getColor(ColorIds.licenseTextColor));
        licenseView.setText(ssb);
        licenseView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Every screen opened from these links passes through here. It adds the skip-login extra to
     * the intent before DisplayContainerUtils starts it.
     */
    public void launchLicense(Activity activity, Intent i) {
        addSkipLoginExtra(i, activity);
        DisplayContainerUtils.startActivityOnDisplay(activity, i);
    }
}
