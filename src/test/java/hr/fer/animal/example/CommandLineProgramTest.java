/*
 * Runs the console game from start to finish. It swaps System.in for a fixed string of answers and
 * System.out for a byte buffer, then checks the questions printed and the animal reached. The
 * streams saved when the test object is built are put back after each test, so later tests print
 * to the real console again.
 */
package hr.fer.animal.example;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

public class CommandLineProgramTest {
	private final InputStream in = System.in;
	private final PrintStream out = System.out;

	/**
	 * Answers go in one per line. By the time main returns, the buffer holds the whole dialogue.
	 * Both streams use UTF-8 so Croatian letters in the expected text compare equal.
	 */
	private String play(String answers) throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(answers.getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		CommandLineProgram.main(new String[0]);
		return printed.toString(StandardCharsets.UTF_8);
	}

	@After
	public void restore() {
		System.setIn(in);
		System.setOut(out);
	}

	@Test
	public void questionAtSecondPlaceLeadsToItsOwnAnimal() throws Exception {
		// The answers are no, no, yes, each written in a different case. The test expects case not
		// to matter and the third question to lead to Krokodil.
		String printed = play("false\nFALSE\nTrue\n");
		assertTrue(printed.contains("Answer following question with True/False\nIma li perje?\n"));
		assertTrue(printed.endsWith("Je li veća od čovjeka?\nYour animal is: Krokodil\n"));
	}

	@Test
	public void answerOtherThanTrueOrFalseAsksTheQuestionAgain() throws Exception {
		// Both maybe and the empty line are refused with the message, which shows the input
		// upper-cased, and the same question is asked again. A refused line counts as no answer,
		// so the path still ends at Krokodil.
		String printed = play("false\nmaybe\n\nFALSE\nTrue\n");
		assertTrue(printed.contains("Ima li perje?\nfact needs to be 'TRUE' or 'FALSE', given MAYBE\n"
				+ "Answer following question with True/False\nIma li perje?\n"
				+ "fact needs to be 'TRUE' or 'FALSE', given \n"));
		assertTrue(printed.endsWith("Your animal is: Krokodil\n"));
	}
}
