/*
 * Callback interface with two no-argument methods, showInfo and showKefu, for implementers to
 * define.
 */
package com.lanvitro.giroffo.fragment;

public interface UserInfoBackListener {
    public void showInfo();

    public void showKefu();

}
