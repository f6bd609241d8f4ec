/*
 * Holds the process-wide app identity: the Application instance captured in onCreate, and a name
 * string that selects which product variant the shared code acts as. Every is and get method
 * compares that name with the title constants, so one setAppName call changes the answers of all
 * of them at once. getContext only works after onCreate has stored the instance.
 */
package com.fenmetro.myearbook;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

public class MYearBookApp extends Application {
	public static final String BEST_OF_BOLLYWOOD_FREE = "Best of Bollywood";	
	public static final String SCIENCEOLYMPIAD_PAID = "Science Olympiad-Pro";
	public static final String SCIENCEOLYMPIAD_FREE = "Science Olympiad";
	public static final String RESEARCH_PAPER_PAID = "Science & Tech Reports-Pro";
	public static final String RESEARCH_PAPER_FREE = "Science & Tech Reports";
	public static final String BEST_OF_ASTRONOMY_PAID = "Best of Astronomy-Pro";
	public static final String BEST_OF_ASTRONOMY_FREE = "Best of Astronomy";
	protected static final String SCRAP_BOOK_FREE = "Instant Booklet";
	protected static final String SCRAP_BOOK_PAID = "Instant Booklet Pro";
	public static final  int MAX_FREE_PAGES = 20;
	protected static final String ASTRONOMY_DOMAIN = "http://www.portal-a.example";
	protected static final String FENMETRO_DOMAIN = "http://www.portal-b.example";
	protected static final String FENMETRO_SSL_DOMAIN = "https://www.portal-b.example";
	protected static final String FENMETRO_DB_APPNAME = "fenmeTro";

	/**
	 * Set in onCreate. getContext dereferences it, so calling getContext before the application is
	 * created throws NullPointerException.
	 */
	private static MYearBookApp mApp = null;
	/**
	 * Current variant name. It starts as the free Instant Booklet title until setAppName is
	 * called.
	 */
	private static String mAppName = SCRAP_BOOK_FREE;
	

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
	}
	
	public static Context getContext(){
		return mApp.getApplicationContext();
	}
	
	public static void setAppName(String appName){
		mAppName = appName;
	}
	
	public static String getAppName(){
		return mAppName;
	}
	
	/**
	 * Research-paper and Instant Booklet names share FENMETRO_DB_APPNAME. Astronomy and olympiad
	 * pro names map to their free names. Any other name is returned unchanged.
	 */
	public static String getDBAppName(){
		String appname = getAppName();
		if(appname.equals(RESEARCH_PAPER_FREE)||appname.equals(RESEARCH_PAPER_PAID)||
				appname.equals(SCRAP_BOOK_FREE)||appname.equals(SCRAP_BOOK_PAID)){
			appname = FENMETRO_DB_APPNAME;
		}else if(appname.equals(BEST_OF_ASTRONOMY_PAID)||appname.equals(BEST_OF_ASTRONOMY_FREE)){
			appname = BEST_OF_ASTRONOMY_FREE;
		}else if(appname.equals(SCIENCEOLYMPIAD_PAID)||appname.equals(SCIENCEOLYMPIAD_FREE)){
			appname = SCIENCEOLYMPIAD_FREE;
		}
		return appname;			
	}
	
	/**
	 * Paid means exactly one of three names: SCRAP_BOOK_PAID, BEST_OF_ASTRONOMY_PAID or
	 * RESEARCH_PAPER_PAID. Every other name, including an unknown one, counts as free.
	 */
	public static boolean isPaid(){
		return (mAppName.equals(SCRAP_BOOK_PAID)||mAppName.equals(BEST_OF_ASTRONOMY_PAID)||
				mAppName.equals(RESEARCH_PAPER_PAID))?true:false;
	}
	
	/**
	 * Free is the plain negation of isPaid. IOUtilities uses it to choose which package to search
	 * for background drawables.
	 */
	public static boolean isFree(){
		return !isPaid();
	}
	
	public static boolean isInstantBooklet(){
		return (mAppName.equals(SCRAP_BOOK_FREE)||mAppName.equals(SCRAP_BOOK_PAID))?true:false;
	}
	
	public static boolean isInstantBookletPaid(){
		return mAppName.equals(SCRAP_BOOK_PAID);
	}
	
	public static boolean isAstronomyPaid(){
		return mAppName.equals(BEST_OF_ASTRONOMY_PAID);
	}
	
	public static boolean isResearchPaperFree(){
		return mAppName.equals(RESEARCH_PAPER_FREE);
	}
	
	public static boolean isResearchPaperPaid(){
		return mAppName.equals(RESEARCH_PAPER_PAID);
	}
	
	/**
	 * Covers the seven research, astronomy, olympiad and BEST_OF_BOLLYWOOD_FREE names, with both
	 * tiers where a tier exists. Only the two Instant Booklet names and unknown names return
	 * false.
	 */
	public static boolean isResearchPaperApps(){
		return (mAppName.equals(RESEARCH_PAPER_FREE)||mAppName.equals(RESEARCH_PAPER_PAID)
				||mAppName.equals(BEST_OF_ASTRONOMY_FREE)||mAppName.equals(BEST_OF_ASTRONOMY_PAID)||
				mAppName.equals(BEST_OF_BOLLYWOOD_FREE)||mAppName.equals(SCIENCEOLYMPIAD_FREE)||
				mAppName.equals(SCIENCEOLYMPIAD_PAID))?true:false;
	}
	
	public static boolean isBestOfBollywood(){
		return mAppName.equals(MYearBookApp.BEST_OF_BOLLYWOOD_FREE);
	}
	
	public static boolean isResearchPaper(){
		return (mAppName.equals(RESEARCH_PAPER_FREE)||mAppName.equals(RESEARCH_PAPER_PAID));
	}
	
	public static boolean isBestOfAstronomy(){
		return (mAppName.equals(BEST_OF_ASTRONOMY_FREE)||mAppName.equals(BEST_OF_ASTRONOMY_PAID));
	}
	
	public static boolean isScienceOlympiad(){
		return mAppName.equals(SCIENCEOLYMPIAD_FREE)||mAppName.equals(SCIENCEOLYMPIAD_PAID);
	}
	
	public static String[] getFeaturedResearchSubjects(Resources res){
		return res.getStringArray(R.array.featuredsubjects);
	}
	
	/**
	 * The BEST_OF_BOLLYWOOD_FREE variant gets its own wording for the product grid, search link,
	 * article header and article text. All other variants get the book and scholar wording.
	 */
	public static String getProductGridName(){
		if(isBestOfBollywood()){
			return "Music";
		}
		return "Books";
	}
	
	/**
	 * Both returned strings end with a q= query parameter, so callers append the search term
	 * directly.
	 */
	public static String getScholarLink(){
		if(isBestOfBollywood()){
			return "http://www.google.com/search?hl=en&q=";
		}
		return "http://scholar.google.com/scholar?hl=en&q=";
	}
	
	public static String getArticleHeader(){
		if(isBestOfBollywood()){
			return "Web";
		}
		return "Articles";
	}
	
	public static String getArticleText(){
		if(isBestOfBollywood()){
			return "Google Search";
		}
		return "Google Scholar";
	}
	
	/**
	 * Constant false in this build.
	 */
	public static boolean isBuildForAmazon(){
		return false;
	}
	
	public static void logMessage(String classname,String text){
	}
}
