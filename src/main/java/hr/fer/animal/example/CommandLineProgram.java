/*
 * Runs a console animal-guessing game on top of CLIPS. main loads the question graph, writes CLIPS
 * rules generated from it to a file and loads them, then seeds a state fact holding the root's
 * number. Each round reads the current state fact and prints that node's question. It then asserts
 * the user's TRUE/FALSE as an answer fact and runs the engine, whose rules move the state to the
 * chosen child and assert a terminal fact on reaching a leaf. Once that fact exists, the loop ends
 * and the leaf's text is printed as the animal.
 */
package hr.fer.animal.example;

import hr.fer.animal.graph.GraphLoader;
import hr.fer.animal.graph.Node;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import net.sf.clipsrules.jni.CLIPSException;
import net.sf.clipsrules.jni.Environment;
import net.sf.clipsrules.jni.FactAddressValue;
import net.sf.clipsrules.jni.MultifieldValue;
import net.sf.clipsrules.jni.PrimitiveValue;

public class CommandLineProgram {
	public static void main(String args[]) throws CLIPSException, FileNotFoundException, UnsupportedEncodingException {
		Node root = GraphLoader.loadGraph("data/nodes.tsv", "data/graph.tsv");
		// Keyed by node number, the value state facts carry, so a state fact can be turned back
		// into its Node for question and answer text.
		Map<Integer, Node> nodeIntMapping = new HashMap<>();
		initNodeIntMapping(nodeIntMapping, root);
		String rulesFilename = "rules.clp";
		// The rules file must exist before clips.load reads it, and it is regenerated from the
		// graph on every start.
		buildRules(root, rulesFilename);

		Scanner sc = new Scanner(System.in);
		Environment clips = new Environment();
		clips.load(rulesFilename);
		clips.reset();
		clips.run();
		
		// Every generated rule needs both a state and an answer fact, so this seed alone fires
		// nothing until the first answer is run.
		addInitStateFact(clips, root);
		
		boolean terminal = checkIsTerminal(clips);
		while(!terminal) {
			String answer = askQuestion(sc, clips, nodeIntMapping);
			try {
				addAnswerFact(clips, answer);
			} catch(IllegalArgumentException e) {
				System.out.println(e.getMessage());
				// Invalid input asserts nothing, and continue skips run and the terminal check, so
				// the same question is asked again.
				continue;
			}
			clips.run();
			terminal = checkIsTerminal(clips);
		}
		
		outputAnimal(clips, nodeIntMapping);

		clips.reset();
	}

	private static void addInitStateFact(Environment clips, Node root) throws CLIPSException {
		clips.eval(new StringBuilder("(assert (state (statenum ").
				append(root.getNum()).
				append(")))").toString());
	}

	/**
	 * Walks the tree depth-first and records each node under its number. Leaves stop the
	 * recursion, so every non-terminal node must have both children set, and a node reached twice
	 * is stored again under the same key.
	 */
	private static void initNodeIntMapping(Map<Integer, Node> nodeIntMapping, Node node) {
		nodeIntMapping.put(node.getNum(), node);
		
		if(node.isTerminal()) return;
		
		initNodeIntMapping(nodeIntMapping, node.getNo());
		initNodeIntMapping(nodeIntMapping, node.getYes());
	}

	private static void outputAnimal(Environment clips, Map<Integer, Node> nodeIntMapping) throws CLIPSException {
		int currState = getStateNum(clips);
		System.out.println(new StringBuilder("Your animal is: ").
									append(nodeIntMapping.get(currState).getText()).
									toString());
	}

	private static void addAnswerFact(Environment clips, String answer) throws CLIPSException {
		// Case-insensitive and whitespace-tolerant: " true " becomes TRUE, while "yes" or an empty
		// line is rejected.
		String ans = answer.trim().toUpperCase();
		if(!ans.equals("TRUE") && !ans.equals("FALSE"))
			throw new IllegalArgumentException(
					new StringBuilder("fact needs to be 'TRUE' or 'FALSE', given ").
							append(ans).
							toString());
		
		clips.eval(new StringBuilder("(assert (answer (q ").
										append(ans).
										append(")))").
										toString());
	}

	private static int getStateNum(Environment clips) throws CLIPSException {
		// Precondition: at least one state fact exists, because the first match is read unchecked.
		// The rules keep exactly one by retracting the old state before asserting the new one.
		String command = "(find-fact ((?f state)) TRUE)"; 
		MultifieldValue mv = (MultifieldValue) clips.eval(command); 
		FactAddressValue favState = (FactAddressValue) mv.get(0);
		PrimitiveValue pvStateNum = favState.getSlotValue("statenum");
		if(!pvStateNum.isInteger())
			throw new RuntimeException("Illegal state fact value");
		
		// CLIPS integers come back as Long, and the cast to int assumes node numbers fit in an
		// int.
		long currStateNum = ((Long)pvStateNum.getValue()).longValue();
		return (int)currStateNum;
	}

	private static String askQuestion(Scanner sc, Environment clips, Map<Integer, Node> nodeIntMapping) throws CLIPSException {
		Integer currStateNum = getStateNum(clips);
		Node currNode = nodeIntMapping.get(currStateNum);
		// main calls this only while no terminal fact exists, and the rules assert that fact in
		// the same step that moves the state onto a leaf.
		if(currNode.isTerminal()) throw new RuntimeException("Cannot ask question for terminal node");
		
		System.out.println("Answer following question with True/False");
		System.out.println(currNode.getText());
		String ans = sc.nextLine().trim();
		return ans;
	}

	private static boolean checkIsTerminal(Environment clips) throws CLIPSException {
		String command = "(find-fact ((?f terminal)) (eq ?f:val TRUE))"; 
		MultifieldValue cmdResult = (MultifieldValue) clips.eval(command); 
		if(cmdResult.size() != 0) return true;
		
		return false;
	}

	private static void buildRules(Node root, String rulesFilename) throws FileNotFoundException, UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append(buildTemplates());
		sb.append("\n");
		
		// Holds the (node, id it was reached from) pairs already emitted, so a node shared by
		// several parents gets one rule pair per parent but never a duplicate.
		Set<NodeLastNodePair> usedPaths = new HashSet<>();
		buildRulesString(sb, root, null, usedPaths);
		
		PrintWriter writer = new PrintWriter(rulesFilename, "UTF-8");
		writer.print(sb.toString());
		writer.close();
	}

	private static void buildRulesString(StringBuilder sb,
										 Node currNode, Integer lastNodeId,
										 Set<NodeLastNodePair> usedPaths) {
		if(currNode.isTerminal()) return;
		
		// The key is the pair, not the node alone, because the rules test the prevstate fact, so a
		// node reached from another parent needs its own rules.
		NodeLastNodePair currPath = new NodeLastNodePair(currNode, lastNodeId);
		if(usedPaths.contains(currPath)) return;
		usedPaths.add(currPath);
		
		String yesRuleString = buildRule(currNode, Boolean.TRUE, currNode.getYes(), lastNodeId);
		sb.append(yesRuleString);
		sb.append("\n");
		String noRuleString = buildRule(currNode, Boolean.FALSE, currNode.getNo(), lastNodeId);
		sb.append(noRuleString);
		sb.append("\n");
		
		// Children are visited with this node's id, which matches the prevstate fact this node's
		// rules assert.
		buildRulesString(sb, currNode.getYes(), currNode.getId(), usedPaths);
		buildRulesString(sb, currNode.getNo(), currNode.getId(), usedPaths);
		
	}

	private static String buildTemplates() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("(deftemplate state (slot statenum))\n");
		
		sb.append("(deftemplate answer (slot q))\n");
		
		sb.append("(deftemplate terminal (slot val))\n");
		
		sb.append("(deftemplate prevstate (slot p))\n");
		
		return sb.toString();
	}

	/**
	 * Example: for node number 12 reached from id 5, with answer TRUE and a yes-child numbered 7,
	 * the rule is named rule12TRUE5. It matches answer TRUE, state 12 and prevstate 5, retracts
	 * all three and asserts state 7 plus prevstate with node 12's id. For the root, lastNodeId is
	 * null, so the name ends in "null" and there is no prevstate pattern or retract.
	 */
	private static String buildRule(Node currNode, Boolean ans, Node ansNode, Integer lastNodeId) {
		// rule name: rule + currNode.num + ans + last id
		// example: rule12TRUE5
		// comment: "(text)"
		String ansString = ans.toString().toUpperCase();
		String ruleName = new StringBuilder("rule").
								append(currNode.getNum()).
								append(ansString).
								append(lastNodeId).
								toString();
		String ruleComment = new StringBuilder("\"").
									append(currNode.getText()).
									append("\"").
									toString();
		
		String ruleStart = new StringBuilder("defrule ").
									append(ruleName).
									append(" ").
									append(ruleComment).
									toString();
		
		// rule antecedens
		// -> ?f <- (answer (q TRUE))
		// state
		// -> ?q <- (state (statenum 12))
		// prev state (optional)
		// -> ?g <- (prevstate (p 5))
		String ansAnt = new StringBuilder(" ?f <- (answer (q ").
						 			  append(ansString).
						 			  append("))").
						 			  toString();
		String stateAnt = new StringBuilder(" ?q <- (state (statenum ").
										append(currNode.getNum()).
										append("))").
										toString();
		// Stays empty for the root, so its rules can fire on the first answer, when no prevstate
		// fact exists yet.
		String prevStateAnt = "";
		if(lastNodeId != null) {
			prevStateAnt = new StringBuilder(" ?g <- (prevstate (p ").
					append(lastNodeId).
					append("))").
					toString();
		}
		String antecedens = new StringBuilder(ansAnt).append(" ").
								append(stateAnt).append(" ").
								append(prevStateAnt).
								toString();
		
		// rule consecvens
		// -> retract answer fact
		// -> clean state
		// -> clean prev state (optional)
		// -> new state assert
		// -> new prev state assert
		// -> mark leaf (optional)
		String retAns = "(retract ?f)";
		String retStat = "(retract ?q)";
		String retPrevStat = "";
		if(lastNodeId != null) {
			retPrevStat = "(retract ?g)";
		}
		String assertNextStat = new StringBuilder("(assert (state (statenum ").
										append(ansNode.getNum()).
										append(")))").
										toString();
		// Stores this node's id, not its number, because the child's rules compare prevstate
		// against the id passed as lastNodeId.
		String assertPrevStat = new StringBuilder("(assert (prevstate (p ").
										append(currNode.getId()).
										append(")))").
										toString();
		
		String consecvens = new StringBuilder(retAns).append(" ").append(retStat).append(" ").
									append(retPrevStat).append(" ").append(assertNextStat).append(" ").
									append(assertPrevStat).
									toString();
		// Only rules that lead onto a leaf assert this fact, and checkIsTerminal looks for exactly
		// this fact.
		if(ansNode.isTerminal()) {
			consecvens += " (assert (terminal (val TRUE)))";
		}
		
		return new StringBuilder("(").
						append(ruleStart).
						append(" ").
						append(antecedens).
						append(" => ").
						append(consecvens).
						append(")").
						toString();
	}
	
	
}
