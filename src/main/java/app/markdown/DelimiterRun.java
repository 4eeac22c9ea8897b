package app.markdown;

import delimiter.DelimiterSequence;
import node.Text;

import java.util.List;

/**
 * size() is fixed at construction while length() reads the list live, so they differ if nodes
 * changes later.
 */
public class DelimiterRun implements DelimiterSequence {
    public final List<Text> nodes;
    public final char delimiter;
    private final boolean canOpen;
    private final boolean canClose;
    private final int count;
    public DelimiterRun next;
    public DelimiterRun previous;

    /**
     * nodes must be non-empty, or first() and last() throw. previous is never set here.
     */
    public DelimiterRun(
            final List<Text> nodes,
            final char delimiter,
            final boolean canOpen,
            final boolean canClose,
            final DelimiterRun next
    ) {
        this.nodes = nodes;
        this.delimiter = delimiter;
        this.canOpen = canOpen;
        this.canClose = canClose;
        this.next = next;
        this.count = nodes.size();
    }

    @Override
    public boolean isOpenable() {
        return canOpen;
    }

    @Override
    public boolean isCloseable() {
        return canClose;
    }

    @Override
    public int length() {
        return nodes.size();
    }

    @Override
    public int size() {
        return count;
    }

    @Override
    public Text last() {
        return nodes.get(nodes.size() - 1);
    }

    @Override
    public Text first() {
        return nodes.get(0);
    }

    @Override
    public Iterable<Text> takeLast(final int length) {
        // With 5 nodes, takeLast(2) returns indexes 3 and 4 as a view onto nodes, not a copy.
        if(length < 1 || length > length()) {
            throw new IllegalArgumentException("length must be between 1 and " + length() + ", was " + length);
        }
        return nodes.subList(nodes.size() - length, nodes.size());
    }

    @Override
    public Iterable<Text> takeFirst(final int length) {
        if(length < 1 || length > length()) {
            throw new IllegalArgumentException("length must be between 1 and " + length() + ", was " + length);
        }
        // With 5 nodes, takeFirst(2) returns indexes 0 and 1, also as a view.
        return nodes.subList(0, length);
    }
}
