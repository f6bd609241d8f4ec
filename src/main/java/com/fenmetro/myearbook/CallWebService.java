/*
 * Fetches string lists from a JSON web service over HTTP GET. Each public wrapper picks a service
 * name and builds a slash-separated parameter path, then passes both to callServer. callServer
 * retries up to three times across two hosts, tracking the current host in the shared static
 * activeDomainName. callServerMethod builds the URL, reads the body and returns the JSON array
 * named after the service plus "Result". When every attempt fails, the caller gets a one-element
 * array holding NULL_SERVICE instead of an exception.
 */
package com.fenmetro.myearbook;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallWebService {

	/**
	 * Returned as the only element when all attempts fail or the service answers with a status
	 * other than HTTP 200, so callers can test the first element against it.
	 */
	public static final String NULL_SERVICE = "Channel Not Found";

	/**
	 * Host shared by every call; the text "NULL" marks it unset, which makes callServer start
	 * again from the media host.
	 */
	public static String activeDomainName = "NULL";

	private static final String GET_CHANNEL_LIST_BY_APP_WSURL =
		"GetChannelListByApp";
	private static final String GET_CHANNEL_LIST_BY_REFERRALSAPP_WSURL =
        "GetChannelListByReferralsApp";
	private static final String GET_CHANNEL_LIST_WSURL =
  	   "GetChannelListWithReferrals";

	private static final String GET_REPORT_DASHBOARD_WSURL =
		"GetReportDashboard";
	private static final String GET_REPORT_DASHBOARD_BY_REFERID_WSURL =
		"GetReportByReferId";
	private static final String GET_REPORT_WSURL =
		"GetReport";
	private static final String GET_LATEST_NEWS_WSURL =
		"GetLatestDashboardPicture";

	private static final String GET_FEATURED_MEDIA_WSURL =
		"GetFeaturedMedia";
	private static final String GET_FEATURED_MEDIA_LIST_WSURL =
		"GetFeaturedMediaList";

	public static String[] getChannelList(String channelType)
	{
		// The parameter goes in without a leading slash, so the URL ends in ".../getchannellist/"
		// followed by the channel type.
		return  callServer("GetChannelList", channelType);
	}

	public static String[] getChannelListWithReferrals(String channelType)
	{
		return  callServer(GET_CHANNEL_LIST_WSURL, channelType);
	}

	public static String[] getChannelListByApp(String channelType)
	{
		return  callServer(GET_CHANNEL_LIST_BY_APP_WSURL, channelType);
	}

	public static String[] getChannelListByReferralsApp(String channelType)
	{
		// Channel lists from the referrals service are skipped when isBestOfBollywood() is true,
		// and the by-app service is used instead.
		if (MYearBookApp.isBestOfBollywood())//Use the Official App Service for Bollywood Channel List
			return  callServer(GET_CHANNEL_LIST_BY_APP_WSURL, channelType);
		else
			return  callServer(GET_CHANNEL_LIST_BY_REFERRALSAPP_WSURL, channelType);
	}

	public static String[] getReport(String Reportname, String parameter1, String parameter2)
	{
		// For getReport("R","a","b") the parameter is "/R/a/b", giving a path
		// ".../getreport//R/a/b", because callServerMethod adds its own slash before the
		// parameter.
		return  callServer(GET_REPORT_WSURL, "/"+Reportname+"/"+parameter1+"/"+parameter2);
	}

	public static String[] getReportByReferId(String Reportname, String parameter1, String parameter2, String parameter3, String parameter4)
	{
		return  callServer(GET_REPORT_DASHBOARD_BY_REFERID_WSURL, "/"+Reportname+"/"+parameter1+"/"+parameter2+"/"+parameter3+"/"+parameter4);
	}

	public static String[] getReportDashboard(String report, String channel)
	{
		return  callServer(GET_REPORT_DASHBOARD_WSURL, "/"+report+"/"+channel);
	}
	
	public static String[] getBollywoodReportDashboard(String report, String channel)
	{
		return  callServer("GetBollywoodReportDashboard", "/"+report+"/"+channel);
	}
	
	public static String[] getAstronomyReportDashboard(String report, String channel)
	{
		return  callServer("GetAstronomyReportDashboard", "/"+report+"/"+channel);
	}

	public static String[] getPictures(String count, String channel)
	{
		return  callServer(GET_LATEST_NEWS_WSURL, "/"+count+"/"+channel);
	}

	public static String[] getNews(String count, String channel)
	{
		return  callServer("GetLatestNews", "/"+count+"/"+channel);
	}

	public static String[] getFeaturedMedia(String count, String channel)
	{
		return  callServer(GET_FEATURED_MEDIA_WSURL, "/"+count+"/"+channel);
	}

	public static String[] getFeaturedMediaList(String count, String channel)
	{
		return  callServer(GET_FEATURED_MEDIA_LIST_WSURL, "/"+count+"/"+channel);
	}

	
	private static String[] callServer(String servicename, String serviceparam) {
		
		// The host is set lazily on first use and again after the reset at the end of a fully
		// failed run.
		if (activeDomainName.equals("NULL")) {
			activeDomainName = "https://www.media-host.example";
		}
		
		// up to three attempts, switching to a fallback domain after each failure
		for (int index = 0; index < 3; index++) {
			try {
				return callServerMethod(activeDomainName, servicename, serviceparam);
				
				
			} catch (Exception ex) {
				Log.e("callServer", "Service Returned" + ex.getMessage());
				// Starting from the media host, the attempts go media, astro, media: the first
				// failure switches to the astro host and every later failure switches back to the
				// media host.
				if (index < 1) {
					activeDomainName = "https://www.astro-host.example";
					Log.e("callServer", "ActiveDomainName" + activeDomainName);
				} else {
					activeDomainName = "https://www.media-host.example";
					Log.e("callServer", "ActiveDomainName" + activeDomainName);
				}
				
			}
			
		}
		
	
		// Resetting here makes the next call start from the media host, not from whichever host
		// failed last.
		activeDomainName = "NULL";
		return new String[] {NULL_SERVICE};

	
	}
	
	private static String[] callServerMethod(String domainName, String servicename, 
			  String serviceparam) throws ClientProtocolException, IOException, JSONException
	{
		// Only the lowercased service name goes into the path, while the original case is kept for
		// the JSON key at the parse step; spaces become %20 and no other character is encoded.
		URL urlReq = new URL(domainName+"/GetMediaChannels.svc/"+
						 servicename.toLowerCase()+"/"+serviceparam.replace(" ", "%20"));


		HttpURLConnection httpConnection = (HttpURLConnection) 
				urlReq.openConnection();
		
		
		   // Starts the query
		
		httpConnection.setReadTimeout(60000);
		// Connecting and reading may each take up to 60 seconds, so a caller can wait several
		// minutes across three failed attempts.
		httpConnection.setConnectTimeout(60000);
		
		httpConnection.setRequestMethod("GET");
		httpConnection.setDoInput(true);
		httpConnection.connect();
		int responseCode = httpConnection.getResponseCode();
		


		String results[] = null;
		
		// HttpURLConnection throws IOException here for error statuses, so those responses go to
		// callServer's catch and trigger a retry, not the else branch below.
		InputStream inputStream = httpConnection.getInputStream();

		
		if (responseCode == HttpURLConnection.HTTP_OK) {
			try
			{
				//get the returned json data
			
				BufferedReader streamRead = new BufferedReader(new
						InputStreamReader(inputStream, "UTF-8"));
				char[] charRead = new char[1032]; // 1032 characters buffered at
				// any one time
				StringBuilder sBuild = new StringBuilder();
			
				// readCount starts at 0 so the first append adds nothing; the loop ends when read
				// returns -1 at end of stream.
				int readCount = 0;
				while (readCount >= 0) {
					sBuild.append(charRead,0, readCount);
					readCount = streamRead.read(charRead);
				}
				streamRead.close();
			
			
				//get the message from the response string
				String jsonResults = sBuild.toString();
			
				JSONObject jsonResponse = new JSONObject(jsonResults);
				// For service "GetReport" the expected key is "GetReportResult"; a missing key
				// throws JSONException, which callServer treats as a failed attempt.
				JSONArray channelArray = jsonResponse.getJSONArray(servicename+"Result");
				
				results = new String[channelArray.length()];
				for (int j = 0; j < channelArray.length(); j++) {
					String temp = channelArray.getString(j);
					if (temp != null)
						results[j] = temp;
				}
			}
			finally  
			{	
				// The finally block closes the stream even when reading or JSON parsing throws.
				if (inputStream != null )
			    inputStream.close();
			}
		} else {
			// Service did not answer with HTTP 200
			results = new String[] { NULL_SERVICE };
			
		}

		return results;
		
	
	}
	
	
	
}
