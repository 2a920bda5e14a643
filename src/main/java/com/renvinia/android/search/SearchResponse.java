/*
 * Maps numeric status codes from search and account responses to named outcomes.
 * getResponseForCode scans every constant and falls back to UNKNOWN, so callers never receive null
 * for an unlisted code.
 */
package com.renvinia.android.search;

public enum SearchResponse {
        UNKNOWN(100),

    	// Server errors
    	INVALID_XML(101),
    	INVALID_USER(102),
    	INVALD_ACTION(103),
    	INVALID_LOGIN(104),
    	INVALID_RIGHTS(105),
    	
    	// IAP errors
    	NO_CLZ_ACCOUNT_MATCHING_RECEIPT(106),
    	
    	// Free Mode errors
    	FREE_MODE_SEARCH_LIMIT_EXCEEDED(109),

		INVALID_TOKEN(401),
		// OAUTH 2.0 errors
		ACCESS_TOKEN_NOT_EXPIRED(4004),
		REFRESH_TOKEN_EXPIRED(4003),
		INVALID_TOKEN_PROVIDED(4002),
		NO_TOKEN_PROVIDED(4001),

    	SUCCESS(201);


    private int mCode;
    
    SearchResponse(int code)
    {
    	mCode = code;
    }
    
    public int getCode()
    {
    	return mCode;
    }
    
    /**
     * Linear search over values(); for example 4003 yields REFRESH_TOKEN_EXPIRED, while 999 yields
     * UNKNOWN.
     */
    public static SearchResponse getResponseForCode(int code)
    {
    	for (SearchResponse r : values())
    	{
    		if (r.mCode == code)
    		{
    			return r;
    		}
    	}
    	
    	return UNKNOWN;
    }
    
}
