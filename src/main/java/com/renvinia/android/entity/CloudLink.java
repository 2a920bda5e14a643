/*
 * ORMLite entity for one cloud link row: a URL with a description and a sort order, tied to a Game
 * through the game_id foreign column. A static helper writes a list of links as nested template
 * XML, and copyFrom copies the content fields between instances.
 */
package com.renvinia.android.entity;

import com.renvinia.XMLStringBuilder;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "cloudlink")
public class CloudLink {

    public static final String TABLE_NAME = "cloudlink";
    public static final String COLUMN_NAME_GAME = "game_id";
    public static final String COLUMN_NAME_URL = "url";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_ORDER = "order";

    @DatabaseField(generatedId = true)
    protected int id;

    @DatabaseField(columnName = COLUMN_NAME_ORDER)
    private int mOrder;

    @DatabaseField(columnName = COLUMN_NAME_URL)
    private String mUrl;

    @DatabaseField(columnName = COLUMN_NAME_DESCRIPTION)
    private String mDescription;

    /**
     * With foreign = true, only the Game's id is stored in game_id, and a queried link gets a Game
     * holding just that id.
     */
    @DatabaseField(columnName = COLUMN_NAME_GAME, foreign = true)
    private Game mGame;

    public int getId() {
        return id;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setGame(Game game) {
        mGame = game;
    }

    /**
     * Writes one link element per list entry, in list order, each with a description, a url and a
     * fixed urltype of URL. An empty list gives an empty links element, and the order field is not
     * written.
     */
    public static void exportToTemplateXml(XMLStringBuilder xml, List<CloudLink> cloudLinks) {
        xml.appendOpenTag("links");
        for (CloudLink link : cloudLinks) {
            xml.appendOpenTag("link");

            xml.appendWithTagName(link.getDescription(), "description");
            xml.appendWithTagName(link.getUrl(), "url");
            xml.appendWithTagName("URL", "urltype");

            xml.appendCloseTag("link");
        }
        xml.appendCloseTag("links");
    }

    /**
     * Copies url, description and order but not id or game, so the target keeps its own key and
     * owner; the argument must not be null.
     */
    public void copyFrom(CloudLink cloudLink) {
        setUrl(cloudLink.getUrl());
        setDescription(cloudLink.getDescription());
        setOrder(cloudLink.mOrder);
    }
}
