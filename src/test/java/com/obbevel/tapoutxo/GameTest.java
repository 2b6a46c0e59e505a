/*
 * Drives the game under Robolectric the way a player would. Each test starts from the launcher
 * activity, follows the intent it starts into the game and idles the main looper so start-up work
 * runs. Helpers deal a fixed board with no move, overwrite chosen cells, tap through the grid's
 * item clicks and read the score, bar and level back from the top bar's views. The tests therefore
 * check what is on screen and not only the state objects.
 */
package com.obbevel.tapoutxo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.MiviVex.MiviVexActivity;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.sound.MusicPlayer;
import com.obbevel.common.sound.SoundPlayer;
import com.obbevel.common.sound.SoundType;
import com.obbevel.common.ui.TileType;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** The game as the launcher starts it, and the rules that play rests on. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private static final TileType[] CHECKER = { TileType.BALL_0, TileType.BALL_1, TileType.BALL_2, TileType.BALL_3 };

	private ActivityController<TapoutXO> controller;
	private TapoutXO game;

	@Before
	public void setUp() {
		// Gives every media source a media info so that the shadow MediaPlayer can be created; the
		// last test clears this to check the game without music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		start();
	}

	private void start() {
		final MiviVexActivity launcher = Robolectric.buildActivity(MiviVexActivity.class).setup().get();
		// The game is built from the intent the launcher started, so it gets whatever extras the
		// launcher sends.
		controller = Robolectric.buildActivity(TapoutXO.class, shadowOf(launcher).getNextStartedActivity()).setup();
		game = controller.get();
		// Runs main-looper work posted with a delay during start-up before a test looks at the
		// screen.
		idle(2500);
	}

	private void restart() {
		// Full teardown, so onPause frees the music before a fresh launch; values saved in
		// preferences outlive it.
		controller.pause().stop().destroy();
		start();
	}

	private static void idle(final long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Deals a board on which no two neighbours match, so that it holds no move. */
	private void checker() {
		for (int row = 0; row < 10; row++) {
			for (int column = 0; column < 8; column++) {
				// The colour index is column parity plus twice the row parity: even/even gives
				// BALL_0, odd/even BALL_1, even/odd BALL_2, odd/odd BALL_3. Cells next to each
				// other across or down therefore always differ. The 10 rows and 8 columns match
				// the 80-cell grid.
				game.board.getTile(column, row).setType(CHECKER[column % 2 + 2 * (row % 2)]);
			}
		}
	}

	/** Puts the type on each column, row pair. */
	private void put(final TileType type, final int... cells) {
		// cells holds column and row in pairs, so put(t, 0, 0, 1, 0) sets (0, 0) and (1, 0).
		for (int i = 0; i < cells.length; i += 2) {
			game.board.getTile(cells[i], cells[i + 1]).setType(type);
		}
	}

	private TileType typeAt(final int column, final int row) {
		return game.board.getTile(column, row).getType();
	}

	private void raiseLevel(final int levels) {
		for (int i = 0; i < levels; i++) {
			game.gameState.nextLevel();
		}
	}

	private GridView grid() {
		// Child 0 of the root layout holds the top bar and child 1 is the grid.
		return (GridView) game.rootLayout.getChildAt(1);
	}

	private void tap(final int column, final int row) {
		// Positions run row by row over 8 columns, the same numbering as Board, so (2, 1) is
		// position 10.
		final int position = row * 8 + column;
		// An item click goes through BoardView's listener, so the busy check applies to test taps
		// too.
		grid().performItemClick(grid().getChildAt(position), position, position);
	}

	private TableRow topRow() {
		return (TableRow) ((TableLayout) ((LinearLayout) game.rootLayout.getChildAt(0)).getChildAt(0)).getChildAt(0);
	}

	/**
	 * In the top row, child 1 is the score text, child 2 the progress bar and child 3 the level
	 * text.
	 */
	private String score() {
		return ((TextView) topRow().getChildAt(1)).getText().toString();
	}

	private int bar() {
		return ((ProgressBar) topRow().getChildAt(2)).getProgress();
	}

	private String levelText() {
		return ((TextView) topRow().getChildAt(3)).getText().toString();
	}

	private boolean vibrating() {
		return shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	private static ShadowSoundPool sounds() throws Exception {
		// The pool is private, so reflection fetches it to reach its shadow, which records every
		// resource played.
		final Field pool = SoundPlayer.class.getDeclaredField("pool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(SoundPlayer.getInstance()));
	}

	private void upgrade() {
		// Writes the upgraded key into the same preferences file and key that Storage reads;
		// commit writes synchronously.
		game.getSharedPreferences("tapoutxo", Context.MODE_PRIVATE).edit().putBoolean("upgraded", true).commit();
	}

	private int dialogsTitled(final int title) {
		int count = 0;
		for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a missing title into the text null rather than failing the
			// comparison.
			if (dialog instanceof AlertDialog && game.getString(title).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				count++;
			}
		}
		return count;
	}

	private Set<TileType> draw() {
		final Set<TileType> drawn = EnumSet.noneOf(TileType.class);
		// 2000 draws make it very likely that every type the level can deal turns up, as the set
		// checks need.
		for (int i = 0; i < 2000; i++) {
			drawn.add(game.pickNextTile());
		}
		return drawn;
	}

	@Test
	public void gameScreenOpensWithItsBoardBannerMusicAndInterstitial() throws Exception {
		assertEquals(View.GONE, game.findViewById(R.id.l2).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.l3).getVisibility());
		// GameState counts the level from 0, and the screen shows it from 1.
		assertEquals("Level 1", levelText());
		assertEquals("0", score());
		assertEquals(0, bar());
		assertEquals(8, grid().getNumColumns());
		assertEquals(80, grid().getChildCount());
		final View lastTile = grid().getChildAt(79);
		// The last cell is square, which shows that the width from sizeBoardView and the row
		// height from the adapter agree.
		assertEquals(lastTile.getWidth(), lastTile.getHeight());
		final ViewGroup adLayout = game.findViewById(R.id.adLayout);
		assertEquals(1, adLayout.getChildCount());
		// The grid ends above the banner because sizeBoardView took the banner height off the
		// screen height.
		assertTrue(grid().getBottom() <= adLayout.getTop());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(MusicPlayer.getInstance().isPlaying());
		assertTrue(sounds().wasResourcePlayed(R.raw.tapout_start));
	}

	/** A device that runs out of memory decoding the overlay image. */
	public static class LowMemoryGame extends TapoutXO {
		@Override
		public Bitmap decodeScaledBitmap(final int resId, final int width, final int height) {
			if (resId == R.drawable.label_trans) {
				throw new OutOfMemoryError();
			}
			return super.decodeScaledBitmap(resId, width, height);
		}
	}

	@Test
	public void gameScreenOpensWhenTheOverlayImageRunsOutOfMemory() {
		// Built directly, without the launcher's intent.
		game = Robolectric.buildActivity(LowMemoryGame.class).setup().get();
		assertEquals(80, grid().getCount());
	}

	@Test
	public void clearingAGroupScoresRefillsAndAdvancesTheBar() throws Exception {
		// Level 2 feeds the level part of the score.
		raiseLevel(2);
		checker();
		// (0, 0), (1, 0), (2, 0) and (2, 1) form one L-shaped group of four, joined across and
		// down.
		put(TileType.BALL_5, 0, 0, 1, 0, 2, 0, 2, 1);

		tap(0, 0);

		assertEquals("14", score()); // 4 * 2 + 4 * 3 / 2
		assertTrue(vibrating());
		assertTrue(sounds().wasResourcePlayed(R.raw.fall_down));
		final ViewGroup content = game.findViewById(android.R.id.content);
		// The floating text is child 1 of the content frame until its animation ends; after the
		// idle only the game's own layout remains.
		assertEquals("+14", ((TextView) content.getChildAt(1)).getText().toString());
		idle(1000);
		assertEquals(1, content.getChildCount());
		assertNotEquals(TileType.BALL_5, typeAt(0, 0));
		assertNotEquals(TileType.BALL_5, typeAt(2, 1));
		// The 4 cleared tiles read as 8 on the bar.
		assertEquals(8, bar());
		assertFalse(game.gameState.isBusy());
	}

	@Test
	public void aGroupOfTwoChangesNothing() {
		checker();
		// Only two matching neighbours, too few to clear.
		put(TileType.BALL_5, 0, 0, 1, 0);

		tap(0, 0);
		idle(1000);

		assertEquals("0", score());
		assertEquals(TileType.BALL_5, typeAt(0, 0));
		assertEquals(0, bar());
		assertFalse(game.gameState.isBusy());
	}

	@Test
	public void tapsAreIgnoredWhileARemovalIsUnderWay() {
		checker();
		put(TileType.BALL_5, 0, 0, 1, 0, 2, 0);
		put(TileType.BALL_6, 0, 5, 1, 5, 2, 5);

		tap(0, 0);
		// This tap lands while the first removal is still busy, so only the first group of three
		// scores and the BALL_6 row is untouched.
		tap(0, 5);
		assertEquals("3", score());
		assertEquals(TileType.BALL_6, typeAt(0, 5));

		idle(1000);
		// Once the removal is over, the same tap is accepted and adds 3 more.
		tap(0, 5);
		assertEquals("6", score());
	}

	@Test
	public void rocksJoinAnyGroupAndBombsNone() {
		checker();
		put(TileType.BALL_6, 0, 4, 1, 4, 3, 4);
		// The bomb splits the BALL_6 row: (0, 4) and (1, 4) are only two, and (3, 4) is cut off
		// from them.
		put(TileType.BOMB, 2, 4);
		tap(0, 4);
		assertEquals("0", score());

		put(TileType.BALL_5, 0, 0, 2, 0);
		// The rock between the two BALL_5 cells joins them into a group of three, scoring 3.
		put(TileType.ROCK, 1, 0);
		tap(0, 0);
		assertEquals("3", score());
	}

	@Test
	public void aBombClearsItsAreaCutAtTheEdgesAndChainsIntoNeighbouringBombs() throws Exception {
		checker();
		// A corner bomb at level 0: its 3 x 3 area is cut to the 2 x 2 square inside the board.
		put(TileType.BOMB, 0, 0);
		tap(0, 0);
		assertEquals("6", score()); // the four tiles of a corner
		assertTrue(sounds().wasResourcePlayed(R.raw.blow));
		idle(1000);

		// (4, 4) lies inside the area of (3, 3), so it explodes too. The two areas of 9 overlap in
		// 4 cells, counted once, which gives the 14 of the expected score.
		put(TileType.BOMB, 3, 3, 4, 4);
		tap(3, 3);
		assertEquals("97", score()); // 9 around (3, 3) and 5 more around (4, 4): 14 * 13 / 2 = 91
		idle(1000);
		assertNotEquals(TileType.BOMB, typeAt(4, 4));
	}

	@Test
	public void fiftyClearedTilesRaiseTheLevelAndEveryFifthShowsTheInterstitial() {
		final Dialog interstitial = ShadowDialog.getLatestDialog();
		// 3 short of 50, so one group of three reaches it.
		game.gameState.addCleared(47);
		checker();
		put(TileType.BALL_5, 0, 0, 1, 0, 2, 0);
		tap(0, 0);
		idle(1000);
		assertEquals("Level 2", levelText());
		assertEquals(0, bar());
		// The new level is not a fifth one, so no new dialog appears.
		assertSame(interstitial, ShadowDialog.getLatestDialog());

		// Level 1 plus 3 is 4, so the next raise reaches 5 and a new interstitial shows.
		raiseLevel(3);
		game.gameState.addCleared(47);
		put(TileType.BALL_5, 0, 0, 1, 0, 2, 0);
		tap(0, 0);
		idle(1000);
		assertEquals(5, game.gameState.getLevel());
		assertNotSame(interstitial, ShadowDialog.getLatestDialog());
	}

	@Test
	public void higherLevelsDrawMoreColoursThenRocksThenBombs() {
		// Level 0 deals only the first four colours.
		assertEquals(EnumSet.of(TileType.BALL_0, TileType.BALL_1, TileType.BALL_2, TileType.BALL_3), draw());
		raiseLevel(7);
		final Set<TileType> level7 = draw();
		assertTrue(level7.contains(TileType.ROCK) && level7.contains(TileType.BALL_5));
		assertFalse(level7.contains(TileType.BOMB) || level7.contains(TileType.BALL_6));
		raiseLevel(4);
		assertTrue(draw().contains(TileType.BOMB));
	}

	@Test
	public void theFirstRockAndBombEachShowTheirDialogOnceEvenAfterARestart() {
		// Drawing at level 11 meets both a rock and a bomb, each showing its dialog once; after
		// the restart the saved flags keep the count at 2.
		raiseLevel(11);
		draw();
		assertEquals(2, dialogsTitled(R.string.bonus_discovery));

		restart();
		raiseLevel(11);
		draw();
		assertEquals(2, dialogsTitled(R.string.bonus_discovery));
	}

	@Test
	public void aBoardWithoutMovesEndsTheGameAndKeepsTheBestScore() {
		raiseLevel(3);
		game.gameState.addScore(50);
		checker();
		put(TileType.BOMB, 4, 4);
		game.resolveBoard(false);
		assertTrue(MusicPlayer.getInstance().isPlaying()); // a bomb is still a move

		// BALL_0 is the checker colour for (4, 4), so the board holds no move again. Game over
		// stops the music, vibrates and saves the score.
		put(TileType.BALL_0, 4, 4);
		game.resolveBoard(false);
		assertFalse(MusicPlayer.getInstance().isPlaying());
		assertTrue(vibrating());
		assertEquals(50, game.storage.getBestScore());
		assertEquals("3", game.storage.getBestLevel());

		restart();
		assertEquals(50, game.storage.getBestScore());
		// After the restart a lower 40 keeps the saved 50; adding 30 makes 70, which replaces it
		// along with its level text.
		upgrade();
		raiseLevel(3);
		game.gameState.addScore(40);
		checker();
		game.resolveBoard(false);
		assertEquals(50, game.storage.getBestScore());
		game.gameState.addScore(30);
		game.resolveBoard(false);
		assertEquals(70, game.storage.getBestScore());
		assertEquals("3+", game.storage.getBestLevel());
	}

	@Test
	public void unplayableTilesAreDimmed() {
		checker();
		put(TileType.BALL_5, 0, 0, 1, 0, 2, 0);
		// Ending a turn dims cells in no group: (0, 0) is in the BALL_5 row and stays full, while
		// position 45, at column 5 and row 5, fades.
		game.resolveBoard(true);
		idle(100);
		assertEquals(1f, grid().getChildAt(0).getAlpha(), 0f);
		assertTrue(grid().getChildAt(45).getAlpha() < 1f);
	}

	@Test
	public void menuButtonOpensTheMenuWithNewGameAndHelp() {
		// The button starts with the b_menu_ad background.
		assertEquals(R.drawable.b_menu_ad, shadowOf(game.menuButton.getBackground()).getCreatedFromResId());
		checker();
		put(TileType.BALL_5, 0, 0, 1, 0, 2, 0);
		tap(0, 0);
		idle(1000);
		game.menuButton.performClick();
		final Menu menu = shadowOf(game).getOptionsMenu();
		assertNotNull(menu);

		// A new game resets the score, the bar and the level.
		menu.performIdentifierAction(ObbevelActivity.MENU_NEW_GAME, 0);
		assertEquals("0", score());
		assertEquals("Level 1", levelText());
		assertEquals(0, bar());
		assertEquals(0, game.gameState.getLevel());

		menu.performIdentifierAction(ObbevelActivity.MENU_HELP, 0);
		final Dialog help = ShadowDialog.getLatestDialog();
		assertEquals("Help", String.valueOf(shadowOf(help).getTitle()));
		assertTrue(shadowOf(help).isCancelableOnTouchOutside());
		final ArrayList<View> text = new ArrayList<View>();
		help.getWindow().getDecorView().findViewsWithText(text, game.getString(R.string.help_text), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, text.size());

		// With no active network, the next new game gives the button the b_menu background.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menu.performIdentifierAction(ObbevelActivity.MENU_NEW_GAME, 0);
		assertEquals(R.drawable.b_menu, shadowOf(game.menuButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void anUpgradedCopyShowsNoAds() {
		// Set before the restart so the new screen reads it on start: no banner child, no new
		// dialog and the plain menu background.
		upgrade();
		final int shown = ShadowDialog.getShownDialogs().size();
		restart();
		assertEquals(0, ((ViewGroup) game.findViewById(R.id.adLayout)).getChildCount());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(R.drawable.b_menu, shadowOf(game.menuButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void eachSoundTypeHasItsSoundAndMusicFollowsTheScreen() {
		assertEquals(R.raw.tapout_start, game.getSoundResource(SoundType.START));
		assertEquals(R.raw.blow, game.getSoundResource(SoundType.BLOW));
		assertEquals(R.raw.fall_down, game.getSoundResource(SoundType.FALL_DOWN));
		assertEquals(R.raw.gameover, game.getSoundResource(SoundType.GAME_OVER));
		// No moves shares the game-over sound.
		assertEquals(R.raw.gameover, game.getSoundResource(SoundType.NO_MOVES));

		// Pause frees the player, and resume rebuilds it and plays again because it was playing.
		controller.pause();
		assertFalse(MusicPlayer.getInstance().isPlaying());
		controller.resume();
		assertTrue(MusicPlayer.getInstance().isPlaying());

		checker();
		// Game over stops the music, so a pause and resume keeps it off.
		game.resolveBoard(false);
		controller.pause().resume();
		assertFalse(MusicPlayer.getInstance().isPlaying());

		// Without media info no player can be created, so the music stays silent and pause and
		// resume still run.
		ShadowMediaPlayer.resetStaticState(); // no player can be created now
		restart();
		assertFalse(MusicPlayer.getInstance().isPlaying());
		controller.pause().resume();
	}
}
