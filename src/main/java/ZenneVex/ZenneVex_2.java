/*
 * Runs a side-scrolling fighting game as a MIDlet. A menu canvas drives the title, menu, help and
 * result screens, and a game canvas paints play and turns keys into movement and attack flags.
 * startGame loads the level's image sheets, resets the level through initLevel and starts a new
 * GameThread. Each tick that thread moves the hero, spawns an enemy per 100 px and a boss past x
 * 1300, resolves hits and traps, and repaints. The thread and the canvas callbacks share the
 * MIDlet's fields, steered by gameState and screenState. Difficulty and level are read from a
 * record store at construction and written on exit.
 */
package ZenneVex;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * GameThread and both canvases read and write the fields below. gameState is 30 for the chapter
 * title, 1 for play and 10 for pause. screenState picks the menu screen: 4 title, 2 main menu, 5
 * help, 10 chapter result.
 */
public class ZenneVex_2 extends MIDlet
{

	//! Konstans gombok adata
	final int rightSoftKey = -7;
	/**
	 * Raw device key codes, compared with keyCode directly rather than through getGameAction. The
	 * menus accept the fire key alongside the right soft key as confirm.
	 */
	final int fireKey = -5;
	/**
	 * The left soft key pauses during play, quits to the menu from the pause screen, and confirms
	 * in the main menu like FIRE.
	 */
	final int leftSoftKey = -6;

	//! Ha értéke true, a játékvászon elrejtése nem állítja szünetre a játékot
	boolean resumeFlag = false;

	//! A szál cpu igényének megszabását szabályozza
	int frameDelay = 50;

	//! Kijelző szélessége
	int screenWidth;
	//! Kijelző magassága
	int screenHeight;


	//! Ha a betütípus magassága 9 pixel, akkor értéke true
	boolean isSmallFont = true;
	//! A megjelenítendő képernyő szabályozója
	int screenState = 4;
	//! A játékszál leállását szabályozza
	int stopRequested = 0;


	//! Betütípus
	Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	//! A játék szintjeinek a nehézségei szövegesen
	String[] difficultyNames = {"Easy","Medium","Hard"};
	//! A szintek szöveges megnevezései
	String[] levelNames = {"MOUNTAINS","FOREST","VILLAGE","CATACOMB","FORTRESS"};
	//! A játék végi szöveges fikció könnyű szinten
	String[] easyEndingTexts = {"Your hero", "defeated the", "enemies, and", "gave peace", "to the land", "again...","To see more,", "play the game", "in medium level!"};
	//! A játék végi szöveges fikció közepes szinten
	String[] mediumEndingTexts = {"The land is in", "peace again.", "Your hero", "defeated the", "evil sorceror,", "and reclaim", "his throne.", "To see more", "play the game", "in hard level!"};
	//! A játék végi szöveges fikció nehéz szinten
	String[] hardEndingTexts = { "Your hero", "regain his", "throne, and", "peace returned", "over the realm", "again...", "GONGATS!", "You have", "completed", "the game..."};
	//! A felhasználói felület szövegei
	String[] uiStrings = {"New Game","Level :","Instructions","Quit","Continue","Continue Game","End Game","Press any key","Chapter","Completed!","Next","Congratulations!","Menu","Again","Game Over","Barbar Age","Pause..."};
	//! A segítség oldal szöveges tartalma
	String[] helpLines = {"Complete the chapters", "by defeat the enemies!", "Controll with the", "following keys:", "6- Right", "4- Left", "2- Up", "8- Down", "5- Attack", "3- High attack", "9- Low attack", "", "(c) Copyright 2003", "PixelForge", "All rights reserved"};



	//! A játék RecordStore-jának szöveges neve
	static String recordStoreName = "basc";

	//! A játék fájljainak kezelését szabályozza
	static RecordStore recordStore = null;

	//! A háttérkép egyes 80 pixeles szakaszaihoz tartozó képrészlet indexe
	int[] backgroundOffsets = {0,1,2,1,2,0,1,2,1,0,1,2,1,2,0,2,1,0,1,2,0,1,2,1,2,1,0,2,1,0};



	//! A pálya sávjainak mezői: 1 csapda, 2 halálos csapda, 3 felvehető élet
	byte[][] laneGrid = new byte[3][80];
	//! Az ellenfél elleni sikeres támadás felső határa ellenféltípusonként
	byte[] attackHighLimits = {10,4,10,10,10,4,10,10,4,10,10,10,10,10,10,10,10,10,10,10};
	//! Az ellenfél elleni sikeres támadás alsó határa ellenféltípusonként
	byte[] attackLowLimits = {0,0,5,0,5,0,5,0,0,0,5,0,0,0,5,0,0,5,5,0};

	//! Elért pontszámok
	int scores[] = {0,0,0,0,0,0};


	//! A főhős járásának sprite száma
	byte[] walkFrames = {0,1,2,1};

	//! A játék aktuális állapota
	static int gameState = 0;
	//! Animációs számláló (járás és a fejezetcím kijelzése)
	int animFrame;
	//! Lépésszámláló a járásanimációhoz
	int stepCounter;
	//! A karakter vízszintes mozgási iránya
	int moveDirection;
	//! Azt mutatja, hogy a játékos épp felfelé vagy lefelé mozog e
	int verticalDirection;
	//! A karakter támadási módja
	int attackType;
	//! A játékos támadásának időtartamát számlálja
	int attackTimer;
	//! A kiválasztott menüpont
	int menuSelection;
	//! Értéke 1, ha már elindult egy játék
	int gameStarted;
	//! A hős alatti mező típusa
	int tileType;
	//! Pályaleképezési vezérlőváltozó
	int columnIndex;
	//! A játék végi szöveg kigörgetését szabályozza
	int endingScroll;
	//! A hős X tengely irányú koordinátája
	int playerX;
	//! A játékos y-irányú koordinátája
	int playerY;
	//! A kamera x-irányú koordinátája
	int cameraX;
	//! Aktuális játékos grafikus képkockája
	int playerFrame;
	//! Élet száma
	int lives;
	//! Az aktuális ellenfél X tengely irányú koordinátája a logikai térben
	int enemyX;
	//! Az aktuális ellenfél Y tengely irányú koordinátája a logikai térben
	int enemyY;
	//! Az aktuális ellenfél grafikus képkockája
	int enemyFrame;
	//! Az aktuális ellenfél életereje
	int enemyHealth;
	//! Az aktuális ellenfél típusa
	int enemyType;
	//! Az aktuális 100 pixeles szakasz indexe
	int segmentIndex;
	//! Számlálja az időt, az mozgások és támadások szinkronitását szolgálja
	int enemyTimer;
	//! Találatjelző: 1, ha a játékos eltalálta az ellenfelet, 2, ha a játékost találták el
	int hitFlag;
	//! Az ötödik főellenfél támadási mintáját választja ki
	int bossAttackPattern;
	//! Halálidőzítő, mely jelezi, hogy a hőst éppen eltalálta egy csapda
	int deathTimer;
	//! Amikor értéke nagyobb, mint nulla, úgy a játékos legyőzte az aktuális főellenfelet a szinten
	int endTimer;
	//! A szintszám
	int level = 1;
	//! A nehézség
	int difficulty;
	//! Az ellenfél szélessége
	int enemyWidth;
	//! Az ellenfél magassága
	int enemyHeight;
	//! Függőleges szövegeltolás
	int textYOffset;
	//! Vízszintes szövegeltolás
	int textXOffset;
	//! Utoljára lenyomott gomb
	int lastKey;

	//! A segítség felirat kigörgetését szabályozza
	int helpScroll = 0;


	//! A játékban használt képek tömbjére mutató referencia
	Image[] images = new Image[30];
	//! A képernyőn megjelenített cím képe
	Image titleImage;
	//! A számgenerátor, amelyet az ellenfelek és takarás véletlenszerű megjelenítéshez használunk
	Random random = new Random();
	Image placeholderImage;

	/**
	 * A játékciklust futtató szál.
	 */
	class GameThread extends Thread
	{
		/**
		 *	Inicializálja a pályát: a hős kezdeti pozícióját, az életeit, a kamerapozíciót, az ellenfél állapotát
		 * 	és a pálya mezőit
		 */
		void initLevel()
		{
			// The hero starts at x 50, y 5. checkTerrain reads the lane as y / 10, so y 5 is lane
			// 0, the top lane on screen.
			playerX = 50;
			playerY = 5;
			playerFrame = 0;
			cameraX = 0;
			enemyHealth = 0;
			segmentIndex = 0;
			// Easy gives 5 lives, medium 4 and hard 3. Pickups in checkTerrain never raise lives
			// above 5.
			lives = 5 - difficulty;
			enemyTimer = 0;
			animFrame = 0;
			hitFlag = 0;
			endTimer = 0;
			deathTimer = 0;
			moveDirection = 0;
			verticalDirection = 0;
			attackType = 0;
			// 200 is only a start value. checkAttacks sets 180 when a boss dies, and run keeps
			// going while this stays above -320; drawEndingText lowers it by 6 per paint.
			endingScroll = 200;
			// The grid array is reused across restarts, so all 3×80 cells are cleared first.
			// columnIndex serves as the loop counter.
			for (columnIndex = 0; columnIndex < 80; columnIndex++) for (int i=0; i<3; i++) laneGrid[i][columnIndex] = 0;
			// For n from 1 to 7 the trap column is n·5 plus random.nextInt() % 2, which can be -1,
			// 0 or 1; n = 3 lands in column 14, 15 or 16. Lanes come from Math.abs(random % 3),
			// giving 0–2. Level 1 gets no traps.
			for (int n = 1; n < 8; n++)
			{
				if (level != 1)laneGrid[Math.abs(random.nextInt() % 3)][n * 5 + random.nextInt() % 2] = 1;
				// Levels 2 and 4 also get a deadly trap five columns further on (columns 9 to 41
				// overall). Where columns coincide, the two trap kinds can overwrite each other.
				if (level == 2 || level == 4) laneGrid[Math.abs(random.nextInt() % 3)][5 + n * 5 + random.nextInt() % 2] = 2;
			}
			// Places (2 - difficulty) + 1 life pickups, spaced 10 + 3·difficulty columns apart.
			// Easy gets 3 at columns 10, 20 and 30, medium 2 at 13 and 26, and hard 1 at 16.
			for (int i=0; i < (2-difficulty)+1; i++)
			{
				// Each pickup sits in lane 2, and lane 1 of that column is cleared, overriding any
				// trap placed there. checkTerrain clears both cells when the pickup is taken.
				laneGrid[1][(i+1)*(10+difficulty*3)] = 0;
				laneGrid[2][(i+1)*(10+difficulty*3)] = 3;
			}
			System.out.println("haho2");
		}
		/**
		 * The argument is not kept; as an inner class the thread reaches the game fields through
		 * its enclosing instance.
		 */
		public GameThread(ZenneVex_2 ba)
		{
		}

		/**
		 * Kiválasztja, hogy melyik ellenfelet jelenítjük meg. A logikai tér első 1300 képpontján közönséges ellenfél,
		 * utána a főellenfél jelenik meg; beállítja az 'enemyX', 'enemyY', 'enemyFrame', 'enemyWidth', 'enemyHeight',
		 * 'enemyType' és 'enemyHealth' értékét.
		 */
		void spawnEnemy()
		{
			// Before x 1300 a regular enemy spawns 93 px ahead of the hero. From there on the
			// level's boss spawns instead, after its sheet replaces the regular ones.
			if (playerX < 1300)
			{
				// Each level owns four type slots: (level - 1)·4 plus 0–2 for regular enemies, and
				// level·4 - 1 for the boss. Level 2, for example, yields types 4–6 and boss 7. The
				// type plus 3 is the images index that paint uses.
				enemyType = (level - 1) * 4 + Math.abs(random.nextInt() % 3);
				// Type 6 dies in one hit; other regular enemies take 3 + difficulty hits.
				if (enemyType == 6)enemyHealth = 1;
				else enemyHealth = 3 + difficulty;
				enemyX = playerX + 93;
				// Random vertical offset of 0 to 14 px. updateEnemy then steps it 1 px per tick
				// toward the hero's y.
				enemyY = Math.abs(random.nextInt() % 15);
				enemyFrame = 0;
				enemyWidth = 60;
				enemyHeight = 60;
			}
			else
			{
				loadBossImage();
				enemyType = level * 4 - 1;
				// 9 + 2·difficulty is the default boss health; the switch below overrides size,
				// position and health per level.
				enemyHealth = 9 + difficulty * 2;
				enemyX = playerX + 60;
				enemyY = 7;
				enemyFrame = 0;
				enemyTimer = 0;
				// Level 4 has no case. Its boss keeps y 7 and the default health, and enemyWidth
				// and enemyHeight stay as the last regular enemy left them.
				switch (level)
				{
					case 1:
						enemyWidth = 120;
						enemyHeight = 60;
						// The level 1 boss starts 33 px above the regular baseline and has 6
						// health at every difficulty.
						enemyY = -33;
						enemyHealth = 6;
						break;
					case 2:
						enemyWidth = 96;
						enemyHeight = 68;
						enemyHealth = 15 + difficulty * 2;
						break;
					case 3:
						enemyWidth = 60;
						enemyHeight = 60;
						enemyHealth = 9 + difficulty * 2;
						break;
					case 5:
						enemyWidth = 75;
						enemyHeight = 50;
						enemyHealth = 9 + difficulty * 2;
						// The level 5 boss starts 70 px up, out of reach. Its pattern is reset,
						// and the first tick of updateEnemy rolls a new one.
						enemyY = -70;
						bossAttackPattern = 0;
						break;
				}
			}
		}

		/**
		 * Mozgatja és animálja az aktuális ellenfelet
		 */
		void updateEnemy()
		{
			// Bosses follow per-level scripts timed by enemyTimer. Regular enemies, in the else
			// branch, walk left and track the hero's y.
			if (enemyType == level * 4 - 1)
			{
				switch (level)
				{
					case 1:
						// Level 1 boss: the timer advances first, so the first tick sees 1. The
						// boss drifts 1 px left for ticks 1–34, on top of a ±2 px sway that
						// reverses every 15 ticks.
						enemyTimer++;
						if (enemyTimer < 35)
							enemyX--;
						if (enemyTimer % 30 < 15)
							enemyX += 2;
						else
							enemyX -= 2;
						// In each 200-tick cycle the boss drops 2 px per tick over ticks 101–119,
						// from y -33 to 5, and climbs back over ticks 181–199. checkAttacks only
						// counts contact while y > -13.
						if (enemyTimer % 200 > 180)
							enemyY -= 2;
						if (enemyTimer % 200 > 100 && enemyTimer % 200 < 120)
							enemyY += 2;
						if (enemyTimer % 2 == 0)
							enemyFrame = (enemyFrame + 1) % 3;
						if (enemyX > 1310 && enemyTimer > 50)
							enemyX = 1310;
						break;
					case 2:
						// Level 2 boss: walks 2 px left while the timer is 0–24, a 50 px walk-in.
						// After that it steps left only while x > 1311.
						if (enemyTimer < 25)
							enemyX -= 2;
						enemyTimer++;
						if (enemyTimer > 25 && enemyX > 1311)
							enemyX -= 2;
						if (enemyTimer % 2 == 0)
							enemyFrame = (enemyFrame + 1) % 2;
						// Ticks 71–78 of every 80 force frame 2, the pose in which checkAttacks
						// hurts the hero on contact and refuses his hits.
						if (enemyTimer % 80 > 70 && enemyTimer % 80 < 79)
							enemyFrame = 2;
						break;
					case 3:
						// Level 3 boss: drifts 1 px left for timer 0–19 and sways ±2 px on a
						// 60-tick period, capped at x 1350. It also bobs 1 px per tick on a
						// 40-tick period. It is hit through the general check in checkAttacks.
						if (enemyTimer < 20)
							enemyX--;
						if (enemyTimer % 60 < 30)
							enemyX += 2;
						else
							enemyX -= 2;
						if (enemyX > 1350)
							enemyX = 1350;
						enemyTimer++;
						if (enemyTimer % 40 < 20)
							enemyY--;
						else
							enemyY++;
						if (enemyTimer % 2 == 0)
							enemyFrame = (enemyFrame + 1) % 2;

						break;
					case 4:
						// Level 4 boss: steps 2 px left for ticks 1–29. In the first 60 ticks of
						// each 80 it sways ±1 px, with tick 15 of each 30 moving neither way, and
						// it closes on the hero's y by 1 px every tick.
						enemyTimer++;
						if (enemyTimer < 30)
							enemyX -= 2;
						if (enemyTimer % 30 < 15 && enemyTimer % 80 < 60)
							enemyX++;
						if (enemyTimer % 30 > 15 && enemyTimer % 80 < 60)
							enemyX--;
						if (playerY > enemyY)
							enemyY++;
						if (playerY < enemyY)
							enemyY--;

						// Ticks 61–79 of each 80 form a jump. At tick 61, frame 2 or 3 is chosen
						// at random. y then changes by (t % 80) - 71 each tick, from -10 up to +8,
						// a net rise of 19 px. x drifts 1 px left for frame 2 or right for frame
						// 3.
						if (enemyTimer % 80 > 60)
						{
							if (enemyTimer % 80 == 61)
								enemyFrame = 2 + Math.abs(random.nextInt() % 2);
							enemyY += (enemyTimer % 80) - 71;
							if (enemyFrame == 2)
								enemyX--;
							else
								enemyX++;
						}
						if (enemyTimer % 2 == 0 && enemyTimer % 80 < 60)
							enemyFrame = (enemyFrame + 1) % 3;
						// The x range is held to 1260–1340. Without the tick-50 guard on the upper
						// bound, a boss spawned near x 1360 would snap straight to 1340.
						if (enemyX > 1340 && enemyTimer > 50)
							enemyX = 1340;
						if (enemyX < 1260)
							enemyX = 1260;
						break;
					case 5:
						// Level 5 boss: at the start of each 100-tick cycle (t % 100 == 0, checked
						// before the increment), it jumps to a random x of 1280–1319 and rolls
						// pattern 0–7.
						if (enemyTimer % 100 == 0)
						{
							enemyX = 1280 + Math.abs(random.nextInt() % 40);
							bossAttackPattern = Math.abs(random.nextInt() % 8);
						}
						enemyTimer++;

						// Patterns 0–4 descend 3 px per tick over ticks 1–29, from -70 to 17, and
						// climb back over ticks 71–99. Patterns 5–7 move only 14 ticks each way,
						// reaching -28.
						if (bossAttackPattern < 5)
						{
							if (enemyTimer%100 > 0 && enemyTimer%100 < 30) enemyY += 3;
							if (enemyTimer%100 > 70 && enemyTimer%100 < 100) enemyY -= 3;
						}
						else
						{
							if (enemyTimer%100 > 0  && enemyTimer%100 < 15) enemyY += 3;
							if (enemyTimer%100 > 85 && enemyTimer%100 < 100) enemyY -= 3;

						}
						// During ticks 31–69, patterns 0–1 flicker between frames 1 and 2,
						// patterns 5–7 between frames 1 and 4, and patterns 2–4 hold their frame.
						// Outside ticks 30–70, frames 0 and 1 alternate every 2 ticks.
						if (enemyTimer%100 > 30 && enemyTimer%100 < 70)
						{
							if (bossAttackPattern < 2)
							{
								enemyFrame = 1+(enemyTimer%2);
							}
							if (bossAttackPattern > 4) enemyFrame = 1+ 3*(enemyTimer%2);
						}
						if (enemyTimer%2 == 0 && (enemyTimer%100 < 30 || enemyTimer%100 > 70))
							enemyFrame = (enemyFrame + 1) % 2;
						break;
				}
			}
			else
			{
				enemyX -= 2;
				// Health 0 is how an enemy is removed. Once it falls more than 50 px behind the
				// hero, run stops updating it and paint stops drawing it.
				if(enemyX < playerX - 50)enemyHealth = 0;
				if (playerY > enemyY)
					enemyY++;
				if (playerY < enemyY)
					enemyY--;
				// Every regular type (0–2, 4–6, 8–10, 12–14, 16–18) has a case. Its modulus is the
				// frame count of that type's vertical sprite strip.
				switch (enemyType)
				{
					case 0:
						enemyFrame = (enemyFrame + 1) % 3;
						break;
					case 1:
						enemyFrame = (enemyFrame + 1) % 2;
						break;
					case 2:
						enemyFrame = (enemyFrame + 1) % 2;
						break;
					case 4:
						enemyFrame = (enemyFrame + 1) % 2;
						break;
					case 5:
						enemyFrame = (enemyFrame + 1) % 2;
						break;
					case 6:
						enemyFrame = (enemyFrame + 1) % 2;
						break;
					case 8:
						enemyFrame = (enemyFrame + 1) % 2;
						break;
					case 9:
						enemyFrame = (enemyFrame + 1) % 2;
						break;
					case 10:
						enemyFrame = (enemyFrame + 1) % 2;
						break;
					case 12:
						enemyFrame = (enemyFrame + 1) % 3;
						break;
					case 13:
						enemyFrame = (enemyFrame + 1) % 3;
						break;
					case 14:
						enemyFrame = (enemyFrame + 1) % 3;
						break;
					case 16:
						enemyFrame = (enemyFrame + 1) % 3;
						break;
					case 17:
						enemyFrame = (enemyFrame + 1) % 3;
						break;
					case 18:
						enemyFrame = (enemyFrame + 1) % 3;
						break;

				}
			}
		}

		/**
		 * Kezeli a hős és az aktuális ellenfél közötti találatokat
		 */
		void checkAttacks()
		{
			// Regular enemies and the level 3 boss make contact when enemyX is 8–12 px ahead of
			// the hero. A hit lands only if attackType lies strictly between the type's low and
			// high limits. Limits 0/10 accept any attack (3, 6 or 9), 0/4 accept only 3 (key 9),
			// and 5/10 accept 6 or 9 (keys 5 and 3). No attack (0) always fails, costing a life
			// and a 12 px knockback.
			if (((level == 3) || (enemyType != level * 4 - 1)) && (enemyHealth > 0) && (enemyX > playerX + 7) && (enemyX < playerX + 13))
			{
				if (attackType < attackHighLimits[enemyType] && attackType > attackLowLimits[enemyType])
				{
					enemyHealth--;
					hitFlag = 1;
				}
				else
				{
					lives--;
					playerX -= 12;
					playerFrame = 6;
				}
				// Either way the enemy is pushed 20 px back, out of the contact window, so the
				// same meeting is not counted again on the next tick.
				enemyX += 20;
			}
			// Level 2 boss (type 7): once the hero is past enemyX - 15, attack 6 or 9 lands and
			// knocks the boss 6 px back, unless it shows frame 2. The hero is hurt in frame 2, or
			// when he is more than 15 px past the boss with attack 0 or 3. Otherwise nothing
			// happens.
			if (enemyType == 7 && enemyHealth > 0 && playerX  > enemyX - 15)
			{
				if (playerX  > enemyX - 15 && attackType > 5 && enemyFrame != 2)
				{
					enemyHealth--;
					enemyX += 6;
					hitFlag = 1;
				}
				else if (enemyFrame == 2 || (playerX  > enemyX + 15 && attackType < 5))
				{

					lives--;
					playerX -= 12;
					playerFrame = 6;
				}
			}
			// Level 1 boss (type 3): contact starts once the hero is past enemyX - 20 and the boss
			// is below y -13, which is ticks 111–188 of each 200-tick cycle. Only attacks 6 and 9
			// land, each knocking it 30 px back; anything else costs a life and a 21 px knockback.
			if (enemyType == 3 && enemyHealth > 0 && playerX  > enemyX - 20 && enemyY > -13)
			{
				if (attackType == 6 || attackType == 9)
				{
					enemyHealth--;
					hitFlag = 1;
					enemyX += 30;
					// A hit before tick 120 of the cycle moves the timer 20 ticks ahead and cuts
					// the descent short. A hit at 115 (y -3) jumps the timer to 135, skipping
					// descent ticks 116–119, so the boss stays 8 px higher until it climbs.
					if (((enemyTimer + 22) % 200) < 180 && (enemyTimer % 200) < 120)
					{
						enemyTimer += 20;
					}
				}
				else
				{
					lives--;
					playerX -= 21;
					playerFrame = 6;
				}
			}
			// Level 4 boss (type 15): contact needs the hero within 10 px of enemyX while the boss
			// is less than 5 px above him, so it is ignored mid-jump. Attack 6 always lands;
			// attack 9 lands only while enemyY < playerY + 2.
			if (enemyType == 15 && enemyHealth > 0 && playerX  > enemyX - 10 && playerX  < enemyX + 10 && enemyY > playerY - 5)
			{
				if (attackType == 6 || (attackType == 9 && enemyY < playerY+2))
				{
					enemyHealth--;
					hitFlag = 1;
					enemyX += 15;
				}
				else
				{
					lives--;
					playerX -= 21;
					playerFrame = 6;
				}
			}
			if (enemyType == 19 && enemyHealth > 0)
			{
				// Level 5 projectile: patterns 5, 6 and 7 aim at enemyX - 25, enemyX and enemyX +
				// 25. A hero within 10 px of that spot during ticks 16–84 loses a life and is
				// pushed 21 px back, and hitFlag 2 draws the spark on him.
				if (playerX  > ((enemyX - 10) + 25 * (bossAttackPattern - 6)) && playerX  < ((enemyX + 10) + 25 * (bossAttackPattern - 6)) && enemyTimer%100 > 15 && enemyTimer%100 < 85 && bossAttackPattern > 4)
				{
					lives--;
					playerX -= 21;
					hitFlag = 2;
				}
				// Melee window: ticks 31–69, hero within 10 px. Patterns 2–4 take hits from
				// attacks 6 or 9. Patterns 0–1 hurt the hero whatever he does. Patterns 5–7 do
				// nothing here.
				if (playerX  > enemyX - 10 && playerX  < enemyX + 10 && enemyTimer%100 > 30 && enemyTimer%100 < 70)
				{
					if ((attackType == 6 || attackType == 9) && bossAttackPattern > 1 && bossAttackPattern < 5)
					{
						enemyHealth--;
						hitFlag = 1;
						enemyX += 15;
					}
					else
					{
						if (bossAttackPattern < 2)
						{
							lives--;
							playerX -= 21;
							playerFrame = 6;
						}
					}
				}

			}
			// A boss at 0 health ends the chapter. Frame 10 halts movement and makes paint draw
			// the victory sprite and ending text, and endTimer starts the countdown that run
			// checks.
			if (enemyHealth == 0 && enemyType == level * 4 - 1)
			{
				endingScroll = 180;
				playerFrame = 10;
				endTimer = 1;
			}
		}


		/**
		 * A hős alatti mező (csapda, élet) hatását kezeli
		 */
		public void checkTerrain()
		{
			// The cell under the hero is lane y / 10 and column (x + 17) / 30, matching paint's 30
			// px tile columns. For example, x 133 and y 24 read laneGrid[2][5].
			tileType = laneGrid[playerY / 10][(playerX + 17) / 30];
			// Effects apply only while (x + 17) % 20 is 6–16. For x 133 that value is 10, so the
			// cell acts.
			if (((playerX + 17) % 20) > 5 && ((playerX + 17) % 20) < 17)
			{
				if (tileType == 1)
				{
					// A normal trap costs a life and knocks the hero 21 px back, off the cell.
					lives--;
					playerX -= 21;
					playerFrame = 6;
				}
				if (tileType == 2 && deathTimer == 0)
				{
					// A deadly trap starts deathTimer once. run counts it up, paint sinks the
					// hero, and past 30 run sets lives to 0.
					deathTimer = 1;
					playerFrame = 6;
				}
				if (tileType == 3)
				{
					// A pickup adds a life, capped at 5, and clears both its cell and the one in
					// the lane above.
					if (lives < 5) lives++;
					laneGrid[playerY / 10][(playerX + 17) / 30] = 0;
					laneGrid[playerY / 10 - 1][(playerX + 17) / 30] = 0;
				}
			}
		}

		/**
		 * Each pass is one tick, in this order: chapter-title count, pause wait, play update, then
		 * either repaint and sleep frameDelay ms, or end the chapter.
		 */
		public void run()
		{
			while (!threadStopped && stopRequested == 0)
			{
				// State 30 shows the chapter title for 30 ticks and then starts play. animFrame
				// doubles as the counter here and is left at 0 for the walk cycle.
				if (gameState == 30)
				{
					animFrame++;
					if (animFrame == 30) { animFrame = 0; gameState = 1; }
				}
				// While paused, the pause screen is repainted every 100 ms until GameCanvas sets
				// another state.
				while (gameState == 10)
				{
					try
					{
						sleep(100);
					}
					catch (Exception e)
					{
					}
					gameCanvas.repaint();
					gameCanvas.serviceRepaints();
				}
				if (gameState == 1)
				{
					// Movement happens only outside the victory pose and outside sinking. Each
					// axis steps 3 px per tick from the held direction flags.
					if (playerFrame < 10 && deathTimer == 0)
					{
						if (playerX > 12 && moveDirection == -1)
						{
							playerX += (moveDirection * 3);
							stepCounter++;
						}
						if (playerX < 1500 && moveDirection == 1)
						{
							playerX += (moveDirection * 3);
							stepCounter++;
						}
						// From the start at y 5, 3 px steps reach -1 to 29, and y / 10 (truncating
						// toward zero) maps these onto lanes 0–2.
						if (playerY > 1 && verticalDirection == -1)
						{
							playerY += (verticalDirection * 3);
							stepCounter++;
						}
						if (playerY < 27 && verticalDirection == 1)
						{
							playerY += (verticalDirection * 3);
							stepCounter++;
						}

						// Every two steps advance the four-step walk cycle, which walkFrames maps
						// to sprite frames 0, 1, 2, 1.
						if (stepCounter == 2)
						{
							stepCounter = 0;
							animFrame = (animFrame + 1) % 4;
						}
						playerFrame = walkFrames[animFrame];
						// An active attack overrides the walk frame. Hits in checkAttacks and
						// checkTerrain set frame 6 after this point, so the hurt pose appears only
						// in this tick's paint.
						if (attackType == 9) playerFrame = 4;
						if (attackType == 6) playerFrame = 3;
						if (attackType == 3) playerFrame = 5;
					}
					// An enemy spawns once per 100 px span, in its first 3 px, and replaces any
					// enemy still alive. At x 301 with segmentIndex 2, 203 < 301 spawns and sets
					// segmentIndex to 3, so x 300–302 cannot spawn again.
					if (((playerX % 100) < 3) && ((segmentIndex * 100 + 3) < playerX))
					{
						spawnEnemy();
						segmentIndex = playerX / 100;
					}
					if (enemyHealth > 0)
					{
						updateEnemy();
						// Attack checks are skipped while the hero sinks into a deadly trap.
						if (deathTimer == 0) checkAttacks();
					}
					checkTerrain();
					if (deathTimer > 0) deathTimer++;
					if (attackType > 0) attackTimer++;
					// An attack lasts 10 - 2·difficulty ticks (10, 8 or 6) before attackType
					// returns to 0. Pressing another attack key meanwhile changes the type without
					// restarting the count.
					if (attackTimer == 10 - difficulty * 2) { attackType = 0; attackTimer = 0; }
					// Outside segment 13, the boss arena, the camera keeps the hero 10–30 px from
					// the left edge. For example, x 100 with camera 60 moves the camera to 70.
					if (segmentIndex != 13)
					{
						if (cameraX > playerX - 10) cameraX = playerX - 10;
						if (cameraX + 30 < playerX) cameraX = playerX - 30;
					}
				}
				// endTimer counts ticks after a boss dies; levels 1–4 end when it reaches 12.
				if (endTimer > 0) endTimer++;
				// Once lives reach 0 they keep falling by one per tick, so the -5 exit comes about
				// four ticks later.
				if (lives < 1) lives--;
				if (deathTimer > 30) lives = 0;
				// Level 5 skips 12, so its chapter ends only when the ending scroll passes -320.
				// Starting from 180 at 6 per paint, that takes 84 paints.
				if (endTimer == 12 && level == 5) endTimer = 14;
				// A pause that arrives during this tick holds the thread here in 10 ms steps,
				// without repainting, until the pause ends.
				while (gameState == 10)
				{
					try
					{
						sleep(10);
					}
					catch (Exception e)
					{
					}

				}
				// Play continues unless lives hit -5, a level 1–4 countdown reached 12, the hero
				// has sunk for over 30 ticks, or the ending scroll has finished.
				if (lives != -5 && endTimer != 12 && deathTimer <= 30 && endingScroll > -320)
				{
					gameCanvas.repaint();
					// Delay the next frame
					try
					{
						sleep(frameDelay);
					}
					catch (Exception e)
					{
					}
					gameCanvas.serviceRepaints();
				}
				else
				{
					// Ending the chapter stops the loop and sets resumeFlag so the display switch
					// does not pause in hideNotify. It then shows the result screen (screenState
					// 10).
					threadStopped = true;
					resumeFlag = true;
					screenState = 10;
					display.setCurrent(menuCanvas);
				}
			}
		}

	}

	//! A játékszál
	private GameThread gameThread;
	//! Ha igaz, akkor megáll a játékszál
	private boolean threadStopped = true;

	//! A MIDlet kijelzője
	private static Display display;
	//! A játékmenet vászna
	private GameCanvas gameCanvas;
	//! A menü vászna
	private MenuCanvas menuCanvas;

	/**
	 * "GameCanvas" osztály ellátja a játékmenet megjelenítését
	 */
	class GameCanvas extends FullCanvas
	{
		GameCanvas()
		{
		}

		/**
		 * Keys only set shared fields; GameThread acts on them at its next tick.
		 */
		public void keyPressed(int keyCode_)
		{
			int gameAction_ = 0;
			try
			{
				// getGameAction may throw for codes it does not map; the action then stays 0 and
				// only the raw code is used.
				gameAction_ = getGameAction(keyCode_);
			}
			catch (Exception e)
			{
			}
			lastKey = keyCode_;
			// While paused, only the soft keys count. Left quits to the main menu, setting
			// threadStopped and resumeFlag so the display switch does not pause again. Right
			// resumes play.
			if (gameState == 10)
			{
				if (keyCode_ == leftSoftKey)
				{
					gameState = 1;
					threadStopped = true;
					resumeFlag = true;
					screenState = 2;
					display.setCurrent(menuCanvas);
				}
				if (keyCode_ == rightSoftKey)
				{
					gameState = 1;
				}

				return;
			}
			// Held directions set the movement flags until keyReleased clears them. Keys 9, 5 and
			// 3 set attack types 3, 6 and 9, which run clears after the attack duration. The LEFT
			// test excludes the left soft key so that key reaches the pause branch.
			if (gameAction_ == RIGHT)
				moveDirection = 1;
			else if (gameAction_ == LEFT && keyCode_ != leftSoftKey)
				moveDirection = -1;
			else if (gameAction_ == DOWN)
				verticalDirection = 1;
			else if (gameAction_ == UP)
				verticalDirection = -1;
			else if (keyCode_ == KEY_NUM9)
				attackType = 3;
			else if (keyCode_ == KEY_NUM5)
				attackType = 6;
			else if (keyCode_ == KEY_NUM3)
				attackType = 9;
			else if (keyCode_ == leftSoftKey && endTimer == 0 && gameState != 11 && gameState != 30 && gameState != 10)
			{
				// The left soft key pauses play, except during the victory countdown and the
				// chapter title.
				resumeFlag = true;
				gameState = 10;
			}
		}

		public void keyReleased(int keyCode_)
		{
			int gameAction_ = 0;
			try
			{
				gameAction_ = getGameAction(keyCode_);
			}
			catch (Exception e)
			{
			}

			// Releasing either horizontal direction stops horizontal movement, even while the
			// other is held; vertical works the same way.
			if (gameAction_ == RIGHT || gameAction_ == LEFT)
				moveDirection = 0;
			else if (gameAction_ == UP || gameAction_ == DOWN)
				verticalDirection = 0;
		}


		/**
		 * Az utolsó fejezet legyőzése után görgeti a játék végi szöveget
		 */
		public void drawEndingText(Graphics g_, int color_, int offset_)
		{
			// On level 5 at hard difficulty, slot 19 holds loadBossImage's 1×1 placeholder, so it
			// is loaded once with b_title2.png. The width test prevents reloading on later paints.
			if (level == 5 && images[19].getWidth() == 1 && difficulty == 2)
			{
				try
				{
					images[19] = Image.createImage("/b_title2.png");
				}
				catch (Exception e)
				{}
			}
			if (endingScroll > -320)
				endingScroll -= 6;
			g_.setColor(color_, color_, color_);
			if (level == 5)
			{
				switch (difficulty)
				{
					case 0:
						g_.setColor(0, 0, 0);
						// Easy and hard draw each visible line in black 1 px lower and 1 px
						// higher, then in white on top, which outlines the text.
						for (int n = 0; n < easyEndingTexts.length; n++)
						{
							if ((endingScroll / 2 + 1 + n * 15) > -15 && (endingScroll / 2 + 1 + n * 15) < 128)
							{
								g_.drawString(easyEndingTexts[n], 8, endingScroll / 2 + 1 + n * 15, Graphics.TOP | Graphics.LEFT);
								g_.drawString(easyEndingTexts[n], 8, endingScroll / 2 - 1 + n * 15, Graphics.TOP | Graphics.LEFT);
							}
						}
						g_.setColor(255, 255, 255);
						for (int n = 0; n < easyEndingTexts.length; n++)
						{
							if ((endingScroll / 2 + n * 15) > -15 && (endingScroll / 2 + n * 15) < 128)
							{
								g_.drawString(easyEndingTexts[n], 8, endingScroll / 2 + n * 15, Graphics.TOP | Graphics.LEFT);
							}
						}
						break;
					case 1:
						// Medium draws a single pass in the grey level color_, shifted by offset_;
						// paint passes 255 and 1.
						for (int n = 0; n < mediumEndingTexts.length; n++)
						{
							if ((endingScroll / 2 + offset_ + n * 15) > -15 && (endingScroll / 2 + offset_ + n * 15) < 128)
							{
								g_.drawString(mediumEndingTexts[n], 8, endingScroll / 2 + offset_ + n * 15, Graphics.TOP | Graphics.LEFT);
							}
						}
						break;
					case 2:
						g_.setColor(0, 0, 0);
						// Hard blanks the screen to black and shows the slot 19 picture behind the
						// text.
						g_.fillRect(0, 0, screenWidth, screenHeight);
						g_.drawImage(images[19], 0, 20, Graphics.TOP | Graphics.LEFT);
						g_.setColor(0, 0, 0);
						for (int n = 0; n < hardEndingTexts.length; n++)
						{
							if ((endingScroll / 2 + 1 + n * 15) > -15 && (endingScroll / 2 + 1 + n * 15) < 128)
							{
								g_.drawString(hardEndingTexts[n], 8, endingScroll / 2 + 1 + n * 15, Graphics.TOP | Graphics.LEFT);
								g_.drawString(hardEndingTexts[n], 8, endingScroll / 2 - 1 + n * 15, Graphics.TOP | Graphics.LEFT);
							}
						}
						g_.setColor(255, 255, 255);
						for (int n = 0; n < hardEndingTexts.length; n++)
						{
							if ((endingScroll / 2 + n * 15) > -15 && (endingScroll / 2 + n * 15) < 128)
							{
								g_.drawString(hardEndingTexts[n], 8, endingScroll / 2 + n * 15, Graphics.TOP | Graphics.LEFT);
							}
						}
						break;

				}

			}

		}


		public void paint(Graphics g_)
		{
			// Pause screen: its soft-key labels match keyPressed, with resume on the right and
			// ending the game on the left.
			if (gameState == 10)
			{

				g_.setColor(255, 255, 255);
				g_.fillRect(0, 0, screenWidth, screenHeight);
				g_.setColor(0, 0, 0);
				g_.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
				g_.drawString(uiStrings[16], screenWidth/2, 30, Graphics.TOP | Graphics.HCENTER);
				g_.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
				g_.drawString(uiStrings[4], screenWidth - 1, screenHeight - 12, Graphics.TOP | Graphics.RIGHT);
				g_.drawString(uiStrings[6], 1, screenHeight - 12, Graphics.TOP | Graphics.LEFT);
				return;
			}
			else if (gameState == 30)
			{
				// Chapter title: the chapter number and level name, shown for the 30 ticks that
				// run counts.
				g_.setColor(255, 255, 255);
				g_.fillRect(0, 0, screenWidth, screenHeight);
				g_.setColor(0, 0, 0);
				g_.drawString(uiStrings[8] + " " +level, screenWidth/2, 30, Graphics.TOP | Graphics.HCENTER);
				g_.drawString(levelNames[level-1], screenWidth/2, 60, Graphics.TOP | Graphics.HCENTER);
				return;
			}
			// The play view uses fixed coordinates: an 80 px background from y 10, three 10 px
			// tile lanes at y 90–120, and a white band at 120–128. The HUD is drawn last, over the
			// top 10 px.
			g_.setColor(255, 255, 255);
			g_.fillRect(0, 0, screenWidth, 6);
			for (int n = 0; n < 3; n++)
			{
				// Three 80 px slices follow the camera, and backgroundOffsets picks which 80 px
				// part of images[1] each world section shows. At camera 170 the first slice starts
				// at x -10 and uses section 2, whose offset 2 shifts the image to x -170.
				g_.setClip(-(cameraX % 80) + n * 80, 10, 80, 80);
				g_.drawImage(images[1], -(cameraX % 80) + n * 80 - backgroundOffsets[n + (cameraX / 80)] * 80, 10, Graphics.TOP | Graphics.LEFT);
			}
			for (int i = 0; i < 6; i++)
				for (int k = 0; k < 3; k++)
				{
					// Six 30 px columns across three lanes, each drawn in a 30×10 clip. The cell
					// value v lowers the bottom-anchored sheet by 10·v px, so each value shows a
					// different band of images[2].
					g_.setClip(-(cameraX % 30) + i * 30, 90 + k * 10, 30, 10);

					g_.drawImage(images[2], -(cameraX % 30) + i * 30 - 15, 99 + (k * 10) + laneGrid[k][i + (cameraX / 30)] * 10, Graphics.LEFT | Graphics.BOTTOM);

				}

			if (enemyHealth>0)
			{
				// The level 5 boss's melee frame 2 first gets a black rounded shape 3 px lower,
				// behind the sprite.
				if (enemyType == 19 && enemyFrame == 2)
				{
					g_.setColor(0, 0, 0);
					g_.setClip(enemyX - cameraX, 33 + 3 + enemyY, enemyWidth, enemyHeight);
					g_.fillRoundRect(enemyX - cameraX, 33 + 3 + enemyY, enemyWidth, enemyHeight, 70/2, 70/2);
				}
				g_.setClip(enemyX - cameraX, 30 + 3 + enemyY, enemyWidth, enemyHeight);
				// Enemy sheets are vertical strips of enemyHeight-tall frames. Shifting the image
				// up by enemyHeight·enemyFrame inside the clip shows the current frame.
				g_.drawImage(images[enemyType + 3], enemyX - cameraX, 30 + 3 + enemyY - enemyHeight * enemyFrame, Graphics.TOP | Graphics.LEFT);
				// For projectile frame 4, frame 2 is drawn over it. A 25×53 slice taken 150 px
				// down the sheet is then clipped 0, 25 or 50 px right of the boss for patterns 5,
				// 6 and 7.
				if(enemyType == 19 && enemyFrame == 4 && bossAttackPattern > 4)
				{
					g_.setClip(enemyX - cameraX, 30 + 3 + enemyY, enemyWidth, enemyHeight);
					g_.drawImage(images[enemyType + 3], enemyX - cameraX, 30 + 3 + enemyY - enemyHeight*2, Graphics.TOP | Graphics.LEFT);
					g_.setClip(enemyX - cameraX + 25 + 25 * (bossAttackPattern - 6), 77 + 3 + enemyY, 25, 53);
					g_.drawImage(images[enemyType + 3], enemyX - cameraX, 77 + 3 + enemyY - 150, Graphics.TOP | Graphics.LEFT);
				}
				// Paint consumes hitFlag, so a hit spark, a clip of images[2], shows for a single
				// frame.
				if (hitFlag == 1)
				{
					g_.setClip(enemyX - cameraX + 10, 62 + enemyY, 15, 15);
					g_.drawImage(images[2], enemyX - cameraX + 10, 52 + enemyY, Graphics.TOP | Graphics.LEFT);
					hitFlag = 0;
				}
			}
			if (deathTimer == 0)
			{
				// Hero frames are 50×50 cells stacked in images[0]. Frame 10 or more means the
				// boss is beaten, shown by the victory sprite and the ending text.
				if (playerFrame<10) {
					g_.setClip(playerX - cameraX, 39 + 3 + playerY, 50, 50);
					g_.drawImage(images[0], playerX - cameraX, 39 + 3 + playerY - 50 * playerFrame, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g_.setClip(playerX - cameraX, 39 + 3 + playerY, 29, 56);
					g_.drawImage(images[28], playerX - cameraX, 39 + 3 + playerY, Graphics.TOP | Graphics.LEFT);
					g_.setClip(0,0,screenWidth,screenHeight);
					drawEndingText(g_,255,1);
				}
			}
			if (deathTimer > 0)
			{
				// Sinking: the clip starts deathTimer px lower and shrinks by the same amount as
				// the sprite moves down, so the hero sinks until run ends the chapter past 30.
				g_.setClip(playerX - cameraX, 39  + 3 + playerY + deathTimer, 50, 50 - deathTimer);
				g_.drawImage(images[0], playerX - cameraX, 39 + 3 + deathTimer + playerY - 50 * playerFrame, Graphics.TOP | Graphics.LEFT);
			}
			if (hitFlag == 2)
			{
				g_.setClip(playerX - cameraX + 10, 12 + 3 + playerY, 15, 15);
				g_.drawImage(images[2], playerX - cameraX + 10, playerY, Graphics.TOP | Graphics.LEFT);
				hitFlag = 0;
			}
			g_.setClip(0, 0, screenWidth, screenHeight);
			g_.setColor(255, 255, 255);
			// The HUD goes over the world: a white bottom band, a black top bar and one 10 px icon
			// per life. No icons are drawn once lives is 0 or below.
			g_.fillRect(0, 120, screenWidth, 8);
			g_.setColor(0, 0, 0);
			g_.fillRect(0, 0, screenWidth, 10);
			for (int n = 0; n < lives; n++)
			{
				g_.setClip(n * 10, 0, 10, 10);
				g_.drawImage(images[2], n * 10, 10, Graphics.BOTTOM | Graphics.LEFT);
			}
			g_.setClip(0, 0, screenWidth, screenHeight);
			g_.setColor(0, 0, 0);
			g_.drawImage(images[29], 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);

		}

		public void hideNotify()
		{
			// Hiding the canvas pauses play unless resumeFlag marks a planned display switch. The
			// flag is cleared on every hide, so it covers one switch only.
			if (!resumeFlag)ZenneVex_2.pauseGame();
			resumeFlag = false;
		}
	}

	/**
	 * "MenuCanvas" osztály a menü működtetését szabályozza
	 */
	class MenuCanvas extends FullCanvas
	{
		MenuCanvas()
		{
		}

		public void keyPressed(int keyCode_)
		{
			int gameAction_ = 0;
			try
			{
				gameAction_ = getGameAction(keyCode_);
			}
			catch (Exception e)
			{
			}

			// Screen 0 ignores keys, 2 is the main menu, 10 the chapter result, 4 the title and 5
			// help. Each handler repaints after changing state.
			switch (screenState)
			{
				case 0:
					break;
				case 2:
					if (gameAction_ == DOWN)
					{
						// The menu has 4 items (0–3) before the first game and 5 (0–4) after it,
						// when Continue is added at the top.
						if (menuSelection < 3 + gameStarted) menuSelection = menuSelection + 1;
					}
					if (gameAction_ == UP)
					{
						if (menuSelection > 0) menuSelection = menuSelection - 1;
					}
					if (gameAction_ == FIRE || keyCode_ == leftSoftKey)
					{
						// Before the first game the items are 0 new game at level 1, 1 cycle
						// difficulty, 2 help and 3 quit. After it, each shifts down one, and 0
						// calls startGame at the current level, which re-initialises that level.
						switch (menuSelection)
						{
							case 0:
							if (gameStarted == 0)
							{
								level = 1;
								startGame();
							}
							else
							{
								startGame();
							}
							break;

							case 1:
								if (gameStarted == 0)
								{
									difficulty = (difficulty + 1) % 3;
								}
								else
								{
									level = 1;
									startGame();
								}
								break;
							case 2:
								if (gameStarted == 0)screenState = 5;
								else difficulty = (difficulty + 1) % 3;
								break;
							case 3:
								if (gameStarted == 0)
									destroyApp(true);
								else screenState = 5;
								break;
							case 4:
								destroyApp(true);
								break;
						}
					}
					menuCanvas.repaint();
					break;
				case 10:
					if (keyCode_ == leftSoftKey)
						screenState = 2;
					if (keyCode_ == rightSoftKey || keyCode_ == fireKey)
					{
						// Confirm after a chapter advances the level when a chapter below 5 was
						// cleared. After a game over or the final chapter, the current level is
						// replayed.
						if(lives > 0 && level < 5)
						{
							level = level + 1;
							startGame();

						}
						else startGame();
					}
					menuCanvas.repaint();
					break;
				case 4:
					// Any key leaves the title screen. The title image is replaced by a 1×1 image
					// so the full picture is no longer referenced.
					titleImage = Image.createImage(1, 1);
					System.gc();
					System.out.println("memtitle:" + Runtime.getRuntime().freeMemory());
					screenState = 2;
					menuCanvas.repaint();
					break;
				case 5:
					if (keyCode_ == rightSoftKey || keyCode_ == fireKey)
					{
						screenState = 2;

					}
					else
					{
						if (gameAction_ == DOWN)
						{
							// Six lines show at a time, so helpScroll stops at helpLines.length -
							// 6, which is 9 for 15 lines.
							if (helpScroll + 6 < helpLines.length) helpScroll++;
						}
						else if (gameAction_ == UP)
						{
							if (helpScroll > 0) helpScroll--;
						}
					}
					menuCanvas.repaint();
					break;
			}
		}

		public void paint(Graphics g_)
		{
			g_.setColor(255, 255, 255);
			g_.fillRect(0, 0, screenWidth, screenHeight);
			g_.setColor(0, 0, 0);
			g_.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			switch (screenState)
			{
				case 10:

					g_.setColor(255, 255, 255);
					g_.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
					// Cleared chapters 1–4 show Chapter / Completed! with Next, and clearing
					// chapter 5 shows Congratulations! with Again. Lives at 0 or below show Game
					// Over with Again. The left label is always Menu.
					if(lives > 0)
					{
						if(level <5)
						{
							g_.fillRect(10, 10, screenWidth - 20, 26);
							g_.setColor(0, 0, 0);
							g_.drawString(uiStrings[8],screenWidth/2 ,22, Graphics.TOP | Graphics.HCENTER);
							g_.drawString(uiStrings[9], screenWidth/2, 44, Graphics.TOP | Graphics.HCENTER);
							g_.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
							g_.drawString(uiStrings[10], screenWidth - 1, screenHeight - 12, Graphics.TOP | Graphics.RIGHT);
							g_.drawString(uiStrings[12], 1, screenHeight - 12, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							g_.fillRect(0, 18, screenWidth, 14);
							g_.setColor(0, 0, 0);
							g_.drawString(uiStrings[11],screenWidth/2 ,20, Graphics.TOP | Graphics.HCENTER);
							g_.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
							g_.drawString(uiStrings[13], screenWidth - 1, screenHeight - 12, Graphics.TOP | Graphics.RIGHT);
							g_.drawString(uiStrings[12], 1, screenHeight - 12, Graphics.TOP | Graphics.LEFT);
						}
					}
						else
					{

								g_.fillRect(15, 18, screenWidth - 30, 14);
								g_.setColor(0, 0, 0);
								g_.drawString(uiStrings[14],screenWidth/2 ,30, Graphics.TOP | Graphics.HCENTER);
								g_.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
								g_.drawString(uiStrings[13], screenWidth - 1, screenHeight - 12, Graphics.TOP | Graphics.RIGHT);
								g_.drawString(uiStrings[12], 1, screenHeight - 12, Graphics.TOP | Graphics.LEFT);


					}
					break;
				case 2:
					g_.setColor(192, 0, 0);
					g_.fillRect(0, 0, screenWidth, 20);
					g_.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
					g_.setColor(64, 32, 16);
					g_.drawString(uiStrings[15], screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);

					// Once a game has started, item 0 reads Continue and items 1–4 reuse uiStrings
					// 0–3, matching the shifted actions in keyPressed. The difficulty name sits
					// beside the Level item.
					if (gameStarted == 1)
					{
						for (int n = 0; n < 5; n++)
						{
							if (n == menuSelection)
							{
								g_.setColor(192, 128, 0);
								g_.fillRect(0, 26 + n * 20, screenWidth, 20);
								g_.setColor(255, 255, 255);
							}
							else g_.setColor(64, 32, 16);
							if (n == 0) g_.drawString(uiStrings[4], 10, 28 + n * 20, Graphics.TOP | Graphics.LEFT);
							else g_.drawString(uiStrings[n - 1], 10, 28 + n * 20, Graphics.TOP | Graphics.LEFT);
							if (n == 2) g_.drawString(difficultyNames[difficulty], 55, 28 + n * 20, Graphics.TOP | Graphics.LEFT);
						}
					}
					else
					{
						for (int n = 0; n < 4; n++)
						{
							if (n == menuSelection)
							{
								g_.setColor(192, 128, 0);
								g_.fillRect(0, 26 + n * 20, screenWidth, 20);
								g_.setColor(255, 255, 255);
							}
							else g_.setColor(64, 32, 16);
							g_.drawString(uiStrings[n], 10, 28 + n * 20, Graphics.TOP | Graphics.LEFT);
							if (n == 1) g_.drawString(difficultyNames[difficulty], 55, 28 + n * 20, Graphics.TOP | Graphics.LEFT);
						}
					}
					break;
				case 4:
					g_.setColor(0, 0, 0);
					g_.fillRect(0, 0, screenWidth, screenHeight);
					g_.setColor(255, 255, 255);
					g_.drawImage(titleImage, 0, 20, Graphics.TOP | Graphics.LEFT);
					g_.setClip(0, 0, screenWidth, screenHeight);

					if(isSmallFont) g_.drawString(uiStrings[7],screenWidth/2 ,screenHeight - 13, Graphics.TOP | Graphics.HCENTER);
					else g_.drawString(uiStrings[7]+"!",screenWidth/2 ,screenHeight - 13, Graphics.TOP | Graphics.HCENTER);

					break;
				case 5:
					g_.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
					for (int n = 0; n < 6; n++)
						g_.drawString(helpLines[n + helpScroll], 3, n * 15 + 15, Graphics.TOP | Graphics.LEFT);
					// Arrow hints appear only when more help lines lie in that direction.
					if (helpScroll + 6 < helpLines.length)
						g_.drawString("\\/", screenWidth / 2 - 10, screenHeight - 15, Graphics.TOP | Graphics.LEFT);
					if (helpScroll > 0) g_.drawString("/\\", screenWidth / 2 + 5, screenHeight - 15, Graphics.TOP | Graphics.LEFT);
					g_.drawString(uiStrings[12], screenWidth - 2, screenHeight - 15, Graphics.TOP | Graphics.RIGHT);
					break;
			}

		}

	}



	/**
	 * Static, so pauseApp and hideNotify can both pause. run's wait loops hold the thread while
	 * gameState is 10.
	 */
	public static void pauseGame()
	{
		gameState = 10;
	}

	/**
	 * Desktop entry point: passes this MIDlet's class name to the MicroEmulator launcher, which
	 * runs it.
	 */
	public static void main(String[] args){org.microemu.app.Main.main(new String[] {"ZenneVex.ZenneVex_2"});}

	public ZenneVex_2()
	{
		// Shared images load once here: the hero sheet, the tile and icon sheet, the victory
		// sprite, the title and the bottom arrow. A failed load is logged, and any slots not yet
		// loaded stay null.
		display = Display.getDisplay(this);
		gameCanvas = new GameCanvas();
		menuCanvas = new MenuCanvas();
		try
		{
			images[0] = Image.createImage("/bar_1.png");
			images[2] = Image.createImage("/tools1.png");
			images[28] = Image.createImage("/tools2.png");
			titleImage = Image.createImage("/b_title1.png");
			images[29] = Image.createImage("/arrow.png");
		}
		catch (Exception e)
		{
			System.out.println("Error: " + e.getMessage());
		}
		// Restores saved difficulty and level before the menu opens.
		loadRecord();
		// The text offsets depend on whether the small proportional font is 9 px high.
		isSmallFont = (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() == 9);
		if (isSmallFont)
		{
			textYOffset = 0;
			textXOffset = 0;
		}
		else
		{
			textYOffset = 1;
			textXOffset = 1;
		}
		// The screen size comes from the full-screen game canvas and is used by both canvases.
		screenWidth = gameCanvas.getWidth();
		screenHeight = gameCanvas.getHeight();
		display.setCurrent(menuCanvas);
	}

	/**
	 * Setup happens in the constructor. A resume after pauseApp therefore leaves the game on its
	 * pause screen until a key is pressed.
	 */
	protected void startApp()
	{
	}


	protected void pauseApp()
	{
		pauseGame();
	}

	protected void destroyApp(boolean uncond)
	{
		// Stops the game loop and saves difficulty and level, then releases the display and tells
		// the platform the MIDlet is done.
		threadStopped = true;
		saveRecord();
		display.setCurrent(null);
		notifyDestroyed();
	}

	public void loadRecord(){
		try
		{
			// Opening without creating means a first run throws RecordStoreNotFoundException and
			// the field defaults stay. Record 1 holds two ints: difficulty, then level.
			recordStore = RecordStore.openRecordStore(recordStoreName, false);
			try
			{
				byte[] recBuf = recordStore.getRecord(1);
				DataInputStream istream = new DataInputStream(new ByteArrayInputStream(recBuf));
				difficulty= istream.readInt();
				level= istream.readInt();
			} catch (IOException e)
			{
				System.out.println(e);
			}
			recordStore.closeRecordStore();
		}
		catch (RecordStoreNotFoundException e)
		{
		}
		catch (RecordStoreException e)
		{
		}
	}

	public void saveRecord(){
		try
		{
			// Creates the store if it is missing. The 8-byte record is two big-endian ints,
			// difficulty then level, matching loadRecord.
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			int numRecords = recordStore.getNumRecords();
			try
			{
				ByteArrayOutputStream bstream = new ByteArrayOutputStream();
				DataOutputStream stream = new DataOutputStream(bstream);

				stream.writeInt(difficulty);
				stream.writeInt(level);
				byte[] record = bstream.toByteArray();

				// An empty store gets its first record, which MIDP numbers 1; otherwise record 1
				// is overwritten.
				if (numRecords == 0)
				{
					recordStore.addRecord(record, 0, record.length);
				} else
				{
					recordStore.setRecord(1, record, 0, record.length);
				}
			} catch (IOException e)
			{
				System.out.println("IOException: " + e);
			}
			recordStore.closeRecordStore();
		}
		catch (RecordStoreNotFoundException e)
		{
		}
		catch (RecordStoreException e)
		{
		}
	}


	void loadLevelImages()
	{
		// Slots 3–22 hold enemy sheets and are all reset to 1×1 placeholders, dropping the
		// previous level's sheets. The background and the three regular-enemy sheets, at (level -
		// 1)·4 + 3 to + 5, are then loaded.
		for (int i=3;i<23;i++) images[i] = Image.createImage(1,1);
		// Load background and enemy images
		try
		{
			switch (level)
			{
				case 1:
					images[1] = Image.createImage("/b_h1.png");
					images[3] = Image.createImage("/bar_e1.png");
					images[4] = Image.createImage("/bar_e11.png");
					images[5] = Image.createImage("/bar_e3.png");
					break;
				case 2:
					images[1] = Image.createImage("/b_h2.png");
					images[7] = Image.createImage("/bar_e10.png");
					images[8] = Image.createImage("/bar_e2.png");
					images[9] = Image.createImage("/bar_e4.png");
					break;
				case 3:
					images[1] = Image.createImage("/b_h3.png");
					images[11] = Image.createImage("/bar_e7.png");
					images[12] = Image.createImage("/bar_e5.png");
					images[13] = Image.createImage("/bar_e3.png");
					break;
				case 4:
					images[1] = Image.createImage("/b_h4.png");
					images[15] = Image.createImage("/bar_e6.png");
					images[16] = Image.createImage("/bar_e8.png");
					images[17] = Image.createImage("/bar_e10.png");

					break;
				case 5:
					images[1] = Image.createImage("/b_h5.png");
					images[19] = Image.createImage("/bar_e1.png");
					images[20] = Image.createImage("/bar_e12.png");
					images[21] = Image.createImage("/bar_e10.png");

					break;
			}
		}
		catch (Exception e)
		{
			System.out.println("Error: " + e.getMessage());
		}
		System.gc();
		System.out.println("memstart:" + Runtime.getRuntime().freeMemory());
	}

	public void loadBossImage()
	{
		// Free the regular enemy images and load the boss image
		try
		{
			// The regular sheets are dropped, then the boss sheet loads into slot level·4 + 2,
			// which is the boss type plus the 3 that paint adds. Level 2's boss, type 7, for
			// example, draws images[10].
			switch (level)
			{
				case 1:
					images[3] = Image.createImage(1,1);
					images[4] = Image.createImage(1,1);
					images[5] = Image.createImage(1,1);
					images[6] = Image.createImage("/bar_b3.png");
					break;
				case 2:
					images[7] = Image.createImage(1,1);
					images[8] = Image.createImage(1,1);
					images[9] = Image.createImage(1,1);
					images[10] = Image.createImage("/bar_b2.png");
					break;
				case 3:
					images[11] = Image.createImage(1,1);
					images[12] = Image.createImage(1,1);
					images[13] = Image.createImage(1,1);
					images[14] = Image.createImage("/bar_b1.png");
					break;
				case 4:
					images[15] = Image.createImage(1,1);
					images[16] = Image.createImage(1,1);
					images[17] = Image.createImage(1,1);
					images[18] = Image.createImage("/bar_b4.png");
					break;
				case 5:
					images[19] = Image.createImage(1,1);
					images[20] = Image.createImage(1,1);
					images[21] = Image.createImage(1,1);
					images[22] = Image.createImage("/bar_b5.png");
					break;
			}
		}
		catch (Exception e)
		{
			System.out.println("Error: " + e.getMessage());
		}
		System.gc();
		System.out.println("memstart:" + Runtime.getRuntime().freeMemory());
	}


	/**
	 * Indítja a játékot, betölti a pálya képeit, inicializálja a pályát és elindítja a játékszálat.
	 */
	public void startGame()
	{
		// State 30 and animFrame 0 are set before the thread starts, so play opens with the
		// chapter title. Images load before the game canvas is shown.
		gameStarted = 1;
		threadStopped = false;
		gameState = 30;
		animFrame = 0;
		loadLevelImages();
		display.setCurrent(gameCanvas);
		// A new thread is created each time, since a Java Thread can be started only once.
		gameThread = new GameThread(this);
		System.gc();
		// The level is reset before start, so the new thread begins with a fresh grid and hero.
		gameThread.initLevel();
		stopRequested = 0;
		gameThread.start();
		System.out.println("haho");
	}
}
