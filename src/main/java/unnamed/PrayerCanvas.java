/*
 * Runs a prayer-time app on one MIDP GameCanvas, where the screen number selects a layout in
 * paint, a branch in keyPressed and the menu codes and commands that setScreen builds. run() picks
 * images, fonts and layout for the screen size on a startup thread, then reads options, the city
 * list, the month schedules and the stored audio clip from record stores, and opens the root menu
 * or the prayer alert. A 100 ms timer advances animTick, calls refresh and tickPlayback, and
 * repaints; refresh opens the alert when the current time enters the 20 s window after alarmTime.
 * The nested Loader thread downloads cities, schedules and audio, parses the '#'-tagged reply into
 * fields of this canvas, then calls setScreen with a result or error screen. Touch handlers test
 * the rectangles that paint records in the hit arrays on every frame.
 */
package unnamed;

import gallara.FonMidlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Canvas for every screen of the app. paint picks the layout by the screen code, draws into
 * bufferImage through backGraphics, then copies the finished frame to the display in one call.
 * While drawing, it stores touch rectangles in the hit arrays.
 *
 * Keeps the current screen number and routes keys, taps, drags and timer ticks to it. setScreen
 * rebuilds the menu codes, commands and touch zones for each screen.
 *
 * Double-buffered canvas. run() does the size-dependent loading and layout on its own thread, the
 * timer drives animation and redraw, and playerUpdate tracks media state.
 *
 * Stores one audio clip in the "fonAudio" record store as four fixed records: 1 file name, 2 MIME
 * type, 3 audio bytes, 4 clip length in seconds (int). It registers itself as listener on the
 * player it builds from them.
 */
public final class PrayerCanvas extends GameCanvas implements Runnable, CommandListener, PlayerListener {
    // Активный экран
    private int screen;

    // Реальные размеры экрана
    private int screenWidth;
    private int screenHeight;

    // Фоновая картинка
    private Image backgroundImage;

    // Картинка заставки
    private Image muezzinImage = null;

    // Логотип
    private Image logoImage;

    // Высота логотипа
    private int logoHeight = 0;

    // Рисователь шрифтов
    private BitmapFont fontRenderer = null;

    // Высота шрифта
    private int fontHeight;

    // Смещение букв относительно их видимого центра
    private int textOffsetY;

    // Картинка не текущего пункта меню
    private Image itemImage = null;

    // Картинка текущего пункта меню
    private Image focusedItemImage = null;

    // Ширина пункта меню
    private int barWidth;

    // Высота пункта меню
    private int barHeight;

    // Начальная координата Х пунктов меню
    private int barX;

    // Начальная координата У пунктов меню
    private int listY;

    // Высота строки текста
    private int lineSpacing;

    // Картинка для ползунка громкости
    private Image volumeImage = null;

    // Ширина ползунка
    private int sliderWidth = 80;

    // Высота ползунка
    private int sliderHeight = 10;

    // Величина шага на экране выбора громкости
    private int sliderStep = 8;

    // Картинка для чекбоксов
    private Image auxImage = null;

    // Высота картинки чекбоксов
    private int auxHeight = 16;

    // Картинка кнопок треков
    private Image buttonsImage = null;
    
    // Размеры кнопок треков
    private int buttonSize = 24;

    // Код поясняющего текста
    private int extraValue = -1;

    // Поясняющий текст
    private String extraText = "";

    // Опущены ли стрелки треков
    private boolean isPlaying = false;

    // Текст времени у полосы треков
    private String progressText = "";

    // Текущий тик полосы переключения треков
    private int playbackOffset = 0;

    // Максимальное значение полосы треков
    private int maxTicks = 0;

    // Графический контекст рабочей картинки
    private Graphics backGraphics = null;

    // Рабочая картинка
    private Image bufferImage = null;

    // Текущий тик анимации
    public int animTick = 0;

    // Пункты текущего меню
    public int[] menuCodes = new int[5];

    // Текущий пункт меню
    public int focusIndex = 1;

    // Состояние пунктов списка
    private int[] cityIds = null;

    // Массив прилагающихся строк
    private String[][] cityTitles = new String[2][];

    // Выбранный пункт
    private int selectedIndex = 0;

    // Текущий пункт списка
    private int cursorPos = 0;

    // Первый видимый пункт списка
    private int firstVisible = 0;

    // Отмеченные чекбоксы (биты)
    private short flags = 0;

    // Текущая громкость
    private short volume = 100;

    // Индекс индикатора загрузки
    private int prayerIndex = -1;

    // Текущий чекбокс
    private int focus = 0;

    // Размеры таблицы расписания
    private int tableWidth = 0;
    /**
     * Geometry of the schedule table on screen 6. firstRow and highlightRow use the combined row
     * index, and firstColumn and columnCount select which schedule columns are shown.
     */
    private int labelWidth = 0;
    /**
     * Width of one time column: the width of "88:88" plus 6, widened in run() until every prayer
     * name in slots 32 to 36 fits with 3 px to spare.
     */
    private int cellWidth = 0;
    /**
     * Left inset that centres a time string inside its cell: half of cellWidth minus the measured
     * width of "88:88".
     */
    private int timeOffsetX = 0;
    private int lineHeight = 0;
    private int leftMargin = 0;
    /**
     * Top y of the table block on screen 6. The city name line sits here, the column header 2 +
     * fontHeight below it, and then visibleRows data rows.
     */
    private int bottomY = 0;
    /**
     * First shown prayer column. keyPressed keeps it in 0..5 - columnCount, so columns firstColumn
     * to firstColumn + columnCount - 1 are drawn and always exist.
     */
    private int firstColumn = 0;
    private int firstRow = 0;
    /**
     * Combined row index of today, set to DAY_OF_MONTH - 1 when screen 6 opens. That row is drawn
     * with the highlight style whatever firstRow is.
     */
    private int highlightRow = 0;
    /**
     * Between 2 and 5. run() starts at 5 and drops at most three columns while the table is wider
     * than the screen.
     */
    private int columnCount = 0;
    /**
     * Number of data rows the table shows at once, derived in run() from the space below the logo
     * and title.
     */
    private int visibleRows = 0;
    /**
     * Month numbers 1 to 12 of the two schedule slots, or 0 for an empty slot. They are parallel
     * to dateKeys, savedYears, dayCounts and schedule, and the header of screen 6 turns them into
     * month-name slots.
     */
    private int[] savedMonths = {0, 0};

    // --- ВРЕМЯ
    // Количество дней загруженных месяцев
    public int[] dayCounts = {0, 0};

    // Количество записей расписания
    public int scheduleCount = 0;

    // Массив расписания
    public short[][][] schedule = {null, null};

    // Размеры списков _______________________
    private int contentWidth = 0;
    /**
     * Geometry of the list screens. itemHeight is used as the row height on screens 4 and 107, and
     * as the frame height on screen 8.
     */
    private int itemHeight = 0;
    /**
     * Width of the text panel on screens 10, 12 and 103, and the width wrapText wraps to. run()
     * makes it the screen width minus barHeight, but never less than barWidth.
     */
    private int panelWidth;
    private int panelHeight;
    /**
     * Count of wrapped lines that wrapText stored in font slots from 40 onward. firstTextLine is
     * the first one shown and keyPressed keeps it between 0 and textLineCount - listPageSize.
     */
    private int textLineCount;
    /**
     * Number of text lines one page of the panel shows, visibleRows + 2. Paging keys move by one
     * less than this, so one line stays in view.
     */
    private int listPageSize;
    private int firstTextLine;
    private int panelX;
    /**
     * Top y of the text panel, set equal to bottomY so text screens line up with the table.
     */
    private int listBottom;

    // Половина высоты визира
    private int barHalfHeight = 1;

    // Фаза загрузки
    public int loadStage = 0;

    // Месяц для перезагрузки
    public int currentMonth = 0;

    // Год для перезагрузки
    public int currentYear = 0;

    // Коды пунктов списка
    public int[] mediaIds = null;

    // Названия пунктов списка
    public String[] mediaTitles = null;

    // Загруженность потока
    public int bytesDone = 0;

    // Сколько всего надо загрузить
    public int totalBytes = 0;

    // Выбранный пункт списка
    public int currentIndex = 0;

    // Координаты тачскрин пунктов меню
    private int[] hitX = null;

    /**
     * hitX, hitY, hitWidth and hitHeight are parallel: entry i is touch zone i. paint rewrites
     * them on every frame and findZone reads the first zoneCount entries.
     */
    private int[] hitY = null;

    private int[] hitWidth = null;

    private int[] hitHeight = null;

    /**
     * Gives access to scheduleExit, vibrate and platformRequest, the calls that leave the app,
     * shake the phone and open the browser.
     */
    private FonMidlet midlet;                               // Ссылка на родительский Midlet
    /**
     * Letter and space spacing of the chosen font tier. setScreen restores them with setSpacing
     * before wrapping text, because run() and paint set other spacings on the same font.
     */
    public  int textLetterSpacing = 1;
    public  int textSpaceWidth = 3;
    /**
     * Built by loadAudio from the stored clip. Loader step 4 closes it and drops it before saving
     * a new file, and loadAudio then builds a new one.
     */
    public Player player = null;
    /**
     * May stay null when the player offers no volume control, so every setLevel call is guarded.
     */
    private VolumeControl volumeControl = null;
    /**
     * Resume point in player media time. pausePlayback saves it, startPlayback seeks to it, and
     * setScreen(9) and endOfMedia reset it to 0.
     */
    private long mediaPosition = 0L;
    /**
     * Non-null while a download runs. commandAction starts a new Loader only when this is null,
     * and the result and error screens set it back to null.
     */
    private Loader loader = null;                       // Загрузчик
    private Command loadingCommand = null,exitCommand = null,selectCommand = null,backCommand = null,yesCommand = null;
    private Command noCommand = null,okCommand = null,playCommand = null,pauseCommand = null,cancelCommand = null;
    private int selectedCityId = 1;                         // Код выбранного пункта списка (-1 - не выбран)
    /**
     * Holds the start of the next prayer in ms since the epoch, or 0 when no loaded schedule
     * covers today. It is kept in the options record across runs and is compared with the clock by
     * isInPrayerWindow.
     */
    private long alarmTime = 0L;                            // Метка времени, передаваемая при выходе
    /**
     * Slot i is null or a six-character key. It is kept in step with savedMonths, savedYears,
     * dayCounts and schedule at the same index.
     */
    private String[] dateKeys = {null,null};                // Ключи загруженных месяцев (ггггмм)
    private int[] savedYears = {0,0};                       // Года загруженных расписаний
    /**
     * Moves up by one for each '*' and down for each '#'. Any other key in a menu resets it, so
     * only three presses of the same key in a row reach a limit of 3 or -3.
     */
    private int keyRepeatCount = 0;                         // Счётчик нажатий '*' (+) и '#' (-)
    /**
     * City id and month key sent by Loader step 0. parseResponse accepts a schedule header only
     * when both match.
     */
    public int cityId = 0;                                  // Код, для которого загружается расписание
    public String currentMonthKey = "";                     // Ключ загружаемого месяца (ключ для dateKeys)
    /**
     * Index of the slot being downloaded, set by setScreen(5). parseResponse writes days into this
     * slot. Back, Cancel and a failed download clear the slot it names and set it to -1.
     */
    public int loadSlot = -1;                               // Индекс слота загружаемого расписания (-1 - нет)
    /**
     * Chunk size for Loader step 2 and for 'a' records: chunk n starts at n * bufferSize in
     * dataBuffer, for example chunk 2 at 40960.
     */
    public int bufferSize = 1024 * 20;
    public int selectedMediaId = 0;
    /**
     * When non-zero, setScreen diverts any other target to the error screen 103. goBack on that
     * screen clears it, and errorText turns it into message lines.
     */
    private int errorCode = 0;                              // Ошибка для вывода на экран
    /**
     * Screen that goBack opens after the error screen. It is reset to 101 each time it is used.
     */
    private int nextScreen = 101;                           // Экран для перехода после показа ошибки
    /**
     * Period of the vibration pattern in ticks. Every tick value in vibroPattern must be below it,
     * or that pair never fires.
     */
    private int vibroPeriod = 60;                           // Интервал повтора вибро (в тиках)
    // Вибросигнал: пары [тик в периоде, длительность]
    private int[] vibroPattern = { 0 , 1000 , 15 , 1000 , 30 , 1000 };
    /**
     * Cleared by the first key press. refresh closes the app from the idle root menu only while
     * this is still true.
     */
    public boolean noKeyPressed = true;
    /**
     * Number of leading hit-array entries findZone tests. setScreen sets it to 0 first, and each
     * case sets its own count.
     */
    private int zoneCount = 0;                              // Количество кликабельных зон на текущем экране
    /**
     * Vertical offset of the last hit inside its zone. The list and checkbox handlers divide it
     * into rows.
     */
    private int zoneOffsetY = 0;                            // Смещение касания внутри зоны по вертикали
    private int dragX = 0,dragY = 0;                        // Точка последнего касания
    /**
     * Number for the activation SMS, taken from an 's' record. The literal FREE makes Loader skip
     * the SMS step.
     */
    public  String    smsNumber = "";
    /**
     * Code from a 'k' record. It is sent in the activation SMS and as the k parameter of the
     * schedule download.
     */
    public  String    activationCode = "";
    /**
     * Entry count of the media list, read from the header of an 'M' or 'U' reply. Records beyond
     * this count are ignored.
     */
    public  int       mediaCount = 0;
    /**
     * mediaTypes, mediaSizes, mediaPaths and mediaSeconds are parallel to mediaIds and
     * mediaTitles. Loader step 4 copies the chosen entry and then sets these arrays to null.
     */
    public  String[]  mediaTypes = null;
    public  int[]     mediaSizes = null;
    public  String[]  mediaPaths = null;
    public  int[]     mediaSeconds = null;
    /**
     * Target for 'a' chunk records. Each chunk must fit at chunkIndex * bufferSize, or parsing
     * stops with 301.
     */
    public  byte[]    dataBuffer = null;
    /**
     * Two command slots, 0 and 1. addMenuCommand and clearCommandAt keep at most one command in
     * each, so a screen shows at most two.
     */
    private Command[] commands =
    {
        null,
        null,
    };
	private int pendingAction = 0;
	/**
	 * Thread that runs run() once, started by startAnimation only while the loading screen 100 is
	 * current.
	 */
	private Thread startupThread = null;
	private TimerTask timerTask = null;
	private Timer updateTimer = null;
	/**
	 * Localised command labels keyed by lower-case names, filled by setLocale.
	 */
	private Hashtable stringTable = null;
	/**
	 * Right edge of each of the five columns, measured from the table's left side, counted back
	 * from fullTableWidth in steps of cellWidth.
	 */
	private int[] columnX = new int[5];
	private int fullTableWidth = 0;
	private boolean muteMode = false;
	private String file = "";
	/**
	 * Clip length in seconds from audio record 4. maxTicks is ten times this value, one tick per
	 * 100 ms.
	 */
	private int clipSeconds = 0;
	/**
	 * Player duration in microseconds, or a non-positive value when the player cannot tell. Saving
	 * and seeking to mediaPosition happen only when it is positive.
	 */
	private long mediaDuration = -1;

	/**
	 * The constructor sets only what needs no screen-size-dependent resources. Images, fonts and
	 * layout wait for run(), which startAnimation starts on its own thread.
	 */
	public PrayerCanvas(FonMidlet fonMIDlet) {
		// false keeps key events reaching keyPressed instead of suppressing them for getKeyStates.
		super(false);

		midlet = fonMIDlet;
		// Soft-key commands reach commandAction, which maps most of them onto key codes or goBack.
		setCommandListener(this);
		// Must come before the commands below, whose labels come from getString.
		detectLocale();

		loadingCommand = new Command(getString("loading"), Command.OK, 1);
		exitCommand = new Command(getString("Exit"), Command.EXIT, 1);
		selectCommand = new Command(getString("Select"), Command.OK, 1);
		backCommand = new Command(getString("Back"), Command.BACK, 1);
		yesCommand = new Command(getString("yes"), Command.OK, 1);
		noCommand = new Command(getString("no"), Command.BACK, 1);
		// The OK label is a literal in both languages. Its BACK type places it with the back
		// buttons, and commandAction treats it like Back.
		okCommand = new Command("OK", Command.BACK, 1);
		playCommand = new Command(getString("play"), Command.OK, 1);
		pauseCommand = new Command(getString("pause"), Command.OK, 1);
		cancelCommand = new Command(getString("cancel"), Command.CANCEL, 1);
		// Start on the loading screen. run() sets it again with its command, and paint shows a
		// growing strip there.
		screen = 100;
		isPlaying = false;
		screenWidth = getWidth();
		screenHeight = getHeight();
		// The off-screen frame is sized once from the canvas size at construction, and every paint
		// draws into it through backGraphics.
		bufferImage = Image.createImage(screenWidth, screenHeight);
		backGraphics = bufferImage.getGraphics();

		// -1 marks an absent menu row. paint skips it and key navigation steps over it.
		for (int i = 0; i < menuCodes.length; i++)
			menuCodes[i] = -1;

		// Room for eight zones, more than any screen uses, so the index mx in paint and zoneCount
		// stay in range.
		hitX = new int[8];
		hitY = new int[8];
		hitWidth = new int[8];
		hitHeight = new int[8];
	}

	/**
	 * The startup thread is started at most once while screen 100 is current. Later calls only
	 * restart the timer and repaint.
	 */
	public final void startAnimation() {
		if (screen == 100 && startupThread == null) {
			startupThread = new Thread(this);
			startupThread.start();
		}
		startTimer();
		repaint();
	}

	/**
	 * Only the reference is dropped, so a run() already in progress continues. The timer stops,
	 * which freezes animation and the prayer check.
	 */
	public final void stopAnimation() {
		stopTimer();
		if (startupThread != null)
			startupThread = null;
	}

	// Ticks every 100 ms: advances the animation counter and redraws
	private void startTimer() {
		// Only one timer at a time. A cancelled java.util.Timer cannot be reused, so stopTimer
		// discards it and this creates a new one.
		if (updateTimer == null) {
			updateTimer = new Timer();
			updateTimer.schedule(new TimerTask() {
				public final void run() {
					// animTick wraps to 0 after 100000 ticks, about 2.8 hours at 100 ms per tick.
					if (++animTick > 100000)
						animTick = 0;
					// refresh may switch screens and tickPlayback may pause the player. The
					// repaint then shows the result of both in one frame.
					refresh();
					tickPlayback();
					repaint();
				}
			}, 100L, 100L);
		}
	}

	/**
	 * Cancelling stops further ticks, but a tick already running still finishes.
	 */
	private void stopTimer() {
		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer = null;
		}
	}

	/**
	 * isPlaying is not set here. It turns true only when the "started" event reaches playerUpdate.
	 * It resumes from the saved position only after mediaDuration has been set.
	 */
	private void startPlayback() {
		if (player != null && !isPlaying) {
			try {
				if (mediaDuration > 0L && mediaPosition >= 0L)
					player.setMediaTime(mediaPosition);
				player.start();
			} catch (MediaException mediaException) {
				mediaException.printStackTrace();
				// The player will send no started event, so the flag is cleared here to keep the
				// play and pause state consistent.
				isPlaying = false;
			}
		}
	}

	/**
	 * Saves the media time for a later resume when the duration is known, or restarts the progress
	 * counter otherwise. isPlaying is not cleared here; the stopped event clears it in
	 * playerUpdate.
	 */
	private void pausePlayback() {
		if (player != null && isPlaying) {
			if (mediaDuration > 0L) {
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

	/**
	 * isPlaying follows the player's own events, so it changes only after start or stop has taken
	 * effect, not when they are requested.
	 */
	public final void playerUpdate(Player player, String event, Object obj) {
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

	/**
	 * Startup work off the UI thread. It picks assets by screen size, fills the fixed font slots,
	 * computes all layout values, loads stored data and finally chooses the first real screen.
	 */
	public final void run() {
		// Shows the loading screen and its command while the rest of this method runs.
		setScreen(100);

		// Character set given to every BitmapFont together with the glyph table of its size.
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
		// Image names chosen below by size tier, by both width and height: at least 300x250, at
		// least 220x220, at least 200x200, or smaller. A 240x320 screen lands in the second tier,
		// with 170x20 bars, 22 px line spacing and the 16 px font.
		String logoFn = null;
		String backFn = null;
		String muezzinFn = null;
		String buttonsFn = null;
		String volumeFn = null;
		String auxFn = null;

		// Pick image and font set by screen size
		if (screenWidth >= 200 && screenHeight >= 200) {
			if (screenWidth >= 220 && screenHeight >= 220) {
				if (screenWidth >= 300 && screenHeight >= 250) {
					logoFn = "/images/Logotip_160.png";
					backFn = "/images/backfon_352.png";
					muezzinFn = "/images/muezzin_352.png";
					buttonsFn = "/images/playpause_352.png";
					volumeFn = "/images/volume_352.png";
					auxFn = "/images/aux_20.png";
					barWidth = 220;
					barHeight = 27;
					fontHeight = 19;
					lineSpacing = 30;
					fontHeight = 18;
					fontRenderer = new BitmapFont("/images/abvgd_13_18b.png", fontHeight, glyphs18, fontChars);
					textLetterSpacing = 2;
					textSpaceWidth = 6;
					barHalfHeight = 4;
				} else {
					logoFn = "/images/Logotip_128.png";
					backFn = "/images/backfon_240.png";
					muezzinFn = "/images/muezzin_240.png";
					buttonsFn = "/images/playpause_208.png";
					volumeFn = "/images/volume_240.png";
					auxFn = "/images/aux_18.png";
					barWidth = 170;
					barHeight = 20;
					lineSpacing = 22;
					fontHeight = 16;
					fontRenderer = new BitmapFont("/images/abvgd_10_16b.png", fontHeight, glyphs16, fontChars);
					textLetterSpacing = 2;
					textSpaceWidth = 5;
					barHalfHeight = 3;
				}
			} else {
				logoFn = "/images/Logotip_110.png";
				backFn = "/images/backfon_208.png";
				muezzinFn = "/images/muezzin_208.png";
				buttonsFn = "/images/playpause_208.png";
				volumeFn = "/images/volume_208.png";
				auxFn = "/images/aux_16.png";
				barWidth = 150;
				barHeight = 17;
				lineSpacing = 19;
				fontHeight = 14;
				fontRenderer = new BitmapFont("/images/abvgd_9_14b.png", fontHeight, glyphs14, fontChars);
				textLetterSpacing = 1;
				textSpaceWidth = 4;
				barHalfHeight = 2;
			}
		} else {
			logoFn = "/images/Logotip_90.png";
			backFn = "/images/backfon_176.png";
			muezzinFn = "/images/muezzin_176.png";
			buttonsFn = "/images/playpause_176.png";
			volumeFn = "/images/volume_176.png";
			auxFn = "/images/aux_16.png";
			barWidth = 130;
			barHeight = 15;
			lineSpacing = 17;
			fontHeight = 13;
			fontRenderer = new BitmapFont("/images/abvgd_8_13b.png", fontHeight, glyphs13, fontChars);
			textLetterSpacing = 1;
			textSpaceWidth = 3;
			barHalfHeight = 2;
		}

		// Menu captions in slots 0 to 12 are set while the tier's spacing is active. Everything
		// from slot 13 on is set after the setSpacing(1, 3) call below.
		fontRenderer.setSpacing(textLetterSpacing, textSpaceWidth);
		// Slots 0 to 39 hold the fixed texts. wrapText writes wrapped lines from slot 40 on, so
		// the two never overlap.
		fontRenderer.ensureSlots(40);
		// Slot numbers double as menu codes and screen titles. menuCodes holds slot numbers, and
		// screens 4 to 12 and 37 draw the slot of their own number as their title.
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
		// Slots 13 to 24 hold month names, looked up as 13 + month - 1 for months 1 to 12. Month 3
		// uses slot 15.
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
		// Slots 26 and 27 label the two checkboxes for flag bits 1 and 2, slots 28 to 31 describe
		// their four combinations, and slots 32 to 36 name the five prayer columns of the table.
		fontRenderer.setSlotText(25, "нет расписания");
		fontRenderer.setSlotText(26, "звук");
		fontRenderer.setSlotText(27, "вибро");
		fontRenderer.setSlotText(28, "только звук");
		fontRenderer.setSlotText(29, "только вибро");
		fontRenderer.setSlotText(30, "звук с вибро");
		fontRenderer.setSlotText(31, "без звука и вибро");
		fontRenderer.setSlotText(32, "Фаджр");
		fontRenderer.setSlotText(33, "Зухр");
		fontRenderer.setSlotText(34, "Аср");
		fontRenderer.setSlotText(35, "Магриб");
		fontRenderer.setSlotText(36, "Иша");
		fontRenderer.setSlotText(37, "ЗАГРУЗИТЬ АЗАН");
		// Slots 38 and 39 are the two captions of the autostart item. setScreen(0) chooses between
		// them by flag bit 4.
		fontRenderer.setSlotText(38, "АвтоСтарт: Вкл");
		fontRenderer.setSlotText(39, "АвтоСтарт: Выкл");

		// Each image loads only while still null. A failed load leaves it null, and paint skips a
		// null image or falls back to drawn shapes.
		if (muezzinImage == null)
			try {
				muezzinImage = Image.createImage(muezzinFn);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

		if (logoImage == null) {
			try {
				logoImage = Image.createImage(logoFn);
				// Without a logo logoHeight stays 0, and every layout then starts near the top
				// edge.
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

		if (buttonsImage == null) {
			try {
				buttonsImage = Image.createImage(buttonsFn);
				// The buttons image has two rows, so one button is half its height. paint selects
				// the row by isPlaying.
				buttonSize = buttonsImage.getHeight() / 2;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		if (volumeImage == null) {
			try {
				volumeImage = Image.createImage(volumeFn);
				// The volume image holds two frames side by side, each sliderWidth wide.
				// sliderStep is one tenth of its height, one step for each 10 volume points.
				sliderWidth = volumeImage.getWidth() / 2;
				sliderHeight = volumeImage.getHeight();
				sliderStep = sliderHeight / 10;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		// The menu bar never becomes wider than the screen. barX and the touch zones depend on
		// this.
		if (barWidth > screenWidth)
			barWidth = screenWidth;
		// Space for six menu rows of lineSpacing each: a title and up to five entries.
		int yy = lineSpacing * 6;
		// Squeeze the menu to five rows when six do not fit under the logo
		if (logoHeight + 2 + yy > screenHeight) {
			// Five rows with a 1 px gap replace the six, so 20 px bars need 21 * 5 = 105 px.
			lineSpacing = barHeight + 1;
			yy = lineSpacing * 5;
		}
		// Centres the rows in the space under the logo. With logoHeight 90 on a 176x208 screen, yy
		// is 102 and listY = 92 + (208 - 92 - 102) / 2 = 99.
		listY = logoHeight + 2
				+ (screenHeight - logoHeight - 2 - yy) / 2;
		// Keeps the last row on screen when the logo leaves less room than the rows need.
		if (listY > screenHeight - yy)
			listY = screenHeight - yy;

		barX = (screenWidth - barWidth) / 2;
		// Vertical text offset inside a bar. A 20 px bar with the 16 px font gives (20 - 16) / 2 =
		// 2.
		textOffsetY = (barHeight - fontHeight) / 2;
		// Needs the final barWidth and barHeight, so it runs after the clamp above.
		createBarImages();
		// Spacing for measuring table text. The label and time widths below are measured with it.
		fontRenderer.setSpacing(1, 6);
		// Day label column, wide enough for a two-digit day number.
		labelWidth = fontRenderer.measureText("88");
		int timeWidth = fontRenderer.measureText("88:88");
		cellWidth = timeWidth + 6;

		// Widen the cells so every prayer name fits
		for (yy = 0; yy < 5; yy++)
			if (fontRenderer.slotWidth(32 + yy) + 3 > cellWidth)
				cellWidth = fontRenderer.slotWidth(32 + yy) + 3;

		timeOffsetX = (cellWidth - timeWidth) / 2;
		// Table width with all five columns. A 14 px label and 40 px cells give 214 px.
		tableWidth = fullTableWidth = labelWidth + cellWidth * 5;
		columnCount = 5;

		// Drop up to three columns when the table is wider than the screen
		if (tableWidth > screenWidth) {
			// In that example a 176 px screen loses one column: 214 - 40 = 174 fits, so four
			// columns remain.
			tableWidth -= cellWidth;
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

		// Table rows use the font's line height, not the menu lineSpacing.
		lineHeight = fontRenderer.lineHeight;
		// Counts the rows that fit below the logo, the title and two header lines. With logoHeight
		// 60, fontHeight 16 and lineHeight 18 on a 320 px screen, the loop starts at 116 and
		// counts 12 rows, so visibleRows becomes 11 after the decrement.
		for (yy = logoHeight + fontHeight + 4 + 2 * lineHeight; yy < screenHeight; yy += lineHeight)
			visibleRows++;

		visibleRows--;
		leftMargin = (screenWidth - tableWidth) / 2;
		// Places the city line, the header and the rows so they end about 2 px above the bottom.
		// In that example, 320 - 18 * 13 - 2 = 84.
		bottomY = screenHeight - lineHeight * (visibleRows + 2) - 2;

		// Column edges counted back from the full-width table, one cellWidth apart.
		columnX[4] = fullTableWidth;
		for (yy = 3; yy >= 0; yy--)
			columnX[yy] = columnX[(yy + 1)] - cellWidth;

		// The text panel leaves a margin of half a bar height on each side, but is never narrower
		// than the menu bars.
		panelWidth = screenWidth - barHeight;
		if (panelWidth < barWidth)
			panelWidth = barWidth;

		panelX = (screenWidth - panelWidth) / 2;
		// Text screens start at the same y as the table.
		listBottom = bottomY;
		listPageSize = visibleRows + 2;
		panelHeight = listPageSize * lineHeight;
		contentWidth = barWidth;
		// itemHeight is the height of list rows on screens 4 and 107, one font line each.
		itemHeight = fontRenderer.lineHeight;
		// The order matters. Options provide selectedCityId, loadCityList turns it into a list
		// index and may replace it, loadMonthData opens that city's store, and saveMonthData
		// writes back the slots just dropped as stale.
		loadOptions();
		loadCityList();
		loadMonthData();
		saveMonthData();
		System.gc();
		// The audio loads last, after a collection, because its clip is copied into memory whole.
		loadAudio();

		// Applies the stored volume to the new player when it offers a volume control.
		if (volumeControl != null)
			volumeControl.setLevel(volume);

		// isInPrayerWindow has to read alarmTime before the line below overwrites it.
		if (isInPrayerWindow())
			setScreen(102);
		else
			setScreen(101);

		// From here on alarmTime holds the next prayer start, or 0 when no schedule covers today.
		alarmTime = nextPrayerTime();
	}

	// True when the current time lies within 20 seconds after the stored check time
	private boolean isInPrayerWindow() {
		// Returns true once per prayer. On a hit, alarmTime moves to the next prayer and is saved,
		// so later ticks inside the same 20 s no longer match. With alarmTime at 12:00:00 and the
		// clock at 12:00:05 it returns true.
		Calendar cal = Calendar.getInstance();
		long currentTimeMillis = cal.getTime().getTime();
		boolean inWindow = false;
		// Both bounds are strict, so the exact alarm millisecond itself does not count.
		if (alarmTime < currentTimeMillis
				&& currentTimeMillis < alarmTime + 20000L) {
			inWindow = true;
			alarmTime = nextPrayerTime();
			// Saving keeps the advanced alarmTime across a restart, so a relaunch does not repeat
			// the alert for the same prayer.
			saveOptions();
		}
		return inWindow;
	}

    /**
     * Returns the time of the next prayer in milliseconds, or 0 if none is known.
     *
     * @return long
     */
    private long nextPrayerTime() {
        // Returns 0 when neither loaded month matches today or the matched month has no days.
        // prayerIndex then stays -1. Callers must treat 0 as "no prayer known".
        Calendar lDateTime = Calendar.getInstance();
        Date nowDate = lDateTime.getTime();
        long currentLong = nowDate.getTime();
        long prayerLong = 0;
        Calendar prayerDate = java.util.Calendar.getInstance();

        prayerIndex = -1;

        // The key is the year followed by a two-digit month, the same form setScreen(5) and
        // loadMonthData build. Month 3 adds "03".
        int year = lDateTime.get(java.util.Calendar.YEAR);
        int month = lDateTime.get(java.util.Calendar.MONTH) + 1;
        int monthDay = lDateTime.get(java.util.Calendar.DAY_OF_MONTH);
        String monthKey = String.valueOf(year);

        if (month < 10) {
            monthKey += "0";
        }

        monthKey += String.valueOf(month);

        // Tries slot 0, then slot 1. Today must match one of their keys exactly.
        int slot = 0;

        if (dayCounts[slot] == 0) {
            return 0;
        } else if (monthKey.compareTo(dateKeys[slot]) != 0) {
            slot++;
            if (dayCounts[slot] == 0) {
                return 0;
            } else if (monthKey.compareTo(dateKeys[slot]) != 0) {
                return 0;
            }
        }

        prayerDate.setTime(nowDate);                                            //reset to current date

        int hour;

        // Schedule values count minutes since midnight. 765 splits into minute 45 and hour 12.
        short[] daySchedule = schedule[slot][monthDay - 1];                   //retrieve this day

        // The first prayer later than now wins. A prayer at exactly the current millisecond counts
        // as passed.
        for (int prayer = 0; prayer < 5; ++prayer) {

            int minute = daySchedule[prayer] % 60;
            hour = (daySchedule[prayer] - minute) / 60;

            // Every field is set again on each pass because the same Calendar object serves all
            // five prayers.
            prayerDate.set(java.util.Calendar.YEAR, year);
            prayerDate.set(java.util.Calendar.MONTH, month - 1);
            prayerDate.set(java.util.Calendar.DAY_OF_MONTH, monthDay);

            prayerDate.set(java.util.Calendar.HOUR_OF_DAY, hour);
            prayerDate.set(java.util.Calendar.MINUTE, minute);
            prayerDate.set(java.util.Calendar.SECOND, 0);
            prayerDate.set(java.util.Calendar.MILLISECOND, 0);

            prayerLong = prayerDate.getTime().getTime();

            // At 20:00 with values 300, 780, 960, 1140 and 1260, only 1260 (21:00) is later, so
            // prayerIndex becomes 4.
            if (currentLong < prayerLong) {
                prayerIndex = prayer;
                break;
            } else {
                prayerLong = 0;
            }
        }

        // No prayer is left today, so the answer is the first prayer of the next loaded day, if
        // there is one.
        if (prayerLong == 0)	//throw to next day
        {
            short[] nextDaySchedule = null;

            // Tomorrow is still in the same slot when today is not its last day.
            if (monthDay < dayCounts[slot]) //existing day
            {
                ++monthDay;
                nextDaySchedule = schedule[slot][monthDay - 1];
            } else if ((slot == 0) && (dayCounts[1] > 0))               //continuation to second month
            {
                // The last day of slot 0 continues with day 1 of slot 1. Month 12 rolls over to
                // month 1 of the next year.
                nextDaySchedule = schedule[1][0];

                ++month;
                if (month > 12) {
                    month = 1;
                    ++year;
                }
                monthDay = 1;
            }

            // When neither case applies, for example on the last day of slot 1, prayerLong stays 0
            // and prayerIndex stays -1.
            if (nextDaySchedule != null) {
                int minute = nextDaySchedule[0] % 60;
                hour = (nextDaySchedule[0] - minute) / 60;

                //set to first prayer of the succeeding day
                prayerDate.set(java.util.Calendar.YEAR, year);
                prayerDate.set(java.util.Calendar.MONTH, month - 1);
                prayerDate.set(java.util.Calendar.DAY_OF_MONTH, monthDay);

                prayerDate.set(java.util.Calendar.HOUR_OF_DAY, hour);
                prayerDate.set(java.util.Calendar.MINUTE, minute);
                prayerDate.set(java.util.Calendar.SECOND, 0);
                prayerDate.set(java.util.Calendar.MILLISECOND, 0);

                prayerLong = prayerDate.getTime().getTime();

                // Index 0 now refers to tomorrow's first prayer, not today's.
                prayerIndex = 0;
            }
        
        }

        return prayerLong;
    }

    /**
     * Creates the two solid-colored bar images.
     */
    private void createBarImages() {
        // One ARGB value per pixel, filled column by column. Every pixel gets the same colour, so
        // the order does not matter.
        int[] colors = new int[barWidth * barHeight];
        int ctr = 0;

        for (int ww = 0; ww < barWidth; ++ww) {
            for (int hh = 0; hh < barHeight; ++hh) {
                colors[ctr++] = 0xFFFF9900;
            }
        }

        // The last argument turns alpha processing on. The 0xFF alpha keeps the bar fully opaque.
        focusedItemImage = Image.createRGBImage(colors, barWidth, barHeight, true);

        ctr = 0;

        for (int ww = 0; ww < barWidth; ++ww) {
            for (int hh = 0; hh < barHeight; ++hh) {
                colors[ctr++] = 0xFFFF9900;
            }
        }

        itemImage = Image.createRGBImage(colors, barWidth, barHeight, true);
    }

    /**
     * Puts a command in one of the two slots, removing the command that held the slot first, so no
     * stale command stays on screen.
     */
    private void addMenuCommand(int cmdIndex, Command command) {
        if (commands[cmdIndex] != null) {
            removeCommand(commands[cmdIndex]);
        }

        addCommand(command);
        commands[cmdIndex] = command;
    }

    /**
     * Empties a slot. setScreen calls this for both slots before adding the commands of the new
     * screen.
     */
    private void clearCommandAt(int cmdIndex) {
        if (commands[cmdIndex] != null) {
            removeCommand(commands[cmdIndex]);
        }

        commands[cmdIndex] = null;
    }

    /**
     * Draws the whole frame into bufferImage and copies it to the screen once at the end, so the
     * display never shows a half-drawn frame. The touch rectangles written here are what findZone
     * tests on the next tap.
     */
    public final void paint(Graphics graphics) {
        // Clears the full frame. Each screen then draws over the same background and logo.
        backGraphics.setColor(0xFFFFFF);
        backGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // Обшая прорисовка ___________________________________
        // Фоновая картинка
        if (this.backgroundImage != null) {
            // Anchored at bottom-centre, so a background shorter than the screen leaves white at
            // the top.
            this.backGraphics.drawImage(this.backgroundImage, (this.screenWidth / 2), this.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // Заголовок
        if (this.logoImage != null) {
            this.backGraphics.drawImage(this.logoImage, (this.screenWidth / 2), 2, Graphics.TOP | Graphics.HCENTER);
        }
        // Saves the clip, because the screens below replace it. It is restored before the copy to
        // the screen.
        int ox = backGraphics.getClipX();
        int oy = backGraphics.getClipY();
        int ow = backGraphics.getClipWidth();
        int oh = backGraphics.getClipHeight();
        // Alternating row shades, chosen by row parity, for lists and table rows.
        int[] lightColors = {0x00DEDEDE, 0x00EFEFEF, 0x00DEDEFF};
        // ОТдельные экраны __________________________________
        switch (screen) {
          case 4: {
            // Всплывающее окошко для выбора
            // Заголовок
            int textY = logoHeight + 2 + 2;
            // Title slot 4 heads the city list.
            this.fontRenderer.drawSlot(this.backGraphics, 4, (this.screenWidth / 2), textY + textOffsetY, 0, 2);
            // Сдвигаем
            textY += lineSpacing;
            // setClip replaces rather than narrows the clip, so this opens the whole screen for
            // the list.
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            // Текущие пункты
            this.firstVisible = 0;
            // When the rows do not fit below the title, only whole rows are shown. For example,
            // 110 px free with itemHeight = 20 gives remainder = 10, min = 5 and height = 100.
            // firstVisible is reset on every paint and derived only from cursorPos. With cursorPos
            // = 7, the window shows items 3..7, keeping the cursor on the last visible row.
            int height = this.itemHeight * this.cityIds.length;
            int min = this.cityIds.length;
            if (height > ((this.screenHeight - textY))) {
                int remainder = (this.screenHeight - textY) % this.itemHeight;
                min = ((this.screenHeight - textY) - remainder) / this.itemHeight;
                height = min * this.itemHeight;
                if (this.cursorPos >= min) this.firstVisible = this.cursorPos - min + 1;
            }
            // Centres the visible rows in the space below the title.
            int sy = textY + (((this.screenHeight - textY) - height) / 2);
            int sx = (this.screenWidth - this.contentWidth) / 2;
            // One zone covers the whole list. pointerReleased turns the vertical offset into a
            // row.
            hitX[0] = sx;
            hitY[0] = sy;
            hitWidth[0] = this.contentWidth;
            hitHeight[0] = height;
            int yChoice = 0;
            // Все по пунктам
            for (int ia = 0; ia < min; ia++) {
                // Полоса пунктов
                backGraphics.setColor(lightColors[(this.firstVisible + ia) % 2]);
                this.backGraphics.fillRect(sx, sy, this.contentWidth, this.itemHeight);
                // Текст статуса
                if (cityIds[this.firstVisible + ia] == -1){
                    // The trailing entry with id -1 is the update or load action, drawn with a
                    // different style argument from the cities.
                    this.fontRenderer.drawText(this.backGraphics, this.cityTitles[1][this.firstVisible + ia], (this.screenWidth / 2), sy, 0, 2);
                }else{
                    // A city row, with the title set that loadCityList sorts by.
                    this.fontRenderer.drawText(this.backGraphics, this.cityTitles[1][this.firstVisible + ia], (this.screenWidth / 2), sy, 1, 2);
                }
                // Y выделения
                if (this.firstVisible + ia == this.cursorPos) yChoice = sy;
                sy += this.itemHeight;
            }
            // Выделение
            this.backGraphics.setColor(0x000000);
            // Two nested rectangles draw a 2 px frame around the cursor row.
            this.backGraphics.drawRect(sx, yChoice, this.contentWidth - 1, this.itemHeight - 1);
            this.backGraphics.drawRect(sx - 1, yChoice - 1, this.contentWidth + 1, this.itemHeight + 1);
            break;
          }
          case 5: {
          // Экран выбора загрузки текущего 
          int textY = logoHeight + 2 + 2;
            this.fontRenderer.drawSlot(this.backGraphics, 5, (this.screenWidth / 2), textY + textOffsetY, 0, 2);
            // Сдвигаем
            textY += lineSpacing;
            // Name of the chosen city, from the same title set the list shows.
            this.fontRenderer.drawText(this.backGraphics, this.cityTitles[1][this.selectedIndex], (this.screenWidth / 2), textY, 1, 2);
            // Сдвигаем
            textY += lineHeight;
            // Month slot for the month setScreen(5) chose, which may be next month when the
            // current one is already loaded.
            this.fontRenderer.drawSlot(this.backGraphics, 13 + currentMonth - 1, (this.screenWidth / 2), textY, 1, 2);
            // Сдвигаем
            textY += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, String.valueOf(currentYear), (this.screenWidth / 2), textY, 1, 2);
            // Сдвигаем
            textY += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "Загрузить ?", (this.screenWidth / 2), textY, 1, 2);
            break;
          }
          case 6: {
                    // Экран просмотра перечня на текущий день
                    int cellHalfWidth = (this.cellWidth / 2);
                    int textY = logoHeight + 2 + 2;
                    // Title slot 6 heads the table.
                    this.fontRenderer.drawSlot(this.backGraphics, 6, (this.screenWidth / 2), textY + textOffsetY, 0, 2);
                    // Заголовок перечня
                    // Текст
                    int sx = this.leftMargin;
                    int sy = this.bottomY;
                    // City name at the left. The month name is drawn at the right end of the same
                    // line.
                    this.fontRenderer.drawText(this.backGraphics, this.cityTitles[1][this.selectedIndex], sx, sy, 1, 0);
                    // Зональный клип на перечень
                    this.backGraphics.setClip(sx, sy, this.tableWidth, this.screenHeight - sy);
                    this.fontRenderer.setSpacing(1, 4);
                    // With no loaded days there is one highlighted bar with the no-schedule text
                    // and no table.
                    if (this.scheduleCount == 0) {
                        sy += 2 + fontHeight;
                        backGraphics.setColor(0xFFFF9900);
                        backGraphics.fillRect(sx, sy, this.tableWidth, this.lineHeight);
                        this.fontRenderer.drawText(this.backGraphics, ("Нет расписания"), (this.screenWidth / 2), sy, 2, 2);
                        hitX[0] = sx;
                        hitY[0] = sy;
                        // A negative size can never be hit, because findZone needs 0 <= dx <
                        // width.
                        hitWidth[0] = - 1;
                        hitHeight[0] = - 1;
                        break;
                    }
                    // Есть ведущие стрелочки
                    boolean[] arrowFlags = new boolean[]{false, false};
                    // The header names slot 0's month while the top row still belongs to slot 0.
                    if (this.firstRow < this.dayCounts[0]) {
                        arrowFlags[0] = true;
                    }
                    if ((this.dayCounts[1] > 0) && (this.firstRow > (this.dayCounts[0] - this.visibleRows))) {
                        arrowFlags[1] = true;
                    }
                    // А также ведущая стрелка
                    if (arrowFlags[0]) {
                        // The header slot uses savedMonths[0] while firstRow is still inside the
                        // first block, and savedMonths[1] otherwise. Slot 13 + n - 1 is the same
                        // mapping screen 5 uses for currentMonth.
                        fontRenderer.drawSlot(backGraphics, 13 + savedMonths[0] - 1, sx + tableWidth, sy, 1, 1);
                    } else {
                        // Otherwise the top row is the separator or later, so the second month is
                        // named.
                        fontRenderer.drawSlot(backGraphics, 13 + savedMonths[1] - 1, sx + tableWidth, sy, 1, 1);
                    }
                    // Сдвигаем
                    sy += 2 + fontHeight;
                    // Таблица перечня
                    this.fontRenderer.setSpacing(1, 4);
                    this.backGraphics.setClip(sx, sy, this.tableWidth, this.screenHeight - sy);
                    // Колонки
                    backGraphics.setColor(0xFFFF9900);
                    backGraphics.fillRect(sx, sy, this.tableWidth, this.lineHeight);
                    // Заголовки
                    int cx = sx + (this.labelWidth - 1);
                    // cx walks right from the end of the day label, one cell per column, and each
                    // header is centred at cx - cellHalfWidth.
                    for(int i = 0 ; i < this.columnCount; i++){
                        cx += this.cellWidth;
                        // Slot 32 + column index is that prayer's name, so firstColumn shifts
                        // which names appear.
                        this.fontRenderer.drawSlot(this.backGraphics, 31 + 1 + this.firstColumn + i, cx - cellHalfWidth, sy, 2, 2);
                    }
                    int cy = 0;
                    int cz = sy + this.lineHeight;
                    // Строки данных
                    hitX[0] = sx + labelWidth + 2;
                    // The zone covers only the time cells, not the day labels.
                    hitY[0] = cz;
                    hitWidth[0] = cellWidth * columnCount;
                    hitHeight[0] = lineHeight * visibleRows;
                    for(int i = 0 ; i < this.visibleRows; i++){
                        // Перебираем ------------------------
                        cx = sx;
                        // The row shade follows the absolute row number, so stripes stay attached
                        // to their rows while scrolling.
                        backGraphics.setColor(lightColors[(i + this.firstRow) % 2]);
                        backGraphics.fillRect(cx, cz, this.tableWidth, this.lineHeight);
                        backGraphics.setColor(lightColors[(i + this.firstRow + 1) % 2 ]);
                        // The day label cell uses the opposite shade.
                        backGraphics.fillRect(cx, cz, this.labelWidth + 2, this.lineHeight);
                        int ap = 0;
                        // cy is the combined row: rows 0 to dayCounts[0] - 1 belong to slot 0,
                        // then comes one separator row, then slot 1.
                        cy = this.firstRow + i;
                        // Когда дошло до разделительной линии
                        if (cy == this.dayCounts[0]) {
                            // With 31 days in slot 0, row 31 is the separator, showing the second
                            // month's name across the table.
                            backGraphics.setColor(0xFFFFFF);
                            backGraphics.fillRect(cx, cz, this.tableWidth, this.lineHeight);
                            fontRenderer.drawSlot(backGraphics, 13 + savedMonths[1] - 1, screenWidth / 2, cz, 1, 2);
                            cz += this.lineHeight;
                            continue;
                        }
                        // Строка второго месяца
                        if (cy > this.dayCounts[0]) {
                            // Row 32 in that example becomes slot 1, index 0, labelled day 1.
                            ap++;
                            cy -= this.dayCounts[0] + 1;
                        }
                        // День
                        int dx = cx + (this.labelWidth + 1);
                        // Подсвечиваем текущий день
                        if (this.highlightRow == this.firstRow + i) this.fontRenderer.drawText(this.backGraphics, String.valueOf(cy + 1), dx, cz, 0, 1);
                        else this.fontRenderer.drawText(this.backGraphics, String.valueOf(cy + 1), dx, cz, 1, 1);
                        // Значения
                        dx -= 2;
                        // dx starts 2 px left of the label edge and advances one cell per column,
                        // and each time is drawn timeOffsetX in from the cell's right edge.
                        for(int ix = 0 ; ix < this.columnCount; ix++){
                            dx += this.cellWidth;
                            // Значение
                            short hh = this.schedule[ap][cy][this.firstColumn + ix];
                            // Minutes since midnight split into hours and minutes, so 1265 gives
                            // 21 h 5 min.
                            int minutes = hh % 60;
                            int hours = (hh - minutes) / 60;
                            // Times of 24 h and later wrap into the day, so 1470 minutes shows as
                            // 00:30.
                            if (hours >= 24) hours -= 24;
                            String timeText = "";
                            // Both parts are padded to two digits, so 7 h 5 min becomes 07:05.
                            if (hours < 10) timeText += "0";
                            timeText += (String.valueOf(hours) + ":");
                            if (minutes < 10) timeText += "0";
                            timeText += String.valueOf(minutes);
                            // Подсвечиваем текущий день
                            if (this.highlightRow == this.firstRow + i) this.fontRenderer.drawText(this.backGraphics, timeText, dx - this.timeOffsetX, cz, 0, 1);
                            else this.fontRenderer.drawText(this.backGraphics, timeText, dx - this.timeOffsetX, cz, 1, 1);
                        }
                        cz += this.lineHeight;
                    }
                } break;
          case 7: {
          // Шкала выбора громкости громкости
          int textY = logoHeight + 2 + 2;
            this.fontRenderer.drawSlot(this.backGraphics, 7, (this.screenWidth / 2), textY + textOffsetY, 0, 2);
            // Сдвигаем
            textY += lineSpacing;
            // Жестко определяем координаты ивсех пунктиков
            int sx = (this.screenWidth - this.sliderWidth) / 2;
            // The slider is centred in the space below the title.
            int sy = textY + ((((this.screenHeight - textY) - this.sliderHeight)) / 2);
            hitX[0] = sx;
            hitY[0] = sy;
            hitWidth[0] = this.sliderWidth;
            hitHeight[0] = this.sliderHeight;
            // Volume in whole tenths for the drawing below.
            int tenths = volume / 10;
            // Донорисовка
            if (volumeImage != null) {
                backGraphics.setClip(sx, sy, sliderWidth, this.sliderHeight);
                this.backGraphics.drawImage(this.volumeImage, sx - this.sliderWidth, sy, Graphics.TOP | Graphics.LEFT);
                // setClip replaces the previous clip rather than narrowing it. volumeImage holds
                // two frames side by side, each sliderWidth wide. The second frame fills the
                // slider, then the top (10 - tenths) * sliderStep rows of the first frame are
                // drawn over it. For example, volume 70 gives tenths 7 and an overlay height of 3
                // * sliderStep. volume / 10 truncates, so 75 also gives 7.
                backGraphics.setClip(sx, sy, sliderWidth, (10 - tenths) * this.sliderStep);
                this.backGraphics.drawImage(this.volumeImage, sx, sy, Graphics.TOP | Graphics.LEFT);
            }
            // Текстик со значением
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            // Labels for the top and bottom of the scale.
            fontRenderer.drawText(backGraphics, "100", sx + sliderWidth - 2, sy - lineHeight, 1, 1);
            fontRenderer.drawText(backGraphics, "0", sx + (sliderWidth * 2) / 3 - 2, sy + this.sliderHeight, 1, 1);
            // The value label follows the level. Its y is where the overlay ends, 3 * sliderStep
            // below the top at volume 70, raised by half a line, and it moves right as the volume
            // grows.
            fontRenderer.drawText(backGraphics, String.valueOf(volume), sx + (sliderWidth * (tenths + 20) / 30) + 5, sy + (10 - tenths) * this.sliderStep - lineHeight / 2, 1, 0);
            break;
          }
          case 8: {
          // Чекбоксы на установку каждого из проигрывателей
          int textY = logoHeight + 2 + 2;
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            fontRenderer.drawSlot(backGraphics, 8, screenWidth / 2, textY + textOffsetY, 0, 2);
            // Сдвигаем
            textY += fontHeight;
            // Two rows of fontHeight each.
            int total = 2 * fontHeight;
            // Ширина текста
            int rowWidth = fontRenderer.slotWidth(26);
            // The row width fits the longer of the two checkbox labels, plus 4 px.
            if (fontRenderer.slotWidth(27) > rowWidth) rowWidth = fontRenderer.slotWidth(27);
            rowWidth += 4;
            int sy = textY + ((this.screenHeight - textY) - total) / 2;
            int sx = (this.screenWidth - rowWidth) / 2;
            // The zone starts at the checkbox, fontHeight + 4 px left of the text, so tapping the
            // box counts too.
            hitX[0] = sx - fontHeight - 4;
            hitY[0] = sy;
            hitWidth[0] = rowWidth + fontHeight + 4;
            hitHeight[0] = total;
            // Первый пункт
            backGraphics.setColor(lightColors[0]);
            this.backGraphics.fillRect(sx, sy, rowWidth, fontHeight);
            fontRenderer.drawSlot(backGraphics, 26, sx + 2, sy - 1, 1, 0);
            backGraphics.setColor(0x000000);
            // Выделение
            int focusY = 0;
            // Remembers which row gets the focus frame drawn at the end.
            if (this.focus == 0) focusY = sy;
            // Рисовка чекбокса
            int boxX = sx - (fontHeight + 4);
            // Box outline for bit 1.
            backGraphics.drawRect(boxX, sy + 1, fontHeight - 2, fontHeight - 2);
            // A set bit gets a filled square, or the check image when auxImage has loaded.
            if ((flags & 1) > 0) {
                if (this.auxImage == null) {
                    backGraphics.fillRect(boxX + 2, sy + 3, fontHeight - 5, fontHeight - 5);
                } else {
                    // The clip shows only an auxHeight by auxHeight square of the image, placed at
                    // the box's bottom edge.
                    backGraphics.setClip(boxX + 1, sy + fontHeight - auxHeight, auxHeight, auxHeight);
                    this.backGraphics.drawImage(this.auxImage, boxX + 1, sy + fontHeight - auxHeight, Graphics.TOP | Graphics.LEFT);
                    backGraphics.setClip(0, 0, screenWidth, screenHeight);
                }
            }
            sy += fontHeight;
            // Второй пункт
            sx = (this.screenWidth - rowWidth) / 2;
            // Текст
            backGraphics.setColor(lightColors[1]);
            this.backGraphics.fillRect(sx, sy, rowWidth, fontHeight);
            fontRenderer.drawSlot(backGraphics, 27, sx + 2, sy - 1, 1, 0);
            backGraphics.setColor(0x000000);
            // Выделение
            if (this.focus == 1) focusY = sy;
            // Рисовка чекбокса
            boxX = sx - (fontHeight + 4);
            backGraphics.drawRect(boxX, sy + 1, fontHeight - 2, fontHeight - 2);
            // The same drawing for the second row and bit 2.
            if ((flags & 2) > 0) {
                if (this.auxImage == null) {
                    backGraphics.fillRect(boxX + 2, sy + 3, fontHeight - 5, fontHeight - 5);
                } else {
                    backGraphics.setClip(boxX + 1, sy + fontHeight - auxHeight, auxHeight, auxHeight);
                    this.backGraphics.drawImage(this.auxImage, boxX + 1, sy + fontHeight - auxHeight, Graphics.TOP | Graphics.LEFT);
                    backGraphics.setClip(0, 0, screenWidth, screenHeight);
                }
            }
            // Рамка немножко
            sx = (this.screenWidth - rowWidth) / 2;
            // The frame is itemHeight tall, one font line, around the focused row.
            this.backGraphics.drawRect(sx, focusY, rowWidth - 1, itemHeight - 1);
            this.backGraphics.drawRect(sx - 1, focusY - 1, rowWidth + 1, itemHeight + 1);
          } break;
          case 9: {
          // Кнопки треков и полоса прогресса
          int textY = logoHeight + 2 + 2;
            // Title slot 9 heads the player screen.
            fontRenderer.drawSlot(backGraphics, screen, screenWidth / 2, textY + textOffsetY, 0, 2);
            // Жестко определяем координаты ивсех пунктиков
            int sx = sliderStep / 2;
            // Buttons sit at the bottom left, with a margin of half a sliderStep from the edges.
            int sy = this.screenHeight - buttonSize - sliderStep / 2;
            int tx = 0;
            // Опущено
            if (this.isPlaying) tx = -buttonSize;
            // Предварительные расчеты
            hitX[0] = sx;
            // Zones 0 and 1 are the two button squares.
            hitY[0] = sy;
            hitWidth[0] = this.buttonSize;
            hitHeight[0] = this.buttonSize;
            // The second button is one button plus half a step to the right of the first.
            hitX[1] = sx + buttonSize + sliderStep / 2;
            hitY[1] = sy;
            hitWidth[1] = this.buttonSize;
            hitHeight[1] = this.buttonSize;
            // Донорисовка
            if (buttonsImage != null) {
                // Нижнее навигационное меню
                backGraphics.setClip(sx, sy, buttonSize, buttonSize);
                // buttonsImage holds both buttons side by side, each buttonSize wide. The second
                // button is drawn shifted left by buttonSize, so its clip shows the image's right
                // half. When isPlaying is set, both are shifted up by buttonSize to show the
                // image's second row.
                backGraphics.drawImage(this.buttonsImage, sx, sy + tx, Graphics.TOP | Graphics.LEFT);
                // Вторая стрелка
                sx += buttonSize + sliderStep / 2;
                backGraphics.setClip(sx, sy, buttonSize, buttonSize);
                // Shifted left by one button width, so the clip shows the right half of the image.
                backGraphics.drawImage(this.buttonsImage, sx - buttonSize, sy + tx, Graphics.TOP | Graphics.LEFT);
            }
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            // Время
            fontRenderer.drawText(backGraphics, this.progressText, this.screenWidth / 2, sy - this.fontHeight, 1, 2);
            // Полоса просмотра
            // Центр
            int barY = sy + buttonSize / 2;
            // Ширина
            sx = sx + (buttonSize + sliderStep / 2);
            // The bar runs from half a step right of the second button to 2 px short of the right
            // margin.
            int width = this.screenWidth - sx - sliderStep / 2 - 2;
            // Фон полос
            backGraphics.setColor(0xC0C0C0);
            // Grey background 1 px larger on every side than the filled part.
            backGraphics.fillRect(sx - 1, barY - barHalfHeight - 1, width + 2, barHalfHeight * 2 + 2);
            // Значение
            if (maxTicks > 0) {
                // Filled length is proportional to the ticks played. 225 of 450 ticks on a 160 px
                // bar fill 80 px.
                int value = playbackOffset * width / maxTicks;
                backGraphics.setColor(0x0000FF);
                backGraphics.fillRect(sx, barY - barHalfHeight, value, barHalfHeight * 2);
            }
          } break;
          case 10:
          case 12:
          case 103: {
          // Текстовый список
          int textY = logoHeight + 2 + 2;
            // The error screen 103 has no title. Its text uses the same panel.
            if (screen != 103) {
                this.fontRenderer.drawSlot(this.backGraphics, screen, (this.screenWidth / 2), textY + textOffsetY, 0, 2);
            }
            // Список
            int sx = this.panelX;
            // The panel starts at the table's top y.
            int sy = this.listBottom;
            // Предварительные расчеты
            hitX[0] = sx;
            hitY[0] = sy;
            hitWidth[0] = this.panelWidth;
            hitHeight[0] = this.panelHeight;
            // Фон
            backGraphics.setColor(0xFFFFFF);
            backGraphics.fillRect(sx - 2, sy - 2, this.panelWidth + 4, this.panelHeight + 4);
            // Количество пунктов
            int maxItems = this.firstTextLine;
            int firstItem = 0;
            // Пункты, помещающиеся в экран
            while ((firstItem < this.listPageSize) && (maxItems < this.textLineCount)) {
                // Draws slots 40 + line from firstTextLine until the page holds listPageSize lines
                // or the text runs out. With textLineCount 30, firstTextLine 25 and listPageSize
                // 12, only 5 lines are drawn.
                fontRenderer.drawSlot(backGraphics, 40 + maxItems, sx, sy, 1, 0);
                sy += this.lineHeight;
                firstItem++;
                maxItems++;
            }
            break;
          }
          case 37: {
          // Сообщение загрузки
          int textY = logoHeight + 2 + 2;
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            // Confirmation before downloading the list of sound files. Yes starts Loader step 3.
            fontRenderer.drawSlot(backGraphics, 37, screenWidth / 2, textY + textOffsetY, 0, 2);
            // Сдвигаем
            textY += lineSpacing;
            // Текст
            this.fontRenderer.drawText(this.backGraphics, "Загрузить список", (this.screenWidth / 2), textY + textOffsetY, 1, 2);
            // Сдвигаем
            textY += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "звуковых файлов", (this.screenWidth / 2), textY + textOffsetY, 1, 2);
            // Сдвигаем
            textY += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "с записями азанов ?", (this.screenWidth / 2), textY + textOffsetY, 1, 2);
           } break;
          case 100: {
              // The strip grows by a fifteenth of the width each tick and covers the screen after
              // 15 ticks. On a 240 px screen, tick 5 gives 80 px.
              int aw = (animTick * screenWidth) / 15;
              backGraphics.setColor(0x0000FF);
              backGraphics.fillRect(0, screenHeight - 6, aw, 4);
          } break;
          case 102: {
          // Сплэшскрин
            int scrWidth = getWidth();
            // Uses the current canvas size, not the size stored at construction, and clips to it.
            int scrHeight = getHeight();
            // Закраска обоев
            backGraphics.setColor(0xFFFFFF);
            backGraphics.setClip(0, 0, scrWidth, scrHeight);
            backGraphics.fillRect(0, 0, scrWidth, scrHeight);
            // Середина
            int cx = scrWidth / 2;
            int cy = scrHeight / 2;
            if (muezzinImage != null) {
                // The picture is centred on the screen.
                backGraphics.drawImage(muezzinImage, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
            }
            // Индикатор загрузки
            if (prayerIndex >= 0) {
                // Maps prayerIndex to slots 32..36 with a shift of one. Index 0 draws slot 36, 1
                // draws 32, and 4 draws 35. The indicator sits barHeight above the bottom, or one
                // pixel higher on odd heights.
                int mi = (prayerIndex + 4) % 5;
                // prayerIndex was last set by nextPrayerTime when isInPrayerWindow advanced
                // alarmTime. It therefore names the prayer after the one that just began, and the
                // shift by one in mi selects that one.
                fontRenderer.drawSlot(backGraphics, 32 + mi, cx, 2 * cy - barHeight, 1, 2);
            }
          } break;
          case 104: {
          // Картинка загрузки
          int textY = logoHeight + 2 + 2;
            this.fontRenderer.drawText(this.backGraphics, ("ЗАГРУЗКА"), (this.screenWidth / 2), textY + textOffsetY, 0, 2);
            // Сдвигаем
            textY += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, ("Пожалуйста, подождите"), (this.screenWidth / 2), textY, 1, 2);
            // Сдвигаем
            textY += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, ("Идет загрузка"), (this.screenWidth / 2), textY, 1, 2);
            // Полоса загрузки
            // Разница по ширине
            int width = barWidth - barHeight;
            // Коорданат вставки
            int value = animTick % (width * 2);
            // The marker bounces between 0 and width, one pixel per tick. With barWidth 170 and
            // barHeight 20, width is 150, and tick 200 gives 200 % 300 = 200, reflected to 100.
            if (value > width) value = 2 * width - value;
            // Центр
            int barY = this.screenHeight - (lineSpacing * 2);
            // Фон полос
            backGraphics.setColor(0xC0C0C0);
            backGraphics.fillRect(barX - 1, barY - barHalfHeight - 1, barWidth + 2, barHalfHeight * 2 + 2);
            // Ключ
            if (loadStage == 3) backGraphics.setColor(0x0000FF);
            else if (loadStage == 2) backGraphics.setColor(0x2222FF);
                    else backGraphics.setColor(0x4444FF);
            backGraphics.fillRect(barX + value, barY - barHalfHeight, barHeight, barHalfHeight * 2);
          } break;
          case 105: {
          // Картинка загружено
          int textY = logoHeight + 2 + 2;
            this.fontRenderer.drawText(this.backGraphics, ("ЗАГРУЗКА"), (this.screenWidth / 2), textY + textOffsetY, 0, 2);
            // Сдвигаем
            textY += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, ("Завершена успешно"), (this.screenWidth / 2), textY, 1, 2);
          } break;
          case 106: {
          // Загрузка перечня аудио с серва
          int textY = logoHeight + 2 + 2;
            // The same bounce bar as screen 104, without stage colours, while the sound-file list
            // loads.
            this.fontRenderer.drawSlot(this.backGraphics, 37, (this.screenWidth / 2), textY + textOffsetY, 0, 2);
            // Сдвигаем
            textY += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, "Пожалуйста, подождите", (this.screenWidth / 2), textY, 1, 2);
            // Сдвигаем
            textY += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "Идет загрузка списка", (this.screenWidth / 2), textY, 1, 2);
            // Сдвигаем
            textY += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "звуковых файлов", (this.screenWidth / 2), textY, 1, 2);
            // Полоса загрузки
            // Разница по ширине
            int width = barWidth - barHeight;
            // Коорданат вставки
            int value = animTick % (width * 2);
            if (value > width) value = 2 * width - value;
            // Центр
            int barY = this.screenHeight - (lineSpacing * 2);
            // Фон полос
            backGraphics.setColor(0xC0C0C0);
            backGraphics.fillRect(barX - 1, barY - barHalfHeight - 1, barWidth + 2, barHalfHeight * 2 + 2);
            // Ключ
            backGraphics.setColor(0x0000FF);
            backGraphics.fillRect(barX + value, barY - barHalfHeight, barHeight, barHalfHeight * 2);
          } break;
          case 107: {
          // Список звуковых файлов
          int textY = logoHeight + 2 + 2;
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            // Title slot 37 heads all the sound-file screens.
            this.fontRenderer.drawSlot(this.backGraphics, 37, (this.screenWidth / 2), textY + textOffsetY, 0, 2);
            // Сдвигаем
            textY += lineSpacing;
            // Все по пунктам
            int min = 0;
            // mediaIds and mediaTitles must be filled by a list download before this screen is
            // shown.
            int height = this.itemHeight * this.mediaIds.length;
            int max = this.mediaIds.length;
            if (height > ((this.screenHeight - textY))) {
                int remainder = (this.screenHeight - textY) % this.itemHeight;
                max = ((this.screenHeight - textY) - remainder) / this.itemHeight;
                height = max * this.itemHeight;
                // The same windowing as screen 4: min is the first shown item, chosen so
                // currentIndex lands on the last visible row.
                if (this.currentIndex >= max) min = this.currentIndex - max + 1;
            }
            int sy = textY + ((((this.screenHeight - textY)) - height) / 2);
            int sx = (this.screenWidth - this.contentWidth) / 2;
            int yChoice = 0;
            // Все по пунктам
            for (int ia = 0; ia < max; ia++) {
                // Полоса пунктов
                backGraphics.setColor(lightColors[(min + ia) % 2]);
                this.backGraphics.fillRect(sx, sy, this.contentWidth, this.itemHeight);
                // Текст статуса
                this.fontRenderer.drawText(this.backGraphics, this.mediaTitles[min + ia], (this.screenWidth / 2), sy, 1, 2);
                // Y выделения
                if (min + ia == this.currentIndex) yChoice = sy;
                sy += this.itemHeight;
            }
            // Выделение
            this.backGraphics.setColor(0x000000);
            this.backGraphics.drawRect(sx, yChoice, this.contentWidth - 1, this.itemHeight - 1);
            this.backGraphics.drawRect(sx - 1, yChoice - 1, this.contentWidth + 1, this.itemHeight + 1);
            break;
          }
          case 108: {
          // Загрузить выбранный файл
          int textY = logoHeight + 2 + 2;
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            // Confirmation for the chosen file. Yes starts Loader step 4.
            this.fontRenderer.drawSlot(this.backGraphics, 37, (this.screenWidth / 2), textY + textOffsetY, 0, 2);
            // Сдвигаем
            textY += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, "Загрузить выбранный", (this.screenWidth / 2), textY + textOffsetY, 1, 2);
            // Сдвигаем
            textY += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "звуковой файл?", (this.screenWidth / 2), textY + textOffsetY, 1, 2);
            break;
          }
          case 109: {
          // Загрузка выбранного
          int textY = logoHeight + 2 + 2;
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            this.fontRenderer.drawSlot(this.backGraphics, 37, (this.screenWidth / 2), textY + textOffsetY, 0, 2);
            // Сдвигаем
            textY += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, "Пожалуйста, подождите.", (this.screenWidth / 2), textY + textOffsetY, 1, 2);
            // Сдвигаем
            textY += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "Идет загрузка", (this.screenWidth / 2), textY + textOffsetY, 1, 2);
            // Сдвигаем
            textY += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "звукового файла.", (this.screenWidth / 2), textY + textOffsetY, 1, 2);
            // Сдвигаем
            textY += lineHeight;
            // Полоса загрузки
            int sy = textY + lineHeight;
            // The progress line and bar appear only once the size is known.
            if (this.totalBytes > 0) {
                // >> 10 gives whole kilobytes, so 25000 bytes shows as 24.
                int tx = this.bytesDone >> 10;
                int ty = this.totalBytes >> 10;
                this.fontRenderer.drawText(this.backGraphics, "Закачано " + tx + " из " + ty + " КБ", (this.screenWidth / 2), sy + textOffsetY, 1, 2);
                // Разница по ширине
                int width = barWidth * this.bytesDone / this.totalBytes;
                // Центр
                int barY = sy;
                // Фон полос
                backGraphics.setColor(0xC0C0C0);
                backGraphics.fillRect(barX - 1, barY - barHalfHeight - 1, barWidth + 2, barHalfHeight * 2 + 2);
                // Ключ
                backGraphics.setColor(0x0000FF);
                // The filled width is barWidth * bytesDone / totalBytes, in int arithmetic. The
                // product stays exact while it is under 2^31, up to about 9.7 million bytes for
                // barWidth 220.
                backGraphics.fillRect(barX, barY - barHalfHeight, width, barHalfHeight * 2);
            }
            break;
          }
          case 110: {
          // Загрузка файла прошла успешно
          int textY = logoHeight + 2 + 2;
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            this.fontRenderer.drawSlot(this.backGraphics, 37, (this.screenWidth / 2), textY + textOffsetY, 0, 2);
            // Сдвигаем
            textY += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, "Загрузка файла", (this.screenWidth / 2), textY + textOffsetY, 1, 2);
            // Сдвигаем
            textY += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "прошла успешно", (this.screenWidth / 2), textY + textOffsetY, 1, 2);
            break;
          }
          case 111: {
          // Вопрос о проверке списка городов
          int textY = logoHeight + 2 + 2;
            // Shown when the update entry of the city list is chosen. Yes starts Loader step 5.
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            // Сдвигаем
            textY += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, "Проверить список", (this.screenWidth / 2), textY + textOffsetY, 1, 2);
            // Сдвигаем
            textY += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "городов на сервере?", (this.screenWidth / 2), textY + textOffsetY, 1, 2);
            break;
          }
          case 112: {
          // Загрузка списка городов
          int textY = logoHeight + 2 + 2;
            // Сдвигаем
            textY += lineSpacing;
            // A bounce bar like screen 106 follows while the city list loads.
            this.fontRenderer.drawText(this.backGraphics, "Пожалуйста, подождите", (this.screenWidth / 2), textY, 1, 2);
            // Сдвигаем
            textY += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "Идет загрузка списка", (this.screenWidth / 2), textY, 1, 2);
            // Сдвигаем
            textY += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "городов", (this.screenWidth / 2), textY, 1, 2);
            // Полоса загрузки
            // Разница по ширине
            int width = barWidth - barHeight;
            // Коорданат вставки
            int value = animTick % (width * 2);
            if (value > width) value = 2 * width - value;
            // Центр
            int barY = this.screenHeight - (lineSpacing * 2);
            // Фон полос
            backGraphics.setColor(0xC0C0C0);
            backGraphics.fillRect(barX - 1, barY - barHalfHeight - 1, barWidth + 2, barHalfHeight * 2 + 2);
            // Ключ
            backGraphics.setColor(0x0000FF);
            backGraphics.fillRect(barX + value, barY - barHalfHeight, barHeight, barHalfHeight * 2);
            break;
          }
          default: {
            // sy starts one step above listY because each present row adds lineSpacing before it
            // is drawn.
            int sy = listY - lineSpacing;
            // обрезка начальной полосы
            if ((menuCodes[0] != -1) && (menuCodes[4] != -1)) {
                // When both the title and the fifth row exist, the block moves up so that seven
                // line steps, including an extra text line, still end at the screen bottom.
                if (sy + lineSpacing * 7 > this.screenHeight) sy = this.screenHeight - lineSpacing * 7;
            }
            int mx = 0;
            int halfWidth = barWidth / 2;
            // Все по пунктам
            for (int id = 0; id < 5; id++) {
                // Absent rows take no vertical space.
                if (menuCodes[id] == -1) continue;
                // Координата Х
                int sx = this.screenWidth - ((this.screenWidth * (animTick - id)) / 8);
                // Rows slide in from the right, one tick apart. On a 240 px screen, row 1 at tick
                // 5 is at 240 - 240 * 4 / 8 = 120 and stops at barX. setScreen resets animTick, so
                // every screen change replays the slide.
                if (sx < this.barX) sx = this.barX;
                // заголовочный
                sy += this.lineSpacing;
                // Row 0 is the title: text only, with no bar and no touch zone.
                if (id == 0) {
                    backGraphics.setClip(0, sy + textOffsetY, screenWidth, fontHeight);
                    fontRenderer.drawSlot(backGraphics, menuCodes[id], sx + halfWidth, sy + textOffsetY, 0, 2);
                } else {
                    backGraphics.setClip(sx, sy, barWidth, barHeight);
                    // Координаты
                    hitX[mx] = sx;
                    // Zones are numbered only for drawn bars, so zone j is the j-th present item.
                    // When menuCodes has no gaps, that is focusIndex j + 1. The zones follow the
                    // bars while they slide.
                    hitY[mx] = sy;
                    hitWidth[mx] = barWidth;
                    hitHeight[mx] = barHeight;
                    mx++;
                    // Фонок и контурчик
                    if (id == focusIndex) {
                        // The focused bar has light bottom and right edges and dark top and left
                        // edges. Unfocused bars have the reverse, which looks pressed versus
                        // raised.
                        backGraphics.drawImage(focusedItemImage, sx, sy, Graphics.TOP | Graphics.LEFT);
                        backGraphics.setColor(0xFFB94F);
                        backGraphics.drawLine(sx, sy + barHeight - 1, sx + barWidth - 1, sy + barHeight - 1);
                        backGraphics.drawLine(sx + barWidth - 1, sy, sx + barWidth - 1, sy + barHeight - 1);
                        backGraphics.setColor(0x402600);
                        backGraphics.drawLine(sx, sy, sx, sy + barHeight - 1);
                        backGraphics.drawLine(sx, sy, sx + barWidth - 1, sy);
                    } else {
                        backGraphics.drawImage(itemImage, sx, sy, Graphics.TOP | Graphics.LEFT);
                        backGraphics.setColor(0x402600);
                        backGraphics.drawLine(sx, sy + barHeight - 1, sx + barWidth - 1, sy + barHeight - 1);
                        backGraphics.drawLine(sx + barWidth - 1, sy, sx + barWidth - 1, sy + barHeight - 1);
                        backGraphics.setColor(0xFFB94F);
                        backGraphics.drawLine(sx, sy, sx, sy + barHeight - 1);
                        backGraphics.drawLine(sx, sy, sx + barWidth - 1, sy);
                    }
                    // The text clip spans the full width, so a caption is not cut off at the bar's
                    // edges.
                    backGraphics.setClip(0, sy + textOffsetY, screenWidth, fontHeight);
                    if (id == focusIndex) {
                        // Текст
                        fontRenderer.drawSlot(backGraphics, menuCodes[id], sx + halfWidth, sy + textOffsetY, 2, 2);
                        // Доткст
                        if (this.extraValue == 0) {
                            // extraValue 0 draws extraText under the focused bar, and a positive
                            // value draws that slot instead. Either way, the rows that follow move
                            // down one lineSpacing to make room.
                            fontRenderer.drawText(backGraphics, this.extraText, sx + halfWidth, sy + barHeight, 1, 2);
                            sy += lineSpacing;
                        }
                        // или док
                        if (this.extraValue > 0) {
                            fontRenderer.drawSlot(backGraphics, this.extraValue, sx + halfWidth, sy + barHeight, 1, 2);
                            sy += lineSpacing;
                        }
                    } else fontRenderer.drawSlot(backGraphics, menuCodes[id], sx + halfWidth, sy + textOffsetY, 1, 2);
                }
            }
          } break;
        }
        // Unclip
        backGraphics.setClip(ox, oy, ow, oh);
        // One copy of the finished frame to the screen.
        graphics.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void commandAction(Command cmd, Displayable d) {

        // The next prayer time is saved first. scheduleExit receives it only when autostart (bit
        // 4) is on, and 0 otherwise.
        if (cmd == exitCommand) {
            this.alarmTime = nextPrayerTime();
            saveOptions();
            if ((flags & 4) == 0) this.alarmTime = 0L;
            midlet.scheduleExit(this.alarmTime);
        } else if (cmd == selectCommand) {
            // Select acts like the centre key '5', code 53, so every screen's key logic handles
            // it.
            keyPressed(53);
        } else if (cmd == backCommand || cmd == noCommand) {
            goBack();
        } else if (cmd == okCommand) {
            goBack();
        } else if (cmd == yesCommand) {
            // Each Yes acts only on its own confirmation screen and only while no loader runs. The
            // progress screen is shown before the thread starts.
            if (this.screen == 5) {
                if (this.loader == null) {
                    setScreen(104);
                    // Step 0 downloads a month schedule, 3 the sound-file list with paths, 4 the
                    // chosen file and 5 the city list.
                    this.loader = new Loader(this, 0);
                    this.loader.start();
                }
            } else if (this.screen == 37) {
                if (this.loader == null) {
                    setScreen(106);
                    this.loader = new Loader(this, 3);
                    this.loader.start();
                }
            } else if (this.screen == 108) {
                if (this.loader == null) {
                    setScreen(109);
                    this.loader = new Loader(this, 4);
                    this.loader.start();
                }
            } else if (this.screen == 111) {
                if (this.loader == null) {
                    setScreen(112);
                    this.loader = new Loader(this, 5);
                    this.loader.start();
                }
            }
        } else if (cmd == playCommand || cmd == pauseCommand) {
            keyPressed(53);
        } else if (cmd == cancelCommand) {
            // Cancel stops the loader, whose blocked read then fails, and shows the
            // interrupted-download message, code 8.
            if (this.loader != null) { this.loader.cancel(); this.loader = null; this.errorCode = 8; this.setScreen(103); }
            // It then undoes the slot that setScreen(5) prepared, so a half-filled month is never
            // kept or saved.
            if (this.loadSlot >= 0) {
                this.dateKeys[this.loadSlot]       = null;
                this.savedMonths[this.loadSlot] = 0;
                this.savedYears[this.loadSlot] = 0;
                this.dayCounts[this.loadSlot]   = 0;
                this.schedule[this.loadSlot]    = null;
                this.loadSlot = -1;
            }
        }
    }

    /** Background network task; the step chosen at creation selects the server request. */
    private static final class Loader extends Thread {
        /**
         * Prefix of every request. Paths from the sound-file list are appended to it.
         */
        private String baseUrl = "http://service.example/serv/";
        /**
         * Selects the branch of run() and is read by setScreen(103) to decide whether a slot must
         * be rolled back.
         */
        private int    step = 0;
        private HttpConnection httpConn = null;
        private DataInputStream inputStream = null;
        private MessageConnection smsConn = null;
        private int    responseCode = 0;
        /**
         * Set by cancel on the UI thread and checked by the read loops and parseResponse between
         * reads.
         */
        private boolean cancelled = false;
        private final PrayerCanvas owner;

        Loader(PrayerCanvas owner, int step) {
            this.owner = owner;
            this.step = step;
        }

        /**
         * Closing the open stream and connection makes a blocked read throw, which ends run
         * through its IOException branch with code 8.
         */
        public final void cancel() {
            this.cancelled = true;
            if (this.inputStream != null) try { this.inputStream.close(); } catch (IOException e) {}
            if (this.httpConn    != null) try { this.httpConn.close(); } catch (IOException e) {}
            if (this.smsConn     != null) try { this.smsConn.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
        }

        public final void run() {
            this.cancelled = false;
            // Platform name sent with the check request, URL-encoded.
            String platform = System.getProperty("microedition.platform");
            try {
                switch (this.step) {
                    // Three phases, each run only while errorCode is still 0: check, SMS,
                    // download. loadStage tells screen 104 which phase is running.
                    case 0:
                        // ── Check with the server ───────────────────────────
                        owner.loadStage = 1;
                        // The check query carries the city id, the month key and the screen size.
                        this.httpConn = (HttpConnection) Connector.open(
                                new StringBuffer().append(this.baseUrl).append("check.php?a=check&c=")
                                        .append(String.valueOf(owner.cityId))
                                        .append("&m=").append(owner.currentMonthKey)
                                        .append("&w=").append(getScreenWidth(owner))
                                        .append("&h=").append(getScreenHeight(owner))
                                        .append("&p=").append(urlEncode(platform))
                                        .toString());
                        this.responseCode = this.httpConn.getResponseCode();
                        if (this.responseCode == 200) {
                            this.inputStream = this.httpConn.openDataInputStream();
                            // The check reply sets smsNumber and activationCode through its 's'
                            // and 'k' records.
                            parseResponse(this.inputStream);
                            this.inputStream.close(); this.inputStream = null;
                        } else { PrayerCanvas.setErrorCode(owner, 4); }
                        this.httpConn.close();

                        if (getErrorCode(owner) == 0) {
                            // ── Send the activation SMS ─────────────────────
                            owner.loadStage = 2;
                            // The literal FREE skips the SMS. Any other number gets a message.
                            if (!owner.smsNumber.equals("FREE")) {
                                String addr = new StringBuffer().append("sms://")
                                        .append(owner.smsNumber).toString();
                                try {
                                    this.smsConn = (MessageConnection) Connector.open(addr);
                                    TextMessage m = (TextMessage) this.smsConn.newMessage("text");
                                    // The message text is AZAN, a space and the activation code
                                    // from the check reply.
                                    m.setPayloadText(new StringBuffer().append("AZAN ")
                                            .append(owner.activationCode).toString());
                                    this.smsConn.send(m);
                                } catch (Exception e) { PrayerCanvas.setErrorCode(owner, 12); }
                                finally {
                                    // The SMS connection is closed whether the send worked or not.
                                    // A failure is reported as code 12.
                                    if (this.smsConn != null) { try { this.smsConn.close(); } catch (Exception ex) {} this.smsConn = null; }
                                }
                            }
                        }

                        if (getErrorCode(owner) == 0) {
                            // ── Download the schedule ───────────────────────
                            owner.loadStage = 3;
                            // The download sends the activation code. The reply's 'T' header
                            // allocates the slot, and its day lines fill it.
                            this.httpConn = (HttpConnection) Connector.open(
                                    new StringBuffer().append(this.baseUrl).append("check.php?a=get&c=")
                                            .append(String.valueOf(owner.cityId))
                                            .append("&m=").append(owner.currentMonthKey)
                                            .append("&k=").append(owner.activationCode)
                                            .toString());
                            this.responseCode = this.httpConn.getResponseCode();
                            if (this.responseCode == 200) {
                                this.inputStream = this.httpConn.openDataInputStream();
                                parseResponse(this.inputStream);
                                this.inputStream.close(); this.inputStream = null;
                            } else { PrayerCanvas.setErrorCode(owner, 5); }
                            this.httpConn.close();
                        }

                        // Screen 105 saves the months. Screen 103 shows the error, and setScreen
                        // rolls back the slot for step 0.
                        if (getErrorCode(owner) == 0) { owner.setScreen(105); }
                        else                          { owner.setScreen(103); }
                        break;

                    case 1:
                        // ── Download the media list ─────────────────────────
                        owner.loadStage = 1;
                        // The reply fills mediaIds, titles, types and sizes from 'M' records.
                        this.httpConn = (HttpConnection) Connector.open(
                                new StringBuffer().append(this.baseUrl).append("check.php?a=mlist").toString());
                        this.responseCode = this.httpConn.getResponseCode();
                        if (this.responseCode == 200) {
                            this.inputStream = this.httpConn.openDataInputStream();
                            parseResponse(this.inputStream);
                            this.inputStream.close(); this.inputStream = null;
                        } else { PrayerCanvas.setErrorCode(owner, 4); }
                        this.httpConn.close();
                        if (getErrorCode(owner) == 0) { owner.setScreen(107); }
                        else                          { owner.setScreen(103); }
                        break;

                    case 2:
                        // ── Download media chunks ───────────────────────────
                        owner.loadStage = 1;
                        int chunk = 0;
                        // Requests chunk after chunk until totalBytes is covered, an error occurs
                        // or Cancel is pressed. Each reply's 'a' record copies its bytes into
                        // dataBuffer.
                        while (owner.bytesDone < owner.totalBytes
                                && getErrorCode(owner) == 0 && !this.cancelled) {
                            this.httpConn = (HttpConnection) Connector.open(
                                    new StringBuffer().append(this.baseUrl).append("check.php?a=mget&m=")
                                            .append(owner.selectedMediaId).append("&p=").append(chunk).toString());
                            this.responseCode = this.httpConn.getResponseCode();
                            if (this.responseCode == 200) {
                                this.inputStream = this.httpConn.openDataInputStream();
                                parseResponse(this.inputStream);
                                this.inputStream.close(); this.inputStream = null;
                            } else { PrayerCanvas.setErrorCode(owner, 4); }
                            chunk++;
                            // Progress advances by a whole chunk even for the last, shorter one,
                            // hence the clamp after the loop. totalBytes 50000 takes chunks 0 to
                            // 2, reaching 61440, which is cut back to 50000.
                            owner.bytesDone += owner.bufferSize;
                        }
                        this.httpConn.close();
                        if (owner.bytesDone > owner.totalBytes) {
                            owner.bytesDone = owner.totalBytes;
                        }
                        break;

                    case 3:
                        // ── Download the media URL list ─────────────────────
                        owner.loadStage = 1;
                        // The reply fills the media arrays, including paths and clip lengths, from
                        // 'U' records.
                        this.httpConn = (HttpConnection) Connector.open(
                                new StringBuffer().append(this.baseUrl).append("check.php?a=murl").toString());
                        this.responseCode = this.httpConn.getResponseCode();
                        if (this.responseCode == 200) {
                            this.inputStream = this.httpConn.openDataInputStream();
                            parseResponse(this.inputStream);
                            this.inputStream.close(); this.inputStream = null;
                        } else { PrayerCanvas.setErrorCode(owner, 4); }
                        this.httpConn.close();
                        if (getErrorCode(owner) == 0) { owner.setScreen(107); }
                        else                          { owner.setScreen(103); }
                        break;

                    case 4:
                        // ── Download a media file and hand it to saveFile ───
                        owner.loadStage = 1;
                        String mediaUrl = new StringBuffer().append(this.baseUrl)
                                .append(owner.mediaPaths[owner.currentIndex]).toString();
                        // Set early so screen 109 can show the expected size while connecting.
                        owner.totalBytes = owner.mediaSizes[owner.currentIndex];
                        this.httpConn = (HttpConnection) Connector.open(mediaUrl);
                        this.responseCode = this.httpConn.getResponseCode();
                        if (this.responseCode == 200) {
                            this.inputStream = this.httpConn.openDataInputStream();
                            this.httpConn.getType();
                            int reportedLen  = (int) this.httpConn.getLength();
                            // getLength returns -1 when the server sends no length, so the listed
                            // size wins then. Otherwise the larger of the two sizes is used.
                            int fileSize     = (reportedLen > owner.mediaSizes[owner.currentIndex])
                                    ? reportedLen : owner.mediaSizes[owner.currentIndex];

                            // Capture metadata before nulling arrays
                            String trackName = owner.mediaTitles[owner.currentIndex];
                            String trackType = owner.mediaTypes[owner.currentIndex];
                            int trackSeconds = owner.mediaSeconds[owner.currentIndex];

                            // The list arrays are released before the file buffer is allocated, to
                            // leave memory for it. The chosen entry was copied just above.
                            owner.mediaTitles  = null;
                            owner.mediaTypes   = null;
                            owner.mediaSizes   = null;
                            owner.mediaPaths   = null;
                            owner.mediaSeconds = null;
                            System.gc();

                            byte[] fileData = new byte[fileSize];
                            // Reads at most 10240 bytes at a time. A 25000-byte file is read as
                            // 10240, 10240 and then 4520 bytes, if each read returns all it was
                            // asked for.
                            int len       = fileSize > 10240 ? 10240 : fileSize;
                            int remaining = fileSize;
                            owner.totalBytes = fileSize;
                            owner.bytesDone  = 0;
                            int readResult;
                            // read may return fewer bytes than asked. remaining shrinks by what
                            // arrived and len is cut to it, so the loop ends when len reaches 0 or
                            // the stream ends.
                            while (len > 0 && (readResult = this.inputStream.read(
                                    fileData, owner.bytesDone, len)) >= 0) {
                                owner.bytesDone += readResult;
                                remaining -= readResult;
                                if (len > remaining) len = remaining;
                                Thread.yield();
                                // After a cancel the stream is closed, so the next read throws and
                                // the catch reports code 8.
                                if (this.cancelled) { this.inputStream.close(); this.httpConn.close(); }
                                owner.repaint();
                            }
                            try { if (this.inputStream != null) { this.inputStream.close(); this.inputStream = null; } } catch (IOException e) { e.printStackTrace(); }
                            if (this.httpConn != null) { this.httpConn.close(); this.httpConn = null; }
                            // The old player is closed before saving to free its memory. loadAudio
                            // then builds the player for the new clip.
                            if (owner.player != null) { owner.player.close(); owner.player = null; }
                            System.gc();
                            // Only bytesDone bytes are stored, which can be fewer than fileSize if
                            // the stream ended early.
                            owner.saveFile(trackName, trackType, fileData, owner.bytesDone, trackSeconds);
                            System.gc();
                            owner.loadAudio();
                        } else { PrayerCanvas.setErrorCode(owner, 4); }
                        if (getErrorCode(owner) == 0) { owner.setScreen(110); }
                        else                          { owner.setScreen(103); }
                        break;

                    case 5:
                        // ── Download the city list ──────────────────────────
                        owner.loadStage = 1;
                        this.httpConn = (HttpConnection) Connector.open(
                                new StringBuffer().append(this.baseUrl).append("check.php?a=cities").toString());
                        this.responseCode = this.httpConn.getResponseCode();
                        // A complete reply stores the new cities and reloads the list. On success
                        // the list screen 4 opens again.
                        if (this.responseCode == 200) {
                            this.inputStream = this.httpConn.openDataInputStream();
                            parseResponse(this.inputStream);
                            this.inputStream.close(); this.inputStream = null;
                        } else { PrayerCanvas.setErrorCode(owner, 4); }
                        this.httpConn.close();
                        if (getErrorCode(owner) == 0) { owner.setScreen(4); }
                        else                          { owner.setScreen(103); }
                        break;

                    default:
                        break;
                }
            } catch (ConnectionNotFoundException nfe)  { nfe.printStackTrace(); PrayerCanvas.setErrorCode(owner, 5);  owner.setScreen(103); }
            catch (SecurityException se)               {                        PrayerCanvas.setErrorCode(owner, 9);  owner.setScreen(103); }
            catch (OutOfMemoryError oom)               {                        PrayerCanvas.setErrorCode(owner, 11); owner.setScreen(103); }
            catch (IOException e) {
                // An IOException after cancel is expected, because cancel closes the stream, so it
                // maps to code 8. Other I/O failures give 4. The catches above map a missing
                // connection to 5, a refused permission to 9 and lack of memory to 11.
                e.printStackTrace();
                if (this.cancelled) PrayerCanvas.setErrorCode(owner, 8);
                else                PrayerCanvas.setErrorCode(owner, 4);
                owner.setScreen(103);
            } finally {
                // Closing again is harmless when the branch already closed and cleared these.
                try { if (this.inputStream != null) this.inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
                try { if (this.httpConn    != null) this.httpConn.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }

        /**
         * Escapes only '/', '?', '\' and '&', and turns spaces into '+'. Other characters pass
         * unchanged, so "a b/c" becomes "a+b%2Fc". A null string gives "".
         */
        private static String urlEncode(String s) {
            String result = ""; int i = 0;
            int len = (s == null) ? 0 : s.length();
            while (i < len) {
                char c = s.charAt(i);
                switch (c) {
                    case '/':  result = new StringBuffer().append(result).append("%2F").toString(); break;
                    case '?':  result = new StringBuffer().append(result).append("%3F").toString(); break;
                    case '\\': result = new StringBuffer().append(result).append("%5C").toString(); break;
                    case '&':  result = new StringBuffer().append(result).append("%26").toString(); break;
                    case ' ':  result = new StringBuffer().append(result).append("+").toString();   break;
                    default:   result = new StringBuffer().append(result).append(String.valueOf(c)).toString(); break;
                }
                i++;
            }
            return result;
        }

        /** Parses the server's '#'-tagged line protocol; returns the resulting status code. */
        private int parseResponse(InputStream stream) {
            String seg          = "";
            String[] textSegs   = new String[]{"","","","","",""};
            int digits          = 0;
            int[] numSegs       = new int[]{0,0,0,0,0,0};
            // state holds the character code of the record type being read. It is 32 while waiting
            // for '#' and 35 just after it.
            int state           = 32;
            int errReturn       = 0;
            int segIdx          = 0;
            int mediaIdx        = 0;
            int[] tempIds       = null;
            String[][] tempTexts = null;
            int cityCount       = 0;
            int citySeen        = 0;
            try {
                int ch;
                // Reading stops at the end of the stream, on any non-zero errReturn (an error or
                // the end marker), or when cancelled.
                while ((ch = stream.read()) != -1 && errReturn == 0 && !this.cancelled) {
                    // '~' escapes the next byte into a shifted character
                    if (ch == 126) { if ((ch = stream.read()) == -1) { errReturn = 301; continue; } ch += 1007; }
                    // A '#' always starts a new record whatever state is active, so a '#' inside a
                    // text field ends that field too.
                    if (ch == 35) state = 32;
                    switch (state) {
                        case 32:
                            if (ch == 35) state = 35;
                            break;
                        case 35:
                            // After '#' the next character picks the state. T, M and U go to the
                            // header states 116, 109 and 117, which switch to the record states
                            // 84, 77 and 85 after their first line. Any other character becomes
                            // the state itself.
                            if (ch == 84)      state = 116;
                            else if (ch == 77) state = 109;
                            else if (ch == 85) state = 117;
                            else               state = ch;
                            break;
                        case 46: // '.' — end of data
                            errReturn = -1;
                            break;
                        // Reads the count line and then expects 'C' records. "#c12" followed by a
                        // newline prepares 12 entries.
                        case 99: // 'c' — record count
                            tempTexts = new String[2][];
                            if (ch >= 48 && ch <= 57) { digits = digits * 10 + (ch - 48); break; }
                            if (segIdx < 1) { numSegs[segIdx++] = digits; digits = 0; }
                            if (ch == 10) {
                                cityCount = numSegs[0];
                                citySeen  = 0;
                                if (cityCount > 0) {
                                    tempIds = new int[cityCount];
                                    for (int i = 0; i < 2; i++) tempTexts[i] = new String[cityCount];
                                }
                                state = 67;
                                digits = 0; segIdx = 0;
                                numSegs[2] = 0; numSegs[1] = 0; numSegs[0] = 0;
                            }
                            break;
                        // Fields split at '|' or newline. Field 0 gives the id from its digits,
                        // field 1 the title the list shows and field 2 the other title. "7|A|B"
                        // followed by a newline stores id 7.
                        case 67: // 'C' — text record
                            if (ch == 124 || ch == 10) {
                                if (segIdx < 3) { numSegs[segIdx] = digits; digits = 0; textSegs[segIdx++] = seg; seg = ""; }
                                if (ch == 10) {
                                    if (citySeen < cityCount) {
                                        tempIds[citySeen]      = numSegs[0];
                                        tempTexts[1][citySeen] = textSegs[1];
                                        tempTexts[0][citySeen] = textSegs[2];
                                        citySeen++;
                                        // After the last announced city the list is saved, the
                                        // selection is reset to id 1, and loadCityList rebuilds
                                        // the sorted list with its action entry.
                                        if (citySeen == cityCount) {
                                            PrayerCanvas.setCityIds(owner, tempIds);
                                            PrayerCanvas.setCityTitles(owner, tempTexts);
                                            owner.saveCityList(true);
                                            PrayerCanvas.setSelectedCityId(owner, 1);
                                            owner.loadCityList();
                                            System.gc();
                                        }
                                    }
                                    segIdx = 0; numSegs[3] = 0; numSegs[2] = 0; numSegs[1] = 0; numSegs[0] = 0;
                                    textSegs[3] = ""; textSegs[2] = ""; textSegs[1] = ""; textSegs[0] = "";
                                }
                            } else {
                                seg = new StringBuffer().append(seg).append(String.valueOf((char) ch)).toString();
                                if (ch >= 48 && ch <= 57) digits = digits * 10 + (ch - 48);
                            }
                            break;
                        // Fields are id, title, type and size. Lines beyond mediaCount are
                        // ignored.
                        case 77: // 'M' — media record
                            if (ch == 124 || ch == 10) {
                                if (segIdx < 4) { numSegs[segIdx] = digits; digits = 0; textSegs[segIdx++] = seg; seg = ""; }
                                if (ch == 10) {
                                    if (mediaIdx < owner.mediaCount) {
                                        owner.mediaIds[mediaIdx]    = numSegs[0];
                                        owner.mediaTitles[mediaIdx] = textSegs[1];
                                        owner.mediaTypes[mediaIdx]  = textSegs[2];
                                        owner.mediaSizes[mediaIdx]  = numSegs[3];
                                        mediaIdx++;
                                    }
                                    segIdx = 0; numSegs[3] = 0; numSegs[2] = 0; numSegs[1] = 0; numSegs[0] = 0;
                                    textSegs[3] = ""; textSegs[2] = ""; textSegs[1] = ""; textSegs[0] = "";
                                }
                            } else {
                                seg = new StringBuffer().append(seg).append(String.valueOf((char) ch)).toString();
                                if (ch >= 48 && ch <= 57) digits = digits * 10 + (ch - 48);
                            }
                            break;
                        // Any non-digit ends a field, and a newline ends the day. A line holds the
                        // day number and five prayer times in minutes, so "5 300 780 960 1140
                        // 1260" fills day index 4. Days outside the allocated month are skipped.
                        case 84: // 'T' — one day of the schedule
                            if (ch >= 48 && ch <= 57) { digits = digits * 10 + (ch - 48); break; }
                            if (segIdx < 6) { numSegs[segIdx++] = digits; digits = 0; }
                            if (ch == 10) {
                                // Day numbers start at 1 in the reply and at 0 in the array.
                                int day = numSegs[0] - 1;
                                if (day >= 0 && owner.loadSlot >= 0
                                        && owner.loadSlot < owner.schedule.length
                                        && owner.schedule[owner.loadSlot] != null
                                        && day < owner.schedule[owner.loadSlot].length) {
                                    short[] entry = new short[5];
                                    for (int k = 0; k < 5; k++) entry[k] = (short) numSegs[k + 1];
                                    owner.schedule[owner.loadSlot][day] = entry;
                                }
                                segIdx = 0; numSegs[5] = 0; numSegs[4] = 0; numSegs[3] = 0; numSegs[2] = 0; numSegs[1] = 0; numSegs[0] = 0;
                            }
                            break;
                        // Fields are id, title, type, path, size and clip seconds.
                        case 85: // 'U' — media record with URL
                            if (ch == 124 || ch == 10) {
                                if (segIdx < 6) { numSegs[segIdx] = digits; digits = 0; textSegs[segIdx++] = seg; seg = ""; }
                                if (ch == 10) {
                                    if (mediaIdx < owner.mediaCount) {
                                        owner.mediaIds[mediaIdx]     = numSegs[0];
                                        owner.mediaTitles[mediaIdx]  = textSegs[1];
                                        owner.mediaTypes[mediaIdx]   = textSegs[2];
                                        owner.mediaPaths[mediaIdx]   = textSegs[3];
                                        owner.mediaSizes[mediaIdx]   = numSegs[4];
                                        owner.mediaSeconds[mediaIdx] = numSegs[5];
                                        mediaIdx++;
                                    }
                                    segIdx = 0; numSegs[4] = 0; numSegs[3] = 0; numSegs[2] = 0; numSegs[1] = 0; numSegs[0] = 0;
                                    textSegs[4] = ""; textSegs[3] = ""; textSegs[2] = ""; textSegs[1] = ""; textSegs[0] = "";
                                }
                            } else {
                                seg = new StringBuffer().append(seg).append(String.valueOf((char) ch)).toString();
                                if (ch >= 48 && ch <= 57) digits = digits * 10 + (ch - 48);
                            }
                            break;
                        // The header's second and third numbers give the chunk index and byte
                        // length. The raw bytes follow at once and are copied to dataBuffer at
                        // chunkIndex * bufferSize. Nothing is copied while dataBuffer is null.
                        case 97: // 'a' — binary data chunk
                            if (ch >= 48 && ch <= 57) { digits = digits * 10 + (ch - 48); break; }
                            if (segIdx < 3) { numSegs[segIdx++] = digits; digits = 0; }
                            if (ch == 10) {
                                int chunkIdx = numSegs[1];
                                int chunkLen = numSegs[2];
                                segIdx = 0; numSegs[2] = 0; numSegs[1] = 0; numSegs[0] = 0;
                                int got     = 0;
                                int byteIdx = 0;
                                if (owner.dataBuffer != null) {
                                    long start = (long) chunkIdx * owner.bufferSize;
                                    // A chunk that would not fit inside dataBuffer stops parsing
                                    // with 301 instead of writing out of range. The long
                                    // arithmetic keeps a huge index from wrapping.
                                    if (chunkIdx < 0 || chunkLen < 0 || start < 0
                                            || start + chunkLen > owner.dataBuffer.length) {
                                        errReturn = 301;
                                    } else {
                                        int base = (int) start;
                                        // Loops because read may return fewer bytes than asked. A
                                        // return of -1 ends the loop with a short chunk.
                                        while (byteIdx < chunkLen && got >= 0) {
                                            if ((got = stream.read(owner.dataBuffer, base + byteIdx, chunkLen - byteIdx)) > 0) byteIdx += got;
                                        }
                                    }
                                }
                            }
                            break;
                        // The server's error number ends the record, and the loop then stops. The
                        // number is mapped to an errorCode after the loop.
                        case 101: // 'e' — error code
                            if (ch >= 48 && ch <= 57) { digits = digits * 10 + (ch - 48); break; }
                            errReturn = digits; digits = 0; state = 32;
                            break;
                        // Accepts the reply only for the requested city and month. A mismatch sets
                        // 400 and a zero day count sets 300. Only a header that came from 'T'
                        // allocates the slot's days and records its key. After the header line,
                        // day lines follow in state 84.
                        case 105: case 116: // header: city, month, number of days
                            if (ch >= 48 && ch <= 57) { digits = digits * 10 + (ch - 48); break; }
                            if (segIdx < 3) { numSegs[segIdx++] = digits; digits = 0; }
                            if (ch == 10) {
                                // The month in the reply is a number, compared here in its decimal
                                // string form with the key built in setScreen(5).
                                if (owner.cityId == numSegs[0] && owner.currentMonthKey.compareTo(String.valueOf(numSegs[1])) == 0) {
                                    if (numSegs[2] > 0) {
                                        int days = numSegs[2];
                                        if (state == 116) {
                                            owner.dayCounts[owner.loadSlot] = days;
                                            owner.schedule[owner.loadSlot] = new short[days][];
                                            PrayerCanvas.getDateKeys(owner)[owner.loadSlot] = owner.currentMonthKey;
                                        }
                                    } else { errReturn = 300; }
                                } else { errReturn = 400; }
                                state = 84; digits = 0; segIdx = 0;
                                numSegs[2] = 0; numSegs[1] = 0; numSegs[0] = 0;
                            }
                            break;
                        // Text up to a space, tab or newline becomes the activation code, and the
                        // parser then waits for the next '#'.
                        case 107: // 'k'
                            if (ch == 32 || ch == 9 || ch == 10) { owner.activationCode = seg; seg = ""; state = 32; break; }
                            seg = new StringBuffer().append(seg).append(String.valueOf((char) ch)).toString();
                            break;
                        // Allocates the four 'M' arrays for the announced count. A count of 0
                        // stops parsing with 301.
                        case 109: // media count for 'M' records
                            if (ch >= 48 && ch <= 57) { digits = digits * 10 + (ch - 48); break; }
                            if (segIdx < 1) { numSegs[segIdx++] = digits; digits = 0; }
                            if (ch == 10) {
                                owner.mediaCount = numSegs[0];
                                if (owner.mediaCount > 0) {
                                    owner.mediaIds    = new int[owner.mediaCount];
                                    owner.mediaTitles = new String[owner.mediaCount];
                                    owner.mediaTypes  = new String[owner.mediaCount];
                                    owner.mediaSizes  = new int[owner.mediaCount];
                                } else { errReturn = 301; }
                                segIdx = 0; numSegs[0] = 0; state = 77;
                            }
                            break;
                        // Text up to a space, tab or newline becomes the SMS number.
                        case 115: // 's'
                            if (ch == 32 || ch == 9 || ch == 10) { owner.smsNumber = seg; seg = ""; state = 32; break; }
                            seg = new StringBuffer().append(seg).append(String.valueOf((char) ch)).toString();
                            break;
                        // Like the 'M' count, but also allocates paths and clip lengths for 'U'
                        // records.
                        case 117: // media count for 'U' records
                            if (ch >= 48 && ch <= 57) { digits = digits * 10 + (ch - 48); break; }
                            if (segIdx < 1) { numSegs[segIdx++] = digits; digits = 0; }
                            if (ch == 10) {
                                owner.mediaCount = numSegs[0];
                                if (owner.mediaCount > 0) {
                                    owner.mediaIds     = new int[owner.mediaCount];
                                    owner.mediaTitles  = new String[owner.mediaCount];
                                    owner.mediaTypes   = new String[owner.mediaCount];
                                    owner.mediaPaths   = new String[owner.mediaCount];
                                    owner.mediaSizes   = new int[owner.mediaCount];
                                    owner.mediaSeconds = new int[owner.mediaCount];
                                } else { errReturn = 301; }
                                segIdx = 0; numSegs[0] = 0; state = 85;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // -1 comes from the end marker and means success.
                if (errReturn == -1) errReturn = 0;
                // Cancellation overrides any other result with 8.
                if (this.cancelled)  errReturn = 8;
                if (errReturn > 0) {
                    switch (errReturn) {
                        // 300 becomes code 6, the no-schedule-on-server message. Other codes below
                        // 100 become 7, which errorText shows as unknown, and everything else,
                        // including 301 and 400, becomes 5.
                        case 300: PrayerCanvas.setErrorCode(owner, 6); break;
                        default:  if (errReturn < 100) PrayerCanvas.setErrorCode(owner, 7); else PrayerCanvas.setErrorCode(owner, 5); break;
                    }
                }
            } catch (IOException e) { e.printStackTrace(); PrayerCanvas.setErrorCode(owner, this.cancelled ? 8 : 4); }
            return errReturn;
        }
    }

    // Доступ загрузчика к полям экрана
    private static void setErrorCode(PrayerCanvas owner, int code) {
        // These static accessors let Loader read and write canvas state.
        owner.errorCode = code;
    }

    private static int getErrorCode(PrayerCanvas owner) {
        return owner.errorCode;
    }

    private static int getScreenWidth(PrayerCanvas owner) {
        return owner.screenWidth;
    }

    private static int getScreenHeight(PrayerCanvas owner) {
        return owner.screenHeight;
    }

    private static void setCityIds(PrayerCanvas owner, int[] ids) {
        owner.cityIds = ids;
    }

    private static void setCityTitles(PrayerCanvas owner, String[][] titles) {
        owner.cityTitles = titles;
    }

    private static void setSelectedCityId(PrayerCanvas owner, int id) {
        owner.selectedCityId = id;
    }

    private static String[] getDateKeys(PrayerCanvas owner) {
        return owner.dateKeys;
    }

        /**
         * Обработчик управляющих клавиш (вызывается системой)
         */
        public final void keyPressed(int keyCode) {
        // Game actions and number keys are accepted alike: FIRE (8) or '5' (53) selects, UP (1) or
        // '2' (50) goes up, DOWN (6) or '8' (56) goes down, LEFT (2) or '4' (52) goes back or
        // left, and RIGHT (5) or '6' (54) goes right. Commands and touch handlers call this method
        // with key codes to reuse it.
        int gameAction = getGameAction(keyCode);
        // Any key stops the idle exit that refresh performs on screen 101.
        noKeyPressed = false;
        switch (screen) {
            case 4:                                                                     // Выбор из списка
                // Choosing the trailing -1 entry asks whether to fetch the city list instead of
                // selecting a city.
                if(gameAction == 8 || keyCode == 53) {
                    if(cityIds[cursorPos] != -1) {
                        selectedIndex = cursorPos;
                        selectedCityId = cityIds[selectedIndex];
                        // The new city is saved at once, and its stored months are loaded before
                        // the main menu returns.
                        saveOptions();
                        loadMonthData();
                        setScreen(0);      // Возврат в основное меню
                        focusIndex = 1;
                    } else {                                                            // Пункт не выбирается
                        setScreen(111);
                    }
                }
                if(gameAction == 1 || keyCode == 50) {
                    // The cursor stops at both ends of the list instead of wrapping.
                    if(--cursorPos < 0) {
                        cursorPos = 0;
                    }
                }
                if(gameAction == 6 || keyCode == 56) {
                    if(++cursorPos >= cityIds.length) {
                        cursorPos = cityIds.length - 1;
                    }
                }
                repaint();
                break;
            case 6:                                                                     // Табличка намазов на месяц
                // Down moves one row. The clamp keeps the last page full.
                if((gameAction == 6) || (keyCode == 56)) {      // Вниз (скролинг списка)
                    if(++firstRow > (scheduleCount - visibleRows)) {
                        firstRow = scheduleCount - visibleRows;
                    }
                    if(firstRow < 0) {
                        firstRow = 0;
                    }
                }
                // '9' pages down by one row less than a page, so one row stays in view.
                if(keyCode == 57) {        // Клавиша 9 - страница вниз
                    firstRow += visibleRows - 1;
                }
                // With 62 rows and 10 visible, firstRow stays in 0 to 52, so '9' from 50 reaches
                // 59 and is cut back to 52.
                if(firstRow > (scheduleCount - visibleRows)) {
                    firstRow = scheduleCount - visibleRows;
                }
                if(firstRow < 0) {
                    firstRow = 0;
                }
                // Up and '3' move back the same way. The clamp below stops at row 0.
                if((gameAction == 1) || (keyCode == 50)) {      // Наверх (скролинг списка)
                    --firstRow;
                }
                if(keyCode == 51) {        // Клавиша 3 - страница вверх
                    firstRow -= visibleRows - 1;
                }
                if(firstRow < 0) {
                    firstRow = 0;
                }
                // Left shows earlier prayer columns and stops at the first.
                if((gameAction == 2) || (keyCode == 52)) {      // Влево (смена колонки, по кот. отображаются расписания)
                    if(--firstColumn < 0) {
                        firstColumn = 0;
                    }
                }
                if((gameAction == 5) || (keyCode == 54)) {      // Вправо (смена колонки, по кот. отображаются расписания)
                    // Keeps the visible window inside five columns. For example, columnCount 3
                    // allows firstColumn 0..2.
                    if(++firstColumn > (5 - columnCount)) {
                        firstColumn = 5 - columnCount;
                    }
                }
                repaint();
                break;
            case 7:                                                                     // Настройки приложения - Управление громкостью
                if(gameAction == 6 || keyCode == 56) {
                    // Volume moves in steps of 10 and stays between 0 and 100.
                    volume -= 10;
                    if(volume < 0) {
                        volume = 0;
                    }
                }
                if(gameAction == 1 || keyCode == 50) {
                    volume += 10;
                    if(volume > 100) {
                        volume = 100;
                    }
                }
                // Select or left leaves the screen, and goBack saves the options.
                if(gameAction == 8 || keyCode == 53 || gameAction == 2 || keyCode == 52) {
                    goBack();
                }
                // The new level applies after every key, so it can be heard while the clip plays.
                if(volumeControl != null) {
                    volumeControl.setLevel(volume);
                }
                repaint();
                break;
            case 8:                                                                     // Настройки приложения - Рингтон, вибросигнал
                if(gameAction == 8 || keyCode == 53) {
                    // Select toggles the focused bit, 1 for sound or 2 for vibration, and saves at
                    // once.
                    switch (focus) {
                        case 0: flags ^= 1; break;
                        case 1: flags ^= 2; break;
                    }
                    saveOptions();
                }
                if(gameAction == 1 || keyCode == 50) {
                    // Focus wraps between the two rows in both directions.
                    if(--focus < 0) {
                        focus = 1;
                    }
                }
                if(gameAction == 6 || keyCode == 56) {
                    if(++focus >= 2) {
                        focus = 0;
                    }
                }
                if(gameAction == 2 || keyCode == 52) {
                    goBack();
                }
                repaint();
                break;
            case 9:                                                                     // Управление воспроизведением рингтона
                if(gameAction == 6 || keyCode == 56) {                       // Уменьшение громкости
                    volume -= 10;
                    if(volume < 0) {
                        volume = 0;
                    }
                }
                if(gameAction == 1 || keyCode == 50) {                       // Увеличиение громкости
                    volume += 10;
                    if(volume > 100) {
                        volume = 100;
                    }
                }
                // Select or right toggles between play and pause. The player is only driven while
                // the sound bit is set, but the command label flips either way.
                if((gameAction == 8 || keyCode == 53) || (gameAction == 5 || keyCode == 54)) {
                    if(isPlaying) {
                        if((flags & 1) > 0)  {
                            pausePlayback();
                        }
                        addMenuCommand(0,playCommand);
                    } else {
                        if((flags & 1) > 0)  {
                            startPlayback();
                        }
                        addMenuCommand(0,pauseCommand);
                    }
                }
                if(gameAction == 2 || keyCode == 52) {
                    goBack();
                }
                if(volumeControl != null) {
                    volumeControl.setLevel(volume);
                }
                repaint();
                break;
            case 10:                                                                    // Информация - Об авторах
            case 12:                                                                    // Информация - Инструкция
                if(gameAction == 6 || keyCode == 56) {
                    ++firstTextLine;                                                         // Вниз (скролинг списка)
                }
                if(keyCode == 57) {        // Клавиша 9 - страница вниз
                    firstTextLine += listPageSize - 1;
                }
                if(firstTextLine > (textLineCount - listPageSize)) {
                    firstTextLine = textLineCount - listPageSize;
                }
                if(gameAction == 1 || keyCode == 50) {
                    --firstTextLine;                                                         // Наверх (скролинг списка)
                }
                if(keyCode == 51) {        // Клавиша 3 - страница вверх
                    firstTextLine -= listPageSize - 1;
                }
                if(firstTextLine < 0) {
                    firstTextLine = 0;
                }
                if(gameAction == 2 || keyCode == 52) {
                    goBack();
                }
                repaint();
                break;
            // Progress screens ignore keys. Only their Cancel command acts.
            case 104:                                                                   // Окна загрузки без управления
            case 106:
            case 109:
                break;
            case 107:                                                                   // Список загрузок
                if(gameAction == 8 || keyCode == 53) {
                    // Remembers the chosen media id and resets progress before the confirmation
                    // screen.
                    selectedMediaId = mediaIds[currentIndex];
                    bytesDone = 0;
                    setScreen(108);
                    focusIndex = 1;
                }
                if(gameAction == 1 || keyCode == 50) {
                    if(--currentIndex < 0) {
                        currentIndex = 0;
                    }
                }
                if(gameAction == 6 || keyCode == 56) {
                    if(++currentIndex >= mediaIds.length) {
                        currentIndex = mediaIds.length - 1;
                    }
                }
                repaint();
                break;
            default:                                                                    // Обычное меню
                // Three '*' presses in a row open the prayer alert screen, and three '#' presses
                // reload the city list and the months. Both keys leave focus unchanged.
                if(keyCode == 42) {
                    if(++keyRepeatCount >= 3) {
                        keyRepeatCount = 0;
                        setScreen(102);
                    }
                    break;
                }
                if(keyCode == 35) {
                    if(--keyRepeatCount <= -3) {
                        keyRepeatCount = 0;
                        loadCityList();
                        loadMonthData();
                    }
                    break;
                }
                keyRepeatCount = 0;
                if(gameAction == 8 || keyCode == 53) {                     // Выбранный пункт
                    activateItem();
                    break;
                }
                int j = 5;                                                              // Ограничитель цикла на того, чтобы случайно не зависнуть
                if(gameAction == 1 || keyCode == 50) {                       // Наверх (выбор пункта в меню)
                    // The loop skips absent rows and wraps 1 to 4. On screen 2, where row 4 is
                    // absent, moving down from 3 skips 4 and lands on 1.
                    do {
                        if(--focusIndex < 1) {
                            focusIndex = 4;
                        }
                    } while((menuCodes[focusIndex] == -1) && (--j > 0));   // Если текущий пункт меню неактивен
                    updateTitle();
                } else if(gameAction == 6 || keyCode == 56) {                // Вниз (выбор пункта в меню)
                    do {
                        if(++focusIndex >= 5) {
                            focusIndex = 1;
                        }
                    } while((menuCodes[focusIndex] == -1) && (--j > 0));   // Если текущий пункт меню неактивен
                    updateTitle();
                } else if(screen != 101  && (gameAction == 2 || keyCode == 52)) {       // Влево (переход на предыдущий экран)
                    goBack();
                }
                break;
        }
    }

        /**
         * ОБработчик нажатий на элементы экрана
         */
        public final void pointerPressed(int x,int y) {
            // The press point is the start for pointerDragged, which compares later positions with
            // it.
            dragX = x;
            dragY = y;
            int j = findZone(x,y);
            switch (screen) {
                case 0:                     // Главное меню
                case 1:                     // Настройки
                case 2:                     // Информация
                case 101:                   // Корневое меню
                    // A press only moves the focus. Activation waits for the release on the same
                    // item.
                    if(j >= 0) {
                        focusIndex = j + 1;
                        updateTitle();
                        return;
                    }
                    break;
                case 8:                     // Настройки - рингтон, вибросигнал
                    // Zone 0 covers both rows, and an offset smaller than fontHeight means the
                    // first row.
                    if(j == 0) {
                        if(zoneOffsetY < fontHeight) {
                            focus = 0;
                        } else {
                            focus = 1;
                        }
                    }
                    break;
            }
            // Other presses go on to GameCanvas.
            super.pointerPressed(x,y);
        }

        /**
         * Обработчик окончания нажатия на экран
         */
        public final void pointerReleased(int x,int y) {
            int j = findZone(x,y);
            switch (screen) {
                case 0:                     // Главное меню
                case 1:                     // Настройки
                case 2:                     // Информации
                case 101:                   // Корневое меню
                    // Activates only when the release lands on the item the press focused, so
                    // sliding off cancels. A miss gives j + 1 = 0, which never equals focusIndex.
                    if(j + 1== focusIndex) {
                        activateItem();
                        return;
                    }
                    break;
                case 4:                     // Выбор из списка
                    if(j == 0) {
                        // Row inside the list from the touch offset. For example, itemHeight 20
                        // and zoneOffsetY 45 give row 2, and cursorPos is that row counted from the
                        // first visible item, firstVisible. itemHeight must be non-zero before this
                        // screen takes touches.
                        int row = zoneOffsetY / itemHeight;
                        // In the example above, firstVisible 3 and row 2 select item 5.
                        // keyPressed(53) then acts as if select were pressed on it.
                        cursorPos = firstVisible + row;
                        keyPressed(53);
                    }
                    break;
                case 8:                     // Настройки - рингтон, вибросигнал
                    if(j == 0) {
                        // Toggles only when the press already focused this row, so one tap toggles
                        // exactly once.
                        if(zoneOffsetY < fontHeight) {
                            if(focus == 0) {
                                keyPressed(53);
                            }
                        } else {
                            if(focus == 1) {
                                keyPressed(53);
                            }
                        }
                    }
                    break;
                case 102:                   // Сигнал азана
                    // Any release on the alert screen dismisses it.
                    goBack();
                    return;
            }
            super.pointerReleased(x,y);
        }

        /**
         * Обработчик перетаскивания указателем
         */
        public final void pointerDragged(int x,int y) {
            // Called only to refresh zoneOffsetY; the zone index is not used while dragging.
            findZone(x,y);
            switch (screen) {
                case 6:                                                                 // Табличка намаза на месяц
                case 10:                                                                // Информация - Об авторах
                case 12:                                                                // Информация - Инструкция
                case 103:                  // "Показ ошибки"
                    // The content follows the finger. Dragging right by more than a cell sends
                    // '4', which shows earlier columns on the table and goes back on screens 10
                    // and 12. Dragging down by more than a line sends '2' and shows earlier rows.
                    // The reference point moves one cell or line per step, so a long drag steps
                    // several times over successive events.
                    if(x - dragX > cellWidth) {                                      // Сдвиг на одну ячейку вправо
                        dragX += cellWidth;
                        keyPressed(52);
                    } else if(x - dragX < -cellWidth) {                              // Сдвиг на одну ячейку влево
                        dragX -= cellWidth;
                        keyPressed(54);
                    }
                    if(y - dragY > lineHeight) {                                  // Сдвиг на одну строку вниз
                        dragY += lineHeight;
                        keyPressed(50);
                    } else if(y - dragY < -lineHeight) {                          // Сдвиг на одну строку вверх
                        dragY -= lineHeight;
                        keyPressed(56);
                    }
                    break;
            }
        }

        /**
         * Поиск кликабельной зоны под точкой (смещение внутри зоны по вертикали - в zoneOffsetY)
         * @return  Индекс зоны или -1
         */
        private int findZone(int x,int y) {
            // Returns -1 when no zone contains the point. zoneOffsetY then keeps its previous
            // value.
            int j = -1;
            for(int i = 0;i < this.zoneCount;i++) {
                int dx = x - hitX[i];
                int dy = y - hitY[i];
                if(dx >= 0 && dx < this.hitWidth[i]) {
                    if(dy >= 0 && dy < this.hitHeight[i]) {
                        j = i;
                        // The first zone containing the point wins, and zoneOffsetY keeps the
                        // vertical offset inside it for the callers' row lookups. Only the first
                        // zoneCount entries of the hit arrays are read, so each array must hold
                        // at least that many.
                        zoneOffsetY = dy;
                        break;
                    }
                }
            }
            return j;
        }

        /**
         * Установка значений заголовков меню
         */
        private void updateTitle() {
            // -1 means no extra line under the focused item.
            extraValue = -1;
            switch (screen) {
                case 0:
                    switch (focusIndex) {
                        // On the main menu, the city item shows the selected city's name. The list
                        // must already be loaded.
                        case 1: extraValue = 0; extraText = "- " + cityTitles[1][selectedIndex] + " -"; break;
                        default: break;
                    }
                    break;
                case 1:
                    switch (focusIndex) {
                        // On the options menu, the volume item shows the current volume.
                        case 1: extraValue = 0; extraText = "- " + String.valueOf(volume) + " -"; break;
                        case 2: extraValue = 1;
                            // The sound and vibration item shows the slot for the current
                            // combination: bits 0 gives 31, 1 gives 28, 2 gives 29 and 3 gives 30.
                            switch (flags & 3) {
                                case 0: extraValue = 31; break;
                                case 1: extraValue = 28; break;
                                case 2: extraValue = 29; break;
                                case 3: extraValue = 30; break;
                            }
                            break;
                        default: break;
                    }
                    break;
                default: break;
            }
        }

        /**
         * Установка нового текущего экрана
         * @param   i  Номер экрана
         */
        public final void setScreen(int i) {
                // Both command slots are emptied first, and each case adds only the commands its
                // screen needs.
                clearCommandAt(0);
                clearCommandAt(1);

                extraValue = 0;
                // Touch zones reset to none, so screens that do not set zoneCount take no taps.
                zoneCount = 0;
                screen = i;

                // A pending error diverts any other target to screen 103, with 101 as the return
                // screen. A direct setScreen(103) keeps whatever nextScreen the caller set, as
                // case 5 does with 0.
                if(errorCode > 0) {                                       // При ошибке - сначала экран ошибки
                    if(screen != 103) {
                        screen = 103;
                        nextScreen = 101;
                    }
                }
                switch (screen) {
                    case 0:                                                             // Главное меню
                        addMenuCommand(0,selectCommand);
                        addMenuCommand(1,backCommand);
                        menuCodes[0] = 0;
                        menuCodes[1] = 4;
                        menuCodes[2] = 5;
                        menuCodes[3] = 6;
                        // The autostart caption follows bit 4, so toggling it and re-entering this
                        // screen swaps the caption.
                        menuCodes[4] = (flags & 4) > 0 ? 38 : 39;
                        // Four items, one zone each.
                        zoneCount = 4;
                        break;
                    case 1:                                                             // Настройки
                        addMenuCommand(0,selectCommand);
                        addMenuCommand(1,backCommand);
                        menuCodes[0] = 1;
                        menuCodes[1] = 7;
                        menuCodes[2] = 8;
                        menuCodes[3] = 37;
                        menuCodes[4] = 9;
                        zoneCount = 4;
                        break;
                    case 11:                                                            // Сайт разработчика
                        try {
                            boolean checkConnect = midlet.platformRequest("http://mobile.example/");
                            // On success the app exits so the browser can run, passing the alarm
                            // only when autostart is on.
                            if(checkConnect) {                                          // Выход после запуска браузера
                                if((flags & 4) == 0) {
                                    alarmTime = 0L;
                                }
                                midlet.scheduleExit(alarmTime);
                                return;
                            }
                        } catch (ConnectionNotFoundException e) {
                                // Without a way to open the URL, the error screen shows code 5.
                                e.printStackTrace();
                                errorCode = 5;
                                setScreen(103);
                                return;
                        }
                        // Браузер не запущен - показ меню "Информация"
                    case 2:                                                             // Информация
                        // Also reached from case 11 when the browser was not started. The screen
                        // number then stays 11, and goBack from it returns to 2.
                        addMenuCommand(0,selectCommand);
                        addMenuCommand(1,backCommand);
                        menuCodes[0] = 2;
                        menuCodes[1] = 10;
                        menuCodes[2] = 11;
                        menuCodes[3] = 12;
                        menuCodes[4] = -1;
                        // Row 4 is absent here, so three zones.
                        zoneCount = 3;
                        break;
                    case 4:                                                             // Выбор из списка
                        // Arriving here after a city download ends that loader.
                        if(loader != null) {
                            loader = null;
                        }
                        addMenuCommand(0,selectCommand);
                        addMenuCommand(1,backCommand);
                        // The cursor starts on the current city.
                        cursorPos = selectedIndex;
                        zoneCount = 1;
                        break;
                    case 5:                                                             // Подтверждение загрузки расписания
                        // A city id of -1 means the stored city list is empty.
                        if(selectedCityId == -1) {                                      // Ничего не выбрано
                            errorCode = 13;
                            setScreen(103);
                            return;
                        }
                        currentMonthKey = "";
                        cityId = selectedCityId;
                        // MONTH is zero-based, hence the + 1.
                        Calendar now = Calendar.getInstance();
                        // Builds the current month's key, such as the year followed by "03" for
                        // March.
                        currentYear = now.get(Calendar.YEAR);
                        currentMonth = now.get(Calendar.MONTH) + 1;
                        currentMonthKey = String.valueOf(currentYear);                 // Ключ месяца
                        if(currentMonth<10) {
                            currentMonthKey += "0";
                        }
                        currentMonthKey += String.valueOf(currentMonth);
                        // Slot 0 takes the current month unless it already holds it. Then slot 1
                        // takes the next month, with December rolling to January of the next year.
                        // When both are filled, error 3 is shown and then screen 0.
                        if((dateKeys[0] == null) || (dateKeys[0].compareTo(currentMonthKey) != 0)) {
                            loadSlot = 0;
                            // The key is recorded before the download. goBack, Cancel and a failed
                            // download undo it.
                            dateKeys[loadSlot] = currentMonthKey;
                            savedMonths[loadSlot] = currentMonth;
                            savedYears[loadSlot] = currentYear;
                        } else {
                            if(dateKeys[1] == null) {                                   // Текущий месяц есть - загрузка следующего
                                loadSlot = 1;
                                if(++currentMonth>12) {
                                    currentMonth = 1;
                                    currentYear++;
                                }
                                currentMonthKey = String.valueOf(currentYear);
                                if(currentMonth<10) {
                                    currentMonthKey += "0";
                                }
                                currentMonthKey += String.valueOf(currentMonth);
                                dateKeys[loadSlot] = currentMonthKey;
                                savedMonths[loadSlot] = currentMonth;
                                savedYears[loadSlot] = currentYear;
                            } else {
                                loadSlot = -1;                      // Уже загружено 2 месяца,больше нельзя
                                errorCode = 3;
                                nextScreen = 0;
                                setScreen(103);
                                // break skips the Yes and No commands, because the inner
                                // setScreen(103) has already set up the error screen.
                                break;
                            }
                        }
                        addMenuCommand(0,yesCommand);
                        addMenuCommand(1,noCommand);
                        break;
                    case 6:                                                             // Табличка намазов на месяц
                        if(selectedCityId == -1) {                                      // Ничего не выбрано
                            errorCode = 13;
                            setScreen(103);
                            return;
                        }
                        addMenuCommand(1,backCommand);
                        // The table has one extra row between two months, for example 31 + 30 + 1
                        // = 62.
                        scheduleCount = dayCounts[0] + dayCounts[1];
                        if((dayCounts[0] > 0) && (dayCounts[1] > 0)) {              // Нужна еще строка между месяцами
                            ++scheduleCount;
                        }
                        if(scheduleCount > 0) {
                            Calendar today = Calendar.getInstance();
                            // Today's row moves to the top. Slot 0 holds the current month, so the
                            // day index is also its row.
                            firstRow = today.get(Calendar.DAY_OF_MONTH) - 1;           // Текущий день вверху
                            highlightRow = firstRow;
                            // Near the month's end the view stops at the last full page.
                            if(firstRow > (scheduleCount - visibleRows)) {
                                firstRow = scheduleCount - visibleRows;
                            }
                        }
                        break;
                    case 7:                                                             // Настройки - громкость
                        addMenuCommand(0,okCommand);
                        menuCodes[0] = 7;
                        menuCodes[1] = -1;
                        menuCodes[2] = -1;
                        menuCodes[3] = -1;
                        menuCodes[4] = -1;
                        // The volume screen shows only its title from menuCodes.
                        zoneCount = 2;
                        break;
                    case 8:                                                             // Настройки - рингтон, вибросигнал
                        addMenuCommand(0,selectCommand);
                        addMenuCommand(1,okCommand);
                        menuCodes[0] = 8;
                        menuCodes[1] = -1;
                        menuCodes[2] = -1;
                        menuCodes[3] = 8;
                        menuCodes[4] = -1;
                        zoneCount = 1;
                        break;
                    case 9:                                                             // Управление воспроизведением рингтона
                        addMenuCommand(1,backCommand);
                        addMenuCommand(0,playCommand);
                        // Playback starts from the beginning each time the screen opens.
                        mediaPosition = 0L;
                        playbackOffset = 0;
                        menuCodes[0] = 9;
                        menuCodes[1] = -1;
                        menuCodes[2] = -1;
                        menuCodes[3] = -1;
                        menuCodes[4] = -1;
                        break;
                    case 10:                                                            // Информация - Об авторах
                        addMenuCommand(1,backCommand);
                        // Restores the tier's spacing so wrapText measures words with it.
                        fontRenderer.setSpacing(textLetterSpacing,textSpaceWidth);
                        // Text is re-wrapped each time the screen opens. textLineCount gets the
                        // line count, and firstTextLine starts at the first line.
                        textLineCount = wrapText(getHelpLines(),40,panelWidth);
                        // Text starts at its first line every time the screen opens.
                        firstTextLine = 0;
                        zoneCount = 1;
                        break;
                    case 12:                                                            // Информация - Инструкция
                        addMenuCommand(1,backCommand);
                        fontRenderer.setSpacing(textLetterSpacing,textSpaceWidth);
                        textLineCount = wrapText(getInfoLines(),40,panelWidth);
                        firstTextLine = 0;
                        zoneCount = 1;
                        break;
                    case 37:
                    case 108:
                    case 111:
                        // Confirmation screens offer Yes and No, handled in commandAction.
                        addMenuCommand(0,yesCommand);
                        addMenuCommand(1,noCommand);
                        break;
                    case 100:
                        // The loading screen shows its command until run() switches screens.
                        addMenuCommand(0,loadingCommand);
                        break;
                    case 101:                                                           // Корневое меню
                        addMenuCommand(0,selectCommand);
                        addMenuCommand(1,exitCommand);
                        menuCodes[0] = -1;
                        menuCodes[1] = 0;
                        menuCodes[2] = 1;
                        menuCodes[3] = 2;
                        menuCodes[4] = 3;
                        zoneCount = 4;
                        break;
                    case 102:                                                           // Сигнал азана
                        // The alert plays the clip only when the sound bit is set and a clip is
                        // loaded.
                        if((flags & 1) > 0 && player != null) {
                            startPlayback();
                        }
                        // The alert has only OK, which goes back to the root menu.
                        addMenuCommand(1,okCommand);
                        break;
                    case 103:                                                           // "Показ ошибки"
                        addMenuCommand(1,backCommand);
                        if(loader != null) {
                            int step = loader.step;
                            loader = null;
                            // A failed schedule download rolls back the slot prepared in
                            // setScreen(5), as Cancel does.
                            if(step == 0) commandAction(cancelCommand, this);
                        }
                        // Error 10 means the stored clip could not be turned into a player. It is
                        // replaced with an empty entry, so the next loadAudio finds no audio.
                        if(errorCode == 10) {
                            saveFile("не загружен","",null,0,0);
                        }
                        fontRenderer.setSpacing(textLetterSpacing,textSpaceWidth);
                        // The message lines are wrapped into slots from 40 and shown by the text
                        // panel.
                        textLineCount = wrapText(errorText(errorCode),40,panelWidth);
                        firstTextLine = 0;
                        break;
                    case 104:
                    case 106:
                    case 109:
                    case 112:
                        // Progress screens show only Cancel.
                        addMenuCommand(1,cancelCommand);
                        break;
                    case 105:
                        if(loader != null) {
                            // Stores both month slots after a successful schedule download.
                            saveMonthData();
                            loader = null;
                        }
                        // The downloaded month is stored, and the current timestamp is recorded
                        // for a later exit.
                        alarmTime = nextPrayerTime();
                        addMenuCommand(0,okCommand);
                        break;
                    case 107:                                                           // Список загрузок
                        if(loader != null) {
                            loader = null;
                        }
                        addMenuCommand(0,selectCommand);
                        addMenuCommand(1,backCommand);
                        zoneCount = 1;
                        break;
                    case 110:
                        if(loader != null) {
                            loader = null;
                        }
                        addMenuCommand(0,okCommand);
                        break;
                    default:
                        // Any other number shows a one-row menu titled by that slot, with Select
                        // and Back.
                        addMenuCommand(0,selectCommand);
                        addMenuCommand(1,backCommand);
                        menuCodes[0] = screen;
                        menuCodes[1] = -1;
                        menuCodes[2] = -1;
                        menuCodes[3] = -1;
                        menuCodes[4] = -1;
                        focusIndex = 4;
                        break;
                }
                // updateTitle runs after menuCodes are set, because it reads screen and
                // focusIndex.
                updateTitle();
                System.gc();
                // animTick restarts, so the slide-in and the idle and alert timeouts count from
                // this change.
                animTick = 0;
                repaint();
            }

        /**
         * Обработчик кнопки select (центральный кнопка джойстика)
         */
        private void activateItem() {
            // Enter moves to the screen of the focused item, with focus on its first row.
            switch (screen) {
                case 0:                                                                 // Главное меню
                    switch (focusIndex) {
                        case 1:     focusIndex = 1;setScreen(4);break;
                        case 2:     focusIndex = 1;setScreen(5);break;
                        case 3:     focusIndex = 1;setScreen(6);break;
                        // Toggling changes flags only in memory. setScreen(0) swaps the caption,
                        // and a later saveOptions stores the bit.
                        case 4:     if((flags & 4) > 0) {
                                            flags &= ~4;
                                        } else {
                                            flags |= 4;
                                        }
                                        focusIndex = 4;
                                    setScreen(0);break;
                    }
                    break;
                case 1:                                                                 // Настройки
                    switch (focusIndex) {
                        // Options: volume, sound and vibration, download audio, and play the clip.
                        case 1:     focusIndex = 1;setScreen(7);break;
                        case 2:     focusIndex = 1;setScreen(8);break;
                        case 3:     focusIndex = 1;setScreen(37);break;
                        case 4:     focusIndex = 1;setScreen(9);break;
                    }
                    break;
                case 2:                                                                 // Информация
                    switch (focusIndex) {
                        // Information: about, website, instructions.
                        case 1:     focusIndex = 1;setScreen(10);break;
                        case 2:     focusIndex = 1;setScreen(11);break;
                        case 3:     focusIndex = 1;setScreen(12);break;
                        case 4:     focusIndex = 3;setScreen(101);break;
                    }
                    break;
                case 101:                                                               // Корневое меню
                    switch (focusIndex) {
                        // Root: main menu, options, information, and exit.
                        case 1:     focusIndex = 1;setScreen(0);break;
                        case 2:     focusIndex = 1;setScreen(1);break;
                        case 3:     focusIndex = 1;setScreen(2);break;
                        // saveOptions runs while alarmTime holds the current timestamp. Only
                        // the value handed to scheduleExit is zeroed when scheduled launch is off.
                        case 4:     alarmTime = nextPrayerTime();
                                        saveOptions();
                                        if((flags & 4) == 0) {
                                            alarmTime = 0L;
                                        }
                                        midlet.scheduleExit(alarmTime);
                                    break;
                    }
                    break;
            }
        }

        /**
         * Обработчик кнопки "Вернуться к предыдущуему экрану"
         */
        private void goBack() {
            // Each screen returns to its parent, with focus on the item that opened it. Leaving
            // the volume screen 7 opens the options screen 1 on item 1.
            switch (screen) {
                case 0:                                                                 // Главное меню
                    focusIndex = 1;
                    setScreen(101);
                    break;
                case 1:                                                                 // Настройки
                    focusIndex = 2;
                    setScreen(101);
                    break;
                case 2:                                                                 // Информация
                    focusIndex = 3;
                    setScreen(101);
                    break;
                case 4:                                                                 // Выбор из списка
                    focusIndex = 1;
                    setScreen(0);
                    break;
                case 5:                                                                 // Подтверждение загрузки расписания
                    if(loadSlot >= 0) {                                    // При отказе - откат подготовленного слота
                        dateKeys[loadSlot] = null;
                        savedMonths[loadSlot] = 0;
                        savedYears[loadSlot] = 0;
                        dayCounts[loadSlot] = 0;
                        schedule[loadSlot] = null;
                        loadSlot = -1;
                    }
                    focusIndex = 2;
                    setScreen(0);
                    break;
                case 6:                                                                 // Табличка намазов на месяц
                    focusIndex = 3;
                    setScreen(0);
                    break;
                case 7:                                                                 // Настройки - звук
                    // Volume and the check flags are saved on leaving, even if nothing changed.
                    saveOptions();
                    focusIndex = 1;
                    setScreen(1);
                    break;
                case 8:                                                                 // Настройки - рингтон, вибросигнал
                    saveOptions();
                    focusIndex = 2;
                    setScreen(1);
                    break;
                case 9:                                                                 // Управление воспроизведением рингтона
                    // The clip stops on leaving the player.
                    pausePlayback();
                    focusIndex = 4;
                    setScreen(1);
                    break;
                case 10:                                                                // Информация - Об авторах
                    focusIndex = 1;
                    setScreen(2);
                    break;
                case 11:                                                                // Информация - Сайт разработчика
                    focusIndex = 2;
                    setScreen(2);
                    break;
                case 12:                                                                // Информация - Инструкция
                    focusIndex = 3;
                    setScreen(2);
                    break;
                case 37:
                case 107:
                case 108:
                case 109:
                case 110:
                    focusIndex = 3;
                    setScreen(1);
                    break;
                case 102:                                                               // Сигнал азана
                    focusIndex = 1;
                    // Leaves full-screen mode before the root menu opens.
                    setFullScreenMode(false);
                    setScreen(101);
                    break;
                case 103:                                                               // "Показ ошибки"
                    // Clears the error so setScreen is not diverted again, opens the saved return
                    // screen, and then resets it to 101.
                    errorCode = 0;
                    setScreen(nextScreen);
                    nextScreen = 101;
                    break;
                case 105:
                    focusIndex = 2;
                    setScreen(0);
                    break;
                default:                                                                // Обычное под-меню
                    focusIndex = 1;
                    setScreen(101);
                    break;
            }
        }

        /**
         * Обновление состояния
         */
        public final void refresh() {
                // Nothing happens until run() has left the loading screen.
                if (screen == 100) {
                    return;
                }
                if(screen != 102) {
                    // After 200 idle ticks (about 20 s) on the root menu, with no key pressed
                    // since start, the app exits with the alarm. isInPrayerWindow runs first so
                    // that a prayer due right now advances alarmTime.
                    if(screen == 101 && noKeyPressed && animTick > 200) {       // Истек таймаут ожидания
                        isInPrayerWindow();
                        if((flags & 4) == 0) {
                            alarmTime = 0L;
                        }
                        midlet.scheduleExit(alarmTime);
                    }
                    // Each tick checks whether a prayer has just begun and, if so, jumps to the
                    // alert.
                    if(isInPrayerWindow()) {
                        setScreen(102);
                    }
                } else {
                    // With the vibration bit set, the pattern repeats every vibroPeriod ticks
                    // while the alert shows.
                    if((flags & 2) > 0) {
                        int j = animTick % vibroPeriod;
                        for (int i=0;i<vibroPattern.length;i++) {
                            // Steps through vibroPattern in pairs. The i++ in this test reads the
                            // tick at the even index and leaves i on the duration, and the loop's
                            // own i++ then moves to the next pair. The array length must stay
                            // even, or the duration read runs past the end. With vibroPeriod
                            // 60, the pairs fire a 1000 vibration at ticks 0, 15 and 30 of every
                            // 60.
                            if(j == vibroPattern[i++]) {
                                    midlet.vibrate(vibroPattern[i]);
                                }
                            }
                    }
                    // The alert closes itself after 300 ticks (about 30 s) once the clip is not
                    // playing.
                    if(!isPlaying && animTick > 300) {
                        setFullScreenMode(false);
                        setScreen(101);
                    }
                }
            }

        /**
         * Отсчёт времени звучания мелодии
         */
        public final void tickPlayback() {
            // Counts 100 ms ticks while the clip plays. maxTicks is clipSeconds * 10, so a 45 s
            // clip stops at tick 450. With maxTicks 0 the first tick already reaches the limit.
            if(isPlaying) {
                ++playbackOffset;
                if(playbackOffset >= maxTicks) {
                    mediaPosition = 0L;
                    playbackOffset = 0;
                    pausePlayback();
                }
                // Vibration here follows playbackOffset, so the pattern starts over with the clip.
                if((flags & 2) > 0) {
                    int j = playbackOffset % vibroPeriod;
                    for (int i=0;i<vibroPattern.length;i++) {
                        if(j == vibroPattern[i++]) {
                                midlet.vibrate(vibroPattern[i]);
                            }
                        }
                }
            }
        }

    /**
     * Reads record 1 of the options store: a long alarmTime and then three shorts for the city id,
     * volume and flags, 14 bytes in all. It is the counterpart of saveOptions.
     */
    private void loadOptions() {
        RecordStore fonOption = null;
        int nRecords = 0;
        byte[] byteData = new byte[128];
        int offset = 0;
        // Defaults first: no alarm, city 0, full volume and flags 1, sound only. They remain when
        // the store is empty.
        this.alarmTime = 0L;
        this.selectedCityId = 0;
        this.volume = 100;
        this.flags = 1;
        try {
            fonOption = RecordStore.openRecordStore("fonOption", true);
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            this.errorCode = 2;
            return;
        }
        try {
            if ((nRecords = fonOption.getNumRecords()) > 0) {
                // Grows the buffer when the record is larger than 128 bytes.
                if (fonOption.getRecordSize(1) > byteData.length) {
                    byteData = new byte[(128 + fonOption.getRecordSize(1))];
                }
                int nByte = fonOption.getRecord(1, byteData, 0);
                ByteArrayInputStream bis = new ByteArrayInputStream(byteData, offset, nByte);
                DataInputStream dis = new DataInputStream(bis);
                try {
                    // The fields are read in order, so a short record keeps the defaults for the
                    // fields it lacks.
                    this.alarmTime = dis.readLong();
                    this.selectedCityId = dis.readShort();
                    this.volume = dis.readShort();
                    this.flags = dis.readShort();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (RecordStoreException rse2) {
            rse2.printStackTrace();
            // A read failure is reported as code 1. Opening failures above give 2.
            this.errorCode = 1;
        } finally {
            if (fonOption != null) {
                try {
                    fonOption.closeRecordStore();
                } catch (RecordStoreNotOpenException e2) {
                    e2.printStackTrace();
                } catch (RecordStoreException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the 14-byte layout loadOptions reads. An empty record 1 is created first when the
     * store is new, because setRecord needs an existing record.
     */
    private void saveOptions() {
        RecordStore rs = null;
        try {
            RecordStore rs2 = RecordStore.openRecordStore("fonOption", true);
            try {
                if (rs2.getNumRecords() == 0) {
                    rs2.addRecord(null, 0, 0);
                }
                rs = rs2;
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
                rs = rs2;
            } catch (RecordStoreException e2) {
                e2.printStackTrace();
                rs = rs2;
                this.errorCode = 2;
                return;
            }
        } catch (RecordStoreNotOpenException e3) {
            e3.printStackTrace();
        } catch (RecordStoreException e4) {
            e4.printStackTrace();
            this.errorCode = 2;
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
        DataOutputStream dos = new DataOutputStream(baos);
        baos.reset();
        try {
            dos.writeLong(this.alarmTime);
            // The city id is cut to a short, matching readShort in loadOptions.
            dos.writeShort((short) this.selectedCityId);
            dos.writeShort(this.volume);
            dos.writeShort(this.flags);
            dos.flush();
            int length2 = baos.toByteArray().length;
            rs.setRecord(1, baos.toByteArray(), 0, length2);
        } catch (RecordStoreNotOpenException e5) {
            e5.printStackTrace();
        } catch (RecordStoreException e6) {
            e6.printStackTrace();
        } catch (IOException e7) {
            e7.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException e8) {
                    e8.printStackTrace();
                }
            }
        }
    }

    /**
     * Failure is reported as code 2, like the other store errors.
     */
    private void deleteStore() {
        try {
            RecordStore.deleteRecordStore("");
        } catch (RecordStoreException e) {
            e.printStackTrace();
            this.errorCode = 2;
        }
    }

    /**
     * Rebuilds cityIds and both cityTitles arrays from the city store, sorted by the shown title,
     * with a trailing -1 entry that offers to update the list, or to load it when the store is
     * empty. It then points selectedIndex and selectedCityId at the stored choice.
     */
    public final void loadCityList() {
        RecordStore rs = null;
        int nRecords = 0;
        int nTotal = 128;
        byte[] byteData = new byte[nTotal];
        int offset = 0;
        try {
            RecordStore rs2 = RecordStore.openRecordStore("", true);
            try {
                if ((nRecords = rs2.getNumRecords()) > 0) {
                    // One extra position holds the action entry.
                    this.cityIds = new int[nRecords + 1];
                    int max = this.cityTitles.length;
                    for (int i = 0; i < max; i++) {
                        this.cityTitles[i] = new String[nRecords + 1];
                    }
                    this.cityIds[nRecords] = -1;
                    this.cityTitles[1][nRecords] = "обновить список";
                    this.cityTitles[0][nRecords] = "update list";
                    for (int i2 = 0; i2 < nRecords; i2++) {
                        // The buffer grows by the size of any record larger than it.
                        if (rs2.getRecordSize(i2 + 1) > nTotal) {
                            nTotal += rs2.getRecordSize(i2 + 1);
                            byteData = new byte[nTotal];
                        }
                        int nByte = rs2.getRecord(i2 + 1, byteData, 0);
                        ByteArrayInputStream bis = new ByteArrayInputStream(byteData, offset, nByte);
                        DataInputStream dis = new DataInputStream(bis);
                        try {
                            // Each record is an int id followed by UTF-16 chars.
                            this.cityIds[i2] = dis.readInt();
                            int max2 = this.cityTitles.length;
                            for (int i3 = 0; i3 < max2; i3++) {
                                this.cityTitles[i3][i2] = "";
                            }
                            // titles in each language are separated by '|'
                            int k = 0;
                            // '|' switches to the next title set. Characters after a second '|'
                            // are dropped.
                            while (dis.available() > 0) {
                                char ch = dis.readChar();
                                if (ch == '|') {
                                    k++;
                                } else if (k < this.cityTitles.length) {
                                    String[] strArr = this.cityTitles[k];
                                    strArr[i2] = new StringBuffer().append(strArr[i2]).append(ch).toString();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // selection sort by the second-language title
                    for (int i4 = 1; i4 < nRecords; i4++) {
                        // Only the first nRecords entries are sorted, so the action entry stays
                        // last. compareTo orders by character code.
                        String varString = this.cityTitles[1][i4 - 1];
                        int iSave = i4 - 1;
                        for (int j = i4; j < nRecords; j++) {
                            if (varString.compareTo(this.cityTitles[1][j]) > 0) {
                                iSave = j;
                                varString = this.cityTitles[1][j];
                            }
                        }
                        // Ids and every title set are swapped together, so each row stays
                        // consistent.
                        if (iSave != i4 - 1) {
                            int iTmp = this.cityIds[iSave];
                            this.cityIds[iSave] = this.cityIds[i4 - 1];
                            this.cityIds[i4 - 1] = iTmp;
                            int max3 = this.cityTitles.length;
                            for (int i5 = 0; i5 < max3; i5++) {
                                String strTmp = this.cityTitles[i5][iSave];
                                this.cityTitles[i5][iSave] = this.cityTitles[i5][i4 - 1];
                                this.cityTitles[i5][i4 - 1] = strTmp;
                            }
                        }
                    }
                } else {
                    this.cityIds = new int[1];
                    int max4 = this.cityTitles.length;
                    for (int i6 = 0; i6 < max4; i6++) {
                        this.cityTitles[i6] = new String[1];
                    }
                    this.cityIds[0] = -1;
                    this.cityTitles[1][0] = "загрузить список";
                    this.cityTitles[0][0] = "load list";
                    try {
                        rs2.closeRecordStore();
                    } catch (RecordStoreNotOpenException e2) {
                        e2.printStackTrace();
                    } catch (RecordStoreException e3) {
                        e3.printStackTrace();
                    }
                    // Closed here and set to null so the finally does not close it a second time.
                    rs2 = null;
                }
            } catch (RecordStoreException e4) {
                e4.printStackTrace();
                this.errorCode = 1;
            }
            rs = rs2;
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            this.errorCode = 2;
            return;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreNotOpenException e5) {
                    e5.printStackTrace();
                } catch (RecordStoreException e6) {
                    e6.printStackTrace();
                }
            }
        }
        // With ids 5, 2 and 9 and selectedCityId 9, the index becomes 2. An unknown id leaves 0,
        // which selects the first city, or the -1 action entry when the store is empty.
        int max5 = this.cityIds.length;
        this.selectedIndex = 0;
        for (int k2 = 0; k2 < max5; k2++) {
            if (this.cityIds[k2] == this.selectedCityId) {
                this.selectedIndex = k2;
            }
        }
        this.selectedCityId = this.cityIds[this.selectedIndex];
    }

    /**
     * Appends one record for each city id above 0 that the store does not hold yet. With isCheck
     * false the existing records are not read, so every id is appended.
     */
    public final void saveCityList(boolean isCheck) {
        RecordStore rs = null;
        int nRecords = 0;
        int nTotal = 128;
        byte[] byteData = new byte[nTotal];
        int[] storedIds = null;
        boolean[] alreadyStored = new boolean[this.cityIds.length];
        try {
            RecordStore rs2 = RecordStore.openRecordStore("", true);
            try {
                // Collects the stored ids so duplicates can be recognised below.
                if (isCheck && (nRecords = rs2.getNumRecords()) > 0) {
                    storedIds = new int[nRecords];
                    for (int i = 0; i < nRecords; i++) {
                        if (rs2.getRecordSize(i + 1) > nTotal) {
                            nTotal += rs2.getRecordSize(i + 1);
                            byteData = new byte[nTotal];
                        }
                        int nByte = rs2.getRecord(i + 1, byteData, 0);
                        ByteArrayInputStream bis = new ByteArrayInputStream(byteData, 0, nByte);
                        DataInputStream dis = new DataInputStream(bis);
                        try {
                            storedIds[i] = dis.readInt();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                rs = rs2;
            } catch (InvalidRecordIDException e2) {
                e2.printStackTrace();
                rs = rs2;
            } catch (RecordStoreNotOpenException e3) {
                e3.printStackTrace();
                rs = rs2;
            } catch (RecordStoreException e4) {
                e4.printStackTrace();
                rs = rs2;
            }
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            this.errorCode = 2;
            return;
        }
        int max = this.cityIds.length;
        for (int i2 = 0; i2 < max; i2++) {
            alreadyStored[i2] = false;
            for (int j = 0; j < nRecords; j++) {
                if (this.cityIds[i2] == storedIds[j]) {
                    alreadyStored[i2] = true;
                }
            }
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(nTotal);
        DataOutputStream dos = new DataOutputStream(baos);
        for (int i3 = 0; i3 < max; i3++) {
            // Ids of 0 or less, including the -1 action entry, are never stored.
            if (!alreadyStored[i3] && this.cityIds[i3] > 0) {
                int length2 = 0;
                baos.reset();
                try {
                    dos.writeInt(this.cityIds[i3]);
                    int max3 = this.cityTitles.length;
                    for (int k = 0; k < max3; k++) {
                        // Same layout as loadCityList reads: the id, then the title sets separated
                        // by '|'.
                        if (k > 0) {
                            dos.writeChar('|');
                        }
                        dos.writeChars(this.cityTitles[k][i3]);
                    }
                    dos.flush();
                    length2 = baos.toByteArray().length;
                    rs.addRecord(baos.toByteArray(), 0, length2);
                } catch (RecordStoreNotOpenException e5) {
                    e5.printStackTrace();
                } catch (RecordStoreException e6) {
                    e6.printStackTrace();
                } catch (IOException e7) {
                    e7.printStackTrace();
                }
            }
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreNotOpenException e8) {
                e8.printStackTrace();
            } catch (RecordStoreException e9) {
                e9.printStackTrace();
            }
        }
    }

    /**
     * Loads the selected city's two month slots from the store named by its decimal id. It then
     * keeps slot 0 only for the current month and slot 1 only for the following month, and moves a
     * current month found in slot 1 down to slot 0. scheduleCount is recomputed, with a separator
     * row when both slots hold days.
     */
    private void loadMonthData() {
        RecordStore rs = null;
        int nTotal = 336;
        byte[] byteData = new byte[nTotal];
        String keyName = new StringBuffer().append("").append(this.selectedCityId).toString();
        // Every slot is cleared first, so a failed read leaves empty slots rather than another
        // city's data.
        this.dateKeys[1] = null;
        this.dateKeys[0] = null;
        this.savedMonths[1] = 0;
        this.savedMonths[0] = 0;
        this.savedYears[1] = 0;
        this.savedYears[0] = 0;
        this.dayCounts[1] = 0;
        this.dayCounts[0] = 0;
        this.scheduleCount = 0;
        this.schedule[1] = null;
        this.schedule[0] = null;
        try {
            RecordStore rs2 = RecordStore.openRecordStore(keyName, true);
            try {
                // Needs both records. A store with fewer leaves both slots empty.
                if (rs2.getNumRecords() > 1) {
                    for (int i = 0; i < 2; i++) {
                        if (rs2.getRecordSize(i + 1) > nTotal) {
                            nTotal += rs2.getRecordSize(i + 1);
                            byteData = new byte[nTotal];
                        }
                        int nByte = rs2.getRecord(i + 1, byteData, 0);
                        ByteArrayInputStream bis = new ByteArrayInputStream(byteData, 0, nByte);
                        DataInputStream dis = new DataInputStream(bis);
                        try {
                            // Record layout: a short day count, six key chars, then five shorts
                            // per day. 31 days take 2 + 12 + 310 = 324 bytes of the 336-byte
                            // record.
                            this.dayCounts[i] = dis.readShort();
                            if (this.dayCounts[i] > 0) {
                                // six characters: four-digit year followed by two-digit month
                                this.dateKeys[i] = "";
                                // The first four digits build savedYears and the last two build
                                // savedMonths, so a month part of "03" gives 3. Zero chars from
                                // padding are skipped.
                                for (int j = 0; j < 6; j++) {
                                    char ch = dis.readChar();
                                    if (ch > 0) {
                                        this.dateKeys[i] = new StringBuffer().append(this.dateKeys[i]).append(ch).toString();
                                        if (j < 4) {
                                            this.savedYears[i] = this.savedYears[i] * 10 + (ch - '0');
                                        } else {
                                            this.savedMonths[i] = this.savedMonths[i] * 10 + (ch - '0');
                                        }
                                    }
                                }
                                // One array of five minute values per day.
                                short[][] monthDays = new short[this.dayCounts[i]][];
                                for (int k = 0; k < this.dayCounts[i]; k++) {
                                    monthDays[k] = new short[5];
                                    for (int k2 = 0; k2 < 5; k2++) {
                                        monthDays[k][k2] = dis.readShort();
                                    }
                                }
                                this.schedule[i] = monthDays;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (RecordStoreException e2) {
                e2.printStackTrace();
                this.errorCode = 1;
            }
            rs = rs2;
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            this.errorCode = 2;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreNotOpenException e3) {
                    e3.printStackTrace();
                } catch (RecordStoreException e4) {
                    e4.printStackTrace();
                }
            }
        }
        // When slot 0 holds last month and slot 1 this month, slot 0 is cleared and slot 1 moves
        // down.
        if (this.dayCounts[0] > 0 || this.dayCounts[1] > 0) {
            Calendar date = Calendar.getInstance();
            int yearNow = date.get(Calendar.YEAR);
            int monthNow = date.get(Calendar.MONTH) + 1;
            String keyNow = String.valueOf(yearNow);
            if (monthNow < 10) {
                keyNow = new StringBuffer().append(keyNow).append("0").toString();
            }
            String keyNow2 = new StringBuffer().append(keyNow).append(String.valueOf(monthNow)).toString();
            int yearNext = yearNow;
            int monthNext = monthNow + 1;
            if (monthNext > 12) {
                monthNext = 1;
                yearNext++;
            }
            String keyNext = String.valueOf(yearNext);
            if (monthNext < 10) {
                keyNext = new StringBuffer().append(keyNext).append("0").toString();
            }
            String keyNext2 = new StringBuffer().append(keyNext).append(String.valueOf(monthNext)).toString();
            // drop the first slot unless it holds the current month
            if (this.dayCounts[0] > 0 && this.dateKeys[0].compareTo(keyNow2) != 0) {
                // Slot 0 is dropped when it is not the current month.
                this.dateKeys[0] = null;
                this.savedMonths[0] = 0;
                this.savedYears[0] = 0;
                this.dayCounts[0] = 0;
                this.schedule[0] = null;
            }
            if (this.dayCounts[1] > 0) {
                if (this.dateKeys[1].compareTo(keyNow2) == 0) {
                    // second slot holds the current month: move it to the first slot
                    this.dateKeys[0] = this.dateKeys[1];
                    // Slot 1 holds the current month, so it becomes slot 0 and slot 1 is emptied.
                    this.savedMonths[0] = this.savedMonths[1];
                    this.savedYears[0] = this.savedYears[1];
                    this.dayCounts[0] = this.dayCounts[1];
                    this.schedule[0] = this.schedule[1];
                    this.dateKeys[1] = null;
                    this.savedMonths[1] = 0;
                    this.savedYears[1] = 0;
                    this.dayCounts[1] = 0;
                    this.schedule[1] = null;
                } else if (this.dateKeys[1].compareTo(keyNext2) != 0 || this.dayCounts[0] == 0) {
                    // Otherwise slot 1 is kept only if it is the next month and slot 0 is filled.
                    this.dateKeys[1] = null;
                    this.savedMonths[1] = 0;
                    this.savedYears[1] = 0;
                    this.dayCounts[1] = 0;
                    this.schedule[1] = null;
                }
            }
            // For example 31 + 30 + 1 = 62 rows when both slots are filled.
            this.scheduleCount = this.dayCounts[0] + this.dayCounts[1];
            if (this.dayCounts[0] > 0 && this.dayCounts[1] > 0) {
                this.scheduleCount++;
            }
        }
    }

    /**
     * Writes both slots as two fixed 336-byte records in the selected city's store, creating them
     * when the store is new. The layout matches loadMonthData.
     */
    private void saveMonthData() {
        RecordStore rs = null;
        byte[] byteData = new byte[336];
        String keyName = null;
        char[] dateChars = new char[6];
        keyName = new StringBuffer().append("").append(this.selectedCityId).toString();
        try {
            RecordStore rs2 = RecordStore.openRecordStore(keyName, true);
            try {
                // Both records are created together, so setRecord on ids 1 and 2 below always
                // finds them.
                if (rs2.getNumRecords() == 0) {
                    rs2.addRecord(byteData, 0, 336);
                    rs2.addRecord(byteData, 0, 336);
                }
                rs = rs2;
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
                rs = rs2;
            } catch (RecordStoreException e2) {
                e2.printStackTrace();
                rs = rs2;
                this.errorCode = 2;
                return;
            }
        } catch (RecordStoreNotOpenException e3) {
            e3.printStackTrace();
        } catch (RecordStoreException e4) {
            e4.printStackTrace();
            this.errorCode = 2;
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(336);
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            for (int i = 0; i < 2; i++) {
                int nDay = this.dayCounts[i];
                baos.reset();
                dos.writeShort(nDay);
                if (nDay > 0) {
                    // A slot with days must have a six-character key.
                    this.dateKeys[i].getChars(0, 6, dateChars, 0);
                    for (int j = 0; j < 6; j++) {
                        dos.writeChar(dateChars[j]);
                    }
                    for (int j2 = 0; j2 < nDay; j2++) {
                        for (int k = 0; k < 5; k++) {
                            dos.writeShort(this.schedule[i][j2][k]);
                        }
                    }
                }
                dos.flush();
                // each record is padded with zeros to a fixed 336 bytes
                byte[] baTmp = baos.toByteArray();
                // Each record is zero-padded to 336 bytes, so an empty slot stores a day count of
                // 0.
                int nByte2 = baTmp.length;
                for (int j3 = 0; j3 < 336; j3++) {
                    if (j3 < nByte2) {
                        byteData[j3] = baTmp[j3];
                    } else {
                        byteData[j3] = 0;
                    }
                }
                rs.setRecord(i + 1, byteData, 0, 336);
            }
        } catch (RecordStoreNotOpenException e5) {
            e5.printStackTrace();
        } catch (RecordStoreException e6) {
            e6.printStackTrace();
        } catch (IOException e7) {
            e7.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException e8) {
                    e8.printStackTrace();
                }
            }
        }
    }

	/**
	 * Rebuilds file, MIME type, clip length and player from the four records written by saveFile. An
	 * empty store leaves the player null and errorCode at 0.
	 */
	public final void loadAudio() {
		// Records 1 and 2 hold the name and MIME type as chars, record 3 the clip bytes and record
		// 4 the length in seconds.
		DataInputStream dis = null;
		byte[] rdBuffer = new byte[128];
		RecordStore rms = null;
		String recordStoreName = "fonAudio";
			String mimeType=""; //audio mime type
			try {
				rms = RecordStore.openRecordStore(recordStoreName, true );
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
				errorCode = 2;
				return;
			}
			try {
				// An empty store leaves file, clipSeconds and player as they were.
				if (rms.getNumRecords() > 0) {
					//[1][2]
					for(int i = 0; i < 2; i++) {
						// grow the buffer when the record does not fit
						if(rms.getRecordSize(i + 1) > rdBuffer.length) {
							// The buffer grows whenever a record does not fit.
							rdBuffer = new byte[rdBuffer.length
							+ rms.getRecordSize(i + 1)];
						}
						int len = rms.getRecord(i + 1, rdBuffer, 0);
						ByteArrayInputStream bais =
							new ByteArrayInputStream(rdBuffer, 0, len);
						dis = new DataInputStream(bais);
						try {
							String stringItem = "";
							// Records 1 and 2 were written with writeChars, so each readChar takes
							// two bytes.
							while(dis.available() > 0) {
								stringItem = stringItem +
									String.valueOf(dis.readChar());
							}
							if(i == 0) {
								file = stringItem;
							} else {
								mimeType = stringItem;
							}
						} catch(IOException ioe) {
							ioe.printStackTrace();
						}
					}

					//[4]
					int len = rms.getRecord(4, rdBuffer, 0);
					ByteArrayInputStream bais =
						new ByteArrayInputStream(rdBuffer, 0, len);
					dis = new DataInputStream(bais);
					try {
						// Reads the four bytes written by writeInt in saveFile. If record 4 is
						// empty, the read fails and clipSeconds keeps its previous value.
						clipSeconds = dis.readInt();
					} catch(IOException ioe) {
						ioe.printStackTrace();
					}

					System.gc();

					// The player reads from an in-memory copy of the whole clip, so record 3 must
					// fit in memory.
					if(rms.getRecordSize(3) > 0) {
						ByteArrayInputStream audioStream =
							new ByteArrayInputStream( rms.getRecord(3) );
						try {
							// mimeType is the MIME type from record 2, or an empty string if that record
							// was empty.
							player = Manager.createPlayer(audioStream, mimeType);
						} catch(MediaException ex) {
							errorCode = 10;
							ex.printStackTrace();
						} catch(IOException ioe) {
							ioe.printStackTrace();
						}
					}
				}
			} catch(RecordStoreException ex) {
				ex.printStackTrace();
				errorCode = 1;
			} finally {
				if(rms != null) {
					try {
						rms.closeRecordStore();
					} catch(RecordStoreNotOpenException rsnoe) {
						rsnoe.printStackTrace();
					} catch(RecordStoreException ex) {
						ex.printStackTrace();
					}
				}
			}

		if (player != null) {
			try {
				// realize and prefetch run here so playback can start quickly later. Either call
				// can throw MediaException.
				player.realize();
				player.prefetch();

			    // Player time is in microseconds, or negative when the length is unknown.
			    mediaDuration = player.getDuration();
			    // Progress ticks follow the stored length, not the player's duration: 45 seconds
			    // give 450 ticks.
			    maxTicks = clipSeconds * 10;

				// Player events then reach playerUpdate, which keeps isPlaying current.
				player.addPlayerListener(this);
				// May be null when the player offers no volume control.
				volumeControl = (VolumeControl) player.getControl("VolumeControl");
				muteMode = false;
			} catch (MediaException me) {
				// A clip that cannot be prepared is dropped along with all stored records. The
				// next loadAudio then finds empty audio and does not retry it.
				player.close();
				player = null;
				resetRecords();
				me.printStackTrace();
			}
		}
	}

	/**
	 * Writes the audio first, then name, type and clip length, each into its fixed record id. The
	 * four empty records are created only when the store has none.
	 */
	public final void saveFile(String file, String type, byte[] buffer, int totalWritten, int clipSeconds) {
		RecordStore rms = null;
		String recordStoreName = "fonAudio";
		try {
			rms = RecordStore.openRecordStore(recordStoreName, true);
			// The four records are created only in an empty store. Record ids start at 1, so they
			// get ids 1 to 4 in creation order.
			if (rms.getNumRecords() == 0) {
				rms.addRecord(null, 0, 0); //1-file
				rms.addRecord(null, 0, 0); //2-type
				rms.addRecord(null, 0, 0); //3-buffer
				rms.addRecord(null, 0, 0); //4-seconds
			}
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
			errorCode = 2;
			return;
		}
		// Record 3 gets at most totalWritten bytes of buffer. A null buffer stores an empty
		// record, as setScreen(103) does for error 10.
		try {
			// [3]
			rms.setRecord(3, buffer, 0, (buffer == null ? 0 : (totalWritten < buffer.length ?
				totalWritten : buffer.length)));
			ByteArrayOutputStream os = new ByteArrayOutputStream(32);
			DataOutputStream dos =  new DataOutputStream(os);
			byte[] data;

			// [1]
			os.reset();
			// writeChars stores two bytes per char, matching readChar in loadAudio.
			dos.writeChars(file);
			dos.flush();
			data = os.toByteArray();
			rms.setRecord(1, data, 0, data.length);

			// [2]
			os.reset();
			dos.writeChars(type);
			dos.flush();
			data = os.toByteArray();
			rms.setRecord(2, data, 0, data.length);

			// [4]
			os.reset();
			// Always four bytes, which is what loadAudio reads back with readInt.
			dos.writeInt(clipSeconds);
			dos.flush();
			data = os.toByteArray();
			rms.setRecord(4, data, 0, data.length);
	    } catch (RecordStoreNotOpenException ex) {
	    	ex.printStackTrace();
	    } catch (RecordStoreException ex) {
	    	ex.printStackTrace();
	    	errorCode = 2;
		} catch (IOException ex) {
	    	ex.printStackTrace();
		} finally {
			if (rms != null) {
				try {
					rms.closeRecordStore();
				} catch (RecordStoreException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Empties all four audio records, creating them when absent. loadAudio calls it when a stored
	 * clip cannot be prepared.
	 */
	private void resetRecords() {
		String recordStoreName = "fonAudio";
		try {
			RecordStore rms = RecordStore.openRecordStore(recordStoreName, true );
			if (rms.getNumRecords() == 0) {//not inited
				rms.addRecord(null, 0, 0); //1-file
				rms.addRecord(null, 0, 0); //2-type
				rms.addRecord(null, 0, 0); //3-buffer
				rms.addRecord(null, 0, 0); //4-seconds
			} else {//inited
				// [1]
				rms.setRecord(1, null, 0, 0);
				// [2]
				rms.setRecord(2, null, 0, 0);
				// [3]
				rms.setRecord(3, null, 0, 0);
				// [4]
				rms.setRecord(4, null, 0, 0);
			}
			rms.closeRecordStore();
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
			errorCode = 2;
		}
	}

	private String[] getInfoLines() {
		// The file-access label is one of three strings, depending on whether this property is
		// absent, empty or set.
		String fileAccess = System.getProperty("microedition.io.file.FileConnection.version");
		if (fileAccess == null) {
			fileAccess = "\u041d\u0415\u0422";
		} else if (fileAccess.length() == 0) {
			fileAccess = "\u043D\u0435\u0442";
		} else {
			fileAccess = "\u0435\u0441\u0442\u044C";
		}

		isDoubleBuffered();

		long totalSize = 0;
		RecordStore rms = null;
		String recordStoreName = "fonAudio";
		try {
			rms = RecordStore.openRecordStore(recordStoreName, true);
			// getSizeAvailable reports how many more bytes the store may grow by.
			totalSize = rms.getSizeAvailable();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
			errorCode = 2;
		}

		// Text lines for the info screen. Besides fixed text, they show the screen size, file
		// access label, free store bytes, clip length (the player's and the stored one), and tick count.
		return new String [] {
			"B \u0432\u0435\u0440\u0441\u0438\u044f 1.0.14",
			"\u0410\u0412\u0422\u041E\u0420\u0421_\u041A\u0418\u0415 \u041F\u0420\u0410_\u0412\u0410 @ 2006-2016 ExampleSoft.",
			"\u0411\u0415\u0421_\u041F\u041B\u0410\u0422_\u041D\u041E\u0415 \u0420\u0410\u0421_\u041F\u0420\u041E\u0421\u0422_\u0420\u0410_\u041D\u0415_\u041D\u0418_\u0415.",
			"\u041F\u043E\u0434_\u0440\u043E\u0431_\u043D\u0430\u044F \u0438\u043D_\u0444\u043E\u0440_\u043C\u0430_\u0446\u0438\u044F \u043D\u0430:",
			"http://www.examplesoft.example",
			"http://wap.examplesoft.example",
			"",
			"\u0420\u0430\u0437\u0440\u0435\u0448\u0435\u043D\u0438\u0435 \u044D\u043A\u0440\u0430\u043D\u0430: " + screenWidth + "\u0445" + screenHeight,
			"\u0414\u043E\u0441\u0442\u0443\u043F \u043A \u0444\u0430\u0439\u043B\u0430\u043C: " + fileAccess,
			"\u0420\u0430\u0437\u043C\u0435\u0440 \u0445\u0440\u0430\u043D\u0438\u043B\u0438\u0449\u0430: " + totalSize,
			"\u0414\u043B\u0438\u0442. \u0437\u0432\u0443\u043A\u0430: " + (int)mediaDuration/1000000 + "/" + clipSeconds,
			"max tics: " + maxTicks
		};
	}

	/**
	 * Static help text. '_' marks the places where wrapText may break a word and add a hyphen.
	 */
	private static String[] getHelpLines() {
		return new String [] {
			"\u041e\u0411\u0429\u0418\u0415 \u041f\u041e_\u041b\u041e_\u0416\u0415_\u041d\u0418\u042f",
			"JAVA (j2me) \u043f\u0440\u043e\u0433\u0440\u0430\u043c_\u043c\u0430 \u00abExampleSoft\u00bb, \u043f\u043e_\u0441\u0442\u0440\u043e_\u0435\u043d_\u043d\u0430\u044f \u043f\u043e \u043a\u043b\u0438\u0435\u043d\u0442-\u0441\u0435\u0440_\u0432\u0435_\u0440\u043d\u043e\u0439 \u0442\u0435\u0445_\u043d\u043e_\u043b\u043e_\u0433\u0438\u0438, \u043f\u043e\u0437_\u0432\u043e_\u043b\u044f_\u0435\u0442 \u0437\u0430_\u043a\u0430_\u0447\u0438_\u0432\u0430\u0442\u044c \u043d\u0430 \u0442\u0435_\u043b\u0435_\u0444\u043e\u043d \u0435\u0436\u0435_\u043c\u0435_\u0441\u044f\u0447_\u043d\u043e\u0435 \u0442\u043e\u0447_\u043d\u043e\u0435 \u0440\u0430\u0441_\u043f\u0438_\u0441\u0430_\u043d\u0438\u0435 5-\u0442\u0438 \u043e\u0431\u044f_\u0437\u0430_\u0442\u0435\u043b\u044c_\u043d\u044b\u0445 \u043c\u043e_\u043b\u0438\u0442\u0432 \u043f\u043e \u0432\u0440\u0435_\u043c\u0435_\u043d\u0438 \u0433\u043e_\u0440\u043e_\u0434\u043e\u0432 \u0420\u043e\u0441_\u0441\u0438\u0438 \u0438 \u043f\u0440\u0435_\u0434\u0443\u043f_\u0440\u0435\u0436_\u0434\u0430\u0442\u044c \u0432\u043b\u0430_\u0434\u0435\u043b\u044c_\u0446\u0430 \u0442\u0435_\u043b\u0435_\u0444\u043e_\u043d\u0430 \u043e \u043d\u0430_\u0441\u0442\u0443\u043f_\u043b\u0435_\u043d\u0438\u0438 \u0432\u0440\u0435_\u043c\u0435_\u043d\u0438 \u043e\u0447\u0435_\u0440\u0435\u0434_\u043d\u043e\u0439 \u043c\u043e_\u043b\u0438\u0442_\u0432\u044b, \u043f\u0440\u043e_\u0438\u0433\u0440\u044b_\u0432\u0430\u044f \u043f\u044f\u0442\u044c \u0440\u0430\u0437 \u0432 \u0434\u0435\u043d\u044c \u0430\u0432\u0442\u043e_\u0437\u0430_\u043f\u0443\u0441_\u043a\u043e\u043c \u0437\u0432\u0443_\u043a\u043e_\u0432\u043e_\u0433\u043e \u0410\u0437\u0430_\u043d\u0430 (\u0444\u0430\u0439\u043b mp3) \u0438/\u0438\u043b\u0438 \u043e\u0441\u0443_\u0449\u0435\u0441\u0442\u0432_\u043b\u044f\u044f \u0432\u0438_\u0431\u0440\u043e_\u0432\u044b_\u0437\u043e\u0432. ",
			"\u041f\u0440\u043e\u0433_\u0440\u0430\u043c_\u043c\u0430 \u00abExampleSoft\u00bb \u0440\u0430\u0441_\u043f\u0440\u043e_\u0441\u0442\u0440\u0430_\u043d\u044f_\u0435\u0442_\u0441\u044f \u0431\u0435\u0441_\u043f\u043b\u0430\u0442_\u043d\u043e. ",
			"\u041d\u0430\u0438_\u0431\u043e_\u043b\u0435_\u0435 \u0441\u0432\u0435_\u0436\u0430\u044f \u0432\u0435\u0440_\u0441\u0438\u044f \u043f\u0440\u043e\u0433_\u0440\u0430\u043c_\u043c\u044b \u0434\u043e_\u0441\u0442\u0443\u043f_\u043d\u0430 \u043d\u0430 \u043e\u0444\u0438_\u0446\u0438_\u0430\u043b\u044c_\u043d\u043e\u043c wap-\u0441\u0430\u0439\u0442\u0435 (http://wap.examplesoft.example) \u0438 \u0441\u0432\u0435_\u0436\u0430\u044f \u0438\u043d_\u0444\u043e\u0440_\u043c\u0430_\u0446\u0438\u044f \u0434\u043b\u044f \u0430\u0431\u043e_\u043d\u0435\u043d_\u0442\u043e\u0432 \u043d\u0430 \u043e\u0444\u0438_\u0446\u0438_\u0430\u043b\u044c_\u043d\u043e\u043c web-\u0441\u0430\u0439\u0442\u0435 (http://www.examplesoft.example). ",
			"\u041b\u044e_\u0431\u044b\u0435 \u043f\u043e_\u043f\u044b\u0442_\u043a\u0438 \u0438\u0437_\u043c\u0435_\u043d\u0438\u0442\u044c \u0441\u043e_\u0434\u0435\u0440_\u0436\u0430_\u043d\u0438\u0435 \u043f\u0440\u043e\u0433_\u0440\u0430\u043c_\u043c\u044b \u043d\u0430_\u0440\u0443_\u0448\u0430_\u044e\u0442 \u0430\u0432_\u0442\u043e\u0440_\u0441\u043a\u0438\u0435 \u043f\u0440\u0430_\u0432\u0430 \u0438 \u0437\u0430_\u043f\u0440\u0435_\u0449\u0435_\u043d\u044b.",
			"",
			"\u0423\u041f\u0420\u0410\u0412_\u041b\u0415_\u041d\u0418\u0415 \u041f\u0420\u041e\u0413_\u0420\u0410\u041c_\u041c\u041e\u0419",
			"\u041d\u0430 \u0431\u043e\u043b\u044c_\u0448\u0438\u043d\u0441\u0442_\u0432\u0435 \u044d\u043a_\u0440\u0430_\u043d\u043e\u0432 \u0438\u0441_\u043f\u043e\u043b\u044c_\u0437\u0443_\u044e\u0442_\u0441\u044f \u0441\u043b\u0435_\u0434\u0443_\u044e_\u0449\u0438\u0435 \u044d\u043b\u0435_\u043c\u0435\u043d_\u0442\u044b \u0443\u043f\u0440\u0430\u0432_\u043b\u0435_\u043d\u0438\u044f.",
			"\u0421\u0442\u0440\u0435\u043b\u043a\u0430 \u0432\u0432\u0435\u0440\u0445, \"2\" \u2013 \u043f\u0435_\u0440\u0435_\u043c\u0435_\u0449\u0435_\u043d\u0438\u0435 \u043f\u043e \u043c\u0435_\u043d\u044e \u0432\u0432\u0435\u0440\u0445 \u0438\u043b\u0438 \u0441\u0434\u0432\u0438\u0433 \u0442\u0435\u043a\u0441_\u0442\u0430.",
			"\u0421\u0442\u0440\u0435\u043b\u043a\u0430 \u0432\u043d\u0438\u0437, \"8\" \u2013 \u043f\u0435_\u0440\u0435_\u043c\u0435_\u0449\u0435_\u043d\u0438\u0435 \u043f\u043e \u043c\u0435_\u043d\u044e \u0432\u043d\u0438\u0437 \u0438\u043b\u0438 \u0441\u0434\u0432\u0438\u0433 \u0442\u0435\u043a\u0441_\u0442\u0430.",
			"\u0421\u0442\u0440\u0435\u043b\u043a\u0430 \u0432\u043b\u0435\u0432\u043e, \"4\" \u2013 \u0432\u043e\u0437\u0432_\u0440\u0430\u0442 \u0432 \u043f\u0440\u0435_\u0434\u044b_\u0434\u0443_\u0449\u0435\u0435 \u043c\u0435_\u043d\u044e.",
			"\u0426\u0435\u043d\u0442\u0440\u0430\u043b\u044c\u043d\u0430\u044f \u043a\u043d\u043e\u043f\u043a\u0430, \"5\" \u2013 \u0432\u044b_\u0431\u043e\u0440 \u043f\u0443\u043d\u043a_\u0442\u0430 \u043c\u0435_\u043d\u044e.",
			"",
			"\u041d\u0430 \u044d\u043a\u0440\u0430_\u043d\u0435 \u043f\u0440\u043e_\u0441\u043c\u043e\u0442_\u0440\u0430 \u0440\u0430\u0441_\u043f\u0438_\u0441\u0430_\u043d\u0438\u044f.",
			"\u0421\u0442\u0440\u0435\u043b_\u043a\u0430 \u0432\u0432\u0435\u0440\u0445, \"2\" \u2013 \u043f\u0440\u043e_\u043a\u0440\u0443\u0442_\u043a\u0430 \u0442\u0430\u0431_\u043b\u0438_\u0446\u044b \u0432\u0432\u0435\u0440\u0445.",
			"\u0421\u0442\u0440\u0435\u043b_\u043a\u0430 \u0432\u043d\u0438\u0437, \"8\" \u2013 \u043f\u0440\u043e_\u043a\u0440\u0443\u0442_\u043a\u0430 \u0442\u0430\u0431_\u043b\u0438_\u0446\u044b \u0432\u043d\u0438\u0437.",
			"\u0421\u0442\u0440\u0435\u043b_\u043a\u0430 \u0432\u043b\u0435_\u0432\u043e, \"4\" \u2013 \u043f\u0440\u043e_\u043a\u0440\u0443\u0442_\u043a\u0430 \u0442\u0430\u0431_\u043b\u0438_\u0446\u044b \u0432\u043b\u0435_\u0432\u043e.",
			"\u0421\u0442\u0440\u0435\u043b_\u043a\u0430 \u0432\u043f\u0440_\u0430\u0432\u043e, \"6\" \u2013 \u043f\u0440\u043e_\u043a\u0440\u0443\u0442_\u043a\u0430 \u0442\u0430\u0431_\u043b\u0438_\u0446\u044b \u0432\u043f\u0440\u0430_\u0432\u043e.",
			"\"3\" \u2013 \u043f\u0440\u043e_\u043a\u0440\u0443\u0442_\u043a\u0430 \u0442\u0430\u0431_\u043b\u0438_\u0446\u044b \u0432\u0432\u0435\u0440\u0445 \u043d\u0430 \u0446\u0435_\u043b\u044b\u0439 \u044d\u043a_\u0440\u0430\u043d.",
			"\"9\" \u2013 \u043f\u0440\u043e_\u043a\u0440\u0443\u0442_\u043a\u0430 \u0442\u0430\u0431_\u043b\u0438_\u0446\u044b \u0432\u043d\u0438\u0437 \u043d\u0430 \u0446\u0435_\u043b\u044b\u0439 \u044d\u043a_\u0440\u0430\u043d.",
			"",
			"\u041d\u0430 \u044d\u043a_\u0440\u0430\u043d\u0435 \u043f\u043e_\u043c\u043e_\u0449\u0438 \u0434\u0435\u0439\u0441\u0442_\u0432\u0438\u044f \u043a\u043b\u0430_\u0432\u0438\u0448 \u0442\u0430\u043a_\u0438\u0435 \u0436\u0435, \u0447\u0442\u043e \u0438 \u043d\u0430 \u044d\u043a_\u0440\u0430_\u043d\u0435 \u043f\u0440\u043e_\u0441\u043c\u043e\u0442_\u0440\u0430 \u0440\u0430\u0441_\u043f\u0438_\u0441\u0430_\u043d\u0438\u044f \u0437\u0430 \u0438\u0441\u043a\u043b\u044e_\u0447\u0435_\u043d\u0438_\u0435\u043c \u043f\u0440\u043e_\u043a\u0440\u0443\u0442_\u043a\u0438 \u0432\u043b\u0435_\u0432\u043e/\u0432\u043f\u0440\u0430_\u0432\u043e.",
			"",
			"\u041a\u0440\u043e_\u043c\u0435 \u0442\u043e_\u0433\u043e, \u043d\u0430 \u043a\u0430\u0436_\u0434\u043e\u043c \u044d\u043a\u0440\u0430_\u043d\u0435 \u043f\u0440\u0438_\u0441\u0443\u0442\u0441\u0442_\u0432\u0443_\u044e\u0442 \u043e\u0434_\u043d\u0430 \u0438\u043b\u0438 \u0434\u0432\u0435 \u043f\u0440\u043e\u0433_\u0440\u0430\u043c_\u043c\u043d\u044b\u0435 \u043a\u043b\u0430_\u0432\u0438_\u0448\u0438. \u0418\u0445 \u0434\u0435\u0439\u0441\u0442_\u0432\u0438\u044f \u043e\u0431\u043e_\u0437\u043d\u0430_\u0447\u0435_\u043d\u044b \u043d\u0430\u0434_\u043f\u0438_\u0441\u044f_\u043c\u0438 \u0432\u043e\u0437_\u043b\u0435 \u043a\u043b\u0430_\u0432\u0438\u0448."
		};
	}

	
	private static final String[] errorText(int errCode) {
		// Each message is an array of lines in the form wrapText takes. Code 7 and unknown codes
		// fall to the default.
		switch (errCode) {
		case 0: return new String[]{"Ошибок нет"};
		case 1: return new String[]{"Ошибка при сохраниеи данных"}; 
		case 2: return new String[]{"Ошибка при считывании данных"};
		case 3: return new String[]{"Расписание более чем на месяц вперед не может быть загружено.", "Вы можете сделать это позже"};
		case 4: return new String[]{"Ошибка при обращении к серверу.", "Возможно на Вашем телефоне не настроен GPRS.", "Проверьте настройки. При необходимости обратитесь в службу поддержки вашего мобильного оператора."};
		case 5: return new String[]{"Сервер не доступен.", "Попробуйте повторить загрузку позже"};
		case 6: return new String[]{"На сервере сейчас нет нужного Вам расписания", "Попробуйте повторить загрузку позже"};
		case 8: return new String[]{"Вы прервали загрузку данных"};
		case 9: return new String[]{"У программы недостаточно прав.", "Проверьте \"разрешения\" программы"};
		case 10: return new String[]{"Ощибка:", "Неподдерживаемый телефоном тип звукового файла."};
		case 11: return new String[]{"Ощибка:", "Недостаточно памяти"};			
		case 12: return new String[]{"Ошибка: SMS-запрос не может быть отправлен", "Проверьте настройки SMS"};
		case 13: return new String[]{"На ваш телефон не загружен список городов.", "Загрузите его в меню РАСПИСАНИЕ МОЛИТВ - ГОРОД"};
		default: return new String[]{"Произошла неизвестная ошибка"};			
		}		
	}
	
    /**
     * Wraps each string into lines no wider than maxWidth and stores them in consecutive font
     * slots from startSlot, returning the number of slots written. Spaces separate words, and '_'
     * is an invisible break point inside a word where a line may end with a hyphen. An empty
     * string gives one empty slot, and a null or empty array gives 0.
     */
    private final int wrapText(String[] str, final int startSlot, final int maxWidth) {
        if (str == null) return 0;
        if (str.length == 0) return 0;

        int k = 0;
        int strLen, width;
        char[] strInChars;
        char ch;
        boolean spacePressed, spaced;
        String curLine = null;
        int curStrWidth = 0, hyphenWidth, spacingX, spaceWidth, maxStrNum = str.length, wordWidth = 0;
        String hyphen, strWord;

        hyphen = "-";
        // The hyphen width is measured once and reserved whenever a word part ends at '_'.
        hyphenWidth = this.fontRenderer.measureText(hyphen);
        spaceWidth = fontRenderer.spaceWidth;
        spacingX = fontRenderer.spacingX;

        wordWidth = 0;
        for (int curStr = 0; curStr < maxStrNum; curStr++) {
            if ((strLen = str[curStr].length()) == 0) {
                this.fontRenderer.setSlotText(startSlot + k++, "");
            } else {
                // A space appended at the end sends the last word through the separator branch, so
                // no word is left behind.
                strInChars = new char[strLen + 1];
                str[curStr].getChars(0, strLen, strInChars, 0);
                strInChars[strLen] = ' ';

                strWord = "";
                curLine = "";
                curStrWidth = 0;
                wordWidth = 0;

                // spacePressed means the last separator was a space. spaced means the pending word
                // followed a space and so needs a space gap before it.
                spacePressed = spaced = false;

                for (int i = 0; i <= strLen; i++) { // включая добавленный в конце пробел, который сбрасывает последнее слово
                    ch = strInChars[i];

                    switch (ch) {
                        case ' ':
                            spacePressed = true;
                        case '_':
                            // A separator with no pending word, such as a second space, does
                            // nothing.
                            if (wordWidth != 0) {
                                // A 70 px line plus a 25 px word after a 5 px space gives 100 and
                                // still fits a 100 px width. A 26 px word would break the line.
                                width = curStrWidth + wordWidth;
                                if (curStrWidth > 0) {
                                    // Space-separated words are set apart by spaceWidth, while
                                    // parts joined at '_' get only the spacingX glyph gap.
                                    width += (spaced)? spaceWidth : spacingX;
                                }
                                // A part ending at '_' continues the same word, so room for a
                                // hyphen is reserved in case the line ends after it.
                                if (!spacePressed){
                                    width += hyphenWidth;
                                }
                                if (width > maxWidth) {
                                    // A pending part joined at '_', not after a space, continues
                                    // the word on the next line, so the line being closed ends
                                    // with '-'.
                                    if (!spaced) {
                                        curLine = curLine + "-";
                                    }
                                    this.fontRenderer.setSlotText(startSlot + k++, curLine);

                                    // The pending word starts the new line, with its width as the
                                    // line width.
                                    curStrWidth = wordWidth;
                                    curLine = strWord;

                                    wordWidth = 0;
                                    strWord = "";
                                } else {
                                    // The word fits. A space is added after a space separator,
                                    // while a '_' join adds only the glyph gap and no visible
                                    // character.
                                    if (curStrWidth > 0) {
                                        if (spaced) {
                                            curStrWidth += spaceWidth;
                                            curLine = curLine + " ";
                                        } else {
                                            curStrWidth += spacingX;
                                        }
                                    }
                                    curLine = curLine + strWord;

                                    curStrWidth += wordWidth;
                                    wordWidth = 0;
                                    strWord = "";
                                }
                                spaced = false;
                            }
                            break;
                        default:
                            // The first letter after a space marks the word as spaced.
                            if (spacePressed) {
                                spaced = true;
                            }
                            spacePressed = false;

                            width = fontRenderer.measureText(String.valueOf(ch));
                            // A single word wider than maxWidth is cut. The line so far and the
                            // part built so far go to their own slots, without a hyphen.
                            if (wordWidth + width > maxWidth ) {
                                if (curStrWidth > 0) {
                                    this.fontRenderer.setSlotText(startSlot + k++, curLine);

                                    curLine = "";
                                    curStrWidth = 0;
                                }
                                this.fontRenderer.setSlotText(startSlot + k++, strWord);

                                strWord = "";
                                wordWidth = 0;
                            }

                            strWord = strWord + String.valueOf(ch);
                            if (wordWidth > 0) {
                                wordWidth += spacingX;
                            }

                            wordWidth += width;
                            break;
                    }
                }
                // Whatever remains is stored as the string's last line, which may be empty.
                this.fontRenderer.setSlotText(startSlot + k++, curLine);
            }
        }
        return k;
    }

	/* Локализация */

	private final void setLocale(final String locale) {
		// The table is reused, and cleared before it is filled again.
		if (stringTable == null)
			stringTable = new Hashtable();
		else
			stringTable.clear();
		// Any locale starting with "ru" in any case, such as "ru-RU", gets Russian. All others get
		// English. Keys are lower case, and getString lowercases its argument to match.
		boolean ru = locale.toLowerCase().startsWith("ru");
		if (ru) {		
			stringTable.put("yes", "Да");
			stringTable.put("no", "Нет");
			stringTable.put("loading", "Загрузка...");
			stringTable.put("exit", "Выход");
			stringTable.put("select", "Выбрать");
			stringTable.put("back", "Назад");
			stringTable.put("cancel", "Отмена");
			stringTable.put("till", "по");
			stringTable.put("play", "Играть");
			stringTable.put("pause", "Пауза");
		} else {
			stringTable.put("yes", "Yes");
			stringTable.put("no", "No");
			stringTable.put("loading", "Loading...");
			stringTable.put("exit", "Exit");
			stringTable.put("select", "Select");
			stringTable.put("back", "Back");
			stringTable.put("cancel", "Cancel");
			stringTable.put("till", "till");
			stringTable.put("play", "play");
			stringTable.put("pause", "pause");
		}
	}
	
	private final void detectLocale() {
		// A missing locale property falls back to English.
		String locale = System.getProperty("microedition.locale");
		if (locale == null)
			setLocale("en");
		else
			setLocale(locale);
	}
	
	private final String getString(final String key) {
		// Builds the table on demand if a lookup comes before detectLocale.
		if (stringTable == null)
			detectLocale();
		// An unknown key gives "" instead of null, so a command label is never null.
		String str = (String) stringTable.get(key.toLowerCase());
		if (str == null)
			str = "";
		return str;
	}
}
