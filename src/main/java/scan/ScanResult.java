package scan;

/**
 * A decoded code.
 */
public final class ScanResult {

    public final String text;

    public ScanResult(String text) {
        this.text = text;
    }
}
