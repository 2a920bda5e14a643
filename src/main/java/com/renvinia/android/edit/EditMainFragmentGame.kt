/*
 * Game-specific edit screen built on EditMainFragment: it adds lookup fields for format, series,
 * edition, region and audience rating, plus multi-value fields for genres, developers and
 * publishers. Every override calls the base version first, then applies the same step to its own
 * eight fields. A Game is read into the widgets by loadFromCollectible, snapshotted by
 * recordInitialValues, compared later in getModifiedFieldNames, and written back by
 * saveToCollectible. Current values round-trip through an activity-scoped view model via
 * saveCurrentValuesToViewModel and loadValuesFromViewModel. The widgets are lateinit and exist
 * only once onCreateView has assigned them.
 */
package com.renvinia.android.edit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvinia.CLZUtils
import com.renvinia.android.add.PreFillDataGames
import com.renvinia.android.add.PrefillData
import com.renvinia.android.entity.AudienceRating
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Developer
import com.renvinia.android.entity.Edition
import com.renvinia.android.entity.Format
import com.renvinia.android.entity.Game
import com.renvinia.android.entity.Genre
import com.renvinia.android.entity.Publisher
import com.renvinia.android.entity.Region
import com.renvinia.android.entity.Series
import com.renvinia.android.enums.GameItemType
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.notEqualsIgnoreNull

class EditMainFragmentGame : EditMainFragment() {
	/**
	 * Assigned in onCreate with the activity as owner, so every fragment of that activity gets the
	 * same instance and it outlives fragment view recreation; reading it before onCreate throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var viewModel: MyViewModel

	/**
	 * These widgets are created anew in each onCreateView call before delegating to the base; any
	 * access before the first call throws UninitializedPropertyAccessException.
	 */
	lateinit var formatEdit: EditLookUpItem
	lateinit var genreEdit: EditMultipleLookUpItem
	lateinit var developerEdit: EditMultipleLookUpItem
	lateinit var publisherEdit: EditMultipleLookUpItem
	lateinit var seriesEdit: EditLookUpItem
	lateinit var editionEdit: EditLookUpItem
	lateinit var regionEdit: EditLookUpItem
	lateinit var audienceRatingEdit: EditLookUpItem

	/**
	 * Holds two parallel sets of values: the live ones used to restore the widgets, and the
	 * initial* ones used only for change detection. Single values default to null and lists to
	 * empty.
	 */
	class MyViewModel : ViewModel() {
		var format: String? = null
		var genres: List<String> = listOf()
		var developers: List<String> = listOf()
		var publishers: List<String> = listOf()
		var series: String? = null
		var edition: String? = null
		var region: String? = null
		var audienceRating: String? = null

		/**
		 * Written only by recordInitialValues and read only by getModifiedFieldNames.
		 */
		var initialFormat: String? = null
		var initialGenres: List<String> = listOf()
		var initialDevelopers: List<String> = listOf()
		var initialPublishers: List<String> = listOf()
		var initialSeries: String? = null
		var initialEdition: String? = null
		var initialRegion: String? = null
		var initialAudienceRating: String? = null
	}

	/**
	 * Phone layout: a vertical stack inside a ScrollView with title and sort title on their own
	 * lines, four two-field rows, then genre, developer and publisher at full width, and the
	 * description last.
	 */
	override fun getViewHierarchyForPhone(context: Context): View {
		val rootScrollView = ScrollView(context)
		val rootLayout = LinearLayout(context)
		rootScrollView.addView(rootLayout)
		rootLayout.orientation = LinearLayout.VERTICAL

		rootLayout.addView(titleEdit, standardMarginParams)
		rootLayout.addView(sortTitleEdit, standardMarginParams)

		val row1 = LinearLayout(context)
		row1.orientation = LinearLayout.HORIZONTAL
		row1.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			0.0f
		)
		// Zero width with weight 1 makes platform take whatever width the fixed-width release date
		// leaves in the row.
		platformEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row1.addView(platformEdit)

		// Fixed width of 172dp converted to pixels with weight 0, so this field keeps its size on
		// every screen width.
		releaseDateEdit.layoutParams = LinearLayout.LayoutParams(
			CLZUtils.convertDpToPixel(172),
			ViewGroup.LayoutParams.WRAP_CONTENT,
			0.0f
		).apply {
			setMarginsDp(4, 7, 4, 2)
		}
		row1.addView(releaseDateEdit)

		rootLayout.addView(row1)

		val row2 = LinearLayout(context)
		row2.orientation = LinearLayout.HORIZONTAL
		row2.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			0.0f
		)
		// Barcode and format both use zero width with weight 1, so they split the row evenly; the
		// same pattern is used in rows 3 and 4.
		barcodeEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row2.addView(barcodeEdit)
		formatEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row2.addView(formatEdit)
		rootLayout.addView(row2)

		val row3 = LinearLayout(context)
		row3.orientation = LinearLayout.HORIZONTAL
		row3.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			0.0f
		)
		editionEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row3.addView(editionEdit)

		regionEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row3.addView(regionEdit)
		rootLayout.addView(row3)

		val row4 = LinearLayout(context)
		row4.orientation = LinearLayout.HORIZONTAL
		row4.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			0.0f
		)
		seriesEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row4.addView(seriesEdit)

		audienceRatingEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row4.addView(audienceRatingEdit)
		rootLayout.addView(row4)

		// The multi-value fields are given full row width with weight 0 rather than sharing a row.
		genreEdit.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			0.0f
		).apply {
			setMarginsDp(4, 4, 4, 2)
		}
		rootLayout.addView(genreEdit)
		developerEdit.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			0.0f
		).apply {
			setMarginsDp(4, 4, 4, 2)
		}
		rootLayout.addView(developerEdit)
		publisherEdit.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			0.0f
		).apply {
			setMarginsDp(4, 4, 4, 2)
		}
		rootLayout.addView(publisherEdit)

		rootLayout.addView(descriptionEdit, standardMarginParams)

		// With clipToPadding off, content scrolls through the bottom padding instead of being cut
		// at it. The inset callback adds the system-bar bottom inset to the base bottom padding,
		// so the last field can scroll clear of the navigation bar. For example, a base padding of
		// 0 and a bar inset of 48px give 48px of bottom padding.
		rootScrollView.clipToPadding = false
		rootScrollView.doOnApplyWindowInsetsPadding { targetView, insets, padding ->
			val barInset = insets.getInsets(WindowInsetsCompat.Type.systemBars())
			targetView.setPadding(
				targetView.paddingLeft,
				targetView.paddingTop,
				targetView.paddingRight,
				padding.bottom + barInset.bottom
			)
		}

		return rootScrollView
	}

	/**
	 * Tablet layout packs more fields into each row: title, platform and release date; sort title,
	 * barcode and a fixed-width format; edition and region; series and audience rating; developer
	 * and publisher side by side; then genre at full width and the description.
	 */
	override fun getViewHierarchyForTablet(context: Context): View {
		val rootScrollView = ScrollView(context)
		val rootLinearLayout = LinearLayout(context)
		rootScrollView.addView(rootLinearLayout)
		rootLinearLayout.orientation = LinearLayout.VERTICAL

		val row1 = LinearLayout(context)
		row1.orientation = LinearLayout.HORIZONTAL
		row1.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			0.0f
		)
		titleEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row1.addView(titleEdit)

		platformEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row1.addView(platformEdit)

		releaseDateEdit.layoutParams = LinearLayout.LayoutParams(
			CLZUtils.convertDpToPixel(172),
			ViewGroup.LayoutParams.WRAP_CONTENT,
			0.0f
		).apply {
			setMarginsDp(4, 7, 4, 2)
		}
		row1.addView(releaseDateEdit)

		rootLinearLayout.addView(row1)

		val row2 = LinearLayout(context)
		row2.orientation = LinearLayout.HORIZONTAL
		row2.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			0.0f
		)
		sortTitleEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row2.addView(sortTitleEdit)

		barcodeEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row2.addView(barcodeEdit)
		// On tablets format is fixed at 172dp with weight 0, while on phones it shares the row
		// evenly with barcode.
		formatEdit.layoutParams = LinearLayout.LayoutParams(
			CLZUtils.convertDpToPixel(172),
			ViewGroup.LayoutParams.WRAP_CONTENT,
			0.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row2.addView(formatEdit)
		rootLinearLayout.addView(row2)

		val row3 = LinearLayout(context)
		row3.orientation = LinearLayout.HORIZONTAL
		row3.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			0.0f
		)
		editionEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row3.addView(editionEdit)
		regionEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row3.addView(regionEdit)
		rootLinearLayout.addView(row3)

		val row4 = LinearLayout(context)
		row4.orientation = LinearLayout.HORIZONTAL
		row4.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			0.0f
		)
		seriesEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row4.addView(seriesEdit)
		audienceRatingEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row4.addView(audienceRatingEdit)
		rootLinearLayout.addView(row4)

		// This row carries its own margins and its two children add theirs, so the developer and
		// publisher fields get both.
		val row5 = LinearLayout(context)
		row5.orientation = LinearLayout.HORIZONTAL
		row5.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			0.0f
		).apply {
			setMarginsDp(0, 4, 0, 2)
		}
		developerEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row5.addView(developerEdit)
		publisherEdit.layoutParams = LinearLayout.LayoutParams(
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		).apply {
			setMarginsDp(4, 2)
		}
		row5.addView(publisherEdit)
		rootLinearLayout.addView(row5)

		genreEdit.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			0.0f
		).apply {
			setMarginsDp(4, 4, 4, 2)
		}
		rootLinearLayout.addView(genreEdit)

		rootLinearLayout.addView(descriptionEdit, standardMarginParams)

		rootScrollView.clipToPadding = false
		rootScrollView.doOnApplyWindowInsetsPadding { targetView, insets, padding ->
			val barInset = insets.getInsets(WindowInsetsCompat.Type.systemBars())
			targetView.setPadding(
				targetView.paddingLeft,
				targetView.paddingTop,
				targetView.paddingRight,
				padding.bottom + barInset.bottom
			)
		}

		return rootScrollView
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// requireActivity throws if the fragment is not attached, which cannot happen during
		// onCreate.
		val fragmentActivity = requireActivity()
		viewModel = ViewModelProvider(fragmentActivity).get(MyViewModel::class.java)
	}

	/**
	 * The base call stores the shared fields first; the game fields follow in the same order they
	 * are restored in loadValuesFromViewModel.
	 */
	override fun saveCurrentValuesToViewModel() {
		super.saveCurrentValuesToViewModel()

		viewModel.format = formatEdit.value
		viewModel.genres = genreEdit.values
		viewModel.developers = developerEdit.values
		viewModel.publishers = publisherEdit.values
		viewModel.series = seriesEdit.value
		viewModel.edition = editionEdit.value
		viewModel.region = regionEdit.value
		viewModel.audienceRating = audienceRatingEdit.value
	}

	/**
	 * Exact inverse of saveCurrentValuesToViewModel; any field added there must be added here too,
	 * or it will not survive the round trip.
	 */
	override fun loadValuesFromViewModel() {
		super.loadValuesFromViewModel()

		formatEdit.value = viewModel.format
		genreEdit.values = viewModel.genres
		developerEdit.values = viewModel.developers
		publisherEdit.values = viewModel.publishers
		seriesEdit.value = viewModel.series
		editionEdit.value = viewModel.edition
		regionEdit.value = viewModel.region
		audienceRatingEdit.value = viewModel.audienceRating
	}

	/**
	 * Only PreFillDataGames data contributes game fields. Each entry is applied only when
	 * non-null, so a missing entry leaves the current widget value alone. Developers and
	 * publishers are not prefilled here.
	 */
	override fun applyPrefill(inPrefillData: PrefillData) {
		super.applyPrefill(inPrefillData)

		if (inPrefillData is PreFillDataGames) {
			inPrefillData.format?.let { prefillFormat ->
				formatEdit.value = prefillFormat
			}
			inPrefillData.genres?.let { inPrefillGenres ->
				genreEdit.values = inPrefillGenres
			}
			inPrefillData.series?.let { inPrefillSeries ->
				seriesEdit.value = inPrefillSeries
			}
			inPrefillData.edition?.let {
				editionEdit.value = it
			}
			inPrefillData.region?.let {
				regionEdit.value = it
			}
			inPrefillData.audienceRating?.let {
				audienceRatingEdit.value = it
			}
		}
	}

	override fun prefillWithAddAutoValues(values: EditPrefillValues?) {
		super.prefillWithAddAutoValues(values)

		// For any other kind of prefill values the method stops after the base call; for the games
		// type it overwrites title and barcode unconditionally with the getter results.
		val addFragment = values as? EditPrefillValuesGames ?: return
		titleEdit.value = addFragment.getTitle()
		barcodeEdit.value = addFragment.getBarcode()
	}

	/**
	 * Must run after the widgets hold the loaded values; otherwise every field that differs from
	 * the snapshot will later be reported as modified.
	 */
	override fun recordInitialValues() {
		super.recordInitialValues()

		viewModel.initialFormat = formatEdit.value
		viewModel.initialGenres = genreEdit.values
		viewModel.initialDevelopers = developerEdit.values
		viewModel.initialPublishers = publisherEdit.values
		viewModel.initialSeries = seriesEdit.value
		viewModel.initialEdition = editionEdit.value
		viewModel.initialRegion = regionEdit.value
		viewModel.initialAudienceRating = audienceRatingEdit.value
	}

	/**
	 * Builds the base's field names first, then the game labels in a fixed order. Single values
	 * are compared through notEqualsIgnoreNull; lists use Kotlin's structural !=, which is
	 * order-sensitive. For example, initial genres [A, B] against current [B, A] count as a change
	 * and add "Genre".
	 */
	override fun getModifiedFieldNames(): MutableList<String> {
		return mutableListOf<String>().apply {
			val modifiedInNameGroup = super.getModifiedFieldNames()
			addAll(modifiedInNameGroup)

			addIf("Format") { notEqualsIgnoreNull(viewModel.initialFormat, formatEdit.value) }
			addIf("Genre") { viewModel.initialGenres != genreEdit.values }
			addIf("Developer") { viewModel.initialDevelopers != developerEdit.values }
			addIf("Publisher") { viewModel.initialPublishers != publisherEdit.values }
			addIf("Series") { notEqualsIgnoreNull(viewModel.initialSeries, seriesEdit.value) }
			addIf("Edition") { notEqualsIgnoreNull(viewModel.initialEdition, editionEdit.value) }
			addIf("Region") { notEqualsIgnoreNull(viewModel.initialRegion, regionEdit.value) }
			addIf("Audience Rating") { notEqualsIgnoreNull(viewModel.initialAudienceRating, audienceRatingEdit.value) }
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		val context = inflater.context

		// Each lookup widget is bound to the entity class it looks values up from; the genre,
		// developer and publisher widgets are built the same way with the multiple-value listener.
		formatEdit = EditLookUpItem(context, "Format", EditBaseFragmentMaterial.LookUpItemListenerImpl(Format::class.java))
		genreEdit = EditMultipleLookUpItem(context, "Genre", false, EditBaseFragmentMaterial.MultipleLookUpItemFieldListenerImpl(Genre::class.java))
		developerEdit = EditMultipleLookUpItem(context, "Developer", false, EditBaseFragmentMaterial.MultipleLookUpItemFieldListenerImpl(Developer::class.java))
		publisherEdit = EditMultipleLookUpItem(context, "Publisher", false, EditBaseFragmentMaterial.MultipleLookUpItemFieldListenerImpl(Publisher::class.java))
		seriesEdit = EditLookUpItem(context, "Series", EditBaseFragmentMaterial.LookUpItemListenerImpl(Series::class.java))
		editionEdit = EditLookUpItem(context, "Edition", EditBaseFragmentMaterial.LookUpItemListenerImpl(Edition::class.java))
		regionEdit = EditLookUpItem(context, "Region", EditBaseFragmentMaterial.LookUpItemListenerImpl(Region::class.java))

		audienceRatingEdit = EditLookUpItem(context, "Audience Rating", EditBaseFragmentMaterial.LookUpItemListenerImpl(AudienceRating::class.java))

		// The widgets are assigned before the base call so they exist by the time it runs. The !!
		// turns a null base result into a NullPointerException rather than returning a null view.
		return super.onCreateView(inflater, container, savedInstanceState)!!
	}

	/**
	 * Detaches each game widget from its current parent; since the same instances are reused
	 * across layouts, a widget that still had a parent could not be added to a new one.
	 */
	override fun removeEditViewsFromParent() {
		super.removeEditViewsFromParent()

		formatEdit.removeFromParent()
		genreEdit.removeFromParent()
		developerEdit.removeFromParent()
		publisherEdit.removeFromParent()
		seriesEdit.removeFromParent()
		editionEdit.removeFromParent()
		regionEdit.removeFromParent()
		audienceRatingEdit.removeFromParent()
	}

	/**
	 * Resets every game widget after the base clears the shared fields.
	 */
	override fun clearViews() {
		super.clearViews()

		formatEdit.clearValue()
		genreEdit.clearValue()
		developerEdit.clearValue()
		publisherEdit.clearValue()
		seriesEdit.clearValue()
		editionEdit.clearValue()
		regionEdit.clearValue()
		audienceRatingEdit.clearValue()
	}

	override fun loadFromCollectible(collectible: Collectible) {
		super.loadFromCollectible(collectible)

		// If the collectible is not a Game, only the base fields are loaded.
		val game = collectible as? Game ?: return
		formatEdit.value = game.formatString
		// Multi-value widgets take the Game's string lists; single lookups take its string
		// accessors.
		genreEdit.values = game.genreStrings
		developerEdit.values = game.developerStrings
		publisherEdit.values = game.publisherStrings
		seriesEdit.value = game.seriesString
		editionEdit.value = game.editionString
		regionEdit.value = game.regionString
		audienceRatingEdit.value = game.audienceRatingString
	}

	/**
	 * Runs each game widget's own validation after the base fields are validated.
	 */
	override fun validateInputs() {
		super.validateInputs()

		formatEdit.validateValue()
		genreEdit.validateValue()
		developerEdit.validateValue()
		publisherEdit.validateValue()
		seriesEdit.validateValue()
		editionEdit.validateValue()
		regionEdit.validateValue()
		audienceRatingEdit.validateValue()
	}

	override fun saveToCollectible(collectible: Collectible) {
		super.saveToCollectible(collectible)

		// If the collectible is not a Game, only the base fields are saved.
		val game = collectible as? Game ?: return
		game.setFormat(formatEdit.value)
		game.setGenres(genreEdit.values)
		game.setDevelopers(developerEdit.values)
		game.setPublishers(publisherEdit.values)
		game.setSeries(seriesEdit.value)
		game.setEdition(editionEdit.value)
		game.setRegion(regionEdit.value)
		game.setAudienceRating(audienceRatingEdit.value)
		// Every Game saved through this screen is marked as GAME, whatever type it had before.
		game.gameItemType = GameItemType.GAME
	}

	/**
	 * Adds no game-specific blocking messages; it returns whatever the base reports.
	 */
	override fun getCantSaveMessages(): MutableList<String> {
		return super.getCantSaveMessages()
	}
}
