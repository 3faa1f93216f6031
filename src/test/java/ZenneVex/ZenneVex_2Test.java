/*
 * Plays the game end to end in a headless MicroEmulator: each test launches the MIDlet through
 * Headless.main, sends key events through the current display and polls the game's fields until
 * the expected state appears. The game advances on its own thread, so most checks are waitFor
 * polls rather than direct assertions. start records the threads already alive and resets the
 * static gameState before launching, and stop destroys the MIDlet and waits for the launcher, so
 * one test's leftovers cannot satisfy the next test's checks. The helpers chain into longer paths:
 * toMenu passes the title screen, newGame enters play, and toBoss walks the hero to the chapter's
 * boss.
 */
package ZenneVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * A játék munkafolyamatai a MicroEmulatorban, ablak nélkül: a tesztek a telefon gombjait nyomják,
 * a játék a saját szálán és vásznain fut
 */
public class ZenneVex_2Test
{
	//! Az alapértelmezett telefon gombkódjai
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	//! A futó játék példánya
	ZenneVex_2 game;
	//! A korábbi tesztek játékszálai: a MicroEmulator leállított kijelzőjén várakozhatnak
	Set<Thread> earlierThreads;

	/**
	 * Builds the emulator arguments with the class loader flag first, the caller's options next
	 * and the MIDlet class last; the options "--rms", "file" give four arguments.
	 */
	void start(String... options_)
	{
		String[] args_ = new String[options_.length + 2];
		args_[0] = "--usesystemclassloader";
		System.arraycopy(options_, 0, args_, 1, options_.length);
		args_[args_.length - 1] = "ZenneVex.ZenneVex_2";
		// A statikus állapot egy új virtuális gépben indulna
		ZenneVex_2.gameState = 0;
		// gameThreadsStopped ignores the threads in this snapshot, so only game threads started by
		// this test are counted.
		earlierThreads = Thread.getAllStackTraces().keySet();
		Headless.main(args_);
		// The MIDlet is read right after Headless.main returns; from then on the tests read and
		// write its fields directly.
		game = (ZenneVex_2) MIDletBridge.getCurrentMIDlet();
	}

	@After
	public void stop() throws Exception
	{
		// The destroy step is skipped when this test's game is no longer current, as after the
		// quit test.
		if (MIDletBridge.getCurrentMIDlet() == game) MIDletBridge.getMIDletAccess().destroyApp(true);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/**
	 * Sends only the press, so the game treats the key as held until release is called; press
	 * sends both at once.
	 */
	void hold(int keyCode_)
	{
		display().keyPressed(keyCode_);
	}

	void release(int keyCode_)
	{
		display().keyReleased(keyCode_);
	}

	void press(int keyCode_)
	{
		hold(keyCode_);
		release(keyCode_);
	}

	/**
	 * Checks the condition before each 5 ms sleep, so it returns at once if the condition already
	 * holds, and fails with "timed out" after 20 seconds.
	 */
	void waitFor(BooleanSupplier condition_) throws InterruptedException
	{
		long end_ = System.currentTimeMillis() + 20000;
		while (!condition_.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end_);
			Thread.sleep(5);
		}
	}

	/** Elindítja a játékot és a címképről a menübe lép */
	void toMenu(String... options_) throws InterruptedException
	{
		start(options_);
		waitFor(() -> game.screenState == 4);
		press('1');
		waitFor(() -> game.screenState == 2);
	}

	/** Új játék a menüből, a fejezetcím után játékban */
	void newGame() throws InterruptedException
	{
		toMenu();
		press(SELECT);
		waitFor(() -> ZenneVex_2.gameState == 1);
	}

	/** A főellenfélig vezeti a hőst: 1300 előtt áll, és jobbra megy */
	void toBoss() throws InterruptedException
	{
		// With RIGHT held, the wait ends when the enemy type equals level * 4 - 1 and has health,
		// e.g. type 3 in level 1.
		game.playerX = 1280;
		hold(RIGHT);
		waitFor(() -> game.enemyType == game.level * 4 - 1 && game.enemyHealth > 0);
	}

	/** A teszt játékának minden szála leállt */
	boolean gameThreadsStopped()
	{
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ZenneVex_2.GameThread && !earlierThreads.contains(t));
	}

	boolean menuShown()
	{
		return display().getCurrent() instanceof ZenneVex_2.MenuCanvas;
	}

	@Test
	public void startsOnTitleAndAnyKeyOpensMenu() throws Exception
	{
		start();
		waitFor(() -> menuShown());
		assertEquals(4, game.screenState);
		press('7');
		waitFor(() -> game.screenState == 2);
	}

	@Test
	public void menuMovesWithinItemsAndCyclesLevel() throws Exception
	{
		toMenu();
		press(UP);
		press(DOWN);
		// The first UP does not move the selection above item 0, so the next DOWN reaches item 1;
		// the five DOWNs then stop at item 3.
		waitFor(() -> game.menuSelection == 1);
		for (int n = 0; n < 5; n++) press(DOWN);
		waitFor(() -> game.menuSelection == 3);
		press(UP);
		press(UP);
		waitFor(() -> game.menuSelection == 1);
		// Each SELECT on item 1 steps the difficulty by one modulo 3 while the menu stays open.
		int[] expected = {1, 2, 0};
		for (int n = 0; n < 3; n++)
		{
			int difficulty_ = expected[n];
			press(SELECT);
			waitFor(() -> game.difficulty == difficulty_);
		}
		assertEquals(2, game.screenState);
	}

	@Test
	public void instructionsScrollWithinHelpAndReturn() throws Exception
	{
		toMenu();
		press(DOWN);
		press(DOWN);
		press(SELECT);
		waitFor(() -> game.screenState == 5);
		press(UP);
		press(DOWN);
		waitFor(() -> game.helpScroll == 1);
		for (int n = 0; n < 20; n++) press(DOWN);
		press(UP);
		waitFor(() -> game.helpScroll == game.helpLines.length - 7);
		// Both SELECT and RIGHT_SOFT leave the help screen; the selection is still on
		// instructions, so the next SELECT reopens it.
		press(SELECT);
		waitFor(() -> game.screenState == 2);
		press(SELECT);
		waitFor(() -> game.screenState == 5);
		press(RIGHT_SOFT);
		waitFor(() -> game.screenState == 2);
	}

	@Test
	public void newGameShowsChapterTitleThenPlaysWithLivesByDifficulty() throws Exception
	{
		toMenu();
		press(DOWN);
		press(SELECT);
		press(UP);
		// DOWN and SELECT raise the difficulty to 1, and UP returns to the new game item; at this
		// difficulty the chapter starts with 4 lives.
		waitFor(() -> game.difficulty == 1 && game.menuSelection == 0);
		press(SELECT);
		// gameState 30 is the chapter title shown on the GameCanvas before play begins with
		// gameState 1.
		waitFor(() -> ZenneVex_2.gameState == 30 && display().getCurrent() instanceof ZenneVex_2.GameCanvas);
		assertEquals(1, game.level);
		waitFor(() -> ZenneVex_2.gameState == 1);
		assertEquals(4, game.lives);
	}

	@Test
	public void navigationKeysMoveHeroWithinBoundsAndCameraFollows() throws Exception
	{
		newGame();
		hold(RIGHT);
		waitFor(() -> game.playerX >= 80);
		release(RIGHT);
		// Once the hero stops, the camera settles 30 pixels to its left.
		waitFor(() -> game.cameraX == game.playerX - 30);
		hold(LEFT);
		// Walking left stops at x 11 with the camera at 1; the vertical range checked below runs
		// from -1 to 29.
		waitFor(() -> game.playerX == 11 && game.cameraX == 1);
		release(LEFT);
		hold(UP);
		waitFor(() -> game.playerY == -1);
		release(UP);
		hold(DOWN);
		waitFor(() -> game.playerY == 29);
		// Holding DOWN 200 ms more at the bottom must leave both coordinates unchanged.
		Thread.sleep(200);
		release(DOWN);
		assertEquals(29, game.playerY);
		assertEquals(11, game.playerX);
	}

	@Test
	public void rightAttackHurtsEnemyAndNoAttackCostsLife() throws Exception
	{
		newGame();
		// Keys 9, 5 and 3 set attackType 3, 6 and 9.
		press('9');
		waitFor(() -> game.attackType == 3);
		press('5');
		waitFor(() -> game.attackType == 6);
		press('3');
		waitFor(() -> game.attackType == 9);
		hold(RIGHT);
		waitFor(() -> game.enemyHealth > 0);
		release(RIGHT);
		int health = game.enemyHealth;
		// Az 1-es típust csak az alsó, a 2-est csak a közepes és felső támadás sebzi
		int key = game.enemyType == 1 ? '9' : '5';
		waitFor(() -> game.enemyX - game.playerX < 20);
		press(key);
		// The hit costs the enemy one health while the hero still has 5 lives; the enemy then
		// reaches the hero and costs a life without losing more health.
		waitFor(() -> game.enemyHealth == health - 1);
		assertEquals(5, game.lives);
		waitFor(() -> game.lives == 4);
		assertEquals(health - 1, game.enemyHealth);
	}

	/** A szabály, amelyen a harc nyugszik: melyik támadás sebzi az egyes ellenféltípusokat */
	@Test
	public void attackLimitsPerEnemyType() throws Exception
	{
		toMenu();
		// checkAttacks is called directly on a GameThread that is built but never started.
		ZenneVex_2.GameThread rules = game.new GameThread(game);
		// Each case is {enemy type, attack type, hit}: a hit takes health from 3 to 2 and keeps 5
		// lives, a miss keeps health 3 and drops lives to 4; e.g. type 2 hit by attack 6 loses one
		// health.
		int[][] cases = {{0, 0, 0}, {0, 3, 1}, {0, 9, 1}, {1, 3, 1}, {1, 6, 0}, {2, 3, 0}, {2, 6, 1}, {8, 9, 0}, {3, 3, 0}, {3, 6, 1}};
		for (int[] c : cases)
		{
			// Every field is reset per case, with the enemy 10 pixels right of the hero, so no
			// case depends on the one before.
			game.level = 1;
			game.enemyType = c[0];
			game.attackType = c[1];
			game.enemyHealth = 3;
			game.lives = 5;
			game.playerX = 500;
			game.enemyX = 510;
			game.enemyY = 0;
			rules.checkAttacks();
			String name = "type " + c[0] + " attack " + c[1];
			assertEquals(name, 3 - c[2], game.enemyHealth);
			assertEquals(name, 4 + c[2], game.lives);
		}
	}

	@Test
	public void trapCostsLifeHeartAddsOneDeadlyTrapEndsInGameOver() throws Exception
	{
		newGame();
		// Grid cells set directly in this test: 1 costs lives, 3 adds a life, and 2 starts
		// deathTimer.
		game.laneGrid[0][2] = 1;
		hold(RIGHT);
		waitFor(() -> game.lives == 3);
		release(RIGHT);
		assertTrue(game.playerX < 43);
		hold(DOWN);
		waitFor(() -> game.playerY == 29);
		release(DOWN);
		// A szív a hős oszlopában akkor is csak egy életet ad, ha a hős jobbról érkezik
		game.laneGrid[2][0] = 3;
		hold(LEFT);
		waitFor(() -> game.playerX == 11 && game.lives == 4);
		release(LEFT);
		Thread.sleep(200);
		assertEquals(4, game.lives);
		game.laneGrid[2][3] = 2;
		hold(RIGHT);
		waitFor(() -> game.deathTimer > 0);
		// Lives stay at 4 while deathTimer runs; the game over screen follows, and LEFT_SOFT
		// returns to the menu.
		assertEquals(4, game.lives);
		waitFor(() -> game.screenState == 10 && menuShown());
		assertTrue(game.lives <= 0);
		press(LEFT_SOFT);
		waitFor(() -> game.screenState == 2);
	}

	@Test
	public void beatenBossCompletesChapterAndSelectStartsNext() throws Exception
	{
		newGame();
		toBoss();
		assertEquals(6, game.enemyHealth);
		// The boss starts with 6 health in level 1; with 1 left, a single landed attack ends the
		// chapter, so the loop keeps attacking every 100 ms for up to 200 tries.
		game.enemyHealth = 1;
		for (int n = 0; game.screenState != 10; n++)
		{
			assertTrue("timed out", n < 200);
			press('5');
			Thread.sleep(100);
		}
		waitFor(() -> menuShown());
		// screenState 10 serves both game over and chapter complete; lives above zero tell them
		// apart.
		assertTrue(game.lives > 0);
		press(SELECT);
		waitFor(() -> ZenneVex_2.gameState == 30);
		assertEquals(2, game.level);
	}

	@Test
	public void lostLivesShowGameOverAndAgainReplaysChapter() throws Exception
	{
		newGame();
		game.lives = 1;
		game.laneGrid[0][2] = 1;
		hold(RIGHT);
		waitFor(() -> game.screenState == 10 && menuShown());
		release(RIGHT);
		assertTrue(game.lives <= 0);
		// RIGHT_SOFT on game over replays the same chapter with a full 5 lives.
		press(RIGHT_SOFT);
		waitFor(() -> ZenneVex_2.gameState == 30);
		waitFor(() -> ZenneVex_2.gameState == 1);
		assertEquals(1, game.level);
		assertEquals(5, game.lives);
	}

	@Test
	public void pauseResumesOrEndsToMenuWithContinue() throws Exception
	{
		newGame();
		press(LEFT_SOFT);
		waitFor(() -> ZenneVex_2.gameState == 10);
		hold(RIGHT);
		Thread.sleep(200);
		// While paused, holding RIGHT leaves the hero at its start x 50.
		assertEquals(50, game.playerX);
		press(RIGHT_SOFT);
		waitFor(() -> ZenneVex_2.gameState == 1);
		press(LEFT_SOFT);
		waitFor(() -> ZenneVex_2.gameState == 10);
		press(LEFT_SOFT);
		waitFor(() -> game.screenState == 2 && menuShown());
		waitFor(() -> gameThreadsStopped());
		// With a game in progress the menu reaches item 4; four UPs return to the top, where
		// SELECT continues the chapter.
		for (int n = 0; n < 5; n++) press(DOWN);
		waitFor(() -> game.menuSelection == 4);
		for (int n = 0; n < 4; n++) press(UP);
		press(SELECT);
		waitFor(() -> ZenneVex_2.gameState == 30);
	}

	@Test
	public void lastBossScrollsEndingToCongratulations() throws Exception
	{
		toMenu();
		// Setting gameStarted and level 5 before SELECT starts play at the last chapter.
		game.gameStarted = 1;
		game.level = 5;
		press(SELECT);
		waitFor(() -> ZenneVex_2.gameState == 1);
		toBoss();
		release(RIGHT);
		// Szünetben a hőst a sebezhető főellenfél elé állítjuk, az utolsó csapás a játékosé
		press(LEFT_SOFT);
		waitFor(() -> ZenneVex_2.gameState == 10);
		game.enemyHealth = 1;
		game.bossAttackPattern = 3;
		game.enemyTimer = 131;
		game.playerX = game.enemyX;
		press(RIGHT_SOFT);
		press('5');
		waitFor(() -> game.endTimer > 0);
		// The ending scroll runs below zero and must pass -320 before the closing screen appears.
		waitFor(() -> game.endingScroll < 0);
		waitFor(() -> game.screenState == 10 && menuShown());
		assertTrue(game.endingScroll <= -320);
		assertTrue(game.lives > 0);
	}

	@Test
	public void quitSavesDifficultyAndLevelForNextStart() throws Exception
	{
		toMenu("--rms", "file");
		try
		{
			// Deleting the store makes the second start read only what this run saves; a missing
			// store throws and is ignored.
			RecordStore.deleteRecordStore("basc");
		}
		catch (RecordStoreException e)
		{
		}
		// Two SELECTs on the difficulty item add 2 modulo 3, e.g. 2 becomes 1.
		int difficulty_ = (game.difficulty + 2) % 3;
		press(DOWN);
		press(SELECT);
		press(SELECT);
		game.level = 4;
		press(DOWN);
		press(DOWN);
		waitFor(() -> game.menuSelection == 3 && game.difficulty == difficulty_);
		// Holding SELECT on item 3 quits; the second start with file storage must load the saved
		// difficulty and level.
		hold(SELECT);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		start("--rms", "file");
		assertEquals(difficulty_, game.difficulty);
		assertEquals(4, game.level);
	}

	@Test
	public void hostPausingOrHidingCanvasPausesChapter() throws Exception
	{
		newGame();
		// A pause from the host pauses the chapter as LEFT_SOFT does.
		MIDletBridge.getMIDletAccess().pauseApp();
		waitFor(() -> ZenneVex_2.gameState == 10);
		// A menübe lépés nem szünetelteti újra a játékot: a régi szál leáll, a folytatás egy szálon fut
		press(LEFT_SOFT);
		waitFor(() -> game.screenState == 2 && menuShown());
		waitFor(() -> gameThreadsStopped());
		assertEquals(1, ZenneVex_2.gameState);
		press(SELECT);
		waitFor(() -> ZenneVex_2.gameState == 30);
		waitFor(() -> ZenneVex_2.gameState == 1);
		// Making a blank canvas current hides the game canvas, which must also pause the chapter.
		Display.getDisplay(game).setCurrent(new Canvas()
		{
			protected void paint(Graphics g_)
			{
			}
		});
		waitFor(() -> ZenneVex_2.gameState == 10);
	}
}
