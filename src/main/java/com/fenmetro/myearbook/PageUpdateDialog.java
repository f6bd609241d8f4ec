package com.fenmetro.myearbook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * This dialog takes its layout from page_dialog and keeps the page and chapter numbers it was
 * opened with.
 */
public class PageUpdateDialog extends Dialog {
	
	private  DialogInterface.OnClickListener mOKListener;
	private  DialogInterface.OnCancelListener mCancelListener;
	private int mInitialPageNbr;
	private int mInitialChapterNbr;
	
    public PageUpdateDialog(Context context,
            DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener, int initialPageNbr, int initialChapterNbr) {
        super(context);
        mInitialPageNbr = initialPageNbr;
        mInitialChapterNbr = initialChapterNbr;
    }
    
    
    
    /**
     * The layout is inflated when the dialog is first created, not in the constructor.
     */
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the content view
		 setContentView(R.layout.page_dialog);
	}
    

	
}
