/*
 * Activity that creates a new yearbook or edits the cover or end-cover page of an existing one,
 * drawing the page's picture with the title and author text laid over it. onCreate reads the
 * launching extras. For a new book it saves at once: it adds the book, cover, table of contents
 * and end page, then asks for a media type. For an edit it loads the page's current picture and
 * waits. Menu items and taps on the picture start the camera, the gallery or the theme picker, and
 * onActivityResult writes their results into the shared fields mImageBitmap, mCurrentPhotoPath,
 * mTheme and mPageBackGround. Saving renders the cover image through ImageUtilities, stores pages,
 * book and theme through BooksManager, and returns book, page and student to the caller in the
 * result intent.
 */
package com.fenmetro.myearbook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenmetro.myearbook.BooksStore.Book;
import com.fenmetro.myearbook.BooksStore.Page;
import com.fenmetro.myearbook.BooksStore.Student;
import com.fenmetro.myearbook.BooksStore.Themes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class CreateCover extends SherlockActivity   {
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. The values must stay
	 * distinct: the camera uses 1, the gallery 5 and the theme picker 7.
	 */
	private static final int ACTION_TAKE_PHOTO_B = 1; 
	private final static int ADD_IMAGE = 0;
	/**
	 * These two are not request codes. They go as the action extra to BckGrndImageList, and their
	 * results come back under SELECT_BACKGROUND.
	 */
	private final static int CHANGE_PAGE_TITLE_FONT=2;
	private static final int CHANGE_PAGE_BCKGROUND=4;
	protected static final int SELECT_PHOTO=5;
	protected static final int SELECT_VIDEO=6;
	private static final int SELECT_BACKGROUND=7;
	RelativeLayout mCoverLayout;
	TextView mTitle,mAuthorView;
	ImageView mImageView;
	Bitmap mImageBitmap;
	String mImage;
	private Book mBook;
	private Page mPage;
	private Student mStudent;
	/**
	 * Path of the picture being shown. It is set when a book or page is loaded for editing, when
	 * the camera is launched and when a gallery image is chosen.
	 */
	private String mCurrentPhotoPath="";
	/**
	 * Path as first loaded for an edit. createEndCover compares it with mCurrentPhotoPath to skip
	 * re-rendering an unchanged picture.
	 */
	private String mLastPhotoPath="";
	String mMediaType="";
	/**
	 * True when an existing page is opened. When false, onCreate builds a whole new book.
	 */
	boolean mIsEdit=false;
	String mBookName;
	String mBackGroundImage="";
	/**
	 * Not used here beyond being carried from the extras into the saved state and the result
	 * intent.
	 */
	int mPosition=0;
	private static final String VIDEO_STORAGE_KEY = "createcover.viewvideo";
	/**
	 * Delay in milliseconds (5000, i.e. five seconds) before mRunnable hides the action bar.
	 */
	private static final long SHOW_ACTION_BAR = 5000;
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    private static final String BITMAP_STORAGE_KEY = "createcover.viewbitmap";
    private static final String IMAGEVIEW_VISIBILITY_STORAGE_KEY = "createcover.imageviewvisibility";
    private static final String VIDEOVIEW_VISIBILITY_STORAGE_KEY = "createcover.videoviewvisibility";
    Handler mHandler = new Handler();
    Runnable mRunnable;
    /**
     * Fonts and background applied to the views. Null until setBackGround or setPageTheme runs. It
     * is stored only when it is not the default theme.
     */
    private Themes mTheme;
    /**
     * Background path taken from the theme; it is stored with the page. setSelectedImageToTheme
     * empties it when a photo is picked, so the photo is used instead.
     */
    private String mPageBackGround = "";
    /**
     * Set by each menu action that may change the picture and cleared by the save item.
     * createEndCover renders a new end-cover file only while it is true.
     */
    private boolean mChanged = false;

    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys must match those read in onRestoreInstanceState. The bitmap is not saved, as it
		// can be too large for the saved state; it is made again from what it was made from.
		outState.putBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY, (mImageBitmap != null) );
		outState.putInt("com.fenmetro.myearbook.position", mPosition);
		outState.putBoolean("com.fenmetro.myearbook.isEdit", mIsEdit);
		outState.putParcelable("com.fenmetro.myearbook.book", mBook);
		outState.putParcelable("com.fenmetro.myearbook.page", mPage);
		outState.putParcelable("com.fenmetro.myearbook.student", mStudent);
		outState.putString("com.fenmetro.myearbook.photopath", mCurrentPhotoPath);
		outState.putString("com.fenmetro.myearbook.mediatype", mMediaType);
		outState.putParcelable("com.fenmetro.myearbook.theme", mTheme);
		outState.putString("com.fenmetro.myearbook.pagebackground", mPageBackGround );
		outState.putString("com.fenmetro.myearbook.backgroundimage", mBackGroundImage );
		super.onSaveInstanceState( outState );
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
         super.onRestoreInstanceState(savedInstanceState);	
		 // This runs after onCreate, so these values overwrite the ones onCreate read from the
		 // intent extras.
		 // The shown picture is made again from the background asset or else the photo path.
		 String photoPath = savedInstanceState.getString("com.fenmetro.myearbook.photopath");
		 String background = savedInstanceState.getString("com.fenmetro.myearbook.pagebackground");
		 // The asset background is checked before the photo path, so it wins when both are set. If
		 // neither applies, mImageBitmap keeps the picture onCreate loaded.
		 if (background != null && IOUtilities.isPathFromAssets(background))
			 mImageBitmap = BitmapFactory.decodeResource(getResources(), IOUtilities.getBackGroundResourceId(background));
		 else if (photoPath != null && !photoPath.equals(""))
			 mImageBitmap = ImageUtilities.getBitmap(photoPath);
		 mImageView.setImageBitmap(mImageBitmap);
		 // Visible only if a bitmap existed when the state was saved.
		 mImageView.setVisibility(
		         savedInstanceState.getBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY) ? 
		             ImageView.VISIBLE : ImageView.INVISIBLE
		     );
		 mPosition=savedInstanceState.getInt("com.fenmetro.myearbook.position");
		 mIsEdit = savedInstanceState.getBoolean("com.fenmetro.myearbook.isEdit");
		 mBook = savedInstanceState.getParcelable("com.fenmetro.myearbook.book");
		 mPage = savedInstanceState.getParcelable("com.fenmetro.myearbook.page");
		 mStudent = savedInstanceState.getParcelable("com.fenmetro.myearbook.student");
		 mCurrentPhotoPath=savedInstanceState.getString("com.fenmetro.myearbook.photopath");
		 mMediaType=savedInstanceState.getString("com.fenmetro.myearbook.mediatype");
		 mTheme=savedInstanceState.getParcelable("com.fenmetro.myearbook.theme");
		 mPageBackGround=savedInstanceState.getString("com.fenmetro.myearbook.pagebackground");
		 mBackGroundImage=savedInstanceState.getString("com.fenmetro.myearbook.backgroundimage");

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.maincover);
		 
		MYearBookApp.getContext();
	    // Create an instance of the dir factory

 	    
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // The factory is chosen by SDK level: Froyo and later get FroyoAlbumDirFactory.
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        } else {
            mAlbumStorageDirFactory = new BaseAlbumDirFactory(); 
        }
		mCoverLayout = (RelativeLayout) findViewById(R.id.CoverLayout);		
		mTitle=(TextView)findViewById(R.id.szBookTitle);
		mAuthorView=(TextView)findViewById(R.id.szBookAuthor);
		mImageView = (ImageView) findViewById(R.id.coverImageView1);		
		// The intent must carry extras. An edit needs book, page and student; a new book needs the
		// book name and student.
		Bundle data=getIntent().getExtras();
		mPosition=data.getInt("com.fenmetro.myearbook.position");
		mStudent=data.getParcelable("com.fenmetro.myearbook.student");
		mIsEdit = data.getBoolean("com.fenmetro.myearbook.isEdit");
		// Edit path: the text and picture come from the stored page and book, not from defaults.
		if(mIsEdit){
			mBook = data.getParcelable("com.fenmetro.myearbook.book");
			mBookName=mBook.getTitle();
			mPage=data.getParcelable("com.fenmetro.myearbook.page");
			mMediaType=data.getString("com.fenmetro.myearbook.mediatype");
			// An end cover hides the title and shows the page description in the author view.
			// Every other page shows its title and the student's internal id.
			if(mPage.isEndCover()){
				setEndCoverText();
			}else{
				mTitle.setText(mPage.getTitle());
				mAuthorView.setText(mStudent.getInternalId());
			}
			mPageBackGround = mPage.getPageBackGround();
			// A cover takes its picture from the book's image URL, and other pages from the page's
			// image location. An empty value falls back to a bundled drawable. When a path is
			// used, mLastPhotoPath is set equal to it, so createEndCover sees no change until a
			// new picture is chosen.
			if(mPage.isCover() ){
				if(mBook.getImageUrl().equals("")){
					mImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.defaultbookcover);
				}else{
			    	mCurrentPhotoPath=mBook.getImageUrl();
			    	mLastPhotoPath=mCurrentPhotoPath;
			    	mImageBitmap=ImageUtilities.getBitmap(mBook.getImageUrl());	

				}
			}else{
				if(mPage.getImageLoc().equals("")){
			    	mImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.endpage);
				}else{
					mCurrentPhotoPath=mPage.getImageLoc();
			    	mLastPhotoPath=mCurrentPhotoPath;
			    	mImageBitmap=ImageUtilities.getBitmap(mCurrentPhotoPath);	
				}
			}	
		}else{
			// New-book path: mBook and mPage stay null here, so setBackGround below creates a
			// fresh default theme.
			mBookName=data.getString("com.fenmetro.myearbook.bookname");
	    	mImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.defaultbookcover);
	    	mTitle.setText(mBookName);
			mAuthorView.setText(mStudent.getInternalId());
		}
		mImageView.setImageBitmap(mImageBitmap);
		mImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showBackGroundImageDialog();
			}	
		});
	    setTitle(getResources().getString(R.string.savebookcover));
	    // For an edit this loads the stored theme and applies its fonts and any asset background
	    // over the picture chosen above.
	    setBackGround();
	    if(!mIsEdit){
	    	// A new book is saved straight away. saveCover then shows the media-type dialog, whose
	    	// choice closes the activity.
	    	saveCover();
	    }
	}
	
	protected void setActionBarListeners(){
		ActionBar actionBar = getSupportActionBar();
		// Each time the menu becomes visible, the bar is shown again and a new hide is scheduled.
		ActionBar.OnMenuVisibilityListener actionBarListener = new ActionBar.OnMenuVisibilityListener() {
            public void onMenuVisibilityChanged(boolean isVisible) {
                if (isVisible) {
                    // The action bar has been brought back into view, so we want to eventually hide it again.
                	showActionBar(true);
                }
            }

           
        };
        
        actionBar.addOnMenuVisibilityListener(actionBarListener);
        
        // mRunnable is assigned only here, so this method must run before showActionBar(true)
        // posts it.
        mRunnable = new Runnable() {
            public void run() {
                getSupportActionBar().hide();
            }
        };
        // Starts the first five-second countdown to hiding the bar.
        showActionBar(true); 
	}
	/**
	 * Showing posts mRunnable to mHandler after SHOW_ACTION_BAR milliseconds. Hiding takes effect
	 * at once.
	 */
	public void showActionBar(boolean show){
		if(show){
		 getSupportActionBar().show();
		 //re-queue the job to hide the action bar			
          mHandler.postDelayed(mRunnable, SHOW_ACTION_BAR);
		}else{
			getSupportActionBar().hide();
		}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater();
	    // Items come from the covermenu resource; onOptionsItemSelected matches their ids.
	    getSupportMenuInflater().inflate(R.menu.covermenu, menu);
	    super.onCreateOptionsMenu(menu);
		return true;
	}
	/**
	 * Each picture or theme action sets the media type to "image" and marks the page changed
	 * before the launched activity returns, so mChanged stays true even if that activity is
	 * cancelled. Only the save item clears it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		if(item.getItemId() == R.id.menu_add_picture) {
			mMediaType="image";
			dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
			mChanged=true;
		}else if(item.getItemId() == R.id.menu_change_fonts) {
			mMediaType="image";
			selectBackGround(CHANGE_PAGE_TITLE_FONT);
			mChanged=true;
		}else if(item.getItemId() == R.id.menu_change_background) {
			mMediaType="image";
			selectBackGround(CHANGE_PAGE_BCKGROUND);
			mChanged=true;
		}else if(item.getItemId() == R.id.menu_select_picture) {
			mMediaType="image";
			selectFromGallery(SELECT_PHOTO);
			mChanged=true;
		}else if(item.getItemId() == R.id.menu_save) {
			// In edit mode saveCover also finishes the activity with RESULT_OK.
			saveCover();
	    	mChanged=false;
		}	
		super.onOptionsItemSelected( item );
		return true;
	}
	private void setEndCoverText(){
		mTitle.setText("");
		mTitle.setVisibility(TextView.GONE);
		mAuthorView.setText(mPage.getDesc());
	}

	/**
	 * Tells BckGrndImageList whether it is changing a book cover or an end cover, which action was
	 * chosen, the current title text and the current theme. The picked theme returns under
	 * SELECT_BACKGROUND. mPage must be non-null here.
	 */
	private void selectBackGround(int action){
		Intent intent = new Intent(getApplicationContext(), BckGrndImageList.class);		
		int actiontype=BckGrndImageList.ACTION_CHANGE_BOOK;
		if(mPage.isEndCover()){
			actiontype=BckGrndImageList.ACTION_CHANGE_ENDCOVER;
		}
		intent.putExtra("com.fenmetro.myearbook.action_type", actiontype);
		intent.putExtra("com.fenmetro.myearbook.action", action );
		intent.putExtra("com.fenmetro.myearbook.text", mTitle.getText().toString());
		intent.putExtra("com.fenmetro.myearbook.theme", mTheme);
		startActivityForResult(intent,SELECT_BACKGROUND);
	}
	/**
	 * In edit mode only a cover or end cover is re-rendered and stored. Any other page just has
	 * its theme saved before the activity closes with RESULT_OK. In new-book mode the book is
	 * added first because the rendering and the page rows read mBook.
	 */
	private void saveCover(){

		// Holds only the student's internal id and is read only by the new-book branch.
		ArrayList<String> authors = new ArrayList<String>();
	    authors.add(mStudent.getInternalId());
		if(mIsEdit){
		    if(mPage.isCover() ){
		    	String coverLoc=createCover();
				updateCoverPage(coverLoc);
		    	updateBook();
		    	
		    }else if( mPage.isEndCover()){
		    	String coverLoc=createEndCover();
				updateEndCoverPage(coverLoc);
		    }
		    saveTheme();
			setDataAndClose();
		}else{
	    	//Create the book
	    	String Isbn="isbn1";
	    	String Ean="ean1";
	    	String Title=mTitle.getText().toString();
	    	String Author=mAuthorView.getText().toString();
	    	String Desc="";
	    	String ImageUrl=mCurrentPhotoPath;
	    	String BckGrnd="";
	    	String Password="";
	    	//create the book - from user input
	    	mBook=BooksManager.addBook(getContentResolver(), Isbn, Ean, Title, Title, authors, ImageUrl, BckGrnd, Password);
	    	// Each add below replaces mPage. After addEndPage, mPage is the end page, so saveTheme
	    	// links the theme to that page.
	    	String coverLoc=createCover();
	    	addCoverPage(coverLoc);
	    	addTOC();
	    	addEndPage();
	    	//save theme
	    	saveTheme();
	    	//Now show dialog
	    	showDialog();	
		}
		

	}

	/**
	 * A null or default theme is not stored. Otherwise it is tied to the ids of the current mBook
	 * and mPage before saving.
	 */
	private void saveTheme(){
		if(mTheme!=null && !mTheme.isDefault()){
			mTheme.setBookId(mBook.getId());
			mTheme.setPageId(mPage.getId());
			BooksManager.saveTheme(getContentResolver(), mTheme, mBook,mPage);
		}
	}
	private void setDataAndClose(){
		setDataAndClose(RESULT_OK);
	}
	/**
	 * Returns the same keys the activity was launched with, so the caller can read back the
	 * updated book and page. The save dialog's No button passes RESULT_CANCELED.
	 */
	private void setDataAndClose(int result){
   		Intent intent = new Intent();
		Bundle bundle = new Bundle();        		
		bundle.putParcelable("com.fenmetro.myearbook.book", mBook);
		bundle.putParcelable("com.fenmetro.myearbook.page", mPage);
		bundle.putParcelable("com.fenmetro.myearbook.student", mStudent);
		bundle.putString("com.fenmetro.myearbook.mediatype", mMediaType);
		bundle.putBoolean("com.fenmetro.myearbook.isEdit", mIsEdit);
		bundle.putInt("com.fenmetro.myearbook.position", mPosition);
		intent.putExtras(bundle);
		setResult(result,intent);	
		finish();
	}
	
	/**
	 * Renders the picture with the current title and author text at the display's pixel size into
	 * the book's cover image file. It returns the location ImageUtilities reports.
	 */
	private String createCover(){
		Context ctx=getBaseContext();
		String imageLocation="";
		DisplayMetrics metrics=getImageDimensions();
    	String title=mTitle.getText().toString();
    	String authors=mAuthorView.getText().toString();
    	String imageFileName=mBook.getCoverImageName();
		imageLocation=ImageUtilities.createCover(ctx, mImageBitmap, title, authors, 
				imageFileName, metrics, mTheme);
		return imageLocation;
	}
	/**
	 * If the page has no background and the photo path equals mLastPhotoPath, the existing path is
	 * returned with nothing rendered. If the path differs, a shadowed bitmap at display width and
	 * height is built from the photo (edit) or the unknowncover drawable (new). A file is then
	 * written only when mChanged is set; otherwise mCurrentPhotoPath is returned and recorded in
	 * mLastPhotoPath. For example, opening an end page whose image is "/a.jpg" and saving at once
	 * returns "/a.jpg".
	 */
	private String createEndCover(){
		Context ctx=getBaseContext();
		String imageLocation="";
		DisplayMetrics metrics=getImageDimensions();
		String title=mBook.getTitle();
		String imageFileName=mBook.getEndCoverImageName();
		//if new page/theme get from shadow

		if (mPageBackGround.equals("")){
			//if no image set shadow 
			if(mCurrentPhotoPath.equals(mLastPhotoPath)){
				//===and image did not change=== do not re-create
				imageLocation=mCurrentPhotoPath;
				return imageLocation;
			}else{
				//set the shadow
				Bitmap tmpImageBitmap=null;
				if(mIsEdit){
					//Set image from current photo Path
					tmpImageBitmap=ImageUtilities.getBitmap(mCurrentPhotoPath);				
				}else{
			    	tmpImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.unknowncover);
			    	
				}
				mImageBitmap=ImageUtilities.createShadow(tmpImageBitmap, metrics.widthPixels, metrics.heightPixels, 0f);
			}
		}
		
		
		imageLocation=mCurrentPhotoPath;
		if(mChanged){
			imageLocation=ImageUtilities.createEndCover(ctx, mImageBitmap, title, imageFileName, metrics);	
		}else{
			mLastPhotoPath=imageLocation;
		}
		return imageLocation;
	}
	/**
	 * Writes the bitmap to the file as a JPEG at quality 85. It returns the file's absolute path,
	 * or an empty string if any exception occurs, after logging it.
	 */
	private String createCover(Bitmap coverImage, File imageF){
		String ImageLoc="";
		try{
			OutputStream fOut = null;
			fOut = new FileOutputStream(imageF);
			coverImage.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			fOut.close();
			ImageLoc =imageF.getAbsolutePath();
		}catch(Exception e){
			Log.d("mYearBook", "failed to save cover");
		}
		return ImageLoc;
	}
	/**
	 * Overwrites the loaded cover page with the current text, picture location, media type and
	 * background, keeping its own page number. It then writes the page through BooksManager.
	 */
	private void updateCoverPage(String imageLocation){
		String ImageLoc=imageLocation;
		String VideoLoc="";
    	String Chapter="--Cover--";
    	int ChapterNbr=0;
    	String Desc=mAuthorView.getText().toString();
    	String Title=mTitle.getText().toString();
    	int nextPageNbr=mPage.getPageNbr();
    	mPage.update(Title,mMediaType,ImageLoc,VideoLoc,Chapter,ChapterNbr,1,nextPageNbr, Desc,mPageBackGround,"","");
    	//Update the page from user input	
    	BooksManager.updatePage(getContentResolver(), mBook, mPage);
		
	}
	/**
	 * The title view becomes the book title, the author view becomes its description, and the
	 * given path becomes its image.
	 */
	private void updateBook(String imageLoc){
		
		mBook.setTitle(mTitle.getText().toString());
		mBook.setDesc(mAuthorView.getText().toString());
		mBook.setImage(imageLoc);		
		BooksManager.updateBook(getContentResolver(), mBook);
	}
	private void updateBook(){
		updateBook(mCurrentPhotoPath);
	}

	/**
	 * New cover row with the fixed internal id "pageId0", chapter "--Cover--" and chapter number
	 * 0. The returned page replaces mPage.
	 */
	private void addCoverPage(String imageLocation){
    	//create the page
		String InternalId="pageId0";
		int BookId=mBook.getId();
		String ImageLoc=imageLocation;
		String VideoLoc="";
    	String Chapter="--Cover--";
    	int ChapterNbr=0;
    	String Desc=mAuthorView.getText().toString();
    	String Title=mTitle.getText().toString();
    	mPage=BooksManager.addPage(getContentResolver(), InternalId, BookId, Title, "image", ImageLoc, VideoLoc, 
    			Chapter, ChapterNbr, 1, 0, Desc, mPageBackGround,"","");
    	
	}
	/**
	 * Table-of-contents row with id "pageId1", a fixed title and no image. It is added between the
	 * cover and the end page.
	 */
	private void addTOC(){
    	//Create TOC
		String InternalId="pageId1";
		int BookId=mBook.getId();
		String ImageLoc="";
		String VideoLoc="";
    	String Chapter="--TOC--";
    	int ChapterNbr=0;
    	String Desc=mAuthorView.getText().toString();
    	String Title="Table of Contents";
    	mPage=BooksManager.addPage(getContentResolver(), InternalId, BookId, Title, "image", ImageLoc, VideoLoc, 
    			Chapter, ChapterNbr, 3, 1, Desc, mPageBackGround,"","");
	}
	/**
	 * The end page's image comes from createEndCover, and its description reads "Published by: "
	 * followed by the book's publisher. It uses chapter 1000 and page number 10000, the same fixed
	 * values updateEndCoverPage writes.
	 */
	private void addEndPage(){
		//create the page
		String InternalId="pageId10000";
		int BookId=mBook.getId();
		String ImageLoc=createEndCover();
		String VideoLoc="";
    	String Chapter="--EndCover--";
    	int ChapterNbr=1000;
    	String Title="";
    	String Desc="Published by: "+mBook.getPublisher();
    	mPage=BooksManager.addPage(getContentResolver(), InternalId, BookId, Title, "image", ImageLoc, VideoLoc, 
    			Chapter, ChapterNbr, 2, 10000, Desc, mPageBackGround,"","");
	}
	
	/**
	 * Rewrites the end-cover page with the same fixed chapter and number values addEndPage used,
	 * plus the current text, media type and background.
	 */
	private void updateEndCoverPage(String imageLocation){
		int BookId=mBook.getId();
		String ImageLoc=imageLocation;
		String VideoLoc="";
    	String Chapter="--EndCover--";
    	int ChapterNbr=1000;
    	String Desc=mAuthorView.getText().toString();
    	String Title=mTitle.getText().toString();
    	int nextPageNbr=mPage.getPageNbr();
    	
    	mPage.update(Title,mMediaType,ImageLoc,VideoLoc,Chapter,ChapterNbr,2,10000, Desc,mPageBackGround,"","");
    	//Update the page from user input	
    	BooksManager.updatePage(getContentResolver(), mBook, mPage);		
	}
	/**
	 * Shown only after a new book is created. The chosen item's text becomes mMediaType in the
	 * result, and choosing closes the activity with RESULT_OK.
	 */
	private void showDialog() {
		Resources res = getResources();
		String title = res.getString(R.string.addpagetitle);
		final CharSequence[] items= res.getStringArray(R.array.changeimagechoices);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	mMediaType=items[item].toString();
		    	setDataAndClose();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	  }
	/**
	 * Only RESULT_OK results are acted on. Cancelled results and unknown request codes fall
	 * through to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case SELECT_PHOTO:
			if (resultCode == RESULT_OK) {
				handleGalleryImage(data);
			}
			break;
		case ACTION_TAKE_PHOTO_B:
			if (resultCode == RESULT_OK) {
				handleBigCameraPhoto();
			}
			break;
		case SELECT_BACKGROUND:
			if (resultCode == RESULT_OK) {
				setPageTheme(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The returned theme must be non-null. The old background is the previous theme's, or the new
	 * theme's own when there was none, so a first pick never reloads the picture. Fonts are always
	 * re-applied. The picture is reloaded only when the path differs, e.g. an old background "a"
	 * and a new "b".
	 */
	public void setPageTheme(Intent data) {
		mBackGroundImage = data.getStringExtra("com.fenmetro.myearbook.bckgrnd_image" );
		Themes theme = data.getParcelableExtra("com.fenmetro.myearbook.theme");
		String oldImg=theme.getBackGroundImage();
		if(mTheme!=null){
			oldImg=mTheme.getBackGroundImage();
		}
		mTheme = theme;
		setTitleFont();
		setContentFont();
		
		if(!theme.getBackGroundImage().equals(oldImg)){
			setBackGroundImage();		
		}	
	}
	
	/**
	 * With both book and page known, the stored default theme is loaded and applied. Otherwise a
	 * new default theme is made without touching any view.
	 */
	private void setBackGround(){
		if(mBook!=null && mPage!=null){
			Themes theme=BooksManager.getDefaultTheme(getContentResolver(), mBook, mPage);
			setBackGround(theme);
		}else{
			mTheme= new Themes();
			mTheme.setDefault(true);
		}
	}
	
	private void setBackGround(Themes theme){
		mTheme=theme;
		setTitleFont();
		setContentFont();
		setBackGroundImage();
	}

	/**
	 * An empty font spec leaves the title view unchanged. Otherwise Themes splits the spec into
	 * size, color, font and type, and BckGrndImageList turns the last two into a typeface and
	 * style.
	 */
	private void setTitleFont(){
		String fontStr=mTheme.getPageTitleTextFont();
		if(!fontStr.equals("")){
			int size=mTheme.getFontSize(fontStr);
			int color=mTheme.getFontColor(fontStr);
			String font=mTheme.getFont(fontStr);
			String type=mTheme.getFontType(fontStr);
			Typeface tf=BckGrndImageList.getTypeFace(font);
			int style=BckGrndImageList.getTextStyle(type);
			mTitle.setTypeface(tf, style);
	    	mTitle.setTextSize(size);		    	
	    	mTitle.setTextColor(color);	
		}
	}
	
	/**
	 * Same steps as setTitleFont, applied to the author view with the theme's content font.
	 */
	private void setContentFont(){		
		String fontStr=mTheme.getPageContentTextFont();
		if(!fontStr.equals("")){
			int size=mTheme.getFontSize(fontStr);
			int color=mTheme.getFontColor(fontStr);
			String font=mTheme.getFont(fontStr);
			String type=mTheme.getFontType(fontStr);
			mAuthorView.setTextSize(size);		    	
			mAuthorView.setTextColor(color);
			Typeface tf=BckGrndImageList.getTypeFace(font);
			int style=BckGrndImageList.getTextStyle(type);
			mAuthorView.setTypeface(tf, style);
		}
	}
	
	/**
	 * Only asset backgrounds replace the shown picture, decoded from their resource id. Other
	 * non-empty paths are just kept in mPageBackGround, and null or empty leaves the picture as it
	 * is.
	 */
	private void setBackGroundImage(){
    	mPageBackGround = mTheme.getBackGroundImage();
    	if(mPageBackGround!=null && !mPageBackGround.equals("")){
        	if(IOUtilities.isPathFromAssets(mPageBackGround)){
        		int id=IOUtilities.getBackGroundResourceId(mPageBackGround);
        		mImageBitmap = BitmapFactory.decodeResource(getResources(), id);
        		mImageView.setImageBitmap(mImageBitmap);
        	}
    	}
	}
	
	
	 /**
	   * show/select an image (to replace selected image in image view)
	   * 
	   */

	  private void showBackGroundImageDialog() {
		// Covers, end covers and an unknown page get the cover choice list; other pages get the
		// image list.
		Resources res = getResources();
		String title = res.getString(R.string.addpagetitle);
		CharSequence[] items;
		if(mPage!=null){
			if(mPage.isCover()||mPage.isEndCover()){
				items= res.getStringArray(R.array.changecoverchoices);
			}else{
				items= res.getStringArray(R.array.changeimagechoices);
			}
		}else{
			items= res.getStringArray(R.array.changecoverchoices);
		}
		final CharSequence[] barItems=items;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	String selected = barItems[item].toString();
		    	// Choices are matched by their displayed text, so the string-array entries must
		    	// read exactly "New Picture" and "Select Image". Any other entry does nothing.
		    	if (selected.equals("New Picture")){
					mMediaType="image";
					dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
		    	}else if (selected.equals("Select Image")){
		    		mMediaType="image";
		    		selectFromGallery(SELECT_PHOTO);
		    	}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	  }
	  private void selectFromGallery(int activityType){
		  // The result comes back under the given request code, which onActivityResult handles as
		  // SELECT_PHOTO.
		  ImageUtilities.callImageGallery(this, activityType, mMediaType);
	  }
	  
	  /**
	   * The camera is told to write into a file whose path is stored first. mCurrentPhotoPath is
	   * also saved with the instance state, so handleBigCameraPhoto can read the photo even after
	   * the activity is recreated.
	   */
	  private void dispatchTakePictureIntent(int actionCode) {

	        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

	        File f = null;
	        
	        switch(actionCode) {
	        case ACTION_TAKE_PHOTO_B:
	            try {
	                f = setUpPhotoFile();
	                mCurrentPhotoPath = f.getAbsolutePath();
	                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
	            } catch (IOException e) {
	                // Without a file the camera is not started and the current photo stays.
	                e.printStackTrace();
	                return;
	            }
	            break;
	        default:
	            break;
	        } // switch
	        
	        startActivityForResult(takePictureIntent, actionCode);
	    }
	  /**
	   * Records the new file's path in mCurrentPhotoPath as well as returning it.
	   */
	  private File setUpPhotoFile() throws IOException {
	        
	        File f = createImageFile();
	        mCurrentPhotoPath = f.getAbsolutePath();
	        
	        return f;
	    }
	    
	    /**
	     * The file name comes from the book for the current page, and the album folder is named
	     * after the book title, so mBook and mPage must be set.
	     */
	    private File createImageFile() throws IOException {
	    	String imageFileName=mBook.getCoverBackGroundImageName(mPage);
	    	
	        File albumDir=IOUtilities.getAlbumDir(getAlbumName());

	        return new File(albumDir, imageFileName);
	    }
	    private String getAlbumName() {
	        return mBook.getTitle();
	    }
	    

	    /**
	     * Converts the content URI into a file path, decodes and shows that file, and makes it the
	     * theme background.
	     */
	    private void handleGalleryImage(Intent intent){
	    	Uri imageUri=intent.getData();
  		
  			mCurrentPhotoPath=ImageUtilities.getImagePathFromURI(getContentResolver(), imageUri);
  			mImageBitmap=ImageUtilities.getBitmap(mCurrentPhotoPath);
  			mImageView.setImageBitmap(mImageBitmap);
  			//set current page image
  			setSelectedImageToTheme();
	    }

	    /**
	     * ImageUtilities.setPic scales the captured file against the screen size before it is
	     * shown.
	     */
	    private  void handleBigCameraPhoto() {
  		
	    	DisplayMetrics screenMetrics=ImageUtilities.getScreenDimensions(this);
	        // With no photo path there is nothing to read, and the result is ignored.
	        if ( mCurrentPhotoPath!=null ) {
	        	mImageBitmap=ImageUtilities.setPic(mCurrentPhotoPath, screenMetrics);
	        	mImageView.setImageBitmap(mImageBitmap);
	        	setSelectedImageToTheme();
	        }
	        
	    }
	    
	    /**
	     * The picked photo becomes the theme's background image. mPageBackGround and the book's
	     * background are both cleared, so the photo replaces any asset background. A missing theme
	     * is first loaded as the stored default.
	     */
	    private void setSelectedImageToTheme(){
	    	if(mTheme==null){
	    		mTheme= BooksManager.getDefaultTheme(getContentResolver(),mBook,mPage);
	    	}
	    	mTheme.setBackGroundImage(mCurrentPhotoPath);
	    	mPageBackGround="";
	    	mBook.setBackGroundImage("");
	    }
	    
	    /**
	     * The metrics of the default display set the pixel size used to render covers and shadows.
	     */
	    public DisplayMetrics getImageDimensions(){
	    	DisplayMetrics metrics=new DisplayMetrics();
	    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    	return metrics;
	    }
	    
      //check if any changes are made - save changes if so
        protected void showSaveDialog() {
    		   	
        	// Yes runs saveCover, which in edit mode closes with RESULT_OK. No closes at once with
        	// RESULT_CANCELED and keeps nothing.
        	String title = getResources().getString(R.string.savebookcover);
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(getResources().getString(R.string.confirmsave));	
    		builder.setMessage(title);
    		builder.setCancelable(true);
    		builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int item) {
    		    	saveCover();
    		    }
    		});
    		builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int item) {
    		    	setDataAndClose(RESULT_CANCELED);
    		    }
    		});
    		AlertDialog alert = builder.create();
    		alert.show();
    	  
        }

}
