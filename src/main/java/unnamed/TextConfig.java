package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Shared text layout constants computed once: a small plain monospace font, its line height, the
 * width of one sample wide character, and a table of tab offsets.
 */
public interface TextConfig {

	static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL); // 创建字体
	
	static final int fontHeight    = font.getHeight();     // 字体的高度
	
	static final int testCharWidth = font.stringWidth("测"); // 测试字符的宽度
	
	static final int[] tabStops = new int[]{0, 10, 30, 50, 70, 90};
}
