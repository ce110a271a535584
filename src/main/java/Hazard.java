/*
 * Models one moving target of kind 0 to 4 that crosses the screen, can be shot and then explodes,
 * trailing bubbles while it moves. The constructor fixes size and speed by kind. update, called
 * once per tick, moves the sprite and steps state 0 (moving) to 1 (hit) to 2 (exploded). paint
 * draws the matching image plus the bubbles, and tryHit tests a shot, sets phaseCount and enters
 * state 1, which update then plays out. Results flow out through static fields on Game and through
 * the static finished flag shared by every instance.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hazard
{
	int x;
	int y;
	/**
	 * Pixels moved per update; the constructor replaces the passed value with 1, 2, 3 or 4 for
	 * types 0, 1, 3 and 4, keeping it only for type 2 or an unknown type.
	 */
	int speed;
	byte type;
	/**
	 * 0 moves right and uses the Right images, 1 moves left and uses the Left images.
	 */
	byte direction;
	byte width;
	byte height;
	/**
	 * Each type case in the constructor sets 1, so frameIndex wraps straight back to 0 in state 0.
	 */
	byte frameCount;
	/**
	 * Number of hit-animation steps, set by tryHit before state 1 begins.
	 */
	byte phaseCount;
	byte frameIndex;
	byte phaseIndex;
	/**
	 * Counts update calls; once it passes a per-type limit the frame or phase index advances and
	 * it resets to 0.
	 */
	byte tick;
	int state;			//0=moving, 1=hit, 2=exploded
	/**
	 * Static, so one flag is shared by every Hazard and set when any of them enters state 2;
	 * nothing here clears it.
	 */
	static boolean finished;
	int maxX;
	int minX;
	/**
	 * Parallel vectors: index b in all three describes one bubble's position and diameter, so they
	 * are always added to and removed from together.
	 */
	Vector bubbleXs;
	Vector bubbleYs;
	Vector bubbleSizes;
	boolean bubblesActive;
	Random random = new Random();
	
	/**
	 * Bubbles spawn in the range -iRange..iRange. For example, iRange 128 gives -128..128.
	 */
	public Hazard(int iType, int iX, int iY,int iSpeed,int iRange,int dir)
	{
		state = 0;
		x = iX;
		y = iY;
		speed = iSpeed;
		maxX = iRange;
		minX = -iRange;
		type = (byte) iType;
		direction = (byte) dir;
		// A type outside 0..4 leaves width, height and frameCount at 0.
		switch (type)
		{
			case 0: 
				width = 16;
				height = 8;
				frameCount = 1; 
				speed = 1;
				break;
			case 1: 
				width = 15;
				height = 13;
				frameCount = 1; 
				speed = 2;
				break;
			case 2: 
				width = 16;
				height = 11;
				frameCount = 1; 
				break;
			case 3: 
				width = 24;
				height = 11;
				frameCount = 1; 
				speed = 3;
				break;
			case 4: 
				width = 41;
				height = 13;
				frameCount = 1; 
				speed = 4;
				break;
		}
	}
	
	public Hazard() {}
	
	
	/**
	 * In state 1 the tick counter runs until phaseIndex reaches phaseCount, then state 2 is
	 * entered, Game.hazardHitActive cleared, finished set and x, y copied to Game.explosionX/Y;
	 * state 2 sets Game.hazardExploded on every call. Type 1 with phaseCount 1: tick hits 6 on the
	 * sixth update, tick > 5 passes, phaseIndex becomes 1 and state becomes 2.
	 */
	public final void update ()
		{
			switch (type)
			{
				case 0: 
					switch (state)
					{
						case 0:
							switch (direction)
							{
								case 0: 
									x = x + speed;
									break;
								case 1: 
									x = x - speed;
									break;
							}
							tick++;
							if (tick>1)
							{
								frameIndex++;
								if (frameIndex>=frameCount) frameIndex=0;
								tick=0;
							}
							break;
					
						case 1:
							if (phaseCount==0)
							{
								Game.hazardHitActive = false;
								state = 2;
								finished= true;
								Game.explosionX = x;
								Game.explosionY = y;
							}
							tick++;
							if (tick>5)
							{
								phaseIndex++;
								if (phaseIndex>=phaseCount) 
								{
									state = 2;
									Game.hazardHitActive = false;
									finished = true;
									Game.explosionX = x;
									Game.explosionY = y;
								}
								tick=0;
							}
							break;
					
						case 2: 
							Game.hazardExploded = true;
							break;
					}
					break;
				case 1: 
					switch (state)
					{
						case 0:
							switch (direction)
							{
								case 0: 
									x = x + speed;
									break;
								case 1: 
									x = x - speed;
									break;
							}
							tick++;
							if (tick>1)
							{
								frameIndex++;
								if (frameIndex>=frameCount) frameIndex=0;
								tick=0;
							}
							break;
					
						case 1:
							if (phaseCount==0)
							{
								Game.hazardHitActive = false;
								state = 2;
								finished = true;
								Game.explosionX = x;
								Game.explosionY = y;
							}
							tick++;
							if (tick>5)
							{
								phaseIndex++;
								if (phaseIndex>=phaseCount) 
								{
									state = 2;
									Game.hazardHitActive = false;
									finished = true;
									Game.explosionX = x;
									Game.explosionY = y;
								}
								tick=0;
							}
							break;
					
						case 2: 
							Game.hazardExploded = true;
							break;
					}
					break;
				case 2: 
					switch (state)
					{
						case 0: 
							switch (direction)
							{
								case 0: 
									// Type 2 moves only while frameIndex is 0 and advances frames
									// every fifth update (tick > 4).
									if (frameIndex==0) x = x + speed;
									break;
								case 1: 
									if (frameIndex==0) x = x - speed;
									break;
							}
							tick++;
							if (tick>4)
							{
								frameIndex++;
								if (frameIndex>=frameCount) frameIndex=0;
								tick=0;
							}
							break;
					
						case 1:
							// phaseCount 0, which tryHit sets for type 2, ends the hit on the
							// first update in state 1 without waiting on tick.
							if (phaseCount==0)
							{
								Game.hazardHitActive = false;
								finished= true;
								state = 2;
								Game.explosionX=x;
								Game.explosionY=y;
							}
							tick++;
							if (tick>5)
							{
								phaseIndex++;
								if (phaseIndex>=phaseCount)
								{
									state = 2;
									Game.hazardHitActive = false;
									finished= true;
									Game.explosionX=x;
									Game.explosionY=y;
								}
								tick=0;
							}
							break;
					
						case 2: 
							Game.hazardExploded = true;
							break;
					}
					break;
				case 3: 
					switch (state)
					{
						case 0: 
							switch (direction)
							{
								case 0: 
									x = x + speed;
									break;
								case 1: 
									x = x - speed;
									break;
							}
							tick++;
							if (tick>3)
							{
								frameIndex++;
								if (frameIndex>=frameCount) frameIndex=0;
								
								tick=0;
							}
							break;
					
						case 1:
							if (phaseCount==0)
							{
								Game.hazardHitActive = false;
								state = 2;
								finished = true;
								Game.explosionX=x;
								Game.explosionY=y;
							}
							tick++;
							// Types 3 and 4 step the hit phase every fourth update instead of
							// every sixth.
							if (tick>3)
							{
								phaseIndex++;
								if (phaseIndex>=phaseCount) 
								{
									state = 2;
									Game.hazardHitActive = false;
									finished = true;
									Game.explosionX=x;
									Game.explosionY=y;
								}
								tick=0;
							}
							break;
					
						case 2: 
							Game.hazardExploded = true;
							break;
					}
					break;
				case 4: 
					switch (state)
					{
						case 0: 
							switch (direction)
							{
								case 0:
								{
									x = x + speed;
									break;
								}
								case 1: 
								{
									x = x - speed;
									break;
								}
							}
							tick++;
							if (tick>3)
							{
								frameIndex++;
								if (frameIndex>=frameCount) 
								{
									frameIndex=0;
								}
								
								tick=0;
							}
							break;
					
						case 1:
							if (phaseCount==0)
							{
								Game.hazardHitActive = false;
								state = 2;
								finished = true;
								Game.explosionX=x;
								Game.explosionY=y;
							}
							tick++;
							if (tick>3)
							{
								phaseIndex++;
								if (phaseIndex>=phaseCount) 
								{
									state = 2;
									Game.hazardHitActive = false;
									finished = true;
									// Restarting phaseIndex with phaseCount 2 makes state 2 below
									// cycle phaseIndex 0, 1, 0, 1 every four updates.
									phaseIndex = 0;
									phaseCount = 2;
									Game.explosionX=x;
									Game.explosionY=y;
								}
								tick=0;
							}
							break;
					
						case 2: 
							tick++;
							if (tick>3)
							{
								phaseIndex++;
								if (phaseIndex>=phaseCount) 
								{
									phaseIndex=0;
								}
								tick=0;
							}					
							Game.hazardExploded = true;
							break;
					}
					break;
			}	
			// The leading edge emits: x + width moving right, x - 3 moving left, 2 pixels above
			// the top. With iRange 128, x -20 and width 16: -20 < 128 and -4 > -128, so a bubble
			// may be added.
			if ((state == 0) && ((x < maxX) && (x + width > minX)))
			{
				if (direction==0)
				{
					addBubble(x+width,y-2);
				}
				else addBubble(x-3,y-2);
			}
						
		}
	
	/**
	 * Draws the current frame of a horizontal sprite strip. The clip is limited to one
	 * width×height cell, and the strip is shifted left by index*width so only that cell shows.
	 */
	public final void paint(Graphics g)
	{
		switch (type)
			{
			case 0: 
				switch (state)
				{
					case 0: 
						switch (direction)
						{
							case 0:
							{
								// With frameIndex 2 and width 16 the strip is drawn at x - 32, so
								// its pixels 32 to 47 land in the clip.
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard0RightImage,(x-((frameIndex)*width)),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
							case 1: 
							{
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard0LeftImage,(x-((frameIndex)*width)),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
						}
						break;
					
					case 1:
						switch (direction)
						{
							case 0: 
							{
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard0RightImage,(x-((phaseIndex)*width)),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
							case 1: 
							{
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard0LeftImage,(x-((phaseIndex)*width)),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
						}
						break;
					
					case 2: 
					{
						// The exploded image is drawn unclipped over the whole 128x128 area,
						// shifted 3 pixels left and up of x, y.
						g.setClip(0,0,128,128);
						g.drawImage(Game.hazard0HitImage,x-3,y-3,Graphics.LEFT|Graphics.TOP);
						break;
					}
				}
				break;
			case 1: 
				switch (state)
				{
					case 0: 
						switch (direction)
						{
							case 0:
							{
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard1RightImage,(x-((frameIndex)*width)),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
							case 1: 
							{
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard1LeftImage,(x-((frameIndex)*width)),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
						}
						break;
					
					case 1:
						switch (direction)
						{
							case 0: 
							{
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard1RightImage,(x-((phaseIndex)*width)),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
							case 1: 
							{
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard1LeftImage,(x-((phaseIndex)*width)),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
						}
						break;
					
					case 2: 
					{
						g.setClip(0,0,128,128);
						g.drawImage(Game.hazard1HitImage,x-6,y-3,Graphics.LEFT|Graphics.TOP);
						break;
					}
				}
				break;
			case 2: 
				switch (state)
				{
					case 0: 
						switch (direction)
						{
							case 0: 
							{
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard2RightImage,(x-((frameIndex)*width)),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
							case 1: 
							{
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard2LeftImage,(x-((frameIndex)*width)),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
						}						
					
						break;
					
					case 1:
						switch (direction)
						{
							case 0: 
							{
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard2RightImage,(x-((frameIndex)*width)),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
							case 1: 
							{
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard2LeftImage,(x-((frameIndex)*width)),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
						}
						break;
					
					case 2: 
					{
						g.setClip(0,0,128,128);
						g.drawImage(Game.hazard2HitImage,x-6,y-3,Graphics.LEFT|Graphics.TOP);
						break;
					}
				}
				break;
			case 3: 
				switch (state)
				{
					case 0: 
						switch (direction)
						{
							case 0: 
							{
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard3RightImage,((x-((frameIndex)*width))),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
							case 1: 
							{
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard3LeftImage,((x-((frameIndex)*width))),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
						}
						break;
					
					case 1:
						switch (direction)
						{
							case 0:
							{
								g.setClip(x,y,width,height); 
								g.drawImage(Game.hazard3RightImage,x-((phaseIndex)*width),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
							case 1: 
							{
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard3LeftImage,x-((phaseIndex)*width),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
						}
						break;
					
					case 2: 
					{
						g.setClip(0,0,128,128);
						g.drawImage(Game.hazard3HitImage,x-6,y-3,Graphics.LEFT|Graphics.TOP);

						break;
					}
				}
				break;
			case 4: 
				switch (state)
				{
					case 0: 
						switch (direction)
						{
							case 0:
							{
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard4RightImage,(x-((frameIndex)*width)),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
							case 1: 
							{
								g.setClip(x,y,width,height);
								g.drawImage(Game.hazard4LeftImage,(x-((frameIndex)*width)),y,Graphics.LEFT|Graphics.TOP);
								break;
							}
						}
						break;
					
					case 1:
						switch (direction)
						{
							case 0: 
							{
								// Type 4 in state 1 draws the whole image at x, y without a cell
								// clip; tryHit has already set width 63 and height 24.
								g.setClip(0,0,128,128);
								g.drawImage(Game.hazard4RightImage,x,y,Graphics.LEFT|Graphics.TOP);
								break;
							}
							case 1: 
							{
								g.setClip(0,0,128,128);
								g.drawImage(Game.hazard4LeftImage,x,y,Graphics.LEFT|Graphics.TOP);
								break;
							}
							
						}
						break;
						
					case 2: 
						g.drawImage(Game.hazard4HitImage,x-10,y-3,Graphics.LEFT|Graphics.TOP);
						break;
				}
				break;			
			}
			// Restores the full 128x128 clip so the bubbles are not confined to the sprite cell.
			g.setClip(0,0,128,128);
			
			// Same range test as update, so outside the range existing bubbles are neither drawn
			// nor moved.
			if ((state == 0) && ((x < maxX) && (x + width > minX)))
			{
				drawBubbles(g);
			}
	}
	
	/**
	 * The first call of a batch picks its size: Math.abs(nextInt() % 4) is 0..3, giving 3 to 6,
	 * used as the capacity of all three vectors, and adds one bubble at startX, startY + 10 with
	 * diameter 3. Later calls add another only when nextInt() % 5 is 0 and size is below that
	 * capacity, so a batch never holds more than its chosen count.
	 */
	public final void addBubble(int startX, int startY)
	{
		if (!bubblesActive)
		{
			bubblesActive = true;
			int numBubbles = Math.abs(random.nextInt()%4)+3;
			bubbleXs = new Vector(numBubbles);
			bubbleYs = new Vector(numBubbles);
			bubbleSizes = new Vector(numBubbles);
			bubbleXs.addElement(new Integer(startX));
			bubbleYs.addElement(new Integer(startY+10));
			bubbleSizes.addElement(new Integer(3));
		}
		else if ((bubblesActive)&&((random.nextInt()%5)==0))
		{
			if (bubbleXs.size()<bubbleXs.capacity())
			{
				bubbleXs.addElement(new Integer(startX));
				bubbleYs.addElement(new Integer(startY+10));
				bubbleSizes.addElement(new Integer(3));
			}
		}
	}
	
	/**
	 * Each bubble is drawn as a filled circle of diameter size, then moved sideways by speed in
	 * the hazard's direction, up 2 or 3 pixels, and shrunk by 1 on frames where Game.frameCounter
	 * is a multiple of 6. A new bubble of size 3 shows at sizes 3 and 2 and is removed at 1.
	 */
	public final void drawBubbles(Graphics g)
	{
		if (bubbleXs != null)
		{
			for (int b = 0; b<bubbleXs.size(); b++)
			{
				int size = ((Integer)(bubbleSizes.elementAt(b))).intValue();
				if (size>1)
				{
					g.setColor(0xdefcf6);
					int x = ((Integer)(bubbleXs.elementAt(b))).intValue();
					int y = ((Integer)(bubbleYs.elementAt(b))).intValue();
					g.fillArc(x,y,size,size,0,360);
					if (direction==1)
					{
						x-=speed;
						y-=2+(Math.abs(random.nextInt()%2));
						if (Game.frameCounter%6==0) size--;
						bubbleXs.setElementAt(new Integer(x),b);
						bubbleYs.setElementAt(new Integer(y),b);
						bubbleSizes.setElementAt(new Integer(size),b);
					}
					else
					{
						x+=speed;
						y-=2+(Math.abs(random.nextInt()%2));
						if (Game.frameCounter%6==0) size--;
						bubbleXs.setElementAt(new Integer(x),b);
						bubbleYs.setElementAt(new Integer(y),b);
						bubbleSizes.setElementAt(new Integer(size),b);
					}
				}
				else
				{
					bubbleXs.removeElementAt(b);
					bubbleYs.removeElementAt(b);
					bubbleSizes.removeElementAt(b);
					// Stepping b back keeps the loop on the element that slid into the removed
					// slot; without it that bubble would be skipped this frame.
					b--;
				}
			}
		// Until this clears the flag, removals free room and addBubble keeps refilling the old
		// batch; afterwards its next call picks a fresh count.
		if ((bubbleXs.size()==0)&&Game.frameCounter%50==0)
		{
			bubblesActive = false;
		}
		}
	}

	// Tests a 5x5 shot at (bulletX, bulletY) against the hit box and starts the hit state on contact
	public final boolean tryHit(int bulletX, int bulletY)
	{
		boolean result = false;
		int hx=0;
		int hy=0;
		int hw=0;
		byte hh=0;
		
		// The hit box is the half of the sprite facing its travel: from x + width/2 moving right,
		// from x + 2 (type 2: x) moving left. Type 4, width 41: hw 20, hx x + 20 or x + 2.
		switch (type)
		{
			case 0:
			{
				switch (direction)
				{
					case 0: hx = (x + (width>>1)); hy = y; hw = width>>1; hh = height; break;
					case 1: hx = (x + 2); hy = y; hw = width>>1; hh = height; break;
				}
				break;
			}
			case 1:
			{
				switch (direction)
				{
					case 0: hx = (x + (width>>1)); hy = y; hw = width>>1; hh = height; break;
					case 1: hx = (x + 2); hy = y; hw = width>>1; hh = height; break;
				}
				break;
			}
			case 2:
			{
				switch (direction)
				{
					case 0: hx = (x + (width>>1)); hy = y; hw = width>>1; hh = height; break;
					case 1: hx = x; hy = y; hw = width>>1; hh = height; break;
				}
				break;
			}
			case 3:
			{
				switch (direction)
				{
					case 0: hx = (x + (width>>1)); hy = y; hw = width>>1; hh = height; break;
					case 1: hx = (x+2); hy = y; hw = width>>1; hh = height; break;
				}
				break;
			}
			case 4:
			{
				switch (direction)
				{
					case 0: hx = (x + (width>>1)); hy = y; hw = width>>1; hh = height; break;
					case 1: hx = (x+2); hy = y; hw = width>>1; hh = height; break;
				}
				break;
			}
		}
		
		// Edges that just touch count: with hx 40 and hw 20, a shot at bulletX 60 hits since 60 >=
		// 60 and 40 <= 65.
		if ((hx+hw >= bulletX)&&(hx <= bulletX+5)&&(hy+hh >=bulletY)&&(hy <= bulletY+5))
		{
			// Each type sets its phase count, Game.rewardLevel (one higher when Game.rewardBoost
			// is set) and Game.scoreText; all but type 2 set Game.hazardHitActive.
			switch (type)
			{
				case 0:
				{
					phaseCount = 1;
					tick=0;
					phaseIndex = 0;
					if (!Game.rewardBoost)
						{
							Game.rewardLevel = 5;
						}
					else
						{
							Game.rewardLevel = 6;
						}
					Game.hazardHitActive = true;
					Game.scoreText = "50";
					break;
				}
				case 1:
				{
					phaseCount = 1;
					tick=0;
					phaseIndex = 0;
					if (!Game.rewardBoost)
						{
							Game.rewardLevel = 4;
						}
					else
						{
							Game.rewardLevel = 5;
						}
					Game.hazardHitActive = true;
					Game.scoreText = "75";
					break;
				}
				case 2:
				{
					phaseCount = 0;
					tick=0;
					phaseIndex = 0;
					if (!Game.rewardBoost)
						{
							Game.rewardLevel = 3;
						}
					else
						{
							Game.rewardLevel = 4;
						}
					Game.scoreText = "175";
					break;
				}
				case 3:
				{
					Game.hazardHitActive = true;
					phaseCount = 1;
					tick=0;
					phaseIndex = 0;
					if (!Game.rewardBoost)
						{
							Game.rewardLevel = 3;
						}
					else
						{
							Game.rewardLevel = 4;
						}
					// Growing width and height also widens the bubble range test and the next hit
					// box.
					width = 31;
					height = 18;
					Game.hazardHitActive = true;
					Game.scoreText = "125";
					break;
				}
				case 4:
				{
					phaseCount = 1;
					tick=0;
					phaseIndex = 0;
					if (!Game.rewardBoost)
						{
							Game.rewardLevel = 2;
						}
					else
						{
							Game.rewardLevel = 3;
						}
					Game.hazardHitActive = true;
					Game.scoreText = "250";
					width = 63;
					height = 24;
					break;
				}
			}
			// Setting state 1 hands control to update, which plays the hit phases using the
			// phaseCount set above.
			state = 1;
			result = true;
		}
		return result;
	}
}
