/*
 * Singleton in-memory index built from a book list handed to setBookList. ensureLoaded starts a
 * background thread, and under the instance lock loadWords lowercases and trims each book's title
 * and author. It files each title under its author in one map and files a title/author entry under
 * every prefix of the title in the other. getCategory, getChannels and getMatches read those maps,
 * and forceLoad empties them so the next ensureLoaded indexes again.
 */
package com.fenmetro.myearbook;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelListDB
{
	/**
	 * A class representing a dictionary entry.
	 */
	public static class Word
	{
		public final String word;
		public final String definition;

		public Word(String _word, String _definition)
		{
			word = _word;
			definition = _definition;
		}
	}

	private static final ChannelListDB sInstance = new ChannelListDB();

	private final Map<String, List<String>> m_channelDict = new ConcurrentHashMap<String, List<String>>();
	private final Map<String, List<Word>> mDict = new ConcurrentHashMap<String, List<Word>>();
	private boolean mLoaded = false;
	ArrayList<BooksStore.Book> mBookList;

	protected ChannelListDB()
	{
	}

	/**
	 * Get the singleton instance of ChannelListDB.
	 * 
	 * @return the singleton object.
	 */
	public static ChannelListDB getInstance()
	{
		return sInstance;
	}

	
	/**
	 * Clears the maps and the flag, so the next load indexes every entry once again.
	 */
	public synchronized void forceLoad()
	{
		m_channelDict.clear();
		mDict.clear();
		mLoaded = false;
	}
	
	/**
	 * Elements must be BooksStore.Book; loadWords casts each one and reads its title and author.
	 */
	public synchronized void setBookList(ArrayList list)
	{
		mBookList = list;
		
	}
	public synchronized void ensureLoaded(final Context ctx)
	{
		// Each call made before loading finishes starts another thread, but loadWords rechecks
		// mLoaded under the same lock, so only the first thread indexes the books.
		if( !mLoaded )
		{
			new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								loadWords(ctx);
							}
							catch (IOException e)
							{
								throw new RuntimeException(e);
							}
						}
					}).start();
		}
	}

	/**
	 * Returns a fresh copy of the author keys, so callers may sort it without touching the map.
	 */
	public List<String> getCategory()
	{
		Set<String> grps = m_channelDict.keySet();
		List<String> grpLst = new ArrayList<String>();

		grpLst.addAll(grps);

		return grpLst;
	}

	/**
	 * Returns the live list for that author, or null for an author not indexed.
	 */
	public List<String> getChannels(String grp)
	{
		return m_channelDict.get(grp);
	}

	private synchronized void loadWords(Context ctx) throws IOException
	{
		// With no book list yet, mLoaded stays false, so a later ensureLoaded tries again.
		if(!mLoaded && mBookList != null)
		{
			for(int i = 0; i < mBookList.size(); i++)
			{
				BooksStore.Book book = mBookList.get(i);
				String title = book.getTitle().toLowerCase();
				String author = book.getAuthor().toLowerCase();
				addChannel(title.trim(), author.trim());
				addWord(title.trim(), author.trim());
			}
			mLoaded = true;
		}
	}

	public List<Word> getMatches(String query)
	{
		List<Word> result = mDict.get(query);
		if(result == null)
		{
			result = Collections.emptyList();
		}
		return result;
	}

	/**
	 * Keys are authors and values are titles: books ("moby dick", "melville") and ("typee",
	 * "melville") give "melville" -> [moby dick, typee]. Duplicates are kept.
	 */
	protected void addChannel(String cName, String grp)
	{
		List<String> grpLst = m_channelDict.get(grp);
		if(grpLst == null)
		{
			grpLst = new ArrayList<String>();
			grpLst.add(cName);
			m_channelDict.put(grp, grpLst);
		}
		else
			grpLst.add(cName);
	}

	/**
	 * Indexes the word under every non-empty prefix in lower case, longest first: "Cat" goes under
	 * "cat", "ca" and "c". An empty word adds nothing.
	 */
	protected void addWord(String word, String definition)
	{
		final Word theWord = new Word(word, definition);
		int len = word.length();
		for(int i = 0; i < len; ++i)
		{

			String prefix = word.substring(0, len - i).toLowerCase();
			addMatch(prefix, theWord);
		}
	}

	private void addMatch(String query, Word word)
	{
		List<Word> matches = mDict.get(query);
		if(matches == null)
		{
			matches = new ArrayList<Word>();
			mDict.put(query, matches);
		}
		matches.add(word);
	}
}
