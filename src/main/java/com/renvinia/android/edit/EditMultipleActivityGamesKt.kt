/*
 * Defines the bulk-edit field options and groups them into three sets: one for games, one for
 * hardware and one for the ttl kind. Each option is one shared top-level instance, and the sets
 * reuse those same instances. setOf keeps insertion order, so the order written in each set is the
 * order in which it iterates. The JvmName annotation fixes the name of the JVM class holding these
 * values, so Java code reaches them through that class.
 */
@file:JvmName("EditMultipleActivityGamesKt")

package com.renvinia.android.edit

/**
 * Each option pairs a readable label (first argument) with a key string (second). Keys mix
 * camelCase and all-lowercase forms, such as hardwaretype and frontcover, so any code matching on
 * them must use each key exactly as written here.
 */
internal val editOptionTitle: EditMultipleOption = EditMultipleOption("Title", "title")
internal val editOptionSortTitle: EditMultipleOption = EditMultipleOption("Sort Title", "sortTitle")
internal val editOptionBarcode: EditMultipleOption = EditMultipleOption("Barcode", "barcode")
internal val editOptionPlatform: EditMultipleOption = EditMultipleOption("Platform", "platform")
internal val editOptionReleaseDate: EditMultipleOption = EditMultipleOption("Release Date", "releaseDate")
internal val editOptionFormat: EditMultipleOption = EditMultipleOption("Format", "format")
internal val editOptionGenre: EditMultipleOption = EditMultipleOption("Genre", "genre")
internal val editOptionDeveloper: EditMultipleOption = EditMultipleOption("Developer", "developer")
internal val editOptionPublisher: EditMultipleOption = EditMultipleOption("Publisher", "publisher")
internal val editOptionSeries: EditMultipleOption = EditMultipleOption("Series", "series")
internal val editOptionEdition: EditMultipleOption = EditMultipleOption("Edition", "edition")
internal val editOptionRegion: EditMultipleOption = EditMultipleOption("Region", "region")
internal val editOptionDesctiption: EditMultipleOption = EditMultipleOption("Description", "description")
/**
 * Hardware Type and Serial Number appear only in hardwareEditOptions.
 */
internal val editOptionHardwareType: EditMultipleOption = EditMultipleOption("Hardware Type", "hardwaretype")
internal val editOptionSerialNumber: EditMultipleOption = EditMultipleOption("Serial Number", "serialNumber")

/**
 * Options for completeness, purchase details and value. Has Manual is left out of the ttl set, but
 * the other options in this group are in all three sets.
 */
internal val editOptionCompleteness: EditMultipleOption = EditMultipleOption("Completeness", "completeness")
internal val editOptionHasBox: EditMultipleOption = EditMultipleOption("Has Box", "hasBox")
internal val editOptionHasManual: EditMultipleOption = EditMultipleOption("Has Manual", "hasManual")
internal val editOptionStore: EditMultipleOption = EditMultipleOption("Store", "store")
internal val editOptionPurchasePrice: EditMultipleOption = EditMultipleOption("Price Purchased", "purchasePrice")
internal val editOptionPurchaseDate: EditMultipleOption = EditMultipleOption("Date Purchased", "purchaseDate")
internal val editOptionCondition: EditMultipleOption = EditMultipleOption("Condition", "condition")
internal val editOptionPriceChartingId: EditMultipleOption = EditMultipleOption("PriceCharting ID", "priceChartingId")
internal val editOptionCurrentValue: EditMultipleOption = EditMultipleOption("Value", "currentValue")
internal val editOptionCurrentValueLocked: EditMultipleOption = EditMultipleOption("Value Locked", "currentValueLocked")

/**
 * Options for collection-level and personal fields. Completed, Completed Date and the two storage
 * options are used only by gameEditOptions.
 */
internal val editOptionIndex: EditMultipleOption = EditMultipleOption("Index", "index")
internal val editOptionCollectionStatus: EditMultipleOption = EditMultipleOption("Collection Status", "collectionStatus")
internal val editOptionMyRating: EditMultipleOption = EditMultipleOption("My Rating", "myRating")
internal val editOptionOwner: EditMultipleOption = EditMultipleOption("Owner", "owner")
internal val editOptionQuantity: EditMultipleOption = EditMultipleOption("Quantity", "quantity")
internal val editOptionLocation: EditMultipleOption = EditMultipleOption("Location", "location")
internal val editOptionNotes: EditMultipleOption = EditMultipleOption("Notes", "notes")
internal val editOptionCompleted: EditMultipleOption = EditMultipleOption("Completed", "completed")
internal val editOptionCompletedDate: EditMultipleOption = EditMultipleOption("Completed Date", "completedDate")
/**
 * No type is written here, so it is inferred from the constructor call as EditMultipleOption.
 */
internal val editOptionStorageDevice = EditMultipleOption("Storage Device", "storageDevice")
internal val editOptionStorageSlot = EditMultipleOption("Storage Slot", "storageSlow")
internal val editOptionTag: EditMultipleOption = EditMultipleOption("Tag", "tag")

/**
 * The labels name both a cover and a device or box image because the same two options serve the
 * game, hardware and ttl sets.
 */
internal val editOptionFrontCover: EditMultipleOption = EditMultipleOption("Front Cover/Device Image", "frontcover")
internal val editOptionBackCover: EditMultipleOption = EditMultipleOption("Back Cover/Box Image", "backcover")

/**
 * These options are used only by ttlEditOptions.
 */
internal val editOptionTtlType = EditMultipleOption("Type", "ttltype")
internal val editOptionTtlSubType = EditMultipleOption("Subtype", "ttlsubtype")


/**
 * Games get 37 options. This set leaves out Hardware Type, Serial Number and the two ttl type
 * options.
 */
internal val gameEditOptions = setOf(
	editOptionTitle,
	editOptionSortTitle, editOptionBarcode,
	editOptionPlatform, editOptionReleaseDate,
	editOptionFormat, editOptionGenre,
	editOptionDeveloper, editOptionPublisher,
	editOptionSeries, editOptionEdition,
	editOptionRegion, editOptionDesctiption,
	editOptionCompleteness, editOptionHasBox,
	editOptionHasManual, editOptionStore,
	editOptionPurchasePrice, editOptionPurchaseDate,
	editOptionCondition, editOptionPriceChartingId,
	editOptionCurrentValue, editOptionCurrentValueLocked,
	editOptionIndex, editOptionCollectionStatus,
	editOptionMyRating, editOptionOwner,
	editOptionQuantity, editOptionLocation,
	editOptionNotes, editOptionCompleted,
	editOptionCompletedDate, editOptionStorageDevice,
	editOptionStorageSlot, editOptionTag,
	editOptionFrontCover, editOptionBackCover
)

/**
 * Hardware gets 28 options. It adds Hardware Type and Serial Number, and it drops Format, Genre,
 * Developer, Publisher, Series, Edition, Region, Completed, Completed Date and both storage
 * options. Tag comes after the cover images here, which differs from the game set's order.
 */
internal val hardwareEditOptions = setOf(
	editOptionTitle,
	editOptionSortTitle, editOptionBarcode,
	editOptionPlatform, editOptionReleaseDate,
	editOptionHardwareType, editOptionSerialNumber,
	editOptionDesctiption, editOptionCompleteness,
	editOptionHasBox, editOptionHasManual,
	editOptionStore, editOptionPurchasePrice,
	editOptionPurchaseDate, editOptionCondition,
	editOptionPriceChartingId, editOptionCurrentValue,
	editOptionCurrentValueLocked, editOptionIndex,
	editOptionCollectionStatus, editOptionMyRating,
	editOptionOwner, editOptionQuantity,
	editOptionLocation, editOptionNotes,
	editOptionFrontCover, editOptionBackCover,
	editOptionTag
)

/**
 * The ttl kind gets 27 options. It adds Type and Subtype after Sort Title, keeps Series, and has
 * no Platform or Has Manual.
 */
internal val ttlEditOptions = setOf(
	editOptionTitle,
	editOptionSortTitle, editOptionTtlType, editOptionTtlSubType,
	editOptionSeries, editOptionBarcode, editOptionReleaseDate, editOptionDesctiption,
	editOptionCompleteness, editOptionHasBox, editOptionStore, editOptionPurchasePrice,
	editOptionPurchaseDate, editOptionCondition, editOptionPriceChartingId, editOptionCurrentValue,
	editOptionCurrentValueLocked, editOptionIndex, editOptionCollectionStatus, editOptionMyRating,
	editOptionOwner, editOptionQuantity, editOptionLocation, editOptionNotes,
	editOptionTag, editOptionFrontCover, editOptionBackCover
)
