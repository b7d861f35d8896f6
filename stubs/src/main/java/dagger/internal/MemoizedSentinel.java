// Stand-in for dagger.internal.MemoizedSentinel (Dagger 2.2x-2.4x runtime; no longer in the Dagger 2.56 jar
// this build uses). The placeholder a generated component keeps in a scoped field until the value is made.
package dagger.internal;

public final class MemoizedSentinel {}
