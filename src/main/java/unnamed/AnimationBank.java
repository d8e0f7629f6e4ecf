package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class AnimationBank
					implements Drawable
{	
	private byte stride					= 4;		// size of elements in coordA[] when loaded
	private byte frameStride			= 3;		// size of elements in coordC[] when loaded
	
	public short[][] clipInfo 			= null;		// array of clip{resource, srcX, srcY, w, h}
	public MeshData[] actors 			= null;		// a MeshData for each actor
	public int[] actorSizes 			= null;		// data size of each actor - only used if streamPerActor is false
	public String[] texts 				= null;		// texts
	private String[] imageDirs 			= null;		// images
	private String[] imageNames 		= null;
	public String[]	extraNames			= null;		// read when hasMarkers is set
	
	public GameImage[][] images			= null;		// images are individually loaded, one dimension contains palette variants
	public boolean hasSubgroups			= false;
	public boolean hasMarkers			= false;
	public boolean hasExtendedFrames	= false;		// when true, each frame has an extra byte
	private boolean streamPerActor		= false;		
	
	private boolean compressed			= false;
	private String basePath				= "";		
	
	private AnimationBank()
	{
		
	}
	
	/**
	 * Returns null when baseName is null or the index cannot be read; on failure anything half
	 * loaded is released first.
	 */
	public static AnimationBank load(String baseName, boolean compressed)
	{
		if (baseName == null)
			return null;
		AnimationBank grp = new AnimationBank();
		grp.basePath = baseName;
		grp.compressed = compressed;
		if (!grp.readIndex())
		{
			grp.unload();
			grp = null;
		}
		return grp;		
	}
		
		
	/** Load the indexes/names etc. from the index file */  
	private boolean readIndex()
	{
		boolean result = true;
		// The index file is read from "/res/ks" followed by baseName, e.g. "hero.bin" gives
		// "/res/kshero.bin".
		String indexBin = "/res/ks"+ basePath;
		DataInputStream dataIn = null;
		try
		{
			dataIn = GameUtil.openResource(indexBin);
			
			short tmpShort 			= 0;

			hasSubgroups = GameUtil.readBoolean(hasSubgroups, dataIn);
			hasMarkers = GameUtil.readBoolean(hasMarkers, dataIn);
			hasExtendedFrames = GameUtil.readBoolean(hasExtendedFrames, dataIn);
			// The stored value is read from the stream; the argument passed is hasExtendedFrames,
			// so the value the call ends up with follows GameUtil.readBoolean, not the field of
			// the same name.
			streamPerActor = GameUtil.readBoolean(hasExtendedFrames, dataIn);
			
			// frameStride starts at 3 (group index, mirroring, one byte); an extended frame adds a
			// fourth byte, so each frame in coordC takes 4 shorts and getFrameStride() reports 4.
			if (hasExtendedFrames)
				frameStride ++;
			
			tmpShort = GameUtil.readShort(tmpShort, dataIn);
			
			if (tmpShort > 0)
			{
				imageDirs = new String[tmpShort];
				imageNames = new String[tmpShort];
				
				// Images are kept if the bank already has them; each resource gets 8 palette
				// slots, so valid palettes are 0..7.
				if (images == null)
				{
					images = new GameImage[tmpShort][];
					for (int i = 0; i < tmpShort; i ++)
						images[i] = new GameImage[8];
				}
				
				for (short i = 0; i < tmpShort; i++) {
					imageDirs[i] = GameUtil.readString(imageDirs[i], dataIn);
					imageNames[i] = GameUtil.readString(imageNames[i], dataIn);
				}
			}
			
			if (hasMarkers)
			{
				tmpShort = GameUtil.readShort(tmpShort, dataIn);
				if (tmpShort > 0)
				{
					extraNames = new String[tmpShort];
					for (short i = 0; i < tmpShort; i++)
						extraNames[i] = GameUtil.readString(extraNames[i], dataIn);
				}	
			}
			
			tmpShort = GameUtil.readShort(tmpShort, dataIn);
			if (tmpShort > 0) {
				texts = new String[tmpShort];
				for (short i = 0; i < tmpShort; i++)
					texts[i] = GameUtil.readString(texts[i], dataIn);
			}

			clipInfo = null;
			tmpShort = GameUtil.readShort(tmpShort, dataIn);
			if (tmpShort > 0) {
				clipInfo = new short[tmpShort][];
				for (short i = 0; i < tmpShort; i++) {
					clipInfo[i] = new short[5];
					// Masking with 0xffff and casting back to short leaves the value unchanged;
					// clip fields above 32767 still come out negative.
					clipInfo[i][0] = (short)(GameUtil.readShort((short) 0, dataIn) & 0xffff);
					clipInfo[i][1] = (short)(GameUtil.readShort((short) 0, dataIn) & 0xffff);
					clipInfo[i][2] = (short)(GameUtil.readShort((short) 0, dataIn) & 0xffff);
					clipInfo[i][3] = (short)(GameUtil.readShort((short) 0, dataIn) & 0xffff);
					clipInfo[i][4] = (short)(GameUtil.readShort((short) 0, dataIn) & 0xffff);
				}
			}

			tmpShort = GameUtil.readShort((short) 0, dataIn); // read short
			System.out.println("nbActors:" + tmpShort);

			if (tmpShort > 0) {
				if (actors == null) {
					actors = new MeshData[tmpShort];
				}
			}
			if (!streamPerActor)
			{					
				// Offsets are read even when the actor count is zero or negative only in the case
				// where the array size allows it; a negative count makes this allocation throw and
				// readIndex returns false.
				actorSizes = new int[tmpShort];
				for (int i = 0; i < tmpShort; i++)
					actorSizes[i] = GameUtil.readInt(0, dataIn);
				
			}
		} catch (Exception e) {
			result = false;
			System.out.println("[loadAnimation: " + indexBin + " error " + e
					+ "]");
			e.printStackTrace();
		} finally {
			if (dataIn != null) {
				try {
					dataIn.close();
				} catch (IOException e) {
				}
				dataIn = null;
			}
		}
		return result;
	}
	
	/**
	 * Load data for the given actors, using the existing index
	 * @param actorIds		ids of the actors to load, or null for all
	 */
	public void loadActorData(int[] actorIds)
	{
		if (actors == null)	// group doesn't exist
			return;
		
		
		DataInputStream dataIn = null;		
		// basePath must contain a '.'; the part before the last dot names the data files, e.g.
		// "hero.bin" gives "hero_all.bin" or "hero_3.bin".
		String resPath = basePath.substring(0, basePath.lastIndexOf('.'));
		
		try
		{	
			// sprites in 1 data file
			if (!streamPerActor)
			{
				String fileName = resPath + "_all.bin";
				System.out.println("try load/res/ks" + fileName);
				dataIn = GameUtil.openResource("/res/ks" + fileName);
			}
			
			short tmpShortArray[] = null;
			short tmpShort = 0;
			Vector tmpKeyVec = new Vector();
			Vector tmpCornerVec = new Vector();
			
			short nbActionFrames =0;
			short nbActions = 0;
			short nbFrameSets = 0;
			short nbTexts = 0;
			byte frameDuration = 0;
			
			for (int i = 0; i < this.actors.length; i++)
			{					
				boolean readThis = true;
				
				if (actorIds != null)
				{
					// make sure the actorId is in the list we're loading
					boolean okToLoad = false;
					for (int j = 0; j < actorIds.length; j++)
						if (actorIds[j] == i)
						{
							okToLoad = true;
							break;
						}
					if (!okToLoad)
						readThis = false;
				}

				if (streamPerActor)
				{
					// With one file per actor, unwanted actors are never opened, so nothing needs
					// to be skipped.
					if (!readThis)
						continue;
					
					// close the previous actor's file before opening the next one
					if (dataIn != null)
						dataIn.close();
					
					String fileName = resPath + "_" + i + ".bin";
					dataIn = GameUtil.openResource("/res/ks" + fileName);
					System.out.println("loaded /res/ks" + fileName);
				}
				else if (!readThis)	// not loading this actor, so skip to next one
				{
					// With one shared file, actors that are not wanted are skipped by their stored
					// byte size, so actorSizes[i] has to match the exact length of that actor's
					// data or every later actor is read out of step.
					dataIn.skipBytes(actorSizes[i]);
					continue;
				}
				
				// This only prints; reads that follow on a null stream throw, and the catch below
				// stops loading of all remaining actors.
				if(dataIn==null) System.out.println("error dataIn is null");
				
				short coordA[][] = null; // key clips per action
				short coordB[][] = null; // corner clips per action
				short coordC[][] = null; // frames
				short coordD[] = null;   // frame list, when hasSubgroups is set
				short subgroups[][] = null;
				short markers[][] = null;
				
				// read 2
				//
				nbActions = GameUtil.readShort(nbActions, dataIn);
				frameDuration = GameUtil.readByte(frameDuration, dataIn);

				if (nbActions > 0) {
					
						coordA = new short[nbActions][];
						coordB = new short[nbActions][];
						for (short a = 0; a < nbActions; a++) {
							nbTexts = GameUtil.readShort(nbTexts, dataIn);
	
							if (nbTexts > 0) {
	
								tmpKeyVec.removeAllElements();
								tmpCornerVec.removeAllElements();
	
								for (short t = 0; t < nbTexts; t++) {
									
									tmpShortArray = new short[stride]; 
									tmpShortArray[0] = GameUtil.readShort((short) 0,dataIn);
	
									// A frameDuration of zero means key x/y are stored as shorts;
									// any other value means they are stored as signed bytes,
									// ranging -128..127.
									if (frameDuration == 0) {
										tmpShortArray[1] = GameUtil.readShort((short) 0,dataIn);
										tmpShortArray[2] = GameUtil.readShort((short) 0,dataIn);
									} else {
				
										tmpShort = GameUtil.readByte((byte) 0, dataIn);
										tmpShortArray[1] = tmpShort;
										tmpShort = GameUtil.readByte((byte) 0, dataIn);
										tmpShortArray[2] = tmpShort;
									}
	
									// The mirroring flag is read unsigned (0..255) and kept in the
									// last slot, so a key is always stride (4) shorts: clip, x, y,
									// flag.
									tmpShort = (short) (GameUtil.readByte(
											(byte) 0, dataIn) & 0xff);
									tmpShortArray[stride - 1] = tmpShort;
	
									tmpKeyVec.addElement(tmpShortArray);
								}
								
								// move keys whose clip resource is in the corner range to the corner list
								short k = 0;
								// The loop checks the live vector size as well, because keys are
								// moved out while it runs; after two moves out of 5 keys only 3
								// remain.
								while (k < nbTexts && k < tmpKeyVec.size())
								{
									short agentKeyType = clipInfo[((short[]) tmpKeyVec.elementAt(k))[0]][0];
									// Keys whose clip resource falls in 6410..6665 go to the
									// corner list (coordB) instead of the key list (coordA);
									// clipInfo must already be loaded by readIndex before this
									// runs.
									if (agentKeyType >= 6410 && agentKeyType <= 6665)
									{
										tmpCornerVec.addElement(tmpKeyVec.elementAt(k));
										tmpKeyVec.removeElementAt(k);
										// removeElementAt shifts the later keys down by one, so k
										// is stepped back to look at the same slot again; without
										// it the key after each moved one would be skipped.
										k--;
									}
									k++;
								}
								
								
								// pack
								coordA[a] = new short[tmpKeyVec.size() * stride];
								for (int j = 0; j < tmpKeyVec.size(); j++) {
	
									tmpShortArray = (short[]) tmpKeyVec
											.elementAt(j);
									
									coordA[a][j * stride + 0] = tmpShortArray[0];
									coordA[a][j * stride + 1] = tmpShortArray[1];
									coordA[a][j * stride + 2] = tmpShortArray[2];
									coordA[a][j * stride + 3] = tmpShortArray[3];
								}
								coordB[a] = new short[tmpCornerVec.size() * stride];
								for (int j = 0; j < tmpCornerVec.size(); j++) {
									tmpShortArray = (short[]) tmpCornerVec.elementAt(j);
									
									coordB[a][j * stride + 0] = tmpShortArray[0];
									coordB[a][j * stride + 1] = tmpShortArray[1];
									coordB[a][j * stride + 2] = tmpShortArray[2];
									coordB[a][j * stride + 3] = tmpShortArray[3];
								}
	
							}// eof (coordA[a]/coordB[a])s
						}// eof // nbActions=coordA.length
				}
				// read 3
				nbFrameSets = GameUtil.readShort(nbFrameSets, dataIn);
				if (nbFrameSets > 0) {

					coordC = new short[nbFrameSets][];
					if (hasSubgroups)
						subgroups = new short[nbFrameSets][];
					if (hasMarkers)
						markers = new short[nbFrameSets][];
					
					for (short a = 0; a < nbFrameSets; a++) {
						
						nbActionFrames = GameUtil.readShort(nbActionFrames, dataIn);
						
						if (nbActionFrames > 0) {
							
							coordC[a] = new short[nbActionFrames * frameStride];
							
							for (short b = 0; b < nbActionFrames; b++) {
								coordC[a][b * frameStride + 0] = GameUtil.readShort((short) 0, dataIn);
								tmpShort = (short) (GameUtil.readByte((byte) 0, dataIn) & 0xff);
								coordC[a][b * frameStride + 1] = tmpShort;
								tmpShort = (short) (GameUtil.readByte((byte) 0, dataIn) & 0xff);
								coordC[a][b * frameStride + 2] = tmpShort;
								if (hasExtendedFrames)
								{
									tmpShort = (short) (GameUtil.readByte((byte) 0, dataIn) & 0xff);
									coordC[a][b * frameStride + 3] = tmpShort;
								}
							}
						}
						// Load the subgroup list of this set.
						if (hasSubgroups)
						{
							tmpShort = GameUtil.readShort((short) 0, dataIn);
							subgroups[a] = new short[tmpShort];
							for (int j = 0; j < tmpShort; j++)
								subgroups[a][j] = GameUtil.readShort(subgroups[a][j], dataIn);
						}
						// Load the markers of this set, 3 shorts each.
						if (hasMarkers)
						{
							tmpShort = GameUtil.readShort((short) 0, dataIn);
							markers[a] = new short[tmpShort * 3];
							for (int j = 0; j < markers[a].length; j++)
								markers[a][j] = GameUtil.readShort(markers[a][j], dataIn);
						}	
					}
				}
				
				// Load the frame list of this actor.
				if (hasSubgroups)
				{
					tmpShort = GameUtil.readShort((short) 0, dataIn);
					coordD = new short[tmpShort];
					for (int j = 0; j < tmpShort; j++)
						coordD[j] = GameUtil.readShort(coordD[j], dataIn);
				}
				
				// An actor is built only when it has both actions and frame sets and is not loaded
				// already, so loading the same id twice keeps the first MeshData.
				if (coordA != null)
				{
					if (coordC != null && this.actors[i] == null)
					{
						this.actors[i] = MeshData.create(coordA, coordC, coordD, subgroups, markers, coordB);
					}
				}
					
			} // eof i < nbActors
			
			tmpKeyVec.removeAllElements();
			tmpCornerVec.removeAllElements();
			tmpKeyVec = null;
			tmpCornerVec = null;
			
			if (streamPerActor && dataIn != null)
			{
				dataIn.close();
				dataIn = null;
			}

	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		if (dataIn != null) {
			try {
				dataIn.close();
			} catch (IOException e) {
			}
			dataIn = null;
		}
	}
	}
		
	/**
	 * Initialise images needed for the specified actor
	 * @param index		The actor index in the animation bank
	 */
	public void initImages(int index)
	{
		initImage(index, 0);
	}
	
	/**
	 * Initialise images needed for the specified actor
	 * @param index		The actor index in the animation bank
	 * @param palette	The palette variant to load
	 */
	public void initImage(int index, int palette)
	{
		if ((actors == null) || (index < 0) || index >= actors.length)
		{
			System.out.println("error in initImages");
			return;
		}
		
		// The actor must have been loaded with loadActorData; an unloaded actor entry is null
		// here.
		short[] usedRes = actors[index].indices;
		
		for (int i = 0; i < usedRes.length; i++)
		{
			short res = usedRes[i];
			
			// don't need to read it again
			if (res < 0 || res >= images.length || palette < 0 || palette >= images[res].length || images[res][palette] != null)
				continue;
			images[res][palette] = GameImage.loadImage("/" + imageDirs[res], "/" + imageNames[res], compressed, palette);
		}
	}
	
	public void initImagesFor(short[] indices, int palette)
	{
		for (int i = 0; i < indices.length; i++)
		{
			short res = indices[i];
			if (res < 0  || res >= images.length || palette < 0 || palette >= images[res].length || images[res][palette] != null)
				continue;
			images[res][palette] = GameImage.loadImage("/" + imageDirs[res], "/" + imageNames[res], compressed, palette);
		}
	}
	
	/** Release all data and image frames (if loaded)*/
	public void unload()
	{
		releaseData();
		releaseImages();
	}
	
	/** Release the index data and all actors */
	public void releaseData()
	{
		clipInfo = null;
		if (texts != null) {
			for (int i = 0; i < texts.length; i++)
				texts[i] = null;
			texts = null;
		}
		if (imageDirs != null)
		{
			for (int i = 0; i < imageDirs.length; i++)
				imageDirs[i] = null;
			imageDirs = null;
		}
		if (extraNames != null)
		{	
			for (int i = 0; i < extraNames.length; i++)
				extraNames[i] = null;
			extraNames = null;
		}

		releaseActors(null);
		System.gc();	
	}
	
	/** Release the specified actors, or all when null */
	public void releaseActors(int[] actorIds)
	{
		if (actorIds != null)
		{
			for (int i = 0; i < actorIds.length; i++)
				releaseActor(actorIds[i]);
		}
		else if (actors != null)
		{	
			for (int i = 0; i < actors.length; i++)
				releaseActor(i);
		}
	}
	
	public void releaseActor(int id)
	{
		if (actors == null || id < 0 || id >= actors.length || actors[id] == null)
			return;
		actors[id].clear();
		actors[id] = null;
		System.gc();
	}
	
	/* Release all loaded images */
	public void releaseImages()
	{
		if (images == null)
			return;
		
		for (int i = 0; i < images.length; i++)
			for (int j = 0; j < images[i].length; j++)
			{
				if (images[i][j] == null)
					continue;
				images[i][j].release();
				images[i][j] = null;
			}
		System.gc();
	}
	
	public void releaseImagesFor(short[] indices, int palette, boolean forceAllIfOwner)
	{
		if (images == null || indices == null)
			return;
		
		for (int i = 0; i < indices.length; i++)
		{
			int idx = indices[i];
			// forceAllIfOwner releases every palette of each listed resource and ignores palette.
			if (idx >= images.length || idx < 0)
				continue;
			else if (forceAllIfOwner)
			{
				for (int j = 0; j < images[idx].length; j++)
				{
					if (images[idx][j] == null)
						continue;
					images[idx][j].release();
					images[idx][j] = null;
				}	
			}
			else
			{
				if (palette < 0 || palette >= images[idx].length || images[idx][palette] == null)
					continue;
				images[idx][palette].release();
				images[idx][palette] = null;
			}
		}
		System.gc();
	}
	
	
	public MeshData getActor(int index)
	{
		if (actors == null || index < 0 || index >= actors.length)
			return null;
		return actors[index];
	}
	
	public int getFrameStride()
	{
		return frameStride;
	}

	/*
	 * Draw the given frame of the given action of an actor at the specified x/y position.
	 * The actor must be loaded using loadActorData first.
	 */
	public void drawActor(Graphics g, int groupIndex, int animIndex, int subAnimIndex, int x, int y, boolean left, int paletteIndex) 
	{
		// paletteIndex is checked against the 8 palette slots; drawKeyFrame falls back to palette 0
		// when the slot is empty.
		if (actors == null || groupIndex >= actors.length || groupIndex < 0 || paletteIndex < 0 || paletteIndex >= 8)
		{
			System.out.println("null pointer or Array index out of bounds. " + "drawActorKeyFrame actorId=" + groupIndex + " actionId=" + animIndex + " frameId=" + subAnimIndex);
			return;
		}
			
		drawKeyFrame(g, images, clipInfo, actors[groupIndex], animIndex, subAnimIndex,
					 x, y, left, paletteIndex);
	}

	
	public void drawKeyFrame(Graphics g, GameImage[][] drawable, short[][] image, 
			 MeshData data, int animIndex, 
			 int subAnimIndex, int x, int y, boolean left, int itPal) 
	{

	if (data == null || image == null)
	{
		System.out.println("null pointer in drawKeyFrame. " + "actionId=" + animIndex + " frameId=" + subAnimIndex + " x=" + x + " y=" + y);
		return;
	}
	else if (animIndex >= data.actionFrames.length || subAnimIndex >= (data.actionFrames[animIndex].length / this.frameStride))
	{
		System.out.println("actionId or frameId - Array index out of bounds. " + "drawKeyFrame actionId=" + animIndex + " frameId=" + subAnimIndex);
		return;		
	}
	
	int groupIndex = data.actionFrames[animIndex][subAnimIndex * frameStride + 0];
	// Frames store mirroring in their second slot; drawing to the left adds a horizontal flip
	// (flag 2) on top of it.
	byte groupMirroring = (byte) data.actionFrames[animIndex][subAnimIndex * frameStride + 1];
	
	// mirror horizontally
	if (left)
		groupMirroring = GameUtil.getTransFlag(groupMirroring,
				(byte) 2);
	
	short[] group = data.keyGroups[groupIndex];
	GameImage curImg = null;

	for (int itKeys = 0; itKeys < group.length / this.stride; itKeys++) {
		
		short clipIndex = group[itKeys * this.stride + 0]; //clip image to use
		int keyX = group[itKeys * this.stride + 1];
		int keyY = group[itKeys * this.stride + 2];

		byte keyM = (byte) group[itKeys * this.stride + 3]; //mirroring flag

		if (clipIndex >= image.length) {
			System.out.println("clipID - Array index out of bounds");
			continue;
		}

		short _res = image[clipIndex][0];

		int _clip_x = image[clipIndex][1];
		int _clip_y = image[clipIndex][2];
		int _clip_w = image[clipIndex][3];
		int _clip_h = image[clipIndex][4];
		
		int _color = 0;

		short type = GameUtil.dataTypeOf(_res);
		byte addressOrReadFlags = 0;

		switch (type) {
		//MULTIPLE KINDS OF THINGS SHARE THE SAME ARRAY

		case 1:
		case 2:
		case 3:
			// rectangles and texts: the clip position holds the color
			_color = ((_clip_x << 16) & 0xffff0000) + (_clip_y & 0xffff);
			if (type == 2) {
				// text: size comes from the font
				keyM = 0;
				// Text resources start at 6667, so resource 6667 is texts[0]; the width and height
				// come from the font, not the clip.
				_clip_w = GameUtil.font.stringWidth(texts[_res - 6667]);
				_clip_h = GameUtil.fontHeight;
			}
			break;

		default:
			// take the image for the palette, falling back to palette 0
			if (itPal < 0 || itPal >= drawable[_res].length || drawable[_res][itPal] == null)
				curImg = drawable[_res][0];
			else
				curImg = drawable[_res][itPal];
			
			if (curImg == null)
			{	
				System.out.println("image is null in drawKeyFrame! res_ID=" + _res + " paletteID="+ itPal);
				// A missing image stops the whole frame, not just this key, so keys after it are
				// not drawn.
				return;
			}
		}
		
		int transX = x;
		int transY = y;

		// transform key positions by the frame's mirroring: 2 = horizontal, 1 = vertical, 4 = swap x/y
		if ((groupMirroring & 2) != 0)
			keyX = -keyX;
		if ((groupMirroring & 1) != 0)
			keyY = -keyY;
		if ((groupMirroring & 4) != 0) {
			int tmpRefY = keyX;
			keyX = keyY;
			keyY = tmpRefY;
		}
		// if mirrored or flipped y/x
		byte mFlag = GameUtil.getTransFlag(keyM, groupMirroring);

		int width = _clip_w;
		int height = _clip_h;

		// A transform that swaps x and y also swaps the drawn width and height, so the key stays
		// centred on its position.
		if ((mFlag & 4) != 0) {
			width = _clip_h;
			height = _clip_w;
		}

		// Key positions are the centre of the clip; half the size is taken off to get the top-left
		// corner, e.g. a 20x10 clip at key 0,0 is drawn from -10,-5.
		transX += keyX - (width / 2);
		transY += keyY - (height / 2);
				
		// Keys wholly off screen are skipped; the right edge is tested against viewWidth
		// and the bottom against viewHeight.
		if (transX + width < 0 || transX > GameUtil.viewWidth || transY + height < 0 || transY > GameUtil.viewHeight)
			continue;

		//MULTIPLE KINDS OF THINGS SHARE THE SAME ITERATION
		switch (type) {

		case 0:
			// draw the image frame
			GameUtil.drawImageRegion(g, curImg.getImage(), transX, transY, _clip_x, _clip_y, _clip_w, _clip_h, mFlag);
			break;

		case 1:
			// fill a rectangle
			GameUtil.fillRectColor(g, transX, transY, width, height, _color);
			break;

		case 2:
			// draw a text
			GameUtil.drawText(g, texts[_res - 6667], transX, transY, _color, addressOrReadFlags);
			break;

		case 3:
			// draw a rectangle outline
			GameUtil.drawRectColor(g, transX, transY, width, height, _color);
			break;
		}
	}
}
}
