package com.fenmetro.myearbook;

import android.content.Context;
import android.net.Uri;

/**
 * The book store kept by this app's content provider.
 */
public class CompoundBooksStore extends BooksStore {

	private final Context mContext;

	public CompoundBooksStore(Context context) {
		mContext = context;
	}

	@Override
	public Book findBook(String id) {
		return BooksManager.findBook(mContext.getContentResolver(), Uri.withAppendedPath(Book.CONTENT_URI, id));
	}
}
