/*
 * Checks the storage and service rules the app's screens build on. Before each test a "Notes" book
 * by Ada is stored through the application's content resolver with two pages, and tests then add
 * pages, themes, students and books through BooksManager and read them back through the same
 * resolver. Other tests cover the search suggestion providers, cover and background images,
 * parsing of service answers, loading the channel lists from the service, and the edition checks
 * in MYearBookApp. Some change static state shared through singletons and static fields, such as
 * the service's active domain name and the app name.
 */
package com.fenmetro.myearbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The rules that the jobs rest on: storage, themes, suggestions, the service and its parsing. */
public class StoreTest extends AppTest {

	/**
	 * Set anew by makeBook before each test; mCover and mPage both belong to mBook.
	 */
	private ContentResolver mResolver;
	private BooksStore.Book mBook;
	private BooksStore.Page mCover;
	private BooksStore.Page mPage;

	@Before
	public void makeBook() {
		mResolver = RuntimeEnvironment.getApplication().getContentResolver();
		mBook = BooksManager.addBook(mResolver, "isbn1", "ean1", "Notes", "Notes", new ArrayList<String>(Arrays.asList("Ada")), "", "", "");
		// The first page is the one the theme test treats as a cover, the second an ordinary text
		// page.
		mCover = BooksManager.addPage(mResolver, "pageId0", mBook.getId(), "Notes", "image", "", "", "--Cover--", 0, 1, 0, "Ada", "", "", "");
		mPage = BooksManager.addPage(mResolver, "pageId2", mBook.getId(), "Day", "text", "", "", "Week", 1, 0, 2, "Sun", "", "", "");
	}

	/**
	 * Builds a theme for the given page of mBook with the background name and template flag, saves
	 * it, and returns the same object so a test can change and save it again.
	 */
	private BooksStore.Themes theme(BooksStore.Page page, String background, boolean template) {
		BooksStore.Themes theme = new BooksStore.Themes();
		theme.setBookId(mBook.getId());
		theme.setPageId(page.getId());
		theme.setBackGroundImage(background);
		theme.setAsTemplate(template);
		BooksManager.saveTheme(mResolver, theme, mBook, page);
		return theme;
	}

	@Test
	public void defaultThemePrefersThePagesOwnThenTheTemplateButNotForCovers() {
		// With no theme stored, the text page gets a default theme.
		assertTrue(BooksManager.getDefaultTheme(mResolver, mBook, mPage).isDefault());
		BooksStore.Page other = BooksManager.addPage(mResolver, "pageId3", mBook.getId(), "Night", "text", "", "", "Week", 1, 0, 3, "Moon", "", "", "");
		// A template theme saved on another page then applies to mPage, which has none of its own.
		theme(other, "final_page_bck1", true);
		assertEquals("final_page_bck1", BooksManager.getDefaultTheme(mResolver, mBook, mPage).getBackGroundImage());
		// The cover still gets the default, so a template does not reach covers.
		assertTrue(BooksManager.getDefaultTheme(mResolver, mBook, mCover).isDefault());
		// Once mPage has its own non-template theme, that one wins over the template.
		theme(mPage, "cover1", false);
		assertEquals("cover1", BooksManager.getDefaultTheme(mResolver, mBook, mPage).getBackGroundImage());
	}

	@Test
	public void savingATemplateThemeTakesTheFlagFromTheOldOne() {
		BooksStore.Page other = BooksManager.addPage(mResolver, "pageId3", mBook.getId(), "Night", "text", "", "", "Week", 1, 0, 3, "Moon", "", "", "");
		BooksStore.Themes first = theme(other, "final_page_bck1", true);
		// A second template theme, on mPage, becomes the book's template and clears the flag on
		// the first, which stays stored as a plain theme.
		theme(mPage, "final_page_bck_default", true);
		assertEquals("final_page_bck_default", BooksManager.getTemplateTheme(mResolver, mBook).getBackGroundImage());
		assertFalse(BooksManager.getDefaultTheme(mResolver, mBook, other).isTemplate());
		first.setBackGroundImage("cover1");
		// Saving the first theme object again updates its row instead of adding one: two themes
		// remain, and other shows the new background.
		BooksManager.saveTheme(mResolver, first, mBook, other);
		assertEquals(2, BooksManager.getAllThemes(mResolver, mBook).size());
		assertEquals("cover1", BooksManager.getDefaultTheme(mResolver, mBook, other).getBackGroundImage());
	}

	@Test
	public void pageUpdateAndDeleteTouchOnlyThatPageOfThatBook() {
		// The second book shares mBook's ISBN and EAN and has a page with the same page id, so the
		// calls below must tell pages apart by book as well as by id.
		BooksStore.Book second = BooksManager.addBook(mResolver, "isbn1", "ean1", "Other", "Other", new ArrayList<String>(), "", "", "");
		BooksStore.Page alien = BooksManager.addPage(mResolver, "pageId2", second.getId(), "Day", "text", "", "", "Week", 1, 0, 2, "Rain", "", "", "");
		mPage.setPageNumber(9);
		// updatePage returns the number of changed rows: 1 for mBook's own page, 0 for another
		// book's page passed with mBook.
		assertEquals(1, BooksManager.updatePage(mResolver, mBook, mPage));
		assertEquals(0, BooksManager.updatePage(mResolver, mBook, alien));
		// Index 1 is mPage, after the cover, now numbered 9.
		assertEquals(9, BooksManager.getAllPages(mResolver, mBook).get(1).getPageNbr());
		// Deleting "pageId2" from mBook removes mPage only; the second book keeps its page of the
		// same id, and mBook's stored page count becomes 1.
		assertTrue(BooksManager.deletePage(mResolver, mBook, "pageId2", mPage));
		assertEquals(1, BooksManager.getAllPages(mResolver, mBook).size());
		assertEquals(1, BooksManager.getAllPages(mResolver, second).size());
		assertEquals(1, BooksManager.getAllBooks(mResolver).get(0).getPagesCount());
	}

	@Test
	public void aStoredAuthorIsNotAddedTwiceAndANewOneIsFoundByItsName() {
		// With only a first name the internal id is "Ada"; the email lands in the email column of
		// the stored row.
		BooksStore.Student ada = BooksManager.addStudent(mResolver, "Ada", "", "", "ada@example.org", "");
		assertEquals("Ada", ada.getInternalId());
		Cursor stored = mResolver.query(BooksStore.Student.CONTENT_URI, null, null, null, null);
		assertTrue(stored.moveToFirst());
		assertEquals("ada@example.org", stored.getString(stored.getColumnIndex("email")));
		stored.close();
		// Adding a student already stored returns true without making a second row.
		assertTrue(BooksManager.addStudent(mResolver, ada));
		assertEquals(1, BooksManager.getAllStudents(mResolver).size());
		// createStudent joins first, middle and last name with single spaces, giving the internal
		// id "Grace B Hopper", by which findStudent finds it.
		BooksStore.Student grace = new CompoundBooksStore(RuntimeEnvironment.getApplication()).createStudent("Grace", "B", "Hopper", "", "");
		assertTrue(BooksManager.addStudent(mResolver, grace));
		assertEquals("Grace B Hopper", BooksManager.findStudent("Grace B Hopper", BooksManager.getAllStudents(mResolver)).getInternalId());
		// getStudentNames lists the stored names followed by the ADD_NEW_AUTHOR entry.
		assertEquals(Arrays.asList("Ada", "Grace B Hopper", BooksManager.ADD_NEW_AUTHOR),
				Arrays.asList(BooksManager.getStudentNames(BooksManager.getAllStudents(mResolver))));
	}

	@Test
	public void booksAreFoundByTheirInternalIdEanOrIsbn() {
		BooksManager.addBook(mResolver, "isbn2", "ean2", "Other", "Other", new ArrayList<String>(), "", "", "");
		// findBookId takes an EAN or an internal id and returns the internal id; bookExists
		// matches an ISBN but not mBook's numeric row id; findBook finds by EAN or ISBN.
		assertEquals("Other", BooksManager.findBookId(mResolver, "ean2"));
		assertEquals("Notes", BooksManager.findBookId(mResolver, "Notes"));
		assertTrue(BooksManager.bookExists(mResolver, "isbn2"));
		assertFalse(BooksManager.bookExists(mResolver, Integer.toString(mBook.getId())));
		assertEquals("Other", BooksManager.findBook(mResolver, "ean2").getTitle());
		assertEquals("Other", BooksManager.findBook(mResolver, "isbn2").getTitle());
	}

	@Test
	public void bookSuggestionsCarryTheTitleAndItsAuthor() throws Exception {
		// A shared singleton; it is given all stored books and forced to reload, and the test
		// waits until it matches the prefix "not" before querying the provider.
		ChannelListDB db = ChannelListDB.getInstance();
		db.setBookList(BooksManager.getAllBooks(mResolver));
		db.forceLoad();
		db.ensureLoaded(RuntimeEnvironment.getApplication());
		waitFor(() -> db.getMatches("not").size() > 0);
		// The typed "NO" matches "notes"; the suggestion's first text is the lower-cased title and
		// its extra data the lower-cased author.
		Cursor cursor = mResolver.query(Uri.parse("content://com.fenmetro.apps.channellistprovider/search_suggest_query/NO"),
				null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("notes", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("ada", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
		cursor.close();
		// Text matching no book gives an empty cursor.
		Cursor none = mResolver.query(Uri.parse("content://com.fenmetro.apps.channellistprovider/search_suggest_query/zz"),
				null, null, null, null);
		assertEquals(0, none.getCount());
		none.close();
	}

	@Test
	public void coversRenderToImagesAndBackgroundsResolveByName() {
		// A 300 by 400 pixel screen; the cover's width and the end cover's height below come from
		// it.
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.widthPixels = 300;
		metrics.heightPixels = 400;
		String cover = ImageUtilities.createCover(RuntimeEnvironment.getApplication(), null, "Notes", "Ada",
				mBook.getCoverImageName(), metrics, null);
		String end = ImageUtilities.createEndCover(RuntimeEnvironment.getApplication(), null, "Notes",
				mBook.getEndCoverImageName(), metrics);
		assertEquals(300, BitmapFactory.decodeFile(cover).getWidth());
		assertEquals(400, BitmapFactory.decodeFile(end).getHeight());
		// createCover returns the path of the written image, BookCover.jpg in the album folder
		// named after the book.
		assertEquals(IOUtilities.getAlbumDir("Notes").getPath() + "/BookCover.jpg", cover);

		// Names resolve only after loadBackGroundResources has filled the lookup; "cover1" then
		// maps to a nonzero resource id.
		IOUtilities.loadBackGroundResources(RuntimeEnvironment.getApplication());
		int id = IOUtilities.getBackGroundResourceId("cover1");
		assertTrue(id != 0);
		// Pixel (5, 5) shows which image was drawn: "cover1" gives its resource's colour, a path
		// to a file that does not exist a different fallback colour.
		assertEquals(Color.rgb(183, 28, 28), background("cover1"));
		assertEquals(Color.rgb(255, 250, 235), background(IOUtilities.getAlbumDir("Notes") + "/nothing"));
		// A path to an existing image file, here the cover just written, also yields a
		// BitmapDrawable.
		assertEquals(BitmapDrawable.class, ImageUtilities.getBackGroundDrawable(RuntimeEnvironment.getApplication(), cover, R.drawable.page_box).getClass());
	}

	/**
	 * The cast requires getBackGroundDrawable to return a BitmapDrawable for the given name.
	 */
	private static int background(String name) {
		return ((BitmapDrawable) ImageUtilities.getBackGroundDrawable(RuntimeEnvironment.getApplication(), name,
				R.drawable.page_box)).getBitmap().getPixel(5, 5);
	}

	@Test
	public void serviceAnswersAreParsedIntoTheResearchPaper() {
		// The constructor gets the topic's wiki, video, book, news and report data, and the
		// getters return the parsed fields.
		ResearchPaper paper = new ResearchPaper("Physics", "relativity");
		assertEquals("Relativity is the theory of space, time and gravity.", paper.getWikiSummary());
		assertEquals("http://www.youtube.com/watch?v=relativity6", paper.getVideoUrl());
		assertEquals("Relativity Simply Explained", paper.getBookName());
		assertEquals("Clocks Confirm Time Dilation", paper.getNewsHeader());
		// parseStringData returns the value after the ":::ReferId=" marker in the report link, the
		// same value getReferId gives.
		assertEquals("2002", TextUtilities.parseStringData(":::ReferId=", paper.getReportLink()));
		assertEquals("2002", paper.getReferId());
		// A page built from the paper's details is enough for ResearchPaper(page, ...) to give the
		// same book name back.
		BooksStore.Page page = BooksManager.createPage(3, -1, "relativity", "paper", paper.getBookDetail(), paper.getVideoDetail(),
				"Physics", 1, 0, 3, paper.getWikiDetail(), "", paper.getNewsDetail(), paper.getReportLink());
		assertEquals("Relativity Simply Explained", new ResearchPaper(page, "Physics", "relativity").getBookName());
		// For a topic the service does not know, getReportDashboard returns an array holding only
		// NULL_SERVICE.
		assertEquals(Arrays.asList(CallWebService.NULL_SERVICE), Arrays.asList(CallWebService.getReportDashboard("Physics", "Nothing")));
		assertEquals(mMedia.baseUrl(), CallWebService.activeDomainName);
	}

	@Test
	public void channelListsLoadGroupsAndTopicsFromTheService() throws Exception {
		// Fully qualified because com.fenmetro.apps has its own ChannelListDB beside this
		// package's; its channels are read only after the wait below.
		com.fenmetro.apps.ChannelListDB apps = com.fenmetro.apps.ChannelListDB.getInstance();
		apps.ensureLoaded(RuntimeEnvironment.getApplication().getResources());
		waitFor(() -> apps.getChannels("Physics") != null);
		assertEquals(Arrays.asList("Quantum Mechanics", "relativity"), apps.getChannels("Physics"));
		// Matching "rel" finds "relativity", whose match carries its group as definition.
		assertEquals("Physics", apps.getMatches("rel").get(0).definition);
		ResearchChannelListDB research = ResearchChannelListDB.getInstance();
		// Loading with the DB app name "fenmeTro" fills the research categories with the four
		// featured subjects.
		research.loadWords(RuntimeEnvironment.getApplication().getResources(), "fenmeTro");
		assertTrue(research.getCategory().containsAll(Arrays.asList("Universe", "Physics", "Computers", "Mathematics")));
	}

	@Test
	public void aSecondLoadRequestDoesNotWaitForASlowService() throws Exception {
		// Port 0 picks any free loopback port, with a backlog of 5; the socket accepts connections
		// but sends nothing until the test writes, so a load from it stays held.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// Points the static service domain at the silent port.
			CallWebService.activeDomainName = "http://127.0.0.1:" + silent.getLocalPort();
			ResearchChannelListDB research = ResearchChannelListDB.getInstance();
			// forceLoad then ensureLoaded starts a load whose request reaches the socket; accept
			// returns that connection and holds it unanswered.
			research.forceLoad(RuntimeEnvironment.getApplication().getResources());
			research.ensureLoaded(RuntimeEnvironment.getApplication().getResources());
			try (Socket loading = silent.accept()) {
				// A second ensureLoaded on its own thread must return while the first load is
				// held; get throws TimeoutException after five seconds otherwise, failing the
				// test.
				FutureTask<Void> again = new FutureTask<Void>(() -> research.ensureLoaded(
						RuntimeEnvironment.getApplication().getResources()), null);
				new Thread(again).start();
				again.get(5, TimeUnit.SECONDS);
				// The held request is sent on to the service, so the load ends as usual.
				String request = new BufferedReader(new InputStreamReader(loading.getInputStream())).readLine();
				// A request line such as "GET /path HTTP/1.1" gives the path as split(" ")[1]; the
				// 307 reply points that request at the same path on mMedia's base address.
				loading.getOutputStream().write(("HTTP/1.1 307 Temporary Redirect\r\nLocation: " + mMedia.baseUrl()
						+ request.split(" ")[1] + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
				waitFor(() -> research.getCategory().size() > 0);
			}
		}
	}

	@Test
	public void editionChecksFollowTheAppName() {
		// Tests run as the free research paper edition, for which all three checks hold.
		assertEquals(MYearBookApp.RESEARCH_PAPER_FREE, MYearBookApp.getAppName());
		assertTrue(MYearBookApp.isFree() && MYearBookApp.isResearchPaper() && MYearBookApp.isResearchPaperApps());
		assertEquals("fenmeTro", MYearBookApp.getDBAppName());
		// The paid edition keeps the same database app name.
		MYearBookApp.setAppName(MYearBookApp.RESEARCH_PAPER_PAID);
		try {
			assertTrue(MYearBookApp.isPaid());
			assertEquals("fenmeTro", MYearBookApp.getDBAppName());
		} finally {
			// The app name is static, so finally sets it back to keep later tests on the free
			// edition even when an assertion fails.
			MYearBookApp.setAppName(MYearBookApp.RESEARCH_PAPER_FREE);
		}
	}
}
