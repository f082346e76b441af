/*
 * Starts the program once and runs its main-window jobs in name order against one shared frame.
 * The order matters: the window-count test closes every extra window, so the later tests see only
 * the first window. The exit tests answer No first and check that exitStatus stays null. g_ then
 * answers Yes, after which the program has ended, so it must stay last.
 */
package evvovo;

import static evvovo.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start and the jobs of the main window: new window, clear log, version, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainWindowTest {

	/**
	 * The first main window, shared by every test in name order; no test but the last ends it.
	 */
	private static JFrame frame;

	@BeforeClass
	public static void startProgram() {
		// Deleting conf/configuration.xml makes the program write its defaults again, so the
		// status report checked first shows the default values.
		resetConfiguration();
		frame = start();
	}

	@Test
	public void a_startShowsTheStatusReportAndNoWarning() {
		String log = log(frame);
		assertTrue(log, log.contains("fop-1.0.jar"));
		assertTrue(log, log.contains(text("line", "preset_dir") + JXConfiguration.getInstance().getPresetDirectory()));
		assertTrue(log, log.contains("1" + text("line", "preset_file_num")));
		assertTrue(log, log.contains(text("line", "transformer_factory_impl") + JXConfiguration.SAXON));
		assertTrue(log, log.contains(JXConfiguration.FOP_XCONF_PATH));
		assertNull("no start-up warning", find(JOptionPane.class));
		// Exactly one main window right after start; the window-count test relies on starting from
		// one.
		assertEquals(1, mainFrames().size());
	}

	@Test
	public void b_newWindowIsDisabledAtThreeWindows() {
		click(frame, "create_frame");
		// waitFor polls until the callable gives non-null, so the condition turns false into null
		// instead of Boolean.FALSE.
		waitFor("second window", () -> mainFrames().size() == 2 ? Boolean.TRUE : null);
		// At two windows the action must still be enabled; only the third window disables it.
		assertTrue(onEdt(() -> menuItem(frame, "create_frame").isEnabled()));
		click(frame, "create_frame");
		waitFor("third window", () -> mainFrames().size() == 3 ? Boolean.TRUE : null);
		// At three windows the action is disabled in every window, not only in the one that was
		// clicked.
		for (JFrame each : mainFrames()) {
			assertFalse(onEdt(() -> menuItem(each, "create_frame").isEnabled()));
		}
		// closing a window that is not the last one asks nothing and enables the action again
		JFrame last = mainFrames().stream().filter(f -> f != frame).findFirst().get();
		// close only queues WINDOW_CLOSING on the event thread, so the count is polled afterwards.
		close(last);
		waitFor("two windows", () -> mainFrames().size() == 2 ? Boolean.TRUE : null);
		assertTrue(onEdt(() -> menuItem(frame, "create_frame").isEnabled()));
		for (JFrame each : mainFrames()) {
			if (each != frame) {
				close(each);
			}
		}
		// The remaining tests expect frame to be the only window; an extra window would change
		// what closing the last window asks.
		waitFor("one window", () -> mainFrames().size() == 1 ? Boolean.TRUE : null);
	}

	@Test
	public void c_clearLogEmptiesTheLog() {
		assertFalse(log(frame).isEmpty());
		click(frame, "clear_log");
		waitFor("empty log", () -> log(frame).isEmpty() ? Boolean.TRUE : null);
	}

	@Test
	public void d_versionShowsTheSplashWindowAndAClickClosesIt() {
		click(frame, "version");
		// The version window is told apart from a main window by having a label with the version
		// text but no JTextArea, because each main window holds its log in a JTextArea.
		Window splash = waitFor("version window", () -> {
			for (Window w : Window.getWindows()) {
				JLabel label = find(w, JLabel.class);
				if (w.isShowing() && label != null && label.getText().contains(text("label", "version"))
						&& find(w, JTextArea.class) == null) {
					return w;
				}
			}
			return null;
		});
		onEdt(() -> {
			// A single click (click count 1) at (5,5) inside the window, sent as MOUSE_CLICKED on
			// the event thread like a real click.
			splash.dispatchEvent(new MouseEvent(splash, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
			return null;
		});
		waitFor("version window closed", () -> splash.isShowing() ? null : Boolean.TRUE);
	}

	@Test
	public void e_exitAsksAndNoKeepsTheProgram() {
		click(frame, "exit");
		// No keeps the program running; the pane is answered with setValue because this is an
		// option dialog, not an input dialog.
		answer(optionPane(text("label", "exit_confirm")), JOptionPane.NO_OPTION, false);
		waitFor("dialog closed", () -> find(JOptionPane.class) == null ? Boolean.TRUE : null);
		// exitStatus null shows that no System.exit was attempted.
		assertNull(exitStatus);
		assertTrue(frame.isShowing());
	}

	@Test
	public void f_closingTheLastWindowAsksBeforeEnding() {
		// Closing the only main window asks with its own message, window_close_exit_confirm, not
		// the exit_confirm of the menu item.
		close(frame);
		answer(optionPane(text("label", "window_close_exit_confirm")), JOptionPane.NO_OPTION, false);
		waitFor("dialog closed", () -> find(JOptionPane.class) == null ? Boolean.TRUE : null);
		assertNull(exitStatus);
		assertTrue(frame.isShowing());
	}

	@Test
	public void g_exitWithYesEndsTheProgram() {
		click(frame, "exit");
		answer(optionPane(text("label", "exit_confirm")), JOptionPane.YES_OPTION, false);
		// Yes leads to System.exit(0); trapExit records the 0 here instead of ending the test JVM.
		waitFor("exit", () -> exitStatus);
		assertEquals(Integer.valueOf(0), exitStatus);
	}
}
