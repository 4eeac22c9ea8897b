package app.markdown;

import block.BlockContinue;
import block.BlockParserBase;
import block.ParserState;
import node.Block;
import node.Document;
import source.SourceLine;

/**
 * Accepts every line and discards its content.
 */
public class HtmlBlockParser extends BlockParserBase {
    private final Document htmlParser;

    public HtmlBlockParser() {
        htmlParser = new Document();
    }

    @Override
    public boolean canContain() {
        return true;
    }

    @Override
    public void accept(final SourceLine block) {
        // Lines are not kept by this parser
    }

    @Override
    public boolean acceptsLine(final Block block) {
        return true;
    }

    @Override
    public Document getBlockParser() {
        return htmlParser;
    }

    @Override
    public BlockContinue tryStart(final ParserState state) {
        // Continues at the current index without consuming characters, so this parser never ends a
        // block on its own.
        return BlockContinue.atIndex(state.getIndex());
    }
}
