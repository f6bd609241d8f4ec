/*
 * Channel-list provider that assigns its own authority and builds the URI matcher before the base
 * onCreate runs.
 */
package com.fenmetro.apps;

import com.fenmetro.myearbook.ChannelListProvider;

public class ResearchPaperChannelListProvider extends ChannelListProvider {
    @Override
    public boolean onCreate() {
    	initializeAuthority();
        return super.onCreate();
    }

    public void initializeAuthority() {
    	
    	AUTHORITY = "com.fenmetro.apps.channellistprovider";
    	buildUriMatcher();
    }    
	
}
