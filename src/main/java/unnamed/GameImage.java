/*
 * Holds a loaded MIDP Image with its width and height, and builds one through GameUtil, using the
 * alpha-file loader unless the alpha path is null or "/"; loadImage returns null when loading
 * fails.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class GameImage {

	private Image image;  // 内部的图片
	private int   width;  // 图片的宽度
	private int   height; // 图片的高度
	
	public GameImage(Image image) {
		// Clears any old image and runs the collector first, so a null argument leaves image null
		// and both sizes 0.
		release();
		
		if (image != null) {
			this.image = image;
			
			width  = image.getWidth();
			height = image.getHeight();
		}
	}
	
	// 获取图片
	public Image getImage() {
		return image;
	}
	
	// 加载图片
	public static GameImage loadImage(String imagePath, String alphaPath, boolean withRle, int maxColors) {
		Image loadedImage = null;
		
		// 加载图片
		if (alphaPath != null && !alphaPath.equals("/")) {
			loadedImage = GameUtil.loadImageWithAlpha(imagePath, alphaPath, withRle, maxColors);
		} else {
			loadedImage = GameUtil.loadPaletteImage(imagePath, withRle, maxColors);
		}
		
		if (loadedImage != null) {
			return new GameImage(loadedImage);
		}
		return null;
	}
	
	// 释放图片
	public void release() {
		image = null;
		System.gc();
	}
}
