package evvovo;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

/**
 * This class is to set a menu for Mac OS X.
 */
public class JXMenuModifierForMacOSX {


    /**
     * Setup job of some menu items for Mac OS X.
     */
    public static void setupMenu() {
        final JXController controller = JXController.getInstance();
        Application application = Application.getApplication();

        application.setEnabledAboutMenu(true);
        application.setEnabledPreferencesMenu(true);
        application.addApplicationListener(new ApplicationAdapter() {
            public void handleAbout(ApplicationEvent ae) {
                controller.showSplashScreenFrame();
                // Marking the event handled keeps the system from showing its own About box.
                ae.setHandled(true);
            }

            public void handleQuit(ApplicationEvent ae) {
                controller.exit(true);
                // Leaving the quit unhandled stops the system from quitting by itself, so whether
                // the application ends is left to controller.exit.
                ae.setHandled(false);
            }

            public void handlePreferences(ApplicationEvent ae) {
                controller.showConfigurationFrame();
                ae.setHandled(true);
            }
        });
    }
}
