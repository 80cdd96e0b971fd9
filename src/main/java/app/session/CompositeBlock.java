/*
 * Box that owns an ordered list of child boxes, describing them as an indented nested block and
 * writing their bytes one after another as its own payload.
 */
package app.session;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

public class CompositeBlock extends Box {
    public final LinkedList children = new LinkedList();

    public CompositeBlock(NamedTimer namedTimer) {
        super(namedTimer);
    }

    /**
     * Child text is built in a separate buffer first, so the indentation regex touches only child
     * lines and never text already in buf.
     */
    public final void appendChildren(StringBuilder buf) {
        StringBuilder sb = new StringBuilder();
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            Box child = (Box) it.next();
            child.describe(sb);
            if (it.hasNext()) {
                sb.append(",\n");
            }
        }
        // Indent every child line by two spaces
        buf.append(sb.toString().replaceAll("([^\n]*)\n", "  $1\n"));
    }

    @Override
    public void describe(StringBuilder buf) {
        super.describe(buf);
        buf.append(": {\n");
        appendChildren(buf);
        buf.append("\n}");
    }

    @Override
    public void writePayload(ByteBuffer buffer) {
        // Children are written in list order, so the order in which they were added fixes the byte
        // layout.
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((Box) it.next()).write(buffer);
        }
    }
}
