/*
 * Hosts one WebView screen whose starting page is chosen by an integer page type in the launching
 * intent's extras, along with a title and, for some types, a book and file type. onCreate picks
 * the URL, then handleIntent (run again by onNewIntent) sets up the view and loads either that URL
 * with progress UI or, for any other type, a small HTML page showing one image. Navigation is
 * intercepted, so that marker URLs from the site end the screen, start a FileUpload for
 * publishing, or open a share page. A download hands its details back to the caller as an activity
 * result and closes the screen.
 */
package com.fenmetro.myearbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ProductWebView extends SherlockActivity
{    
    /**
     * Values of the page-type extra read in onCreate; loadWebPage loads a remote URL for each of
     * these seven and shows the inline image page for any other value, including 0.
     */
    public static final int REGISTER_WEB_PAGE = 1;
    public static final int HELP_WEB_PAGE = 2;
    public static final int PUBLISH_WEB_PAGE = 3;
    public static final int IMPORT_BOOK = 4;
    public static final int SHARE_BOOK = 5;
    public static final int SHARE_ALL_BOOKS = 6;
    public static final int SHOW_NEWS = 7;
    
    private static String BASE_URL = "https://www.shelfpress.example";
    private static String REGISTER_URL = "https://www.shelfpress.example/register.aspx?mobileDev=true";
    private static String HELP_URL = "https://www.shelfpress.example/help_main.aspx";
    private static String PUBLISH_URL = "https://www.shelfpress.example/Account/PublishBook.aspx?mobileDev=true";
    private static String UPLOAD_URL = "https://www.shelfpress.example/FileUploadHandler.ashx";
    private static String SHAREBOOK_URL = "https://www.shelfpress.example/Account/ShareBookHandler.ashx";
    private static String SHAREALLBOOKS_URL = "https://www.shelfpress.example/Account/MyBooks.aspx?mobileDev=true";
    private static String IMPORT_URL = "https://www.shelfpress.example/mobilebooks.aspx?mobileDev=true";
    /**
     * Ends with an empty bookname parameter, so text appended to it becomes the book name.
     */
    public static String SHARE_URL = "https://www.shelfpress.example/mobilebooks.aspx?mobileDev=true&bookname=";

    /**
     * Markers searched for anywhere in a clicked URL by shouldOverrideUrlLoading: a URL containing
     * ANDROID_APP closes the screen, and one containing UPLOAD_HANDLER plus "action" leads to
     * publishing.
     */
    protected static final String ANDROID_APP="androidapp";
    protected static final String UPLOAD_HANDLER="FileUploadHandler.ashx";

    protected String mUrl;        
    protected WebView mWebView;
    protected BooksStore.Book mBook;
    protected String m_title;
    /**
     * Bundle.getInt gives 0 when the extra is absent, and 0 matches no constant, so the image
     * branch is used.
     */
    protected int mWebPageType=0;
    protected String mAuthor, mBookName, mFileType, mImageLoc, mMediaType;

    /**
     * Non-null only while the modal progress dialog is showing; the show and hide methods check it
     * so that dialogs do not stack.
     */
    ProgressDialog mDialog = null;
    public void customTitleBar(String msg){
   }
   @Override
   public void onCreate(Bundle savedInstanceState) {
       // Window features must be requested before setContentView, which is why these calls come
       // first.
       requestWindowFeature(Window.FEATURE_PROGRESS);
       requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
       super.onCreate(savedInstanceState);
       setContentView(R.layout.myearbookwebview);
       // The intent must carry extras; with none, b is null and the getString call below throws.
       Bundle b = getIntent().getExtras();        
       m_title = b.getString("com.fenmetro.myearbook.title");
       setTitle(m_title);    
       mWebPageType = b.getInt("com.fenmetro.myearbook.webpagetype");
       if(mWebPageType==REGISTER_WEB_PAGE)
       {
    	    mUrl = REGISTER_URL;
       }
       else
       if (mWebPageType==HELP_WEB_PAGE) {
	    mUrl = HELP_URL;
        } else if (mWebPageType==IMPORT_BOOK){
            mUrl = IMPORT_URL;
        }
	else
	if (mWebPageType==PUBLISH_WEB_PAGE)
	{
	    mBook = b.getParcelable("com.fenmetro.myearbook.book");
	    mFileType = b.getString("com.fenmetro.myearbook.filetype");
	    // Title and author are URI-encoded, so spaces or ampersands in them cannot break the query
	    // string; for example, the title "My Book" becomes bookname=My%20Book.
	    mUrl = PUBLISH_URL +
	           "&bookname="+ Uri.encode(mBook.getTitle())+
	           "&author="+ Uri.encode(mBook.getAuthor());
	}
	else if (mWebPageType==SHARE_BOOK)
	{
	    mBook = b.getParcelable("com.fenmetro.myearbook.book");
	    mFileType = b.getString("com.fenmetro.myearbook.filetype");
	    // publishfile is the title with the file-type suffix appended before encoding; for
	    // example, the title "Trip" with type ".epub" gives publishfile=Trip.epub.
	    mUrl = SHAREBOOK_URL + 
		     "?bookname="+ Uri.encode(mBook.getTitle())+
		     "&author="+ Uri.encode(mBook.getAuthor())+
		     "&publishfile="+Uri.encode(mBook.getTitle()+mFileType);
	}	
	else if (mWebPageType==SHARE_ALL_BOOKS)
	{
	    mFileType = b.getString("com.fenmetro.myearbook.filetype");
	    mUrl = SHAREALLBOOKS_URL;
	}
	else if(mWebPageType == SHOW_NEWS){
	    // The news page URL comes straight from the extras, not from a constant.
	    mUrl = b.getString("com.fenmetro.myearbook.news");
	}	
       else{
           	    // Fallback for every other type. The mediaType extra must be present because
           	    // equals is called on it, and the image location read below is what loadWebPage
           	    // embeds.
           	    mMediaType = b.getString("com.fenmetro.myearbook.mediaType");        	    	
        	    if(mMediaType.equals("image")){
        	    }            
	    mImageLoc = b.getString("com.fenmetro.myearbook.imageloc");
	}    
      // Runs only after the fields above are set, since setWebPage and loadWebPage read mUrl,
      // mWebPageType and mImageLoc.
      handleIntent(getIntent());     
   }
   
   /**
    * Reached from the upload-handler branch with the file type read in onCreate. The local path is
    * the album directory for the trimmed title, plus that title and the file type. Opening the
    * stream and closing it at once only tests that the file exists. If it does, a FileUpload is
    * created and executed and a success toast follows; if not, a failure toast is shown. Either
    * way, showPublishCompleteDialog finishes the screen.
    */
   private void publishBook(String fileType, String title, String urlPart1, 
	   String urlPart2){
       String bookName = mBook.getTitle().trim();
       String directory = IOUtilities.getAlbumDir(bookName).getPath()+File.separator;
       String localFullFileName = directory + bookName + fileType;
       try{
	    FileInputStream fis = new FileInputStream(localFullFileName);
	    IOUtilities.closeStream(fis);
	    FileUpload upload = new FileUpload(this, getApplicationContext(),
		    mBook, UPLOAD_URL, bookName, mBook.getAuthor(), 
		    bookName+fileType, urlPart1, urlPart2, mBook.getAuthor(), 
		    bookName, fileType);
	    upload.execute();
	    showPublishCompleteDialog(true, bookName, fileType);
       }catch(FileNotFoundException fnfE){
	   showPublishCompleteDialog(false, bookName, fileType);	    
       }
   }
   
   @Override 
   protected void onNewIntent(Intent intent) { 
      // Only the stored intent is replaced; the URL and fields chosen in onCreate stay as they
      // were, because only handleIntent runs again.
      setIntent(intent); 
      handleIntent(intent); 
   } 
   
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
   }

   /**
    * The null check means repeated calls never open a second dialog that hideProgressBar could no
    * longer reach through mDialog.
    */
   protected void showProgressBar(){                                    
	       getSherlock().setProgressBarIndeterminateVisibility(true);   
    	    if (mDialog == null) {
      		        mDialog =   ProgressDialog.show(this, "ShelfPress", "Processing ...");        		
        	    }      
    }		
    /**
     * Runs for each page from both onProgressChanged at 100 and onPageFinished; after the first
     * call mDialog is null and only the spinner is switched off again.
     */
    protected void hideProgressBar(){
        getSherlock().setProgressBarIndeterminateVisibility(false);    
        if (mDialog != null) {     
       		mDialog.hide();          		
         	mDialog.dismiss();
          	mDialog = null;              
    	    }      
    }		
    	
    /**
     * Uses the application context for the toast and calls finish in both cases, so every publish
     * attempt ends this screen.
     */
    private void showPublishCompleteDialog(boolean res, String name, 
	   String filetype){        
	String msg = "Book will be published to https://www.shelfpress.example";
	String err = "Published Failed";
	if(res)
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	else
            Toast.makeText(getApplicationContext(), err, Toast.LENGTH_LONG).show();
	finish();
    }
    
   private void handleIntent(Intent intent) {
      // The view is looked up and configured on every call. Clicks and downloads are intercepted
      // only after the clients below are set, which is why setWebPage runs before loadWebPage.
      mWebView = (WebView)findViewById(R.id.productwebview);
      setWebPage();
      loadWebPage();
  }
   
    protected void setWebPage() {
	mWebView.getSettings().setJavaScriptEnabled(true);
	mWebView.getSettings().setSupportZoom(true);
	mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	mWebView.getSettings().setBuiltInZoomControls(true);
	mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
	// Cache is cleared and disabled, so each load fetches the page fresh from the server.
	mWebView.clearCache(true);
	mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	final Activity activity = this;
	// When loading reaches 100 percent, restores the title taken from the intent and removes the
	// progress UI.
	mWebView.setWebChromeClient(new WebChromeClient() {
          public void onProgressChanged(WebView view, int progress) {
              if(progress==100){
            	   		  activity.setTitle(m_title);        	   		  
            	   		  hideProgressBar();  
              }
          }
       });        
	mWebView.setWebViewClient(new WebViewClient() {
          @Override
          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
              // Load errors only show a short toast; the screen stays open.
              Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
          }
          
          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon){
              super.onPageStarted(view, url, favicon);
          }
          
          @Override
          public void onPageFinished(WebView view, String url){
              hideProgressBar();
              super.onPageFinished(view, url);
          }
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
	       if (url.contains(ANDROID_APP)) {
		   ProductWebView.this.finish();
	       } else if(url.contains(UPLOAD_HANDLER) && url.contains("action")){//File Upload
		       Uri uri = Uri.parse(url);//Get query parameters
		       String title = uri.getQueryParameter("category");
		       String action = uri.getQueryParameter("action");
		       String part1 = uri.getQueryParameter("id");
		       String part2 = uri.getQueryParameter("user");
		       if(action.equals("save")){
			   publishBook(mFileType, title, part1, part2);
		       }else
			   ProductWebView.this.finish();
	       }else if(url.contains("ShareBookHandler") && url.contains("action")){//Share book
		    Uri uri = Uri.parse(url);//Get query parameters
		    String action = uri.getQueryParameter("action");
		    String id = uri.getQueryParameter("id");
		    String user = uri.getQueryParameter("user");
		        startShareBookActivity(view, action, id, user);
	       } else {
		    view.loadUrl(url);
	       }
	       return true;
          }
       });
	// Downloads are not saved here; the URL, disposition, MIME type and length are returned to the
	// caller, and the screen closes.
	mWebView.setDownloadListener(new DownloadListener() {
	    public void onDownloadStart(String url, String agent,
		    String disposition, String mimetype, long contentlength) {
		setDataAndClose(url, disposition, mimetype, contentlength);
	    }
	});       
    }
    /**
     * An action containing the digit 0 anywhere means the book can be shared. The id and the
     * encoded file-type parameter are appended to an already percent-encoded book link; for
     * example, id 42 and type .epub end the URL with bookid%3D42%26filetype%3D.epub, and that
     * share page loads in this view. Any other action shows a toast and finishes.
     */
    protected void startShareBookActivity(WebView view, String action, 
	    String id, String user){
	String url = "https://www.facebook.com/sharer/sharer.php?"+
	    "u=https%3A%2F%2Fwww.shelfpress.example%2Fmobilebooks.aspx%3Fbookid%3D";
	String filetype = "%26filetype%3D"+mFileType;
	if(action.contains("0")){
	    url +=(id + filetype);
	    view.loadUrl(url);
        }else{
	    Toast.makeText(getApplicationContext(),
		    "Book is not yet published and cannot be shared",
		    Toast.LENGTH_LONG).show();
	    finish();
	}	
    }
   
	/**
	 * The MIME type depends only on whether uri ends in .epub; any other ending is typed as zip.
	 * The uri goes in as a string stream extra and the book title as the subject.
	 */
	private Intent createOnlineShareIntent(BooksStore.Book book, String uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if(uri.endsWith(".epub"))
            shareIntent.setType("application/epub+zip");
        else
            shareIntent.setType("application/zip");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, book.getTitle());
    	   return shareIntent;   
    }
   
    /**
     * Packs the download details into the result extras with action "download", sets RESULT_OK and
     * finishes, so the launching activity receives them as its result.
     */
    private void setDataAndClose(String url, String disposition, String mimetype,
   	   long contentLength){
        Intent intent = new Intent();
        Bundle bund = new Bundle();
    	   bund.putString("com.fenmetro.myearbook.url", url);
    	   bund.putString("com.fenmetro.myearbook.disposition", disposition);
    	   bund.putString("com.fenmetro.myearbook.mimetype", mimetype);
    	   bund.putLong("com.fenmetro.myearbook.contentlength", contentLength);
    	   bund.putString("com.fenmetro.myearbook.action", "download");
    	   intent.putExtras(bund);
	   setResult(RESULT_OK, intent);    	   
	   finish();
    }
    
   /**
    * Same result mechanism, but with action "share" and only the URL.
    */
   private void setDataAndClose(String url){
        Intent intent = new Intent();
        Bundle bund = new Bundle();
    	   bund.putString("com.fenmetro.myearbook.url", url);    	       	   
    	   bund.putString("com.fenmetro.myearbook.action", "share");    	   
    	   intent.putExtras(bund);
	   setResult(RESULT_OK, intent);    	   
	   finish();
   }

    protected void loadWebPage() {
        if (mWebPageType==REGISTER_WEB_PAGE || mWebPageType==HELP_WEB_PAGE ||
    		mWebPageType==PUBLISH_WEB_PAGE || mWebPageType==IMPORT_BOOK ||
    		mWebPageType==SHARE_ALL_BOOKS || mWebPageType==SHARE_BOOK || 
    		mWebPageType==SHOW_NEWS) {
            showProgressBar();
            mWebView.loadUrl(mUrl);
        }else{
            String data="<body><img src=\""+TextUtils.htmlEncode(mImageLoc == null ? "null" : mImageLoc)+" \" width=\"100%\"  /></body>";
		  mWebView.loadDataWithBaseURL("file:///", data, "text/html", "UTF-8", null);                    
	}
    }

    /**
     * Builds a plain-text send intent with uri as the text and the trimmed book title as the
     * subject; mBook must be set, which happens only for the publish and share-book types.
     */
    private Intent createShareIntent(String uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/*");
        Uri.encode(uri.trim());
        shareIntent.putExtra(Intent.EXTRA_TEXT, uri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mBook.getTitle().trim());
    	   return shareIntent;
    }
    
}
