/*
 * Checks that the CLIPS rules ClipsGuiUtil writes from a graph lead every yes/no path from the
 * root to the animal at its end. Each test loads a graph, writes its rules to a temporary file and
 * checks that the rule names are unique. It then loads the rules into one CLIPS environment and
 * replays each path from a reset plus the initial state fact. The second test uses a small graph
 * in which nodes share questions and animals, so the rules must tell these paths apart.
 */
package hr.fer.animal.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hr.fer.animal.graph.GraphLoader;
import hr.fer.animal.graph.Node;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.clipsrules.jni.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClipsGuiUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// Plays every path from the root through the rules built from the graph, checking where each one ends
	private void playEveryPath(Node root) throws Exception {
		File rules = folder.newFile("rules.clp");
		ClipsGuiUtil.buildRules(root, rules.getPath());
		Set<String> ruleNames = new HashSet<>();
		// Collects every defrule name; add returns false on a repeated name, which fails the test.
		Matcher ruleName = Pattern.compile("\\(defrule (\\S+)").matcher(Files.readString(rules.toPath()));
		while(ruleName.find()) assertTrue(ruleNames.add(ruleName.group(1)));

		Map<Integer, Node> nodeIntMapping = new HashMap<>();
		ClipsGuiUtil.initNodeIntMapping(nodeIntMapping, root);
		Environment clips = new Environment();
		clips.load(rules.getPath());
		playFrom(clips, root, root, "", nodeIntMapping);
	}

	/**
	 * Walks the graph depth first, building the answers as a string of y and n. At each leaf it
	 * replays that string against CLIPS, one replay per path. Each replay starts from a fresh
	 * reset, so paths share no facts.
	 */
	private void playFrom(Environment clips, Node root, Node node, String answers, Map<Integer, Node> nodeIntMapping) throws Exception {
		if(node.isTerminal()) {
			clips.reset();
			ClipsGuiUtil.addInitStateFact(clips, root);
			for(char answer : answers.toCharArray()) {
				// Before each answer, the state must not yet be terminal and a question must be
				// readable. The character y gives a true answer fact; any other character gives
				// false.
				assertFalse(answers, ClipsGuiUtil.checkIsTerminal(clips));
				ClipsGuiUtil.getQuestion(clips, nodeIntMapping);
				ClipsGuiUtil.addAnswerFact(clips, answer == 'y');
				clips.run();
			}
			assertTrue(answers, ClipsGuiUtil.checkIsTerminal(clips));
			// After the last answer, the state must be terminal and name the leaf's animal. The
			// answers string is the assertion message, so a failure shows which path broke.
			assertEquals(answers, node.getText(), ClipsGuiUtil.getAnimal(clips, nodeIntMapping));
			return;
		}
		playFrom(clips, root, node.getYes(), answers + "y", nodeIntMapping);
		playFrom(clips, root, node.getNo(), answers + "n", nodeIntMapping);
	}

	@Test
	public void rulesPlayEveryPathOfShippedGraph() throws Exception {
		playEveryPath(GraphLoader.loadGraph("data/nodes.tsv", "data/graph.tsv"));
	}

	@Test
	public void rulesTellSharedNodeApartByPreviousNode() throws Exception {
		// node 4 is reached from both 2 and 3; question 5 stands at 4 and at 7
		File nodes = folder.newFile("nodes.tsv");
		// Five questions numbered 1 to 5 and five animals numbered 11 to 15.
		Files.write(nodes.toPath(), List.of("1\tA?", "2\tB?", "3\tC?", "4\tD?", "5\tE?",
				"11\tw", "12\tx", "13\ty", "14\tz", "15\tv"));
		File graph = folder.newFile("graph.tsv");
		// Rows with four fields are questions, with their yes and no ids last; rows with two
		// fields are leaves. Ids 7 and 8 both carry question 5, and ids 5 and 12 both carry animal
		// 11.
		Files.write(graph.toPath(), List.of("1\t1\t2\t3", "2\t2\t4\t5", "3\t3\t4\t7", "4\t4\t6\t8",
				"5\t11", "6\t12", "7\t5\t9\t10", "8\t5\t11\t12", "9\t13", "10\t14", "11\t15", "12\t11"));
		playEveryPath(GraphLoader.loadGraph(nodes.getPath(), graph.getPath()));
	}
}
