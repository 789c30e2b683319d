/*
 * Shows a swipeable introduction in a ViewFlipper and picks the localized image for the fourth
 * guide page from the device language. Horizontal swipes move between pages. The finish button
 * ends the guide. On first launch it also stores that the guide has been seen and opens
 * MainActivity. In review mode, set by the "reviewMode" intent extra, it only closes.
 */
package com.torrotro.eboard.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.torrotro.eboard.R;
import com.torrotro.eboard.util.Constants;
import com.torrotro.eboard.util.MyApplication;
import com.torrotro.eboard.util.SystemUtility;

/**
 * First start of the application will guide the user to use the most
 * familiar with the functional area
 *
 */
public class WelcomeIntroductionActivity extends Activity implements View.OnTouchListener {

	private ViewFlipper viewFlipper;
	/**
	 * X at finger down, compared with X at finger up to decide the swipe direction.
	 */
	private float touchDownX, touchUpX;
	/**
	 * Index of the shown page, kept so that showPrevious and showNext are not called below index 0
	 * or above index 3.
	 */
	private int currentIndex = 0;
	private boolean reviewMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_welcome_introduction);

		reviewMode = getIntent().getBooleanExtra("reviewMode", false);

		//Gets the local language
		String language = SystemUtility.getLocaleLanguage(this);
		// endsWith matches "zh" and any longer code ending in it. The other codes must match
		// exactly, and anything unmatched gets the English image.
		if (language.endsWith("zh")) {
			((ImageView)findViewById(R.id.guide_page4_image)).setImageResource(R.drawable.guide_page4_image_zh);
		} else if (language.equals("de")) {
			((ImageView)findViewById(R.id.guide_page4_image)).setImageResource(R.drawable.guide_page4_image_de);
		} else if (language.equals("ru")) {
			((ImageView)findViewById(R.id.guide_page4_image)).setImageResource(R.drawable.guide_page4_image_ru);
		} else if (language.equals("es")) {
			((ImageView)findViewById(R.id.guide_page4_image)).setImageResource(R.drawable.guide_page4_image_es);
		} else if (language.equals("fr")) {
			((ImageView)findViewById(R.id.guide_page4_image)).setImageResource(R.drawable.guide_page4_image_fr);
		} else {
			//Set as English by default
			((ImageView)findViewById(R.id.guide_page4_image)).setImageResource(R.drawable.guide_page4_image_en);
		}

		viewFlipper = findViewById(R.id.viewFlipper); 
		viewFlipper.setOnTouchListener(this);
		findViewById(R.id.guide_finish_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//First use, use Welcom activity as the entry activity
				if (!reviewMode) {
					// The flag is stored as the string "false", and commit writes it at once,
					// before MainActivity starts.
					SharedPreferences preferences = MyApplication.preferences;
					SharedPreferences.Editor preferencesEditor = preferences.edit();
					preferencesEditor.putString(Constants.PREFERENCES_FIRST_LAUNCHING,
							Constants.FALSE);
					preferencesEditor.commit();
					startActivity(new Intent(WelcomeIntroductionActivity.this,
							MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}

				finish();
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true for ACTION_DOWN keeps this view receiving the later ACTION_UP; all other
		// actions return false.
		boolean result = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {//Press the move
			touchDownX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {//Loose moving
			touchUpX = event.getX();
			// A swipe needs more than 100 pixels of horizontal travel. For example, down at 400
			// and up at 250 is 150 to the left and shows the next page, while 60 either way does
			// nothing.
			if (touchUpX - touchDownX > 100) {//dragging to the right
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.slide_in_left));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.slide_out_right));
				// The animations are set even at the bound, but the page and index change only
				// when a previous page exists.
				if (currentIndex > 0) {
					currentIndex--;
					viewFlipper.showPrevious();
				}
			} else if (touchDownX - touchUpX > 100) {//dragging to the left
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_in_right));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_out_left));
				if (currentIndex < 3) {
					currentIndex++;
					viewFlipper.showNext();
				}
			}
		} else {
			result = false;
		}

		return result;
	}
}
