package com.fenmetro.myearbook;

import java.io.File;

/**
 * Albums in a folder of the external storage root, for devices before Froyo.
 */
public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(IOUtilities.getRootDir(), albumName);
	}
}
