package com.fenmetro.myearbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;

import java.util.HashMap;

/**
 * A pager of pages with a seek bar that moves through them and a title that tells where the reader
 * is. The action bar shows on a tap and hides again after a while.
 */
public class MasterViewPager extends SherlockFragmentActivity {

	private static final long SHOW_ACTION_BAR = 5000;

	protected ViewPager mPager;
	protected SeekBar mSeekBar;
	protected TextView mPagerTitle;

	/** "N. chapter" to the number of its first page. */
	protected HashMap<String, Integer> mChapterMap = new HashMap<String, Integer>();
	/** Chapter to the position of its last page. */
	protected HashMap<String, Integer> mChapterEndMap = new HashMap<String, Integer>();
	/** Page number to pager position. */
	protected HashMap<Integer, Integer> mPageMap = new HashMap<Integer, Integer>();
	/** Chapter to its chapter number. */
	protected HashMap<String, Integer> mChapterNbrMap = new HashMap<String, Integer>();
	protected int mFirstChapterNbr = Integer.MAX_VALUE;
	protected String mFirstChapterName = "";

	private final Handler mHandler = new Handler();
	private final Runnable mHideActionBar = new Runnable() {
		public void run() {
			getSupportActionBar().hide();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		mPager = (ViewPager) findViewById(R.id.pager);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mPagerTitle = (TextView) findViewById(R.id.pagerTitle);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSeekBar();
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) mPager.setCurrentItem(progress, false);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	protected void handleIntent(Intent intent) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.researchmenu, menu);
		return true;
	}

	public void onTitle_Clicked(View view) {
		showActionBar(true);
	}

	/** Shows the current position on the seek bar; the pager calls it when a page is selected. */
	public void setSeekBar() {
	}

	public void setSeekBar(int pgNo, int totalPgNo, String chapterName) {
		mSeekBar.setMax(Math.max(0, totalPgNo - 1));
		mSeekBar.setProgress(pgNo);
		mPagerTitle.setText(chapterName + "  " + (pgNo + 1) + "/" + totalPgNo);
	}

	public void showNextPage(int pageNbr) {
		mPager.setCurrentItem(mPageMap.get(pageNbr), true);
	}

	public void showActionBar(boolean show) {
		mHandler.removeCallbacks(mHideActionBar);
		if (show) {
			getSupportActionBar().show();
			mHandler.postDelayed(mHideActionBar, SHOW_ACTION_BAR);
		} else {
			getSupportActionBar().hide();
		}
	}
}
