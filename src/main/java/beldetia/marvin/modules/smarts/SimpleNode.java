package beldetia.marvin.modules.smarts;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a SMARTS atom expression tree. Ids: 1 AND, 2 OR, 4 NOT, 6 primitive
 * (value: its text), 8 recursive SMARTS (value: the text inside "$(...)").
 */
public class SimpleNode {

    private final int id;
    private final String value;
    /**
     * Children are kept in the order they were added; operator nodes have a null value.
     */
    private final List<SimpleNode> children = new ArrayList<SimpleNode>();

    public SimpleNode(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public int jjtGetNumChildren() {
        return children.size();
    }

    public SimpleNode jjtGetChild(int i) {
        return children.get(i);
    }

    /**
     * Package-private so that only the parser builds trees.
     */
    void jjtAddChild(SimpleNode child) {
        children.add(child);
    }
}
