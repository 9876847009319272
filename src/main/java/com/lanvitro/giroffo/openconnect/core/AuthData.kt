/*
 * Holds name, addres, user, password and authType as mutable strings.
 */
package com.lanvitro.giroffo.openconnect.core

class AuthData(var name: String,
                    var addres: String,
                    var user: String,
                    var password: String,
                    var authType: String)
