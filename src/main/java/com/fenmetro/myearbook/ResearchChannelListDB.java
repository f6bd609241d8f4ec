/*
 * Singleton that fills the inherited channel and word lists from a web service. ensureLoaded
 * starts a background thread when nothing is loaded yet. loadWords fetches entries for the app's
 * name and splits each one into a group and a channel. forceLoad clears the loaded flag so that
 * the next load fetches again.
 */
package com.fenmetro.myearbook;

import android.content.res.Resources;

import java.io.IOException;

public class ResearchChannelListDB extends ChannelListDB{
    private static final ResearchChannelListDB sInstance = new ResearchChannelListDB();
    /**
     * volatile so that the unsynchronized check in ensureLoaded sees writes made under the lock by
     * loader threads.
     */
    private volatile boolean mChannelsLoaded = false;

    private ResearchChannelListDB() {
    }
    public static ResearchChannelListDB getInstance() {
        return sInstance;
    }
    public synchronized void forceLoad(final Resources resources) {
        mChannelsLoaded = false;
        super.forceLoad();
    }
    public void ensureLoaded(final Resources resources) {
        if (!mChannelsLoaded) {
            new Thread(new Runnable() { // don't block the UI thread
                public void run() {
                    try {
                        loadWords(resources);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public synchronized void loadWords(Resources resources) throws IOException {
        if (!mChannelsLoaded) {
            String app_name = MYearBookApp.getDBAppName();
            loadWords(resources, app_name);
        }
    }
    public synchronized void loadWords(Resources resources, String app_name) throws IOException {
	String[] channels = CallWebService.getChannelListByReferralsApp(app_name);
	for(int i=0;i < channels.length; i++){
            String entry = channels[i];
            int ind = entry.indexOf("-*-");
            // Only entries with text on both sides of the separator are added; for example,
            // "Science-*-Physics" gives group "Science" and channel "Physics", while "Science-*-"
            // is skipped.
            if(ind > 0 && (ind+3) < entry.length()){
                String groupName = entry.substring(0, ind);
                String channelName = entry.substring(ind+3);
                addChannel(channelName.trim(), groupName.trim());
                addWord(channelName.trim(), groupName.trim());
                mChannelsLoaded = true;
            }
	}	
    }

}
