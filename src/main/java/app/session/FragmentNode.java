package app.session;

import java.util.ArrayList;
import java.util.List;

/** A fragment in a fragment tree: its name and the nodes of its child fragments. */
public final class FragmentNode {
    public String name;
    public List children = new ArrayList();

    @Override
    public String toString() {
        return "FragmentNode(name=" + name + ", children=" + children + ")";
    }
}
