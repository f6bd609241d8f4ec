package com.fenmetro.myearbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenmetro.stubs.StartApp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ResearchTest extends AppTest {

	private ResearchViewPager startResearch(MyBooks books) {
		ResearchViewPager research = startNext(books, ResearchViewPager.class);
		waitFor(() -> research.mAdapter != null && research.mAdapter.getCount() > 0);
		return research;
	}

	@Test
	public void startShowsFeaturedResearch() {
		MyBooks books = Robolectric.buildActivity(MyBooks.class).setup().get();
		ResearchViewPager research = startResearch(books);
		assertTrue(research.mStoreList.size() > 0);
	}

	@Test
	public void myPapersMakesFeaturedBook() {
		MyBooks books = Robolectric.buildActivity(MyBooks.class).setup().get();
		Intent request = shadowOf(books).peekNextStartedActivityForResult().intent;
		ResearchViewPager research = startResearch(books);
		research.onOptionsItemSelected(StartApp.item(R.id.mypapers));
		shadowOf(books).receiveResult(request, shadowOf(research).getResultCode(), shadowOf(research).getResultIntent());
		assertEquals(1, books.getListAdapter().getCount());
	}
}
