package evvovo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import evvovo.properties.JXPropertyDepository;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Drives the program as a user does: starts it through Main, clicks its menu items, answers its
 * dialogs and reads its log. The tests run in a copy of the working directory (target/run).
 */
public final class ProgramDriver {

	/** How long a step may take, in milliseconds. */
	public static final long TIMEOUT = 60000;

	/** The status given to System.exit, or null while the program has not tried to end. */
	public static volatile Integer exitStatus;

	private ProgramDriver() {
	}

	/** Removes the configuration that earlier runs wrote; the program writes its defaults again. */
	public static void resetConfiguration() {
		new File("conf", "configuration.xml").delete();
	}

	/** Starts the program with its main method and waits until the main window shows its preset. */
	public static JFrame start() {
		trapExit();
		Main.main(new String[0]);
		return waitForMainFrame();
	}

	/** Waits for the main window and for the splash window to close. */
	public static JFrame waitForMainFrame() {
		JFrame frame = waitFor("main window", () -> mainFrames().isEmpty() ? null : mainFrames().get(0));
		waitFor("log", () -> log(frame).contains(JXConfiguration.FOP_XCONF_PATH) ? frame : null);
		return frame;
	}

	/** Makes the program's System.exit record its status and throw instead of ending the test JVM. */
	@SuppressWarnings("removal")
	public static void trapExit() {
		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(Permission permission) {
				}

				@Override
				public void checkExit(int status) {
					for (StackTraceElement element : new Throwable().getStackTrace()) {
						if (element.getClassName().startsWith("evvovo.JX") || element.getClassName().equals("evvovo.Main")) {
							exitStatus = status;
							throw new SecurityException("exit " + status);
						}
					}
				}
			});
		}
	}

	/** The text of a bundle, as the program reads it. */
	public static String text(String category, String key) {
		return JXPropertyDepository.getInstance().getString(category, key);
	}

	/** The open main windows. */
	public static List<JFrame> mainFrames() {
		List<JFrame> frames = new ArrayList<>();
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && f instanceof JFrame && text("label", "main_title").equals(f.getTitle())) {
				frames.add((JFrame) f);
			}
		}
		return frames;
	}

	/** The menu item of a main window with the text of the menu bundle key. */
	public static JMenuItem menuItem(JFrame frame, String menuKey) {
		String label = text("menu", menuKey);
		JMenuBar bar = frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
				JMenuItem item = bar.getMenu(i).getItem(j);
				if (item != null && label.equals(item.getText())) {
					return item;
				}
			}
		}
		return null;
	}

	/** Clicks a menu item of a main window, as a user does, without waiting for its job. */
	public static void click(JFrame frame, String menuKey) {
		JMenuItem item = menuItem(frame, menuKey);
		assertNotNull("menu item " + menuKey, item);
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Clicks a button without waiting for what it starts. */
	public static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Closes a window with its close box, without waiting for what that starts. */
	public static void close(Window window) {
		SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
	}

	/** Waits for the program's file dialog, chooses the file and approves it. */
	public static void chooseFile(File file) {
		JFileChooser chooser = waitFor("file dialog", () -> find(JFileChooser.class));
		onEdt(() -> {
			chooser.setSelectedFile(file.getAbsoluteFile());
			chooser.approveSelection();
			return null;
		});
		waitFor("file dialog closed", () -> find(JFileChooser.class) == null ? Boolean.TRUE : null);
	}

	/** Waits for an option dialog whose message holds the text and returns its pane. */
	public static JOptionPane optionPane(String messagePart) {
		return waitFor("dialog: " + messagePart, () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog) {
					JOptionPane pane = find(w, JOptionPane.class);
					if (pane != null && String.valueOf(pane.getMessage()).contains(messagePart)) {
						return pane;
					}
				}
			}
			return null;
		});
	}

	/** Waits for a showing dialog with the title. */
	public static JDialog dialog(String title) {
		return waitFor("dialog " + title, () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			return null;
		});
	}

	/** Shows a tab of the preset editor of a main window and returns its content. */
	public static Component tab(JFrame frame, int index) {
		return onEdt(() -> {
			JTabbedPane tabs = find(frame, JTabbedPane.class);
			tabs.setSelectedIndex(index);
			return tabs.getComponentAt(index);
		});
	}

	/** Selects the item in the combo box of a container that holds it. */
	public static void select(Component component, Object item) {
		onEdt(() -> {
			for (JComboBox<?> box : findAll(component, JComboBox.class)) {
				for (int i = 0; i < box.getItemCount(); i++) {
					if (item.equals(box.getItemAt(i))) {
						box.setSelectedIndex(i);
						return null;
					}
				}
			}
			throw new AssertionError(item);
		});
	}

	/** Finds the button of the text in a container. */
	public static AbstractButton button(Component component, String text) {
		for (AbstractButton button : findAll(component, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		return null;
	}

	/** Answers an option dialog with a value (an option, or the text of an input dialog). */
	public static void answer(JOptionPane pane, Object value, boolean input) {
		onEdt(() -> {
			if (input) {
				pane.setInputValue(value);
				pane.setValue(JOptionPane.OK_OPTION);
			} else {
				pane.setValue(value);
			}
			return null;
		});
	}

	/** The log text of a main window. */
	public static String log(JFrame frame) {
		return onEdt(() -> find(frame, JTextArea.class).getText());
	}

	/** Waits until the log of the window holds the text. */
	public static String waitForLog(JFrame frame, String part) {
		return waitFor("log: " + part, () -> {
			String log = log(frame);
			return log.contains(part) ? log : null;
		});
	}

	/** Finds the first showing component of the type in any window. */
	public static <T> T find(Class<T> type) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				T found = find(w, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Finds the first component of the type in a container. */
	public static <T> T find(Component component, Class<T> type) {
		List<T> all = findAll(component, type);
		return all.isEmpty() ? null : all.get(0);
	}

	/** Finds every component of the type in a container, in the order of the tree. */
	public static <T> List<T> findAll(Component component, Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(component, type, found);
		return found;
	}

	private static <T> void collect(Component component, Class<T> type, List<T> found) {
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				collect(child, type, found);
			}
		}
	}

	/** Runs the call on the event dispatch thread and returns its result. */
	public static <T> T onEdt(Callable<T> call) {
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				return call.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(call.call());
				} catch (Exception e) {
					error.set(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (error.get() != null) {
			throw new RuntimeException(error.get());
		}
		return result.get();
	}

	/** Polls the condition until it gives a value other than null. */
	public static <T> T waitFor(String what, Callable<T> condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			try {
				T value = condition.call();
				if (value != null) {
					return value;
				}
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			} catch (Exception e) {
				// not there yet
			}
		}
		fail("timed out waiting for " + what);
		return null;
	}

	/** Reads a text file. */
	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Copies a test resource into a folder and returns the copy. */
	public static File resource(String name, Path folder) throws IOException {
		Path target = folder.resolve(name);
		try (InputStream in = ProgramDriver.class.getResourceAsStream("/" + name)) {
			Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
		}
		return target.toFile();
	}
}
