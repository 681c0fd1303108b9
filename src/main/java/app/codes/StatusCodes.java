package app.codes;

/**
 * Compile-time constants get inlined, so changing a value requires recompiling every caller.
 */
public class StatusCodes {

    public static final int one = 1;
    public static final int minusOne = -1;
    public static final int zero = 0;
    public static final int minusTwo = -2;
}
