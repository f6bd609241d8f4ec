/*
 * Builds the book, page, student and theme objects that the app passes around, and moves them
 * between three forms. Factory methods and setters fill the fields, getContentValues turns them
 * into column values for BooksProvider, and fromCursor reads a provider row back with null text
 * columns as "". writeToParcel and each CREATOR carry the objects through intents. Each
 * CONTENT_URI is computed once, when its class is initialised, from BooksProvider.AUTHORITY as it
 * stands at that moment. Row ids are never written by getContentValues; they come from the
 * database and reach an object through fromCursor, setId or a parcel.
 */
package com.fenmetro.myearbook;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.ArrayList;

/**
 * The entities of a book store (books, pages, authors and page themes) and the factory methods
 * that create them. Each entity carries its fields to and from the content provider and across
 * intents.
 */
public abstract class BooksStore {

	/**
	 * Target widths in pixels for loadCover, which derives the height as one and a half times the
	 * width.
	 */
	public enum ImageSize {
		TINY(60), THUMBNAIL(120), MEDIUM(320), LARGE(640);

		final int width;

		ImageSize(int width) {
			this.width = width;
		}
	}

	/**
	 * Finds the book with the given id, or returns null.
	 */
	public abstract Book findBook(String id);

	/**
	 * Authors are joined with ", ", so ["Ann", "Lee"] becomes "Ann, Lee". The publisher comes from
	 * MYearBookApp.getAppName, not from a parameter, the description stays "" and the id stays 0
	 * until setId or fromCursor sets it.
	 */
	public Book createBook(String isbn, String ean, String internalId, String title, ArrayList authors,
			String imagePath, String bckgrnd, String password) {
		Book book = new Book();
		book.mIsbn = isbn;
		book.mEan = ean;
		book.mInternalId = internalId;
		book.mTitle = title;
		book.mAuthors = TextUtilities.join(authors, ", ");
		book.mImageUrl = imagePath;
		book.mBackGround = bckgrnd;
		book.mPassword = password;
		book.mPublisher = MYearBookApp.getAppName();
		return book;
	}

	/**
	 * Every field except id, book id and internal id is set through update, which fromCursor and
	 * the parcel creator also use.
	 */
	public Page createPage(String internalId, int bookId, String title, String mediaType, String imageLoc,
			String videoLoc, String chapter, int chapterNbr, int coverPage, int pageNbr, String desc,
			String bckGrnd, String webLink, String docLink) {
		Page page = new Page();
		page.mInternalId = internalId;
		page.mBookId = bookId;
		page.update(title, mediaType, imageLoc, videoLoc, chapter, chapterNbr, coverPage, pageNbr, desc, bckGrnd,
				webLink, docLink);
		return page;
	}

	/**
	 * setName also derives the internal id from the three name parts; email and grade are stored
	 * as given.
	 */
	public Student createStudent(String firstName, String middleName, String lastName, String email, String grade) {
		Student student = new Student();
		student.setName(firstName, middleName, lastName);
		student.mEmail = email;
		student.mGrade = grade;
		return student;
	}

	/**
	 * The five attribute values fill mAttr in order and later become columns attr1 to attr5. The
	 * result has id 0, is neither default nor template, and counts as new until setId is called.
	 * Style strings are stored as given, not parsed.
	 */
	public Themes createThemes(int bookId, int pageId, String bckGrndImage, String bookTitleText,
			String pageTitleText, String authorText, String pageContentText, String endTitleText,
			String publisherText, String attr1, String attr2, String attr3, String attr4, String attr5) {
		Themes theme = new Themes();
		theme.mBookId = bookId;
		theme.mPageId = pageId;
		theme.mBackGround = bckGrndImage;
		theme.mBookTitleText = bookTitleText;
		theme.mPageTitleText = pageTitleText;
		theme.mAuthorText = authorText;
		theme.mPageContentText = pageContentText;
		theme.mEndTitleText = endTitleText;
		theme.mPublisherText = publisherText;
		theme.mAttr = new String[] { attr1, attr2, attr3, attr4, attr5 };
		return theme;
	}

	static Uri contentUri(String table) {
		return Uri.parse("content://" + BooksProvider.AUTHORITY + "/" + table);
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column; a
	 * SQL NULL becomes "", so text fields read from the provider are not null.
	 */
	static String text(Cursor c, String column) {
		String value = c.getString(c.getColumnIndexOrThrow(column));
		return value == null ? "" : value;
	}

	/**
	 * A missing column throws here just as in text.
	 */
	static int number(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	public static class Book implements Parcelable {
		public static Uri CONTENT_URI = contentUri("books");

		int mId;
		String mInternalId = "", mIsbn = "", mEan = "", mTitle = "", mAuthors = "", mPublisher = "";
		String mDesc = "", mImageUrl = "", mBackGround = "", mPassword = "";
		/**
		 * Stays 0 unless the row carried pages_count, which the provider adds only to a book query
		 * with no projection; getContentValues does not write it.
		 */
		int mPagesCount;

		public int getId() { return mId; }
		public void setId(int id) { mId = id; }
		public String getInternalIdNoPrefix() { return mInternalId; }
		public String getTitle() { return mTitle; }
		public void setTitle(String title) { mTitle = title; }
		public String getAuthor() { return mAuthors; }
		public void setAuthor(String author) { mAuthors = author; }
		public String getPublisher() { return mPublisher; }
		public void setDesc(String desc) { mDesc = desc; }
		public String getImageUrl() { return mImageUrl; }
		public void setImage(String imageUrl) { mImageUrl = imageUrl; }
		public void setBackGroundImage(String image) { mBackGround = image; }
		/** Number of stored pages, counted when the book is read from the provider. */
		public int getPagesCount() { return mPagesCount; }

		public String getCoverImageName() { return "BookCover.jpg"; }
		public String getEndCoverImageName() { return "BookEndCover.jpg"; }
		/**
		 * Each call builds a new name from the current time in milliseconds, so the caller must
		 * keep the name it gets. An end-cover page picks the EndCoverPhoto_ prefix, and any other
		 * page, or null, picks CoverPhoto_.
		 */
		public String getCoverBackGroundImageName(Page page) {
			return (page != null && page.isEndCover() ? "EndCoverPhoto_" : "CoverPhoto_")
					+ System.currentTimeMillis() + ".jpg";
		}

		/**
		 * The rendered cover image of this book scaled to the given width, or null when the book has
		 * none yet.
		 */
		public Bitmap loadCover(ImageSize size) {
			// The cover is looked up in the album folder named after the title, so changing mTitle
			// changes where this looks.
			File cover = new File(IOUtilities.getAlbumDir(mTitle), getCoverImageName());
			if (!cover.exists()) return null;
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.widthPixels = size.width;
			// Integer arithmetic: TINY asks for 60 by 90 pixels, THUMBNAIL for 120 by 180 and
			// LARGE for 640 by 960.
			metrics.heightPixels = size.width * 3 / 2;
			return ImageUtilities.setPic(cover.getPath(), metrics);
		}

		/**
		 * Every text column is written, so an update with these values overwrites all of them,
		 * blank ones included.
		 */
		public ContentValues getContentValues() {
			ContentValues v = new ContentValues();
			v.put("internal_id", mInternalId);
			v.put("isbn", mIsbn);
			v.put("ean", mEan);
			v.put("title", mTitle);
			// Lower-cased in the default locale so that ordering by sort_title ignores case;
			// mTitle must be non-null here.
			v.put("sort_title", mTitle.toLowerCase());
			v.put("authors", mAuthors);
			v.put("publisher", mPublisher);
			v.put("description", mDesc);
			v.put("image_url", mImageUrl);
			v.put("bckgrnd", mBackGround);
			v.put("password", mPassword);
			return v;
		}

		public static Book fromCursor(Cursor c) {
			Book book = new Book();
			book.mId = number(c, "_id");
			book.mInternalId = text(c, "internal_id");
			book.mIsbn = text(c, "isbn");
			book.mEan = text(c, "ean");
			book.mTitle = text(c, "title");
			book.mAuthors = text(c, "authors");
			book.mPublisher = text(c, "publisher");
			book.mDesc = text(c, "description");
			book.mImageUrl = text(c, "image_url");
			book.mBackGround = text(c, "bckgrnd");
			book.mPassword = text(c, "password");
			// getColumnIndex returns -1 when the column is absent, leaving the count at 0.
			int count = c.getColumnIndex("pages_count");
			if (count >= 0) book.mPagesCount = c.getInt(count);
			return book;
		}

		@Override
		public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// createFromParcel reads the same order: id, page count, then ten strings.
			out.writeInt(mId);
			out.writeInt(mPagesCount);
			out.writeStringArray(new String[] { mInternalId, mIsbn, mEan, mTitle, mAuthors, mPublisher, mDesc,
					mImageUrl, mBackGround, mPassword });
		}

		public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {
			public Book createFromParcel(Parcel in) {
				Book book = new Book();
				book.mId = in.readInt();
				book.mPagesCount = in.readInt();
				String[] s = in.createStringArray();
				// Indices follow the string array written in writeToParcel; a new field must take
				// the same position on both sides.
				book.mInternalId = s[0]; book.mIsbn = s[1]; book.mEan = s[2]; book.mTitle = s[3];
				book.mAuthors = s[4]; book.mPublisher = s[5]; book.mDesc = s[6]; book.mImageUrl = s[7];
				book.mBackGround = s[8]; book.mPassword = s[9];
				return book;
			}

			public Book[] newArray(int size) { return new Book[size]; }
		};
	}

	/**
	 * A page of a book. Its cover code is 0 for a page, 1 for the cover, 2 for the end cover and 3
	 * for the table of contents.
	 */
	public static class Page implements Parcelable {
		public static Uri CONTENT_URI = contentUri("pages");

		/**
		 * mCoverPage holds the cover code described above; mId is 0 until it is loaded or set.
		 */
		int mId, mBookId, mChapterNbr, mCoverPage, mPageNbr;
		String mInternalId = "", mTitle = "", mMediaType = "", mImageLoc = "", mVideoLoc = "", mChapter = "";
		String mDesc = "", mBackGround = "", mWebLoc = "", mDocLoc = "";

		/**
		 * The argument order is shared with fromCursor and the parcel creator, so a change here
		 * must be made there too.
		 */
		public void update(String title, String mediaType, String imageLoc, String videoLoc, String chapter,
				int chapterNbr, int coverPage, int pageNbr, String desc, String bckGrnd, String webLink,
				String docLink) {
			mTitle = title;
			mMediaType = mediaType;
			mImageLoc = imageLoc;
			mVideoLoc = videoLoc;
			mChapter = chapter;
			mChapterNbr = chapterNbr;
			mCoverPage = coverPage;
			mPageNbr = pageNbr;
			mDesc = desc;
			mBackGround = bckGrnd;
			mWebLoc = webLink;
			mDocLoc = docLink;
		}

		public int getId() { return mId; }
		public void setId(int id) { mId = id; }
		public void setBookId(int bookId) { mBookId = bookId; }
		public String getInternalId() { return mInternalId; }
		public void setInternalId(String internalId) { mInternalId = internalId; }
		public String getTitle() { return mTitle; }
		public String getMediaType() { return mMediaType; }
		public String getImageLoc() { return mImageLoc; }
		public String getVideoLoc() { return mVideoLoc; }
		public String getWebLoc() { return mWebLoc; }
		public String getDocLoc() { return mDocLoc; }
		public String getChapter() { return mChapter; }
		public int getChapterNbr() { return mChapterNbr; }
		public void setChapterNumber(int chapterNbr) { mChapterNbr = chapterNbr; }
		public int getPageNbr() { return mPageNbr; }
		public void setPageNumber(int pageNbr) { mPageNbr = pageNbr; }
		public String getDesc() { return mDesc; }
		public String getPageBackGround() { return mBackGround; }
		public boolean isCover() { return mCoverPage == 1; }
		public boolean isEndCover() { return mCoverPage == 2; }
		public boolean isTOC() { return mCoverPage == 3; }
		/**
		 * Media types are compared exactly, case included, so "Image" matches none of these
		 * checks.
		 */
		public boolean isMediaImage() { return "image".equals(mMediaType); }
		public boolean isMediaVideo() { return "video".equals(mMediaType); }
		public boolean isMediaText() { return "text".equals(mMediaType); }
		public boolean isMediaWeb() { return "web".equals(mMediaType); }
		public boolean isMediaDoc() { return "doc".equals(mMediaType); }

		/** The location of the page's own media: its file, web address or research report. */
		public String getMediaLocation() {
			// The checks run in order: video uses mVideoLoc, web uses mWebLoc, doc and paper use
			// mDocLoc, and every other type, text and empty included, falls back to mImageLoc.
			// Example: mediatype "paper" returns the doc location.
			if (isMediaVideo()) return mVideoLoc;
			if (isMediaWeb()) return mWebLoc;
			if (isMediaDoc() || "paper".equals(mMediaType)) return mDocLoc;
			return mImageLoc;
		}

		/**
		 * mId is left out; the database assigns it on insert.
		 */
		public ContentValues getContentValues() {
			ContentValues v = new ContentValues();
			v.put("internal_id", mInternalId);
			// The provider counts a book's pages and filters books/#/pages by this column.
			v.put("bookid", mBookId);
			v.put("title", mTitle);
			v.put("mediatype", mMediaType);
			v.put("imageloc", mImageLoc);
			v.put("videoloc", mVideoLoc);
			v.put("chapter", mChapter);
			v.put("chapternbr", mChapterNbr);
			v.put("coverpage", mCoverPage);
			v.put("pagenbr", mPageNbr);
			v.put("description", mDesc);
			v.put("bckgrnd", mBackGround);
			v.put("webloc", mWebLoc);
			v.put("docloc", mDocLoc);
			return v;
		}

		public static Page fromCursor(Cursor c) {
			Page page = new Page();
			page.mId = number(c, "_id");
			page.mInternalId = text(c, "internal_id");
			page.mBookId = number(c, "bookid");
			page.update(text(c, "title"), text(c, "mediatype"), text(c, "imageloc"), text(c, "videoloc"),
					text(c, "chapter"), number(c, "chapternbr"), number(c, "coverpage"), number(c, "pagenbr"),
					text(c, "description"), text(c, "bckgrnd"), text(c, "webloc"), text(c, "docloc"));
			return page;
		}

		@Override
		public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Numbers and strings go as two arrays, and the creator reads them back in this order.
			out.writeIntArray(new int[] { mId, mBookId, mChapterNbr, mCoverPage, mPageNbr });
			out.writeStringArray(new String[] { mInternalId, mTitle, mMediaType, mImageLoc, mVideoLoc, mChapter,
					mDesc, mBackGround, mWebLoc, mDocLoc });
		}

		public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {
			public Page createFromParcel(Parcel in) {
				Page page = new Page();
				int[] n = in.createIntArray();
				String[] s = in.createStringArray();
				page.mId = n[0];
				page.mBookId = n[1];
				page.mInternalId = s[0];
				// n[2], n[3] and n[4] are the chapter number, cover code and page number as
				// written; s[1] to s[9] run from title to doc location.
				page.update(s[1], s[2], s[3], s[4], s[5], n[2], n[3], n[4], s[6], s[7], s[8], s[9]);
				return page;
			}

			public Page[] newArray(int size) { return new Page[size]; }
		};
	}

	/**
	 * An author. The internal id joins the non-empty name parts with spaces.
	 */
	public static class Student implements Parcelable {
		public static Uri CONTENT_URI = contentUri("students");

		int mId;
		String mInternalId = "", mFirstName = "", mMiddleName = "", mLastName = "", mEmail = "", mGrade = "";

		public int getId() { return mId; }
		public String getInternalId() { return mInternalId; }
		public String getFirstName() { return mFirstName; }
		public String getMiddleName() { return mMiddleName; }
		public String getLastName() { return mLastName; }
		public String getGrade() { return mGrade; }

		/**
		 * The parts are stored as given, but the internal id uses trimmed parts and drops null or
		 * blank ones. Example: "Ann", " " and " Lee" are stored as they are and give the internal
		 * id "Ann Lee".
		 */
		public void setName(String firstName, String middleName, String lastName) {
			mFirstName = firstName;
			mMiddleName = middleName;
			mLastName = lastName;
			ArrayList<String> parts = new ArrayList<String>();
			for (String part : new String[] { firstName, middleName, lastName }) {
				if (part != null && !part.trim().equals("")) parts.add(part.trim());
			}
			mInternalId = TextUtilities.join(parts, " ");
		}

		/**
		 * The internal id is written alongside the names, so it matches them only when the names
		 * were last changed through setName.
		 */
		public ContentValues getContentValues() {
			ContentValues v = new ContentValues();
			v.put("internal_id", mInternalId);
			v.put("firstname", mFirstName);
			v.put("middlename", mMiddleName);
			v.put("lastname", mLastName);
			v.put("email", mEmail);
			v.put("grade", mGrade);
			return v;
		}

		public static Student fromCursor(Cursor c) {
			Student student = new Student();
			student.mId = number(c, "_id");
			// Read as stored, not rebuilt from the name columns.
			student.mInternalId = text(c, "internal_id");
			student.mFirstName = text(c, "firstname");
			student.mMiddleName = text(c, "middlename");
			student.mLastName = text(c, "lastname");
			student.mEmail = text(c, "email");
			student.mGrade = text(c, "grade");
			return student;
		}

		@Override
		public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Id first, then six strings; createFromParcel reads the same order.
			out.writeInt(mId);
			out.writeStringArray(new String[] { mInternalId, mFirstName, mMiddleName, mLastName, mEmail, mGrade });
		}

		public static final Parcelable.Creator<Student> CREATOR = new Parcelable.Creator<Student>() {
			public Student createFromParcel(Parcel in) {
				Student student = new Student();
				student.mId = in.readInt();
				String[] s = in.createStringArray();
				student.mInternalId = s[0]; student.mFirstName = s[1]; student.mMiddleName = s[2];
				student.mLastName = s[3]; student.mEmail = s[4]; student.mGrade = s[5];
				return student;
			}

			public Student[] newArray(int size) { return new Student[size]; }
		};
	}

	/**
	 * The look of a page: its background image and a text style for each kind of text. A text style
	 * is kept as one string "colour;size;font;type".
	 */
	public static class Themes implements Parcelable {
		public static Uri CONTENT_URI = contentUri("themes");

		/**
		 * Also serves as the split regex, where ";" has no special meaning.
		 */
		private static final String SEPARATOR = ";";
		/**
		 * Fallback for each position of a style string: black as its int value, size 20, font
		 * "Default" and type "Normal"; part returns one of these for a missing or empty part.
		 */
		private static final String[] STYLE_DEFAULTS = { Integer.toString(Color.BLACK), "20", "Default", "Normal" };

		int mId, mBookId, mPageId;
		String mInternalId = "", mBackGround = "", mBookTitleText = "", mPageTitleText = "", mAuthorText = "";
		String mPageContentText = "", mEndTitleText = "", mPublisherText = "";
		String[] mAttr = { "", "", "", "", "" };
		/**
		 * mNew is true for a theme built here, false once setId runs (fromCursor calls it), and
		 * setNew turns it back on.
		 */
		boolean mDefault, mTemplate, mNew = true;

		public int getId() { return mId; }
		/**
		 * Assigning an id marks the theme as stored.
		 */
		public void setId(int id) { mId = id; mNew = false; }
		public int getBookId() { return mBookId; }
		public void setBookId(int bookId) { mBookId = bookId; }
		public int getPageId() { return mPageId; }
		public void setPageId(int pageId) { mPageId = pageId; }
		public boolean isDefault() { return mDefault; }
		public void setDefault(boolean isDefault) { mDefault = isDefault; }
		public boolean isTemplate() { return mTemplate; }
		public void setAsTemplate(boolean template) { mTemplate = template; }
		public boolean isNew() { return mNew; }
		public void setNew() { mNew = true; }
		public String getBackGroundImage() { return mBackGround; }
		public void setBackGroundImage(String image) { mBackGround = image; }
		/**
		 * Returns the whole style string, not only the font; pass it to getFont, getFontSize,
		 * getFontColor or getFontType to get one part.
		 */
		public String getPageTitleTextFont() { return mPageTitleText; }
		public String getPageContentTextFont() { return mPageContentText; }

		public void setBookTitleText(int color, int size, String font, String type) { mBookTitleText = style(color, size, font, type); }
		public void setPageTitleText(int color, int size, String font, String type) { mPageTitleText = style(color, size, font, type); }
		public void setAuthorText(int color, int size, String font, String type) { mAuthorText = style(color, size, font, type); }
		public void setPageContentText(int color, int size, String font, String type) { mPageContentText = style(color, size, font, type); }
		public void setEndTitleText(int color, int size, String font, String type) { mEndTitleText = style(color, size, font, type); }
		public void setPublisherText(int color, int size, String font, String type) { mPublisherText = style(color, size, font, type); }

		/**
		 * A non-numeric colour part makes parseInt throw NumberFormatException, while a missing or
		 * empty part gives black.
		 */
		public int getFontColor(String style) { return Integer.parseInt(part(style, 0)); }
		public int getFontSize(String style) { return Integer.parseInt(part(style, 1)); }
		public String getFont(String style) { return part(style, 2); }
		public String getFontType(String style) { return part(style, 3); }

		/**
		 * Colour and size are written as decimal ints and a null font or type becomes its default.
		 * Example: Color.BLACK, 20, null, "Bold" gives "-16777216;20;Default;Bold".
		 */
		private static String style(int color, int size, String font, String type) {
			return color + SEPARATOR + size + SEPARATOR + (font == null ? STYLE_DEFAULTS[2] : font) + SEPARATOR
					+ (type == null ? STYLE_DEFAULTS[3] : type);
		}

		private static String part(String style, int index) {
			// The limit -1 keeps trailing empty parts, so "1;2;;" splits into four parts rather
			// than two; a null style yields no parts, and every lookup then falls back to its
			// default.
			String[] parts = style == null ? new String[0] : style.split(SEPARATOR, -1);
			// Example: for "255;;Serif", index 1 finds an empty size and returns "20", and index 3
			// is past the end and returns "Normal".
			return index < parts.length && !parts[index].equals("") ? parts[index] : STYLE_DEFAULTS[index];
		}

		public ContentValues getContentValues() {
			ContentValues v = new ContentValues();
			v.put("internal_id", mInternalId);
			v.put("bookid", mBookId);
			v.put("pageid", mPageId);
			v.put("bckgrnd", mBackGround);
			v.put("booktitletext", mBookTitleText);
			v.put("pagetitletext", mPageTitleText);
			v.put("authortext", mAuthorText);
			v.put("pagecontenttext", mPageContentText);
			v.put("endtitletext", mEndTitleText);
			v.put("publishertext", mPublisherText);
			// mAttr[0] to mAttr[4] become attr1 to attr5; the loop follows the array's length,
			// while the table has exactly those five columns.
			for (int i = 0; i < mAttr.length; i++) v.put("attr" + (i + 1), mAttr[i]);
			// Flags are stored as 1 or 0; mNew is not stored.
			v.put("isdefault", mDefault ? 1 : 0);
			v.put("istemplate", mTemplate ? 1 : 0);
			return v;
		}

		public static Themes fromCursor(Cursor c) {
			Themes theme = new Themes();
			// Going through setId marks a loaded theme as not new.
			theme.setId(number(c, "_id"));
			theme.mInternalId = text(c, "internal_id");
			theme.mBookId = number(c, "bookid");
			theme.mPageId = number(c, "pageid");
			theme.mBackGround = text(c, "bckgrnd");
			theme.mBookTitleText = text(c, "booktitletext");
			theme.mPageTitleText = text(c, "pagetitletext");
			theme.mAuthorText = text(c, "authortext");
			theme.mPageContentText = text(c, "pagecontenttext");
			theme.mEndTitleText = text(c, "endtitletext");
			theme.mPublisherText = text(c, "publishertext");
			// Fills the existing five-slot array in place.
			for (int i = 0; i < theme.mAttr.length; i++) theme.mAttr[i] = text(c, "attr" + (i + 1));
			theme.mDefault = number(c, "isdefault") != 0;
			theme.mTemplate = number(c, "istemplate") != 0;
			return theme;
		}

		@Override
		public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Three entries in order: six ints (three ids, then three flags as 1 or 0), eight
			// strings, then the attribute array; createFromParcel reads them back in the same
			// order.
			out.writeIntArray(new int[] { mId, mBookId, mPageId, mDefault ? 1 : 0, mTemplate ? 1 : 0, mNew ? 1 : 0 });
			out.writeStringArray(new String[] { mInternalId, mBackGround, mBookTitleText, mPageTitleText,
					mAuthorText, mPageContentText, mEndTitleText, mPublisherText });
			out.writeStringArray(mAttr);
		}

		public static final Parcelable.Creator<Themes> CREATOR = new Parcelable.Creator<Themes>() {
			public Themes createFromParcel(Parcel in) {
				Themes theme = new Themes();
				int[] n = in.createIntArray();
				String[] s = in.createStringArray();
				theme.mId = n[0]; theme.mBookId = n[1]; theme.mPageId = n[2];
				theme.mDefault = n[3] != 0; theme.mTemplate = n[4] != 0; theme.mNew = n[5] != 0;
				theme.mInternalId = s[0]; theme.mBackGround = s[1]; theme.mBookTitleText = s[2];
				theme.mPageTitleText = s[3]; theme.mAuthorText = s[4]; theme.mPageContentText = s[5];
				theme.mEndTitleText = s[6]; theme.mPublisherText = s[7];
				// Replaces the five-slot array with the parceled one, so its length is whatever
				// the sender wrote.
				theme.mAttr = in.createStringArray();
				return theme;
			}

			public Themes[] newArray(int size) { return new Themes[size]; }
		};
	}
}
