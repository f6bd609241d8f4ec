package com.fenmetro.myearbook;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the small cover images of imported books in the app's cache folder.
 */
public final class ImportUtilities {

	private ImportUtilities() {
	}

	public static boolean addBookCoverToCache(BooksStore.Book book, Bitmap bitmap) {
		File cacheDir = new File(MYearBookApp.getContext().getCacheDir(), "covers");
		cacheDir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(cacheDir, book.getId() + ".png"));
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		} finally {
			IOUtilities.closeStream(out);
		}
	}
}
