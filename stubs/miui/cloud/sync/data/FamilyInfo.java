/*
 * Stand-in for the maker's cloud SDK class miui.cloud.sync.data.FamilyInfo (not served): the
 * user's family storage plan, beside the SDK's other data classes in this package.
 */
package miui.cloud.sync.data;

public class FamilyInfo {
    public final String role;
    public final String status;
    public final int memberCount;

    public FamilyInfo(String role, String status, int memberCount) {
        this.role = role;
        this.status = status;
        this.memberCount = memberCount;
    }

    /** Whether the user is the member who shares the plan and the plan is being shared. */
    public boolean isFamilySharerSharing() {
        return "sharer".equals(role) && "sharing".equals(status);
    }
}
