/*
 * Reads JSON text one token at a time for JsonParser. It skips whitespace, turns punctuation into
 * typed tokens, and reads strings, numbers, true, false and null into value tokens. A 4096-char
 * buffer is refilled by peek from the Reader as needed. Each error is a ParseException whose
 * position is an offset into the whole input.
 */
package com.teltarix.util.json.parser;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits JSON text into tokens. JsonParser resets every field below before each input. Only
 * reader, startRead (input offset of buffer[0]), endRead, currentPos and charPosition (input
 * offset of the last token's start) are used here; the others are kept for JsonParser.
 */
class Lexer {
    Reader reader;
    boolean atLineStart;
    boolean atEof;
    int endRead;
    int startRead;
    int markedPos;
    int currentPos;
    int column;
    int charPosition;
    int line;
    int lexicalState;

    /**
     * Refilled only when fully used, so startRead plus currentPos is always the offset of the next
     * char. For 5000 chars, the first fill holds 0 to 4095, then startRead becomes 4096 and the
     * buffer holds the last 904.
     */
    private final char[] buffer = new char[4096];

    Lexer(Reader reader) {
        this.reader = reader;
    }

    /**
     * @return the next token, or null at the end of the input.
     */
    Token nextToken() throws IOException, ParseException {
        int c;
        // Only space, tab, newline and carriage return count as whitespace.
        while ((c = peek()) == ' ' || c == '\t' || c == '\n' || c == '\r') {
            read();
        }
        // Taken after the whitespace, so errors and JsonParser point at the token's first
        // character.
        charPosition = startRead + currentPos;
        c = read();
        // At end of input this returns null rather than a token.
        if (c == -1) {
            return null;
        }
        int type = "{}[],:".indexOf(c);
        // Types 1 to 6 match "{}[],:" in order; a "[" has index 2 and gives type 3.
        if (type >= 0) {
            return new Token(type + 1, null);
        }
        if (c == '"') {
            return new Token(0, readString());
        }
        StringBuilder sb = new StringBuilder().append((char) c);
        // A number token collects digits, signs, dots and exponent letters greedily, and Long or
        // Double does the real check. "42" gives Long 42, "12.5e3" gives Double 12500.0, and "-",
        // "1-2" or a value past Long's range fail as a ParseException.
        if (c == '-' || (c >= '0' && c <= '9')) {
            while (peek() != -1 && "0123456789+-.eE".indexOf(peek()) >= 0) {
                sb.append((char) read());
            }
            String number = sb.toString();
            try {
                if (number.indexOf('.') >= 0 || number.indexOf('e') >= 0 || number.indexOf('E') >= 0) {
                    return new Token(0, Double.valueOf(number));
                }
                return new Token(0, Long.valueOf(number));
            } catch (NumberFormatException e) {
                throw new ParseException(charPosition, 0, number);
            }
        }
        // A bare word runs only over lowercase letters. "True" stops after "T", and "nullx" is
        // read whole, so both are rejected below.
        while (peek() >= 'a' && peek() <= 'z') {
            sb.append((char) read());
        }
        String word = sb.toString();
        if (word.equals("true") || word.equals("false")) {
            return new Token(0, Boolean.valueOf(word));
        }
        if (word.equals("null")) {
            // null is a value token holding null, told apart from end of input, which returns null
            // itself.
            return new Token(0, null);
        }
        // Any other leading character, such as "@", fails here as the one-char word.
        throw new ParseException(charPosition, 0, word);
    }

    private String readString() throws IOException, ParseException {
        StringBuilder sb = new StringBuilder();
        // Called after the opening quote and ends at the first quote that is not escaped.
        for (int c = read(); c != '"'; c = read()) {
            if (c == '\\') {
                c = read();
                int escape = "\"\\/bfnrt".indexOf(c);
                if (escape >= 0) {
                    // The escape letter maps to the char at the same index; slash is accepted
                    // here, though the writer never escapes it.
                    c = "\"\\/\b\f\n\r\t".charAt(escape);
                } else if (c == 'u') {
                    c = 0;
                    for (int i = 0; i < 4; i++) {
                        int h = read();
                        int digit = "0123456789abcdef".indexOf(Character.toLowerCase(h));
                        if (digit < 0) {
                            throw badChar(h);
                        }
                        c = c * 16 + digit;
                    }
                } else {
                    throw badChar(c);
                }
            } else if (c == -1) {
                // Running out of input inside a string fails with END OF INPUT at the input's end.
                throw badChar(c);
            }
            sb.append((char) c);
        }
        return sb.toString();
    }

    /** The character last read, or the end of the input. */
    private ParseException badChar(int c) {
        // When the input ended, read did not advance, so the position is the input length.
        if (c == -1) {
            return new ParseException(startRead + currentPos, 0, "END OF INPUT");
        }
        // read already moved past the bad char, hence the minus one.
        return new ParseException(startRead + currentPos - 1, 0, (char) c);
    }

    private int peek() throws IOException {
        if (currentPos == endRead) {
            startRead += endRead;
            currentPos = 0;
            // A read of -1 is clamped to 0, so end of input leaves an empty buffer. Each later
            // peek retries the Reader and returns -1 again.
            endRead = Math.max(reader.read(buffer, 0, buffer.length), 0);
            if (endRead == 0) {
                return -1;
            }
        }
        return buffer[currentPos];
    }

    private int read() throws IOException {
        // At end of input the position does not move, so repeated reads keep returning -1.
        int c = peek();
        if (c != -1) {
            currentPos++;
        }
        return c;
    }
}
