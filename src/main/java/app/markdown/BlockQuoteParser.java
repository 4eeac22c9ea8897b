package app.markdown;

import block.BlockContinue;
import block.BlockParserBase;
import block.BlockParserFactory;
import block.BlockStart;
import block.MatchedBlockParser;
import block.ParserState;
import node.Block;
import node.BlockQuote;
import parsing.Chars;

/**
 * A quote continues only on lines that carry its '>' marker.
 */
public class BlockQuoteParser extends BlockParserBase {
    private final BlockQuote inlineParser;

    public BlockQuoteParser() {
        this.inlineParser = new BlockQuote();
    }

    // True when the line is not indented past the limit and has a '>' at the given index
    private static boolean isAutolinkStart(final ParserState state, final int nextNonSpace) {
        // Lines indented to INDENT_LIMIT or beyond never start or continue a quote.
        if (state.getIndent() >= Chars.INDENT_LIMIT) return false;
        final CharSequence text = state.getLine().getContent();
        // Bounds check first, so a line that ends before the index returns false instead of
        // throwing.
        if (nextNonSpace >= text.length() || text.charAt(nextNonSpace) != '>') return false;
        return true;
    }

    public static class Factory extends BlockParserFactory {
        @Override
        public BlockStart tryStart(final ParserState state, final MatchedBlockParser matchedBlockParser) {
            final int nextNonSpace = state.getNextNonSpaceIndex();
            if(!isAutolinkStart(state, nextNonSpace)) return BlockStart.none();

            // The column just past the marker. With column 0 and indent 2, the '>' sits at 2, so
            // content starts at 3, or at 4 for "> x".
            final int autolinkStart = state.getColumn() + state.getIndent() + 1;
            // One more column when the marker is followed by a space or tab
            final int protoStart = Chars.isSpaceOrTab(state.getLine().getContent(), nextNonSpace + 1) ? autolinkStart + 1 : autolinkStart;
            return BlockStart.of(new BlockQuoteParser()).setColumn(protoStart);
        }
    }

    @Override
    public boolean canContain() {
        // Any child block may be nested, and every line is accepted.
        return true;
    }

    @Override
    public boolean acceptsLine(final Block block) {
        return true;
    }

    @Override
    public BlockQuote getBlockParser() {
        return inlineParser;
    }

    @Override
    public BlockContinue tryStart(final ParserState state) {
        // Same test as the factory, so a line without the marker ends the quote.
        final int nextNonSpace = state.getNextNonSpaceIndex();
        if(isAutolinkStart(state, nextNonSpace)) {
            final int autolinkStart = state.getColumn() + state.getIndent() + 1;
            final CharSequence seq = state.getLine().getContent();
            final int protoStart = Chars.isSpaceOrTab(seq, nextNonSpace + 1) ? autolinkStart + 1 : autolinkStart;
            return BlockContinue.atColumn(protoStart);
        }
        return BlockContinue.none();
    }
}
