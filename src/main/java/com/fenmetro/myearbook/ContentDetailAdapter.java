package com.fenmetro.myearbook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Grid adapter for content titles. Type "n" shows descriptions. Types "v" and "p" show images that
 * are downloaded once in the background and sized per type.
 */
public class ContentDetailAdapter extends BaseAdapter
{
	private Activity activity;
	private ArrayList<String> listTitles;
	private ArrayList<String> listImageLinks;
	private List<Bitmap> listImages;
	private ArrayList<String> listDesc;
	private String mContentType;
	ImageLoadTask imageLoadTask;
	private DisplayMetrics mVideoGridCellSize = null;
	private DisplayMetrics mBookGridCellSize = null;

	public ContentDetailAdapter(Activity activity, ArrayList<String> listTitles, ArrayList<String> listImageLinks,
			String contentType, ArrayList<String> desc)
	{
		super();
		this.listTitles = listTitles;
		this.listImageLinks = listImageLinks;
		this.listDesc = desc;
		// Filled by the loader while the grid reads it, so it copies on write.
		this.listImages = new CopyOnWriteArrayList<Bitmap>();
		this.activity = activity;
		mContentType = contentType;

		// get the target size for the grid cell
		mBookGridCellSize = ImageUtilities.getImageDimensions(activity, 0.3, 0.5, 2);
		mVideoGridCellSize = ImageUtilities.getImageDimensions(activity, 0.35, 1.0, 2);

		// setup the image loading thread, which loads every image in turn
		imageLoadTask = new ImageLoadTask();
		// Downloading starts at construction. Until onPostExecute refreshes the grid, cells show
		// titles only.
		imageLoadTask.execute();
	}

	public int getCount()
	{
		return listTitles.size();
	}

	public String getItem(int position)
	{
		return listTitles.get(position);
	}

	public long getItemId(int position)
	{
		return 0;
	}

	// This will display all the content in a gridview
	public static class ViewHolder
	{
		public ImageView videoPlay;
		public TextView txtViewTitle;
		public TextView txtViewDesc;
		public ImageView imgViewImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		LayoutInflater inflator = activity.getLayoutInflater();

		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflator.inflate(R.layout.contentdetail_gridview_row, null);

			holder.txtViewTitle = (TextView)convertView.findViewById(R.id.textView1);
			holder.txtViewDesc = (TextView)convertView.findViewById(R.id.textView2);
			holder.imgViewImage = (ImageView)convertView.findViewById(R.id.imageView1);
			holder.videoPlay = (ImageView)convertView.findViewById(R.id.videoDetailPlayView);

			ViewGroup.LayoutParams params = holder.imgViewImage.getLayoutParams();
			// Sizing is applied only when a row is inflated, so recycled rows keep it. Other types
			// keep the layout's own size.
			if(mContentType.equals("v"))
			{
				// for video, full width in grid
				params.height = mVideoGridCellSize.heightPixels;
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			else if(mContentType.equals("p"))
			{
				// for book, use the book grid cell size
				params.height = mBookGridCellSize.heightPixels;
				params.width = mBookGridCellSize.widthPixels;
			}
			holder.imgViewImage.setLayoutParams(params);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		holder.txtViewTitle.setText(listTitles.get(position));
		if(mContentType.equals("n"))
		{
			holder.txtViewDesc.setText(listDesc.get(position));
			holder.imgViewImage.setVisibility(View.GONE);
		}
		else
		{
			holder.txtViewDesc.setVisibility(View.GONE);
			int imageListSize = listImages.size();
			// listImages is filled in the background and the grid is refreshed only after all
			// downloads finish. Until then, positions without an image keep the holder's current
			// state.
			if(imageListSize > position)
			{
				Bitmap bmp = listImages.get(position);

				// A failed download leaves a null entry at that position, which hides the whole
				// cell.
				if(bmp == null)
				{
					// no image, so hide the cell's title and images
					holder.txtViewTitle.setVisibility(View.GONE);
					holder.imgViewImage.setVisibility(View.GONE);
					holder.videoPlay.setVisibility(View.GONE);
				}
				else
				{
					// A recycled holder may have been hidden for a null image, so visibility is
					// restored explicitly.
					holder.txtViewTitle.setVisibility(View.VISIBLE);
					holder.imgViewImage.setVisibility(View.VISIBLE);
					holder.imgViewImage.setImageBitmap(bmp);
					if(mContentType.equals("v"))
					{
						holder.videoPlay.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		return convertView;
	}

	//
	// PRE: Called on the UI thread
	//
	private void cacheUpdated()
	{
		notifyDataSetChanged();
	}

	/**
	 * Owns the progress dialog used by subclasses. dismissProgressDialog ignores any error and
	 * always clears the reference.
	 */
	private class BaseAsyncTask extends AsyncTask
	{
		Dialog mStartDialog;

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Boolean doInBackground(Object... arg0)
		{
			return true;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
		}

		protected void showProgressDialog(String msg)
		{
			mStartDialog = showStartDialog(msg + "...");
		}

		protected void dismissProgressDialog()
		{
			try
			{
				if(mStartDialog != null)
				{
					if(mStartDialog.isShowing())
					{
						mStartDialog.hide();
						mStartDialog.dismiss();
					}
				}
				mStartDialog = null;
			}
			catch(Exception ex)
			{
				mStartDialog = null;
			}
		}
	}

	private class ImageLoadTask extends BaseAsyncTask
	{
		final private static int IMAGE_SCALE_FACTOR = 1;

		@Override
		protected void onPreExecute()
		{
			String msg = activity.getResources().getString(R.string.processingmessage);
			showProgressDialog(msg);
		}

		@Override
		protected Boolean doInBackground(Object... arg0)
		{
			// Appends in order, so index i of listImages matches index i of listImageLinks and of the
			// titles.
			for(int i = 0; i < listImageLinks.size(); i++)
			{
				Bitmap bmp = ImageUtilities.getBitmapfromUrl(listImageLinks.get(i), IMAGE_SCALE_FACTOR, null);
				listImages.add(bmp);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// onPostExecute runs on the UI thread, which meets cacheUpdated's precondition.
			cacheUpdated();
			dismissProgressDialog();

			super.onPostExecute(result);
		}
	}

	private Dialog showStartDialog(String msg)
	{
		String title = MYearBookApp.getAppName();
		ProgressDialog dialog = ProgressDialog.show(activity, title, msg);
		return dialog;
	}

}
