/*
 * Shows a menu of ways to add a yearbook page and returns the chosen media to the caller. onCreate
 * reads the student and either a new book's name or an existing book from the intent, then
 * setImages pairs each label of the choices array with an icon. A tap either returns at once
 * (text, web page, topic) or starts a camera or picker activity with request code 1, 3, 5, 6 or 7,
 * whose result onActivityResult turns into a path. setDataAndClose packs the media type, content,
 * book and student into a RESULT_OK intent and finishes; startPageEditor is the static helper a
 * caller uses to open the matching editor for that result.
 */
package com.fenmetro.myearbook;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ContentList extends SherlockActivity
{
	/**
	 * Path the camera writes the photo to. It is fixed before the camera starts because case 1 of
	 * onActivityResult returns this path, and it is kept in the saved instance state in case this
	 * activity is recreated meanwhile.
	 */
	private String mCurrentPhotoPath;

	private BooksStore.Student mStudent;
	private BooksStore.Book mBook;
	private String mBookName;
	private TextView mTitle;
	/**
	 * Chooses which book identity travels with the result: mBookName when a book is being created,
	 * mBook otherwise; setDataAndClose and the instance-state methods follow the same split.
	 */
	private Boolean mCreateBook;
	String[] mItems;

	// values which uniquely identify regularly stored values in the instance store
	private static final String PHOTOPATH_KEY = "com.fenmetro.scrapbook.contenlist.photopath";
	private static final String CREATEBOOK_KEY = "com.fenmetro.scrapbook.contenlist.createbook";
	private static final String BOOK_STORAGE_KEY = "com.fenmetro.scrapbook.contenlist.book";
	private static final String STUDENT_STORAGE_KEY = "com.fenmetro.scrapbook.contenlist.student";
	private static final String BOOKNAME_KEY = "com.fenmetro.scrapbook.contenlist.bookname";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_list_layout);

		mTitle = (TextView)findViewById(R.id.text);
		mTitle.setText(this.getResources().getString(R.string.addpagetitle));

		// get the calling intents data
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras != null)
		{
			mStudent = extras.getParcelable("com.fenmetro.myearbook.student");
			mCreateBook = extras.getBoolean("com.fenmetro.myearbook.createbook", false);
			if(mCreateBook)
			{
				mBookName = extras.getString("com.fenmetro.myearbook.bookname");
				setTitle(getResources().getString(R.string.createyearbook) + ": " + mBookName);
			}
			else
			{
				mBook = extras.getParcelable("com.fenmetro.myearbook.book");
				mBookName = mBook.getTitle();
				setTitle(mBookName);
			}
		}

		Resources res = getResources();
		// Read before setImages, which indexes this array; the click handler also reads it by
		// position.
		mItems = res.getStringArray(R.array.changeimagechoices);

		setImages();

	}

	public void setImages()
	{
		// Icons are paired with labels by index, so the choices array must have at most eight
		// entries, listed in this order.
		int[] imageList =
				new int[]{R.drawable.ic_menu_topics, R.drawable.ic_action_content_picture,
						R.drawable.ic_action_device_access_storage, R.drawable.ic_action_device_access_camera,
						R.drawable.ic_action_device_access_video, R.drawable.ic_action_content_new_event,
						R.drawable.ic_menu_newwebpage, R.drawable.ic_menu_new_document};
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

		final int len = mItems.length;

		for(int i = 0; i < len; i++)
		{
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("listtext", mItems[i]);
			// SimpleAdapter treats a numeric string bound to an ImageView as a resource id, so the
			// drawable id is stored as text.
			hm.put("listimage", Integer.toString(imageList[i]));
			aList.add(hm);

		}

		String[] from = {"listimage", "listtext"};
		int[] to = {R.id.listimage, R.id.listtext};

		SimpleAdapter adapter = new SimpleAdapter(this, aList, R.layout.connect_list, from, to);
		ListView listView = (ListView)findViewById(R.id.listview);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id)
			{
				String sel = mItems[position];

				processAction(sel);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes: 1 is a camera photo, 3 a camera video, 5 a gallery picture, 6 a gallery
		// video and 7 a document. A non-OK result leaves this activity open.
		switch(requestCode)
		{
			// photo taken with the camera
			case 1:
				// The camera's result intent is not read; the path fixed in mCurrentPhotoPath
				// before launch is what gets returned.
				if(resultCode == RESULT_OK)
				{
					setDataAndClose("image", mCurrentPhotoPath);
				}
				break;
			// video recorded or picked from the gallery
			case 3:
			case 6:
				if(resultCode == RESULT_OK)
				{
					String content = handleGalleryVideo(data);
					setDataAndClose("video", content);
				}
				break;
			// picture picked from the gallery
			case 5:
				if(resultCode == RESULT_OK)
				{
					String content = handleGalleryImage(data);
					setDataAndClose("image", content);
				}
				break;
			// document picked in another app
			case 7:
				if(resultCode == RESULT_OK)
				{
					// A document's path is resolved by the same helper used for videos.
					setDataAndClose("doc", handleGalleryVideo(data));
				}
				break;

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void callImageGallery(int activitytype, String mediaType)
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

		// For "doc" no MIME type is set on the intent.
		if(mediaType.equals("image"))
		{
			intent.setType("image/*");
		}
		else if(mediaType.equals("video"))
		{
			intent.setType("video/*");
		}

		startActivityForResult(intent, activitytype);
	}

	public void processAction(String str)
	{
		// Labels are compared with these exact English strings, so a label in the choices array
		// that matches none of them does nothing. The request codes passed here are the ones
		// onActivityResult switches on.
		if(str.equals("New Picture"))
		{
			dispatchTakePictureIntent(1);
		}
		else if(str.equals("New Video"))
		{
			dispatchTakeVideoIntent();
		}
		else if(str.equals("New Text"))
		{
			setDataAndClose("text", "");
		}
		else if(str.equals("New Web Page"))
		{
			setDataAndClose("web", "");
		}
		else if(str.equals("New Document"))
		{
			callImageGallery(7, "doc");
		}
		else if(str.equals("Select Picture"))
		{
			callImageGallery(5, "image");
		}
		else if(str.equals("Select Video"))
		{
			callImageGallery(6, "video");
		}
		else if(str.equals("New Topic"))
		{
			setDataAndClose("paper", "");
		}

	}

	private void dispatchTakePictureIntent(int actionCode)
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try
		{
			// If the file cannot be set up, the camera is not launched.
			File f = setUpPhotoFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		}
		catch(IOException e)
		{
			e.printStackTrace();
			mCurrentPhotoPath = null;
			return;
		}

		startActivityForResult(takePictureIntent, actionCode);
	}

	private File setUpPhotoFile() throws IOException
	{
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();
		return f;
	}

	private void dispatchTakeVideoIntent()
	{
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Uses request code 3, which onActivityResult handles the same way as a gallery video.
		startActivityForResult(takeVideoIntent, 3);
	}

	private File createImageFile() throws IOException
	{
		// Names are unique only to the second, e.g. IMG_<date>_140509.jpg for a photo taken at
		// 14:05:09, placed in the album directory for this book name.
		final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		final String imageFileName = "IMG_" + timeStamp;

		final File albumF = IOUtilities.getAlbumDir(mBookName);
		return new File(albumF, imageFileName + ".jpg");
	}

	public String handleGalleryImage(Intent intent)
	{
		Uri imageUri = intent.getData();
		return ImageUtilities.getImagePathFromURI(getContentResolver(), imageUri);

	}

	public String handleGalleryVideo(Intent intent)
	{
		Uri videoUri = intent.getData();
		return ImageUtilities.getRealPathFromURI(getContentResolver(), videoUri);

	}

	/**
	 * Starts the editor for the kind of page picked here: a web page in WebActivity, a topic in
	 * StartResearchView, any other kind in PhotoIntentActivity. The editor gets this screen's result
	 * and the caller's page extras.
	 */
	public static void startPageEditor(Activity caller, Intent result, Bundle pageExtras, int requestCode)
	{
		String mediaType = result.getStringExtra("com.fenmetro.myearbook.mediatype");
		Class<?> editor = PhotoIntentActivity.class;
		// mediaType must be non-null; any value other than "web" or "paper" keeps
		// PhotoIntentActivity.
		if(mediaType.equals("web"))
		{
			editor = WebActivity.class;
		}
		else if(mediaType.equals("paper"))
		{
			editor = StartResearchView.class;
			// A topic starts at the first featured research subject, with an empty child.
			String group = MYearBookApp.getFeaturedResearchSubjects(caller.getResources())[0];
			pageExtras.putString("com.fenmetro.apps.group", group);
			pageExtras.putString("com.fenmetro.apps.child", "");
		}
		Intent intent = new Intent(caller, editor);
		intent.putExtras(result.getExtras());
		// Added after the result extras, so on a shared key the caller's page extras win.
		intent.putExtras(pageExtras);
		caller.startActivityForResult(intent, requestCode);
	}

	// Returns the selected media to the caller and closes this activity
	private void setDataAndClose(String mediaType, String content)
	{
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		bundle.putString("com.fenmetro.myearbook.mediatype", mediaType);
		bundle.putString("com.fenmetro.myearbook.content", content);

		if(mCreateBook)
		{
			bundle.putString("com.fenmetro.myearbook.bookname", mBookName);
		}
		else
		{
			bundle.putParcelable("com.fenmetro.myearbook.book", mBook);
		}
		// The student is returned in every case.
		bundle.putParcelable("com.fenmetro.myearbook.student", mStudent);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);

		finish();
	}

	@Override
	// called before on pause of lifecycle if that activity is killed after the on pause no matter if onStop or
	// onDestroy are not called
	protected void onSaveInstanceState(final Bundle outState)
	{
		outState.putString(PHOTOPATH_KEY, mCurrentPhotoPath);
		outState.putBoolean(CREATEBOOK_KEY, mCreateBook);
		// Book name and book are saved by the same split as the result, so onRestoreInstanceState
		// reads the flag first to know which key holds a value.
		if(mCreateBook)
		{
			outState.putString(BOOKNAME_KEY, mBookName);
		}
		else
		{
			outState.putParcelable(BOOK_STORAGE_KEY, mBook);
		}
		outState.putParcelable(STUDENT_STORAGE_KEY, mStudent);
		super.onSaveInstanceState(outState);
	}

	@Override
	// called before on start when the app is recreated
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Runs after onCreate, so these saved values overwrite whatever the relaunch intent
		// supplied.
		mCurrentPhotoPath = savedInstanceState.getString(PHOTOPATH_KEY);
		mCreateBook = savedInstanceState.getBoolean(CREATEBOOK_KEY);
		if(mCreateBook)
		{
			mBookName = savedInstanceState.getString(BOOKNAME_KEY);
		}
		else
		{
			mBook = savedInstanceState.getParcelable(BOOK_STORAGE_KEY);
		}
		mStudent = savedInstanceState.getParcelable(STUDENT_STORAGE_KEY);

	}

}
