/*
 * Shows a browsable collection of quote strings from an array resource, one at a time, and lets
 * the user move next, previous or to a random entry, share the current quote, and star it as a
 * favorite. Favorites are held in a list in memory, loaded once from shared preferences in
 * onCreate and written back as a single delimited string in onStop. The main layout and a
 * favorites list layout are swapped with setContentView on one activity, so both are wired again
 * on each switch. Banner ads load with each layout, and an interstitial is shown at most once
 * after it has loaded.
 */
package com.landalin.psyqu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Two-character separator between saved favorites; LoadFavFromPref skips ahead by its length.
	 */
	private static final String DELM = "±°";
	private static final Random _generator = new Random();
	private static final String FAV_NAME = "Favorites";
	private static final String PREFS_NAME = "_myPref";
	private ArrayList<String> _favorites = new ArrayList<String>();

	private String[] _jokes;
	private Button _nextButton;
	private Button _sMSButton;
	private Button _plusFavButton;
	private Button _previousButton;
	private Button _showFavButton;
	private TextView _textViewQuote;
	/**
	 * Set by the first ShowJoke call in onCreate; every button handler relies on it being
	 * non-null.
	 */
	private Integer _currentJokeIndex;
	private Button _randomButton;
	private Button _backButton;
	private ListView _favListView;
	private InterstitialAd interstitial;
	/**
	 * Keeps the favorites hint toast to one showing per activity instance.
	 */
	private Boolean _alreadyDisplayToastFav=false;
	private boolean ad_shown=false;
	private boolean ad_ready=false;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_jokes = this.getResources().getStringArray(R.array.ArQuotes);
		// The layout must be bound before HandleRandom, because ShowJoke writes to the text view
		// and the star button.
		RefreshLayout();
		// Favorites are loaded before the first quote is shown, so RefreshStar marks it correctly.
		LoadFavFromPref();
		HandleRandom();
		AdView adView = this.findViewById(R.id.adView);
		// Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ads into Banner Ads
        adView.loadAd(adRequest);
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Request for Ads
        AdRequest adRequest2 = new AdRequest.Builder().build();
        // Load ads into Interstitial Ads
        interstitial.loadAd(adRequest2);
        // Prepare an Interstitial Ad Listener
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            	if (interstitial.isLoaded()) {
            		// Only this listener makes showint able to display anything.
            		ad_ready=true;
            	}
                
            }
        });
		
	}
	
	private void showint() {
		// ad_shown is set before show, so the interstitial appears once per activity instance, and
		// only after it has loaded.
		if (ad_ready && !ad_shown){
			ad_shown=true;
			interstitial.show();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Each favorite is followed by the separator, so "a" and "b" are saved as "a±°b±°".
		String favRaw = "";
		for (int i = 0; i < _favorites.size(); i++) {
			favRaw = favRaw + _favorites.get(i) + DELM;
		}

		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(FAV_NAME, favRaw);

		// Commit the edits
		editor.commit();
	}

	public void LoadFavFromPref() {
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String favraw = settings.getString(FAV_NAME, null);

		if (favraw == null) {
			return;
		}
		int start = 0;
		int index;
		// Each pass cuts out the text before the next separator. For "a±°b±°": separator at 1
		// gives "a" and start 3, separator at 4 gives "b" and start 6, then no match returns -1
		// and the loop ends.
		do {
			index = favraw.indexOf(DELM, start);
			if (index > 0) {
				_favorites.add(favraw.substring(start, index));
				start = index + 2;
			}
		} while (index != -1);

	}

	public void RefreshLayout() {
		// Inflating the layout again creates new views, so every field and click listener is bound
		// again here.
		setContentView(R.layout.main);
		_nextButton = findViewById(R.id.NextButton);
		_previousButton = findViewById(R.id.PreviousButton);
		_sMSButton = findViewById(R.id.SMSButton);
		_plusFavButton = findViewById(R.id.PlusFavButton);
		_showFavButton = findViewById(R.id.ShowFavButton);
		_textViewQuote = findViewById(R.id.TextViewQuote);
		_randomButton = findViewById(R.id.RandomButton);

		_nextButton.setOnClickListener(this);
		_previousButton.setOnClickListener(this);
		_sMSButton.setOnClickListener(this);
		_plusFavButton.setOnClickListener(this);
		_showFavButton.setOnClickListener(this);
		_randomButton.setOnClickListener(this);
	}

	public String GetCurrentJoke() {
		return this._jokes[this._currentJokeIndex];
	}

	private void ShowJoke(int index) {
		// Adding the length before the modulo wraps both ends. With 10 quotes, index -1 gives 9
		// and index 10 gives 0. This works for any index down to minus the length.
		_currentJokeIndex = (_jokes.length + index) % _jokes.length;
		this._textViewQuote.setText(GetCurrentJoke());
		RefreshStar();
		Toast toast = Toast.makeText(this, "" + (this._currentJokeIndex + 1)
				+ " of " + this._jokes.length, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void RefreshStar() {
		if (_favorites.contains(GetCurrentJoke())) {
			_plusFavButton.setBackgroundResource(R.drawable.yellowstar);
		} else {
			_plusFavButton.setBackgroundResource(R.drawable.emptystar);
		}
	}

	@Override
	public void onClick(final View src) {
		switch (src.getId()) {
		case R.id.NextButton:
			HandleNext();
			showint();
			break;
		case R.id.PreviousButton:
			HandlePrevious();
			showint();
			break;
		case R.id.Back:
			// Back exists only in the favorites layout, so the main layout is rebuilt before the
			// current quote is shown again.
			RefreshLayout();
			HandleBack();
			break;
		case R.id.SMSButton:
			HandleSMS(GetCurrentJoke());
			break;
		case R.id.PlusFavButton:
			HandleFavButton();
			break;
		case R.id.ShowFavButton:
			HandleShowFav();
			break;
		case R.id.RandomButton:
			HandleRandom();
			showint();
			break;
		}
	}

	private void HandleNext() {
		ShowJoke(_currentJokeIndex + 1);
	}

	private void HandlePrevious() {
		ShowJoke(_currentJokeIndex - 1);
	}

	private void HandleBack() {
		// Calling ShowJoke on the unchanged index fills in the text and the star on the fresh
		// views.
		ShowJoke(_currentJokeIndex);
		//Refresh main layout ad.
		AdView adView = this.findViewById(R.id.adView);
		// Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ads into Banner Ads
        adView.loadAd(adRequest);
	}

	private void HandleSMS(String quote) {
		Intent s = new Intent(android.content.Intent.ACTION_SEND);
		s.setType("text/plain");
		s.putExtra(android.content.Intent.EXTRA_SUBJECT, "Quote");
		s.putExtra(android.content.Intent.EXTRA_TEXT, quote);
		startActivity(Intent.createChooser(s, "Quote"));
	}

	private void HandleFavButton() {
		// Toggles the current quote in or out of favorites. The list holds each quote at most
		// once, so remove clears it.
		if (!_favorites.contains(GetCurrentJoke())) {
			_favorites.add(GetCurrentJoke());

		} else {

			_favorites.remove(GetCurrentJoke());
		}
		RefreshStar();
	}

	private void HandleRandom() {
		ShowJoke(_generator.nextInt(this._jokes.length));
	}

	public void HandleShowFav() {
		setContentView(R.layout.listlayout);
		_backButton = findViewById(R.id.Back);
		_favListView = findViewById(R.id.ListView01);
		_backButton.setOnClickListener(this);
		
		AdView adView = this.findViewById(R.id.adView);
		// Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ads into Banner Ads
        adView.loadAd(adRequest);

		// The adapter wraps _favorites itself, so removals in the dialog also change the list that
		// onStop saves.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, _favorites);
		_favListView.setAdapter(adapter);
		this.ShowFavListToast();
		final MainActivity activity = this;

		AdapterView.OnItemLongClickListener itemLongListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent, View view, int position, long id) {

			    final String selectedItem = parent.getItemAtPosition(position)
						.toString();

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				// A non-cancelable dialog means the user has to answer Yes or No.
				builder.setMessage("Delete selected item?")
						.setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										adapter.remove(selectedItem);
										adapter.notifyDataSetChanged();
									}
								})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});

				builder.show();
				// Returning true consumes the long press so the item click (share) does not also
				// fire.
				return true;
			}
		};

		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap shares the favorite through the same chooser as the main share button.
				HandleSMS((String)parent.getItemAtPosition(position));
			}
		};

		_favListView.setOnItemClickListener(clickListener);
		_favListView.setOnItemLongClickListener(itemLongListener);

	}
	private void ShowFavListToast(){
		if (!_alreadyDisplayToastFav){
			Toast toast = Toast.makeText(this, "Click on item to send. \nClick and hold to delete.", Toast.LENGTH_LONG);
			toast.show();	
			_alreadyDisplayToastFav=true;
		}
	}
}
