package com.fenmetro.myearbook;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenmetro.myearbook.BooksStore.Book;
import com.fenmetro.myearbook.BooksStore.Page;
import com.fenmetro.myearbook.BooksStore.Student;
import com.fenmetro.myearbook.BooksStore.Themes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 This class manages the book store by bridging from internal entity objects to content providers.
 */
@SuppressWarnings("rawtypes")
public class BooksManager {
    /**
     * Label appended as the last entry of the array from getStudentNames.
     */
    public final static String ADD_NEW_AUTHOR = "Add New Author";
    
    /**
     * Width and height passed to createBookCover for covers cached by loadAndAddBook.
     */
    static final int BOOK_COVER_WIDTH = 100;
    static final int BOOK_COVER_HEIGHT = 120;
    
    /**
     * Selection strings are built once in the static block; each "?" is bound, in order, to the
     * entries of the argument array passed with it.
     */
    private static String sBookSelection;
    private static String sBookIdSelection;
    private static String sUpdateBookSelection;
    private static String sPageIdSelection;
    private static String sThemeSelection;
    private static String sAllPagesSelection;
    private static String sUpdateStudentSelection;
    /**
     * These argument arrays are shared by every method below and overwritten on each call, so one
     * call must finish its query, update or delete before another call fills them.
     */
    private static String[] sArguments1 = new String[1];
    private static String[] sArguments2 = new String[2];
    private static String[] sArguments3 = new String[3];
    
    private static final String[] PROJECTION_ID_IID = new String[] {
        "_id",
        "internal_id",
    };

    private static final String[] PROJECTION_ID = new String[] {
        "_id",
    };
    
    /**
     * Created when the class is loaded, so MYearBookApp.getContext() must already return a context
     * by the first use of BooksManager.
     */
    private static BooksStore mBookStore = new CompoundBooksStore(MYearBookApp.getContext());
    
    
    /** avoid instantiation */
    private BooksManager() {} 
    
    static {
        StringBuilder buffer = new StringBuilder();
        buffer.append("_id");
        buffer.append("=?"); 
        sBookSelection = buffer.toString();
        
        buffer = new StringBuilder();
        buffer.append("internal_id");
        buffer.append("=?");
        sBookIdSelection = buffer.toString();
        // Three placeholders, for example "internal_id=? OR ean=? OR isbn=?", so one value can
        // match the internal id, EAN or ISBN column.
        sBookIdSelection = sBookIdSelection + " OR " + "ean" + "=?"
                + " OR " + "isbn" + "=?";
        
        buffer = new StringBuilder();
        buffer.append("_id");
        buffer.append("=?");
        sUpdateBookSelection = buffer.toString();
        
        buffer = new StringBuilder();
        buffer.append("bookid");
        buffer.append("=?");
        sPageIdSelection = buffer.toString();
        // Two placeholders: the book id is bound first, then the page _id.
        sPageIdSelection = sPageIdSelection + " AND " + "_id" + "=?";
        
        buffer = new StringBuilder();
        buffer.append("bookid");
        buffer.append("=?");
        sThemeSelection = buffer.toString();
        // Two placeholders: the book id is bound first, then the page id.
        sThemeSelection = sThemeSelection + " AND " + "pageid" + "=?";
        
        buffer = new StringBuilder();
        buffer.append("bookid");
        buffer.append("=?");
        sAllPagesSelection = buffer.toString();
              
        buffer = new StringBuilder();
        buffer.append("_id");
        buffer.append("=?");
        sUpdateStudentSelection = buffer.toString();
        
    }
    
    /**
     Returns all available books from the local storage.
     
     @param cr The content resolver to be used for access
     @return an array of books.
     @see com.fenmetro.myearbook.BooksStore.Book
     */
    public static ArrayList<Book> getAllBooks(ContentResolver cr) {
        Uri baseUri = Book.CONTENT_URI;
        return getAllBooks(cr, baseUri);
    }

    /**
     Returns all available books from the local storage.
     
     @param cr The content resolver to be used for access
     @param baseUri The base URI for the book to access from local storage
     
     @return an array of books.
     @see com.fenmetro.myearbook.BooksStore.Book
     */
    public static ArrayList<Book> getAllBooks(ContentResolver cr, Uri baseUri) {
        Cursor cursor = null;
        ArrayList<Book> listOfBook = new ArrayList<Book>();
        try {
            
            // Rows come back ordered by sort_title, which sets the order of the returned list.
            cursor = cr.query(
                    baseUri, // base uri
                    null, // projection
                    null, //selection/where
                    null, //selection args for where clause (?)
                    "sort_title ASC" // sort order
                    );
            // moveToFirst only runs when there are rows. The loop reads exactly count rows,
            // advancing after each, and an empty result gives an empty list.
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
            }
            for (int i = 0; i < count; i++) {
                Book book = Book.fromCursor(cursor);
                listOfBook.add(book);
                cursor.moveToNext();
            }            
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listOfBook;
    }
    
    /**
     Returns all available pages for a book from the local storage.
     
     @param cr The content resolver to be used for access
     @param aBook The book to access pages from the local storage
     
     @return all available pages for this book from the local storage.
     @see com.fenmetro.myearbook.BooksStore.Page
     */
    public static ArrayList<Page> getAllPages(ContentResolver cr, Book aBook) {
        Uri baseUri = Book.CONTENT_URI;
        return getAllPages(cr, baseUri, aBook);
    }

    /**
     Returns all available pages for a book from the local storage.
     
     @param cr The content resolver to be used for access
     @param booksuri The base URI for the book to access from local storage
     @param aBook The book to access pages from the local storage
     
     @return all available pages for this book from the local storage.
     @see com.fenmetro.myearbook.BooksStore.Page
     */
    public static ArrayList<Page> getAllPages(ContentResolver cr, Uri booksuri, Book aBook) {
        Cursor cursor = null;
        ArrayList<Page> listOfPage = new ArrayList<Page>();
        try {
            // For book id 7 this appends "/7/pages" to the books URI.
            String pageURI = "/" + aBook.getId() +"/pages";
            Uri baseUri = Uri.parse(booksuri.toString() + pageURI );
            // Pages are ordered by chapter number, then by page number within a chapter.
            cursor = cr.query(
                    baseUri, // base uri
                    null, // projection
                    null, //selection/where
                    null, //selection args for where clause (?)
                    "chapternbr ASC, pagenbr ASC" // sort order
                    );
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
            }
            for (int i = 0; i < count; i++) {
                Page page = Page.fromCursor(cursor);
                listOfPage.add(page);
                cursor.moveToNext();
            }            
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listOfPage;
    }
    
    /**
     Returns all available Students from the local storage.
     
     @param cr The content resolver to be used for access
     
     @return all available Students from the local storage.
     @see com.fenmetro.myearbook.BooksStore.Student
     */
    public static ArrayList<Student> getAllStudents(ContentResolver cr) {
        Uri baseUri = Student.CONTENT_URI;
        return getAllStudents(cr, baseUri);
    }

    /**
     Returns all available Students from the local storage.
     
     @param cr The content resolver to be used for access
     @param studenturi The base URI for the student to access from local storage

     @return all available Students from the local storage.
     @see com.fenmetro.myearbook.BooksStore.Student
     */
    public static ArrayList<Student> getAllStudents(ContentResolver cr, Uri studenturi) {
        Cursor cursor = null;
        ArrayList<Student> listOfStudents = new ArrayList<Student>();
        try {   
            Uri baseUri = studenturi;
            // Students are ordered by internal_id; isStudentInDB and getStudentNames see this
            // order when called with the default URI.
            cursor = cr.query(
                    baseUri, // base uri
                    null, // projection
                    null, //selection/where
                    null, //selection args for where clause (?)
                    "internal_id ASC" // sort order
                    );
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
            }
            for (int i = 0; i < count; i++) {
                Student student = Student.fromCursor(cursor);
                listOfStudents.add(student);
                cursor.moveToNext();
            }            
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listOfStudents;
    }

    /**
     Returns all available themes of a book from the local storage.
     
     @param cr The content resolver to be used for access
     @param aBook The book whose themes are retrieved

     @return all available themes from the local storage.
     @see com.fenmetro.myearbook.BooksStore.Themes
     */
    public static ArrayList<Themes> getAllThemes(ContentResolver cr, Book aBook) {
        Uri baseUri = Themes.CONTENT_URI;
        return getAllThemes(cr, baseUri, aBook);
    }
    
    /**
     Returns all available themes of a book from the local storage.
     
     @param cr The content resolver to be used for access
     @param themeuri The base URI for the themes to access from local storage
     @param aBook The book whose themes are retrieved
     
     @return all available themes from the local storage.
     @see com.fenmetro.myearbook.BooksStore.Themes
     */
    
       public static ArrayList<Themes> getAllThemes(ContentResolver cr, Uri themeuri, Book aBook) {
           Cursor cursor = null;
           ArrayList<Themes> listOfThemes = new ArrayList<Themes>();
           try {
               
               String bookIDPath  = Integer.toString(aBook.getId());
               // The themes URI gets the book id as its last segment, for example id 3 gives
               // "<themes uri>/3".
               Uri baseUri = Uri.parse(themeuri.toString() + "/" + bookIDPath);
               // Themes are ordered by internal_id, which decides which template or default theme
               // counts as last.
               cursor = cr.query(
                       baseUri, // base uri
                       null, // projection
                       null, //selection/where
                       null, //selection args for where clause (?)
                       "internal_id ASC" // sort order
                       );
               int count = cursor.getCount();
               if (count > 0) {
                   cursor.moveToFirst();
               }
               for (int i = 0; i < count; i++) {
                   Themes theme = Themes.fromCursor(cursor);
                   listOfThemes.add(theme);
                   cursor.moveToNext();
               }            
           } finally {
               if (cursor != null) {
                   cursor.close();
               }
           }
           return listOfThemes;
       }
    
    /**
     * Picks the theme for a page. A theme whose page id matches is returned at once. Otherwise the
     * last template theme is used for pages that are neither cover nor end cover. Failing that,
     * the last theme flagged default is used, and if there is none, a new Themes marked default.
     */
    public static Themes getDefaultTheme(ContentResolver cr, Book aBook, Page aPage) {
        ArrayList<Themes> themeList = BooksManager.getAllThemes(cr, aBook);
		Themes defaultTheme = new Themes();
		defaultTheme.setDefault(true);

		Themes templateTheme = null;
		@SuppressWarnings("rawtypes")
        Iterator itr = themeList.iterator();
        Themes thm;
        int pageid = aPage.getId();

		while (itr.hasNext()) {
			thm = (Themes) itr.next();
			// The first theme matching the page wins and is returned before any later template or
			// default flag is read.
			if (thm.getPageId() == pageid) {
				defaultTheme = thm;
				return defaultTheme;
			}
			// Later entries overwrite earlier ones, so with several template or default themes the
			// last one in internal_id order is kept.
			if (thm.isTemplate()) {
				templateTheme = thm;
			}
			if (thm.isDefault()) {
				defaultTheme = thm;
			}
		}
		// covers keep the default theme; other pages use the template if there is one
		if (!aPage.isCover() && !aPage.isEndCover()) {
			if (templateTheme != null)
				defaultTheme = templateTheme;
		}
		return defaultTheme;
	}
    
    /**
     * Returns the last template theme in internal_id order, or null when the book has none.
     */
    public static Themes getTemplateTheme(ContentResolver cr, Book aBook) {
        ArrayList<Themes> themeList = BooksManager.getAllThemes(cr, aBook);
        
		Themes templateTheme = null;
		@SuppressWarnings("rawtypes")
        Iterator itr = themeList.iterator();
        Themes thm;

		while (itr.hasNext()) {
			thm = (Themes) itr.next();
			if (thm.isTemplate()) {
			    templateTheme = thm;
			}
		}
		return templateTheme;
	}

    /**
     Finds the internal id of a book from the local storage.
     
     @param cr The content resolver to be used for access
     @param internalId The book id to be looked up.
     @return the book's internal id if found.  Null otherwise.
     @see com.fenmetro.myearbook.BooksStore.Book
     */
    public static String findBookId(ContentResolver cr, String internalId) {
        Cursor cursor = null;
        try {
            sArguments3[2] = internalId;
            sArguments3[1] = internalId;
            sArguments3[0] = internalId;
            
            cursor = cr.query(
                    Book.CONTENT_URI,         // URI
                    PROJECTION_ID_IID,    // projection
                    sBookIdSelection,     // selection
                    sArguments3,          // selection arguments
                    null);
            
            int count = cursor.getCount();
            if (count > 0) {
                if (cursor.moveToFirst()) {
                    return cursor
                            .getString(cursor.getColumnIndexOrThrow("internal_id"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }    
    
    /**
     Checks is a book with the provided id is available from the local store
     
     @param cr The content resolver to be used for access
     @param id The book id to check

     @return indicates if the book exists.
     */
    public static boolean bookExists(ContentResolver cr, String id) {
        Cursor cursor = null;
        try {
            sArguments3[2] = id;
            sArguments3[1] = id;
            sArguments3[0] = id;
            
            cursor = cr.query(
                    Book.CONTENT_URI,         // URI
                    PROJECTION_ID,        // projection
                    sBookIdSelection,     // selection
                    sArguments3,          // selection arguments
                    null);
            
            int count = cursor.getCount();
            return (count > 0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     Adds a book found in the given <code>BooksStore</code> to the local store.
     If the book is found, its cover is cached and the book is inserted through
     the content provider.
     
     @param cr The content resolver to be used for access
     @param id The book id (internal id) to be added
     @param bookStore The book store holding the book information
     @return the newly added book if successfull otherwise <code>null</code>
     @see BooksStore
     @see Book
     */
    public static Book loadAndAddBook(ContentResolver cr, String id, BooksStore bookStore) {
        // Returns null when the store has no such book. A missing TINY cover does not stop the
        // insert, only the caching.
        Book book = bookStore.findBook(id);
        if (book != null) {
            Bitmap bitmap = book.loadCover(BooksStore.ImageSize.TINY);
            if (bitmap != null) {
                // Scales the cover to BOOK_COVER_WIDTH by BOOK_COVER_HEIGHT before it is cached.
                bitmap = ImageUtilities.createBookCover(bitmap, BOOK_COVER_WIDTH, BOOK_COVER_HEIGHT);
                ImportUtilities.addBookCoverToCache(book, bitmap);
            }
            // The book is returned only when the provider reports a new row.
            Uri uri = cr.insert(Book.CONTENT_URI, book.getContentValues());
            if (uri != null) {
                return book;
            }
        }
        return null;
    }
    
    /**
     * Sets the book id from the inserted row's URI. The second path segment must hold a number:
     * for a path "/books/42" the segments are ["books", "42"], so get(1) gives 42. If insert
     * returns null, the book keeps the id it had. A non-numeric segment throws
     * NumberFormatException.
     */
    public static Book addBook(ContentResolver cr, String isbn, String ean, String internalId, String title, ArrayList authors, String imagePath, String bckgrnd, String password) {
		Book book = mBookStore.createBook(isbn, ean, internalId, title, authors,
				imagePath, bckgrnd, password);
		Uri bookuri = cr.insert(BooksStore.Book.CONTENT_URI,
				book.getContentValues());
		if (bookuri != null) {
			String idstr = bookuri.getPathSegments().get(1);
			book.setId(Integer.parseInt(idstr));
		}
	    return book;
    }
    
    /**
     * The id is taken from the returned URI as in the method above; the book is returned unchanged
     * when insert returns null.
     */
    public static Book addBook(ContentResolver cr, Book book) {
        Uri uri = cr.insert(Book.CONTENT_URI, book.getContentValues());
        if (uri != null) {
            String idstr = uri.getPathSegments().get(1);
            book.setId(Integer.parseInt(idstr));
        }
        return book;
    }
        
    public static Page createPage(int pagenbr, int BookId, String Title, String MediaType, String ImageLoc, String VideoLoc, String Chapter, int ChapterNbr, int CoverPage, int PageNbr, String Desc, String BckGrnd, String Weblink, String Doclink) {
        // The internal id is derived from pagenbr, for example 5 gives "pageid5". The page is only
        // created, not inserted.
        String InternalId = "pageid" + pagenbr;
        return mBookStore.createPage( InternalId, BookId, Title, MediaType, ImageLoc, VideoLoc, Chapter, ChapterNbr, CoverPage, PageNbr, Desc, BckGrnd, Weblink, Doclink);
    }

    /**
     * Creates and inserts the page, taking its id from the second path segment of the returned URI
     * when insert succeeds.
     */
    public static Page addPage(ContentResolver cr, String InternalId, int BookId, String Title, String MediaType, String ImageLoc, String VideoLoc, String Chapter, int ChapterNbr, int CoverPage, int PageNbr, String Desc, String BckGrnd, String Weblink, String Doclink) {
		Page page = mBookStore.createPage( InternalId, BookId, Title, MediaType,
				ImageLoc, VideoLoc, Chapter, ChapterNbr, CoverPage, PageNbr,
				Desc, BckGrnd, Weblink, Doclink);

		Uri bookuri = cr.insert(BooksStore.Page.CONTENT_URI,
				page.getContentValues());
		if (bookuri != null) {
			String idstr = bookuri.getPathSegments().get(1);
			page.setId(Integer.parseInt(idstr));
		}
	    return page;
    }
    
    /**
     * Inserts the page and sets its id from the returned URI when one is given.
     */
    public static Boolean addPage(ContentResolver cr, Page page) {
		Uri bookuri = cr.insert(BooksStore.Page.CONTENT_URI,
				page.getContentValues());
		if (bookuri != null) {
			String idstr = bookuri.getPathSegments().get(1);
			page.setId(Integer.parseInt(idstr));
		}

        return bookuri != null;
    }
    
    /**
     * Creates and inserts a student; the insert result is not read, so the returned student has no
     * id taken from it.
     */
    public static Student addStudent(ContentResolver cr, String Firstname, String Middlename, String Lastname, String Email, String Grade) {
        Student stud = mBookStore.createStudent(Firstname, Middlename, Lastname, Email, Grade);
		cr.insert(BooksStore.Student.CONTENT_URI, stud.getContentValues());
		
        return stud;
    }
    
    /**
     * Returns true when a student with the same internal id is already stored (nothing is
     * inserted) or when the insert returns a URI. Returns false only when the student was absent
     * and the insert returned null.
     */
    public static Boolean addStudent(ContentResolver cr, Student stud) {
        boolean  bCreated = true;
        
        String internalId = stud.getInternalId();
        bCreated = BooksManager.isStudentInDB(cr, internalId);
        if(bCreated == false) {
    		Uri studenturi = cr.insert(BooksStore.Student.CONTENT_URI, stud.getContentValues());
    		
    		if (studenturi != null) {
    		    bCreated = true;
    		}
        }
        
        return bCreated;
    }
    
    public static Themes addThemes(ContentResolver cr, String InternalId, int BookId, int PageId, String BckGrndImage, String BookTitleText, String PageTitleText, String AuthorText, String PageContentText, String EndTitleText, String PublisherText, String Attr1, String Attr2, String Attr3, String Attr4, String Attr5) {
    	Themes themes = mBookStore.createThemes(BookId, PageId, BckGrndImage, BookTitleText, PageTitleText, AuthorText, PageContentText,  EndTitleText,  PublisherText,  Attr1,  Attr2,  Attr3, Attr4, Attr5 );
		Uri themeuri = cr.insert(BooksStore.Themes.CONTENT_URI, themes.getContentValues());
		if (themeuri != null) {
			String idstr = themeuri.getPathSegments().get(1);
			themes.setId(Integer.parseInt(idstr));
		}
 	    return themes;
    }

    /**
     * Returns false when insert returns null; the theme id is then left as it was.
     */
    public static boolean addThemes(ContentResolver cr,  Themes theme) {
        boolean bAdded = true;
        Uri themeuri = cr.insert(BooksStore.Themes.CONTENT_URI, theme.getContentValues());
        if (themeuri != null) {
            String idstr = themeuri.getPathSegments().get(1);
            theme.setId(Integer.parseInt(idstr));
        }
        else {
            bAdded = false;
        }
        return bAdded;
    }
    
    /**
     Deletes a book from the book store
     
     @param cr The content resolver to be used for access
     @param book The book to be deleted
     @return indicates if the book was deleted
     */
    public static boolean deleteBook(ContentResolver cr, Book book) {
        // Deletes by the book's _id; true when at least one row was removed.
        sArguments1[0] = Integer.toString(book.getId());
        int rows = cr.delete(Book.CONTENT_URI, sBookSelection, sArguments1);
        return (rows > 0);
    }
    
    public static boolean deletePage(ContentResolver cr, Book book, String pageRef, Page aPage) {
        sArguments2[0] = Integer.toString(book.getId());
        sArguments2[1] = Integer.toString(aPage.getId());
        
        String bookID = Integer.toString(book.getId());
        // The URI ends in "/<bookId>/pageid". The selection limits the delete to the given book id
        // and page _id.
        Uri baseUrl = Uri.parse(Book.CONTENT_URI.toString() + "/" + bookID + "/" + "pageid");
        int rows = cr.delete(baseUrl, sPageIdSelection, sArguments2);
        return (rows > 0);
    }

    public static boolean deleteAllPages(ContentResolver cr, Book book) {
        sArguments1[0] = Integer.toString(book.getId());
        
        // Removes every page of the book, so the result is false when the book had no pages.
        String pagesURI = "/" + book.getId() + "/pages";
        Uri baseUri = Uri.parse(Book.CONTENT_URI.toString() + pagesURI );

        int rows = cr.delete(baseUri, sAllPagesSelection, sArguments1);
        return (rows > 0);
    }
    
    public static boolean deleteTheme(ContentResolver cr, Book book, String themeRef) {
        sArguments2[0] = Integer.toString(book.getId());
        sArguments2[1] = themeRef;
        
        String bookID = Integer.toString(book.getId());
        // themeRef is matched against the pageid column; the URI ends in "/<bookId>/themeid".
        Uri baseUrl = Uri.parse(Themes.CONTENT_URI.toString() + "/" + bookID + "/" + "themeid") ;
        int rows = cr.delete(baseUrl, sThemeSelection, sArguments2);
        return (rows > 0);
    }
    
    public static int updateStudent(ContentResolver cr,  Student stud) {
        int rows = 0;
        sArguments1[0] = Integer.toString(stud.getId());
        
        String studentId = Integer.toString(stud.getId());
        // The student id appears both in the URI path and as the _id selection argument.
        Uri baseUrl = Uri.parse(Student.CONTENT_URI.toString() + "/" + studentId );
        rows = cr.update(baseUrl, stud.getContentValues(), sUpdateStudentSelection, sArguments1);

        return rows;
    }
    
    public static int updateBook(ContentResolver cr, Book book) {
        int rows = 0;
        sArguments1[0] = Integer.toString(book.getId());
        
        String bookID = Integer.toString(book.getId());
        // The book id appears both in the URI path and as the _id selection argument.
        Uri baseUrl = Uri.parse(Book.CONTENT_URI.toString() + "/" + bookID );
        rows = cr.update(baseUrl, book.getContentValues(), sUpdateBookSelection, sArguments1);

        return rows;
    }
    
    public static int updatePage(ContentResolver cr, Book aBook, Page aPage) {
        int rows = 0;
        sArguments2[0] = Integer.toString(aBook.getId());
        sArguments2[1] = Integer.toString(aPage.getId());
        
        String bookID = Integer.toString(aBook.getId());
        Uri baseUrl = Uri.parse(Book.CONTENT_URI.toString() + "/" + bookID + "/" + "pageid");
        rows = cr.update(baseUrl, aPage.getContentValues(), sPageIdSelection, sArguments2);

        return rows;
    }
    
    public static int updateTheme(ContentResolver cr, Themes aTheme) {
        int rows = 0;
        // The theme row is matched by its book id and page id, not by its own id, so every theme
        // row with that book and page pair receives these values.
        sArguments2[0] = Integer.toString(aTheme.getBookId());
        sArguments2[1] = Integer.toString(aTheme.getPageId());
        
        String bookID = Integer.toString(aTheme.getBookId());
        Uri baseUrl = Uri.parse(Themes.CONTENT_URI.toString() + "/" + bookID + "/themeid");
        rows = cr.update(baseUrl, aTheme.getContentValues(), sThemeSelection, sArguments2);

        return rows;
    }
    
    public static void saveTheme(ContentResolver cr, Themes theme, Book book, Page page) {

		// Cover, end cover and TOC pages never clear another template flag. For other pages,
		// saving a template theme first takes the flag away from the template found by
		// getTemplateTheme, so the book keeps one template.
		if (!page.isCover() && !page.isEndCover() && !page.isTOC()) {
			if (theme.isTemplate()) {
				Themes exTheme = getTemplateTheme(cr, book);
				if (exTheme != null) {
					// A new theme has no stored id yet, so any existing template is another theme.
					// A stored theme skips the clearing when the template found is itself.
					if (theme.isNew()) {
						exTheme.setAsTemplate(false);
						updateTheme(cr, exTheme);
					} else {
						if (theme.getId() != exTheme.getId()) {
							exTheme.setAsTemplate(false);
							updateTheme(cr, exTheme);
						}
					}
				}
			}
		}
		// The old template is cleared before this theme is written. New themes are inserted;
		// stored ones are updated by book id and page id.
		if (theme.isNew()) {
			addThemes(cr, theme);
		} else {
			updateTheme(cr, theme);
		}
    }

    /**
     * Returns the first matching row as a Book, or null when nothing matches.
     */
    public static Book findBook(ContentResolver cr, String bookPath) {
        Cursor cursor = null;
        Book book = null;
        try {
            sArguments3[2] = bookPath;
            sArguments3[1] = bookPath;
            sArguments3[0] = bookPath;

            cursor = cr.query(
                    Book.CONTENT_URI,         // URI
                    null,                 // projection
                    sBookIdSelection,     // selection
                    sArguments3,          // selection arguments
                    null);
            
            int count = cursor.getCount();            
            if (count > 0) {
                if (cursor.moveToFirst()) {
                    book = Book.fromCursor(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return book;
    }
    
    /**
     * Queries the given URI as is and returns its first row as a Book, or null when empty.
     */
    public static Book findBook(ContentResolver cr, Uri bookUri) {
        Cursor cursor = null;
        Book book = null;
        try {
            
            cursor = cr.query(
                    bookUri,          // URI
                    null,                 // projection
                    null,     // selection
                    null,          // selection arguments
                    null);
            
            int count = cursor.getCount();            
            if (count > 0) {
                if (cursor.moveToFirst()) {
                    book = Book.fromCursor(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return book;
    }

    /**
     * Exact, case-sensitive match on internal id; the first match is returned, or null. Every
     * student in the list needs a non-null internal id.
     */
    public static Student findStudent(String studentName, ArrayList<Student> studentList) {
        Student stud = null;
        int studSize = studentList.size();
        for(int i=0; i < studSize; i++) {
            stud = studentList.get(i);
            String studname = stud.getInternalId();
            if(studname.equals(studentName)) {
                return stud;
            }
        }
        return null;
    }

    /**
     * Matches by numeric id and returns the list index, or -1 when absent.
     */
    public static int findStudent(Student inStud, ArrayList<Student> studentList) {
        Student stud = null;
        int studSize = studentList.size();
        for(int i=0; i < studSize; i++) {
            stud = studentList.get(i);
            if(inStud.getId() == stud.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The returned array always has one more entry than the list, with ADD_NEW_AUTHOR last. For
     * example ["a", "b"] becomes ["a", "b", ADD_NEW_AUTHOR], and an empty list gives only the
     * label.
     */
    public static String[] getStudentNames(ArrayList<Student> mStudentList) {
        int listSize = mStudentList.size();
        String studarr[];
        Student stud;
        
        if(listSize == 0) {
            studarr = new String[1];
            studarr[0] = BooksManager.ADD_NEW_AUTHOR;
            return studarr;
        }
        studarr = new String[listSize + 1];
        
        for(int i=0; i < listSize; i++) {
            stud = mStudentList.get(i);
            String studname = stud.getInternalId();
            studarr[i] = studname;
        }
        studarr[listSize] = BooksManager.ADD_NEW_AUTHOR;
        return studarr;
    }

    /**
     * Loads every stored student on each call and compares internal ids to key exactly; null
     * entries are skipped.
     */
    public static boolean isStudentInDB(ContentResolver res, String key) {
        ArrayList<Student> studentArray = getAllStudents(res);
        Student stud;
        boolean isFound = false;
        
        for(int i = 0; i < studentArray.size(); i++) {
            stud = studentArray.get(i);
            if(stud != null) {
                String studname = stud.getInternalId();
                if(studname.equals(key)) {
                    isFound = true;
                    return isFound;
                }
            }
        }
       
        return isFound;
       
    }
	

    /**
     * Writes the book as "<title>.zip" in its folder: first an entry "book.json" with the book, its
     * pages and its themes, then the media files of its pages. Returns the zip file.
     */
    public static File exportBook(ContentResolver cr, Book book) {
        File zip = new File(IOUtilities.getAlbumDir(book.getTitle()), book.getTitle() + ".zip");
        ZipOutputStream zos = null;
        try {
            JSONObject json = new JSONObject();
            json.put("book", toJson(book.getContentValues()));
            LinkedHashSet<String> media = new LinkedHashSet<String>();
            JSONArray pages = new JSONArray();
            for (Page page : getAllPages(cr, book)) {
                pages.put(toJson(page.getContentValues()).put("_id", page.getId()));
                for (String loc : new String[] {page.getImageLoc(), page.getVideoLoc(), page.getDocLoc()}) {
                    if (new File(loc).isFile()) media.add(loc);
                }
            }
            json.put("pages", pages);
            JSONArray themes = new JSONArray();
            for (Themes theme : getAllThemes(cr, book)) {
                themes.put(toJson(theme.getContentValues()));
            }
            json.put("themes", themes);
            zos = new ZipOutputStream(new FileOutputStream(zip));
            zos.putNextEntry(new ZipEntry("book.json"));
            zos.write(json.toString().getBytes("UTF-8"));
            zos.closeEntry();
            for (String loc : media) {
                IOUtilities.writeMediaZipEntry(book.getTitle() + "/" + new File(loc).getName(), loc, zos);
            }
            return zip;
        } catch (Exception e) {
            return null;
        } finally {
            IOUtilities.closeStream(zos);
        }
    }

    /**
     * Stores a book written by exportBook as a new book, with its pages, themes and media in its
     * folder, and returns it.
     */
    public static Book importBook(ContentResolver cr, File zip) throws IOException, JSONException, ClassNotFoundException {
        JSONObject json = null;
        String title = "";
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.getName().equals("book.json")) {
                    json = new JSONObject(IOUtilities.readObj(zis));
                    title = json.getJSONObject("book").getString("title");
                } else {
                    IOUtilities.readWriteMedia(zis, ze, title);
                }
            }
        } finally {
            IOUtilities.closeStream(zis);
        }
        Uri bookUri = cr.insert(Book.CONTENT_URI, toValues(json.getJSONObject("book")));
        String bookId = bookUri.getPathSegments().get(1);
        String dir = IOUtilities.getAlbumDir(title).getPath() + File.separator;
        HashMap<String, String> pageIds = new HashMap<String, String>();
        JSONArray pages = json.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            ContentValues values = toValues(pages.getJSONObject(i));
            String oldId = values.getAsString("_id");
            values.remove("_id");
            values.put("bookid", bookId);
            for (String column : new String[] {"imageloc", "videoloc", "docloc"}) {
                String loc = values.getAsString(column);
                if (loc != null && !loc.equals("") && new File(dir + new File(loc).getName()).isFile()) {
                    values.put(column, dir + new File(loc).getName());
                }
            }
            pageIds.put(oldId, cr.insert(Page.CONTENT_URI, values).getPathSegments().get(1));
        }
        JSONArray themes = json.getJSONArray("themes");
        for (int i = 0; i < themes.length(); i++) {
            ContentValues values = toValues(themes.getJSONObject(i));
            values.put("bookid", bookId);
            values.put("pageid", pageIds.get(values.getAsString("pageid")));
            cr.insert(Themes.CONTENT_URI, values);
        }
        return findBook(cr, bookUri);
    }

    private static JSONObject toJson(ContentValues values) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : values.keySet()) {
            json.put(key, values.get(key));
        }
        return json;
    }

    private static ContentValues toValues(JSONObject json) throws JSONException {
        ContentValues values = new ContentValues();
        Iterator<?> keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            values.put(key, json.getString(key));
        }
        return values;
    }

}
