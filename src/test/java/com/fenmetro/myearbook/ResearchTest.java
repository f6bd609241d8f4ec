/*
 * Drives the research activities end to end under Robolectric, from MyBooks through
 * ResearchViewPager to the topic and subject pickers, the tile detail screens and the Authors save
 * dialog. The helpers hold the shared steps: research builds a ResearchViewPager for a group and
 * waits for its pages, tiles brings a page into view and waits for its tile grid, and returnResult
 * hands a finished activity's result back to the one that started it. Each test starts an
 * activity, acts on it through menu items, clicks or intents, then reads the next started intent,
 * the loaded web address or the activity's fields.
 */
package com.fenmetro.myearbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fenmetro.stubs.StartApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The research screens, from the app's start to a topic saved in a book. */
public class ResearchTest extends AppTest {

	/**
	 * Controller of the activity last built by research; searchSuggestionAddsItsTopic needs it to
	 * deliver a new intent to the running activity. JUnit makes a new test instance for each test,
	 * so it stays null in tests that never call research.
	 */
	private ActivityController<ResearchViewPager> mController;

	/**
	 * Puts the subject group in the intent extra and runs setup, which takes the activity through
	 * create, start and resume; the activity is returned only after the wait below.
	 */
	private ResearchViewPager research(String group) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResearchViewPager.class);
		intent.putExtra("com.fenmetro.myearbook.group", group);
		mController = Robolectric.buildActivity(ResearchViewPager.class, intent).setup();
		ResearchViewPager research = mController.get();
		// The adapter is filled after setup returns, so reading pages before this condition holds
		// could meet a null adapter or zero pages.
		waitFor(() -> research.mAdapter != null && research.mAdapter.getCount() > 0);
		return research;
	}

	/** The tiles of the research page at the given position, once they are loaded. */
	private static GridView tiles(ResearchViewPager research, int position) {
		// Switching pages makes the pager create the page fragment; the condition below checks the
		// fragment, then its view, then the grid's adapter, each check guarding the next against
		// null.
		research.mPager.setCurrentItem(position);
		waitFor(() -> research.mAdapter.getFragment(position) != null
				&& research.mAdapter.getFragment(position).getView() != null
				&& ((GridView) research.mAdapter.getFragment(position).getView().findViewById(R.id.myGrid)).getAdapter() != null);
		// The fragment is looked up again rather than kept from before the wait, because it could
		// still have been missing then.
		return (GridView) research.mAdapter.getFragment(position).getView().findViewById(R.id.myGrid);
	}

	/**
	 * Acts as if from had finished. It takes the next intent that to started for a result, so to
	 * must have started one, or getNextStartedActivityForResult gives null and reading its intent
	 * throws; it must also run after from has set its result code and intent.
	 */
	private static void returnResult(Activity from, Activity to) {
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
	}

	@Test
	public void startShowsAFeaturedSubjectsTopics() {
		// Setting up MyBooks alone already starts the research activity that startNext builds, so
		// the group comes from the app and only its membership in the featured list is checked.
		MyBooks books = Robolectric.buildActivity(MyBooks.class).setup().get();
		ResearchViewPager research = startNext(books, ResearchViewPager.class);
		waitFor(() -> research.mAdapter != null && research.mAdapter.getCount() > 0);
		assertTrue(Arrays.asList("Universe", "Physics", "Computers", "Mathematics").contains(research.m_grp));
		assertEquals(research.m_grp, research.mStoreList.get(0));
	}

	@Test
	public void researchPageShowsTheTopicsTilesAndItsTitleOpensTheTopics() {
		ResearchViewPager research = research("Universe");
		// The Universe group holds three topics in this order; page 0 belongs to "Black Holes".
		assertEquals(Arrays.asList("Black Holes", "Galaxies", "planets"), research.mProductList);
		GridView grid = tiles(research, 0);
		assertEquals(Arrays.asList("News", "Articles", "Wiki", "Books"), Arrays.asList(grid.getAdapter().getItem(0),
				grid.getAdapter().getItem(1), grid.getAdapter().getItem(2), grid.getAdapter().getItem(3)));
		// With three topics the seek bar's maximum is 2, one less than the count.
		assertEquals(2, research.mSeekBar.getMax());
		Fragment page = research.mAdapter.getFragment(0);
		// Detaching and attaching the page, each run at once by executePendingTransactions,
		// destroys and rebuilds its view; the rebuilt grid must be filled again with the same four
		// tiles.
		research.getSupportFragmentManager().beginTransaction().detach(page).commit();
		research.getSupportFragmentManager().executePendingTransactions();
		research.getSupportFragmentManager().beginTransaction().attach(page).commit();
		research.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> ((GridView) page.getView().findViewById(R.id.myGrid)).getAdapter() != null);
		assertEquals(4, ((GridView) page.getView().findViewById(R.id.myGrid)).getAdapter().getCount());
		research.onTitle_Clicked(null);
		Intent topics = shadowOf(research).getNextStartedActivity();
		// The title click opens ChannelList for the current group, under an extra key with the
		// com.fenmetro.apps prefix rather than the one research reads its own group from.
		assertEquals(ChannelList.class.getName(), topics.getComponent().getClassName());
		assertEquals("Universe", topics.getStringExtra("com.fenmetro.apps.group"));
	}

	@Test
	public void topicPickedInChannelListAddsItsPage() {
		ResearchViewPager research = research("Universe");
		research.onOptionsItemSelected(StartApp.item(R.id.topics));
		ChannelList list = startNext(research, ChannelList.class);
		ListView view = list.getListView();
		// The list fills after creation; more than one row is needed because position 1 is read
		// next.
		waitFor(() -> view.getCount() > 1);
		assertEquals("Galaxies", view.getItemAtPosition(1));
		// A click with no view at position 1, id 1, picks "Galaxies"; returnResult then feeds the
		// choice back to research.
		view.performItemClick(null, 1, 1);
		returnResult(list, research);
		// The pick adds a page: the list grows from three topics to four, with the picked topic
		// put first.
		waitFor(() -> research.mProductList.size() == 4);
		assertEquals("Galaxies", research.mProductList.get(0));
	}

	@Test
	public void subjectPickedInMainViewLoadsItsResearch() {
		ResearchViewPager research = research("Universe");
		research.onOptionsItemSelected(StartApp.item(R.id.subjects));
		MainView subjects = startNext(research, MainView.class);
		GridView grid = (GridView) subjects.findViewById(R.id.gridView1);
		assertEquals("Science", grid.getAdapter().getItem(5));
		grid.performItemClick(null, 5, 5);
		returnResult(subjects, research);
		// Picking the "Science" tile at position 5 switches research to the Physics group, whose
		// two topics replace the three Universe ones.
		waitFor(() -> research.mProductList.equals(Arrays.asList("Quantum Mechanics", "relativity")));
		assertEquals("Physics", research.m_grp);
	}

	@Test
	public void myReportsOpensTheReportList() {
		ResearchViewPager research = research("Universe");
		research.onOptionsItemSelected(StartApp.item(R.id.subjects));
		MainView subjects = startNext(research, MainView.class);
		// From a MainView that research started, the report address carries the current store
		// name.
		subjects.onMyReportsClick(subjects.findViewById(R.id.gridView1));
		ProductWebView web = startNext(subjects, ProductWebView.class);
		String url = shadowOf((WebView) web.findViewById(R.id.productwebview)).getLastLoadedUrl();
		assertTrue(url, url.contains("ReportList.aspx") && url.contains("storeName=Universe"));
		// A MainView built on its own has no store, so its address ends with both storeName and
		// searchProduct empty.
		MainView plain = Robolectric.buildActivity(MainView.class).setup().get();
		plain.onMyReportsClick(plain.findViewById(R.id.gridView1));
		String empty = shadowOf((WebView) startNext(plain, ProductWebView.class).findViewById(R.id.productwebview)).getLastLoadedUrl();
		assertTrue(empty, empty.endsWith("storeName=&searchProduct="));
	}

	@Test
	public void searchSuggestionAddsItsTopic() {
		ResearchViewPager research = research("Physics");
		// Queries the research suggestion provider with the typed text "bla"; the first row gives
		// the matching topic as intent data and its group as extra data.
		Cursor cursor = research.getContentResolver().query(
				Uri.parse("content://com.fenmetro.apps.researchchannellistprovider/search_suggest_query/bla"), null, null,
				null, null);
		assertTrue(cursor.moveToFirst());
		String word = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
		String group = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
		assertEquals("Black Holes", word);
		// The same intent a search suggestion produces: ACTION_VIEW with the topic as data and the
		// group under EXTRA_DATA_KEY.
		Intent pick = new Intent(Intent.ACTION_VIEW, Uri.parse(word));
		pick.putExtra(SearchManager.EXTRA_DATA_KEY, group);
		mController.newIntent(pick);
		// Delivered through the controller, the suggestion replaces the page list with the one
		// picked topic and moves the group from Physics to Universe.
		waitFor(() -> research.mProductList.size() == 1 && research.mProductList.get(0).equals("Black Holes"));
		assertEquals("Universe", research.m_grp);
	}

	@Test
	public void tilesOpenTheTopicsDetailsAndLinks() {
		ResearchViewPager research = research("Universe");
		GridView grid = tiles(research, 0);
		// Tile 0, "News", opens a detail list whose item 0 is a story; clicking it loads the
		// story's address in a ProductWebView.
		grid.performItemClick(null, 0, 0);
		MainContentDetailView news = startNext(research, MainContentDetailView.class);
		GridView items = (GridView) news.findViewById(R.id.gridView1);
		waitFor(() -> items.getAdapter() != null);
		assertEquals("First Image of a Black Hole", items.getAdapter().getItem(0));
		items.performItemClick(null, 0, 0);
		ProductWebView story = startNext(news, ProductWebView.class);
		assertEquals("http://news.example/black-hole-image",
				shadowOf((WebView) story.findViewById(R.id.productwebview)).getLastLoadedUrl());

		// Tile 3, "Books", opens a detail list of book titles.
		grid.performItemClick(null, 3, 3);
		MainContentDetailView bookList = startNext(research, MainContentDetailView.class);
		GridView bookItems = (GridView) bookList.findViewById(R.id.gridView1);
		waitFor(() -> bookItems.getAdapter() != null);
		assertEquals("Gravity's Engines", bookItems.getAdapter().getItem(1));

		// The page's video list opens a third detail list; its item 1 starts an activity whose
		// data is that video's address.
		research.mAdapter.getFragment(0).getView().findViewById(R.id.videoList).performClick();
		MainContentDetailView videos = startNext(research, MainContentDetailView.class);
		GridView videoItems = (GridView) videos.findViewById(R.id.gridView1);
		waitFor(() -> videoItems.getAdapter() != null);
		videoItems.performItemClick(null, 1, 1);
		assertEquals("http://www.youtube.com/watch?v=horizon2", shadowOf(videos).getNextStartedActivity().getDataString());

		// Tiles 2 "Wiki" and 1 "Articles" open no detail list but start an activity with the
		// address in the news extra. getNextStartedActivity removes each intent it returns, so
		// each call reads the one started by the click just before.
		grid.performItemClick(null, 2, 2);
		Intent wiki = shadowOf(research).getNextStartedActivity();
		assertEquals("http://en.wikipedia.org/wiki/Black_hole", wiki.getStringExtra("com.fenmetro.myearbook.news"));
		grid.performItemClick(null, 1, 1);
		Intent articles = shadowOf(research).getNextStartedActivity();
		// The topic's space is percent-encoded in the query, "Black Holes" becoming
		// "Black%20Holes".
		assertTrue(articles.getStringExtra("com.fenmetro.myearbook.news").endsWith("scholar?hl=en&q=Black%20Holes"));
		research.mAdapter.getFragment(0).getView().findViewById(R.id.imageView1).performClick();
		assertEquals("http://www.youtube.com/watch?v=blackhole1", shadowOf(research).getNextStartedActivity().getDataString());
	}

	/** Saves the research page into a book of the given name by author Ada. */
	private static void saveAs(ResearchViewPager research, String bookName) {
		// The save entry opens Authors; filling the first-name and book-name fields and pressing
		// OK sets its result, which returnResult passes back to research.
		research.onOptionsItemSelected(StartApp.item(R.id.save));
		Authors authors = startNext(research, Authors.class);
		((EditText) authors.findViewById(R.id.fname)).setText("Ada");
		((EditText) authors.findViewById(R.id.bookname)).setText(bookName);
		authors.findViewById(R.id.pbOk).performClick();
		returnResult(authors, research);
	}

	@Test
	public void savedTopicMakesABookThatOpensInTheReader() {
		MyBooks books = Robolectric.buildActivity(MyBooks.class).setup().get();
		ResearchViewPager research = startNext(books, ResearchViewPager.class);
		waitFor(() -> research.mAdapter != null && research.mAdapter.getCount() > 0);
		String topic = research.mProductList.get(0);
		// Waits for page 0's grid so the save below runs on a loaded page.
		tiles(research, 0);
		saveAs(research, "Space Notes");
		// Passes research's result, holding the saved book, back to MyBooks, which then starts the
		// reader that startNext builds.
		returnResult(research, books);
		GridViewPager reader = startNext(books, GridViewPager.class);
		assertEquals("Space Notes", reader.mBook.getTitle());
		assertEquals("Ada", reader.mStudent.getInternalId());
		// The saved book has four pages: cover, table of contents, the one topic page at index 2,
		// and end cover.
		assertEquals(4, reader.mPageList.size());
		assertTrue(reader.mPageList.get(0).isCover() && reader.mPageList.get(1).isTOC() && reader.mPageList.get(3).isEndCover());
		assertEquals(topic, reader.mPageList.get(2).getTitle());

		// A second save from the same activity sets a result naming the new book, and the store
		// then holds two books.
		saveAs(research, "Star Notes");
		assertEquals("Star Notes", ((BooksStore.Book) shadowOf(research).getResultIntent()
				.getParcelableExtra("com.fenmetro.myearbook.book")).getTitle());
		assertEquals(2, BooksManager.getAllBooks(books.getContentResolver()).size());
	}

	@Test
	public void myPapersAndBackReturnToTheListWithTheFeaturedBook() {
		MyBooks books = Robolectric.buildActivity(MyBooks.class).setup().get();
		// The request MyBooks started at setup is peeked before startNext so its intent is kept
		// for the explicit receiveResult below.
		Intent request = shadowOf(books).peekNextStartedActivityForResult().intent;
		ResearchViewPager research = startNext(books, ResearchViewPager.class);
		waitFor(() -> research.mAdapter != null && research.mAdapter.getCount() > 0);
		// My Papers sets research's result; passed to MyBooks it makes one featured book, authored
		// "instabooklet" and titled after the group.
		research.onOptionsItemSelected(StartApp.item(R.id.mypapers));
		shadowOf(books).receiveResult(request, shadowOf(research).getResultCode(), shadowOf(research).getResultIntent());
		assertEquals(1, books.getListAdapter().getCount());
		BooksStore.Book featured = BooksManager.getAllBooks(books.getContentResolver()).get(0);
		assertEquals("instabooklet", featured.getAuthor());
		assertEquals(research.m_grp, featured.getTitle());

		books.onOptionsItemSelected(StartApp.item(R.id.research));
		ResearchViewPager again = startNext(books, ResearchViewPager.class);
		waitFor(() -> again.mAdapter != null && again.mAdapter.getCount() > 0);
		again.onBackPressed();
		returnResult(again, books);
		// Backing out of a second session adds a featured book only when its group differs from
		// the first: 2 books then, else still 1.
		assertEquals(again.m_grp.equals(research.m_grp) ? 1 : 2, books.getListAdapter().getCount());
		assertEquals("instabooklet", BooksManager.getAllBooks(books.getContentResolver()).get(0).getAuthor());
	}

	@Test
	public void menuWorksWhenTheServiceGaveNoTopics() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResearchViewPager.class);
		ResearchViewPager research = Robolectric.buildActivity(ResearchViewPager.class,
				intent.putExtra("com.fenmetro.myearbook.group", "Nothing")).setup().get();
		// The group "Nothing" gets no topics, so only the adapter's existence is awaited; a page
		// count above zero would not be reached.
		waitFor(() -> research.mAdapter != null);
		research.onOptionsItemSelected(StartApp.item(R.id.help));
		// Help still works with an empty pager, setting a result with the show-help flag true.
		assertTrue(shadowOf(research).getResultIntent().getBooleanExtra("com.fenmetro.myearbook.showhelp", false));
	}

	@Test
	public void helpResultAndRegisterOpenTheirPages() {
		MyBooks books = Robolectric.buildActivity(MyBooks.class).setup().get();
		ResearchViewPager research = startNext(books, ResearchViewPager.class);
		waitFor(() -> research.mAdapter != null && research.mAdapter.getCount() > 0);
		research.onOptionsItemSelected(StartApp.item(R.id.help));
		// With that help result, MyBooks opens the help page in a ProductWebView; its register
		// entry opens the registration page the same way.
		returnResult(research, books);
		ProductWebView help = startNext(books, ProductWebView.class);
		assertTrue(shadowOf((WebView) help.findViewById(R.id.productwebview)).getLastLoadedUrl().endsWith("help_main.aspx"));
		books.onOptionsItemSelected(StartApp.item(R.id.register));
		ProductWebView register = startNext(books, ProductWebView.class);
		assertTrue(shadowOf((WebView) register.findViewById(R.id.productwebview)).getLastLoadedUrl().contains("register.aspx"));
	}
}
