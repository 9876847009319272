/*
 * Callback interface with one no-argument method, onUpdate, for implementers to define.
 */
package com.lanvitro.giroffo.fragment;

public interface BackListener {
    public void onUpdate();
}
