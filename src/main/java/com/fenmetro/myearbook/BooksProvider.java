/*
 * Serves four SQLite tables (books, pages, students and themes) through content URIs. target maps
 * a matched URI to its table and to an id condition taken from the path, where merges that
 * condition with the caller's selection, and query, update and delete run the result against the
 * database that DatabaseHelper opens. Insert uses only the table, so an id in the path is not
 * copied into the inserted values. Successful inserts and every update and delete notify observers
 * of the request URI, and query cursors watch that same URI. The matcher must be built before any
 * URI is matched; onCreate builds it unless a subclass has already done so.
 */
package com.fenmetro.myearbook;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores books, pages, students and themes in SQLite. The app's provider sets AUTHORITY before it
 * builds the URI matcher.
 */
public class BooksProvider extends ContentProvider {

	/**
	 * The matcher copies this value when it is built, while insert and getType read it on each
	 * call, so a change after onCreate reaches only those two.
	 */
	public static String AUTHORITY = "com.fenmetro.myearbook";

	private static final String DATABASE_NAME = "books.db";
	private static final int DATABASE_VERSION = 1;

	private static final int BOOKS = 1;
	private static final int BOOK_ID = 2;
	private static final int BOOK_PAGES = 3;
	private static final int BOOK_PAGE_ID = 4;
	private static final int PAGES = 5;
	private static final int STUDENTS = 6;
	private static final int STUDENT_ID = 7;
	private static final int THEMES = 8;
	private static final int BOOK_THEMES = 9;
	private static final int BOOK_THEME_ID = 10;

	/**
	 * Adds a page count to each book row by counting the pages whose bookid equals the book's _id;
	 * Book.fromCursor reads it back under the alias pages_count.
	 */
	private static final String PAGES_COUNT = "(SELECT COUNT(*) FROM pages WHERE pages.bookid = books._id) AS pages_count";

	private UriMatcher mUriMatcher;
	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		if (mUriMatcher == null) buildUriMatcher();
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	protected void buildUriMatcher() {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(AUTHORITY, "books", BOOKS);
		mUriMatcher.addURI(AUTHORITY, "books/#", BOOK_ID);
		mUriMatcher.addURI(AUTHORITY, "books/#/pages", BOOK_PAGES);
		mUriMatcher.addURI(AUTHORITY, "books/#/pageid", BOOK_PAGE_ID);
		mUriMatcher.addURI(AUTHORITY, "pages", PAGES);
		mUriMatcher.addURI(AUTHORITY, "students", STUDENTS);
		mUriMatcher.addURI(AUTHORITY, "students/#", STUDENT_ID);
		mUriMatcher.addURI(AUTHORITY, "themes", THEMES);
		mUriMatcher.addURI(AUTHORITY, "themes/#", BOOK_THEMES);
		mUriMatcher.addURI(AUTHORITY, "themes/#/themeid", BOOK_THEME_ID);
	}

	/** The table a URI addresses, and the condition that its path adds to the selection. */
	private String[] target(Uri uri) {
		// For a path such as books/7/pages the second segment is "7", and one-segment paths get
		// "", which no id-parsing case receives. The "#" wildcard matches digits only, so
		// parseLong receives a digit string in the id cases.
		String id = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
		switch (mUriMatcher.match(uri)) {
		case BOOKS: return new String[] { "books", null };
		// Example: books/7 gives table books and condition "_id=7".
		case BOOK_ID: return new String[] { "books", "_id=" + Long.parseLong(id) };
		case BOOK_PAGES: return new String[] { "pages", "bookid=" + Long.parseLong(id) };
		case BOOK_PAGE_ID: case PAGES: return new String[] { "pages", null };
		case STUDENTS: return new String[] { "students", null };
		case STUDENT_ID: return new String[] { "students", "_id=" + Long.parseLong(id) };
		case BOOK_THEMES: return new String[] { "themes", "bookid=" + Long.parseLong(id) };
		case THEMES: case BOOK_THEME_ID: return new String[] { "themes", null };
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * The selection is wrapped in parentheses so that an OR inside it cannot widen the match past
	 * the path condition. Example: "_id=7" and "title=? OR isbn=?" give "_id=7 AND (title=? OR
	 * isbn=?)". With no path condition the selection passes through unchanged, null included.
	 */
	private static String where(String pathCondition, String selection) {
		if (pathCondition == null) return selection;
		if (selection == null || selection.equals("")) return pathCondition;
		return pathCondition + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] t = target(uri);
		String table = t[0];
		// Only a null projection on books gets the page count; a caller that names its own columns
		// gets no pages_count, and Book.fromCursor then leaves the count at 0.
		if (table.equals("books") && projection == null) {
			projection = new String[] { "*", PAGES_COUNT };
		}
		// Rows that tie on the requested order keep the order in which they were stored.
		String order = sortOrder == null ? null : sortOrder + ", _id ASC";
		Cursor c = mOpenHelper.getReadableDatabase().query(table, projection, where(t[1], selection), selectionArgs,
				null, null, order);
		// The cursor is told of the notifyChange calls that insert, update and delete make for
		// this URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = target(uri)[0];
		// SQLiteDatabase.insert returns -1 on failure; then null is returned and no change is
		// notified.
		long id = mOpenHelper.getWritableDatabase().insert(table, null, values);
		if (id < 0) return null;
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + table), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] t = target(uri);
		int rows = mOpenHelper.getWritableDatabase().update(t[0], values, where(t[1], selection), selectionArgs);
		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] t = target(uri);
		int rows = mOpenHelper.getWritableDatabase().delete(t[0], where(t[1], selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public String getType(Uri uri) {
		// Example: with the default authority, books/7 gives
		// vnd.android.cursor.dir/vnd.com.fenmetro.myearbook.books; an unknown URI throws here as
		// in the other methods.
		return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + target(uri)[0];
	}

	/**
	 * Opens books.db at version 1 and creates the four tables the first time it is opened.
	 * pages.bookid and themes.bookid refer to books._id by value only, with no declared foreign
	 * key, so removing a book does not touch its pages or themes.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE books (_id INTEGER PRIMARY KEY AUTOINCREMENT, internal_id TEXT, isbn TEXT, "
					+ "ean TEXT, title TEXT, sort_title TEXT, authors TEXT, publisher TEXT, description TEXT, "
					+ "image_url TEXT, bckgrnd TEXT, password TEXT)");
			db.execSQL("CREATE TABLE pages (_id INTEGER PRIMARY KEY AUTOINCREMENT, internal_id TEXT, bookid INTEGER, "
					+ "title TEXT, mediatype TEXT, imageloc TEXT, videoloc TEXT, chapter TEXT, chapternbr INTEGER, "
					+ "coverpage INTEGER, pagenbr INTEGER, description TEXT, bckgrnd TEXT, webloc TEXT, docloc TEXT)");
			db.execSQL("CREATE TABLE students (_id INTEGER PRIMARY KEY AUTOINCREMENT, internal_id TEXT, "
					+ "firstname TEXT, middlename TEXT, lastname TEXT, email TEXT, grade TEXT)");
			db.execSQL("CREATE TABLE themes (_id INTEGER PRIMARY KEY AUTOINCREMENT, internal_id TEXT, bookid INTEGER, "
					+ "pageid INTEGER, bckgrnd TEXT, booktitletext TEXT, pagetitletext TEXT, authortext TEXT, "
					+ "pagecontenttext TEXT, endtitletext TEXT, publishertext TEXT, attr1 TEXT, attr2 TEXT, "
					+ "attr3 TEXT, attr4 TEXT, attr5 TEXT, isdefault INTEGER, istemplate INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
