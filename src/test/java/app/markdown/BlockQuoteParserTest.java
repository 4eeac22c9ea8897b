package app.markdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;

import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.Heading;
import org.commonmark.node.HtmlBlock;
import org.commonmark.node.IndentedCodeBlock;
import org.commonmark.node.ListBlock;
import org.commonmark.node.ThematicBreak;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.junit.Test;

import app.garden.PlantingHtml;

public class BlockQuoteParserTest {

    /** A quoted note renders as a block quote, its lines joined by the notes' soft break. */
    @Test
    public void quotedNoteRendersAsBlockQuote() {
        assertEquals("<blockquote>\n<p>quoted<br/>more</p>\n</blockquote>\n<p>plain</p>\n",
                PlantingHtml.formatNotes("> quoted\n> more\n\nplain"));
        assertNull(PlantingHtml.formatNotes(""));
    }

    /** With commonmark's own block quotes switched off, only this parser's factory can open a quote. */
    @Test
    public void markerRulesWithOnlyThisParser() {
        Parser parser = Parser.builder()
                .enabledBlockTypes(new HashSet<>(Arrays.asList(Heading.class, HtmlBlock.class, ThematicBreak.class,
                        FencedCodeBlock.class, IndentedCodeBlock.class, ListBlock.class)))
                .customBlockParserFactory(new BlockQuoteParser.Factory()).build();
        HtmlRenderer html = HtmlRenderer.builder().build();
        // Nested markers, a line without a marker ending the quotes, a bare marker at the line's end
        assertEquals("<blockquote>\n<blockquote>\n<p>inner</p>\n</blockquote>\n<p>outer</p>\n</blockquote>\n<p>after</p>\n",
                html.render(parser.parse("> > inner\n>\n> outer\n\nafter")));
        // Tab after the marker and up to three spaces before it
        assertEquals("<blockquote>\n<p>tab</p>\n</blockquote>\n<blockquote>\n<p>three</p>\n</blockquote>\n",
                html.render(parser.parse(">\ttab\n\n   > three")));
        // Four spaces of indent: code, not a quote
        assertEquals("<pre><code>&gt; code\n</code></pre>\n", html.render(parser.parse("    > code")));
    }
}
