/*
 * Static helpers for a MIDP game: reading big-endian values and byte blocks from jar resources,
 * building images (plain, bit-rotated, recoloured by replacing the PNG palette, or merged with a
 * separate alpha image), driving a single background-music Player, and drawing clipped rectangles,
 * image regions, anchored text and numbers cut from a digit strip. Music state lives in static
 * fields shared by setSound, restartSound, pauseSound, resumeSound and playSoundWithVolume, and
 * the lone instance exists to be registered as the Player listener for looping. The drawing
 * helpers set the Graphics clip to the area they draw and leave it set. splitTime and drawNumber
 * return or fill shared static arrays that the next call overwrites.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements PlayerListener so that the one private instance can be attached to the music player
 * and restart it when the track ends.
 */
public class GameUtil implements PlayerListener, Drawable
{
	/** 默认字体 */
	public static final Font font = Font.getFont(0, 0, Font.SIZE_SMALL);

	/** 宽字符宽度 */
	public static int wideCharWidth = font.stringWidth("测");
	/**
	 * Pixel width of the digit 9 in the default font, measured once when the class loads.
	 */
	public static int digitWidth = font.stringWidth("9");
	/** 字体高度 */
	public static int fontHeight = font.getHeight();
	/** 屏幕宽度 */
	public static int screenWidth = 240;
	/** 屏幕高度 */
	public static int screenHeight = 320;
	public static int viewWidth = 480;
	public static int viewHeight = 864;

	/** 横向偏移 */
	public static int offsetX = 0;
	/** 纵向偏移 */
	public static int offsetY = 0;

	/** The single instance of GameUtil */
	private static GameUtil instance = new GameUtil();

	/** 当前在播背景音乐 */
	private static String playedSound = null;
	/** 当前要求播背景音乐 */
	private static String requestedSound = null;
	/** 播放音乐计数 (<0无限循环,0不播放,>0 播放次数) */
	private static int loopCount = 0;

	/** 默认声音大小（0~100） */
	public static int volume = 50;
	/** 是否开启声音 */
	public static boolean soundEnabled = true;
	/** 是否暂停了音乐 */
	private static boolean soundPaused = false;

	/**	音频播放器 */
	public static Player soundPlayer = null;
	/** 是否正在播放 */
	private static boolean isPlaying = false;
	/** 开始播放时的计时 */
	private static int lastTick = 0;
	/** 计时 */
	private static int tick = 0;
	/** 是否通过监听器实现循环播放 */
	public static boolean useListener = false;
	/** 保持音频播放源 */
	public static InputStream soundStream = null;

	/** 资源缓存 */
	public static Vector resourceCache = null;

	/** 随机对象 */
	private static Random random = new Random();
	/** 缓存分解时间 */
	public static int[] timeParts = new int[3];
	/** 缓存分解数字 */
	public static int[] digitBuffer = null;
	/** 排序下标缓存 */
	private static int[] sortIndex = null;

	/**
	 * Private, so the only instance is the static one above, which is passed to addPlayerListener.
	 */
	private GameUtil()
	{
	}

	/**
	 * Maps a code to a small type number by range: below 6409 gives 0, 6409 to 6665 gives 3,
	 * exactly 6666 gives 1, and 6667 or more gives 2.
	 */
	public static short dataTypeOf(int gpgType)
	{
		if (gpgType < 6409)
		{
			return (short)0;
		}
		else if (gpgType <= 6665)
		{
			return (short)3;
		}
		else if (gpgType == 6666)
		{
			return (short)1;
		}
		else if (gpgType >= 6667)
		{
			return (short)2;
		}
		System.out.println("[ERROE: data type error!]");
		return (short)-1;
	}

	/**
	 * 打开res资源的数据流
	 */
	public static DataInputStream openResource(String resName)
	{
		DataInputStream dis = null;
		try
		{
			// Looks the resource up through a system class, so a name that starts with a slash is
			// resolved from the jar root.
			dis = new DataInputStream(Runtime.getRuntime().getClass()
					.getResourceAsStream(resName));
		}
		catch (Exception ex)
		{
			// A failure is only printed, and the caller receives null.
			ex.printStackTrace();
		}
		return dis;
	}

	/**
	 * Allocate a new object from byte buffer of res.  Close stream and give the memory freedom.
	 */
	public static byte[] readResourceBytes(String resName, int offset, int byteLength)
	{
		DataInputStream dis = null;
		byte[] result = null;
		try
		{
			dis = GameUtil.openResource(resName);
			if (dis == null)
			{
				return null;
			}
			// Moves past the first offset bytes so that reading starts inside the resource.
			dis.skipBytes(offset);
			// A length of zero or less means "the rest", taken from available() after the skip.
			if (byteLength <= 0)
			{
				byteLength = dis.available();
			}
			result = new byte[byteLength];
			dis.readFully(result, 0, byteLength);
		}
		catch (Exception e)
		{
		}
		finally
		{
			// Closes the stream on every path, including early return and error, then asks for
			// garbage collection to free the buffer memory.
			try
			{
				if (dis != null)
				{
					dis.close();
				}
				dis = null;
				System.gc();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}


	/**
	 * Reads one byte and lets read errors reach the caller; readShort and readInt below do the
	 * same for big-endian 2-byte and 4-byte values.
	 */
	public static byte readByte(byte defaultReturn, DataInputStream dis)
		throws Exception
	{
		byte result = (byte)0;
		result = dis.readByte();
		return result;
	}


	public static short readShort(short defaultReturn, DataInputStream dis)
		throws Exception
	{
		short result = (short)0;
		result = dis.readShort();
		return result;
	}

	public static int readInt(int defaultReturn, DataInputStream dis)
		throws Exception
	{
		int result = 0;
		result = dis.readInt();
		return result;
	}
	
	/**
	 * Fills ret with ret.length consecutive big-endian ints read after skipping offset bytes; if a
	 * read fails, the remaining entries keep their earlier values.
	 */
	public static void readIntsFromResource(String resName,int offset,int[] ret)
	{
		DataInputStream dis = null;
		int length=ret.length;
		try
		{
			dis = GameUtil.openResource(resName);
			// An offset of zero or less reads from the start.
			if (offset > 0)
			{
				dis.skipBytes(offset);
			}
			for(int i=0;i<length;i++)
			{
				ret[i]=dis.readInt();
			}
		}
		catch (Exception e)
		{
			System.out.println("readRes_Bytes error" + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (dis != null)
				{
					dis.close();
				}
				dis = null;
				System.gc();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any nonzero byte reads as true.
	 */
	public static boolean readBoolean(boolean defaultReturn, DataInputStream dis)
		throws Exception
	{
		boolean result = false;
		result = dis.readByte() != 0;
		return result;
	}

	/**
	 * Reads a string with a 2-byte length prefix in modified UTF-8; on error the trace is printed
	 * and null is returned.
	 */
	public static String readString(String defaultReturn, DataInputStream dis)
	{
		String result = null;
		try
		{
			result = dis.readUTF();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return result;
	}
	
	/**
	 * With scrambled set, the work goes to the bit-rotating loader; otherwise the PNG is decoded
	 * directly, and null is returned on failure.
	 */
	public static Image loadImage(String imageName,boolean scrambled)
	{
		if(scrambled)
		{
			return loadEncryptedImage(imageName);
		}
		Image image = null;
		// The name is appended with no separator, so it must carry its own leading slash: "/hero"
		// becomes "/res/imgs/hero.png".
		String fullPath = new StringBuffer().append("/res/imgs").append(imageName).append(".png").toString();
		try
		{
			image = Image.createImage(fullPath);
			System.out.println("success to creat Image " + imageName);
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			System.out.println("[==fail to creat Image " + fullPath + "==]");
		}
		return image;
	}
	
	/**
	 * 混淆图片解密
	 * */
	private static Image loadEncryptedImage(String imageName)
	{
		Image image = null;
		String fullPath = new StringBuffer().append("/res/imgs").append(imageName).append(".png").toString();
		try
		{
			// Reads the whole file (length -1), undoes the byte rotation in place, then decodes
			// the PNG from memory.
			byte[] buf = GameUtil.readResourceBytes(fullPath, 0, -1);
			if(buf!=null)
			{
				unscrambleBytes(buf);
				image = Image.createImage(buf, 0, buf.length);
				System.out.println("success to creat confused Image " + imageName);
			}
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			System.out.println("[==fail to create confused Image " + imageName + "==]");
		}
		return image;
	}
	
	/**
	 * 每个字节循环右移一位
	 */
	private static void unscrambleBytes(final byte[] buf)
	{
		// Rotates each byte right by one bit, so the low bit becomes the high bit: 0x03 becomes
		// 0x81 and 0x82 becomes 0x41.
		for(int i=0;i<buf.length;i++)
		{
			int used = buf[i]&0x01;
			// The shift on a signed byte copies the sign bit into bit 7, so bit 7 is set or
			// cleared explicitly afterwards from the saved low bit.
			buf[i] >>= 1;
			if(used==1)
			{
				buf[i] |= 0x80;
			}
			else
			{
				buf[i] &= 0x7F;	
			}
		}
	}
	
	public static Image loadPaletteImage(String name,boolean isConfused,int palette)
	{
		Image image = null;
		// With no palette and no scrambling, this is just a plain load.
		if(palette==0&&isConfused==false)
		{
			return loadImage(name,false);
		}
		String imageName = new StringBuffer().append("/res/imgs").append(name).append(".png").toString();
		try
		{
			byte[] buf = GameUtil.readResourceBytes(imageName, 0, -1);
			if(isConfused)
			{
				unscrambleBytes(buf);
			}
			if(palette>0)
			{
				// Palette files sit beside the image with the index added: name "/hero" and
				// palette 2 give "/res/imgs/hero_2.pal".
				String palName = new StringBuffer().append("/res/imgs").append(name).append("_").append(palette).append(".pal").toString();
				byte[] palBuf = GameUtil.readResourceBytes(palName, 0, -1);
				if(palBuf==null)
				{
					// A missing palette file makes the whole load return null.
					return null;
				}
				applyPalette(buf, palBuf);
				palBuf = null;
			}
			// Decodes the patched bytes, then drops the buffer and requests a collection to keep
			// peak memory low.
			image = Image.createImage(buf,0,buf.length);
			buf = null;
			System.out.println("success to creat pallete Image:"+name+","+palette);
			System.gc();
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			System.out.println("[==fail to creat the Image:"+name+",palId:"+palette+"==]");
		}
		return image;
	}

	/**
	 * Builds an image with transparency by taking colour from one image (through the palette
	 * loader) and per-pixel alpha from a second image of the same size.
	 */
	public static Image loadImageWithAlpha(String colorImgName,String alphaImgName,boolean isConfused,int palId)
	{
		Image colorImg = loadPaletteImage(colorImgName,isConfused,palId);
		if(colorImg==null)
		{
			return null;
		}
		
		int width = colorImg.getWidth();
		int height = colorImg.getHeight();
		int[] colorData = new int[width*height];
		// Copies the colour pixels into an ARGB array, then releases the decoded image before the
		// alpha image is loaded, so both images are never held at once.
		colorImg.getRGB(colorData, 0, width, 0, 0, width, height);
		colorImg = null;
		System.gc();
		
		Image alphaImg = loadImage(alphaImgName,isConfused);
		if(alphaImg==null)
		{
			return null;
		}
		// If the two images differ in size, the result is null.
		if(alphaImg.getWidth()!=width||alphaImg.getHeight()!=height)
		{
			alphaImg = null;
			colorData = null;
			System.gc();
			return null;
		}
		
		int[] alphaData = new int[width*height];
		alphaImg.getRGB(alphaData, 0, width, 0, 0, width, height);
		alphaImg = null;
		System.gc();
		
		// Keeps the RGB of the colour pixel and uses the low (blue) byte of the alpha pixel as
		// alpha: colour 0xFF336699 with alpha pixel 0xFF808080 gives 0x80336699.
		for (int i = 0; i < colorData.length; i++)
		{
			colorData[i] = (colorData[i] & 0xFFFFFF)
					| ((alphaData[i] & 0xFF) << 24);
		}
		alphaData = null;
		// Passing true makes the new image honour the per-pixel alpha just built.
		Image newImg = Image.createRGBImage(colorData, width, height, true);
		colorData = null;
		colorImg = null;
		alphaImg = null;
		System.gc();
		return newImg;
	}

	/**
	 * 用调色板数据覆盖PNG中PLTE块的内容
	 */
	private static void applyPalette(byte[] paletteImage,byte[] paletteData)
	{
		// Finds the first PLTE chunk in the PNG bytes and overwrites its data and the 4-byte CRC
		// after it with the start of paletteData, so the palette file must hold both the new
		// entries and a matching CRC.
		int offset=0;
		int length=paletteImage.length;
		for(int i=0;i<length;i++)
		{
			// Compares four consecutive bytes against the ASCII chunk type "PLTE".
			if(paletteImage[i]=='P'&&paletteImage[i+1]=='L'&&paletteImage[i+2]=='T'&&paletteImage[i+3]=='E')
			{
				offset=i;
				break;
			}
		}
		// An offset of 0 means no PLTE chunk was found, and the image is left unchanged.
		if(offset==0)
		{
			return;
		}
		// Reads the big-endian chunk length from the 4 bytes before the type and adds 4 to cover
		// the CRC; a 16-colour palette has length 48, so 52 bytes are copied.
		int palLength=(((paletteImage[offset-4]&0xFF)<<24)|((paletteImage[offset-3]&0xFF)<<16)|((paletteImage[offset-2]&0xFF)<<8)|(paletteImage[offset-1]&0xFF))+4;
		for(int i=0;i<palLength;i++)
		{
			// Data starts 4 bytes after the type field.
			paletteImage[offset+4+i]=paletteData[i];
		}
	}

	/**
	 * 声音播放器事件回调.
	 */
	public void playerUpdate(Player player, String event, Object eventData)
	{
		// On end of media, playback is restarted from time 0 while loops remain; other events only
		// update the isPlaying flag.
		if (event.equals(PlayerListener.END_OF_MEDIA))
		{
			isPlaying = false;
			try
			{
				// A count above 1 plays again and uses up one loop, and a negative count loops
				// forever, so 0 or 1 lets playback stop.
				if (loopCount > 1)
				{
					soundPlayer.setMediaTime(0);
					player.start();
					isPlaying = true;
					loopCount--;
				}
				else if (loopCount < 0)
				{
					player.setMediaTime(0);
					player.start();
					isPlaying = true;
				}
			} catch (Exception e) {}
		}
		else if (event.equals(PlayerListener.STARTED))
		{
			isPlaying = true;
		}
		else if (event.equals(PlayerListener.STOPPED))
		{
			isPlaying = false;
		}
	}

	/**
	 * 设置要播放的背景音乐.
	 */
	public static void setSound(String soundFileName, int loopNum)
	{
		// Only records the request; playback starts on the next restartSound.
		requestedSound = soundFileName;
		// Clearing playedSound makes restartSound see the request as new, even when it names the
		// track already playing.
		playedSound = null;
		loopCount = loopNum;
		System.out.println("setSound:" + soundFileName);
	}

	/**
	 * 重启动音乐
	 */
	public static void restartSound()
	{
		// Does nothing while sound is off, the loop count is 0, the volume is 0, or music is
		// paused.
		if (soundEnabled == false || loopCount == 0 || volume == 0
			|| soundPaused != false)
		{
			return;
		}
		// Starts playback when the requested track differs from the one last played, or when the
		// existing player is not in the STARTED state.
		if ((requestedSound != null && !requestedSound.equals(playedSound))
			|| (soundPlayer != null && soundPlayer.getState() != Player.STARTED))
		{
			playSound(requestedSound, loopCount);
		}
	}

	/**
	 * 暂停音乐播放.
	 */
	public static void pauseSound()
	{
		// Repeated calls are ignored; the player is closed but the request is kept, so
		// restartSound can rebuild it after resumeSound.
		if (soundPaused)
		{
			return;
		}
		soundPaused = true;
		releasePlayer(false);
		playedSound = null;
	}

	/**
	 * 继续播放音乐.
	 */
	public static void resumeSound()
	{
		// Only clears the flag; the music comes back on the next restartSound.
		if (soundPaused == true)
		{
			soundPaused = false;
		}
	}

	/**
	 * 播放音乐.
	 */
	public static void playSound(String soundFileName, int loopNum)
	{
		playSoundWithVolume(soundFileName, loopNum, volume);
	}

	/**
	 * 带音量播放音乐.
	 */
	public static void playSoundWithVolume(String soundFileName, int loopNum,
		int volumeNum)
	{
		// Stores the loop count and volume first, so they apply even if this call then returns
		// without playing.
		loopCount = loopNum;
		volume = volumeNum;
		if (soundEnabled == false || loopCount == 0 || volume == 0
			|| soundPaused == true)
		{
			return;
		}
		// If the same track is already loaded, that player is reused: it is prefetched if needed
		// and started again.
		if ((soundPlayer != null && playedSound != null
			&& requestedSound != null && playedSound.equals(requestedSound)))
		{
			try
			{
				if (soundPlayer.getState() != Player.PREFETCHED)
				{
					soundPlayer.prefetch();
				}
				if (soundPlayer.getState() != Player.STARTED)
				{
					soundPlayer.start();
					setVolume(soundPlayer, volume);
				}
				isPlaying = true;
				lastTick = tick;
			} catch (Exception e)  {}
		}
		else
		{
			// Any other track closes the old player and builds a new one from "/res/sounds/".
			releasePlayer(false);
			soundPlayer = createPlayer("/res/sounds/" + soundFileName);
			if (soundPlayer == null)
			{
				return;
			}
			try
			{
				// Loops either through this class's playerUpdate callback or through the player's
				// own loop count, never both.
				if (useListener)
				{
					soundPlayer.addPlayerListener(instance);
				}
				else
				{
					soundPlayer.setLoopCount(loopCount);
				}
				// A positive count is reduced by one here, since the start below counts as one
				// play.
				if (loopCount > 0)
				{
					loopCount--;
				}
				// Moves the player through REALIZED and PREFETCHED before start, skipping any
				// state it has already reached.
				if (soundPlayer.getState() < Player.REALIZED)
				{
					soundPlayer.realize();
				}
				if (soundPlayer.getState() < Player.PREFETCHED)
				{
					soundPlayer.prefetch();
				}
				setVolume(soundPlayer, volume);
				soundPlayer.start();
				isPlaying = true;
				lastTick = tick;
			} catch (Exception e) {}
		}
		// Recorded even if starting failed, so a later call with the same name takes the reuse
		// branch.
		playedSound = soundFileName;
		requestedSound = soundFileName;
	}

	/**
	 * 停止播放音乐.
	 */
	public static void releaseSound()
	{
		releasePlayer(true);
	}

	/**
	 * With recordRemove, the current and requested track names are forgotten as well, so
	 * restartSound has nothing to resume.
	 */
	private static void releasePlayer(boolean recordRemove)
	{
		if (recordRemove)
		{
			playedSound = null;
			requestedSound = null;
		}
		// State 0 is Player.CLOSED, so an already closed player is not closed again.
		if (soundPlayer != null && soundPlayer.getState() != 0)
		{
			try
			{
				soundPlayer.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		isPlaying = false;
		soundPlayer = null;
		System.gc();
	}

	/**
	 * create sound player
	 */
	public static Player createPlayer(String name)
	{
		Player p = null;
		try
		{
			// The stream is kept in a static field so it stays referenced while the player reads
			// from it.
			soundStream = Runtime.getRuntime().getClass().getResourceAsStream(
				name);
			String lowername = name.toLowerCase();
			// Picks the MIME type from the file ending; any other ending leaves the result null.
			if (lowername.endsWith("mid") || lowername.endsWith("dot"))
			{
				p = Manager.createPlayer(soundStream, "audio/midi");
			}
			else if (lowername.endsWith("wav"))
			{
				p = Manager.createPlayer(soundStream, "audio/x-wav");
			}
			else if (lowername.endsWith("amr"))
			{
				p = Manager.createPlayer(soundStream, "audio/amr");
			}
			else if (lowername.endsWith("mp3"))
			{
				p = Manager.createPlayer(soundStream, "audio/mpeg");
			}
		}
		catch (Exception e)
		{
			System.out.println("[load sound error:" + name + "]");
			e.printStackTrace();
		}
		return p;
	}

	public static void setVolume(Player player,int volumeNum)
	{
		try
		{
			// A negative level is made positive and anything above 100 is cut to 100: -30 gives 30
			// and 150 gives 100.
			if (volumeNum < 0)
			{
				volumeNum = -volumeNum;
			}
			if (volumeNum > 100)
			{
				volumeNum = 100;
			}
			VolumeControl volumeControl = (VolumeControl)((Controllable)player)
				.getControl("VolumeControl");
			// Players without a VolumeControl are left unchanged.
			if (volumeControl != null)
			{
				volumeControl.setLevel(volumeNum);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns the colour unchanged; all colour-setting calls here go through it.
	 */
	public static int identity(final int color)
	{
		return color;
	}

	/**
	 * 获取转换编码
	 */
	public static byte getTransFlag(byte trans1, byte trans2)
	{
		// Both transform values must be 0 to 7; the combined code is looked up in the
		// Drawable.transFlags table, and -1 is returned when either value is out of range.
		if ((trans1 < 0) || (trans1 > 7))
		{
			System.out.println("error in getTransFlag");
			return -1;
		}
		if ((trans2 < 0) || (trans2 > 7))
		{
			System.out.println("error in getTransFlag");
			return -1;
		}
		return Drawable.transFlags[trans1][trans2];
	}

	public static void fillRectColor(Graphics g, int x, int y, int w, int h,
		int color)
	{
		// The clip stays set to this rectangle after the call.
		g.setClip(x, y, w, h);
		g.setColor(identity(color));
		g.fillRect(x, y, w, h);
	}

	public static void drawRectColor(Graphics g, int x, int y, int w, int h,
		int color)
	{
		if (w < 1 || h < 1)
		{
			return;
		}
		g.setClip(x, y, w, h);
		g.setColor(identity(color));
		// drawRect covers width+1 by height+1 pixels, so passing w-1 and h-1 keeps the outline
		// inside w by h.
		g.drawRect(x, y, w - 1, h - 1);
	}

	private static void drawClippedRegion(Graphics g, Image src, int x_dst,
		int y_dst, int x_src, int y_src, int width, int height, int trans)
	{
		if(src == null)
			return;
		
		// The clip covers the destination area, so its width and height swap when the transform
		// has bit 4 set.
		int clipHeight = height;
		int clipWidth = width;
		// 旋转90度时宽高互换
		if ((trans & 4) != 0)
		{
			clipHeight = width;
			clipWidth = height;
		}
		try
		{
			g.setClip(x_dst, y_dst, clipWidth, clipHeight);
			switch (trans)
			{
			case 0:
				// With no transform, the whole image is drawn shifted so the source region lands
				// at the destination, and the clip hides everything else.
				g.drawImage(src, x_dst - x_src, y_dst - y_src, 0);
				break;
			default:
				g.drawRegion(src, x_src, y_src, width, height, trans, x_dst,
					y_dst, 0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
			System.out.println("draw excetion" + "****imgW:" + src.getWidth()
				+ "imgH:" + src.getHeight() + "    x:" + x_dst + ",y:" + y_dst
				+ "," + "_x:" + x_src + ",_y:" + y_src + ",_w:" + width
				+ ",_h:" + height + ",transFlag:" + trans);
		}
	}

	public static void drawImageRegion(Graphics g, Image src, int x_dst,
		int y_dst, int sx, int sy, int sw, int sh, int trans)
	{
		drawClippedRegion(g, src, x_dst, y_dst, sx, sy, sw, sh, trans);
	}

	public static void drawImage(Graphics g, Image src, int x_dst, int y_dst,
		int trans)
	{
		// Draws the full image through the same clipped path.
		drawImageRegion(g, src, x_dst, y_dst, 0, 0, src.getWidth(), src
			.getHeight(), trans);
	}

	public static int randomInt(int maxNum)
	{
		// Returns 0 to maxNum-1, or 0 when maxNum is zero or negative.
		if (maxNum <= 0)
		{
			return 0;
		}
		return Math.abs(random.nextInt()) % maxNum;
	}

	/**
	 * 画描边字.
	 */
	public static void drawOutlinedText(Graphics g, String text, int x, int y,
		int textColor, int outlineColor, int anchor)
	{
		// Draws the text at the eight surrounding one-pixel offsets in the outline colour, then
		// draws the main text on top.
		drawText(g, text, x - 1, y - 1, outlineColor, anchor);
		drawText(g, text, x, y - 1, outlineColor, anchor);
		drawText(g, text, x + 1, y - 1, outlineColor, anchor);
		drawText(g, text, x - 1, y, outlineColor, anchor);
		drawText(g, text, x + 1, y, outlineColor, anchor);
		drawText(g, text, x - 1, y + 1, outlineColor, anchor);
		drawText(g, text, x, y + 1, outlineColor, anchor);
		drawText(g, text, x + 1, y + 1, outlineColor, anchor);
		drawText(g, text, x, y, textColor, anchor);
	}

	/**
	 * 画字.
	 */
	public static void drawText(Graphics g, String text, int x, int y,
		int color, int anchor)
	{
		// Works out the anchor by hand from the font metrics, then draws at the top-left corner.
		g.setFont(font);
		g.setColor(identity(color));
		int offsetX1 = 0;
		int offsetY1 = 0;
		int textWidth = font.stringWidth(text);
		int textHeight = font.getHeight();
		// Horizontal flags are checked in the order LEFT, HCENTER, RIGHT, and the first match
		// wins; a 40-pixel-wide string with HCENTER is drawn from x-20.
		if ((Graphics.LEFT & anchor) != 0)
		{
			offsetX1 = 0;
		}
		else if ((Graphics.HCENTER & anchor) != 0)
		{
			offsetX1 = -textWidth / 2;
		}
		else if ((Graphics.RIGHT & anchor) != 0)
		{
			offsetX1 = -textWidth;
		}
		if ((Graphics.TOP & anchor) != 0)
		{
			offsetY1 = 0;
		}
		else if ((Graphics.VCENTER & anchor) != 0)
		{
			offsetY1 = -textHeight / 2;
		}
		else if ((Graphics.BOTTOM & anchor) != 0)
		{
			offsetY1 = -textHeight;
		}
		// The clip is narrowed to the text box and is left that way.
		g.setClip(x + offsetX1, y + offsetY1, textWidth, textHeight);
		// An anchor of 0 is treated by MIDP as TOP|LEFT, which matches the offsets computed above.
		g.drawString(text, x + offsetX1, y + offsetY1, 0);
	}

	/**
	 *  分解时间（毫秒）到分、秒和毫秒
	 */
	public static int[] splitTime(long ms, int ms_d)
	{
		// Fills the shared timeParts array with minutes, seconds and milliseconds; zero or
		// negative input gives all zeros.
		if (ms <= 0L)
		{
			timeParts[0] = timeParts[1] = timeParts[2] = 0;
			return timeParts;
		}
		// 125678 ms gives 678 ms, 125 s, then 5 s and 2 min.
		int mik = (int)(ms % 1000L);
		long s = (ms - mik) / 1000L;
		int sec = (int)(s % 60L);
		int min = (int)((s - sec) / 60L);
		timeParts[0] = min;
		timeParts[1] = sec;
		timeParts[2] = mik;
		// ms_d sets how many millisecond digits are kept: 2 turns 678 into 67, 1 turns it into 6,
		// and any other value keeps all three.
		if (ms_d == 2)
		{
			timeParts[2] = timeParts[2] / 10;
		}
		if (ms_d == 1)
		{
			timeParts[2] = timeParts[2] / 100;
		}
		return timeParts;
	}

	/**
	 * 画数字.
	 */
	public static void drawNumber(Graphics g, int x, int y, Image image,
		int digitWidth, int num, int minDigitNum, int independence, int anchor)
	{
		// Counts decimal digits: for 305, the quotients by 10 and 100 are at least 1, so there are
		// 3 digits.
		int digitNum = 1;
		for (int temp = 10; (num / temp) >= 1; temp *= 10)
		{
			digitNum += 1;
		}
		// Pads with leading zeros up to minDigitNum: 305 with a minimum of 5 becomes 0,0,3,0,5.
		if (digitNum < minDigitNum)
		{
			digitNum = minDigitNum;
		}
		// The shared buffer is reallocated only when the digit count changes.
		if (digitBuffer == null || digitNum != digitBuffer.length)
		{
			digitBuffer = new int[digitNum];
		}
		// Fills from the last position backwards, taking the lowest digit each time.
		for (int i = 0; i < digitBuffer.length; i++)
		{
			digitBuffer[digitBuffer.length - i - 1] = num % 10;
			num /= 10;
		}
		drawDigits(g, x, y, image, digitWidth, digitBuffer, independence,
			anchor);
	}

	/**
	 * 画数字.
	 */
	public static void drawDigits(Graphics g, int x, int y, Image digitImage,
		int digitWidth, int[] digits, int independence, int anchor)
	{
		if(digitImage == null)
		{
			return;
		}
		try
		{
			int offsetX1 = 0;
			int offsetY1 = 0;
			// Total width is the digit widths plus gaps between digits: 3 digits of width 8 with a
			// gap of 2 give 28, so HCENTER shifts left by 14.
			int width = digitWidth * digits.length;
			int height = digitImage.getHeight();
			if (digits.length > 1)
			{
				width += (digits.length - 1) * independence;
			}
			if ((Graphics.LEFT & anchor) != 0)
			{
				offsetX1 = 0;
			}
			else if ((Graphics.HCENTER & anchor) != 0)
			{
				offsetX1 = -width / 2;
			}
			else if ((Graphics.RIGHT & anchor) != 0)
			{
				offsetX1 = -width;
			}
			if ((Graphics.TOP & anchor) != 0)
			{
				offsetY1 = 0;
			}
			else if ((Graphics.VCENTER & anchor) != 0)
			{
				offsetY1 = -height / 2;
			}
			else if ((Graphics.BOTTOM & anchor) != 0)
			{
				offsetY1 = -height;
			}
			int newx = x + offsetX1;
			int newy = y + offsetY1;

			for (int i = 0; i < digits.length; i++)
			{
				// The digit image is a horizontal strip with 0 to 9 left to right, so digit d is
				// taken from x = d*digitWidth.
				drawImageRegion(g, digitImage, newx, newy, digits[i]
					* digitWidth, 0, digitWidth, height, 0);
				newx = newx + digitWidth + independence;
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * 按降序排序，并把每个原位置替换为其名次.
	 */
	public static void sortWithIndex(int[] data, int size)
	{
		// Only the first size entries are used, and size must not exceed data.length; the index
		// buffer is shared between calls.
		if (sortIndex == null || sortIndex.length != data.length)
		{
			sortIndex = new int[data.length];
		}
		for (int i = 0; i < size; i++)
		{
			sortIndex[i] = i;
		}
		// Swap sort into descending order that moves each original index along with its value.
		for (int i = 0; i < size - 1; i++)
		{
			for (int k = i + 1; k < size; k++)
			{
				if (data[k] > data[i])
				{
					int t = data[k];
					data[k] = data[i];
					data[i] = t;
					t = sortIndex[k];
					sortIndex[k] = sortIndex[i];
					sortIndex[i] = t;
				}
			}
		}
		// Writes each value's rank into its original position: [5,9,1] becomes [1,0,2].
		for (int i = 0; i < size; i++)
		{
			data[sortIndex[i]] = i;
		}
	}
}
