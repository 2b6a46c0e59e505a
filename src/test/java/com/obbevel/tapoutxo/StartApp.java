/*
 * Starts the launcher and then the game activity it asks for, feeding the launcher's own intent
 * into the second build. It gives the main looper a few seconds of simulated time before reading
 * anything. Then it prints the header text, the score and the board's tile types, and renders the
 * decor view into a PNG file. The test asserts nothing and only reports what the screen shows.
 */
package com.obbevel.tapoutxo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.MiviVex.MiviVexActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as a device would: the launcher, then the game screen it opens. Prints what the
 * screen shows and writes a screenshot. Run with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Gives every media source a 600000 ms length and no preparation delay, because the shadow
		// media player has no information about any source by default and the game may play sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		final MiviVexActivity launcher = Robolectric.buildActivity(MiviVexActivity.class).setup().get();
		final Intent intent = shadowOf(launcher).getNextStartedActivity();
		System.out.println("Launcher started " + intent.getComponent().getClassName() + ", finishing: " + launcher.isFinishing());
		final TapoutXO game = Robolectric.buildActivity(TapoutXO.class, intent).setup().get();
		// Advances simulated time by three seconds so that work the game posts or delays at
		// start-up has run before the views and the board are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		// Relies on a fixed view tree: a LinearLayout, then a TableLayout, then its first row,
		// whose child 1 shows the score and child 3 shows the header text; if that layout changes,
		// these casts throw ClassCastException.
		final TableRow row = (TableRow) ((TableLayout) ((LinearLayout) game.rootLayout.getChildAt(0)).getChildAt(0)).getChildAt(0);
		System.out.println(((TextView) row.getChildAt(3)).getText() + ", score " + ((TextView) row.getChildAt(1)).getText());
		final GridView grid = (GridView) game.rootLayout.getChildAt(1);
		System.out.println("Grid: " + grid.getNumColumns() + " columns x " + game.board.getRowCount() + " rows");
		for (int r = 0; r < game.board.getRowCount(); r++) {
			final StringBuilder line = new StringBuilder();
			for (int c = 0; c < game.board.getColumnCount(); c++) {
				// getTile takes the column first, and each type is padded to eight characters so
				// the columns line up.
				line.append(String.format("%-8s", game.board.getTile(c, r).getType()));
			}
			System.out.println("  " + line);
		}
		final View screen = game.getWindow().getDecorView();
		// The decor view already has a size from setup(); createBitmap throws if the width or
		// height is zero.
		final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is resolved against the working directory, and the target folder must already
		// exist, because FileOutputStream does not create folders.
		final File file = new File("target/screenshot.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}
}
