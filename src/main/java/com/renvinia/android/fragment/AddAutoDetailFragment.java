package com.renvinia.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvinia.R;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.activity.AddAutoActivity;
import com.renvinia.android.add.PicassoWebImagePopUpFragment;
import com.renvinia.android.service.AddAutoService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The detail page of one Core search result in a web view: its covers, linked as
 * "detail://front.html" and "detail://back.html" for the subclasses to show, and the fields of its
 * details XML (or, before the details are loaded, its list lines). Unless the add button is
 * hidden, the page ends in two add links, which add the result in the add screen holding the page.
 */
public class AddAutoDetailFragment<T extends CoreSearchResult> extends RoboORMSherlockFragment {
	private static final String ADD_URL = "detail://add.html";
	private static final String ADD_WISH_LIST_URL = "detail://addwishlist.html";
	private static final String FRAGMENT_TAG_FULL_IMAGE = "FRAGMENT_TAG_FULL_IMAGE";

	private T mCoreSearchResult;
	private boolean mHideAddButton = false;
	private WebView mWebView;

	public T getCoreSearchResult() {
		return mCoreSearchResult;
	}

	public void setCoreSearchResult(T coreSearchResult) {
		mCoreSearchResult = coreSearchResult;
		loadPage();
	}

	public void setHideAddButton(boolean hideAddButton) {
		mHideAddButton = hideAddButton;
		loadPage();
	}

	/**
	 * The layout holds the web view as addauto_details_webview.
	 */
	protected int getLayoutResourceId() {
		return R.layout.fragment_addauto_details;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutResourceId(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mWebView = view.findViewById(R.id.addauto_details_webview);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
				return handleLinkUrl(request.getUrl().toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				return handleLinkUrl(url);
			}
		});
		loadPage();
	}

	@Override
	public void onDestroyView() {
		mWebView = null;
		super.onDestroyView();
	}

	/**
	 * Returns true for a link it handled: the base adds the result for the add links, to the
	 * collection or to the wish list, when an add screen holds the page.
	 */
	protected boolean handleLinkUrl(String url) {
		boolean wishList = url.contains("://addwishlist.html");
		if (!(url.contains("://add.html") || wishList) || !(getActivity() instanceof AddAutoActivity) || mCoreSearchResult == null) {
			return false;
		}
		((AddAutoActivity) getActivity()).addSearchResults(Collections.<CoreSearchResult>singletonList(mCoreSearchResult),
				wishList ? AddAutoService.InsertCollectionStatus.WISH_LIST : AddAutoService.InsertCollectionStatus.COLLECTION);
		return true;
	}

	/**
	 * Shows the image at the address over the screen; a tap closes it.
	 */
	protected void showImageFullScreen(String url) {
		PicassoWebImagePopUpFragment popUp = new PicassoWebImagePopUpFragment();
		popUp.setImageUrlString(url);
		popUp.show(getChildFragmentManager(), FRAGMENT_TAG_FULL_IMAGE);
	}

	private void loadPage() {
		if (mWebView == null || mCoreSearchResult == null) {
			return;
		}
		mWebView.loadDataWithBaseURL("file:///", buildHtml(), "text/html", "UTF-8", null);
	}

	private String buildHtml() {
		StringBuilder page = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>");
		page.append("body{font-family:sans-serif;margin:12px;}img{max-width:45%;max-height:320px;margin:0 8px 8px 0;}");
		page.append("td.label{color:#808080;padding-right:12px;vertical-align:top;}</style></head><body>");

		Element collectible = collectibleElement();
		if (collectible == null) {
			appendText(page.append("<h1>"), mCoreSearchResult.getPrimaryDetailsString()).append("</h1>");
			appendText(page.append("<p>"), mCoreSearchResult.getSecondaryDetailsString()).append("</p>");
			if (!TextUtils.isEmpty(mCoreSearchResult.getThumbURLString())) {
				page.append("<img src=\"").append(TextUtils.htmlEncode(mCoreSearchResult.getThumbURLString())).append("\">");
			}
		} else {
			appendText(page.append("<h1>"), childText(collectible, "title")).append("</h1>");
			appendCover(page, childText(collectible, "coverfront"), "detail://front.html");
			appendCover(page, childText(collectible, "coverback"), "detail://back.html");
			page.append("<table>");
			NodeList children = collectible.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				String tag = child.getNodeName();
				String value = child.getTextContent().trim();
				// Only the plain fields are listed; the title and covers are shown above.
				if (child instanceof Element && child.getChildNodes().getLength() == 1 && !value.isEmpty()
						&& !tag.equals("title") && !tag.startsWith("cover")) {
					appendText(page.append("<tr><td class=\"label\">"), tag).append("</td><td>");
					appendText(page, value).append("</td></tr>");
				}
			}
			page.append("</table>");
		}

		if (!mHideAddButton) {
			page.append("<p><a href=\"" + ADD_URL + "\">Add to Collection</a> &nbsp; <a href=\"" + ADD_WISH_LIST_URL + "\">Add to Wish List</a></p>");
		}
		return page.append("</body></html>").toString();
	}

	private static StringBuilder appendText(StringBuilder page, String text) {
		return page.append(text == null ? "" : TextUtils.htmlEncode(text).replace("&lt;br&gt;", "<br>"));
	}

	private static void appendCover(StringBuilder page, String coverUrl, String linkUrl) {
		if (!TextUtils.isEmpty(coverUrl)) {
			page.append("<a href=\"").append(linkUrl).append("\"><img src=\"").append(TextUtils.htmlEncode(coverUrl)).append("\"></a>");
		}
	}

	/**
	 * The result's element in its details XML (for instance gamelist/game), or null before the
	 * details are loaded.
	 */
	private Element collectibleElement() {
		String resultXml = mCoreSearchResult.getResultXML();
		if (TextUtils.isEmpty(resultXml)) {
			return null;
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(resultXml))).getDocumentElement();
			Element list = root.getTagName().equals(mCoreSearchResult.getXMLListTagName()) ? root : childElement(root, mCoreSearchResult.getXMLListTagName());
			return list == null ? null : childElement(list, mCoreSearchResult.getXMLCollectibleTagName());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Element childElement(Element parent, String tag) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element && children.item(i).getNodeName().equals(tag)) {
				return (Element) children.item(i);
			}
		}
		return null;
	}

	private static String childText(Element parent, String tag) {
		Element child = childElement(parent, tag);
		return child == null ? null : child.getTextContent().trim();
	}
}
