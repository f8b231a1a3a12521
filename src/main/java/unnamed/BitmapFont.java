package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	public Image image = null;
	public short[] glyphOffsets = null;
	public char[] charRanges = null;
	public int lineHeight;
	// Свойства слотов:
	public short[][] slotGlyphs = null;
	public int[] slotWidths = null;
	public int[] slotSpacingX = null;
	public int[] slotSpaceWidth = null;
	public int slotCount = 0;
	// Рабочие свойства:
	public short[] textGlyphs = null; // Для передачи символов временному источнику текста
	/**
	 * -1 means not yet computed. measureText and setSpacing reset it.
	 */
	public int cachedTextWidth = -1; // Кэш ширины передачи символов temp источнику текста
	public int spacingX = 1;
	public int spaceWidth = 8;

	public BitmapFont(String imagePath, int lineHeight, short[] glyphOffsets, String charRanges) {
		try {
			image = Image.createImage(imagePath);
		} catch (IOException ex) { ex.printStackTrace(); }

		this.lineHeight = lineHeight;
		this.glyphOffsets = glyphOffsets;

		int maxSize = charRanges.length();
		// An odd trailing character is dropped, so charRanges always holds complete inclusive
		// from/to pairs.
		maxSize -= maxSize % 2; // Для гарантии четности
		this.charRanges = new char[maxSize];
		charRanges.getChars(0, maxSize, this.charRanges, 0);
	}

	public final void setSpacing(int letterGap, int spaceGap) {
		spacingX = letterGap;
		spaceWidth = spaceGap;
		// Existing slots keep the spacing captured when their text was set.
		cachedTextWidth = -1; // Пусть пересчитает свойство TextWidth
	}

	/**
	 * Glyph indices run on across ranges. With ranges "AZaz", 'c' maps to 26 + 2 = 28. A character
	 * outside every range gives -1, which is measured and drawn as a space.
	 */
	private short glyphIndex(char symbol) {
		short index = 0;

		for (int range = 0, len = charRanges.length; range < len; range += 2) {
			if (symbol >= charRanges[range] && symbol <= charRanges[range+1]) {
				return (short)(index + symbol - charRanges[range]);
			} else {
				index += charRanges[range+1] - charRanges[range] + 1;
			}
		}

		return -1;
	}

	public final void ensureSlots(int requiredSlotCount) {
		// The arrays are reallocated only when their capacity is too small. Otherwise only
		// slotCount changes, and slots past the old count keep whatever data they held before.
		if (requiredSlotCount > slotCount && (slotWidths == null || (requiredSlotCount > slotWidths.length))) {
			// Перед расширением параметров указывающих на слот - нужно создать память под новые массивы и скопировать туда данные по старым массивам
			short[][] tempStrings = slotGlyphs;
			int[] tempWidths = slotWidths;
			int[] tempSpacingsX = slotSpacingX;
			int[] tempSpaceWidths = slotSpaceWidth;

			int ix = 0;
			slotGlyphs = new short[requiredSlotCount][];
			slotWidths = new int[requiredSlotCount];
			slotSpacingX = new int[requiredSlotCount];
			slotSpaceWidth = new int[requiredSlotCount];

			// Скопировать данные:
			for (; ix < slotCount; ix++) {
				slotGlyphs[ix] = tempStrings[ix];
				slotWidths[ix] = tempWidths[ix];
				slotSpacingX[ix] = tempSpacingsX[ix];
				slotSpaceWidth[ix] = tempSpaceWidths[ix];
			}

			// Обнулить недостающие данные:
			for (; ix < requiredSlotCount; ix++) {
				slotGlyphs[ix] = null;
				slotWidths[ix] = 0;
				slotSpacingX[ix] = spacingX;
				slotSpaceWidth[ix] = spaceWidth;
			}
		}

		slotCount = requiredSlotCount;
	}

	private int prepareText(String text) {
		int strLen = text.length();
		if (strLen > 0) {
			char[] symbols = new char[strLen];
			text.getChars(0, strLen, symbols, 0);
			textGlyphs = new short[strLen];

			for (int ix = 0; ix < strLen; ix++) {
				textGlyphs[ix] = glyphIndex(symbols[ix]);
			}
		} else {
			textGlyphs = null;
		}

		cachedTextWidth = -1; // Пусть пересчитает свойство TextWidth
		return cachedTextWidth();
	}

	public final int setSlotText(int slot, String text) {
		// Growing 16 slots past the requested one avoids a reallocation on every new slot.
		if (slotCount <= slot) ensureSlots(slot + 16);

		int strLen = text.length();

		if (strLen > 0) {
			char[] symbols = new char[strLen];
			text.getChars(0, strLen, symbols, 0);
			slotGlyphs[slot] = new short[strLen];

			for (int ix = 0; ix < strLen; ix++) {
				slotGlyphs[slot][ix] = glyphIndex(symbols[ix]);
			}
		} else {
			slotGlyphs[slot] = null;
		}

		slotSpacingX[slot] = spacingX;
		slotSpaceWidth[slot] = spaceWidth;
		// -1 marks the width as stale, so slotWidth recomputes it.
		slotWidths[slot] = -1;

		return slotWidth(slot);
	}

	/**
	 * spacingX is added only between adjacent glyphs. An unmapped character adds spaceWidth and
	 * suppresses the next gap. With widths 5,6,4, spacingX 1 and spaceWidth 8, "ab c" gives
	 * 5+1+6+8+4 = 24.
	 */
	private int measureGlyphs(short[] glyphs, int spacingX, int spaceWidth) {
		if (glyphs == null) return 0;

		int width = 0, glyphWidth = 0;
		boolean notFirstLetter = false;

		for (short glyph : glyphs) {
			if (glyph >= 0) {
				if (notFirstLetter) width += spacingX;
				// glyphOffsets holds each glyph's x start in the image, so it needs one entry more
				// than the glyph count.
				glyphWidth = glyphOffsets[glyph + 1] - glyphOffsets[glyph];
				width += glyphWidth;
				notFirstLetter = true;
			} else {
				notFirstLetter = false;
				width += spaceWidth;
			}
		}

		return width;
	}

	private int cachedTextWidth() {
		if (cachedTextWidth >= 0) return cachedTextWidth;
		cachedTextWidth = measureGlyphs(textGlyphs, spacingX, spaceWidth);
		return cachedTextWidth;
	}

	/// <summary>
	/// Предварительно рассчитывает требуемое пространство для отрисовки переданной строки текста. Расчитанные данные кэшируются для будущего использования.
	/// </summary>
	/// <param name="text">Строка, которую нужно разместить на экране.</param>
	/// <returns>Ширина строки(в пикселях) при расстоновке в одну линию и с учетом точечной разрядки.</returns>
	public final int measureText(String text) {
		return prepareText(text);
	}

	public final int slotWidth(int slot) {
		// -1 means the slot is out of range, as distinct from the width 0 of an empty slot.
		if (slot >= slotCount) return -1;
		if (slotWidths[slot] >= 0) return slotWidths[slot];
		slotWidths[slot] = measureGlyphs(slotGlyphs[slot], slotSpacingX[slot], slotSpaceWidth[slot]);
		return slotWidths[slot];
	}

	private int drawGlyphs(Graphics g, short[] glyphs, int x, int y, int frame, int spacingX, int spaceLetterWidth) {
		if (glyphs == null) return 0;

		int width = 0, end = 0, glyphWidth = 0;
		boolean notFirstLetter = false;
		// frame selects a row of the image lineHeight pixels tall. Frame 2 with lineHeight 10
		// reads from y = 20.
		int frameOffset = frame * lineHeight;
		int drawnX = x;
		int glyphOffset = 0;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		for (short glyph : glyphs) {
			if (glyph >= 0) {
				glyphOffset = glyphOffsets[glyph];
				glyphWidth = glyphOffsets[glyph + 1] - glyphOffset;

				if (notFirstLetter) drawnX += spacingX;
				// The caller's clip is narrowed to one glyph cell, then the whole image is drawn
				// shifted so only that glyph shows at drawnX.
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				g.clipRect(drawnX, y, glyphWidth, lineHeight);
				if (image != null) g.drawImage(image, drawnX - glyphOffset, y - frameOffset, Graphics.LEFT | Graphics.TOP);

				drawnX += glyphWidth;
				if (notFirstLetter) end = spacingX + glyphWidth; // Ведь сейчас идет не первая буква
						else end = glyphWidth;
				notFirstLetter = true;
			} else {
				notFirstLetter = false;
				end = spaceLetterWidth; // Пробел
				drawnX += end;
			}

			width += end;
		}

		// Restores the caller's clip, which the per-glyph clipping overwrote.
		g.setClip(clipX, clipY, clipWidth, clipHeight);

		return width;
	}

	public final int drawText(Graphics g, String text, int x, int y, int frame, int alignment) {
		int width = prepareText(text);
		if (width == 0) return 0;

		int left = x;
		switch (alignment) {
		// Alignment 1 ends the text at x and 2 centres it on x. Any other value starts it at x.
		case 1:
			left -= width;
			break;
		case 2:
			left -= width / 2;
			break;
		}

		return drawGlyphs(g, textGlyphs, left, y, frame, spacingX, spaceWidth);
	}

	public final int drawSlot(Graphics g, int slot, int x, int y, int frame, int alignment) {
		if (slot >= slotCount) return -1;

		int width = slotWidth(slot);
		if (width == 0) return 0;

		int left = x;
		switch (alignment) {
			case 1:
				left -= width;
				break;
			case 2:
				left -= width / 2;
				break;
		}

		return drawGlyphs(g, slotGlyphs[slot], left, y, frame, slotSpacingX[slot], slotSpaceWidth[slot]);
	}

}
