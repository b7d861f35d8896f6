// Stand-in for dagger.hilt.internal.Preconditions (Hilt runtime, com.google.dagger:hilt-android); called members only.
package dagger.hilt.internal;

public final class Preconditions {
  private Preconditions() {}

  /** Throws IllegalStateException with the formatted message when the expression is false. */
  public static void checkState(boolean expression, String errorMessageTemplate, Object... args) {
    if (!expression) {
      throw new IllegalStateException(String.format(errorMessageTemplate, args));
    }
  }
}
