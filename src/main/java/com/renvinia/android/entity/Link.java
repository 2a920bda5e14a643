/*
 * ORMLite entity for a link row that adds a foreign Game reference to the URL, description and
 * type fields of LinkBase, and can write itself as template XML.
 */
package com.renvinia.android.entity;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.enums.LinkType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "link")
public class Link extends LinkBase {

	public static final String TABLE_NAME = "link";

	@DatabaseField(foreign = true)
	protected Game game;
    
	public Link() {}

	public void setGame(Game game) {
		this.game = game;
	}

	public XMLStringBuilder toTemplateXML(XMLStringBuilder xml, String tagName) {
		// Writes nothing when url is null or empty. Otherwise it writes an element named tagName
		// with the url, then description and urltype only when they are set, and returns the same
		// builder for chaining.
		if (url != null && url.length() > 0) {
			xml.append("<").append(tagName).append(">");
			xml.appendWithTagName(url, "url");
			if (description != null && description.length() > 0)
				xml.appendWithTagName(description, "description");
			LinkType linkType = typeID;
			if (linkType != null)
				xml.appendWithTagName(linkType.getCode(), "urltype");
			xml.append("</").append(tagName).append(">");
		}
		
		return xml;
	}
}
