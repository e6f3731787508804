/*
 * Holds one integer, fixed at construction and readable as value.
 */
package xyz.fenveza.relaxation.api.model

class ExternalClass(val value: Int)
