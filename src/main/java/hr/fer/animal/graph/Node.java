package hr.fer.animal.graph;

/**
 * One place in the question graph. Several nodes may share one {@link ResourceNode}
 * when the same question stands at several places in the graph.
 */
public class Node {
	private int id;
	private ResourceNode resource;
	private Node yes;
	private Node no;

	public Node(int id, ResourceNode resource) {
		this.id = id;
		this.resource = resource;
	}

	public int getId() {
		return id;
	}

	public int getNum() {
		return resource.getNum();
	}

	public String getText() {
		return resource.getText();
	}

	public Node getYes() {
		return yes;
	}

	public void setYes(Node yes) {
		this.yes = yes;
	}

	public Node getNo() {
		return no;
	}

	public void setNo(Node no) {
		this.no = no;
	}

	/**
	 * appendTree expects a node to have both branches or neither; terminal means both are null.
	 */
	public boolean isTerminal() {
		return yes == null && no == null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTree(sb, "", "");
		return sb.toString();
	}

	/**
	 * Prints the yes branch before the no branch, one tab deeper per level; a node reached from
	 * two parents is printed under each.
	 */
	private void appendTree(StringBuilder sb, String indent, String answer) {
		sb.append(indent).append(answer).
				append(id).append("\t").
				append(getNum()).append("\t").
				append(getText()).append("\n");
		if(isTerminal()) return;

		yes.appendTree(sb, indent + "\t", "yes: ");
		no.appendTree(sb, indent + "\t", "no: ");
	}
}
