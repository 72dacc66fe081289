/*
 * Builds the question tree from two tab-separated files. Records from the nodes file are indexed
 * by number. The graph file is read twice: once to create a Node for each id with its record, then
 * again to wire the yes/no children, so a child may appear after its parent. The first line's
 * first field names the root, and on an I/O error the paths are printed and null is returned.
 */
package hr.fer.animal.graph;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphLoader {

	public static Node loadGraph(String nodesPath, String graphPath) {
		try {
			Map<Integer, ResourceNode> nodes = loadResourceNodes(nodesPath);
			Node root = constructGraph(nodes, graphPath);
			return root;
		} catch (IOException e) {
			System.err.println(
					new StringBuilder("Unable to load graph from files: ").
							append(nodesPath).
							append(", ").
							append(graphPath).
							toString());
			e.printStackTrace();
			return null;
		}
		
	}

	private static Node constructGraph(Map<Integer, ResourceNode> nodes, String graphPath) throws IOException {
		Map<Integer, Node> graphNodes = new HashMap<>();

		List<String> lines = Files.readAllLines(Paths.get(graphPath));
		
		// Initialize all nodes
		for(String line : lines) {
			String[] lineParts = line.trim().split("\t");
			// Lines with two or three fields create a node that the second pass never gives
			// children, and shorter lines such as blank ones are skipped.
			if(lineParts.length < 2) continue;
			
			int nodeId = Integer.parseInt(lineParts[0]);
			int nodeNum = Integer.parseInt(lineParts[1]);
			graphNodes.put(nodeId, new Node(nodeId, nodes.get(nodeNum)));
		}

		// The raw first line is split without trimming, so it must start with the root id.
		Node root = graphNodes.get(Integer.parseInt(lines.get(0).split("\t")[0]));
		
		// Connect them with edges
		for(String line : lines) {
			String[] lineParts = line.trim().split("\t");
			// Example: "3\t12\t5\t6" makes node 3 (record 12) point to node 5 on yes and node 6 on
			// no.
			if(lineParts.length != 4) continue;
			
			int parentId = Integer.parseInt(lineParts[0]);
			int yesChildId = Integer.parseInt(lineParts[2]);
			int noChildId = Integer.parseInt(lineParts[3]);
			
			Node parentNode = graphNodes.get(parentId);
			parentNode.setYes(graphNodes.get(yesChildId));
			parentNode.setNo(graphNodes.get(noChildId));
		}

		return root;
	}

	private static Map<Integer, ResourceNode> loadResourceNodes(String nodesPath) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(nodesPath));
		Map<Integer, ResourceNode> nodes = new HashMap<>();
		
		for(String line : lines) {
			ResourceNode node = ResourceNode.parseNode(line.trim());
			nodes.put(node.getNum(), node);
		}
		
		return nodes;
	}

	public static void main(String[] args) {
		Node root = loadGraph("data/nodes.tsv", "data/graph.tsv");
		System.out.println(root);
	}
}
