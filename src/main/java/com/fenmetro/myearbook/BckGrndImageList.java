/*
 * Lets the user restyle a theme's title and content text (color, font family, size and style) or
 * pick a background image, then returns the edited theme to the caller. The launching intent
 * supplies which kind of page is being edited, which panel to open first, and the theme as a
 * parcelable. Two radio buttons switch between a font panel of spinners and an image grid through
 * toggleView. The mAction field decides whether spinner changes land in the title fields or the
 * content fields, and setTitleFonts/setContentFonts preview the result on one sample TextView. OK
 * writes everything into the theme and finishes with RESULT_OK; Cancel finishes with
 * RESULT_CANCELED.
 */
package com.fenmetro.myearbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.fenmetro.myearbook.ColorPickerDialog.OnColorChangedListener;

/**
 * All edits are kept in the title/content field pairs below and are copied into mTheme only when
 * OK is pressed, so cancelling leaves the passed theme untouched.
 */
public class BckGrndImageList extends SherlockActivity {
    
    Spinner mTextType;
    Spinner mColorView;
    Spinner mFontType;
    Spinner mFontSize;
    Spinner mFont;
    RadioButton mChangeFonts;
    RadioButton mChangeBackGround;
    Button mOK;
    Button mCancel;
    TextView mText;
    LinearLayout mFontLayout;
    RelativeLayout mPageLayout;
    
    protected Integer[] mImageIds = {
              R.drawable.shape_main,
              R.drawable.shape_shelf, 
              };
    
    int mColor;
    /**
     * Asset prefix passed to IOUtilities.getImages to choose which set of backgrounds the grid
     * lists; onCreate overwrites it from mPageAction.
     */
    String mType = IOUtilities.ASSET_PAGE_PRE;
    
    DisplayMetrics mImageSize;

    /**
     * True shows the font panel and hides the grid; false does the reverse. toggleView reads it.
     */
    boolean mShowFonts = true;
    
    private int mGridPosition = 0;
    GridView mGridView;
    ImageAdapter mImageAdapter;
    /**
     * Names of the listed background images, loaded by toggleView only when the grid is shown; it
     * stays null until then, which setDefaultBackGround checks for.
     */
    String[] mImageList;
    /**
     * Loaded from the same R.array.colorset as the color spinner's adapter, so an index here
     * equals a spinner position.
     */
    String[] mColorArray;
    /**
     * Which kind of page is being edited (one of the ACTION_CHANGE_* values); it picks the spinner
     * labels, the image prefix and the theme slots written on OK.
     */
    int mPageAction;
    /**
     * CHANGE_PAGE_TITLE_FONT routes edits to the title fields; CHANGE_PAGE_CONTENT_FONT routes
     * them to the content fields.
     */
    int mAction;
    int mTitleColor;
    int mContentColor;
    String mTitleFont;
    String mContentFont;
    int mTitleSize;
    int mContentSize;
    String mTitleType;
    String mContentType;
    boolean mDefault;
    
    /**
     * Any value other than ACTION_CHANGE_PAGE or ACTION_CHANGE_BOOK is handled as the end-cover
     * case in onCreate.
     */
    public static final int ACTION_CHANGE_BOOK = 6;
    public static final int ACTION_CHANGE_PAGE = 7;
    public static final int ACTION_CHANGE_ENDCOVER = 8;
    CheckBox mCbAllPages;
    
    private BooksStore.Themes mTheme;
    String mDefaultText;
    /**
     * Name of the background tapped in the grid; it stays null if the user never taps one, and
     * then OK leaves the theme's background as it was.
     */
    private String mImageId;
    private String mImagePath;
    
    private static final String SELECT_FONT = "Select Font";
    private static final String SELECT_SIZE = "Select Size";
    private static final String SELECT_TYPE = "Select Type";
    
    private static final int CHANGE_BOOK_TITLE_FONT = 0;
    private static final int CHANGE_AUTHOR_FONT = 1;
    private static final int CHANGE_PAGE_TITLE_FONT = 2;
    private static final int CHANGE_PAGE_CONTENT_FONT = 3;
    private static final int CHANGE_PAGE_BCKGROUND = 4;
    private static final int CHANGE_BOOK_BCKGROUND = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_1);
    
        mColorArray = getResources().getStringArray(R.array.colorset);
        Bundle extras = getIntent().getExtras();
        // With no action_type extra the screen edits an inner page.
        mPageAction = extras.getInt("com.fenmetro.myearbook.action_type", ACTION_CHANGE_PAGE);
        // With no action extra the font panel opens first; any other value opens the background
        // grid instead.
        mAction = extras.getInt("com.fenmetro.myearbook.action", CHANGE_PAGE_TITLE_FONT);
        
        mImageSize = ImageUtilities.getImageDimensions(this, 0.33);
        int textArrayId;
        // For example, ACTION_CHANGE_BOOK selects the cover image prefix and the covertextnames
        // labels for the text-type spinner.
        if(mPageAction == ACTION_CHANGE_PAGE){
            mType = IOUtilities.ASSET_PAGE_PRE;
            textArrayId = R.array.textnames;
        } else if(mPageAction == ACTION_CHANGE_BOOK) {
            mType = IOUtilities.ASSET_COVER_PRE;
            textArrayId = R.array.covertextnames;
        } else {
            mType = IOUtilities.ASSET_ENDCOVER_PRE;
            textArrayId = R.array.endcovertextnames;
        }
        
        mDefaultText = extras
                .getString("com.fenmetro.myearbook.text");
        mTheme = extras
                .getParcelable("com.fenmetro.myearbook.theme");
        mPageLayout = (RelativeLayout) findViewById(R.id.fontChangeLayout);
        mChangeFonts = (RadioButton) findViewById(R.id.radioFonts);
        mChangeBackGround = (RadioButton) findViewById(R.id.radioBackGround);
        // These setChecked calls come before the listeners are attached, so they trigger no
        // callback; the toggleView call at the end of onCreate applies mShowFonts.
        if(mAction == CHANGE_PAGE_TITLE_FONT){
            mChangeFonts.setChecked(true);
            mChangeBackGround.setChecked(false);
            mShowFonts = true;
        } else {
            mChangeFonts.setChecked(false);
            mChangeBackGround.setChecked(true);
            mShowFonts = false;
        }
        
        mChangeFonts.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Unchecking fires too, when the other radio becomes checked; only the checked
                // event acts.
                if(isChecked){
                    mShowFonts = true;
                    toggleView();
                }
                
            }
        });
        mChangeBackGround.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(isChecked){
                    mShowFonts = false;
                    toggleView();
                    // This must follow toggleView, which loads mImageList; setDefaultBackGround
                    // does nothing while that list is null.
                    setDefaultBackGround();
                }    
            }
        });
        mChangeBackGround = (RadioButton) findViewById(R.id.radioBackGround);
        mFontLayout = (LinearLayout) findViewById(R.id.textfonts);
        mGridView = (GridView) findViewById(R.id.gallery);
        mGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                v.requestFocusFromTouch();
                mGridView.setSelection(position);
                // Remembers the chosen name so setDataAndClose can store it in the theme;
                // setGridPosition then moves the highlight.
                mImageId = mImageList[position];
                setGridPosition(position);
                
            }
        });
        mText = (TextView) findViewById(R.id.titleText);
        mTextType = (Spinner) findViewById(R.id.dbTextType);
        ArrayAdapter<CharSequence> nameadapter = ArrayAdapter.createFromResource(this,
                textArrayId, android.R.layout.simple_spinner_item);
        nameadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTextType.setAdapter(nameadapter);
        mTextType.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                String str = (String) parent.getItemAtPosition(pos);
                mText.setText(str);
                // The label decides the target. "Page Title", "Book Title" or "End Title" edits
                // the title fields; any other label edits the content fields. Each string must
                // match an entry in the text-name arrays exactly.
                if(str.equals("Page Title") || str.equals("Book Title") || str.equals("End Title")){
                    mAction = CHANGE_PAGE_TITLE_FONT;
                } else {
                    mAction = CHANGE_PAGE_CONTENT_FONT;
                }
                // Only one of the two preview calls has an effect, because each checks mAction.
                setTitleFonts();
                setContentFonts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
        mColorView = (Spinner) findViewById(R.id.dbColor);
        ArrayAdapter<CharSequence> coloradapter = ArrayAdapter.createFromResource(this,
                R.array.colorset, android.R.layout.simple_spinner_item);
        coloradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mColorView.setAdapter(coloradapter);
        mColorView.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                String str = (String) parent.getItemAtPosition(pos);
                setColor(str);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }  
        });
        mFont = (Spinner) findViewById(R.id.dbFont);
        ArrayAdapter<CharSequence> fontadapter = ArrayAdapter.createFromResource(this,
                R.array.fontnames, android.R.layout.simple_spinner_item);
        fontadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFont.setAdapter(fontadapter);
        mFont.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                // The chosen family goes to whichever side mAction selects, and the preview is
                // then redrawn.
                if(mAction == CHANGE_PAGE_TITLE_FONT){
                mTitleFont = (String) parent.getItemAtPosition(pos);
                } else {
                    mContentFont = (String) parent.getItemAtPosition(pos);
                }
                setTitleFonts();
                setContentFonts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
        mFontSize = (Spinner) findViewById(R.id.dbSize);
        ArrayAdapter<CharSequence> sizeadapter = ArrayAdapter.createFromResource(this,
                R.array.fontsize, android.R.layout.simple_spinner_item);
        sizeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFontSize.setAdapter(sizeadapter);
        mFontSize.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                if(mAction == CHANGE_PAGE_TITLE_FONT){
                // Entries of R.array.fontsize must be integer strings; anything else makes
                // parseInt throw NumberFormatException.
                mTitleSize = Integer.parseInt((String) parent.getItemAtPosition(pos));
                } else {
                    mContentSize = Integer.parseInt((String) parent.getItemAtPosition(pos));
                }
                setTitleFonts();
                setContentFonts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
        mFontType = (Spinner) findViewById(R.id.dbType);
        ArrayAdapter<CharSequence> typeadapter = ArrayAdapter.createFromResource(this,
                R.array.fonttype, android.R.layout.simple_spinner_item);
        typeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFontType.setAdapter(typeadapter);
        mFontType.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                if(mAction == CHANGE_PAGE_TITLE_FONT){
                mTitleType = (String) parent.getItemAtPosition(pos);
                } else {
                    mContentType = (String) parent.getItemAtPosition(pos);
                }
                setTitleFonts();
                setContentFonts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        
        mOK = (Button) findViewById(R.id.pbOK);
        mOK.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setDataAndClose();
                
            }
        });
        mCancel = (Button) findViewById(R.id.pbCancel);
        mCancel.setOnClickListener((new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Cancel returns no intent, so the caller gets no theme back.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }));
        mCbAllPages = (CheckBox) findViewById(R.id.cbAllPages);
        // toggleView needs every view found above, and setDefaults needs mCbAllPages and the
        // spinners, so these two calls come last.
        toggleView();
        setDefaults();
        
    }
    
    /**
     * "Custom" opens ColorPickerDialog seeded with mTitleColor and applies the picked color later,
     * in the callback. Any other name maps to an android Color constant, and unknown names keep
     * Color.BLACK. Example: "Dark Gray" with mAction set to content stores Color.DKGRAY in
     * mContentColor.
     */
    protected void setColor(String str) {
        if (str.equals("Custom")) {
            OnColorChangedListener listener = new OnColorChangedListener() {

                @Override
                public void colorChanged(String key, int color) {
                    if(mAction == CHANGE_PAGE_TITLE_FONT){
                    mTitleColor = color;
                    } else {
                        mContentColor = color;
                    }
                    setTitleFonts();
                    setContentFonts();

                }
            };
            ColorPickerDialog dlg = new ColorPickerDialog(this, listener, "",
                    mTitleColor, mTitleColor);
            dlg.show();
        } else {
            int color = Color.BLACK;
            if (str.equals("Black")) {
                color = Color.BLACK;
            } else if (str.equals("Blue")) {
                color = Color.BLUE;
            } else if (str.equals("Cyan")) {
                color = Color.CYAN;
            } else if (str.equals("Dark Gray")) {
                color = Color.DKGRAY;
            } else if (str.equals("Gray")) {
                color = Color.GRAY;
            } else if (str.equals("Green")) {
                color = Color.GREEN;
            } else if (str.equals("Light Gray")) {
                color = Color.LTGRAY;
            } else if (str.equals("Magenta")) {
                color = Color.MAGENTA;
            } else if (str.equals("Red")) {
                color = Color.RED;
            } else if (str.equals("White")) {
                color = Color.WHITE;
            } else if (str.equals("Yellow")) {
                color = Color.YELLOW;
            }
            if(mAction == CHANGE_PAGE_TITLE_FONT){
            mTitleColor = color;
            } else {
                mContentColor = color;
            }
            setTitleFonts();
            setContentFonts();
        }
    }
    
    /**
     * Maps a color back to its color-spinner position. Any color that is not one of the eleven
     * named constants maps to the "Custom" position, for example a picked orange.
     */
    protected int getImageColor(int color) {
        return (color == Color.BLACK) ? getColorPosition("Black") : (color == Color.BLUE) ? getColorPosition("Blue")
                : (color == Color.CYAN) ? getColorPosition("Cyan") : (color == Color.DKGRAY) ? getColorPosition("Dark Gray")
                        : (color == Color.GRAY) ? getColorPosition("Gray") : (color == Color.GREEN) ? getColorPosition("Green")
                                : (color == Color.LTGRAY) ? getColorPosition("Light Gray") : (color == Color.MAGENTA) ? getColorPosition("Magenta")
                                        : (color == Color.RED) ? getColorPosition("Red") : (color == Color.WHITE) ? getColorPosition("White")
                                                : (color == Color.YELLOW) ? getColorPosition("Yellow") : getColorPosition("Custom");
    }
    
    /**
     * Linear search. A name that is not found gives 0, so the first spinner entry is selected.
     */
    private int getColorPosition(String str){
        for(int i=0;i<mColorArray.length;i++){
            if(mColorArray[i].equals(str)){
                return i;
            }
        }
        return 0;
    }
    
    /**
     * refreshGridView dereferences mImageAdapter without a null check, so call this only after
     * toggleView has created the adapter.
     */
    public void setGridPosition(int position) {
        this.mGridPosition = position;
        if(mImageAdapter != null) {
            mImageAdapter.setSelectedPosition(position);
        }
        refreshGridView();
    }
    
    /**
     * Re-setting the adapter makes the GridView rebuild every cell, so the highlight drawn in
     * getView moves to the new position.
     */
    private void refreshGridView() {
        mImageAdapter.notifyDataChanged();
        mGridView.invalidate();
        mGridView.setAdapter(mImageAdapter);
    }
    
    /**
     * Both title and content settings are loaded from the theme's page title and page content
     * font entries; a default theme gives the look of an unthemed page.
     */
    protected void setDefaults() {
        // mTheme comes from the launching intent and must be non-null here.
        String titleStr = mTheme.getPageTitleTextFont();
        String contentStr = mTheme.getPageContentTextFont();
        mTitleColor = mTheme.getFontColor(titleStr);
        mTitleFont = mTheme.getFont(titleStr);
        mTitleSize = mTheme.getFontSize(titleStr);
        mTitleType = mTheme.getFontType(titleStr);
        mContentColor = mTheme.getFontColor(contentStr);
        mContentFont = mTheme.getFont(contentStr);
        mContentSize = mTheme.getFontSize(contentStr);
        mContentType = mTheme.getFontType(contentStr);
        mDefault = mTheme.isDefault();
        // The "all pages" checkbox starts from the theme's template flag and is written back
        // through setAsTemplate on OK.
        mCbAllPages.setChecked(mTheme.isTemplate());
        setTitleFonts();
        setContentFonts();
    }

    /**
     * Does nothing unless the title side is active. It previews the title style on mText and moves
     * the spinners to the stored values so the panel shows what is being edited.
     */
    protected void setTitleFonts() {
    	if(mAction == CHANGE_PAGE_TITLE_FONT) {
        mText.setTextSize(mTitleSize);
        mText.setTextColor(mTitleColor);
        Typeface tf = getTypeFace(mTitleFont);
        int style = getTextStyle(mTitleType);
        mText.setTypeface(tf, style);
        setButtonColor(mTitleColor);
        setButtonColor(mTitleColor);
        setButtonFonts(SELECT_FONT, mTitleFont);
        // The size is turned back into text to find its spinner entry; a size missing from
        // R.array.fontsize selects position 0.
        setButtonFonts(SELECT_SIZE, Integer.toString(mTitleSize));
        setButtonFonts(SELECT_TYPE, mTitleType);
    	}
    }
    
    protected void setContentFonts() {
    	// Content counterpart of setTitleFonts, active only when mAction is
    	// CHANGE_PAGE_CONTENT_FONT.
    	if(mAction == CHANGE_PAGE_CONTENT_FONT) {
        mText.setTextSize(mContentSize);
        mText.setTextColor(mContentColor);
        Typeface tf = getTypeFace(mContentFont);
        int style = getTextStyle(mContentType);
        mText.setTypeface(tf, style);
        setButtonColor(mContentColor);
        setButtonFonts(SELECT_FONT, mContentFont);
        setButtonFonts(SELECT_SIZE, Integer.toString(mContentSize));
        setButtonFonts(SELECT_TYPE, mContentType);
    	}
    }

    private void setDefaultBackGround() {
        if (mImageList != null) {
            // A missing theme background is replaced before the lookup, so getImagePosition always
            // receives a non-null name.
            String bckGrnd = mTheme.getBackGroundImage();
            if(bckGrnd == null) {
                bckGrnd = "";
            }
            int pos = getImagePosition(bckGrnd);
            setGridPosition(pos);
        }
    }
    
    /**
     * An exact name match returns at once. Otherwise the last entry whose name contains "default"
     * is returned, or 0 if there is none. Example: for ["a_default","b","c"], "c" gives 2 and "x"
     * gives 0. Null entries are skipped.
     */
    private int getImagePosition(String bckGrnd) {
        int def = 0;
        for(int i = 0; i < mImageList.length;i++) {
            String nm = mImageList[i];
            if(nm != null){
                if(nm.equals(bckGrnd)) {
                    return i;
                } else if(nm.contains("default")) {
                    def = i;
                }
            }
        }
        return def;
    }
    
    private void setBackGroundImage() {
        String bckGrnd = mTheme.getBackGroundImage();
        setBackGroundImage(bckGrnd);
    }
    
    /**
     * ImageUtilities builds the drawable from the name, and R.drawable.page_box is passed along
     * with it.
     */
    private void setBackGroundImage(String bckGrnd) {
        Drawable drawable = ImageUtilities.getBackGroundDrawable(this, bckGrnd,
                R.drawable.page_box);
        mPageLayout.setBackgroundDrawable(drawable);
    }

    /**
     * Each switch to the grid creates a fresh adapter and reloads mImageList, so the highlight
     * starts at -1 until setGridPosition is called. The font mode only changes visibility.
     */
    protected void toggleView() {
        int fontlayVisibility;
        int gridVisibility;
        if(mShowFonts){
            gridVisibility = View.GONE;
            fontlayVisibility = View.VISIBLE;
        } else {
            // The adapter reads the outer mImageList only when the grid lays out, so it may be
            // created before the list is assigned.
            mImageAdapter = new ImageAdapter(this);
            mImageList = IOUtilities.getImages(this, mType);
            mGridView.setAdapter(mImageAdapter);
            gridVisibility = View.VISIBLE;
            fontlayVisibility = View.GONE;
        }
        mGridView.setVisibility(gridVisibility);
        mFontLayout.setVisibility(fontlayVisibility);
        // Covers never show the "all pages" option.
        if(mPageAction == ACTION_CHANGE_BOOK) {
            mCbAllPages.setVisibility(View.GONE);
        }
    } 

    /**
     * Inner class that shares the activity's mImageList. Its own mGridPosition shadows the
     * activity field, and -1 means no cell is highlighted.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        int mGalleryItemBackground;
        int mGridPosition = -1;
        /**
         * Constructor
         * 
         * @param c
         *            - Context
         */
        public ImageAdapter(Context c) {
            this.mContext = c;
        }

        /**
         * @return int - number of background images
         */
        @Override
        public int getCount() {
            return mImageList.length;
        }

        /**
         * @param position
         * @return Object - returns position
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * @param position
         * @return long - returns position
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * @param pos
         *            - position
         */
        public void setSelectedPosition(int pos) {
            if (mGridPosition != pos) {
                mGridPosition = pos;
            }
        }

        /**
         * force gallery to refresh
         */
        public void notifyDataChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Creates an image view for each background image
         * 
         * @param position
         *            - position of the image in the list
         * @param convertView
         *            - not used
         * @param parent
         *            - container of image view
         * @return - LinearLayout holding the ImageView
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new layout and ImageView are built for every call, and convertView is ignored.
            // Each cell is fixed at 240 by 360 pixels, and the selected position gets the
            // image_background color.
            LinearLayout layout = new LinearLayout(getApplicationContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            int resId = getImageResourceId(position);
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(resId);
            imageView.setPadding(10, 10, 10, 10);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new AbsListView.LayoutParams(240, 360));

            if (mGridPosition == position) {
                imageView.setBackgroundColor(getResources().getColor(R.color.image_background));
            } else {
                imageView.setBackgroundColor(getResources().getColor(R.color.background_grid1));
            }

            layout.addView(imageView);

            return layout;
        }
    }
    
    public int getImageResourceId(int position) {
        // Resolves the stored image name to a drawable resource id through IOUtilities.
        String name = mImageList[position];
        return IOUtilities.getBackGroundResourceId(name);
    }

    public Bitmap getImage(int position) {
        // Same name-to-id lookup as getImageResourceId, then the bitmap is loaded through
        // ImageUtilities.
        String name = mImageList[position];
        int id = IOUtilities.getBackGroundResourceId(name);
        return ImageUtilities.getBitmapFromAssets(getApplicationContext(),
                id);
    }
    
    protected void setButtonColor(int color) {
        mColor = color;
        mColorView.setSelection(getImageColor(color));
    }

    /**
     * The title string chooses the spinner to move; a title that matches none of the three
     * constants does nothing.
     */
    protected void setButtonFonts(String title, String val) {
        if (title.equals(SELECT_FONT)) {
            mFont.setSelection(getPosition(R.array.fontnames, val));
        } else if (title.equals(SELECT_SIZE)) {
            mFontSize.setSelection(getPosition(R.array.fontsize, val));
        } else if (title.equals(SELECT_TYPE)) {
            mFontType.setSelection(getPosition(R.array.fonttype, val));
        }
    }
    
    /**
     * Reloads the string array on each call and returns 0 when val is absent.
     */
    protected int getPosition(int id, String val){
        String[] list = getResources().getStringArray(id);
        for(int i=0;i<list.length;i++){
            if(list[i].equals(val)){
                return i;
            }
        }
        return 0;
    }

    /**
     * Example: "Bold Italic" gives Typeface.BOLD_ITALIC, and an unrecognized label gives NORMAL.
     * val must be non-null because equals is called on it.
     */
    public static int getTextStyle(String val) {
        return (val.equals("Bold Italic")) ? Typeface.BOLD_ITALIC
                : (val.equals("Bold")) ? Typeface.BOLD : (val.equals("Italic")) ? Typeface.ITALIC : Typeface.NORMAL;
    }
    
    /**
     * CSS font-style value for a style label; for example "Italic" gives "italic" and "Bold" gives
     * "normal". The weight comes from getHtmlWeight.
     */
    public static String getHtmlStyle(String val) {
        return (val.equals("Bold Italic")) ? "italic"
                : (val.equals("Bold")) ? "normal" : (val.equals("Italic")) ? "italic" : "normal";
    }
    
    /**
     * CSS font-weight value: "Bold" and "Bold Italic" give "bold", and every other label gives
     * "normal".
     */
    public static String getHtmlWeight(String val) {
        return (val.equals("Bold Italic")) ? "bold"
                : (val.equals("Bold")) ? "bold" : (val.equals("Italic")) ? "normal" : "normal";
    }

    /**
     * Unrecognized family names fall back to Typeface.DEFAULT.
     */
    public static Typeface getTypeFace(String val) {
        return (val.equals("Sans Serif")) ? Typeface.SANS_SERIF
                : (val.equals("Monospace")) ? Typeface.MONOSPACE : (val.equals("Serif")) ? Typeface.SERIF : Typeface.DEFAULT;
    }
    
    /**
     * CSS generic family for a font label; unrecognized names give "serif".
     */
    public static String getHtmlFont(String val) {
        return (val.equals("Sans Serif")) ? "sans-serif"
                : (val.equals("Monospace")) ? "monospace" : (val.equals("Serif")) ? "serif" : "serif";
    }

    /**
     * The dialog title doubles as the key for setButtonFonts, so it must be one of the SELECT_*
     * constants for a pick to move a spinner.
     */
    private void showDialog(final String items[], final String title) {
        getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String str = items[item];
                setButtonFonts(title, str);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * OK ends here and returns RESULT_OK with the edited theme. The title/content pair is also
     * copied into the slots that belong to mPageAction.
     */
    private void setDataAndClose(){
        // Any theme edited here is no longer treated as the default theme.
        mTheme.setDefault(false);
        mTheme.setAsTemplate(mCbAllPages.isChecked());
        mTheme.setPageTitleText(mTitleColor, mTitleSize, mTitleFont, mTitleType);
        mTheme.setPageContentText(mContentColor, mContentSize, mContentFont, mContentType);
        // Besides the page-title and page-content slots written above, the title/content pair also
        // goes to the slots for mPageAction. For example, a cover edit also sets the book title
        // from the title fields and the author text from the content fields.
        switch(mPageAction) {
        case ACTION_CHANGE_BOOK:
            mTheme.setBookTitleText(mTitleColor, mTitleSize, mTitleFont, mTitleType);
            mTheme.setAuthorText(mContentColor, mContentSize, mContentFont, mContentType);
            break;
        case ACTION_CHANGE_PAGE:
            mTheme.setPageTitleText(mTitleColor, mTitleSize, mTitleFont, mTitleType);
            mTheme.setPageContentText(mContentColor, mContentSize, mContentFont, mContentType);
            break;
        case ACTION_CHANGE_ENDCOVER:
            mTheme.setEndTitleText(mTitleColor, mTitleSize, mTitleFont, mTitleType);
            mTheme.setPublisherText(mContentColor, mContentSize, mContentFont, mContentType);
            break;
        }
        
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The background is replaced only if the user tapped an image; the bundle carries mImageId
        // even when it is null.
        if(mImageId != null) {
            mTheme.setBackGroundImage(mImageId);
        }
        bundle.putString("com.fenmetro.myearbook.bckgrnd_image", mImageId);
        // The result's "action" key carries the page kind (mPageAction), not the title/content
        // switch.
        bundle.putInt("com.fenmetro.myearbook.action", mPageAction);
        bundle.putParcelable("com.fenmetro.myearbook.theme", mTheme);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();        
    }
    
    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPageAction = savedInstanceState.getInt("com.fenmetro.myearbook.pageaction");
        mAction = savedInstanceState.getInt("com.fenmetro.myearbook.action");
        mTitleColor = savedInstanceState.getInt("com.fenmetro.myearbook.titlecolor");
        mTitleFont = savedInstanceState.getString("com.fenmetro.myearbook.titleFont");
        mTitleSize = savedInstanceState.getInt("com.fenmetro.myearbook.titleSize");
        mTitleType = savedInstanceState.getString("com.fenmetro.myearbook.titleType");
        mContentColor = savedInstanceState.getInt("com.fenmetro.myearbook.contentcolor");
        mContentFont = savedInstanceState.getString("com.fenmetro.myearbook.contentFont");
        mContentSize = savedInstanceState.getInt("com.fenmetro.myearbook.contentSize");
        mContentType = savedInstanceState.getString("com.fenmetro.myearbook.contentType");
        mImageId = savedInstanceState.getString("com.fenmetro.myearbook.imageId");
        mImagePath = savedInstanceState.getString("com.fenmetro.myearbook.imagePath");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves each editing field under the key that onRestoreInstanceState reads. mImageId and
        // mImagePath may be null, which putString accepts.
        outState.putInt("com.fenmetro.myearbook.pageaction",mPageAction);
        outState.putInt("com.fenmetro.myearbook.action",mAction);
        outState.putInt("com.fenmetro.myearbook.titlecolor",mTitleColor);
        outState.putString("com.fenmetro.myearbook.titleFont",mTitleFont);
        outState.putInt("com.fenmetro.myearbook.titleSize",mTitleSize);
        outState.putString("com.fenmetro.myearbook.titleType",mTitleType);
        outState.putInt("com.fenmetro.myearbook.contentcolor",mContentColor);
        outState.putString("com.fenmetro.myearbook.contentFont",mContentFont);
        outState.putInt("com.fenmetro.myearbook.contentSize",mContentSize);
        outState.putString("com.fenmetro.myearbook.contentType",mContentType);
        outState.putString("com.fenmetro.myearbook.imageId", mImageId);
        outState.putString("com.fenmetro.myearbook.imagePath", mImagePath);
        super.onSaveInstanceState(outState);
    }

}
