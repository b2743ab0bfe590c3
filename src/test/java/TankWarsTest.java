/*
 * Drives the game MIDlet through its whole life, from launch to exit, and reads the results from
 * the canvas's fields, the shown screen and the record store. Tests share static fields, and later
 * jobs depend on the screen, canvas and store that earlier jobs leave behind. The helpers fire
 * soft-key commands through the host's DisplayAccess. They stop the canvas's Timer through
 * reflection and advance the game by calling paint directly.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The eight jobs of the game, in the order a player meets them, through the MIDlet as
 * MicroEmulator's headless host runs it. The host is static state, so it starts once and the tests
 * run in name order. Frame rules are checked with the 100 ms loop stopped, painting frames by hand.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TankWarsTest {

	private static TankWars midlet;
	private static Display display;
	private static DisplayAccess host;
	private static Form form;
	private static TWAnimationCanvas canvas;
	/**
	 * Graphics of a 1x1 image, so each hand-painted frame runs the game's paint logic off screen.
	 */
	private static Graphics frame;
	/**
	 * Tank position right after the first Start; job7a checks that a later Start restores it.
	 */
	private static int startX, startY;

	@BeforeClass
	public static void startHost() {
		System.setProperty("java.awt.headless", "true");
		// The memory record store starts empty each run, so job2 sees the seeded values. The
		// system class loader lets the cast below to TankWars use the same classes as the test.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "TankWars" });
		midlet = (TankWars) MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		// Lets tests act as the user pressing a soft key, through commandAction.
		host = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		frame = Image.createImage(1, 1).getGraphics();
	}

	@Test
	public void job1LaunchShowsTheMainForm() throws Exception {
		form = shown(Form.class);
		assertEquals("Tank Wars", form.getTitle());
		assertNotNull(((ImageItem) form.get(0)).getImage());
		assertEquals("Tank Wars. (Version 1.0) \u00a9 Sample Works", ((StringItem) form.get(1)).getText());
		// command throws if the label is missing, so these two lines assert that Start and Exit
		// exist.
		command(form, "Start");
		command(form, "Exit");
	}

	@Test
	public void job2StartRunsTheGameSeedsTheStoreAndReplacesTheFormText() throws Exception {
		host.commandAction(command(form, "Start"), form);
		canvas = shown(TWAnimationCanvas.class);
		startX = canvas.position1X;
		startY = canvas.position1Y;
		assertLoopRuns(true);
		// The first Start seeds present, last and best with 1 each.
		assertStore(1, 1, 1);
		// The image and the first string item are gone, leaving one item.
		assertEquals(1, form.size());
		assertEquals("www.publisher.example presents Tank Wars. (Version 1.0) \u00a9 Sample Works",
				((StringItem) form.get(0)).getText());
	}

	@Test
	public void job3SteerMovesFivePixelsReplaysAHeldKeyAndStopsAtTheBounds() throws Exception {
		newGame();
		stopLoop();
		int x = canvas.position1X;
		canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
		// One press moves the tank 5 pixels.
		assertEquals(x - 5, canvas.position1X);
		Method run = TWAnimateTimerTask.class.getMethod("run");
		run.invoke(field("tt")); // the loop's tick while the key is held
		assertEquals(x - 10, canvas.position1X);
		// After release, the next tick leaves the tank where it is.
		canvas.keyReleased(canvas.getKeyCode(Canvas.LEFT));
		run.invoke(field("tt"));
		assertEquals(x - 10, canvas.position1X);

		for (int action : new int[] { Canvas.LEFT, Canvas.UP, Canvas.RIGHT, Canvas.DOWN }) {
			// 40 presses of 5 pixels push the tank against each edge in turn; one more press must
			// change nothing.
			for (int i = 0; i < 40; i++)
				press(action);
			x = canvas.position1X;
			int y = canvas.position1Y;
			assertTrue(x >= canvas.leftX && x <= canvas.rightX && y >= canvas.upperY && y <= canvas.lowerY);
			press(action);
			assertEquals(x, canvas.position1X);
			assertEquals(y, canvas.position1Y);
		}
	}

	@Test
	public void job4FireScoresTwentyForAnEnemyTankAndTenForASideGun() throws Exception {
		newGame();
		stopLoop();
		press(Canvas.FIRE); // enemy tank 2 comes straight down at the tank
		assertTrue(canvas.displayBullet1);
		// The bullet starts 15 pixels above the tank.
		assertEquals(canvas.position1Y - 15, canvas.userBullet1Y);
		stepUntilScoreChanges();
		assertEquals(20, canvas.theScore);
		assertEquals("20", canvas.stringTheScore);

		for (int i = 0; i < 10; i++)
			press(Canvas.LEFT); // under the left side gun
		press(Canvas.FIRE);
		stepUntilScoreChanges();
		// 20 from the tank plus 10 from the side gun gives 30.
		assertEquals(30, canvas.theScore);
		assertEquals("30", canvas.stringTheScore);
	}

	@Test
	public void job5aCollisionWithAnEnemyTankEndsTheGameAtOnceAndStopsTheLoop() throws Exception {
		newGame();
		for (int i = 0; i < 20; i++)
			press(Canvas.UP); // into the path of enemy tank 2
		// The loop is left running here; wait up to 60 x 50 ms = 3 s for it to end the game.
		for (int i = 0; i < 60 && !canvas.gameFinished; i++)
			Thread.sleep(50);
		assertTrue(canvas.gameFinished);
		// Life is still full, so the collision alone ended the game.
		assertEquals(100, canvas.theLife);
		assertLoopRuns(false);
	}

	@Test
	public void job5bEnemiesComeDownAndFireAndEachShellCostsTwentyLife() throws Exception {
		newGame();
		stopLoop();
		int background = canvas.bckgrndY, tank = canvas.enemyTank1Y, gun = canvas.sideGunLY;
		// One frame: background moves 1, enemy tank 2, side gun 1.
		step();
		assertEquals(background + 1, canvas.bckgrndY);
		assertEquals(tank + 2, canvas.enemyTank1Y);
		assertEquals(gun + 1, canvas.sideGunLY);
		// 100 - 20 = 80.
		assertEquals(80, lifeAfterAShellHit());
		assertEquals("80", canvas.stringTheLife);
		assertFalse(canvas.displayExplUser);
	}

	@Test
	public void job5cLifeReachingZeroIsClampedAndEndsTheGame() throws Exception {
		newGame();
		stopLoop();
		// 10 - 20 would be -10; the result must be clamped to 0.
		canvas.theLife = 10;
		assertEquals(0, lifeAfterAShellHit());
		// One more frame updates the life text and marks the game finished.
		step();
		assertEquals("0", canvas.stringTheLife);
		assertTrue(canvas.gameFinished);
	}

	@Test
	public void job6CloseStoresTheScoresAndShowsThemUntilDismissed() throws Exception {
		// Works on the finished game left by job5c.
		canvas.theScore = 30;
		host.commandAction(command(canvas, "Close"), canvas);
		Alert alert = shown(Alert.class);
		// Present 30, last 1 from the seed in job2, best max(1, 30) = 30.
		assertEquals("Present_Score.30 Last_Score.1 Best_Score.30", alert.getString());
		assertEquals(Alert.FOREVER, alert.getTimeout());
		// Record 2 already holds this game's score, ready to be shown as "last" next time.
		assertStore(30, 30, 30);
		assertLoopRuns(false);
		host.commandAction(Alert.DISMISS_COMMAND, alert);
		// Dismissing returns to the same form instance.
		assertSame(form, shown(Form.class));
	}

	@Test
	public void job7aStartAgainResetsAndRunsTheGame() throws Exception {
		// Dirty the state so that Start must reset life and position.
		canvas.theLife = 40;
		canvas.position1X = startX + 20;
		canvas.position1Y = startY - 20;
		host.commandAction(command(form, "Start"), form);
		shown(TWAnimationCanvas.class);
		assertEquals(0, canvas.theScore);
		assertEquals(100, canvas.theLife);
		assertEquals(startX, canvas.position1X);
		assertEquals(startY, canvas.position1Y);
		assertLoopRuns(true);
	}

	@Test
	public void job7bALowerScoreKeepsTheBestAndShowsThePreviousGameAsLast() throws Exception {
		canvas.theScore = 10;
		host.commandAction(command(canvas, "Close"), canvas);
		// 10 is below 30, so best stays 30, and the previous game's 30 shows as last.
		assertEquals("Present_Score.10 Last_Score.30 Best_Score.30", shown(Alert.class).getString());
		assertStore(10, 10, 30);
		host.commandAction(Alert.DISMISS_COMMAND, display.getCurrent());
		shown(Form.class);
	}

	@Test
	public void job8ExitDestroysTheMIDlet() throws Exception {
		host.commandAction(command(form, "Exit"), form);
		// Once destroyed, the bridge no longer reports this MIDlet.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	/** Starts a new game as the MIDlet does on a later Start, after stopping the running loop. */
	private static void newGame() throws Exception {
		stopLoop();
		// reStartSA resets the game state. showNotify, which the host does not call here because
		// the canvas stays shown, restarts the loop; job5a relies on that.
		canvas.reStartSA();
		canvas.showNotify();
	}

	private static void stopLoop() throws Exception {
		((Timer) field("tm")).cancel();
		Thread.sleep(50); // lets a tick that had begun end
		// Flushes any repaint the last tick queued, so no frame runs between the hand steps.
		canvas.serviceRepaints();
	}

	private static void step() {
		// One paint call is one game frame, as a tick's repaint would produce.
		canvas.paint(frame);
	}

	private static void stepUntilScoreChanges() {
		int score = canvas.theScore;
		// Stops after 60 frames, so a score that never changes fails the assertion instead of
		// hanging.
		for (int i = 0; i < 60 && canvas.theScore == score; i++)
			step();
	}

	/** Puts the tank under enemy tank 1, whose shell comes before the tank does. */
	private static int lifeAfterAShellHit() {
		int life = canvas.theLife;
		// Same x as enemy tank 1, so its shell falls onto the tank; capped at 60 frames.
		canvas.position1X = canvas.enemyTank1X;
		for (int i = 0; i < 60 && canvas.theLife == life; i++)
			step();
		return canvas.theLife;
	}

	private static void press(int gameAction) {
		// Release right after the press so that no tick replays a held key.
		canvas.keyPressed(canvas.getKeyCode(gameAction));
		canvas.keyReleased(canvas.getKeyCode(gameAction));
	}

	private static void assertLoopRuns(boolean runs) throws InterruptedException {
		int y = canvas.bckgrndY;
		// 350 ms spans more than three 100 ms ticks; a moved background proves the loop ran.
		Thread.sleep(350);
		assertEquals(runs, canvas.bckgrndY != y);
	}

	private static void assertStore(int present, int last, int best) throws Exception {
		// false: the store must already exist.
		RecordStore store = RecordStore.openRecordStore("TankWarsUserScores", false);
		int[] expected = { present, last, best };
		// Records 1 to 3 are present, last and best, each a single 4-byte int.
		for (int id = 1; id <= 3; id++) {
			byte[] record = store.getRecord(id);
			assertEquals(4, record.length);
			assertEquals(expected[id - 1], new DataInputStream(new ByteArrayInputStream(record)).readInt());
		}
		assertEquals(3, store.getNumRecords());
		store.closeRecordStore();
	}

	/** Waits until the host shows a screen of this kind: setCurrent takes effect on the host's thread. */
	private static <T extends Displayable> T shown(Class<T> kind) throws InterruptedException {
		// Waits up to 100 x 50 ms = 5 s. If another screen is still up, cast throws
		// ClassCastException.
		for (int i = 0; i < 100 && !kind.isInstance(display.getCurrent()); i++)
			Thread.sleep(50);
		return kind.cast(display.getCurrent());
	}

	/** The command with this label, as the host finds it to put it on a soft key. */
	private static Command command(Displayable screen, String label) throws Exception {
		// getCommands is not callable from the test, so it is reached reflectively with
		// setAccessible.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(screen))
			if (((Command) c).getLabel().equals(label))
				return (Command) c;
		throw new AssertionError("no command " + label);
	}

	private static Object field(String name) throws Exception {
		// Reads a private field of the shared canvas by name, such as "tm" or the task "tt".
		Field f = TWAnimationCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(canvas);
	}
}
