/*
 * Connects a yes/no decision tree of Node objects to a CLIPS rule engine. buildRules walks the
 * tree and writes the fact templates and two rules for each (node, previous node) pair to a file.
 * At run time the caller asserts the root state with addInitStateFact and each answer with
 * addAnswerFact, and the generated rules swap the state fact for the chosen child's number.
 * getQuestion, getAnimal and checkIsTerminal read that state back, so the map filled by
 * initNodeIntMapping must come from the same tree.
 */
package hr.fer.animal.gui;

import hr.fer.animal.example.NodeLastNodePair;
import hr.fer.animal.graph.Node;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sf.clipsrules.jni.CLIPSException;
import net.sf.clipsrules.jni.Environment;
import net.sf.clipsrules.jni.FactAddressValue;
import net.sf.clipsrules.jni.MultifieldValue;
import net.sf.clipsrules.jni.PrimitiveValue;

public class ClipsGuiUtil {
	
	/**
	 * Looks up the current state number in the map and returns that node's text without checking
	 * that it is terminal.
	 */
	public static String getAnimal(Environment clips, Map<Integer, Node> nodeIntMapping) throws CLIPSException {
		int currState = getStateNum(clips);
		return nodeIntMapping.get(currState).getText();
		
	}

	public static boolean checkIsTerminal(Environment clips) throws CLIPSException {
		String command = "(find-fact ((?f terminal)) (eq ?f:val TRUE))";
		MultifieldValue cmdResult = (MultifieldValue) clips.eval(command);
		
		// find-fact returns every matching fact, so a non-empty result means some rule targeting a
		// terminal node has fired.
		if (cmdResult.size() != 0)
			return true;
		return false;
	}

	public static String getQuestion(Environment clips, Map<Integer, Node> nodeIntMapping) throws CLIPSException {
		Integer currStateNum = getStateNum(clips);
		Node currNode = nodeIntMapping.get(currStateNum);
		// Terminal nodes hold an answer rather than a question, so asking one is refused.
		if (currNode.isTerminal()) 
			throw new RuntimeException("Cannot ask question for terminal node");
		return currNode.getText();
	}

	private static int getStateNum(Environment clips) throws CLIPSException {
		String command = "(find-fact ((?f state)) TRUE)";
		MultifieldValue mv = (MultifieldValue) clips.eval(command);
		// Uses the first state fact; each generated rule retracts the old state before asserting
		// the next.
		FactAddressValue favState = (FactAddressValue ) mv.get(0);

		PrimitiveValue pvStateNum = favState.getSlotValue("statenum");
		if (!pvStateNum.isInteger()) {
			throw new RuntimeException("Illegal state fact value");
		}
		// CLIPS integers arrive as Long and are narrowed to int to match the map keys.
		long currStateNum = (long) pvStateNum.getValue();
		return (int) currStateNum;
	}

	public static void addAnswerFact(Environment clips, Boolean answer) throws CLIPSException {
		// Boolean.toString gives "true" or "false", and upper-casing it yields the TRUE and FALSE
		// symbols the generated rules match on.
		String ans = answer.toString().toUpperCase();
		if (!ans.equals("TRUE") && !ans.equals("FALSE")) 
			throw new IllegalArgumentException("fact needs to be 'TRUE' or 'FALSE', given " + ans);
		clips.eval("(assert (answer (q " + ans + ")))");
	}

	public static void addInitStateFact(Environment clips, Node root) throws CLIPSException {
		clips.eval("(assert (state (statenum " + root.getNum() + ")))");
	}

	/**
	 * Recurses through both children until it reaches terminal nodes, keyed by getNum, the same
	 * number the rules put into the statenum slot.
	 */
	public static void initNodeIntMapping(Map<Integer, Node> nodeIntMapping, Node node) {
		nodeIntMapping.put(node.getNum(), node);
		if (node.isTerminal()) 
			return;
		initNodeIntMapping(nodeIntMapping, node.getNo());
		initNodeIntMapping(nodeIntMapping, node.getYes());
	}

	public static void buildRules(Node root, String rulesFilename) throws FileNotFoundException, UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append(buildTemplates());
		sb.append("\n");
		
		Set<NodeLastNodePair> usedPaths = new HashSet<>();
		buildRulesString(sb, root, null, usedPaths);
		
		// Writes the whole text as UTF-8 and replaces any existing file of that name.
		PrintWriter writer = new PrintWriter(rulesFilename, "UTF-8");
		writer.print(sb.toString());
		writer.close();
	}
	
	private static void buildRulesString(StringBuilder sb, Node currNode, Integer lastNodeId, Set<NodeLastNodePair> usedPaths) {
		if (currNode.isTerminal()) return;
		
		// each (node, previous node) pair gets its rules only once
		NodeLastNodePair currPath = new NodeLastNodePair(currNode, lastNodeId);
		// A node reached again from the same parent id would produce duplicate rule names, so it
		// is skipped.
		if (usedPaths.contains(currPath))
			return;
		usedPaths.add(currPath);
		
		String yesRuleString = buildRule(currNode, Boolean.TRUE, currNode.getYes(), lastNodeId);
		sb.append(yesRuleString);
		sb.append("\n");
		
		String noRuleString = buildRule(currNode, Boolean.FALSE, currNode.getNo(), lastNodeId);
		sb.append(noRuleString);
		sb.append("\n");
		
		// Children get this node's getId as their previous id, which is the value the rules assert
		// into prevstate.
		buildRulesString(sb, currNode.getYes(), currNode.getId(), usedPaths);
		buildRulesString(sb, currNode.getNo(), currNode.getId(), usedPaths);
	}
	
	// Builds a defrule that consumes the answer and current state facts and moves to ansNode
	private static String buildRule(Node currNode, Boolean ans, Node ansNode, Integer lastNodeId) {
		String ansString = ans.toString().toUpperCase(); 
		// For node 3 with a TRUE answer reached from id 1 this gives "rule3TRUE1", and for the
		// root it gives "rule3TRUEnull".
		String ruleName = "rule" + currNode.getNum() + ansString + lastNodeId;
		String ruleComment = "\"" + currNode.getText() + "\"";
		String ruleStart = "defrule " + ruleName + " " + ruleComment; 
		String ansAnt = " ?f <- (answer (q " + ansString + "))";
		String stateAnt = " ?q <- (state (statenum " + currNode.getNum() + "))";
		
		String prevStateAnt = "";
		// The root has no prevstate fact, so its rules match on answer and state only.
		if (lastNodeId != null) {
			prevStateAnt = " ?g <- (prevstate (p " + lastNodeId + "))";
		}
				
		String antecedens = ansAnt + " " + stateAnt + " " + prevStateAnt;
		
		String retAns = "(retract ?f)";
		String retStat = "(retract ?q)";
		String retPrevStat = "";
		if (lastNodeId != null) {
			retPrevStat = "(retract ?g)";
		}
		
		String assertNextStat = "(assert (state (statenum " + ansNode.getNum() + ")))";
		String assertPrevStat = "(assert (prevstate (p " + currNode.getId() + ")))";
		
		String consecvens = retAns + " " + retStat + " " + retPrevStat 
			+ " " + assertNextStat + " " + assertPrevStat;
		
		if (ansNode.isTerminal()) {
			// The terminal fact is what checkIsTerminal later finds.
			consecvens += " (assert (terminal (val TRUE)))";
		}
		
		// For example: (defrule rule3TRUE1 "text" ?f <- (answer (q TRUE)) ?q <- (state (statenum
		// 3)) ?g <- (prevstate (p 1)) => ... ).
		return "(" + ruleStart + " " + antecedens + " => " + consecvens + ")";
	}

	private static String buildTemplates() {
		StringBuilder sb = new StringBuilder();
		sb.append("(deftemplate state (slot statenum))\n");
		sb.append("(deftemplate answer (slot q))\n");
		sb.append("(deftemplate terminal (slot val))\n");
		sb.append("(deftemplate prevstate (slot p))\n");
		return sb.toString();
	}

}
