/*
 * Shows a grid of videos, books, news items or pictures for one group and child pair passed in the
 * launching Intent. onCreate reads the extras and starts StartResearchTask, whose background step
 * fetches the data through CallWebService and fills four parallel lists. onPostExecute then builds
 * the adapter on the UI thread, so initializeView must not run before prepareList has finished.
 * Tapping a cell opens its link in a video player or in ProductWebView, and a progress dialog
 * covers the loading until it completes or the activity pauses.
 */
package com.fenmetro.myearbook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

public class MainContentDetailView extends SherlockFragmentActivity {
	
	private TextView mReportName;
	/**
	 * Parallel lists: index i in listTitles, listImageLinks and listLinks describes the same grid
	 * item. listDesc follows the same order, but only for news and pictures.
	 */
	private ArrayList<String> listTitles;
	private ArrayList<String> listImageLinks;
	private ArrayList<String> listLinks;
	private ArrayList<String> listDesc;
	private ContentDetailAdapter mAdapter = null;
	private GridView gridView;
	String mContentType;
	BooksStore.Page mPage;
	/**
	 * Raw result strings from the last fetch. Each entry packs its fields behind :::Key= markers.
	 */
	String[] mReportData;
	String mData;
	String m_grp;
	String m_chd;
	/**
	 * Current progress dialog, or null when none is tracked.
	 */
	Dialog mStartDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contentdetailview);

		final Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mContentType = extras.getString("com.fenmetro.myearbook.contentType");
			mPage = extras.getParcelable("com.fenmetro.myearbook.page");
			m_grp = extras.getString("com.fenmetro.myearbook.group");
			m_chd = extras.getString("com.fenmetro.myearbook.child");
			setTitle(m_grp);
			
		}
		// Extras are read before the task starts because its background step reads mPage, m_grp
		// and m_chd.
		new StartResearchTask().execute(mContentType);		
	}
	
	public void initializeView(){	
	
	
		// listTitles holds names, listImageLinks image links and listDesc descriptions. For videos and
		// books, listDesc stays empty.
		mAdapter = new ContentDetailAdapter(this,listTitles, listImageLinks, mContentType, listDesc); 
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View v, int position,
					long id) {			
				// Grid position indexes listLinks and listTitles, which are appended in the same
				// order, one entry per item.
				String link = listLinks.get(position);
				String name = listTitles.get(position);
				startWebActivity(link,name);
			}
			

		});

		mReportName = (TextView) findViewById(R.id.titleTvLeft);
		// The header shows the child name, while the window title set in onCreate shows the group.
		mReportName.setText(m_chd);
	}
	
	protected void startWebActivity(String link ,String title) {
		// YouTube links go to the video player. Everything else opens in ProductWebView as a
		// SHOW_NEWS page.
		if(link.contains(ImageUtilities.YOUTUBEVIDEO) )
        {
        	ImageUtilities.callYouTubeVideo(this, link,title);
        }
        else
        {  	
            Intent i = new Intent(this, ProductWebView.class);
            i.putExtra("com.fenmetro.myearbook.title", title);
            i.putExtra("com.fenmetro.myearbook.webpagetype", ProductWebView.SHOW_NEWS);
            i.putExtra("com.fenmetro.myearbook.news", link);
            startActivity(i);
        }
	}

	public void onQuitClick(View v) {
		
		finish();

	}
	
	/**
	 * Replaces all four lists with empty ones, then fills them by type code: v for videos, p for
	 * books, n for news, i for pictures. Any other code leaves the lists empty and gives an empty
	 * grid. This runs on the background thread of StartResearchTask.
	 */
	public void prepareList(String contentType){
		listTitles = new ArrayList<String>();
		listImageLinks = new ArrayList<String>();
		listDesc = new ArrayList<String>();
		listLinks = new ArrayList<String>();
		if(contentType.equals("v")){
			showVideos(contentType);
		}else if(contentType.equals("p")){
			showBooks(contentType);
		}else if(contentType.equals("n")){
			showNews(contentType);
		}else if(contentType.equals("i")){
			showPicture(contentType);
		}
		
	}
	
	/**
	 * The request keys come from the page's document location. ReferId and UserName are read from
	 * its :::ReferId= and :::UserName= segments and sent with the group, child and type.
	 */
	protected void showVideos(String contentType) {
		String reportLink = mPage.getDocLoc();
		String referId = TextUtilities.parseStringData(":::ReferId=", reportLink);
		String userName = TextUtilities.parseStringData(":::UserName=", reportLink);
		mReportData = CallWebService.getReportByReferId(m_grp, m_chd,
				contentType, userName, referId);

		// the first two entries are not items
		for (int i = 2; i < mReportData.length; i++) {
			String videoDetail = mReportData[i];
			String videoName = TextUtilities.parseStringData(":::VideoName=", videoDetail);
			String videoLink = TextUtilities.parseStringData(":::Link=", videoDetail);
			String videoImage = TextUtilities.parseStringData(":::Image=", videoDetail);
			
			listTitles.add(videoName);
			listImageLinks.add(videoImage);
			listLinks.add(videoLink);
		}
	}

	/**
	 * Same request and result layout as showVideos: the first two result entries are skipped, and
	 * each item is named by its :::ProductName= field.
	 */
	protected void showBooks(String contentType) {
		String reportLink = mPage.getDocLoc();
		String referId = TextUtilities.parseStringData(":::ReferId=", reportLink);
		String userName = TextUtilities.parseStringData(":::UserName=", reportLink);
		mReportData = CallWebService.getReportByReferId(m_grp, m_chd,
				contentType, userName, referId);

		for (int i = 2; i < mReportData.length; i++) {
			String bookDetail = mReportData[i];
			String bookName = TextUtilities.parseStringData(":::ProductName=", bookDetail);
			String bookLink = TextUtilities.parseStringData(":::Link=", bookDetail);
			String bookImage = TextUtilities.parseStringData(":::Image=", bookDetail);
			
			listTitles.add(bookName);
			listImageLinks.add(bookImage);
			listLinks.add(bookLink);
		}
		
	}
	
	protected void showNews(String contentType) {
		
		mReportData = CallWebService.getNews(m_grp, m_chd);

		// News and picture results start at index 0. An empty listImageLinks entry per item keeps the
		// positions aligned with listLinks.
		for (int i = 0; i < mReportData.length; i++) {
			String newsDetail =  mReportData[i];
			String newsTitle = TextUtilities.parseStringData(":::s=", newsDetail);
			String newsLink = TextUtilities.parseStringData(":::l=", newsDetail);
			String newsDesc = TextUtilities.parseStringData(":::d=", newsDetail);
			
			listTitles.add(newsTitle);
			listImageLinks.add("");
			listDesc.add(newsDesc);
			listLinks.add(newsLink);
		}
		
	}
	
	/**
	 * Pictures store their image link in listDesc, not listImageLinks; as with news, the
	 * listImageLinks entry stays empty.
	 */
	protected void showPicture(String contentType) {
		
		mReportData = CallWebService.getPictures(m_grp, m_chd);

		for (int i = 0; i < mReportData.length; i++) {
			String pictureDetail = mReportData[i];
			String pictureName = TextUtilities.parseStringData(":::PictureName=", pictureDetail);
			String pictureLink = TextUtilities.parseStringData(":::Link=", pictureDetail);
			String pictureImage = TextUtilities.parseStringData(":::ImageLink=", pictureDetail);
			
			listTitles.add(pictureName);
			listImageLinks.add("");
			listDesc.add(pictureImage);
			listLinks.add(pictureLink);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	/**
	 * ProgressDialog.show creates and displays the dialog at once, with the current app name as
	 * its title. The caller keeps the returned reference so it can close the dialog later.
	 */
	private Dialog showStartDialog(final String msg) {
		final String title = MYearBookApp.getAppName();
		final ProgressDialog dialog = ProgressDialog.show(this, title, msg);
		return dialog;
	}
	
	/**
	 * Closing the dialog on pause keeps it from outliving the visible activity. A later
	 * onPostExecute then finds the reference already null.
	 */
	@Override
	public void onPause(){
		super.onPause();
		dismissProgressDialog();
	}
	
	/**
	 * Appends an ellipsis, so startup text X shows as X..., and overwrites the reference to any
	 * earlier dialog.
	 */
	protected void showProgressDialog(String msg){
		mStartDialog = showStartDialog(msg+"...");
	}
	
	/**
	 * Hides and dismisses the dialog if it is showing, and clears the reference in every case. Any
	 * exception is swallowed, so this can be called from onPause and onPostExecute in either
	 * order.
	 */
	protected void dismissProgressDialog(){
		try{
			if(mStartDialog != null && mStartDialog.isShowing()){
				mStartDialog.hide();
				mStartDialog.dismiss();		
			}
			mStartDialog = null;
		}catch(Exception e){
			mStartDialog = null;
		}
	}
	
	/**
	 * Runs prepareList in doInBackground and initializeView in onPostExecute, so the grid is built
	 * on the UI thread only after all lists are filled. Its result is always true.
	 */
	private class StartResearchTask extends BaseAsyncTask {
		@Override
		protected void onPreExecute() {
			String msg = getResources().getString(R.string.startup);
			showProgressDialog(msg);
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			prepareList((String)params[0]);
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {			
			initializeView();
			dismissProgressDialog();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Raw AsyncTask base with do-nothing steps: doInBackground returns true and onPostExecute only
	 * calls the superclass.
	 */
	private class BaseAsyncTask extends AsyncTask {
		
		@Override
		protected void onPreExecute() {
						
		}

		@Override
		protected Boolean doInBackground(Object... params) {

			return true;
		}

		@Override
		protected void onPostExecute(Object result) {		
			
			super.onPostExecute(result);
		}
	}

}
