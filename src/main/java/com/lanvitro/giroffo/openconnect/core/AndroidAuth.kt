/*
 * Declares a class built from a LibOpenConnect authentication form.
 */
package com.lanvitro.giroffo.openconnect.core

import org.infradead.libopenconnect.LibOpenConnect

class AndroidAuth(authForm: LibOpenConnect.AuthForm){
}
