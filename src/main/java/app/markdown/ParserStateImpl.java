/*
 * A BlockStart that remembers what a block factory asked for, so its caller can read it back
 * instead of the library consuming it. atColumn, atIndex and replaceActiveBlockParser store their
 * arguments and return this for chaining. A value of -1 means no column or index was requested.
 */
package app.markdown;

import org.commonmark.parser.block.BlockParser;
import org.commonmark.parser.block.BlockStart;

public class ParserStateImpl extends BlockStart {
    private int nextIndex = -1;
    private int nextColumn = -1;
    private boolean finished = false;
    private final BlockParser[] parsers;

    public ParserStateImpl(final BlockParser... parsers) {
        this.parsers = parsers;
    }

    @Override
    public BlockStart atColumn(final int col) {
        nextColumn = col;
        return this;
    }

    @Override
    public BlockStart atIndex(final int ind) {
        nextIndex = ind;
        return this;
    }

    @Override
    public BlockStart replaceActiveBlockParser() {
        finished = true;
        return this;
    }

    public BlockParser[] getParsers() {
        return parsers;
    }

    public int getColumn() {
        return nextColumn;
    }

    public int getIndex() {
        return nextIndex;
    }

    public boolean isFinished() {
        return finished;
    }
}
