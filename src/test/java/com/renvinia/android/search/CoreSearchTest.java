package com.renvinia.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.CoreSearchResultGames;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.QueryExecutor;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    private CoreSearchParametersBase base() {
        return new CoreSearchParametersBase(app, app.getIapHelper(), app.getPrefs());
    }

    private CLZResponse query(CoreSearchParameters parameters) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                QueryExecutor.INSTANCE.mangledQuery(app, app.getAppConstants().getConnectUtilAppName(), app.getPrefs(),
                        parameters.getSearchUrlString(), parameters.getXmlQueryString(), new CoreSearch.CoreSearchResponseParser(), cont));
    }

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
        assertEquals(List.of(), titles(new CoreSearchParametersBarcodeSearch(base(), "000000000000", "USD")));
    }

    @Test
    public void titleSearchFindsMatchingGames() throws Exception {
        List<String> titles = titles(new CoreSearchParametersTitleSearch(base(), "spider", "USD", null));
        assertTrue(titles.toString(), titles.contains("Marvel's Spider-Man"));
    }

    @Test
    public void hardwareSearchWithoutSubscriptionIsRefused() throws Exception {
        CLZResponse response = query(new CoreSearchParametersSearchHardware(base(), "console", null, null, true, true, true));
        assertTrue(response.isError());
        assertEquals(SearchResponse.INVALID_RIGHTS, SearchResponse.getResponseForCode(response.getResponseCode()));
    }

    @Test
    public void resultWithMediaGivesTheEditions() throws Exception {
        CoreSearchParametersGameResult parameters = new CoreSearchParametersGameResult(base(), "1001", true, "USD");
        CLZResponse response = query(parameters);
        List<String> editions = new ArrayList<>();
        for (CoreSearchResult result : parameters.parseSearchResultsFromXml(response.getResult())) {
            editions.add(((CoreSearchResultGames) result).getUpc() + " " + ((CoreSearchResultGames) result).getEdition());
        }
        assertEquals(List.of("711719506935 Standard Edition", "711719928744 Standard Edition", "711719061342 Game of the Year Edition"), editions);
    }
}
