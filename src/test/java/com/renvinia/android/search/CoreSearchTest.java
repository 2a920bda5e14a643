/*
 * Sends search requests through the app's QueryExecutor and checks what the Core search classes
 * make of the replies. Each test builds one CoreSearchParameters subclass over base(). query()
 * blocks on the suspending mangledQuery with that object's URL and XML, and the same object then
 * parses the reply into CoreSearchResultGames. One test also runs a detail query and feeds the
 * result to AddSearchResultsService's insert method, then compares the stored Game with the
 * catalog data.
 */
package com.renvinia.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.CoreSearchResultGames;
import com.renvinia.android.add.AddSearchResultsService;
import com.renvinia.android.add.AddSearchResultsServiceGames;
import com.renvinia.android.add.PreFillDataGames;
import com.renvinia.android.add.PrefillData;
import com.renvinia.android.entity.Game;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.fragment.ThreeButtonDialogFragment;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.QueryExecutor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's Core client against the local catalog replacement. */
@RunWith(RobolectricTestRunner.class)
public class CoreSearchTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    private final CLZApplicationGames app = (CLZApplicationGames) RuntimeEnvironment.getApplication();

    /**
     * A new base is built on every call from the application's IAP helper and preferences.
     */
    private CoreSearchParametersBase base() {
        return new CoreSearchParametersBase(app, app.getIapHelper(), app.getPrefs());
    }

    private CLZResponse query(CoreSearchParameters parameters) throws InterruptedException {
        // mangledQuery is a Kotlin suspend function. runBlocking with an empty context calls it
        // from Java by passing the continuation as its last argument, and blocks until the reply
        // comes back. That reply can be an error response rather than an exception.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                QueryExecutor.INSTANCE.mangledQuery(app, app.getAppConstants().getConnectUtilAppName(), app.getPrefs(),
                        parameters.getSearchUrlString(), parameters.getXmlQueryString(), new CoreSearch.CoreSearchResponseParser(), cont));
    }

    /**
     * Fails with the response message when the reply is an error. A search that finds nothing must
     * therefore come back as a successful empty list. Results keep their reply order.
     */
    private List<String> titles(CoreSearchParameters parameters) throws InterruptedException {
        CLZResponse response = query(parameters);
        assertFalse(response.getResponseMessage(), response.isError());
        List<String> titles = new ArrayList<>();
        for (CoreSearchResult result : parameters.parseSearchResultsFromXml(response.getResult())) {
            titles.add(((CoreSearchResultGames) result).getTitle());
        }
        return titles;
    }

    @Test
    public void barcodeSearchFindsTheGame() throws Exception {
        assertEquals(List.of("Marvel's Spider-Man"), titles(new CoreSearchParametersBarcodeSearch(base(), "711719506935", "USD")));
    }

    @Test
    public void unknownBarcodeGivesNoResult() throws Exception {
        // An unmatched barcode must still give a non-error reply, since titles() fails otherwise,
        // and that reply must parse to an empty list.
        assertEquals(List.of(), titles(new CoreSearchParametersBarcodeSearch(base(), "000000000000", "USD")));
    }

    @Test
    public void titleSearchFindsMatchingGames() throws Exception {
        List<String> titles = titles(new CoreSearchParametersTitleSearch(base(), "spider", "USD", null));
        // Checked with contains rather than equality, because a word search for "spider" may match
        // more than this one title; the whole list is the failure message.
        assertTrue(titles.toString(), titles.contains("Marvel's Spider-Man"));
    }

    @Test
    public void hardwareSearchWithoutSubscriptionIsRefused() throws Exception {
        // The error is expected, so query() is used directly instead of titles(), which would fail
        // on it.
        CLZResponse response = query(new CoreSearchParametersSearchHardware(base(), "console", null, null, true, true, true));
        assertTrue(response.isError());
        // The numeric response code must map to INVALID_RIGHTS. The generic error dialog built
        // from the same response must carry the subscription message under its ARG_MESSAGE
        // argument.
        assertEquals(SearchResponse.INVALID_RIGHTS, SearchResponse.getResponseForCode(response.getResponseCode()));
        ThreeButtonDialogFragment dialog = QueryExecutor.INSTANCE.getNewGenericErrorDialogForResponse(response);
        assertEquals("Searching hardware needs a subscription", dialog.getArguments().getString("ARG_MESSAGE"));
    }

    @Test
    public void detailQueryFillsTheGameAsAddingDoes() throws Exception {
        CoreSearchParametersBarcodeSearch search = new CoreSearchParametersBarcodeSearch(base(), "711719061342", "USD");
        // get(0) takes the first hit, so this barcode must give at least one result.
        CoreSearchResultGames result = (CoreSearchResultGames) search.parseSearchResultsFromXml(query(search).getResult()).get(0);
        // The same result object that runs the detail query is the one passed to the insert below.
        CLZResponse details = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                result.searchDetails(app, app.getIapHelper(), app.getPrefs(), app.getAppConstants(), cont));
        assertFalse(details.getResponseMessage(), details.isError());

        // Looked up by its exact parameter types on AddSearchResultsService, since
        // getDeclaredMethod only finds methods declared on that class. setAccessible lets it be
        // called from this package, and a changed signature makes this throw
        // NoSuchMethodException.
        Method insert = AddSearchResultsService.class.getDeclaredMethod("insertCollectible", CoreSearchResult.class, CollectionStatus.class, PrefillData.class);
        insert.setAccessible(true);
        // Invoked on a service built by Robolectric.setupService, which creates the service and
        // runs its onCreate first.
        Game game = (Game) insert.invoke(Robolectric.setupService(AddSearchResultsServiceGames.class), result,
                CollectionStatus.IN_COLLECTION, PreFillDataGames.Companion.getPrefillDataFrom(app.getPrefs(), 1));
        // The returned object is replaced by a fresh read by id, so the assertions check what was
        // saved, not the in-memory entity.
        game = (Game) app.getDatabase().getCollectible(game.getId());
        assertEquals("Marvel's Spider-Man", game.getTitle());
        assertEquals("PlayStation 4", game.getPlatformString());
        assertEquals("711719061342", game.getBarcode());
        assertEquals("Game of the Year Edition", game.getEditionString());
        assertEquals(List.of("Insomniac Games"), game.getDeveloperStrings());
        assertEquals(List.of("Action", "Adventure"), game.getGenreStrings());
        assertEquals(2019, game.getReleaseYear());
    }

    @Test
    public void resultWithMediaGivesTheEditions() throws Exception {
        CoreSearchParametersGameResult parameters = new CoreSearchParametersGameResult(base(), "1001", true, "USD");
        CLZResponse response = query(parameters);
        List<String> editions = new ArrayList<>();
        // Each parsed result is one edition of entry 1001, recorded as UPC and edition name in
        // reply order. Three are expected, two of which share the Standard Edition name.
        for (CoreSearchResult result : parameters.parseSearchResultsFromXml(response.getResult())) {
            editions.add(((CoreSearchResultGames) result).getUpc() + " " + ((CoreSearchResultGames) result).getEdition());
        }
        assertEquals(List.of("711719506935 Standard Edition", "711719928744 Standard Edition", "711719061342 Game of the Year Edition"), editions);
    }
}
