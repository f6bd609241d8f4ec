/*
 * Holds one report's fields, parsed from strings made of ":::Key=value" segments. One constructor
 * takes the pieces from a page; the other fetches an array from a web service, joins its first two
 * elements into the report link, and sends each later element by its leading key to the matching
 * setter. Both constructors do nothing when isBestOfBollywood is true, leaving fields such as the
 * summary null.
 */
package com.fenmetro.myearbook;

import android.util.Log;

public class ResearchPaper{
    String m_Summary;
    String m_ReferId;
    String m_UserName;
    String mWikiLink;
    String mVideoLink, mVideoUrl;
    String mBookLink;
    String mNewsDetail="", mVideoDetail="", mBookDetail="", mWikiDetail="", mPictDetail="";
    String mReportLink="";
    String[] mReportData;
    String mVideoName = "", mBookName="", mNewsHeader="", mNewsDescHeader="";
    String m_grp, m_chd;
    String mPictName="", mPictureLink="", mImageName="";
    
    public ResearchPaper(BooksStore.Page page, String storeName, String searchProduct){
	if(!MYearBookApp.isBestOfBollywood()){
	    m_grp = storeName;
	    m_chd = searchProduct;
	    mReportLink = page.getDocLoc();
	    mBookDetail = page.getImageLoc();
	    mVideoDetail = page.getVideoLoc();
	    mNewsDetail = page.getWebLoc();
	    mWikiDetail = page.getDesc();
	    setReferId();
	    setUserName();
	    setWikiData();
	    setVideoData();
	    setBookData();
	    setNewsData();
	    setPictData();
	}
    }
    
    public ResearchPaper(String storeName, String searchProduct){
	if(!MYearBookApp.isBestOfBollywood()){
	    m_grp = storeName;
	    m_chd = searchProduct;
	    if(MYearBookApp.isBestOfAstronomy()){
		mReportData = CallWebService.getAstronomyReportDashboard(m_grp, m_chd);
		// A result of at most one element counts as failed, and the same call is repeated once;
		// the second result is kept even if it is just as short.
		if(mReportData.length <= 1){
		    Log.e("ResearchPaper", "Service returned null");
		    mReportData = CallWebService.getAstronomyReportDashboard(m_grp, m_chd);
		}
	    }else{		
		mReportData = CallWebService.getReportDashboard(m_grp, m_chd);
		if(mReportData.length <= 1){
		    Log.e("ResearchPaper", "Service returned null");
		    mReportData = CallWebService.getReportDashboard(m_grp, m_chd);
		}
	    }
	    // The first two elements form the report link that ReferId and UserName are read from;
	    // with fewer elements the link stays empty and both become empty strings.
	    if(mReportData.length > 1)
		mReportLink = mReportData[0] + mReportData[1];
	    setReferId();
	    setUserName();
	    for(int i=2; i < mReportData.length; i++){
		setReportData(mReportData[i]);
	    }
	}
    }
    /**
     * Matched by prefix, so a value with none of these prefixes is ignored. A picture segment also
     * extends the report link, because setPictData searches the link for it.
     */
    private void setReportData(String val){
        if(val.startsWith(":::Summary=")){//Summary
            mWikiDetail = val;
            setWikiData();
        }else if(val.startsWith(":::VideoName=")){//Video
            mVideoDetail = val;
            setVideoData();
        }else if(val.startsWith(":::ProductName=")){//Book
            mBookDetail = val;
            setBookData();
        }else if(val.startsWith(":::s=")){//News
            mNewsDetail = val;
            setNewsData();
        }else if(val.startsWith(":::PictureName=")){//Picture
            mPictDetail = val;
            mReportLink = mReportData[0]+mReportData[1]+val;
            setPictData();
        }
    }
    
    public void setReferId(){
	m_ReferId = parseStringData(":::ReferId=", mReportLink);
    }
    public void setUserName(){
	m_UserName = parseStringData(":::UserName=", mReportLink);
    }    

    public void setWikiData(){
	m_Summary = parseStringData(":::Summary=", mWikiDetail);
	m_Summary = m_Summary.replace("\n", " ");
	mWikiLink = parseStringData(":::Link=", mWikiDetail);
    }

    public void setVideoData(){
        mVideoName = parseStringData(":::VideoName=", mVideoDetail);
        mVideoLink = parseStringData(":::Image=", mVideoDetail);
	mVideoUrl = parseStringData(":::Link=", mVideoDetail);
    }
    
    public void setBookData(){
        mBookName = parseStringData(":::ProductName=", mBookDetail); 
	mBookLink = parseStringData(":::Image=", mBookDetail);
    }

    public void setNewsData(){
        mNewsHeader = parseStringData(":::s=", mNewsDetail);        
        mNewsDescHeader = parseStringData(":::d=", mNewsDetail);        
    }
    
    public void setPictData(){
        // Reads from the report link and takes everything from the picture key onward; if the key
        // is absent, the picture fields keep their previous values.
        int ind = mReportLink.indexOf(":::PictureName=");
        if(ind >= 0){
            mPictDetail = mReportLink.substring(ind);
            mPictName = parseStringData(":::PictureName=", mPictDetail); 
            mPictureLink = parseStringData(":::Link=", mPictDetail);
            mImageName = parseStringData(":::ImageLink=", mPictDetail);
        }
    }
    //Value after key, up to the next ":::"
     protected String parseStringData(String key, String rptLink){      
        String ret="";
        if(rptLink != null && ! rptLink.equals("")){
            int ind = rptLink.indexOf(key);
            if(ind >= 0){	
        	ret = rptLink.substring(key.length()+ind);
        	int endind = ret.indexOf(":::");
        	if(endind >=0)
            	    ret = ret.substring(0, endind);
            }
        }
         return ret;
    }
     
     /**
      * Getters return fields as parsed; the summary and links can be null when a constructor
      * skipped parsing.
      */
     public String getWikiSummary(){
	 return m_Summary;
     }
     public String getReferId(){
	 return m_ReferId;
     }
     public String getUserName(){
	 return m_UserName;
     }
     public String getWikiLink(){
	 return mWikiLink;
     }
     public String getVideoLink(){
	 return mVideoLink;
     }
     public String getVideoUrl(){
	 return mVideoUrl;
     }
     public String getBookLink(){
	 return mBookLink;
     }
     public String getVideoDetail(){
	 return mVideoDetail;
     }
     public String getBookDetail(){
	 return mBookDetail;
     }
     public String getNewsDetail(){
	 return mNewsDetail;
     }
     public String getWikiDetail(){
	 return mWikiDetail;
     }
     public String[] getReportData(){
	 return mReportData;
     }
     public String getReportLink(){
        return mReportLink;
     }
     public String getVideoName(){
        return mVideoName;
     }
     public String getBookName(){
        return mBookName;
     }
     public String getNewsHeader(){
        return mNewsHeader;
     }

     public String getNewsDescHeader(){
        return mNewsDescHeader;
     }
     public String getPictureLink(){
        return mPictureLink;
     }

     public String getPictName(){
        return mPictName;
     }
     public String getImageName(){
        return mImageName;
     }
}
