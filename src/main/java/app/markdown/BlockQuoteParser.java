/*
 * Parses CommonMark block quotes in which each line starts with up to three spaces of indent and
 * then '>'. Factory.tryStart opens a quote on a marked line, and tryContinue keeps it open while
 * later lines carry the marker. Both skip the marker and one optional following space or tab, so
 * nested blocks start parsing at the quote's content. Because it is a container that accepts any
 * block, lists, code and further quotes can nest inside.
 */
package app.markdown;

import org.commonmark.parser.block.BlockContinue;
import org.commonmark.parser.block.AbstractBlockParser;
import org.commonmark.parser.block.AbstractBlockParserFactory;
import org.commonmark.parser.block.BlockStart;
import org.commonmark.parser.block.MatchedBlockParser;
import org.commonmark.parser.block.ParserState;
import org.commonmark.node.Block;
import org.commonmark.node.BlockQuote;
import org.commonmark.internal.util.Parsing;

public class BlockQuoteParser extends AbstractBlockParser {
    private final BlockQuote block;

    public BlockQuoteParser() {
        this.block = new BlockQuote();
    }

    // True when the line is not indented past the limit and has a '>' at the given index
    private static boolean isMarker(final ParserState state, final int nextNonSpace) {
        // Lines indented to CODE_BLOCK_INDENT or beyond never start or continue a quote.
        if (state.getIndent() >= Parsing.CODE_BLOCK_INDENT) return false;
        final CharSequence text = state.getLine().getContent();
        // A blank or all-space line has nextNonSpace equal to the text length, and this check
        // stops charAt from reading past the end.
        if (nextNonSpace >= text.length() || text.charAt(nextNonSpace) != '>') return false;
        return true;
    }

    public static class Factory extends AbstractBlockParserFactory {
        @Override
        public BlockStart tryStart(final ParserState state, final MatchedBlockParser matchedBlockParser) {
            final int nextNonSpace = state.getNextNonSpaceIndex();
            if(!isMarker(state, nextNonSpace)) return BlockStart.none();

            // Example: for "  > hi" at column 0 the indent is 2, so afterMarker is 3. Index 3 is a
            // space, so the content column is 4, which is where "hi" begins.
            final int afterMarker = state.getColumn() + state.getIndent() + 1;
            // One more column when the marker is followed by a space or tab
            final int contentColumn = Parsing.isSpaceOrTab(state.getLine().getContent(), nextNonSpace + 1) ? afterMarker + 1 : afterMarker;
            return BlockStart.of(new BlockQuoteParser()).atColumn(contentColumn);
        }
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public boolean canContain(final Block block) {
        return true;
    }

    @Override
    public BlockQuote getBlock() {
        return block;
    }

    @Override
    public BlockContinue tryContinue(final ParserState state) {
        final int nextNonSpace = state.getNextNonSpaceIndex();
        if(isMarker(state, nextNonSpace)) {
            final int afterMarker = state.getColumn() + state.getIndent() + 1;
            final CharSequence seq = state.getLine().getContent();
            final int contentColumn = Parsing.isSpaceOrTab(seq, nextNonSpace + 1) ? afterMarker + 1 : afterMarker;
            return BlockContinue.atColumn(contentColumn);
        }
        // A line without the marker ends this quote's continuation.
        return BlockContinue.none();
    }
}
