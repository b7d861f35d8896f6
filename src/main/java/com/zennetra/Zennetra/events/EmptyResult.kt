/*
 * ApiResponse subclass adding no fields, so only the base response state applies.
 */
package com.zennetra.Zennetra.events

class EmptyResult : ApiResponse()
