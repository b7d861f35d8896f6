/*
 * An empty class with no fields and no base class, identified only by its type.
 */
package com.zennetra.Zennetra.events

class VoysisTokenEvent
