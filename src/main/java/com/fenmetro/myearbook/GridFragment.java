/*
 * Shows one yearbook page inside a pager. onCreate reads the page, book and student from the
 * fragment arguments. onCreateView inflates the page view and sizes and styles it through
 * setLayout. It then chooses which of the title, text, image frame and document button to show,
 * depending on whether the page is a cover, an end cover, a text page, a document page or an
 * image/video page. setLayout stores the image and screen dimensions that setPic and setVideoPic
 * read later. Taps on the page or its text make the hosting GridViewPager show its action bar, and
 * taps on media open the file through showMedia.
 */
package com.fenmetro.myearbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

public class GridFragment extends Fragment implements View.OnClickListener {

	protected static final int ADD_TEXT = 3; 
	BooksStore.Book mBook;
	BooksStore.Page mPage;
	BooksStore.Student mStudent;
	Context mContext;

	int mNum;
	TextView mTextView;
	TextView mTitleView;
	ImageView mImageView;
	ImageView mVideoPreviewButton;
	Button mDocView;
	DisplayMetrics mImageDimension;
	DisplayMetrics mScreenDimension;
	RelativeLayout mPageLayout;
	FrameLayout mImageLayout;
	int mFirstImage = 0;
	int mImageCount = -1;

	private BooksStore.Themes mTheme;

	/**
	 * Fractions passed by getImageDimensions to ImageUtilities.getImageDimensions: .66 when the
	 * page has a description, .80 when it has none, and 1 for a cover that has a description.
	 */
	private static final double SCALE_IMAGE = .66;
	private static final double SCALE_IMAGE_NO_TEXT = .80;
	private static final int ADD_PICTURE = 1;
	private static final int ADD_VIDEO = 2;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// num falls back to 0 when there are no arguments, and page, book and student then stay
		// null, so onCreateView needs at least the page argument.
		mNum = args != null ? args.getInt("num") : 0;
		if (args != null) {
			mPage = args.getParcelable("com.fenmetro.myearbook.pagelist");
			mBook = args.getParcelable("com.fenmetro.myearbook.book");
			mStudent = args.getParcelable("com.fenmetro.myearbook.student");
		}
		mContext = getActivity();
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected callbacks
		// are not invoked.
		this.setHasOptionsMenu(true);
	}

	public int getNumber() {
		return mNum;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.demo_pager_grid_item, container, false);
		mImageView = (ImageView) view.findViewById(R.id.image);
		mTitleView = (TextView) view.findViewById(R.id.title);
		mTextView = (TextView) view.findViewById(R.id.desc);		
		mDocView = (Button) view.findViewById(R.id.docName);	
		// fix scrolling
		mTextView.setMovementMethod(new ScrollingMovementMethod());

		// Tapping anywhere on the page asks the host activity to show its action bar, so the host
		// must be a GridViewPager or the cast fails.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GridViewPager) getActivity()).showActionBar(true);
			}
		});

		mVideoPreviewButton = (ImageView) view.findViewById(R.id.videoPreviewPlayButton);	
		
		getResources();
		int pageNbr = mPage.getPageNbr();

		// setLayout fills mImageDimension, mScreenDimension and mImageLayout, which the visibility
		// code and setImageVideoLayout/setDocLayout below depend on.
		setLayout(view);

		mImageView.setTag(pageNbr);
		
		String mediaType = mPage.getMediaType();
		// A cover shows only the image frame. An end cover shows only its text over the background
		// set in setLayout, and its title is set but hidden.
		if (mPage.isCover()) {
			mTextView.setVisibility(View.GONE);
			mTitleView.setVisibility(View.GONE);
			mDocView.setVisibility(View.GONE);
			mImageLayout.setVisibility(View.VISIBLE);
			setImageVideoLayout(mediaType);
		} else if (mPage.isEndCover()) {
			mImageLayout.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			mTitleView.setVisibility(View.GONE);
			mDocView.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
			mTitleView.setText(mPage.getTitle());
			mTextView.setText(mPage.getDesc());
			setImageVideoLayout(mediaType);
		} else {
			// Text pages show title and text only, document pages add the document button, and
			// every other media type gets the image frame with an image or video thumbnail.
			if (mPage.isMediaText()) {
				mImageLayout.setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);
				mTextView.setVisibility(View.VISIBLE);
				mTitleView.setVisibility(View.VISIBLE);
				mDocView.setVisibility(View.GONE);
			} else if (mPage.isMediaDoc()) {
				mImageLayout.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.VISIBLE);
				mTextView.setVisibility(View.VISIBLE);
				mTitleView.setVisibility(View.VISIBLE);
				mDocView.setVisibility(View.VISIBLE);
				setDocLayout(mediaType);
			} else {
				mImageLayout.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.VISIBLE);
				mTextView.setVisibility(View.VISIBLE);
				mTitleView.setVisibility(View.VISIBLE);
				mDocView.setVisibility(View.GONE);
				setImageVideoLayout(mediaType);
			}
			mTitleView.setText(mPage.getTitle());
			
			if (mTextView!= null) {
				String desc = mPage.getDesc();
				// A blank or whitespace-only description hides the text view, leaving the title
				// and media. getImageDimensions applies the same test to enlarge the image to the
				// .80 scale.
				if (desc.trim().equals("")) {
					mTextView.setVisibility(View.GONE);
				} else {
					mTextView.setText(desc);
					mTextView.setTag(pageNbr);
				}
			}
		}
		mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GridViewPager) getActivity()).showActionBar(true);
			}
		});
		return view;
	}




	/**
	 * Labels the document button with the underlined file name from the page's document path. When
	 * that path is non-empty it hides the image and the play overlay, so only the button stands
	 * for the document. Both click and long-click open it through showMedia.
	 */
	protected void setDocLayout(String mediaType) {

		String docLoc = mPage.getDocLoc();
		File docFile = new File(docLoc);
		String name = docFile.getName();
		SpannableString spanString = new SpannableString(name);
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		mDocView.setText(spanString);

		if (docLoc!=null && !docLoc.equals("")) {
			mImageView.setVisibility(View.GONE);
			mVideoPreviewButton.setVisibility(View.GONE);
		}

		mDocView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				showMedia();
			}
		});

		mDocView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMedia();
				return true;
			}
		});

	}

	/**
	 * For video, builds a full-screen-kind frame thumbnail from the video path, resizes it with
	 * setVideoPic and shows the play overlay; an empty video path leaves the image unset. Any
	 * other type loads the page image through setPic and hides the overlay. A tap opens the media,
	 * while a long-press only shows the action bar.
	 */
	protected void setImageVideoLayout(String mediaType) {
		Bitmap bitmap;
		if (mediaType.equals("video")) {

			String vid = mPage.getVideoLoc();
			if (vid!=null && !vid.equals("")) {
				bitmap = ThumbnailUtils.createVideoThumbnail(vid, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
				Bitmap reSizedBitmap = setVideoPic(bitmap);
				mImageView.setImageBitmap(reSizedBitmap);
				mVideoPreviewButton.setVisibility(View.VISIBLE);
			}
		} else {
			bitmap = setPic();
			mImageView.setImageBitmap(bitmap);
			mVideoPreviewButton.setVisibility(View.GONE);
		}

		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				showMedia();
			}
		});

		mImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				GridViewPager pager = (GridViewPager) getActivity();
				pager.showActionBar(true);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		((GridViewPager) getActivity()).showActionBar(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Removes this page through BooksManager, identified by its internal id and the owning book.
	 */
	public void deletePage() {

		String InternalId = mPage.getInternalId();
		BooksManager.deletePage(getActivity().getContentResolver(),mBook, InternalId, mPage);

	}

	/**
	 * Writes the new page and chapter numbers into the held page object before BooksManager saves
	 * it, so the fragment's page reflects the new position.
	 */
	public void updatePage(int pageNo, int chapNo) {
		mPage.setPageNumber(pageNo);
		mPage.setChapterNumber(chapNo);

		BooksManager.updatePage(getActivity().getContentResolver(),mBook, mPage);

	}

	public BooksStore.Page getPage() {
		return mPage;
	}

	/**
	 * Applies one of four layouts. A cover gets a transparent background and an image stretched
	 * with FIT_XY. An end cover uses its own image, scaled to the screen, as the page background,
	 * with smaller text pinned bottom-centre. A text page places the text below the title with
	 * margins. Every other page pads the image frame and centres it below the title. The last two
	 * kinds then apply the theme through setBackGround.
	 */
	private void setLayout(View view) {
		// set the layout
		Bitmap bitmap;
		mImageDimension = getImageDimensions();
		mScreenDimension = ImageUtilities.getScreenDimensions(getActivity());
		mPageLayout = (RelativeLayout) view.findViewById(R.id.idPageLayout);
		mImageLayout = (FrameLayout) view.findViewById(R.id.imageLayout);
		Resources res = getResources();
		int padTop = 0;
		int padBottom = 0;
		int padLeft = 0;
		int padRight = 0;
		mPage.getMediaType();

		if(mPage.isCover()) {
			// no need for padding for cover
			mPageLayout.setBackgroundColor(Color.TRANSPARENT);
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if(mPage.isEndCover()) {
			// no need for padding for cover
			// back cover
			bitmap = ImageUtilities.setPic(mPage.getImageLoc(),ImageUtilities.getScreenDimensions(getActivity()));
			Drawable d = new BitmapDrawable(getResources(), bitmap);
			mPageLayout.setBackgroundDrawable(d);
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			int size = res.getDimensionPixelSize(R.dimen.text_size_small);
			// Size is given in raw pixels from a dimension resource, unlike the theme sizes in
			// setTitleFont/setContentFont, which use the default scaled unit.
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			mTextView.setTextColor(res.getColor(R.color.book_title_text));

			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			int padBot = res.getDimensionPixelSize(R.dimen.endcovertext_layout_padding_bottom);
			int padTo = res.getDimensionPixelSize(R.dimen.endcovertext_layout_padding_top);
			int padLe = res.getDimensionPixelSize(R.dimen.endcovertext_layout_padding_left);
			int padRi = res.getDimensionPixelSize(R.dimen.endcovertext_layout_padding_right);
			textParams.setMargins(padLe, padTo, padRi, padBot);

			mTextView.setLayoutParams(textParams);

			// Runs after the small text size is set, so a non-default theme's content font
			// overrides it.
			setBackGroundEndCover();

		} else if (mPage.isMediaText()) {
			// margins
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			int marginLeft = res.getDimensionPixelSize(R.dimen.text_layout_margin_left);
			int marginRight = res.getDimensionPixelSize(R.dimen.text_layout_margin_right);
			int marginBottom = res.getDimensionPixelSize(R.dimen.text_layout_margin_bottom);
			imageLayoutParams.setMargins(marginLeft, 0, marginRight, marginBottom);
			imageLayoutParams.addRule(RelativeLayout.BELOW, R.id.title);
			mTextView.setLayoutParams(imageLayoutParams);


			setBackGround();
		} else {
			padTop = res.getDimensionPixelSize(R.dimen.page_layout_padding_top);
			padBottom = res.getDimensionPixelSize(R.dimen.page_layout_padding_bottom);
			padLeft = res.getDimensionPixelSize(R.dimen.page_layout_padding_left);
			padRight = res.getDimensionPixelSize(R.dimen.page_layout_padding_right);
			
			mImageLayout.setPadding(padLeft, padTop, padRight, padBottom);

			int marginLeft = res.getDimensionPixelSize(R.dimen.image_layout_margin_left);
			int marginRight = res.getDimensionPixelSize(R.dimen.image_layout_margin_right);

			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			imageLayoutParams.addRule(RelativeLayout.BELOW, R.id.title);
			imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			imageLayoutParams.setMargins(marginLeft, 0,marginRight, 0);
			mImageLayout.setLayoutParams(imageLayoutParams);

			setBackGround();

		}
		// The pad values stay 0 except in the last branch, so only image pages pad the image view
		// as well as its frame.
		mImageView.setPadding(padLeft, padTop, padRight, padBottom);
	}

	private void setBackGround() {

		BooksStore.Themes theme = BooksManager.getDefaultTheme(getActivity().getContentResolver(), mBook, mPage);
		setBackGround(theme);
	}

	/**
	 * The default theme keeps the layout's fonts and gets the stock page_box background. Any other
	 * theme applies its title and content fonts and its own background image.
	 */
	private void setBackGround(BooksStore.Themes theme) {
		mTheme = theme;
		if (mTheme.isDefault()) {
			setDefaultBackGroundImage();
		} else {
			setTitleFont();
			setContentFont();
			setBackGroundImage();
		}
	}
	
	/**
	 * The end cover keeps the background set in setLayout, and only a non-default theme's content
	 * font is applied.
	 */
	private void setBackGroundEndCover() {
		BooksStore.Themes theme = BooksManager.getDefaultTheme(getActivity().getContentResolver(), mBook, mPage);
		mTheme = theme;
		if (!mTheme.isDefault()) {
			setContentFont();
		}
	}

	

	private void setDefaultBackGroundImage() {

		mPageLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.page_box));

	}

	private void setBackGroundImage() {

		String bckGrnd = mTheme.getBackGroundImage();
		// Passes the same page_box drawable that the default theme uses.
		Drawable d = ImageUtilities.getBackGroundDrawable(getActivity(),bckGrnd,R.drawable.page_box);
		mPageLayout.setBackgroundDrawable(d);

	}

	private void setTitleFont() {
		String fontStr = mTheme.getPageTitleTextFont();
		// An empty font string means the theme sets no title font. Otherwise size, colour, family
		// and style are all looked up from that one string.
		if (!fontStr.equals("")) {

			int size = mTheme.getFontSize(fontStr);
			int color = mTheme.getFontColor(fontStr);
			String font = mTheme.getFont(fontStr);
			String type = mTheme.getFontType(fontStr);
			mTitleView.setTextSize(size);
			mTitleView.setTextColor(color);
			Typeface tf = BckGrndImageList.getTypeFace(font);
			int style = BckGrndImageList.getTextStyle(type);
			mTitleView.setTypeface(tf, style);
		}
	}

	private void setContentFont() {
		String fontStr = mTheme.getPageContentTextFont();
		if (!fontStr.equals("")) {
			int size = mTheme.getFontSize(fontStr);
			int color = mTheme.getFontColor(fontStr);
			String font = mTheme.getFont(fontStr);
			String type = mTheme.getFontType(fontStr);
			mTextView.setTextSize(size);
			mTextView.setTextColor(color);
			Typeface tf = BckGrndImageList.getTypeFace(font);
			int style = BckGrndImageList.getTextStyle(type);
			mTextView.setTypeface(tf, style);
		}

	}

	/**
	 * The blank-description test comes first. For example, a cover with description "  " gets .80
	 * rather than 1, a cover with text gets 1, and any other page with text gets .66.
	 */
	public DisplayMetrics getImageDimensions() {
		Activity act = getActivity();
		double divideBy = SCALE_IMAGE;
		if (mPage.getDesc().trim().equals("")) {
			divideBy = SCALE_IMAGE_NO_TEXT;
		} else if (mPage.isCover()) {
			divideBy = 1;
		}
		DisplayMetrics newMetric = ImageUtilities.getImageDimensions(act, divideBy);
		return newMetric;
	}


	/**
	 * Fits the video thumbnail to the stored image target width and height through createShadow,
	 * with 0f as its last argument.
	 */
	private Bitmap setVideoPic(Bitmap inBitmap) {
		Bitmap bitmap;
		int targetW = mImageDimension.widthPixels;
		int targetH = mImageDimension.heightPixels;
		bitmap = ImageUtilities.createShadow(inBitmap, targetW, targetH,0f);
		return bitmap;
	}


	private Bitmap setPic() {

		Bitmap bitmap;
		String imgUrl = mPage.getImageLoc();

		// Covers are decoded at full screen size and other pages at the scaled image size from
		// getImageDimensions.
		if (mPage.isCover()) {
			bitmap = ImageUtilities.setPic(imgUrl, mScreenDimension);
		} else {
			bitmap = ImageUtilities.setPic(imgUrl, mImageDimension);
		}
		return bitmap;
	}
	private Bitmap setDocumentPic() {
		Bitmap bitmap;
		int targetW = mImageDimension.widthPixels;
		int targetH = mImageDimension.heightPixels;
		bitmap = ImageUtilities.setPic(getActivity(),R.drawable.ic_menu_document_icon,mImageDimension);
		return bitmap;
	}
	/**
	 * Checks video, then image, then document, and opens the matching file with the book title.
	 * Text pages open nothing.
	 */
	public void showMedia() {
		if (mPage.isMediaVideo()) {
			File mediaFile = new File(mPage.getVideoLoc());
			ImageUtilities.showMedia(mediaFile,"video",getActivity(),mBook.getTitle());
		} else if (mPage.isMediaImage()) {
			File mediaFile = new File(mPage.getImageLoc());
			ImageUtilities.showMedia(mediaFile,"image",getActivity(),mBook.getTitle());
		} else if (mPage.isMediaDoc()) {
			File mediaFile = new File(mPage.getDocLoc());
			ImageUtilities.showMedia(mediaFile,"doc",getActivity(),mBook.getTitle());
		}
	}
	
	/**
	 * Opens PhotoIntentActivity in edit mode for this page. The current page number is sent as
	 * nextpagenbr and createbook is false. activityType becomes the request code, so the result
	 * returns to this fragment.
	 */
	protected void editPageActivity(String mediaType, int activityType) {
		Intent intent = new Intent(mContext,PhotoIntentActivity.class);
		intent.putExtra("com.fenmetro.myearbook.mediatype", mediaType);
		intent.putExtra("com.fenmetro.myearbook.book", mBook);
		int nextPageNbr = mPage.getPageNbr();
		intent.putExtra("com.fenmetro.myearbook.nextpagenbr", nextPageNbr);
		intent.putExtra("com.fenmetro.myearbook.createbook", false);
		intent.putExtra("com.fenmetro.myearbook.page", mPage);
		intent.putExtra("com.fenmetro.myearbook.student", mStudent);
		intent.putExtra("com.fenmetro.myearbook.isEdit", true);
		startActivityForResult(intent,activityType);	
	}


}
