/*
 * Stand-in for the maker's cloud SDK class miui.cloud.sync.FamilyInfo (not served): the user's
 * place in a family storage plan as the cloud server reports it.
 */
package miui.cloud.sync;

public class FamilyInfo {
    /** "sharer" for the member who shares the plan, else "member". */
    public String role;
    /** "sharing" while the plan is shared. */
    public String status;
    public int memberCount;
}
