/*
 * Shows a statistics dashboard for the games collection as a stack of cards. onCreate takes the
 * database and preferences from the application object and builds a filter for in-collection items
 * in the current collection. onViewCreated creates every card, then runs a coroutine that lets
 * GameStatisticsHelper compute all figures, fills each card and passes the layout only the cards
 * whose section has data. Chart cards open a full bar-chart screen by putting the helper's
 * complete list into a static field before launching it, while list cards start their own detail
 * activities.
 */
package com.renvinia.android.statistics

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.renvinia.R
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.enums.CollectionStatus
import kotlinx.coroutines.launch

class StatisticsFragmentGame : StatisticsFragment() {
    private lateinit var database: GameDatabase
    private lateinit var prefs: GamePrefs

    private lateinit var totalsView: TotalsView

    private lateinit var gamesByPlatformView: GamesByPlatformView
    private lateinit var mRecentGamePurchasesView: RecentGamePurchasesView

    private lateinit var mRecentHardwarePurchasesView: RecentHardwarePurchasesView

    private lateinit var mGameValueByPlatformCell: GameValueByPlatformCell

    private lateinit var mHardwareValueByPlatformCell: HardwareValueByPlatformCell

    private lateinit var gamesByReleaseDateView: GamesByReleaseYearView

    private lateinit var gamesByGenreView: GamesByGenreView

    private lateinit var gamesByCompletenessView: GamesByCompletenessView
    private lateinit var valueByCompletenessView: ValueByCompletenessView

    private lateinit var completedView: CompletedView

    private lateinit var mostValuableTtlItemsView: MostValuableTtlItemsView

    private lateinit var recentTtlPurchasesView: RecentTtlPurchasesView

    private lateinit var ttlByTypeView: TtlByTypeView

    private lateinit var mMostValuableGamesView: MostValuableGamesView

    private lateinit var mMostValuableHardwareItemsView: MostValuableHardwareItemsView

    /**
     * Rebuilt in each onViewCreated and read later by the click listeners, so they always see the
     * helper of the current view.
     */
    private lateinit var statisticsHelper: GameStatisticsHelper

    /**
     * Built once per fragment instance in onCreate, so the collection hash is read from prefs only
     * at that point and reused by every helper this fragment creates.
     */
    private lateinit var databaseFilter: DatabaseFilter

    /**
     * Looked up in the current view on each read, so a recreated view gets the cards; null while
     * no view exists.
     */
    private val statisticsLayoutView: StatisticsLayoutView?
        get() = view?.findViewById(R.id.statisticsLayoutView)

    /**
     * database and prefs are set before anything else because the filter below reads
     * prefs.currentCollectionHash.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        database = CLZApplicationGames.getInstance().database
        prefs = CLZApplicationGames.getInstance().prefs

        super.onCreate(savedInstanceState)

        // Limits statistics to the combined in-collection statuses and the collection currently
        // chosen in prefs.
        databaseFilter = DatabaseFilter(
                CollectionStatus.getCombinedInCollectionStatuses(),
                "",
                prefs.currentCollectionHash,
                null
        )
    }

    /**
     * The result of super.onCreateView is discarded; the fragment always supplies its own root
     * layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_statistics_root, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cards are created anew on each view creation with the view's context, so a recreated
        // view never reuses cards from an older one.
        totalsView = TotalsView(view.context)

        gamesByPlatformView = GamesByPlatformView(view.context)
        mRecentGamePurchasesView = RecentGamePurchasesView(view.context, prefs)
        mRecentHardwarePurchasesView = RecentHardwarePurchasesView(view.context, prefs)

        mGameValueByPlatformCell = GameValueByPlatformCell(view.context)
        mHardwareValueByPlatformCell = HardwareValueByPlatformCell(view.context)
        gamesByReleaseDateView = GamesByReleaseYearView(view.context)
        gamesByGenreView = GamesByGenreView(view.context)

        gamesByCompletenessView = GamesByCompletenessView(view.context)
        valueByCompletenessView = ValueByCompletenessView(view.context)
        completedView = CompletedView(view.context)

        mostValuableTtlItemsView = MostValuableTtlItemsView(view.context, prefs)
        recentTtlPurchasesView = RecentTtlPurchasesView(view.context, prefs)
        ttlByTypeView = TtlByTypeView(view.context)

        mMostValuableGamesView = MostValuableGamesView(view.context, prefs)
        mMostValuableHardwareItemsView = MostValuableHardwareItemsView(view.context, prefs)

        statisticsHelper = GameStatisticsHelper(database, databaseFilter, prefs)

        // Cards reach the screen only through setContentViews at the end of this block, so the
        // user never sees a card before its data has been set.
        lifecycleScope.launch {
            (getActivity() as? StatisticsActivity)?.showLoading()
            // Every property read below depends on this call having finished first.
            statisticsHelper.initialize()

            // Zero counts are dropped before the first five are taken, so the card can show fewer
            // than five bars. For example, counts 12, 7, 0, 3 become 12, 7, 3.
            gamesByPlatformView.setGraphValues(statisticsHelper.platformMostGames.filter { it.value > 0 }.take(5))

            mRecentGamePurchasesView.setGames(statisticsHelper.recentGamePurchases())
            mRecentHardwarePurchasesView.setGames(statisticsHelper.recentHardwarePurchases())

            // Unlike the platform count card, these lists are cut to five without a zero filter.
            mGameValueByPlatformCell.setGraphValues(statisticsHelper.gameValueByPlatform.take(5))
            mHardwareValueByPlatformCell.setGraphValues(statisticsHelper.hardwareValueByPlatform.take(5))
            gamesByReleaseDateView.setGraphValues(statisticsHelper.gamesByReleaseYear.take(5))
            gamesByGenreView.setGraphValues(statisticsHelper.gamesByGenre.take(5))
            mMostValuableGamesView.setGames(statisticsHelper.mostValuableGames.take(5))
            mMostValuableHardwareItemsView.setHardwareItems(statisticsHelper.mostValuableHardwareItems.take(5))
            gamesByCompletenessView.setGraphValues(statisticsHelper.gamesByCompleteness)
            // Money values are formatted in the currency currently chosen in prefs.
            valueByCompletenessView.setGraphValues(statisticsHelper.valueByCompleteness, PriceCurrencyValueFormatter(prefs.currentClzCurrency, false, false))
            completedView.setGraphValues(statisticsHelper.gamesByCompleted)
            totalsView.updateWithStatisticsHelper(statisticsHelper, prefs)
            mostValuableTtlItemsView.setHardwareItems(statisticsHelper.mostValuableTtl.take(5))
            recentTtlPurchasesView.setGames(statisticsHelper.recentTtlPurchases())
            ttlByTypeView.setGraphValues(statisticsHelper.ttlByType)

            // The order in which cards are added is the order in which they appear.
            val contentViews: MutableList<View> = mutableListOf()

            // Totals are always shown, so a collection with no games, hardware or toys-to-life
            // items still shows this one card.
            contentViews.add(totalsView)
            if (statisticsHelper.hasGames) {
                contentViews.add(gamesByPlatformView)
                contentViews.add(mMostValuableGamesView)
                contentViews.add(mRecentGamePurchasesView)

                contentViews.add(mGameValueByPlatformCell)
                contentViews.add(gamesByReleaseDateView)
                contentViews.add(gamesByGenreView)

                contentViews.add(gamesByCompletenessView)
                contentViews.add(valueByCompletenessView)

                contentViews.add(completedView)
            }
            // The hardware, toys-to-life and games sections are checked independently, so any
            // combination of them can appear.
            if (statisticsHelper.hasHardware) {
                contentViews.add(mMostValuableHardwareItemsView)
                contentViews.add(mRecentHardwarePurchasesView)
                contentViews.add(mHardwareValueByPlatformCell)
            }
            if (statisticsHelper.hasToysToLife) {
                contentViews.add(mostValuableTtlItemsView)
                contentViews.add(recentTtlPurchasesView)
                contentViews.add(ttlByTypeView)
            }

            // The safe call skips this step if the view has gone by the time the statistics are
            // ready.
            statisticsLayoutView?.setContentViews(contentViews)

            (getActivity() as? StatisticsActivity)?.hideLoading()
        }

        // These handlers are attached after the coroutine is launched. They take effect once the
        // cards are shown, because a card cannot be tapped before it is in the layout.
        gamesByPlatformView.setOnClickListener {
            // VALUES must be assigned before launch, because the bar-chart screen reads this
            // static field instead of anything in the launch input. It receives the full list, not
            // the five entries the card shows.
            HorizontalBarStatisticsActivity.VALUES = statisticsHelper.platformMostGames
            horizontalBarStatisticsActivityLauncher.launch(HorizontalBarStatisticsActivityInput("Games by platform"))
        }
        mGameValueByPlatformCell.setOnClickListener {
            HorizontalBarStatisticsActivity.VALUES = statisticsHelper.gameValueByPlatform
            horizontalBarStatisticsActivityLauncher.launch(HorizontalBarStatisticsActivityInput("Value by platform"))
        }
        mHardwareValueByPlatformCell.setOnClickListener {
            HorizontalBarStatisticsActivity.VALUES = statisticsHelper.hardwareValueByPlatform
            horizontalBarStatisticsActivityLauncher.launch(HorizontalBarStatisticsActivityInput("Hardware value by platform"))
        }
        gamesByReleaseDateView.setOnClickListener {
            HorizontalBarStatisticsActivity.VALUES = statisticsHelper.gamesByReleaseYear
            horizontalBarStatisticsActivityLauncher.launch(HorizontalBarStatisticsActivityInput("Games by release year"))
        }
        gamesByGenreView.setOnClickListener {
            HorizontalBarStatisticsActivity.VALUES = statisticsHelper.gamesByGenre
            horizontalBarStatisticsActivityLauncher.launch(HorizontalBarStatisticsActivityInput("Games by genre"))
        }

        // These list cards start their detail screens without extras, unlike the chart cards,
        // which hand over their data through VALUES.
        mRecentGamePurchasesView.setOnClickListener {
            startActivity(Intent(requireContext(), RecentGamePurchaseStatisticsActivity::class.java))
        }
        mRecentHardwarePurchasesView.setOnClickListener {
            startActivity(Intent(requireContext(), RecentHardwarePurchaseStatisticsActivity::class.java))
        }
        mMostValuableGamesView.setOnClickListener {
            startActivity(Intent(requireContext(), MostValueGamesStatisticsActivity::class.java))
        }
        mMostValuableHardwareItemsView.setOnClickListener {
            startActivity(Intent(requireContext(), MostValuableHardwareStatisticsActivity::class.java))
        }
        mostValuableTtlItemsView.setOnClickListener {
            startActivity(Intent(requireContext(), MostValuableTtlStatisticsActivity::class.java))
        }
        recentTtlPurchasesView.setOnClickListener {
            startActivity(Intent(requireContext(), RecentTtlPurchaseStatisticsActivity::class.java))
        }
    }
}
