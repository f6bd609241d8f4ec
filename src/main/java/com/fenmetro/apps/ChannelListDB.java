package com.fenmetro.apps;

import android.content.res.Resources;

import com.fenmetro.myearbook.CallWebService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton. It maps each key to a list of strings and keeps a prefix index of Word
 * entries, both filled from the web service.
 */
public class ChannelListDB {

    private static final ChannelListDB sInstance;
    private final Map<String, List<String>> m_channelDict = new ConcurrentHashMap<String, List<String>>();
    static {
        sInstance = new ChannelListDB();
    }

    public static ChannelListDB getInstance() {
        return sInstance;
    }

    private final Map<String, List<Word>> mDict = new ConcurrentHashMap<String, List<Word>>();

    private volatile boolean mLoaded = false;


    private ChannelListDB() {

    }

    /**
     * Ensures that the dictionary is loaded.  If it isn't already loaded,
     * starts a thread to load it.
     *
     * @param resources
     */
    public void ensureLoaded(final Resources resources) {
        // Each call made before a load succeeds starts a new thread. loadWords is synchronized and
        // checks the flag again, so only one load runs at a time, and this call never waits for it.
        if (!mLoaded) {
            // load the dictionary in a background thread
            new Thread(new Runnable() {
                public void run() {
                    try {
                        loadWords(resources);
                    } catch (IOException e) {
                        // The flag stays unset, so a later ensureLoaded fetches again.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Returns a new list, so callers may change it. Its order follows map iteration, not load
     * order.
     */
    public List<String> getCategory() {
        Set<String> keys = m_channelDict.keySet();
        List<String> categories = new ArrayList<String>();
        categories.addAll(keys);
        return categories;

    }
    /**
     * Returns null for an unknown key. Otherwise it returns the stored list itself.
     */
    public List<String> getChannels(String store) {
        return m_channelDict.get(store);
    }

    /**
     * Loads the dictionary.
     *
     * @param resources
     * @throws IOException
     */
    private synchronized void loadWords(final Resources resources) throws IOException {
        if (!mLoaded) {

            String app_name = resources.getString(R.string.app_name);
            String[] channelDictList = CallWebService.getChannelListByReferralsApp(app_name);
            final int size = channelDictList.length;
            String IND_DELIMITED_STRING = "-*-";

            for (int i = 0 ; i < size ; i++) {
                String entry = channelDictList[i];
                int ind = entry.indexOf(IND_DELIMITED_STRING);
                // Requires a non-empty part before "-*-" and at least one character after it (the
                // delimiter is 3 characters). For example, "News-*-Books" gives ind 4, "News"
                // before and "Books" after.
                if (ind > 0) {
                    if ((ind+3) < entry.length()) {
                        String store = entry.substring(0,ind);
                        String channel = entry.substring(ind+3);
                        addChannel(channel.trim(), store.trim());
                        addWord(channel.trim(), store.trim());

                        // The flag is set only if at least one line parses. If none parse, a later
                        // ensureLoaded fetches again.
                        mLoaded = true;
                    }


                }
            }
        }
    }

    /**
     * Returns a list of words that exactly match the given query, or an empty list if there are
     * no matches.
     *
     * @param query
     * @return A list of words
     */
    public List<Word> getMatches(final String query) {

        // Matching is exact and case-sensitive. A hit returns the shared stored list.
        final List<Word> list = mDict.get(query);
        return list == null? Collections.<Word>emptyList() : list;
    }

    /**
     * Adds a channel to the list of the given store.
     *
     * @param channel The channel to add
     * @param store The store the channel belongs to
     */
    private void addChannel(final String channel, final String store) {
        // Keys the map by the second argument and appends the first argument to that key's list.
        // Duplicates are kept.
        List<String> tmpList = m_channelDict.get(store);
        if (tmpList == null) {
            tmpList = new CopyOnWriteArrayList<String>();
            tmpList.add(channel);
            m_channelDict.put(store, tmpList);
        } else {
            tmpList.add(channel);
        }
    }
    /**
     * Adds a word to the dictionary, indexed by each of its prefixes.
     *
     * @param word The word to add
     * @param definition The word's definition
     */
    private void addWord(final String word, final String definition) {
        final Word theWord = new Word(word, definition);

        // Indexes the word under every prefix, longest first. For example, "Art" goes under "Art",
        // "Ar" and "A". An empty word adds nothing.
        final int len = word.length();
        for (int i = 0; i < len; i++) {
            final String prefix = word.substring(0, len - i);
            addMatch(prefix, theWord);

        }
    }

    /**
     * Adds a match for the given key.
     *
     * @param query The key
     * @param word The matching word
     */
    private void addMatch(final String query, final Word word) {
    	// Get-then-put is not atomic. It is only reached from the synchronized loadWords. The lists
    	// copy on write, so a query may read them while the loader adds to them.
    	List<Word> matches = mDict.get(query);
        if (matches == null) {
            matches = new CopyOnWriteArrayList<Word>();
            mDict.put(query, matches);
        }
        matches.add(word);
    }

    public static class Word {
        /**
         * The word
         */
        public final String word;

        /**
         * The word's definition
         */
        public final String definition;

        /**
         * Constructor.
         *
         * @param word The word
         * @param definition The word's definition
         */
        public Word(final String word, final String definition) {
            this.word = word;
            this.definition = definition;
        }
    }

}
