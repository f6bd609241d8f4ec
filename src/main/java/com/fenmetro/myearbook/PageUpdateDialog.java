/*
 * Dialog that edits a page number and a chapter number in two fields preset from the constructor's
 * values. OK calls the supplied click listener with BUTTON_POSITIVE and then dismisses, and a
 * cancel goes to the cancel listener.
 */
package com.fenmetro.myearbook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class PageUpdateDialog extends Dialog {
	
	private  DialogInterface.OnClickListener mOKListener;
	private  DialogInterface.OnCancelListener mCancelListener;
	private int mInitialPageNbr;
	private int mInitialChapterNbr;
	
    /**
     * Only stores the values, because the fields do not exist until onCreate inflates page_dialog
     * and writes the numbers into them.
     */
    public PageUpdateDialog(Context context,
            DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener, int initialPageNbr, int initialChapterNbr) {
        super(context);
        mOKListener = okListener;
        mCancelListener = cancelListener;
        mInitialPageNbr = initialPageNbr;
        mInitialChapterNbr = initialChapterNbr;
    }
    
    
    
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the content view
		 setContentView(R.layout.page_dialog);
		 ((EditText) findViewById(R.id.szPageNo)).setText(String.valueOf(mInitialPageNbr));
		 ((EditText) findViewById(R.id.szChapterNo)).setText(String.valueOf(mInitialChapterNbr));
		 setOnCancelListener(mCancelListener);
		 findViewById(R.id.pbOk).setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 // The listener runs before dismiss and receives this dialog, so it can read
				 // szPageNo and szChapterNo itself.
				 mOKListener.onClick(PageUpdateDialog.this, DialogInterface.BUTTON_POSITIVE);
				 dismiss();
			 }
		 });
	}
    

	
}
