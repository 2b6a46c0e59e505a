/*
 * Runs a tile-clearing puzzle screen: a grid of coloured balls where tapping a connected group of
 * three or more same-type tiles, or a bomb, removes those tiles, scores them, refills them with
 * random tiles and fills a level progress bar. setupBoard builds the top bar and the grid, then
 * calls resolveBoard, which dims tiles outside any group of three and ends the game when it finds
 * no move. A tap goes through onTileClicked, then collectSameType or collectBombArea, then
 * animateRemoval. After the fade, animateRemoval refills the tiles through pickNextTile, then
 * calls addProgress and resolveBoard(true). The fields board, gameState, bestMove and playing are
 * state these methods share and reset.
 */
package com.obbevel.tapoutxo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.obbevel.common.GameState;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.activity.ActivitySetup;
import com.obbevel.common.ads.AdManager;
import com.obbevel.common.effects.FloatingText;
import com.obbevel.common.feedback.Feedback;
import com.obbevel.common.hud.ScorePanel;
import com.obbevel.common.scoring.ScoreManager;
import com.obbevel.common.sound.MusicPlayer;
import com.obbevel.common.sound.SoundPlayer;
import com.obbevel.common.sound.SoundType;
import com.obbevel.common.storage.Storage;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.Tile;
import com.obbevel.common.ui.TileType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class TapoutXO extends ObbevelActivity {

	public LinearLayout rootLayout;
	/**
	 * Number of grid columns the GridView shows; the board itself is created with columns + 2 and
	 * columns as its two dimensions.
	 */
	public int columns = 8;
	public int textColor = Color.YELLOW;
	/**
	 * Full value of the progress bar; addProgress maps a gameState progress of 50 onto this value.
	 */
	public int progressMax = 100;
	private ProgressBar progressBar;
	private TextView levelText;
	private DrawableCache drawableCache;
	private LinearLayout topBar;
	BoardAdapter boardAdapter;
	/**
	 * Number of ball types drawn at level 0; pickNextTile adds up to seven more as the level
	 * rises.
	 */
	private int baseBalls = 4;
	/**
	 * Replaced by a fresh instance in every setupBoard call, so level and score start over with
	 * each new board.
	 */
	GameState gameState = new GameState(this);
	private ScorePanel scorePanel;
	private final Handler handler = new Handler();

	Board board = null;

	ImageView menuButton = null;

	/**
	 * Set to false when resolveBoard finds no move; bestMove then holds null, otherwise the
	 * largest group found or a one-tile list with a bomb.
	 */
	boolean playing = true;
	ArrayList bestMove = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
      Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
		super.onCreate(savedInstanceState);

		drawableCache = new DrawableCache(this);

		ActivitySetup.init(this, "tapoutxo");

		SoundPlayer.getInstance().init(this);
		MusicPlayer.getInstance().init(this, R.raw.music);
		Feedback.getInstance().init(this);

		// Storage is read by resolveBoard for the upgrade flag and by pickNextTile for the
		// one-time bonus dialog flags.
		storage = new Storage(this, "tapoutxo");
		scoreManager = new ScoreManager(storage);

		adManager = new AdManager(this, "YOUR_AD_UNIT_ID");
		adManager.setInterstitialId("YOUR_SECOND_AD_UNIT_ID");

		scorePanel = new ScorePanel();

		this.setContentView(R.layout.main);

		// The display size drives the banner check, the menu button size and the bitmap decode
		// size for the splash images.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		rootLayout = this.findViewById(R.id.l);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.FILL_VERTICAL);

		// The banner is only requested on displays at least 320 pixels tall.
		if (displayMetrics.heightPixels >= 320) {
			// setup advertisement
			final RelativeLayout adLayout = this.findViewById(R.id.adLayout);
			adManager.showBanner(adLayout);
		}

		// setup main field

		setupBoard();

		final LinearLayout splash = this.findViewById(R.id.l2);
		ImageView img = new ImageView(this);

		// A failed decode, including running out of memory, leaves the ImageView empty, but it is
		// still added so the layout stays the same.
		try {
			img.setImageBitmap(decodeScaledBitmap(R.drawable.label, displayMetrics.widthPixels, displayMetrics.heightPixels));
			fitToScreen(img);
		} catch (final OutOfMemoryError oome) {
			// the splash image is optional
		} catch (final Exception ex) {
			// the splash image is optional
		}

		splash.addView(img);

		final LinearLayout overlay = this.findViewById(R.id.l3);
		img = new ImageView(this);

		try {
			img.setImageBitmap(decodeScaledBitmap(R.drawable.label_trans, displayMetrics.widthPixels, displayMetrics.heightPixels));
			fitToScreen(img);
		} catch (final OutOfMemoryError oome) {
			// the overlay image is optional
		} catch (final Exception ex) {
			// the overlay image is optional
		}

		overlay.addView(img);

		// Only the splash is animated; when its two-second fade ends, the overlay is hidden along
		// with it.
		final Animation anim = AnimationUtils.loadAnimation(TapoutXO.this, android.R.anim.fade_out);
		anim.setDuration(2000);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(final Animation animation) {
				splash.setVisibility(View.GONE);
				overlay.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationStart(final Animation animation) {
			}

		});

		splash.startAnimation(anim);

	}

	@Override
	public final String getAppKey()
	{
		return "hgagsbdgsyljgmsyrpoy";
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		// Only DIALOG_HELP is built here; any other id returns null.
		switch (id) {

		case DIALOG_HELP:

			dialog = new Dialog(this);

			dialog.setContentView(R.layout.help);
			dialog.setTitle(R.string.help);
			dialog.setCanceledOnTouchOutside(true);
			break;
		}

		return dialog;
	}

	@Override
	protected final int getMusicResource() {
		return R.raw.music;
	}

	@Override
	public final void setupBoard() {

		// Posting the request delays the interstitial until after the current message, so it comes
		// after the new board has been built.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				adManager.showInterstitial();
			}
		});

		gameState = new GameState(this);
		// Creating board
		board = new Board(columns + 2, columns);
		gameState.setBoard(board);

		MusicPlayer.getInstance().play();

		// Clearing the root first makes a repeated setupBoard replace the top bar and grid instead
		// of adding a second set.
		rootLayout.removeAllViews();

		topBar = new LinearLayout(this);
		topBar.setHorizontalGravity(Gravity.CENTER);
		topBar.setPadding(2, 2, 2, 2);
		topBar.removeAllViews();

		final TableLayout table = new TableLayout(this);
		table.setStretchAllColumns(true);

		// Row
		final TableRow row = new TableRow(this);
		row.setGravity(Gravity.CENTER_VERTICAL);

		menuButton = new ImageView(this);

		int resId = R.drawable.b_menu;
		// The menu icon switches to its ad variant only when ads are enabled and canShowPromo
		// allows it.
		if (!adManager.isDisabled() && canShowPromo()) {
			resId = R.drawable.b_menu_ad;
		}

		this.menuButton.setBackgroundDrawable(this.getResources().getDrawable(resId));
		this.menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				openOptionsMenu();
			}

		});
		// The menu button is widthPixels/15 wide and widthPixels/5 tall; on a 480-pixel-wide
		// screen that gives 32 by 96.
		row.addView(menuButton, displayMetrics.widthPixels / 15, displayMetrics.widthPixels / 5);

		scorePanel.addTo(row, gameState.getScore());

		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		final float[] roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
		final ShapeDrawable fill = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
		fill.getPadding(new Rect(0, 35, 0, 25));

		final ShapeDrawable track = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
		track.getPaint().setColor(Color.GRAY);
		track.getPadding(new Rect(0, 35, 0, 25));

		fill.getPaint().setColor(Color.parseColor("yellow"));
		// The yellow fill is clipped from the left by the bar's level over a gray track; the two
		// layer ids let the ProgressBar find the track and the layer to clip.
		final ClipDrawable progress = new ClipDrawable(fill, Gravity.LEFT, ClipDrawable.HORIZONTAL);

		final Drawable[] progressDrawables = { track, progress };
		final LayerDrawable progressDrawable = new LayerDrawable(progressDrawables);

		progressDrawable.setId(0, android.R.id.background);
		progressDrawable.setId(1, android.R.id.progress);
		progressDrawable.setBounds(0, 30, 0, 20);

		progressBar.setProgressDrawable(progressDrawable);
		progressBar.setProgress(0);
		row.addView(progressBar, 80, 8);

		levelText = new TextView(this);
		levelText.setGravity(Gravity.CENTER_HORIZONTAL);
		levelText.setTypeface(typeface);
		levelText.setTextSize(11);
		levelText.setTextColor(textColor);

		// Levels are kept from zero and shown from one, so level 0 shows as 1.
		String str = String.format(this.getResources().getString(R.string.level), this.gameState.getLevel() + 1);
		levelText.setText(str);
		row.addView(levelText);

		table.addView(row);

		topBar.addView(table);

		rootLayout.addView(topBar);

		final GridView view = new BoardView(this, this);

		sizeBoardView(view, topBar, board);

		view.setSelector(new ColorDrawable(Color.TRANSPARENT));

		view.setNumColumns(columns);
		view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		this.gameState.start();

		boardAdapter = new BoardAdapter(this, board);
		view.setAdapter(boardAdapter);

		rootLayout.addView(view);

		rootLayout.invalidate();

		// The busy flag is cleared and resolveBoard(false) runs without committing a turn, so
		// dimming and bestMove are ready before the first tap.
		this.gameState.setBusy(false);

		resolveBoard(false);

		this.onBoardReady();
	}

	@Override
	public final void refreshBoard() {
		// Makes the GridView rebind its cells from the adapter after tile types have changed.
		boardAdapter.notifyDataSetChanged();
	}

	private void showBonusDialog(final int type) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.bonus_discovery);

		// A type of 0 announces the rock; any other value announces the bomb. The dialog can't be
		// cancelled, so only the OK button closes it.
		TileType tile = TileType.ROCK;
		if (type != 0) {
			tile = TileType.BOMB;
		}

		builder.setMessage(type == 0 ? R.string.bonus1 : R.string.bonus2).setCancelable(false).setIcon(getTileDrawable(tile))
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
					}
				});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public final Drawable getTileDrawable(final TileType type) {

		// The cache is created here if needed, so calls that arrive before onCreate assigns it
		// still work.
		if (drawableCache == null) {
			drawableCache = new DrawableCache(this);
		}

		final DrawableCache cache = drawableCache;
		Drawable drawable;

		// drawables are loaded on first use and kept in the cache
		switch (type) {
		case TRANS:
			if (cache.trans == null) {
				cache.trans = cache.context.getResources().getDrawable(R.drawable.trans);
			}
			drawable = cache.trans;
			break;
		case SHADOW:
			if (cache.shadow == null) {
				cache.shadow = cache.context.getResources().getDrawable(R.drawable.shadow);
			}
			drawable = cache.shadow;
			break;
		case BONUS_0:
			if (cache.bonus0 == null) {
				cache.bonus0 = cache.context.getResources().getDrawable(R.drawable.bonus_0);
			}
			drawable = cache.bonus0;
			break;
		case BONUS_1:
			if (cache.bonus1 == null) {
				cache.bonus1 = cache.context.getResources().getDrawable(R.drawable.bonus_1);
			}
			drawable = cache.bonus1;
			break;
		case BONUS_2:
			if (cache.bonus2 == null) {
				cache.bonus2 = cache.context.getResources().getDrawable(R.drawable.bonus_2);
			}
			drawable = cache.bonus2;
			break;
		case BONUS_3:
			if (cache.bonus3 == null) {
				cache.bonus3 = cache.context.getResources().getDrawable(R.drawable.bonus_3);
			}
			drawable = cache.bonus3;
			break;
		case BONUS_4:
			if (cache.bonus4 == null) {
				cache.bonus4 = cache.context.getResources().getDrawable(R.drawable.bonus_4);
			}
			drawable = cache.bonus4;
			break;
		case SELECTION:
			if (cache.selection == null) {
				cache.selection = cache.context.getResources().getDrawable(R.drawable.selection);
			}
			drawable = cache.selection;
			break;
		case BALL_0:
			if (cache.ball0 == null) {
				cache.ball0 = cache.context.getResources().getDrawable(R.drawable.ball_0);
			}
			drawable = cache.ball0;
			break;
		case BALL_1:
			if (cache.ball1 == null) {
				cache.ball1 = cache.context.getResources().getDrawable(R.drawable.ball_1);
			}
			drawable = cache.ball1;
			break;
		case BALL_2:
			if (cache.ball2 == null) {
				cache.ball2 = cache.context.getResources().getDrawable(R.drawable.ball_2);
			}
			drawable = cache.ball2;
			break;
		case BALL_3:
			if (cache.ball3 == null) {
				cache.ball3 = cache.context.getResources().getDrawable(R.drawable.ball_3);
			}
			drawable = cache.ball3;
			break;
		case BALL_4:
			if (cache.ball4 == null) {
				cache.ball4 = cache.context.getResources().getDrawable(R.drawable.ball_4);
			}
			drawable = cache.ball4;
			break;
		case BALL_5:
			if (cache.ball5 == null) {
				cache.ball5 = cache.context.getResources().getDrawable(R.drawable.ball_5);
			}
			drawable = cache.ball5;
			break;
		case BALL_6:
			if (cache.ball6 == null) {
				cache.ball6 = cache.context.getResources().getDrawable(R.drawable.ball_6);
			}
			drawable = cache.ball6;
			break;
		case BALL_7:
			if (cache.ball7 == null) {
				cache.ball7 = cache.context.getResources().getDrawable(R.drawable.ball_7);
			}
			drawable = cache.ball7;
			break;
		case BALL_8:
			if (cache.ball8 == null) {
				cache.ball8 = cache.context.getResources().getDrawable(R.drawable.ball_8);
			}
			drawable = cache.ball8;
			break;
		case BALL_9:
			if (cache.ball9 == null) {
				cache.ball9 = cache.context.getResources().getDrawable(R.drawable.ball_9);
			}
			drawable = cache.ball9;
			break;
		case BALL_10:
			if (cache.ball10 == null) {
				cache.ball10 = cache.context.getResources().getDrawable(R.drawable.ball_10);
			}
			drawable = cache.ball10;
			break;
		case BALL_11:
			if (cache.ball11 == null) {
				cache.ball11 = cache.context.getResources().getDrawable(R.drawable.ball_11);
			}
			drawable = cache.ball11;
			break;
		case ROCK:
			if (cache.rock == null) {
				cache.rock = cache.context.getResources().getDrawable(R.drawable.rock);
			}
			drawable = cache.rock;
			break;
		case BOMB:
			if (cache.bomb == null) {
				cache.bomb = cache.context.getResources().getDrawable(R.drawable.bomb);
			}
			drawable = cache.bomb;
			break;
		default:
			// A TileType with no case here throws, so each new tile type needs its own case and
			// cache field.
			throw new IllegalArgumentException();
		}

		return drawable;
	}

	/**
	 * Dims tiles that are not part of a removable group and ends the game when
	 * no group and no bomb is left.
	 */
	@Override
	public final boolean resolveBoard(final boolean endOfTurn) {

		// At the end of a turn the turn is committed and the busy flag set by onTileClicked is
		// cleared.
		if (endOfTurn) {
			this.gameState.commitTurn();
			this.gameState.setBusy(false);
		}

		bestMove = null;
		ArrayList move = null;
		int biggest = 0;
		ArrayList group = null;
		ArrayList grouped = new ArrayList();
		ArrayList dimmed = new ArrayList();
		// The scan goes row by row and asks the board for column first, then row.
		for (int i = 0; i < board.getRowCount(); i++) {
			group = null;
			for (int j = 0; j < board.getColumnCount(); j++) {
				final Tile tile = board.getTile(j, i);
				group = null;
				// Tiles already in a collected group are skipped, so each group is collected only
				// once; locked tiles never start a group.
				if (!grouped.contains(tile) && !tile.isLocked()) {
					group = collectSameType(tile, null, tile.getType());
					grouped.addAll(group);

					// Only a strictly larger group replaces the current move, so for two groups of
					// four the one found first is kept.
					if (group.size() > biggest && group.size() >= 3) {
						biggest = group.size();
						move = group;
					}

					if (group.size() < 3) {
						dimmed.addAll(group);
					}

					else {
						undimAll(group);
					}
				} else {
					// A bomb reached here counts as a move only while no group of three has been
					// seen. Any later group of three or more still replaces it, because biggest is
					// still 0.
					if (tile.getType() == TileType.BOMB && move == null) {
						move = new ArrayList();
						move.add(tile);
					}
				}

			}
		}

		// Dimming is applied once after the whole scan, after every undimAll call made during it.
		dimAll(dimmed);

		bestMove = move;

		// No group of three and no bomb ends the game: feedback pulse, music stopped, playing
		// cleared and the score submitted.
		if (bestMove == null) {
			Feedback.getInstance().pulse();
			MusicPlayer.getInstance().stop();
			playing = false;
			// The submitted label is the zero-based level, with "+" added for upgraded storage;
			// level 4 upgraded gives "4+".
			this.scoreManager.submitScore(this.gameState, String.valueOf(gameState.getLevel()) + (this.storage.isUpgraded() ? "+" : ""));
		}

		// Always returns false, whatever the scan found.
		return false;

	}

	protected final boolean addProgress(final int val) {
		this.gameState.addCleared(val);

		// Integer math on a scale of 50: with progress 25 the bar shows 100 * 25 / 50 = 50, and at
		// progress 50 or more the level goes up.
		int tempProgress = (progressMax * this.gameState.getProgress()) / 50;

		boolean up = false;

		if (tempProgress >= progressMax) {
			progressBar.setProgress(progressMax);

			this.gameState.nextLevel();
			this.gameState.resetProgress();
			up = true;
			tempProgress = 0;

			progressBar.setProgress(0);

			String str = String.format(this.getResources().getString(R.string.level), this.gameState.getLevel() + 1);
			levelText.setText(str);

			// The check runs after nextLevel, so an interstitial is requested each time the new
			// zero-based level is a multiple of five (5, 10, ...).
			if (this.gameState.getLevel() % 5 == 0) {
				this.adManager.showInterstitial();
			}

		} else {
			progressBar.setProgress(tempProgress);
		}

		return up;
	}

	@Override
	public final Context getContext() {
		return this;
	}

	@Override
	public final int getSoundResource(final SoundType sound) {

		// GAME_OVER and NO_MOVES keep this default sound; any type not listed returns 0.
		int resId = R.raw.gameover;

		if (drawableCache == null) {
			drawableCache = new DrawableCache(this);
		}

		switch (sound) {
		case START:
			resId = R.raw.tapout_start;
			break;
		case BLOW:
			resId = R.raw.blow;
			break;
		case FALL_DOWN:
			resId = R.raw.fall_down;
			break;
		case GAME_OVER:
		case NO_MOVES:
			break;
		default:
			resId = 0;
			break;
		}

		return resId;
	}

	/**
	 * Plays the given sound, fades the selected tiles, scores them and, after the fade, refills
	 * them and ends the turn; always returns true.
	 */
	private boolean animateRemoval(final ArrayList selected, final int soundType) {

		SoundPlayer.getInstance().play(soundType);
		Feedback.getInstance().pulse();

		final int index = ((Tile) selected.get(0)).getIndex();

		final Animation anim = AnimationUtils.loadAnimation(TapoutXO.this, android.R.anim.fade_out);

		anim.reset();
		anim.setDuration(70);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(final Animation animation) {
				rootLayout.invalidate();
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationStart(final Animation animation) {
			}

		});

		int points = 0;
		for (int i = 0; i < selected.size(); i++) {
			((Tile) selected.get(i)).startAnimation(anim);

			// Each tile is worth the level plus its position in the list; at level 2 a group of
			// three scores 2 + 3 + 4 = 9.
			points += gameState.getLevel() + i;
		}

		rootLayout.invalidate();

		this.gameState.addScore(points);

		scorePanel.setScore(this.gameState.getScore());

		FloatingText.show(this, this.findViewById(R.id.l), "+" + points, typeface);

		// refill the removed tiles once the fade-out is over
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < selected.size(); i++) {
					((Tile) selected.get(i)).setType(pickNextTile());
				}

				refreshBoard();

				addProgress(selected.size());
				resolveBoard(true);
			}
		}, anim.getDuration());

		return true;
	}

	/**
	 * Marks every tile in the list as dimmed; undimAll below clears the same flag.
	 */
	private static void dimAll(final ArrayList selected) {
		for (final Iterator iter = selected.iterator(); iter.hasNext();) {
			((Tile) iter.next()).setDimmed(true);
		}
	}

	private static void undimAll(final ArrayList selected) {
		for (final Iterator iter = selected.iterator(); iter.hasNext();) {
			((Tile) iter.next()).setDimmed(false);
		}
	}

	@Override
	public final TileType pickNextTile() {

		// Extra ball types unlock at levels 3 and 7, and after 11, 15, 19, 23 and 27, up to seven
		// in total.
		int advBalls = 0;

		if (this.gameState.getLevel() >= 3) {
			advBalls++;
		}

		if (this.gameState.getLevel() >= 7) {
			advBalls++;
		}

		if (this.gameState.getLevel() > 11) {
			advBalls++;
		}

		if (this.gameState.getLevel() > 15) {
			advBalls++;
		}

		if (this.gameState.getLevel() > 19) {
			advBalls++;
		}

		if (this.gameState.getLevel() > 23) {
			advBalls++;
		}

		if (this.gameState.getLevel() > 27) {
			advBalls++;
		}

		boolean rock, bomb;

		// n lies in [0, advBalls + baseBalls). At level 0 this picks BALL_0..BALL_3; at level 8
		// (advBalls 2) it picks BALL_0..BALL_5.
		int n = (int) (Math.random() * (advBalls + baseBalls));

		// chance lies in [0, level), so at level 0 it is always 0 and no rock or bomb is drawn; at
		// level 10 a rock comes once in ten draws.
		final int chance = (int) (Math.random() * this.gameState.getLevel());

		// Both flags test the same chance value, so at most one is set; a rock needs level 7 or
		// more and a bomb needs level 11 or more.
		rock = chance == 1 && this.gameState.getLevel() >= 7;
		bomb = chance == 2 && this.gameState.getLevel() >= 11;

		TileType type = TileType.BALL_0;
		if (rock) {
			// The first rock and the first bomb each show a bonus dialog once; the flag is stored
			// so the dialog does not show again.
			if (!this.storage.isRockBonusShown()) {

				this.storage.setRockBonusShown();
				showBonusDialog(0);
			}
			return TileType.ROCK;
		}

		if (bomb) {
			if (!this.storage.isBombBonusShown()) {
				this.storage.setBombBonusShown();
				showBonusDialog(1);
			}
			return TileType.BOMB;
		}

		if (n == 0) {
			type = TileType.BALL_0;
		}

		else if (n == 1) {
			type = TileType.BALL_1;
		}

		else if (n == 2) {
			type = TileType.BALL_2;
		}

		else if (n == 3) {
			type = TileType.BALL_3;
		}

		else if (n == 4) {
			type = TileType.BALL_4;
		}

		else if (n == 5) {
			type = TileType.BALL_5;
		}

		else if (n == 6) {
			type = TileType.BALL_6;
		}

		else if (n == 7) {
			type = TileType.BALL_7;
		}

		else if (n == 8) {
			type = TileType.BALL_8;
		}

		else if (n == 9) {
			type = TileType.BALL_9;
		}

		else if (n == 10) {
			type = TileType.BALL_10;
		}

		else if (n == 11) {
			type = TileType.BALL_11;
		}

		return type;
	}

	/**
	 * Always returns true; busy is set before any removal and cleared again when the group is too
	 * small to remove.
	 */
	public final boolean onTileClicked(final Tile tile) {
		ArrayList allList = null;

		// protection from clicking of blocked tile
		if (tile.getType() == this.board.getTile(tile.getColumn(), tile.getRow()).getType()) {

			// locked tiles do not form groups
			if (!tile.isLocked()) {

				this.gameState.setBusy(true);

				allList = collectSameType(tile, null, tile.getType());

				// groups of three or more are removed
				if (allList.size() >= 3) {
					// Sound 1 is used for group removal; bomb removal below uses sound 2.
					animateRemoval(allList, 1);
				} else {
					this.gameState.setBusy(false);
				}
			}

			if (tile.getType() == TileType.BOMB) {

				this.gameState.setBusy(true);

				allList = collectBombArea(tile, null);
				animateRemoval(allList, 2);
			}

		}

		return true;
	}

	/**
	 * Collects the tile and its eight neighbours; neighbouring bombs chain
	 * their own areas in.
	 */
	private ArrayList collectBombArea(final Tile tile, ArrayList exclude) {

		if (exclude == null) {
			exclude = new ArrayList();
		}

		if (!exclude.contains(tile)) {
			exclude.add(tile);
		}

		// Right-hand neighbours are checked first, then left-hand ones, then the tiles straight
		// above and below; edge checks keep every lookup on the board.
		if (tile.getColumn() < board.getColumnCount() - 1) {
			Tile cnt = board.getTile(tile.getColumn() + 1, tile.getRow());

			// A neighbouring bomb is expanded by recursion, so its own eight neighbours join;
			// other neighbours are only added. A bomb in a corner with no other bombs nearby
			// yields itself plus 3 tiles.
			if (cnt.getType() == TileType.BOMB && !exclude.contains(cnt)) {
				exclude = collectBombArea(cnt, exclude);
			} else if (!exclude.contains(cnt)) {
				exclude.add(cnt);
			}

			if (tile.getRow() < board.getRowCount() - 1) {
				cnt = board.getTile(tile.getColumn() + 1, tile.getRow() + 1);

				if (cnt.getType() == TileType.BOMB && !exclude.contains(cnt)) {
					exclude = collectBombArea(cnt, exclude);
				} else if (!exclude.contains(cnt)) {
					exclude.add(cnt);
				}
			}

			if (tile.getRow() > 0) {
				cnt = board.getTile(tile.getColumn() + 1, tile.getRow() - 1);

				if (cnt.getType() == TileType.BOMB && !exclude.contains(cnt)) {
					exclude = collectBombArea(cnt, exclude);
				} else if (!exclude.contains(cnt)) {
					exclude.add(cnt);
				}
			}
		}

		if (tile.getColumn() > 0) {
			Tile cnt = board.getTile(tile.getColumn() - 1, tile.getRow());

			if (cnt.getType() == TileType.BOMB && !exclude.contains(cnt)) {
				exclude = collectBombArea(cnt, exclude);
			} else if (!exclude.contains(cnt)) {
				exclude.add(cnt);
			}

			if (tile.getRow() < board.getRowCount() - 1) {
				cnt = board.getTile(tile.getColumn() - 1, tile.getRow() + 1);
				if (cnt.getType() == TileType.BOMB && !exclude.contains(cnt)) {
					exclude = collectBombArea(cnt, exclude);
				} else if (!exclude.contains(cnt)) {
					exclude.add(cnt);
				}
			}

			if (tile.getRow() > 0) {
				cnt = board.getTile(tile.getColumn() - 1, tile.getRow() - 1);

				if (cnt.getType() == TileType.BOMB && !exclude.contains(cnt)) {
					exclude = collectBombArea(cnt, exclude);
				} else if (!exclude.contains(cnt)) {
					exclude.add(cnt);
				}
			}
		}

		if (tile.getRow() < board.getRowCount() - 1) {
			final Tile cnt = board.getTile(tile.getColumn(), tile.getRow() + 1);
			if (cnt.getType() == TileType.BOMB && !exclude.contains(cnt)) {
				exclude = collectBombArea(cnt, exclude);
			} else if (!exclude.contains(cnt)) {
				exclude.add(cnt);
			}
		}

		if (tile.getRow() > 0) {
			final Tile cnt = board.getTile(tile.getColumn(), tile.getRow() - 1);
			if (cnt.getType() == TileType.BOMB && !exclude.contains(cnt)) {
				exclude = collectBombArea(cnt, exclude);
			} else if (!exclude.contains(cnt)) {
				exclude.add(cnt);
			}
		}

		return exclude;
	}

	/**
	 * Collects the connected group of tiles of the given type; rocks join any
	 * group, bombs never do.
	 */
	private ArrayList collectSameType(final Tile tile, ArrayList include, final TileType type) {

		Tile tile2 = null;

		// On the first call the list is seeded with the starting tile; recursive calls pass the
		// growing list and assign the returned list back.
		if (include == null) {
			include = new ArrayList();
			include.add(tile);
		}

		if (tile.getRow() > 0) {
			tile2 = board.getTile(tile.getColumn(), tile.getRow() - 1);
		}

		// A neighbour joins when it has the group's type or is a rock, is not yet in the list and
		// is not a bomb; the walk then continues from it, checking above, below, right and left.
		if (tile2 != null && (tile2.getType() == type || tile2.getType() == TileType.ROCK) && !include.contains(tile2) && tile2.getType() != TileType.BOMB) {
			include.add(tile2);
			include = collectSameType(tile2, include, type);
		}

		tile2 = null;

		if (tile.getRow() < board.getRowCount() - 1) {
			tile2 = board.getTile(tile.getColumn(), tile.getRow() + 1);
		}

		if (tile2 != null && (tile2.getType() == type || tile2.getType() == TileType.ROCK) && !include.contains(tile2) && tile2.getType() != TileType.BOMB) {
			include.add(tile2);
			include = collectSameType(tile2, include, type);
		}

		tile2 = null;

		if (tile.getColumn() < board.getColumnCount() - 1) {
			tile2 = board.getTile(tile.getColumn() + 1, tile.getRow());
		}

		if (tile2 != null && (tile2.getType() == type || tile2.getType() == TileType.ROCK) && !include.contains(tile2) && tile2.getType() != TileType.BOMB) {
			include.add(tile2);
			include = collectSameType(tile2, include, type);
		}

		tile2 = null;

		if (tile.getColumn() > 0) {
			tile2 = board.getTile(tile.getColumn() - 1, tile.getRow());
		}

		if (tile2 != null && (tile2.getType() == type || tile2.getType() == TileType.ROCK) && !include.contains(tile2) && tile2.getType() != TileType.BOMB) {
			include.add(tile2);
			include = collectSameType(tile2, include, type);
		}

		// Copying through a HashSet returns the group in no set order.
		final HashSet hs = new HashSet(include);
		return new ArrayList(hs);
	}


	/**
	 * Only passes the change on to the superclass; the board is not rebuilt here.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
    }

	@Override
	public final void postRedraw() {
		// Posting with zero delay makes the invalidate run later on the handler's thread, not
		// inside the caller.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				rootLayout.invalidate();
			}}, 0);
	}
}
