package dk.allavan.corba;

/**
 * Names of the OSF code set registry entries found in CONV_FRAME code set components.
 */
public final class c_2 {
    private static final int[] CODES = {
        0x00010001, 0x0001000f, 0x00010020, 0x00010100, 0x00010101, 0x00010102, 0x00010104,
        0x00010109, 0x05010001
    };
    private static final String[] NAMES = {
        "ISO-8859-1", "ISO-8859-15", "ISO-646", "UCS-2 level 1", "UCS-2 level 2", "UCS-2 level 3",
        "UCS-4", "UTF-16", "UTF-8"
    };

    private c_2() {
    }

    /**
     * The name of the code set, or its number in hex when it is not a known one.
     */
    public static String getCodeSetName(int code) {
        for (int i = 0; i < CODES.length; i++)
            if (CODES[i] == code)
                return NAMES[i];
        return "0x" + Integer.toHexString(code);
    }
}
