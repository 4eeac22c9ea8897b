/*
 * Joins lines with a '\n' between them and none at the end, so "a" and "b" give "a\nb".
 */
package app.markdown;

class TextBuilder {
    private final StringBuilder builder;
    private int count;

    public TextBuilder() {
        builder = new StringBuilder();
        count = 0;
    }

    public void appendLine(final CharSequence text) {
        if (count != 0) builder.append('\n');
        builder.append(text);
        count += 1;
    }

    public String build() {
        return builder.toString();
    }
}
