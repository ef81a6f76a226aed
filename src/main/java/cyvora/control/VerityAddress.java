/*
 * Pulls a request out of chat addressed to "Verity". The name must open the text, in any case, and
 * be followed by whitespace or one of ,:;!?- and then non-blank text.
 */
package cyvora.control;

public final class VerityAddress {
    private static final String NAME = "Verity";

    private VerityAddress() {
    }

    public static String extract(String chat) {
        if (chat == null) {
            return null;
        }

        String input = chat.stripLeading();
        if (input.length() <= NAME.length()
                || !input.regionMatches(true, 0, NAME, 0, NAME.length())) {
            return null;
        }

        char boundary = input.charAt(NAME.length());
        if (!Character.isWhitespace(boundary) && ",:;!?-".indexOf(boundary) < 0) {
            return null;
        }

        // For example, "verity, hi" drops the name and then ", ", leaving "hi".
        String request = input.substring(NAME.length()).replaceFirst("^[\\s,:;!?-]+", "").strip();
        return request.isBlank() ? null : request;
    }
}
