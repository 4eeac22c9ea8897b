/*
 * A container block parser whose node is a fresh Document. It accepts every child block, discards
 * its own lines, and continues on every line at the current index. Nothing here ever closes it, so
 * it stays open until the surrounding parser finishes it.
 */
package app.markdown;

import org.commonmark.parser.block.BlockContinue;
import org.commonmark.parser.block.AbstractBlockParser;
import org.commonmark.parser.block.ParserState;
import org.commonmark.node.Block;
import org.commonmark.node.Document;
import org.commonmark.parser.SourceLine;

public class HtmlBlockParser extends AbstractBlockParser {
    private final Document htmlParser;

    public HtmlBlockParser() {
        htmlParser = new Document();
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public void addLine(final SourceLine block) {
        // Lines are not kept by this parser
    }

    @Override
    public boolean canContain(final Block block) {
        return true;
    }

    @Override
    public Document getBlock() {
        return htmlParser;
    }

    @Override
    public BlockContinue tryContinue(final ParserState state) {
        // Continuing at the current index consumes nothing from the line and leaves all of it to
        // child parsers.
        return BlockContinue.atIndex(state.getIndex());
    }
}
