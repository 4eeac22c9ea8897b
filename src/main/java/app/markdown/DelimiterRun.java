package app.markdown;

import org.commonmark.node.Text;

import java.util.List;

/**
 * originalLength() is fixed at construction while length() reads the list live, so they differ if nodes
 * changes later.
 */
public class DelimiterRun implements org.commonmark.parser.delimiter.DelimiterRun {
    public final List<Text> nodes;
    public final char delimiter;
    private final boolean canOpen;
    private final boolean canClose;
    private final int count;
    public DelimiterRun next;
    public DelimiterRun previous;

    /**
     * nodes must be non-empty, or getCloser() and getOpener() throw. previous is never set here.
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
    public boolean canOpen() {
        return canOpen;
    }

    @Override
    public boolean canClose() {
        return canClose;
    }

    @Override
    public int length() {
        return nodes.size();
    }

    @Override
    public int originalLength() {
        return count;
    }

    @Override
    public Text getOpener() {
        return nodes.get(nodes.size() - 1);
    }

    @Override
    public Text getCloser() {
        return nodes.get(0);
    }

    @Override
    public Iterable<Text> getOpeners(final int length) {
        // With 5 nodes, getOpeners(2) returns indexes 3 and 4 as a view onto nodes, not a copy.
        if(length < 1 || length > length()) {
            throw new IllegalArgumentException("length must be between 1 and " + length() + ", was " + length);
        }
        return nodes.subList(nodes.size() - length, nodes.size());
    }

    @Override
    public Iterable<Text> getClosers(final int length) {
        if(length < 1 || length > length()) {
            throw new IllegalArgumentException("length must be between 1 and " + length() + ", was " + length);
        }
        // With 5 nodes, getClosers(2) returns indexes 0 and 1, also as a view.
        return nodes.subList(0, length);
    }
}
