/*
 * Pairs one metadata record with the list of click-stream events it describes.
 */
package com.zennetra.Zennetra.model

data class ClickStreamRollUpModel (
    val metaData: ClickStreamMetaDataModel,
    val events: List<ClickStreamEventModel>
)
