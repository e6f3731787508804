/*
 * Wraps one Boolean, isAuth; data-class equality compares only that flag.
 */
package xyz.fenveza.relaxation.api.model

data class NeedsAuth(val isAuth : Boolean)
