package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

/**
 * Canvas for every screen of the app. paint picks the layout by the screen code, draws into
 * bufferImage through backGraphics, then copies the finished frame to the display in one call.
 * While drawing, it stores touch rectangles in the hit arrays.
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
    private Image backImage = null;

    // Логотип
    private Image logoImage;

    // Высота логотипа
    private int logoHeight = 0;

    // Рисователь шрифтов
    private BitmapFont fontRenderer = null;

    // Высота шрифта
    private int fontHeight;

    // Смещение букв относительно их видимого центра
    private int markerOffsetY;

    // Картинка не текущего пункта меню
    private Image background = null;

    // Картинка текущего пункта меню
    private Image frame = null;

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
    private Image overlayImage = null;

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
    private Image arrowImage = null;
    
    // Размеры кнопок треков
    private int buttonSize = 24;

    // Код поясняющего текста
    private int extraValue = -1;

    // Поясняющий текст
    private String extraText;

    // Опущены ли стрелки треков
    private boolean arrowsLowered = false;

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
    private int[] dataIndexes = null;

    // Массив прилагающихся строк
    private String[][] itemTitles = new String[2][];

    // Выбранный пункт
    private int selectedIndex = 0;

    // Текущий пункт списка
    private int cursorPos = 0;

    // Первый видимый пункт списка
    private int monthIndex = 0;

    // Отмеченные чекбоксы (биты)
    private short flags = 0;

    // Текущая громкость
    private short volume = 100;

    // Индекс индикатора загрузки
    private int activeIndex = -1;

    // Текущий чекбокс
    private int focus = 0;

    // Размеры таблицы расписания
    private int columnWidth = 0;
    /**
     * Geometry of the schedule table on screen 6. firstRow and highlightRow use the combined row
     * index, and columnStart and columnCount select which schedule columns are shown.
     */
    private int labelWidth = 0;
    private int cellWidth = 0;
    private int timeOffsetX = 0;
    private int lineHeight = 0;
    private int leftMargin = 0;
    private int bottomY = 0;
    private int columnStart = 0;
    private int firstRow = 0;
    private int highlightRow = 0;
    private int columnCount = 0;
    private int visibleRows = 0;
    /**
     * These two values feed the slot mapping 13 + n - 1 for the first and second block headers of
     * the schedule.
     */
    private int[] arrowFrames = {0, 0};

    // --- ВРЕМЯ
    // Количество дней загруженных месяцев
    public int[] dayCounts = {0, 0};

    // Количество записей расписания
    public int scheduleCount = 0;

    // Массив расписания
    public short[][][] schedule = {(short[][])null, (short[][])null};

    // Размеры списков _______________________
    private int contentWidth = 0;
    /**
     * Geometry of the list screens. cellWidth2 is used as the row height on screens 4 and 107, and
     * as the frame height on screen 8.
     */
    private int cellWidth2 = 0;
    private int panelWidth;
    private int panelHeight;
    private int cursorX;
    private int listPageSize;
    private int cursorY;
    private int panelX;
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
    public int[] ids = null;

    // Названия пунктов списка
    public String[] cityNames = null;

    // Загруженность потока
    public int bytesDone = 0;

    // Сколько всего надо загрузить
    public int totalBytes = 0;

    // Выбранный пункт списка
    public int currentIndex = 0;

    // Координаты тачскрин пунктов меню
    private int[] hitX = null;

    /**
     * hitY, hitWidth and hitHeight run parallel to hitX: entry k of all four is one rectangle.
     * Each screen rewrites only the entries it uses, so higher entries keep values from earlier
     * screens.
     */
    private int[] hitY = null;

    private int[] hitWidth = null;

    private int[] hitHeight = null;

    public final void paint(Graphics graphics) {
        // The whole buffer is cleared each frame, since every screen draws over only part of it.
        backGraphics.setColor(0xFFFFFF);
        backGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // Обшая прорисовка ___________________________________
        // Фоновая картинка
        if (this.backgroundImage != null) {
            // Bottom-centre anchoring keeps the background on the bottom edge whatever the screen
            // height.
            this.backGraphics.drawImage(this.backgroundImage, (this.screenWidth / 2), this.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // Заголовок
        if (this.logoImage != null) {
            this.backGraphics.drawImage(this.logoImage, (this.screenWidth / 2), 2, Graphics.TOP | Graphics.HCENTER);
        }
        // The clip is saved because most screens change it. It is restored after the switch,
        // before the buffer is copied, including when a case leaves early.
        int ox = backGraphics.getClipX();
        int oy = backGraphics.getClipY();
        int ow = backGraphics.getClipWidth();
        int oh = backGraphics.getClipHeight();
        int[] lightColors = {0x00DEDEDE, 0x00EFEFEF, 0x00DEDEFF};
        // ОТдельные экраны __________________________________
        switch (screen) {
          case (int)4: {
            // Всплывающее окошко для выбора
            // Заголовок
            int helpHeight = logoHeight + 2 + 2;
            // The logo is drawn at y = 2, so the title starts 2 px below the logo's bottom edge.
            this.fontRenderer.drawSlot(this.backGraphics, 4, (this.screenWidth / 2), helpHeight + markerOffsetY, 0, 2);
            // Сдвигаем
            helpHeight += lineSpacing;
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            // Текущие пункты
            this.monthIndex = 0;
            // When the rows do not fit below the title, only whole rows are shown. For example,
            // 110 px free with cellWidth2 = 20 gives raz = 10, min = 5 and height = 100.
            // monthIndex is reset on every paint and derived only from cursorPos. With cursorPos =
            // 7, the window shows items 3..7, keeping the cursor on the last visible row.
            int height = this.cellWidth2 * this.dataIndexes.length;
            int min = this.dataIndexes.length;
            if (height > ((this.screenHeight - helpHeight))) {
                int raz = (this.screenHeight - helpHeight) % this.cellWidth2;
                min = ((this.screenHeight - helpHeight) - raz) / this.cellWidth2;
                height = min * this.cellWidth2;
                if (this.cursorPos >= min) this.monthIndex = this.cursorPos - min + 1;
            }
            // Centres the visible rows in the space below the title.
            int sy = helpHeight + (((this.screenHeight - helpHeight) - height) / 2);
            int sx = (this.screenWidth - this.contentWidth) / 2;
            // Touch rectangle 0 covers the whole visible list, not one row.
            hitX[0] = sx;
            hitY[0] = sy;
            hitWidth[0] = this.contentWidth;
            hitHeight[0] = height;
            int yChoice = 0;
            // Все по пунктам
            for (int ia = 0; ia < min; ia++) {
                // Полоса пунктов
                backGraphics.setColor(lightColors[(this.monthIndex + ia) % 2]);
                this.backGraphics.fillRect(sx, sy, this.contentWidth, this.cellWidth2);
                // Текст статуса
                if (dataIndexes[this.monthIndex + ia] == -1){
                    this.fontRenderer.drawText(this.backGraphics, this.itemTitles[1][this.monthIndex + ia], (this.screenWidth / 2), sy, 0, 2);
                }else{
                    this.fontRenderer.drawText(this.backGraphics, this.itemTitles[1][this.monthIndex + ia], (this.screenWidth / 2), sy, 1, 2);
                }
                // Y выделения
                if (this.monthIndex + ia == this.cursorPos) yChoice = sy;
                sy += this.cellWidth2;
            }
            // Выделение
            this.backGraphics.setColor(0x000000);
            // Two rectangles make a two-pixel frame: one inside the row's cell and one a pixel
            // outside it.
            this.backGraphics.drawRect(sx, yChoice, this.contentWidth - 1, this.cellWidth2 - 1);
            this.backGraphics.drawRect(sx - 1, yChoice - 1, this.contentWidth + 1, this.cellWidth2 + 1);
            break;
          }
          case (int)5: {
          // Экран выбора загрузки текущего 
          int helpHeight = logoHeight + 2 + 2;
            this.fontRenderer.drawSlot(this.backGraphics, 5, (this.screenWidth / 2), helpHeight + markerOffsetY, 0, 2);
            // Сдвигаем
            helpHeight += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, this.itemTitles[1][this.selectedIndex], (this.screenWidth / 2), helpHeight, 1, 2);
            // Сдвигаем
            helpHeight += lineHeight;
            // currentMonth is 1-based here: month 1 draws slot 13 and month 12 draws slot 24.
            this.fontRenderer.drawSlot(this.backGraphics, 13 + currentMonth - 1, (this.screenWidth / 2), helpHeight, 1, 2);
            // Сдвигаем
            helpHeight += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, String.valueOf(currentYear), (this.screenWidth / 2), helpHeight, 1, 2);
            // Сдвигаем
            helpHeight += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "Загрузить ?", (this.screenWidth / 2), helpHeight, 1, 2);
            break;
          }
          case (int)6: {
                    // Экран просмотра перечня на текущий день
                    int cellHalfWidth = (this.cellWidth / 2);
                    int helpHeight = logoHeight + 2 + 2;
                    this.fontRenderer.drawSlot(this.backGraphics, 6, (this.screenWidth / 2), helpHeight + markerOffsetY, 0, 2);
                    // Заголовок перечня
                    // Текст
                    int sx = this.leftMargin;
                    int sy = this.bottomY;
                    this.fontRenderer.drawText(this.backGraphics, this.itemTitles[1][this.selectedIndex], sx, sy, 1, 0);
                    // Зональный клип на перечень
                    this.backGraphics.setClip(sx, sy, this.columnWidth, this.screenHeight - sy);
                    this.fontRenderer.setSpacing(1, 4);
                    // With no schedule, only a placeholder row is drawn, and the hit size is set
                    // to -1 instead of table dimensions. The break leaves the switch with the
                    // column clip still set; the saved clip is restored after the switch.
                    if (this.scheduleCount == 0) {
                        sy += 2 + fontHeight;
                        backGraphics.setColor(0xFFFF9900);
                        backGraphics.fillRect(sx, sy, this.columnWidth, this.lineHeight);
                        this.fontRenderer.drawText(this.backGraphics, ("Нет расписания"), (this.screenWidth / 2), sy, 2, 2);
                        hitX[0] = sx;
                        hitY[0] = sy;
                        hitWidth[0] = - 1;
                        hitHeight[0] = - 1;
                        break;
                    }
                    // Есть ведущие стрелочки
                    boolean[] arrowFlags = new boolean[]{false, false};
                    if (this.firstRow < this.dayCounts[0]) {
                        arrowFlags[0] = true;
                    }
                    if ((this.dayCounts[1] > 0) && (this.firstRow > (this.dayCounts[0] - this.visibleRows))) {
                        arrowFlags[1] = true;
                    }
                    // А также ведущая стрелка
                    if (arrowFlags[0]) {
                        // The header slot uses arrowFrames[0] while firstRow is still inside the
                        // first block, and arrowFrames[1] otherwise. Slot 13 + n - 1 is the same
                        // mapping screen 5 uses for currentMonth.
                        fontRenderer.drawSlot(backGraphics, 13 + arrowFrames[0] - 1, sx + columnWidth, sy, 1, 1);
                    } else {
                        fontRenderer.drawSlot(backGraphics, 13 + arrowFrames[1] - 1, sx + columnWidth, sy, 1, 1);
                    }
                    // Сдвигаем
                    sy += 2 + fontHeight;
                    // Таблица перечня
                    this.fontRenderer.setSpacing(1, 4);
                    // The clip is narrowed again below the header line so the table rows cannot
                    // draw over the day title.
                    this.backGraphics.setClip(sx, sy, this.columnWidth, this.screenHeight - sy);
                    // Колонки
                    backGraphics.setColor(0xFFFF9900);
                    backGraphics.fillRect(sx, sy, this.columnWidth, this.lineHeight);
                    // Заголовки
                    int cx = sx + (this.labelWidth - 1);
                    for(int i = 0 ; i < this.columnCount; i++){
                        cx += this.cellWidth;
                        this.fontRenderer.drawSlot(this.backGraphics, 31 + 1 + this.columnStart + i, cx - cellHalfWidth, sy, 2, 2);
                    }
                    int cy = 0;
                    int cz = sy + this.lineHeight;
                    // Строки данных
                    hitX[0] = sx + labelWidth + 2;
                    hitY[0] = cz;
                    hitWidth[0] = cellWidth * visibleRows;
                    hitHeight[0] = lineHeight * visibleRows;
                    // Rows use one combined index, cy = firstRow + i. For example, with
                    // dayCounts[0] = 30, rows 0..29 are days 1..30 of the first block and row 30
                    // is a divider. Row 31 is day 1 of the second block. firstRow and visibleRows
                    // must keep cy inside the days loaded in schedule.
                    for(int i = 0 ; i < this.visibleRows; i++){
                        // Перебираем ------------------------
                        cx = sx;
                        // The stripe parity comes from the absolute row index, so each row keeps
                        // its colour as the table scrolls. The day-label cell takes the opposite
                        // parity, so it contrasts with the rest of its row.
                        backGraphics.setColor(lightColors[(i + this.firstRow) % 2]);
                        backGraphics.fillRect(cx, cz, this.columnWidth, this.lineHeight);
                        backGraphics.setColor(lightColors[(i + this.firstRow + 1) % 2 ]);
                        backGraphics.fillRect(cx, cz, this.labelWidth + 2, this.lineHeight);
                        int ap = 0;
                        cy = this.firstRow + i;
                        // Когда дошло до разделительной линии
                        if (cy == this.dayCounts[0]) {
                            // The divider row is painted white and shows the second block's header
                            // slot centred. It uses one row height and draws no times.
                            backGraphics.setColor(0xFFFFFF);
                            backGraphics.fillRect(cx, cz, this.columnWidth, this.lineHeight);
                            fontRenderer.drawSlot(backGraphics, 13 + arrowFrames[1] - 1, screenWidth / 2, cz, 1, 2);
                            cz += this.lineHeight;
                            continue;
                        }
                        // Строка второго месяца
                        if (cy > this.dayCounts[0]) {
                            // ap selects schedule[1]. Subtracting dayCounts[0] + 1 skips the first
                            // block and the divider row, so row 31 in the example above becomes
                            // index 0.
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
                        for(int ix = 0 ; ix < this.columnCount; ix++){
                            dx += this.cellWidth;
                            // Значение
                            short hh = this.schedule[ap][cy][this.columnStart + ix];
                            int minutes = hh % 60;
                            int hours = (hh - minutes) / 60;
                            if (hours >= 24) hours -= 24;
                            String oz = "";
                            if (hours < 10) oz += "0";
                            oz += (String.valueOf(hours) + ":");
                            if (minutes < 10) oz += "0";
                            oz += String.valueOf(minutes);
                            // Подсвечиваем текущий день
                            if (this.highlightRow == this.firstRow + i) this.fontRenderer.drawText(this.backGraphics, oz, dx - this.timeOffsetX, cz, 0, 1);
                            else this.fontRenderer.drawText(this.backGraphics, oz, dx - this.timeOffsetX, cz, 1, 1);
                        }
                        cz += this.lineHeight;
                    }
                } break;
          case (int)7: {
          // Шкала выбора громкости громкости
          int helpHeight = logoHeight + 2 + 2;
            this.fontRenderer.drawSlot(this.backGraphics, 7, (this.screenWidth / 2), helpHeight + markerOffsetY, 0, 2);
            // Сдвигаем
            helpHeight += lineSpacing;
            // Жестко определяем координаты ивсех пунктиков
            int sx = (this.screenWidth - this.sliderWidth) / 2;
            int sy = helpHeight + ((((this.screenHeight - helpHeight) - this.sliderHeight)) / 2);
            hitX[0] = sx;
            hitY[0] = sy;
            hitWidth[0] = this.sliderWidth;
            hitHeight[0] = this.sliderHeight;
            int zapret = volume / 10;
            // Донорисовка
            if (overlayImage != null) {
                backGraphics.setClip(sx, sy, sliderWidth, this.sliderHeight);
                this.backGraphics.drawImage(this.overlayImage, sx - this.sliderWidth, sy, Graphics.TOP | Graphics.LEFT);
                // setClip replaces the previous clip rather than narrowing it. overlayImage holds
                // two frames side by side, each sliderWidth wide. The second frame fills the
                // slider, then the top (10 - zapret) * sliderStep rows of the first frame are
                // drawn over it. For example, volume 70 gives zapret 7 and an overlay height of 3
                // * sliderStep. volume / 10 truncates, so 75 also gives 7.
                backGraphics.setClip(sx, sy, sliderWidth, (10 - zapret) * this.sliderStep);
                this.backGraphics.drawImage(this.overlayImage, sx, sy, Graphics.TOP | Graphics.LEFT);
            }
            // Текстик со значением
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            fontRenderer.drawText(backGraphics, "100", sx + sliderWidth - 2, sy - lineHeight, 1, 1);
            fontRenderer.drawText(backGraphics, "0", sx + (sliderWidth * 2) / 3 - 2, sy + this.sliderHeight, 1, 1);
            // The value label moves along the boundary line. Its x runs from 2/3 of the slider
            // width at volume 0 to the full width at 100. For example, sliderWidth 80 and volume
            // 50 give 80 * 25 / 30 = 66, so x = sx + 71. Its y is that boundary, raised by half a
            // text line.
            fontRenderer.drawText(backGraphics, String.valueOf(volume), sx + (sliderWidth * (zapret + 20) / 30) + 5, sy + (10 - zapret) * this.sliderStep - lineHeight / 2, 1, 0);
            break;
          }
          case (int)8: {
          // Чекбоксы на установку каждого из проигрывателей
          int helpHeight = logoHeight + 2 + 2;
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            fontRenderer.drawSlot(backGraphics, 8, screenWidth / 2, helpHeight + markerOffsetY, 0, 2);
            // Сдвигаем
            helpHeight += fontHeight;
            int total = 2 * fontHeight;
            // Ширина текста
            int max_width = fontRenderer.slotWidth(26);
            // The text column takes the wider of the two labels plus 4 px of padding.
            if (fontRenderer.slotWidth(27) > max_width) max_width = fontRenderer.slotWidth(27);
            max_width += 4;
            int sy = helpHeight + ((this.screenHeight - helpHeight) - total) / 2;
            int sx = (this.screenWidth - max_width) / 2;
            // The touch rectangle extends left to include the checkbox squares.
            hitX[0] = sx - fontHeight - 4;
            hitY[0] = sy;
            hitWidth[0] = max_width + fontHeight + 4;
            hitHeight[0] = total;
            // Первый пункт
            backGraphics.setColor(lightColors[0]);
            this.backGraphics.fillRect(sx, sy, max_width, fontHeight);
            fontRenderer.drawSlot(backGraphics, 26, sx + 2, sy - 1, 1, 0);
            backGraphics.setColor(0x000000);
            // Выделение
            int ynew = 0;
            if (this.focus == 0) ynew = sy;
            // Рисовка чекбокса
            int app_x = sx - (fontHeight + 4);
            backGraphics.drawRect(app_x, sy + 1, fontHeight - 2, fontHeight - 2);
            // Bit 0 of flags is the first checkbox and bit 1 the second.
            if ((flags & 1) > 0) {
                if (this.auxImage == null) {
                    backGraphics.fillRect(app_x + 2, sy + 3, fontHeight - 5, fontHeight - 5);
                } else {
                    // auxImage is clipped to one auxHeight square aligned with the bottom of the
                    // row. The full clip is reset right after drawing it.
                    backGraphics.setClip(app_x + 1, sy + fontHeight - auxHeight, auxHeight, auxHeight);
                    this.backGraphics.drawImage(this.auxImage, app_x + 1, sy + fontHeight - auxHeight, Graphics.TOP | Graphics.LEFT);
                    backGraphics.setClip(0, 0, screenWidth, screenHeight);
                }
            }
            sy += fontHeight;
            // Второй пункт
            sx = (this.screenWidth - max_width) / 2;
            // Текст
            backGraphics.setColor(lightColors[1]);
            this.backGraphics.fillRect(sx, sy, max_width, fontHeight);
            fontRenderer.drawSlot(backGraphics, 27, sx + 2, sy - 1, 1, 0);
            backGraphics.setColor(0x000000);
            // Выделение
            if (this.focus == 1) ynew = sy;
            // Рисовка чекбокса
            app_x = sx - (fontHeight + 4);
            backGraphics.drawRect(app_x, sy + 1, fontHeight - 2, fontHeight - 2);
            if ((flags & 2) > 0) {
                if (this.auxImage == null) {
                    backGraphics.fillRect(app_x + 2, sy + 3, fontHeight - 5, fontHeight - 5);
                } else {
                    backGraphics.setClip(app_x + 1, sy + fontHeight - auxHeight, auxHeight, auxHeight);
                    this.backGraphics.drawImage(this.auxImage, app_x + 1, sy + fontHeight - auxHeight, Graphics.TOP | Graphics.LEFT);
                    backGraphics.setClip(0, 0, screenWidth, screenHeight);
                }
            }
            // Рамка немножко
            sx = (this.screenWidth - max_width) / 2;
            this.backGraphics.drawRect(sx, ynew, max_width - 1, cellWidth2 - 1);
            this.backGraphics.drawRect(sx - 1, ynew - 1, max_width + 1, cellWidth2 + 1);
          } break;
          case (int)9: {
          // Кнопки треков и полоса прогресса
          int helpHeight = logoHeight + 2 + 2;
            // The title slot number equals the screen code here, as on screens 4 to 8, 10 and 12.
            fontRenderer.drawSlot(backGraphics, screen, screenWidth / 2, helpHeight + markerOffsetY, 0, 2);
            // Жестко определяем координаты ивсех пунктиков
            int sx = sliderStep / 2;
            int sy = this.screenHeight - buttonSize - sliderStep / 2;
            int tx = 0;
            // Опущено
            if (this.arrowsLowered) tx = -buttonSize;
            // Предварительные расчеты
            hitX[0] = sx;
            hitY[0] = sy;
            hitWidth[0] = this.buttonSize;
            hitHeight[0] = this.buttonSize;
            hitX[1] = sx + buttonSize + sliderStep / 2;
            hitY[1] = sy;
            hitWidth[1] = this.buttonSize;
            hitHeight[1] = this.buttonSize;
            // Донорисовка
            if (arrowImage != null) {
                // Нижнее навигационное меню
                backGraphics.setClip(sx, sy, buttonSize, buttonSize);
                // arrowImage holds both buttons side by side, each buttonSize wide. The second
                // button is drawn shifted left by buttonSize, so its clip shows the image's right
                // half. When arrowsLowered is set, both are shifted up by buttonSize to show the
                // image's second row.
                backGraphics.drawImage(this.arrowImage, sx, sy + tx, Graphics.TOP | Graphics.LEFT);
                // Вторая стрелка
                sx += buttonSize + sliderStep / 2;
                backGraphics.setClip(sx, sy, buttonSize, buttonSize);
                backGraphics.drawImage(this.arrowImage, sx - buttonSize, sy + tx, Graphics.TOP | Graphics.LEFT);
            }
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            // Время
            fontRenderer.drawText(backGraphics, this.progressText, this.screenWidth / 2, sy - this.fontHeight, 1, 2);
            // Полоса просмотра
            // Центр
            int doublehheight = sy + buttonSize / 2;
            // Ширина
            sx = sx + (buttonSize + sliderStep / 2);
            int width = this.screenWidth - sx - sliderStep / 2 - 2;
            // Фон полос
            backGraphics.setColor(0xC0C0C0);
            backGraphics.fillRect(sx - 1, doublehheight - barHalfHeight - 1, width + 2, barHalfHeight * 2 + 2);
            // Значение
            if (maxTicks > 0) {
                // Multiplying before dividing keeps precision; the result is truncated. For
                // example, width 150, playbackOffset 30 and maxTicks 120 give 37. The maxTicks
                // guard skips the fill when there is nothing to scale by.
                int value = playbackOffset * width / maxTicks;
                backGraphics.setColor(0x0000FF);
                backGraphics.fillRect(sx, doublehheight - barHalfHeight, value, barHalfHeight * 2);
            }
          } break;
          case (int)10:
          case (int)12:
          case (int)103: {
          // Текстовый список
          int helpHeight = logoHeight + 2 + 2;
            // Screen 103 shares this list layout but draws no title.
            if (screen != 103) {
                this.fontRenderer.drawSlot(this.backGraphics, screen, (this.screenWidth / 2), helpHeight + markerOffsetY, 0, 2);
            }
            // Список
            int sx = this.panelX;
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
            int maxItems = this.cursorY;
            int firstItem = 0;
            // Пункты, помещающиеся в экран
            while ((firstItem < this.listPageSize) && (maxItems < this.cursorX)) {
                fontRenderer.drawSlot(backGraphics, 40 + maxItems, sx, sy, 1, 0);
                sy += this.lineHeight;
                firstItem++;
                maxItems++;
            }
            break;
          }
          case (int)37: {
          // Сообщение загрузки
          int helpHeight = logoHeight + 2 + 2;
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            fontRenderer.drawSlot(backGraphics, 37, screenWidth / 2, helpHeight + markerOffsetY, 0, 2);
            // Сдвигаем
            helpHeight += lineSpacing;
            // Текст
            this.fontRenderer.drawText(this.backGraphics, "Загрузить список", (this.screenWidth / 2), helpHeight + markerOffsetY, 1, 2);
            // Сдвигаем
            helpHeight += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "звуковых файлов", (this.screenWidth / 2), helpHeight + markerOffsetY, 1, 2);
            // Сдвигаем
            helpHeight += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "с записями азанов ?", (this.screenWidth / 2), helpHeight + markerOffsetY, 1, 2);
           } break;
          case (int)100: {
              // The strip reaches full width at animTick 15. For example, tick 5 on a 240 px
              // screen gives 80.
              int aw = (animTick * screenWidth) / 15;
              backGraphics.setColor(0x0000FF);
              backGraphics.fillRect(0, screenHeight - 6, aw, 4);
          } break;
          case (int)102: {
          // Сплэшскрин
            int scrWidth = getWidth();
            int scrHeight = getHeight();
            // Закраска обоев
            backGraphics.setColor(0xFFFFFF);
            backGraphics.setClip(0, 0, scrWidth, scrHeight);
            backGraphics.fillRect(0, 0, scrWidth, scrHeight);
            // Середина
            int cx = scrWidth / 2;
            int cy = scrHeight / 2;
            if (backImage != null) {
                backGraphics.drawImage(backImage, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
            }
            // Индикатор загрузки
            if (activeIndex >= 0) {
                // Maps activeIndex to slots 32..36 with a shift of one. Index 0 draws slot 36, 1
                // draws 32, and 4 draws 35. The indicator sits barHeight above the bottom, or one
                // pixel higher on odd heights.
                int mi = (activeIndex + 4) % 5;
                fontRenderer.drawSlot(backGraphics, 32 + mi, cx, 2 * cy - barHeight, 1, 2);
            }
          } break;
          case (int)104: {
          // Картинка загрузки
          int helpHeight = logoHeight + 2 + 2;
            this.fontRenderer.drawText(this.backGraphics, ("ЗАГРУЗКА"), (this.screenWidth / 2), helpHeight + markerOffsetY, 0, 2);
            // Сдвигаем
            helpHeight += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, ("Пожалуйста, подождите"), (this.screenWidth / 2), helpHeight, 1, 2);
            // Сдвигаем
            helpHeight += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, ("Идет загрузка"), (this.screenWidth / 2), helpHeight, 1, 2);
            // Полоса загрузки
            // Разница по ширине
            int width = barWidth - barHeight;
            // Коорданат вставки
            int value = animTick % (width * 2);
            // The block bounces between 0 and width with a period of 2 * width ticks. For example,
            // barWidth 100 and barHeight 10 give width 90, and tick 120 gives 180 - 120 = 60.
            // barWidth must exceed barHeight, or the modulus divides by zero.
            if (value > width) value = 2 * width - value;
            // Центр
            int doublehheight = this.screenHeight - (lineSpacing * 2);
            // Фон полос
            backGraphics.setColor(0xC0C0C0);
            backGraphics.fillRect(barX - 1, doublehheight - barHalfHeight - 1, barWidth + 2, barHalfHeight * 2 + 2);
            // Ключ
            if (loadStage == 3) backGraphics.setColor(0x0000FF);
            if (loadStage == 2) backGraphics.setColor(0x2222FF);
                    else backGraphics.setColor(0x4444FF);
            backGraphics.fillRect(barX + value, doublehheight - barHalfHeight, barHeight, barHalfHeight * 2);
          } break;
          case (int)105: {
          // Картинка загружено
          int helpHeight = logoHeight + 2 + 2;
            this.fontRenderer.drawText(this.backGraphics, ("ЗАГРУЗКА"), (this.screenWidth / 2), helpHeight + markerOffsetY, 0, 2);
            // Сдвигаем
            helpHeight += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, ("Завершена успешно"), (this.screenWidth / 2), helpHeight, 1, 2);
          } break;
          case (int)106: {
          // Загрузка перечня аудио с серва
          int helpHeight = logoHeight + 2 + 2;
            this.fontRenderer.drawSlot(this.backGraphics, 37, (this.screenWidth / 2), helpHeight + markerOffsetY, 0, 2);
            // Сдвигаем
            helpHeight += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, "Пожалуйста, подождите", (this.screenWidth / 2), helpHeight, 1, 2);
            // Сдвигаем
            helpHeight += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "Идет загрузка списка", (this.screenWidth / 2), helpHeight, 1, 2);
            // Сдвигаем
            helpHeight += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "звуковых файлов", (this.screenWidth / 2), helpHeight, 1, 2);
            // Полоса загрузки
            // Разница по ширине
            int width = barWidth - barHeight;
            // Коорданат вставки
            int value = animTick % (width * 2);
            // Same bouncing block as screen 104, always in one colour.
            if (value > width) value = 2 * width - value;
            // Центр
            int doublehheight = this.screenHeight - (lineSpacing * 2);
            // Фон полос
            backGraphics.setColor(0xC0C0C0);
            backGraphics.fillRect(barX - 1, doublehheight - barHalfHeight - 1, barWidth + 2, barHalfHeight * 2 + 2);
            // Ключ
            backGraphics.setColor(0x0000FF);
            backGraphics.fillRect(barX + value, doublehheight - barHalfHeight, barHeight, barHalfHeight * 2);
          } break;
          case (int)107: {
          // Список звуковых файлов
          int helpHeight = logoHeight + 2 + 2;
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            this.fontRenderer.drawSlot(this.backGraphics, 37, (this.screenWidth / 2), helpHeight + markerOffsetY, 0, 2);
            // Сдвигаем
            helpHeight += lineSpacing;
            // Все по пунктам
            int min = 0;
            int height = this.cellWidth2 * this.ids.length;
            int max = this.ids.length;
            if (height > ((this.screenHeight - helpHeight))) {
                int raz = (this.screenHeight - helpHeight) % this.cellWidth2;
                max = ((this.screenHeight - helpHeight) - raz) / this.cellWidth2;
                height = max * this.cellWidth2;
                // Same paging as screen 4, driven by currentIndex. The window only scrolls when
                // currentIndex reaches past the rows that fit, and then the selected row is the
                // last visible one.
                if (this.currentIndex >= max) min = this.currentIndex - max + 1;
            }
            int sy = helpHeight + ((((this.screenHeight - helpHeight)) - height) / 2);
            int sx = (this.screenWidth - this.contentWidth) / 2;
            int yChoice = 0;
            // Все по пунктам
            for (int ia = 0; ia < max; ia++) {
                // Полоса пунктов
                backGraphics.setColor(lightColors[(min + ia) % 2]);
                this.backGraphics.fillRect(sx, sy, this.contentWidth, this.cellWidth2);
                // Текст статуса
                this.fontRenderer.drawText(this.backGraphics, this.cityNames[min + ia], (this.screenWidth / 2), sy, 1, 2);
                // Y выделения
                if (min + ia == this.currentIndex) yChoice = sy;
                sy += this.cellWidth2;
            }
            // Выделение
            this.backGraphics.setColor(0x000000);
            this.backGraphics.drawRect(sx, yChoice, this.contentWidth - 1, this.cellWidth2 - 1);
            this.backGraphics.drawRect(sx - 1, yChoice - 1, this.contentWidth + 1, this.cellWidth2 + 1);
            break;
          }
          case (int)108: {
          // Загрузить выбранный файл
          int helpHeight = logoHeight + 2 + 2;
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            this.fontRenderer.drawSlot(this.backGraphics, 37, (this.screenWidth / 2), helpHeight + markerOffsetY, 0, 2);
            // Сдвигаем
            helpHeight += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, "Загрузить выбранный", (this.screenWidth / 2), helpHeight + markerOffsetY, 1, 2);
            // Сдвигаем
            helpHeight += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "звуковой файл?", (this.screenWidth / 2), helpHeight + markerOffsetY, 1, 2);
            break;
          }
          case (int)109: {
          // Загрузка выбранного
          int helpHeight = logoHeight + 2 + 2;
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            this.fontRenderer.drawSlot(this.backGraphics, 37, (this.screenWidth / 2), helpHeight + markerOffsetY, 0, 2);
            // Сдвигаем
            helpHeight += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, "Пожалуйста, подождите.", (this.screenWidth / 2), helpHeight + markerOffsetY, 1, 2);
            // Сдвигаем
            helpHeight += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "Идет загрузка", (this.screenWidth / 2), helpHeight + markerOffsetY, 1, 2);
            // Сдвигаем
            helpHeight += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "звукового файла.", (this.screenWidth / 2), helpHeight + markerOffsetY, 1, 2);
            // Сдвигаем
            helpHeight += lineHeight;
            // Полоса загрузки
            int sy = helpHeight + lineHeight;
            if (this.totalBytes > 0) {
                // The sizes are shown in whole kilobytes, truncated: 1536 bytes shows as 1. The
                // bar fill is barWidth * bytesDone / totalBytes, for example 120 * 3000 / 12000 =
                // 30. That product must stay within int range.
                int tx = this.bytesDone >> 10;
                int ty = this.totalBytes >> 10;
                this.fontRenderer.drawText(this.backGraphics, "Закачано " + tx + " из " + ty + " КБ", (this.screenWidth / 2), sy + markerOffsetY, 1, 2);
                // Разница по ширине
                int width = barWidth * this.bytesDone / this.totalBytes;
                // Центр
                int doublehheight = sy;
                // Фон полос
                backGraphics.setColor(0xC0C0C0);
                backGraphics.fillRect(barX - 1, doublehheight - barHalfHeight - 1, barWidth + 2, barHalfHeight * 2 + 2);
                // Ключ
                backGraphics.setColor(0x0000FF);
                backGraphics.fillRect(barX, doublehheight - barHalfHeight, width, barHalfHeight * 2);
            }
            break;
          }
          case (int)110: {
          // Загрузка файла прошла успешно
          int helpHeight = logoHeight + 2 + 2;
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            this.fontRenderer.drawSlot(this.backGraphics, 37, (this.screenWidth / 2), helpHeight + markerOffsetY, 0, 2);
            // Сдвигаем
            helpHeight += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, "Загрузка файла", (this.screenWidth / 2), helpHeight + markerOffsetY, 1, 2);
            // Сдвигаем
            helpHeight += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "прошла успешно", (this.screenWidth / 2), helpHeight + markerOffsetY, 1, 2);
            break;
          }
          case (int)111: {
          // Вопрос о проверке списка городов
          int helpHeight = logoHeight + 2 + 2;
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            // Сдвигаем
            helpHeight += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, "Проверить список", (this.screenWidth / 2), helpHeight + markerOffsetY, 1, 2);
            // Сдвигаем
            helpHeight += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "городов на сервере?", (this.screenWidth / 2), helpHeight + markerOffsetY, 1, 2);
            break;
          }
          case (int)112: {
          // Загрузка списка городов
          int helpHeight = logoHeight + 2 + 2;
            // Сдвигаем
            helpHeight += lineSpacing;
            this.fontRenderer.drawText(this.backGraphics, "Пожалуйста, подождите", (this.screenWidth / 2), helpHeight, 1, 2);
            // Сдвигаем
            helpHeight += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "Идет загрузка списка", (this.screenWidth / 2), helpHeight, 1, 2);
            // Сдвигаем
            helpHeight += lineHeight;
            this.fontRenderer.drawText(this.backGraphics, "городов", (this.screenWidth / 2), helpHeight, 1, 2);
            // Полоса загрузки
            // Разница по ширине
            int width = barWidth - barHeight;
            // Коорданат вставки
            int value = animTick % (width * 2);
            // Same bouncing block as screen 104.
            if (value > width) value = 2 * width - value;
            // Центр
            int doublehheight = this.screenHeight - (lineSpacing * 2);
            // Фон полос
            backGraphics.setColor(0xC0C0C0);
            backGraphics.fillRect(barX - 1, doublehheight - barHalfHeight - 1, barWidth + 2, barHalfHeight * 2 + 2);
            // Ключ
            backGraphics.setColor(0x0000FF);
            backGraphics.fillRect(barX + value, doublehheight - barHalfHeight, barHeight, barHalfHeight * 2);
            break;
          }
          default: {
            int sy = listY - lineSpacing;
            // обрезка начальной полосы
            if ((menuCodes[0] != -1) && (menuCodes[4] != -1)) {
                // When both the title and the fourth item are present, the start is pulled up so
                // that sy plus 7 line spacings still ends within the screen height.
                if (sy + lineSpacing * 7 > this.screenHeight) sy = this.screenHeight - lineSpacing * 7;
            }
            int mx = 0;
            int halfWidth = barWidth / 2;
            // Все по пунктам
            for (int id = 0; id < 5; id++) {
                if (menuCodes[id] == -1) continue;
                // Координата Х
                int sx = this.screenWidth - ((this.screenWidth * (animTick - id)) / 8);
                if (sx < this.barX) sx = this.barX;
                // заголовочный
                sy += this.lineSpacing;
                if (id == 0) {
                    backGraphics.setClip(0, sy + markerOffsetY, screenWidth, fontHeight);
                    fontRenderer.drawSlot(backGraphics, menuCodes[id], sx + halfWidth, sy + markerOffsetY, 0, 2);
                } else {
                    backGraphics.setClip(sx, sy, barWidth, barHeight);
                    // Координаты
                    hitX[mx] = sx;
                    hitY[mx] = sy;
                    hitWidth[mx] = barWidth;
                    hitHeight[mx] = barHeight;
                    mx++;
                    // Фонок и контурчик
                    if (id == focusIndex) {
                        // The light and dark edge colours are swapped between the focused item and
                        // the others. The focused bar has its dark edges top and left; the others
                        // have them bottom and right.
                        backGraphics.drawImage(frame, sx, sy, Graphics.TOP | Graphics.LEFT);
                        backGraphics.setColor(0xFFB94F);
                        backGraphics.drawLine(sx, sy + barHeight - 1, sx + barWidth - 1, sy + barHeight - 1);
                        backGraphics.drawLine(sx + barWidth - 1, sy, sx + barWidth - 1, sy + barHeight - 1);
                        backGraphics.setColor(0x402600);
                        backGraphics.drawLine(sx, sy, sx, sy + barHeight - 1);
                        backGraphics.drawLine(sx, sy, sx + barWidth - 1, sy);
                    } else {
                        backGraphics.drawImage(background, sx, sy, Graphics.TOP | Graphics.LEFT);
                        backGraphics.setColor(0x402600);
                        backGraphics.drawLine(sx, sy + barHeight - 1, sx + barWidth - 1, sy + barHeight - 1);
                        backGraphics.drawLine(sx + barWidth - 1, sy, sx + barWidth - 1, sy + barHeight - 1);
                        backGraphics.setColor(0xFFB94F);
                        backGraphics.drawLine(sx, sy, sx, sy + barHeight - 1);
                        backGraphics.drawLine(sx, sy, sx + barWidth - 1, sy);
                    }
                    // The text clip is a full-width band one fontHeight tall at the text baseline
                    // offset, so labels are cut vertically but not at the bar's sides.
                    backGraphics.setClip(0, sy + markerOffsetY, screenWidth, fontHeight);
                    if (id == focusIndex) {
                        // Текст
                        fontRenderer.drawSlot(backGraphics, menuCodes[id], sx + halfWidth, sy + markerOffsetY, 2, 2);
                        // Доткст
                        if (this.extraValue == 0) {
                            fontRenderer.drawText(backGraphics, this.extraText, sx + halfWidth, sy + barHeight, 1, 2);
                            sy += lineSpacing;
                        }
                        // или док
                        if (this.extraValue > 0) {
                            fontRenderer.drawSlot(backGraphics, this.extraValue, sx + halfWidth, sy + barHeight, 1, 2);
                            sy += lineSpacing;
                        }
                    } else fontRenderer.drawSlot(backGraphics, menuCodes[id], sx + halfWidth, sy + markerOffsetY, 1, 2);
                }
            }
          } break;
        }
        // Unclip
        backGraphics.setClip(ox, oy, ow, oh);
        // The finished frame is copied to the display in a single drawImage.
        graphics.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
