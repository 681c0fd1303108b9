/*
 * Carries the data of one purchase through the flow. The Bundle constructor reads the game's
 * request, and setUser, setRole, setTransId, setChannelSource and setPlatform later fill in what
 * the SDK learns. It is Serializable so it can travel in a Bundle; PurchaseView reads it from its
 * extras with getSerializable. toString gives a short form for logs.
 */
package com.lanrato.riversdk.core.purchase.model;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;

import java.io.Serializable;

/** One purchase the game asked for (its Pay bundle), with the user, the store and the ids the SDK adds. */
public class PurchaseInfo implements Serializable {

    /**
     * Fixed, so that a serialized instance still reads back after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 1L;

    private String purchaseMode;
    /**
     * Null until setTransId runs; the bundle does not carry it.
     */
    private String transId;
    private String userId;
    private String loginAccount;
    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String productId;
    private String cpOrderId;
    private String cpProductId;
    private String tagCurrency;
    private String tagMoney;
    private String productDesc;
    private String remark;
    /**
     * Empty rather than null until setChannelSource runs.
     */
    private String channelSource = "";
    /**
     * Defaults to "0"; isReward returns it as a string, not a boolean.
     */
    private String reward = "0";
    /**
     * Google Play unless setPlatform replaces it; setPlatform stores whatever it is given, null
     * included.
     */
    private Platform platform = Platform.GOOGLEPLAY;

    public PurchaseInfo() {
    }

    /** From the game's Pay bundle: "purchaseType" (an int) gives the purchase mode, the rest are strings. */
    public PurchaseInfo(Bundle bundle) {
        // Bundle.getInt gives 0 when purchaseType is missing, so the mode is then "0"; e.g.
        // purchaseType 2 gives "2".
        purchaseMode = String.valueOf(bundle.getInt("purchaseType"));
        // getString gives null for a missing key; userId and loginAccount are not read from the
        // bundle and stay null until setUser.
        serverId = bundle.getString("serverId");
        roleId = bundle.getString("roleId");
        roleName = bundle.getString("roleName");
        roleLevel = bundle.getString("roleLevel");
        productId = bundle.getString("productId");
        cpOrderId = bundle.getString("cpOrderId");
        cpProductId = bundle.getString("cpProductId");
        tagCurrency = bundle.getString("tagCurrency");
        tagMoney = bundle.getString("tagMoney");
        productDesc = bundle.getString("productDesc");
        remark = bundle.getString("remark");
    }

    /**
     * Called after construction, because the bundle carries no user.
     */
    public void setUser(String userId, String loginAccount) {
        this.userId = userId;
        this.loginAccount = loginAccount;
    }

    /**
     * Overwrites the four role fields that the bundle constructor read.
     */
    public void setRole(String serverId, String roleId, String roleName, String roleLevel) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginAccount() {
        return loginAccount;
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

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getRemark() {
        return remark;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    /** "1" when the purchase is a reward, else "0". */
    public String isReward() {
        return reward;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        // Leaves out the user, role and price fields; handleError logs purchases through this
        // string.
        return "PurchaseInfo{mode=" + purchaseMode + ", productId=" + productId + ", cpOrderId=" + cpOrderId
                + ", transId=" + transId + ", platform=" + platform + "}";
    }
}
