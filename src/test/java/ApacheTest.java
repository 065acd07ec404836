/*
 * Runs the Apache MIDlet in MicroEmulator's headless host and drives its menu and game canvases by
 * calling their key handlers directly, reading and writing their private fields by reflection.
 * launch starts the host once and later only reinitialises the MIDlet, then refreshes the cached
 * MIDlet, game and menu fields. startAtTheMenu runs before each test, so every test begins on the
 * menu. Game tests call enterGame to stop the animation thread, then paint frames by hand into a
 * recording Graphics, so state moves one frame per paint and the drawn text and images can be
 * checked.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import com.nokia.mid.sound.Sound;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

/**
 * Each job of the game, played in MicroEmulator's headless host: every test
 * starts the MIDlet anew and presses keys on the canvases the host shows.
 */
public class ApacheTest {

   /**
    * Static because JUnit makes a new test object per test; launch compares the current MIDlet
    * with it to know when a fresh instance has replaced it.
    */
   static Apache apache;
   ApacheCanvas game;
   Apache.MainCanvas menu;

   /** What a frame drew: its strings and pictures. */
   final StringBuffer text = new StringBuffer();
   /**
    * Images handed to drawImage, checked later with contains.
    */
   final Vector drawn = new Vector();
   /**
    * Records drawImage into drawn and drawString into text, one line per string; the other
    * overridden calls are ignored.
    */
   final Graphics screen = new Graphics() {
      public void setFont(Font f) {}
      public void setColor(int rgb) {}
      public void fillRect(int x, int y, int w, int h) {}
      public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {}
      public void drawImage(Image i, int x, int y, int anchor) { drawn.addElement(i); }
      public void drawString(String s, int x, int y, int anchor) { text.append(s).append('\n'); }
   };

   /**
    * Dismisses the splash with key -5; if the menu is not current within waitFor's time, the test
    * fails here.
    */
   @Before
   public void startAtTheMenu() throws Exception {
      launch();
      apache.splashCanvas.keyPressed(-5);
      shows(menu);
   }

   /**
    * The first call starts the headless host with the JAD's properties; later calls stop the old
    * game's animation and have the host reinitialise the MIDlet.
    */
   void launch() throws Exception {
      Apache old = apache;
      if (old == null) {
         Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "Apache.jad", "Apache"});
      } else {
         if (old.apacheCanvas != null) {
            old.apacheCanvas.stopAnimation();
         }
         ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      }
      // Polls every 100 ms, at most 200 times (about 20 s), until the current MIDlet is an Apache
      // instance other than old and its splashCanvas is set, so the loop cannot end on the
      // previous instance.
      for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() != old
            && MIDletBridge.getCurrentMIDlet() instanceof Apache && apache().splashCanvas != null); i++) {
         Thread.sleep(100);
      }
      // The cached fields are taken from the new instance only after the wait.
      apache = apache();
      game = apache.apacheCanvas;
      menu = apache.mainCanvas;
      shows(apache.splashCanvas);
   }

   static Apache apache() {
      return (Apache) MIDletBridge.getCurrentMIDlet();
   }

   /**
    * Tries c up to 30 times, 100 ms apart (about 3 s), then checks once more so that a condition
    * that never holds fails the test.
    */
   static void waitFor(BooleanSupplier c) throws InterruptedException {
      for (int i = 0; i < 30 && !c.getAsBoolean(); i++) {
         Thread.sleep(100);
      }
      assertTrue(c.getAsBoolean());
   }

   void shows(Displayable d) throws InterruptedException {
      waitFor(() -> apache.display.getCurrent() == d);
   }

   /** Moves the menu's selection to an entry and presses fire on it. */
   void choose(int entry) {
      // The selection stops at 0 (see menuSelectionStopsAtFirstAndLastEntry), so six presses of -1
      // bring it to 0 from any of the seven entries; entry presses of -2 then count from there,
      // e.g. choose(3) ends on entry 3.
      for (int i = 0; i < 6; i++) {
         menu.keyPressed(-1);
      }
      for (int i = 0; i < entry; i++) {
         menu.keyPressed(-2);
      }
      menu.keyPressed(-5);
   }

   /** Starts a new game and stops its animation thread, so that the test paints each frame. */
   void enterGame() throws Exception {
      choose(1);
      shows(game);
      waitFor(() -> (Boolean) get(game, "goOn"));
      freeze();
   }

   void freeze() throws InterruptedException {
      // The thread is read before stopAnimation so it can be joined afterwards; join waits at most
      // 3 s, and a null field means there is no thread to wait for.
      Thread t = (Thread) get(game, "t");
      game.stopAnimation();
      if (t != null) {
         t.join(3000);
      }
   }

   void frames(int n) {
      // Both recorders are cleared first, so they hold only these n frames.
      text.setLength(0);
      drawn.removeAllElements();
      for (int i = 0; i < n; i++) {
         game.paint(screen);
      }
   }

   /**
    * getDeclaredField sees private fields but only those declared on o's own runtime class, not on
    * its superclasses; reflection failures are rethrown unchecked.
    */
   static Object get(Object o, String name) {
      try {
         Field f = o.getClass().getDeclaredField(name);
         f.setAccessible(true);
         return f.get(o);
      } catch (ReflectiveOperationException e) {
         throw new RuntimeException(e);
      }
   }

   static void set(Object o, String name, Object value) {
      try {
         Field f = o.getClass().getDeclaredField(name);
         f.setAccessible(true);
         // Primitive fields accept the boxed value and unbox it.
         f.set(o, value);
      } catch (ReflectiveOperationException e) {
         throw new RuntimeException(e);
      }
   }

   int num(String name) {
      return (Integer) get(game, name);
   }

   boolean is(String name) {
      return (Boolean) get(game, name);
   }

   /** Puts alien i, alone and still, at x, y. */
   void place(int i, int x, int y) {
      // Clears every alive flag so only alien i remains, then gives it position x, y and zero
      // speed.
      boolean[] alive = (boolean[]) get(game, "bal");
      Arrays.fill(alive, false);
      alive[i] = true;
      ((int[]) get(game, "pXa"))[i] = x;
      ((int[]) get(game, "pYa"))[i] = y;
      ((int[]) get(game, "dXa"))[i] = 0;
      ((int[]) get(game, "dYa"))[i] = 0;
   }

   /** Ends the level with the '#' cheat and lets the level's end show. */
   void endLevel() {
      // Three '#' presses set lives to 50 and five bring y to ymax - 10 (see
      // levelEndScoresAndFireStartsTheNextLevel); the 50 frames paint the level's end.
      for (int i = 0; i < 5; i++) {
         game.keyPressed(Canvas.KEY_POUND);
      }
      frames(50);
   }

   @Test
   public void startShowsLoadingThenSplashThenMenu() throws Exception {
      launch();
      // Right after launch the loading form shows the gauge at 10.
      assertEquals("Loading...", apache.loadingForm.getTitle());
      assertSame(Apache.gauge, apache.loadingForm.get(0));
      assertEquals(10, Apache.gauge.getValue());
      // Three seconds later the splash is still current, since nothing has dismissed it.
      Thread.sleep(3000);
      assertSame(apache.splashCanvas, apache.display.getCurrent());
      shows(menu);

      String about = ((StringItem) apache.aboutForm.get(0)).getText();
      String help = ((StringItem) apache.helpForm.get(0)).getText();
      assertTrue(about, about.startsWith("Apache, version 1.0.0\n"));
      assertTrue(about, about.contains("Developed by Example Games Co. http://"));
      assertFalse(about + help, (about + help).contains("null"));
      assertTrue(help, help.startsWith("Apache is a helicopter shoot-'em-up game. You fly a Cobra."));

      launch();
      // After a second launch, key -7 also leaves the splash for the menu.
      apache.splashCanvas.keyPressed(-7);
      shows(menu);
   }

   @Test
   public void menuSelectionStopsAtFirstAndLastEntry() throws Exception {
      // The menu opens on entry 1; eight presses of -2 stop at 6, the last entry, which opens the
      // about form.
      assertEquals(1, get(menu, "selected"));
      menu.keyPressed(-1);
      menu.keyPressed(-1);
      assertEquals(0, get(menu, "selected"));
      for (int i = 0; i < 8; i++) {
         menu.keyPressed(-2);
      }
      assertEquals(6, get(menu, "selected"));
      menu.keyPressed(-5);
      shows(apache.aboutForm);
   }

   @Test
   public void continueGoesBackToTheGameAndNewGameStartsAgain() throws Exception {
      choose(0);
      shows(game);
      assertEquals(1, game.level);
      waitFor(() -> (Boolean) get(game, "goOn"));
      set(game, "score", 1234);
      game.keyPressed(-7);
      shows(menu);
      assertFalse(is("goOn"));

      choose(0);
      shows(game);
      assertEquals(1234, num("score"));
      game.keyPressed(-6);
      shows(menu);
      choose(1);
      shows(game);
      assertEquals(0, num("score"));
      assertEquals(1, game.level);
   }

   @Test
   public void arrowsMoveTheCobraInsideTheScreen() throws Exception {
      enterGame();
      set(game, "lives", 1000);
      int x = num("pX");
      game.keyPressed(-3);
      frames(1);
      // One frame with -3 held moves pX by -5; after the release a further frame leaves it there.
      assertEquals(x - 5, num("pX"));
      game.keyReleased(-3);
      frames(1);
      assertEquals(x - 5, num("pX"));

      // After '*', a press and release of -4 before any frame still moves pX by +5 in the next
      // frame, back to x.
      game.keyPressed(Canvas.KEY_STAR);
      game.keyPressed(-4);
      game.keyReleased(-4);
      frames(1);
      assertEquals(x, num("pX"));

      // Pairs of key and bound: holding each key for 60 frames ends with pX at 174 or 2, or pY at
      // 50 or 186.
      int[][] limits = {{-4, 174}, {-3, 2}, {-1, 50}, {-2, 186}};
      for (int i = 0; i < limits.length; i++) {
         game.keyPressed(limits[i][0]);
         frames(60);
         assertEquals(limits[i][1], num(i < 2 ? "pX" : "pY"));
      }
   }

   @Test
   public void weaponsFireAsSelectedWhileTheyLast() throws Exception {
      enterGame();
      game.keyPressed(-5);
      assertTrue(is("rocket"));
      assertFalse(is("laser"));
      // freeze follows each fire press so no animation thread runs frames between the checks.
      freeze();
      game.keyPressed(Canvas.KEY_NUM5);
      game.keyPressed(-5);
      assertTrue(is("laser"));
      freeze();

      set(game, "laser", false);
      set(game, "rocket", false);
      // Keys 1 and 2 fire the laser and the rocket together; two presses of 3 leave 19 bombs, and
      // with 0 bombs key 3 fires none.
      game.keyPressed(Canvas.KEY_NUM1);
      game.keyPressed(Canvas.KEY_NUM2);
      assertTrue(is("laser") && is("rocket"));

      game.keyPressed(Canvas.KEY_NUM3);
      game.keyPressed(Canvas.KEY_NUM3);
      assertEquals(19, num("maxBombs"));
      set(game, "bomb", false);
      set(game, "maxBombs", 0);
      game.keyPressed(Canvas.KEY_NUM3);
      assertFalse(is("bomb"));

      for (int i = 0; i < 4; i++) {
         // Key 4 fires a sphere only three times; the fourth press fires none.
         game.keyPressed(Canvas.KEY_NUM4);
         assertEquals(i < 3, is("sphere"));
         set(game, "sphere", false);
      }
      game.keyPressed(Canvas.KEY_NUM6);
      assertTrue(is("smartBomb"));
      assertEquals(4, num("maxSmartBombs"));

      set(game, "laser", false);
      set(game, "aliensOnLevel", 8);
      // With alien 4 at y 10 and alien 7 placed 60 px above the Cobra, one frame sets sbAlien to
      // 7.
      place(4, num("pX"), 10);
      ((boolean[]) get(game, "bal"))[7] = true;
      ((int[]) get(game, "pXa"))[7] = num("pX");
      ((int[]) get(game, "pYa"))[7] = num("pY") - 60;
      frames(1);
      assertEquals(7, num("sbAlien"));
   }

   @Test
   public void hitsScoreByKindAndEachThousandGivesPower() throws Exception {
      enterGame();
      set(game, "aliensOnLevel", 7);
      // Pairs of alien and points: aliens below 3 are hit by a rocket, the others by the laser,
      // with the shot at 88, 90 just above the alien at 88, 100; one frame adds the points and
      // uses up the shot, e.g. alien 0 adds 50.
      int[][] hits = {{0, 50}, {3, 10}, {6, 30}};
      for (int i = 0; i < hits.length; i++) {
         int alien = hits[i][0], score = num("score");
         place(alien, 88, 100);
         String weapon = alien < 3 ? "rocket" : "laser";
         set(game, weapon, true);
         set(game, alien < 3 ? "pXr" : "pXl", 88);
         set(game, alien < 3 ? "pYr" : "pYl", 90);
         frames(1);
         assertEquals(score + hits[i][1], num("score"));
         assertFalse(is(weapon));
      }

      set(game, "score", 990);
      int lives = num("lives");
      place(6, 88, 100);
      set(game, "laser", true);
      set(game, "pYl", 90);
      frames(1);
      assertEquals(1070, num("score"));
      assertEquals(lives + 1, num("lives"));

      // An alien on the Cobra's own position takes that life back.
      place(6, num("pX"), num("pY"));
      frames(1);
      assertEquals(lives, num("lives"));
   }

   @Test
   public void levelEndScoresAndFireStartsTheNextLevel() throws Exception {
      enterGame();
      // With highScore 0, the level end adds 5000 to a score of 0 and shows "Best result in level
      // 1!"; with highScore 1000000, level 2 ends with "Well done!" instead.
      Apache.highScore = 0;
      for (int i = 0; i < 3; i++) {
         game.keyPressed(Canvas.KEY_POUND);
      }
      assertEquals(50, num("lives"));
      game.keyPressed(Canvas.KEY_POUND);
      game.keyPressed(Canvas.KEY_POUND);
      assertEquals(num("ymax") - 10, num("y"));
      frames(50);
      assertEquals(5000, num("score"));
      assertTrue(text.toString(), text.indexOf("MISSION 1 COMPLETED!\nBest result in level 1!") >= 0);

      game.keyPressed(-5);
      waitFor(() -> game.level == 2);
      freeze();
      // Level 2 starts with 7 aliens and a delay of 20.
      assertEquals(7, num("aliensOnLevel"));
      assertEquals(20, num("delay"));
      Apache.highScore = 1000000;
      endLevel();
      assertTrue(text.toString(), text.indexOf("MISSION 2 COMPLETED!\nWell done!") >= 0);

      // Ending the level after init(4) draws the winner image, and fire then returns to the menu
      // with the level back at 1.
      game.init(4);
      endLevel();
      assertTrue(drawn.contains(get(game, "winner")));
      game.keyPressed(-5);
      shows(menu);
      assertEquals(1, game.level);
   }

   @Test
   public void gameOverShowsTheMedalThenFireGoesBackToTheMenu() throws Exception {
      enterGame();
      set(game, "score", 700);
      set(game, "lives", 1);
      // With one life left, a colliding alien ends the game; two frames draw the medal and
      // lastString.
      place(3, num("pX"), num("pY"));
      frames(2);
      assertTrue(drawn.contains(get(game, "medal")));
      assertTrue(text.toString(), text.indexOf(game.lastString) >= 0);

      // Fire is ignored at first; only once gameOverCounter passes 80 does it return to the menu,
      // with level 1 and score 0.
      game.keyPressed(-5);
      assertSame(game, apache.display.getCurrent());
      waitFor(() -> (Integer) get(game, "gameOverCounter") > 80);
      game.keyPressed(-5);
      shows(menu);
      assertEquals(1, game.level);
      assertEquals(0, num("score"));
   }

   @Test
   public void highScoreIsKeptInTheRecordStore() throws Exception {
      enterGame();
      Apache.highScore = 0;
      set(game, "score", 4321);
      endLevel();
      // 4321 plus the 5000 the level end adds gives 9321.
      assertEquals(9321, Apache.highScore);

      Apache.highScore = 0;
      // Relaunching reads 9321 back from the store; entry 2 shows it in an Alert with a 4000 ms
      // timeout.
      startAtTheMenu();
      assertEquals(9321, Apache.highScore);
      choose(2);
      waitFor(() -> apache.display.getCurrent() instanceof Alert);
      Alert alert = (Alert) apache.display.getCurrent();
      assertEquals("Best result : 9321", alert.getString());
      assertEquals(4000, alert.getTimeout());

      RecordStore store = RecordStore.openRecordStore("ApacheScores", false);
      // With an added 3-byte record, the next launch leaves highScore at 0 and the store with one
      // record.
      store.addRecord(Apache.calcScore(5), 0, 3);
      store.closeRecordStore();
      launch();
      assertEquals(0, Apache.highScore);
      store = RecordStore.openRecordStore("ApacheScores", false);
      assertEquals(1, store.getNumRecords());
      store.closeRecordStore();

      Common host = (Common) MIDletBridge.getMicroEmulator();
      RecordStoreManager stores = host.getRecordStoreManager();
      // Every openRecordStore now throws RecordStoreFullException, other calls reach the real
      // manager; the MIDlet must still reach the menu, and finally restores the manager for later
      // tests.
      host.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {RecordStoreManager.class}, (p, m, args) -> {
               if (m.getName().equals("openRecordStore")) throw new RecordStoreFullException();
               return m.invoke(stores, args);
            }));
      try {
         startAtTheMenu();
      } finally {
         host.setRecordStoreManager(stores);
      }
   }

   @Test
   public void soundSwitchesAndPlaysWithTheMenuAndTheGame() throws Exception {
      Sound tune = (Sound) get(game.sounds, "firstSound");
      Sound shot = (Sound) get(game.sounds, "fourthSound");
      // The tune plays on the menu and stops in the game, and fire plays the shot sound.
      waitFor(() -> tune.getState() == Sound.SOUND_PLAYING);
      enterGame();
      waitFor(() -> tune.getState() != Sound.SOUND_PLAYING);
      game.keyPressed(-5);
      waitFor(() -> shot.getState() == Sound.SOUND_PLAYING);
      game.keyPressed(-7);
      shows(menu);

      // Entry 3 turns sound off: the tune stops and the menu paints soundOffImage; with sound off,
      // key 1 leaves the shot silent for about 300 ms.
      choose(3);
      assertFalse(game.sound);
      assertFalse(tune.getState() == Sound.SOUND_PLAYING);
      drawn.removeAllElements();
      menu.paint(screen);
      assertTrue(drawn.contains(get(menu, "soundOffImage")));
      choose(0);
      shows(game);
      game.keyPressed(Canvas.KEY_NUM1);
      for (int i = 0; i < 30; i++) {
         assertFalse(shot.getState() == Sound.SOUND_PLAYING);
         Thread.sleep(10);
      }
      game.keyPressed(-7);
      shows(menu);
      // Entry 3 again turns sound on and restarts the tune.
      choose(3);
      assertTrue(game.sound);
      assertEquals(Sound.SOUND_PLAYING, tune.getState());

      set(game.sounds, "firstSound", null);
      game.sounds.playfourthSound();
      waitFor(() -> shot.getState() == Sound.SOUND_PLAYING);
      game.sounds.playfirstSound(50);
   }

   @Test
   public void helpAndAboutGoBackToTheMenu() throws Exception {
      Displayable[] forms = {apache.helpForm, apache.aboutForm};
      for (int i = 0; i < forms.length; i++) {
         // Entries 5 and 6 open help and about; the back command on each returns to the menu.
         choose(5 + i);
         shows(forms[i]);
         MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(apache.backCommand, forms[i]);
         shows(menu);
      }
   }

   @Test
   public void exitAndTheSoftKeyEndTheMidlet() throws Exception {
      // Entry 4 ends the MIDlet, clearing display; key -6 on the menu does the same.
      choose(4);
      assertNull(apache.display);
      assertNotSame(apache, MIDletBridge.getCurrentMIDlet());

      startAtTheMenu();
      menu.keyPressed(-6);
      assertNull(apache.display);
      assertNotSame(apache, MIDletBridge.getCurrentMIDlet());
   }
}
