/*
 * At start, reads the application property "yun" and passes it to platformRequest, then ends the
 * MIDlet.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public class yun extends MIDlet {
    public final void startApp() {
        appUrl = getAppProperty("yun");
        launchUrl();
    }
    
    private void launchUrl() {
        try {
            platformRequest(appUrl);
            // Reached only when platformRequest throws nothing; on ConnectionNotFoundException the
            // trace is printed and the MIDlet keeps running.
            notifyDestroyed();
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static String appUrl;
    
    public final void pauseApp() {
        
    }
    
    public final void destroyApp(boolean unconditional) {
        
    }
}
