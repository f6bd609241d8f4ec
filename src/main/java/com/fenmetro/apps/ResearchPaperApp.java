/*
 * Passes a fixed app name to setAppName before the base onCreate runs.
 */
package com.fenmetro.apps;

import com.fenmetro.myearbook.MYearBookApp;

public class ResearchPaperApp extends MYearBookApp {
	  @Override
	  public void onCreate() {
		  
		  setAppName("Science & Tech Reports");
	    super.onCreate();
	
	  }

}
