package cyvora.control;

public final class VerityAddress {
    private static final String NAME = "Verity";

    private VerityAddress() {
    }

    public static String extract(String chat) {
        if (chat == null) {
            return null;
        }
        String normalized = chat.stripLeading();
        if (normalized.length() <= NAME.length()
                || !normalized.regionMatches(true, 0, NAME, 0, NAME.length())) {
            return null;
        }
        char afterName = normalized.charAt(NAME.length());
        if (!Character.isWhitespace(afterName) && ",:;!?-".indexOf(afterName) < 0) {
            return null;
        }
        String request = normalized.substring(NAME.length())
                .replaceFirst("^[\\s,:;!?-]+", "")
                .strip();
        return request.isBlank() ? null : request;
    }
}
