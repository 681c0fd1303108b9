/*
 * An immutable value holding the role a share award targets (server id, role id and role name) and
 * the award id. All four fields are set once, in the constructor.
 */
package com.lanrato.riversdk.core.share;

/**
 * The role a share award goes to, and the award the game asks for.
 */
public class ShareAwardInfo {
    private final String serverId;
    private final String roleId;
    private final String roleName;
    private final String awardId;

    public ShareAwardInfo(String serverId, String roleId, String roleName, String awardId) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.awardId = awardId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    @Override
    public String toString() {
        // Lists all four fields, awardId included, for the share log lines.
        return "ShareAwardInfo{serverId=" + serverId + ", roleId=" + roleId + ", roleName=" + roleName
                + ", awardId=" + awardId + "}";
    }
}
