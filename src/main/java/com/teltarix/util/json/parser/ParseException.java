/*
 * The error Lexer and JsonParser throw: where in the input it happened, what kind it was and what
 * was found there. getMessage builds the text from these.
 */
package com.teltarix.util.json.parser;

/**
 * Error types: 0 unexpected character, 1 unexpected token, 2 exception while reading the input.
 */
public class ParseException extends Exception {
    /**
     * Char offset from the start of the whole input, not from the current buffer.
     */
    private final int position;
    private final int errorType;
    /**
     * A Character, a word or number text, a token, or "END OF INPUT", depending on the error.
     */
    private final Object unexpected;

    public ParseException(int position, int errorType, Object unexpected) {
        this.position = position;
        this.errorType = errorType;
        this.unexpected = unexpected;
    }

    @Override
    public String getMessage() {
        // Type 0 with "x" at 3 reads "Unexpected character (x) at position 3.". Type 2 and any
        // unknown type take the default text.
        switch (errorType) {
            case 0:
                return "Unexpected character (" + unexpected + ") at position " + position + ".";
            case 1:
                return "Unexpected token " + unexpected + " at position " + position + ".";
            default:
                return "Unexpected exception at position " + position + ": " + unexpected;
        }
    }
}
