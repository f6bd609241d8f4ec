/*
 * Shows a swipeable pager of research topics and lets the user save the visible topic as a page in
 * a book. Each topic is a pair of strings, a store (group) and a product (child), held at the same
 * index of two parallel lists. At startup the group comes from the intent or from a random
 * featured subject. handleIntent then either runs StartResearchTask, which fetches featured media
 * lists and builds the adapter, or LoadResearchTask, which builds one paper page and inserts it as
 * the first topic. Pages built in the background are cached in mPageListMap under store+product,
 * and MyAdapter reads that cache to decide what each fragment receives. Saving goes through the
 * Authors activity, then createBook finds or creates the book, appends the page and returns the
 * result to the caller with setResult and finish.
 */
package com.fenmetro.myearbook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ResearchViewPager extends MasterViewPager {

	/**
	 * Cache of built pages keyed by store and product concatenated. Adapters hold this same map
	 * object, so entries added later are visible to them until prepareList replaces the map.
	 */
	public HashMap<String,BooksStore.Page> mPageListMap=new HashMap<String,BooksStore.Page>();

	
	ResearchPaper mPaper;
	BollywoodResearchPaper mBollywoodPaper;
	
	
	/**
	 * Background value passed to the cover, TOC and end pages and to savePage; createPaper and
	 * createBollywoodPaper use a local of the same name instead.
	 */
	String m_pageBackGround="";


	/**
	 * Request codes matched in onActivityResult; the book-creation round trip through Authors uses
	 * request code 0.
	 */
	private static final int SHOW_CHANNELS=10;
	private static final int SHOW_MAJORS=11;
	private static final int SHOW_MY_BOOKS=12;
	private static final int SHOW_COURSES=13;
	
	String mAppName;
	/**
	 * Current group and child; handleIntent, the onActivityResult handlers and getPageFromList all
	 * overwrite them.
	 */
	String m_grp;
	String m_chd;

	
	// Student information
	
	BooksStore.Book mBook;
	BooksStore.Page mPage;
	BooksStore.Themes mTheme;
	
	BooksStore.Student mStudent;
	/**
	 * Refilled by findBook, and saveCover indexes into it with the index findBook returned, so
	 * findBook must run first.
	 */
	private ArrayList<BooksStore.Book> mBookList=new ArrayList<BooksStore.Book>();
	ArrayList<BooksStore.Student> mStudentList=new ArrayList<BooksStore.Student>();

	StartResearchTask m_startResearchTask=null;
	LoadResearchTask m_loadResearchTask=null;

	
	/**
	 * Parallel lists: index i of each forms pager position i, so every add or remove must touch
	 * both.
	 */
	protected ArrayList<String> mStoreList;
	protected ArrayList<String> mProductList;
	

	
	Resources mResources;
	protected MyAdapter mAdapter;

	// -------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so these calls come ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		mResources=getResources();
		
		mStoreList=new ArrayList<String>();
		mProductList=new ArrayList<String>();
		
		mAppName=MYearBookApp.getAppName();
		Intent intent=getIntent();
		
		// get Data from Intent
		 m_grp = intent.getStringExtra("com.fenmetro.myearbook.group");
		 
		 // With no group extra, a random featured subject is chosen.
		 if (m_grp==null) m_grp=getFeaturedString();
		 
		handleIntent(intent);

	}
	
	/**
	 * Seeds a Random with the current time in milliseconds and picks one featured subject; a null
	 * entry, or an exception while reading it, falls back to the default astronomy string.
	 */
	private String getFeaturedString() {
		String str=getResources().getString(R.string.default_store_astronomy);
		
		String arr[]=MYearBookApp.getFeaturedResearchSubjects(getResources());
		
		Random r=new Random();
		r.setSeed(Calendar.getInstance().getTime().getTime());
		int n=arr.length;
		// nextInt(n) gives 0 to n-1; for example, five subjects give an index from 0 to 4.
		int ind=r.nextInt(n);
		String s;
		try {
			s=arr[ind];
			if (s!=null) return s;
		} catch (Exception e) {
			// fall back to the default subject
		}
		
		return str;
	}

	@Override
	protected void handleIntent(Intent intent) {
    	// For a VIEW intent the child comes from the data string and the group from the search
    	// extra data key. A different group clears both topic lists. The page number is the list
    	// size plus one, so with 3 topics loaded the new paper is built as page 4.
    	if (Intent.ACTION_VIEW.equals(intent.getAction())) {
        	String word = intent.getDataString();
        	String grp = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
        	
        	if (!grp.equals(m_grp)) {
        		m_grp=grp; 
        		mStoreList.clear();
        		mProductList.clear();
        	}
        	m_chd=word;
        	setTitle(m_grp);
        
    		m_loadResearchTask = new LoadResearchTask();
    		m_loadResearchTask.execute(mStoreList.size()+1);

    	} else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// For a search, the query becomes the child, and a paper is loaded only when a
			// non-empty group is already known.
			m_chd = intent.getStringExtra(SearchManager.QUERY);
			
			if ((m_grp!=null) && (!m_grp.equals(""))) {
				setTitle(m_grp);
				m_loadResearchTask = new LoadResearchTask();
				m_loadResearchTask.execute(mStoreList.size()+1);
			}
		} else {
			// Any other action, including a normal launch, fetches the featured lists with
			// StartResearchTask.
			m_startResearchTask = new StartResearchTask();
			m_startResearchTask.execute(true);
		}
	}
	
	// -------------------------------------------------------------------------------
	private void initializeView() {
		// Rebuilds the chapter maps first, because the new adapter takes them by reference, then
		// sets the seek bar range to the last index. Any exception leaves the pager as it was.
		try {
			setChapters();

			// The adapter keeps references to these lists and maps, and it fixes its page count
			// from the list size at this moment.
			mAdapter = new MyAdapter(getSupportFragmentManager(),mStoreList,mProductList,mPageListMap,mResources,mChapterMap,mChapterNbrMap);
			
			mPager.setAdapter(mAdapter);
			
			// Initialize Seek Bar
			mSeekBar.setMax(mStoreList.size() - 1);
			mSeekBar.setKeyProgressIncrement(1);

			setTitle(m_grp);
		} catch (Exception ex) {
		}
	}
	
	// -------------------------------------------------------------------------------
	public void onTitle_Clicked(View view) {
		// Show the ChannelList
		Intent i = new Intent();
		// Opens ChannelList in non-category mode; its result comes back as SHOW_CHANNELS and is
		// handled by showNewPage.
		i.setClass(this, ChannelList.class);
		i.putExtra("com.fenmetro.apps.category","false");
		i.putExtra("com.fenmetro.apps.group", m_grp);
		i.putExtra("com.fenmetro.apps.child",m_chd);
		startActivityForResult(i, SHOW_CHANNELS);	
	}
	
	// -------------------------------------------------------------------------------
	 public void prepareList() {
		 	
		// Runs on the StartResearchTask background thread and replaces both lists and the page
		// cache with new objects. Adapters built earlier keep the old objects until initializeView
		// builds a new adapter.
		mStoreList=new ArrayList<String>();
		mProductList=new ArrayList<String>();

		mPageListMap=new HashMap<String,BooksStore.Page>();	
		ResearchChannelListDB rc = ResearchChannelListDB.getInstance();

		String result[];
		try {
			// An IOException from this block is printed, and the lists keep whatever was added
			// before it.
			rc.loadWords(getResources());

			// Two sources are merged; addVideos skips products already present, so a product in
			// both appears once.
			result = CallWebService.getFeaturedMedia(MYearBookApp.getDBAppName(), m_grp);
			addVideos(result);
			
			result = CallWebService.getFeaturedMediaList(MYearBookApp.getDBAppName(), m_grp);
			addVideos(result);

		} catch (IOException e) {
			e.printStackTrace();
		}
		
	 }
	
	/**
	 * Takes the store and the product fields tagged ":::s=" and ":::m=" from each entry. If a
	 * product repeats, only its first store is kept.
	 */
	private void addVideos(String result[]) {
		String store,product;
		for (int i = 0; i < result.length; i++) {
			String str=result[i];
			
			store=TextUtilities.parseStringData(":::s=", str);
			product=TextUtilities.parseStringData(":::m=", str);
			
			if (!videoExists(product)) {
				mStoreList.add(store);
				mProductList.add(product);
			}
		}
	}
	
	/**
	 * Linear scan with equals, so adding n entries costs on the order of n squared comparisons.
	 */
	private boolean videoExists(String product){
		boolean exists=false;
		for (int i = 0; i < mProductList.size(); i++) {
			String str=mProductList.get(i);
			if (str.equals(product)) {
				exists=true;
				break;
			}
		}
		return exists;
	}
		
	@Override
	public void onBackPressed() {
		// Finishes with a book result, creating the featured book if none is set, before the
		// default back handling runs.
		showMyReports();
		super.onBackPressed();
	}
	
	
	// -------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
       // These locals shadow the fields, so the chosen activity receives the values of the visible
       // page, not the last loaded one. With no page loaded they keep the fields' values.
       int p=mPager.getCurrentItem();
       String m_grp=p < mStoreList.size() ? mStoreList.get(p) : this.m_grp;
       String m_chd=p < mProductList.size() ? mProductList.get(p) : this.m_chd;
       
       if (item.getItemId()==R.id.topics) {
       	Intent i=new Intent();
       	i.setClass(this, ChannelList.class);
   	 	i.putExtra("com.fenmetro.apps.category","false");
   	 	i.putExtra("com.fenmetro.apps.group",m_grp);
   	 	i.putExtra("com.fenmetro.apps.child",m_chd);
   	 	startActivityForResult(i, SHOW_CHANNELS);
       } else if (item.getItemId()==R.id.courses) {
     	   	// Same as topics, but category is "true" and the result is routed to showNewBook.
     	   	Intent i=new Intent();
         	i.setClass(this, ChannelList.class);

           
           	i.putExtra("com.fenmetro.apps.category","true");
           	i.putExtra("com.fenmetro.apps.group",m_grp);
           	i.putExtra("com.fenmetro.apps.child",m_chd);
        	startActivityForResult(i, SHOW_COURSES);
       } else if (item.getItemId()==R.id.search_videos) {
    	   	onSearchRequested();    	   
       } else if (item.getItemId()==R.id.save) {
      		// With no page loaded there is nothing to save.
      		if (p < mStoreList.size()) saveBook();
       } else if (item.getItemId()==R.id.mypapers) {
    	   	showMyReports();
      } else if (item.getItemId()==R.id.subjects) {
     	   	Intent i=new Intent();
         	// Opens MainView; its result arrives as SHOW_MAJORS and is handled by showNewAppPage.
         	i.setClass(this, MainView.class);
            	
           	i.putExtra("com.fenmetro.apps.group", m_grp);
           	i.putExtra("com.fenmetro.apps.child",m_chd);
        	startActivityForResult(i, SHOW_MAJORS);
      } else if (item.getItemId()==R.id.help) {
    	  	// Closes with only the help and open-book flags set.
    	  	setDataAndCloseForHelp(); 
      }
      return true;
    }
	
	// -------------------------------------------------------------------------------
	@Override
	public boolean onSearchRequested() {
		// The group and child travel in the search's app-data bundle; the query box starts empty
		// and global search is off.
		Bundle data=new Bundle();
		data.putString("com.fenmetro.apps.group",m_grp);
		data.putString("com.fenmetro.apps.child",m_chd);
	      startSearch(null, false, data, false);
	     return true;
	}
	
	
	
	// -------------------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each known request acts only on RESULT_OK. Code 0 is the Authors round trip started by
        // saveBook.
        switch (requestCode) {
           	case SHOW_CHANNELS :
        		if (resultCode == RESULT_OK) {
        			showNewPage(data);
        		}
            	break;
        	case SHOW_MAJORS:
        		if (resultCode == RESULT_OK) {
        			showNewAppPage(data);
        		}
        	break;
        	case SHOW_COURSES:
        		if (resultCode == RESULT_OK) {
        			showNewBook(data);    	   
        		}
        	break;
        	// create book request
        	case 0:
        		if (resultCode == RESULT_OK) {
        			createBook(data);    	   
        		}
        		
            break;
        }   
		super.onActivityResult(requestCode, resultCode, data);
	}

	// -------------------------------------------------------------------------------

	public void setSeekBar() {
		// Reports the current index, the topic count and that topic's product to the base seek
		// bar, and only when at least one product exists.
		if (mPager!=null) {
			int position = mPager.getCurrentItem();
		 
		 	if ((position>=0) && (mProductList.size()>=1)) {
		 		super.setSeekBar(position,mProductList.size(), mProductList.get(position));
			}
		 }
	 }
	
	// -------------------------------------------------------------------------------
	@Override
	public void setSeekBar(int pgNo, int totalPgNo, String chapterName) {
			super.setSeekBar(pgNo, totalPgNo, chapterName);		
	}
	
	// -------------------------------------------------------------------------------
	protected void setChapters() {
		// Rebuilds all four maps from mStoreList. The chapter label is the 1-based number plus the
		// store, so "Physics" at index 2 gives "3. Physics" mapped to 2. Every label carries its
		// own number, so each index gets its own label. mChapterEndMap keeps the last index per
		// store, mChapterNbrMap the first, and mPageMap maps page number i+1 to index i.
		mChapterMap.clear();
		mChapterEndMap.clear();
		mPageMap.clear();
			
		mChapterNbrMap.clear();
	
		int nbr,cnbr;
		for (int i = 0; i < mStoreList.size(); i++) {
			String chapter=mStoreList.get(i);
			nbr=i+1;
			cnbr=i+1;
			String chapterStr=""+cnbr+". "+chapter;
			if (!mChapterMap.containsKey(chapterStr)) {
				mChapterMap.put(chapterStr, i);
				// mFirstChapterNbr only stays the same or moves down, so it ends at the smallest
				// number not above its starting value.
				if (cnbr<=mFirstChapterNbr) {
					mFirstChapterNbr=cnbr;
					mFirstChapterName=chapterStr;
				}
			}
			mChapterEndMap.put(chapter, i);
			if (!mChapterNbrMap.containsKey(chapter)) mChapterNbrMap.put(chapter, i);
			
			if (!mPageMap.containsKey(nbr)) mPageMap.put(nbr, i);
		}	
	}
	
	//---------------------------------------------------------------------------
	@Override
	public void showNextPage(int pageNbr) {
		// Converts a 1-based page number to a pager index through mPageMap; page 1 maps to index
		// 0.
		int position = mPageMap.get(pageNbr);
		mPager.setCurrentItem(position,true);
	}
	
	
	// ---------------------------------------------------------------------------
	private void showNewBook(Intent data) {
		// Acts only when the group changes: it clears the topics and the book, then refetches with
		// StartResearchTask. For the same group, only m_chd is updated.
		Bundle extras = data.getExtras();
		m_chd=extras.getString("com.fenmetro.apps.channel");
		String grp=extras.getString("com.fenmetro.apps.group");
		
		if (!grp.equals(m_grp)) {
			mStoreList.clear();
			mProductList.clear();
			mBook=null;
			m_grp=grp;
			setTitle(m_grp);
			new StartResearchTask().execute(true);
		}
	}
	
	// ---------------------------------------------------------------------------
	private void showNewPage(Intent data) {
		// A new group ends the activity with a book result; because mBook was just cleared,
		// showMyReports creates the featured book for that group. The same group loads a paper for
		// the new child as page size+1.
		Bundle extras = data.getExtras();
		m_chd=extras.getString("com.fenmetro.apps.channel");
		String grp=extras.getString("com.fenmetro.apps.group");
			
		if (!grp.equals(m_grp)) {
			m_grp=grp;
			mStoreList.clear();
			mProductList.clear();
			mBook=null;
			showMyReports();
		} else {
			setTitle(m_grp);
		
    		m_loadResearchTask = new LoadResearchTask();
    		m_loadResearchTask.execute(mStoreList.size()+1);
		}
		
	}
	
	// ---------------------------------------------------------------------------
	private void showNewAppPage(Intent data) {
		// Takes both group and child from the result, then restarts StartResearchTask, whose
		// prepareList replaces both topic lists.
		Bundle extras = data.getExtras();
		m_chd=extras.getString("com.fenmetro.apps.channel");
		m_grp=extras.getString("com.fenmetro.apps.group");
		
		String grp=extras.getString("com.fenmetro.apps.group");
		if (!grp.equals(m_grp)) {
			m_grp=grp;
			mStoreList.clear();
			mProductList.clear();
		}
		setTitle(m_grp);
		mPager.invalidate();	
		
		 new StartResearchTask().execute(true);
	}
	
	// ---------------------------------------------------------------------------
	private void saveBook() {
		// Opens Authors in ADD_BOOK mode with the student BooksManager.findStudent returns for an
		// empty name; the result returns under request code 0 to createBook.
		Intent i=new Intent();
        i.setClass(this, Authors.class);
        
        if (mStudentList==null) mStudentList=new ArrayList<BooksStore.Student>();
        i.putExtra("com.fenmetro.myearbook.action", Authors.ADD_BOOK);
        
		BooksStore.Student stud=BooksManager.findStudent("",mStudentList);
		i.putExtra("com.fenmetro.myearbook.student",stud);
        startActivityForResult(i, 0);	
	}
	
	// ---------------------------------------------------------------------------
	private void createBook(Intent data) {
    	// Records the returned student, finds or creates the named book, and takes the cached page
    	// for the visible topic. It appends that page after the book's existing pages and then
    	// returns everything to the caller.
    	Bundle extras = data.getExtras();
    	mStudent = extras.getParcelable("com.fenmetro.myearbook.student");
    	String bookname=extras.getString("com.fenmetro.myearbook.bookname");

    	if (mStudentList==null) mStudentList=new ArrayList<BooksStore.Student>();

    	mStudentList.add(mStudent);
        
    	// Must run first, because it sets mBook, which the next lines read.
    	saveCover(bookname);
		mPage=getPageFromList();
		// New page goes last: a book holding 3 pages gets page 4.
		int pageNbr=mBook.getPagesCount()+1;
		savePage(pageNbr,mBook.getId(),mPage);
		setDataAndClose();
	}
	
	// --------------------------------------------------------------------------
	private void setDataAndClose() {

		// The result carries book, page and student, with openbook true and showhelp false.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		bundle.putBoolean("com.fenmetro.myearbook.showhelp", false);
		
		bundle.putParcelable("com.fenmetro.myearbook.book", mBook);
		bundle.putParcelable("com.fenmetro.myearbook.page", mPage);
		bundle.putParcelable("com.fenmetro.myearbook.student", mStudent);
		bundle.putBoolean("com.fenmetro.myearbook.openbook", true);

		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	// --------------------------------------------------------------------------
	private void setDataAndCloseForHelp() {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		bundle.putBoolean("com.fenmetro.myearbook.showhelp", true);
		bundle.putBoolean("com.fenmetro.myearbook.openbook", true);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	// ---------------------------------------------------------------------------
	private void showMyReports() {
		// Not interrupted, so a missing book is created as the featured book before closing.
		showMyReports(false);
	}
	
	// ---------------------------------------------------------------------------
	private void showMyReports(boolean processInterrupted) {
		
	
		// With processInterrupted set, no book is created and the result may carry a null mBook.
		if ((mBook==null) && (!processInterrupted)) createFeaturedBook();
		
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		bundle.putParcelable("com.fenmetro.myearbook.book", mBook);
		bundle.putParcelable("com.fenmetro.myearbook.student", mStudent);
		bundle.putBoolean("com.fenmetro.myearbook.openbook", false);
		
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
		
	}
		
	//---------------------------------------------------------------------------
	private void createFeaturedBook() {
		
		// The featured book is titled with the current group and owned by the student found under
		// "instabooklet". If none is found, that student is added with empty remaining fields and
		// the list restarts with only it. The isbn and ean slots get "Featured Book" and the
		// group.
		String bookname=m_grp;
		
		mStudentList = BooksManager.getAllStudents(getContentResolver());
	        
	    mStudent=BooksManager.findStudent("instabooklet", mStudentList);
	    if (mStudent==null) {
	           	mStudentList=new ArrayList<BooksStore.Student>();
	           	mStudent=BooksManager.addStudent(getContentResolver(), "instabooklet", 
	           								"", "",
	        									"", "");
	           	mStudentList.add(mStudent);
	    }
	         
	    saveCover(bookname,"Featured Book",m_grp);
	}
	
	//--------------------------------------------------------------------------
	public void savePage(int pageNbr,int BookId) {
		// Saves the current mPage at pageNbr, then adds a second page row built from a fresh
		// ResearchPaper with the same internal id, chapter number 1 and cover flag 0. mPage ends
		// as that second row.
		mPaper=new ResearchPaper(m_grp,m_chd);
		savePage(pageNbr,BookId,mPage);
		
		String Chapter=m_grp;
		int ChapterNbr=1;
		int CoverPage=0;
		String InternalId="pageid"+pageNbr;
		mPage = BooksManager.addPage(getContentResolver(), InternalId, BookId, m_chd, "paper", 
	        		mPaper.getBookDetail(), mPaper.getVideoDetail(), Chapter, ChapterNbr,
	        		CoverPage, pageNbr, mPaper.getWikiDetail(), m_pageBackGround,
	        		mPaper.getNewsDetail(), mPaper.getReportLink());
	}

	//--------------------------------------------------------------------------
	public void savePage(int pageNbr,int BookId,BooksStore.Page page) {
		// Modifies the given page in place; page number 4 gives internal id "pageid4". The page
		// also becomes mPage.
		page.setBookId(BookId);
		page.setPageNumber(pageNbr);
		String InternalId="pageid"+pageNbr;
		page.setInternalId(InternalId);
		
		mPage=page;
		BooksManager.addPage(getContentResolver(), page);
	}
	
	//--------------------------------------------------------------------------
	public void savePage(int pageNbr) {
			// Book id -1 is used when no book is given.
			savePage(pageNbr,-1);
	}

	
	
	//--------------------------------------------------------------------------
	protected void saveCover(String bookname) {
		
		// Uses the fixed isbn "isbn1" and ean "ean1".
		saveCover(bookname,"isbn1","ean1");
		
		
	}

	//--------------------------------------------------------------------------
	protected void saveCover(String bookname,String isbn,String ean) {
		// Looks the book up by title and the student's internal id. If it is missing, the book is
		// added with that student as sole author, followed by the cover, TOC and end pages in that
		// order. Each of these overwrites mPage, so mPage ends as the end page. A found book is
		// taken from mBookList, which findBook has just reloaded.
		int id=findBook(bookname,mStudent.getInternalId());	
		if (id<0) {
			String coverLoc="";
			String title,author;

			ArrayList<String> authors=new ArrayList<String>();
			authors.add(mStudent.getInternalId());
			
			title=bookname;
			author=mStudent.getInternalId();
			mBook=BooksManager.addBook(getContentResolver(), isbn,ean,title,title,authors, "",							
					"", "");
	
			coverLoc = createCover(bookname, author);
			 addCoverPage(coverLoc,title,author);
			 addTOC(author);
			 addEndPage();
		} else {
			mBook=mBookList.get(id);
		}
		
		 
	}
	
	//--------------------------------------------------------------------------
	public int findBook(String name, String author) {
		// Reloads mBookList from the store. It returns the first book whose title matches the name
		// and whose author matches the author, both compared case-insensitively after trimming the
		// inputs. If nothing matches it returns -1.
		String bookName=name.trim().toLowerCase();
		String authorName=author.trim().toLowerCase();
		
		mBookList=BooksManager.getAllBooks(getContentResolver());
		
		for (int i = 0; i < mBookList.size(); i++) {
			BooksStore.Book book=mBookList.get(i);
			// Stored titles and authors are lowercased but not trimmed, so a stored value with
			// surrounding spaces never matches.
			String title=book.getTitle().toLowerCase();
			String studentName=book.getAuthor().toLowerCase();
			if ((title.toLowerCase().equals(bookName)) && (studentName.toLowerCase().equals(authorName))) return i;
		}
			
		return -1;
	}
	

	//--------------------------------------------------------------------------
	protected void saveTheme() {
		 // Only a non-default theme is stored, tied to the current book and page ids, so both must
		 // be set.
		 if (mTheme!=null)
			if (!mTheme.isDefault()) {
				mTheme.setBookId(mBook.getId());
				mTheme.setPageId(mPage.getId());
				BooksManager.saveTheme(getContentResolver(), mTheme, mBook, mPage);
			}
	}

	//--------------------------------------------------------------------------
	protected void addCoverPage(String imageLocation,String title,String author){
			
		// Following the argument order used in savePage, the cover gets cover flag 1 and page
		// number 0, and the TOC gets flag 3 and page 1. The end page gets flag 2 and page 10000.
		String InternalId="pageId0";
		int BookId=mBook.getId();
		String ImageLoc=imageLocation;
		String VideoLoc="";
		String Chapter="--Cover--";
		int ChapterNbr=0;
		String Desc=author;
		String Title=title;
		 
		 
		mPage = BooksManager.addPage(getContentResolver(), InternalId, BookId, Title, "image", 
	        		ImageLoc, VideoLoc, Chapter, ChapterNbr, 1, 0, Desc, m_pageBackGround, "", "");

	}
	
	//--------------------------------------------------------------------------
	protected void addTOC(String author){
		
		String InternalId="pageId1";
		int BookId=mBook.getId();
		String ImageLoc="";
		String VideoLoc="";
		String Chapter="--TOC--";
		int ChapterNbr=0;
		String Desc=author;
		String Title="Table of Contents";
		 
		mPage = BooksManager.addPage(getContentResolver(), InternalId, BookId, Title, "text", 
	        		ImageLoc, VideoLoc, Chapter, ChapterNbr, 3, 1, Desc, m_pageBackGround, "", "");

	}
	
	//--------------------------------------------------------------------------
	protected void addEndPage(){
		
		String InternalId="pageId10000";
		int BookId=mBook.getId();
		// The end image is drawn from the book title, so mBook must already exist.
		String ImageLoc=createEndCover(mBook.getTitle());
		String VideoLoc="";
		String Chapter="--EndCover--";
		int ChapterNbr=1000;
		String Desc="Published by: "+mBook.getPublisher();
		String Title="End of "+mBook.getTitle();
		 
		mPage = BooksManager.addPage(getContentResolver(), InternalId, BookId, Title, "image", 
	        		ImageLoc, VideoLoc, Chapter, ChapterNbr, 2, 10000, Desc, m_pageBackGround, "", "");

	}
	
	//--------------------------------------------------------------------------
	protected String createEndCover(String title) {
		
    	// Decodes the unknowncover drawable and passes it to ImageUtilities with the title, the
    	// book's end-cover file name and the display metrics; returns the location string it gives
    	// back.
    	Bitmap imageBitmap;
        
        Context ctx=getBaseContext();
        DisplayMetrics metrics=getImageDimensions();
        
        String imageFileName = mBook.getEndCoverImageName();
        
        imageBitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.unknowncover);
	    String loc = ImageUtilities.createEndCover(ctx,imageBitmap,title,imageFileName,metrics);
	
        return loc;
	}
	
	//--------------------------------------------------------------------------
	protected String createCover(String bookname,String author) {
        
		
    	// setBackGround runs first so mTheme is set before it is passed to
    	// ImageUtilities.createCover.
    	Bitmap imageBitmap;
        String loc="";
        
        setBackGround();
        
        imageBitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.defaultbookcover);
        
        Context ctx=getBaseContext();
        DisplayMetrics metrics=getImageDimensions();
        
        String imageFileName = mBook.getCoverImageName();
        loc = ImageUtilities.createCover(ctx,imageBitmap,bookname,author,imageFileName,metrics,mTheme);
	
        return loc;
	}
	
	//--------------------------------------------------------------------------
	protected DisplayMetrics getImageDimensions() {
		// Fills the metrics of the default display in place.
		DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	return metrics;
	}

	//--------------------------------------------------------------------------
	protected void setBackGround(){
		// Every branch ends with mTheme as a new Themes marked default, which saveTheme then
		// skips.
		if (mBook==null) {
			mTheme=new BooksStore.Themes();
			mTheme.setDefault(true);
		} else {
			if (mPage==null) {	
				BooksManager.getTemplateTheme(getContentResolver(), mBook);
			} else {
				BooksManager.getDefaultTheme(getContentResolver(), mBook, mPage);
			}
			mTheme=new BooksStore.Themes();
			mTheme.setDefault(true);
		}
	}
	
	//-------------------------------------------------------------------------
	
		private void changeAdapter(int nextPageNbr) {
							
			// Rebuilds the maps and the adapter, then jumps to the index for a 1-based page
			// number; nextPageNbr 3 goes to index 2.
			mPager.invalidate();
					
			setChapters();
			
			mAdapter.notifyDataSetChanged();
			
			mAdapter = new MyAdapter(getSupportFragmentManager(),mStoreList,mProductList,mPageListMap,mResources,mChapterMap,mChapterNbrMap);
			
			mPager.setAdapter(mAdapter);
			
			int lastPosition = mPageMap.get(nextPageNbr);
			mPager.setCurrentItem(lastPosition);
		}
		
		//-------------------------------------------------------------------------

		private void changeAdapterForDeletePage(int position,int nextPageNbr) {
				// Removes the topic from both lists together and recomputes the maps before the
				// lookup, so the lookup sees the shorter list. With 5 topics, deleting index 1 and
				// asking for page 2 lands on index 1, the topic that was at index 2.
				mStoreList.remove(position);
				mProductList.remove(position);
				
				setChapters();
					
				int lastPosition = mPageMap.get(nextPageNbr);
				
				mAdapter = new MyAdapter(getSupportFragmentManager(),mStoreList,mProductList,mPageListMap,getResources(),mChapterMap,mChapterNbrMap);
				
				mPager.setAdapter(mAdapter);
				mPager.setCurrentItem(lastPosition);
			}
		
	// -------------------------------------------------------------------------------
		private void changeAdapterForNewPage(int nextPageNbr) {
					
			// Unlike changeAdapter, nextPageNbr is used directly as the pager index, so 0 is the
			// first topic.
			mPager.invalidate();
					
			setChapters();	
					
				mAdapter = new MyAdapter(getSupportFragmentManager(),mStoreList,mProductList,mPageListMap,getResources(),mChapterMap,mChapterNbrMap);
			
				mPager.setAdapter(mAdapter);
				mPager.setCurrentItem(nextPageNbr);
	    
			}
	
	// ---------------------------------------------------------------------------
	private Dialog showStartDialog(String msg){
		// ProgressDialog.show displays the dialog at once, titled with the app name.
		String title = MYearBookApp.getAppName();
		return ProgressDialog.show(this, title,msg);
	}
	
	// ---------------------------------------------------------------------------

	public void createBollywoodPaper(int pageNbr) {

		// Runs on the LoadResearchTask background thread. A child that equals "Featured" is
		// replaced by the product of the first featured media entry for the group. The page gets
		// book id -1, the group as chapter, chapter number 1 and cover flag 0, and pageNbr is
		// passed both first and as the page number.
		if (m_chd.equals("Featured")) {
			String procString[]=CallWebService.getFeaturedMedia(MYearBookApp.getDBAppName(), m_grp);
	  
			m_chd = TextUtilities.parseStringData(":::m=", procString[0]);
		}
			
		mBollywoodPaper=new BollywoodResearchPaper(m_grp,m_chd);
		
		 int BookId=-1;
		 String Chapter=m_grp;
		 int ChapterNbr=1;
		 int CoverPage=0;
		 
		// This local hides the field, so the page always gets an empty background.
		String m_pageBackGround="";
		
		mPage=BooksManager.createPage(pageNbr, BookId, m_chd, "paper", 
        		mBollywoodPaper.getBookDetail(), mBollywoodPaper.getVideoDetail(), Chapter, ChapterNbr,  
        		CoverPage, pageNbr, mBollywoodPaper.getWikiDetail(), m_pageBackGround,
        		mBollywoodPaper.getNewsDetail(), mBollywoodPaper.getReportLink());

		// Cached under group and child concatenated, for example "Physics" and "Optics" give
		// "PhysicsOptics".
		addPageToList(m_grp+m_chd,mPage);
	}

	
	// ---------------------------------------------------------------------------

	public void createPaper(int pageNbr) {
		// Same steps as createBollywoodPaper but with ResearchPaper; LoadResearchTask picks
		// between them with MYearBookApp.isBestOfBollywood.
		if (m_chd.equals("Featured")) {
			String procString[]=CallWebService.getFeaturedMedia(MYearBookApp.getDBAppName(), m_grp);
	  
			m_chd = TextUtilities.parseStringData(":::m=", procString[0]);
		}
			
		mPaper=new ResearchPaper(m_grp,m_chd);
		
		 int BookId=-1;
		 String Chapter=m_grp;
		 int ChapterNbr=1;
		 int CoverPage=0;
		 
		String m_pageBackGround="";
		
		mPage=BooksManager.createPage(pageNbr, BookId, m_chd, "paper", 
        		mPaper.getBookDetail(), mPaper.getVideoDetail(), Chapter, ChapterNbr,  
        		CoverPage, pageNbr, mPaper.getWikiDetail(), m_pageBackGround,
        		mPaper.getNewsDetail(), mPaper.getReportLink());

		addPageToList(m_grp+m_chd,mPage);
	}

	// ------------------------------------------------------------------
	public void addPageToList(String key, BooksStore.Page value) {
		// A later put with the same key replaces the page. Keys have no separator, so "ab" with
		// "c" and "a" with "bc" share a key.
		mPageListMap.put(key, value);
	}
	
	// ------------------------------------------------------------------
	public BooksStore.Page getPageFromList() {
		// Also sets m_grp and m_chd to the visible topic. It returns null when that topic has no
		// cached page.
		int i=mPager.getCurrentItem();
		m_grp=mStoreList.get(i);
		m_chd=mProductList.get(i);
		return mPageListMap.get(m_grp+m_chd);
	}
	
	// ------------------------------------------------------------------
	public void initializeFragmentView() {
					// Inserts the current topic at the front and shows index 0, so the freshly
					// loaded paper appears first and the earlier topics shift up by one.
					mStoreList.add(0, m_grp);
					mProductList.add(0, m_chd);
					changeAdapterForNewPage(0);
	}

	//------------------------------------------------------------------
	private class BaseAsyncTask extends AsyncTask{
		
		/**
		 * Each task instance owns its own dialog reference.
		 */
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
			// Shows the action-bar spinner together with a progress dialog, with "..." appended to
			// the message.
			getSherlock().setProgressBarIndeterminateVisibility(true);
			mStartDialog=showStartDialog(msg+"...");
		}
		
		protected void dismissProgressDialog() {
			// The dialog is hidden and dismissed only when it is still showing; an exception here
			// drops the reference.
			try{
				getSherlock().setProgressBarIndeterminateVisibility(false);
				
				if ((mStartDialog!=null) && (mStartDialog.isShowing())) {
					mStartDialog.hide();
					mStartDialog.dismiss();
				}
			}catch(Exception ex){
				mStartDialog=null;
			}
		}
		
	}
	
	//------------------------------------------------------------------
	private class LoadResearchTask extends BaseAsyncTask{
		
		@Override
		protected void onPreExecute() {
			String msg = getResources().getString(R.string.startup);
			showProgressDialog(msg);
		
		}
	
		@Override
		protected Boolean doInBackground(Object... arg0) {
			MYearBookApp.logMessage("ResearchviewPager-", "LoadResearchTask");

	    	// Cancellation is checked only once, before any work starts.
	    	if (isCancelled()) {
	    		MYearBookApp.logMessage("ResearchviewPager-", "LoadResearchTask-Cancelled");		
	    		return false;
	    	}
	    	
			// arg0[0] must be an Integer page number, as handleIntent and showNewPage pass list
			// size + 1.
			if (MYearBookApp.isBestOfBollywood())			
				createBollywoodPaper((Integer)arg0[0]);
			else
				createPaper((Integer)arg0[0]);
	    	return true;
		}
		
		@Override
		protected void onPostExecute(Object result) {	
			MYearBookApp.logMessage("ResearchviewPager-", "LoadResearchTask-onPostExecute ");
			
			// Runs on the UI thread, so the lists and the adapter change there; a cancelled task
			// gets onCancelled instead and never reaches this.
			initializeFragmentView();
			dismissProgressDialog();
			super.onPostExecute(result);
	    		
		}
	}
	
	//------------------------------------------------------------------
	private class StartResearchTask extends BaseAsyncTask{
		
		@Override
		protected void onPreExecute() {
			String msg = getResources().getString(R.string.startup);
			showProgressDialog(msg);
		
		}
	
		@Override
		protected Boolean doInBackground(Object... arg0) {
			MYearBookApp.logMessage("ResearchviewPager-", "StartResearchTask");

	    	if (isCancelled()) {
	    		MYearBookApp.logMessage("ResearchviewPager-", "StartResearchTask-Cancelled");		
	    		return false;
	    	}
	    	
			// Fills new lists and a new page cache off the UI thread.
			prepareList();
			return true;
		}
		
		@Override
		protected void onPostExecute(Object result) {	
			MYearBookApp.logMessage("ResearchviewPager-", "StartResearchTask-onPostExecute ");
					    		
			// Builds the adapter on the UI thread over the lists prepareList created.
			initializeView();
			dismissProgressDialog();
			super.onPostExecute(result);
	    		
		}
	}
	
	 // ===============================================================
	public static class MyAdapter extends FragmentStatePagerAdapter {

	     /**
	      * These hold the activity's lists and maps by reference, as assigned in setup.
	      */
	     private ArrayList<String> mStoreList;
	     private ArrayList<String> mProductList;

	     /**
	      * mNumItems is items per fragment and mNumFragments is the page count returned by
	      * getCount.
	      */
	     private int mNumItems = 0;
	     private int mNumFragments = 0;

	     protected HashMap<String,BooksStore.Page> mPageListMap=new HashMap<String,BooksStore.Page>();
	     
	     /**
	      * Live fragments by position; filled in getItem and cleared in destroyItem.
	      */
	     private Map<Integer,Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();

	     private HashMap<String,Integer> mChapterMap = new HashMap<String,Integer>();
	     private HashMap<String,Integer> mChapterNbrMap = new HashMap<String,Integer>();

	     public MyAdapter(FragmentManager fm, ArrayList<String> storeList,ArrayList<String> productList,
	    		 			HashMap<String,BooksStore.Page> pageListMap,Resources res,
	    		 			HashMap<String,Integer> chapterMap, HashMap<String,Integer> chapterNbrMap) {
	         super(fm);
	         setup(storeList, productList, pageListMap, res, chapterMap, chapterNbrMap);
	     }

	     @Override
	     public int getCount() {
	         return mNumFragments;
	     }

	     @Override
	     public Fragment getItem(int position) {
	         // "num" is 1-based while the pagenbr argument is the 0-based position.
	         Bundle args = new Bundle();
	         args.putInt("num", position + 1);
	         
	         int firstImage = 0;
	         args.putInt("firstImage", firstImage);

	         // With real lists mNumItems is 1, so size % 1 is 0 and imageCount stays 1 for the
	         // last fragment too.
	         int imageCount = mNumItems;
	         if (position == (mNumFragments - 1)) {
	             // Last fragment may hold fewer items
	             int numTopics = mStoreList.size();
	             int rem = numTopics % mNumItems;
	             if (rem > 0) {
	                 imageCount = rem;
	             }
	         }
	         
	         args.putInt("imageCount", imageCount);
	         
	         String store = mStoreList.get(position);
	         String product = mProductList.get(position);

	         BooksStore.Page page=mPageListMap.get(store+product);
	         
	         // With no cached page the fragment is told to build its own; otherwise it receives
	         // the cached page.
	         if (page==null) {
	        	args.putBoolean("com.fenmetro.myearbook.createpage", true); 
	        	args.putBoolean("com.fenmetro.myearbook.researchView", true);
	         }
	         else	{
	        	 args.putParcelable("com.fenmetro.myearbook.pagelist",page);
		         args.putBoolean("com.fenmetro.myearbook.createpage",false);
		         args.putBoolean("com.fenmetro.myearbook.researchView", true);
	         }
	        
	         args.putInt("com.fenmetro.myearbook.pagenbr", position);
	         args.putString("com.fenmetro.myearbook.group",store);
	         args.putString("com.fenmetro.myearbook.child",product);

	 		 // HashMap is Serializable, so the chapter map can be passed whole.
	 		 args.putSerializable("com.fenmetro.myearbook.chapterList", mChapterMap);
	 		 
	         MainContentView f = new MainContentView();
	         f.setArguments(args);
	         mPageReferenceMap.put(position,f);
	         return f;
	     }

	     @Override
	     public CharSequence getPageTitle(int position) {
	    	 // Each tab title is the topic's product string.
	    	 return mProductList.get(position);
	     }

	     public Fragment getFragment(int key) {
	         return mPageReferenceMap.get(key);
	     }
	     

	     @Override
	     public void destroyItem(View container, int position, Object object) {
	         super.destroyItem(container, position, object);
	         mPageReferenceMap.remove(position);
	     }

	     void setup(ArrayList<String> storeList,ArrayList<String> productList, HashMap<String,BooksStore.Page> pageListMap,Resources res,
	    		 		HashMap<String,Integer> chapterMap,HashMap<String,Integer> chapterNbrMap) {
	    	 
	         mStoreList=storeList;
	         mProductList=productList;
	         mPageListMap=pageListMap;

	         mChapterMap=chapterMap;
	         mChapterNbrMap=chapterNbrMap;

	         // With a list and resources there is one fragment per topic, otherwise a fixed 4. The
	         // count is fixed here, so list changes need a new adapter, which is why the
	         // changeAdapter methods build one.
	         if ((storeList!=null)&&(res!=null)) {
	             mNumFragments = storeList.size();
	             mNumItems = 1;
	         } else {
	        	 mNumItems = 4;
		         mNumFragments = 4;
	        	 
	         }
	     }
	     
	     // ---------------------------------------------------------
		 @Override
		 public int getItemPosition(Object object){
		 	// POSITION_NONE makes the pager recreate every fragment on notifyDataSetChanged, so
		 	// pages reflect the current lists.
		 	return POSITION_NONE;
		 }
	     
	 }
}
