/*
 * Shows one topic page as a fragment: a video banner above a grid of cells for news, article, wiki
 * and book, plus picture and shop cells in astronomy mode. onCreate reads the page, the group and
 * child titles and the mode flags from its arguments. onCreateView starts StartResearchTask, whose
 * background step prepareList fills three parallel lists of text, image and header, and whose
 * finishing step initializeView binds them to the grid and wires the clicks. Grid clicks map to
 * actions through the mutable *_POSITION fields, which the astronomy path rewrites to match the
 * order its cells are added.
 */
package com.fenmetro.myearbook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MainContentView extends Fragment implements OnClickListener {

	public static final int NO_OF_TITLES = 2;
	/**
	 * Grid index each cell action answers to. These are instance fields because setGridPositions
	 * and setDefaultGridPositions rewrite them per mode. The defaults match the order
	 * prepareList(page) adds cells: news 0, article 1, wiki 2, book 3.
	 */
	protected int BOOK_POSITION = 3;
	protected int NEWS_POSITION = 0;
	protected int WIKI_POSITION = 2;
	protected int ART_POSITION = 1;
	protected int PICT_POSITION = 4;
	 protected int SHOP_POSITION = 5;
	
	/**
	 * Fractions passed to ImageUtilities.getImageDimensions: book cells use 0.3 with 0.5, and the
	 * video banner uses 0.35 with 1.0.
	 */
	public static final double BOOKH_GRID_SIZE =0.3;
	public static final double BOOKW_GRID_SIZE =0.5;
	public static final double VIDEO_GRID_SIZE =0.35;

	/**
	 * Key markers in the ":::name=" form, the shape parseStringData takes as its keystr.
	 */
	public static final String NEWSLINK=":::l=";
	public static final String NEWSSUMM=":::s=";
	public static final String NEWSDESC=":::d=";
    
	public static final String VIDEONAME = ":::VideoName=";
	public static final String LINK=":::Link=";
	public static final String IMAGE=":::Image=";
	public static final String PICTSUMM=":::PictureName=";
	public static final String PICTDESC=":::ImageLink=";
	public static final String PICTLINK=":::Link=";
	public static final String USERNAME=":::UserName=";
	public static final String PRODUCTNAME=":::ProductName=";
	public static final String REFERID=":::ReferId=";

	/**
	 * One-letter content codes sent as the contentType extra to MainContentDetailView.
	 */
	public static final String BOOK_CONTENT="p";
	public static final String NEWS_CONTENT="n";
	public static final String WIKI_CONTENT="w";
	public static final String VIDEO_CONTENT="v";
	public static final String PICT_CONTENT="i";

    /**
     * Request codes, used only when mCreatePage makes the launch go through
     * startActivityForResult.
     */
    private static final int CONTENT_DETAIL_ACTIVITY = 1;
    private static final int WEB_DETAIL_ACTIVITY = 2;

	/**
	 * Read from the "num" argument, or 0 when the fragment has no arguments.
	 */
	int mNum;
	Boolean mResearchView;
	Boolean mCreatePage;
	Activity mContext;
	View mView;
	int mPageNbr;
	BooksStore.Page mPage;
	BooksStore.Book mBook;
	BooksStore.Student mStudent;
	ResearchPaper mPaper;
	BollywoodResearchPaper mBollywoodPaper;
	
	private MainContentViewAdapter mAdapter;
	private ArrayList<String> mTextList = new ArrayList<String>();
	private ArrayList<Bitmap> mImageList = new ArrayList<Bitmap>();
	private ArrayList<String> mHeaderList = new ArrayList<String>();
	FrameLayout mVideoLayoutView;
	private ImageView mVideoImage;
	private Button mVideoListButton;
	private Bitmap mVideoBitmap;
	private GridView mGridView;

	/**
	 * Group and child titles. They come from the arguments in research view and from the page
	 * otherwise, and every launched activity and every new paper gets them.
	 */
	String m_grp;
	String m_chd;
	
	/**
	 * Filled in onCreateView. initializeView takes the banner height from the video size's
	 * heightPixels.
	 */
	private DisplayMetrics mVideoGridCellSize;
	private DisplayMetrics mBookGridCellSize;
	
    private TextView mTopicName;

	/**
	 * When creating, retrieve this instance's number from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mNum = args != null ? args.getInt("num") : 0;
		if (args != null) {
			mCreatePage = args.getBoolean("com.fenmetro.myearbook.createpage",
					false);
			mResearchView = args.getBoolean("com.fenmetro.myearbook.researchView", false);
			// Overwrites the map created at the field, so it becomes null when the argument is
			// absent.
			mChapterMap = (HashMap<String,Integer>)args.getSerializable("com.fenmetro.myearbook.chapterList");
			
			// Research view takes its titles and page number from the arguments. The page itself
			// is read only when an existing page is shown, so a page to be created stays null
			// until prepareList builds it.
			if (mResearchView) {
				m_grp = args.getString("com.fenmetro.myearbook.group");
				m_chd = args.getString("com.fenmetro.myearbook.child");
				mPageNbr = args.getInt("com.fenmetro.myearbook.pagenbr");
				if (!mCreatePage)
					mPage = args
						.getParcelable("com.fenmetro.myearbook.pagelist");
			} else {
				// Outside research view a page argument is required, because its chapter and title
				// become m_grp and m_chd. mCreatePage is forced off, so nothing is created here.
				mPage = args.getParcelable("com.fenmetro.myearbook.pagelist");
				mCreatePage=false;
				mBook = args.getParcelable("com.fenmetro.myearbook.book");
				mStudent = args.getParcelable("com.fenmetro.myearbook.student");
				m_grp = mPage.getChapter();
				m_chd = mPage.getTitle();
			}
		}

		// Later code casts this activity to ResearchViewPager or GridViewPager, depending on
		// mResearchView.
		mContext= getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.maincontentview, container, false);
		mProgressBar =(ProgressBar)  mView.findViewById(R.id.pbProgess);
		mVideoImage = (ImageView) mView.findViewById(R.id.imageView1);
		mVideoListButton = (Button) mView.findViewById(R.id.videoList);
		// Both sizes are computed before the task starts, because the task's code reads them.
		mVideoGridCellSize = ImageUtilities.getImageDimensions(mContext,VIDEO_GRID_SIZE,1.0,2);
		mBookGridCellSize = ImageUtilities.getImageDimensions(mContext,BOOKH_GRID_SIZE,BOOKW_GRID_SIZE,2);
		// Loads the lists off the main thread. The grid, the title and their click handlers only
		// exist once onPostExecute has called initializeView.
		new StartResearchTask().execute(true);
		mView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)  {
				// A tap on the background shows the host's action bar again. The host must be the
				// pager type that mResearchView implies, or the cast throws ClassCastException.
				if (mResearchView) {
					ResearchViewPager mc = (ResearchViewPager) mContext; 
					mc.showActionBar(true);
				} else {
					GridViewPager mc = (GridViewPager) mContext;     		    	
					mc.showActionBar(true);
				}
			}
		});
		mVideoListButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startContentDetailActivity(VIDEO_CONTENT);
            }});
		return mView;
	}
	
	/**
	 * Needs mTopicName, which initializeView finds just before calling this.
	 */
	protected void setPagerTitle() {
		if (!mResearchView) {
			mTopicName.setText(m_chd);
			mTopicName.setVisibility(View.VISIBLE);
			
		} else {
			mTopicName.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the main thread after prepareList. The adapter must be built here, because
	 * prepareList swaps in new list instances, and an adapter made earlier would hold the old
	 * ones.
	 */
	public void initializeView() {
		mAdapter = new MainContentViewAdapter(mContext, mTextList, mImageList,
				mHeaderList);
		mTopicName = (TextView) mView.findViewById(R.id.topicNameView);
		setPagerTitle();
		mGridView = (GridView) mView.findViewById(R.id.myGrid);
		mGridView.setAdapter(mAdapter);
		mVideoLayoutView = (FrameLayout) mView.findViewById(R.id.videoLayout);
		// Banner height is the computed video cell height, and its width fills the parent.
		ViewGroup.LayoutParams params = mVideoLayoutView.getLayoutParams();
		params.height = mVideoGridCellSize.heightPixels;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mVideoLayoutView.setLayoutParams(params);
		mVideoImage.setImageBitmap(mVideoBitmap);
		
		mVideoImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMedia();
			}});
		
		// The position is checked against the fields in this order. In astronomy mode the mapping
		// is picture 0, news 1, article 2, wiki 3, book 4, shop 5. A position that matches no
		// field does nothing.
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				if (position == BOOK_POSITION) {
					showBookView();
				} else if (position == NEWS_POSITION) {
					showNewsView();
				} else if (position == WIKI_POSITION) {
					showWikiView();
				} else if (position == ART_POSITION) {
					showScholarView();
				} else if (position == PICT_POSITION) {
					showPictureView();
				} else if (position == SHOP_POSITION) {
					showShopView();
				} 
			}
		});
        // Once the view is ready, the research pager refreshes its seek bar.
        if (mResearchView) {
            ResearchViewPager mc = (ResearchViewPager) mContext; 
            mc.setSeekBar();
        }
	}

	/**
	 * Chooses the click mapping per mode. The astronomy branch matches astronomyPrepareList's
	 * order of picture, news, article, wiki, book, products. The other branches set only the four
	 * text positions, so PICT and SHOP keep their current values.
	 */
	private void setGridPositions() {
        if (MYearBookApp.isBestOfBollywood()) {
            BOOK_POSITION = 0;
            NEWS_POSITION = 1;
            WIKI_POSITION = 2;
            ART_POSITION = 3;
        } else if (MYearBookApp.isBestOfAstronomy()) {
            PICT_POSITION = 0;
            BOOK_POSITION = 4;
            NEWS_POSITION = 1;
            WIKI_POSITION = 3;
            ART_POSITION = 2;
            SHOP_POSITION = 5;
        } else {
            BOOK_POSITION = 3;
            NEWS_POSITION = 0;
            WIKI_POSITION = 2;
            ART_POSITION = 1;
        }
    }
    /**
     * Restores the four standard positions and leaves PICT_POSITION and SHOP_POSITION as they are.
     */
    private void setDefaultGridPositions() {
        BOOK_POSITION = 3;
        NEWS_POSITION = 0;
        WIKI_POSITION = 2;
        ART_POSITION = 1;
}

    /**
     * In Bollywood mode each grid action plays a video from mBollywoodPaper. Otherwise it opens a
     * detail activity or a web page.
     */
    protected void showBookView() {
        if (MYearBookApp.isBestOfBollywood()) {
            showMedia(mBollywoodPaper.getBookUrl(),mBollywoodPaper.getBookName());
        } else {
            startContentDetailActivity(BOOK_CONTENT);
        }
    }
    
    protected void showNewsView() {
        if (MYearBookApp.isBestOfBollywood()) {
            showMedia(mBollywoodPaper.getNewsUrl(),mBollywoodPaper.getNewsHeader());          
        } else {
            startContentDetailActivity(NEWS_CONTENT);
        }
    }
    
    protected void showWikiView() {
        if (MYearBookApp.isBestOfBollywood()) {
            showMedia(mBollywoodPaper.getWikiUrl(),mBollywoodPaper.getWikiSummary());            
        } else {
            startWebActivity(mPaper.getWikiLink(),m_chd);
        }
    }
    
    protected void showScholarView() {
        if (MYearBookApp.isBestOfBollywood()) {
            showMedia(mBollywoodPaper.getLastVideoUrl(),mBollywoodPaper.getLastVideoName());            
        } else {
            // The child title is URL-encoded and appended to the scholar base link.
            String link = MYearBookApp.getScholarLink()
                    + Uri.encode(m_chd);
            startWebActivity(link,m_chd);
        }
    }
    
    /**
     * Does nothing outside astronomy mode, and the shop action behaves the same way.
     */
    protected void showPictureView() {
        if (MYearBookApp.isBestOfAstronomy()) {
            String link = mPaper.getPictureLink();
            startWebActivity(link, m_chd);
        } 
    }
    
    protected void showShopView() {
        if (MYearBookApp.isBestOfAstronomy()) {
            String link = "http://astore.amazon.com/YOUR_STORE_ID";
            startWebActivity(link, m_chd);
        } 
    }
    /**
     * Opens the link in ProductWebView in its SHOW_NEWS mode, passing the titles along. The result
     * is requested only while a page is being created.
     */
    protected void startWebActivity(String  link, String title) {
        Intent intent = new Intent(mContext,ProductWebView.class);
        intent.putExtra("com.fenmetro.myearbook.title",title);
        intent.putExtra("com.fenmetro.myearbook.group", m_grp);
        intent.putExtra("com.fenmetro.myearbook.child", m_chd);
        intent.putExtra("com.fenmetro.myearbook.webpagetype",ProductWebView.SHOW_NEWS);
        intent.putExtra("com.fenmetro.myearbook.news", link);
        if (mCreatePage) {
            startActivityForResult(intent,WEB_DETAIL_ACTIVITY);
        } else
            startActivity(intent);
    }

    /**
     * Passes mPage as a parcelable extra, so the detail screen shows this same page together with
     * the chosen content code.
     */
    protected void startContentDetailActivity(String content) {
        Intent intent = new Intent(mContext, MainContentDetailView.class);
        intent.putExtra("com.fenmetro.myearbook.contentType", content);
        intent.putExtra("com.fenmetro.myearbook.page", mPage);
        intent.putExtra("com.fenmetro.myearbook.group", m_grp);
        intent.putExtra("com.fenmetro.myearbook.child", m_chd);
        if (mCreatePage) {
            startActivityForResult(intent,CONTENT_DETAIL_ACTIVITY);
        } else
            startActivity(intent);
    }
    /**
     * Runs when the banner is tapped, and takes the video from whichever paper the current mode
     * filled.
     */
    protected void showMedia() {
        if (MYearBookApp.isBestOfBollywood()) {
            showMedia(mBollywoodPaper.getVideoUrl(),mBollywoodPaper.getVideoName());
        } else {
            showMedia(mPaper.getVideoUrl(),mPaper.getVideoName());
        }
    }

    protected void showMedia(String videoId, String videoTitle) {
        ImageUtilities.callYouTubeVideo(this.getActivity(),videoId,videoTitle);
    }
    
	public void onQuitClick(View v) {
    }

	/**
	 * Calls ImageUtilities.getBitmapfromUrl with the sample size. A null result means no image,
	 * and callers turn it into a plain coloured cell.
	 */
	private Bitmap getBitmap(String videoLink, int inSampleSize,
			DisplayMetrics videoGridCellSize) {
		return ImageUtilities.getBitmapfromUrl(videoLink, inSampleSize,
				null);
	}
	
	public void createPaper() {
		mPaper = new ResearchPaper(m_grp,m_chd);
		createPaper(mPaper);
	}
	
    public void createBollywoodPaper() {
        mBollywoodPaper = new BollywoodResearchPaper(m_grp,m_chd);
        createPaper(mBollywoodPaper);
    }
    
	/**
	 * Replaces mPage with a new page from BooksManager.createPage, using the paper's details and
	 * fixed values: book id -1, chapter number 1, cover page 0 and an empty background. mPageNbr
	 * is passed in two places.
	 */
	public void createPaper(ResearchPaper paper) {
        int BookId = -1;
        String Chapter = m_grp;
        int ChapterNbr = 1;
        int CoverPage = 0;
        String m_pageBackGround = "";
        mPage = BooksManager.createPage(mPageNbr,BookId,m_chd,
                "paper",paper.getBookDetail(),
                paper.getVideoDetail(),
                Chapter,ChapterNbr,CoverPage,mPageNbr,
                paper.getWikiDetail(),m_pageBackGround,
                paper.getNewsDetail(),
                paper.getReportLink());
	}
    
    
	/**
	 * Called from StartResearchTask.doInBackground, so it runs off the main thread.
	 */
	public void prepareList() {
		// A view made again for the same fragment starts from empty lists, with its page.
		mTextList = new ArrayList<String>();
		mImageList = new ArrayList<Bitmap>();
		mHeaderList = new ArrayList<String>();
		// Builds a page only when one is being created and none exists yet, so a page given in the
		// arguments is never rebuilt.
		if (mCreatePage && mPage == null) {
		    if (MYearBookApp.isBestOfBollywood()) {
		        createBollywoodPaper();
		    } else {
    			createPaper();
		    }
			// Registers the page under group plus child, joined with no separator: "Stars" and
			// "Mars" give "StarsMars".
			if (mResearchView) {
				ResearchViewPager mc = (ResearchViewPager) mContext; 
				mc.addPageToList(m_grp+m_chd,mPage);
			}
		}
		
		if (MYearBookApp.isBestOfBollywood()) {
		    bollywoodPrepareList(mPage);
		} else {
		    prepareList(mPage);
		}
	}
	
    /**
     * Cells are added as news, last video, wiki, book to match the default positions 0 to 3. A
     * null image gets a coloured cell, so the cells keep their positions.
     */
    public void bollywoodPrepareList(BooksStore.Page page) {
        mBollywoodPaper = new BollywoodResearchPaper(mPage,m_grp,m_chd);		
        // Bitmap for the video banner, which initializeView sets on the banner image.
        mVideoBitmap = getBitmap(mBollywoodPaper.getVideoLink(), 1,mVideoGridCellSize);

        Bitmap bookBitmap = getBitmap(mBollywoodPaper.getBookLink(), 1,mBookGridCellSize);
        Bitmap newsBitmap = getBitmap(mBollywoodPaper.getNewsLink(), 1,mBookGridCellSize);
        Bitmap wikiBitmap = getBitmap(mBollywoodPaper.getWikiLink(), 1,mBookGridCellSize);
        Bitmap lastVideoBitmap = getBitmap(mBollywoodPaper.getLastVideoLink(), 1,mBookGridCellSize);
        
        if (newsBitmap != null)
            addGridData("", newsBitmap, "");
        else
            addGridData("", R.color.image_background, "");
        if (lastVideoBitmap != null)
            addGridData("", lastVideoBitmap, "");
        else
            addGridData("", R.color.image_background, "");
        if (wikiBitmap != null)
            addGridData("", wikiBitmap, "");
        else
            addGridData("", R.color.image_background, "");
        if (bookBitmap != null)
            addGridData("", bookBitmap, "");
        else
            addGridData("", R.color.image_background, "");
    }
	/**
	 * Astronomy mode with a non-empty image name goes to astronomyPrepareList, and Science
	 * Olympiad mode goes to sciolyPrepareList. Any other case builds the four cells below.
	 */
	public void prepareList(BooksStore.Page page) {
		mPaper = new ResearchPaper(mPage,m_grp,m_chd);
		if (MYearBookApp.isBestOfAstronomy()) {
		    String imageLnk = mPaper.getImageName();
		    if (!imageLnk.isEmpty()) {
		        astronomyPrepareList();
		        return;
		    }
		} else if (MYearBookApp.isScienceOlympiad()) {
		    sciolyPrepareList();
		    return;
		}
		
		mVideoBitmap = getBitmap(mPaper.getVideoLink(), 1,mVideoGridCellSize);

		Bitmap bookBitmap = getBitmap(mPaper.getBookLink(), 1,mBookGridCellSize);
		
		if (!MYearBookApp.isBestOfBollywood()) {
			addGridData(mPaper.getNewsHeader(), R.color.image_background, "News");				
		}
		addGridData(MYearBookApp.getArticleText(), R.color.light_image_background, MYearBookApp.getArticleHeader());
		addGridData(mPaper.getWikiSummary(), R.color.light_image_background, "Wiki");
		String str = MYearBookApp.getProductGridName();
		// Uses the book image when it loads. Otherwise the cell shows text: a product name "Books"
		// and child "Mars" give "Best Books on Mars".
		if (bookBitmap != null) {
			addGridData("", bookBitmap, str);
		} else {
			addGridData("Best " + str + " on "+ m_chd, R.color.image_background, str);
		}
	}
    
    
    /**
     * Adds four header-only cells at indexes 0 to 3. With the default positions, Tests runs the
     * news action, Resources the scholar action, Wiki the wiki action and Store the book action.
     */
    public void sciolyPrepareList() {
        
        mPaper = new ResearchPaper(mPage,m_grp,m_chd);
        
        mVideoBitmap = getBitmap(mPaper.getVideoLink(), 1,mVideoGridCellSize);
        
        addGridData("", R.color.image_background, "Tests");
        addGridData("", R.color.light_image_background, "Resources");
        addGridData("", R.color.light_image_background, "Wiki");
        

        MYearBookApp.getProductGridName();
        addGridData("", R.color.image_background, "Store");
    }
    public void astronomyPrepareList() {
		mVideoBitmap = getBitmap(mPaper.getVideoLink(), 1,mVideoGridCellSize);

		Bitmap bookBitmap = getBitmap(mPaper.getBookLink(), 1,mBookGridCellSize);
		
		String imageLnk = mPaper.getImageName();
		if (!imageLnk.isEmpty()) {
		    // The picture cell is added first, so it takes index 0, which is PICT_POSITION in the
		    // astronomy mapping.
		    setGridPositions();
		    imageLnk = imageLnk.replace("http://", "https://");
		    Bitmap picBitmap = getBitmap(imageLnk, 1,mBookGridCellSize);		    
		    addGridData(mPaper.getPictName(),picBitmap, "Nasa Pictures");
		} else {
	        setDefaultGridPositions();
		}
		
		addGridData(mPaper.getNewsHeader(), R.color.image_background, "News");
		addGridData(MYearBookApp.getArticleText(), R.color.image_background, MYearBookApp.getArticleHeader());
		addGridData(mPaper.getWikiSummary(), R.color.light_image_background, "Wiki");
		String str = MYearBookApp.getProductGridName();
		if (bookBitmap != null) {
			addGridData("", bookBitmap, str);
		} else {
			addGridData("Best " + str + " on "+ m_chd, R.color.image_background, str);
		}

		// Sixth cell, index 5, which matches SHOP_POSITION after setGridPositions.
		addGridData("Astronomy Tools", R.color.image_background, "Products");
	}

    // Adds a grid cell whose image is a single pixel of the given color resource.
    private void addGridData(String text, int resId, String header) {
		// eraseColor fills the one-pixel bitmap with the resolved colour of the resource.
		Bitmap image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		image.eraseColor(mContext.getResources().getColor(resId));
		addGridData(text, image, header);
	}

	/**
	 * Each call appends to all three lists, so the same index in each describes one cell.
	 */
	private void addGridData(String text, Bitmap bm, String header) {
		mTextList.add(text);
		mHeaderList.add(header);
		mImageList.add(bm);
	}

	private String parseStringData(String keystr, String completestr) {
		return TextUtilities.parseStringData(keystr,completestr);
	}


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }
	@Override
	public void onClick(View arg0) {
		GridViewPager mc = (GridViewPager) mContext; 
		
		mc.showActionBar(true);
	}

	
    
    /**
     * Needs mPage and mBook; mBook is read from the arguments only outside research view.
     */
    public void deletePage() {
    	String InternalId = mPage.getInternalId();
    	BooksManager.deletePage(mContext.getContentResolver(),mBook,InternalId,mPage);
    }
    private Dialog showStartDialog( String msg) {
        String title = getResources().getString(R.string.fenmetro_title);
        return ProgressDialog.show(mContext, title,msg);
    }
    private ProgressBar mProgressBar;

    private HashMap<String,Integer> mChapterMap = new HashMap<String,Integer>();

    /**
     * GONE also frees the bar's layout space, unlike INVISIBLE.
     */
    private void setProgressBar(boolean vis) {
        if (vis) {
            mProgressBar.setVisibility(View.VISIBLE);
            
        } else {
            mProgressBar.setVisibility(View.GONE);
            
        }
    }
    /**
     * Shared progress handling. Showing or hiding progress switches both the activity's
     * indeterminate indicator and the fragment's own bar.
     */
    private class BaseAsyncTask  extends AsyncTask {
        Dialog mStartDialog; 
           
        @Override
        protected void onPreExecute() {
        }
        
        @Override
        protected Boolean doInBackground(Object... arg0) {
 
            return true;
        }
        
        @Override
        protected void onPostExecute(Object result) { 
            super.onPostExecute(result);
        }
        
        protected void showProgressDialog(String msg) {
            mContext.setProgressBarIndeterminateVisibility(true);
            setProgressBar(true);
        }
        
        protected void dismissProgressDialog() {
            mContext.setProgressBarIndeterminateVisibility(false);       
            setProgressBar(false);
        }
    }
    /**
     * onPreExecute shows progress on the main thread, doInBackground runs prepareList with its
     * bitmap loads, and onPostExecute builds the view before hiding the progress.
     */
    private class StartResearchTask extends BaseAsyncTask {
        @Override
        protected void onPreExecute() {
            String msg = getResources().getString(R.string.processingmessage);
            showProgressDialog(msg);
        }
        
        @Override
        protected Boolean doInBackground(Object... arg0) {
            prepareList();
            return true;
        }
        
        @Override
        protected void onPostExecute(Object result) {
            initializeView();
            dismissProgressDialog();
           
            super.onPostExecute(result);
        }
    }
}
