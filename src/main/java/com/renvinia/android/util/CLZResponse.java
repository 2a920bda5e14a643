package com.renvinia.android.util;

import com.renvinia.android.search.SearchResponse;
import com.ximpleware.VTDNav;

/**
 * Outcome of a request to a Core host: error flag, response code and message, and the raw reply
 * body.
 */
public class CLZResponse {
	private final boolean mIsError;
	private final int mResponseCode;
	private final String mResponseMessage;
	private final String mResult;

	public CLZResponse(boolean isError, int responseCode, String responseMessage) {
		this(isError, responseCode, responseMessage, null);
	}

	public CLZResponse(boolean isError, int responseCode, String responseMessage, String result) {
		mIsError = isError;
		mResponseCode = responseCode;
		mResponseMessage = responseMessage;
		mResult = result;
	}

	public boolean isError() {
		return mIsError;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public String getResponseMessage() {
		return mResponseMessage;
	}

	public String getResult() {
		return mResult;
	}

	/**
	 * Turns a reply body into a response.
	 */
	public interface Parser {
		CLZResponse parseResponse(String responseString);
	}

	/**
	 * A response element under the root, {@code <response><code>105</code><message>…</message></response>},
	 * marks a server error; any other reply is a success that carries the body.
	 */
	public static class DefaultParser implements Parser {
		@Override
		public CLZResponse parseResponse(String responseString) {
			VTDNav nav = VTDHelp.navigatorInRootForXMLString(responseString);
			if (nav != null && VTDHelp.toFC(nav, "response")) {
				String message = VTDHelp.textForTag(nav, "message");
				return new CLZResponse(true, VTDHelp.intForTag(nav, "code"), message == null ? "" : message, responseString);
			}
			return new CLZResponse(false, SearchResponse.SUCCESS.getCode(), "", responseString);
		}
	}
}
