/*
 * Shows a table of contents as an alphabetical list of chapter names on a themed background, and
 * tapping a name jumps the host GridViewPager to that chapter's page. onCreate reads the book,
 * page, student and a chapter-name-to-page-number map from the fragment arguments, onCreateView
 * inflates the layout and applies the background, and onActivityCreated builds the list from the
 * map's keys. The host activity must be a GridViewPager, since the click handler casts to it.
 */
package com.fenmetro.myearbook;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class TOCFragment extends ListFragment {
	private static final int ADD_PICTURE = 1;
	private static final int ADD_VIDEO = 2;
	protected static final int ADD_TEXT = 3;
	BooksStore.Book mBook;
	BooksStore.Page mPage;
	BooksStore.Themes mTheme;
	BooksStore.Student mStudent;

	int mNum, mFirstImage = 0, mImageCount = -1;
	LinearLayout mPageLayout;
	Context mContext;
	/**
	 * Chapter name to page number; its keys become the list rows, so every row has an entry here.
	 */
	private HashMap<String, Integer> mChapterMap = new HashMap<String, Integer>();
	ArrayList mChapters = new ArrayList();


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		mNum = (args != null) ? args.getInt("num") : 0;

		if (args != null) {
			mPage = args.getParcelable("com.fenmetro.myearbook.pagelist");
			mBook = args.getParcelable("com.fenmetro.myearbook.book");
			mStudent = args.getParcelable("com.fenmetro.myearbook.student");
			mChapterMap = (HashMap<String, Integer>) args.getSerializable("com.fenmetro.myearbook.chapterList");
		}
		mContext = getActivity();
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.toc_fragment_list, container,
				false);
		mPageLayout = (LinearLayout) view.findViewById(R.id.listLayout);
		// Has to come after mPageLayout is found, because the background is set on that layout,
		// and relies on onCreate having read mBook and mPage for the theme lookup.
		setBackGround();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Set<String> chapters = mChapterMap.keySet();
		mChapters.addAll(chapters);
		// Sorting makes row positions alphabetical, independent of the map's iteration order.
		Collections.sort(mChapters);
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.channellist, mChapters));
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.pageactionbar, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String name = (String) l.getItemAtPosition(position);
		// Unboxes the stored page number; the name is present because every row was built from the
		// map's keys.
		int pagenbr = mChapterMap.get(name);
		GridViewPager gvp = (GridViewPager) getActivity();
		gvp.showNextPage(pagenbr);

	}
	private void setBackGround() {
		BooksStore.Themes theme = BooksManager.getDefaultTheme(getActivity().getContentResolver(),mBook,mPage);
		setBackGround(theme);
	}
	private void setDefaultBackGroundImage() {
		mPageLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.page_box));
	}
	private void setBackGround(BooksStore.Themes theme) {
		mTheme = theme;
		// A default theme uses the page_box drawable; any other theme loads its own background
		// image, with page_box passed along to ImageUtilities.
		if (mTheme.isDefault()) {
			setDefaultBackGroundImage();
		} else
			setBackGroundImage();
	}

	private void setBackGroundImage() {
		String bckGrnd = mTheme.getBackGroundImage();
		mPageLayout.setBackgroundDrawable(ImageUtilities.getBackGroundDrawable(getActivity(), bckGrnd,R.drawable.page_box));
	}
}
