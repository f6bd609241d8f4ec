/*
 * Content provider that assigns its authority and builds the URI matcher before the base onCreate
 * runs.
 */
package com.fenmetro.apps;

import com.fenmetro.myearbook.BooksProvider;

public class ResearchPaperBookProvider extends BooksProvider {
    @Override
    public boolean onCreate() {
    	initializeAuthority();
        return super.onCreate();
    }

    public void initializeAuthority() {
    	
    	AUTHORITY = "com.fenmetro.apps";
    	buildUriMatcher();
    }    
}
