/*
 * Runs a MIDlet that shows one PrayerCanvas, starting its animation on start and stopping it on
 * pause or destroy. It can also register a push-registry wakeup alarm before exiting, clear that
 * alarm, and pass vibration and backlight requests to the display obtained in the constructor.
 */
package gallara;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.PrayerCanvas;

public class FonMidlet extends MIDlet {

    private static Display display = null;
    private static PrayerCanvas canvas = null;

    public FonMidlet() {
        display = Display.getDisplay(this);
    }

    @Override
	public void startApp() {
        // The static canvas is built once, so resuming after a pause reuses it and its state.
        if (canvas == null) {
            canvas = new PrayerCanvas(this);
        }
        display.setCurrent(canvas);
        canvas.startAnimation();
    }

    @Override
	public void pauseApp() {
        canvas.stopAnimation();
    }

    @Override
	public void destroyApp(boolean unconditional) {
        canvas.stopAnimation();
    }


    public final void scheduleExit(long wakeupTimeMillis) {
        try {
            if (wakeupTimeMillis > 0L) {
                // Ставим нового будильника
                String midletName = getClass().getName();
                // The alarm is set 5000 ms early: a wakeup of 60000 registers 55000; zero or
                // negative skips registration.
                PushRegistry.registerAlarm(midletName, wakeupTimeMillis - 5000L);
            }

            destroyApp(false);
        } catch (Exception ex) { ex.printStackTrace(); }

        // Runs even when registration or destroyApp throws, because the catch only logs.
        notifyDestroyed();
    }
    
    public void clearAlarm() {
      // Очищаем существующего будильника
              String midletName = getClass().getName();
              try {
				// Under PushRegistry, a time of 0 cancels any registered alarm.
				PushRegistry.registerAlarm(midletName, 0L );
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
    
    }
    
    public void vibrate(int lenMillis)
    {
    	System.out.println("Vibro: "+lenMillis);
    	display.vibrate(lenMillis);
    }
    
    public void flashBacklight(int lenMillis)
    {
    	System.out.println("flashBacklight: "+lenMillis);
    	display.flashBacklight(lenMillis);
    }

}
