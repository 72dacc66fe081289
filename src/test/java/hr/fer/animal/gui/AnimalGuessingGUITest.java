/*
 * Drives the Swing game window through one whole round. It clicks buttons found by their labels
 * and reads the single label's text after each click. All Swing work runs on the event dispatch
 * thread through invokeAndWait. The window is disposed in finally, so a failing assertion leaves
 * no frame open.
 */
package hr.fer.animal.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class AnimalGuessingGUITest {
	private AnimalGuessingGUI gui;

	/**
	 * Searches the component tree depth first and returns the first component of the given type,
	 * or null when none matches. When text is given, the button label must also match. Text must
	 * therefore be null unless type is a button class, or the cast to AbstractButton fails.
	 */
	private <T extends Component> T find(Container container, Class<T> type, String text) {
		for(Component component : container.getComponents()) {
			if(type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText())))
				return type.cast(component);
			if(component instanceof Container) {
				T found = find((Container) component, type, text);
				if(found != null) return found;
			}
		}
		return null;
	}

	private String press(String buttonText) throws Exception {
		SwingUtilities.invokeAndWait(() -> find(gui.getContentPane(), AbstractButton.class, buttonText).doClick());
		// the buttons hand their work on with invokeLater
		SwingUtilities.invokeAndWait(() -> { });
		// An empty task runs only after everything queued before it. The second one also waits for
		// work that the first batch queued in turn.
		SwingUtilities.invokeAndWait(() -> { });
		// The first JLabel in the tree is taken to be the game's text.
		return find(gui.getContentPane(), JLabel.class, null).getText();
	}

	@Test
	public void playsToAnAnimalAndStartsAgain() throws Exception {
		SwingUtilities.invokeAndWait(() -> gui = new AnimalGuessingGUI());
		try {
			assertEquals("Zamislite životinju!", find(gui.getContentPane(), JLabel.class, null).getText());
			assertEquals("Je li vaša životinja sisavac?", press("Započni igru"));
			assertEquals("Ima li perje?", press("NE"));
			assertEquals("Je li veća od čovjeka?", press("NE"));
			// Answering no, no, yes reaches Krokodil, the same path the console test takes.
			// Zaigraj ponovo then returns to the start screen.
			assertEquals("Vaša životinja je Krokodil", press("DA"));
			assertEquals("Zamislite životinju!", press("Zaigraj ponovo"));
			assertEquals("Je li vaša životinja sisavac?", press("Započni igru"));
		} finally {
			SwingUtilities.invokeAndWait(gui::dispose);
		}
	}
}
