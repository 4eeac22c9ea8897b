/*
 * Holds a loaded value together with the exception that loading raised; hasError checks only the
 * exception.
 */
package app.garden2;

public class LoadResult<D> {
    public final D data;
    public final Exception error;

    public LoadResult(D data, Exception error) {
        this.data = data;
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }
}
