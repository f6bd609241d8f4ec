package com.fenmetro.myearbook;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts a book's file with its fields to the publishing site's upload handler as a multipart form,
 * and tells the user how it went.
 */
public class FileUpload extends AsyncTask<Void, Void, Boolean> {

	private static final String BOUNDARY = "----FileUploadBoundary7MA4YWxk";

	private final Context mContext;
	private final String mUploadUrl;
	private final File mFile;
	private final Map<String, String> mFields = new LinkedHashMap<String, String>();

	public FileUpload(Activity activity, Context context, BooksStore.Book book, String uploadUrl, String bookName,
			String author, String fileName, String id, String user, String userName, String title, String fileType) {
		mContext = context;
		mUploadUrl = uploadUrl;
		mFile = new File(IOUtilities.getAlbumDir(bookName), fileName);
		mFields.put("bookname", bookName);
		mFields.put("author", author);
		mFields.put("id", id);
		mFields.put("user", user);
		mFields.put("username", userName);
		mFields.put("title", title);
		mFields.put("filetype", fileType);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(mUploadUrl).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			for (Map.Entry<String, String> field : mFields.entrySet()) {
				out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
						+ "\"\r\n\r\n");
				out.write(field.getValue().getBytes("UTF-8"));
				out.writeBytes("\r\n");
			}
			out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"");
			out.write(mFile.getName().getBytes("UTF-8"));
			out.writeBytes("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			in = new FileInputStream(mFile);
			IOUtilities.copy(in, out);
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			out.flush();
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		} finally {
			IOUtilities.closeStream(in);
			if (connection != null) connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(Boolean uploaded) {
		String message = uploaded ? "Uploaded " + mFile.getName() : "Upload of " + mFile.getName() + " failed";
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}
}
