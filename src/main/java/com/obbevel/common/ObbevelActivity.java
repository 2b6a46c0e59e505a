/*
 * Shared base for a tile game screen. Subclasses supply the app key, the music, the sounds, the
 * tile images, the dealing of tiles and the resolving of the board. This class builds the rest on
 * top of them: board sizing, image decoding, the promotion check, the options menu and music that
 * stops and resumes with the screen. The public fields stay null here until the subclass sets
 * them. sizeBoardView reads displayMetrics and adManager directly, and AdManager reads storage, so
 * those fields must be set before those calls.
 */
package com.obbevel.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbevel.common.ads.AdManager;
import com.obbevel.common.scoring.ScoreManager;
import com.obbevel.common.sound.MusicPlayer;
import com.obbevel.common.sound.SoundPlayer;
import com.obbevel.common.sound.SoundType;
import com.obbevel.common.storage.Storage;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.TileType;

/**
 * Base activity of a tile game: holds its storage, scores, ads and screen facts, sizes its
 * board, keeps its music in step with the screen and owns the options menu.
 */
public abstract class ObbevelActivity extends Activity {

	/**
	 * onOptionsItemSelected switches on these ids; DIALOG_HELP is the id the help item hands to
	 * showDialog.
	 */
	public static final int MENU_NEW_GAME = 1;
	public static final int MENU_HELP = 2;
	public static final int DIALOG_HELP = 200;

	public Storage storage;
	public ScoreManager scoreManager;
	public AdManager adManager;
	public DisplayMetrics displayMetrics;
	public Typeface typeface;

	/**
	 * musicReleased records that onPause freed the player, so onResume rebuilds it only after a
	 * pause. musicWasPlaying records whether the music was running at that pause, so music already
	 * stopped, as at game over, stays stopped after a resume.
	 */
	private boolean musicReleased;
	private boolean musicWasPlaying;

	/** The key the game is known by to the promotion of other games. */
	public abstract String getAppKey();

	protected abstract int getMusicResource();

	public abstract void setupBoard();

	public abstract void refreshBoard();

	public abstract Drawable getTileDrawable(TileType type);

	public abstract boolean resolveBoard(boolean endOfTurn);

	public abstract Context getContext();

	public abstract int getSoundResource(SoundType sound);

	public abstract TileType pickNextTile();

	public abstract void postRedraw();

	/** Decodes an image at the smallest power-of-two scale that still covers width x height. */
	public Bitmap decodeScaledBitmap(final int resId, final int width, final int height) {
		final BitmapFactory.Options bounds = new BitmapFactory.Options();
		// The first decode reads only the image's size into bounds and builds no bitmap.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resId, bounds);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Doubles the sample size while one more halving still keeps both sides at or above the
		// target. For example, a 1024 x 768 image for 200 x 200 stops at 2 and decodes to 512 x
		// 384, because 4 would give 192 rows, under 200.
		while (bounds.outWidth / (options.inSampleSize * 2) >= width && bounds.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeResource(getResources(), resId, options);
	}

	/** Stretches the image over the whole screen. */
	public void fitToScreen(final ImageView image) {
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** A promotion of other games needs the game's key and a network to fetch it over. */
	public boolean canShowPromo() {
		// getActiveNetworkInfo gives null when no network is active, so the null check must come
		// before isConnected.
		final NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return !TextUtils.isEmpty(getAppKey()) && network != null && network.isConnected();
	}

	/** Sizes the grid so that its square tiles fit below the top bar and above the banner. */
	public void sizeBoardView(final GridView view, final LinearLayout topBar, final Board board) {
		// Measures the top bar at the full screen width with free height to learn its height
		// before layout has run; the grid then gets the screen height left after the bar and the
		// banner.
		topBar.measure(MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		final int height = displayMetrics.heightPixels - topBar.getMeasuredHeight() - adManager.getBannerHeight();
		// Tiles stay square: the side is the smaller of the width per column and the height per
		// row, rounded down. For example, 480 x 700 left for 8 columns and 10 rows gives min(60,
		// 70) = 60, so the grid is 480 x 600, centred across.
		final int tile = Math.min(displayMetrics.widthPixels / board.getColumnCount(), height / board.getRowCount());
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tile * board.getColumnCount(), tile * board.getRowCount());
		params.gravity = Gravity.CENTER_HORIZONTAL;
		view.setLayoutParams(params);
	}

	/** Called when a new board is dealt and shown. */
	public void onBoardReady() {
		SoundPlayer.getInstance().play(SoundType.START);
		postRedraw();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_NEW_GAME, Menu.NONE, "New game");
		menu.add(Menu.NONE, MENU_HELP, Menu.NONE, "Help");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case MENU_NEW_GAME:
			// The base resets nothing itself; a new game is entirely the subclass's setupBoard.
			setupBoard();
			return true;
		case MENU_HELP:
			showDialog(DIALOG_HELP);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** The music stops while the game is off the screen and goes on when it comes back. */
	@Override
	protected void onPause() {
		super.onPause();
		// The playing state is read before release, since afterwards there is no player and
		// isPlaying would report false.
		musicWasPlaying = MusicPlayer.getInstance().isPlaying();
		MusicPlayer.getInstance().release();
		musicReleased = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (musicReleased) {
			musicReleased = false;
			// Builds a fresh player for the game's music; it is started only if it was playing at
			// the pause.
			MusicPlayer.getInstance().init(this, getMusicResource());
			if (musicWasPlaying) {
				MusicPlayer.getInstance().play();
			}
		}
	}
}
