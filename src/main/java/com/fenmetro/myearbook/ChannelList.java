/*
 * Shows a pick list from the research channel dictionary and returns the tapped entry to the
 * calling activity. When the category extra is "true" it lists every category, sorted. Otherwise
 * it lists the channels of the passed group, or, when the dictionary has none for that group, a
 * list fetched from the web service in the background and shown unsorted. A tap packs group,
 * channel and child into a RESULT_OK intent and finishes the activity.
 */
package com.fenmetro.myearbook;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.Collections;
import java.util.List;

public class ChannelList extends SherlockListActivity
{
	/**
	 * Copied from the launching intent; m_category must be set, since both onCreate and the click
	 * handler compare it to "true".
	 */
	String m_category, m_grp, m_chd;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras != null)
		{
			m_grp = extras.getString("com.fenmetro.apps.group");
			m_chd = extras.getString("com.fenmetro.apps.child");
			m_category = extras.getString("com.fenmetro.apps.category");
		}

		String[] chl;
		ResearchChannelListDB cdb = ResearchChannelListDB.getInstance();
		cdb.ensureLoaded(getResources());
		if(m_category.equals("true"))
		{
			List<String> chn = cdb.getCategory();
			Collections.sort(chn);
			chl = chn.toArray(new String[chn.size()]);
			
			setTitle(getResources().getString(R.string.research_prompt));
		}
		else
		{
			// set the title
			setTitle(m_grp + "-Topics");
			
			List<String> chn = cdb.getChannels(m_grp);
			// A group missing from the local dictionary falls back to the web service list, which
			// is fetched off the UI thread and shown unsorted.
			if(chn == null)
			{
				// Starts empty so the adapter set below has an array; onPostExecute later replaces
				// that adapter with one over the fetched list, on the UI thread.
				chl = new String[0];
				new AsyncTask<Void, Void, String[]>()
				{
					@Override
					protected String[] doInBackground(Void... params)
					{
						return CallWebService.getChannelListWithReferrals(m_grp);
					}

					@Override
					protected void onPostExecute(String[] list)
					{
						setListAdapter(new ArrayAdapter<String>(ChannelList.this, R.layout.channellist, list));
					}
				}.execute();
			}
			else
			{
				Collections.sort(chn);
				chl = chn.toArray(new String[chn.size()]);
			}
		}

		// display
		setListAdapter(new ArrayAdapter<String>(this, R.layout.channellist, chl));

		ListView lv = getListView();
		// Lets the user type to narrow the shown entries.
		lv.setTextFilterEnabled(true);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();

		if(m_category.equals("true"))
		{
			// In category mode the tapped category becomes the group, and channel and child are
			// both set to "Featured".
			bundle.putString("com.fenmetro.apps.group", l.getItemAtPosition(position).toString());
			bundle.putString("com.fenmetro.apps.channel", "Featured");
			bundle.putString("com.fenmetro.apps.child", "Featured");
		}
		else
		{
			bundle.putString("com.fenmetro.apps.channel", l.getItemAtPosition(position).toString());
			bundle.putString("com.fenmetro.apps.group", m_grp);
			bundle.putString("com.fenmetro.apps.child", m_chd);
		}

		returnIntent.putExtras(bundle);
		setResult(RESULT_OK, returnIntent);

		finish();
	}
}
