/*
 * The MIDlet entry point for the game. The constructor stores itself in the static instance and
 * builds and initialises one GameCanvas. startApp fetches the Display and shows that canvas.
 * destroyApp releases the canvas, clears the reference and calls notifyDestroyed, and both the
 * EXIT command and the static shutdown go through destroyApp.
 */
package MILE;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class MILEENTRY extends MIDlet implements CommandListener {

   /**
    * Set only in startApp, so it stays null until the platform first starts the MIDlet.
    */
   public static Display display;
   
   public GameCanvas canvas;
   public static MILEENTRY instance;

   public MILEENTRY() {
   
      instance = this;

      if (canvas == null) {
        canvas = new GameCanvas();
        
        canvas.init();
      }
    
   }

   public final void startApp() {
    display = Display.getDisplay(this);
    display.setCurrent(canvas);   
   }

   public final void pauseApp() {
   }

   public final void destroyApp(boolean unconditional) {
    canvas.release();
    canvas = null; 
    notifyDestroyed();        
   }
  
   public final void commandAction(Command c, Displayable s) {
      if (c.getCommandType() == Command.EXIT) {
         destroyApp(true);
         notifyDestroyed();
      }
   }

   public static final void shutdown() {
      instance.destroyApp(true);
      instance.notifyDestroyed();
      instance = null;
   }
}
