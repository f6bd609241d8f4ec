package com.fenmetro.myearbook;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Image helpers: scaled decoding with a memory cache by path, screen fractions, book cover
 * rendering, and the intents that show or pick media.
 */
public final class ImageUtilities {

	public static final String YOUTUBEVIDEO = "youtube.com";

	private static final HashMap<String, Bitmap> sMemCache = new HashMap<String, Bitmap>();

	private ImageUtilities() {
	}

	public static DisplayMetrics getScreenDimensions(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/** The screen scaled by the given fraction. */
	public static DisplayMetrics getImageDimensions(Activity activity, double fraction) {
		return getImageDimensions(activity, fraction, fraction, 0);
	}

	/** A part of the screen: a fraction of its height and of its width, less a padding on each side. */
	public static DisplayMetrics getImageDimensions(Activity activity, double heightFraction, double widthFraction,
			int padding) {
		DisplayMetrics metrics = getScreenDimensions(activity);
		metrics.heightPixels = Math.max(1, (int) (metrics.heightPixels * heightFraction) - 2 * padding);
		metrics.widthPixels = Math.max(1, (int) (metrics.widthPixels * widthFraction) - 2 * padding);
		return metrics;
	}

	/**
	 * Decodes an image file scaled down to fit the metrics and keeps it in the memory cache under its
	 * path. Returns null when the file can't be decoded.
	 */
	public static Bitmap setPic(String path, DisplayMetrics metrics) {
		if (path == null || path.equals("")) return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, metrics);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			synchronized (sMemCache) {
				sMemCache.put(path, bitmap);
			}
		}
		return bitmap;
	}

	public static Bitmap setPic(Context ctx, int resId, DisplayMetrics metrics) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(ctx.getResources(), resId, options);
		options.inSampleSize = sampleSize(options, metrics);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(ctx.getResources(), resId, options);
	}

	private static int sampleSize(BitmapFactory.Options options, DisplayMetrics metrics) {
		int scale = 1;
		if (metrics != null && metrics.widthPixels > 0 && metrics.heightPixels > 0) {
			while (options.outWidth / (scale * 2) >= metrics.widthPixels
					&& options.outHeight / (scale * 2) >= metrics.heightPixels) {
				scale *= 2;
			}
		}
		return scale;
	}

	/** Takes the bitmap that setPic cached for this path out of the cache and returns it. */
	public static Bitmap removeBitmapFromMemCache(String path) {
		synchronized (sMemCache) {
			return sMemCache.remove(path);
		}
	}

	public static Bitmap getBitmap(String path) {
		if (path == null || path.equals("")) return null;
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap getBitmapFromAssets(Context ctx, int resId) {
		return BitmapFactory.decodeResource(ctx.getResources(), resId);
	}

	/**
	 * Downloads an image. Returns null for an empty link or when the image can't be had.
	 */
	public static Bitmap getBitmapfromUrl(String link, int inSampleSize, BitmapFactory.Options options) {
		if (link == null || link.trim().equals("")) return null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(link).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			if (options == null) options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				IOUtilities.closeStream(in);
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	/**
	 * Renders a book cover: the image stretched over the page, the title and the author in the
	 * theme's page title and page content styles. Saved as JPEG in the book's album folder.
	 */
	public static String createCover(Context ctx, Bitmap image, String title, String author, String imageFileName,
			DisplayMetrics metrics, BooksStore.Themes theme) {
		Bitmap cover = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cover);
		drawImage(canvas, image, Color.rgb(21, 101, 192));
		boolean themed = theme != null && !theme.isDefault();
		drawText(canvas, title, themed ? theme : null, themed ? theme.getPageTitleTextFont() : "", 40, metrics.heightPixels / 4);
		drawText(canvas, author, themed ? theme : null, themed ? theme.getPageContentTextFont() : "", 24, metrics.heightPixels / 3);
		return saveImage(cover, new File(IOUtilities.getAlbumDir(title), imageFileName));
	}

	/** Renders the end cover: the image over the page with the book's title near the bottom. */
	public static String createEndCover(Context ctx, Bitmap image, String title, String imageFileName,
			DisplayMetrics metrics) {
		Bitmap cover = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cover);
		drawImage(canvas, image, Color.rgb(38, 50, 56));
		drawText(canvas, title, null, "", 24, metrics.heightPixels * 3 / 4);
		return saveImage(cover, new File(IOUtilities.getAlbumDir(title), imageFileName));
	}

	private static void drawImage(Canvas canvas, Bitmap image, int background) {
		canvas.drawColor(background);
		if (image != null) {
			canvas.drawBitmap(image, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
		}
	}

	/** White text of the given size, or in the theme's text style when there is one. */
	private static void drawText(Canvas canvas, String text, BooksStore.Themes theme, String style, int size, int y) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setTextSize(size);
		if (theme != null && !style.equals("")) {
			paint.setColor(theme.getFontColor(style));
			paint.setTextSize(theme.getFontSize(style) * 2);
			paint.setTypeface(Typeface.create(BckGrndImageList.getTypeFace(theme.getFont(style)),
					BckGrndImageList.getTextStyle(theme.getFontType(style))));
		}
		canvas.drawText(text == null ? "" : text, canvas.getWidth() / 2, y, paint);
	}

	private static String saveImage(Bitmap bitmap, File file) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			return "";
		} finally {
			IOUtilities.closeStream(out);
		}
	}

	/**
	 * A copy of the image scaled to fit the given size, with a grey shadow below and to the right.
	 * Returns null when there is no image.
	 */
	public static Bitmap createShadow(Bitmap image, int width, int height, float angle) {
		if (image == null) return null;
		int shadow = Math.max(2, width / 40);
		float scale = Math.min((float) (width - shadow) / image.getWidth(), (float) (height - shadow) / image.getHeight());
		int w = Math.max(1, (int) (image.getWidth() * scale));
		int h = Math.max(1, (int) (image.getHeight() * scale));
		Bitmap result = Bitmap.createBitmap(w + shadow, h + shadow, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.rotate(angle, result.getWidth() / 2f, result.getHeight() / 2f);
		Paint paint = new Paint();
		paint.setColor(Color.argb(128, 0, 0, 0));
		canvas.drawRect(shadow, shadow, w + shadow, h + shadow, paint);
		canvas.drawBitmap(image, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	public static Bitmap createBookCover(Bitmap image, int width, int height) {
		return Bitmap.createScaledBitmap(image, width, height, true);
	}

	/** Writes the bitmap to a temporary JPEG file, as an EPUB resource reads it. */
	public static File createScaledBitmapFile(Context ctx, Bitmap bitmap) throws IOException {
		File file = File.createTempFile("epub", ".jpg", ctx.getCacheDir());
		file.deleteOnExit();
		saveImage(bitmap, file);
		return file;
	}

	public static File createScaledBitmapRsrc(Context ctx, Bitmap bitmap) throws IOException {
		return createScaledBitmapFile(ctx, bitmap);
	}

	/**
	 * A background: one of the app's named background drawables, else an image file, else the
	 * default drawable.
	 */
	public static Drawable getBackGroundDrawable(Context ctx, String name, int defaultResId) {
		if (name != null && !name.equals("")) {
			int resId = IOUtilities.getBackGroundResourceId(name);
			if (resId != 0) return ctx.getResources().getDrawable(resId);
			Bitmap bitmap = getBitmap(name);
			if (bitmap != null) return new BitmapDrawable(ctx.getResources(), bitmap);
		}
		return ctx.getResources().getDrawable(defaultResId);
	}

	public static void callYouTubeVideo(Activity activity, String link, String title) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		intent.putExtra(Intent.EXTRA_TITLE, title);
		activity.startActivity(intent);
	}

	public static void callImageGallery(Activity activity, int requestCode, String mediaType) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(mediaType.equals("video") ? "video/*" : "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Shows a page's media: a picture in GridImageActivity, a video or document in the app that
	 * views its type.
	 */
	public static void showMedia(File mediaFile, String mediaType, Activity activity, String bookTitle) {
		if (mediaType.equals("image")) {
			Intent intent = new Intent(activity, GridImageActivity.class);
			intent.putExtra("com.fenmetro.myearbook.imageloc", mediaFile.getPath());
			intent.putExtra("com.fenmetro.myearbook.title", bookTitle);
			activity.startActivity(intent);
		} else {
			String type = "video/*";
			if (!mediaType.equals("video")) {
				String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(mediaFile).toString());
				type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				if (type == null) type = "*/*";
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(mediaFile), type);
			activity.startActivity(intent);
		}
	}

	public static String getImagePathFromURI(ContentResolver resolver, Uri uri) {
		return getPath(resolver, uri, MediaStore.Images.Media.DATA);
	}

	public static String getRealPathFromURI(ContentResolver resolver, Uri uri) {
		return getPath(resolver, uri, MediaStore.Video.Media.DATA);
	}

	private static String getPath(ContentResolver resolver, Uri uri, String column) {
		if (uri == null) return "";
		if ("file".equals(uri.getScheme())) return uri.getPath();
		Cursor cursor = resolver.query(uri, new String[] { column }, null, null, null);
		if (cursor == null) return uri.getPath();
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : uri.getPath();
		} finally {
			cursor.close();
		}
	}
}
