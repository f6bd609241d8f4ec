/*
 * Builds or edits one page of a book. The page can hold a camera or gallery picture, a video, or
 * only text, and a theme can change its fonts and background. When the save item is chosen, the
 * page is written through BooksManager and the book, page and student go back to the caller.
 * onCreate reads the launching extras and runs setupEditPage or setupNewPage. Capture and gallery
 * actions start other activities, and onActivityResult sends each result by request code to a
 * handler that fills the preview and mLastPhotoPath. Saving reads mLastPhotoPath, mVideoLoc,
 * mMediaType and the form fields. onSaveInstanceState and onRestoreInstanceState carry these
 * fields across recreation.
 */
package com.fenmetro.myearbook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Most state lives in fields shared between the start-up path, the result handlers and the save
 * path, so the order in which they are set matters.
 */
public class PhotoIntentActivity extends SherlockActivity {

	/**
	 * These are the request codes passed to startActivityForResult and matched in
	 * onActivityResult, together with SELECT_BACKGROUND further down; every value must stay
	 * distinct.
	 */
	private static final int ACTION_TAKE_PHOTO_B = 1;
	private static final int ACTION_TAKE_PHOTO_S = 2;
	private static final int ACTION_TAKE_VIDEO = 3;
	private static final int ADD_COVER = 4;
	protected static final int SELECT_PHOTO = 5;
	protected static final int SELECT_VIDEO = 6;

	/**
	 * createImageFile builds names from these parts: the prefix, a timestamp and the suffix.
	 */
	public static final String JPEG_FILE_PREFIX = "IMG_";
	public static final String PNG_FILE_SUFFIX = ".png";
	public static final String JPEG_FILE_SUFFIX = ".jpg";

	/**
	 * createVideoFile uses this prefix and appends its own ".mp4" literal.
	 */
	public static final String VID_FILE_PREFIX = "VID_";
	public static final String VID_FILE_SUFFIX = ".mp4";

	private static final String BITMAP_STORAGE_KEY = "viewbitmap";
	private static final String VIDEO_STORAGE_KEY = "viewvideo";
	/**
	 * These keys hold booleans that onSaveInstanceState derives from whether mImageBitmap and
	 * mVideoUri are set.
	 */
	private static final String IMAGEVIEW_VISIBILITY_STORAGE_KEY = "imageviewvisibility";
	private static final String VIDEOVIEW_VISIBILITY_STORAGE_KEY = "videoviewvisibility";

	private RelativeLayout mPageLayout;
	private FrameLayout mImageLayout;

	private Bitmap mImageBitmap;
	private ImageView mImageView;
	private ImageView mVideoPreviewPlayButton;
	private ImageButton mTitleFont;

	/**
	 * mCurrentPhotoPath is the pending media path, such as a camera target file, and is cleared
	 * once consumed. mLastPhotoPath is the accepted path that saving stores as the image location.
	 */
	private String mCurrentPhotoPath;
	private String mLastPhotoPath;
	/**
	 * Set in onCreate when the activity is being recreated; setupNewPage checks it so the starting
	 * action is not launched a second time.
	 */
	private boolean mRestored;
	/**
	 * These empty defaults are what a page without video or document stores.
	 */
	private String mVideoLoc = "";
	private String mDocLoc = "";
	private EditText mTitle;
	private EditText mDesc;

	private String mBookName;
	private AutoCompleteTextView mSubject;
	/**
	 * Comes from the launching intent and defaults to 1. It is used as the new page number, inside
	 * the new page's internal id, and in the upgrade check.
	 */
	private int mNextPageNbr = 1;
	private boolean mCreateBook = false;

	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

	/**
	 * Passed to ImageUtilities.getImageDimensions as the fraction of the display used for
	 * previews.
	 */
	public static final double SCALE_IMAGE = 0.5;

	/**
	 * Set in this class to "image", "video", "text" or "doc", and stored with the page.
	 */
	private String mMediaType = "image";
	private boolean mIsEdit = false;
	/**
	 * This value is not used for anything here; it is only copied into the result bundle.
	 */
	private int mPosition = 0;

	private BooksStore.Book mBook;
	private BooksStore.Page mPage;
	private BooksStore.Student mStudent;
	private BooksStore.Themes mTheme;
	private ArrayList<BooksStore.Themes> mThemeList;
	/**
	 * Both maps come from the launching extras and can be null. mChapterNbrMap maps a chapter name
	 * to its number, and the keys of mChapterEndMap become the subject list.
	 */
	HashMap<String, Integer> mChapterNbrMap = new HashMap<String, Integer>();
	HashMap<String, Integer> mChapterEndMap = new HashMap<String, Integer>();
	ArrayList mChapters = new ArrayList();

	/* Photo album for this application */
	private String getAlbumName() {
		return mBookName;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		getSupportMenuInflater().inflate(R.menu.photomenu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/*
	 * check if the user need to upgrade
	 */
	protected boolean requireUpgrade() {
		boolean upgrade = false;

		if (MYearBookApp.isFree()) {
			if (mNextPageNbr > 20) {
				showUpgradeDialog();
				upgrade = true;
			}

		}

		return upgrade;
	}

	/**
	 * The positive button opens the store listing with a VIEW intent. The negative button and the
	 * back key only close the dialog.
	 */
	private void showUpgradeDialog() {

		Resources res = getResources();
		final String title = res.getString(R.string.upgradetitle);
		final String message = res.getString(R.string.upgrademessage);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);

		builder.setPositiveButton("Upgrade",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Intent viewIntent = new Intent(
								"android.intent.action.VIEW", Uri
										.parse("market://details?id=com.egoroo.scrapbook_pro"));
						startActivity(viewIntent);

					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();

		if (requireUpgrade()) {
			super.onOptionsItemSelected(item);
		} else {

			// mMediaType is set before dispatching so that result handling and saving know which
			// kind of media was chosen.
			if (id == R.id.menu_add_picture) {
				mMediaType = "image";
				dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
			} else if (id == R.id.menu_add_video) {
				mMediaType = "video";
				dispatchTakeVideoIntent();
			} else if (id == R.id.menu_add_text) {
				processTextPage();

			} else if (id == R.id.menu_select_picture) {
				mMediaType = "image";
				selectFromGallery(SELECT_PHOTO);
			} else if (id == R.id.menu_select_video) {
				mMediaType = "video";
				selectFromGallery(SELECT_VIDEO);
			} else if (id == R.id.menu_change_template) {
				selectBackGround(BckGrndImageList.ACTION_CHANGE_PAGE);
			} else if (id == R.id.menu_save) {
				ArrayList<String> authors = new ArrayList<String>();

				authors.add(mStudent.getInternalId());

				// update
				try {
					if (mIsEdit) {
						updatePage();

						setDataAndClose();
					} else {
						// saveCover must run first because it creates mBook, and addPage reads
						// mBook.getId().
						if (mCreateBook) {
							saveCover(mBookName);
						} // if create book
						addPage(0); // regular page

						setDataAndClose();
					} // add page

				} catch (Exception ex) {
					Toast.makeText(this, "Save Error:" + ex.getMessage(),
							Toast.LENGTH_LONG).show();
				}

			}

			super.onOptionsItemSelected(item);
		}
		return true;
	}

	private static final int SELECT_BACKGROUND = 7;

	/**
	 * Sends the chosen action, the current title text and the current theme to BckGrndImageList.
	 * The result comes back under SELECT_BACKGROUND and goes to setPageTheme.
	 */
	private void selectBackGround(int action) {

		Intent intent = new Intent(getApplicationContext(),
				BckGrndImageList.class);
		intent.putExtra("com.fenmetro.myearbook.action_type", action);
		intent.putExtra("com.fenmetro.myearbook.text", mTitle.getText()
				.toString());
		intent.putExtra("com.fenmetro.myearbook.theme", mTheme);
		startActivityForResult(intent, SELECT_BACKGROUND);

	}

	/**
	 * The choices depend on whether the page is a cover. The chosen label is passed to
	 * processAction, which matches fixed English strings, so only array items equal to those
	 * strings trigger anything.
	 */
	private void showDialog() {

		Resources res = getResources();
		final String title = res.getString(R.string.addpagetitle);
		final CharSequence[] items;

		if (mPage.isCover()) {
			items = res.getStringArray(R.array.changecoverchoices);
		} else {
			items = res.getStringArray(R.array.changeimagechoices);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String action = items[item].toString();
				processAction(action);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * The content string comes from the caller. An image path is previewed and accepted through
	 * handleBigCameraPhoto(String). A video path is parsed as a URI and thumbnailed. "text" clears
	 * any media. "doc" only records the location. Other types change nothing but mMediaType.
	 */
	private void processContent(String mediaType, String content) {
		mMediaType = mediaType;

		if (mediaType.equals("image"))
			handleBigCameraPhoto(content);
		else if (mediaType.equals("video")) {
			mVideoLoc = content;
			mVideoUri = Uri.parse(content);
			setVideo(mVideoLoc);
		} else if (mediaType.equals("text"))
			processTextPage();
		else if (mediaType.equals("doc"))
			mDocLoc = content;

	}

	/**
	 * The label must not be null. Any label not listed here does nothing.
	 */
	private void processAction(String action) {

		if (action.equals("New Picture")) {
			mMediaType = "image";
			dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
		} else if (action.equals("New Video")) {
			mMediaType = "video";
			dispatchTakeVideoIntent();
		} else if (action.equals("New Text")) {
			processTextPage();
		} else if (action.equals("Select Image")) {
			mMediaType = "image";
			selectFromGallery(SELECT_PHOTO);
		} else if (action.equals("Select Video")) {
			mMediaType = "video";
			selectFromGallery(SELECT_VIDEO);
		}

	}

	/**
	 * Clears every media path so that saving stores no image or video, hides the preview and gives
	 * the description at least 10 lines.
	 */
	private void processTextPage() {
		mCurrentPhotoPath = "";
		mLastPhotoPath = "";
		mVideoLoc = "";
		mMediaType = "text";
		mImageLayout.setVisibility(View.GONE);
		mImageView.setVisibility(View.GONE);
		mDesc.setMinLines(10);
	}

	/**
	 * ImageUtilities receives mMediaType to choose the gallery content kind, so callers set it
	 * first. The action becomes the request code seen in onActivityResult.
	 */
	private void selectFromGallery(int action) {
		ImageUtilities.callImageGallery(this, action, mMediaType);
	}

	/**
	 * mPage is the page just written, because addPage replaces it and updatePage updates it. When
	 * a book is created, the regular page added last is the one returned, not the cover or end
	 * pages.
	 */
	private void setDataAndClose() {
		// Return data
		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();

		bundle.putBoolean("com.fenmetro.myearbook.createbook", mCreateBook);
		bundle.putInt("com.fenmetro.myearbook.pagenbr", mNextPageNbr);
		bundle.putInt("com.fenmetro.myearbook.position", mPosition);
		bundle.putBoolean("com.fenmetro.myearbook.isEdit", mIsEdit);

		bundle.putParcelable("com.fenmetro.myearbook.book", mBook);
	    bundle.putParcelable("com.fenmetro.myearbook.page", mPage);
	    bundle.putParcelable("com.fenmetro.myearbook.student", mStudent);
		returnIntent.putExtras(bundle);

		mImageBitmap = null;
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Removes the current page from the book by its internal id.
	 */
	private void deletePage() {
		final String InternalId = mPage.getInternalId();
		mBook.getInternalIdNoPrefix();

		BooksManager.deletePage(getContentResolver(), mBook, InternalId, mPage);

	}

	/**
	 * The cover flag is 1 for a cover page and 0 otherwise. The page and chapter numbers entered
	 * in the page dialog replace the stored ones when positive. The page and then its theme are
	 * persisted.
	 */
	private void updatePage() {
		final String Title;
		final String ImageLoc;
		final String Chapter;
		final int ChapterNbr;

		int intCoverPage = 0;

		if (mPage.isCover())
			intCoverPage = 1;

		mBook.getInternalIdNoPrefix();
		ImageLoc = mLastPhotoPath;
		Chapter = mSubject.getText().toString();
		ChapterNbr = getChapterNumber(Chapter);

		String desc = mDesc.getText().toString();
		Title = mTitle.getText().toString();

		// An empty title falls back to the description. A 35-character description gives its first
		// 20 characters, while a 12-character one is used whole.
		String title = Title;
		if (title.length() <= 0) {
			if (desc.length() > 20)
				title = desc.substring(0, 20);
			else
				title = desc;
		}

		int pageNbr = this.mNextPageNbr;
		int chapterNbr = ChapterNbr;

		// Both overrides start at -1 and are set only by the OK button of createPageDialog, so 0
		// or -1 keeps the computed value.
		if (mUpdatedPageNbr > 0)
			pageNbr = mUpdatedPageNbr;
		if (mUpdatedChapterNbr > 0)
			chapterNbr = mUpdatedChapterNbr;

		mPage.update(title, mMediaType, ImageLoc, mVideoLoc, Chapter,
				chapterNbr, intCoverPage, pageNbr, desc, m_pageBackGround, "",
				mDocLoc);

		BooksManager.updatePage(getContentResolver(), mBook, mPage);
		saveTheme(); // save the theme
	}

	/**
	 * Returns 1 when the map is null, the mapped number for a known chapter, and otherwise the map
	 * size minus 2. For example, a map with 5 entries gives 3 for a new chapter name.
	 */
	private int getChapterNumber(String fullChapter) {
		int chapterNbr = 1;

		if (mChapterNbrMap != null) {

			if (mChapterNbrMap.containsKey(fullChapter)) {
				Integer nbr = mChapterNbrMap.get(fullChapter);
				chapterNbr = nbr.intValue();
			} else
				chapterNbr = mChapterNbrMap.size() - 2;
		}

		return chapterNbr;
	}

	/*
	 * Add page (using student , page number )
	 */
	private void addPage(int CoverPage) {
		final String InternalId;
		final int BookId;
		final String Title;
		final String ImageLoc;
		final String Chapter;
		final int ChapterNbr;

		InternalId = "pageId" + Integer.toString(mNextPageNbr);

		BookId = mBook.getId();
		ImageLoc = mLastPhotoPath;
		Chapter = mSubject.getText().toString();
		ChapterNbr = getChapterNumber(Chapter);

		String desc = mDesc.getText().toString();
		Title = mTitle.getText().toString();

		String title = Title;
		if (title.length() <= 0) {
			if (desc.length() > 20)
				title = desc.substring(0, 20);
			else
				title = desc;
		}

		mPage = BooksManager.addPage(getContentResolver(), InternalId, BookId,
				title, mMediaType, ImageLoc, mVideoLoc, Chapter, ChapterNbr,
				CoverPage, mNextPageNbr, desc, m_pageBackGround, "", mDocLoc);

		saveTheme();

	}

	private File getAlbumDir() {
		String albumName = getAlbumName();
		File result = IOUtilities.getAlbumDir(albumName);

		return result;
	}

	/**
	 * The timestamp pattern has one-second resolution, so two captures in the same second get the
	 * same name. Only a File object is built; nothing is created on disk.
	 */
	private File createVideoFile() throws IOException {

		String filePath;

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String videoFileName = VID_FILE_PREFIX + timeStamp;
		filePath = getAlbumDir().getPath() + File.separator + videoFileName
				+ ".mp4";
		File recFilePath = new File(filePath);

		return recFilePath;
	}

	/**
	 * Builds the path inside the book's album directory; no file is created here.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp;
		File albumF = getAlbumDir();
		File imageF = new File(albumF, imageFileName + JPEG_FILE_SUFFIX);

		return imageF;
	}

	/**
	 * A non-null value marks the current media as video. onRestoreInstanceState uses it to rebuild
	 * either a video thumbnail or a picture.
	 */
	private Uri mVideoUri;

	private File setUpPhotoFile() throws IOException {

		File f = createImageFile();
		// Recording the path here lets handleBigCameraPhoto find the file after the camera
		// returns, since the result intent does not carry it.
		mCurrentPhotoPath = f.getAbsolutePath();

		return f;
	}

	private File setUpVideoFile() throws IOException {

		File f = createVideoFile();
		mCurrentPhotoPath = f.getAbsolutePath();
		// The camera intent is not given this URI; handleCameraVideo takes the video location from
		// the result data instead.
		mVideoUri = Uri.fromFile(f);

		return f;
	}

	/**
	 * The bitmap is decoded at the SCALE_IMAGE fraction of the display. Clearing mVideoUri marks
	 * the media as an image and hides the play overlay.
	 */
	private void setPic(String photoPath) {
		/* Scale the decoded bitmap to a fraction of the display size */
		DisplayMetrics dim = ImageUtilities
				.getImageDimensions(this, SCALE_IMAGE);
		int targetW = dim.widthPixels;
		int targetH = dim.heightPixels;

		Bitmap bitmap = ImageUtilities.setPic(photoPath, dim);

		mImageView.setImageBitmap(bitmap);
		// Kept in mImageBitmap; onSaveInstanceState notes that it is shown.
		mImageBitmap = bitmap;
		mVideoUri = null;
		mImageView.setVisibility(View.VISIBLE);
		mVideoPreviewPlayButton.setVisibility(View.INVISIBLE);
	}

	private void galleryAddPic() {
		// Asks the media scanner to index the file at mCurrentPhotoPath, which must not be null.
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

	/**
	 * For ACTION_TAKE_PHOTO_B, a file is reserved and passed as EXTRA_OUTPUT so the camera writes
	 * the full-size picture there. If the file cannot be set up, the path becomes null and the
	 * camera still starts without an output, and handleBigCameraPhoto later does nothing.
	 */
	private void dispatchTakePictureIntent(int actionCode) {

		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		switch (actionCode) {
		case ACTION_TAKE_PHOTO_B:
			File f = null;

			try {
				f = setUpPhotoFile();
				mCurrentPhotoPath = f.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(f));
			} catch (IOException e) {
				e.printStackTrace();
				mCurrentPhotoPath = null;
			}
			break;
		default:
			break;
		} // switch

		startActivityForResult(takePictureIntent, actionCode);
	}

	/**
	 * When file setup fails, mCurrentPhotoPath becomes null, but the capture still starts because
	 * the result is read from the returned intent.
	 */
	private void dispatchTakeVideoIntent() {
		Intent takeVideoIntent = new Intent(
				MediaStore.ACTION_VIDEO_CAPTURE);

		File f = null;
		try {
			f = setUpVideoFile();
			mCurrentPhotoPath = f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			mCurrentPhotoPath = null;
		}

		startActivityForResult(takeVideoIntent, ACTION_TAKE_VIDEO);
	}

	/**
	 * Uses the small bitmap in the "data" extra. Only the preview changes; mLastPhotoPath keeps
	 * its earlier value.
	 */
	private void handleSmallCameraPhoto(Intent intent) {
		Bundle extras = intent.getExtras();
		mImageBitmap = (Bitmap) extras.get("data");
		mImageView.setImageBitmap(mImageBitmap);
		mVideoUri = null;
		mImageView.setVisibility(View.VISIBLE);
		mVideoPreviewPlayButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Consumes the pending path: it previews it, promotes it to mLastPhotoPath and clears it. A
	 * null pending path leaves everything unchanged.
	 */
	private void handleBigCameraPhoto() {

		if (mCurrentPhotoPath != null) {
			setPic(mCurrentPhotoPath);
			mLastPhotoPath = mCurrentPhotoPath;
			mCurrentPhotoPath = null;

		}

	}

	/**
	 * Makes the given path pending, marks the media as an image and consumes it.
	 */
	private void handleBigCameraPhoto(String ImagePath) {

		mCurrentPhotoPath = ImagePath;
		mVideoUri = null;
		handleBigCameraPhoto();

	}

	/**
	 * Handles both camera video and gallery video results, turning the content URI into a file
	 * path for the thumbnail and for storage.
	 */
	private void handleCameraVideo(Intent intent) {
		mVideoUri = intent.getData();
		mVideoLoc = ImageUtilities.getRealPathFromURI(getContentResolver(),
				mVideoUri);
		setVideo(mVideoLoc);
	}

	/**
	 * The gallery URI is resolved to a file path and then follows the same route as a camera
	 * picture.
	 */
	private void handleGalleryImage(Intent intent) {
		mVideoUri = null;
		Uri selectedImage = intent.getData();
		mCurrentPhotoPath = ImageUtilities.getImagePathFromURI(
				getContentResolver(), selectedImage);
		handleBigCameraPhoto();
	}

	/**
	 * The video path also becomes mLastPhotoPath, so saving stores it as the image location and
	 * showMedia opens it. The play overlay marks the preview as a video.
	 */
	private void setVideo(String videoLoc) {

		mImageBitmap = ThumbnailUtils.createVideoThumbnail(videoLoc,
				MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);

		mImageBitmap = setVideoPic(mImageBitmap);
		mImageView.setImageBitmap(mImageBitmap);

		mVideoPreviewPlayButton.setVisibility(View.VISIBLE);
		mImageView.setVisibility(View.VISIBLE);
		mLastPhotoPath = videoLoc;
		mCurrentPhotoPath = null;
	}

	/**
	 * Sizes the thumbnail through createShadow at the SCALE_IMAGE fraction of the display.
	 */
	private Bitmap setVideoPic(Bitmap inBitmap) {
		/* Scale the thumbnail to a fraction of the display size */
		DisplayMetrics dim = ImageUtilities
				.getImageDimensions(this, SCALE_IMAGE);

		int targetW = dim.widthPixels;
		int targetH = dim.heightPixels;

		Bitmap bitmap = ImageUtilities.createShadow(inBitmap, targetW, targetH,
				0.0f);

		return bitmap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mImageView = (ImageView) findViewById(R.id.imageView1);
		mVideoPreviewPlayButton = (ImageView) findViewById(R.id.videoPreviewPlayButton);

		mTitle = (EditText) findViewById(R.id.szPageTitle);
		mDesc = (EditText) findViewById(R.id.szPageDesc);

		mPageLayout = (RelativeLayout) findViewById(R.id.PageLayout);
		mImageLayout = (FrameLayout) findViewById(R.id.imageLayout);

		mImageBitmap = null;
		mVideoUri = null;
		// Read later by setupNewPage, which runs before onRestoreInstanceState on recreation.
		mRestored = savedInstanceState != null;

		Bundle extras = getIntent().getExtras();

		// get image if passed
		mCreateBook = getIntent()
				.getBooleanExtra("com.fenmetro.myearbook.createbook", false);
		mNextPageNbr = getIntent().getIntExtra(
				"com.fenmetro.myearbook.nextpagenbr", 1);

		mBookName = extras.getString("com.fenmetro.myearbook.bookname");
		mStudent = extras
				.getParcelable("com.fenmetro.myearbook.student");
		// A missing extra leaves the map null. The subject list then falls back to the resource
		// array, and getChapterNumber returns 1.
		mChapterNbrMap = (HashMap<String, Integer>) extras
				.getSerializable("com.fenmetro.myearbook.chapterNbrMap");
		mChapterEndMap = (HashMap<String, Integer>) extras
				.getSerializable("com.fenmetro.myearbook.chapterList");
		mDefaultChapter = extras
				.getString("com.fenmetro.myearbook.defaultChapter");

		String subjects[] = setSubjects();

		mPosition = extras.getInt("com.fenmetro.myearbook.position");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		else
			mAlbumStorageDirFactory = new BaseAlbumDirFactory();

		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				showMedia();
			}

		});

		// This flag chooses between loading an existing page and starting a new one, and later
		// between updatePage and addPage.
		mIsEdit = getIntent()
				.getBooleanExtra("com.fenmetro.myearbook.isEdit", false);

		if (mIsEdit)
			setupEditPage(extras, subjects);
		else
			setupNewPage(extras, subjects);

	}

	/**
	 * When the chapter end map is present, its keys replace the resource subjects in the map's own
	 * iteration order. Suggestions appear after 2 typed characters. The returned array is used to
	 * choose the default subject.
	 */
	protected String[] setSubjects() {

		String[] subjects = getResources().getStringArray(
				R.array.subjects);

		if (mChapterEndMap != null) {

			Set<String> channels = mChapterEndMap.keySet();
			int mapCount = channels.size();
			subjects = new String[mapCount];
			subjects = channels.toArray(subjects);

		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, subjects);
		mSubject = (AutoCompleteTextView) findViewById(R.id.szPageSubject);
		mSubject.setThreshold(2);

		mSubject.setAdapter(adapter);

		return subjects;

	}

	/**
	 * The stored media type decides the preview: an image path goes to setPic, a video path to
	 * setVideo, and text to processTextPage. Because mPage is set, setBackGround loads the page's
	 * own theme.
	 */
	protected void setupEditPage(Bundle extras, String[] subjects) {

		mPage = extras.getParcelable("com.fenmetro.myearbook.page");
		mStudent = extras
				.getParcelable("com.fenmetro.myearbook.student");
		mBook = extras.getParcelable("com.fenmetro.myearbook.book");
		String subject = mPage.getChapter();

		mSubject.setText(subject);

		mBookName = mBook.getTitle();
		setTitle(mBookName);

		mMediaType = mPage.getMediaType();
		mDocLoc = mPage.getDocLoc();
		if (mPage.isMediaImage()) {
			mCurrentPhotoPath = mPage.getImageLoc();
			mLastPhotoPath = mCurrentPhotoPath;
			mVideoUri = null;
			setPic(mCurrentPhotoPath);
		} else if (mPage.isMediaVideo()) {
			mCurrentPhotoPath = mPage.getVideoLoc();
			mVideoLoc = mCurrentPhotoPath;
			mLastPhotoPath = mCurrentPhotoPath;
			mVideoUri = Uri.parse(mVideoLoc);

			setVideo(mVideoLoc);

		} else if (mPage.isMediaText()) {
			processTextPage();
		}

		mDesc.setText(mPage.getDesc());
		mTitle.setText(mPage.getTitle());

		m_pageBackGround = mPage.getPageBackGround();

		setBackGround();

	}

	/**
	 * When a book is being created, no mBook exists yet, so no default subject is set and
	 * setBackGround falls back to the default theme. mPage stays null, so an existing book uses
	 * its template theme.
	 */
	protected void setupNewPage(Bundle extras, String[] subjects) {

		// if not from book
		if (mCreateBook) {
			setTitle(mBookName);
		} else {

			mBook = extras.getParcelable("com.fenmetro.myearbook.book");
			mBookName = mBook.getTitle();
			setTitle(mBookName); // set title

			setDefaultSubject(subjects);

		}

		String mediatype = extras
				.getString("com.fenmetro.myearbook.mediatype");
		String content = extras.getString("com.fenmetro.myearbook.content");

		// With no content, the mediatype extra is taken as an action label such as "New Picture"
		// and run through processAction.
		// A recreated activity does not start the action again; its result still comes back.
		if (content != null)

			processContent(mediatype, content);
		else if (!mRestored)
			processAction(mediatype);

		setBackGround();

	}

	/**
	 * An empty or hidden default chapter picks the first non-hidden subject. For example,
	 * ["--Cover--", "Sports", "--TOC--"] gives "Sports". If every subject is hidden, the field
	 * stays empty. The defaultChapter extra must be present.
	 */
	private void setDefaultSubject(String[] subjects) {
		// set default chapter
		if ((mDefaultChapter.equals("")) || (isHiddenChapters(mDefaultChapter))) {
			for (int i = 0; i < subjects.length; i++) {
				String chapter = subjects[i];

				// skip hidden chapters
				if (!isHiddenChapters(chapter)) {
					mSubject.setText(subjects[i]);
					break;
				}
			}
		} else
			mSubject.setText(mDefaultChapter);
	}

	/**
	 * These are the three chapter names that addCoverPage, addEndPage and addTOC give to the
	 * special pages.
	 */
	private boolean isHiddenChapters(String chapter) {
		return ((chapter.equals("--Cover--")
				|| (chapter.equals("--EndCover--")) || (chapter
					.equals("--TOC--"))));
	}

	/**
	 * Opens the accepted media with its type. mLastPhotoPath must not be null here.
	 */
	public void showMedia() {

		File mediaFile = new File(mLastPhotoPath);

		if (mBook != null)
			ImageUtilities.showMedia(mediaFile, mMediaType, this,
					mBook.getTitle());
		else
			ImageUtilities.showMedia(mediaFile, mMediaType, this, "");

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		return createPageDialog();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		EditText pageNoView = (EditText) dialog.findViewById(R.id.szPageNo);
		String pageNbr = String.valueOf(mPage.getPageNbr());
		pageNoView.setText(pageNbr);

		EditText chapterNoView = (EditText) dialog
				.findViewById(R.id.szChapterNo);
		String chapterNbr = String.valueOf(mPage.getChapterNbr());
		chapterNoView.setText(chapterNbr);

		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTION_TAKE_PHOTO_B: {
			if (resultCode == RESULT_OK) {
				handleBigCameraPhoto();
			}
			break;
		} // ACTION_TAKE_PHOTO_B

		case ACTION_TAKE_PHOTO_S: {
			if (resultCode == RESULT_OK) {
				handleSmallCameraPhoto(data);
			}
			break;
		} // ACTION_TAKE_PHOTO_S

		case ACTION_TAKE_VIDEO: {
			if (resultCode == RESULT_OK) {
				handleCameraVideo(data);
			}
			break;
		} // ACTION_TAKE_VIDEO

		case ADD_COVER: {
			if (resultCode == RESULT_OK) {
				setDataAndClose();
			}
			break;

		}

		case SELECT_PHOTO:

			if (resultCode == RESULT_OK) {
				handleGalleryImage(data);
			}
			break;
		case SELECT_VIDEO:
			if (resultCode == RESULT_OK) {
				handleCameraVideo(data);
			}
			break;
		case SELECT_BACKGROUND:
			if (resultCode == RESULT_OK) {
				setPageTheme(data);
			}

			break;

		} // switch

		super.onActivityResult(requestCode, resultCode, data);
	}

	// theme background image
	private String m_pageBackGround = "";

	/**
	 * The image name read here is replaced from the theme by setBackGroundImage unless the theme
	 * is the default.
	 */
	public void setPageTheme(Intent data) {

		m_pageBackGround = data
				.getStringExtra("com.fenmetro.myearbook.bckgrnd_image");
		BooksStore.Themes theme = data
				.getParcelableExtra("com.fenmetro.myearbook.theme");

		setBackGround(theme);

	}

	/**
	 * There are three cases. Without a book, the default theme is used. A new page takes the
	 * book's template theme. An existing page takes its own theme, or the default when none is
	 * found.
	 */
	private void setBackGround() {

		// if new book, use default theme
		if (mBook == null) {
			mTheme = new BooksStore.Themes();
			mTheme.setDefault(true);
			return;
		}

		BooksStore.Themes theme = null;
		// if editing existing, get default theme
		if (mPage == null) // if creating a new page ( use current template)
			theme = BooksManager.getTemplateTheme(getContentResolver(), mBook);
		else
			theme = BooksManager.getDefaultTheme(getContentResolver(), mBook,
					mPage);

		if (theme != null) {
			setBackGround(theme);
		} else { // else use default
			mTheme = new BooksStore.Themes();
			mTheme.setDefault(true);

		}

	}

	/**
	 * A default theme is still stored, but fonts and background are left as they are.
	 */
	private void setBackGround(BooksStore.Themes theme) {

		mTheme = theme;

		// do nothing if background is default
		if (mTheme.isDefault())
			return;

		setTitleFont();
		setContentFont();
		setBackGroundImage();

	}

	private void setBackGroundImage() {
		// set background image ( from layout)

		m_pageBackGround = mTheme.getBackGroundImage();

		// page_box is the fallback drawable handed to ImageUtilities along with the theme's image
		// name.
		Drawable d = ImageUtilities.getBackGroundDrawable(this,
				m_pageBackGround, R.drawable.page_box);

		mPageLayout.setBackgroundDrawable(d);

	}

	/**
	 * Size, color, family and style are all looked up in the theme by the title font string.
	 */
	private void setTitleFont() {
		// apply the theme's title font, size and color

		String fontStr = mTheme.getPageTitleTextFont();
		int size = mTheme.getFontSize(fontStr);
		int color = mTheme.getFontColor(fontStr);
		String font = mTheme.getFont(fontStr);
		String type = mTheme.getFontType(fontStr);

		mTitle.setTextSize(size);
		mTitle.setTextColor(color);

		Typeface tf = BckGrndImageList.getTypeFace(font);
		int style = BckGrndImageList.getTextStyle(type);

		mTitle.setTypeface(tf, style);

	}

	/**
	 * Uses the same lookup as setTitleFont, applied to the description field with the content font
	 * string.
	 */
	private void setContentFont() {
		// apply the theme's content font, size and color

		String fontStr = mTheme.getPageContentTextFont();
		int size = mTheme.getFontSize(fontStr);
		int color = mTheme.getFontColor(fontStr);
		String font = mTheme.getFont(fontStr);
		String type = mTheme.getFontType(fontStr);

		mDesc.setTextSize(size);
		mDesc.setTextColor(color);

		Typeface tf = BckGrndImageList.getTypeFace(font);
		int style = BckGrndImageList.getTextStyle(type);

		mDesc.setTypeface(tf, style);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The bitmap is not saved, as it can be too large for the saved state; the visibility
		// flags are derived from whether the bitmap and the video URI are set.
		outState.putParcelable(VIDEO_STORAGE_KEY, mVideoUri);
		outState.putBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY,
				(mImageBitmap != null));
		outState.putBoolean(VIDEOVIEW_VISIBILITY_STORAGE_KEY,
				(mVideoUri != null));

		outState.putBoolean("com.fenmetro.myearbook.createbook",
				mCreateBook);
		outState.putInt("com.fenmetro.myearbook.pagenbr", mNextPageNbr);
		outState.putInt("com.fenmetro.myearbook.position", mPosition);

		outState.putBoolean("com.fenmetro.myearbook.isEdit", mIsEdit);

		outState.putParcelable("com.fenmetro.myearbook.book", mBook);
		outState.putParcelable("com.fenmetro.myearbook.page", mPage);
		outState.putParcelable("com.fenmetro.myearbook.student", mStudent);

		// The pending camera path is saved so a capture result that arrives after recreation can
		// still be consumed by handleBigCameraPhoto.
		outState.putString("com.fenmetro.myearbook.photopath", mCurrentPhotoPath);
		outState.putString("com.fenmetro.myearbook.lastphotopath", mLastPhotoPath);
		outState.putString("com.fenmetro.myearbook.videoloc", mVideoLoc);

		outState.putString("com.fenmetro.myearbook.mediatype", mMediaType);

		outState.putParcelable("com.fenmetro.myearbook.theme", mTheme);
		outState.putString("com.fenmetro.myearbook.pagebackground",
				m_pageBackGround);

		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		mVideoUri = savedInstanceState
				.getParcelable(VIDEO_STORAGE_KEY);
		// The picture or the video thumbnail is made again from the saved path.
		mLastPhotoPath = savedInstanceState
				.getString("com.fenmetro.myearbook.lastphotopath");
		if (savedInstanceState.getBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY)
				&& mLastPhotoPath != null && !mLastPhotoPath.equals(""))
			mImageBitmap = (mVideoUri != null) ? setVideoPic(ThumbnailUtils.createVideoThumbnail(
					mLastPhotoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND))
					: ImageUtilities.setPic(mLastPhotoPath, ImageUtilities.getImageDimensions(this, SCALE_IMAGE));
		mImageView.setImageBitmap(mImageBitmap);
		mImageView
				.setVisibility(savedInstanceState
						.getBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY) ? ImageView.VISIBLE
						: ImageView.INVISIBLE);

		if (mVideoUri != null)
			mVideoPreviewPlayButton.setVisibility(View.VISIBLE);
		else
			mVideoPreviewPlayButton.setVisibility(View.INVISIBLE);

		mCreateBook = savedInstanceState
				.getBoolean("com.fenmetro.myearbook.createbook");
		mNextPageNbr = savedInstanceState
				.getInt("com.fenmetro.myearbook.pagenbr");
		mPosition = savedInstanceState.getInt("com.fenmetro.myearbook.position");

		mIsEdit = savedInstanceState
				.getBoolean("com.fenmetro.myearbook.isEdit");

		mBook = savedInstanceState
				.getParcelable("com.fenmetro.myearbook.book");
		mPage = savedInstanceState
				.getParcelable("com.fenmetro.myearbook.page");
		mStudent = savedInstanceState
				.getParcelable("com.fenmetro.myearbook.student");

		mCurrentPhotoPath = savedInstanceState
				.getString("com.fenmetro.myearbook.photopath");
		mVideoLoc = savedInstanceState
				.getString("com.fenmetro.myearbook.videoloc");

		mMediaType = savedInstanceState
				.getString("com.fenmetro.myearbook.mediatype");

		mTheme = savedInstanceState
				.getParcelable("com.fenmetro.myearbook.theme");
		m_pageBackGround = savedInstanceState
				.getString("com.fenmetro.myearbook.pagebackground");
	}

	/**
	 * Returns true when at least one activity resolves the action with the default category.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * When no activity handles the intent, the button text is prefixed with the "cannot" string
	 * and the button is made unclickable.
	 */
	private void setBtnListenerOrDisable(Button btn,
			Button.OnClickListener onClickListener, String intentName) {

		if (isIntentAvailable(this, intentName)) {
			btn.setOnClickListener(onClickListener);
		} else {
			btn.setText(getText(R.string.cannot).toString() + " "
					+ btn.getText());
			btn.setClickable(false);
		}
	}

	/* add cover page go through the regular save process */
	private void saveCover(String bookname) {

		ArrayList<String> authors = new ArrayList<String>();

		authors.add(mStudent.getInternalId());

		final String Isbn = "isbn1";
		final String Ean = "ean1";
		final String Title = bookname;
		final String Subtitle = bookname;

		final String Author = mStudent.getInternalId();

		mBook = BooksManager.addBook(this.getContentResolver(), Isbn,
				Ean, Title, Subtitle, authors, "", "", "");

		String coverLoc = createCover(bookname, Author);

		addCoverPage(coverLoc, Title, Author);
		addTOC(Author); // table of content
		addEndPage(); // end of book
	}

	/**
	 * Does nothing for a null or default theme. Otherwise it binds the theme to the current book
	 * and page, and calls setNew when the theme was last tied to a different page id before
	 * saving.
	 */
	private void saveTheme() {

		if ((mTheme == null) || (mTheme.isDefault()))
			return;

		int oldPageId = mTheme.getPageId();
		mTheme.setBookId(mBook.getId());
		mTheme.setPageId(mPage.getId());

		if (oldPageId != mPage.getId())
			mTheme.setNew();

		BooksManager.saveTheme(this.getContentResolver(), mTheme, mBook, mPage);

	}

	/**
	 * The cover page gets id "pageId0", chapter "--Cover--", chapter number 0, cover flag 1 and
	 * position 0. The subTitle argument, which is the author id, becomes the description.
	 */
	private void addCoverPage(String imageLocation, String title,
			String subTitle) {
		final String InternalId;
		final int BookId;
		final String Title;
		final String ImageLoc;
		final String VideoLoc;
		final String Chapter;
		final int ChapterNbr;
		final int CoverPage;
		final int Position;
		final String Desc;

		InternalId = "pageId0";
		BookId = mBook.getId();
		ImageLoc = imageLocation;
		VideoLoc = "";

		Chapter = "--Cover--";
		ChapterNbr = 0;
		CoverPage = 1;
		Position = 0;
		Desc = subTitle; // author
		Title = title;

		mPage = BooksManager.addPage(getContentResolver(), InternalId, BookId,
				Title, "image", ImageLoc, VideoLoc, Chapter,
				ChapterNbr, CoverPage, Position, Desc, m_pageBackGround, "", "");

	}

	/**
	 * The table of contents is a text page with id "pageId1", chapter "--TOC--", cover flag 3 and
	 * position 1.
	 */
	private void addTOC(String subTitle) {
		final String InternalId;
		final int BookId;
		final String Title;
		final String ImageLoc;
		final String VideoLoc;
		final String Chapter;
		final int ChapterNbr;
		final int CoverPage;
		final int Position;
		final String Desc;

		InternalId = "pageId1";
		BookId = mBook.getId();
		ImageLoc = "";
		VideoLoc = "";

		Chapter = "--TOC--";
		ChapterNbr = 0;
		CoverPage = 3; // table of content
		Position = 1;
		Desc = subTitle; // author
		Title = "Table of Contents";

		mPage = BooksManager.addPage(getContentResolver(), InternalId, BookId,
				Title, "text", ImageLoc, VideoLoc, Chapter, ChapterNbr,
				CoverPage, Position, Desc, m_pageBackGround, "", "");

	}

	/**
	 * The end page uses cover flag 2, chapter number 1000 and position 10000, with a generated end
	 * cover image and the book's publisher in the description.
	 */
	private void addEndPage() {
		final String InternalId;
		final int BookId;
		final String Title;
		final String ImageLoc;
		final String VideoLoc;
		final String Chapter;
		final int ChapterNbr;
		final int CoverPage;
		final int Position;
		final String Desc;

		InternalId = "pageId10000";
		BookId = mBook.getId();
		ImageLoc = createEndCover(mBook.getTitle());

		VideoLoc = "";

		Chapter = "--EndCover--";
		ChapterNbr = 1000;
		CoverPage = 2;
		Position = 10000;
		Desc = "Published by: " + mBook.getPublisher();
		Title = "End of " + mBook.getTitle();

		mPage = BooksManager.addPage(getContentResolver(), InternalId, BookId,
				Title, "image", ImageLoc, VideoLoc, Chapter,
				ChapterNbr, CoverPage, Position, Desc, m_pageBackGround, "", "");

	}

	/**
	 * Draws the title onto the unknowncover resource at full display size and returns the location
	 * of the saved image.
	 */
	private String createEndCover(String title) {
		Context ctx = getBaseContext();
		Bitmap bitmap;

		DisplayMetrics dim = getImageDimensions();
		String imageFileName = mBook.getEndCoverImageName();
		bitmap = BitmapFactory.decodeResource(getResources(),

		R.drawable.unknowncover);

		String loc = ImageUtilities.createEndCover(ctx,
				bitmap,
				title,
				imageFileName,
				dim);

		return loc;
	}

	/**
	 * The theme passed here is the default unless one was picked through setPageTheme before
	 * saving. The subtitle argument is the author id.
	 */
	private String createCover(String bookname, String subTitle) {

		Bitmap bitmap;

		bitmap = BitmapFactory.decodeResource(getResources(),

		R.drawable.defaultbookcover);

		Context ctx = getBaseContext();
		DisplayMetrics dim = getImageDimensions();
		String imageFileName = mBook.getCoverImageName();

		String loc = ImageUtilities.createCover(ctx,
				bitmap,
				bookname,
				subTitle,
				imageFileName,
				dim,
				mTheme);

		return loc;
	}

	/**
	 * Returns the full display metrics, unlike ImageUtilities.getImageDimensions, which applies a
	 * scale fraction.
	 */
	public DisplayMetrics getImageDimensions() {

		DisplayMetrics dim = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dim);
		return dim;
	}

	/**
	 * On OK, both fields go through Integer.parseInt, so each must hold a whole number. The
	 * results feed updatePage. Cancel leaves the earlier values in place.
	 */
	protected AlertDialog createPageDialog() {

		LayoutInflater factory;

		factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.page_dialog, null);
		AlertDialog alertDlg = new AlertDialog.Builder(this)
				.setTitle("Change Page/Chapter Numbers")
				.setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						EditText pageNbrView = (EditText) textEntryView
								.findViewById(R.id.szPageNo);
						EditText chapterNbrView = (EditText) textEntryView
								.findViewById(R.id.szChapterNo);

						mUpdatedPageNbr = Integer.parseInt(pageNbrView
								.getText().toString());
						mUpdatedChapterNbr = Integer
								.parseInt(chapterNbrView.getText().toString());

						dialog.dismiss();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		return alertDlg;
	}

	private String mDefaultChapter = "";
	/**
	 * A value of -1 means the user entered no override.
	 */
	private int mUpdatedPageNbr = -1;
	private int mUpdatedChapterNbr = -1;
}
