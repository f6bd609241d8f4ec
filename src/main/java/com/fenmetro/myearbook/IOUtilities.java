/*
 * Resolves per-book storage folders on external or internal storage, moves bytes between streams,
 * files and zip archives, and keeps a static table of background drawable ids. getAssetDir picks
 * the storage root once per process through getWritableStorageDir, which caches its choice in
 * mStorageDir, and createHtml and readWriteMedia write into folders under that root.
 * loadBackGroundResources must run before getImages or getBackGroundResourceId, because those only
 * read the shared mPageBckGrndList map and return nothing or 0 until it is filled. All members are
 * static and none of them synchronize.
 */
package com.fenmetro.myearbook;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;

/**
 *
 * Utility functions for i/o operations on the local device.
 *
 */
public final class IOUtilities {

	/**
	 * Copy buffer size in bytes, 4 * 1024 = 4096, used by copy, writeMediaZipEntry and readObj.
	 */
	public static final int IO_BUFFER_SIZE = 4 * 1024;
	public final static String ASSET_COVER_PRE = "cover";
	public final static String ASSET_PAGE_PRE = "final_page_bck";
	public final static String ASSET_ENDCOVER_PRE = "endcover";
	/**
	 * Exclusive upper bound of the numbered suffix, so loadBackGroundResources tries names ending
	 * in 1 through 49.
	 */
	public final static int NO_OF_ASSETS = 50;

	private static final String LOG_TAG = "IOUtilities";

	/**
	 * Maps a drawable name to its resource id. loadBackGroundResources fills it, getImages and
	 * getBackGroundResourceId read it, and it is shared by every caller in the process.
	 */
	public static HashMap<String, Integer> mPageBckGrndList = new HashMap<String, Integer>();
	/**
	 * Storage root chosen by getWritableStorageDir. Once it is set it is never recomputed.
	 */
	public static File mStorageDir = null;
	
	public static File getExternalFile(String filename) {
		return new File(Environment.getExternalStorageDirectory(), filename);
	}


	/**
	 * Writes the html text into the book's folder, with the title as the file name, and replaces
	 * any existing file. getBytes uses the platform default charset. The stream is closed even if
	 * the write fails, and the IOException still reaches the caller.
	 */
	public static File createHtml(String bookName, String title,String html) throws IOException{
		String fileName = IOUtilities.getAlbumDir(bookName).getPath()+File.separator+title;
		File htmlFile = new File(fileName);

		OutputStream out = new FileOutputStream(htmlFile);
		try{			
			out.write(html.getBytes());		
			out.flush();
		}finally{
			closeStream(out);
		}
		return htmlFile;
	}

	/**
	 * Streams in to out in 4096-byte chunks until read returns -1. Neither stream is flushed or
	 * closed here, so the caller owns both.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}



	/**
	 * Accepts null. A failing close is logged and swallowed, so callers can use this in finally
	 * blocks without hiding an earlier exception.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "Could not close stream", e);
			}
		}
	}

	public static File getAlbumDir(String bookName) {
		return IOUtilities.getAssetDir(bookName);
	}

	/**
	 * On API 8 and later this returns the public external directory for an empty type name. Older
	 * releases fall back to the external storage root.
	 */
	public static File getRootDir() {

		File storageDir;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			storageDir = Environment
					.getExternalStoragePublicDirectory("");
		} else {
			storageDir = Environment.getExternalStorageDirectory();
		}
		return storageDir;
	}

	/**
	 * Builds the book folder as the storage root plus the trimmed book name, so " Trip " becomes a
	 * folder named Trip. On API 19 and later the root is the cached mStorageDir; otherwise it is
	 * the app's external Downloads folder. The folder is created if possible, but the File is
	 * returned even when creation fails.
	 */
	public static File getAssetDir(String bookName) {

		File storageDir;
		String dirName = bookName;
		dirName = dirName.trim();
		Context ctx = MYearBookApp.getContext();
		if(IOUtilities.isKitKat()){
			IOUtilities.getWritableStorageDir(ctx);
			storageDir = new File(IOUtilities.mStorageDir, File.separator + dirName);	
		}else{
			storageDir = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),File.separator + dirName);
		}
		createStorageDir(storageDir);
		return storageDir;
	}

	/**
	 * Tests each app-specific external Downloads folder by creating it and writing a small
	 * checkwrite file, and stores the first one that passes in mStorageDir. If none passes,
	 * internal app storage is used and false is returned. Later calls return true at once because
	 * mStorageDir is already set.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean getWritableStorageDir(Context ctx){
		if(mStorageDir == null){
			// getExternalFilesDirs needs API 19, which is why getAssetDir only calls this when
			// isKitKat is true.
			File[] downloadDir = ctx.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
			for(int i = 0; i < downloadDir.length; i++){
				if(createStorageDir(downloadDir[i])){
					File writeFile = new File(downloadDir[i],File.separator + "checkwrite");
					FileOutputStream fos = null;
					try
					{
						fos = new FileOutputStream(writeFile);
						String message = "Check Write Privilege"; 
						fos.write(message.getBytes());
						closeStream(fos);
						// The probe file stays on disk. Only its folder is remembered.
						mStorageDir = downloadDir[i];
						return true;
					}
					catch(Exception e)
					{
						closeStream(fos);
					}
				}
			}
			// no writable external directory found, fall back to internal storage
			mStorageDir = new File(ctx.getFilesDir(),"");
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Returns false only when external storage is mounted and the folder could not be made and
	 * does not already exist. The exists check is needed because mkdirs also returns false for a
	 * folder that is already there. When storage is not mounted it returns true without creating
	 * anything.
	 */
	private static boolean createStorageDir(File storageDir) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}

		if (storageDir != null) {
			if (!storageDir.mkdirs()) {
				if (!storageDir.exists()) {
					return false;

				}
			}
		}
		return true;
	}

	/**
	 * True on API 19 and above: SDK 18 gives false and SDK 19 gives true.
	 */
	public static boolean isKitKat(){
		return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
	}
	
	/**
	 * Reads a raw resource as UTF-8 line by line and ends every line with a newline, so a two-line
	 * file without a trailing newline gains one. On a read or decode error it returns the text
	 * collected so far instead of throwing.
	 */
	public static String readRawTextFile(Context ctx, int resId)
	{
		InputStream inputStream = ctx.getResources().openRawResource(resId);

		StringBuilder text = new StringBuilder();

		try {
			InputStreamReader inputreader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader buffreader = new BufferedReader(inputreader);

			String line;   

			while (( line = buffreader.readLine()) != null)
			{
				text.append(line);
				text.append('\n');
			}
		} 
		catch (Exception e) 
		{
			return text.toString();
		}
		finally
		{
			closeStream(inputStream);
		}

		return text.toString();
	}

	/**
	 * Adds one zip entry called name that holds the bytes of the file at path loc. The entry is
	 * closed on success and again in finally, where any IOException from that second close is
	 * ignored. The zip stream itself stays open for further entries.
	 */
	public static void writeMediaZipEntry(String name, String loc,
			ZipOutputStream zos) throws IOException {

		ZipEntry entry = new ZipEntry(name);
		zos.putNextEntry(entry);

		BufferedInputStream in = new BufferedInputStream(new FileInputStream(loc)); //media file
		byte[] buf = new byte[IO_BUFFER_SIZE];
		int i = 0;
		try {
			while ((i = in.read(buf, 0, IO_BUFFER_SIZE)) != -1) {
				zos.write(buf, 0, i);
			}

			zos.flush();
			zos.closeEntry();
		} finally {
			closeStream(in);
			try {
				zos.closeEntry();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Reads the rest of the current zip entry into memory and decodes it with the platform default
	 * charset. Here read returns -1 at the end of the entry, not at the end of the archive.
	 */
	public static String readObj(ZipInputStream zis)
            throws IOException, ClassNotFoundException ,JSONException{
	    
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] data = new byte[IO_BUFFER_SIZE];
        int count;

        while ((count = zis.read(data, 0, IO_BUFFER_SIZE)) != -1) {
        baos.write(data, 0, count);
        }
        
        return new String(baos.toByteArray());
	}

	/**
	 * Extracts the current zip entry into the book folder after dropping everything up to the
	 * first slash. For example book/img1.png becomes img1.png and a/b/c.png becomes b/c.png. A
	 * name with no slash is kept whole, because indexOf returns -1 and substring(0) is the full
	 * string.
	 */
	public static File readWriteMedia(ZipInputStream zis, ZipEntry ze,
			String bookName) throws IOException, ClassNotFoundException {

		String filename;
		filename = ze.getName();
		int ind = filename.indexOf("/");
		filename = filename.substring(ind + 1);

		File fileDir = IOUtilities.getAssetDir(bookName);
		File mediaFile = new File(fileDir, filename);

		String dirPath = fileDir.getCanonicalPath();
		String filePath = mediaFile.getCanonicalPath();
		// Canonical paths resolve .. segments and links, so an entry such as x/../../f resolves
		// outside the folder and is rejected. The separator is appended so that a sibling folder
		// whose name merely starts with the book folder's name does not pass the check.
		if (!filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator)) {
			throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
		}

		FileOutputStream out = new FileOutputStream(mediaFile);

		byte[] data = new byte[1024];
		int count;

		try {
			while ((count = zis.read(data)) != -1) {
				out.write(data, 0, count);
			}
		} finally {
			closeStream(out);
		}
		return mediaFile;
	}
	/**
	 * Tells bundled background names apart from other image paths by their prefix; for example
	 * cover3 or final_page_bck12 return true.
	 */
	public static Boolean isPathFromAssets(String imgUrl){
		if(imgUrl.startsWith(IOUtilities.ASSET_COVER_PRE)||
				imgUrl.startsWith(IOUtilities.ASSET_PAGE_PRE)||
				imgUrl.startsWith(IOUtilities.ASSET_ENDCOVER_PRE)){
			return true;
		}else{
			return false;
		}

	}

	/**
	 * Returns every loaded drawable name that starts with type, including the prefix_default entry
	 * when present. The order follows the HashMap and is not fixed, and ctx is not used.
	 */
	public static String[] getImages(Context ctx, String type){
		Set<String> nameList = mPageBckGrndList.keySet();
		Iterator<String> itr = nameList.iterator();
		ArrayList<String> names = new ArrayList<String>();
		String name;
		while(itr.hasNext()){
			name = itr.next();
			if(name.startsWith(type)){
				names.add(name);
			}
		}
		String[] imgList = new String[1];
		return names.toArray(imgList);
	}
	
	
	/**
	 * Stays true until loadBackGroundResources has found at least one drawable, so callers can
	 * test it to load the table only when needed.
	 */
	public static boolean isBackGroundResourcesEmpty(){
		return mPageBckGrndList.isEmpty();
	}

	/**
	 * Loads page, cover and end cover names in that order. Any exception is printed and stops the
	 * remaining prefixes, so the map may be only partly filled.
	 */
	public static void loadBackGroundResources(Context ctx){
		
		try{
			loadBackGroundResources(ctx, ASSET_PAGE_PRE);
			loadBackGroundResources(ctx, ASSET_COVER_PRE);
			loadBackGroundResources(ctx, ASSET_ENDCOVER_PRE);
	
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Looks up drawables named prefix1 to prefix49, plus prefix_default, in the package that
	 * matches the app's free or paid state, and stores each one found. getIdentifier returns 0 for
	 * a missing name, so gaps in the numbering are skipped instead of ending the scan.
	 */
	private static void loadBackGroundResources(Context ctx, String prefix){
		String packageName = ctx.getResources().getString(R.string.scrapbook_package_name);
		String propackageName = ctx.getResources().getString(R.string.scrapbookpro_package_name);
		int i=1;
		do{
			String name = prefix+i;
			int id;
			if(MYearBookApp.isFree()){
				id = ctx.getResources().getIdentifier(name ,"drawable", packageName);
			}else{
				id = ctx.getResources().getIdentifier(name ,"drawable", propackageName);
			}			
			if(id != 0)
				mPageBckGrndList.put(name, id);
			i++;
		}while(i<IOUtilities.NO_OF_ASSETS);
		// For example, the prefix cover gives cover_default.
		String def = prefix + "_"+"default";
		int id;
		if(MYearBookApp.isFree()){
			id = ctx.getResources().getIdentifier(def ,"drawable", packageName);
		}else{
			id = ctx.getResources().getIdentifier(def ,"drawable", propackageName);
		}	
		
		if(id != 0){
			mPageBckGrndList.put(def, id);	
		}
	}

	/**
	 * Returns 0 for names that were never loaded, the same value getIdentifier uses for a missing
	 * resource.
	 */
	public static int getBackGroundResourceId(String name){
		int resid = 0;
		if(mPageBckGrndList.containsKey(name)){
			resid = mPageBckGrndList.get(name);
		}
		return resid;
	}

	/**
	 * Posts an auto-cancelling notification with the system download icon, whose content intent
	 * wraps an empty Intent. Posting again with the same id replaces the earlier notification.
	 */
	public static void createNotification(Context context,NotificationManager notificationManager, 
			String contentTitle, String contentText,int id){
		PendingIntent in = PendingIntent.getActivity(context, 0,new Intent(), 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(android.R.drawable.stat_sys_download);
		builder.setAutoCancel(true);
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		builder.setContentIntent(in);

		Notification notification = builder.getNotification();
		notificationManager.notify(id, notification);
	}






}
