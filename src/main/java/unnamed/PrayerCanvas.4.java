package unnamed;

import gallara.FonMidlet;
import java.util.Calendar;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Keeps the current screen number and routes keys, taps, drags and timer ticks to it. setScreen
 * rebuilds the menu codes, commands and touch zones for each screen.
 */
public final class PrayerCanvas extends GameCanvas implements Runnable, CommandListener, PlayerListener {
    private FonMidlet midlet;                               // Ссылка на родительский Midlet
    private int screen;                                     // Текущий экран
    private int screenWidth,screenHeight;
    private Image backgroundImage;
    private Image backImage = null;
    private Image logoImage;
    private BitmapFont fontRenderer = null;                 // Вывод текста
    public  int listStep = 1;
    public  int listRows = 3;
    private int fontHeight;                                 // Высота строки пункта
    private Image background = null;
    private int extraValue = -1;                            // Вывод доп. информации при показе параметра
    private String extraText;                               // Доп. информация при показе параметра
    public Player player = null;
    private VolumeControl volumeControl = null;
    private boolean arrowsLowered = false;                  // True - мелодия воспроизводится
    private long mediaPosition = 0L;
    private int playbackOffset = 0;                         // Счётчик тиков воспроизведения
    private int maxTicks = 0;                               // Длительность воспроизведения в тиках
    private Image bufferImage = null;
    private DataLoader loader = null;                       // Загрузчик
    public int animTick = 0;                                // Счётчик тиков текущего экрана
    /**
     * Index 0 holds the code of the screen itself. Indexes 1-4 hold the item codes, and -1 marks
     * an item that focus skips.
     */
    public int[] menuCodes = new int[5];                    // Список кодов для пунктов меню
    public int focusIndex = 1;                              // Выбранный пункт меню (1-4)
    private Command exitCommand = null,cancelCommand = null,leftCommand = null,backCommand = null,downloadCommand = null;
    private Command cancelCommand2 = null,okCommand = null,playCommand = null,pauseCommand = null,cancelCommand3 = null;
    private int[] dataIndexes = null;                       // Коды пунктов списка выбора
    private String itemTitles[][] = new String[2][];
    private int displayMode = 1;                            // Код выбранного пункта списка (-1 - не выбран)
    private int selectedIndex = 0;                          // Индекс выбранного пункта списка
    private int cursorPos = 0;                              // Пункт под курсором
    private int monthIndex = 0;                             // Первый отображаемый пункт списка
    private short flags = 0;                                // 1-рингтон,2-вибро,4-запуск по расписанию
    private short volume = 100;                             // Текущая громкость мелодии
    private long lastPrayerCheck = 0L;                      // Метка времени, передаваемая при выходе
    private int focus = 0;                                  // Выбранная строка на экране вибросигнала
    private int cellWidth = 0;                              // Шаг перетаскивания по горизонтали
    private int lineHeight = 0;                             // Шаг перетаскивания по вертикали
    private int columnStart = 0;                            // Первая отображаемая колонка в табличке
    private int firstRow = 0;                               // Первая отображаемая строка в табличке
    private int highlightRow = 0;                           // Строка текущего дня
    private int columnCount = 0;                            // Кол-во колонок, отображаемых в табличке
    private int visibleRows = 0;                            // Кол-во видимых строк таблички
    /**
     * Two month slots: slot 0 for the current month, slot 1 for the next one.
     */
    private String[] dateKeys = {null,null};                // Ключи загруженных месяцев (ггггмм)
    private int[] arrowFrames = {0,0};                      // Номера загруженных месяцев
    private int[] savedYears = {0,0};                       // Года загруженных расписаний
    public int[] dayCounts = {0,0};                         // Кол-во дней в расписании
    public int scheduleCount = 0;                           // Кол-во строк в табличке
    public short[][][] schedule = {null,null};
    private int cellWidth2 = 0;                             // Высота пункта списка
    private int keyRepeatCount = 0;                         // Счётчик нажатий '*' (+) и '#' (-)
    private int panelWidth;
    private int cursorX;                                    // Кол-во строк текста
    private int listPageSize;                               // Кол-во видимых строк текста
    private int cursorY;                                    // Первая отображаемая строка текста
    public int cityId = 0;                                  // Код, для которого загружается расписание
    public String currentMonthKey = "";                     // Ключ загружаемого месяца (ключ для dateKeys)
    public int currentMonth = 0,currentYear = 0;            // Месяц и год загружаемого расписания
    public int nextPrayerIndex = -1;                        // Индекс слота загружаемого расписания (-1 - нет)
    public int ids[] = null;                                // Коды пунктов списка загрузок
    public int bufferSize = 1024 * 20;
    public int bytesDone = 0;
    public int totalBytes = 0;
    public int currentIndex = 0;                            // Выбранный пункт списка загрузок
    public int dataMark = 0;
    private int errorCode = 0;                              // Ошибка для вывода на экран
    private int nextScreen;                                 // Экран для перехода после показа ошибки
    /**
     * Period of the vibration pattern in ticks. Every tick value in retryDelays must be below it,
     * or that pair never fires.
     */
    private int refreshInterval = 60;                       // Интервал повтора вибро (в тиках)
    // Вибросигнал: пары [тик в периоде, длительность]
    private int[] retryDelays = { 0 , 1000 , 15 , 1000 , 30 , 1000 };
    public boolean noKeyPressed = true;
    /**
     * Parallel arrays: entry i of each describes one zone, and only the first fillPosition entries
     * count.
     */
    private int[] hitX = null,hitY = null,hitWidth = null,hitHeight = null;     // Кликабельные зоны
    private int fillPosition = 0;                           // Количество кликабельных зон на текущем экране
    private int fillCount = 0;                              // Смещение касания внутри зоны по вертикали
    private int fillLength = 0,fillStep = 0;                // Точка последнего касания

        /**
         * Обработчик управляющих клавиш (вызывается системой)
         */
        public final void keyPressed(int keyCode) {
        // gameAction values are the MIDP Canvas constants (1 up, 2 left, 5 right, 6 down, 8 fire).
        // keyCodes 48-57, 42 and 35 are the characters '0'-'9', '*' and '#', so each direction
        // works from both the joystick and the keypad.
        int gameAction = getGameAction(keyCode);
        // Any key clears this flag, which turns off the idle exit in refresh.
        noKeyPressed = false;
        switch (screen) {
            case 4:                                                                     // Выбор из списка
                // Select stores the chosen code and saves it before returning to the main menu. A
                // -1 entry is not selectable and leads to screen 111 instead.
                if(gameAction == 8 || keyCode == 53) {
                    if(dataIndexes[cursorPos] != -1) {
                        selectedIndex = cursorPos;
                        displayMode = dataIndexes[selectedIndex];
                        saveOptions();
                        saveMonthData();
                        setScreen(0);      // Возврат в основное меню
                        focusIndex = 1;
                    } else {                                                            // Пункт не выбирается
                        setScreen(111);
                    }
                }
                if(gameAction == 1 || keyCode == 50) {
                    if(--cursorPos < 0) {
                        cursorPos = 0;
                    }
                }
                if(gameAction == 6 || keyCode == 56) {
                    if(++cursorPos >= dataIndexes.length) {
                        cursorPos = dataIndexes.length - 1;
                    }
                }
                repaint();
                break;
            case 6:                                                                     // Табличка намазов на месяц
                if((gameAction == 6) || (keyCode == 56)) {      // Вниз (скролинг списка)
                    // Upper clamp, then lower clamp. When the table has fewer rows than fit on
                    // screen, scheduleCount - visibleRows is negative, and the second clamp pins
                    // firstRow to 0.
                    if(++firstRow > (scheduleCount - visibleRows)) {
                        firstRow = scheduleCount - visibleRows;
                    }
                    if(firstRow < 0) {
                        firstRow = 0;
                    }
                }
                if(keyCode == 57) {        // Клавиша 9 - страница вниз
                    // The page step is one row less than the page, so the last row of the old page
                    // stays visible at the top.
                    firstRow += visibleRows - 1;
                }
                // Clamp after paging down and before the up keys are handled. The clamp to 0 below
                // must stay last so it wins when the table is shorter than the screen.
                if(firstRow > (scheduleCount - visibleRows)) {
                    firstRow = scheduleCount - visibleRows;
                }
                if(firstRow < 0) {
                    firstRow = 0;
                }
                if((gameAction == 1) || (keyCode == 50)) {      // Наверх (скролинг списка)
                    --firstRow;
                }
                if(keyCode == 51) {        // Клавиша 3 - страница вверх
                    firstRow -= visibleRows - 1;
                }
                if(firstRow < 0) {
                    firstRow = 0;
                }
                if((gameAction == 2) || (keyCode == 52)) {      // Влево (смена колонки, по кот. отображаются расписания)
                    if(--columnStart < 0) {
                        columnStart = 0;
                    }
                }
                if((gameAction == 5) || (keyCode == 54)) {      // Вправо (смена колонки, по кот. отображаются расписания)
                    // Keeps the visible window inside five columns. For example, columnCount 3
                    // allows columnStart 0..2.
                    if(++columnStart > (5 - columnCount)) {
                        columnStart = 5 - columnCount;
                    }
                }
                repaint();
                break;
            case 7:                                                                     // Настройки приложения - Управление громкостью
                if(gameAction == 6 || keyCode == 56) {
                    // Steps of 10, clamped to 0..100. The level is pushed to the player after any
                    // key, including the exit keys.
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
                if(gameAction == 8 || keyCode == 53 || gameAction == 2 || keyCode == 52) {
                    goBack();
                }
                if(volumeControl != null) {
                    volumeControl.setLevel(volume);
                }
                repaint();
                break;
            case 8:                                                                     // Настройки приложения - Рингтон, вибросигнал
                if(gameAction == 8 || keyCode == 53) {
                    switch (focus) {
                        // XOR toggles the ringtone or vibration bit, and options are saved after
                        // every select.
                        case 0: flags ^= 1; break;
                        case 1: flags ^= 2; break;
                    }
                    saveOptions();
                }
                if(gameAction == 1 || keyCode == 50) {
                    // Only two rows, so focus wraps between 0 and 1.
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
                if((gameAction == 8 || keyCode == 53) || (gameAction == 5 || keyCode == 54)) {
                    // The command always flips between play and pause, but the player is only
                    // touched when the ringtone bit is set.
                    if(arrowsLowered) {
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
                repaint();
                break;
            case 10:                                                                    // Информация - Об авторах
            case 12:                                                                    // Информация - Инструкция
                if(gameAction == 6 || keyCode == 56) {
                    ++cursorY;                                                               // Вниз (скролинг списка)
                }
                if(keyCode == 57) {        // Клавиша 9 - страница вниз
                    cursorY += listPageSize - 1;
                }
                if(cursorY > (cursorX - listPageSize)) {
                    cursorY = cursorX - listPageSize;
                }
                if(gameAction == 1 || keyCode == 50) {
                    --cursorY;                                                               // Наверх (скролинг списка)
                }
                if(keyCode == 51) {        // Клавиша 3 - страница вверх
                    cursorY -= listPageSize - 1;
                }
                if(cursorY < 0) {
                    cursorY = 0;
                }
                if(gameAction == 2 || keyCode == 52) {
                    goBack();
                }
                repaint();
                break;
            case 104:                                                                   // Окна загрузки без управления
            case 106:
            case 109:
                break;
            case 107:                                                                   // Список загрузок
                if(gameAction == 8 || keyCode == 53) {
                    // The chosen download id is stored and the byte counter reset before screen
                    // 108 opens.
                    dataMark = ids[currentIndex];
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
                    if(++currentIndex >= ids.length) {
                        currentIndex = ids.length - 1;
                    }
                }
                repaint();
                break;
            default:                                                                    // Обычное меню
                if(keyCode == 42) {
                    // '*' counts up and '#' counts down on the same counter, so they cancel each
                    // other, and any other key resets it. Three '*' in a row open screen 102, and
                    // three '#' in a row reload the records and month data. Example: '*', '#', '*'
                    // leaves the count at 1.
                    if(++keyRepeatCount >= 3) {
                        keyRepeatCount = 0;
                        setScreen(102);
                    }
                    break;
                }
                if(keyCode == 35) {
                    if(--keyRepeatCount <= -3) {
                        keyRepeatCount = 0;
                        loadRecordList();
                        loadMonthData();
                    }
                    break;
                }
                keyRepeatCount = 0;
                if(gameAction == 8 || keyCode == 53) {                     // Выбранный пункт
                    activateItem();
                    break;
                }
                // Caps the search at five steps, so the loop ends even when all four items are -1.
                // In that case focusIndex is left on whichever item the last step reached.
                int j = 5;                                                              // Ограничитель цикла на того, чтобы случайно не зависнуть
                if(gameAction == 1 || keyCode == 50) {                       // Наверх (выбор пункта в меню)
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
            // Drag anchor; pointerDragged measures from this point.
            fillLength = x;
            fillStep = y;
            int j = computeDelta(x,y);
            switch (screen) {
                case 0:                     // Главное меню
                case 1:                     // Настройки
                case 2:                     // Информация
                case 101:                   // Корневое меню
                    if(j >= 0) {
                        focusIndex = j + 1;
                        updateTitle();
                        return;
                    }
                    break;
                case 8:                     // Настройки - рингтон, вибросигнал
                    if(j == 0) {
                        // The first fontHeight pixels of the zone are row 0, and the rest are row
                        // 1.
                        if(fillCount < fontHeight) {
                            focus = 0;
                        } else {
                            focus = 1;
                        }
                    }
                    break;
            }
            super.pointerPressed(x,y);
        }

        /**
         * Обработчик окончания нажатия на экран
         */
        public final void pointerReleased(int x,int y) {
            int j = computeDelta(x,y);
            switch (screen) {
                case 0:                     // Главное меню
                case 1:                     // Настройки
                case 2:                     // Информации
                case 101:                   // Корневое меню
                    // Press already moved focus to item j + 1, so activation needs press and
                    // release on the same zone. Sliding off before release does nothing. Zone i
                    // maps to item i + 1 because menuCodes[0] is the screen's own code.
                    if(j + 1== focusIndex) {
                        activateItem();
                        return;
                    }
                    break;
                case 4:                     // Выбор из списка
                    if(j == 0) {
                        // Row inside the list from the touch offset. For example, cellWidth2 20
                        // and fillCount 45 give row 2, and cursorPos is that row counted from the
                        // first visible item, monthIndex. cellWidth2 must be non-zero before this
                        // screen takes touches.
                        int row = fillCount / cellWidth2;
                        cursorPos = monthIndex + row;
                        // Reuses the key path, so a tap on a non-selectable entry leads to screen
                        // 111 just like the '5' key.
                        keyPressed(53);
                    }
                    break;
                case 8:                     // Настройки - рингтон, вибросигнал
                    if(j == 0) {
                        // Toggles only when the released row is the one already focused by
                        // pointerPressed from the same offset. Press and release on one row
                        // therefore flips that row's setting.
                        if(fillCount < fontHeight) {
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
                    // Any release on the adhan screen dismisses it.
                    goBack();
                    return;
            }
            super.pointerReleased(x,y);
        }

        /**
         * Обработчик перетаскивания указателем
         */
        public final void pointerDragged(int x,int y) {
            // Called only to refresh fillCount; the zone index is not used while dragging.
            computeDelta(x,y);
            switch (screen) {
                case 6:                                                                 // Табличка намаза на месяц
                case 10:                                                                // Информация - Об авторах
                case 12:                                                                // Информация - Инструкция
                case 103:                  // "Показ ошибки"
                    // Dragging right by one cell sends the '4' (left) key, and dragging down by
                    // one line sends the '2' (up) key, so the view follows the finger. The anchor
                    // advances by exactly one step, so each move event gives at most one
                    // horizontal and one vertical step, and the rest carries over to the next
                    // event.
                    if(x - fillLength > cellWidth) {                                 // Сдвиг на одну ячейку вправо
                        fillLength += cellWidth;
                        keyPressed(52);
                    } else if(x - fillLength < -cellWidth) {                         // Сдвиг на одну ячейку влево
                        fillLength -= cellWidth;
                        keyPressed(54);
                    }
                    if(y - fillStep > lineHeight) {                               // Сдвиг на одну строку вниз
                        fillStep += lineHeight;
                        keyPressed(50);
                    } else if(y - fillStep < -lineHeight) {                       // Сдвиг на одну строку вверх
                        fillStep -= lineHeight;
                        keyPressed(56);
                    }
                    break;
            }
        }

        /**
         * Поиск кликабельной зоны под точкой (смещение внутри зоны по вертикали - в fillCount)
         * @return  Индекс зоны или -1
         */
        private int computeDelta(int x,int y) {
            int j = -1;
            for(int i = 0;i < this.fillPosition;i++) {
                int dx = x - hitX[i];
                int dy = y - hitY[i];
                if(dx >= 0 && dx < this.hitWidth[i]) {
                    if(dy >= 0 && dy < this.hitHeight[i]) {
                        j = i;
                        // The first zone containing the point wins, and fillCount keeps the
                        // vertical offset inside it for the callers' row lookups. Only the first
                        // fillPosition entries of the hit arrays are read, so each array must hold
                        // at least that many.
                        fillCount = dy;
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
            // -1 hides the extra line. Only item 1 of the main menu and items 1-2 of the settings
            // menu set one.
            extraValue = -1;
            switch (screen) {
                case 0:
                    switch (focusIndex) {
                        case 1: extraValue = 0; extraText = "- " + itemTitles[1][selectedIndex] + " -"; break;
                        default: break;
                    }
                    break;
                case 1:
                    switch (focusIndex) {
                        case 1: extraValue = 0; extraText = "- " + String.valueOf(volume) + " -"; break;
                        case 2: extraValue = 1;
                            // The low two bits pick one of four codes, one for each ringtone and
                            // vibration combination.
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
                // Both command slots are cleared so each screen starts with only the commands it
                // adds.
                clearCommandAt(0);
                clearCommandAt(1);

                extraValue = 0;
                // Touch zones reset to none, so screens that do not set fillPosition take no taps.
                fillPosition = 0;
                screen = i;

                // A pending error always routes through screen 103 first.
                if(errorCode > 0) {                                       // При ошибке - сначала экран ошибки
                    if(screen != 103) {
                        screen = 103;
                        nextScreen = 101;
                    }
                }
                switch (screen) {
                    case 0:                                                             // Главное меню
                        addMenuCommand(0,leftCommand);
                        addMenuCommand(1,backCommand);
                        menuCodes[0] = 0;
                        menuCodes[1] = 4;
                        menuCodes[2] = 5;
                        menuCodes[3] = 6;
                        // Item 4 follows the scheduled-launch bit, so toggling it and reopening
                        // the menu shows the other code.
                        menuCodes[4] = (flags & 4) > 0 ? 38 : 39;
                        fillPosition = 3;
                        break;
                    case 1:                                                             // Настройки
                        addMenuCommand(0,leftCommand);
                        addMenuCommand(1,backCommand);
                        menuCodes[0] = 1;
                        menuCodes[1] = 7;
                        menuCodes[2] = 8;
                        menuCodes[3] = 37;
                        menuCodes[4] = 9;
                        fillPosition = 4;
                        break;
                    case 11:                                                            // Сайт разработчика
                        try {
                            // platformRequest returns true when the MIDlet must exit for the
                            // request to be served. The app then exits at once, passing the stored
                            // timestamp, or 0 when scheduled launch is off.
                            boolean checkConnect = midlet.platformRequest("http://mobile.example/");
                            if(checkConnect) {                                          // Выход после запуска браузера
                                if((flags & 4) == 0) {
                                    lastPrayerCheck = 0L;
                                }
                                midlet.scheduleExit(lastPrayerCheck);
                                return;
                            }
                        } catch (ConnectionNotFoundException e) {
                                e.printStackTrace();
                                // The return stops this outer call from running the rest of the
                                // switch after the nested setScreen.
                                errorCode = 5;
                                setScreen(103);
                                return;
                        }
                        // Браузер не запущен - показ меню "Информация"
                    case 2:                                                             // Информация
                        addMenuCommand(0,leftCommand);
                        addMenuCommand(1,backCommand);
                        menuCodes[0] = 2;
                        menuCodes[1] = 10;
                        menuCodes[2] = 11;
                        menuCodes[3] = 12;
                        menuCodes[4] = -1;
                        fillPosition = 3;
                        break;
                    case 4:                                                             // Выбор из списка
                        if(loader != null) {
                            loader = null;
                        }
                        addMenuCommand(0,leftCommand);
                        addMenuCommand(1,backCommand);
                        cursorPos = selectedIndex;
                        fillPosition = 1;
                        break;
                    case 5:                                                             // Подтверждение загрузки расписания
                        if(displayMode == -1) {                                         // Ничего не выбрано
                            errorCode = 13;
                            setScreen(103);
                            return;
                        }
                        currentMonthKey = "";
                        cityId = displayMode;
                        // Calendar field 1 is YEAR, 2 is the zero-based MONTH (hence the + 1), and
                        // 5 is DAY_OF_MONTH.
                        Calendar now = Calendar.getInstance();
                        currentYear = now.get(1);
                        currentMonth = now.get(2) + 1;
                        // The key is the year followed by a two-digit month. For example, month 3
                        // appends "03" and month 11 appends "11".
                        currentMonthKey = String.valueOf(currentYear);                 // Ключ месяца
                        if(currentMonth<10) {
                            currentMonthKey += "0";
                        }
                        currentMonthKey += String.valueOf(currentMonth);
                        // Slot 0 always receives the current month; it is reused when empty or
                        // when it holds any other month. Only when slot 0 already has the current
                        // month does slot 1 get the next one.
                        if((dateKeys[0] == null) || (dateKeys[0].compareTo(currentMonthKey) != 0)) {
                            nextPrayerIndex = 0;
                            dateKeys[nextPrayerIndex] = currentMonthKey;
                            arrowFrames[nextPrayerIndex] = currentMonth;
                            savedYears[nextPrayerIndex] = currentYear;
                        } else {
                            if(dateKeys[1] == null) {                                   // Текущий месяц есть - загрузка следующего
                                nextPrayerIndex = 1;
                                // December rolls over to January of the next year.
                                if(++currentMonth>12) {
                                    currentMonth = 1;
                                    currentYear++;
                                }
                                currentMonthKey = String.valueOf(currentYear);
                                if(currentMonth<10) {
                                    currentMonthKey += "0";
                                }
                                currentMonthKey += String.valueOf(currentMonth);
                                dateKeys[nextPrayerIndex] = currentMonthKey;
                                arrowFrames[nextPrayerIndex] = currentMonth;
                                savedYears[nextPrayerIndex] = currentYear;
                            } else {
                                // Both slots are taken, so no slot is prepared and error 3 is
                                // shown.
                                nextPrayerIndex = -1;               // Уже загружено 2 месяца,больше нельзя
                                errorCode = 3;
                                nextScreen = 0;
                                setScreen(103);
                                break;
                            }
                        }
                        // Download and cancel are added only when a slot was prepared; cancelling
                        // through goBack clears that slot.
                        addMenuCommand(0,downloadCommand);
                        addMenuCommand(1,cancelCommand2);
                        break;
                    case 6:                                                             // Табличка намазов на месяц
                        if(displayMode == -1) {                                         // Ничего не выбрано
                            errorCode = 13;
                            setScreen(103);
                            return;
                        }
                        addMenuCommand(1,backCommand);
                        // Rows for both months, plus one separator row when both hold days. For
                        // example, 30 and 31 days give 62 rows.
                        scheduleCount = dayCounts[0] + dayCounts[1];
                        if((dayCounts[0] > 0) && (dayCounts[1] > 0)) {              // Нужна еще строка между месяцами
                            ++scheduleCount;
                        }
                        if(scheduleCount > 0) {
                            Calendar today = Calendar.getInstance();
                            // Today's row goes to the top, e.g. day 15 is row 14, and is pulled
                            // back so the last page stays full. highlightRow keeps the unclamped
                            // row.
                            firstRow = today.get(5) - 1;                               // Текущий день вверху
                            highlightRow = firstRow;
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
                        fillPosition = 2;
                        break;
                    case 8:                                                             // Настройки - рингтон, вибросигнал
                        addMenuCommand(0,leftCommand);
                        addMenuCommand(1,okCommand);
                        menuCodes[0] = 8;
                        menuCodes[1] = -1;
                        menuCodes[2] = -1;
                        menuCodes[3] = 8;
                        menuCodes[4] = -1;
                        fillPosition = 1;
                        break;
                    case 9:                                                             // Управление воспроизведением рингтона
                        addMenuCommand(1,backCommand);
                        addMenuCommand(0,playCommand);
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
                        fontRenderer.setSpacing(listStep,listRows);
                        // Text is re-wrapped each time the screen opens. cursorX gets the line
                        // count, and cursorY starts at the first line.
                        cursorX = parseList(getAboutLines(),40,panelWidth);
                        cursorY = 0;
                        fillPosition = 1;
                        break;
                    case 12:                                                            // Информация - Инструкция
                        addMenuCommand(1,backCommand);
                        fontRenderer.setSpacing(listStep,listRows);
                        cursorX = parseList(getInfoLines(),40,panelWidth);
                        cursorY = 0;
                        fillPosition = 1;
                        break;
                    case 37:
                    case 108:
                    case 111:
                        addMenuCommand(0,downloadCommand);
                        addMenuCommand(1,cancelCommand2);
                        break;
                    case 100:
                        addMenuCommand(0,exitCommand);
                        break;
                    case 101:                                                           // Корневое меню
                        addMenuCommand(0,leftCommand);
                        addMenuCommand(1,cancelCommand);
                        menuCodes[0] = -1;
                        menuCodes[1] = 0;
                        menuCodes[2] = 1;
                        menuCodes[3] = 2;
                        menuCodes[4] = 3;
                        fillPosition = 4;
                        break;
                    case 102:                                                           // Сигнал азана
                        // The ringtone starts only when its bit is set and a player exists;
                        // vibration is driven separately by refresh.
                        if((flags & 1) > 0 && player != null) {
                            startPlayback();
                        }
                        addMenuCommand(1,okCommand);
                        break;
                    case 103:                                                           // "Показ ошибки"
                        addMenuCommand(1,backCommand);
                        if(loader != null) {
                            loader = null;
                        }
                        if(errorCode == 10) {
                            saveFile("не загружен","",null,0,0);
                        }
                        fontRenderer.setSpacing(listStep,listRows);
                        cursorX = parseList(getErrorText(errorCode),40,panelWidth);
                        cursorY = 0;
                        break;
                    case 104:
                    case 106:
                    case 109:
                    case 112:
                        addMenuCommand(1,cancelCommand3);
                        break;
                    case 105:
                        if(loader != null) {
                            closeLoader();
                            loader = null;
                        }
                        // Any loader is closed, and the current timestamp is recorded for a later
                        // exit.
                        lastPrayerCheck = currentTimestamp();
                        addMenuCommand(0,okCommand);
                        break;
                    case 107:                                                           // Список загрузок
                        if(loader != null) {
                            loader = null;
                        }
                        addMenuCommand(0,leftCommand);
                        addMenuCommand(1,backCommand);
                        fillPosition = 1;
                        break;
                    case 110:
                        if(loader != null) {
                            loader = null;
                        }
                        addMenuCommand(0,okCommand);
                        break;
                    default:
                        addMenuCommand(0,leftCommand);
                        addMenuCommand(1,backCommand);
                        menuCodes[0] = screen;
                        menuCodes[1] = -1;
                        menuCodes[2] = -1;
                        menuCodes[3] = -1;
                        menuCodes[4] = -1;
                        focusIndex = 4;
                        break;
                }
                updateTitle();
                // animTick restarts on every screen change, so the timeouts in refresh count from
                // the moment the screen opened.
                System.gc();
                animTick = 0;
                repaint();
            }

        /**
         * Обработчик кнопки select (центральный кнопка джойстика)
         */
        private void activateItem() {
            switch (screen) {
                case 0:                                                                 // Главное меню
                    switch (focusIndex) {
                        case 1:     focusIndex = 1;setScreen(4);break;
                        case 2:     focusIndex = 1;setScreen(5);break;
                        case 3:     focusIndex = 1;setScreen(6);break;
                        // Toggles scheduled launch; setScreen(0) then rebuilds item 4 from the new
                        // bit.
                        case 4:     if((flags & 4) > 0) {
                                            flags &= ~4;
                                        } else {
                                            flags |= 4;
                                        }
                                        focusIndex = (flags & 4) > 0 ? 4 : 4;
                                    setScreen(0);break;
                    }
                    break;
                case 1:                                                                 // Настройки
                    switch (focusIndex) {
                        case 1:     focusIndex = 1;setScreen(7);break;
                        case 2:     focusIndex = 1;setScreen(8);break;
                        case 3:     focusIndex = 1;setScreen(37);break;
                        case 4:     focusIndex = 1;setScreen(9);break;
                    }
                    break;
                case 2:                                                                 // Информация
                    switch (focusIndex) {
                        case 1:     focusIndex = 1;setScreen(10);break;
                        case 2:     focusIndex = 1;setScreen(11);break;
                        case 3:     focusIndex = 1;setScreen(12);break;
                        case 4:     focusIndex = 3;setScreen(101);break;
                    }
                    break;
                case 101:                                                               // Корневое меню
                    switch (focusIndex) {
                        case 1:     focusIndex = 1;setScreen(0);break;
                        case 2:     focusIndex = 1;setScreen(1);break;
                        case 3:     focusIndex = 1;setScreen(2);break;
                        // saveOptions runs while lastPrayerCheck holds the current timestamp. Only
                        // the value handed to scheduleExit is zeroed when scheduled launch is off.
                        case 4:     lastPrayerCheck = currentTimestamp();
                                        saveOptions();
                                        if((flags & 4) == 0) {
                                            lastPrayerCheck = 0L;
                                        }
                                        midlet.scheduleExit(lastPrayerCheck);
                                    break;
                    }
                    break;
            }
        }

        /**
         * Обработчик кнопки "Вернуться к предыдущуему экрану"
         */
        private void goBack() {
            switch (screen) {
                case 0:                                                                 // Главное меню
                    // Each return sets focus to the item that led to the screen being left, so the
                    // parent menu opens with it highlighted.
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
                    // Clears the slot prepared in setScreen(5). If slot 0 held another month
                    // before, it is left empty.
                    if(nextPrayerIndex >= 0) {                             // При отказе - откат подготовленного слота
                        dateKeys[nextPrayerIndex] = null;
                        arrowFrames[nextPrayerIndex] = 0;
                        savedYears[nextPrayerIndex] = 0;
                        dayCounts[nextPrayerIndex] = 0;
                        schedule[nextPrayerIndex] = null;
                        nextPrayerIndex = -1;
                    }
                    focusIndex = 2;
                    setScreen(0);
                    break;
                case 6:                                                                 // Табличка намазов на месяц
                    focusIndex = 3;
                    setScreen(0);
                    break;
                case 7:                                                                 // Настройки - звук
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
                    // Full screen mode is turned off on leaving the adhan screen.
                    setFullScreenMode(false);
                    setScreen(101);
                    break;
                case 103:                                                               // "Показ ошибки"
                    // errorCode must be cleared first, or setScreen would send the user straight
                    // back to screen 103.
                    errorCode = 0;
                    nextScreen = 101;
                    setScreen(nextScreen);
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
                // Nothing is updated on screen 100.
                if (screen == 100) {
                    return;
                }
                if(screen != 102) {
                    // Exits after 200 ticks on the root menu when no key has been pressed, with
                    // timestamp 0 unless scheduled launch is on.
                    if(screen == 101 && noKeyPressed && animTick > 200) {       // Истек таймаут ожидания
                        isInPrayerWindow();
                        if((flags & 4) == 0) {
                            lastPrayerCheck = 0L;
                        }
                        midlet.scheduleExit(lastPrayerCheck);
                    }
                    // Checked on every tick except while screen 102 is already showing.
                    if(isInPrayerWindow()) {
                        setScreen(102);
                    }
                } else {
                    if((flags & 2) > 0) {
                        int j = animTick % refreshInterval;
                        for (int i=0;i<retryDelays.length;i++) {
                            // Steps through retryDelays in pairs. The i++ in this test reads the
                            // tick at the even index and leaves i on the duration, and the loop's
                            // own i++ then moves to the next pair. The array length must stay
                            // even, or the duration read runs past the end. With refreshInterval
                            // 60, the pairs fire a 1000 vibration at ticks 0, 15 and 30 of every
                            // 60.
                            if(j == retryDelays[i++]) {
                                    midlet.vibrate(retryDelays[i]);
                                }
                            }
                    }
                    // Once the melody is not playing, the adhan screen closes after 300 ticks.
                    if(!arrowsLowered && animTick > 300) {
                        setFullScreenMode(false);
                        setScreen(101);
                    }
                }
            }

        /**
         * Отсчёт времени звучания мелодии
         */
        public final void tickPlayback() {
            if(arrowsLowered) {
                ++playbackOffset;
                // After maxTicks ticks playback pauses and both counters rewind, so the next start
                // plays from the beginning.
                if(playbackOffset >= maxTicks) {
                    mediaPosition = 0L;
                    playbackOffset = 0;
                    pausePlayback();
                }
                if((flags & 2) > 0) {
                    int j = playbackOffset % refreshInterval;
                    for (int i=0;i<retryDelays.length;i++) {
                        // Same pair walk as in refresh, but keyed on playbackOffset. The pattern
                        // therefore restarts whenever playback is rewound to zero.
                        if(j == retryDelays[i++]) {
                                midlet.vibrate(retryDelays[i]);
                            }
                        }
                }
            }
        }

        }
