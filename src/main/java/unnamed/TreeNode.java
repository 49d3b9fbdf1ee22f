/*
 * Tree node with name, size, kind code and child nodes.
 */
package unnamed;

public final class TreeNode
{
	public String name;
	public int size;
	public int kind;
	public TreeNode children[];
}
