/*
 * Shows the image whose path arrives in the imageloc intent extra, decoded by ImageUtilities at
 * full image dimensions (scale 1.0) into imageView1. If the layout lacks that view, the decoded
 * bitmap is dropped.
 */
package com.fenmetro.myearbook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;

public class GridImageActivity extends SherlockActivity {

	String mImageLoc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);
	       
		Bundle extras = getIntent().getExtras();
		mImageLoc = extras.getString("com.fenmetro.myearbook.imageloc");
        
        Bitmap bitmap = setPic(mImageLoc);
        ImageView iv = (ImageView) findViewById(R.id.imageView1);
        if (iv!=null) {
        	iv.setImageBitmap(bitmap);
        }
	}
	private Bitmap setPic(String imgUrl) {
    	DisplayMetrics newMetric = ImageUtilities.getImageDimensions(this, 1.0);
    	return ImageUtilities.setPic(imgUrl, newMetric);
	}
}
