package com.fenmetro.myearbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmetro.stubs.PublishingSiteStub;
import com.fenmetro.stubs.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import nl.siegmann.epublib.epub.EpubReader;

/** Books: made, read, edited, themed and turned into an EPUB. */
public class BookTest extends AppTest {

	private ContentResolver mResolver;
	private BooksStore.Book mBook;

	@Before
	public void makeBook() throws Exception {
		mResolver = RuntimeEnvironment.getApplication().getContentResolver();
		IOUtilities.loadBackGroundResources(RuntimeEnvironment.getApplication());
		ResearchChannelListDB.getInstance().loadWords(RuntimeEnvironment.getApplication().getResources());
		BooksManager.addStudent(mResolver, "Ada", "", "Lovelace", "", "");
		ArrayList<String> authors = new ArrayList<String>(Arrays.asList("Ada Lovelace"));
		mBook = BooksManager.addBook(mResolver, "isbn1", "ean1", "Travels", "Travels", authors, "", "", "");
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.widthPixels = 320;
		metrics.heightPixels = 480;
		String cover = ImageUtilities.createCover(RuntimeEnvironment.getApplication(), null, "Travels", "Ada Lovelace",
				mBook.getCoverImageName(), metrics, null);
		String end = ImageUtilities.createEndCover(RuntimeEnvironment.getApplication(), null, "Travels",
				mBook.getEndCoverImageName(), metrics);
		ResearchPaper paper = new ResearchPaper("Universe", "Black Holes");
		int id = mBook.getId();
		BooksManager.addPage(mResolver, "pageId0", id, "Travels", "image", cover, "", "--Cover--", 0, 1, 0, "Ada Lovelace", "", "", "");
		BooksManager.addPage(mResolver, "pageId1", id, "Table of Contents", "text", "", "", "--TOC--", 0, 3, 1, "Ada Lovelace", "", "", "");
		BooksManager.addPage(mResolver, "pageId2", id, "Harbour", "image", picture("harbour.png"), "", "Trips", 1, 0, 2, "Boats at dawn", "", "", "");
		BooksManager.addPage(mResolver, "pageId3", id, "Notes", "text", "", "", "Trips", 1, 0, 3, "A long day.", "", "", "");
		BooksManager.addPage(mResolver, "pageId4", id, "Maps", "web", "http://maps.example/", "http://maps.example/", "Links", 2, 0, 4, "Maps", "", "http://maps.example/", "");
		BooksManager.addPage(mResolver, "pageId5", id, "Black Holes", "paper", paper.getBookDetail(), paper.getVideoDetail(), "Universe", 3, 0, 5, paper.getWikiDetail(), "", paper.getNewsDetail(), paper.getReportLink());
		BooksManager.addPage(mResolver, "pageId10000", id, "End of Travels", "image", end, "", "--EndCover--", 1000, 2, 10000, "Published by: me", "", "", "");
	}

	private String picture(String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(30, 120, 200));
		File file = new File(IOUtilities.getAlbumDir("Travels"), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	private GridViewPager openReader(int position) {
		MyBooks books = Robolectric.buildActivity(MyBooks.class).setup().get();
		shadowOf(books).getNextStartedActivity();
		books.getListView().performItemClick(null, 0, 0);
		GridViewPager reader = startNext(books, GridViewPager.class);
		reader.mPager.setCurrentItem(position);
		waitFor(() -> fragment(reader).getView() != null);
		return reader;
	}

	private static Fragment fragment(GridViewPager reader) {
		return (Fragment) reader.mPager.getAdapter().instantiateItem(reader.mPager, reader.mPager.getCurrentItem());
	}

	private static void returnResult(Activity from, Activity to) {
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
	}

	private static void pickFile(Activity activity, String path) {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
	}

	private BooksStore.Page storedPage(String title) {
		for (BooksStore.Page page : BooksManager.getAllPages(mResolver, mBook)) {
			if (page.getTitle().equals(title)) return page;
		}
		return null;
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void readerShowsEachPageInItsFragmentAndTheTocJumps() {
		GridViewPager reader = openReader(0);
		assertEquals(7, reader.mPageList.size());
		assertEquals("Travels  1/7", reader.mPagerTitle.getText().toString());
		Class<?>[] kinds = { GridFragment.class, TOCFragment.class, GridFragment.class, GridFragment.class,
				WebFragment.class, MainContentView.class, GridFragment.class };
		for (int i = 0; i < kinds.length; i++) {
			reader.mPager.setCurrentItem(i);
			waitFor(() -> fragment(reader).getView() != null);
			assertEquals(kinds[i], fragment(reader).getClass());
		}
		TextView endText = (TextView) fragment(reader).getView().findViewById(R.id.desc);
		assertEquals(reader.getResources().getDimensionPixelSize(R.dimen.text_size_small), endText.getTextSize(), 0.5f);
		reader.mPager.setCurrentItem(1);
		waitFor(() -> fragment(reader).getView() != null);
		TOCFragment toc = (TOCFragment) fragment(reader);
		ListView chapters = toc.getListView();
		assertEquals("2. Links", chapters.getItemAtPosition(1));
		chapters.performItemClick(null, 1, 1);
		assertEquals(4, reader.mPager.getCurrentItem());
		assertEquals(4, reader.mSeekBar.getProgress());
		TextView title = (TextView) fragment(reader).getView().findViewById(R.id.title);
		title.performClick();
		assertTrue(reader.getSupportActionBar().isShowing());
	}

	@Test
	public void pictureWebAndDocumentPagesAddedFromTheReader() throws Exception {
		GridViewPager reader = openReader(3);
		reader.onOptionsItemSelected(StartApp.item(R.id.add_page));
		ContentList list = startNext(reader, ContentList.class);
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		pickFile(list, picture("beach.png"));
		returnResult(list, reader);
		PhotoIntentActivity photo = startNext(reader, PhotoIntentActivity.class);
		((EditText) photo.findViewById(R.id.szPageTitle)).setText("Beach");
		photo.onOptionsItemSelected(StartApp.item(R.id.menu_save));
		returnResult(photo, reader);
		BooksStore.Page beach = storedPage("Beach");
		assertEquals("Trips", beach.getChapter());
		assertTrue(beach.getImageLoc().endsWith("beach.png"));
		assertEquals("Beach", reader.mPageList.get(reader.mPager.getCurrentItem()).getTitle());

		reader.onOptionsItemSelected(StartApp.item(R.id.add_page));
		ContentList list2 = startNext(reader, ContentList.class);
		((ListView) list2.findViewById(R.id.listview)).performItemClick(null, 6, 6);
		returnResult(list2, reader);
		WebActivity web = startNext(reader, WebActivity.class);
		((EditText) web.findViewById(R.id.szPageTitle)).setText("Museum");
		((EditText) web.findViewById(R.id.webAddr)).setText("museum.example");
		web.findViewById(R.id.pbOK).performClick();
		web.findViewById(R.id.pbRefresh).performClick();
		assertEquals(1, shadowOf((WebView) web.findViewById(R.id.productwebview)).getReloadInvocations());
		web.onOptionsItemSelected(StartApp.item(R.id.menu_save));
		returnResult(web, reader);
		assertEquals("http://museum.example", storedPage("Museum").getWebLoc());
		assertTrue(fragment(reader) instanceof WebFragment);

		reader.onOptionsItemSelected(StartApp.item(R.id.add_page));
		ContentList list3 = startNext(reader, ContentList.class);
		((ListView) list3.findViewById(R.id.listview)).performItemClick(null, 7, 7);
		String doc = new File(IOUtilities.getAlbumDir("Travels"), "report.pdf").getPath();
		pickFile(list3, doc);
		returnResult(list3, reader);
		PhotoIntentActivity report = startNext(reader, PhotoIntentActivity.class);
		((EditText) report.findViewById(R.id.szPageTitle)).setText("Report");
		report.onOptionsItemSelected(StartApp.item(R.id.menu_save));
		returnResult(report, reader);
		assertEquals(doc, storedPage("Report").getDocLoc());
		waitFor(() -> fragment(reader).getView() != null);
		TextView docName = (TextView) fragment(reader).getView().findViewById(R.id.docName);
		assertEquals("report.pdf", docName.getText().toString());
		docName.performClick();
		assertEquals(Uri.fromFile(new File(doc)), shadowOf(reader).getNextStartedActivity().getData());
		reader.onOptionsItemSelected(StartApp.item(R.id.edit_page));
		PhotoIntentActivity edit = startNext(reader, PhotoIntentActivity.class);
		edit.onOptionsItemSelected(StartApp.item(R.id.menu_save));
		assertEquals(doc, storedPage("Report").getDocLoc());
	}

	@Test
	public void pictureWebAndCoverPagesEditedFromTheReader() throws Exception {
		GridViewPager reader = openReader(2);
		reader.onOptionsItemSelected(StartApp.item(R.id.edit_page));
		ActivityController<PhotoIntentActivity> editor = controllerOfNext(reader, PhotoIntentActivity.class);
		editor.get().onOptionsItemSelected(StartApp.item(R.id.menu_select_picture));
		String pier = picture("pier.png");
		pickFile(editor.get(), pier);
		PhotoIntentActivity photo = recreate(editor);
		((EditText) photo.findViewById(R.id.szPageTitle)).setText("Old Harbour");
		photo.onOptionsItemSelected(StartApp.item(R.id.menu_save));
		returnResult(photo, reader);
		assertEquals(2, storedPage("Old Harbour").getPageNbr());
		assertEquals(pier, storedPage("Old Harbour").getImageLoc());
		assertEquals("Old Harbour", reader.mPageList.get(2).getTitle());

		reader.mPager.setCurrentItem(4);
		reader.onOptionsItemSelected(StartApp.item(R.id.edit_page));
		WebActivity web = startNext(reader, WebActivity.class);
		((EditText) web.findViewById(R.id.webAddr)).setText("http://atlas.example/");
		web.findViewById(R.id.pbOK).performClick();
		web.onOptionsItemSelected(StartApp.item(R.id.menu_save));
		returnResult(web, reader);
		assertEquals("http://atlas.example/", storedPage("Maps").getWebLoc());

		reader.mPager.setCurrentItem(0);
		reader.onOptionsItemSelected(StartApp.item(R.id.edit_page));
		CreateCover cover = startNext(reader, CreateCover.class);
		((TextView) cover.findViewById(R.id.szBookTitle)).setText("Voyages");
		cover.onOptionsItemSelected(StartApp.item(R.id.menu_save));
		returnResult(cover, reader);
		assertEquals("Voyages", BooksManager.getAllBooks(mResolver).get(0).getTitle());
		assertTrue(new File(storedPage("Voyages").getImageLoc()).isFile());
		assertEquals("image", storedPage("Voyages").getMediaType());
		assertEquals("Voyages", reader.getTitle().toString());
		reader.onOptionsItemSelected(StartApp.item(R.id.create_epub));
		assertTrue(new File(IOUtilities.getAlbumDir("Voyages"), "Voyages.epub").isFile());
	}

	@Test
	public void researchPageEditedFromTheReaderGetsTheNewTopic() {
		GridViewPager reader = openReader(5);
		reader.onOptionsItemSelected(StartApp.item(R.id.edit_page));
		StartResearchView start = startNext(reader, StartResearchView.class);
		((EditText) start.findViewById(R.id.topic)).setText("Galaxies");
		start.findViewById(R.id.research_ok).performClick();
		ResearchPaperActivity paper = startNext(start, ResearchPaperActivity.class);
		waitFor(() -> ((GridView) paper.findViewById(R.id.myGrid)).getAdapter() != null);
		paper.onOptionsItemSelected(StartApp.item(R.id.menu_save));
		returnResult(paper, start);
		returnResult(start, reader);
		BooksStore.Page page = storedPage("Galaxies");
		assertEquals(5, page.getPageNbr());
		assertTrue(page.getDesc().contains("A galaxy is a system of stars"));
		assertEquals(7, reader.mPageList.size());
	}

	@Test
	public void pagesDeletedAndRenumbered() {
		GridViewPager reader = openReader(3);
		reader.onOptionsItemSelected(StartApp.item(R.id.delete_page));
		assertEquals(6, reader.mPageList.size());
		assertEquals(null, storedPage("Notes"));

		reader.mPager.setCurrentItem(2);
		reader.onOptionsItemSelected(StartApp.item(R.id.update_page));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("2", ((EditText) dialog.findViewById(R.id.szPageNo)).getText().toString());
		((EditText) dialog.findViewById(R.id.szPageNo)).setText("7");
		((EditText) dialog.findViewById(R.id.szChapterNo)).setText("4");
		dialog.findViewById(R.id.pbOk).performClick();
		BooksStore.Page harbour = storedPage("Harbour");
		assertEquals(7, harbour.getPageNbr());
		assertEquals(4, harbour.getChapterNbr());
		assertEquals("Harbour", reader.mPageList.get(4).getTitle());

		reader.mPager.setCurrentItem(4);
		reader.onOptionsItemSelected(StartApp.item(R.id.update_page));
		Dialog empty = ShadowDialog.getLatestDialog();
		((EditText) empty.findViewById(R.id.szPageNo)).setText("");
		empty.findViewById(R.id.pbOk).performClick();
		assertEquals(7, storedPage("Harbour").getPageNbr());
	}

	@Test
	public void pageThemePickedInBckGrndImageListIsStoredAndShown() {
		GridViewPager reader = openReader(2);
		reader.onOptionsItemSelected(StartApp.item(R.id.edit_page));
		PhotoIntentActivity photo = startNext(reader, PhotoIntentActivity.class);
		photo.onOptionsItemSelected(StartApp.item(R.id.menu_change_template));
		BckGrndImageList themes = startNext(photo, BckGrndImageList.class);
		waitFor(() -> true);
		Spinner colors = (Spinner) themes.findViewById(R.id.dbColor);
		colors.setSelection(Arrays.asList(themes.getResources().getStringArray(R.array.colorset)).indexOf("Custom"));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		ArrayList<View> views = new ArrayList<View>();
		collect(picker.getWindow().getDecorView(), views);
		int[] rgb = { 10, 200, 30 };
		int slider = 0;
		for (View view : views) {
			if (view instanceof SeekBar) ((SeekBar) view).setProgress(rgb[slider++]);
		}
		for (View view : views) {
			if (view instanceof android.widget.Button) view.performClick();
		}
		((Spinner) themes.findViewById(R.id.dbTextType)).setSelection(1);
		waitFor(() -> true);
		colors.setSelection(Arrays.asList(themes.getResources().getStringArray(R.array.colorset)).indexOf("Blue"));
		waitFor(() -> true);
		themes.findViewById(R.id.radioBackGround).performClick();
		GridView backgrounds = (GridView) themes.findViewById(R.id.gallery);
		int index = Arrays.asList(IOUtilities.getImages(themes, "final_page_bck")).indexOf("final_page_bck1");
		backgrounds.performItemClick(backgrounds.getAdapter().getView(index, null, backgrounds), index, index);
		themes.findViewById(R.id.pbOK).performClick();
		returnResult(themes, photo);
		photo.onOptionsItemSelected(StartApp.item(R.id.menu_save));
		returnResult(photo, reader);

		BooksStore.Page page = storedPage("Harbour");
		BooksStore.Themes theme = BooksManager.getDefaultTheme(mResolver, mBook, page);
		assertFalse(theme.isDefault());
		assertEquals("final_page_bck1", theme.getBackGroundImage());
		assertEquals(Color.rgb(10, 200, 30), theme.getFontColor(theme.getPageTitleTextFont()));
		assertEquals(Color.BLUE, theme.getFontColor(theme.getPageContentTextFont()));
		TextView title = (TextView) fragment(reader).getView().findViewById(R.id.title);
		assertEquals(Color.rgb(10, 200, 30), title.getCurrentTextColor());
		TextView text = (TextView) fragment(reader).getView().findViewById(R.id.desc);
		assertEquals(Color.BLUE, text.getCurrentTextColor());
	}

	/** Opens the theme screen that the editor started, picks a colour for its first text and presses OK. */
	private static void pickColor(Activity editor, String color) {
		BckGrndImageList themes = startNext(editor, BckGrndImageList.class);
		waitFor(() -> true);
		((Spinner) themes.findViewById(R.id.dbColor)).setSelection(
				Arrays.asList(themes.getResources().getStringArray(R.array.colorset)).indexOf(color));
		waitFor(() -> true);
		themes.findViewById(R.id.pbOK).performClick();
		returnResult(themes, editor);
	}

	@Test
	public void themeChangeOfOneTextLeavesTheOthersAndCancelChangesNothing() {
		GridViewPager reader = openReader(3);
		reader.onOptionsItemSelected(StartApp.item(R.id.edit_page));
		PhotoIntentActivity text = startNext(reader, PhotoIntentActivity.class);
		text.onOptionsItemSelected(StartApp.item(R.id.menu_change_template));
		BckGrndImageList cancelled = startNext(text, BckGrndImageList.class);
		waitFor(() -> true);
		assertEquals("Black", ((Spinner) cancelled.findViewById(R.id.dbColor)).getSelectedItem());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
		cancelled.findViewById(R.id.pbCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		returnResult(cancelled, text);
		text.onOptionsItemSelected(StartApp.item(R.id.menu_change_template));
		pickColor(text, "Red");
		text.onOptionsItemSelected(StartApp.item(R.id.menu_save));
		returnResult(text, reader);
		BooksStore.Themes theme = BooksManager.getDefaultTheme(mResolver, mBook, storedPage("Notes"));
		assertEquals(Color.RED, theme.getFontColor(theme.getPageTitleTextFont()));
		assertEquals(Color.BLACK, theme.getFontColor(theme.getPageContentTextFont()));
		assertEquals(20, theme.getFontSize(theme.getPageContentTextFont()));

		reader.mPager.setCurrentItem(6);
		reader.onOptionsItemSelected(StartApp.item(R.id.edit_page));
		CreateCover end = startNext(reader, CreateCover.class);
		end.onOptionsItemSelected(StartApp.item(R.id.menu_change_fonts));
		pickColor(end, "Magenta");
		end.onOptionsItemSelected(StartApp.item(R.id.menu_save));
		ArrayList<BooksStore.Page> pages = BooksManager.getAllPages(mResolver, mBook);
		BooksStore.Themes endTheme = BooksManager.getDefaultTheme(mResolver, mBook, pages.get(pages.size() - 1));
		assertEquals(Color.MAGENTA, endTheme.getFontColor(endTheme.getPageTitleTextFont()));
		assertEquals(Color.BLACK, endTheme.getFontColor(endTheme.getPageContentTextFont()));
	}

	private static void collect(View view, ArrayList<View> views) {
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), views);
		}
	}

	@Test
	public void coverPhotoChangedInCreateCoverIsRenderedAgain() throws Exception {
		GridViewPager reader = openReader(0);
		File coverFile = new File(storedPage("Travels").getImageLoc());
		long before = coverFile.length();
		reader.onOptionsItemSelected(StartApp.item(R.id.edit_page));
		ActivityController<CreateCover> editor = controllerOfNext(reader, CreateCover.class);
		editor.get().onOptionsItemSelected(StartApp.item(R.id.menu_select_picture));
		String photo = picture("portrait.png");
		pickFile(editor.get(), photo);
		CreateCover cover = recreate(editor);
		cover.onOptionsItemSelected(StartApp.item(R.id.menu_save));
		returnResult(cover, reader);
		assertEquals(photo, BooksManager.getAllBooks(mResolver).get(0).getImageUrl());
		assertTrue(coverFile.length() != before);
	}

	@Test
	public void epubHoldsTheBooksChaptersAndPages() throws Exception {
		BooksStore.Themes theme = new BooksStore.Themes();
		theme.setBookId(mBook.getId());
		theme.setPageId(storedPage("Harbour").getId());
		theme.setBackGroundImage("final_page_bck1");
		BooksManager.saveTheme(mResolver, theme, mBook, storedPage("Harbour"));
		BooksManager.addPage(mResolver, "pageId6", mBook.getId(), "Soup & Bread", "text", "", "", "Trips", 1, 0, 6, "Lunch", "", "", "");
		GridViewPager reader = openReader(0);
		reader.onOptionsItemSelected(StartApp.item(R.id.create_epub));
		File epub = new File(IOUtilities.getAlbumDir("Travels"), "Travels.epub");
		nl.siegmann.epublib.domain.Book book = new EpubReader().readEpub(new FileInputStream(epub));
		String pages = "";
		for (nl.siegmann.epublib.domain.Resource page : book.getContents()) {
			javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(page.getInputStream());
			pages += new String(page.getData(), "UTF-8");
		}
		assertTrue(pages.contains("background-image: url('final_page_bck1.jpg')"));
		assertNotNull(book.getResources().getByHref("final_page_bck1.jpg"));
		assertTrue(pages.contains("Soup &amp; Bread") && !pages.contains("<TAG-"));
		assertEquals("Travels", book.getTitle());
		ArrayList<String> titles = new ArrayList<String>();
		for (nl.siegmann.epublib.domain.TOCReference ref : book.getTableOfContents().getTocReferences()) {
			titles.add(ref.getTitle());
		}
		assertEquals(Arrays.asList("Trips", "--EndCover--"), titles);
		assertEquals("Notes", book.getTableOfContents().getTocReferences().get(0).getChildren().get(0).getTitle());
		assertNotNull(book.getCoverImage());
	}

	@Test
	public void newBookMadeThroughAuthorsContentListAndATextPage() {
		MyBooks books = Robolectric.buildActivity(MyBooks.class).setup().get();
		shadowOf(books).getNextStartedActivity();
		books.onOptionsItemSelected(StartApp.item(R.id.new_book));
		Authors authors = startNext(books, Authors.class);
		((Spinner) authors.findViewById(R.id.spinner_students)).setSelection(1);
		waitFor(() -> true);
		((EditText) authors.findViewById(R.id.fname)).setText("Ben");
		((EditText) authors.findViewById(R.id.bookname)).setText("Diary");
		authors.findViewById(R.id.pbOk).performClick();
		returnResult(authors, books);
		ContentList list = startNext(books, ContentList.class);
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, 5, 5);
		returnResult(list, books);
		PhotoIntentActivity text = startNext(books, PhotoIntentActivity.class);
		((EditText) text.findViewById(R.id.szPageTitle)).setText("Monday");
		((EditText) text.findViewById(R.id.szPageDesc)).setText("Rain all day.");
		text.onOptionsItemSelected(StartApp.item(R.id.menu_save));
		returnResult(text, books);
		GridViewPager reader = startNext(books, GridViewPager.class);
		assertEquals("Diary", reader.mBook.getTitle());
		assertEquals("Ben", reader.mBook.getAuthor());
		assertEquals(Arrays.asList("Diary", "Table of Contents", "Monday", "End of Diary"), Arrays.asList(
				reader.mPageList.get(0).getTitle(), reader.mPageList.get(1).getTitle(), reader.mPageList.get(2).getTitle(),
				reader.mPageList.get(3).getTitle()));
		assertTrue(new File(reader.mPageList.get(0).getImageLoc()).isFile());
		assertEquals(2, books.getListAdapter().getCount());
	}

	@Test
	public void authorsAddedOnceAndEditedWithTheirBooks() {
		MyBooks books = Robolectric.buildActivity(MyBooks.class).setup().get();
		shadowOf(books).getNextStartedActivity();
		for (int i = 0; i < 2; i++) {
			books.onOptionsItemSelected(StartApp.item(R.id.add_author));
			Authors add = startNext(books, Authors.class);
			((EditText) add.findViewById(R.id.fname)).setText("Marie");
			((EditText) add.findViewById(R.id.lname)).setText("Curie");
			add.findViewById(R.id.pbOk).performClick();
		}
		assertTrue(BooksManager.isStudentInDB(mResolver, "Marie Curie"));
		assertEquals(2, BooksManager.getAllStudents(mResolver).size());

		books.onOptionsItemSelected(StartApp.item(R.id.edit_author));
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		choose.getListView().performItemClick(null, 0, 0);
		Authors edit = startNext(books, Authors.class);
		assertEquals("Lovelace", ((EditText) edit.findViewById(R.id.lname)).getText().toString());
		((EditText) edit.findViewById(R.id.mname)).setText("King");
		edit.findViewById(R.id.pbOk).performClick();
		assertTrue(BooksManager.isStudentInDB(mResolver, "Ada King Lovelace"));
		books = Robolectric.buildActivity(MyBooks.class).setup().get();
		shadowOf(books).getNextStartedActivity();
		books.getListView().performItemClick(null, 0, 0);
		assertEquals("Ada King Lovelace", startNext(books, GridViewPager.class).mStudent.getInternalId());
	}

	@Test
	public void searchOverMyBooksOpensTheBook() {
		MyBooks books = Robolectric.buildActivity(MyBooks.class).setup().get();
		shadowOf(books).getNextStartedActivity();
		books.onOptionsItemSelected(StartApp.item(R.id.search_books));
		waitFor(() -> ChannelListDB.getInstance().getMatches("tra").size() > 0);
		books.onOptionsItemSelected(StartApp.item(R.id.search_books));
		waitFor(() -> ChannelListDB.getInstance().getMatches("tra").size() > 0);
		android.database.Cursor cursor = mResolver.query(
				Uri.parse("content://com.fenmetro.apps.channellistprovider/search_suggest_query/Tra"), null, null, null, null);
		assertTrue(cursor.moveToFirst());
		String title = cursor.getString(cursor.getColumnIndex(android.app.SearchManager.SUGGEST_COLUMN_INTENT_DATA));
		cursor.close();
		shadowOf(books).clearNextStartedActivities();
		books.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(title)));
		GridViewPager reader = startNext(books, GridViewPager.class);
		assertEquals("Travels", reader.mBook.getTitle());
		assertEquals(1, ChannelListDB.getInstance().getMatches("tra").size());
	}

	@Test
	public void twentyFirstPageInTheFreeEditionShowsTheUpgradeDialogAndIsNotStored() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoIntentActivity.class);
		intent.putExtra("com.fenmetro.myearbook.book", mBook);
		intent.putExtra("com.fenmetro.myearbook.student", BooksManager.getAllStudents(mResolver).get(0));
		intent.putExtra("com.fenmetro.myearbook.nextpagenbr", 21);
		intent.putExtra("com.fenmetro.myearbook.mediatype", "text");
		intent.putExtra("com.fenmetro.myearbook.content", "");
		intent.putExtra("com.fenmetro.myearbook.defaultChapter", "Trips");
		PhotoIntentActivity photo = Robolectric.buildActivity(PhotoIntentActivity.class, intent).setup().get();
		((EditText) photo.findViewById(R.id.szPageTitle)).setText("Extra");
		photo.onOptionsItemSelected(StartApp.item(R.id.menu_save));
		AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(photo.getString(R.string.upgradetitle), shadowOf(upgrade).getTitle());
		assertEquals(null, storedPage("Extra"));
		assertFalse(photo.isFinishing());
	}

	@Test
	public void tapOnAPictureOpensGridImageActivity() {
		GridViewPager reader = openReader(2);
		fragment(reader).getView().findViewById(R.id.image).performClick();
		GridImageActivity image = startNext(reader, GridImageActivity.class);
		assertTrue(image.mImageLoc.endsWith("harbour.png"));
	}

	private static WebView webView(ProductWebView web) {
		return (WebView) web.findViewById(R.id.productwebview);
	}

	@Test
	public void publishedBookKeepsItsEpubOnTheSiteAndShareOpensItsLink() throws Exception {
		GridViewPager reader = openReader(0);
		reader.onOptionsItemSelected(StartApp.item(R.id.publish));
		ProductWebView publish = startNext(reader, ProductWebView.class);
		assertTrue(shadowOf(webView(publish)).getLastLoadedUrl().startsWith("https://www.shelfpress.example/Account/PublishBook.aspx?mobileDev=true&bookname=Travels"));
		shadowOf(webView(publish)).getWebViewClient().shouldOverrideUrlLoading(webView(publish),
				"https://www.shelfpress.example/FileUploadHandler.ashx?action=save&category=Books&id=42&user=ada");
		waitFor(() -> mSite.file("Travels.epub") != null);
		PublishingSiteStub.Upload upload = mSite.file("Travels.epub");
		File epub = new File(IOUtilities.getAlbumDir("Travels"), "Travels.epub");
		assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(epub.toPath()), upload.content));
		assertEquals("42", upload.fields.get("id"));
		assertEquals("ada", upload.fields.get("user"));
		assertEquals("Ada Lovelace", upload.fields.get("author"));

		reader.onOptionsItemSelected(StartApp.item(R.id.share));
		ProductWebView share = startNext(reader, ProductWebView.class);
		assertTrue(shadowOf(webView(share)).getLastLoadedUrl().contains("ShareBookHandler.ashx?bookname=Travels"));
		shadowOf(webView(share)).getWebViewClient().shouldOverrideUrlLoading(webView(share),
				"https://www.shelfpress.example/Account/ShareBookHandler.ashx?action=0&id=42&user=ada");
		assertTrue(shadowOf(webView(share)).getLastLoadedUrl().contains("bookid%3D42"));
	}

	@Test
	public void exportedBookImportedAgainHasTheSamePagesThemesAndMedia() throws Exception {
		BooksStore.Page harbour = storedPage("Harbour");
		BooksStore.Themes theme = new BooksStore.Themes();
		theme.setBookId(mBook.getId());
		theme.setPageId(harbour.getId());
		theme.setBackGroundImage("final_page_bck1");
		theme.setPageTitleText(Color.RED, 24, "Serif", "Bold");
		BooksManager.saveTheme(mResolver, theme, mBook, harbour);
		GridViewPager reader = openReader(0);
		reader.onOptionsItemSelected(StartApp.item(R.id.export_book));
		File zip = new File(IOUtilities.getAlbumDir("Travels"), "Travels.zip");
		mSite.putFile("Travels.zip", java.nio.file.Files.readAllBytes(zip.toPath()));
		BooksManager.deleteAllPages(mResolver, mBook);
		BooksManager.deleteBook(mResolver, mBook);
		new File(harbour.getImageLoc()).delete();

		MyBooks books = Robolectric.buildActivity(MyBooks.class).setup().get();
		shadowOf(books).getNextStartedActivity();
		books.onOptionsItemSelected(StartApp.item(R.id.import_book));
		ProductWebView web = startNext(books, ProductWebView.class);
		shadowOf(webView(web)).getDownloadListener().onDownloadStart("https://www.shelfpress.example/files/Travels.zip",
				"agent", "attachment", "application/zip", zip.length());
		returnResult(web, books);
		waitFor(() -> books.getListAdapter().getCount() == 1);
		BooksStore.Book book = BooksManager.getAllBooks(mResolver).get(0);
		ArrayList<BooksStore.Page> pages = BooksManager.getAllPages(mResolver, book);
		assertEquals(7, pages.size());
		BooksStore.Page copy = pages.get(2);
		assertEquals("Harbour", copy.getTitle());
		assertTrue(new File(copy.getImageLoc()).isFile());
		BooksStore.Themes copyTheme = BooksManager.getDefaultTheme(mResolver, book, copy);
		assertEquals("final_page_bck1", copyTheme.getBackGroundImage());
		assertEquals(Color.RED, copyTheme.getFontColor(copyTheme.getPageTitleTextFont()));
		assertEquals("Black Holes", pages.get(5).getTitle());
		assertEquals(harbour.getDesc(), copy.getDesc());
	}
}
