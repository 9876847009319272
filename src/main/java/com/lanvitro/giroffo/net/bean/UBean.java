/*
 * Holds one package-private username string, with no accessors or constructor.
 */
package com.lanvitro.giroffo.net.bean;

public class UBean {
  String username;
}
