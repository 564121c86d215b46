/*
 * Groups an invite request id, invite type and recipients, which MsgHandler's invite message
 * passes unchanged to native code.
 */
package ltd.yoyoo.game;

public class MsgDataInvite {
    public String reqID;
    public String inviteType;
    public String[] recipients;
    public MsgDataInvite(String reqID, String inviteType, String[] recipients) {
        this.reqID = reqID;
        this.inviteType = inviteType;
        this.recipients = recipients;
    }
}
