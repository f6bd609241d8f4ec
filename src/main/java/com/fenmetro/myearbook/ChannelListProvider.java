/*
 * Answers search-suggestion queries only. query accepts the suggest path with or without a
 * trailing term and takes the term from the last path segment, or else from the first selection
 * argument. getSuggestions lower-cases the term and asks the ChannelListDB singleton for matches,
 * and each match becomes one MatrixCursor row laid out as COLUMNS, with row ids counting from 0 on
 * each query. Insert, update and delete throw UnsupportedOperationException.
 */
package com.fenmetro.myearbook;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Search suggestions from a ChannelListDB. A suggestion shows the word and its definition, and
 * hands the word on as intent data and the definition as intent extra data.
 */
public class ChannelListProvider extends ContentProvider {

	public static String AUTHORITY = "com.fenmetro.myearbook.channellistprovider";

	/**
	 * Row layout; columnValuesOfWord must return its values in this order.
	 */
	protected static final String[] COLUMNS = {
		BaseColumns._ID,
		SearchManager.SUGGEST_COLUMN_TEXT_1,
		SearchManager.SUGGEST_COLUMN_TEXT_2,
		SearchManager.SUGGEST_COLUMN_INTENT_DATA,
		SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
	};

	private static final int SEARCH_SUGGEST = 0;

	private UriMatcher mUriMatcher;

	@Override
	public boolean onCreate() {
		if (mUriMatcher == null) buildUriMatcher();
		return true;
	}

	protected void buildUriMatcher() {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		mUriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (mUriMatcher.match(uri) != SEARCH_SUGGEST) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Example: search_suggest_query/Beatles has two segments and uses "Beatles"; a bare
		// search_suggest_query uses selectionArgs[0], or "" when there are no arguments.
		String query = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment()
				: (selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : "");
		return getSuggestions(query, projection);
	}

	/**
	 * Suggestions from the user's books, whose titles ChannelListDB keeps in lower case.
	 */
	protected Cursor getSuggestions(final String query, final String[] projection) {
		// Lower-casing lets the term match the lower-case titles; a null term becomes "".
		final String lowerQuery = query == null ? "" : query.toLowerCase();
		final MatrixCursor cursor = new MatrixCursor(COLUMNS);
		// Ids only need to be unique within this cursor, so they restart at 0.
		long id = 0;
		for (ChannelListDB.Word word : ChannelListDB.getInstance().getMatches(lowerQuery)) {
			cursor.addRow(columnValuesOfWord(id++, word));
		}
		return cursor;
	}

	protected Object[] columnValuesOfWord(long id, ChannelListDB.Word word) {
		return new Object[] { id, word.word, word.definition, word.word, word.definition };
	}

	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
