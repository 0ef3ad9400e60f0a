/*
 * Describes one page in a login/logout page queue: the action and package that identify it, the
 * Intent that launches it, and a priority kept between 0 and 100. fromIntent builds one only from
 * an Intent whose action and package are both set and that resolves to an activity. Instances are
 * Parcelable so a queue can be saved in instance state, and equality uses action and package only.
 */
package com.xiaomi.account.logout;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RequestForResultPage implements Parcelable {

    public static final String KEY_STRING_PAGE_RESULT_TYPE = "pageResultType";
    public static final String VAL_PAGE_RESULT_TYPE_RECEIVER = "receiver";
    public static final String VAL_PAGE_RESULT_TYPE_ACTIVITY = "activity";

    public final String action;
    public final String packageName;
    public final Intent intent;
    public final int priority;

    private RequestForResultPage(String action, String packageName, Intent intent, int priority) {
        this.action = action;
        this.packageName = packageName;
        this.intent = intent;
        // Out-of-range values fall back to 50: 150 or -1 become 50, while 0 and 100 are kept.
        this.priority = priority < 0 || priority > 100 ? 50 : priority;
    }

    /**
     * Reads fields in the order writeToParcel writes them; priority is not clamped again here.
     */
    protected RequestForResultPage(Parcel in) {
        action = in.readString();
        packageName = in.readString();
        intent = in.readParcelable(Intent.class.getClassLoader());
        priority = in.readInt();
    }

    /**
     * Returns null when the action or package is empty or no activity resolves for the intent. The
     * priority comes from the "loginLogoutPagePriority" extra, default 50.
     */
    public static RequestForResultPage fromIntent(Context context, Intent intent) {
        String action = intent.getAction();
        String pkg = intent.getPackage();
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(pkg)) {
            return null;
        }
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return null;
        }
        return new RequestForResultPage(intent.getAction(),
                intent.getPackage(), intent, intent.getIntExtra("loginLogoutPagePriority", 50));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(packageName);
        dest.writeParcelable(intent, flags);
        dest.writeInt(priority);
    }

    /**
     * Intent and priority are ignored, so two pages with the same action and package are equal;
     * the controller's onPageResult relies on this to find the answering page in its queue.
     * hashCode uses the same two fields to stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof RequestForResultPage) {
            RequestForResultPage other = (RequestForResultPage) obj;
            return TextUtils.equals(action, other.action) && TextUtils.equals(packageName, other.packageName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = action != null ? action.hashCode() : 0;
        return 31 * result + (packageName != null ? packageName.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "RequestForResultPage{" +
                "action='" + action + '\'' +
                ", packageName='" + packageName + '\'' +
                ", intent=" + intent +
                ", priority=" + priority +
                '}';
    }

    public static final Parcelable.Creator<RequestForResultPage> CREATOR = new Parcelable.Creator<RequestForResultPage>() {
        @Override
        public RequestForResultPage createFromParcel(Parcel parcel) {
            return new RequestForResultPage(parcel);
        }

        @Override
        public RequestForResultPage[] newArray(int size) {
            return new RequestForResultPage[size];
        }
    };
}
