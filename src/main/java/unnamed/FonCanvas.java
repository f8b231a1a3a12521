package unnamed;

import gallara.FonMidlet;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Double-buffered canvas. run() does the size-dependent loading and layout on its own thread, the
 * timer drives animation and redraw, and playerUpdate tracks media state.
 */
public final class FonCanvas extends GameCanvas implements Runnable, CommandListener, PlayerListener {

	private FonMidlet midlet;
	private int screen;
	private int screenWidth;
	private int screenHeight;
	private Image backgroundImage;
	private Image muezzinImage = null;
	private Image logoImage;
	private int logoHeight = 0;
	private BitmapFont fontRenderer = null;
	public int listStep = 1;
	public int listRows = 3;
	private int fontHeight;
	private int textOffsetY;
	private Image tempImage = null;
	private Image previewImage = null;
	private int barWidth;
	private int barHeight;
	private int barX;
	private int listY;
	private int lineSpacing;
	private Image overlayImage = null;
	private int sliderWidth = 80;
	private int sliderHeight = 10;
	private int sliderStep = 8;
	private Image auxImage = null;
	private int auxHeight = 16;
	private Image arrowImage = null;
	private int buttonSize = 24;
	private int extraValue = -1;
	private String extraText;
	public Player player = null;
	private VolumeControl volumeControl = null;
	private boolean isPlaying = false;
	private String progressText = "";
	private int pendingAction = 0;
	private long lastPlayTime = -1L;
	private long mediaPosition = 0L;
	private int playbackOffset = 0;
	private int maxTicks = 0;
	private Graphics backGraphics = null;
	private Image bufferImage = null;
	private Thread animationThread = null;
	private TimerTask timerTask = null;
	private Timer updateTimer = null;
	public int animTick = 0;
	public int[] menuCodes = new int[5];
	public int focusIndex = 1;
	private Command[] commands = { null, null };
	private Command loadingCommand = null;
	private Command exitCommand = null;
	private Command selectCommand = null;
	private Command backCommand = null;
	private Command yesCommand = null;
	private Command noCommand = null;
	private Command okCommand = null;
	private Command playCommand = null;
	private Command pauseCommand = null;
	private Command cancelCommand = null;
	private Hashtable cacheTable = null;
	private int[] dataIndexes = null;
	private String[][] itemTitles = new String[2][];
	private int displayMode = 1;
	private int selectedIndex = 0;
	private int cursorPos = 0;
	private int monthIndex = 0;
	private short flags = 0;
	private short volume = 100;
	private long lastPrayerCheck = 0L;
	private int activeIndex = -1;
	private int focus = 0;
	private int[] columnX = new int[5];
	private int tableWidth = 0;
	private int fullTableWidth = 0;
	private int labelWidth = 0;
	private int cellWidth = 0;
	private int timeOffsetX = 0;
	private int lineHeight = 0;
	private int leftMargin = 0;
	private int bottomY = 0;
	private int firstRow = 0;
	private int firstColumn = 0;
	private int highlightRow = 0;
	private int columnCount = 0;
	private int visibleRows = 0;
	private String[] dateKeys = { null, null };
	private int[] arrowFrames = { 0, 0 };
	private int[] savedYears = { 0, 0 };
	public int[] dayCounts = { 0, 0 };
	public int scheduleCount = 0;
	public short[][][] schedule = { (short[][]) null, (short[][]) null };
	private int contentWidth = 0;
	private int itemHeight = 0;
	private int scrollOffset = 0;
	private int panelWidth;
	private int panelHeight;
	private int cursorX;
	private int listPageSize;
	private int cursorY;
	private int panelX;
	private int listBottom;
	private int keyRepeatCount = 1;
	public int loadStage = 0;
	public int cityId = 0;
	public String currentMonthKey = "";
	public int currentMonth = 0;
	public int currentYear = 0;
	public int nextPrayerIndex = -1;
	public String locationName = "";
	public String activationCode = "";
	public int count = 0;
	public int[] ids = null;
	public String[] cityNames = null;
	public String[] names = null;
	public int[] alarmTimes = null;
	public String[] alarmLabels = null;
	public int[] alarmIds = null;
	public byte[] dataBuffer = null;
	public int bufferSize = 20480;
	public int bytesDone = 0;
	public int totalBytes = 0;
	public int currentIndex = 0;
	public int dataMark = 0;
	private int errorCode = 0;
	private int nextScreen;
	private int refreshInterval = 60;
	private int[] retryDelays = { 0, 1000, 15, 1000, 30, 1000 };
	public boolean noKeyPressed = true;
	private int[] hitX = null;
	private int[] hitY = null;
	private int[] hitWidth = null;
	private int[] hitHeight = null;
	private int fillPosition = 0;
	private int fillCount = 0;
	private int fillLength = 0;
	private int fillStep = 0;

	/**
	 * super(false) keeps key events delivered to the canvas. The back buffer is sized to the
	 * canvas at construction time.
	 */
	public FonCanvas(FonMidlet fonMIDlet) {
		super(false);

		midlet = fonMIDlet;
		setCommandListener(this);
		detectLocale();

		// Command types are the MIDP constants: 4 OK, 7 EXIT, 2 BACK, 3 CANCEL.
		loadingCommand = new Command(getString("loading"), 4, 1);
		exitCommand = new Command(getString("Exit"), 7, 1);
		selectCommand = new Command(getString("Select"), 4, 1);
		backCommand = new Command(getString("Back"), 2, 1);
		yesCommand = new Command(getString("yes"), 4, 1);
		noCommand = new Command(getString("no"), 2, 1);
		okCommand = new Command("OK", 2, 1);
		playCommand = new Command(getString("play"), 4, 1);
		pauseCommand = new Command(getString("pause"), 4, 1);
		cancelCommand = new Command(getString("cancel"), 3, 1);
		screen = 100;
		isPlaying = false;
		screenWidth = getWidth();
		screenHeight = getHeight();
		bufferImage = Image.createImage(screenWidth, screenHeight);
		backGraphics = bufferImage.getGraphics();

		// Every slot starts at -1, not the default 0.
		for (int i = 0; i < menuCodes.length; i++)
			menuCodes[i] = -1;

		hitX = new int[8];
		hitY = new int[8];
		hitWidth = new int[8];
		hitHeight = new int[8];
	}

	/**
	 * The loader thread starts only on screen 100 and only once. The timer is started on every
	 * call, because startTimer ignores repeat calls.
	 */
	public final void startAnimation() {
		if (screen == 100 && animationThread == null) {
			animationThread = new Thread(this);
			animationThread.start();
		}
		startTimer();
		repaint();
	}

	/**
	 * Only drops the reference so a later startAnimation can create a new thread. A thread already
	 * running is not interrupted.
	 */
	public final void stopAnimation() {
		stopTimer();
		if (animationThread != null)
			animationThread = null;
	}

	// Ticks every 100 ms: advances the animation counter and redraws
	private void startTimer() {
		if (updateTimer == null) {
			updateTimer = new Timer();
			updateTimer.schedule(new TimerTask() {
				public final void run() {
					// animTick wraps to 0 once it passes 100000. At one tick per 100 ms that
					// happens after about 10000 seconds, so anything keyed on it must tolerate the
					// jump back to 0.
					if (++animTick > 100000)
						animTick = 0;
					tickAnimation();
					tickPlayback();
					repaint();
				}
			}, 100L, 100L);
		}
	}

	private void stopTimer() {
		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer = null;
		}
	}

	/**
	 * isPlaying is not set here. It turns true only when the "started" event reaches playerUpdate.
	 * It resumes from the saved position only after lastPlayTime has been set.
	 */
	private void startPlayback() {
		if (player != null && !isPlaying) {
			try {
				if (lastPlayTime > 0L && mediaPosition >= 0L)
					player.setMediaTime(mediaPosition);
				player.start();
			} catch (MediaException mediaException) {
				mediaException.printStackTrace();
				isPlaying = false;
			}
		}
	}

	private void pausePlayback() {
		if (player != null && isPlaying) {
			if (lastPlayTime > 0L) {
				// Keeps the position so startPlayback can seek back to it.
				mediaPosition = player.getMediaTime();
			} else {
				playbackOffset = 0;
			}
			try {
				player.stop();
			} catch (MediaException mediaException) {
				mediaException.printStackTrace();
			}
		}
	}

	public final void playerUpdate(Player player, String event, Object obj) {
		// == compares references, so an event only matches when the player passes the same
		// interned string constant.
		if (event == "started") {
			isPlaying = true;
		} else if (event == "stopped") {
			isPlaying = false;
		} else if (event == "endOfMedia") {
			isPlaying = false;
			mediaPosition = 0L;
			playbackOffset = 0;
			tickPlayback();
			if (screen == 9)
				addMenuCommand(0, playCommand);
		}
	}

	public final void run() {
		setScreen(100);

		String fontChars = "\u0410\u044f!@azAZ";
		// Glyph offsets of the bitmap fonts, one table per font size
		short[] glyphs13 = { 0, 7, 14, 20, 25, 32, 37, 47, 53, 59, 65, 71, 78, 87, 93, 100, 107, 113, 120, 126, 132, 140, 146,
				153, 160, 170, 181, 189, 199, 206, 213, 223, 230, 235, 241, 247, 251, 258, 264, 272, 275, 281, 287, 293,
				299, 306, 312, 318, 324, 330, 335, 339, 346, 354, 359, 366, 371, 379, 388, 394, 402, 407, 412, 420, 426,
				428, 433, 439, 444, 452, 459, 461, 464, 467, 470, 475, 477, 480, 482, 485, 490, 495, 500, 505, 510, 515,
				520, 525, 530, 535, 537, 539, 544, 549, 554, 559, 570, 575, 581, 586, 592, 598, 603, 609, 615, 617, 620,
				626, 628, 638, 644, 650, 656, 662, 666, 672, 676, 682, 687, 696, 701, 708, 713, 720, 726, 733, 739, 744,
				749, 756, 762, 764, 769, 775, 781, 790, 796, 803, 809, 816, 823, 829, 835, 841, 848, 859, 865, 871, 877 };
		short[] glyphs14 = { 0, 7, 14, 21, 27, 35, 41, 51, 58, 65, 72, 78, 85, 94, 101, 109, 117, 124, 131, 137, 143, 153,
				160, 167, 174, 184, 195, 203, 213, 220, 228, 239, 247, 253, 259, 265, 269, 277, 283, 291, 296, 302, 308,
				314, 321, 328, 334, 340, 346, 352, 358, 362, 369, 379, 385, 392, 398, 406, 415, 422, 431, 437, 443, 452,
				459, 461, 466, 472, 477, 485, 493, 495, 498, 501, 504, 510, 512, 515, 517, 520, 526, 532, 538, 544, 550,
				556, 562, 568, 574, 580, 582, 584, 590, 596, 602, 608, 617, 623, 629, 635, 641, 647, 652, 658, 664, 666,
				669, 675, 677, 687, 693, 699, 705, 711, 715, 721, 725, 731, 738, 747, 753, 760, 765, 772, 779, 786, 793,
				799, 804, 811, 818, 820, 826, 833, 839, 848, 855, 863, 870, 878, 886, 893, 899, 906, 915, 928, 935, 943,
				949 };
		short[] glyphs16 = { 0, 9, 16, 23, 29, 38, 44, 56, 63, 70, 77, 84, 92, 101, 108, 116, 123, 130, 138, 146, 154, 164,
				171, 180, 187, 197, 208, 217, 227, 234, 241, 252, 260, 266, 272, 278, 282, 290, 296, 306, 311, 317, 323,
				329, 336, 343, 349, 355, 361, 367, 373, 379, 386, 396, 402, 409, 415, 423, 432, 439, 448, 454, 459, 468,
				475, 477, 482, 488, 493, 501, 509, 511, 514, 517, 522, 528, 530, 533, 535, 539, 545, 551, 557, 563, 569,
				575, 581, 587, 593, 599, 601, 603, 609, 616, 622, 629, 639, 645, 651, 657, 663, 669, 674, 680, 686, 688,
				692, 698, 700, 710, 716, 722, 728, 734, 738, 744, 748, 754, 761, 772, 778, 785, 790, 799, 806, 814, 821,
				827, 833, 841, 848, 850, 856, 863, 869, 878, 885, 893, 900, 908, 916, 923, 931, 938, 947, 960, 967, 975,
				982 };
		short[] glyphs18 = { 0, 11, 21, 31, 39, 51, 60, 74, 84, 94, 104, 113, 124, 135, 145, 156, 166, 175, 185, 195, 206,
				218, 227, 238, 248, 262, 277, 289, 303, 313, 323, 339, 350, 358, 367, 375, 381, 391, 398, 410, 416, 424,
				432, 440, 450, 461, 469, 477, 485, 493, 500, 508, 517, 531, 538, 547, 555, 567, 580, 589, 600, 608, 615,
				628, 637, 639, 645, 655, 662, 677, 688, 690, 694, 698, 703, 711, 713, 718, 720, 725, 733, 741, 749, 757,
				765, 773, 781, 789, 797, 805, 807, 809, 817, 826, 834, 842, 854, 862, 870, 877, 885, 892, 898, 906, 914,
				916, 920, 927, 929, 941, 949, 957, 965, 973, 979, 986, 991, 999, 1006, 1019, 1026, 1035, 1042, 1052,
				1063, 1073, 1083, 1092, 1100, 1111, 1121, 1123, 1131, 1141, 1149, 1160, 1170, 1181, 1190, 1201, 1212,
				1221, 1231, 1241, 1252, 1268, 1278, 1287, 1296 };
		String icons = null;
		String backFn = null;
		String muezziFn = null;
		String buttonsFn = null;
		String VolumeFn = null;
		String auxFn = null;

		// Pick image and font set by screen size
		if (screenWidth >= 200 && screenHeight >= 200) {
			if (screenWidth >= 220 && screenHeight >= 220) {
				if (screenWidth >= 300 && screenHeight >= 250) {
					icons = "/images/Logotip_160.png";
					backFn = "/images/backfon_352.png";
					muezziFn = "/images/muezzin_352.png";
					buttonsFn = "/images/playpause_352.png";
					VolumeFn = "/images/volume_352.png";
					auxFn = "/images/aux_20.png";
					barWidth = 220;
					barHeight = 27;
					fontHeight = 19;
					lineSpacing = 30;
					fontHeight = 18;
					fontRenderer = new BitmapFont("/images/abvgd_13_18b.png", fontHeight, glyphs18, fontChars);
					listStep = 2;
					listRows = 6;
					keyRepeatCount = 4;
				} else {
					icons = "/images/Logotip_128.png";
					backFn = "/images/backfon_240.png";
					muezziFn = "/images/muezzin_240.png";
					buttonsFn = "/images/playpause_208.png";
					VolumeFn = "/images/volume_240.png";
					auxFn = "/images/aux_18.png";
					barWidth = 170;
					barHeight = 20;
					lineSpacing = 22;
					fontHeight = 16;
					fontRenderer = new BitmapFont("/images/abvgd_10_16b.png", fontHeight, glyphs16, fontChars);
					listStep = 2;
					listRows = 5;
					keyRepeatCount = 3;
				}
			} else {
				icons = "/images/Logotip_110.png";
				backFn = "/images/backfon_208.png";
				muezziFn = "/images/muezzin_208.png";
				buttonsFn = "/images/playpause_208.png";
				VolumeFn = "/images/volume_208.png";
				auxFn = "/images/aux_16.png";
				barWidth = 150;
				barHeight = 17;
				lineSpacing = 19;
				fontHeight = 14;
				fontRenderer = new BitmapFont("/images/abvgd_9_14b.png", fontHeight, glyphs14, fontChars);
				listStep = 1;
				listRows = 4;
				keyRepeatCount = 2;
			}
		} else {
			icons = "/images/Logotip_90.png";
			backFn = "/images/backfon_176.png";
			muezziFn = "/images/muezzin_176.png";
			buttonsFn = "/images/playpause_176.png";
			VolumeFn = "/images/volume_176.png";
			auxFn = "/images/aux_16.png";
			barWidth = 130;
			barHeight = 15;
			lineSpacing = 17;
			fontHeight = 13;
			fontRenderer = new BitmapFont("/images/abvgd_8_13b.png", fontHeight, glyphs13, fontChars);
			listStep = 1;
			listRows = 3;
			keyRepeatCount = 2;
		}

		// Slots 0–12 are filled while the size-dependent spacing is active, slots 13 onward with
		// spacing 1, 3. Set the spacing before the texts it should apply to.
		fontRenderer.setSpacing(listStep, listRows);
		// Room for slots 0–39.
		fontRenderer.ensureSlots(40);
		fontRenderer.setSlotText(0, "РАСПИСАНИЕ МОЛИТВ");
		fontRenderer.setSlotText(1, "ОПЦИИ");
		fontRenderer.setSlotText(2, "СПРАВКА");
		fontRenderer.setSlotText(3, "ВЫХОД");
		fontRenderer.setSlotText(4, "ГОРОД");
		fontRenderer.setSlotText(5, "ЗАГРУЗИТЬ РАСП-Е");
		fontRenderer.setSlotText(6, "ПРОСМОТР РАСП-Я");
		fontRenderer.setSlotText(7, "ГРОМКОСТЬ");
		fontRenderer.setSlotText(8, "ЗВУК / ВИБРО");
		fontRenderer.setSlotText(9, "ПРОСЛУШАТЬ АЗАН");
		fontRenderer.setSlotText(10, "ИНСТРУКЦИЯ");
		fontRenderer.setSlotText(11, "WAP-СТРАНИЦА");
		fontRenderer.setSlotText(12, "О ПРОГРАММЕ");
		fontRenderer.setSpacing(1, 3);
		fontRenderer.setSlotText(13, "Январь");
		fontRenderer.setSlotText(14, "Февраль");
		fontRenderer.setSlotText(15, "Март");
		fontRenderer.setSlotText(16, "Апрель");
		fontRenderer.setSlotText(17, "Май");
		fontRenderer.setSlotText(18, "Июнь");
		fontRenderer.setSlotText(19, "Июль");
		fontRenderer.setSlotText(20, "Август");
		fontRenderer.setSlotText(21, "Сентябрь");
		fontRenderer.setSlotText(22, "Октябрь");
		fontRenderer.setSlotText(23, "Ноябрь");
		fontRenderer.setSlotText(24, "Декабрь");
		fontRenderer.setSlotText(25, "нет расписания");
		fontRenderer.setSlotText(26, "звук");
		fontRenderer.setSlotText(27, "вибро");
		fontRenderer.setSlotText(28, "только звук");
		fontRenderer.setSlotText(29, "только вибро");
		fontRenderer.setSlotText(30, "звук с вибро");
		fontRenderer.setSlotText(31, "без звука и вибро");
		// Slots 32–36 are the five prayer names. The cell width loop reads them as 32 + index.
		fontRenderer.setSlotText(32, "Фаджр");
		fontRenderer.setSlotText(33, "Зухр");
		fontRenderer.setSlotText(34, "Аср");
		fontRenderer.setSlotText(35, "Магриб");
		fontRenderer.setSlotText(36, "Иша");
		fontRenderer.setSlotText(37, "ЗАГРУЗИТЬ АЗАН");
		fontRenderer.setSlotText(38, "АвтоСтарт: Вкл");
		fontRenderer.setSlotText(39, "АвтоСтарт: Выкл");

		// Each image loads only while still null. On failure the field stays null and the sizes
		// keep their defaults: logoHeight 0, auxHeight 16, buttonSize 24, slider 80×10 with step
		// 8.
		if (muezzinImage == null)
			try {
				muezzinImage = Image.createImage(muezziFn);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

		if (logoImage == null) {
			try {
				logoImage = Image.createImage(icons);
				logoHeight = logoImage.getHeight();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		if (backgroundImage == null) {
			try {
				backgroundImage = Image.createImage(backFn);
				backgroundImage.getHeight();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		if (auxImage == null) {
			try {
				auxImage = Image.createImage(auxFn);
				auxHeight = auxImage.getHeight();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		if (arrowImage == null) {
			try {
				arrowImage = Image.createImage(buttonsFn);
				// buttonSize is half the image height.
				buttonSize = arrowImage.getHeight() / 2;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		if (overlayImage == null) {
			try {
				overlayImage = Image.createImage(VolumeFn);
				sliderWidth = overlayImage.getWidth() / 2;
				sliderHeight = overlayImage.getHeight();
				// For example, a slider image 30 px high gives a step of 3.
				sliderStep = sliderHeight / 10;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		// The bar never exceeds the screen width, so barX below is never negative.
		if (barWidth > screenWidth)
			barWidth = screenWidth;
		int yy = lineSpacing * 6;
		// Squeeze the menu to five rows when six do not fit under the logo
		if (logoHeight + 2 + yy > screenHeight) {
			// Five rows with bars 1 px apart.
			lineSpacing = barHeight + 1;
			yy = lineSpacing * 5;
		}
		// Centres the menu in the space under the logo plus a 2 px gap. For example, logo 90,
		// height 220 and rows 102 give 92 + 13 = 105.
		listY = logoHeight + 2
				+ (screenHeight - logoHeight - 2 - yy) / 2;
		// Applies only when the menu is taller than that space. It pins the list to the screen
		// bottom, overlapping the logo.
		if (listY > screenHeight - yy)
			listY = screenHeight - yy;

		barX = (screenWidth - barWidth) / 2;
		// Centres the text vertically in a bar. For example, bar 27 and font 18 give 4.
		textOffsetY = (barHeight - fontHeight) / 2;
		createBuffers();
		// The table is measured with spacing 1, 6. Cell widths depend on this call coming before
		// measureText.
		fontRenderer.setSpacing(1, 6);
		labelWidth = fontRenderer.measureText("88");
		int timeWidth = fontRenderer.measureText("88:88");
		// A time plus 6 px of padding.
		cellWidth = timeWidth + 6;

		// Widen the cells so every prayer name fits
		for (yy = 0; yy < 5; yy++)
			if (fontRenderer.slotWidth(32 + yy) + 3 > cellWidth)
				cellWidth = fontRenderer.slotWidth(32 + yy) + 3;

		// Centres the time inside a cell that may have been widened for a prayer name.
		timeOffsetX = (cellWidth - timeWidth) / 2;
		// fullTableWidth keeps the five-column width. Only tableWidth shrinks below.
		tableWidth = fullTableWidth = labelWidth + cellWidth * 5;
		columnCount = 5;

		// Drop up to three columns when the table is wider than the screen
		if (tableWidth > screenWidth) {
			tableWidth -= cellWidth;
			// columnCount ends between 2 and 5.
			columnCount--;
			if (tableWidth > screenWidth) {
				tableWidth -= cellWidth;
				columnCount--;
				if (tableWidth > screenWidth) {
					tableWidth -= cellWidth;
					columnCount--;
				}
			}
		}

		lineHeight = fontRenderer.lineHeight;
		// Counts the lines that fit below the logo, a header of fontHeight+4 and two further
		// lines, then keeps one fewer. For example, logo 90, font 14, lineHeight 16 and height 220
		// start at 140 and count 5, leaving 4.
		for (yy = logoHeight + fontHeight + 4 + 2 * lineHeight; yy < screenHeight; yy += lineHeight)
			visibleRows++;

		visibleRows--;
		leftMargin = (screenWidth - tableWidth) / 2;
		// Places the panel so listPageSize lines end 2 px above the screen bottom. With the
		// numbers above, 220 - 16*6 - 2 = 122.
		bottomY = screenHeight - lineHeight * (visibleRows + 2) - 2;

		// columnX holds the right edge of each prayer column, measured from the start of the
		// five-column table. For example, labelWidth 14 and cellWidth 40 give 54, 94, 134, 174,
		// 214. It is based on fullTableWidth, so it does not change when columns are dropped.
		columnX[4] = fullTableWidth;
		for (yy = 3; yy >= 0; yy--)
			columnX[yy] = columnX[(yy + 1)] - cellWidth;

		// Leaves barHeight in total as side margin, but is never narrower than the bar.
		panelWidth = screenWidth - barHeight;
		if (panelWidth < barWidth)
			panelWidth = barWidth;

		panelX = (screenWidth - panelWidth) / 2;
		listBottom = bottomY;
		// Must stay visibleRows + 2 to match bottomY, so bottomY + panelHeight equals screenHeight
		// - 2.
		listPageSize = visibleRows + 2;
		panelHeight = listPageSize * lineHeight;
		contentWidth = barWidth;
		itemHeight = fontRenderer.lineHeight;
		loadOptions();
		loadRecordList();
		loadMonthData();
		saveMonthData();
		System.gc();
		finishLoad();

		if (volumeControl != null)
			volumeControl.setLevel(volume);

		// isInPrayerWindow has to read lastPrayerCheck before the line below overwrites it.
		if (isInPrayerWindow())
			setScreen(102);
		else
			setScreen(101);

		lastPrayerCheck = currentTimestamp();
	}

	// True when the current time lies within 20 seconds after the stored check time
	private boolean isInPrayerWindow() {
		Calendar cal = Calendar.getInstance();
		long currentTimeMillis = cal.getTime().getTime();
		boolean inWindow = false;
		if (lastPrayerCheck < currentTimeMillis
				&& currentTimeMillis < lastPrayerCheck + 20000L) {
			inWindow = true;
			// Inside the window the check time is re-stamped and persisted, so later calls are
			// measured from the new stamp.
			lastPrayerCheck = currentTimestamp();
			saveOptions();
		}
		return inWindow;
	}
}
