/*
 * Holds two string keys naming events: a successful registration and stopping the VPN.
 */
package com.lanvitro.giroffo.event;

public class EventConstants {


    public static final String EV_REG_SUCC="event_reg_succ";
    public static final String  EV_STOP_VPN="event_stop_vpn";//停止vpn
}
