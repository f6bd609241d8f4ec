/*
 * A page editor screen where the user types a web address, browses it in an embedded WebView with
 * back, forward and refresh buttons, and saves the address as a book page. onCreate wires the
 * views, then hands off to setupEditPage or setupNewPage depending on the inherited mIsEdit flag.
 * showWebPage installs the WebView settings and clients and is always called before loadWebPage,
 * which turns the typed address into mWebLoc and loads it. mWebLoc is the state that addPage and
 * updatePage store through BooksManager, and it is kept across recreation through the saved
 * instance state.
 */
package com.fenmetro.myearbook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class WebActivity extends PageActivity {

	WebView  mWebView;
	String   mWebLoc;
	ImageButton mGoBack;
	ImageButton mGoForward;
	ImageButton mRefresh;
	ImageButton mPbOK;
	EditText    mWebAddr;
	ProgressBar mProgressBar;

	@Override    
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so both calls
		// precede setContentView; requesting them afterwards throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.webview);
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

		String[] subjects = setSubjects();

		mWebView = (WebView) findViewById(R.id.productwebview);
		mWebAddr = (EditText) findViewById(R.id.webAddr);

		mWebView.requestFocus(View.FOCUS_DOWN);
		
		// On touch down or up the WebView takes focus if it lacks it; returning false leaves the
		// event unconsumed, so the WebView still scrolls and follows clicks as usual.
		mWebView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		        case MotionEvent.ACTION_UP:
		            if (!v.hasFocus()) {
		                v.requestFocus();
		            }
		            break;
		        }
		        return false;	
			}
		});	
		
		
		mPbOK = (ImageButton) findViewById(R.id.pbOK);
		// Clients are installed before the load so that progress reporting and link handling apply
		// to this navigation.
		mPbOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showWebPage();
				loadWebPage();
			}
		});

		mProgressBar = (ProgressBar) findViewById(R.id.webProgressBar);

		mGoBack = (ImageButton) findViewById(R.id.pbBack);
		mGoForward = (ImageButton) findViewById(R.id.pbForward);
		mRefresh = (ImageButton) findViewById(R.id.pbRefresh);
		mGoBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Make sure we have a valid mWebView reference.
				if (mWebView != null) {
					mWebView.goBack();
				}
			}
		});

		mGoForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Make sure we have a valid mWebView reference.
				if (mWebView != null) {
					mWebView.goForward();
				}
			}
		});

		mRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reapplies settings and clients, then reloads whatever page the WebView currently
				// shows, which may differ from mWebLoc after link navigation.
				showWebPage();
				mWebView.reload();
			}
		});


		// The edit path fills every field from the stored page and loads its address at once; the
		// new-page path leaves the WebView empty until OK is pressed.
		if (mIsEdit) {
			setupEditPage(extras,subjects);		
		}
		else {
			setupNewPage(extras, subjects);
		}  
	} 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		getSupportMenuInflater().inflate(R.menu.webmenu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int menuItemId;
		menuItemId = item.getItemId();

		// When requireUpgrade returns true, the item goes straight to the parent and neither save
		// nor template change runs.
		if (requireUpgrade()) {
			super.onOptionsItemSelected(item);
		}
		else {	
			if (menuItemId == R.id.menu_change_template) {
				selectBackGround(BckGrndImageList.ACTION_CHANGE_PAGE);
			}  
			else if (menuItemId == R.id.menu_save) {
				ArrayList<String> authors = new ArrayList<String>();
				authors.add(mStudent.getInternalId());

			try {
				// An edit rewrites the existing page; a new page is added as a non-cover page (0),
				// preceded by a cover when a whole book is being created. Any exception shows a
				// toast and skips setDataAndClose, so the screen stays open.
				if (mIsEdit) {		
					updatePage();
					setDataAndClose();	
				} else {
					if (mCreateBook) {
						saveCover(mBookName);
						addPage(0);	
						}
					else {
						addPage(0);	
					}	
					setDataAndClose();	
				}	
			}
			catch (Exception ex ) {
				Toast.makeText(this, "Save Error:"+ ex.getMessage(), Toast.LENGTH_LONG).show();
			}
			}
		// The parent also receives every item after local handling.
		super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void setupEditPage(Bundle extras, String[] subjects) {
		String Chapter;
		// extras must be non-null and carry the book, page and student entries, otherwise these
		// reads or the getters after them throw.
		mBook = extras.getParcelable("com.fenmetro.myearbook.book");
		mBookName = mBook.getTitle();
		mPage = extras.getParcelable("com.fenmetro.myearbook.page");
		mStudent = extras.getParcelable("com.fenmetro.myearbook.student");
		Chapter = mPage.getChapter();
		mSubject.setText(Chapter);
		mBookName = mBook.getTitle();
		setTitle(mBookName);
		mMediaType =  mPage.getMediaType();	
		mTitle.setText(mPage.getTitle());	
		m_pageBackGround = mPage.getPageBackGround();
		mWebAddr.setText(mPage.getMediaLocation());
		setBackGround();
		showWebPage();
		loadWebPage();
	}

	@Override
	protected void setupNewPage(Bundle extras, String[] subjects) {
		// When a book is being created, nothing is read from extras and only the title is set from
		// mBookName.
		if (mCreateBook) {
			setTitle(mBookName);
		}
		else {
			mBook = extras.getParcelable("com.fenmetro.myearbook.book");
			mBookName = mBook.getTitle();
			setTitle(mBookName);
			setDefaultSubject(subjects);
		}
		setBackGround();
	}

	@Override
	protected void updatePage() {
		
		// The cover flag is stored as an int: 1 for a cover page, 0 otherwise.
		int CoverPage = 0;
		if (mPage.isCover()){
			CoverPage = 1;
		}
		mBook.getInternalIdNoPrefix();

		String Chapter = mSubject.getText().toString();

		int ChapterNbr;
		String Title;
		ChapterNbr = getChapterNumber(Chapter);
		Title = mTitle.getText().toString();
		String Desc = Title;
		if (Title.length() <= 0) {
			if (Desc.length() > 20){
				Title = Desc.substring(0, 20 );
			}
			else {
				Title = Desc;
			}	
		}
		// mWebLoc fills all three address slots; it holds the address last set by loadWebPage or
		// restored from saved state, and is null if neither happened.
		mPage.update(Title, mMediaType, mWebLoc, mWebLoc, Chapter, ChapterNbr, CoverPage, mNextPageNbr,Desc,m_pageBackGround,mWebLoc,"");
		BooksManager.updatePage(getContentResolver(), mBook, mPage);
		saveTheme();
	}

	@Override
	protected void addPage(int CoverPage) {
		// The internal id comes from the next page number, e.g. mNextPageNbr 5 gives "pageId5".
		String InternalId = "pageId"+mNextPageNbr;
		int BookId = mBook.getId();
		String Chapter = mSubject.getText().toString();
		int ChapterNbr;
		String Title;
		ChapterNbr = getChapterNumber(Chapter);

		Title = mTitle.getText().toString();
		String Desc = Title;
		if (Title.length() <= 0) {
			if (Desc.length() > 20){
				Title = Desc.substring(0, 20 );
			}
			else {
				Title = Desc;
			}	
		}
		// The returned page replaces mPage, so later edits in this activity act on the new row.
		mPage = BooksManager.addPage(getContentResolver(), InternalId, BookId, Title, mMediaType, mWebLoc, mWebLoc, Chapter, ChapterNbr, CoverPage, mNextPageNbr,Desc,m_pageBackGround,mWebLoc,"");
		saveTheme();
	}	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only mWebLoc is kept here; the address field and the WebView history are not written by
		// this method.
		outState.putString("com.fenmetro.myearbook.webloc",mWebLoc);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mWebLoc = savedInstanceState.getString("com.fenmetro.myearbook.webloc");
	}


	protected void showProgressBar() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	protected void hideProgressBar() {
		    mProgressBar.setVisibility(View.INVISIBLE);
	}
	
	protected void showWebPage() {	
		// Wide viewport with overview mode makes pages open zoomed out to fit the screen width;
		// zoom controls let the user enlarge them.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);

		// Each progress callback shows the bar and the callback at 100 hides it again.
		mWebView.setWebChromeClient(new WebChromeClient() {
	        public void onProgressChanged(WebView view, int progress) {
	        	showProgressBar();
	        	if (progress == 100) {
	        		hideProgressBar();
	        	}
	        }
	    });
		mWebView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A failed load replaces the page content with a fixed plain message.
				view.loadData("Your internet connection may be down? Please connect to the internet and restart your app.", "text/html", "UTF-8");
				hideProgressBar();
			}
			// Every navigation is echoed into the address field but not into mWebLoc, so a
			// followed link is saved only after OK is pressed. URLs containing the YOUTUBEVIDEO
			// marker open in an external viewer through ACTION_VIEW; returning true stops the
			// WebView from also loading them itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mWebAddr.setText(url);

				if (url.contains(ImageUtilities.YOUTUBEVIDEO)){
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				else {
					showProgressBar();
					view.loadUrl(url);
				}
				return true;
			}
		});

	}

	protected void loadWebPage(){
		String Addr = mWebAddr.getText().toString();
			if (!Addr.contains(":")) {
				mWebLoc = "http://"+Addr;
			}
			else{
				mWebLoc = Addr;
			}
			
		mWebView.loadUrl(mWebLoc);
	}

}
