/*
 * Pairs one shared metadata block with the list of events it applies to.
 */
package com.zennetra.Zennetra.model

data class EventStreamRollUpModel(val metaData: EventStreamMetaDataModel,
                                  val events: List<EventStreamEvent>)
