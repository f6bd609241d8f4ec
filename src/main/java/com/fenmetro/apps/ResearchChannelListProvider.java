package com.fenmetro.apps;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.fenmetro.myearbook.ChannelListProvider;
import com.fenmetro.myearbook.ResearchChannelListDB;

/**
 * Suggestion provider backed by the myearbook ResearchChannelListDB, registered under its own
 * authority.
 */
public class ResearchChannelListProvider extends ChannelListProvider {
	    @Override
	    public boolean onCreate() {
	    	initializeAuthority();
	        return super.onCreate();
	    }

	    public void initializeAuthority() {
	    	
	    	AUTHORITY = "com.fenmetro.apps.researchchannellistprovider";
	    	buildUriMatcher();
	    }    	
    	
	    /**
	     * Return a cursor for the search suggestions.
	     *
	     * @param query The search query
	     * @param projection The requested columns (not used)
	     * @return The suggestions cursor
	     */
	    @Override
	    protected Cursor getSuggestions(final String query, final String[] projection) {
	        // A null query is treated as "". The words are indexed under lower-case prefixes.
	        final String lowerQuery = query == null ? "" : query.toLowerCase();

	        final Iterable<com.fenmetro.myearbook.ChannelListDB.Word> wordList = ResearchChannelListDB.getInstance().getMatches(lowerQuery);
	        final MatrixCursor cursor = new MatrixCursor(COLUMNS);

	        // Row ids start at 0 for each new cursor.
	        long id = 0;
	        for (final com.fenmetro.myearbook.ChannelListDB.Word word : wordList) {
	            cursor.addRow(columnValuesOfWord(id++, word));
	        }

	        return cursor;
	    }

}
