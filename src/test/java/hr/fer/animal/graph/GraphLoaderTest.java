/*
 * Checks GraphLoader against the shipped data files. main prints the graph as an indented tree,
 * loadGraph links nodes through their yes and no answers, and a missing graph file gives null.
 * Each printed line has tabs for depth, the answer that leads there, then id, question number and
 * text, separated by tabs.
 */
package hr.fer.animal.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class GraphLoaderTest {

	@Test
	public void mainPrintsEveryNodeUnderItsParent() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// UTF-8 on both sides keeps letters such as ž intact when the buffer is turned back into a
		// String. The finally block restores the console even if main throws.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			GraphLoader.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String graph = printed.toString(StandardCharsets.UTF_8);
		assertTrue(graph.startsWith("1\t1\tJe li vaša životinja sisavac?\n"));
		assertTrue(graph.contains("\n\tno: 3\t5\tIma li perje?\n\t\tyes: 10\t6\tLeti li?\n"));
		assertTrue(graph.contains("\n\t\tno: 11\t3\tJe li veća od čovjeka?\n\t\t\tyes: 14\t17\tKrokodil\n\t\t\tno: 15\t18\tŽaba\n"));
	}

	@Test
	public void loadGraphJoinsQuestionsToTheirAnswers() {
		Node root = GraphLoader.loadGraph("data/nodes.tsv", "data/graph.tsv");
		assertEquals(1, root.getId());
		assertFalse(root.isTerminal());
		// Node 11 is reached by no, no from the root. It carries the same number and text as the
		// root's yes child, so two places in the graph share one entry of the nodes file.
		Node bigger = root.getNo().getNo();
		assertEquals(11, bigger.getId());
		assertEquals(root.getYes().getNum(), bigger.getNum());
		assertEquals(root.getYes().getText(), bigger.getText());
		assertTrue(bigger.getYes().isTerminal());
		assertEquals("Krokodil", bigger.getYes().getText());
		assertEquals("Žaba", bigger.getNo().getText());
	}

	@Test
	public void loadGraphGivesNullForMissingFile() {
		// Only the graph file is missing here; the nodes file is the real one.
		assertNull(GraphLoader.loadGraph("data/nodes.tsv", "data/missing.tsv"));
	}
}
