/*
 * A value key that pairs a graph node with the id of the node it was reached from, used in a
 * HashSet to remember which rule paths were already generated. Equality and hash cover both
 * fields, accept nulls (the root's predecessor id is null) and delegate to Node's own equals and
 * hashCode.
 */
package hr.fer.animal.example;

import hr.fer.animal.graph.Node;

public class NodeLastNodePair {
	Node currNode;
	Integer lastNodeId;

	public NodeLastNodePair(Node currNode, Integer lastNodeId) {
		this.currNode = currNode;
		this.lastNodeId = lastNodeId;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((currNode == null) ? 0 : currNode.hashCode());
		result = prime * result + ((lastNodeId == null) ? 0 : lastNodeId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NodeLastNodePair other = (NodeLastNodePair) obj;
		if (currNode == null) {
			if (other.currNode != null)
				return false;
		} else if (!currNode.equals(other.currNode))
			return false;
		if (lastNodeId == null) {
			if (other.lastNodeId != null)
				return false;
		} else if (!lastNodeId.equals(other.lastNodeId))
			return false;
		return true;
	}
	
}
