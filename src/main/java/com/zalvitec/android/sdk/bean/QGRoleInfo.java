/*
 * The paying role and its server, carried between components in a Parcel. All five values are
 * fixed at construction and are written and read in the same order.
 */
package com.zalvitec.android.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game role that pays, sent to GooglePlayActivity as the roleInfo extra.
 */
public class QGRoleInfo implements Parcelable {
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String serverId;
    private final String serverName;

    public QGRoleInfo(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public String getRoleId() { return roleId; }
    public String getRoleName() { return roleName; }
    public String getRoleLevel() { return roleLevel; }
    public String getServerId() { return serverId; }
    public String getServerName() { return serverName; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the parcel format: roleId, roleName, roleLevel, serverId, serverName,
        // matching the constructor's parameters.
        out.writeString(roleId);
        out.writeString(roleName);
        out.writeString(roleLevel);
        out.writeString(serverId);
        out.writeString(serverName);
    }

    public static final Creator<QGRoleInfo> CREATOR = new Creator<QGRoleInfo>() {
        @Override
        public QGRoleInfo createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so each read lands on the field written in
            // the same position. Reordering either side would silently swap values, for example
            // reading a role name as its id.
            return new QGRoleInfo(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public QGRoleInfo[] newArray(int size) {
            return new QGRoleInfo[size];
        }
    };
}
