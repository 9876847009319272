/*
 * Callback interface with one no-argument method, onPaySucc, for implementers to define.
 */
package com.lanvitro.giroffo.fragment;

public interface OnHomeListener {
    public void onPaySucc();

}
