/*
 * Drives MainActivity through Robolectric by clicking its views and checks the shown quote, the
 * position toast, the star drawable, the favorites list, share intents, saved preferences and ad
 * logs. Each test gets a fresh activity from the field initializers, which also read the quote
 * array from its resources. Helpers read state back from views and shadows, and
 * favoritesAfterRestart stops this activity before building a second one, so that the second one
 * shows only what was saved. Ads are observed only through the "Ads" log lines that the stub ad
 * classes write.
 */
package com.landalin.psyqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * setup() takes the activity through create, start and resume to a visible state before any
	 * test runs.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private final MainActivity activity = controller.get();
	/**
	 * Positions asserted below are indexes into this array, and indexOf returns the first match,
	 * so the tests assume that the quotes are distinct.
	 */
	private final List<String> quotes = Arrays.asList(activity.getResources().getStringArray(R.array.ArQuotes));

	private String quote() {
		return ((TextView) activity.findViewById(R.id.TextViewQuote)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Returns the drawable resource the star button's background was created from, which tests
	 * compare with emptystar or yellowstar.
	 */
	private int star() {
		return shadowOf(activity.findViewById(R.id.PlusFavButton).getBackground()).getCreatedFromResId();
	}

	private ListView favList() {
		return activity.findViewById(R.id.ListView01);
	}

	/**
	 * Stars the current quote and opens the favorites layout, returning the starred text for list
	 * checks.
	 */
	private String starAndShowFavorites() {
		String starred = quote();
		click(R.id.PlusFavButton);
		click(R.id.ShowFavButton);
		return starred;
	}

	/**
	 * Pausing and stopping first lets the old activity save before the new one is built and reads
	 * the saved favorites.
	 */
	private ListView favoritesAfterRestart() {
		controller.pause().stop();
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		next.findViewById(R.id.ShowFavButton).performClick();
		return next.findViewById(R.id.ListView01);
	}

	/**
	 * Matches by prefix, so "interstitial" also counts "interstitial shown" and "interstitial not
	 * loaded".
	 */
	private long adLogs(String kind) {
		return ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.startsWith(kind)).count();
	}

	private void assertShown(int index) {
		assertEquals(quotes.get(index), quote());
		// The toast is one-based: with 10 quotes, index 0 expects "1 of 10".
		assertEquals((index + 1) + " of " + quotes.size(), ShadowToast.getTextOfLatestToast());
	}

	private void assertShared(String text) {
		// The share is a chooser that wraps the plain-text SEND intent in EXTRA_INTENT; taking the
		// next started activity consumes it.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Quote", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void startShowsAQuoteWithItsPosition() {
		// The starting quote may be any of them, so its index is looked up rather than fixed.
		assertShown(quotes.indexOf(quote()));
		assertEquals(R.drawable.emptystar, star());
	}

	@Test
	public void nextWrapsFromLastToFirst() {
		int start = quotes.indexOf(quote());
		// Taking size steps ends back at the start; with 5 quotes and start 3, it expects 4, 0, 1,
		// 2, 3, which crosses the wrap.
		for (int i = 1; i <= quotes.size(); i++) {
			click(R.id.NextButton);
			assertShown((start + i) % quotes.size());
		}
	}

	@Test
	public void previousWrapsFromFirstToLast() {
		int start = quotes.indexOf(quote());
		for (int i = 1; i <= quotes.size(); i++) {
			click(R.id.PreviousButton);
			// Adding size keeps the value non-negative before the modulo; with 5 quotes and start
			// 1, it expects 0, 4, 3, 2, 1.
			assertShown((start - i + quotes.size()) % quotes.size());
		}
	}

	@Test
	public void randomShowsAQuoteWithItsPosition() {
		Set<String> shown = new HashSet<>();
		for (int i = 0; i < 20; i++) {
			click(R.id.RandomButton);
			assertShown(quotes.indexOf(quote()));
			shown.add(quote());
		}
		// Twenty random picks must hit at least two different quotes, so a one-quote array would
		// fail here.
		assertTrue(shown.size() > 1);
	}

	@Test
	public void shareSendsTheCurrentQuote() {
		click(R.id.SMSButton);
		assertShared(quote());
	}

	@Test
	public void starTogglesAndFollowsTheQuote() {
		click(R.id.PlusFavButton);
		assertEquals(R.drawable.yellowstar, star());
		click(R.id.NextButton);
		// The star follows whether the displayed quote is a favorite, so moving away and back
		// shows it lit again.
		assertEquals(R.drawable.emptystar, star());
		click(R.id.PreviousButton);
		assertEquals(R.drawable.yellowstar, star());
		click(R.id.PlusFavButton);
		assertEquals(R.drawable.emptystar, star());
	}

	@Test
	public void favoritesListShowsFavoritesAndHintOnlyOnFirstVisit() {
		String starred = starAndShowFavorites();
		assertEquals(1, favList().getCount());
		assertEquals(starred, favList().getItemAtPosition(0));
		assertEquals("Click on item to send. \nClick and hold to delete.", ShadowToast.getTextOfLatestToast());
		click(R.id.Back);
		// The toast on returning is kept so the second visit can be shown to add no new hint
		// toast.
		String backToast = ShadowToast.getTextOfLatestToast();
		click(R.id.ShowFavButton);
		assertEquals(backToast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingAFavoriteSharesIt() {
		String starred = starAndShowFavorites();
		// A null view at position 0 is enough to fire the item click listener.
		favList().performItemClick(null, 0, 0);
		assertShared(starred);
	}

	@Test
	public void longPressAsksBeforeDeleting() {
		starAndShowFavorites();
		// Cancel comes before confirm, so only the confirm pass can remove the single favorite.
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			favList().getOnItemLongClickListener().onItemLongClick(favList(), null, 0, 0);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Delete selected item?", shadowOf(dialog).getMessage());
			dialog.getButton(button).performClick();
			// Runs work posted to the main looper so that the dialog's effect lands before the
			// next pass or the count check.
			ShadowLooper.idleMainLooper();
		}
		assertEquals(0, favList().getCount());
		click(R.id.Back);
		assertEquals(R.drawable.emptystar, star());
	}

	@Test
	public void backShowsTheSameQuoteWithItsStar() {
		String current = starAndShowFavorites();
		click(R.id.Back);
		assertShown(quotes.indexOf(current));
		assertEquals(R.drawable.yellowstar, star());
	}

	@Test
	public void favoritesLastAcrossRestartsInOrder() {
		String first = quote();
		click(R.id.PlusFavButton);
		// Two favorites are starred, and after the restart the list must keep the order in which
		// they were starred.
		click(R.id.NextButton);
		String second = quote();
		click(R.id.PlusFavButton);
		ListView list = favoritesAfterRestart();
		assertEquals(2, list.getCount());
		assertEquals(first, list.getItemAtPosition(0));
		assertEquals(second, list.getItemAtPosition(1));
	}

	@Test
	public void noFavoritesSaveAsEmptyAndLoadAsNone() {
		click(R.id.PlusFavButton);
		click(R.id.PlusFavButton);
		assertEquals(0, favoritesAfterRestart().getCount());
		// Starring and then unstarring saves an empty string, not an absent key; the null default
		// tells the two apart.
		assertEquals("", activity.getSharedPreferences("_myPref", Context.MODE_PRIVATE).getString("Favorites", null));
	}

	@Test
	public void bannerLoadsInEachLayout() {
		// Each layout that is shown loads one banner: the starting layout, favorites, and back
		// again.
		assertEquals(1, adLogs("banner"));
		click(R.id.ShowFavButton);
		assertEquals(2, adLogs("banner"));
		click(R.id.Back);
		assertEquals(3, adLogs("banner"));
	}

	@Test
	public void interstitialShowsOnceLoadedAndAtMostOnceAfterMoving() {
		// Clicking Next on an activity that was only created must log no interstitial at all.
		Robolectric.buildActivity(MainActivity.class).create().get().findViewById(R.id.NextButton).performClick();
		assertEquals(0, adLogs("interstitial"));
		// Sharing and starring don't count as moving, so neither shows the interstitial.
		click(R.id.SMSButton);
		click(R.id.PlusFavButton);
		assertEquals(0, adLogs("interstitial"));
		click(R.id.NextButton);
		click(R.id.PreviousButton);
		click(R.id.RandomButton);
		// Three moves after the load show the ad once, because the stub's show clears loaded, so
		// only one interstitial line is logged.
		assertEquals(1, adLogs("interstitial shown"));
		assertEquals(1, adLogs("interstitial"));
	}
}
