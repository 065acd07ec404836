/*
 * Runs a full-screen game as a MIDlet. On first start, startApp builds every screen on a
 * background loader thread while a loading form's gauge climbs from 0 to 10. A splash canvas then
 * shows itself and hands over to the main menu canvas after four seconds or on a key or pointer
 * press. From the menu the user reaches the game canvas, a high-score alert, a sound toggle and
 * the help and about forms, which come back through the shared back command. currentDisplayable
 * records the screen to restore on resume, and the best score is stored in a record store as three
 * base-100 digits.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Apache extends MIDlet implements CommandListener {

   static final boolean REAL_DEVICE = false;
   static final boolean DEBUG = true;

   Display display;
   /**
    * Screen to restore when startApp runs again after a pause; every navigation step assigns it
    * before calling setCurrent.
    */
   Displayable currentDisplayable;
   Displayable previousDisplayable;

   Form loadingForm;
   Form helpForm;
   Form aboutForm;
   Form resultForm;

   SplashCanvas splashCanvas;
   MainCanvas mainCanvas;
   ApacheCanvas apacheCanvas;
   private Thread thread;

   /**
    * Static so that code outside this class can advance the loading progress; it is null again
    * after destroyApp.
    */
   static Gauge gauge;

   boolean firstTime;
   private Command solveCommand;
   Command exitCommand;
   Command backCommand;

   private byte level = 1;

   /**
    * Read from the record store by loadHighScore and shown by the menu's high-score item.
    */
   public static int highScore = 0;

   /**
    * Built once per instance from application descriptor properties. An absent property comes back
    * as null, and StringBuffer.append then writes the text null into the about and help strings.
    */
   final String
      APP_VERSION = "version " + getAppProperty("MIDlet-Version"),
      APP_NAME = getAppProperty("MIDlet-Name"),
      APP_SPLASH = "/ApacheSplash.png",
      APP_MENU = "/ApacheMenu.png",
      MAIN_STR = getAppProperty("MIDlet-Description"),
      ABOUT_STR =
         new StringBuffer()
            .append(APP_NAME)
            .append(", version ")
            .append(getAppProperty("MIDlet-Version"))
            .append("\nCopyright 2003 Example Games Co. ")
            .append("All rights reserved. Developed by ")
            .append(getAppProperty("MIDlet-Vendor"))
            .append(" ")
            .append(getAppProperty("MIDlet-Info-URL"))
            .append(
               "\nSoftware is provided \"AS IS\" without warranty of any kind. "
               + "In no event, shall we be liable for any claim, damages or "
               + "other liability.").toString(),
      HELP_STR =
         new StringBuffer()
            .append(getAppProperty("MIDlet-Description"))
            .append(" You fly a Cobra. Your enemy has a powerful defense system. ")
            .append("Use the navigation keys to move your Cobra up/down/left and right. ")
            .append("Press '1' to shoot an air-air missile. ")
            .append("Press '2' to shoot air-ground missile. ")
            .append("Press '3' to shoot air-air small missiles. ")
            .append("Press '4' to turn on your powerful energy shield. ")
            .append("Press '6' to shoot infra red missiles. ")
            .append("In each level, you can use your power shield 3 times only. ")
            .append("In each level, you are limited with 10 infra-red missiles. ")
            .append("Press '5' to select joystick functionality: ")
            .append("air-air or air-ground missiles. ")
            .append("For further assistance, please send us an email at help@support.example.")
            .toString();

   public Apache() {
   }

   /**
    * Only the back command is handled: it returns to the main menu from the help or about form.
    * Any other command is ignored.
    */
   public void commandAction(Command c,  Displayable d) {
      if (c == backCommand) {
         currentDisplayable = mainCanvas;
         display.setCurrent(currentDisplayable);
      }
   }

   /**
    * A null display marks the first start, or a start after destroyApp, so the loader runs;
    * otherwise the saved screen is shown again.
    */
   public void startApp() {
      if (display == null) {
         // Loading runs on its own thread so startApp can return while the gauge shows progress on
         // the loading form.
         thread = new Thread() {
            public void run() {

               try {
                  display = Display.getDisplay(Apache.this);

                  loadingForm = new Form("Loading...");
                  currentDisplayable = loadingForm;

                  gauge = new Gauge("Please wait...", false, 10, 0);
                  loadingForm.append(gauge);
                  gauge.setValue(0);

                  display.setCurrent(loadingForm);

                  exitCommand = new Command("Exit", Command.EXIT, 2);
                  backCommand = new Command("Back", Command.BACK, 2);

                  firstTime = true;

                  // Runs before any canvas is built, so highScore is set before the menu can show
                  // it.
                  loadHighScore();

                  gauge.setValue(1);

                  apacheCanvas = new ApacheCanvas(Apache.this);
                  gauge.setValue(4);

                  apacheCanvas.init(1);
                  gauge.setValue(7);

                  // Built after apacheCanvas because MainCanvas reads apacheCanvas.sound in paint
                  // and showNotify.
                  mainCanvas = new MainCanvas(Apache.this);
                  gauge.setValue(8);

                  aboutForm = new Form("About");
                  aboutForm.append(ABOUT_STR);
                  aboutForm.addCommand(backCommand);
                  aboutForm.setCommandListener(Apache.this);
                  gauge.setValue(9);

                  helpForm = new Form("Help");
                  helpForm.append(HELP_STR);
                  helpForm.addCommand(backCommand);
                  helpForm.setCommandListener(Apache.this);
                  gauge.setValue(10);

                  // Must come last: its constructor calls display.setCurrent on itself, replacing
                  // the loading form, and its dismiss switches to mainCanvas, which must already
                  // exist.
                  splashCanvas = new SplashCanvas(Apache.this);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         };
         thread.start();
      } else {
         display.setCurrent(currentDisplayable);
      }
   }

   public void pauseApp() {
      // The menu is not saved here, so the screen recorded during navigation stays in place; any
      // other screen, such as an alert, is taken from the display.
      if (currentDisplayable != mainCanvas) {
         currentDisplayable = display.getCurrent();
      }
   }

   /**
    * destroyApp runs first so that every reference is cleared before the platform is told the
    * MIDlet has ended.
    */
   public void exit() {
      destroyApp(true);
      notifyDestroyed();
   }

   public void destroyApp(boolean unconditional) {
      // Clearing display also makes a later startApp run the full loader again.
      display = null;
      currentDisplayable = null;
      helpForm = null;
      aboutForm = null;
      mainCanvas = null;
      loadingForm = null;
      gauge = null;
      exitCommand = null;
      backCommand = null;
      apacheCanvas = null;
      splashCanvas = null;
      thread = null;
   }

   /**
    * Splits a score into three base-100 digits. For example, 123456 gives 12 (123456 / 10000),
    * then 3456 / 100 = 34, then 3456 % 100 = 56.
    */
   static byte[] calcScore(int score) {
      byte[] b = new byte[3];
      b[0] = (byte)(score / 10000);

      score %= 10000;
      b[1] = (byte)(score / 100);

      b[2] = (byte)(score % 100);

      return b;
   }

   /**
    * Opens or creates the store and expects exactly one 3-byte record. Any other record count
    * resets the stored and in-memory high score to zero, and a store error deletes the store so
    * the next call recreates it.
    */
   final void loadHighScore() {
      RecordStore database = null;
      try {
         database = RecordStore.openRecordStore("ApacheScores", true);

         // If there is a database with one single entry, then load the
         // high score value.  If a problem occurs recreate the database
         // and set the high score to zero.
         if (database.getNumRecords() == 1) {
            byte[] b = database.getRecord(1);
            // Reverses calcScore: the digits 12, 34 and 56 give 12*10000 + 34*100 + 56 = 123456.
            highScore = b[0] * 10000 + b[1] * 100 + b[2];
         } else {

            // If there's a database, then delete it.
            if (database.getNumRecords() > 0) {
               database.closeRecordStore();
               deleteScoresDatabase();
            }

            // Recreate the database
            database = RecordStore.openRecordStore("ApacheScores", true);
            // Stores a zero score so the next load finds exactly one record.
            database.addRecord(calcScore(0), 0, 3);

            // Reset the high score since we just created the database.
            highScore = 0;
         }
      } catch (RecordStoreException rse) {
         // If a recoverable problem occurs during the database loading
         // nuke it.  It should be recreated the next time we get here.
         deleteScoresDatabase();
         rse.printStackTrace();
      } finally {
         try {
            // Runs on every path, including after the store has been deleted; a close error is
            // ignored.
            if (database != null) database.closeRecordStore();
         } catch (RecordStoreException rse)  {
         }
      }
   }

   private void deleteScoresDatabase() {
      try {
         RecordStore.deleteRecordStore("ApacheScores");
      } catch (RecordStoreException r) {
         // By now, just dump the stack to console to see what happened.
         r.printStackTrace();
      }
   }

   /**
    * Main menu: a background image with seven rows, where a yellow bar marks the selected row and
    * a sound icon shows the current sound state.
    */
   static class MainCanvas extends FullCanvas {

      private int height;
      private int width;
      private Image menuImage;
      private Image soundOnImage;
      private Image soundOffImage;
      private int[] points;
      private int selected;
      private boolean exitSelected;

      private final Apache apache;

      MainCanvas(Apache apache) {
         this.apache = apache;

         // Top y coordinate of each menu row's highlight bar, in row order 0 to 6; keyPressed maps
         // the selected index to an action.
         points = new int[] {44, 71, 93, 115, 137, 159, 181};
         // Starts on row 1, the new-game entry.
         selected = 1;
         exitSelected = false;
         width = getWidth();
         height = getHeight();

         try {
            menuImage = Image.createImage(apache.APP_MENU);
            soundOnImage = Image.createImage("/on.png");
            soundOffImage = Image.createImage("/off.png");
         } catch (IOException ioe) {
            ioe.printStackTrace();
         }
      }

      protected void keyPressed(int keyCode) {
         switch (keyCode) {
            // Both of these codes quit the application directly from the menu.
            case -6:
            case -7:
               apache.exit();
               break;
            case -1:
               // Moves the highlight one row up and stops at row 0 instead of wrapping.
               selected--;
               if (selected < 0) {
                  selected = 0;
               }
               break;
            case -2:
               // Moves the highlight one row down and stops at the last row, which is index 6.
               selected++;
               if (selected > points.length - 1) {
                  selected = points.length - 1;
               }
               break;
            case -5:
               switch (selected) {
                  case 0:
                     // Resumes the game in progress, starting level 1 only when the game canvas
                     // reports level 0.
                     if (apache.apacheCanvas.level == 0) {
                        apache.apacheCanvas.init(1);
                     }
                     apache.currentDisplayable = apache.apacheCanvas;
                     apache.display.setCurrent(apache.currentDisplayable);
                     break;
                  case 1:
                     apache.apacheCanvas.init(1);
                     apache.currentDisplayable = apache.apacheCanvas;
                     apache.display.setCurrent(apache.currentDisplayable);
                     break;
                  case 2:
                     String bestResult = "Best result : ";
                     bestResult = bestResult + apache.highScore;
                     // Shown for 4000 ms, after which the display returns to this canvas because
                     // it is passed as the next screen.
                     Alert alert = new Alert("High Scores:", bestResult, null,
                        AlertType.INFO);
                     alert.setTimeout(4000);
                     apache.display.setCurrent(alert, this);
                     break;
                  case 3:
                     // Toggles the sound flag, then starts the menu clip when sound is on or stops
                     // playback when it is off.
                     apache.apacheCanvas.sound = !apache.apacheCanvas.sound;
                     if (apache.apacheCanvas.sound) {
                        apache.apacheCanvas.sounds.playfirstSound(50);
                     } else {
                        apache.apacheCanvas.sounds.stopAll();
                     }
                     break;
                  case 4:
                     exitSelected = true;
                     break;
                  case 5:
                     apache.currentDisplayable = apache.helpForm;
                     apache.display.setCurrent(apache.currentDisplayable);
                     break;
                  case 6:
                     apache.currentDisplayable = apache.aboutForm;
                     apache.display.setCurrent(apache.currentDisplayable);
                     break;
               }
               break;
         }

         // Exiting here returns at once so no repaint is requested on a MIDlet that is ending.
         if (exitSelected) {
            apache.exit();
            return;
         }

         // serviceRepaints forces the new highlight to be drawn before the key handler returns.
         repaint();
         serviceRepaints();
      }

      protected void paint(Graphics g) {
         g.setColor(0xff, 0x70, 0x00);
         g.fillRect(0, 0, width, height);

         g.setColor(0xff, 0xff, 0x00);
         // The bar is drawn before the menu image so that it shows through behind the selected
         // row.
         g.fillRect(0, points[selected], width, 22);

         g.drawImage(menuImage, 0, 0, Graphics.TOP |Graphics.LEFT);

         if (apache.apacheCanvas.sound) {
            g.drawImage(soundOnImage, 109, 111, Graphics.TOP
                  | Graphics.LEFT);
         } else {
            g.drawImage(soundOffImage, 109, 111, Graphics.TOP
                  | Graphics.LEFT);
         }
      }

      /**
       * Playback stops whenever the menu leaves the screen and restarts in showNotify if sound is
       * on.
       */
      protected void hideNotify() {
         apache.apacheCanvas.sounds.stopAll();
      }

      protected void showNotify() {
         if (apache.apacheCanvas.sound) {
            apache.apacheCanvas.sounds.playfirstSound(50);
         }
      }
   }

   /**
    * Shows a centred splash image until a timer or the user dismisses it, then hands over to the
    * main menu.
    */
   static class SplashCanvas extends FullCanvas {

      private Timer timer;
      private Image splashImg;
      private int width;
      private int height;
      private int x;
      private int y;

      private Font bigFont;
      private Font smallFont;

      private final Apache apache;

      SplashCanvas(Apache apache) {
         this.apache = apache;

         timer = new Timer();
         width = getWidth();
         height = getHeight();
         bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
            Font.SIZE_MEDIUM);
         smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_MEDIUM);

         try {
            splashImg = Image.createImage(apache.APP_SPLASH);
         } catch (IOException ioe) {
            ioe.printStackTrace();
         }

         // Centre of the screen, used as the image anchor with HCENTER and VCENTER.
         x = getWidth() / 2;
         y = getHeight() / 2;

         // Puts itself on screen right away, so it must only be built after display has been set.
         apache.display.setCurrent(this);
      }

      protected void showNotify() {
         // Each time the splash becomes visible, a dismissal is scheduled 4000 ms later.
         timer.schedule(new CountDown(this), 4000);
      }

      protected void keyPressed(int keycode) {
         // Only these three codes skip the splash; other keys are ignored.
         if (keycode == -5 || keycode == -7 || keycode == -6) {
            dismiss();
         }
      }

      protected void pointerPressed(int x, int y) {
         dismiss();
      }

      protected void paint(Graphics g) {
         g.drawImage(splashImg, x, y, Graphics.HCENTER
            | Graphics.VCENTER);
      }

      /**
       * Cancels the timer so a key press and the countdown do not both switch screens, then shows
       * the menu.
       */
      private void dismiss() {
         timer.cancel();
         apache.currentDisplayable = apache.mainCanvas;
         apache.display.setCurrent(apache.currentDisplayable);
      }

      /**
       * Timer task that dismisses its canvas on the timer thread when the countdown runs out.
       */
      private static class CountDown extends TimerTask {

         private final SplashCanvas canvas;

         private CountDown(SplashCanvas canvas) {
            this.canvas = canvas;
         }

         public void run() {
            canvas.dismiss();
         }
      }
   }
}
