/*
 * Holds named static integer constants, one per XML entry, with no instance state.
 */
package com.quaralia.ejs;

public final class R$xml {
    public static final int __picker_provider_paths = 0x7f130000;
    public static final int keyboard_letter = 0x7f130001;
    public static final int keyboard_num = 0x7f130002;
    public static final int keyboard_symbol = 0x7f130003;
    public static final int provider_paths = 0x7f130005;

    /**
     * The private constructor stops instantiation, so the constants are only read statically.
     */
    private R$xml() {
    }
}
