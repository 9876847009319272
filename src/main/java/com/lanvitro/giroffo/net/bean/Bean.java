/*
 * Empty class with no fields, no methods and no declared supertype.
 */
package com.lanvitro.giroffo.net.bean;

public class Bean  {

}
