package unnamed;

import gallara.FonMidlet;
import java.util.Hashtable;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class PrayerCanvas extends GameCanvas implements Runnable, CommandListener, PlayerListener {
    private FonMidlet midlet;
    private int screenWidth;
    private int screenHeight;
    private Image backgroundImage = null;
    private Image overlayImage;
    private FontRenderer fontRenderer = null;
    private int screenMode;
    public Player player = null;
    private VolumeControl volumeControl = null;
    private long startTime = -1L;
    private Hashtable cacheTable = null;
    private int[] itemValues = null;
    private String[][] textPages = new String[2][];
    private int step = 1;
    private String[] titles = {null, null};
    private int offset = 0;

	/* Вспомогательные методы */
	
	private static final String[] errorText(int errCode) {
		// Each message is an array of lines in the form parseList takes. Code 7 and unknown codes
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
     * Word-wraps each string into fontRenderer slots from startSlot on, no wider than maxWidth,
     * and returns the number of slots filled. A null or empty array fills nothing and returns 0,
     * and an empty string still takes one blank slot.
     */
    private final int parseList(String[] str, final int startSlot, final int maxWidth) {
        if (str == null) return 0;
        if (str.length == 0) return 0;

        int k = 0;
        int strLen, tempInt1;
        char[] strInChars;
        char ch;
        boolean spacePressed, spaced;
        String curLine = null;
        int curStrWidth = 0, hifWidth, spacingX, spacingY, maxStrNum = str.length, wordWidth = 0;
        String hifWord, strWord;

        hifWord = "-";
        hifWidth = this.fontRenderer.measureText(hifWord);
        spacingY = fontRenderer.spacingY;
        spacingX = fontRenderer.spacingX;

        wordWidth = 0;
        for (int curStr = 0; curStr < maxStrNum; curStr++) {
            if ((strLen = str[curStr].length()) == 0) {
                this.fontRenderer.setSlotText(startSlot + k++, "");
            } else {
                strInChars = new char[strLen + 1];
                str[curStr].getChars(0, strLen, strInChars, 0);
                // A trailing sentinel space makes the loop flush the last word like any other.
                strInChars[strLen] = ' ';

                strWord = "";
                curLine = "";
                curStrWidth = 0;
                wordWidth = 0;

                spacePressed = spaced = false;

                for (int i = 0; i <= strLen; i++) { // включая добавленный в конце пробел, который сбрасывает последнее слово
                    ch = strInChars[i];

                    switch (ch) {
                        // Falls through on purpose: a space marks the break as a word gap, then
                        // ends the word the same way '_' does.
                        case ' ':
                            spacePressed = true;
                        // '_' is a soft break inside a word. The parts join without a gap, and a
                        // hyphen is added if the line breaks there.
                        case '_':
                            if (wordWidth != 0) {
                                tempInt1 = curStrWidth + wordWidth;
                                if (curStrWidth > 0) {
                                    // Space-separated words are set apart by spacingY, while parts
                                    // joined at '_' get only the spacingX glyph gap.
                                    tempInt1 += (spaced)? spacingY : spacingX;
                                }
                                if (!spacePressed){
                                    // When the break is '_', room for a hyphen is kept, since the
                                    // line may end right after this part.
                                    tempInt1 += hifWidth;
                                }
                                if (tempInt1 > maxWidth) {
                                    // The word continues from the line being closed, so that line
                                    // ends with a hyphen.
                                    if (!spaced) {
                                        curLine = curLine + "-";
                                    }
                                    this.fontRenderer.setSlotText(startSlot + k++, curLine);

                                    curStrWidth = wordWidth;
                                    curLine = strWord;

                                    wordWidth = 0;
                                    strWord = "";
                                } else {
                                    if (curStrWidth > 0) {
                                        if (spaced) {
                                            curStrWidth += spacingY;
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
                            if (spacePressed) {
                                spaced = true;
                            }
                            spacePressed = false;

                            tempInt1 = fontRenderer.measureText(String.valueOf(ch));
                            // A single word wider than maxWidth is cut between characters without
                            // a hyphen. The pending line is flushed first so the cut piece gets a
                            // slot of its own.
                            if (wordWidth + tempInt1 > maxWidth ) {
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

                            wordWidth += tempInt1;
                            break;
                    }
                }
                // The last line is always written, even when it is empty.
                this.fontRenderer.setSlotText(startSlot + k++, curLine);
            }
        }
        return k;
    }

	/* Локализация */

	private final void setLocale(final String locale) {
		// The table is reused and cleared, so only the strings of the new language remain.
		if (cacheTable == null)
			cacheTable = new Hashtable();
		else
			cacheTable.clear();
		// Any locale starting with "ru", in any case, selects Russian, and every other locale
		// falls back to English.
		boolean ru = locale.toLowerCase().startsWith("ru");
		if (ru) {		
			cacheTable.put("yes", "Да");
			cacheTable.put("no", "Нет");
			cacheTable.put("loading", "Загрузка...");
			cacheTable.put("exit", "Выход");
			cacheTable.put("select", "Выбрать");
			cacheTable.put("back", "Назад");
			cacheTable.put("cancel", "Отмена");
			cacheTable.put("till", "по");
			cacheTable.put("play", "Играть");
			cacheTable.put("pause", "Пауза");
		} else {
			cacheTable.put("yes", "Yes");
			cacheTable.put("no", "No");
			cacheTable.put("loading", "Loading...");
			cacheTable.put("exit", "Exit");
			cacheTable.put("select", "Select");
			cacheTable.put("back", "Back");
			cacheTable.put("cancel", "Cancel");
			cacheTable.put("till", "till");
			cacheTable.put("play", "play");
			cacheTable.put("pause", "pause");
		}
	}
	
	private final void detectLocale() {
		String locale = System.getProperty("microedition.locale");
		// The property can be null, which is treated as English.
		if (locale == null)
			setLocale("en");
		else
			setLocale(locale);
	}
	
	/**
	 * Builds the table on first use. Keys are stored lowercase, so the lookup ignores case. An
	 * unknown key gives "" rather than null.
	 */
	private final String getString(final String key) {
		if (cacheTable == null)
			detectLocale();
		String str = (String) cacheTable.get(key.toLowerCase());
		if (str == null)
			str = "";
		return str;
	}

}
