/*
 * Holds one reported game role as seven immutable strings, read through four getters and a
 * toString for logs.
 */
package com.lanrato.riversdk.core.model;

/** The game role the player entered, as the game reported it. */
public class RoleInfo {

    private final String serverCode;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String vipLevel;
    private final String diamonds;
    private final String castleLevel;

    public RoleInfo(String serverCode, String roleId, String roleName, String roleLevel,
                    String vipLevel, String diamonds, String castleLevel) {
        this.serverCode = serverCode;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
        this.castleLevel = castleLevel;
    }

    /**
     * Returns serverCode; the getter name and the field name differ but hold the same value.
     */
    public String getServerId() {
        return serverCode;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    @Override
    public String toString() {
        // Includes all seven fields, so a log line also shows the vip level, diamonds and castle
        // level, which no getter returns.
        return "RoleInfo{server=" + serverCode + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", vip=" + vipLevel + ", diamonds=" + diamonds
                + ", castleLevel=" + castleLevel + "}";
    }
}
