package decode;

import scan.ScanResult;

/**
 * Receives each code that the scanner decodes.
 */
public interface DecodeListener {

    void onDecoded(ScanResult result);
}
