/*
 * Value that AddPlayerClickListener writes as a player's entry under a championship's usuarios
 * node.
 */
package com.dalvevel.dominocounter.view

data class InviteUsuario(val nome: String, val email: String)
