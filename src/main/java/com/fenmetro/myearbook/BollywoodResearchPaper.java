/*
 * Fills a research paper's video, wiki, book, news and last-video fields by parsing strings tagged
 * ":::VideoName=", ":::Image=" and ":::Link=" with the inherited parseStringData. The first
 * constructor fetches a string array from CallWebService.getBollywoodReportDashboard, joins
 * entries 0 and 1 into the report link and passes entries 2 to 6 to setReportData. The second
 * constructor reads the same details from a stored page. Each set*Data method parses its own
 * detail string into three fields.
 */
package com.fenmetro.myearbook;

import android.util.Log;

public class BollywoodResearchPaper extends ResearchPaper {
    
	String mNewsLink="";
	/**
	 * Unlike the fields set to "", mBookUrl and mWikiUrl stay null until parsed; the first
	 * constructor skips that parse when the array has fewer than five or four entries.
	 */
	String mBookUrl;
	String mNewsUrl = "";
	String mWikiUrl;
	String mLastVideoName = "";
	String mLastVideoLink = "";
	String mLastVideoUrl = "";
	public BollywoodResearchPaper(String store, String channel) {
		super(store, channel);
	    m_grp = store;
	    m_chd = channel;
	    mReportData = CallWebService.getBollywoodReportDashboard(m_grp, m_chd);
	    // An array of zero or one entries triggers exactly one more fetch before parsing.
	    if (mReportData.length <= 1) {

	    	Log.e("ResearchPaper", "Service returned null");
	    	mReportData = CallWebService.getBollywoodReportDashboard(m_grp, m_chd);

	    }
	    
	    setReferId();
	    setUserName();
	    if(mReportData.length>1) {
	    mReportLink = mReportData[0]+mReportData[1];
	    }
	    // setReportData ignores entries past index 6; with seven entries, index 6 rebuilds the
	    // report link as entry 0 + entry 1 + entry 6.
	    for(int i=2; i<mReportData.length; i++) {
	    	setReportData(mReportData[i], i);
	    }

	}

	public BollywoodResearchPaper(BooksStore.Page rec, String store, String channel) {
		super(rec, store, channel);
	    m_grp = store;
	    m_chd = channel;
		mReportLink = rec.getDocLoc();
		mBookDetail = rec.getImageLoc();
		mVideoDetail = rec.getVideoLoc();
		mNewsDetail = rec.getWebLoc();
		mWikiDetail = rec.getDesc();
		
		setReferId();
		setUserName();
		setWikiData();
		setVideoData();
		setBookData();
		setNewsData();
		// Runs last, after mReportLink has been taken from the page's document location.
		setLastVideoData();
		
	}
	/** This function maps the string to the corresponding values*/
	private void setReportData(String val, int i) {
		if(i==2) {
			mVideoDetail = val;
			setVideoData();
		} else if(i==3) {
			mWikiDetail = val;
			setWikiData();
		} else if(i==4) {
			mBookDetail = val;
			setBookData();
		} else if(i==5) {
			mNewsDetail = val;
			setNewsData();
		}else if(i==6) {
			mReportLink = mReportData[0]+mReportData[1]+mReportData[i];
			setLastVideoData();
		}

	}

   @Override
   public void setWikiData() {
	   
	   // The wiki summary is read from the ":::VideoName=" tag, like the names in the other detail
	   // strings.
	   m_Summary = parseStringData(":::VideoName=", mWikiDetail);
	   mWikiLink = parseStringData(":::Image=", mWikiDetail);
	   mWikiUrl = parseStringData(":::Link=", mWikiDetail);
   }
   
   @Override
   public void setVideoData() {
	   mVideoName = parseStringData(":::VideoName=", mVideoDetail);
	   mVideoLink = parseStringData(":::Image=", mVideoDetail);
	   mVideoUrl = parseStringData(":::Link=", mVideoDetail);
   }
   
   @Override
   public void setBookData() {
	   mBookName = parseStringData(":::VideoName=", mBookDetail );
	   mBookLink = parseStringData(":::Image=", mBookDetail);
	   mBookUrl = parseStringData(":::Link=", mBookDetail);

   }
   
   @Override
   public void setNewsData() {
 	   mNewsHeader = parseStringData(":::VideoName=", mNewsDetail );
 	   mNewsLink = parseStringData(":::Image=", mNewsDetail);
 	   mNewsUrl = parseStringData(":::Link=", mNewsDetail);
   }
   
   public String getWikiUrl() {
  	   return mWikiUrl;
     }
   @Override
   public String getWikiDetail() {
	   	   return mWikiDetail;
	     }
   public String getBookUrl() {
  	   return mBookUrl;
     }
   public String getNewsUrl() {
  	   return mNewsUrl;
     }
   public String getNewsLink() {
 	   return mNewsLink;
    }
 
   public void setLastVideoData() {
	   
		// Parsing starts at the first ":::VideoName=" in the report link; without that tag the
		// last-video fields keep their empty defaults.
		int ind = mReportLink.indexOf(":::VideoName=");
		if (ind >= 0) {
			String vidstr = mReportLink.substring(ind);
		   mLastVideoName = parseStringData(":::VideoName=", vidstr);
		   mLastVideoLink = parseStringData(":::Image=", vidstr);
		   mLastVideoUrl = parseStringData(":::Link=", vidstr);
		}
   }
   
   public String getLastVideoLink() {
	   return mLastVideoLink;
   }
   
   public String getLastVideoUrl() {
	   return mLastVideoUrl;
   }

   public String getLastVideoName() {
	   return mLastVideoName;
   }

}
