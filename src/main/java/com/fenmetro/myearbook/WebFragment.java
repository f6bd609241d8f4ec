/*
 * A read-only viewer fragment hosted by a GridViewPager activity: it shows one stored web page's
 * title under the book's theme and loads its saved address in a WebView with back, forward and
 * refresh buttons. onCreate reads the page, book, student and chapter map from the fragment
 * arguments; onCreateView inflates the layout, wires the buttons, applies the theme and calls
 * showWebPage, which configures the WebView and then loads mWebAddr. The public deletePage and
 * updatePage act on the stored page through BooksManager using the same mBook and mPage.
 */
package com.fenmetro.myearbook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class WebFragment extends Fragment implements View.OnClickListener{

	WebView  mWebView;
	String   mWebAddr;

	ImageButton mGoBack;
	ImageButton mGoForward;
	ImageButton mRefresh;
	TextView    mTitle;
	RelativeLayout mPageLayout;
	ProgressBar mProgressBar;
	
	
	
	
	/**
	 * Book, page and student arrive as parcelables in the arguments; mTheme is set by
	 * setBackGround.
	 */
	BooksStore.Book mBook;
	BooksStore.Page mPage;
	BooksStore.Student mStudent;
	BooksStore.Themes mTheme;
	Context mContext;

	/**
	 * Position number from the "num" argument, or 0 when there are no arguments.
	 */
	int mNum;
	int mFirstImage = 0;
	int mImageCount = -1;
	private HashMap<String, Integer> mChapterMap = new HashMap<String, Integer>();
	ArrayList mChapters = new ArrayList();
	protected static final int ADD_TEXT = 3;
	private static final int ADD_PICTURE = 1;
	private static final int ADD_VIDEO = 2;
	Dialog mStartDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// onCreateView reads mPage, so the fragment must be created with arguments holding the
		// page; without them mPage stays null and view creation throws.
		mNum = args != null ? args.getInt("num") : 0;
		if (args != null )
		{
			mPage = args.getParcelable("com.fenmetro.myearbook.pagelist");
			mBook = args.getParcelable("com.fenmetro.myearbook.book");
			mStudent = args.getParcelable("com.fenmetro.myearbook.student");
			mChapterMap = (HashMap<String, Integer>) args.getSerializable("com.fenmetro.myearbook.chapterList");
			// The stored address is used exactly as saved, with no scheme added here.
			mWebAddr = mPage.getMediaLocation();
		}
		mContext = this.getActivity();
		
		setHasOptionsMenu(true);
	}
	@Override    
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.webview_fragment, container, false);
		// Tapping the page background shows the action bar; the cast requires the host activity to
		// be a GridViewPager.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((GridViewPager) getActivity()).showActionBar(true);
			}
		});	
		mPageLayout = (RelativeLayout) v.findViewById(R.id.RLayoutProduct);
		mWebView = (WebView) v.findViewById(R.id.productwebview);
		mTitle = (TextView) v.findViewById(R.id.title);
		mProgressBar = (ProgressBar) v.findViewById(R.id.webProgressBar);

		mGoBack = (ImageButton) v.findViewById(R.id.pbBack);
		mGoForward = (ImageButton) v.findViewById(R.id.pbForward);
		mRefresh = (ImageButton) v.findViewById(R.id.pbRefresh);

		// The bar starts hidden and is shown once showWebPage begins a load.
		mProgressBar.setVisibility(View.INVISIBLE);
		mWebView.requestFocus(View.FOCUS_DOWN);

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
				// Refresh reruns showWebPage, which reloads the saved address mWebAddr rather than
				// the page currently shown after link navigation.
				showWebPage();
			}
		});
		mTitle.setText(mPage.getTitle());	
		setBackGround();
		showWebPage();

		return v;
	}
	/**
	 * Same action as the background tap listener, satisfying the View.OnClickListener interface.
	 */
	public void onClick(View v) {
		  ((GridViewPager)getActivity()).showActionBar(true);
	}
	    @Override  
		public void onActivityCreated(Bundle savedInstanceState) {  
	        super.onActivityCreated(savedInstanceState);  
		} 
	    @Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    	 super.onCreateOptionsMenu(menu, inflater);
		}
		
	    @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return super.onOptionsItemSelected(item);
		}
	
		public void deletePage() {
			String InternalId = mPage.getInternalId();
			BooksManager.deletePage(getActivity().getContentResolver(), mBook,InternalId,mPage);
		}//End of delete Page from a Book

		/**
		 * Renumbers the page and its chapter, then writes the whole page back.
		 */
		public void updatePage(int pageNo,int chapNo) {

			mPage.setPageNumber(pageNo);	
			mPage.setChapterNumber(chapNo);
			
			BooksManager.updatePage(getActivity().getContentResolver(), mBook,mPage);
		}//End of update Page from a Book
		
		
		
		private void setBackGround(){

			// The theme is looked up for this book and page through the content resolver.
			BooksStore.Themes theme = BooksManager.getDefaultTheme(getActivity().getContentResolver(),mBook,mPage);
			setBackGround(theme);
		}

		private void setDefaultBackGroundImage() {
			this.mPageLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.page_box));
		}

		private void setBackGround(BooksStore.Themes theme) {
			mTheme = theme;
			// A default theme only sets the page_box drawable and leaves the title font from the
			// layout.
			if (mTheme.isDefault()){
				setDefaultBackGroundImage();
			}
			else{
			setTitleFont();
			setBackGroundImage();
			}
		}

		private void setTitleFont() {

			int color;
			color = -1;
			int size;
			size = -1;
			String type ="";
			String font = "";
			String fontStr = mTheme.getPageTitleTextFont();
			// An empty font string keeps the layout's title style; otherwise size, colour, face
			// and style are all parsed from that one string by the theme.
			if (!fontStr.equals("")){
				size = mTheme.getFontSize(fontStr);
				color = mTheme.getFontColor(fontStr);
				font = mTheme.getFont(fontStr);
				type = mTheme.getFontType(fontStr);
				mTitle.setTextSize(size);
				mTitle.setTextColor(color);
				Typeface tf = BckGrndImageList.getTypeFace(font);
				int textStyle = BckGrndImageList.getTextStyle(type);
				mTitle.setTypeface(tf,textStyle);
			}
		}

		private void setBackGroundImage() {

			String bckGrnd = mTheme.getBackGroundImage();	
			// The theme's background name is turned into a drawable, with page_box passed as the
			// alternative resource.
			this.mPageLayout.setBackgroundDrawable(ImageUtilities.getBackGroundDrawable(getActivity(), bckGrnd,R.drawable.page_box));
		}



	protected void showProgressBar() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	protected void hideProgressBar() {
		    mProgressBar.setVisibility(View.INVISIBLE);
	}

	
	
	public void showWebPage() {	
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		// The bar appears at once, before the first progress callback.
		this.showProgressBar();

		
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
				view.loadData("Your internet connection may be down? Please connect to the internet and restart your app.", "text/html", "UTF-8");
				hideProgressBar();
			}
			// Unlike the editor screen there is no address field, so links are followed without
			// being echoed anywhere; YOUTUBEVIDEO URLs open externally.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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

		// The load comes last so that both clients are installed before any callbacks fire.
		mWebView.loadUrl(mWebAddr);


	}

}
