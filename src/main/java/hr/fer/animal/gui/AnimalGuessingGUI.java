/*
 * Swing front end for the same CLIPS game. The constructor loads the graph, writes rules to
 * data/rules.clp and loads them into one Environment that every game reuses, and each game
 * restarts that environment and seeds the root state. Buttons drive the flow. Start shows the
 * first question, and each DA/NE button asserts an answer fact, runs the rules and shows the next
 * question. Once a terminal fact exists, the window shows the animal and a restart button instead.
 */
package hr.fer.animal.gui;

import hr.fer.animal.graph.GraphLoader;
import hr.fer.animal.graph.Node;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.sf.clipsrules.jni.CLIPSException;
import net.sf.clipsrules.jni.Environment;

public class AnimalGuessingGUI extends JFrame {
	private static final long serialVersionUID = 1L;
	private static final String WINDOW_TITLE = "Igra pogađanja životinja.";
	private static final String WELCOME_MESSAGE = "Zamislite životinju!";
	private static final String START_BUTTON_TEXT = "Započni igru";
	private static final String NODES_FILE_NAME = "data/nodes.tsv";
	private static final String GRAPH_FILE_NAME = "data/graph.tsv";
	private static final String RULES_FILE_NAME = "data/rules.clp";
	private static final int WIDTH = 600;
	private static final int HEIGHT = 400;
	
	private JPanel centerPanel;
	private JPanel buttonPanel;
	private JLabel question;
	private JButton btnYes;
	private JButton btnNo;
	private JButton btnStart;
	private JButton btnRestart;
	
	private Environment clips;
	/**
	 * Maps node numbers to Nodes, used to turn the current state into question and answer text.
	 */
	private Map<Integer, Node> nodeIntMapping;
	private Node root;
	
	public AnimalGuessingGUI() {
		setSize(WIDTH, HEIGHT);
		
		// CLIPS and the graph must be ready before initGUI, because initGUI calls resetApp, which
		// restarts the environment.
		initClips();
		initGUI();
		
		setTitle(WINDOW_TITLE);
	    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	    setVisible(true);
	}

	/**
	 * Order matters: reset removes the previous game's facts, and only after that is the root
	 * state asserted for the new game.
	 */
	private void restartClips() {
		try {
			clips.reset();
			clips.run();
			ClipsGuiUtil.addInitStateFact(clips, root);
		} catch (CLIPSException e) {
			System.err.println("Exception while starting clips. Shutting down.");
			System.exit(-3);
		}
	}

	/**
	 * Exits the JVM with -1 if the rules file cannot be written and -2 if CLIPS cannot load it;
	 * restartClips exits with -3.
	 */
	private void initClips() {
		root = GraphLoader.loadGraph(NODES_FILE_NAME, GRAPH_FILE_NAME);
		nodeIntMapping = new HashMap<>();
		ClipsGuiUtil.initNodeIntMapping(nodeIntMapping, root);
		
		try {
			ClipsGuiUtil.buildRules(root, RULES_FILE_NAME);
			clips = new Environment();
			clips.load(RULES_FILE_NAME);
		} catch (FileNotFoundException | UnsupportedEncodingException e) {
			System.err.println("Couldn't load rules. Shutting down.");
			System.exit(-1);
		} catch (CLIPSException e) {
			System.err.println("Couldn't load clips. Shutting down.");
			System.exit(-2);
		}
	}

	private void initGUI() {
		setLayout(new BorderLayout());
		centerPanel = new JPanel();
		add(centerPanel, BorderLayout.CENTER);
		buttonPanel = new JPanel(new FlowLayout());
		add(buttonPanel, BorderLayout.SOUTH);
		question = new JLabel();
		centerPanel.add(question);
		question.setFont(question.getFont().deriveFont(40.0f));
		
		resetApp();
	}

	private void resetApp() {
		restartClips();
		question.setText(WELCOME_MESSAGE);
		btnStart = new JButton(START_BUTTON_TEXT);
		// Clears the previous screen's buttons, including any restart button; each reset creates a
		// fresh start button and listener.
		buttonPanel.removeAll();
		buttonPanel.repaint();
		buttonPanel.add(btnStart);
		btnStart.setFont(btnStart.getFont().deriveFont(20.0f));
		
		btnStart.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(() -> {
					try {
						presentNextQuestion();
					} catch (Exception e1) {
						// Failures are only printed, and the welcome screen stays.
						System.out.println("Error while obtaining next question from clips.");
					}
				});
			}
		});
	}

	private void presentNextQuestion() throws CLIPSException {
		// The end check comes first, so an answer that leads to a leaf shows the result rather
		// than another question.
		if(ClipsGuiUtil.checkIsTerminal(clips)) {
			presentResult();
			return;
		}
		
		String questionStr = ClipsGuiUtil.getQuestion(clips, nodeIntMapping);
		question.setText(questionStr);
		// A new DA/NE pair is created for every question, and removeAll below drops the previous
		// pair with its listeners.
		btnYes = new JButton("DA");
		btnYes.setFont(btnYes.getFont().deriveFont(20.0f));
		btnYes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processAnswer(Boolean.TRUE);
			}
		});
		btnNo = new JButton("NE");
		btnNo.setFont(btnNo.getFont().deriveFont(20.0f));
		btnNo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processAnswer(Boolean.FALSE);
			}
		});
		
		buttonPanel.removeAll();
		buttonPanel.repaint();
		buttonPanel.add(btnYes);
		buttonPanel.add(btnNo);
	}

	private void processAnswer(Boolean answer) {
		// Deferred onto the event queue; any failure while asserting, running or presenting is
		// printed and leaves the current question showing.
		SwingUtilities.invokeLater(() -> {
			try {
				ClipsGuiUtil.addAnswerFact(clips, answer);
				clips.run();
				
				presentNextQuestion();
			} catch (Exception e) {
				System.err.println("Error while adding fact to clips.");
			}
		});
	}
	
	private void presentResult() throws CLIPSException {
		question.setText(
				new StringBuilder("Vaša životinja je ").
						append(ClipsGuiUtil.getAnimal(clips, nodeIntMapping)).
						toString());
		buttonPanel.removeAll();
		buttonPanel.repaint();
		btnRestart = new JButton("Zaigraj ponovo");
		btnRestart.setFont(btnRestart.getFont().deriveFont(20.0f));
		buttonPanel.add(btnRestart);

		btnRestart.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reuses the same window and environment without rebuilding the rules.
				resetApp();
			}
		});
	}

	public static void main(String[] args) {
		try {
			// If the system look and feel cannot be set, the default one stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e2) {
		}
		SwingUtilities.invokeLater(() -> new AnimalGuessingGUI());
	}

}
