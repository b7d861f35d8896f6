/*
 * ApiResponse subclass adding no fields of its own.
 */
package com.zennetra.Zennetra.events

class PlainResult : ApiResponse()
