/*
 * Runs a vertically scrolling shooter on a full-screen canvas. A thread started by startAnimation
 * calls repaint every delay milliseconds, and paint advances all game state each frame: ship
 * movement, background and scenery scroll, aliens with their collisions, weapons and the status
 * bar. Key handlers only set velocities or launch flags and start positions, which paint,
 * drawAliens and drawWeapons then use, while run reads the new-event flags to play sounds. The
 * level ends when y reaches ymax: levelAnimation shows a result screen until the fire key sets
 * levelEndConfirmed, and paint then calls init with the next level. When lives reach zero,
 * bGameOver makes paint draw only gameOverAnimation.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ApacheCanvas extends FullCanvas implements Runnable {

	 private boolean bNewAlert   			= false;
	 /**
	  * When true, paint draws only the game-over scroller and skips all game logic.
	  */
	 private boolean bGameOver   			= false;
	 private boolean laser    				= false;  	// laser in flight
	 private boolean bomb     				= false;  	// bombs in flight
	 private boolean rocket   				= false; 	// rocket in flight
	 private boolean last     				= false;
	 private boolean bship  				= false;   //collision
	 private boolean fst;					//forest on screen
	 private boolean sel;					//village on screen
	 /**
	  * Set by drawAliens on any explosion; run plays a sound and clears it.
	  */
	 private boolean newExplosion;  				//new explosion
	 private boolean newLaser;					//new laser
	 /**
	  * Set for both rocket and bomb launches, so both use the same launch sound in run.
	  */
	 private boolean newRocket;
     private boolean bNewLife;		// new life (bonus)   
     /**
      * Loop condition of run; clearing it ends the animation thread after its current sleep.
      */
     private boolean goOn;
     private boolean goWait;
     private boolean newGame;
     private boolean afterPause;
	 private boolean pause;				// paused?
	 private boolean shoot;
	 private boolean moveToCenter;
	 /**
	  * When true, releasing a direction key does not stop the ship; toggled by the star key.
	  */
	 private boolean shipLongReaction;
	 /**
	  * Expanding ring weapon around the ship; rad is its radius and sphereCounter its age in
	  * frames.
	  */
	 private boolean sphere;
	 /**
	  * Homing bomb in flight; it steers each frame toward the alien slot sbAlien.
	  */
	 private boolean smartBomb;
	 private boolean aliensShoot;
	 private boolean hit;
	 /**
	  * Chooses what the fire key launches: a laser when true, a rocket when false.
	  */
	 private boolean air;
	 
	 private int screenWidth, screenHeight;	// midlet's screen width & height
	 private int pXb1,pXb2,pXb3,pYb1,pYb2,pYb3; //bomb properties
	 private int pXl,pYl;		//laser position
	 /**
	  * pX,pY is the ship centre and dX,dY its per-frame velocity; y counts scroll progress toward
	  * ymax, and lives doubles as the POWER value on screen.
	  */
	 private int pX,pY,dX,dY,dX1,dX2,dY2,dY1,x,y,k,l,sbDistance,m,pXr,pYr,ymax,sbAlien,gameOverCounter,l1,sh,lives,cheatPresses,sk;
	 /**
	  * lastCounter counts frames shown on the level-end screen; levelEndConfirmed becomes 1 once
	  * fire is pressed there.
	  */
	 private int rad, maxSpheres,score, lastCounter,maxBombs,maxRockets,firstTime,levelEndConfirmed,lastProtection,sb,hideTimes,aliensOnLevel,ylast;
	 /**
	  * fx,fy and sx,sy place the forest and village images; by is the bottom edge of the
	  * background; pXsb,pYsb place the smart bomb.
	  */
	 private int fy,fx,sx,sy,by,cc,pXsb,pYsb,maxSmartBombs,sphereCounter;
	 private int pXas,pYas;
	 /**
	  * delay is the sleep in milliseconds between frames, step the scroll speed in pixels per
	  * frame, and frame cycles 0, 1, 2 to pick animation images.
	  */
	 private int delay,step,frame;
	 /**
	  * The per-alien arrays are indexed by slot 0..11, and each slot has fixed behaviour in
	  * drawAliens.
	  */
	 private int[] aliens=new int[12];
	 private int[] pXa=new int[12];
	 private int[] pYa=new int[12];
	 private int[] dXa=new int[12];
	 private int[] dYa=new int[12];
	 /**
	  * Levels run from 1 to 4; reaching 5 ends the game in paint.
	  */
	 int level;
	 private Apache midlet;
	 private Font font;
	 /**
	  * One background per level, indexed by level-1.
	  */
	 private Image bgr[]=new Image[4];	// Background image
	 
	 /**
	  * Alive flag for each alien slot; a false slot is re-placed by drawAliens.
	  */
	 private boolean bal[]=new boolean[12];
	 /**
	  * Checked before every sound is played.
	  */
	 boolean sound;
	 private Random random=new Random();
	 /**
	  * Free-memory threshold in bytes; below it, System.gc runs before the work that follows.
	  */
	 private final long MIN_MEMORY =   300000L;
	 /**
	  * The animation thread; null means startAnimation must create a new one.
	  */
	 private Thread t = null;
	 final String lastString="YOU FAILED IN COMPLETING YOUR LAST MISSION.";
	 Sounds sounds;
	 private Sound beep=new Sound(220,10L);
	 /**
	  * Slots 0-5 have only an iAlien1 image; slots 6-11 have three frames chosen by frame.
	  */
	 private static Image iAlien1[]=new Image[12],iAlien2[]=new Image[12],iAlien3[]=new Image[12];
	 private static Image ship1,ship2,ship3,bomb1,bomb2,medal,rocket1,rocket2,exp2,forest,sela,winner;
		/**
		 * Constructor.
		 */
		ApacheCanvas(Apache midlet) {
			// All images load in one try block, so an IOException skips every load after it and
			// leaves those images null.
			try {
				ship1=Image.createImage("/ship1.png");
				ship2=Image.createImage("/ship2.png");
				ship3=Image.createImage("/ship3.png");
				rocket1=Image.createImage("/lrocket.png");
				rocket2=Image.createImage("/rocket1.png");
				exp2=Image.createImage("/exp2.png");
				medal=Image.createImage("/medal.png");
				iAlien1[0]=Image.createImage("/alien51.png");
				iAlien1[1]=Image.createImage("/alien61.png");
				iAlien1[2]=Image.createImage("/alien21.png");
				iAlien1[3]=Image.createImage("/aRocket0.png");
				iAlien1[4]=Image.createImage("/aRocket90.png");
				iAlien1[5]=Image.createImage("/aRocket180.png");
				iAlien1[6]=Image.createImage("/alien311.png");
				iAlien2[6]=Image.createImage("/alien312.png");
				iAlien3[6]=Image.createImage("/alien313.png");
				iAlien1[7]=Image.createImage("/alien411.png");
				iAlien2[7]=Image.createImage("/alien412.png");
				iAlien3[7]=Image.createImage("/alien413.png");
				iAlien1[8]=Image.createImage("/alien111.png");
				iAlien2[8]=Image.createImage("/alien112.png");
				iAlien3[8]=Image.createImage("/alien113.png");
				iAlien1[9]=Image.createImage("/alien311.png");
				iAlien2[9]=Image.createImage("/alien312.png");
				iAlien3[9]=Image.createImage("/alien313.png");
				iAlien1[10]=Image.createImage("/alien411.png");
				iAlien2[10]=Image.createImage("/alien412.png");
				iAlien3[10]=Image.createImage("/alien413.png");
				iAlien1[11]=Image.createImage("/alien111.png");
				iAlien2[11]=Image.createImage("/alien112.png");
				iAlien3[11]=Image.createImage("/alien113.png");
				forest=Image.createImage("/forestBroun.png");
				sela=Image.createImage("/sela.png");
				bomb1=Image.createImage("/bomb1.png");
				bomb2=Image.createImage("/bomb2.png");
				winner=Image.createImage("/winner.png");
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
			sounds= new Sounds();
			this.midlet = midlet;
			level=0;
			sound=true;
			score=0;
			lives=5;
			screenWidth = getWidth();
			screenHeight = getHeight();
			Apache.gauge.setValue(5);
			
			try {
				bgr[0] = Image.createImage("/level1.png");
				bgr[1] = Image.createImage("/level2.png");
				bgr[2] = Image.createImage("/level3.png");
				bgr[3] = Image.createImage("/level4.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Used by the level-end and game-over screens.
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		}

		/**
		 * Initializes canvas.
		 */
		 public void init(int level) {
			 if( Runtime.getRuntime().freeMemory() < MIN_MEMORY ) System.gc();
			 // Score carries across levels and is reset only when starting at level 1.
			 if(level==1) score=0;
			 shipLongReaction=false;
			 bNewLife=false;
			 newExplosion=false;
			 by=screenHeight;
			 ylast=0;
			 bomb=false;
			 rocket=false;
			 laser=false;
			 // Level length: with screenHeight 208 and step 2, y needs 4160 / 2 = 2080 frames to
			 // reach ymax.
			 ymax=screenHeight*20;
			 System.out.println("inside init()");
			 firstTime=0;
			 last=false;
			 bGameOver=false;
			 this.level=level;
			 shoot=false;
			 pX = screenWidth / 2;
			 pY = screenHeight - 34;
			 dX2=0;dX1=0;dY2=0;dY1=0;x=0;y=screenHeight;k=0;l=0;dX=0;dY=0;gameOverCounter=0;l1=0;
			 lastCounter=0;levelEndConfirmed=0;
			 for(int i=0;i<9;i++) bal[i]=false;
			 maxSpheres=3;
			 maxSmartBombs=5;
			 Apache.gauge.setValue(6);
			 // Only cases 1 and 2 set delay, and only case 1 sets step and lives; levels 3 and 4
			 // keep the values left by earlier levels.
			 switch(this.level){
				 case 1:
					 delay=30; 			   		// main loop executes every n msec
					 step=2;	  		   		// sets moving step (alpha) for background, aliens and weapons
					 lastProtection=100; 
					 lives=5;
					 maxBombs=20;
					 maxRockets=30;
					 aliensOnLevel=6;
					 break;
				 case 2:
					 delay=20; 			   		// main loop executes every n msec
					 maxBombs=20;
					 maxRockets=30;
					 lastProtection=150; 
					 aliensOnLevel=7;
					 break;
				 case 3:
					 maxBombs=20;
					 maxRockets=30;
					 lastProtection=200;
					 aliensOnLevel=9;
					 break;
				 case 4:
					 maxBombs=20;
					 maxRockets=30;
					 lastProtection=300;
					 aliensOnLevel=12;
					 break;
			 }
		}

		/** 
		 * Draws one frame of the game.
		 */
		public void paint(Graphics g) {
			if(bGameOver){
				gameOverAnimation(g);
				return;
			}
			// Fire was pressed on the end screen, so the player gets a life and the next level
			// starts.
			if(y>=ymax && levelEndConfirmed>0){
				lives++;
				init(++level);
			}
			// After level 4 is confirmed, level is 5: the game stops, resets to level 1 and shows
			// the main canvas.
			if(level>4){
				stopAnimation();
				init(1);
				midlet.display.setCurrent(midlet.mainCanvas);
				return;
			}
			// Clamping happens before dX is added, so the ship can overshoot for one frame: pX 3
			// with dX -5 gives -2, and the next frame clamps it to 2.
			if(pX<2&&dX<0){
				dX=0;
				pX=2;
			}
			if(dX>0&&pX>screenWidth-2){
				dX=0;
				pX=screenWidth-2;
			}
			pX+=dX;
			// Vertical range is 50 to screenHeight-34, which keeps the ship above the 18-pixel
			// status bar.
			if(pY<50&&dY<0){
				dY=0;
				pY=50;
			}
			if(dY>0&&pY>screenHeight-34){
				dY=0;
				pY=screenHeight-34;
			}
			pY+=dY;
			g.drawImage(bgr[level-1],0,by,Graphics.BOTTOM|Graphics.LEFT);
			by+=step;

			// Once the image has scrolled a full screen down, it jumps back to its start position.
			if(by>screenHeight*2) by=screenHeight;
				drawLandscape(g);
		
				// When y reaches ymax, the result screen is drawn instead of the game; the 5000
				// bonus is added only on its first frame, while lastCounter is still 0.
				if(y<ymax) y+=step;
				else if(levelEndConfirmed==0){
					if(lastCounter==0) score+=5000;
					levelAnimation(level,g);
				 	lastCounter++;
				 	return;
				 }
				 // Aliens are tested before drawWeapons moves the weapons, so collisions use
				 // positions from the previous frame's move.
				 drawAliens(g);
				 drawWeapons(g);
				 
				    	 
				 if(frame==0)g.drawImage(ship1,pX,pY,Graphics.HCENTER|Graphics.VCENTER);
				 else if(frame==1)g.drawImage(ship2,pX,pY,Graphics.HCENTER|Graphics.VCENTER);
				 else g.drawImage(ship3,pX,pY,Graphics.HCENTER|Graphics.VCENTER);
				// Status bar: lives as POWER, bombs left as M and smart bombs left as I.
				g.setColor(0,0,0);
				g.fillRect(0,screenHeight-18,screenWidth,18);
				g.setColor(0,255,0);
				g.drawString("POWER:"+lives,5,screenHeight-1,Graphics.BOTTOM|Graphics.LEFT);
				g.drawString("SCORE:"+score,screenWidth-5,screenHeight-1,Graphics.BOTTOM|Graphics.RIGHT);
				g.drawString("M:"+maxBombs,screenWidth/2-30,screenHeight-1,Graphics.BOTTOM|Graphics.LEFT);
				g.drawString("I:"+maxSmartBombs,screenWidth/2,screenHeight-1,Graphics.BOTTOM|Graphics.LEFT);
				frame++;
				if(frame>2)frame=0;
		}
		
		/**
		 * Scrolls lastString left by 3 pixels per frame from x 180 and returns to the main canvas
		 * once the counter passes 2000, about 667 frames.
		 */
		private void gameOverAnimation(Graphics g){
				gameOverCounter+=3;
				if(sound) beep.play(1);
			g.setFont(font);
			g.setColor(0,0,0);
			g.fillRect(0,0,screenWidth,screenHeight);
			g.drawImage(medal,screenWidth/2,screenHeight/2,Graphics.HCENTER|Graphics.VCENTER);
			g.setColor(0,130,0);
			
			g.drawString(lastString,180-gameOverCounter,195,Graphics.TOP|Graphics.LEFT);
			if(gameOverCounter>2000)
			midlet.display.setCurrent(midlet.mainCanvas);
		}
		
		/**
		 * Releasing a direction key zeroes only the matching velocity; with shipLongReaction on,
		 * the ship keeps moving.
		 */
		protected void keyReleased(int key){
			if(shipLongReaction)return;
			if(key==-3)dX=0;
			if(key==-4)dX=0;
			if(key==-1)dY=0;
			if(key==-2)dY=0;
		}
		
		protected void keyPressed(int key){
			// Soft keys, or any key once the game has passed level 4, stop the thread and show the
			// main canvas.
			if(key==-6||key==-7||level>4){
				pauseAnimation();
				midlet.display.setCurrent(midlet.mainCanvas);
				return;
			}
			if(key==-5){
				// On the game-over screen, fire resets to level 1 only after 80 counter units,
				// about 27 frames.
				if(bGameOver&&gameOverCounter>80){
					init(1);
					pauseAnimation();
					midlet.display.setCurrent(midlet.mainCanvas);
					return;
				}
				// The first fire press starts the thread if none exists.
				if(t==null){
					startAnimation();
				}
					
				if(gameOverCounter>60)
					firstTime++;
				if(key==-5){
					// Fire also stops the ship.
					sk=0;
					k=0;l=0;
					// Fire confirms the level end only after its screen has shown for more than 40
					// frames.
					if(lastCounter>40)  		{
			
						levelEndConfirmed=1;
					}
					dX=0;dY=0;
				}
				// Only one laser or one rocket can be in flight at a time; a press while one flies
				// does nothing.
				if(air&&!laser){ 
					pXl=pX;pYl=pY;
					newLaser=true;
					laser=true;
				}
				if(!air&&!rocket){
					pXr=pX;pYr=pY;
					newRocket=true;
					rocket=true;
				}
				// Forces an immediate frame so the launch shows at once.
				repaint();
				serviceRepaints();
				return;
			}
			// Direction keys set a constant velocity: 5 pixels per frame sideways, 4 vertically.
			if(key==-3) dX=-5;
			else if(key==-4) dX=5;
			else if(key==-1) dY=-4;
			else if(key==-2) dY=4;
		
			else if(key==KEY_NUM1){
				// Key 1 launches a laser whatever air is set to.
				if(laser) return;
				laser=true;newLaser=true;
				pXl=pX;
				pYl=pY;
				repaint();
				serviceRepaints();
			}
			else if(key==KEY_NUM2){
				if(rocket ) return;
				newRocket=true;
				pXr=pX;
				pYr=pY;
				rocket=true;
				repaint();
				serviceRepaints();
			}
			
			else if(key==KEY_NUM3){ // bombs
				// Three bombs start at the ship, and drawWeapons spreads them; each press uses one
				// of maxBombs.
				if(bomb) return;
				if(maxBombs<1) return;
				pYb3=pYb2=pYb1=pY;
				pXb3=pXb2=pXb1=pX;
				newRocket=true;
				maxBombs--;
				bomb=true;
			}
			else if(key==KEY_NUM4){ // spheres
				// At most maxSpheres rings per init, and only one at a time.
				if(!sphere&&maxSpheres>=1){
					sphere=true;
					rad=0;sphereCounter=0;
					maxSpheres--;
				}
			}
			else if(key==KEY_NUM5){ 
				air=!air;
			}
			else if(key==KEY_NUM6){
				if(!smartBomb&&maxSmartBombs>=1){
					// Initial squared-distance bound: only aliens closer than sqrt(50000), about
					// 223 pixels, can become the target.
					sbDistance=50000;
					pXsb=pX;
					pYsb=pY;
					maxSmartBombs--;
					smartBomb=true;
				}
			}
			else if(key==KEY_POUND){ // cheat: extra power / skip to level end
				// Every third press sets lives to 50 and every fifth jumps y to 10 pixels before
				// ymax; the fifteenth press does both.
				cheatPresses++;
				if(cheatPresses%3==0) lives=50;
				if(cheatPresses%5==0) y=ymax-10;
			}
			else if(key==KEY_STAR){ // toggles whether key release stops the ship
				shipLongReaction=!shipLongReaction;
				return;
			}
		}
		
		/**
		 * The animation thread: repaints the canvas and plays the
		 * pending sounds until goOn is cleared.
		 **/
		public void run() {
			// Only one sound per frame, by priority laser, rocket, explosion; lower flags stay set
			// until a later frame.
			while (goOn) {
					
				if( Runtime.getRuntime().freeMemory() < MIN_MEMORY ) System.gc();
				if(sound){
					if(newLaser){
						newLaser=false;
						sounds.playfourthSound();
					}else if (newRocket){
						newRocket=false;
						sounds.playfourthSound();
					}else if(newExplosion){
						newExplosion=false;
						sounds.playthirdSound();
					}
				}
				this.repaint();
				this.serviceRepaints();
				// The frame period is delay plus the time spent painting.
				try {Thread.sleep(delay);} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		void startAnimation() {
			System.out.println("in startAnimation");
			if( Runtime.getRuntime().freeMemory() < MIN_MEMORY ) System.gc();
		goOn  = true;
		goWait  = false;
		afterPause = false;
		// If a thread already exists, only the flags are reset.
		if( t==null ){		
			t = new Thread(this);
			t.start();
		}	else{	
			resumeAnimation();
			}
		}
		
		void pauseAnimation() {
			stopAnimation();
		}
		
		/**
		 * Only marks the game paused; the thread is restarted elsewhere.
		 */
		void restoreAfterInterruption(){
			if( Runtime.getRuntime().freeMemory() < MIN_MEMORY ) System.gc();					
			pause = true;			
		}
		
		void resumeAnimation() {
			System.out.println("in resumeAnimation()");
			if( Runtime.getRuntime().freeMemory() < MIN_MEMORY ) System.gc();
			
			goOn  = true;
			goWait= false;
			afterPause=false;		
			if( pause )	{	
				pause = false;			
			}			
		}
				
		void stopAnimation() {
			System.out.println("in stopAnimation()");
			// clearing goOn lets the running thread leave its loop
			goOn=false;
			afterPause=true;
			// Dropping the reference makes the next startAnimation create a fresh thread, while
			// the old one ends after its current sleep.
			if( t!=null ) {	
				t=null;
			}
			if( Runtime.getRuntime().freeMemory() < MIN_MEMORY ) System.gc();			
		}
				
		
	/*
	 * Check for highest score and save it into record store.
	 * return whether current score is equal or higher than the
	 * best one (in this case, return value will be 'true')
	 */
		private boolean isHighestScore(){
			System.out.println("in isHighestScore");
			boolean isH = false;	
			RecordStore rs = null;	
			// Ties count as a new best, so once one frame has stored the score, every later frame
			// of the same end screen also reports it as best.
			if( score >= Apache.highScore ){
				isH = true;
				Apache.highScore = score;
		try{
			// With false, opening fails when the store does not exist; the exception is caught and
			// only printed.
			rs = RecordStore.openRecordStore("ApacheScores",false);
					
			// Writes the first 3 bytes of the encoded score over record 1.
			rs.setRecord(1,Apache.calcScore( score ),0, 3);
			}catch(RecordStoreException rse){
			rse.printStackTrace();
			} finally {
			// Close errors are ignored so that isH is still returned.
			try {if(rs!=null) rs.closeRecordStore();} catch (RecordStoreException innerRSE) {}
			}	

		}
		rs = null;
		return isH;
		}

		/**
		 * When the canvas is hidden, the thread stops, the main canvas is shown and the midlet is
		 * paused.
		 */
		protected void hideNotify() {
			stopAnimation();//end thread
		midlet.display.setCurrent(midlet.mainCanvas);
		midlet.pauseApp();
		}

		protected void showNotify() {
			startAnimation();
		}


		/**
		 * Only slots level-1 to aliensOnLevel-1 take part: 0-5 on level 1, 1-6 on level 2, 2-8 on
		 * level 3 and 3-11 on level 4.
		 */
		private void drawAliens(Graphics g){
			for(int i=level-1;i<aliensOnLevel;i++){
				hit=false;
				// Slots above 2 hit the ship within 12 pixels horizontally and 10 vertically; the
				// alien is moved below the screen so the bounds check frees it.
				if(i>2 && bal[i] && pXa[i]<pX+12&&pXa[i]>pX-12&&pYa[i]>pY-10&&pYa[i]<pY+10){
					lives--;
					g.drawImage(exp2,pXa[i],pYa[i],Graphics.HCENTER|Graphics.VCENTER);
					pYa[i]=screenHeight+10;
					bship=true; //ship collision
					sh=0;
					newExplosion=true;
					if(lives<=0) {
						gameOverCounter=0; 
						bGameOver=true;
						return;
					}
				}
					
				// Slots 0-2 are destroyed only by the rocket, within 12 by 15 pixels, and the
				// rocket is used up.
				if(bal[i] && i<3 && rocket ){		//collision
					if(pXa[i]<pXr+12&&pXa[i]>pXr-12&&pYa[i]>pYr-15&&pYa[i]<pYr+15){
						g.drawImage(exp2,pXa[i],pYa[i],Graphics.HCENTER|Graphics.VCENTER);
						pYa[i]=screenHeight+10;
						newExplosion=true;
						score+=50;
						// Bonus life when the score lands in the first 50 of a thousand above
						// 1000: 1980 + 50 = 2030 gives 30 < 50, then +50 to 2080, so the next hit
						// cannot trigger it again.
						if(score%1000<50 && score>1000){
							lives++;
							bNewLife = true;
							if(sound) sounds.playfirstSound(1);
							score+=50;
						}
						rocket=false;
					}
				}
				//alien alive
				if(bal[i]){
					if(i>2){
						// The laser hits an alien within 10 pixels sideways and up to 50 pixels
						// below the laser's top; only the first matching weapon counts each frame.
						if(laser && pXa[i]<pXl+10 &&pXa[i]>pXl-10&&pYa[i]>pYl&&pYa[i]<pYl+50){
							hit=true;
							laser=false;
						}
						else if(bomb && pXa[i]>pXb1-10&&pXa[i]<pXb1+10&&pYa[i]>pYb1-10&&pYa[i]<pYb1+10){
							hit=true;
							// A bomb that hits is moved to y -30, so it counts as gone and hits
							// nothing else.
							pYb1=-30;
						}
						else if(bomb && pXa[i]>pXb2-10&&pXa[i]<pXb2+10&&pYa[i]>pYb2-10&&pYa[i]<pYb2+10){
							hit=true;
							pYb2=-30;
						}else if(bomb && pXa[i]>pXb3-10&&pXa[i]<pXb3+10&&pYa[i]>pYb3-10&&pYa[i]<pYb3+10){
							hit=true;
							pYb3=-30;
						}else if(sphere && rad*rad>(pX-pXa[i])*(pX-pXa[i])+(pY-pYa[i])*(pY-pYa[i])){
							hit=true;
						}
						else if(smartBomb && pXa[i]<pXsb+12&&pXa[i]>pXsb-12&&pYa[i]>pYsb-15&&pYa[i]<pYsb+15){
							
							hit=true;
							smartBomb=false;
						}else{
							// sbDistance only shrinks, so the target changes only to an alien
							// closer than any recorded so far.
							if(smartBomb && sbDistance>(pXa[i]-pXsb)*(pXa[i]-pXsb)+(pYsb-pYa[i])*(pYsb-pYa[i])){
								sbDistance=(pXa[i]-pXsb)*(pXa[i]-pXsb)+(pYsb-pYa[i])*(pYsb-pYa[i]);
								sbAlien=i;
							}
						
							// Slots 8 and 11 bounce off the side edges by reversing dXa.
							switch(i){
								case 8:
								case 11:
									if(pXa[i]>screenWidth) {
										pXa[i]=screenWidth;
										dXa[i]=-dXa[i];
									}else if(pXa[i]<0){
										pXa[i]=0;
										dXa[i]=-dXa[i];
									}
							}
						}
					}
					if(i<6)g.drawImage(iAlien1[i],pXa[i],pYa[i],Graphics.HCENTER|Graphics.VCENTER);
					else if(frame==0)g.drawImage(iAlien1[i],pXa[i],pYa[i],Graphics.HCENTER|Graphics.VCENTER);
					else if(frame==1)g.drawImage(iAlien2[i],pXa[i],pYa[i],Graphics.HCENTER|Graphics.VCENTER);
					else g.drawImage(iAlien3[i],pXa[i],pYa[i],Graphics.HCENTER|Graphics.VCENTER);
					aliens[i]++;     		
					pYa[i]+=dYa[i];
					pXa[i]+=dXa[i];
					// Slots 0-2 and 6-11 are freed 10 pixels past the edges, and slots 3-5 only
					// 250 to 260 pixels past them.
					if((i<3 || i>5) && ((pYa[i]>screenHeight+10||pXa[i]>screenWidth+10||pXa[i]<-10))) bal[i]=false;
					if(i>2&&i<6 && ((pYa[i]>screenHeight+250||pXa[i]>screenWidth+250||pXa[i]<-260))) bal[i]=false;
					if(hit) { 
						
						g.drawImage(exp2,pXa[i],pYa[i],Graphics.HCENTER|Graphics.VCENTER);
						bal[i]=false;
						newExplosion=true;
						switch(i){
							case 0:
							case 1:score+=20;
									break;
							case 2:score+=50;
									break;
							case 3:
							case 4:
							case 5:score+=10;
									break;
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 11:score+=30;
									break;
						}
						// Same bonus-life rule as a rocket kill, with a different sound.
						if(score%1000<50 && score>1000){
							lives++;
							bNewLife = true;
							if(sound) sounds.playsecondSound();
							score+=50;
						}
					}
				}
				else{						// place alien to initial position
								System.out.println(i);
						switch(i){
							case 0: 
								pXa[i]=-10;
								pYa[i]=Math.abs(random.nextInt())%( 80);
								// Horizontal speed grows with level/3: 1 on levels 1-2 and 2 on
								// levels 3-4.
								dXa[i]=1+(level/3); 
								dYa[i]=step;
							break;
							case 1: 
								pXa[i]=186;
								pYa[i]=Math.abs(random.nextInt())%( 80);
								dXa[i]=-1-(level/3);
								dYa[i]=step;
							break;
							case 2: 
								pXa[i]=Math.abs(random.nextInt())%(screenWidth);
								pYa[i]=-10;
								dXa[i]=0;
								dYa[i]=step;
								break;
							case 3:
							case 4:
							case 5: 
								switch(i){
									case 3: 
										// Slot 3 shoots left at 8 pixels per frame from alien 2
										// when alien 2 is near the ship's height and the ship is
										// more than 10 pixels to its left.
										if(bal[2]&&pYa[2]>pY-12&&pX<pXa[2]-10){
											pYa[i]=pYa[2]; 
											pXa[i]=pXa[2]; 
											dXa[i]=-8; 
											dYa[i]=step; 
											bal[i]=true; 
										} 
									break;
									case 4:
										// Slot 4 falls at 10 pixels per frame from a live
										// non-projectile alien at least 50 pixels above the ship
										// and within 10 pixels sideways; the last match in the
										// loop is used.
										for(int k=0;k<aliensOnLevel;k++){
											if(bal[k]&&k!=3&&k!=4&&k!=5&&pYa[k]<pY-50&&pX<pXa[k]+10&&pX>pXa[k]-10){
												pYa[i]=pYa[k]; 
												pXa[i]=pXa[k]; 
												dXa[i]=0; 
												dYa[i]=10; 
												bal[i]=true; 
											} 
										}
									break;
									case 5: 
										// Mirror of slot 3 for a ship to the right of alien 2.
										if(bal[2]&&pYa[2]>pY-12&&pX>pXa[2]+10){
											pYa[i]=pYa[2]; 
											pXa[i]=pXa[2]; 
											dXa[i]=8; 
											dYa[i]=step; 
											bal[i]=true; 
										} 
									break;
								}
							break;
							case 6:
							case 9: 
								pXa[i]=-10;
								// y is in 0..screenHeight-81, dX in 2..4 and dY in step..step+2.
								pYa[i]=Math.abs(random.nextInt())%( screenHeight-80);
								dXa[i]=Math.abs(random.nextInt())%( 3)+2;
								dYa[i]=step+Math.abs(random.nextInt())%( 3);
							break;
							case 7:
							case 10: 
								pXa[i]=186;
								pYa[i]=Math.abs(random.nextInt())%(screenHeight-80);
								dXa[i]=-(Math.abs(random.nextInt())%( 3)+2);
								dYa[i]=step+Math.abs(random.nextInt())%( 3);
							break;
							case 8:
							case 11: 
								pYa[i]=-10;
								pXa[i]=Math.abs(random.nextInt())%(screenWidth);
								// dX is in -4..3 and dY in step..step+3.
								dXa[i]=Math.abs(random.nextInt())%( 8)-4;
								dYa[i]=Math.abs(random.nextInt())%( 4)+step;
							break;
						}
						// Projectile slots 3-5 come alive only inside their launch branches above.
						if(i<3 || i>5)bal[i]=true;
				}
			}
		}
private void drawWeapons(Graphics g){
		if(laser){
			// The laser moves 50 pixels per frame and ends once it is more than a screen height
			// above the ship.
			pYl-=50;
			g.setColor(255,0,0);
			g.drawImage(rocket1,pXl,pYl,Graphics.TOP|Graphics.HCENTER);
			if(pYl<pY-screenHeight) laser=false;
		}
		if(rocket){
			// l counts the rocket's frames and is reset when the rocket leaves.
			l++;
			g.drawImage(rocket2,pXr,pYr,Graphics.TOP|Graphics.HCENTER);
			pYr-=10;
			if(pYr<pY-screenHeight) {
				rocket=false;
				l=0;
			}
		}
		if(bomb){
			g.drawImage(bomb1,pXb1,pYb1,Graphics.HCENTER|Graphics.VCENTER);
			g.drawImage(bomb1,pXb2,pYb2,Graphics.HCENTER|Graphics.VCENTER);
			g.drawImage(bomb1,pXb3,pYb3,Graphics.HCENTER|Graphics.VCENTER);
			// Bomb 1 goes straight up at 6 pixels per frame; bombs 2 and 3 go diagonally up-left
			// and up-right at 4.
			pYb1-=6;pYb2-=4;pYb3-=4;pXb2-=4;pXb3+=4;
			// The salvo ends only when all three bombs are off the top or their own side.
			if(pYb1<0 && (pYb2<0||pXb2<0) && (pYb3<0||pXb3>screenWidth)) bomb=false;
		}
		if(smartBomb){
			// Moves 10 pixels per axis each frame toward the target; it ends only on contact in
			// drawAliens.
			if(pXsb>pXa[sbAlien])pXsb-=10;
			else pXsb+=10;
			if(pYsb>pYa[sbAlien])pYsb-=10;
			else pYsb+=10;
			g.drawImage(bomb2,pXsb,pYsb,Graphics.TOP|Graphics.HCENTER);
		}
		if(sphere){
			sphereCounter++;
			// Grows for 49 frames to a radius of 98, then shrinks by 2; at counter 81 the radius
			// is 98 - 64 = 34 and the ring ends.
			if(sphereCounter<50)rad+=2;
			else rad-=2;
			if(rad%3==0)g.setColor(255,0,0);
			else g.setColor(255,255,0);
			// Arc sizes equal to the diameter make the rounded rectangle a circle.
			g.drawRoundRect(pX-rad,pY-rad,rad*2,rad*2,rad*2,rad*2);
			if(sphereCounter>80) sphere=false;
		}
	}
	

	private void levelAnimation(int level,Graphics g){
		// The last level shows the winner image and still stores the score.
		if(level==4){
			isHighestScore();
			g.drawImage(winner,0,0,Graphics.TOP|Graphics.LEFT);
		}else{
			g.setFont(font);
			g.setColor(0,0,0);
			g.fillRect(0,0,screenWidth,screenHeight);
				g.setColor(255,102,0);			
			// Each line is centred by (screenWidth - text width) / 2.
			g.drawString("CONGRATULATIONS!",(screenWidth - font.stringWidth("CONGRATULATIONS!"))/2,20,Graphics.TOP|Graphics.LEFT);
			g.drawString("MISSION " + level + " COMPLETED!",(screenWidth - font.stringWidth("MISSION " + level + " COMPLETED!"))/2,40,Graphics.TOP|Graphics.LEFT);
			g.setColor(255,153,0);
			if(isHighestScore()) {
				g.drawString("Best result in level " + level + "!",(screenWidth - font.stringWidth("Best result in level " + level + "!"))/2,100,Graphics.TOP|Graphics.LEFT);
			} else g.drawString("Well done!",(screenWidth - font.stringWidth("Well done!"))/2,100,Graphics.TOP|Graphics.LEFT);
			g.setColor(255,204,0);
			g.drawString("Your score is " + score + "!",(screenWidth - font.stringWidth("Your score is " + score + "!"))/2,120,Graphics.TOP|Graphics.LEFT);
			g.setColor(255,255,0);
			g.drawString("PRESS THE FIRE KEY",(screenWidth - font.stringWidth("PRESS THE FIRE KEY"))/2,165,Graphics.TOP|Graphics.LEFT);
			g.drawString("TO CONTINUE",(screenWidth-font.stringWidth("TO CONTINUE"))/2,185,Graphics.TOP|Graphics.LEFT);
		}
	}
	/**
	 * The forest and village each scroll down at step; once one leaves the bottom, the next frame
	 * places it just above the screen at a random x.
	 */
	private void drawLandscape(Graphics g){
		if(fst){
			g.drawImage(forest,fx,fy,Graphics.TOP|Graphics.HCENTER);
			fy+=step;
			if(fy>screenHeight+50) fst=false;
		}else{
			// x ranges from -30 to screenWidth+29, so the forest can sit partly off either side.
			fx=Math.abs(random.nextInt())%( screenWidth+60)-30;
			fy=-50;
			fst=true;
		}
		if(sel){
			g.drawImage(sela,sx,sy,Graphics.TOP|Graphics.HCENTER);
			sy+=step;
			if(sy>screenHeight+15) sel=false;
		}else{
			sx=Math.abs(random.nextInt())%( screenWidth);
			sy=-15;
			sel=true;
		}
	}
	}
