import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Holds one effect's images, frames, parts and per-part alpha, beta and sub-part data, flattened
 * into linear arrays indexed by frame and part number.
 */
public final class EffectData
{
	// image collection and management
	private static Hashtable imageCache = new Hashtable();
	/**
	 * Image cache and reference counts are static, so every EffectData shares them; an image named
	 * by several effects is created only once.
	 */
	private static Hashtable imageRefCounts = new Hashtable();
	public Image[] images;
	public String[] imageNames;

	// frame definitions
	public byte[] frameOffsetX;
	public byte[] frameOffsetY;
	public byte[] frameTicks;
	public byte[] framePartCounts;

	// parts definitions
	public byte[] partData;
	public short[] frameFirstPart;

	public byte frameCount;

	// beta part data
	public byte[] betaData;
	public short[] betaStart;

	// alpha part data
	public byte[] alphaData;
	public short[] alphaStart;

	// sub frame definitions
	public byte[][] frameSubParts;
	public short[][] frameSubPartStarts;

	// creates an effect from the description in the input file
	public EffectData(int mirrorType, String asset, byte isBasic)
	{
		// A mirrorType of 1 loads the frames as authored; any other value loads them mirrored,
		// doubling the frame count.
		try
		{
			InputStream resourceAsStream = null;

			// open the resource input stream
			if (null == (resourceAsStream = this.getClass().getResourceAsStream("/"+asset)))
			{
				System.out.println("can't open '"+asset+"'");
				return;
			}

			// 1-way / 2-way
			if (mirrorType == 1)
				this.loadFrames(resourceAsStream);
			else
				this.loadFramesMirrored(resourceAsStream);

			// With isBasic 0 these arrays are dropped once loading is done, so code reading them
			// afterwards must handle null.
			if (isBasic == 0)
			{
				// dereference static data structs that aren't needed in animation
				this.frameOffsetX = null;
				this.frameOffsetY = null;
				this.betaData = null;
				this.betaStart = null;
				this.alphaData = null;
				this.alphaStart = null;
				this.frameEmpty = null;
			}

			// Only reached when the resource opened; a missing asset returns above and leaves
			// every array field null.
			resourceAsStream.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	// loads effect image data based in the input file
	public final void loadImages(InputStream resourceAsStream)
	{
		// Kept outside the try so the catch can report the image being loaded when reading failed.
		String imageName = null;
		// Counts regions, not bytes; each region takes 4 bytes in imageRegions.
		short firstRegionIndexNext = 0;

		try
		{
			DataInputStream is = new DataInputStream(resourceAsStream);

			// read in the number of images to use
			this.imageCount = (byte)resourceAsStream.read();
			byte[][] imageRegions = new byte[this.imageCount][];

			this.images = new Image[this.imageCount];
			this.imageNames = new String[this.imageCount];
			this.imageFirstRegion = new short[this.imageCount];
			// Image ids in the file must lie in 0..49, or indexing this table throws.
			this.imageIndexById = new int[50]; // lookup table for the image ids read from the file

			// process all images
			for (int index = 0; index < this.imageCount; index++)
			{
				// read in index and bind it to the current image
				this.imageIndexById[is.read()] = index;

				// read in image name
				imageName = is.readUTF();
				this.imageNames[index] = imageName;

				// load the image if it needs loading
				if (null == (this.images[index] = (Image)imageCache.get(imageName)))
				{
					Image image = Image.createImage("/"+imageName);
					imageCache.put(imageName, image);
					// The count is held in an int[] so later loads can increment it in place
					// without another put.
					imageRefCounts.put(imageName, new int[]{1} );
					this.images[index] = image;
				}
				else
				{
					// Cache hit: the existing image is reused and its shared count is raised.
					int[] count = (int[])imageRefCounts.get(imageName);
					count[0]++;
				}

				// read in the image data
				int regionCount = resourceAsStream.read();
				// Each region is 4 bytes; region r of image i sits at
				// imageRegions[(imageFirstRegion[i]+r)*4].
				imageRegions[index] = new byte[regionCount*4];
				{
					byte[] buff = new byte[regionCount*4];
					is.readFully(buff, 0, buff.length);
					for (int i = 0; i < regionCount; ++i)
					{
						imageRegions[index][i*4+0] = buff[i*4+0];
						imageRegions[index][i*4+1] = buff[i*4+1];
						imageRegions[index][i*4+2] = buff[i*4+2];
						imageRegions[index][i*4+3] = buff[i*4+3];
					}
				}
				// For images with 3 and 2 regions, imageFirstRegion becomes {0, 3} and
				// imageRegions ends up 20 bytes long.
				this.imageFirstRegion[index] = firstRegionIndexNext;
				firstRegionIndexNext += regionCount;
			}

			// create a region array
			this.imageRegions = new byte[firstRegionIndexNext*4];

			int s = 0;
			for (int i = 0; i < this.imageCount; ++i)
			{
				System.arraycopy(imageRegions[i], 0, this.imageRegions, s, imageRegions[i].length);
				s += imageRegions[i].length;
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			System.out.println("can't find image '"+imageName+"'");
		}
	}

	// image definitions
	public byte[] imageRegions;
	public short[] imageFirstRegion;
	public byte imageCount;

	// true if frame has any parts that are transparent for their entire life
	public boolean[] frameEmpty;
	// translation table between global image id's and effect-local id's
	public int[] imageIndexById;

	// read in data from a file input stream
	public final void loadFrames(InputStream resourceAsStream)
	{
		// The stream must hold the image block first, then the frames; sub-parts map their image
		// ids through imageIndexById, which loadImages fills.
		try
		{
			// load in image definitions first
			this.loadImages(resourceAsStream);

			DataInputStream is = new DataInputStream(resourceAsStream);

			// init frame definition arrays
			this.frameCount = (byte)resourceAsStream.read();
			// Two bytes per frame, at frameIndex*2 and frameIndex*2+1.
			this.frameOffsetX = new byte[this.frameCount*2];
			this.frameOffsetY = new byte[this.frameCount*2];
			byte[][] frameParts = new byte[this.frameCount][];
			byte[][][] frameSubParts = new byte[this.frameCount][][];
			byte[][][] frameAlphaData = new byte[this.frameCount][][];
			byte[][][] frameBetaData = new byte[this.frameCount][][];

			// iterate through frame definitions
			for (int frameIndex = 0; frameIndex < this.frameCount; frameIndex++)
			{
				// read in frame offset
				this.frameOffsetX[frameIndex*2+0] = (byte)resourceAsStream.read();
				this.frameOffsetX[frameIndex*2+1] = (byte)resourceAsStream.read();
				this.frameOffsetY[frameIndex*2+0] = (byte)resourceAsStream.read();
				this.frameOffsetY[frameIndex*2+1] = (byte)resourceAsStream.read();

				// read in the number of geometry primitives
				int partCount = resourceAsStream.read();

				// Each part is a 5-byte record; byte 4 is summed into frameTicks by buildTables.
				frameParts[frameIndex] = new byte[partCount*5];
				frameBetaData[frameIndex] = new byte[partCount][];
				frameAlphaData[frameIndex] = new byte[partCount][];
				frameSubParts[frameIndex] = new byte[partCount][];

				// iterate through and read in all geometry primitives
				for (int partIndex = 0; partIndex < partCount; partIndex++)
				{
					byte[] buff = new byte[5];
					is.readFully(buff, 0, buff.length);

					frameParts[frameIndex][partIndex*5+0] = buff[0];
					frameParts[frameIndex][partIndex*5+1] = buff[1];
					frameParts[frameIndex][partIndex*5+2] = buff[2];
					frameParts[frameIndex][partIndex*5+3] = buff[3];
					frameParts[frameIndex][partIndex*5+4] = buff[4];


					// alpha data
					int count;
					// A count of 0 leaves this entry null; buildTables treats null as a part with
					// no alpha data.
					if (0 < (count=resourceAsStream.read()))
					{
						frameAlphaData[frameIndex][partIndex] = new byte[count*4];

						for (int i = 0; i < count; ++i)
						{
							frameAlphaData[frameIndex][partIndex][i*4+0] = (byte)resourceAsStream.read();
							frameAlphaData[frameIndex][partIndex][i*4+1] = (byte)resourceAsStream.read();
							frameAlphaData[frameIndex][partIndex][i*4+2] = (byte)resourceAsStream.read();
							frameAlphaData[frameIndex][partIndex][i*4+3] = (byte)resourceAsStream.read();
						}
					}

					// beta data
					if (0 < (count=resourceAsStream.read()))
					{
						frameBetaData[frameIndex][partIndex] = new byte[count*4];

						for (int i = 0; i < count; ++i)
						{
							frameBetaData[frameIndex][partIndex][i*4+0] = (byte)resourceAsStream.read();
							frameBetaData[frameIndex][partIndex][i*4+1] = (byte)resourceAsStream.read();
							frameBetaData[frameIndex][partIndex][i*4+2] = (byte)resourceAsStream.read();
							frameBetaData[frameIndex][partIndex][i*4+3] = (byte)resourceAsStream.read();
						}
					}

					// read in the sub images
					count = resourceAsStream.read();
					// Sub-part byte 0 is stored as the effect-local image index, not the id read
					// from the file.
					frameSubParts[frameIndex][partIndex] = new byte[count*5];
					for (int k = 0; k < count; ++k)
					{
						// read in the sub part properties
						frameSubParts[frameIndex][partIndex][k*5+0] = (byte)imageIndexById[resourceAsStream.read()]; // imageId
						frameSubParts[frameIndex][partIndex][k*5+1] = (byte)resourceAsStream.read();					  // regionId
						frameSubParts[frameIndex][partIndex][k*5+2] = (byte)resourceAsStream.read();					  // offsetX
						frameSubParts[frameIndex][partIndex][k*5+3] = (byte)resourceAsStream.read();					  // offsetY
						frameSubParts[frameIndex][partIndex][k*5+4] = (byte)resourceAsStream.read();					  // transform
					}
				}
			}

			// process all frame definitions - build tables
			this.buildTables(frameParts, frameSubParts, frameAlphaData, frameBetaData);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	// builds arrays by collapsing all values into linear groups for fast iteration
	public final void buildTables(byte[][] frameParts, byte[][][] frameSubParts, byte[][][] frameAlphaData, byte[][][] frameBetaData)
	{
		// generate partData (global-local and family-local geometry primitive storage) and frameFirstPart
		{
			// iterate through frames(tweens) and store parts, flatten data to array, work out first frame part index
			this.frameFirstPart = new short[this.frameCount];
			// Running global part index; for frames of 2 and 3 parts, frameFirstPart becomes {0,
			// 2}.
			short partCount = 0;
			for (int i = 0; i < this.frameCount; ++i)
			{
				this.frameFirstPart[i] = partCount;
				partCount += (short)(frameParts[i].length/5);
			}

			// write out the frame constants as well as the 'transparent for life' flag
			this.frameTicks = new byte[this.frameCount];
			this.framePartCounts = new byte[this.frameCount];
			this.frameEmpty = new boolean[this.frameCount];
			for (int i = 0; i < this.frameCount; ++i)
			{
				// frameTicks is the sum of the parts' byte 4; any part with 0 there, or a frame
				// with no parts, gives 0 and sets frameEmpty. Durations 3 and 4 give 7; 3 and 0
				// give 0.
				byte transparentDuration = 0;
				{
					for (int k = 0; k < frameParts[i].length; k += 5)
					{
						// sum the part durations; a part with zero duration marks the frame as empty
						if (0 == frameParts[i][k+5-1])
						{
							transparentDuration = 0;
							break;
						}
						else
							transparentDuration += frameParts[i][k+5-1];
					}
				}
				this.framePartCounts[i] = (byte)(frameParts[i].length/5);
				this.frameTicks[i] = transparentDuration;
				if (transparentDuration == 0)
					frameEmpty[i] = true;
			}

			// partData keeps frame order, so part i of frame f is at (frameFirstPart[f]+i)*5.
			this.partData = new byte[5*partCount];

			for (int i = 0, f = 0; i < this.frameCount; ++i)
			{
				System.arraycopy(frameParts[i], 0, this.partData, f, frameParts[i].length);
				f += frameParts[i].length;
			}
		}

		// sub part data and lookup tables
		{
			this.frameSubPartStarts = new short[this.frameCount][];
			this.frameSubParts = new byte[this.frameCount][];

			for (int k = 0; k < frameSubParts.length; ++k)
			{
				// sub part index within this frame
				short partIndex = 0;

				// record where each part's sub parts start
				this.frameSubPartStarts[k] = new short[frameSubParts[k].length];
				for (int i = 0; i < frameSubParts[k].length; ++i)
				{
					// Starts count 5-byte sub-part records, not bytes; parts with 2 and 1
					// sub-parts give starts {0, 2} and a 15-byte frame array.
					frameSubPartStarts[k][i] = partIndex;
					partIndex += frameSubParts[k][i].length/5;
				}

				// allocate enough data to hold the sub images
				this.frameSubParts[k] = new byte[partIndex*5];
			}

			// flatten each frame's sub parts to a single array
			for (int k = 0; k < frameSubParts.length; ++k)
			{
				int f = 0;
				for (int i = 0; i < frameSubParts[k].length; i++)
				{
					System.arraycopy(frameSubParts[k][i], 0, this.frameSubParts[k], f, frameSubParts[k][i].length);
					f += frameSubParts[k][i].length;
				}
			}

			// flatten each frame's sub parts again (repeats the pass above)
			for (int k = 0; k < frameSubParts.length; ++k)
			{
				int f = 0;
				for (int i = 0; i < frameSubParts[k].length; i++)
				{
					System.arraycopy(frameSubParts[k][i], 0, this.frameSubParts[k], f, frameSubParts[k][i].length);
					f += frameSubParts[k][i].length;
				}
			}
		}

		// generate alphaData and alphaStart
		{
			// Indexed by global part number in the same frame/part order as partData. Starts count
			// 4-byte records; parts with 2, 0 and 1 records give {0, 2, 2}, so a part's count is
			// the next start minus its own.
			this.alphaStart = new short[partData.length/5];

			int partIndex = 0;
			short dataIndex = 0;
			for (int k = 0; k < frameAlphaData.length; k++)
			{
				for (int i = 0; i < frameAlphaData[k].length; i++)
				{
					// record all 'data start' pointers
					this.alphaStart[partIndex++] = dataIndex;

					if (null == frameAlphaData[k][i])
					   dataIndex += 0;
					else
					   dataIndex += frameAlphaData[k][i].length/4;
				}
			}
			// The final dataIndex is the total record count across all parts.
			this.alphaData = new byte[dataIndex*4];
		}
		{
			int f = 0;
			for (int k = 0; k < frameAlphaData.length; k++)
			{
				for (int i = 0; i < frameAlphaData[k].length; i++)
				{
					if (null != frameAlphaData[k][i])
					{
						System.arraycopy(frameAlphaData[k][i], 0, this.alphaData, f, frameAlphaData[k][i].length);
						f += frameAlphaData[k][i].length;
					}
				}
			}
		}

		// generate betaData and betaStart
		{
			// Same layout and counting as alphaStart, over the beta records.
			this.betaStart = new short[partData.length/5];

			int partIndex = 0;
			short dataIndex = 0;
			for (int k = 0; k < frameBetaData.length; k++)
			{
				for (int i = 0; i < frameBetaData[k].length; i++)
				{
					// record all 'data start' pointers
					this.betaStart[partIndex++] = dataIndex;

					if (null == frameBetaData[k][i])
					   dataIndex += 0;
					else
					   dataIndex += frameBetaData[k][i].length/4;
				}
			}
			this.betaData = new byte[dataIndex*4];
		}
		{
			int f = 0;
			for (int k = 0; k < frameBetaData.length; ++k)
			{
				for (int i = 0; i < frameBetaData[k].length; ++i)
				{
					if (null != frameBetaData[k][i])
					{
						System.arraycopy(frameBetaData[k][i], 0, this.betaData, f, frameBetaData[k][i].length);
						f += frameBetaData[k][i].length;
					}
				}
			}
		}
	}

	// loads effect data in from a file input stream; builds a 2-way mirrored effect
	public final void loadFramesMirrored(InputStream resourceAsStream)
	{
		// Reads the same stream layout as loadFrames but writes each authored frame twice.
		try
		{
			// load in image definitions first
			this.loadImages(resourceAsStream);

			DataInputStream is = new DataInputStream(resourceAsStream);

			// get the number of frames
			int incomingFrameCount = resourceAsStream.read();

			// our animation is 2 times as long as the authored animation since we duplicate frames mirrored
			this.frameCount = (byte)(incomingFrameCount*2);

			// frameCount was doubled into a byte, so the authored count must stay below 64 to keep
			// it positive.
			this.frameOffsetX = new byte[this.frameCount*2];
			this.frameOffsetY = new byte[this.frameCount*2];

			byte[][] frameParts = new byte[incomingFrameCount*2][];
			byte[][][] frameSubParts = new byte[incomingFrameCount*2][][];
			byte[][][] frameAlphaData = new byte[incomingFrameCount*2][][];
			byte[][][] frameBetaData = new byte[incomingFrameCount*2][][];

			// iterate through frame definitions and create mirrored effect
			for (int k = 0; k < incomingFrameCount; ++k)
			{
				// Even output frames hold the data as read; the odd frame after each is its
				// mirror.
				int output = k*2; // note: first frame is NOT mirrored

				// read in basic frame information from file
				int partCount = 0;
				{
					this.frameOffsetX[output*2+0] = (byte)resourceAsStream.read();
					this.frameOffsetX[output*2+1] = (byte)resourceAsStream.read();
					this.frameOffsetY[output*2+0] = (byte)resourceAsStream.read();
					this.frameOffsetY[output*2+1] = (byte)resourceAsStream.read();

					// Mirrored offsets negate the first byte and copy the second; 5 and 2 become
					// -5 and 2.
					this.frameOffsetX[(output+1)*2+0] = (byte)-this.frameOffsetX[output*2+0];
					this.frameOffsetX[(output+1)*2+1] = this.frameOffsetX[output*2+1];
					this.frameOffsetY[(output+1)*2+0] = (byte)-this.frameOffsetY[output*2+0];
					this.frameOffsetY[(output+1)*2+1] = this.frameOffsetY[output*2+1];

					partCount = resourceAsStream.read();

					frameParts[output] = new byte[partCount*5];
					frameSubParts[output] = new byte[partCount][];
					frameAlphaData[output] = new byte[partCount][];
					frameBetaData[output] = new byte[partCount][];

					frameParts[output+1] = new byte[partCount*5];
					frameSubParts[output+1] = new byte[partCount][];
					frameAlphaData[output+1] = new byte[partCount][];
					frameBetaData[output+1] = new byte[partCount][];
				}

				// process all parts for the current frame
				for (int i = 0; i < partCount; i++)
				{
					// read in and write out the geometry primitives
					{
						byte[] buff = new byte[5];
						is.readFully(buff, 0, buff.length);

						frameParts[output][i*5+0] = buff[0];
						frameParts[output][i*5+1] = buff[1];
						frameParts[output+1][i*5+1] = frameParts[output][i*5+1];

						frameParts[output][i*5+2] = buff[2];
						// Byte 2 must be copied before the mirrored byte 0 is worked out, since
						// that formula reads it. Byte 0 becomes 1 - byte 2 - byte 0; 3 and 4 give
						// -6, so the span 3..6 maps to -6..-3.
						frameParts[output+1][i*5+2] = frameParts[output][i*5+2];

						frameParts[output][i*5+3] = buff[3];
						frameParts[output+1][i*5+3] = frameParts[output][i*5+3];

						frameParts[output][i*5+4] = buff[4];
						frameParts[output+1][i*5+4] = frameParts[output][i*5+4];

						// offsetX is mirrored
						frameParts[output+1][i*5+0] = (byte)(1 - frameParts[output+1][i*5+2] - frameParts[output][i*5+0]);
					}

					// process alpha data
					int vertexCount = 0;
					if (0 < (vertexCount=resourceAsStream.read()))
					{
						frameAlphaData[output][i] = new byte[vertexCount*4];
						frameAlphaData[output+1][i] = new byte[vertexCount*4];

						for (int k2 = 0; k2 < vertexCount; k2++)
						{
							frameAlphaData[output][i][k2*4+0] = (byte)resourceAsStream.read();
							frameAlphaData[output][i][k2*4+1] = (byte)resourceAsStream.read();
							frameAlphaData[output+1][i][k2*4+1] = frameAlphaData[output][i][k2*4+1];
							frameAlphaData[output][i][k2*4+2] = (byte)resourceAsStream.read();
							frameAlphaData[output+1][i][k2*4+2] = frameAlphaData[output][i][k2*4+2];
							frameAlphaData[output][i][k2*4+3] = (byte)resourceAsStream.read();
							// Mirrored byte 0 is -(byte 0 + byte 2), with no 1 added; 2 and 5 give
							// -7.
							frameAlphaData[output+1][i][k2*4+3] = frameAlphaData[output][i][k2*4+3];

							// this is mirrored
							frameAlphaData[output+1][i][k2*4+0] = (byte)-(frameAlphaData[output][i][k2*4+0] + frameAlphaData[output][i][k2*4+2]);
						}
					}

					// process beta data
					vertexCount = 0;
					if (0 < (vertexCount=resourceAsStream.read()))
					{
						frameBetaData[output][i] = new byte[vertexCount*4];
						frameBetaData[output+1][i] = new byte[vertexCount*4];

						for (int k2 = 0; k2 < vertexCount; k2++)
						{
							frameBetaData[output][i][k2*4+0] = (byte)resourceAsStream.read();
							frameBetaData[output][i][k2*4+1] = (byte)resourceAsStream.read();
							frameBetaData[output+1][i][k2*4+1] = frameBetaData[output][i][k2*4+1];
							frameBetaData[output][i][k2*4+2] = (byte)resourceAsStream.read();
							frameBetaData[output+1][i][k2*4+2] = frameBetaData[output][i][k2*4+2];
							frameBetaData[output][i][k2*4+3] = (byte)resourceAsStream.read();
							// Same mirror rule as the alpha records; 2 and 5 give -7.
							frameBetaData[output+1][i][k2*4+3] = frameBetaData[output][i][k2*4+3];

							// this is mirrored
							frameBetaData[output+1][i][k2*4+0] = (byte)-(frameBetaData[output][i][k2*4+0] + frameBetaData[output][i][k2*4+2]);
						}
					}

					// process all sub images for the current part
					int subImageCount = 0;
					{
						// Sub-parts are read as one block of subImageCount*5 bytes, unlike the
						// byte-by-byte read in loadFrames.
						subImageCount = resourceAsStream.read();
						frameSubParts[output][i] = new byte[subImageCount*5];
						frameSubParts[output+1][i] = new byte[subImageCount*5];

						byte[] buff = new byte[subImageCount*5];
						is.readFully(buff, 0, buff.length);

						for (int k2 = 0; k2 < subImageCount; k2++)
						{
							// read in and write out the geometry primitives
							frameSubParts[output][i][k2*5+0] = (byte)imageIndexById[buff[k2*5]];
							// Bytes 0 and 1 of the mirrored sub-part must be set before the switch
							// below, which reads them to find the region.
							frameSubParts[output+1][i][k2*5+0] = frameSubParts[output][i][k2*5+0]; // same image

							frameSubParts[output][i][k2*5+1] = buff[k2*5+1];
							frameSubParts[output+1][i][k2*5+1] = frameSubParts[output][i][k2*5+1]; // same region

							frameSubParts[output][i][k2*5+2] = buff[k2*5+2];

							frameSubParts[output][i][k2*5+3] = buff[k2*5+3];
							frameSubParts[output+1][i][k2*5+3] = frameSubParts[output][i][k2*5+3]; // same offsetY

							// Transform values outside 0..7 match no case, leaving the mirrored
							// transform and byte 2 at 0.
							frameSubParts[output][i][k2*5+4] = buff[k2*5+4];

							// update transform to the correct mirrored value
							switch (frameSubParts[output][i][k2*5+4])
							{
								// Transforms swap in pairs 0-4, 1-7, 2-6, 3-5, so mirroring twice
								// restores them. Byte 2 becomes -(byte 2 - 1 + a region byte),
								// using region byte 2 for even transforms and byte 3 for odd ones.
								// With byte 2 at 5 and region byte 8 this gives -12, so 5..12 maps
								// to -12..-5.
								case 0: frameSubParts[output+1][i][k2*5+4] = 4; frameSubParts[output+1][i][k2*5+2] = (byte)-(frameSubParts[output][i][k2*5+2] - 1 + imageRegions[(imageFirstRegion[frameSubParts[output+1][i][k2*5+0]] + frameSubParts[output+1][i][k2*5+1])*4+2] ); break;
								case 1: frameSubParts[output+1][i][k2*5+4] = 7; frameSubParts[output+1][i][k2*5+2] = (byte)-(frameSubParts[output][i][k2*5+2] - 1 + imageRegions[(imageFirstRegion[frameSubParts[output+1][i][k2*5+0]] + frameSubParts[output+1][i][k2*5+1])*4+3] ); break;
								case 2: frameSubParts[output+1][i][k2*5+4] = 6; frameSubParts[output+1][i][k2*5+2] = (byte)-(frameSubParts[output][i][k2*5+2] - 1 + imageRegions[(imageFirstRegion[frameSubParts[output+1][i][k2*5+0]] + frameSubParts[output+1][i][k2*5+1])*4+2] ); break;
								case 3: frameSubParts[output+1][i][k2*5+4] = 5; frameSubParts[output+1][i][k2*5+2] = (byte)-(frameSubParts[output][i][k2*5+2] - 1 + imageRegions[(imageFirstRegion[frameSubParts[output+1][i][k2*5+0]] + frameSubParts[output+1][i][k2*5+1])*4+3] ); break;
								case 4: frameSubParts[output+1][i][k2*5+4] = 0; frameSubParts[output+1][i][k2*5+2] = (byte)-(frameSubParts[output][i][k2*5+2] - 1 + imageRegions[(imageFirstRegion[frameSubParts[output+1][i][k2*5+0]] + frameSubParts[output+1][i][k2*5+1])*4+2] ); break;
								case 5: frameSubParts[output+1][i][k2*5+4] = 3; frameSubParts[output+1][i][k2*5+2] = (byte)-(frameSubParts[output][i][k2*5+2] - 1 + imageRegions[(imageFirstRegion[frameSubParts[output+1][i][k2*5+0]] + frameSubParts[output+1][i][k2*5+1])*4+3] ); break;
								case 6: frameSubParts[output+1][i][k2*5+4] = 2; frameSubParts[output+1][i][k2*5+2] = (byte)-(frameSubParts[output][i][k2*5+2] - 1 + imageRegions[(imageFirstRegion[frameSubParts[output+1][i][k2*5+0]] + frameSubParts[output+1][i][k2*5+1])*4+2] ); break;
								case 7: frameSubParts[output+1][i][k2*5+4] = 1; frameSubParts[output+1][i][k2*5+2] = (byte)-(frameSubParts[output][i][k2*5+2] - 1 + imageRegions[(imageFirstRegion[frameSubParts[output+1][i][k2*5+0]] + frameSubParts[output+1][i][k2*5+1])*4+3] ); break;
							}
						}
					}
				}
			}

			// generate partData (global-local and family-local geometry primitive storage) and frameFirstPart
			this.buildTables(frameParts, frameSubParts, frameAlphaData, frameBetaData);
		}
		catch (IOException ex) { ex.printStackTrace(); }
	}
}
