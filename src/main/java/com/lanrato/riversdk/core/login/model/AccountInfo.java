/*
 * Holds a user name and password pair set once in the constructor. LoginDao.getAccounts returns a
 * list of these.
 */
package com.lanrato.riversdk.core.login.model;

/** A saved account: user name and (plain) password. */
public class AccountInfo {
    private final String userName;
    private final String password;

    public AccountInfo(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
