package com.fenmetro.myearbook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The book reader: one page of the book a screen, in the fragment for its kind. Its menu adds,
 * edits, deletes and renumbers pages, and makes, publishes and exports the book.
 */
public class GridViewPager extends MasterViewPager {

	private static final int ADD_CONTENT = 30;
	private static final int SAVE_PAGE = 31;
	private static final int EDIT_PAGE = 32;

	BooksStore.Book mBook;
	BooksStore.Student mStudent;
	ArrayList<BooksStore.Page> mPageList = new ArrayList<BooksStore.Page>();
	private PageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void handleIntent(Intent intent) {
		mBook = intent.getParcelableExtra("com.fenmetro.myearbook.book");
		mStudent = intent.getParcelableExtra("com.fenmetro.myearbook.student");
		setTitle(mBook.getTitle());
		loadPages(intent.getIntExtra("com.fenmetro.myearbook.position", 0));
	}

	/** Reads the book's pages again and shows the one at the given position. */
	protected void loadPages(int position) {
		mPageList = BooksManager.getAllPages(getContentResolver(), mBook);
		setChapters();
		mAdapter = new PageAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(Math.max(0, Math.min(position, mPageList.size() - 1)), false);
		setSeekBar();
	}

	protected void setChapters() {
		mChapterMap.clear();
		mChapterEndMap.clear();
		mPageMap.clear();
		mChapterNbrMap.clear();
		mFirstChapterNbr = Integer.MAX_VALUE;
		for (int i = 0; i < mPageList.size(); i++) {
			BooksStore.Page page = mPageList.get(i);
			String chapter = page.getChapter();
			int cnbr = page.getChapterNbr();
			mPageMap.put(i + 1, i);
			mChapterEndMap.put(chapter, i);
			if (!mChapterNbrMap.containsKey(chapter)) mChapterNbrMap.put(chapter, cnbr);
			if (isHidden(page)) continue;
			String chapterStr = cnbr + ". " + chapter;
			if (!mChapterMap.containsKey(chapterStr)) mChapterMap.put(chapterStr, i + 1);
			if (cnbr < mFirstChapterNbr) {
				mFirstChapterNbr = cnbr;
				mFirstChapterName = chapter;
			}
		}
	}

	/** Cover, end cover and TOC: pages whose chapter is an internal marker. */
	private static boolean isHidden(BooksStore.Page page) {
		return page.isCover() || page.isEndCover() || page.isTOC();
	}

	@Override
	public void setSeekBar() {
		int position = mPager.getCurrentItem();
		if (position < mPageList.size()) {
			BooksStore.Page page = mPageList.get(position);
			String label = isHidden(page) ? page.getTitle() : page.getChapter();
			setSeekBar(position, mPageList.size(), label.equals("") ? mBook.getTitle() : label);
		}
	}

	private BooksStore.Page currentPage() {
		return mPageList.get(mPager.getCurrentItem());
	}

	private Fragment currentFragment() {
		return (Fragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.pageactionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.add_page) {
			Intent intent = new Intent(this, ContentList.class);
			intent.putExtra("com.fenmetro.myearbook.book", mBook);
			intent.putExtra("com.fenmetro.myearbook.student", mStudent);
			startActivityForResult(intent, ADD_CONTENT);
		} else if (id == R.id.edit_page) {
			editPage();
		} else if (id == R.id.delete_page) {
			deletePage();
		} else if (id == R.id.update_page) {
			showPageUpdateDialog();
		} else if (id == R.id.create_epub) {
			createEBook();
		} else if (id == R.id.publish) {
			if (createEBook()) showWebPage(ProductWebView.PUBLISH_WEB_PAGE);
		} else if (id == R.id.share) {
			showWebPage(ProductWebView.SHARE_BOOK);
		} else if (id == R.id.export_book) {
			File zip = BooksManager.exportBook(getContentResolver(), mBook);
			Toast.makeText(this, getString(R.string.exported) + " " + zip, Toast.LENGTH_LONG).show();
		}
		return true;
	}

	/** The extras that the page editors read: numbers, chapters and the page's place. */
	private Bundle pageExtras(int nextPageNbr, boolean isEdit) {
		BooksStore.Page page = currentPage();
		Bundle extras = new Bundle();
		extras.putParcelable("com.fenmetro.myearbook.book", mBook);
		extras.putParcelable("com.fenmetro.myearbook.student", mStudent);
		extras.putBoolean("com.fenmetro.myearbook.createbook", false);
		extras.putBoolean("com.fenmetro.myearbook.isEdit", isEdit);
		extras.putInt("com.fenmetro.myearbook.nextpagenbr", nextPageNbr);
		extras.putSerializable("com.fenmetro.myearbook.chapterNbrMap", mChapterNbrMap);
		extras.putSerializable("com.fenmetro.myearbook.chapterList", mChapterEndMap);
		extras.putString("com.fenmetro.myearbook.defaultChapter", isHidden(page) ? mFirstChapterName : page.getChapter());
		extras.putInt("com.fenmetro.myearbook.position", mPager.getCurrentItem());
		return extras;
	}

	/** One more than the highest number of a page that is neither a cover nor the end cover. */
	private int nextPageNbr() {
		int nbr = 0;
		for (BooksStore.Page page : mPageList) {
			if (!page.isEndCover()) nbr = Math.max(nbr, page.getPageNbr());
		}
		return nbr + 1;
	}

	private void editPage() {
		BooksStore.Page page = currentPage();
		Fragment fragment = currentFragment();
		Intent intent = null;
		if (page.isCover() || page.isEndCover()) {
			intent = new Intent(this, CreateCover.class);
		} else if (page.isMediaWeb()) {
			intent = new Intent(this, WebActivity.class);
		} else if (fragment instanceof MainContentView) {
			intent = new Intent(this, StartResearchView.class);
			intent.putExtra("com.fenmetro.apps.group", page.getChapter());
			intent.putExtra("com.fenmetro.apps.child", page.getTitle());
		} else if (fragment instanceof GridFragment) {
			((GridFragment) fragment).editPageActivity(page.getMediaType(), EDIT_PAGE);
			return;
		} else {
			return;
		}
		intent.putExtras(pageExtras(page.getPageNbr(), true));
		intent.putExtra("com.fenmetro.myearbook.page", page);
		intent.putExtra("com.fenmetro.myearbook.mediatype", page.getMediaType());
		startActivityForResult(intent, EDIT_PAGE);
	}

	private void deletePage() {
		Fragment fragment = currentFragment();
		if (fragment instanceof GridFragment) {
			((GridFragment) fragment).deletePage();
		} else if (fragment instanceof WebFragment) {
			((WebFragment) fragment).deletePage();
		} else if (fragment instanceof MainContentView) {
			((MainContentView) fragment).deletePage();
		} else {
			return;
		}
		loadPages(mPager.getCurrentItem());
	}

	private void showPageUpdateDialog() {
		final BooksStore.Page page = currentPage();
		DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Dialog d = (Dialog) dialog;
				int pageNbr, chapterNbr;
				try {
					pageNbr = Integer.parseInt(((EditText) d.findViewById(R.id.szPageNo)).getText().toString());
					chapterNbr = Integer.parseInt(((EditText) d.findViewById(R.id.szChapterNo)).getText().toString());
				} catch (NumberFormatException e) {
					return; // an empty field leaves the page as it was
				}
				Fragment fragment = currentFragment();
				if (fragment instanceof WebFragment) {
					((WebFragment) fragment).updatePage(pageNbr, chapterNbr);
				} else if (fragment instanceof GridFragment) {
					((GridFragment) fragment).updatePage(pageNbr, chapterNbr);
				} else {
					page.setPageNumber(pageNbr);
					page.setChapterNumber(chapterNbr);
					BooksManager.updatePage(getContentResolver(), mBook, page);
				}
				loadPages(mPager.getCurrentItem());
			}
		};
		new PageUpdateDialog(this, ok, null, page.getPageNbr(), page.getChapterNbr()).show();
	}

	private boolean createEBook() {
		DisplayMetrics metrics = ImageUtilities.getScreenDimensions(this);
		boolean created = new CreateEBook(mBook, mStudent, getContentResolver(), metrics).create();
		String file = new File(IOUtilities.getAlbumDir(mBook.getTitle()), mBook.getTitle() + ".epub").getPath();
		Toast.makeText(this, getString(created ? R.string.epubcreated : R.string.epubfailed) + " " + file,
				Toast.LENGTH_LONG).show();
		return created;
	}

	private void showWebPage(int pageType) {
		Intent intent = new Intent(this, ProductWebView.class);
		intent.putExtra("com.fenmetro.myearbook.title", mBook.getTitle());
		intent.putExtra("com.fenmetro.myearbook.webpagetype", pageType);
		intent.putExtra("com.fenmetro.myearbook.book", mBook);
		intent.putExtra("com.fenmetro.myearbook.filetype", ".epub");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) return;
		switch (requestCode & 0xffff) {
		case ADD_CONTENT:
			ContentList.startPageEditor(this, data, pageExtras(nextPageNbr(), false), SAVE_PAGE);
			break;
		case SAVE_PAGE:
		case EDIT_PAGE:
			BooksStore.Page saved = data.getParcelableExtra("com.fenmetro.myearbook.page");
			// an edited cover may have renamed the book
			mBook = BooksManager.findBook(getContentResolver(), Uri.parse(BooksStore.Book.CONTENT_URI + "/" + mBook.getId()));
			setTitle(mBook.getTitle());
			loadPages(mPager.getCurrentItem());
			for (int i = 0; i < mPageList.size(); i++) {
				if (saved != null && mPageList.get(i).getId() == saved.getId()) mPager.setCurrentItem(i, false);
			}
			break;
		}
	}

	/** One fragment a page, chosen by the page's kind. */
	private class PageAdapter extends FragmentStatePagerAdapter {

		PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mPageList.size();
		}

		@Override
		public Fragment getItem(int position) {
			BooksStore.Page page = mPageList.get(position);
			Bundle args = new Bundle();
			args.putInt("num", position + 1);
			args.putParcelable("com.fenmetro.myearbook.pagelist", page);
			args.putParcelable("com.fenmetro.myearbook.book", mBook);
			args.putParcelable("com.fenmetro.myearbook.student", mStudent);
			args.putSerializable("com.fenmetro.myearbook.chapterList", mChapterMap);
			Fragment fragment;
			if (page.isTOC()) {
				fragment = new TOCFragment();
			} else if (page.isMediaWeb()) {
				fragment = new WebFragment();
			} else if ("paper".equals(page.getMediaType())) {
				fragment = new MainContentView();
			} else {
				fragment = new GridFragment();
			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
