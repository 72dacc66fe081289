package hr.fer.animal.graph;

/**
 * One line of the nodes file: a question or an animal, <code>num&lt;TAB&gt;text</code>.
 */
public class ResourceNode {
	private int num;
	private String text;

	private ResourceNode(int num, String text) {
		this.num = num;
		this.text = text;
	}

	public static ResourceNode parseNode(String line) {
		// A line without a tab throws ArrayIndexOutOfBoundsException; any text after a second tab
		// is dropped.
		String[] lineParts = line.split("\t");
		return new ResourceNode(Integer.parseInt(lineParts[0]), lineParts[1]);
	}

	public int getNum() {
		return num;
	}

	public String getText() {
		return text;
	}
}
