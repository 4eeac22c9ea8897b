/*
 * Records one Text node together with its start and end positions, its enclosing span and the
 * delimiter run that produced it. closed is fixed by the factory chosen: create sets it to true
 * and createUnclosed to false. open starts true and flagged starts false, and both can be changed
 * later by code that holds the span.
 */
package app.markdown;

import org.commonmark.internal.inline.Position;
import org.commonmark.node.Text;

public class NodeSpan {
    public final boolean closed;
    public final Position startPos;
    public final Position endPos;
    public final Text node;
    public final DelimiterRun rule;
    /**
     * A null parent marks a top-level span. Following parent links walks outward through the
     * enclosing spans.
     */
    public final NodeSpan parent;
    public boolean open = true;
    public boolean flagged = false;

    private NodeSpan(
            final Text node,
            final Position startPos,
            final Position endPos,
            final NodeSpan parent,
            final DelimiterRun run,
            final boolean closed
    ) {
        this.node = node;
        this.startPos = startPos;
        this.endPos = endPos;
        this.closed = closed;
        this.parent = parent;
        this.rule = run;
    }

    public static NodeSpan create(
            final Text node,
            final Position startPos,
            final Position endPos,
            final NodeSpan parent,
            final DelimiterRun run
    ) {
        return new NodeSpan(node, startPos, endPos, parent, run, true);
    }

    public static NodeSpan createUnclosed(
            final Text node,
            final Position startPos,
            final Position endPos,
            final NodeSpan parent,
            final DelimiterRun run
    ) {
        return new NodeSpan(node, startPos, endPos, parent, run, false);
    }
}
