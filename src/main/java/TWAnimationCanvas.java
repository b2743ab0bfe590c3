import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TWAnimationCanvas extends Canvas implements CommandListener {

	private Random random;

	private TankWars midlet;

	private Command cmClose, cmStart;

	Image bck = null, user = null;

	Image shell = null, sideGunR = null, sideGunL = null, wall = null,

	gunShell = null, EX = null;

	Image enemyTank = null, enemyTank2 = null, enemyTankShell = null,

	smallEX = null;

	private Timer tm;

	private Timer m_scheduler;

	private TWAnimateTimerTask tt;

	private int width, height;

	private int heightDiff;

	int keyTest; // variable to hold the game action of the pressed key

	int bckgrndX, bckgrndY, bckgrndY2;

	// Initialise Items' Coordinates
	int position1X, position1Y, actualSizeX, actualSizeY, startClipX = 0,
			xSize = 0, startClipY = 0, ySize = 0;

	// Initialise bullet Coordinates
	int userBullet1X, userBullet1Y, userBullet2X, userBullet2Y, userBullet3X,
			userBullet3Y;

	// Bullet present?
	boolean displayBullet1 = false, displayBullet2 = false,
			displayBullet3 = false;

	int fireCounter = 0;

	// Initialise position logic numbers
	int upperY, lowerY, rightX, leftX;

	// Coordinates from sideGun Images
	int sideGunLX, sideGunLY, sideGunRX, sideGunRY;

	// Coordinates from Wall Images
	int leftWallX, leftWallY, rightWallX, rightWallY;

	// Coordinates used for user logic engine
	int tankLeft, tankRight, tankUpper, tankLower;

	// Coordinates of GunShell Images
	int gunShellLX, gunShellLY, gunShellRX, gunShellRY;
	boolean gunShellLDisplay = false;
	boolean gunShellRDisplay = false;

	// Coordinates of utility points
	int firePoint1, firePoint2, firePoint3, firePoint4, shellLX, shellRX;

	// Flag set when Explosion animation active
	boolean displayExplUser = false, displayExplEnemy1 = false,
			displayExplEnemy2 = false;

	// Coordinates of user image relative to gunShell image
	int userDistX, userDistY;

	// Enemy images
	boolean displayEnemyTank1 = true, displayEnemyTank2 = false;

	// Initialse enemy coordinates
	int enemyTank1X, enemyTank1Y, enemyTank2X, enemyTank2Y;

	// Initiialise distance from enemy to gunShell coordinates
	int enemyDist1X, enemyDist1Y, enemyDist2X, enemyDist2Y;

	// Coordinates for enemyTankShell images
	int enemyTankShellX, enemyTankShellY, enemyTankShell2X, enemyTankShell2Y;
	boolean displayEnTkShells1 = false, displayEnTkShells2 = false;

	// Coordinates used in check detection of bullet1 from enemy1 and enemy2
	int collDist1X, collDist1Y;

	// variable used for kept score
	int theScore = 0;
	String stringTheScore = "0"; // string representation of score integer
	int scorePosX, scorePosY, scorePosX2, lifePosX, lifePosX2;

	// Initialise boolean for when score is update.
	boolean changeDisplay = false;

	// Boolean used for displaying SideGunExplosion Img
	boolean displayLGunEx = false, displayRGunEx = false;

	// Variable to keep track of user life
	int theLife = 100;
	String stringTheLife = "100"; // string representation of life integer
	boolean lifeChanged = false;

	// Set once the game is over.
	boolean gameFinished = false;

	boolean displayBck2 = false, displayBck1 = true;

	// font
	Font theFont;

	// Variables holding comparisson values

	int bckSwapY, bckRestartY, bckHideY, enemyFireY, enemyWrapY;

	/**
	 * Creates the Close command, builds the images and starts the 100 ms loop at once; layout
	 * fields and theFont are only set later in showNotify.
	 */
	public TWAnimationCanvas(TankWars midlet) {
		this.midlet = midlet;

		width = getWidth();
		height = getHeight();
		random = new Random();

		cmClose = new Command("Close", Command.SCREEN, 1);
		addCommand(cmClose);
		setCommandListener(this);
		initialiseItems();

		tm = new Timer();
		tt = new TWAnimateTimerTask(this);
		tm.schedule(tt, 0, 100); // repaint every 100 ms

	}

	/**
	 * Runs each time the canvas is shown, so every position set here, moving ones included, is
	 * reset then. The play area is about 100 by 100 pixels, centred on the screen.
	 */
	protected void showNotify() {

		// Create default typeface
		theFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);

		// calculate difference between visible space and designated space.
		if (height < 100) {
			// On screens under 100 high, heightDiff is half the shortfall (height 80 gives 10). It
			// pulls the tank's start and vertical bounds inward so the tank stays visible.
			heightDiff = 100 - height; // calculate total difference

			heightDiff = heightDiff / 2; // halve the difference

		} else {
			heightDiff = 0;
		}

		// calculate clipping area
		actualSizeX = (width - 100) / 2; // calculate no of pixels from left
		// edge of screen,and divide by 2 to get
		// equal margin, in order to start the
		// clipping area at x=startClipX.

		startClipX = 0 + actualSizeX;
		// Example: width 128 gives actualSizeX 14 and xSize 100; an odd width 127 gives 13 and
		// 101. Below 100 wide the margin is negative and the area overflows both edges.
		xSize = width - (actualSizeX * 2);
		actualSizeY = (height - 100) / 2;

		startClipY = 0 + actualSizeY;
		ySize = height - (actualSizeY * 2);
		upperY = startClipY;

		lowerY = (startClipY + ySize);
		leftX = startClipX;
		rightX = (startClipX + xSize);
		bckgrndX = width / 2;
		bckgrndY = (upperY + 25);

		bckgrndY2 = upperY - 75;

		// Locate tank image initail coordinates.
		position1X = startClipX + 50;
		position1Y = startClipY + (85 - heightDiff);

		// Locate Side Gun Images Coordinates
		sideGunLX = (leftX + 5);
		sideGunLY = (upperY - 0);
		sideGunRX = (rightX - 5);
		sideGunRY = (upperY - 40);

		// Locate Wall Images coordinates
		leftWallX = leftX + 10;
		leftWallY = upperY + 50;
		rightWallX = rightX - 10;
		rightWallY = upperY + 50;

		// Logic Engine Visual Bounds
		tankLeft = leftX + 7;
		tankRight = rightX - 7;
		// Example: height 80 gives upperY -10 and lowerY 90, so tankUpper is 10 and tankLower 70,
		// inside the visible 0 to 80.
		tankUpper = upperY + (10 + heightDiff);
		tankLower = lowerY - (10 + heightDiff);

		// Utility points for firing gun shells
		firePoint1 = (upperY + 20);
		firePoint2 = (upperY + 40);
		firePoint3 = (upperY + 60);
		firePoint4 = (upperY + 80);

		shellLX = (leftX + 10);
		shellRX = (rightX - 10);

		// Enemy coordinates
		enemyTank1Y = (upperY - 20);
		enemyTank1X = (leftX + 30);

		enemyTank2Y = (upperY - 20);
		enemyTank2X = (leftX + 50);

		scorePosY = (upperY + heightDiff);
		scorePosX = leftX + 5;

		// Utility modifier numbers
		bckSwapY = (upperY + 75);
		bckRestartY = (upperY - 75);
		bckHideY = (upperY + 175);
		enemyFireY = (upperY + 10);
		enemyWrapY = (upperY - 30);

	}

	// Method to Create small Images on the fly.
	public void initialiseItems() {

		// Bullets are small solid rectangles drawn in code, so they need no resource files.
		shell = Image.createImage(2, 5); // Creation of user bullets
		Graphics graphics = shell.getGraphics();
		graphics.setColor(0xFF, 0xAD, 0x43);
		graphics.fillRect(0, 0, 2, 5);

		gunShell = Image.createImage(2, 2); // Creation of sideGun bullets
		graphics = gunShell.getGraphics();
		graphics.setColor(0xFF, 0xFF, 0);
		graphics.fillRect(0, 0, 2, 2);

		enemyTankShell = Image.createImage(2, 5); // Creation of enemy bullet 1
		graphics = enemyTankShell.getGraphics();
		graphics.setColor(0xFF, 0xFF, 0);
		graphics.fillRect(0, 0, 2, 5);

		// All PNGs load in one try block: the first failure skips every later load, and those
		// images stay null.
		try {

			user = Image.createImage("/userTank1.png");
			enemyTank = Image.createImage("/enemyTank1.png");
			enemyTank2 = Image.createImage("/enemyTank2.png");

			sideGunR = Image.createImage("/sideGunRight.png");
			sideGunL = Image.createImage("/sideGunLeft.png");

			smallEX = Image.createImage("/smallEX.png");
			EX = Image.createImage("/EX.png");
			bck = Image.createImage("/bck2.png");

		} catch (Exception e) {
			System.out.println("error with image load: " + e);
		}

	}

	// Method in charge of graphical representation.
	public void paint(Graphics graphics) {

		// The black fill runs before setClip so the margins outside the play area are cleared too;
		// everything drawn after this is limited to the play area.
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, width, height);

		graphics.setClip(startClipX, startClipY, xSize, ySize);

		// Drawn first so every sprite paints over it. Each background copy scrolls down 1 pixel
		// per frame.
		if (displayBck1) {
			graphics.drawImage(bck, bckgrndX, bckgrndY, Graphics.HCENTER
					| Graphics.VCENTER);
			bckgrndY = bckgrndY + 1;
		}
		if (displayBck2) {
			graphics.drawImage(bck, bckgrndX, bckgrndY2, Graphics.HCENTER
					| Graphics.VCENTER);
			bckgrndY2 = bckgrndY2 + 1;
		}

		// These tests use equality, so they rely on the 1-pixel step. A copy reaching bckSwapY
		// (upperY+75) restarts the other at bckRestartY, 150 pixels higher; a copy reaching
		// bckHideY (upperY+175) is hidden.
		if (bckgrndY == bckSwapY) {
			displayBck2 = true;
			bckgrndY2 = bckRestartY;
		} else {
			if (bckgrndY == bckHideY)
				displayBck1 = false;
		}
		if (bckgrndY2 == bckSwapY) {
			displayBck1 = true;
			bckgrndY = bckRestartY;
		} else {
			if (bckgrndY2 == bckHideY)
				displayBck2 = false;
		}

		// PLACEMENT OF USER IMAGE

		// These values affect whether enemy kills user.
		if (!displayExplUser) {
			// Touching a live, on-screen enemy or side gun kills the user at once, whatever the
			// life, and that enemy or gun explodes as well.
			if (!displayExplEnemy1 & enemyTank1Y > upperY) {
				// check distance of players image from enemy image,
				// to determine if player should be killed
				collDist1X = Math.abs(position1X - enemyTank1X);
				collDist1Y = Math.abs(position1Y - enemyTank1Y);
				if (collDist1X < 14 & collDist1Y < 20) {
					displayExplEnemy1 = true;
					displayExplUser = true;
				}
			}
			if (!displayExplEnemy2 & enemyTank2Y > upperY) {
				// check distance of players image from enemy image,
				// to determine if player should be killed
				collDist1X = Math.abs(position1X - enemyTank2X);
				collDist1Y = Math.abs(position1Y - enemyTank2Y);
				if (collDist1X < 14 & collDist1Y < 20) {
					displayExplEnemy2 = true;
					displayExplUser = true;
				}
			}
			if (!displayLGunEx & sideGunLY > upperY) {
				collDist1X = Math.abs(position1X - sideGunLX);
				collDist1Y = Math.abs(position1Y - sideGunLY);
				if (collDist1X < 11 & collDist1Y < 15) {
					displayLGunEx = true;
					displayExplUser = true;
				}
			}
			if (!displayRGunEx & sideGunRY > upperY) {
				collDist1X = Math.abs(position1X - sideGunRX);
				collDist1Y = Math.abs(position1Y - sideGunRY);
				if (collDist1X < 11 & collDist1Y < 15) {
					displayRGunEx = true;
					displayExplUser = true;
				}
			}
			graphics.drawImage(user, position1X, position1Y, Graphics.HCENTER
					| Graphics.VCENTER);
		} else {
			// Every frame in this state calls gameOver, which stops the 100 ms loop and schedules
			// one repaint 10 s later. That repaint lands here again, so the screen refreshes about
			// every 10 s while displayExplUser stays set.
			if (displayExplUser) {
				graphics.drawImage(EX, position1X, position1Y, Graphics.HCENTER
						| Graphics.VCENTER);
				graphics.drawString("Game Over !", scorePosX + 20,
						scorePosY + 20, Graphics.TOP | Graphics.LEFT);
				gameFinished = true;
				gameOver();
			}
		}

		// Placement of Side-Gun images; each gun fires a gunShell from the
		// side when it reaches a fire point.
		if (!displayLGunEx) {
			// The left gun moves 1 pixel per frame and wraps to just above the area after passing
			// lowerY.
			if (sideGunLY > lowerY) {
				sideGunLY = upperY - 5;

			} else {
				sideGunLY = sideGunLY + 1;
				if (!gunShellLDisplay) {

					// Equality works because of the 1-pixel step. The gun fires at firePoint1 or
					// firePoint3 only when its previous shell is gone, so at most one left shell
					// is in flight.
					if (sideGunLY == firePoint1) {
						gunShellLDisplay = true;
						gunShellLX = shellLX;
						gunShellLY = firePoint1;

					} else {
						if (sideGunLY == firePoint3) {
							gunShellLDisplay = true;
							gunShellLX = shellLX;
							gunShellLY = firePoint3;
						}
					}
				}
			}
			graphics.drawImage(sideGunL, sideGunLX, sideGunLY, Graphics.HCENTER
					| Graphics.VCENTER);
		} else {
			if (displayLGunEx) {
				graphics.drawImage(smallEX, sideGunLX, sideGunLY, Graphics.HCENTER
						| Graphics.VCENTER);

				// A destroyed gun shows its explosion for one frame and is back at the top on the
				// next.
				sideGunLY = upperY - 5;
				displayLGunEx = false;

			}
		}

		if (!displayRGunEx) {
			if (sideGunRY > lowerY) {
				sideGunRY = upperY - 40;

			} else {
				sideGunRY = sideGunRY + 1;
				if (!gunShellRDisplay) {
					// The right gun starts 35 pixels higher than the left one and fires at
					// firePoint2 and firePoint4, so the two guns alternate shot heights.
					if (sideGunRY == firePoint2) {
						gunShellRDisplay = true;
						gunShellRX = shellRX;
						gunShellRY = firePoint2;
					} else {
						if (sideGunRY == firePoint4) {
							gunShellRDisplay = true;
							gunShellRX = shellRX;
							gunShellRY = firePoint4;
						}
					}
				}
			}
			graphics.drawImage(sideGunR, sideGunRX, sideGunRY, Graphics.HCENTER
					| Graphics.VCENTER);
		} else {
			if (displayRGunEx) {
				graphics.drawImage(smallEX, sideGunRX, sideGunRY, Graphics.HCENTER
						| Graphics.VCENTER);
				sideGunRY = upperY - 40;
				displayRGunEx = false;
			}
		}

		// Show if gunShells present.
		if (gunShellLDisplay) {
			userDistX = Math.abs(position1X - gunShellLX);
			userDistY = Math.abs(position1Y - gunShellLY);
			// Each gun-shell hit costs 20 life, so five hits from 100 end the game.
			if (userDistX < 8 & userDistY < 11) {
				gunShellLDisplay = false;
				theLife = theLife - 20;
				lifeChanged = true;
			}
			// A live enemy in the shell's path absorbs it, with no harm to the enemy and no change
			// to the score.
			if (!displayExplEnemy1 & enemyTank1Y >= upperY) {
				enemyDist1X = Math.abs(enemyTank1X - gunShellLX);
				enemyDist1Y = Math.abs(enemyTank1Y - gunShellLY);
				if (enemyDist1X < 8 & enemyDist1Y < 11) // if enemy and gunLShell
				// within 8,11 pixels, the
				// shell is stopped
				{
					gunShellLDisplay = false;
				}
			}
			if (!displayExplEnemy2 & enemyTank2Y >= upperY) {
				enemyDist2X = Math.abs(enemyTank2X - gunShellLX);
				enemyDist2Y = Math.abs(enemyTank2Y - gunShellLY);
				if (enemyDist2X < 8 & enemyDist2Y < 11) // if enemy and gunLShell
				// within 8,11 pixels, the
				// shell is stopped
				{
					gunShellLDisplay = false;
				}
			}
			// The left shell moves 4 pixels right per frame until it reaches shellRX. The hit
			// tests above use its position before this frame's move.
			if (gunShellLX >= shellRX) {
				gunShellLDisplay = false;
			} else {
				gunShellLX = (gunShellLX + 4);
				// Draw gun shells
				graphics.drawImage(gunShell, gunShellLX, gunShellLY,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}

		if (gunShellRDisplay) {
			userDistX = Math.abs(position1X - gunShellRX);
			userDistY = Math.abs(position1Y - gunShellRY);
			if (userDistX < 8 & userDistY < 11) {
				gunShellRDisplay = false;
				theLife = theLife - 20;
				lifeChanged = true;

			}
			if (!displayExplEnemy1 & enemyTank1Y >= upperY) {
				enemyDist1X = Math.abs(enemyTank1X - gunShellRX);
				enemyDist1Y = Math.abs(enemyTank1Y - gunShellRY);
				if (enemyDist1X < 8 & enemyDist1Y < 11) // if enemy and gunRShell
				// within 8,11 pixels, the
				// shell is stopped
				{
					gunShellRDisplay = false;
				}
			}
			if (!displayExplEnemy2 & enemyTank2Y >= upperY) {
				enemyDist2X = Math.abs(enemyTank2X - gunShellRX);
				enemyDist2Y = Math.abs(enemyTank2Y - gunShellRY);
				if (enemyDist2X < 8 & enemyDist2Y < 11) // if enemy and gunRShell
				// within 8,11 pixels, the
				// shell is stopped
				{
					gunShellRDisplay = false;
				}
			}
			// shell reached the left side?
			if (gunShellRX <= shellLX) {
				gunShellRDisplay = false;

			} else {
				gunShellRX = gunShellRX - 4;
				// Draw gun shells
				graphics.drawImage(gunShell, gunShellRX, gunShellRY,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		// check if player bullet1 hits an enemy or a side gun
		if (displayBullet1) {
			// enemy check
			if (!displayExplEnemy1 & enemyTank1Y >= upperY) {
				enemyDist1X = Math.abs(userBullet1X - enemyTank1X);
				enemyDist1Y = Math.abs(userBullet1Y - enemyTank1Y);
				// An enemy hit is worth 20 points and a side gun 10. The score text is rebuilt
				// only when changeDisplay is set.
				if (enemyDist1X < 8 & enemyDist1Y < 13) { // if enemy and
					// userBullet1 within
					// 8,13 pixels, they
					// explode
					displayBullet1 = false;
					displayExplEnemy1 = true; // Enemy destroyed by user bullet
					changeDisplay = true;
					theScore = theScore + 20;
				}
			}
			if (!displayExplEnemy2 & enemyTank2Y >= upperY) {
				enemyDist2X = Math.abs(userBullet1X - enemyTank2X);
				enemyDist2Y = Math.abs(userBullet1Y - enemyTank2Y);
				if (enemyDist2X < 8 & enemyDist2Y < 13) { // if enemy and
					// userBullet1 within
					// 8,13 pixels, they
					// explode
					displayBullet1 = false;
					displayExplEnemy2 = true; // Enemy destroyed by user bullet
					changeDisplay = true;
					theScore = theScore + 20;
				}
			}
			// sideGun check
			if (!displayLGunEx & sideGunLY > upperY) {
				collDist1X = Math.abs(userBullet1X - sideGunLX);
				collDist1Y = Math.abs(userBullet1Y - sideGunLY);
				if (collDist1X < 11 & collDist1Y < 15) {
					displayBullet1 = false;
					displayLGunEx = true; // LeftSideGun destroyed
					changeDisplay = true;
					theScore = theScore + 10;
				}

			}
			if (!displayRGunEx & sideGunRY > upperY) {
				collDist1X = Math.abs(userBullet1X - sideGunRX);
				collDist1Y = Math.abs(userBullet1Y - sideGunRY);
				if (collDist1X < 11 & collDist1Y < 15) {
					displayBullet1 = false;
					displayRGunEx = true; // RightSideGun destroyed
					changeDisplay = true;
					theScore = theScore + 10;
				}

			}

			// The bullet climbs 5 pixels per frame and is dropped once it is above upperY. Only
			// after that can keyPressed spawn a new one.
			if (userBullet1Y < upperY) // if userBullet1 is out of visible area
			{
				displayBullet1 = false; // stop displaying userBullet1.
			} else {
				userBullet1Y = userBullet1Y - 5;
			}
		}

		// User draws bullet
		if (displayBullet1) {
			// Draw this bullet
			graphics.drawImage(shell, userBullet1X, userBullet1Y, Graphics.HCENTER
					| Graphics.VCENTER);
		}

		// enemy tank1 Image Display
		if (!displayExplEnemy1) {
			// Tank 1 moves 2 pixels per frame and wraps to upperY-30 after passing lowerY.
			if (enemyTank1Y > lowerY) {
				enemyTank1Y = upperY - 30;
			} else {
				// Fires once per pass at enemyFireY (upperY+10). The equality is reached only
				// because the start offsets, -20 and -30, are even like the 2-pixel step.
				if (!displayEnTkShells1 & enemyTank1Y == enemyFireY) {
					displayEnTkShells1 = true;
					enemyTankShellX = enemyTank1X;
					// The shell starts 10 pixels below the tank and falls 5 pixels per frame.
					enemyTankShellY = enemyTank1Y + 10;
				}
				enemyTank1Y = enemyTank1Y + 2;
				graphics.drawImage(enemyTank, enemyTank1X, enemyTank1Y,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		} else {
			if (displayExplEnemy1) {
				graphics.drawImage(EX, enemyTank1X, enemyTank1Y, Graphics.HCENTER
						| Graphics.VCENTER);
				enemyTank1Y = upperY - 30;
				// The unsigned shift keeps the value non-negative, so the remainder is 0 to 12 and
				// the new x is leftX plus 19 to 79, in steps of 5.
				enemyTank1X = ((random.nextInt() >>> 1) % 13) * 5
						+ 19 + leftX;
				displayExplEnemy1 = false;

			}
		}

		// enemy tank2 Image Display
		if (!displayExplEnemy2) {
			// Overlapping enemy tanks destroy each other, and no points are scored.
			collDist1X = Math.abs(enemyTank1X - enemyTank2X);
			collDist1Y = Math.abs(enemyTank1Y - enemyTank2Y);
			if (collDist1X < 14 & collDist1Y < 20) {
				displayExplEnemy2 = true;
				displayExplEnemy1 = true;
			} else {
				if (enemyTank2Y > lowerY) {
					// Tank 2 wraps to enemyWrapY (upperY-30). It never sets a shell flag, so it
					// never fires.
					enemyTank2Y = enemyWrapY;
				} else {
					enemyTank2Y = enemyTank2Y + 2;
					graphics.drawImage(enemyTank2, enemyTank2X, enemyTank2Y,
							Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		} else {
			if (displayExplEnemy2) {
				graphics.drawImage(EX, enemyTank2X, enemyTank2Y, Graphics.HCENTER
						| Graphics.VCENTER);
				enemyTank2Y = enemyWrapY;
				enemyTank2X = ((random.nextInt() >>> 1) % 13) * 5
						+ 19 + leftX;
				displayExplEnemy2 = false;
			}
		}

		// Display enemy bullet1?
		if (displayEnTkShells1) {
			if (enemyTankShellY > lowerY) {
				displayEnTkShells1 = false;
			} else {
				userDistX = Math.abs(position1X - enemyTankShellX);
				userDistY = Math.abs(position1Y - enemyTankShellY);
				if (userDistX < 8 & userDistY < 13) {
					displayEnTkShells1 = false;
					theLife = theLife - 20;
					lifeChanged = true;
				} else {
					enemyTankShellY = enemyTankShellY + 5;
					graphics.drawImage(enemyTankShell, enemyTankShellX,
							enemyTankShellY, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}

		// Display score text.
		graphics.setColor(255, 255, 255);

		// Score and life strings are rebuilt only on frames where they changed.
		if (changeDisplay) {
			stringTheScore = Integer.toString(theScore); // change score
			// variable to
			// text
			// representation
			changeDisplay = false;
		}
		if (lifeChanged) {
			stringTheLife = Integer.toString(theLife); // change life variable to
			// text representation
			lifeChanged = false;
		}

		graphics.setFont(theFont);
		graphics.drawString("L : " + stringTheLife + "% " + "  Pts "
				+ stringTheScore, scorePosX, scorePosY, Graphics.TOP
				| Graphics.LEFT);

		// end life check
		if (theLife <= 0) {
			// Life is clamped to 0 for the display. Setting displayExplUser keeps later frames in
			// the game-over branch near the top of paint.
			graphics.drawImage(EX, position1X, position1Y, Graphics.HCENTER
					| Graphics.VCENTER);
			graphics.drawString("Game Over !", scorePosX + 20, scorePosY + 20,
					Graphics.TOP | Graphics.LEFT);
			displayExplUser = true;
			theLife = 0;
			lifeChanged = true;
			gameOver();
		}

	}

	/**
	 * Replaces both the timer and the task. The old ones are cancelled first so the 100 ms loop
	 * stops.
	 */
	public void gameOver() {
		tt.cancel();
		tm.cancel();
		tm = new Timer();
		tt = new TWAnimateTimerTask(this);
		tm.schedule(tt, 10000); // Schedule a single repaint after 10
		// seconds

	}

	/**
	 * Starts a fresh 100 ms loop; cancelling an earlier timer is left to gameOver or the Close
	 * command. Only flags, score and life are reset here; positions change only when showNotify
	 * sets them.
	 */
	public void reStartSA() {
	    tm = new Timer();
		tt = new TWAnimateTimerTask(this);
		tm.schedule(tt, 0, 100); // repaint every 100 ms

		// Reset game state.
		displayBullet1 = false;
		displayBullet2 = false;
		displayBullet3 = false;
		fireCounter = 0;
		gunShellLDisplay = false;
		gunShellRDisplay = false;
		displayExplUser = false;
		displayExplEnemy1 = false;
		displayExplEnemy2 = false;
		displayEnemyTank1 = true;
		displayEnemyTank2 = false;
		displayEnTkShells1 = false;
		displayEnTkShells2 = false;
		theScore = 0;
		stringTheScore = "0";
		changeDisplay = false;
		displayLGunEx = false;
		displayRGunEx = false;
		theLife = 100;
		stringTheLife = "100";
		lifeChanged = false;
		gameFinished = false;
		displayBck2 = false;
		displayBck1 = true;

	}

	// Empty Method.
	protected void hideNotify() {

	}

	// Handle MIDLet's events
	public void commandAction(Command command, Displayable displayable) {
		// Stops the task and the timer before passing theScore to midlet.RRScore and then calling
		// midlet.RMSScore.
		if (command == cmClose) {
			tt.cancel();
			tm.cancel();
			hideNotify();
			midlet.RRScore(theScore);
			midlet.RMSScore();

		}
	}

	// Method called, when a key is held.
	protected void keyRepeated(int keyCode) {

		// Sets the same fields as keyPressed; the timer task then replays the key every 100 ms.
		if (hasRepeatEvents()) {
			// set Bool flag for "repeatKey" to true
			tt.repeatKey = true;
			tt.m_keyCode = keyCode; // sets m_keyCode, value passed
			// to runMethod
		}
	}

	// Method called, when a key is pressed.
	protected void keyPressed(int keyCode) {

		// The timer task replays the stored raw key code, so mapping it again here gives the same
		// game action.
		keyTest = getGameAction(keyCode); // map key code to game action

		switch (keyTest) {
		case UP: {
			// Bounds are checked before the 5-pixel step, so the tank can end up to 4 pixels past
			// a bound. Example for LEFT: with leftX 0 and tankLeft 7, x goes 50, 45 … 10, 5 and
			// stops at 5.
			if (position1Y > tankUpper) {
				position1Y = position1Y - 5;
			}
			break;
		}
		case LEFT: {
			if (position1X > tankLeft) {
				position1X = position1X - 5;
			}
			break;
		}
		case RIGHT: {
			if (position1X < tankRight) {
				position1X = position1X + 5;
			}
			break;
		}
		case DOWN: {
			if (position1Y < tankLower) {
				position1Y = position1Y + 5;
			}
			break;
		}

		case FIRE: {

			// Only one bullet exists at a time. While FIRE is held, the replay fires again as soon
			// as the previous bullet is gone. A new bullet starts 15 pixels above the tank.
			if (!displayBullet1) {
				userBullet1X = position1X;
				userBullet1Y = position1Y - 15;
				displayBullet1 = true;

			}

			break;
		}
		}
		// Any key, including unmapped ones, is replayed every 100 ms by the timer task until
		// keyReleased.
		tt.repeatKey = true;
		tt.m_keyCode = keyCode;

	}

	protected void keyReleased(int keyCode) {
		// Stop repeating the key when the button(s) are released.
		tt.repeatKey = false;

	}
}
