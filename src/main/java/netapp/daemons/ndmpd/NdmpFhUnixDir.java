package netapp.daemons.ndmpd;

public class NdmpFhUnixDir {
	String name;
	int node;
	int parent;

	public void addName(String name) {
		this.name = name;
	}

	public void addNode(int node) {
		this.node = node;
	}

	public void addParent(int parent) {
		this.parent = parent;
	}
}
