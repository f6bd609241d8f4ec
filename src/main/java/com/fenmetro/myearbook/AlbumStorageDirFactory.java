/*
 * Abstract factory whose subclasses map an album name to a storage directory.
 */
package com.fenmetro.myearbook;

import java.io.File;

abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
