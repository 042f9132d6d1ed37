package me.sudar.zxingorient;

/**
 * Stand-in for ZxingOrient's scan result (outside code that no registry serves): the contents read.
 */
public class ZxingOrientResult {

    private final String contents;

    ZxingOrientResult(String contents) {
        this.contents = contents;
    }

    public String getContents() { return contents; }
}
