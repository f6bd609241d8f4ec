/*
 * Shows a colour preview above three sliders for red, green and blue, each from 0 to 255, which
 * start at the initial colour's channels. Any slider move repaints the preview from the current
 * slider positions. OK reports the colour built from the sliders under the given key and closes
 * the dialog; closing it any other way reports nothing.
 */
package com.fenmetro.myearbook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks a colour with red, green and blue sliders over a preview, starting from the given colour.
 * OK hands the colour to the listener under the given key.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(String key, int color);
	}

	private final OnColorChangedListener mListener;
	private final String mKey;
	private final int mInitialColor;
	private final SeekBar[] mSliders = new SeekBar[3];
	private View mPreview;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, String key, int initialColor,
			int defaultColor) {
		super(context);
		mListener = listener;
		mKey = key;
		// An initial colour of 0, fully transparent black, counts as unset, so the default is used
		// instead.
		mInitialColor = initialColor == 0 ? defaultColor : initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.changefonts);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		mPreview = new View(getContext());
		layout.addView(mPreview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));
		// Only the red, green and blue channels seed the sliders; the alpha of the initial colour
		// is dropped.
		int[] start = { Color.red(mInitialColor), Color.green(mInitialColor), Color.blue(mInitialColor) };
		for (int i = 0; i < mSliders.length; i++) {
			mSliders[i] = new SeekBar(getContext());
			mSliders[i].setMax(255);
			// The progress is set before the listener is attached, so it does not repaint the
			// preview; that repaint happens once after the loop.
			mSliders[i].setProgress(start[i]);
			mSliders[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					mPreview.setBackgroundColor(getColor());
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			layout.addView(mSliders[i]);
		}
		mPreview.setBackgroundColor(getColor());
		Button ok = new Button(getContext());
		ok.setText(R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mListener.colorChanged(mKey, getColor());
				dismiss();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}

	private int getColor() {
		// Color.rgb gives an opaque colour with alpha 255, so the listener never receives a
		// transparent one.
		return Color.rgb(mSliders[0].getProgress(), mSliders[1].getProgress(), mSliders[2].getProgress());
	}
}
