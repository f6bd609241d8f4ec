/*
 * Shows a grid of seven subjects. Tapping one returns the bundle TextUtilities.getBundle builds
 * for that subject, with the channel set to "Featured", as RESULT_OK, then closes the activity.
 * The group and child read from the "com.fenmetro.apps" extras also go into the reports page that
 * onMyReportsClick opens.
 */
package com.fenmetro.myearbook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import java.util.ArrayList;

public class MainView extends Activity {

	/**
	 * Left null when the intent has no extras.
	 */
	String m_grp;
	String m_chd;

	// Subject names shown in the grid
	private ArrayList<String> listSubjects;

	// Array of integers points to images stored in /res/drawable/
	private ArrayList<Integer> listIcons;

	private GridView gridView;
	private GridviewAdapter mAdapter;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainview);
		Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        if (extras != null) {
            m_grp = extras.getString("com.fenmetro.apps.group");
            m_chd = extras.getString("com.fenmetro.apps.child");
        }
        
		// Must run before the adapter is built, because the adapter takes both lists.
		prepareList();

		mAdapter = new GridviewAdapter(this,listSubjects,listIcons);
		gridView = (GridView) findViewById(R.id.gridView1);

		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// The adapter item is the subject's display name, and it serves as the key for
				// getBundle.
				String app_name = mAdapter.getItem(position);
                Intent intent = new Intent();
                Bundle bundle = TextUtilities.getBundle(getResources(),app_name);
                // The caller receives this intent in onActivityResult, with action "MainView" and
                // the chosen subject's bundle.
                intent.setAction("MainView");
                bundle.putString("com.fenmetro.apps.channel", "Featured");
                intent.putExtras(bundle);

                
                setResult(Activity.RESULT_OK,intent);
                finish();
			}
		});

	}

	public void onMyReportsClick(View v) {
		// Both values are URL-encoded; a missing one is sent empty.
		String urlParams = "?mobileDev=true&storeName="+Uri.encode(m_grp == null ? "" : m_grp)+"&searchProduct="+ Uri.encode(m_chd == null ? "" : m_chd);
		String mainurl = "http://www.reports.example/Account/ReportList.aspx";
        // Query and base address are joined: group "Stars" and child "Mars Rover" give
        // "?mobileDev=true&storeName=Stars&searchProduct=Mars%20Rover".
        Intent myIntent = new Intent(v.getContext(), ProductWebView.class);
        myIntent.putExtra("com.fenmetro.myearbook.news",mainurl+urlParams);
        myIntent.putExtra("com.fenmetro.myearbook.webpagetype",ProductWebView.SHOW_NEWS);
        // The titles travel under the "com.fenmetro.apps" keys, while the page link and type use
        // the "com.fenmetro.myearbook" keys.
        myIntent.putExtra("com.fenmetro.apps.group", m_grp);
        myIntent.putExtra("com.fenmetro.apps.child", m_chd);
        startActivityForResult(myIntent, 0);

	}

	public void onQuitClick(View v) {
        finish();
    }

	/**
	 * Seven subjects. Each add below must keep its drawable at the same index in listIcons.
	 */
	public void prepareList() {
		listSubjects = new ArrayList<String>();

		listSubjects.add(getResources().getString(R.string.astronomy));
		listSubjects.add(getResources().getString(R.string.business));
		listSubjects.add(getResources().getString(R.string.engineering));
		listSubjects.add(getResources().getString(R.string.math));
		listSubjects.add(getResources().getString(R.string.religion));
		listSubjects.add(getResources().getString(R.string.science));
		listSubjects.add(getResources().getString(R.string.technology));
		
		listIcons = new ArrayList<Integer>();

		listIcons.add(R.drawable.ic_brightstars);
		listIcons.add(R.drawable.ic_business);
		listIcons.add(R.drawable.ic_eng);
		listIcons.add(R.drawable.ic_math);
		listIcons.add(R.drawable.ic_religion);
		listIcons.add(R.drawable.ic_science);
		listIcons.add(R.drawable.ic_technology);
	}
}
