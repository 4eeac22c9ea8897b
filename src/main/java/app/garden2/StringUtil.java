package app.garden2;

public class StringUtil {
  public static boolean isNullOrEmpty(String text) {
    return text == null || text.length() == 0;
  }

  /**
   * Replaces the first occurrence of a token.
   *
   * @param sb the StringBuilder to modify
   * @param token the string to search for
   * @param replacement the string to replace with
   * @throws Exception if the token is not found
   */
  public static void replaceToken(StringBuilder sb, String token, String replacement) throws Exception {
    // Only the first occurrence is replaced. An empty token matches at index 0, so the replacement
    // is inserted at the start.
    int idx = sb.indexOf(token);
    if (idx == -1) throw new Exception("Cannot find token " + token);
    sb.replace(idx, idx + token.length(), replacement);
  }
}
