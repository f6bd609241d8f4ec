/*
 * Base activity for creating or editing a yearbook page. onCreate reads the book name, student,
 * chapter maps, default chapter, position, edit flag and media type from the launching intent.
 * setSubjects and setDefaultSubject then fill an autocomplete chapter field. A theme is either
 * loaded from the stored book and page by setBackGround() or picked in BckGrndImageList, started
 * by selectBackGround and returned through onActivityResult to setPageTheme. saveCover creates a
 * book and then adds cover, table-of-contents and end pages in that order. setDataAndClose hands
 * the book, page, student and flags back to the caller, and
 * onSaveInstanceState/onRestoreInstanceState keep those same fields across recreation.
 */
package com.fenmetro.myearbook;

import android.app.AlertDialog;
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
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PageActivity extends SherlockActivity{
	/**
	 * Request code for the background picker; onActivityResult matches on it to route the picked
	 * theme to setPageTheme.
	 */
	protected static final int SELECT_BACKGROUND = 7;
	protected BooksStore.Book mBook;
	protected BooksStore.Student mStudent;
	protected String mBookName;
	/**
	 * Read from the "nextpagenbr" extra but written back under "pagenbr" by setDataAndClose and
	 * onSaveInstanceState; requireUpgrade compares it against 20.
	 */
	protected int mNextPageNbr = 1;
	protected AutoCompleteTextView mSubject;
	protected boolean mCreateBook = false;
	protected String mMediaType = "image";
	protected BooksStore.Page mPage;
	protected boolean mIsEdit = false;
	protected EditText mTitle;
	protected int mPosition = 0;
	/**
	 * Chapter name to chapter number, replaced in onCreate by the caller's serializable extra, so
	 * it is null when that extra is absent; getChapterNumber allows for that.
	 */
	protected HashMap<String,Integer> mChapterNbrMap = new HashMap<String,Integer>();
	/**
	 * Only the keys are read here: setSubjects turns them into the autocomplete list.
	 */
	protected HashMap<String,Integer> mChapterEndMap = new HashMap<String,Integer>();
	protected ArrayList mChapters = new ArrayList();
	/**
	 * Background image reference, set from the picker result or the theme, and passed to every
	 * page that addCoverPage, addTOC and addEndPage store.
	 */
	protected String m_pageBackGround = "";
	protected ArrayList<BooksStore.Themes> mThemeList;
	protected BooksStore.Themes mTheme;
	protected RelativeLayout mPageLayout;
	/**
	 * Chapter preselected by setDefaultSubject; "" or a hidden chapter name makes it pick the
	 * first visible subject instead.
	 */
	protected String mDefaultChapter = "";
	
    
    private String getAlbumName() {
        return mBookName;
    }
    
  
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        return true;
    }

	/**
	 * Returns true, after showing the dialog, only in the free build and only once mNextPageNbr
	 * exceeds 20, so page 21 is the first to trigger it; otherwise false.
	 */
	protected boolean requireUpgrade() {
		if (MYearBookApp.isFree()) {
			if (mNextPageNbr > 20 ) {
        		showUpgradeDialog();
        		return true;
        	}
		}
		return false;
	}

	/**
	 * Cancellable two-button dialog: the positive button opens a store listing through an
	 * ACTION_VIEW market URI, and the negative button adds nothing to the default dismissal.
	 */
	protected void showUpgradeDialog() {
        Resources res = getResources();
        String title = res.getString(R.string.upgradetitle);
        String message = res.getString(R.string.upgrademessage);
         
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title); 
        builder.setMessage(message); 
        builder.setCancelable(true);
        builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() { 
                 public void onClick(DialogInterface dialog, int item) { 
                 	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.egoroo.scrapbook_pro"));                 	        
                	startActivity(i);                 			 	
                } 
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
                 public void onClick(DialogInterface dialog, int item) { 
  
                } }); 
        AlertDialog alert = builder.create(); 
  
              alert.show();
		
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
        return true;
    }
	
	/**
	 * Uses the same keys as onSaveInstanceState, so the caller reads the result with the names
	 * this activity saves under, then finishes with RESULT_OK.
	 */
	protected void setDataAndClose() {
	       Intent intent = new Intent();
	       
	       Bundle extras = new Bundle();
	       extras.putBoolean("com.fenmetro.myearbook.createbook", mCreateBook);
	       extras.putInt("com.fenmetro.myearbook.pagenbr", mNextPageNbr);
	       extras.putInt("com.fenmetro.myearbook.position", mPosition);
	       extras.putBoolean("com.fenmetro.myearbook.isEdit", mIsEdit);
	       extras.putParcelable("com.fenmetro.myearbook.book", mBook);
	       extras.putParcelable("com.fenmetro.myearbook.page", mPage);
	       extras.putParcelable("com.fenmetro.myearbook.student", mStudent);
	       
	       intent.putExtras(extras);
	       
	       setResult(RESULT_OK, intent);
	       finish();
	}

	/**
	 * Needs both mPage and mBook to be set, since the page's internal id and the book are passed
	 * to BooksManager.deletePage.
	 */
	protected void deletePage() {
		String InternalId = mPage.getInternalId();
		mBook.getInternalIdNoPrefix();
        BooksManager.deletePage(getContentResolver(), mBook, InternalId, mPage);
        
    }

	protected void updatePage() {
		
	}
	
	/**
	 * A known chapter returns its mapped number and a null map returns 1. An unknown chapter gets
	 * the map size minus 2, so with 5 entries it gets 3.
	 */
	protected int getChapterNumber(String Chapter) {
		int ChapterNbr = 1;
		if (mChapterNbrMap != null) {
    		if (mChapterNbrMap.containsKey(Chapter)) {
    			ChapterNbr = mChapterNbrMap.get(Chapter);
        	} else {
        		ChapterNbr = mChapterNbrMap.size() - 2;
        	}
    	}
		return ChapterNbr;
	}

	protected void addPage(int CoverPage) {
	
		
	}

	protected File getAlbumDir() {
        return IOUtilities.getAlbumDir(getAlbumName());
	}
	
	
	
  
  
    /**
     * The intent must carry an extras bundle, because extra is dereferenced directly. Missing map,
     * string or mediatype keys overwrite the field initialisers with null, while the boolean and
     * page-number reads fall back to false and 1.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		mTitle = (EditText) findViewById(R.id.szPageTitle);
		mPageLayout = (RelativeLayout) findViewById(R.id.PageLayout);
		
	    Bundle extra = getIntent().getExtras();
	     
	    mCreateBook = getIntent().getBooleanExtra("com.fenmetro.myearbook.createbook", false);
	    mNextPageNbr = getIntent().getIntExtra("com.fenmetro.myearbook.nextpagenbr", 1);
	    mBookName = extra.getString("com.fenmetro.myearbook.bookname");
	    mStudent = extra.getParcelable("com.fenmetro.myearbook.student");
	    mChapterNbrMap = (HashMap) extra.getSerializable("com.fenmetro.myearbook.chapterNbrMap");
	    mChapterEndMap = (HashMap) extra.getSerializable("com.fenmetro.myearbook.chapterList");
	    mDefaultChapter = extra.getString("com.fenmetro.myearbook.defaultChapter");
	    mPosition = extra.getInt("com.fenmetro.myearbook.position");
	    mIsEdit = getIntent().getBooleanExtra("com.fenmetro.myearbook.isEdit", false);
	    mMediaType = extra.getString("com.fenmetro.myearbook.mediatype");
        
    }
    
    protected String[] setSubjects() {
     // List of Subjects for AutoComplete
        String[] subjects = getResources().getStringArray(R.array.subjects);
    	// When the map is present, its chapter names replace the resource subjects.
    	if (mChapterEndMap != null) {
    		// HashMap key order is unspecified, so the suggestion order, and thus which visible
    		// chapter setDefaultSubject picks first, follows hash order.
    		Set<String> channels = mChapterEndMap.keySet();
    		int size = channels.size();
    		subjects = channels.toArray(new String[size]);
    	}
    	ArrayAdapter<String> adapter = 
    			new ArrayAdapter<String>
    				(this, android.R.layout.simple_list_item_1, subjects);
        mSubject = (AutoCompleteTextView)findViewById(R.id.szPageSubject);
        // Suggestions appear only after two characters are typed.
        mSubject.setThreshold(2);
        mSubject.setAdapter(adapter);
        return subjects;
    }
    
    protected void setupEditPage(Bundle extra, String[] subjects) {
        //This is edit
		
	}

	protected void setupNewPage(Bundle extra, String[] subjects) {
		// This is an add
		
	}
	
	



	/**
	 * Sends the action type, the current title text and the current theme to the picker; its
	 * answer arrives in onActivityResult under SELECT_BACKGROUND.
	 */
	protected void selectBackGround(int action) {
    	Intent i = new Intent(getApplicationContext(), BckGrndImageList.class);
    	i.putExtra("com.fenmetro.myearbook.action_type", action);
    	i.putExtra("com.fenmetro.myearbook.text", mTitle.getText().toString());
    	i.putExtra("com.fenmetro.myearbook.theme", mTheme);
        startActivityForResult(i, SELECT_BACKGROUND);
    }


	/**
	 * Needs mSubject set by setSubjects first. If every subject is hidden, the loop ends without
	 * touching the field. A null mDefaultChapter, possible when the extra is missing, would throw
	 * on equals.
	 */
	protected void setDefaultSubject(String[] subjects) {
    	if (mDefaultChapter.equals("") || isHiddenChapters(mDefaultChapter)) {
    		// Since there is no given default chapter name, select the first visible chapter
    		for (int i = 0; i < subjects.length; i++) {
    			String chapter = subjects[i];
    			if (!isHiddenChapters(chapter)) {
    				mSubject.setText(chapter);
    				return;
    			}
    		}
    	} else {
    		mSubject.setText(mDefaultChapter);
    	}
    
    }

	/**
	 * These three are the reserved chapter names that addCoverPage, addEndPage and addTOC give
	 * their pages.
	 */
	private boolean isHiddenChapters(String str) {
		return str.equals("--Cover--") || str.equals("--EndCover--") || str.equals("--TOC--");
	}


	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Only a RESULT_OK answer to the background request changes the theme; every result still
        // reaches the superclass afterwards.
        switch (requestCode) {
	        case SELECT_BACKGROUND:

	            if (resultCode == RESULT_OK) {
	            	setPageTheme(data);
	            }
	        break;
	        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    /**
     * m_pageBackGround is first taken from the extra, but setBackGround overwrites it with the
     * theme's own image when the theme is not default.
     */
    protected void setPageTheme(Intent data) {
    	// Extract the extra information
        m_pageBackGround = data.getStringExtra("com.fenmetro.myearbook.bckgrnd_image");
        
        BooksStore.Themes theme = data.getParcelableExtra("com.fenmetro.myearbook.theme");
        setBackGround(theme);
	}

	
	/**
	 * No book gives a fresh default theme. A book without a page uses the book's template theme, a
	 * book with a page uses that page's theme, and a null lookup falls back to default.
	 */
	protected void setBackGround() {
       	// Use the default theme
    	if (mBook == null) {
            mTheme = new BooksStore.Themes();
            mTheme.setDefault(true);
    	} else {
    		// Use the theme for this page
    		BooksStore.Themes theme;
    		if (mPage == null)
    			theme = BooksManager.getTemplateTheme(getContentResolver(), mBook);
    		else
    			theme = BooksManager.getDefaultTheme(getContentResolver(), mBook, mPage);
    		
        	if (theme != null)
        		setBackGround(theme);
        	else {
        		mTheme = new BooksStore.Themes();
        		mTheme.setDefault(true);
        	}
    	}
    }
   


	/**
	 * A default theme is only stored, leaving the title font and layout background as they are. A
	 * non-default one needs mTitle and mPageLayout already found.
	 */
	protected void setBackGround(BooksStore.Themes theme) {
        this.mTheme = theme;
    	// Only non-default themes change the title font and background
        if (!mTheme.isDefault()) {
        	setTitleFont();
        	setBackGroundImage();
    	}
    	
	}

	// Set the font for the Page Title
    private void setTitleFont() {
    	// Set the font attributes for Page Titles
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

    // Sets the background Image
	private void setBackGroundImage() {
		m_pageBackGround = mTheme.getBackGroundImage();
		
		// R.drawable.page_box is supplied as the default resource alongside the theme's image
		// reference.
		Drawable d = ImageUtilities.getBackGroundDrawable(this, m_pageBackGround, R.drawable.page_box);
		mPageLayout.setBackgroundDrawable(d);
    }
    

	

	 /**
     * Handle the save and restore of working state each change
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */@Override
     protected void onSaveInstanceState(Bundle outState) {
         // Only these seven fields are saved. The theme, background and chapter data are not, so
         // they come back only through onCreate's intent reads.
         outState.putBoolean("com.fenmetro.myearbook.createbook", mCreateBook);
	     outState.putInt("com.fenmetro.myearbook.pagenbr", mNextPageNbr);
	     outState.putInt("com.fenmetro.myearbook.position", mPosition);
	     outState.putBoolean("com.fenmetro.myearbook.isEdit", mIsEdit);
	     outState.putParcelable("com.fenmetro.myearbook.book", mBook);
	     outState.putParcelable("com.fenmetro.myearbook.page", mPage);
	     outState.putParcelable("com.fenmetro.myearbook.student", mStudent);
	     
         super.onSaveInstanceState(outState);
     }
     @Override
     protected void onRestoreInstanceState(Bundle savedInstanceState) {
         super.onRestoreInstanceState(savedInstanceState);

         // Runs after onCreate, so these values replace what onCreate read from the intent,
         // including the page number stored under "pagenbr".
         mCreateBook = savedInstanceState.getBoolean("com.fenmetro.myearbook.createbook");
   	     mNextPageNbr = savedInstanceState.getInt("com.fenmetro.myearbook.pagenbr");
   	     mPosition = savedInstanceState.getInt("com.fenmetro.myearbook.position");
   	     mIsEdit = savedInstanceState.getBoolean("com.fenmetro.myearbook.isEdit");
   	     mBook = savedInstanceState.getParcelable("com.fenmetro.myearbook.book");
   	     mPage = savedInstanceState.getParcelable("com.fenmetro.myearbook.page");
   	     mStudent = savedInstanceState.getParcelable("com.fenmetro.myearbook.student");
     }
     
     /**
      * True when at least one activity resolves a bare intent for the action with
      * MATCH_DEFAULT_ONLY.
      */
     public static boolean isIntentAvailable(Context context, String action) {
		    final PackageManager packageManager = context.getPackageManager();
		    final Intent intent = new Intent(action);
		    List<ResolveInfo> list =
		            packageManager.queryIntentActivities(intent,
		                    PackageManager.MATCH_DEFAULT_ONLY);
		    return list.size() > 0;
     }
     
 	/**
 	 * Without a handler no listener is attached; the label gets the "cannot" string prefixed and
 	 * the button is made unclickable.
 	 */
 	private void setBtnListenerOrDisable( 
 			Button btn, 
 			View.OnClickListener onClickListener,
 			String intentName
 		) {
 		    if (isIntentAvailable(this, intentName)) {
 		        btn.setOnClickListener(onClickListener);        	
 		    } else {
 		        btn.setText( 
 		             getText(R.string.cannot).toString() + " " + btn.getText());
 		        btn.setClickable(false);
 		    }
 		}
 	
 	/**
 	 * Needs mStudent, whose internal id is both the only author and the description for the cover
 	 * and table of contents. The book is added first because createCover reads mBook's cover image
 	 * name and every page needs mBook's id. When it returns, mPage holds the end page.
 	 */
 	protected void saveCover(String bookname) {
       
        ArrayList<String> authors = new ArrayList<String>();
	     authors.add(mStudent.getInternalId());
	    
	    String title = bookname;
	    String author = mStudent.getInternalId();
	    mBook =	BooksManager.addBook(
	    		getContentResolver(), 
	    		"isbn1", 
	    		"ean1", 
	    		title, 
	    		title, 
	    		authors,
	    		"", 
	    		"",
	    		"" 
	    	);
	    
	    String coverLoc = createCover(bookname, author);
	    addCoverPage(coverLoc, title, author);
	    addTOC( author);
	    addEndPage();
	    
	}
	
	/**
	 * For a non-default theme, mBook and mPage must both be set, since their ids are stamped on
	 * the theme before it is saved.
	 */
	protected void saveTheme() {
    	// Update the theme url to db if not default theme
    	if (mTheme != null) {
    		if (!mTheme.isDefault()) {		
    			mTheme.setBookId(mBook.getId());
    			mTheme.setPageId(mPage.getId());
    			BooksManager.saveTheme(getContentResolver(), mTheme, mBook, mPage);
    		}
    	}
    }
	
	/**
	 * Fixed cover values: internal id pageId0, chapter and page number 0, cover flag 1, media type
	 * image.
	 */
	protected void addCoverPage(String imageLocation, String title, String author) {
		String InternalId = "pageId0";
    	int BookId = mBook.getId();
    	String ImageLoc = imageLocation;
    	String VideoLoc = "";
    	String Chapter = "--Cover--";
    	int ChapterNbr = 0;
    	int Cover = 1;
    	String Title = title;
    	int PageNbr = 0;
    	String Desc = author;
    	mPage = BooksManager.addPage(getContentResolver(), 
    			InternalId, BookId, Title, "image", ImageLoc,  VideoLoc, 
    			Chapter, ChapterNbr, Cover, PageNbr, Desc, m_pageBackGround, "", "");
    	
	}
	
	/**
	 * Fixed table-of-contents values: pageId1, page 1, chapter 0, cover flag 3, media type text
	 * and no image.
	 */
	protected void addTOC(String author) {
		String InternalId = "pageId1";
    	int BookId = mBook.getId();
    	String ImageLoc = "";
    	String VideoLoc = "";
    	String Chapter = "--TOC--";
    	int ChapterNbr = 0;
    	int Cover = 3;
    	String Title = "Table of Contents";
    	int PageNbr = 1;
    	String Desc = author;
    	mPage = BooksManager.addPage(getContentResolver(), 
    			InternalId, BookId, Title, "text", ImageLoc,  VideoLoc, 
    			Chapter, ChapterNbr, Cover, PageNbr, Desc, m_pageBackGround, "", "");
    	
	}
	
	
	/**
	 * Fixed end-page values: pageId10000, chapter 1000, page 10000, cover flag 2. The title and
	 * description come from mBook's title and publisher.
	 */
	protected void addEndPage() {
		String InternalId = "pageId10000";
    	int BookId = mBook.getId();
    	String ImageLoc = createEndCover(mBook.getTitle());
    	String VideoLoc = "";
    	String Chapter = "--EndCover--";
    	int ChapterNbr = 1000;
    	int Cover = 2;
    	String Title = "End of " + mBook.getTitle();
    	int PageNbr = 10000;
    	String Desc = "Published by: " + mBook.getPublisher();
    	mPage = BooksManager.addPage(getContentResolver(), 
    			InternalId, BookId, Title, "image", ImageLoc,  VideoLoc, 
    			Chapter, ChapterNbr, Cover, PageNbr, Desc, m_pageBackGround, "", "");
    	
	}
	
	
	/**
	 * Draws the book title over the unknowncover drawable into mBook's end-cover file name and
	 * returns the stored location.
	 */
	protected String createEndCover(String title) {
		Context ctx = getBaseContext();
		// Get the imageview dimensions
		DisplayMetrics metrics = getImageDimensions();
	
    	String imageFileName = mBook.getEndCoverImageName();
    	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.unknowncover); 
    	
    	return ImageUtilities.createEndCover(ctx, bitmap, title, imageFileName, metrics);
	}
	
	/**
	 * Uses the current mTheme as it stands, so the cover reflects whatever setBackGround or the
	 * picker last set.
	 */
	protected String createCover(String bookname, String author) {
    	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.defaultbookcover);
    	Context ctx = getBaseContext();
		// Get the imageview dimensions
		DisplayMetrics metrics = getImageDimensions();
    	String imageFileName = mBook.getCoverImageName();
    	
    	String loc = ImageUtilities.createCover(ctx, bitmap, bookname, author, imageFileName, metrics, mTheme);
    	
    	return loc;
	}

	/**
	 * Returns the metrics of the window's default display, so callers get screen sizes rather than
	 * any view's size.
	 */
	protected DisplayMetrics getImageDimensions() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
		
	}

}
