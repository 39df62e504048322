// Plain stand-in for the outside 3D library's scene node: holds its children, draws nothing.
package org.corebounce.lib3d2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class C3DINode {
	final List<C3DINode> children = new ArrayList<>();

	public C3DINode(C3DINode... children) {
		add(children);
	}

	public void add(C3DINode... nodes) {
		children.addAll(Arrays.asList(nodes));
	}

	/** Adds this node, if it is a leaf, and every leaf below it to result. */
	public void deepFindLeafs(List<? super C3DLeaf> result) {
		if (this instanceof C3DLeaf)
			result.add((C3DLeaf) this);
		for (C3DINode child : children)
			child.deepFindLeafs(result);
	}
}
