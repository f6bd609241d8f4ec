/*
 * Builds an EPUB file for one yearbook book from its stored pages, with the student as author. The
 * constructor loads the page list and four raw HTML templates. create() then adds the cover HTML
 * and a scaled cover image, and walks the pages in order, sending each to processPage,
 * processTextPage or processEndCover. Those fill a template through getHTML or getEndHTML and add
 * image resources, HTML resources and table-of-contents sections. setTheme fills the background
 * and font tags, and mBckGrndImageList, kept per instance, makes sure each background image is
 * added to the book only once.
 */
package com.fenmetro.myearbook;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubWriter;
import nl.siegmann.epublib.util.ResourceUtil;

public class CreateEBook {
	
	/**
	 * Percent values written into the img attributes: 80% wide for landscape images, and a 50%
	 * height for landscape images or for portrait images that have a description.
	 */
	private final static int IMAGE_WIDTH = 80;
	private final static int IMAGE_HEIGHT = 50;
	/**
	 * Total page height in percent, split between the image and the text block, so image height
	 * plus TAG_TXTHEIGHT always adds up to 80.
	 */
	private final static int PAGE_HEIGHT = 80;
	
	/**
	 * Loaded once in the constructor; create() relies on its order to group consecutive pages
	 * under chapter sections.
	 */
	ArrayList<BooksStore.Page> mPageList;
	BooksStore.Book mBook;
	String mCoverImageUrl;
	Context mContext;
	String mHtmlTemplate;
	String mTextTemplate;
	String mCoverTemplate;
	String mFilepath;
	String mEndCoverTemplate;
	BooksStore.Student mStudent;
	DisplayMetrics mImageMetrics;
	/**
	 * Names of background images already added as book resources; setBackGroundImage checks it so
	 * a shared background is stored only once.
	 */
	ArrayList<String> mBckGrndImageList;
	BooksStore.Page mPage;

    /**
     * Placeholders inside the raw templates; String.replace swaps every occurrence of each one
     * literally.
     */
    private final static CharSequence TAG_TITLE = "<TAG-TITLE>";
    private final static CharSequence TAG_DESC = "<TAG-DESC>";    
    private final static CharSequence TAG_IMAGE = "<TAG-IMAGE>";
    private final static CharSequence TAG_TXTHEIGHT = "<TAG-TXTHEIGHT>";
    private final static CharSequence TAG_IMGHEIGHT = "<TAG-IMGHEIGHT>";
    private final static CharSequence TAG_IMGWIDTH = "<TAG-IMGWIDTH>";
    private final static CharSequence TAG_BCKGRNDIMG = "<TAG-BCKGRNDIMG>";
    private final static CharSequence TAG_TITSIZE = "<TAG-TITSIZE>";
    private final static CharSequence TAG_TITFONT = "<TAG-TITFONT>";
    private final static CharSequence TAG_TITCOLOR = "<TAG-TITCOLOR>";
    private final static CharSequence TAG_TITSTYLE = "<TAG-TITSTYLE>";
    private final static CharSequence TAG_TITTYPE = "<TAG-TITTYPE>";
    private final static CharSequence TAG_DESSIZE = "<TAG-DESSIZE>";
    private final static CharSequence TAG_DESFONT = "<TAG-DESFONT>";
    private final static CharSequence TAG_DESCOLOR = "<TAG-DESCOLOR>";
    private final static CharSequence TAG_DESSTYLE = "<TAG-DESSTYLE>";
    private final static CharSequence TAG_DESTYPE = "<TAG-DESTYPE>";
    private final static CharSequence TAG_IMGSIZE = "<TAG-IMGSIZE>";
	
	/**
	 * Does all the loading up front (pages, album path, templates), so create() only builds and
	 * writes the book.
	 */
	public CreateEBook(final BooksStore.Book book, final BooksStore.Student stud, ContentResolver resolver, DisplayMetrics imageMetrics){
        mBook = book;
        mStudent = stud;
        
        mPageList = BooksManager.getAllPages(resolver, mBook);
        book.getTitle();
        
        // Ends with the separator so file names can be appended directly, as for the cover image
        // and the final .epub.
        mFilepath =	IOUtilities.getAlbumDir(book.getTitle()).getPath() + File.separator;
		mCoverImageUrl = mFilepath + book.getCoverImageName();
		mContext = MYearBookApp.getContext();
        // Each template is read once here and copied by value into every page, because replace
        // returns a new string.
        mHtmlTemplate = IOUtilities.readRawTextFile(mContext, R.raw.htmltemplate);
        mCoverTemplate = IOUtilities.readRawTextFile(mContext, R.raw.covertemplate);
        mEndCoverTemplate = IOUtilities.readRawTextFile(mContext, R.raw.endcovertemplate);
        mTextTemplate = IOUtilities.readRawTextFile(mContext, R.raw.texttemplate);     
        mImageMetrics = imageMetrics;
        mBckGrndImageList = new ArrayList<String>();
	}
	
	/**
	 * Returns true only after the EPUB has been written; any exception along the way is logged and
	 * gives false.
	 */
	public boolean create(){
		
		try{
			/*
			 * Create the epub book
			 */
			Book epubBook = new Book();
			/*
			 * Set the title
			 */
			epubBook.getMetadata().addTitle(mBook.getTitle());
			
			/*
			 * Add an Author
			 */
			epubBook.getMetadata().addAuthor(new Author(mStudent.getFirstName(), mStudent.getLastName()));
			epubBook.getMetadata().addPublisher("InstaBooklet");
	
			/*
			 * Set cover page and cover image
			 */
			
	        File file = IOUtilities.createHtml(mBook.getTitle(),"cover.html",mCoverTemplate);
	        
	        // The fixed href "cover.html" and id "cover" name the cover page inside the book.
	        Resource coverRsrcHtml =
	              ResourceUtil.createResource(file);
	        coverRsrcHtml.setHref("cover.html");
	        coverRsrcHtml.setId("cover");
	        epubBook.addResource(coverRsrcHtml);
	        
	        epubBook.setCoverPage(coverRsrcHtml);
	      	        
	        String filepath =	IOUtilities.getAlbumDir(mBook.getTitle()).getPath() + File.separator;
			String coverImageUrl = filepath + mBook.getCoverImageName();
			
			// The cover is decoded and scaled to mImageMetrics, then written to a temp file whose
			// bytes become the cover resource.
			Bitmap scaledCoverBmp = ImageUtilities.setPic(coverImageUrl,  mImageMetrics);
	        
			File tempCoverImage = ImageUtilities.createScaledBitmapFile(MYearBookApp.getContext(), scaledCoverBmp);
			FileInputStream fis1 = new FileInputStream(tempCoverImage);
            Resource coverRsrcImage = new Resource(fis1, "cover.jpg");
			// The stream is closed only after the Resource has been built from it.
			IOUtilities.closeStream(fis1);
			coverRsrcImage.setHref("cover.jpg");
			coverRsrcImage.setId("cover-image");
			epubBook.addResource(coverRsrcImage);
			epubBook.setCoverImage(coverRsrcImage);

			// Sets the N in image_N.jpg. It is bumped for text and end-cover pages too, so numbers
			// can skip: an image page, a text page and an image page give image_1.jpg and
			// image_3.jpg.
			int imageNbr = 1;
			// Latest top-level TOC section; later pages of the same chapter are nested under it.
			TOCReference newChapter = null;
			// Highest chapter number seen so far; a page with a larger number opens a new section.
			int lastChapterNbr = 0;
			
	       /*
			 * loop thru the chapters, add the pages under each chapter
			 */
			for (int i=0;i <mPageList.size(); i++){
			    BooksStore.Page page = mPageList.get(i);
			    // Video, web, document and research pages are left out of the book and do not use
			    // up an image number.
			    if (page.isMediaVideo() || page.isMediaWeb() || page.isMediaDoc() || page.getMediaType().equals("paper")){
			    	continue;
			    }
				String chapter = page.getChapter();
				
				int cnbr = page.getChapterNbr();
				String chapterStr = Integer.toString(cnbr) + ". " +chapter;
				// Cover and TOC pages are skipped because the cover was already built above, and
				// they take no image number.
				if (chapter.equals("--Cover--") ||
						chapter.equals("--TOC--")){
					continue;
				} else if(chapter.equals("--EndCover--")){
					newChapter = processEndCover(imageNbr, chapterStr, epubBook,
							page, lastChapterNbr, newChapter);
					
					// Kept in step with the normal path so the chapter after the end cover still
					// compares against the right number.
					if (cnbr > lastChapterNbr) {
						lastChapterNbr = cnbr;
					}
					imageNbr += 1;
					continue;
				}
						
				// Text pages get a template without an image; every other remaining media type
				// goes through processPage with an image.
				if (page.isMediaText()){
					newChapter = processTextPage(chapterStr, epubBook, page,
							lastChapterNbr, newChapter);
					
				} else {
					newChapter = processPage(imageNbr, chapterStr, epubBook, page,
											lastChapterNbr, newChapter);
				}
				// Updated only after the page is processed, so processPage sees the old value.
				// Chapter numbers 1, 1, 2 give: a new section (1 > 0), a nested page, then a new
				// section (2 > 1).
				if (cnbr > lastChapterNbr) {
					lastChapterNbr = cnbr;
				}
				
				imageNbr += 1;
			}

			// Create EpubWriter
			EpubWriter epubWriter = new EpubWriter();
			
			// Write the Book as Epub
			epubWriter.write(epubBook, new FileOutputStream(mFilepath +  mBook.getTitle() + ".epub"));							
			return true;
		} catch (Exception e){
			// The whole book fails as one unit; no partial result is returned to the caller.
			Log.e("Create Book:" , "Error in" + e.getMessage());
		}
		return false;
	}

	/**
	 * Builds the image page, then either opens a new chapter section or nests the page under
	 * newChapter, and returns the section to carry forward.
	 */
	private TOCReference processPage(int imageNbr, String chapterStr,
			Book epubBook, BooksStore.Page page, int lastChapterNbr,
			TOCReference newChapter) throws IOException {
		
		String chapter;
		String imgOrientation;
		int cnbr;
		chapter = page.getChapter();
		
		cnbr = page.getChapterNbr();
		// Rebuilt from the page, so the chapterStr argument has no effect; the result looks like
		// "3. Sports".
		chapterStr = Integer.toString(cnbr) + ". " +chapter;
		
		String imagename = "image_" + imageNbr + ".jpg";
		// Decides width- or height-based sizing in getHTML, from the decoded bitmap's shape.
		imgOrientation = createImageResource(page.getImageLoc(), imagename, epubBook);
		
		// Only the first page of a higher chapter number carries the numbered chapter heading in
		// its title; later pages pass "" and show just their own title.
		if (cnbr > lastChapterNbr) {
			File htmlFi = getHTML(chapterStr, page.getTitle(), 
					page.getDesc(), imagename, page, epubBook, imgOrientation);
			Resource htmlRsrc = 
					ResourceUtil
							.createResource(htmlFi);
			htmlRsrc.setTitle(chapter);
			// The TOC entry uses the bare chapter name, while the page heading includes the
			// number.
			newChapter = epubBook.addSection(chapter, htmlRsrc);
		} else {
			File htmlFi = getHTML("", page.getTitle(), 
					page.getDesc(), imagename, page, epubBook, imgOrientation);
			Resource htmlRsrc = 
					ResourceUtil
							.createResource(htmlFi);
			htmlRsrc.setTitle(page.getTitle());
			// Added as a child of the current chapter section in the table of contents.
			epubBook.addSection(newChapter, page.getTitle(),
					htmlRsrc);
		}
		return newChapter;
	}
	
	/**
	 * Same chapter logic as processPage, but fills the text-only template and adds no image.
	 */
	private TOCReference processTextPage(String chapterStr,
			Book epubBook, BooksStore.Page page, int lastChapterNbr,
			TOCReference newChapter) throws IOException {
		
		String chapter;
		int cnbr;
		chapter = page.getChapter();
		
		cnbr = page.getChapterNbr();
		chapterStr = Integer.toString(cnbr) + ". " +chapter;
		
		if (cnbr > lastChapterNbr) {
			File htmlFi = getHTML(chapterStr, page.getTitle(), 
					page.getDesc(), page,  epubBook);
			Resource htmlRsrc = 
					ResourceUtil
							.createResource(htmlFi);
			htmlRsrc.setTitle(chapter);
			newChapter = epubBook.addSection(chapter, htmlRsrc);
		} else {
			File htmlFi = getHTML("", page.getTitle(), 
					page.getDesc(), page, epubBook);
			Resource htmlRsrc = 
					ResourceUtil
							.createResource(htmlFi);
			htmlRsrc.setTitle(page.getTitle());
			epubBook.addSection(newChapter, page.getTitle(),
					htmlRsrc);
		}
		return newChapter;
	}


	/**
	 * The end cover always becomes its own top-level section, which is returned as the new current
	 * chapter.
	 */
	private TOCReference processEndCover(int imageNbr, String chapterStr,
			Book epubBook, BooksStore.Page page,int lastChapterNbr, TOCReference newChapter) throws IOException {
		
		String chapter;
		String imagename = "image_" + imageNbr + ".jpg";
		createImageResource(page.getImageLoc(), imagename, epubBook);

		chapter = page.getChapter();
		File htmlFi = getEndHTML(page.getTitle(), 
				page.getDesc(), imagename, page, epubBook);
		Resource htmlRsrc = 
				ResourceUtil
						.createResource(htmlFi);
		htmlRsrc.setTitle(page.getTitle());
		newChapter = epubBook.addSection(chapter, htmlRsrc);
		return newChapter;
	}
	
	/**
	 * Returns "width" for landscape bitmaps and "height" otherwise; a square image counts as
	 * "height".
	 */
	private String createImageResource(String imageLoc, String imagename, Book epubBook)
			throws IOException {
		String imgOrientation = "height";
		
		Bitmap bmpImg = ImageUtilities.setPic(imageLoc, mImageMetrics);
		if (bmpImg.getWidth() > bmpImg.getHeight()) {
			imgOrientation = "width";
		}
		File tempImage = ImageUtilities.createScaledBitmapFile(MYearBookApp.getContext(), bmpImg);
		FileInputStream fis = new FileInputStream(tempImage);
        // The href is imagename, which must match the src that getHTML writes into the page.
        Resource image = new Resource( fis,imagename);
		IOUtilities.closeStream(fis);
		epubBook.addResource(image);
		// The cached bitmap is recycled only after the scaled temp file has been written from it.
		ImageUtilities.removeBitmapFromMemCache(imageLoc).recycle();
		System.gc();		
		return imgOrientation;
	}	
	
	/**
	 * Like createImageResource, but decodes a bundled resource id instead of a file path.
	 */
	private void createBackGroundImageResource(int id, String imagename, Book epubBook)
			throws IOException {
				
		Bitmap bmpImg = ImageUtilities.setPic(MYearBookApp.getContext(), id, mImageMetrics);
		File tempImage = ImageUtilities.createScaledBitmapRsrc(MYearBookApp.getContext(),  bmpImg);
		FileInputStream fis = new FileInputStream(tempImage);
        Resource image = new Resource( fis,imagename);
        IOUtilities.closeStream(fis);
        epubBook.addResource(image);
	}
	
    /**
     * Fills the image template. With an image and a description: image height 50, text 30. With an
     * image but no description: 80 and 0. With a null img: 0 and 80, and the image tags stay
     * unfilled.
     */
    public File  getHTML(String chapter, String title, String desc, String img, 
    		BooksStore.Page page,  Book book, String imgOrientation) throws IOException
        {
        Context cont = MYearBookApp.getContext();
    	ContentResolver resolver = cont.getContentResolver();
        BooksStore.Themes theme = BooksManager.getDefaultTheme(resolver,mBook, page);
    	int image2Display = IMAGE_HEIGHT;
    	//Create HTML_Resource
    	String page2Parse = mHtmlTemplate;
    	String pageTitle = title;
    	// Compares references; callers pass the literal "", which is the same interned string, so
    	// continuation pages keep only their own title.
    	if (chapter != "") {
    		pageTitle = chapter + " " + title;
    	}
    	page2Parse = page2Parse.replace(TAG_TITLE, TextUtils.htmlEncode(pageTitle));
    	if (desc != null) {
    		// HTML-encoding comes first so the inserted <br/> tags are not escaped. Each \r or \n
    		// becomes its own break, so "\r\n" gives two.
    		desc = TextUtils.htmlEncode(desc);
    		desc = desc.replaceAll("[\n\r]", "<br/>");
    	}
    	page2Parse = page2Parse.replace(TAG_DESC, desc != null ? desc : "");    	
    	if (img != null){
        	page2Parse = page2Parse.replace(TAG_IMAGE, img);
        	page2Parse = page2Parse.replace(TAG_IMGSIZE, imgOrientation);
        	// Checked after encoding, so only an empty or null description lets the image take the
        	// full page height.
        	if ((desc == null) || (desc.equals(""))) {
        		image2Display = PAGE_HEIGHT;
        	} 
    	} else {
    		image2Display = 0;
    	}
    	int description2Display = PAGE_HEIGHT - image2Display;
    	String widthString = "width=\"";
    	String heightString = "height=\"";
    	// Landscape images get a fixed 80% width and 50% height whether or not there is text; only
    	// portrait images use the computed image2Display.
    	if (imgOrientation.equals("width")) {
    		//TODO make height dynamic
    		String newWTag = widthString + Integer.toString(IMAGE_WIDTH) + "%\""; 
    		String newHTag = heightString +  Integer.toString(IMAGE_HEIGHT) + "%\"";
    	    page2Parse = page2Parse.replace(TAG_IMGHEIGHT, newHTag);
    	    page2Parse = page2Parse.replace(TAG_IMGWIDTH, newWTag);
    	} else {
    		String newHTag = heightString +  Integer.toString(image2Display) + "%\"";
    	    page2Parse = page2Parse.replace(TAG_IMGHEIGHT, newHTag);
    	    page2Parse = page2Parse.replace(TAG_IMGWIDTH, "");
    	}

	    page2Parse = page2Parse.replace(TAG_TXTHEIGHT, Integer.toString(description2Display));
	    
	    // Cover, end-cover and TOC pages skip the theme, so their background and font tags are
	    // left as they are.
	    if (!(page.isCover() || page.isEndCover() || page.isTOC())) {
	        page2Parse = setTheme(theme, page2Parse, book);
	    }
    	
	//Create HTML file
        File file = IOUtilities.createHtml(mBook.getTitle(),title.replaceAll(" ","") + ".html",page2Parse);

        return file;
        
	}
    
	// Get HTML with Text only
    public File  getHTML(String chapter, String title, String desc, BooksStore.Page page,  Book book) throws IOException
        {
        Context cont = MYearBookApp.getContext();
    	ContentResolver resolver = cont.getContentResolver();
        BooksStore.Themes theme = BooksManager.getDefaultTheme(resolver,mBook, page);
    	int description2Display = PAGE_HEIGHT;
    	//Create HTML_Resource
    	String page2Parse = mTextTemplate;
    	String pageTitle = title;
    	if (chapter != "") {
    		pageTitle = chapter + " " + title;
    	}
    	page2Parse = page2Parse.replace(TAG_TITLE, TextUtils.htmlEncode(pageTitle));
    	if (desc != null) {
    		desc = TextUtils.htmlEncode(desc);
    		desc = desc.replaceAll("[\n\r]", "<br/>");
    	}
    	page2Parse = page2Parse.replace(TAG_DESC, desc != null ? desc : "");    	

	    page2Parse = page2Parse.replace(TAG_TXTHEIGHT, Integer.toString(description2Display));
	    
	    page2Parse = setTheme(theme, page2Parse, book);
    	
	//Create HTML file
        File file = IOUtilities.createHtml(mBook.getTitle(),title.replaceAll(" ","") + ".html",page2Parse);

        return file;
        
	}
    

    /**
     * Only the image tag is filled; the title is used just to name the HTML file.
     */
    public File  getEndHTML(String title, String desc, String img, 
    		BooksStore.Page page,  Book book) throws IOException
        {
        Context cont = MYearBookApp.getContext();
    	ContentResolver resolver = cont.getContentResolver();
        BooksManager.getDefaultTheme(resolver,mBook, page);
    	//Create HTML_Resource
    	String page2Parse = mEndCoverTemplate;
    	
    	if (img != null){
        	page2Parse = page2Parse.replace(TAG_IMAGE, img);
    	}
    	
	//Create HTML file
        File file = IOUtilities.createHtml(mBook.getTitle(),title.replaceAll(" ","") + ".html",page2Parse);

        return file;
        
	}
    
    /**
     * Background first, then title fonts, then content fonts; each step replaces only its own
     * tags, so the order does not change the result.
     */
    private String setTheme(BooksStore.Themes theme, String htmlStr, Book epubBook) 
    		throws IOException{
    	String str;
    	str = setBackGroundImage(theme, htmlStr, epubBook);
    	str = setTitleFont(theme, str);
    	str = setContentFont(theme, str);
    	return str;
    	
    }

	/**
	 * Fills the background tag with the theme's background image, added to the book once, or with
	 * "none" when the page has no background image.
	 */
	private String setBackGroundImage(BooksStore.Themes theme, String htmlStr,
			Book epubBook) throws IOException {
		// A default theme or an id of 0 gives the CSS value "none" instead of an image.
		String bgStr = theme.getBackGroundImage();
		int id = IOUtilities.getBackGroundResourceId(bgStr);
		if (theme.isDefault() || id == 0) {
			return htmlStr.replace(TAG_BCKGRNDIMG, "none");
		}
		String imagename = bgStr + ".jpg";
		// The name is recorded only after the resource was added, so a failed add is retried on a
		// later page.
		if (checkBackGroundEntry(mBckGrndImageList, bgStr) < 0) {
			createBackGroundImageResource(id, imagename, epubBook);
			mBckGrndImageList.add(bgStr);
		}
		// The url refers to the resource href set in createBackGroundImageResource.
		return htmlStr.replace(TAG_BCKGRNDIMG, "url('" + imagename + "')");
	}

    private String setTitleFont(BooksStore.Themes theme, String htmlStr) {
    	
    	String titleFont = theme.getPageTitleTextFont();
    	String htmlStr2;
    	//check if title font is set
    	if (!theme.isDefault() && !titleFont.equals("")) {
    		int titleSize = theme.getFontSize(titleFont);
    		int titleFontColor = theme.getFontColor(titleFont);
    		// Drops the alpha byte of the ARGB color: 0xFF336699 becomes 0x336699 and is formatted
    		// as "#336699"; %06X keeps leading zeros, as in "#0000FF".
    		titleFontColor = titleFontColor & 0x00FFFFFF;
    		String titleFontColorString = String.format("#%06X", titleFontColor);
    		String titleFontType = theme.getFont(titleFont);
    		String titleFontStyle = theme.getFontType(titleFont);
    		htmlStr2 = htmlStr.replace(TAG_TITSIZE,  Integer.toString(titleSize))
    	    	.replace(TAG_TITFONT, BckGrndImageList.getHtmlFont(titleFontType))
    	    	.replace(TAG_TITCOLOR, titleFontColorString)
    	    	.replace(TAG_TITSTYLE, BckGrndImageList.getHtmlStyle(titleFontStyle))
    	    	.replace(TAG_TITTYPE, BckGrndImageList.getHtmlWeight(titleFontStyle));
    	} else {
    		// Fallback title style used when the theme is default or names no title font: 40,
    		// sans-serif, black, normal, bold.
    		htmlStr2 = htmlStr.replace(TAG_TITSIZE, "40")
    			.replace(TAG_TITFONT, "sans-serif")
    			.replace(TAG_TITCOLOR, "#000000")
    			.replace(TAG_TITSTYLE, "normal")
    			.replace(TAG_TITTYPE, "bold");
    		
    	}
    	
    	return htmlStr2;
	}
    
    private String setContentFont(BooksStore.Themes theme, String htmlStr){

    	String contentFont = theme.getPageContentTextFont();
    	String htmlStr2;
    	//check if content font is set
    	if (!theme.isDefault() && !contentFont.equals("")) {
    		int contentSize = theme.getFontSize(contentFont);
    		int contentFontColor = theme.getFontColor(contentFont);
    		contentFontColor = contentFontColor & 0x00FFFFFF;
    		String contentFontColorString = String.format("#%06X", contentFontColor);
    		String contentFontType = theme.getFont(contentFont);
    		String contentFontStyle = theme.getFontType(contentFont);
    		htmlStr2 = htmlStr.replace(TAG_DESSIZE,  Integer.toString(contentSize))
    	    	.replace(TAG_DESFONT, BckGrndImageList.getHtmlFont(contentFontType))
    	    	.replace(TAG_DESCOLOR, contentFontColorString)
    	    	.replace(TAG_DESSTYLE, BckGrndImageList.getHtmlStyle(contentFontStyle))
    	    	.replace(TAG_DESTYPE, BckGrndImageList.getHtmlWeight(contentFontStyle));
    	} else {
    		// Fallback content style: size 20, sans-serif, black, with normal style and weight.
    		htmlStr2 = htmlStr.replace(TAG_DESSIZE, "20")
    			.replace(TAG_DESFONT, "sans-serif")
    			.replace(TAG_DESCOLOR, "#000000")
    			.replace(TAG_DESSTYLE, "normal")
    			.replace(TAG_DESTYPE, "normal");
    	}

    	return htmlStr2;
	}

	/**
	 * Linear search returning the first matching index, or -1; the caller only tests for a
	 * negative result.
	 */
	private int checkBackGroundEntry(ArrayList<String> bckGrndImageList,
			String bgStr) {

		int pos = -1;
		for (int i =0; i < bckGrndImageList.size(); i++){
			String str = bckGrndImageList.get(i);
			if (str.equals(bgStr)){
				pos = i;
				break;
			}
		}
		return pos;
	}
	
}
