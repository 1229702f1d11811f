/*
 * Replacement for the Luban image compression library (top.zibin.luban), which no registry
 * serves here. It carries only the members this app calls.
 */
package top.zibin.luban;

/**
 * Decides, per input path, whether Luban compresses the image; a rejected image is passed on
 * unchanged.
 */
public interface CompressionPredicate {

    boolean apply(String path);
}
