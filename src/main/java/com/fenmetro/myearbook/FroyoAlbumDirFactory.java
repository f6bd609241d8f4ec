package com.fenmetro.myearbook;

import java.io.File;

/**
 * Albums in the app's per-book storage folders.
 */
public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return IOUtilities.getAlbumDir(albumName);
	}
}
