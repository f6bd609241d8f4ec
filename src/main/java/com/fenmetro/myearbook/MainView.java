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

/**
 * Subject picker: a tap returns the chosen subject's bundle to the caller and closes.
 */
public class MainView extends Activity {

	String m_grp;
	String m_chd;

	// Subject names shown in the grid
	private ArrayList<String> listCountry;

	// Array of integers points to images stored in /res/drawable/
	private ArrayList<Integer> listFlag;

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
        
		prepareList();

		mAdapter = new GridviewAdapter(this,listCountry,listFlag);
		gridView = (GridView) findViewById(R.id.gridView1);

		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				String app_name = mAdapter.getItem(position).toString();
                Intent intent = new Intent();
                Bundle bundle = TextUtilities.getBundle(getResources(),app_name);
                intent.setAction("MainView");
                // Every result is tagged with the "Featured" channel before being returned as
                // RESULT_OK.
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
        Intent myIntent = new Intent(v.getContext(), ProductWebView.class);
        myIntent.putExtra("com.fenmetro.myearbook.news",mainurl+urlParams);
        myIntent.putExtra("com.fenmetro.myearbook.webpagetype",ProductWebView.SHOW_NEWS);
        myIntent.putExtra("com.fenmetro.apps.group", m_grp);
        myIntent.putExtra("com.fenmetro.apps.child", m_chd);
        startActivityForResult(myIntent, 0);

	}

	public void onQuitClick(View v) {
        finish();
    }

	/**
	 * Seven subjects. Each add below must keep its drawable at the same index in listFlag.
	 */
	public void prepareList() {
		listCountry = new ArrayList<String>();

		listCountry.add(getResources().getString(R.string.astronomy));
		listCountry.add(getResources().getString(R.string.business));
		listCountry.add(getResources().getString(R.string.engineering));
		listCountry.add(getResources().getString(R.string.math));
		listCountry.add(getResources().getString(R.string.religion));
		listCountry.add(getResources().getString(R.string.science));
		listCountry.add(getResources().getString(R.string.technology));
		
		listFlag = new ArrayList<Integer>();

		listFlag.add(R.drawable.ic_brightstars);
		listFlag.add(R.drawable.ic_business);
		listFlag.add(R.drawable.ic_eng);
		listFlag.add(R.drawable.ic_math);
		listFlag.add(R.drawable.ic_religion);
		listFlag.add(R.drawable.ic_science);
		listFlag.add(R.drawable.ic_technology);
	}
}
