/*
 * Lets the user pick a research group from a sorted spinner and type or pick a topic, then opens
 * ResearchPaperActivity with that choice plus the book, student, page and chapter data this screen
 * received. onCreate loads the incoming extras into fields, fills the spinner from
 * ResearchChannelListDB, and swaps the topic suggestions whenever the group changes. When the
 * paper screen returns RESULT_OK, onActivityResult refreshes the same fields from its reply and
 * setDataAndClose hands them back to this screen's caller, so the fields relay state between the
 * two activities. The research button ends this screen with RESULT_CANCELED and no data.
 */
package com.fenmetro.myearbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class StartResearchView extends SherlockActivity {
	/**
	 * Request code that onActivityResult matches to recognize the reply from
	 * ResearchPaperActivity.
	 */
	private static final int START_RESEARCH_PAPER = 0;

	/**
	 * Selected group and topic; m_chd starts from the incoming extras and is overwritten with the
	 * typed topic when the OK or browse button is pressed.
	 */
	String m_grp, m_chd;
	AutoCompleteTextView m_topic;
	Spinner m_spinner;
	Button m_okButton, m_browseButton, m_researchButton;
	protected ArrayList<BooksStore.Themes> mThemeList;
	protected String mBookName;
	protected BooksStore.Themes mTheme;
	ArrayAdapter<CharSequence> m_adapter;
	/**
	 * Index of the group whose topics the suggestion list currently holds; it becomes -1 when the
	 * incoming group is not in the spinner list.
	 */
	int m_spinnerPosition = 0;
	protected int mNextPageNbr = 1;
	protected boolean mCreateBook = false;
	protected String mMediaType = "image";
	protected boolean mIsEdit = false;
	protected int mPosition = 0;
	protected BooksStore.Book mBook;
	protected BooksStore.Page mPage;
	protected BooksStore.Student mStudent;
	protected HashMap<String, Integer> mChapterNbrMap = new HashMap<String, Integer>();
	protected HashMap<String, Integer> mChapterEndMap = new HashMap<String, Integer>();
	protected ArrayList mChapters = new ArrayList();
	protected String m_pageBackGround = "";
	protected String mDefaultChapter = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.research_dialog);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras no book data is loaded and m_grp stays null, so the spinner keeps its
		// first entry and the topics below are looked up for a null group.
		if (extras != null) {
			m_grp = extras.getString("com.fenmetro.apps.group");
			m_chd = extras.getString("com.fenmetro.apps.child");
			mIsEdit = extras.getBoolean("com.fenmetro.myearbook.isEdit");
			// Edit mode reads the same book fields as a new page and, in addition, the page being
			// edited.
			if (mIsEdit)
				setupEditPage(extras);
			else
				setupNewPage(extras);
		}

		final String[] channels = prepareList();

		m_spinner = (Spinner) findViewById(R.id.spinner_courses);
		m_adapter = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, channels);
		m_spinner.setAdapter(m_adapter);
		// getPosition gives -1 when the incoming group is not among the categories, and the
		// spinner selection is then left at its first entry.
		m_spinnerPosition = m_adapter.getPosition(m_grp);
		if (m_spinnerPosition >= 0)
			m_spinner.setSelection(m_spinnerPosition, true);

		m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a real change of group rebuilds the suggestions; for example, if the
				// incoming group sits at index 2 and the spinner reports position 2, the list
				// already built from m_grp is kept.
				if (m_spinnerPosition != position) {
					String sel = (String) (m_spinner.getSelectedItem());
					String[] topics = prepareChannels(sel);

					ArrayAdapter<String> tadapter = new ArrayAdapter<String>(
							view.getContext(), R.layout.channellist, topics);
					m_topic = (AutoCompleteTextView) findViewById(R.id.topic);
					m_topic.setAdapter(tadapter);
					m_spinnerPosition = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// do nothing
			}
		});

		// Seeds the topic suggestions for the incoming group before any selection event arrives.
		String[] topics = prepareChannels(m_grp);

		ArrayAdapter<String> tadapter = new ArrayAdapter<String>(this,
				R.layout.channellist, topics);

		m_topic = (AutoCompleteTextView) findViewById(R.id.topic);
		m_topic.setAdapter(tadapter);

		m_okButton = (Button) findViewById(R.id.research_ok);

		m_okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_chd = m_topic.getText().toString();
				// Whitespace-only input counts as empty; the error is shown on the field and
				// nothing is launched.
				if (m_chd == null || m_chd.trim().equals("")) {
					m_topic.setError("Topic is Required");
				} else {
					startResearchActivity();
				}
			}
		});

		// Back Button
		m_researchButton = (Button) findViewById(R.id.myresearch);

		m_researchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});

		// Browse Page
		m_browseButton = (Button) findViewById(R.id.research_browse);
		// The browse button is hidden from the layout; its handler sends the group and topic back
		// to the caller as RESULT_OK instead of opening the paper screen.
		m_browseButton.setVisibility(View.GONE);

		m_browseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_chd = m_topic.getText().toString();
				if (m_chd == null || m_chd.trim().equals("")) {
					m_topic.setError("Topic is Required");
				} else {
					Intent intent = new Intent();

					Bundle bundle = new Bundle();
					// The typed topic is sent under both the channel and the child keys.
					bundle.putString("com.fenmetro.apps.channel", m_topic
							.getText().toString());
					bundle.putString("com.fenmetro.apps.group",
							(String) (m_spinner.getSelectedItem()));
					bundle.putString("com.fenmetro.apps.child", m_topic.getText()
							.toString());

					intent.putExtras(bundle);

					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

	}

	/**
	 * Copies the caller's extras into the fields later forwarded by startResearchActivity and
	 * setDataAndClose. The chapter maps replace their empty defaults with whatever the caller
	 * sent, and a missing mediatype extra turns the "image" default into null.
	 */
	protected void setupNewPage(Bundle extra) {
		mBook = extra.getParcelable("com.fenmetro.myearbook.book");
		mStudent = extra.getParcelable("com.fenmetro.myearbook.student");
		mCreateBook = getIntent().getBooleanExtra(
				"com.fenmetro.myearbook.createbook", false);
		// Reads through getIntent(), whose extras are the same bundle, with page 1 as the default
		// when the key is absent.
		mNextPageNbr = getIntent().getIntExtra("com.fenmetro.myearbook.nextpagenbr", 1);
		mBookName = extra.getString("com.fenmetro.myearbook.bookname");
		mStudent = extra.getParcelable("com.fenmetro.myearbook.student");
		mChapterNbrMap = (HashMap<String, Integer>) extra.getSerializable("com.fenmetro.myearbook.chapterNbrMap");
		mChapterEndMap = (HashMap<String, Integer>) extra.getSerializable("com.fenmetro.myearbook.chapterList");
		mDefaultChapter = extra.getString("com.fenmetro.myearbook.defaultChapter");
		mPosition = extra.getInt("com.fenmetro.myearbook.position");
		mIsEdit = getIntent().getBooleanExtra("com.fenmetro.myearbook.isEdit",false);
		mMediaType = extra.getString("com.fenmetro.myearbook.mediatype");
	}


	/**
	 * Edit mode reads the same extras as a new page, and the page being edited.
	 */
	protected void setupEditPage(Bundle extra) {
		setupNewPage(extra);
		mPage = extra.getParcelable("com.fenmetro.myearbook.page");
	}

	/**
	 * Builds the request for ResearchPaperActivity: a new book travels by name only, an existing
	 * one as the Book parcel, and the chapter maps and page number go along so the paper screen
	 * can place the page. The reply arrives in onActivityResult under START_RESEARCH_PAPER.
	 */
	private void startResearchActivity() {
		Intent intent = new Intent(this, ResearchPaperActivity.class);

		Bundle bundle = new Bundle();
		if (mCreateBook)
			bundle.putString("com.fenmetro.myearbook.bookname", mBookName);
		else
			bundle.putParcelable("com.fenmetro.myearbook.book", mBook);
		bundle.putParcelable("com.fenmetro.myearbook.student", mStudent);
		bundle.putParcelable("com.fenmetro.myearbook.page", mPage);
		bundle.putString("com.fenmetro.apps.channel", m_topic.getText()
				.toString());
		bundle.putString("com.fenmetro.apps.group",
				(String) (m_spinner.getSelectedItem()));
		bundle.putString("com.fenmetro.apps.child", m_chd);
		// Adds a fixed research marker under its own key alongside the topic data.
		bundle.putString("com.fenmetro.apps.research", "research");
		bundle.putString("com.fenmetro.myearbook.mediatype", mMediaType);
		intent.putExtra("com.fenmetro.myearbook.createbook",mCreateBook);
		intent.putExtra("com.fenmetro.myearbook.isEdit",mIsEdit);
		intent.putExtra("com.fenmetro.myearbook.chapterNbrMap",mChapterNbrMap);
		intent.putExtra("com.fenmetro.myearbook.chapterList",mChapterEndMap);
		intent.putExtra("com.fenmetro.myearbook.nextpagenbr",mNextPageNbr);

		intent.putExtras(bundle);

		startActivityForResult(intent, START_RESEARCH_PAPER);
	}

	/**
	 * Returns the category names in alphabetical order for the spinner; ensureLoaded is given the
	 * resources before any query, and Collections.sort orders the list returned by getCategory in
	 * place.
	 */
	public String[] prepareList() {
		// Get list of Groups
		ResearchChannelListDB clistdb = ResearchChannelListDB.getInstance();
		clistdb.ensureLoaded(getResources());

		List<String> categories = clistdb.getCategory();

		Collections.sort(categories);

		return categories.toArray(new String[categories.size()]);
	}

	/**
	 * Returns the sorted channel names for one group, or the single entry Astronomy when
	 * getChannels returns null or an empty list, so the topic adapter never receives an empty
	 * array.
	 */
	public String[] prepareChannels(String grp) {
		ResearchChannelListDB clistdb = ResearchChannelListDB.getInstance();
		clistdb.ensureLoaded(getResources());

		// Get list of Channels
		List<String> products = clistdb.getChannels(grp);
		String[] channels = { "Astronomy" };

		if (products != null && products.size() > 0) {
			Collections.sort(products);
			channels = products.toArray(new String[products.size()]);
		}
		return channels;
	}
	/**
	 * Returns the relayed state to this screen's caller and ends it; the next page number goes out
	 * under the pagenbr key rather than nextpagenbr.
	 */
	protected void setDataAndClose() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("com.fenmetro.myearbook.createbook", mCreateBook);
		bundle.putString("com.fenmetro.myearbook.bookname", mBookName);
		bundle.putInt("com.fenmetro.myearbook.pagenbr", mNextPageNbr);
		bundle.putInt("com.fenmetro.myearbook.position", mPosition);
		bundle.putBoolean("com.fenmetro.myearbook.isEdit", mIsEdit);
		bundle.putParcelable("com.fenmetro.myearbook.book", mBook);
		bundle.putParcelable("com.fenmetro.myearbook.page", mPage);
		bundle.putParcelable("com.fenmetro.myearbook.student", mStudent);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case (START_RESEARCH_PAPER): {
			// Any other result leaves this screen open with its fields unchanged, so the user can
			// choose another topic.
			if (resultCode == RESULT_OK) {
				mCreateBook = data.getBooleanExtra("com.fenmetro.myearbook.createbook",false);
				mNextPageNbr = data.getIntExtra("com.fenmetro.myearbook.nextpagenbr", 1);
				Bundle extra = data.getExtras();
				// Each field is overwritten from the reply, so a key the paper screen leaves out
				// becomes null or its default here before setDataAndClose passes it on.
				mBookName = extra.getString("com.fenmetro.myearbook.bookname");
				mBook = extra.getParcelable("com.fenmetro.myearbook.book");
				mStudent = extra.getParcelable("com.fenmetro.myearbook.student");
				mPage = extra.getParcelable("com.fenmetro.myearbook.page");
				mChapterNbrMap = (HashMap<String, Integer>) extra.getSerializable("com.fenmetro.myearbook.chapterNbrMap");
				mChapterEndMap = (HashMap<String, Integer>) extra.getSerializable("com.fenmetro.myearbook.chapterList");
				mDefaultChapter = extra.getString("com.fenmetro.myearbook.defaultChapter");
				mPosition = extra.getInt("com.fenmetro.myearbook.position");
				mIsEdit = getIntent().getBooleanExtra("com.fenmetro.myearbook.isEdit",false);
				mMediaType = extra.getString("com.fenmetro.myearbook.mediatype");
				setDataAndClose();
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


}
