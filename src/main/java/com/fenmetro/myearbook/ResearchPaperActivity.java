/*
 * Builds a research page for one topic, read from the intent as a group and child name, with a
 * grid of four cells and a video thumbnail. onCreate reads the intent and starts
 * StartResearchTask, whose background step fills three parallel lists and builds either a
 * ResearchPaper or a BollywoodResearchPaper, depending on MYearBookApp.isBestOfBollywood(). Its
 * post-execute step then binds those lists to the grid on the UI thread. Grid and video taps
 * either play media through ImageUtilities or open a detail or web activity. The save menu item
 * stores the paper as an updated or a new page.
 */
package com.fenmetro.myearbook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class ResearchPaperActivity extends PageActivity{

	public static final String ARTICLE_HEAD = "Articles";
	public static final String ARTICLE_TEXT = "Google Scholar";
    public static final double BOOKW_GRID_SIZE = 0.5;
    public static final double BOOKH_GRID_SIZE = 0.3;
    public static final double VIDEO_GRID_SIZE = 0.35;
	private static final int CONTENT_DETAIL_ACTIVITY = 1;
	private static final int WEB_DETAIL_ACTIVITY = 2;	
	/**
	 * Taken from the "num" extra, or 0 when the intent carries no extras.
	 */
	int mNum;
    private GridView mGridView;
    private MainContentViewAdapter mAdapter;
    private TextView mTopicName;
    private Button mVideoListButton;
    /**
     * mTextList, mHeaderList and mImageList are parallel: each addGridData call appends one entry
     * to all three, so index i of each describes grid cell i for MainContentViewAdapter.
     */
    private ArrayList<String> mTextList;
	private ArrayList<String> mHeaderList;
	private ArrayList<Bitmap> mImageList ;
	private static final String RESEARCH_LINK = "http://www.research.example";
	public static final String SCHOLAR_LINK = "http://scholar.google.com/scholar?hl=en&q=";
    ResearchPaper mPaper;
    BollywoodResearchPaper mBollywoodPaper;
    String m_ReferId;
    String m_UserName;
	/**
	 * These positions follow the order of the addGridData calls in prepareList: News 0, Articles
	 * 1, Wiki 2, Books 3. In the Bollywood list, position 1 holds the last-video cell, and
	 * showScholarView plays that video.
	 */
	protected static final int ART_POSITION = 1;
	protected static final int NEWS_POSITION = 0;
	protected static final int WIKI_POSITION = 2;
	protected static final int BOOK_POSITION = 3;
	private Bitmap mVideoBitmap;
	private DisplayMetrics mVideoGridCellSize;
	private DisplayMetrics mBookGridCellSize;
	private ImageView mVideoImage;
	private TextView mVideoName;
	FrameLayout mVideoLayoutView;
	/**
	 * Keys inside a detail string, where each value runs up to the next ":::" as parseStringData
	 * reads it.
	 */
	public static final String IMAGE=":::Image=";
	public static final String LINK=":::Link=";
    public static final String PRODUCTNAME=":::ProductName=";
    public static final String REFERID=":::ReferId=";
    public static final String USERNAME=":::UserName=";
    public static final String VIDEONAME=":::VideoName=";
    public static final String   NEWSDESC=":::d=";
    public static final String   NEWSSUMM=":::s=";
    public static final String  NEWSLINK=":::l=";
	public static final int  NO_OF_TITLES=2;
    
    /**
     * Content-type codes sent as the "contentType" extra to MainContentDetailView.
     */
    public static final String NEWS_CONTENT="n";
    public static final String BOOK_CONTENT="p";  
    public static final String VIDEO_CONTENT="v";
    public static final String WIKI_CONTENT="w";
    

    
	String m_grp;
	String m_chd;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Android requires window features to be requested before setContentView, so these two
		// calls must stay first.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView (R.layout.maincontentview);
		super.onCreate(savedInstanceState);
		
		Bundle extra = getIntent().getExtras();
			mNum = extra != null ? extra.getInt("num") : 0; 
			if (extra != null) {
				m_grp = extra.getString("com.fenmetro.apps.group");			
				m_chd = extra.getString("com.fenmetro.apps.child");
				mIsEdit = extra.getBoolean("com.fenmetro.myearbook.isEdit");
				// Without extras, mIsEdit is not assigned here and neither setup method runs.
				if(mIsEdit)
					setupEditPage(extra);
				else
					setupNewPage(extra);					
			}
			
			// Must be looked up before the task starts, because initializeView sets the fetched
			// bitmap on it in onPostExecute.
			mVideoImage = (ImageView) findViewById(R.id.imageView1);
		mVideoGridCellSize = ImageUtilities.getImageDimensions(this, VIDEO_GRID_SIZE, 1, 2);
		mBookGridCellSize = ImageUtilities.getImageDimensions(this, BOOKH_GRID_SIZE, BOOKW_GRID_SIZE, 2);
		// Starts loading on a worker thread. The cell sizes above are computed first because
		// prepareList passes them to getBitmap.
		new StartResearchTask().execute(true);
		


	}

	/**
	 * Runs on the UI thread from StartResearchTask.onPostExecute, so the three lists and
	 * mVideoBitmap are already filled when the adapter is created.
	 */
	public void initializeView()
	{
		
		mAdapter = new MainContentViewAdapter(this, mTextList, mImageList, mHeaderList);
		mTopicName = (TextView) findViewById(R.id.topicNameView);
		mTopicName.setText(m_chd);
		mGridView = (GridView)findViewById(R.id.myGrid);
		mGridView.setAdapter(mAdapter);
		mVideoImage.setImageBitmap(mVideoBitmap);
		mVideoListButton = (Button) findViewById(R.id.videoList);
		mVideoLayoutView = (FrameLayout)findViewById(R.id.videoLayout);
		ViewGroup.LayoutParams layoutparams = mVideoLayoutView.getLayoutParams();
	
		// The video frame takes the computed video cell height and the full parent width.
		layoutparams.height=mVideoGridCellSize.heightPixels;
		layoutparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mVideoLayoutView.setLayoutParams(layoutparams);
		
		mVideoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				showMedia();

				
			}});

		mGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adv, View v, int position, long id) {


					// Cells not in the four position constants are ignored.
					if(position==BOOK_POSITION)
						showBookView();
					else if(position==NEWS_POSITION)
						showNewsView();
					else if(position==WIKI_POSITION)
						showWikiView();
					
					else if(position==ART_POSITION)
						showScholarView();
			        	
				   
				}
			});
		
		
		mVideoListButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startContentDetailActivity(VIDEO_CONTENT);	
				
			}});
		

	}
	
	public void createPaper()
	{
		mPaper = new ResearchPaper(m_grp,m_chd);
		createPaper(mPaper);
	}
	
	public void createBollywoodPaper()
	{
		mBollywoodPaper = new BollywoodResearchPaper(m_grp,m_chd);
		createPaper(mBollywoodPaper);
	}
	/**
	 * Builds mPage with book id -1, chapter number 1 and no cover. Unlike addPage, it passes no
	 * ContentResolver. startContentDetailActivity sends this mPage to the detail screen.
	 */
	public void createPaper(ResearchPaper paper)
	{
	   int BookId = -1;
 	   String Chapter =m_grp;
 	   int ChapterNbr = 1;
 	   int CoverPage = 0;
 	   String m_pageBackGround="";
 	
 	   mPage = BooksManager.createPage(mNextPageNbr, BookId, m_chd, "paper", paper.getBookDetail(),paper.getVideoDetail(),Chapter,  ChapterNbr, 
 					CoverPage,mNextPageNbr,paper.getWikiDetail(),m_pageBackGround,paper.getNewsDetail(), paper.getReportLink());
	}
	
	/**
	 * When a book is being created, mBookName is already known. Otherwise the book comes from the
	 * "book" parcelable extra and supplies the title. This would fail if that extra is missing.
	 */
	protected void setupNewPage(Bundle extra){
		if(mCreateBook)
			setTitle(mBookName);
		else
		{
			mBook = extra.getParcelable("com.fenmetro.myearbook.book");	
	        mBookName = mBook.getTitle();
			setTitle(mBookName);
		}
		setBackGround();
	}
	
	/**
	 * The edit path also needs the student parcelable, which the save handler reads through
	 * mStudent.
	 */
	protected void setupEditPage(Bundle extra){
		mBook = extra.getParcelable("com.fenmetro.myearbook.book");	
        mBookName = mBook.getTitle();
		mStudent = extra.getParcelable("com.fenmetro.myearbook.student");	
	}
	/**
	 * A null link gives a null bitmap, which the list builders replace with a coloured cell.
	 */
	private Bitmap getBitmap(String videoLink,int scaleFactor, DisplayMetrics screenInfo)
	{
		Bitmap videoBitmap = null;
		if(videoLink != null)
		{

			videoBitmap  = ImageUtilities.getBitmapfromUrl(videoLink,scaleFactor, null);
		}
		return videoBitmap;

	}

	/**
	 * Bollywood layout: four image-only cells with empty text and headers, in the order news, last
	 * video, wiki, book. The thumbnails for the video, book, news, wiki and last video are all
	 * loaded on the calling worker thread.
	 */
	public void bollywoodPrepareList()
	{
		mTextList = new ArrayList<String>();
		mImageList= new ArrayList<Bitmap>();
		mHeaderList = new ArrayList<String>();
		
			
		mBollywoodPaper = new BollywoodResearchPaper(m_grp,m_chd);
		       
		 m_ReferId = mBollywoodPaper.getReferId();
		 m_UserName = mBollywoodPaper.getUserName();
		     
		mVideoBitmap = getBitmap(mBollywoodPaper.getVideoLink(), 1, mVideoGridCellSize);	
		
        
        
        Bitmap bookBitmap = getBitmap(mBollywoodPaper.getBookLink(), 1, mBookGridCellSize);	

        Bitmap newsBitmap = getBitmap(mBollywoodPaper.getNewsLink(),1, mBookGridCellSize);	

        Bitmap wikiBitmap = getBitmap(mBollywoodPaper.getWikiLink(),1, mBookGridCellSize);	

        Bitmap lastVideoBitmap = getBitmap(mBollywoodPaper.getLastVideoLink(),1, mBookGridCellSize);	
        
 		       
        // A missing image gets a coloured cell, so the cells keep their positions.
        //Add News
        if(newsBitmap != null)
        	addGridData("", newsBitmap, "");
        else
        	addGridData("", R.color.image_background, "");
        //Add last video
        if(lastVideoBitmap != null)
        	addGridData("", lastVideoBitmap, "");
        else
        	addGridData("", R.color.image_background, "");
        //Add wiki
        if(wikiBitmap != null)
        	addGridData("", wikiBitmap, "");        
        else
        	addGridData("", R.color.image_background, "");
        //Add Final booklist
        if(bookBitmap != null)
        	addGridData("", bookBitmap, "");        
        else
        	addGridData("", R.color.image_background, "");

		
		createBollywoodPaper();
		
	}
	
	/**
	 * Standard layout: the news header, the article text, the wiki summary and a book cell. Only
	 * the book cell and the video thumbnail use loaded images; the others are colour backgrounds.
	 */
	public void prepareList()
	{
		mTextList = new ArrayList<String>();
		mImageList= new ArrayList<Bitmap>();
		mHeaderList = new ArrayList<String>();
		
			
		mPaper = new ResearchPaper(m_grp,m_chd);
		       
		 m_ReferId = mPaper.getReferId();
		 m_UserName = mPaper.getUserName();
		     
		mVideoBitmap = getBitmap(mPaper.getVideoLink(), 1, mVideoGridCellSize);	
		
        
        
        Bitmap bookBitmap = getBitmap(mPaper.getBookLink(), 1, mBookGridCellSize);	

        //Add News
       
    	String header = mPaper.getNewsHeader();
    	addGridData(header, R.color.image_background, "News");
        //Add Articles
        addGridData(MYearBookApp.getArticleText(), R.color.light_image_background, MYearBookApp.getArticleHeader());
        //Add Wiki
        addGridData(mPaper.getWikiSummary(), R.color.light_image_background, "Wiki");
        //Add Final booklist
        String name = MYearBookApp.getProductGridName();
        // Without a book thumbnail, a text cell is built instead. For example, a product name
        // "Books" and topic "Chess" give "Best Books on Chess".
        if(bookBitmap != null)
        	addGridData("", bookBitmap, name);        
        else
        {
        	String mid = "Best "  + name +" on " + m_chd;
        	addGridData(mid, R.color.image_background, name);        
        }


		
		createPaper();
		
	}
	
	/**
	 * Turns a colour resource into a single-pixel bitmap, so colour cells share the bitmap list
	 * with image cells.
	 */
	private void addGridData(String text, int colorid, String header)
	{
			// 1x1 bitmap filled with the given color
			Bitmap image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			image.eraseColor(getResources().getColor(colorid));
			addGridData(text, image, header);
		
			
	}	
	
	private void addGridData(String text, Bitmap bm, String header)
	{
		mTextList.add(text);
		mHeaderList.add(header);
		mImageList.add(bm);
	}
	
  
	/**
	 * Plays the video of whichever paper the current mode built. The other paper field is never
	 * assigned by the list builders.
	 */
	protected void showMedia()
	{	if(MYearBookApp.isBestOfBollywood())
			showMedia(mBollywoodPaper.getVideoUrl(),mBollywoodPaper.getVideoName());	
		else
			showMedia(mPaper.getVideoUrl(),mPaper.getVideoName());
	}
	
	protected void showMedia(String url, String name)
	{
		ImageUtilities.callYouTubeVideo(this,url, name);
	}
	
	/**
	 * In Bollywood mode each grid cell plays its own media URL through showMedia. The standard
	 * mode opens a detail or web screen instead.
	 */
	protected void showBookView()
	{	if(MYearBookApp.isBestOfBollywood())
			showMedia(mBollywoodPaper.getBookUrl(),mBollywoodPaper.getBookName());	
		else
	startContentDetailActivity(BOOK_CONTENT);
	}
	
	protected void showNewsView()
	{
		if(MYearBookApp.isBestOfBollywood())
			showMedia(mBollywoodPaper.getNewsUrl(),mBollywoodPaper.getNewsHeader());	
	else
	startContentDetailActivity(NEWS_CONTENT);
	}
	
	protected void showWikiView()
	{
		if(MYearBookApp.isBestOfBollywood())
			showMedia(mBollywoodPaper.getWikiUrl(),mBollywoodPaper.getWikiSummary());	
	else
	startWebActivity(mPaper.getWikiLink(),m_chd);
	}
	
	protected void showScholarView()
	{
		if(MYearBookApp.isBestOfBollywood())
			showMedia(mBollywoodPaper.getLastVideoUrl(),mBollywoodPaper.getLastVideoName());
		else
		{	
			// The topic is URL-encoded, so "A&B" is appended as "A%26B".
			String link = MYearBookApp.getScholarLink() + Uri.encode(m_chd);
			startWebActivity(link,m_chd);
		}
	}
	
	/**
	 * Opens ProductWebView in its SHOW_NEWS mode, with the URL passed under the "news" extra and
	 * the topic as the title.
	 */
	protected void startWebActivity(String link, String title)
	{
		Intent intent = new Intent(this, ProductWebView.class);
		intent.putExtra("com.fenmetro.myearbook.title", title);
		intent.putExtra("com.fenmetro.myearbook.group",m_grp );
		intent.putExtra("com.fenmetro.myearbook.child",m_chd );
		intent.putExtra("com.fenmetro.myearbook.webpagetype", ProductWebView.SHOW_NEWS);
		intent.putExtra("com.fenmetro.myearbook.news", link);
		startActivityForResult(intent, WEB_DETAIL_ACTIVITY);
		
		
	}


	/**
	 * Passes mPage, which is built in createPaper, so this must run only after the list
	 * preparation has finished.
	 */
	protected void startContentDetailActivity(String contentType)
	{
		Intent intent = new Intent(this, MainContentDetailView.class);
		intent.putExtra("com.fenmetro.myearbook.contentType", contentType);
		intent.putExtra("com.fenmetro.myearbook.page", mPage);
		intent.putExtra("com.fenmetro.myearbook.group",m_grp );
		intent.putExtra("com.fenmetro.myearbook.child",m_chd );
		startActivityForResult(intent, CONTENT_DETAIL_ACTIVITY);
		
		
	}

	
	/**
	 * Returns the text following startString in videoDetails, up to the next ":::" separator.
	 */
	private String parseStringData(String startString, String videoDetails) {
		// For example, key ":::Link=" in "a:::Link=xyz:::Image=p" gives "xyz". A null or empty
		// input, or a missing key, gives "". A key at the end with no later ":::" gives the whole
		// rest of the string.
		String videoLink="" ;
		
		if(videoDetails != null && !videoDetails.equals(""))
		{
		
			int ind = videoDetails.indexOf(startString);
			if( ind >= 0)
			{
				videoLink = videoDetails.substring(ind+startString.length());
				int endind = videoLink.indexOf(":::");
				if(endind >= 0)
				{
					videoLink = videoLink.substring(0,endind);
				}
				
			}	
			
			
		}
		return videoLink;
		
	}

	/**
	 * Results from the detail and web screens are not used.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		getSupportMenuInflater().inflate(R.menu.researchwebmenu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// When requireUpgrade() is true, only the base class handles the item and nothing is
		// saved.
		if(requireUpgrade())
			super.onOptionsItemSelected(item);
		else
		{
			// Editing updates the page passed in. A new page is added with cover flag 0, after
			// saveCover when a book is being created. Any exception becomes a toast and the
			// activity stays open, because setDataAndClose is skipped.
			if (itemId == R.id.menu_save) {
				ArrayList<String> authors = new ArrayList<String>();
				authors.add(mStudent.getInternalId());
				try{
						
					if(mIsEdit)
					{
						updatePage();
						setDataAndClose();
					}
					else
					{
						if(mCreateBook)
						{	
							saveCover(mBookName);
					    	addPage(0);
						}
						else
							addPage(0);
						
						setDataAndClose();							
					}
					
				} 
				catch (Exception ex)
				{
					Toast.makeText(this,
							"Save Error:" + ex.getMessage(), Toast.LENGTH_LONG).show();
					
				}

			}
			super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Replaces the edited page's research data with the topic's current report.
	 */
	@Override
	protected void updatePage()
	{
		// Reads the original page from the intent extras and updates it in place. It keeps its
		// page number, sets cover to 0 and stores it through BooksManager.updatePage.
		BooksStore.Page page = getIntent().getExtras().getParcelable("com.fenmetro.myearbook.page");
		page.update(m_chd, mMediaType, mPaper.getBookDetail(), mPaper.getVideoDetail(), m_grp, getChapterNumber(m_grp),
				0, page.getPageNbr(), mPaper.getWikiDetail(), m_pageBackGround, mPaper.getNewsDetail(), mPaper.getReportLink());
		mPage = page;
		BooksManager.updatePage(getContentResolver(), mBook, mPage);
		saveTheme();
	}

	@Override
	protected void addPage(int CoverPage)
	{
		// The internal id is built from the next page number, so page 5 becomes "pageId5".
		String InternalId = "pageId" + mNextPageNbr;
		int BookId = mBook.getId();
		String Chapter =m_grp;
		int ChapterNbr = getChapterNumber(Chapter);
		String Title =this.m_chd;
		String Desc =  Title;
		if(Title.length() <= 0)
		{
			if(Desc.length() > 20)
			{
				Title = Desc.substring(0, 20);
				
			}
			else
			{
				Title = Desc;
			}

		}
		
		// Chooses the paper built by the matching list builder, because in each mode only that
		// paper field is set.
		if(MYearBookApp.isBestOfBollywood())
		{
			mPage = BooksManager.addPage(this.getContentResolver(), InternalId,
					BookId, Title,  mMediaType, mBollywoodPaper.getBookDetail(), mBollywoodPaper.getVideoDetail(),Chapter,  ChapterNbr, 
					CoverPage,mNextPageNbr,mBollywoodPaper.getWikiDetail(),m_pageBackGround,mBollywoodPaper.getNewsDetail(), mBollywoodPaper.getReportLink());
		}
		else
		{
		mPage = BooksManager.addPage(this.getContentResolver(), InternalId,
				BookId, Title,  mMediaType, mPaper.getBookDetail(), mPaper.getVideoDetail(),Chapter,  ChapterNbr, 
				CoverPage,mNextPageNbr,mPaper.getWikiDetail(),m_pageBackGround,mPaper.getNewsDetail(), mPaper.getReportLink());
		}
		saveTheme();

	}



	/**
	 * Shows a ProgressDialog titled with the app name. The returned dialog is kept so it can be
	 * dismissed later.
	 */
	private Dialog showStartDialog(String msg) {
		
		
		String title = getResources().getString(R.string.app_name);
		ProgressDialog dialog = ProgressDialog.show(this,
				title, msg);
		return dialog;
	}
	
    /**
     * Holds the shared progress helpers. The indeterminate title-bar spinner and the dialog are
     * turned on and off together.
     */
    private class BaseAsyncTask extends AsyncTask {

        Dialog mStartDialog;
        protected void onPreExecute() 
        {
        	
          
        }
        
    	 protected Boolean doInBackground(Object... arg0) 
    	 {
    		 
    			
    			return true;
    	  }

    	 protected void onPostExecute(Object result) 
    	 {

         
             super.onPostExecute(result);
    	 }

    	 protected void showProgressDialog(String msg)
    	 {
    	        getSherlock().setProgressBarIndeterminateVisibility(true);
    	        mStartDialog = showStartDialog(msg + "...");
    	 }
    	 protected void dismissProgressDialog()
    	 {
 	        getSherlock().setProgressBarIndeterminateVisibility(false);
 	        // Only a dialog that is still showing is hidden and dismissed, so calling this twice
 	        // does no harm.
 	        if(mStartDialog!= null && mStartDialog.isShowing()){
	            mStartDialog.hide();
	            mStartDialog.dismiss();
	        }    		 
    	 }

    }
/**
 * Shows progress in onPreExecute, builds the lists off the main thread, then binds the views and
 * removes the progress in onPostExecute.
 */
private class StartResearchTask extends BaseAsyncTask {

	 	protected void onPreExecute() 
	 	{
	 		String str = MYearBookApp.getAppName();
	 		showProgressDialog(str);  
       
	    }
	 	protected Boolean doInBackground(Object... arg0) 
	 	{

				
	        // The bitmap loading and paper building run here, off the UI thread, so the layout is
	        // not touched until onPostExecute.
	        if(MYearBookApp.isBestOfBollywood())
	        	bollywoodPrepareList();
	        else
	        	prepareList();
			return true;
		}
		protected void onPostExecute(Object result) 
		{
            // Views are bound before the dialog is dismissed, so the grid is filled when the
            // progress goes away.
            initializeView();
		    dismissProgressDialog();
            super.onPostExecute(result);
		}

    }


}
