/*
 * One token from Lexer: a type code, plus the parsed value for type 0.
 */
package com.teltarix.util.json.parser;

/**
 * A token from the Lexer. Types: -1 end of input, 0 value, 1 '{', 2 '}', 3 '[', 4 ']', 5 ',', 6 ':'.
 */
class Token {
    final int type;
    /**
     * String, Long, Double, Boolean or null; unused for punctuation.
     */
    final Object value;

    Token(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        // A punctuation type maps back through "{}[],:", so type 3 prints "[".
        return type == -1 ? "END OF INPUT" : type == 0 ? "VALUE(" + value + ")" : String.valueOf("{}[],:".charAt(type - 1));
    }
}
